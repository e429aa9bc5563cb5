/*
 * Keeps the media objects of one folder in a list, plus a map from each file to the objects that
 * reference it, and updates both whenever objects, children or files are added, merged, renamed,
 * moved or removed. init must run before the other methods: it stores the definition, derives the
 * folder path, merges equal objects, builds the map and wraps the folder's other visible files in
 * Unused objects. Many methods also rename files on disk, then point the affected LocalFile
 * entries and map keys at the new file. refreshStatus and searchDuplicates read the map to find
 * files that several objects share.
 */
package dfs.mmo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

public class MyMediaData {
	/**
	 * Only this list is not transient; the transient fields below are left out of Java
	 * serialization and are rebuilt by init.
	 */
	private List<MyMediaObject> objects = new ArrayList<MyMediaObject>();
	/**
	 * One file can be listed under several objects; putToMap never lists an object twice for a
	 * file, and removeFileFrom drops a key once its list is empty.
	 */
	private transient Map<File, List<MyMediaObject>> fileObjectMap = new HashMap<File, List<MyMediaObject>> ();
	private transient String dirPath;
	private transient MyMediaDefinition mmDef;	

	public List<MyMediaObject> getObjects() {		
		return objects;
	}	
	
	public void setObjects (List<MyMediaObject> list) {
		this.objects = list;
	}
	

	public String getDirPath() {
		return dirPath;
	}
	
	public MyMediaDefinition getDefinition() {
		return mmDef;
	}
	
	/**
	 * init sorts with this before merging, because the merge loop only compares neighbouring
	 * objects.
	 */
	private transient Comparator <MyMediaObject> gidComparator = new Comparator<MyMediaObject>(){
		public int compare (MyMediaObject mmo1, MyMediaObject mmo2) {
			return MyMediaObject.compareByGid(mmo1, mmo2);
		}
	};
	
	public void init(MyMediaDefinition mmDef) {
		if (objects == null) objects = new ArrayList<MyMediaObject>();
		this.mmDef = mmDef;
		// Example: a relative definition with folder path "fotos" gives MYMEDIA_PATH + "fotos/";
		// an absolute one with "/data/x" gives "/data/x/".
		dirPath = (mmDef.isAbsolute() ? "" : MyMediaIndex.MYMEDIA_PATH) + mmDef.getFolderpath() + "/";
		int size = objects.size();
		
		// When the next object equals prev, it is merged into prev and removed, and size and i
		// step back so the new neighbour at the same position is checked; e.g. equal A, B, C
		// followed by D: B and C go into A, then D becomes prev.
		if (size > 1) {
			Collections.sort(objects, gidComparator);
			MyMediaObject prev = objects.get(0);
			for (int i = 0; i < size-1; i++) {
				MyMediaObject next = objects.get(i+1);
				if (prev.equals(next)) {
					prev.add(objects.remove(i+1));
					--size;
					--i;
				} else prev = next;
			}
		}
		// The map is rebuilt from scratch, so entries from an earlier call are dropped.
		fileObjectMap = new HashMap<File, List<MyMediaObject>> ();
		for (MyMediaObject mmobj : objects) {
			initFilesOf(mmobj);
			mmobj.initQualities();
		}
		// This must come after the map is filled, because addUnused skips every file the map
		// already holds.
		addUnused();
	}
	
	/**
	 * File lookups compare path strings, so the files listed here match map keys only when those
	 * keys were built from the same dirPath.
	 */
	public void addUnused() {
		File dir = new File (dirPath);
		File[] allFiles = dir.listFiles();
		// listFiles gives null when the folder is missing or cannot be read; then nothing is
		// added.
		if (allFiles == null || allFiles.length == 0) return;
		for (int i = 0; i < allFiles.length; i++) {
			File file = allFiles[i];
			if (fileObjectMap.containsKey(file)) continue;
			if (!file.isFile() || file.isHidden()) continue;
			if ((file.getName().indexOf("mymediadata") >= 0) && file.getName().indexOf(".xml") >= 0) continue;//dont add mymediadata*.xml!!!
			Unused unused = new Unused();
			LocalFile lf = null;
			int p = file.getName().lastIndexOf('.');
			// p > 0 sends names that start with their only dot, such as ".jpg", to the plain-file
			// branch; "a.JPG" is lowercased to "jpg" before the image-extension check.
			if (p > 0 && ZUtil.IMG_EXT.contains(file.getName().substring(p+1).toLowerCase())) {
				lf = new Picture();
				unused.addPicture((Picture) lf);				
			} else {
				lf = new LocalFile();
				unused.addLocalFile(lf);
			}		
			lf.setFilename(file.getName());
			lf.setFile(file);
			objects.add(unused);
			putToMap (file, unused);
		}
	}
	/**
	 * Drops each Unused whose file is null or gone from disk, then rescans the folder so new files
	 * become Unused.
	 */
	public void refreshUnused() {		
		Iterator<MyMediaObject> iter = objects.iterator();
		while (iter.hasNext()) {
			MyMediaObject mmobj = iter.next();
			if (!mmobj.isUnused()) continue;
			File f = ((Unused) mmobj).getFile();
			if (f != null && f.exists()) continue;
			removeFileFrom (f, mmobj);
			iter.remove();			
		}
		addUnused();
	}

	private transient long time = 0;
	
	public long getTime() {
		return time;
	}
	
	/**
	 * Registers a pasted object: an equal existing object is taken over in place, otherwise the
	 * clip is appended and its files are mapped.
	 */
	public MyMediaObject addClipObject (MyMediaObject clipObj, Date validFrom, boolean for1st) {
		clipObj.checkFiles4NotExisting(dirPath);
		
		if (objects.contains(clipObj)) {
			int index = objects.indexOf(clipObj);
			MyMediaObject mmObj = objects.get(index);
			// The old object's files are unmapped first, because the clip replaces it at the same
			// index and only the clip's files are mapped again below.
			for (File f : mmObj.getAllFiles()) removeFileFrom(f, mmObj);
			clipObj.initFiles(dirPath);
			
			//clipObj takes over the mmObj-data to prevent a loss -> mmObj is not stored to map.
			clipObj.add(mmObj);

			// && binds tighter than ||: a clip with two pictures always gets the date, one with a
			// single picture only when for1st is true.
			if (clipObj.getPictures().size() > 1 || (clipObj.getPictures().size() > 0) && for1st) {				
				clipObj.getPicture(0).setValidfrom(validFrom);
			}
			for (File f : clipObj.getAllFiles()) putToMap(f, clipObj);
			objects.set(index, clipObj);
			return clipObj;
		}		
		
		List<File> files = clipObj.initFiles(dirPath);
		for (File f : files) {
			List<MyMediaObject> list = fileObjectMap.get(f);
			if (ZUtil.isEmptyList(list)) {
				putToMap (f, clipObj);
			} else {			
				for (int i = 0; i < list.size(); i++) {					
					LocalFile lf = clipObj.getLocalFile(f);					
					int p = f.getName().lastIndexOf('.');					
					String filename = clipObj.getName()+'_'+clipObj.getGid() + (p > 0 ? f.getName().substring(p) : "");
					lf.setFilename(filename);
					lf.setFile(new File (dirPath+filename));
					putToMap(lf.getFile(), clipObj);
				}//for list				
			}
		}//new files
		
		if (clipObj.getPictures().size() > 1 || (clipObj.getPictures().size() > 0) && for1st) {
			clipObj.getPicture(0).setValidfrom(validFrom);
		}
		objects.add(clipObj);
		return clipObj;
	}
	

	

	public void addObject (MyMediaObject mmObj) { //add mmObj to the myMedidaData
		if (objects.contains(mmObj)) { //put mmObj to the object with the same gid
			MyMediaObject internalObj = objects.get(objects.indexOf(mmObj));
			internalObj.add(mmObj);
			mmObj = internalObj;
		} else {
			objects.add(mmObj);
		}
		for (File f : mmObj.getAllFiles()) putToMap(f, mmObj); //add also to the fileMap
	}
	/* the unused becomes real and will be changed */
	public MyMediaObject substituteUnusedByClip (Unused unused, MyMediaObject clipObj, boolean submitClipName, Date validFrom, boolean for1st) {
		// The Unused's file is unmapped first so it can be mapped to the clip below, possibly
		// under a new name.
		clipObj.init();
		File unusedFile = unused.getFile();
		LocalFile unusedLf = unused.getLocalFile(unusedFile);
		removeFileFrom(unusedFile, unused);
		
		//set all information for unusedLf into a working lf
		LocalFile lf = null;
		// The clip's first picture or first local file, matching the Unused file's kind, becomes
		// the working entry; if it has none, the Unused's own entry is reused.
		if (unusedLf instanceof Picture) {
			if (!ZUtil.isEmptyList(clipObj.getPictures())) lf = clipObj.getPicture(0);			
		} else {
			if (!ZUtil.isEmptyList(clipObj.getLocalfiles())) lf = clipObj.getLocalFile(0);			
		} 
		if (lf == null) lf = unusedLf;
		
		// After this the clip's pictures and local files hold only the working entry.
		clipObj.getPictures().clear();
		clipObj.getLocalfiles().clear();
		clipObj.addChild(lf);

		File f = unusedFile;

		if (submitClipName && !f.getName().equals(lf.getFilename())) {
			f = new File (dirPath + lf.getFilename());
			// The target name is taken: if its owner equals the clip, suffixes _1, _2 are tried on
			// that name, e.g. "Foo.jpg" becomes "Foo_1.jpg"; otherwise clip name, underscore and
			// gid are used, e.g. "Bar_5.jpg", then "Bar_5_1.jpg".
			if (f.exists()) {				
				String name = f.getName();
				String extension = "";
				int dot = f.getName().lastIndexOf('.');
				if (dot > 0) {
					name = f.getName().substring(0, dot);
					extension = f.getName().substring(dot);
				}				
				List<MyMediaObject> list = fileObjectMap.get(f);
				boolean renamed = false;
				if (list != null) {
					for (MyMediaObject obj : list) {
						if (obj.equals(clipObj)) {
							int count = 1;
							while (f.exists()) {
								f = new File (dirPath+ name + '_'+ count + extension);
								++count;				
							}							
							renamed = true;
							break;
						}
					}
				}
				if (!renamed) {
					name = clipObj.getName()+'_'+clipObj.gid;
					f = new File (dirPath+ name + extension);
					int count = 1;
					while (f.exists()) {
						f = new File (dirPath+ name + '_'+ count + extension);
						++count;				
					}
				}
			}
			unusedFile.renameTo(f);
		}
		lf.setFile(f);
		lf.setFilename(f.getName());
		putToMap(f, clipObj);

		// An equal object already in the list absorbs the clip and is returned, and the Unused is
		// dropped; the date is set when for1st is true or that object already has pictures.
		if (objects.contains(clipObj)) {	
			objects.remove(unused);
			for (MyMediaObject obj : objects) {
				if (obj.equals(clipObj)) {
					if (clipObj.getPicture(0) != null && (for1st || !obj.getPictures().isEmpty())) {
						clipObj.getPicture(0).setValidfrom(validFrom);
					}
					obj.add(clipObj);
					return obj;
				}
			}
		} else {			
			// No equal object exists, so the clip takes the Unused's slot in the list.
			if (clipObj.getPicture(0) != null && for1st) {
				clipObj.getPicture(0).setValidfrom(validFrom);
			}
			objects.set(objects.indexOf(unused), clipObj);			
		}
		return clipObj;
	}
	

	public void initFilesOf(MyMediaObject mmObj) {
		List<File> files = mmObj.initFiles (dirPath);
		for (File f : files) putToMap (f, mmObj);
	}   

	/**
	 * Returns the map's own list, or null for a file no object references.
	 */
	public List<MyMediaObject> getObjects (File file) {
		return fileObjectMap.get(file);
	}
	public boolean contains (File file) {
		return !ZUtil.isEmptyList(fileObjectMap.get(file));
	}

	public void removeFileFrom (File file, MyMediaObject mmObj) {
		if (fileObjectMap.containsKey(file)) {
			fileObjectMap.get(file).remove(mmObj);
			if (fileObjectMap.get(file).isEmpty()) fileObjectMap.remove(file);
		}		
	}

	public void putToMap(File file, MyMediaObject mmObj) {
		if (!fileObjectMap.containsKey(file)) fileObjectMap.put(file, new ArrayList<MyMediaObject>());
		if (!fileObjectMap.get(file).contains(mmObj)) {
			fileObjectMap.get(file).add(mmObj);
		}
	}

	/**
	 * Files are unmapped before the object leaves the list, so no map entry points at a removed
	 * object.
	 */
	public void remove (MyMediaObject mmObj) {
		for (File f : mmObj.getAllFiles()) removeFileFrom (f, mmObj);
		objects.remove(mmObj);		
	}	

	public void removeAllUnused() {
		Iterator<MyMediaObject> iter = objects.iterator();				
		while (iter.hasNext()) {
			MyMediaObject mmObj = iter.next();
			if (mmObj.isUnused()) {
				removeFileFrom(((Unused) mmObj).getFile(), mmObj);				
				iter.remove();
			}
		}
	}

	/**
	 * f1 must be mapped, since its list is read without a null check; the LocalFile entries are
	 * collected before the disk rename, while they can still be found by f1.
	 */
	public void renameFileTo (File f1, File f2) {		
		List<MyMediaObject> list = getObjects(f1);
		List<LocalFile> lfs = new ArrayList<LocalFile> ();
		for (int i = 0; i < list.size(); i++) lfs.add(list.get(i).getLocalFile(f1));
		f1.renameTo(f2);
		for (int i = 0; i < lfs.size(); i++) {
			lfs.get(i).setFile(f2);
			lfs.get(i).setFilename(f2.getName());
		}		
		fileObjectMap.remove(f1);
		fileObjectMap.put(f2, list);
	}


	
	/**
	 * Adds the children to mmObj; every object of objSet that shares one of mmObj's files loses
	 * that file's child and mapping, and an Unused left that way leaves the list.
	 */
	public void moveChildsFromTo (List<MyMediaChild> childs, Set<MyMediaObject> objSet, MyMediaObject mmObj) {
		for (MyMediaChild child : childs) {
			mmObj.addChild(child);
		}
		List<File> files = mmObj.initFiles(dirPath);
		for (File f : files) {
			List<MyMediaObject> list = getObjects(f);
			if (list != null) {
				// backwards, as removeFileFrom takes the object out of this very list
				for (int i = list.size() - 1; i >= 0; i--) {
					MyMediaObject obj = list.get(i);
					if (objSet.contains(obj)) {
						removeFileFrom(f, obj);						
						obj.removeChildWithFile(f);
						if (obj.isUnused()) objects.remove(obj);
					}
				}
			}
			putToMap(f, mmObj);
		}
	}


	/**
	 * Returns the position after afterThis, or 0 without it; e.g. afterThis at position 2 gives 3,
	 * and later children follow in order because afterThis moves to each added child.
	 */
	public int addChildsAfter (MyMediaObject mmObj, List<MyMediaChild> childs, MyMediaChild afterThis, boolean insert, boolean submitName) {
		int index = afterThis != null ? mmObj.indexOf(afterThis) +1 : 0;		
		
		for (int i = 0; i < childs.size(); i++) {
			if (childs.get(i) instanceof LocalFile && submitName) {
				LocalFile lf = (LocalFile) childs.get(i);
				File file = new File (dirPath+lf.getFilename());
				if (ZUtil.isEmptyList(fileObjectMap.get(file))) {
					LocalFile goal = lf instanceof Picture ? mmObj.getPicture(index+i) : mmObj.getLocalFile(index + i);
					// An unmapped new file either is added and renamed by pattern, or, when not
					// inserting and the child at the target position points to a missing file, is
					// renamed onto that path without adding a child.
					if (insert || goal == null || goal.getFile().exists()) {
						mmObj.addChildAfter(lf, afterThis);
						renameByPattern(lf, mmObj);
						afterThis = lf;
						continue;						
					} else {						
						file.renameTo(goal.getFile());
						continue;
					}
				}
			}
			mmObj.addChildAfter(childs.get(i), afterThis);
			afterThis = childs.get(i);
		}
		// Each of mmObj's files is mapped to it, and any Unused that held one of these files loses
		// the file and leaves the list.
		List<File> files = mmObj.initFiles(dirPath);
		for (File f : files) {
			List<MyMediaObject> list = getObjects(f);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					MyMediaObject obj = list.get(i);
					if (obj != mmObj && obj.isUnused()) {
						removeFileFrom(f, obj);
						objects.remove(obj);
					}						
				}
			}
			putToMap(f, mmObj);
		}		
		return index;
	}
	
	public List<Unused> addByUnused (List<MyMediaChild> childs, Unused unused, boolean beforeOrAfter) {
		List<Unused> list = new ArrayList<Unused>();
		//without a file of the unused the new ones are put at the beginning
		int index = unused.getFile() == null ? 0 : objects.indexOf(unused) + (beforeOrAfter ? 0 : 1); 
		
		// Each child is cast to LocalFile, so every child must be one; only files that exist and
		// are unmapped become new Unused objects, placed one after another, e.g. after an Unused
		// at index 4 they take 5, 6 and so on.
		for (int i = 0; i < childs.size(); i++) {
			LocalFile lf = (LocalFile) childs.get(i);
			File file = new File (dirPath+lf.getFilename());
			if (ZUtil.isEmptyList(fileObjectMap.get(file)) && (file.exists())) {
				lf.setFile(file);
				Unused unusedObj = new Unused ();
				unusedObj.addChild(lf);
				putToMap(file, unusedObj);
				objects.add(index++, unusedObj);
				list.add(unusedObj);
			}
		}
		return list;
	}
	
	

	/**
	 * Unused objects are left as they are; a web link is only removed from the object, while a
	 * file child is removed and unmapped, and the object stays in the list even if nothing
	 * remains.
	 */
	public void cutChildFrom (MyMediaChild child, MyMediaObject mmObj) {
		if (mmObj.isUnused()) return;
		if (child instanceof WebLink) {
			mmObj.removeWebLink((WebLink)child);
			return;
		}
		LocalFile lf = (LocalFile) child;
		mmObj.removeChildWithFile(lf.getFile());
		removeFileFrom (lf.getFile(), mmObj);
	}
	

	/**
	 * Unlike cutChildFrom, an Unused object here also leaves the list.
	 */
	public void removeChildFrom(LocalFile lf, MyMediaObject mmObj) {
		mmObj.removeChildWithFile(lf.getFile());
		removeFileFrom (lf.getFile(), mmObj);
		if (mmObj.isUnused()) {
			objects.remove(mmObj);
		}
	}

	public List<MyMediaObject> search(String regexp, List<Integer> columns) {
		List<MyMediaObject> result = new ArrayList<MyMediaObject>();
		for (MyMediaObject mmObj : objects) {
			if (mmObj.matches(regexp, columns)) result.add(mmObj);
		}
		return result;
	}
		
	/**
	 * Each object that shares a file with another object is listed once.
	 */
	public List<MyMediaObject> searchDuplicates() {
		List<MyMediaObject> result = new ArrayList<MyMediaObject>();		
		for (File f : fileObjectMap.keySet()) {
			if (fileObjectMap.get(f).size() > 1) {
				for (MyMediaObject obj : fileObjectMap.get(f)) {
					if (!result.contains(obj)) result.add(obj);
				}								
			}
		}		
		return result;
	}

	
	/**
	 * Non-Unused objects are counted under their alias and Unused ones under "warning"; errors
	 * count objects whose alias differs from the definition's media object, when one is set, and
	 * files missing from disk.
	 */
	public Map<String, Integer> refreshStatus() {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("error", 0);
		map.put("warning", 0);
		map.put("no_info", 0);
		map.put("picture", 0);
		map.put("localfile", 0);
		map.put("txt", 0);
		map.put("weblink", 0);
		// Only these quality keys are pre-filled; a child quality outside Q_VALUES would give a
		// null count below.
		for (String q : MyMediaChild.Q_VALUES) map.put(q, 0);
		
		String mediaobject = mmDef.getMediaobject();
		
		for (MyMediaObject obj : objects) {			
			//status
			if (obj.isUnused()) map.put("warning", map.get("warning") + 1);
			else {
				if (map.get(obj.getAlias()) == null) map.put(obj.getAlias(), 1);
				else map.put(obj.getAlias(), map.get(obj.getAlias()) + 1);
			}		
			if (!ZUtil.isEmpty(mediaobject) && !obj.isUnused() && !obj.getAlias().equals(mediaobject)) {				
				map.put("error", map.get("error") + 1);
			}
			List<? extends LocalFile> list = obj.getPictures();
			for (LocalFile lf : list) {
				if (lf.getFile().exists()) map.put("picture", map.get("picture")+1);
				else map.put("error", map.get("error") + 1);				
				if (ZUtil.isEmpty(lf.getInfo())) {
					map.put("no_info", map.get("no_info") + 1);
				}				
				if (lf.getQuality() != null) map.put (lf.getQuality(), map.get(lf.getQuality()) + 1);
			}
			list = obj.getLocalfiles();
			for (LocalFile lf : list) {
				if (lf.getFile().exists()) {
					if (lf.getFilename().endsWith(".txt")) map.put("txt", map.get("txt")+1);
					else map.put("localfile", map.get("localfile")+1);
				} else map.put("error", map.get("error") + 1);				
				if (ZUtil.isEmpty(lf.getInfo())) {
					map.put("no_info", map.get("no_info") + 1);
				}				
				if (lf.getQuality() != null) map.put (lf.getQuality(), map.get(lf.getQuality()) + 1);
			}
			map.put("weblink", map.get("weblink")+obj.getWeblinks().size());
			for (WebLink wl : obj.getWeblinks()) {				
				if (ZUtil.isEmpty(wl.getInfo())) {
					map.put("no_info", map.get("no_info") + 1);
				}				
				if (wl.getQuality() != null) map.put (wl.getQuality(), map.get(wl.getQuality()) + 1);
			}
		}
		// Files shared by several objects are counted here; a file is skipped when any of its
		// objects was already met under another shared file, which depends on the map's iteration
		// order.
		map.put("duplicate", 0);
		List<MyMediaObject> duplicates = new ArrayList<MyMediaObject>();
		for (File f : fileObjectMap.keySet()) {
			if (fileObjectMap.get(f).size() > 1) {				
				boolean toBeCount = true;				
				for (MyMediaObject obj : fileObjectMap.get(f)) {
					if (duplicates.contains(obj)) {
						toBeCount = false;
						continue;
					} else {
						duplicates.add(obj);
					}
				}
				// The per-type count is corrected to count the file once: a picture shared by 3
				// objects was counted 3 times, so 3 is subtracted and 1 added; the type is decided
				// by whether the file loads as an image.
				if (toBeCount) {
					map.put("duplicate", map.get("duplicate")+fileObjectMap.get(f).size());
					ImageIcon icon = ZUtil.createPicture(f);
					if (icon != null && icon.getIconWidth() > 0) {
						map.put("picture", map.get("picture")-fileObjectMap.get(f).size()+1);
					} else if (f.getName().endsWith(".txt")) {
						map.put("txt", map.get("txt")-fileObjectMap.get(f).size()+1);
					} else {
						map.put("localfile", map.get("localfile")-fileObjectMap.get(f).size()+1);					}
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Returns the alias with the highest count among the TYPE_MAP keys; the first key met wins a
	 * tie, and "" comes back when no such count is above 0.
	 */
	public String findMediaboject () {
		Map<String, Integer> map = refreshStatus();
		String mediaobject = "";
		int max = 0;
		for (String alias : MyMediaObject.TYPE_MAP.keySet()) {
			if (map.containsKey(alias)) {
				if (map.get(alias) > max) {
					mediaobject = alias;
					max = map.get(alias);
				}
			}			
		}
		return mediaobject;
	}
	
	/**
	 * Objects that equals matches collapse into one set entry.
	 */
	public Set<MyMediaObject> getUsedObjectSet() {
		Set<MyMediaObject> res  = new HashSet<MyMediaObject>();
		for (MyMediaObject mmObj : objects) {
			if (mmObj.isUnused()) continue;
			res.add(mmObj);
		}
		return res;
	}

	/**
	 * Files whose name already starts with the pattern name are left as they are; otherwise only
	 * an existing file held by at most one object is renamed.
	 */
	public void renameByPattern(LocalFile lf, MyMediaObject mmObj) {
		String name = mmObj.getName(lf);
		if (lf.getFilename().startsWith(name)) return;		
		
		File file = lf.getFile();
		if (file == null) file = new File (dirPath+lf.getFilename());
		
		if (file.exists() && ((ZUtil.isEmptyList(fileObjectMap.get(file)) || (fileObjectMap.get(file).size() <= 1)))) {
			removeFileFrom(file, mmObj);
			int ext = lf.getFilename().lastIndexOf('.');
			String extension = ext > 0 ? lf.getFilename().substring(ext) : "";
			int count = 1;
			// Suffixes start at 1: pattern "Foo" and "x.png" give "Foo_1.png", or "Foo_2.png" when
			// that exists.
			File f = new File (dirPath+name+'_'+count+extension);
			while (f.exists()) {				
				++count;
				f = new File (dirPath+name+'_'+count+extension);
			}			
			file.renameTo(f);
			lf.setFilename(f.getName());
			lf.setFile(f);					
			List<MyMediaObject> list = new ArrayList <MyMediaObject>();
			list.add(mmObj);
			fileObjectMap.put(f, list);
		}
	}
	
	/**
	 * Does nothing unless the definition uses validation dates.
	 */
	public void sortByValidFrom() {
		if (!mmDef.isUsevalidationdates()) return;
		for (MyMediaObject mmObj : objects) mmObj.sortByValidFrom();
	}

	/**
	 * Example: "a.jpg" stays "a.jpg" if free, else "a_1.jpg", then "a_2.jpg"; a name whose only
	 * dot is at position 0 has no extension.
	 */
	public File findUniqueFile(String fullName) {		
		int dot = fullName.lastIndexOf(".");		
		String name = dot > 0 ? fullName.substring(0,dot) : fullName;
		String ext = dot > 0 ? fullName.substring(dot) : "";		
		File file = new File (dirPath, fullName);
		int i = 0;
		while (file.exists()) file = new File (dirPath,  name+"_"+(++i)+ext);
		
		return file;
	}

	public void moveObjectTo(MyMediaObject mmObj, MyMediaData targetMmd) {
		for (File f : mmObj.getAllFiles()) {
			// A file already in the target folder stays where it is; the check assumes paths use
			// "/", the separator dirPath ends with.
			if (targetMmd.getDirPath().equals(f.getParent()+"/")) continue;
			File newFile = targetMmd.findUniqueFile(f.getName());			
			f.renameTo(newFile); 
			LocalFile lf;
			for (MyMediaObject obj : fileObjectMap.get(f)) {
				lf = obj.getLocalFile(f);
				lf.setFilename(newFile.getName());
				lf.setFile(newFile);
				lf.setMarked(true);
			}
			fileObjectMap.remove(f);
		}
		
		for (Picture p : mmObj.getPictures()) p.setMarked(true);		
		for (LocalFile lf : mmObj.getLocalfiles()) lf.setMarked(true);		
		for (WebLink wl : mmObj.getWeblinks()) wl.setMarked(true);		
		
		// All children were marked above; the target merges mmObj into an equal object if it has
		// one, and maps its files.
		targetMmd.addObject(mmObj);
	}

	public void removeAllMarks() {
		for (MyMediaObject obj : objects) {
			obj.removeMarks();
		}			
	}
	
}
