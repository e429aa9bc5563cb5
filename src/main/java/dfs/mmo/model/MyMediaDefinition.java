/*
 * Holds one configured media folder: its path, a file name, a media object name, a
 * validation-dates flag kept as the text "1" or "0", and a Dbs block that lists databases to
 * include or exclude. Identity and ordering go by the folder path. equals compares it ignoring
 * case, while compareTo puts relative paths before absolute ones and then sorts by exact path
 * text. toString and getSuperFolder split the path at the last platform separator, and both store
 * "." first if the path is null.
 */
package dfs.mmo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyMediaDefinition implements Comparable<MyMediaDefinition> {

	private String folderpath;
	private String filename;
	private String mediaobject;
	/**
	 * Kept as text, and null counts as on; see isUsevalidationdates.
	 */
	private String usevalidationdates;

	private Dbs dbs;

	/**
	 * Database filter for the definition. The mode starts as include with an empty list, and only
	 * the exact text "exclude" makes isModeExclude true.
	 */
	public static class Dbs {

		public static final String INCLUDE = "include";
		public static final String EXCLUDE = "exclude";

		private String mode = INCLUDE;
		private List<DataBase> databases = new ArrayList<>();

		public String getMode() {
			return mode;
		}
		public boolean isModeExclude() {
			return mode.equals(EXCLUDE);
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

		public List<DataBase> getDatabases() {
			return databases;
		}

		public void setDatabases(List<DataBase> databases) {
			this.databases = databases;
		}
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFolderpath() {
		return folderpath;
	}

	public void setFolderpath(String folderpath) {
		this.folderpath = folderpath;
	}

	public String getMediaobject() {
		return mediaobject;
	}

	public void setMediaobject(String mediaobject) {
		this.mediaobject = mediaobject;
	}

	public boolean isUsevalidationdates() {
		// Any other text, such as "0" or "yes", reads as false.
		if (usevalidationdates == null || usevalidationdates.equals("1"))
			return true;
		return false;
	}

	public void setUsevalidationdates(boolean uvd) {
		usevalidationdates = uvd ? "1" : "0";
	}

	/**
	 * Returns the path before the last separator, e.g. "a\b\c" gives "a\b"; null if there is none
	 * past the first character. A null folder path is stored as ".".
	 */
	public String getSuperFolder() {

		if (folderpath == null)
			folderpath = ".";

		int c = folderpath.lastIndexOf(File.separatorChar);

		if (c > 0)
			return folderpath.substring(0, c);
		return null;
	}

	@Override
	public String toString() {

		if (folderpath == null)
			folderpath = ".";

		int c = folderpath.lastIndexOf(File.separatorChar);

		// With a backslash separator, "a\b\c" gives "c". A path with no separator past index 0 is
		// returned whole.
		return (c > 0 ? folderpath.substring(c + 1) : folderpath);
	}

	/**
	 * True for absolute paths such as "C:\x" or "/x"; the folder path must be non-null here.
	 */
	public boolean isAbsolute() {
		return new File(folderpath).isAbsolute();
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof MyMediaDefinition) {
			MyMediaDefinition mmDef = (MyMediaDefinition) o;
			return mmDef.folderpath.equalsIgnoreCase(this.folderpath);
		}
		return false;
	}

	@Override
	public int compareTo(MyMediaDefinition o) {
		if (o == null)
			return -1;

		// For example, "rel" against "C:\abs" gives -1, so relative definitions sort first.
		if (this.isAbsolute() != o.isAbsolute())
			return (this.isAbsolute() ? 1 : -1);

		return this.folderpath.compareTo(o.folderpath);
	}

	public Dbs getDbs() {
		return dbs;
	}

	public void setDbs(Dbs dbs) {
		this.dbs = dbs;
	}
}
