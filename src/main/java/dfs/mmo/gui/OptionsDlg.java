/*
 * A modal options dialog that also gives static access to the current Options. Every static method
 * first calls getInstance, so the single dialog always exists. setOptions copies an Options object
 * into the controls. OK writes the controls back into that same object, while Cancel and closing
 * the window reload the controls from it, so only OK changes the settings. setOptions must run
 * before the getters, OK, Cancel or close, because each of them dereferences options.
 */
package dfs.mmo.gui;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.model.Options;
import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class OptionsDlg extends JDialog {
	private static OptionsDlg instance;

	private JComboBox sortBox = new JComboBox();
	private JCheckBox loadBox = new JCheckBox(Const.LOAD_ALL);
	private JCheckBox dateSortBox = new JCheckBox(Const.SORT_BY_DATE);
	private JCheckBox clipBox = new JCheckBox(Const.SUBMIT_FILENAME);
	private JCheckBox dateBox = new JCheckBox(Const.SET_VALIDFROM);
	private JDateChooser dateChs = new JDateChooser(null, Const.DF.toPattern(), new JSpinnerDateEditor());
	private JCheckBox for1stBox = new JCheckBox(Const.FOR_1ST);
	private JCheckBox gifBox = new JCheckBox(Const.SAVE_AS_GIF);
	private JButton okBtn = new JButton(Const.OK);
	private JButton cancelBtn = new JButton(Const.CANCEL);

	/**
	 * This is the object passed to setOptions; OK changes it in place, so callers holding it see
	 * the new values.
	 */
	private Options options;

	public static Options getOptions() {getInstance(); return instance.options;}

	public static void setOptions(Options options) {
		getInstance();
		instance.options = options;
		instance.sortBox.setSelectedIndex(options.getSelectedIndex());
		instance.loadBox.setSelected(!options.isDontLoadByStart());
		instance.dateSortBox.setSelected(options.isSortByValidfrom());
		instance.clipBox.setSelected(options.isSubmitClipNames());
		instance.dateBox.setSelected(options.isSetValidfrom());
		// With no stored date, the chooser shows Const.getMidyear() instead.
		instance.dateChs.setDate(options.getValidfrom() != null ? options.getValidfrom() : Const.getMidyear());
		// The date chooser and the "for first" box can only be used while the valid-from setting
		// is on.
		instance.dateChs.setEnabled(options.isSetValidfrom());
		instance.for1stBox.setSelected(options.isFor1st());
		instance.for1stBox.setEnabled(options.isSetValidfrom());
		instance.gifBox.setSelected(options.isSaveAsGif());
	 }

	private OptionsDlg() {
		super(MmoFrame.getInstance(), Const.MMO_OPTIONS, true);
		JComponent pane = (JComponent) getContentPane();
		TableLayout tbL = new TableLayout(new double[][] {{TableLayout.PREFERRED, TableLayout.MINIMUM}, // Columns
		    {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, // Rows
		        TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
		        TableLayout.PREFERRED, TableLayout.PREFERRED}});
		pane.setLayout(tbL);
		pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		tbL.setVGap(5);

		pane.add(loadBox, "0,0");
		pane.add(new JLabel(Const.TBL_SORT), "0,1,1,1");
		// The item order is the stored index: 0 GID, 1 picture, 2 localfile, 3 weblink, 4 no
		// sorting. getSortColumn computes columns from this index.
		sortBox.addItem("GID");
		sortBox.addItem("picture");
		sortBox.addItem("localfile");
		sortBox.addItem("weblink");
		sortBox.addItem("nicht sortieren");
		sortBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object val, int index, boolean isSelected, boolean cellHasFocus) {
				setText(val.toString());
				// Only the first four items have an icon, named after their text.
				setIcon(index < 4 ? Const.createIcon(val.toString()) : null);
				return this;
			}
		});
		pane.add(sortBox, "0,2,1,2,l,c");
		pane.add(dateSortBox, "0,3,1,3");
		pane.add(clipBox, "0,4,1,4");

		pane.add(dateBox, "0,5,f,c");
		pane.add(dateChs, "1,5,r,c");
		// Unticking the date box also clears and disables the "for first" box, so that flag cannot
		// stay on without a date.
		dateBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				dateChs.setEnabled(dateBox.isSelected());
				if (!dateBox.isSelected()) for1stBox.setSelected(false);
				for1stBox.setEnabled(dateBox.isSelected());
			}
		});
		for1stBox.setBorder(BorderFactory.createEmptyBorder(0, 17, 5, 0));
		pane.add(for1stBox, "0,6,1,6");
		pane.add(gifBox, "0,7,1,7");

		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The date is stored only while the box is ticked and null otherwise; "for first"
				// likewise needs the date box.
				instance.setVisible(false);
				options.setDontLoadByStart(!loadBox.isSelected());
				options.setSelectedIndex(sortBox.getSelectedIndex());
				options.setSortByValidfrom(dateSortBox.isSelected());
				options.setSubmitClipNames(clipBox.isSelected());
				options.setSetValidfrom(dateBox.isSelected());
				options.setValidfrom(dateBox.isSelected() ? dateChs.getDate() : null);
				options.setFor1st(dateBox.isSelected() && for1stBox.isSelected());
				options.setSaveAsGif(gifBox.isSelected());
			}
		});
		// Cancel drops unsaved edits by reloading every control from options. Enabled states
		// follow through dateBox's change listener whenever its state changes.
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				instance.setVisible(false);
				loadBox.setSelected(!options.isDontLoadByStart());
				sortBox.setSelectedIndex(options.getSelectedIndex());
				dateSortBox.setSelected(options.isSortByValidfrom());
				clipBox.setSelected(options.isSubmitClipNames());
				dateBox.setSelected(options.isSetValidfrom());
				dateChs.setDate(options.getValidfrom() != null ? options.getValidfrom() : Const.getMidyear());
				for1stBox.setSelected(options.isFor1st());
				gifBox.setSelected(options.isSaveAsGif());
			}
		});
		// Gives OK the same size as Cancel.
		okBtn.setPreferredSize(cancelBtn.getPreferredSize());
		pane.add(okBtn, "0,8,r,c");
		pane.add(cancelBtn, "1,8,r,c");

		pack();
		setResizable(false);
	}

	/**
	 * Closing through the window frame acts like Cancel, and here the enabled states are also set
	 * directly.
	 */
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			loadBox.setSelected(!options.isDontLoadByStart());
			sortBox.setSelectedIndex(options.getSelectedIndex());
			dateSortBox.setSelected(options.isSortByValidfrom());
			clipBox.setSelected(options.isSubmitClipNames());
			dateBox.setSelected(options.isSetValidfrom());
			dateChs.setDate(options.getValidfrom() != null ? options.getValidfrom() : Const.getMidyear());
			dateChs.setEnabled(options.isSetValidfrom());
			for1stBox.setSelected(options.isFor1st());
			for1stBox.setEnabled(options.isSetValidfrom());
			gifBox.setSelected(options.isSaveAsGif());
		}
	}

	static OptionsDlg getInstance() {
		if (instance == null) instance =  new OptionsDlg();
		return instance;
	}

	public static void doModal() {
		getInstance();
		Point pos = MmoFrame.getInstance().getLocation();
		instance.setLocation(pos.x + 75, pos.y + 50);
		instance.setVisible(true);
	}

	/**
	 * Index 0 (GID) gives column 1. Otherwise the column is 3 - div + div * index, where div is 4
	 * for definitions with validation dates and 3 otherwise. For example, localfile (2) gives 3 -
	 * 4 + 8 = 7 with dates and 3 - 3 + 6 = 6 without.
	 */
	public static int getSortColumn(MmoTable table) {
		getInstance();
		int div = table.getMyMediaData().getDefinition().isUsevalidationdates() ? 4 : 3;
		return instance.options.getSelectedIndex() > 0 ?
			3 - div + div * instance.options.getSelectedIndex() : 1;
	}

	public static boolean isSubmitClipNames() {getInstance(); return instance.options.isSubmitClipNames();}
	
	public static boolean isSortByValidfrom() {getInstance(); return instance.options.isSortByValidfrom();}

	/**
	 * Returns null whenever the valid-from setting is off, even if a date is stored.
	 */
	public static Date getValidfrom() {
		getInstance();
		return instance.options.isSetValidfrom() ? instance.options.getValidfrom() : null;
	}
	
	public static boolean isFor1st() {getInstance(); return instance.options.isFor1st();}

	public static boolean isSaveAsGif() {getInstance(); return instance.options.isSaveAsGif();}

}
