/*
 * A two-column table for editing width-by-height entries, each with a note. Model works on copies
 * of the given entries and keeps an empty row for new input: filling the last empty row appends
 * another one, and blanking a row or pressing DELETE in it removes the row unless it is the only
 * empty one. ColumnModel fixes the widths, titles and renderers. getValidList returns copies of
 * the non-empty rows, and every change in the number of rows calls WxHDlg.repack.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.model.WxH;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * The <code>JTable</code> to hold <code>WxH</code> class instances.
 */
public class WxHTable extends JTable
	{
	public static class Model extends AbstractTableModel
		{
		/**
		 * Holds copies, so edits never touch the caller's list.
		 */
		private List <WxH> list = new ArrayList<WxH>();
		
	public Model (List <WxH> wxhList)
		{
		for (WxH wxh : wxhList)
			list.add(new WxH(wxh));
		// empty line at the end
		list.add(new WxH());
		}
		
	public int getColumnCount ()
		{ return 2; }

	public int getRowCount ()
		{ return list.size(); }

	public boolean isCellEditable (int row, int col)
		{
		// The note of an empty row cannot be edited, so notes belong only to rows that hold a
		// size.
		if (col != 0 && list.get(row).isEmpty())
			return false;
		return true;
		}

	public Object getValueAt (int row, int col)
		{
		if (col == 0)
			return list.get(row);
		else
			return list.get(row).getNote();
		}

	public void setValueAt (Object value, int row, int col)
		{
		if (col > 0)
			{
			list.get(row).setNote(value.toString());
			return;
			}
		//
		if (value.toString().trim().length() == 0)
			{
			// last empty line can not be removed
			for (int i = 0; i < list.size(); i ++)
				if (i != row && list.get(i).isEmpty())
					{
					list.remove(row);
					fireTableRowsDeleted(row, row);
					WxHDlg.getInstance().repack();
					return;
					}
			list.get(row).setWxH("");
			return;
			}
		// setWxH rejects unparsable text with IllegalArgumentException; the row keeps its old
		// value and an error is shown.
		try
			{ list.get(row).setWxH(value.toString()); }
		catch (IllegalArgumentException iae)
			{
			JOptionPane.showMessageDialog(WxHDlg.getInstance(),
				Const.INVALID_WXH,
				Const.ERROR, JOptionPane.ERROR_MESSAGE);
			return;
			}
		// check if we must increase list
		boolean full = true;
		for (WxH wxh : list)
			if (wxh.isEmpty())
				{
				full = false;
				break;
				}
		//
		if (full)
			{
			// Once no row is empty, a new empty row is appended; filling the only empty row of
			// three adds a fourth.
			list.add(new WxH());
			fireTableRowsInserted(list.size() - 1, list.size() - 1);
			WxHDlg.getInstance().repack();
			}
		}
		
		}

	public static class ColumnModel extends DefaultTableColumnModel
		{
	public ColumnModel ()
		{
		// Column 0 is 60 pixels wide and shows the WxH object itself; column 1 is 180 pixels wide
		// and shows the note.
		TableColumn column = new TableColumn (0, 60, Renderer.LINE, null);
		column.setHeaderValue("B x H");
		addColumn(column);
		column.setHeaderRenderer(Renderer.HEADER);
		//
		column = new TableColumn (1, 180, Renderer.INFO, null);
		column.setHeaderValue("info");
		addColumn(column);
		column.setHeaderRenderer(Renderer.HEADER);
		}
		}
	
public WxHTable (List <WxH> list)
	{
	super(new Model(list), new ColumnModel());
	setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	setShowGrid(false);
	// repack uses this height to size the viewport.
	setRowHeight(19);
	setRowMargin(0);
	getTableHeader().setReorderingAllowed(false);
	//
	setPreferredScrollableViewportSize(new Dimension(getColumnModel().getTotalColumnWidth(), getRowCount()*getRowHeight()));

	// to remove non-last line on 'DELETE' key
	addKeyListener(new KeyAdapter ()
		{
		public void keyReleased (KeyEvent e)
			{
			// While no cell is being edited the column is -1, so the key does nothing.
			int edtRow = getEditingRow();
			int edtCol = getEditingColumn();
			if (e.getKeyCode() == KeyEvent.VK_DELETE && edtCol == 0)
				{
				getCellEditor(edtRow, edtCol).cancelCellEditing();
				// remove or at least clear out
				WxH wxh = (WxH) getValueAt(edtRow, 0);
				// A non-empty row is always removed. An empty row is removed only when another
				// empty row remains; otherwise nothing changes.
				boolean remove = !wxh.isEmpty();
				//
				Model m = (Model) getModel();
				if (wxh.isEmpty())
					for (int i = 0; i < m.list.size(); i ++)
						if (i != edtRow && m.list.get(i).isEmpty())
							{
							remove = true;
							break;
							}
				//
				if (remove)
					{
					m.list.remove(edtRow);
					m.fireTableRowsDeleted(edtRow, edtRow);
					WxHDlg.getInstance().repack();
					}
				}
			}
		});
	}

/**
 * Returns copies, so later edits in the table do not reach the list that was returned.
 */
List <WxH> getValidList ()
	{
	List <WxH> validList = new ArrayList <WxH> ();
	for (WxH wxh : ((Model)getModel()).list)
		if (!wxh.isEmpty())
			validList.add(new WxH(wxh));
	return validList;
	}

	}
