/*
 * Modal dialog, owned by the picture dialog, for editing the list of width-by-height entries.
 * doModal builds a new WxHTable from the given list on every call, places the dialog 50 pixels
 * right of and below the picture dialog, and blocks until OK or Cancel hides it. OK hands the
 * table's non-empty rows back through setWxHList; Cancel hands nothing back. The table calls
 * repack whenever it adds or removes rows, so the dialog resizes to fit.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.model.WxH;
import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * The dialogue to edit the list of aspect ratios and sizes.
 */
public class WxHDlg extends JDialog
	{
	// this class is singleton
	private static WxHDlg instance;
	//
	private WxHTable table;
	//
	private JScrollPane scroll = new JScrollPane();
	private JButton okBtn = new JButton(Const.OK), cancelBtn = new JButton(Const.CANCEL);

private WxHDlg ()
	{
	super(PictureDlg.getInstance(), "Seitenverhältnisse und Größen", true);
	// The columns are: stretching, a 10-pixel gap, minimal. The rows are: preferred, a 15-pixel
	// gap, preferred. The scroll pane spans row 0 and the buttons sit right-aligned in row 2.
	TableLayout tbL = new TableLayout(
		new double [][] {{TableLayout.FILL, 10, TableLayout.MINIMUM}, {TableLayout.PREFERRED, 15, TableLayout.PREFERRED}});
	JComponent pane = (JComponent) getContentPane();
	pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	pane.setLayout(tbL);
	//
	scroll.setBorder(BorderFactory.createRaisedBevelBorder());
	pane.add(scroll, "0,0,2,0");
	//
	okBtn.setPreferredSize(cancelBtn.getPreferredSize());
	pane.add(okBtn, "0,2,r,c");
	pane.add(cancelBtn, "2,2,r,c");
	//
	okBtn.addActionListener(new ActionListener ()
		{
		public void actionPerformed (ActionEvent e)
			{
			// Only non-empty rows reach PictureDlg; the table works on copies, so Cancel discards
			// all edits. A value still in its editor is taken first.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			PictureDlg.getInstance().setWxHList(table.getValidList());
			instance.setVisible(false);
			}
		});
	cancelBtn.addActionListener(new ActionListener ()
		{
		public void actionPerformed (ActionEvent e)
			{
			instance.setVisible(false);
			}
		});

	setResizable(false);
	}

static WxHDlg getInstance ()
	{
	if (instance == null)
		instance = new WxHDlg();
	return instance;
	}

public static void doModal (List <WxH> list)
	{
	getInstance();
	instance.table = new WxHTable(list);
	// A new table replaces the previous one, so edits from an earlier call never carry over.
	instance.scroll.setViewportView(instance.table);
	instance.pack();
	// position
	Point frameLocation = PictureDlg.getInstance().getLocation();
	instance.setLocation(frameLocation.x + 50, frameLocation.y + 50);
	//
	instance.setVisible(true);
	}

/**
 * Sizes the viewport to the total column width and to every row, so 3 rows of height 19 give 57
 * pixels, then packs the dialog around it.
 */
public void repack ()
	{
	table.setPreferredScrollableViewportSize(new Dimension(
		table.getColumnModel().getTotalColumnWidth(), table.getRowCount() * table.getRowHeight()));
	validate();
	pack();
	}

	}
