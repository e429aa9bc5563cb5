/*
 * A media object kind flagged as unused, with alias "warning", that equals only itself.
 */
package dfs.mmo.model;

import java.io.File;

public class Unused extends MyMediaObject {

	@Override
	public String getAlias() {
		return "warning";
	}

	@Override
	public boolean isUnused() {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		return false;
	}

	/**
	 * Prefers the first picture's file, then the first local file's, and gives null when both
	 * lists are null or empty.
	 */
	public File getFile() {
		if (pictures != null && !pictures.isEmpty())
			return pictures.get(0).getFile();
		if (localfiles != null && !localfiles.isEmpty())
			return localfiles.get(0).getFile();
		return null;
	}

}
