/*
 * Shows a media collection as a Swing table in which each media object spans as many rows as its
 * size(), with one group of columns each for its pictures, its local files and its web links. The
 * nested Model maps table rows to objects through rowNumber, which fireTableDataChanged rebuilds
 * from the current list. That list is either the collection's own object list or a separate copy
 * built by a filter, a search or setList, and the list != mmd.getObjects() checks tell the two
 * apart. Column indices come from initCols and shift when validation dates are off, so ColumnModel
 * and Model must agree on the 11- or 14-column layout, and resetColumnModel rebuilds both. The
 * outer table turns mouse, key and header events into editing, sorting, deletion, pasting and
 * preview, and every change passes through setShouldBeSaved so the save button and status bar
 * follow the dirty flag.
 */
package dfs.mmo.gui;

import com.thoughtworks.xstream.io.StreamException;
import com.toedter.calendar.JTextFieldDateEditor;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.MmoXStream;
import dfs.mmo.model.LocalFile;
import dfs.mmo.model.MyMediaChild;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Picture;
import dfs.mmo.model.Search;
import dfs.mmo.model.Unused;
import dfs.mmo.model.WebLink;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DropMode;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Table view whose cells come from Model and whose columns, renderers and editors come from
 * ColumnModel; nearly every method casts getModel() back to Model, so the model must stay of that
 * type.
 */
@SuppressWarnings("serial")
public class MmoTable extends JTable {

	/**
	 * Holds the collection and the list currently shown; rowNumber has one entry per table row
	 * giving the list index of the object drawn there, so an object of size 3 at list index 1
	 * fills three consecutive entries of 1.
	 */
	public static class Model extends AbstractTableModel {

		private MyMediaData mmd;
		/**
		 * The objects shown, in display order: the very instance returned by mmd.getObjects() when
		 * unfiltered, otherwise a separate list whose changes do not reach the collection.
		 */
		private List<MyMediaObject> list;
		/**
		 * Valid only after fireTableDataChanged has run for the current list; code that replaces
		 * or shrinks list must call it before rows are read again.
		 */
		private int[] rowNumber;

		MyMediaData getMMData() {
			return mmd;
		}

		/**
		 * Dirty flag; setShouldBeSaved changes it and also updates the toolbar and status bar, so
		 * it should not be set directly.
		 */
		private boolean shouldBeSaved = false;
		/**
		 * Model column of the last sort, set to -1 only briefly inside resort; asc is that sort's
		 * direction.
		 */
		int sortCol = 0;
		boolean asc = true;
		/**
		 * Set by a double click just before editCellAt and cleared by the very next isCellEditable
		 * query, so quality and date cells open an editor only through that double click.
		 */
		private boolean editQandDate = false;

		/**
		 * Model indices of each column, filled by initCols; the three date indices stay -1 when
		 * validation dates are off, a value no real column has.
		 */
		int gidCol;
		private int qPictCol;
		private int pictCol;
		private int pictDateCol;
		private int pictInfoCol;
		private int qLfCol;
		private int lfCol;
		private int lfDateCol;
		private int lfInfoCol;
		private int qWlCol;
		private int wlCol;
		private int wlDateCol;
		private int wlInfoCol;

		/**
		 * initCols must run before anything asks for column indices, and fireTableDataChanged
		 * builds rowNumber, without which getRowCount would dereference a null array.
		 */
		Model(MyMediaData mmd) {
			this.mmd = mmd;
			initCols();
			list = mmd.getObjects();
			fireTableDataChanged();
		}

		/**
		 * Numbers columns from 1, since 0 is the row number column: with dates on this gives GID
		 * 1, quality 2/6/10, child 3/7/11, date 4/8/12 and info 5/9/13; with dates off the date
		 * slots are skipped, giving quality 2/5/8, child 3/6/9 and info 4/7/10.
		 */
		public void initCols() {
			pictDateCol = lfDateCol = wlDateCol = -1;
			int count = 1;
			gidCol = count++;
			qPictCol = count++;
			pictCol = count++;
			if (mmd.getDefinition().isUsevalidationdates())
				pictDateCol = count++;
			pictInfoCol = count++;
			qLfCol = count++;
			lfCol = count++;
			if (mmd.getDefinition().isUsevalidationdates())
				lfDateCol = count++;
			lfInfoCol = count++;
			qWlCol = count++;
			wlCol = count++;
			if (mmd.getDefinition().isUsevalidationdates())
				wlDateCol = count++;
			wlInfoCol = count++;
		}

		/**
		 * Must agree with initCols and ColumnModel: 11 columns, plus one date column per child
		 * group when validation dates are on.
		 */
		public int getColumnCount() {
			return 11 + (mmd.getDefinition().isUsevalidationdates() ? 3 : 0);
		}

		public int getRowCount() {
			return rowNumber.length;
		}

		/**
		 * True when row starts an object: row 0, a row beyond the table, or a row whose object
		 * index is larger than the one above; with rowNumber [0,0,1] rows 0 and 2 are first and
		 * row 1 is not.
		 */
		public boolean isFirst(int row) {
			if (row != 0 && row < rowNumber.length
					&& rowNumber[row - 1] >= rowNumber[row])
				return false;
			return true;
		}

		/**
		 * Answers in terms of the 14-column layout: without dates each default branch bumps col by
		 * one so the later switch skips the missing date case; col 7 becomes 8 and then 9, the
		 * local file info, which is where that column sits in the 11-column layout.
		 */
		public Object getValueAt(int row, int col) {
			Picture picture = getPicture(row);
			LocalFile localfile = getLocalFile(row);
			WebLink weblink = getWebLink(row);
			boolean hasDate = mmd.getDefinition().isUsevalidationdates();
			switch (col) {
			case 0:
				// The row number column shows the 1-based list position only on an object's first
				// row, and the GID column hands the object itself to its renderer.
				return isFirst(row) ? rowNumber[row] + 1 : null;
			case 1:
				return isFirst(row) ? getMMObject(row) : null;
			case 2:
				return picture != null ? picture.getQuality() : null;
			case 3:
				return picture;
			default:
				if (!hasDate)
					col++;
			}
			switch (col) {
			case 4:
				return picture != null ? picture.getValidfrom() : null;
			case 5:
				return picture != null ? picture.getInfo() : null;
			case 6:
				return localfile != null ? localfile.getQuality() : null;
			case 7:
				return localfile;
			default:
				if (!hasDate)
					col++;
			}
			switch (col) {
			case 8:
				return localfile != null ? localfile.getValidfrom() : null;
			case 9:
				return localfile != null ? localfile.getInfo() : null;
			case 10:
				return weblink != null ? weblink.getQuality() : null;
			case 11:
				return weblink;
			default:
				if (!hasDate)
					col++;
			}
			switch (col) {
			case 12:
				return weblink != null ? weblink.getValidfrom() : null;
			case 13:
				return weblink != null ? weblink.getInfo() : null;
			}
			return null;
		}

		/**
		 * Decides editability per column kind; the child columns and column 0 fall through every
		 * branch to the final test, where picture and local file cells are editable whenever they
		 * hold a value, even for unused objects, and the web link cell also when empty on a used
		 * object, so a new link can be typed in.
		 */
		public boolean isCellEditable(int row, int col) {
			MyMediaObject mmObj = getMMObject(row);
			// Quality and date cells consume editQandDate on every query, so a second query after
			// the double click already answers false; unused objects never allow them.
			if (isQCol(col) || isDateCol(col)) {
				boolean edit = editQandDate;
				editQandDate = false;
				if (mmObj.isUnused() || !edit)
					return false;
				return true;
			} else if (col == 1) {
				if (isFirst(row)
						&& (!mmObj.isUnused() || mmd.getDefinition()
								.getMediaobject() != null))
					return true;
				return false;
			} else if (isPictGroupCol(col) && col != pictCol) {
				if (getPicture(row) != null && !mmObj.isUnused())
					return true;
				return false;
			} else if (isLfGroupCol(col) && col != lfCol) {
				if (getLocalFile(row) != null && !mmObj.isUnused())
					return true;
				return false;
			} else if (isWlGroupCol(col) && col != wlCol) {
				if (getWebLink(row) != null && !mmObj.isUnused())
					return true;
				return false;
			} else if ((col > 0 && getValueAt(row, col) != null)
					|| col == wlCol && !mmObj.isUnused())
				return true;
			return false;
		}

		public void setValueAt(Object aValue, int row, int col) {
			// Date cells get a Date from the date chooser, possibly null, which is why they are
			// handled before the null check; the value is stored but no row update is fired.
			if (isDateCol(col)) {
				MyMediaChild mmChild = col == pictDateCol ? getPicture(row)
						: col == lfDateCol ? getLocalFile(row) : getWebLink(row);
				mmChild.setValidfrom(Const.validate((Date) aValue));
				setShouldBeSaved(true);
				return;
			} else if (aValue == null)
				return;
			String str = aValue.toString().trim();
			// Clearing a child cell is a delete request: Picture is assigned to LocalFile
			// elsewhere here, so instanceof LocalFile covers pictures and files alike and both are
			// refused with an error, while web links are removed.
			if (Const.isEmpty(str) && isMMChildCol(col)) {
				MyMediaChild mmChild = col == pictCol ? getPicture(row)
						: col == lfCol ? getLocalFile(row) : getWebLink(row);
				if (mmChild instanceof LocalFile)
					MmoFrame
							.showError(Const.MOVE_MMCHILD_ERR);
				else if (mmChild instanceof WebLink) {
					MyMediaObject mmObj = getMMObject(row);
					mmObj.removeWebLink((WebLink) mmChild);
					fireTableDataChanged();
					setShouldBeSaved(true);
				}
				return;
			}
			// Comparing with the cell's current text keeps an unchanged, confirmed edit from
			// marking the data dirty.
			Object oldValue = getValueAt(row, col);
			if (oldValue != null && str.equals(oldValue.toString()))
				return;
			MyMediaObject mmObj = getMMObject(row);
			// A new GID must parse as a long greater than zero; zero, negatives and non-numbers
			// are reported and ignored.
			if (col == gidCol) {
				long gid = -1;
				try {
					gid = Long.parseLong(str);
					if (gid <= 0) {
						MmoFrame
								.showError(Const.GID_NEGATIVE);
						return;
					}
				} catch (NumberFormatException nfe) {
					MmoFrame.showError(Const.GID_NONUMBER);
					return;
				}
				// A temporary object with the same alias, or the definition's type for an unused
				// entry, and the new GID is built only so contains can check through equals
				// whether such an object already exists.
				String mediaobject = mmd.getDefinition().getMediaobject();
				MyMediaObject tmp = null;
				try {
					tmp = MyMediaObject.createObject(mmObj.isUnused() ? mediaobject
							: mmObj.getAlias(), gid);
				} catch (Exception e) {
					MmoFrame.showException(e);
					return;
				}
				if (mmd.getObjects().contains(tmp))
					MmoFrame
							.showError(Const.GID_EXISTS
									.replaceFirst("@1", tmp.getAlias())
									.replaceFirst("@2", Long.toString(gid)));
				else if (mmObj.isUnused()) {
					// For an unused entry the new object takes over its file in the file map, is
					// given the unused entry through add, and replaces it at the same position in
					// both the collection and a filtered copy.
					mmd.putToMap(((Unused) mmObj).getFile(), tmp);
					mmd.removeFileFrom(((Unused) mmObj).getFile(), mmObj);
					tmp.add(mmObj);
					mmd.getObjects().set(mmd.getObjects().indexOf(mmObj), tmp);
					if (list != mmd.getObjects())
						list.set(list.indexOf(mmObj), tmp);
				} else {
					mmObj.setGid(gid);
				}
			} else if (col == pictCol || col == lfCol) {
				// col < qLfCol tells the picture group from the local file group; the new name is
				// resolved against the data directory and refused when the collection knows it or
				// it exists on disk, unless it is the current file itself.
				LocalFile lf = col < qLfCol ? getPicture(row)
						: getLocalFile(row);
				File f = new File(mmd.getDirPath() + str);
				if ((mmd.contains(f) || f.exists()) && !lf.getFile().equals(f)) {
					MmoFrame
							.showError(Const.FILE_EXISTS
									.replaceFirst("@", Matcher.quoteReplacement(str)));
					return;
				}
				mmd.renameFileTo(lf.getFile(), f);
			}

			else if (col == wlCol) {
				// Typing into an empty web link cell creates and attaches a new link; otherwise
				// the existing link is edited.
				WebLink wl = getWebLink(row);
				if (wl == null) {
					wl = new WebLink();
					wl.setUrl(str);
					mmObj.addWebLink(wl);
				} else {
					wl.setUrl(str);
				}
			} else if (isInfoCol(col)) {
				MyMediaChild mmChild = col == pictInfoCol ? getPicture(row)
						: col == lfInfoCol ? getLocalFile(row) : getWebLink(row);
				mmChild.setInfo(str);
			} else if (isQCol(col)) {
				MyMediaChild mmChild = col == qPictCol ? getPicture(row)
						: col == qLfCol ? getLocalFile(row) : getWebLink(row);
				mmChild.setQuality(str);
			}
			// Repaints every row of the edited object: getRowNumber gives its first row and size()
			// the count, so an object at row 4 with 3 rows refreshes rows 4 to 6.
			setShouldBeSaved(true);
			row = getRowNumber(mmObj);
			fireTableRowsUpdated(row, row + mmObj.size() - 1);
		}

		/**
		 * Rebuilds rowNumber from list before notifying listeners, after a filtered copy has
		 * dropped objects no longer in the collection; list sizes 2, 1 and 3 give [0,0,1,2,2,2],
		 * and an object of size 0 gets no row.
		 */
		public void fireTableDataChanged() {
			if (list != mmd.getObjects())
				list.retainAll(mmd.getObjects());
			if (!list.isEmpty()) {
				List<Integer> intList = new ArrayList<Integer>();
				for (int i = 0; i < list.size(); i++)
					for (int j = 0; j < list.get(i).size(); j++)
						intList.add(i);
				rowNumber = new int[intList.size()];
				for (int i = 0; i < intList.size(); i++)
					rowNumber[i] = intList.get(i);
			} else
				rowNumber = new int[0];
			super.fireTableDataChanged();
		}

		/**
		 * Returns null for rows past the end, or when a stale rowNumber entry points beyond a list
		 * that shrank before the next rebuild.
		 */
		MyMediaObject getMMObject(int row) {
			return row < rowNumber.length && rowNumber[row] < list.size() ? list
					.get(rowNumber[row])
					: null;
		}

		/**
		 * Position of row inside its object, found by counting the rows directly above that point
		 * to the same list index; for rowNumber [0,0,1,2,2,2] row 5 gives 2 and row 2 gives 0.
		 */
		private int getIndex(int row) {
			int index = 0;
			if (row > 0)
				for (int i = row - 1; i >= 0 && rowNumber[row] == rowNumber[i]; i--)
					index++;
			else
				return index;
			return index;
		}

		/**
		 * Each child getter combines rowNumber and getIndex, so row r shows the getIndex(r)-th
		 * child of its object; rows past the end give null.
		 */
		Picture getPicture(int row) {
			return row < rowNumber.length ? list.get(rowNumber[row])
					.getPicture(getIndex(row)) : null;
		}

		LocalFile getLocalFile(int row) {
			return row < rowNumber.length ? list.get(rowNumber[row])
					.getLocalFile(getIndex(row)) : null;
		}

		WebLink getWebLink(int row) {
			return row < rowNumber.length ? list.get(rowNumber[row])
					.getWebLink(getIndex(row)) : null;
		}

		/**
		 * Null restores the full, shared list. Otherwise the letters, with spaces removed and
		 * lower-cased, form one character class, so "A B" becomes [ab].* and an object is kept
		 * when any picture or local file name starts with a or b.
		 */
		public void filterData(String startsWith) {
			if (startsWith == null) {
				list = mmd.getObjects();
				fireTableDataChanged();
				return;
			}
			String regexp = "[" + startsWith.replaceAll(" ", "").toLowerCase()
					+ "].*";
			list = new ArrayList<MyMediaObject>();
			for (MyMediaObject mmobj : mmd.getObjects()) {
				for (int i = 0; i < mmobj.size(); i++) {
					Picture p = mmobj.getPicture(i);
					if (p != null
							&& p.getFilename().toLowerCase().matches(regexp)) {
						list.add(mmobj);
						break;
					}
					LocalFile lf = mmobj.getLocalFile(i);
					if (lf != null
							&& lf.getFilename().toLowerCase().matches(regexp)) {
						list.add(mmobj);
						break;
					}
				}
			}
			fireTableDataChanged();
		}

		/**
		 * Keeps used objects whose alias differs from the definition's type, when one is set, or
		 * that have a picture or local file with an empty name or a file missing on disk; the
		 * check stops at the first hit per object.
		 */
		public void filterErrors() {
			String mediaobject = mmd.getDefinition().getMediaobject();
			list = new ArrayList<MyMediaObject>();
			for (MyMediaObject mmobj : mmd.getObjects()) {
				if (mmobj.isUnused())
					continue;
				if (!Const.isEmpty(mediaobject)
						&& !mmobj.getAlias().equals(mediaobject)) {
					list.add(mmobj);
					continue;
				}
				for (int i = 0; i < mmobj.size(); i++) {
					Picture p = mmobj.getPicture(i);
					if (p != null
							&& (Const.isEmpty(p.getFilename()) || !p.getFile()
									.exists())) {
						list.add(mmobj);
						break;
					}
					LocalFile lf = mmobj.getLocalFile(i);
					if (lf != null
							&& (Const.isEmpty(lf.getFilename()) || !lf
									.getFile().exists())) {
						list.add(mmobj);
						break;
					}
				}
			}
			fireTableDataChanged();
		}

		/**
		 * refreshUnused runs first so the unused entries are current before they are collected.
		 */
		public void filterUnused() {
			mmd.refreshUnused();
			list = new ArrayList<MyMediaObject>();
			for (MyMediaObject mmobj : mmd.getObjects())
				if (mmobj.isUnused())
					list.add(mmobj);
			fireTableDataChanged();
		}

		/**
		 * Union of filterUnused and filterErrors in one pass: unused entries are always kept, used
		 * ones by the same error tests.
		 */
		public void filterErrorsAndUnused() {
			String mediaobject = mmd.getDefinition().getMediaobject();
			mmd.refreshUnused();
			list = new ArrayList<MyMediaObject>();
			for (MyMediaObject mmobj : mmd.getObjects()) {
				if (mmobj.isUnused()) {
					list.add(mmobj);
					continue;
				}
				if (!Const.isEmpty(mediaobject)
						&& !mmobj.getAlias().equals(mediaobject)) {
					list.add(mmobj);
					continue;
				}
				for (int i = 0; i < mmobj.size(); i++) {
					Picture p = mmobj.getPicture(i);
					if (p != null
							&& (Const.isEmpty(p.getFilename()) || !p.getFile()
									.exists())) {
						list.add(mmobj);
						break;
					}
					LocalFile lf = mmobj.getLocalFile(i);
					if (lf != null
							&& (Const.isEmpty(lf.getFilename()) || !lf
									.getFile().exists())) {
						list.add(mmobj);
						break;
					}
				}
			}
			fireTableDataChanged();
		}

		public void filterWithoutInfo() {
			list = new ArrayList<MyMediaObject>();
			for (MyMediaObject mmObj : mmd.getObjects())
				if (!mmObj.isUnused()) {
					if (mmObj.hasWithoutInfo()) {
						list.add(mmObj);
					}
				}
			fireTableDataChanged();
		}

		/**
		 * The duplicates result becomes the shown list as returned.
		 */
		public void filterDuplicates() {
			list = mmd.searchDuplicates();
			fireTableDataChanged();
		}

		/**
		 * Adds the clip through the collection with the options dialog's valid-from date and
		 * first-only setting; an equal object already shown is swapped for the returned instance,
		 * which keeps the identity checks in getRowNumber working.
		 */
		public MyMediaObject insertClip(MyMediaObject clipObj) {
			MyMediaObject obj = mmd.addClipObject(clipObj, OptionsDlg
					.getValidfrom(), OptionsDlg.isFor1st());
			if (!list.contains(obj))
				list.add(obj);
			else
				list.set(list.indexOf(obj), obj);
			return obj;
		}

		/**
		 * First table row of obj, found by identity while summing the sizes of the objects before
		 * it; sizes 2 and 1 before it give row 3, and -1 means obj is not shown.
		 */
		public int getRowNumber(MyMediaObject obj) {
			int count = 0;
			for (MyMediaObject mmobj : list) {
				if (mmobj == obj)
					return count;
				count += mmobj.size();
			}
			return -1;
		}

		/**
		 * Same walk, matching by GID instead of identity; the first match wins.
		 */
		public int getRowNumber(long gid) {
			int count = 0;
			for (MyMediaObject mmobj : list) {
				if (mmobj.getGid() == gid)
					return count;
				count += mmobj.size();
			}
			return -1;
		}

		/**
		 * Like insertClip but replaces an unused entry, taking the option for submitting clip
		 * names from OptionsDlg; rowNumber is rebuilt here.
		 */
		private MyMediaObject substituteUnusedByClip(Unused unused,
				MyMediaObject clipObj, Date validFrom, boolean for1st) {
			MyMediaObject obj = mmd.substituteUnusedByClip(unused, clipObj,
					OptionsDlg.isSubmitClipNames(), validFrom, for1st);
			if (!list.contains(obj))
				list.add(obj);
			fireTableDataChanged();
			return obj;
		}

		/**
		 * Only a filtered copy is changed: the objects are placed at mmObj's index plus shift, so
		 * shift 1 puts them right after mmObj; with the shared list nothing happens here.
		 */
		void insertBy(List<? extends MyMediaObject> insertedList,
				MyMediaObject mmObj, int shift) {
			if (list != mmd.getObjects()) {
				list.addAll(list.indexOf(mmObj) + shift, insertedList);
			}
		}

		/**
		 * The same column again flips the order, a new column starts ascending, and sortCol -1
		 * from resort keeps the current order. (sortCol - 2) / div gives the child group: with
		 * dates div is 4 and columns 6 to 9 give 1, the local files; without dates div is 3 and
		 * columns 5 to 7 give 1.
		 */
		void sort(int col) {
			asc = col == sortCol ? !asc : sortCol < 0 ? asc : true;
			sortCol = col;
			final int div = mmd.getDefinition().isUsevalidationdates() ? 4 : 3;
			Comparator<MyMediaObject> comparator = new Comparator<MyMediaObject>() {

				public int compare(MyMediaObject mmo1, MyMediaObject mmo2) {
					int res = 0;
					if (sortCol == gidCol)
						res = MyMediaObject.compareByGid(mmo1, mmo2);
					else if (isQCol(sortCol))
						res = MyMediaObject.compareByQuality(mmo1, mmo2,
								(sortCol - 2) / div);
					else if (isMMChildCol(sortCol))
						res = MyMediaObject.compareByChild(mmo1, mmo2,
								(sortCol - 2) / div);
					else if (isDateCol(sortCol))
						res = MyMediaObject.compareByDate(mmo1, mmo2,
								(sortCol - 2) / div);
					else if (isInfoCol(sortCol))
						res = MyMediaObject.compareByInfo(mmo1, mmo2,
								(sortCol - 2) / div);
					if (!asc)
						res = -res;
					return res;
				}
			};
			// The full list and any filtered copy are both sorted so the order survives a later
			// filter change; Collections.sort is stable, so equal objects keep their relative
			// order.
			Collections.sort(mmd.getObjects(), comparator);
			if (list != mmd.getObjects())
				Collections.sort(list, comparator);
			fireTableDataChanged();
		}

		public boolean isShouldBeSaved() {
			return shouldBeSaved;
		}

		public void setShouldBeSaved(boolean sbs) {
			shouldBeSaved = sbs;
			TableToolbar.enableSaveBtn();
			MmoFrame.refreshStatusBar();
		}

		public int getGidCol() {
			return gidCol;
		}

		public int getQPictCol() {
			return qPictCol;
		}

		public int getPictCol() {
			return pictCol;
		}

		public int getPictDateCol() {
			return pictDateCol;
		}

		public int getPictInfoCol() {
			return pictInfoCol;
		}

		public int getQLfCol() {
			return qLfCol;
		}

		public int getLfCol() {
			return lfCol;
		}

		public int getLfDateCol() {
			return lfDateCol;
		}

		public int getLfInfoCol() {
			return lfInfoCol;
		}

		public int getQWlCol() {
			return qWlCol;
		}

		public int getWlCol() {
			return wlCol;
		}

		public int getWlDateCol() {
			return wlDateCol;
		}

		public int getWlInfoCol() {
			return wlInfoCol;
		}

		public boolean isQCol(int col) {
			if (col == qPictCol || col == qLfCol || col == qWlCol)
				return true;
			return false;
		}

		public boolean isMMChildCol(int col) {
			if (col == pictCol || col == lfCol || col == wlCol)
				return true;
			return false;
		}

		/**
		 * With dates off all three indices are -1, so this is false for every real column.
		 */
		public boolean isDateCol(int col) {
			if (col == pictDateCol || col == lfDateCol || col == wlDateCol)
				return true;
			return false;
		}

		public boolean isInfoCol(int col) {
			if (col == pictInfoCol || col == lfInfoCol || col == wlInfoCol)
				return true;
			return false;
		}

		/**
		 * Group tests span from a group's quality column to its info column, so they include the
		 * date column when there is one.
		 */
		public boolean isPictGroupCol(int col) {
			if (col >= qPictCol && col <= pictInfoCol)
				return true;
			return false;
		}

		public boolean isLfGroupCol(int col) {
			if (col >= qLfCol && col <= lfInfoCol)
				return true;
			return false;
		}

		public boolean isWlGroupCol(int col) {
			if (col >= qWlCol && col <= wlInfoCol)
				return true;
			return false;
		}

	}

	/**
	 * Builds the columns in the same order initCols numbers them; given widths are read in that
	 * order and need one entry per column, 11 or 14.
	 */
	public static class ColumnModel extends DefaultTableColumnModel {

		/**
		 * Defaults for the 14-column layout; entries 4, 8 and 12 belong to the date columns.
		 */
		private static List<Integer> WIDTHS = Arrays.asList(35, 90, 24, 180, 86,
				100, 24, 180, 86, 100, 24, 180, 86, 100);

		/**
		 * One date editor, created on first use and limited to the range in Const, serves all
		 * three date columns.
		 */
		private DateChooserCellEditor dateEditor;

		private DateChooserCellEditor getDateCellEditor() {
			if (dateEditor == null) {
				dateEditor = new DateChooserCellEditor();
				dateEditor.getDateChooser()
						.setMinSelectableDate(Const.MIN_DATE);
				dateEditor.getDateChooser()
						.setMaxSelectableDate(Const.MAX_DATE);
			}
			return dateEditor;
		}

		public ColumnModel(MyMediaDefinition mmDef, List<Integer> widths) {
			int count = 0;
			if (widths == null) {
				widths = new ArrayList<Integer>(WIDTHS);
				if (!mmDef.isUsevalidationdates()) {
					// Removing from the highest index down keeps the lower indices on the same
					// entries; removing 4 first would shift the entries meant by 8 and 12.
					widths.remove(12);
					widths.remove(8);
					widths.remove(4);
				}
			}
			// Each column's model index is its position, so the order here must match initCols
			// exactly; count also steps through widths.
			TableColumn column = new TableColumn(count, widths.get(count++), Renderer.LINE, null);
			column.setHeaderValue("Nr");
			column.setMinWidth(5);
			addColumn(column);

			column = new TableColumn(count, widths.get(count++),
					Renderer.MMOBJECT, null);
			column.setHeaderValue("GID");
			column.setMinWidth(5);
			addColumn(column);

			// One combo box is shared by the three quality editors; item 0 is a blank choice,
			// followed by the quality values.
			JComboBox qualityBox = new JComboBox();
			qualityBox.addItem(" ");
			for (String q : MyMediaChild.Q_VALUES)
				qualityBox.addItem(q);
			qualityBox.setRenderer(new DefaultListCellRenderer() {
				@SuppressWarnings("rawtypes")
                public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					// Items after the blank one show only an icon named q plus their index; the
					// blank item and the closed box's own display, index -1, show a space without
					// icon.
					setText(index > 0 ? "" : " ");
					setIcon(index > 0 ? Const
							.createIcon("q" + index) : null);
					return this;
				}
			});

			// div is the width of one child group, so 2, 2 + div and 2 + 2 * div are the three
			// quality columns: 2, 6 and 10 with dates, 2, 5 and 8 without.
			final int div = mmDef.isUsevalidationdates() ? 4 : 3;
			qualityBox.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				// Closing the popup commits the choice; stopping all three editors covers
				// whichever column the shared box was editing.
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					getColumn(2).getCellEditor().stopCellEditing();
					getColumn(2 + div).getCellEditor().stopCellEditing();
					getColumn(2 + 2 * div).getCellEditor().stopCellEditing();
				}

				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
			column = new TableColumn(count, widths.get(count++),
					Renderer.QUALITY, new DefaultCellEditor(qualityBox));
			column.setHeaderValue("q0");
			column.setMinWidth(5);
			addColumn(column);

			column = new TableColumn(count, widths.get(count++),
					Renderer.PICTURE, null);
			column.setHeaderValue("picture");
			column.setMinWidth(5);
			addColumn(column);

			if (mmDef.isUsevalidationdates()) {
				column = new TableColumn(count, widths.get(count++), Renderer.DATE, getDateCellEditor());
				column.setHeaderValue("gilt ab");
				column.setMinWidth(5);
				addColumn(column);
			}

			column = new TableColumn(count, widths.get(count++),
					Renderer.INFO, null);
			column.setHeaderValue("info");
			column.setMinWidth(5);
			addColumn(column);

			column = new TableColumn(count, widths.get(count++),
					Renderer.QUALITY, new DefaultCellEditor(qualityBox));
			column.setHeaderValue("q0");
			column.setMinWidth(5);
			addColumn(column);

			column = new TableColumn(count, widths.get(count++),
					Renderer.LOCAL_FILE, null);
			column.setHeaderValue("localfile");
			column.setMinWidth(5);
			addColumn(column);

			if (mmDef.isUsevalidationdates()) {
				column = new TableColumn(count, widths.get(count++), Renderer.DATE, getDateCellEditor());
				column.setHeaderValue("gilt ab");
				column.setMinWidth(5);
				addColumn(column);
			}

			column = new TableColumn(count, widths.get(count++),
					Renderer.INFO, null);
			column.setHeaderValue("info");
			column.setMinWidth(5);
			addColumn(column);

			column = new TableColumn(count, widths.get(count++),
					Renderer.QUALITY, new DefaultCellEditor(qualityBox));
			column.setHeaderValue("q0");
			column.setMinWidth(5);
			addColumn(column);

			column = new TableColumn(count, widths.get(count++),
					Renderer.WEBLINK, null);
			column.setHeaderValue("weblink");
			column.setMinWidth(5);
			addColumn(column);

			if (mmDef.isUsevalidationdates()) {
				column = new TableColumn(count, widths.get(count++), Renderer.DATE, getDateCellEditor());
				column.setHeaderValue("gilt ab");
				column.setMinWidth(5);
				addColumn(column);
			}

			column = new TableColumn(count, widths.get(count++),
					Renderer.INFO, null);
			column.setHeaderValue("info");
			column.setMinWidth(5);
			addColumn(column);

			// Every header uses the shared header renderer, and only one column can be selected at
			// a time because the column selection model is set to single selection.
			for (int i = 0; i < getColumnCount(); i++)
				getColumn(i).setHeaderRenderer(Renderer.HEADER);
			getSelectionModel().setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
		}

	}

	/**
	 * Cell selection makes both selection models matter; column reordering is off because view
	 * column indices are used as model indices throughout.
	 */
	public MmoTable(MyMediaData mmd, List<Integer> widths) {
		super(new Model(mmd), new ColumnModel(mmd.getDefinition(), widths));

		// Initialisation des Rendu :
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, Const.TBL_GRID_COLOR));
		getTableHeader().setReorderingAllowed(false);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setCellSelectionEnabled(true);
		setShowGrid(false);
		setRowHeight(18);
		setRowMargin(0);

		// Initialisation du Drag & Drop :
		setDragEnabled(true);
		// Drag and drop goes through the shared ClipTransferHandler, and drops land on or between
		// rows.
		setTransferHandler(ClipTransferHandler.instance);
		setDropMode(DropMode.ON_OR_INSERT_ROWS);
		// Both selection models call showSelectedCell, so the preview follows row changes and
		// column changes alike.
		getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						showSelectedCell();
					}
				});

		getColumnModel().getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						showSelectedCell();
					}
				});

		addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				Model m = (Model) getModel();
				// All rows have the fixed height set above, so y divided by it gives the row; the
				// column is a view index, equal to the model index since reordering is off.
				int row = e.getY() / getRowHeight(), col = getColumnModel()
						.getColumnIndexAtX(e.getX());
				// isMetaDown is true for the right mouse button in AWT, so this opens the context
				// menu for the clicked object.
				if (e.isMetaDown()) {
					TableMenu.showInstance(e, m.getMMObject(row));
				} else if (e.getClickCount() == 2) {
					// Quality and date cells open only on double click and only when their child
					// exists: the child sits right of a quality column and left of a date column,
					// hence col + 1 or col - 1.
					if ((m.isQCol(col) || m.isDateCol(col))
							&& m.getValueAt(row, col + (m.isQCol(col) ? 1 : -1)) != null) {
						// The flag lets the isCellEditable call inside editCellAt succeed once;
						// the combo popup is then opened or the date text field focused so a
						// choice can be made at once.
						m.editQandDate = true;
						if (!editCellAt(row, col))
							return;
						if (m.isQCol(col)) {
							@SuppressWarnings("all")
							JComboBox cb = (JComboBox) ((DefaultCellEditor) getCellEditor(
									row, col)).getComponent();
							cb.setPopupVisible(true);
						} else {
							DateChooserCellEditor dce = (DateChooserCellEditor) getCellEditor(
									row, col);
							JTextFieldDateEditor tf = (JTextFieldDateEditor) (dce
									.getDateChooser().getDateEditor()
									.getUiComponent());
							tf.requestFocus();
							tf.setCaretPosition(0);
						}
					}
				} else if (e.isAltDown() && m.isMMChildCol(col)
						&& getValueAt(row, col) != null) {
					// Alt-click passes the file's absolute path or the link text to the Windows
					// rundll32 url.dll handler, which opens it with its associated program.
					String url = null;
					if (col == m.getPictCol())
						url = m.getPicture(row).getFile().getAbsolutePath();
					else if (col == m.getLfCol())
						url = m.getLocalFile(row).getFile().getAbsolutePath();
					else
						url = getValueAt(row, col).toString();
					try {
						Runtime.getRuntime().exec(
								"rundll32 url.dll,FileProtocolHandler " + url);
					} catch (IOException ex) {
						MmoFrame.showException(ex);
					}
				}
			}
		});

		addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// On release of Ctrl+A the column selection is narrowed to the GID column, leaving
				// the row selection as it is.
				if (e.getKeyCode() == KeyEvent.VK_A && e.isControlDown()) {
					getColumnModel().getSelectionModel()
							.setSelectionInterval(1, 1);
					return;
				}
				int edtRow = getEditingRow();
				int edtCol = getEditingColumn();
				// A Ctrl combination or Delete first ends a running edit so the edited value is
				// stored before another action, such as the delete below, reads the model.
				if (edtRow >= 0 && edtCol >= 0
						&& (e.isControlDown() || e.getKeyCode() == KeyEvent.VK_DELETE))
					getCellEditor(edtRow, edtCol).stopCellEditing();
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
					deleteSelectedObjects();
			}
		});

		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A right click on the header opens the context menu for the selected row's
				// object, or for none when no row is selected; a left click ends editing and sorts
				// by the clicked column.
				if (e.isMetaDown()) {
					int row = getSelectedRow();
					Model model = (Model) getModel();
					TableMenu.showInstance(e, row < 0 ? null : model
							.getMMObject(row));
					return;
				}
				stopEditing();
				sort(getColumnModel().getColumnIndexAtX(e.getX()));
			}
		});

	}

	/**
	 * Rebuilds the columns after the validation date setting changed while keeping the widths: 14
	 * widths lose entries 12, 8 and 4, and 11 widths get 86 inserted at 4, 8 and 12 in rising
	 * order so each insert lands at its final place.
	 */
	void resetColumnModel() {
		Model m = (Model) getModel();
		List<Integer> widths = getColumnWidths();
		if (widths.size() == 14 && !m.mmd.getDefinition().isUsevalidationdates()) { // drop the date columns
			widths.remove(12);
			widths.remove(8);
			widths.remove(4);
		} else if (widths.size() == 11
				&& m.mmd.getDefinition().isUsevalidationdates()) { // add the date columns
			widths.add(4, 86);
			widths.add(8, 86);
			widths.add(12, 86);
		}
		// The new column model brings a new column selection model, so cell selection is switched
		// on again and the listener added again; initCols then realigns the model's indices with
		// the new layout.
		setColumnModel(new ColumnModel(m.mmd.getDefinition(), widths));
		setCellSelectionEnabled(true);
		m.initCols();
		getColumnModel().getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						showSelectedCell();
					}
				});
	}

	/**
	 * Acts only when the selected cell is a picture or local file; the collection renames it by
	 * its pattern.
	 */
	void renameSelectedObjectByPattern() {
		int row = getSelectedRow();
		int col = getSelectedColumn();
		Model m = (Model) getModel();
		LocalFile lf = col == m.getPictCol() ? m.getPicture(row)
				: col == m.getLfCol() ? m.getLocalFile(row) : null;
		if (lf == null)
			return;
		m.getMMData().renameByPattern(lf, m.getMMObject(row));
	}

	void deleteSelectedObjects() {
		int[] rows = getSelectedRows();
		int col = getSelectedColumn();
		if (rows == null || rows.length == 0)
			return;
		Model m = (Model) getModel();
		// One confirmation covers the whole delete, asked at the first selected row whose unused
		// entry has a file in the selected picture or local file column; Cancel aborts everything,
		// No only spares the unused files.
		int answer = JOptionPane.YES_OPTION;
		for (int i = 0; i < rows.length; i++) {
			if (m.getMMObject(rows[i]).isUnused()
					&& ((col == m.getPictCol() && m.getPicture(rows[i]) != null) || (col == m
							.getLfCol() && m.getLocalFile(rows[i]) != null))) {
				answer = JOptionPane
						.showConfirmDialog(
								MmoFrame.getInstance(),
								Const.DEL_FILE_WARN,
								Const.ATTENTION, JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.WARNING_MESSAGE);
				if (answer == JOptionPane.CANCEL_OPTION)
					return;
				break;
			}
		}
		// Rows are visited bottom-up because rowNumber is not rebuilt until filter() runs, and
		// removing later objects from list first leaves the indices still needed by the rows above
		// unchanged.
		for (int j = rows.length - 1; j >= 0; j--) {
			MyMediaObject mmObj = m.getMMObject(rows[j]);
			// The GID column removes a whole used object, acting only on its first row so a
			// multi-row object is removed once.
			if (col == m.getGidCol() && m.isFirst(rows[j])
					&& !mmObj.isUnused()) {
				m.mmd.remove(mmObj);
				m.list.remove(mmObj);
			} else if (col == m.getPictCol() && m.getPicture(rows[j]) != null
					&& m.getMMObject(rows[j]) == mmObj) {
				Picture p = m.getPicture(rows[j]);
				// An unused entry is dropped and its file deleted from disk only after a Yes; a
				// used object just loses the picture and the file's link to it.
				if (mmObj.isUnused()) {
					if (answer == JOptionPane.YES_OPTION) {
						m.mmd.remove(mmObj);
						m.list.remove(mmObj);
						p.getFile().delete();
					}
				} else {
					mmObj.removePicture(p);
					m.mmd.removeFileFrom(p.getFile(), mmObj);
				}
			} else if (col == m.getPictInfoCol()
					&& m.getPicture(rows[j]) != null
					&& m.getMMObject(rows[j]) == mmObj) {
				// Info cells are cleared to an empty string rather than removed.
				m.getPicture(rows[j]).setInfo("");
			} else if (col == m.getLfCol() && m.getLocalFile(rows[j]) != null
					&& m.getMMObject(rows[j]) == mmObj) {
				LocalFile lf = m.getLocalFile(rows[j]);
				if (mmObj.isUnused()) {
					if (answer == JOptionPane.YES_OPTION) {
						m.mmd.remove(mmObj);
						m.list.remove(mmObj);
						lf.getFile().delete();
					}
				} else {
					mmObj.removeLocalFile(lf);
					m.mmd.removeFileFrom(lf.getFile(), mmObj);
				}
			} else if (col == m.getLfInfoCol()
					&& m.getLocalFile(rows[j]) != null
					&& m.getMMObject(rows[j]) == mmObj) {
				m.getLocalFile(rows[j]).setInfo("");
			} else if (col == m.getWlCol() && m.getWebLink(rows[j]) != null
					&& m.getMMObject(rows[j]) == mmObj) {
				WebLink wl = m.getWebLink(rows[j]);
				mmObj.removeWebLink(wl);
			} else if (col == m.getWlInfoCol() && m.getWebLink(rows[j]) != null
					&& m.getMMObject(rows[j]) == mmObj) {
				m.getWebLink(rows[j]).setInfo("");
			} else if (m.isDateCol(col)) {
				MyMediaChild mmc = col == m.pictDateCol ? m.getPicture(rows[j])
						: col == m.lfDateCol ? m.getLocalFile(rows[j]) : m
								.getWebLink(rows[j]);
				if (mmc != null)
					mmc.setValidfrom(null);
			}
		}
		// Then unused entries are refreshed and the active filter and sort reapplied, which
		// rebuilds rowNumber, and the data is marked dirty.
		m.mmd.refreshUnused();
		filter();
		resort();
		setShouldBeSaved(true);
	}

	/**
	 * Column 0, the row numbers, and -1, which getColumnIndexAtX returns outside all columns, are
	 * ignored.
	 */
	void sort(int col) {
		if (col <= 0 || col > getColumnCount())
			return;

		Model model = (Model) getModel();
		model.sort(col);
	}

	/**
	 * Previews the selected picture when its file exists, or a local file whose name ends in .txt;
	 * any other selection clears the preview area.
	 */
	public void showSelectedCell() {
		int row = getSelectedRow();
		int col = getSelectedColumn();
		Model m = (Model) getModel();
		if (row >= 0 && getValueAt(row, col) != null
				&& (col == m.getPictCol() || col == m.getLfCol())) {
			if (col == m.getPictCol()) {
				Picture picture = (Picture) getValueAt(row, col);
				if (picture.getFile().exists())
					MmoFrame.showPicture(picture.getFile());
				else
					MmoFrame.clearShowArea();
			} else {
				LocalFile lf = (LocalFile) getValueAt(row, col);
				if (lf.getFilename().endsWith(".txt"))
					MmoFrame.showTextFile(lf.getFile());
				else
					MmoFrame.clearShowArea();
			}
			return;
		}
		MmoFrame.clearShowArea();
	}

	/**
	 * Maps a view row to the index of its object in the shown list.
	 */
	int getRowNumber(int row) {
		Model model = (Model) getModel();
		return model.rowNumber[row];
	}

	/**
	 * Reapplies the filter chosen in the toolbar; the special buttons map to their filters, and
	 * any other selected button's text becomes the set of starting letters for filterData.
	 */
	void filter() {
		Model model = (Model) getModel();
		JToggleButton btn = TableToolbar.getSelectedButton();
		if (btn == null || TableToolbar.isAllSelected())
			model.filterData(null);
		else if (TableToolbar.isErrorsSelected())
			model.filterErrors();
		else if (TableToolbar.isUnusedSelected())
			model.filterUnused();
		else if (TableToolbar.isErrorsAndUnusedSelected())
			model.filterErrorsAndUnused();
		else if (TableToolbar.isNoInfoSelected())
			model.filterWithoutInfo();
		else if (TableToolbar.isDuplicateSelected())
			model.filterDuplicates();
		else
			model.filterData(btn.getText());
	}

	public MyMediaData getMyMediaData() {
		return ((Model) getModel()).mmd;
	}

	public boolean isShouldBeSaved() {
		return ((Model) getModel()).isShouldBeSaved();
	}

	public void setShouldBeSaved(boolean sbs) {
		((Model) getModel()).setShouldBeSaved(sbs);
	}

	public void selectCell(int row, int col) {
		getSelectionModel().setSelectionInterval(row, row);
		getColumnModel().getSelectionModel().setSelectionInterval(col, col);
		showSelectedCell();
	}

	/**
	 * Adds to the current selection instead of replacing it, covering size rows from row in one
	 * column; size 3 at row 4 adds rows 4 to 6.
	 */
	public void selectInterval(int row, int size, int col) {
		getSelectionModel().addSelectionInterval(row, row + size - 1);
		getColumnModel().getSelectionModel().addSelectionInterval(col, col);
		showSelectedCell();
	}

	public void clearSelection() {
		getSelectionModel().clearSelection();
		getColumnModel().getSelectionModel().clearSelection();
	}

	/**
	 * Writes the values to consecutive rows starting at row, one per row, stopping at the table's
	 * end; a row with no child in that group still uses up a value.
	 */
	public void setQualities(List<String> qs, int row, int col) {
		Model m = (Model) getModel();
		if (!m.isQCol(col))
			return;
		for (String q : qs) {
			MyMediaChild child = col == m.getQPictCol() ? m.getPicture(row)
					: col == m.getQLfCol() ? m.getLocalFile(row) : m
							.getWebLink(row);
			if (child != null)
				child.setQuality(q);
			if (++row >= getRowCount())
				break;
		}
	}

	/**
	 * Same walk as setQualities, parsing each text with Const.DF; a text that fails to parse is
	 * reported and the walk goes on with the next row.
	 */
	public void setValidFroms(List<String> vfs, int row, int col) {
		Model m = (Model) getModel();
		if (!m.isDateCol(col))
			return;
		for (String date : vfs) {
			MyMediaChild child = col == m.getPictDateCol() ? m.getPicture(row)
					: col == m.getLfDateCol() ? m.getLocalFile(row) : m
							.getWebLink(row);
			if (child != null)
				try {
					child.setValidfrom(Const.DF.parse(date));
				} catch (ParseException pe) {
					MmoFrame.showException(pe);
				}
			if (++row >= getRowCount())
				break;
		}
	}

	public void setInfos(List<String> infos, int row, int col) {
		Model m = (Model) getModel();
		if (!m.isInfoCol(col))
			return;
		for (String info : infos) {
			MyMediaChild child = col == m.getPictInfoCol() ? m.getPicture(row)
					: col == m.getLfInfoCol() ? m.getLocalFile(row) : m
							.getWebLink(row);
			if (child != null)
				child.setInfo(info);
			if (++row >= getRowCount())
				break;
		}
	}

	/**
	 * Pattern.quote wraps the text in \Q and \E, and each % closes and reopens the quote around
	 * .*; for ab%cd the pattern is \Qab\E.*\Qcd\E.*, which matches any value starting with ab and
	 * containing cd later.
	 */
	public void search(String str, List<Integer> columns) {
		// only % is a wildcard; the rest is taken literally
		String regexp = Pattern.quote(str).replace("%", "\\E.*\\Q") + ".*";
		Model model = (Model) getModel();
		List<MyMediaObject> list = model.mmd.search(regexp, columns);
		// An empty result leaves the shown list alone; otherwise the result is shown and the
		// toolbar filters are deselected, since none of them describes it.
		if (list.isEmpty())
			MmoFrame
					.showInfo(Const.NOT_FOUND
							.replaceFirst("@", Matcher.quoteReplacement(str)));
		else {
			model.list = list;
			model.fireTableDataChanged();
			TableToolbar.deselectAll();
		}
	}
	
	/**
	 * Same pattern, but Search.find matches it against the given properties of all objects, not
	 * only those shown.
	 */
	public void search(List<String> props, String str) {
		// only % is a wildcard; the rest is taken literally
		String regexp = Pattern.quote(str).replace("%", "\\E.*\\Q") + ".*";
		Model model = (Model) getModel();
		List<MyMediaObject> list = Search.find(model.mmd.getObjects(), props, regexp);
		if (list.isEmpty())
			MmoFrame
					.showInfo(Const.NOT_FOUND
							.replaceFirst("@", Matcher.quoteReplacement(str)));
		else {
			model.list = list;
			model.fireTableDataChanged();
			TableToolbar.deselectAll();
		}
	}

	/**
	 * Copies the given objects into a new shown list; each element must be a MyMediaObject or the
	 * cast fails.
	 */
	public void setList(List<?> list) {
		Model model = (Model) getModel();
		List<MyMediaObject> mmObjList = new ArrayList<MyMediaObject>();
		for (int i = 0; i < list.size(); i++)
			mmObjList.add((MyMediaObject) list.get(i));
		model.list = mmObjList;
		model.fireTableDataChanged();
	}

	/**
	 * The object is looked up by equals and the shown list's own instance used, because
	 * getRowNumber compares by identity; the picture cell is selected when there is a first
	 * picture, otherwise the GID cell, and the object's rows are scrolled into view.
	 */
	public void selectObject(MyMediaObject mmObj) {
		Model m = (Model) getModel();
		mmObj = m.list.get(m.list.indexOf(mmObj));
		int row = m.getRowNumber(mmObj);
		selectCell(row, mmObj.getPicture(0) != null ? m.getPictCol() : m
				.getGidCol());
		scrollRectToVisible(new Rectangle(0, row * getRowHeight(), 10, mmObj
				.size()
				* getRowHeight()));
	}

	public void insertFromClipboard() {
		String clip = null;
		// Only a plain-text clipboard is accepted; a failure to read it is reported and nothing
		// else happens.
		try {
			clip = (String) (Toolkit.getDefaultToolkit().getSystemClipboard()
					.getData(DataFlavor.stringFlavor));
		} catch (Exception e) {
			MmoFrame.showException(e);
			return;
		}

		MmoFrame.getInstance().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Model m = (Model) getModel();
		try {
			// XML text is read as one object or a list of objects; anything else is ignored, and
			// the finally block still restores the cursor.
			Object obj = MmoXStream.getInstance().fromXML(clip);
			List<MyMediaObject> list = new ArrayList<MyMediaObject>();
			if (obj instanceof MyMediaObject) {
				list.add((MyMediaObject) obj);
			} else if (obj instanceof List<?>) {
				for (Object o : ((List<?>) obj))
					list.add((MyMediaObject) o);
			} else
				return;
			int row = getSelectedRow();
			int col = getSelectedColumn() >= 0 ? getSelectedColumn() : m
					.getPictCol();
			String medobj = getMyMediaData().getDefinition().getMediaobject();
			MyMediaObject mmObj = row >= 0 ? m.getMMObject(row) : null;

			// Each object must be of the definition's type when one is set; the first mismatch
			// stops the paste, leaving earlier objects inserted.
			for (MyMediaObject obj2insert : list) {
				if (medobj != null && !obj2insert.getAlias().equals(medobj)) {
					MmoFrame
							.showError(Const.TYPE_ERR
									.replaceFirst(
											"@1",
											obj2insert.getAlias() + " "
													+ obj2insert.getGid()).replaceFirst(
											"@2", medobj));
					return;
				}
				// A selected unused entry is replaced by the first clip; mmObj then holds the
				// inserted object, so later clips go through insertClip unless that object is
				// itself unused.
				if (mmObj != null && mmObj.isUnused())
					mmObj = m.substituteUnusedByClip((Unused) mmObj, obj2insert,
							OptionsDlg.getValidfrom(), OptionsDlg.isFor1st());
				else
					mmObj = m.insertClip(obj2insert);
				if (OptionsDlg.isSortByValidfrom())
					mmObj.sortByValidFrom();
			}
			// After all inserts the rows are rebuilt, and the last inserted object's rows are
			// selected in the chosen column and scrolled into view.
			m.fireTableDataChanged();
			row = m.getRowNumber(mmObj);
			selectInterval(row, mmObj.size(), col);
			scrollRectToVisible(new Rectangle(0, row * getRowHeight(), 10, mmObj
					.size()
					* getRowHeight()));
			m.setShouldBeSaved(true);
		} catch (ClassCastException cce) {
			// A list holding something other than media objects lands here through the casts
			// above.
			MmoFrame
					.showError(Const.CLIP_ERROR);
		} catch (StreamException se) {
			// not XML: paste the plain text into a weblink or info cell
			int row = getSelectedRow();
			int col = getSelectedColumn();
			if (row < 0)
				return;
			MyMediaObject mmObj = m.getMMObject(row);
			// Plain text goes only into an editable web link or info cell; asking isCellEditable
			// here also clears the editQandDate flag.
			if (m.isCellEditable(row, col)
					&& (col == m.getWlCol() || m.isInfoCol(col))) {
				if (col == m.getWlCol()) {
					WebLink wl = m.getWebLink(row);
					if (wl == null)
						wl = new WebLink();
					wl.setUrl(clip);
					mmObj.addWebLink(wl);
				} else if (m.isInfoCol(col)) {
					MyMediaChild child = col == m.getPictInfoCol() ? m
							.getPicture(row)
							: col == m.getLfInfoCol() ? m.getLocalFile(row)
									: m.getWebLink(row);
					child.setInfo(clip);
				}
				selectCell(row, col);
				row = m.getRowNumber(mmObj);
				m.fireTableRowsUpdated(row, row + mmObj.size() - 1);
				m.setShouldBeSaved(true);
			} else if (mmObj.isUnused() && (col <= 1 || col == m.getPictCol() || col == m.getLfCol()) && getValueAt(row, col) != null)
				MmoFrame
						.showError(Const.CLIP_ERROR);

		} finally {
			// Restores the normal cursor on every path, including the returns inside the try.
			MmoFrame.getInstance().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Same insertion as insertFromClipboard for objects already at hand; row and column are read
	 * before inserting so the first object can replace a selected unused entry, and the type-check
	 * return still passes through finally.
	 */
	public void insertObjects(List<MyMediaObject> list) {
		MmoFrame.getInstance().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Model m = (Model) getModel();
		int row = getSelectedRow();
		int col = getSelectedColumn() >= 0 ? getSelectedColumn() : m
				.getPictCol();
		String medobj = getMyMediaData().getDefinition().getMediaobject();
		MyMediaObject mmObj = row >= 0 ? m.getMMObject(row) : null;

		try {
			for (MyMediaObject obj2insert : list) {
				if (medobj != null && !obj2insert.getAlias().equals(medobj)) {
					MmoFrame
							.showError(Const.TYPE_ERR
									.replaceFirst(
											"@1",
											obj2insert.getAlias() + " "
													+ obj2insert.getGid()).replaceFirst(
											"@2", medobj));
					return;
				}
				if (mmObj != null && mmObj.isUnused())
					mmObj = m.substituteUnusedByClip((Unused) mmObj, obj2insert,
							OptionsDlg.getValidfrom(), OptionsDlg.isFor1st());
				else
					mmObj = m.insertClip(obj2insert);
				if (OptionsDlg.isSortByValidfrom())
					mmObj.sortByValidFrom();
			}
			m.fireTableDataChanged();
			row = m.getRowNumber(mmObj);
			selectInterval(row, mmObj.size(), col);
			scrollRectToVisible(new Rectangle(0, row * getRowHeight(), 10, mmObj
					.size()
					* getRowHeight()));
			m.setShouldBeSaved(true);
		} finally {
			MmoFrame.getInstance().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * A tooltip appears only for mouse-move events over a non-empty, non-quality cell whose
	 * rendered preferred width does not fit the column, that is, when the content is cut off.
	 */
	public String getToolTipText(MouseEvent e) {
		if (e.getID() != MouseEvent.MOUSE_MOVED)
			return super.getToolTipText(e);
		int row = e.getY() / getRowHeight(), col = getColumnModel()
				.getColumnIndexAtX(e.getX());
		Model m = (Model) getModel();
		Object value = getValueAt(row, col);
		if (value == null || m.isQCol(col))
			return super.getToolTipText(e);
		int width = getColumnModel().getColumn(col).getCellRenderer()
				.getTableCellRendererComponent(this, value, false, false, row,
						col).getPreferredSize().width;
		if (width < getColumnModel().getColumn(col).getWidth())
			return super.getToolTipText(e);
		// Dates are formatted with Const.DF; text of up to 50 characters is shown as is.
		if (value instanceof Date)
			return Const.DF.format((Date) value);
		String str = value.toString().trim();
		if (str.length() <= 50)
			return str;
		int c;
		StringBuffer buf = new StringBuffer("<html>");
		// Longer text is wrapped as HTML: each line ends at the first space at or after position
		// 50, or an underscore when there is no space, keeping that character; a space at 55 gives
		// a first line of 56 characters, and text with neither stays as the last line.
		while (str.length() > 50) {
			c = str.indexOf(' ', 50);
			if (c < 0)
				c = str.indexOf('_', 50);
			if (c < 0)
				break;
			buf.append(str.substring(0, c + 1)).append("<br>");
			str = str.substring(c + 1);
		}
		buf.append(str).append("</html>");
		return buf.toString();
	}

	/**
	 * Same conditions as getToolTipText; x is the sum of the widths of the columns left of the
	 * cell, shifted by -3 for the row number and date columns and by 17 for the others, and y is
	 * the row's top plus one.
	 */
	public Point getToolTipLocation(MouseEvent e) {
		if (e.getID() != MouseEvent.MOUSE_MOVED)
			return super.getToolTipLocation(e);
		int row = e.getY() / getRowHeight(), col = getColumnModel()
				.getColumnIndexAtX(e.getX());
		Model m = (Model) getModel();
		Object val = getValueAt(row, col);
		if (val == null || m.isQCol(col))
			return super.getToolTipLocation(e);
		int width = getColumnModel().getColumn(col).getCellRenderer()
				.getTableCellRendererComponent(this, val, false, false, row, col)
				.getPreferredSize().width;
		if (width < getColumnModel().getColumn(col).getWidth())
			return super.getToolTipLocation(e);
		int x = 0;
		for (int c = 0; c < col; c++)
			x += getColumnModel().getColumn(c).getWidth();
		return new Point(x + (col == 0 || m.isDateCol(col) ? -3 : 17), row
				* getRowHeight() + 1);
	}

	/**
	 * Stops each editor set on a column in ColumnModel, which are the quality and date editors;
	 * the other columns have none set.
	 */
	void stopEditing() {
		for (int i = 0; i < getColumnCount(); i++) {
			TableCellEditor tce = getColumnModel().getColumn(i)
					.getCellEditor();
			if (tce != null)
				tce.stopCellEditing();
		}
	}

	/**
	 * Returns a new list in column order, which resetColumnModel changes in place.
	 */
	public List<Integer> getColumnWidths() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < getColumnCount(); i++)
			list.add(getColumnModel().getColumn(i).getWidth());
		return list;
	}

	/**
	 * The list needs at least one entry per current column.
	 */
	public void setColumnWidths(List<Integer> list) {
		for (int i = 0; i < getColumnCount(); i++)
			getColumnModel().getColumn(i).setWidth(list.get(i));
	}

	/**
	 * Setting sortCol to -1 first makes Model.sort keep the current direction instead of flipping
	 * it, so column 3 ascending is reapplied as column 3 ascending.
	 */
	public void resort() {
		Model m = (Model) getModel();
		int sortCol = m.sortCol;
		m.sortCol = -1;
		m.sort(sortCol);
	}

	/**
	 * Notifies listeners that each picture cell changed, so the whole picture column is redrawn.
	 */
	public void fireUpdatePictureColumn() {
		Model m = (Model) getModel();
		for (int i = 0; i < getRowCount(); i++)
			m.fireTableCellUpdated(i, m.pictCol);
	}

	/**
	 * Picks the picture at the selected row's position inside its object.
	 */
	public Picture getSelectedPicture() {
		Model m = (Model) getModel();
		return m.getPicture(getSelectedRow());
	}

}
