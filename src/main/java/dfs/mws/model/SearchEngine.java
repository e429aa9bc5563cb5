/*
 * Describes one web search engine: its URL prefix and suffix, how search values are formatted, and
 * which kinds of object it searches for. It also keeps static tables of criterion keys, their
 * display labels, the criteria allowed for each kind and the default criterion for each kind.
 * Flags are stored as strings, with "1" for true, and a field holds null when it has its default
 * value. Each SearchFor entry falls back to its engine's URL prefix and suffix when its own are
 * null. The SearchValue holder is dropped whenever all of its fields are null.
 */
package dfs.mws.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchEngine {
	
	private static final String TRUE = "1";
	private static final String FALSE = "0";
	
	public static enum ForObject { spieler, schiedsrichter, mannschaft, stadion };
	
	/**
	 * Criterion keys, paired by position with CRITERIA_LBL; setCriteria and getLabel depend on the
	 * two lists having the same order and length.
	 */
	public static List<String> CRITERIA = new ArrayList<String>();
	public static List<String> CRITERIA_LBL = new ArrayList<String>();
	public static Map<ForObject, List<String>> CRITERIA_MAP = new HashMap<ForObject, List<String>>();
	public static Map<ForObject, String> DEFAULT_MAP = new HashMap<ForObject, String>();
	
	public static class SearchFor
	{
		ForObject object;
		String searchprefix;
		String searchsuffix;
		/**
		 * These are transient, so serialization skips them and they come back null; setEngine must
		 * run before getEndPrefix or getEndSuffix, and checkCriteria restores the criteria.
		 */
		transient SearchEngine engine;
		transient List<String> criteria;
		public Object anzeigename;
		public Object name;
		public Object vorname;
		public Object vorsatzwort;
		public Object bezeichnung;
		public Object bezeichnungd;
		public Object bezeichnungx;
		public Object sortierung;
		
		public SearchFor(){}
		/**
		 * Starts the criteria with the kind's default, e.g. mannschaft starts with [bezeichnung].
		 */
		public SearchFor(ForObject type, SearchEngine searchEngine){
			object = type;
			engine = searchEngine;
			criteria = new ArrayList<String>();
			criteria.add(DEFAULT_MAP.get(type));
		}
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof SearchFor){
				return object.equals(((SearchFor) obj).object);
			}
			if (obj instanceof ForObject){
				return object.equals(obj);
			}
			return false;
		}
		@Override
		public String toString() {
			return object.toString();
		}
		public ForObject getObject(){
			return object;
		}
		public String getPrefix(){
			return searchprefix;
		}
		public void setPrefix(String prefix) {
			this.searchprefix = prefix;
		}
		public String getEndPrefix(){
			// Uses the entry's own prefix if set, otherwise the engine URL's prefix; getEndSuffix
			// works the same way.
			return searchprefix != null ? searchprefix : engine.url.searchprefix;
		}
		public String getSuffix(){
			return searchsuffix;
		}
		public void setSuffix(String suffix) {
			this.searchsuffix = suffix;
		}
		public String getEndSuffix(){
			return searchsuffix != null ? searchsuffix : engine.url.searchsuffix;
		}
		public SearchEngine getEngine(){
			return engine;
		}
		public void setEngine(SearchEngine engine) {
			this.engine = engine;
	    }
		public List<String> getCriteria() {
			return criteria;
	    }
		/**
		 * The given list is changed in place and kept, e.g. ["Dt. Bezeichnung", "name"] becomes
		 * ["bezeichnungd", "name"]; entries that are not labels stay unchanged.
		 */
		public void setCriteria(List<String> criteria) {
			// labels are translated back to their criterion keys
			for (int l = 0; l < criteria.size(); l++)
				if (CRITERIA_LBL.contains(criteria.get(l)))
					criteria.set(l, CRITERIA.get(CRITERIA_LBL.indexOf(criteria.get(l))));
			this.criteria = criteria;
        }
		public void addCriterium(String criterium) {
			if (criteria == null) criteria = new ArrayList<String>();
			criteria.add(criterium);
	    }
		public void checkCriteria() {
			// Ensures the list is non-empty, e.g. after deserialization or the no-argument
			// constructor left it null, by adding the kind's default criterion.
			if (criteria == null) criteria = new ArrayList<String>();
			if (criteria.isEmpty()) criteria.add(DEFAULT_MAP.get(object));
		}
	}
	
	public static class URL
	{
		/**
		 * Starts as an empty string rather than null, unlike the prefix and suffix.
		 */
		String domain = "";
		String searchprefix;
		String searchsuffix;
		public String getDomain() {
			return domain;
		}
		public void setDomain(String domain) {
			this.domain = domain;
		}
		public String getPrefix() {
			return searchprefix;
		}
		public void setPrefix(String prefix) {
			this.searchprefix = prefix;
		}
		public String getSuffix() {
			return searchsuffix;
		}
		public void setSuffix(String suffix) {
			this.searchsuffix = suffix;
		}
	}
	
	public static class SearchValue
	{
		String isinquotes;
		String islowercase;
		String replacespaceswith;
		/**
		 * The setters call this to drop the holder once their change leaves every field null.
		 */
		boolean isEmpty(){
			return isinquotes == null && islowercase == null && replacespaceswith == null;
		}
	}
	
	static {
		CRITERIA.add("anzeigename"); CRITERIA.add("name"); CRITERIA.add("vorname"); 
		CRITERIA.add("vorsatzwort"); CRITERIA.add("bezeichnung"); CRITERIA.add("bezeichnungd"); 
		CRITERIA.add("bezeichnungx"); CRITERIA.add("sortierung");
	}
	static {
		CRITERIA_LBL.add("Anzeigename"); CRITERIA_LBL.add("Name"); CRITERIA_LBL.add("Vorname"); 
		CRITERIA_LBL.add("Vorsatzwort"); CRITERIA_LBL.add("Bezeichnung"); CRITERIA_LBL.add("Dt. Bezeichnung"); 
		CRITERIA_LBL.add("Int. Bezeichnung"); CRITERIA_LBL.add("Sortierung");
	}
	static {
		// Copies keys 0 to 3 (anzeigename, name, vorname, vorsatzwort); spieler and schiedsrichter
		// share this one list, so changing it for one changes it for the other.
		List<String> list = new ArrayList<String>(CRITERIA.subList(0, 4));
		CRITERIA_MAP.put(ForObject.spieler, list);
		CRITERIA_MAP.put(ForObject.schiedsrichter, list);
		// Keys 4 to 7: bezeichnung, bezeichnungd, bezeichnungx, sortierung.
		list = new ArrayList<String>(CRITERIA.subList(4, 8));
		CRITERIA_MAP.put(ForObject.mannschaft, list);
		// stadion gets only bezeichnung and sortierung.
		list = new ArrayList<String>(); list.add(CRITERIA.get(4)); list.add(CRITERIA.get(7));
		CRITERIA_MAP.put(ForObject.stadion, list);
	}
	static {
		DEFAULT_MAP.put(ForObject.spieler, "anzeigename");
		DEFAULT_MAP.put(ForObject.schiedsrichter, "anzeigename");
		DEFAULT_MAP.put(ForObject.mannschaft, "bezeichnung");
		DEFAULT_MAP.put(ForObject.stadion, "bezeichnung");
	}
	/**
	 * Maps a key to the label at the same index, e.g. bezeichnungx gives "Int. Bezeichnung"; an
	 * unknown key makes indexOf return -1, so get throws IndexOutOfBoundsException.
	 */
	public static String getLabel(String criterium){
		return CRITERIA_LBL.get(CRITERIA.indexOf(criterium));
	}
	
	private String info;
	private String isimagesearch;
	private String isvisible;
	private URL url = new URL();
	private SearchValue searchvalue;
	private List<SearchFor> searchForList;
	
	public SearchEngine(){
	}
	
	public SearchEngine(String name) {
		info = name;
	}
	
	public String getInfo() {
		return info;
	}
	public void setInfo(String name) {
		this.info = name;
	}
	public boolean isImageSearch() {
		return TRUE.equals(isimagesearch);
	}
	public void setImageSearch(boolean isimagesearch) {
		// Stores "1" or null, so false leaves the field unset rather than storing "0".
		this.isimagesearch = isimagesearch ? TRUE : null;
	}
	public boolean isVisible() {
		return isvisible == null || TRUE.equals(isvisible);
	}
	public void setVisible(boolean visible) {
		// Works the other way from the other flags: visible is the default and is stored as null,
		// while hidden is stored as "0".
		this.isvisible = visible ? null : FALSE;
	}
	public URL getUrl() {
		return url;
	}
	public void setUrl(URL url) {
		this.url = url;
	}
	public SearchValue getSearchValue() {
		return searchvalue;
	}
	public void setSearchValue(SearchValue sv) {
		this.searchvalue = sv;
	}
	public List<SearchFor> getSearchForList() {
		return searchForList;
	}
	public void addSearchFor(SearchFor sf) {
		if (searchForList == null) searchForList = new ArrayList<SearchFor>();
		// Ignores a second entry of the same kind, because SearchFor.equals compares kinds only.
		if (!searchForList.contains(sf)) searchForList.add(sf);
	}
	@Override
	public String toString() {
		return info;
	}
	public boolean isInQuotes() {
		return searchvalue != null && TRUE.equals(searchvalue.isinquotes);
	}
	public void setInQuotes(boolean isinquotes) {
		// Creates the holder when needed and removes it again if this call clears its last set
		// field, e.g. setInQuotes(false) with the other two fields null leaves searchvalue null.
		if (searchvalue == null) searchvalue = new SearchValue();
		searchvalue.isinquotes = isinquotes ? TRUE : null;
		if (searchvalue.isEmpty()) searchvalue = null;
	}
	public boolean isLowerCase() {
		return searchvalue != null && TRUE.equals(searchvalue.islowercase);
	}
	public void setLowerCase(boolean islowercase) {
		if (searchvalue == null) searchvalue = new SearchValue();
		searchvalue.islowercase = islowercase ? TRUE : null;
		if (searchvalue.isEmpty()) searchvalue = null;
	}
	public String getReplaceSpacesWith() {
		return searchvalue != null ? searchvalue.replacespaceswith : null;
	}
	public void setReplaceSpacesWith(String replacespaceswith) {
		if (searchvalue == null) searchvalue = new SearchValue();
		searchvalue.replacespaceswith = replacespaceswith;
		if (searchvalue.isEmpty()) searchvalue = null;
	}
	public boolean containsSearchFor(String object) {
		if (searchForList != null)
			for (SearchFor searchFor : searchForList)
				if (searchFor.object.toString().equalsIgnoreCase(object))
					return true;
		return false;
	}
}
