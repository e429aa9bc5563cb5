/*
 * Serializable snapshot of window layout. It covers the main window's size, location, navigation
 * split, path array, button index and extended state, plus the preview dialog's sizes, location
 * and three flags, a column-width map keyed by string and a list of WxH entries. Every value comes
 * in through the single constructor and is read back only through getters. The array, map and list
 * are kept and returned as the same objects the caller passed, so later changes made through them
 * show in the session.
 */
package dfs.mmo.model;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session implements Serializable {

	/**
	 * Fixed serialization id so that saved sessions can be read back.
	 */
	static final long serialVersionUID = 87L;

	public Map<String, List<Integer>> getColumnWidthsMap() {
		return columnWidthsMap;
	}

	public List<WxH> getWxHList() {
		return wxhList;
	}

	// Main Window
	private Dimension size;
	private Point location;
	private int navSplit;
	private String[] path;
	/**
	 * The only constructor overwrites this default, along with those of pdVisible and
	 * columnWidthsMap.
	 */
	private int buttonIndex = -1;
	private int extendedState;

	// Preview Dialog
	private Dimension pdSize;
	private Dimension pdFullSize;
	private Point pdLocation;
	private boolean pdAdjusted;
	private boolean pdBoldSelected;
	private boolean pdVisible = true;

	private Map<String, List<Integer>> columnWidthsMap = new HashMap<>();
	private List<WxH> wxhList;

	public Session(Dimension size, Point location, int navSplit, String[] path, int buttonIndex, int extState,
			Dimension pdSize, Dimension pdFullSize, Point pdLocation, boolean pdAdjusted, boolean pdBoldSelected,
			boolean pdVisible, Map<String, List<Integer>> map, List<WxH> wxhList) {
		this.size = size;
		this.location = location;
		this.navSplit = navSplit;
		this.path = path;
		this.buttonIndex = buttonIndex;
		this.extendedState = extState;
		this.pdSize = pdSize;
		this.pdFullSize = pdFullSize;
		this.pdLocation = pdLocation;
		this.pdAdjusted = pdAdjusted;
		this.pdBoldSelected = pdBoldSelected;
		this.pdVisible = pdVisible;
		this.columnWidthsMap = map;
		this.wxhList = wxhList;
	}

	public Dimension getSize() {
		return size;
	}

	public Point getLocation() {
		return location;
	}

	public int getNavSplit() {
		return navSplit;
	}

	public String[] getPath() {
		return path;
	}

	public int getButtonIndex() {
		return buttonIndex;
	}

	public int getExtendedState() {
		return extendedState;
	}

	public Dimension getPdSize() {
		return pdSize;
	}

	public Dimension getPdFullSize() {
		return pdFullSize;
	}

	public Point getPdLocation() {
		return pdLocation;
	}

	public boolean isPdAdjusted() {
		return pdAdjusted;
	}

	public boolean isPdBoldSelected() {
		return pdBoldSelected;
	}

	public boolean isPdVisible() {
		return pdVisible;
	}
}
