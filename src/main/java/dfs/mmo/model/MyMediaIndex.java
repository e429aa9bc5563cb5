/*
 * Collects media definitions in a list created on first use, skipping any that equal one already
 * held (same folder path, ignoring case), and looks one up by exact path. The public static fields
 * are not assigned in this class.
 */
package dfs.mmo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyMediaIndex {

	public static String MYMEDIA_PATH;
	public static File MYMEDIA_ROOT;
	public static MyMediaIndex INSTANCE;

	private List<MyMediaDefinition> definitions;

	public List<MyMediaDefinition> getDefinitions() {
		if (definitions == null)
			definitions = new ArrayList<>();
		return definitions;
	}

	public void add(MyMediaDefinition mmDef) {
		if (definitions == null)
			definitions = new ArrayList<>();
		if (!definitions.contains(mmDef))
			definitions.add(mmDef);
	}

	public MyMediaDefinition findDefinition(String folderpath) {
		for (MyMediaDefinition mmDef : definitions) {
			if (mmDef.getFolderpath().equals(folderpath))
				return mmDef;
		}
		return null;
	}

}
