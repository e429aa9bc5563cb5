package dfs.mmo.model;

import java.io.File;

public class LocalFile extends MyMediaChild {

	private String filename;
	private String folderpath;
	private transient File file;

	@Override
	public String getAlias() {
		return "localfile";
	}

	@Override
	public String toString() {
		return filename;
	}

	/**
	 * File names compare ignoring case, so a child parsed back from a snippet, which has no File
	 * yet, still equals its original; this file's name must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof LocalFile) {
			return (this.filename.equalsIgnoreCase(((LocalFile) obj).filename));
		}
		return false;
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

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
