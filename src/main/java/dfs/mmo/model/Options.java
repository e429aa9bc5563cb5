/*
 * Serializable set of user settings: a filter selection index and flags for loading at start,
 * sorting by valid-from, submitting clip names, setting a valid-from date (with the date itself
 * and a for-1st flag) and saving as GIF. The constructor repeats the field initialisers, so a new
 * object starts with index 1, dontLoadByStart and submitClipNames on, the other flags off, and no
 * date.
 */
package dfs.mmo.model;

import java.io.Serializable;
import java.util.Date;

public class Options implements Serializable {

	/**
	 * Fixed serialization id; changing it makes previously serialized copies unreadable.
	 */
	static final long serialVersionUID = 70L;

	public Options() {
		selectedIndex = 1;
		dontLoadByStart = true;
		sortByValidFrom = false;
		submitClipNames = true;
		saveAsGif = false;
	}

	// filter
	private int selectedIndex = 1;

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	// options
	private boolean dontLoadByStart = true;
	private boolean sortByValidFrom = false;
	private boolean submitClipNames = true;
	private boolean setValidFrom = false;
	private Date validFrom = null;
	private boolean for1st = false;
	private boolean saveAsGif = false;

	public boolean isDontLoadByStart() {
		return dontLoadByStart;
	}

	public void setDontLoadByStart(boolean dontLoadByStart) {
		this.dontLoadByStart = dontLoadByStart;
	}

	public boolean isSortByValidfrom() {
		return sortByValidFrom;
	}

	public void setSortByValidfrom(boolean sortByValidFrom) {
		this.sortByValidFrom = sortByValidFrom;
	}

	public boolean isSubmitClipNames() {
		return submitClipNames;
	}

	public void setSubmitClipNames(boolean submitClipNames) {
		this.submitClipNames = submitClipNames;
	}

	public boolean isSetValidfrom() {
		return setValidFrom;
	}

	public void setSetValidfrom(boolean setValidFrom) {
		this.setValidFrom = setValidFrom;
	}

	public Date getValidfrom() {
		return validFrom;
	}

	public void setValidfrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public boolean isFor1st() {
		return for1st;
	}

	public void setFor1st(boolean for1st) {
		this.for1st = for1st;
	}

	public boolean isSaveAsGif() {
		return saveAsGif;
	}

	public void setSaveAsGif(boolean saveAsGif) {
		this.saveAsGif = saveAsGif;
	}

}
