/*
 * Base class for entities that carry three child lists (pictures, local files and web links) and
 * are identified by a numeric gid. A string type key is turned into a concrete subclass by
 * createObject. Instances then collect children through the add and remove methods, resolve their
 * files under a directory with initFiles, and derive a display name from the first child file
 * name. Static comparators order objects by gid, first child, quality, date or info. The child
 * lists may be null: the getters and init recreate them, while several other methods expect
 * non-null lists. Every method that changes the lists through this class resets the cached size.
 */
package dfs.mmo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class MyMediaObject implements Comparable<MyMediaObject>  {

	/**
	 * Type keys in registration order; each key also appears in TYPE_MAP.
	 */
	public static List<String> TYPE_LIST = new ArrayList<String>() ;
	/**
	 * Maps a type key to the concrete class that createObject instantiates.
	 */
	public static Map<String, Class<? extends MyMediaObject>> TYPE_MAP = new HashMap<String, Class<? extends MyMediaObject>>() ;
	static {
		MyMediaObject.TYPE_LIST.add("land") ;
		MyMediaObject.TYPE_LIST.add("liga") ;
		MyMediaObject.TYPE_LIST.add("pokal") ;
		MyMediaObject.TYPE_LIST.add("mannschaft") ;
		MyMediaObject.TYPE_LIST.add( "saison") ;
		MyMediaObject.TYPE_LIST.add( "schiedsrichter") ;
		MyMediaObject.TYPE_LIST.add( "spiel") ;
		MyMediaObject.TYPE_LIST.add( "spieler") ;
		MyMediaObject.TYPE_LIST.add( "stadion") ;
		MyMediaObject.TYPE_MAP.put("land",  Country.class) ;
		MyMediaObject.TYPE_MAP.put("liga",  League.class) ;
		MyMediaObject.TYPE_MAP.put("pokal",  Cup.class) ;
		MyMediaObject.TYPE_MAP.put("mannschaft",  Team.class) ;
		MyMediaObject.TYPE_MAP.put("saison",  Season.class) ;
		MyMediaObject.TYPE_MAP.put("schiedsrichter",  Referee.class) ;
		MyMediaObject.TYPE_MAP.put("spiel",  Match.class) ;
		MyMediaObject.TYPE_MAP.put("spieler",  Player.class) ;
		MyMediaObject.TYPE_MAP.put("stadion",  Stadium.class) ;
	}
	
    /**
     * Unknown keys throw IllegalArgumentException with no message. newInstance needs an accessible
     * no-argument constructor on the mapped class, and its reflective exceptions are passed to the
     * caller.
     */
    public static MyMediaObject createObject(String type, long gid) throws IllegalArgumentException, IllegalAccessException, InstantiationException { 
    	if (!MyMediaObject.TYPE_MAP.containsKey(type)) {
    		throw new IllegalArgumentException() ;
    	}
    	MyMediaObject obj = MyMediaObject.TYPE_MAP.get(type).newInstance() ;
    	obj.setGid(gid) ;
    	return obj ;
    }

	/**
	 * The base version always answers false. add accepts an object that answers true even when it
	 * is not equal to this one.
	 */
	public boolean isUnused() {
		return false ;
	}
	public abstract String getAlias() ;

	/**
	 * Yields only the gid, so objects of different types with the same gid print alike.
	 */
	@Override
	public String toString() {
		return Long.toString(this.gid) ;
	}
	/**
	 * Equal only when both the gid and the runtime class match, so a Team and a Player with gid 7
	 * are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof MyMediaObject) {
			if (this.gid == ((MyMediaObject)obj).gid && this.getClass() == obj.getClass()) {
				return true ;
			}
			else {
				return false ;
			}
		}
		return false ;
	}
	/**
	 * Cast of the gid to int, so equal objects, which share a gid, get equal hashes.
	 */
	@Override
	public int hashCode() {
		return (int) this.gid ;
	}
	@Override
	public int compareTo(MyMediaObject o) {
		return compareByGid(this, o) ;
	}
	
	/**
	 * Cached result of size(); 0 means it must be recomputed, so every mutating method here sets
	 * it back to 0.
	 */
	private transient int size ;

	protected long gid;
	protected List<Picture> pictures = new ArrayList<Picture>() ;
    protected List<LocalFile> localfiles = new ArrayList<LocalFile>() ;
    protected List<WebLink> weblinks = new ArrayList<WebLink>() ;

	public long getGid() {
		return gid;
	}
	public void setGid(long gid) {
		this.gid = gid;
	}
	
	/**
	 * Returns the live list and creates it first if it is null, so callers may add to it directly.
	 */
	public List<Picture> getPictures() {
		if (this.pictures == null) {
			this.pictures = new ArrayList<Picture>() ;
		}
		return pictures ;
	}
	/**
	 * Returns null when the list is null or the index is at or past its end.
	 */
	public Picture getPicture(int index) {
		return pictures != null && index < pictures.size() ? pictures.get(index) : null ;
	}
	public List<LocalFile> getLocalfiles() {
		if (this.localfiles == null) {
			this.localfiles = new ArrayList<LocalFile>() ;
		}
		return localfiles ;
	}
	public LocalFile getLocalFile(int index) {
		return localfiles != null && index < localfiles.size() ? localfiles.get(index) : null ;
	}
	public List<WebLink> getWeblinks() {
		if (this.weblinks == null) {
			this.weblinks = new ArrayList<WebLink>() ;
		}
		return weblinks;
	}
	public WebLink getWebLink(int index) {
		return weblinks != null && index < weblinks.size() ? weblinks.get(index) : null ;
	}

	/**
	 * Picture is checked first and returned as a LocalFile, so a Picture is itself a LocalFile.
	 * The first child whose file equals f wins.
	 */
	public LocalFile getLocalFile(File f) {
		for (Picture p : this.pictures) {
			if (f.equals(p.getFile())) {
				return p ;
			}
		}
		for (LocalFile lf : this.localfiles) {
			if (f.equals(lf.getFile())) {
				return lf ;
			}
		}
		return null ;
	}
	
	
	/**
	 * Largest of the three list sizes, never less than 1. For example, 3 pictures, 5 local files
	 * and no web links give 5; with all lists empty the result is 1.
	 */
	public int size() {
		if (this.size == 0) {
			this.size = 1 ;
			if (this.pictures != null) {
				this.size = Math.max(this.size, pictures.size()) ;
			}
			if (this.localfiles != null) {
				this.size = Math.max(this.size, localfiles.size()) ;
			}
			if (this.weblinks != null) {
				this.size = Math.max(this.size, weblinks.size()) ;
			}
		}
		return this.size ;
	}
	/**
	 * Picture must be tested before LocalFile because a Picture also passes the LocalFile test.
	 * Children of any other type are ignored.
	 */
	public void addChild(MyMediaChild child) {
		if (child instanceof Picture) {
			this.addPicture((Picture)child) ;
		}
		else if (child instanceof LocalFile) {
			this.addLocalFile((LocalFile)child) ;
		}
		else if (child instanceof WebLink) {
			this.addWebLink((WebLink)child) ;
		}
		this.size = 0 ;
	}
	/**
	 * init runs first so none of the lists is null. An existing child is removed before the index
	 * is computed, which moves it. For [A,B,C], moving A after C removes A, finds C at 1 and
	 * inserts at 2, giving [B,C,A]. When afterThis is null or not in the list, indexOf gives -1
	 * and the child goes to the front.
	 */
	public void addChildAfter(MyMediaChild child, MyMediaChild afterThis) {
		this.init() ;
		int index = 0 ;
		if (child instanceof Picture) {
			if (this.pictures.contains(child)) {
				this.pictures.remove(child) ;
			}
			index = afterThis != null ? 1 + this.pictures.indexOf(afterThis) : 0 ;
			this.pictures.add(index, (Picture)child) ;
		}
		else if (child instanceof LocalFile) {
			if (this.localfiles.contains(child)) {
				this.localfiles.remove(child) ;
			}
			index = afterThis != null ? 1 + this.localfiles.indexOf(afterThis) : 0 ;
			this.localfiles.add(index, (LocalFile)child) ;
		}
		else if (child instanceof WebLink) {
			if (this.weblinks.contains(child)) {
				this.weblinks.remove(child) ;
			}
			index = afterThis != null ? 1 + this.weblinks.indexOf(afterThis) : 0 ;
			this.weblinks.add(index, (WebLink)child) ;
		}
		this.size = 0 ;
	}
	/**
	 * Duplicates, judged by equals, are skipped, so each child is held at most once.
	 */
	public void addPicture(Picture p) {
		if (this.pictures == null) {
			this.pictures = new ArrayList<Picture>() ;
		}
		if (!this.pictures.contains(p)) {
			this.pictures.add(p) ;
		}
		this.size = 0 ;
	}
	public void addLocalFile(LocalFile lf) {
		if (this.localfiles == null) {
			this.localfiles = new ArrayList<LocalFile>() ;
		}
		if (!this.localfiles.contains(lf)) {
			this.localfiles.add(lf) ;
		}
		this.size = 0 ;
	}
	public void addWebLink(WebLink wl) {
		if (this.weblinks == null) {
			this.weblinks = new ArrayList<WebLink>() ;
		}
		if (!this.weblinks.contains(wl)) {
			this.weblinks.add(wl) ;
		}
		this.size = 0 ;
	}
	/**
	 * Merges another object's children into this one. Children already present are first removed
	 * from the other object's own lists, so the other object is changed as well. When a list here
	 * is null, the other object's list object is taken over as is, and both objects then share it.
	 */
	public void add(MyMediaObject other) {
		if (!other.isUnused() && !this.equals(other)) {
			throw new IllegalArgumentException(ZUtil.ILLEGAL_OBJECT) ;
		}

		if (this.pictures == null) {
			this.pictures = other.pictures ;
		}
		else if (other.pictures != null) {
			other.pictures.removeAll(this.pictures) ;
			this.pictures.addAll(other.pictures) ;
		}
		if (this.localfiles == null) {
			this.localfiles = other.localfiles ;
		}
		else if (other.localfiles != null) {
			other.localfiles.removeAll(this.localfiles) ;
			this.localfiles.addAll(other.localfiles) ;
		}
		if (this.weblinks == null) {
			this.weblinks = other.weblinks ;
		}
		else if (other.weblinks != null) {
			other.weblinks.removeAll(this.weblinks) ;
			this.weblinks.addAll(other.weblinks) ;
		}
		
		this.size = 0 ;
	}
	
	/**
	 * Precondition for addChildAfter, hasWithoutInfo and the quality, child, date and info
	 * comparators, which read the lists without null checks.
	 */
	public void init() {
		if (this.pictures == null) {
			this.pictures = new ArrayList<Picture>() ;
		}
		if (this.localfiles == null) {
			this.localfiles = new ArrayList<LocalFile>() ;
		}
		if (this.weblinks == null) {
			this.weblinks = new ArrayList<WebLink>() ;
		}
	}
	/**
	 * dirPath is concatenated directly, so it must end with a separator. For dirPath "/media/",
	 * folder "x" and file "a.jpg", the path is "/media/x/a.jpg". The getter calls only make sure
	 * each list exists before the loops.
	 */
	public List<File> initFiles(String dirPath) {
		List<File> list = new ArrayList<File>() ;
		this.getPictures() ;
		for (Picture p : this.pictures) {
			p.setFile(new File(dirPath + (p.getFolderpath() != null ? p.getFolderpath() + '/' : "") + p.getFilename())) ;
			list.add(p.getFile()) ;
		}
		this.getLocalfiles() ;
		for (LocalFile lf : this.localfiles) {
			lf.setFile(new File(dirPath + (lf.getFolderpath() != null ? lf.getFolderpath() + '/' : "") + lf.getFilename())) ;
			list.add(lf.getFile()) ;
		}
		this.getWeblinks() ;
		return list ;
	}
	
	/**
	 * Renames children whose target file already exists by appending _1, _2 and so on before the
	 * extension until a free name is found. If "/d/x.jpg" and "/d/x_1.jpg" exist, the filename
	 * becomes "x_2.jpg". Only the last path part is stored, so the folder path stays unchanged.
	 */
	public void checkFiles4NotExisting(String dirPath) {
		if (this.pictures != null) {
			for (Picture p : this.pictures) {
				String name = dirPath + (p.getFolderpath() != null ? p.getFolderpath() + '/' : "") + p.getFilename() ;
				int d = name.lastIndexOf('.') ;
				// a dot of the folder path is no extension
				if (d < name.length() - p.getFilename().length()) d = -1 ;
				String ext = d >= 0 ? name.substring(d) : "" ;
				if (d >= 0) {
					name = name.substring(0, d) ;
				}
				int n = 0 ;
				File f = new File(name + ext) ;
				while (f.exists()) {
					f = new File(name + '_' + (++n) + ext) ;
				}
				p.setFilename(f.getName()) ;
			}
		}
		if (this.localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				String name = dirPath + (lf.getFolderpath() != null ? lf.getFolderpath() + '/' : "") + lf.getFilename() ;
				int d = name.lastIndexOf('.') ;
				if (d < name.length() - lf.getFilename().length()) d = -1 ;
				String ext = d >= 0 ? name.substring(d) : "" ;
				if (d >= 0) {
					name = name.substring(0, d) ;
				}
				int n = 0 ;
				File f = new File(name + ext) ;
				while (f.exists()) {
					f = new File(name + '_' + (++n) + ext) ;
				}
				lf.setFilename(f.getName()) ;
			}
		}
	}
	
	/**
	 * Relies on the files set by initFiles. Web links contribute nothing.
	 */
	public List<File> getAllFiles() {
		List<File> list = new ArrayList<File>() ;
		if (this.pictures != null) {
			for (Picture p : this.pictures) {
				list.add(p.getFile()) ;
			}
		}
		if (this.localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				list.add(lf.getFile()) ;
			}
		}
		return list ;
	}
	
	/**
	 * Pictures are searched before local files, and each child's file is compared with equals.
	 */
	public boolean contains(File file) {
		if (this.pictures != null) {
			for (Picture p : this.pictures) {
				if (p.getFile().equals(file)) {
					return true ;
				}
			}
		}
		if (this.localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				if (lf.getFile().equals(file)) {
					return true ;
				}
			}
		}
		return false ;
	}
	public boolean contains(WebLink wl) {
		if (this.weblinks != null && this.weblinks.contains(wl)) {
			return true ;
		}
		return false ;
	}
	
	public String getName() {
		return getName(null) ;
	}

	/**
	 * Builds a name from the first picture that is not ignore (compared by reference), otherwise
	 * from the first local file, otherwise alias_gid. Example: "team_portrait.jpg" becomes
	 * "team_portrait" and then "team". A name that still does not start with the alias loses
	 * trailing numeric parts, so "foo_bar_12_3" becomes "foo_bar".
	 */
	public String getName(LocalFile ignore) {
		if (this.pictures != null && !this.pictures.isEmpty()) {
			String name = null ;
			for (Picture p : this.pictures) {
				if (p != ignore) {
					name = p.getFilename().trim() ;
					break ;
				}
				
			}
			if (name != null) {
				// The test is > 0, so a name such as ".jpg" whose only dot is at position 0 keeps
				// it.
				if (name.lastIndexOf('.') > 0) {
					name = name.substring(0, name.lastIndexOf('.')) ;
				}
				if (name.lastIndexOf("_portrait") > 0) {
					name = name.substring(0, name.lastIndexOf("_portrait")) ;
				}

				if (name.startsWith(this.getAlias())) {
					return name ;
				}
				// Versuche eine Nummer abzuschneiden
				int u = name.lastIndexOf('_') ;
				while (u > 0) {
					// A trailing underscore, as in "foo_", is cut without parsing, which leaves
					// "foo".
					if (u < name.length()-1) {
						try {
							Integer.parseInt(name.substring(u+1)) ;
						}
						catch (NumberFormatException nfe) {
							break ;
						}
					}
	 				name = name.substring(0, u) ;
	 				u = name.lastIndexOf('_') ;
				}
				// An empty result falls through to the local files and then to the alias fallback.
				if (name.length() > 0) {
					return name ;
				}
			}
		}
		if (this.localfiles != null && !this.localfiles.isEmpty()) {
			String name = null ;
			for (LocalFile lf : this.localfiles) {
				if (lf != ignore) {
					name = lf.getFilename().trim() ;
					break ;
				}
			}
			if (name != null ) {
				if (name.lastIndexOf('.') > 0) {
					name = name.substring(0, name.lastIndexOf('.')) ;
				}
				if (name.length() > 0) {
					return name ;
				}
			}
		}
		return this.getAlias() + '_' + this.gid ;
	}
	/**
	 * StringTokenizer skips empty tokens and each part gets an upper-case first letter, so
	 * "foo__bar" becomes "Foo Bar". A name made only of underscores yields nothing, and getName is
	 * returned instead.
	 */
	public String getRealName() {
		StringTokenizer stk = new StringTokenizer(this.getName(), "_") ;
		StringBuffer buf = new StringBuffer() ;
		while (stk.hasMoreTokens()) {
			String token = stk.nextToken() ;
			if (token.length() > 0) {
				buf.append(Character.toUpperCase(token.charAt(0))).append(token.substring(1)).append(' ') ;
			}
		}
		String real = buf.toString().trim() ;
		return real.length() > 0 
				? real : this.getName() ;
	}
	
	public void removePicture(Picture p) {
		this.size = 0 ;
		if (this.pictures != null) {
			this.pictures.remove(p) ;
		}
	}
	public void removeLocalFile(LocalFile lf) {
		this.size = 0 ;
		if (this.localfiles != null) {
			this.localfiles.remove(lf) ;
		}
	}
	/**
	 * Removes only the first child whose file matches, checking pictures before local files.
	 */
	public void removeChildWithFile(File file) {
		this.size = 0 ;
		if (this.pictures != null) {
			for (int i = 0 ; i < this.pictures.size() ; i++) {
				if (this.pictures.get(i).getFile().equals(file)) {
					this.pictures.remove(i) ;
					return ;
				}
			}
		}
		if (this.localfiles != null) {
			for (int i = 0 ; i < this.localfiles.size() ; i++) {
				if (this.localfiles.get(i).getFile().equals(file)) {
					this.localfiles.remove(i) ;
					return ;
				}
			}
		}
	}
	public void removeWebLink(WebLink wl) {
		this.size = 0 ;
		if (this.weblinks != null) {
			this.weblinks.remove(wl) ;
		}
	}
	
	/**
	 * Objects with gid 0 sort after all others. For example, (0,5) gives 1 and (5,0) gives -1,
	 * while two zeros compare equal.
	 */
	public static int compareByGid(MyMediaObject o1, MyMediaObject o2) {
		if (o1.gid == o2.gid) {
			return 0 ;
		}
		if (o1.gid == 0) {
			return 1 ;
		}
		if (o2.gid == 0) {
			return -1 ;
		}
		return o1.gid > o2.gid ? 1 : -1 ;
	}
	
	/**
	 * Compares only the first picture. Objects that ZUtil.isEmptyList reports as empty sort last.
	 * With byInfo false, filenames are compared ignoring case; otherwise info texts are compared
	 * and a missing info sorts last.
	 */
	public static int compareByPictures(MyMediaObject o1, MyMediaObject o2, boolean byInfo) {
		// null zuletzt
		if (ZUtil.isEmptyList(o1.pictures)) {
			return ZUtil.isEmptyList(o2.pictures) ? 0 : 1 ;
		}
		if (ZUtil.isEmptyList(o2.pictures)) {
			return -1 ;
		}
		
		Picture p1 = o1.pictures.get(0) ;
		Picture p2 = o2.pictures.get(0) ;
		
		if (!byInfo) {
			return p1.getFilename().compareToIgnoreCase(p2.getFilename()) ;
		}
		// null zuletzt
		if (p1.getInfo() == null) {
			return p2.getInfo() == null ? 0 : 1 ;
		}
		return p2.getInfo() == null ? -1 : p1.getInfo().compareToIgnoreCase(p2.getInfo()) ;
	}
	/**
	 * Same scheme as compareByPictures, applied to the first local file.
	 */
	public static int compareByLocalFiles(MyMediaObject o1, MyMediaObject o2, boolean byInfo) {
		// null zuletzt
		if (ZUtil.isEmptyList(o1.localfiles)) {
			return ZUtil.isEmptyList(o2.localfiles) ? 0 : 1 ;
		}
		if (ZUtil.isEmptyList(o2.localfiles)) {
			return -1 ;
		}
		
		LocalFile lf1 = o1.localfiles.get(0) ;
		LocalFile lf2 = o2.localfiles.get(0) ;
		
		if (!byInfo) {
			return lf1.getFilename().compareToIgnoreCase(lf2.getFilename()) ;
		}
		// null zuletzt
		if (lf1.getInfo() == null) {
			return lf2.getInfo() == null ? 0 : 1 ;
		}
		return lf2.getInfo() == null ? -1 : lf1.getInfo().compareToIgnoreCase(lf2.getInfo()) ;
	}
	/**
	 * Same scheme applied to the first web link, using its URL instead of a filename.
	 */
	public static int compareByWebLinks(MyMediaObject o1, MyMediaObject o2, boolean byInfo) {
		// null zuletzt
		if (ZUtil.isEmptyList(o1.weblinks)) {
			return ZUtil.isEmptyList(o2.weblinks) ? 0 : 1 ;
		}
		if (ZUtil.isEmptyList(o2.weblinks)) {
			return -1 ;
		}
		
		WebLink wl1 = o1.weblinks.get(0) ;
		WebLink wl2 = o2.weblinks.get(0) ;
		
		if (!byInfo) {
			return wl1.getUrl().compareToIgnoreCase(wl2.getUrl()) ;
		}
		// null zuletzt
		if (wl1.getInfo() == null) {
			return wl2.getInfo() == null ? 0 : 1 ;
		}
		return wl2.getInfo() == null ? -1 : wl1.getInfo().compareToIgnoreCase(wl2.getInfo()) ;
	}

    /**
     * String.matches needs the whole text to match. Filenames, info texts and URLs are lower-cased
     * before matching, so the pattern must be written in lower case to find them. The gid and the
     * dates formatted by ZUtil.DF are matched unchanged. The first hit returns true.
     */
    public boolean matches(String regexp, List<Integer> columns) {
    	// columns: 
		// 0: allgemein
		// 1: gid
		// 2: pictures_filename
		// 3: pictures_validfrom
		// 4: pictures_info
		// 5: localfiles_filename
		// 6: localfiles_validfrom
		// 7: localfiles_info
		// 8: weblinks_url
		// 9: weblinks_validfrom
		// 10: weblinks_info
    	
    	// Allgemein oder gid
		if ((columns.contains(0) || columns.contains(1))
				&& Long.toString(gid).matches(regexp)) {
			return true ;
		}
		// Allgemein oder pictures_filename
		if ((columns.contains(0) || columns.contains(2)) 
				&& pictures != null) {
			for (Picture p : this.pictures) {
				if (p.getFilename().toLowerCase().matches(regexp)) {
					return true ;
				}
			}
		}
		// Allgemein oder pictures_validfrom
		if ((columns.contains(0) || columns.contains(3))
				&& pictures != null) {
			for (Picture p : this.pictures) {
				if (p.getValidfrom() != null && ZUtil.DF.format(p.getValidfrom()).matches(regexp)) {
					return true ;
				}
			}
		}
		// Allgemein oder pictures_info
		if ((columns.contains(0) || columns.contains(4))
				&& pictures != null) {
			for (Picture p : this.pictures) {
				if (p.getInfo() != null && p.getInfo().toLowerCase().matches(regexp)) {
					return true ;
				}
			}
		}
		// Allgemein oder localfiles_filename
		if ((columns.contains(0) || columns.contains(5))
				&& localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				if (lf.getFilename().toLowerCase().matches(regexp)) {
					return true ;
				}
			}
		}
		// Allgemein oder localfiles_validfrom
		if ((columns.contains(0) || columns.contains(6))
				&& localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				if (lf.getValidfrom() != null && ZUtil.DF.format(lf.getValidfrom()).matches(regexp)) {
					return true ;
				}
			}
		}
		// Allgemein oder localfiles_info
		if ((columns.contains(0) || columns.contains(7))
				&& localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				if (lf.getInfo() != null && lf.getInfo().toLowerCase().matches(regexp)) {
					return true ;
				}
			}
		}
		// Allgemein oder weblinks_url
		if ((columns.contains(0) || columns.contains(8))
				&& weblinks != null) {
			for (WebLink wl : this.weblinks) {
				if (wl.getUrl().toLowerCase().matches(regexp)) {
					return true ;
				}
			}
		}
		// Allgemein oder weblinks_validfrom
		if ((columns.contains(0) || columns.contains(9))
				&& weblinks != null) {
			for (WebLink wl : this.weblinks) {
				if (wl.getValidfrom() != null && ZUtil.DF.format(wl.getValidfrom()).matches(regexp)) {
					return true ;
				}
			}
		}
		// Allgemein oder weblinks_info
		if ((columns.contains(0) || columns.contains(10))
				&& weblinks != null) {
			for (WebLink wl : this.weblinks) {
				if (wl.getInfo() != null && wl.getInfo().toLowerCase().matches(regexp)) {
					return true ;
				}
			}
		}		
		return false ;
    }
	
    /**
     * Copying a null list throws, so all three lists must exist; init guarantees that.
     */
    public boolean hasWithoutInfo() {
    	List<MyMediaChild> children = new ArrayList<MyMediaChild>(this.pictures) ;
    	children.addAll(this.localfiles) ;
    	children.addAll(this.weblinks) ;
    	for (MyMediaChild mmc : children) {
    		if (ZUtil.isEmpty(mmc.getInfo())) {
    			return true ;
    		}
    	}
    	return false ;
    }
	
	/**
	 * index 0 selects pictures, 1 local files and anything else web links. Each side's score is
	 * the highest position of a child quality in Q_VALUES, and -1 counts as none or unknown.
	 * Returning maxQ2 - maxQ1 puts the higher score first: scores 2 and 0 give -2, so mmo1 comes
	 * first.
	 */
	public static int compareByQuality(MyMediaObject mmo1, MyMediaObject mmo2, int index) {
		List<MyMediaChild> list1 = index == 0 
				? new ArrayList<MyMediaChild>(mmo1.pictures) 
				: index == 1
				? new ArrayList<MyMediaChild>(mmo1.localfiles) 
				: new ArrayList<MyMediaChild>(mmo1.weblinks) ;
		List<MyMediaChild> list2 = index == 0 
				? new ArrayList<MyMediaChild>(mmo2.pictures) 
				: index == 1
				? new ArrayList<MyMediaChild>(mmo2.localfiles) 
				: new ArrayList<MyMediaChild>(mmo2.weblinks) ;
				
		int maxQ1 = -1 ;
		for (MyMediaChild mmc : list1) {
			maxQ1 = Math.max(maxQ1, MyMediaChild.Q_VALUES.indexOf(mmc.getQuality())) ;
		}
		
		int maxQ2 = -1 ;
		for (MyMediaChild mmc : list2) {
			maxQ2 = Math.max(maxQ2, MyMediaChild.Q_VALUES.indexOf(mmc.getQuality())) ;
		}
		
		return maxQ2 - maxQ1 ;
	}

	
	/**
	 * Compares the first child's filename, or the first URL for index 2. Any other index leaves
	 * both values null and returns 0.
	 */
	public static int compareByChild(MyMediaObject mmo1, MyMediaObject mmo2, int index) {
		String c1 = null ;
		String c2 = null ;
		if (index == 0) {
			c1 = mmo1.pictures.isEmpty() ? null : mmo1.pictures.get(0).getFilename() ;
			c2 = mmo2.pictures.isEmpty() ? null : mmo2.pictures.get(0).getFilename() ;
		}
		else if (index == 1) {
			c1 = mmo1.localfiles.isEmpty() ? null : mmo1.localfiles.get(0).getFilename() ;
			c2 = mmo2.localfiles.isEmpty() ? null : mmo2.localfiles.get(0).getFilename() ;
		}
		else if (index == 2) {
			c1 = mmo1.weblinks.isEmpty() ? null : mmo1.weblinks.get(0).getUrl() ;
			c2 = mmo2.weblinks.isEmpty() ? null : mmo2.weblinks.get(0).getUrl() ;
		}
		
		// null zuletzt
		if (c1 == null) {
			return c2 == null ? 0 : 1 ;
		}
	
		
		return c2 == null ? -1 : c1.compareToIgnoreCase(c2) ;
	}

	/**
	 * Uses the first non-null validfrom in each list. d2.compareTo(d1) puts later dates first, and
	 * objects without any date sort last.
	 */
	public static int compareByDate(MyMediaObject mmo1, MyMediaObject mmo2, int index) {
		Date d1 = null ;
		Date d2 = null ;
		if (index == 0) {
			for (int i = 0 ; d1 == null && i < mmo1.pictures.size() ; i++) {
				d1 = mmo1.pictures.get(i).getValidfrom() ;
			}
			for (int i2 = 0 ; d2 == null && i2 < mmo2.pictures.size() ; i2++) {
				d2 = mmo2.pictures.get(i2).getValidfrom() ;
			}
		}
		else if (index == 1) {
			for (int i = 0 ; d1 == null && i < mmo1.localfiles.size() ; i++) {
				d1 = mmo1.localfiles.get(i).getValidfrom() ;
			}
			for (int i2 = 0 ; d2 == null && i2 < mmo2.localfiles.size() ; i2++) {
				d2 = mmo2.localfiles.get(i2).getValidfrom() ;
			}
		}
		else if (index == 2) {
			for (int i = 0 ; d1 == null && i < mmo1.weblinks.size() ; i++) {
				d1 = mmo1.weblinks.get(i).getValidfrom() ;
			}
			for (int i2 = 0 ; d2 == null && i2 < mmo2.weblinks.size() ; i2++) {
				d2 = mmo2.weblinks.get(i2).getValidfrom() ;
			}
		}
		
		// null zuletzt
		if (d1 == null) {
			return d2 == null ? 0 : 1 ;
		}
	
		
		return d2 == null ? -1 : d2.compareTo(d1) ;
	}

	/**
	 * Compares the first child's info ignoring case. An empty list or null info sorts last.
	 */
	public static int compareByInfo(MyMediaObject mmo1, MyMediaObject mmo2, int index) {
		String i1 = null ;
		String i2 = null ;
		if (index == 0) {
			i1 = mmo1.pictures.isEmpty() ? null : mmo1.pictures.get(0).getInfo() ;
			i2 = mmo2.pictures.isEmpty() ? null : mmo2.pictures.get(0).getInfo() ;
		}
		else if (index == 1) {
			i1 = mmo1.localfiles.isEmpty() ? null : mmo1.localfiles.get(0).getInfo() ;
			i2 = mmo2.localfiles.isEmpty() ? null : mmo2.localfiles.get(0).getInfo() ;
		}
		else if (index == 2) {
			i1 = mmo1.weblinks.isEmpty() ? null : mmo1.weblinks.get(0).getInfo() ;
			i2 = mmo2.weblinks.isEmpty() ? null : mmo2.weblinks.get(0).getInfo() ;
		}
		
		// null zuletzt
		if (i1 == null) {
			return i2 == null ? 0 : 1 ;
		}
	
		
		return i2 == null ? -1 : i1.compareToIgnoreCase(i2) ;
	}

	/**
	 * Any quality that is not listed in Q_VALUES is reset to null, which compareByQuality then
	 * scores as -1.
	 */
	public void initQualities() {
		if (this.pictures != null) {
			for (Picture p : this.pictures) {
				if (p.getQuality() != null && !MyMediaChild.Q_VALUES.contains(p.getQuality())) {
					p.setQuality(null) ;
				}
			}
		}
		if (this.localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				if (lf.getQuality() != null && !MyMediaChild.Q_VALUES.contains(lf.getQuality())) {
					lf.setQuality(null) ;
				}
			}
		}
		if (this.weblinks != null) {
			for (WebLink wl : this.weblinks) {
				if (wl.getQuality() != null && !MyMediaChild.Q_VALUES.contains(wl.getQuality())) {
					wl.setQuality(null) ;
				}
			}
		}
	}

	/**
	 * Uses the natural ordering that the child classes define.
	 */
	public void sortByValidFrom() {
		if (this.pictures != null) {
			Collections.sort(this.pictures) ;
		}
		if (this.localfiles != null) {
			Collections.sort(this.localfiles) ;
		}
		if (this.weblinks != null) {
			Collections.sort(this.weblinks) ;
		}
	}
	
	/**
	 * Returns -1 when the matching list is null or the child's type fits none. Picture is tested
	 * first because it is also a LocalFile.
	 */
	public int indexOf(MyMediaChild child) {
		if (this.pictures != null && child instanceof Picture) {
			return this.pictures.indexOf(child) ;
		}
		if (this.localfiles != null && child instanceof LocalFile) {
			return this.localfiles.indexOf(child) ;
		}
		if (this.weblinks != null && child instanceof WebLink) {
			return this.weblinks.indexOf(child) ;
		}
		return -1 ;
	}

	/**
	 * Finds the child after which toBeInserted should land when placed at position index, not
	 * counting the children being moved. toBeInserted must be non-empty, and its first element
	 * picks the list. Example: for [A,B,C,D], toBeInserted [B] and index 2, the prefix [A,B]
	 * becomes [A]. With insert true the result is A; otherwise C is appended and returned. Null
	 * means no predecessor.
	 */
	public MyMediaChild getChild(int index, boolean insert, List<MyMediaChild> toBeInserted) {
		if (index <= 0) {
			return null ;
		}

		List<MyMediaChild> tmp = null ;
		if (toBeInserted.get(0) instanceof Picture && this.pictures != null) {
			tmp = new ArrayList<MyMediaChild>(this.pictures) ;
		}
		else if (toBeInserted.get(0) instanceof LocalFile && this.localfiles != null) {
			tmp = new ArrayList<MyMediaChild>(this.localfiles) ;
		}
		else if (toBeInserted.get(0) instanceof WebLink && this.weblinks != null) {
			tmp = new ArrayList<MyMediaChild>(this.weblinks) ;
		}
		if (tmp == null || tmp.isEmpty()) {
			return null ;
		}
		// Clamping keeps subList within bounds, so a large index refers to the end of the list.
		if (index >= tmp.size()) {
			index = tmp.size() ;
		}
		List<MyMediaChild> subList = new ArrayList<MyMediaChild>(tmp.subList(0, index)) ;
		int old = subList.size() ;
		subList.removeAll(toBeInserted) ;
		// Runs only when a moved child was dropped from the prefix. The next child then takes its
		// place so that the predecessor does not shift back by one.
		if (!insert && subList.size() < old && index < tmp.size()){
			MyMediaChild onChild = tmp.get(index) ;
			if (onChild instanceof LocalFile && !((LocalFile)onChild).getFile().exists()) {
				// das wird einfchach entfernt
			}
			else if (!toBeInserted.contains(onChild)) {
				subList.add(onChild) ;
			}
		}
		return subList.isEmpty() ? null : subList.get(subList.size()-1) ;
	}

	/**
	 * true as soon as any child of the three lists is marked.
	 */
	public boolean hasMarked() {
		if (this.pictures != null) {
			for (Picture p : this.pictures) {
				if (p.isMarked()) {
					return true ;
				}
			}
		}
		if (this.localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				if (lf.isMarked()) {
					return true ;
				}
			}
		}
		if (this.weblinks != null) {
			for (WebLink wl : this.weblinks) {
				if (wl.isMarked()) {
					return true ;
				}
			}
		}
		return false ;
	}
	public void setAllMarked() {
		if (this.pictures != null) {
			for (Picture p : this.pictures) {
				p.setMarked(true) ;
			}
		}
		if (this.localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				lf.setMarked(true) ;
			}
		}
		if (this.weblinks != null) {
			for (WebLink wl : this.weblinks) {
				wl.setMarked(true) ;
			}
		}
	}
	/**
	 * Sets the mark to null rather than false on every child.
	 */
	public void removeMarks() {
		if (this.pictures != null) {
			for (Picture p : this.pictures) {
				p.setMarked(null) ;
			}
		}
		if (this.localfiles != null) {
			for (LocalFile lf : this.localfiles) {
				lf.setMarked(null) ;
			}
		}
		if (this.weblinks != null) {
			for (WebLink wl : this.weblinks) {
				wl.setMarked(null) ;
			}
		}
	}
}
