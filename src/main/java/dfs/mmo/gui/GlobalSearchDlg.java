/*
 * Lazily creates a non-modal dialog that runs one of two searches over every archive definition.
 * With text in the field it finds media objects matching a wildcard pattern, filtered by the
 * selected types and attributes. With the field blank it finds media objects that are used by two
 * tables at once. Both actions share row 4 of the TableLayout: each resets it to height 0, puts
 * its own result component there and re-packs the window. If the row is still 0 afterwards, a "no
 * results" label takes its place. Definitions are always loaded through MmoTree.getMmoTableToDef
 * before their data is read.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Search;
import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("serial")
public class GlobalSearchDlg extends JDialog {
	/**
	 * One dialog is created on the first doModal call and reused afterwards, so text, selections
	 * and the last results remain when it is reopened.
	 */
	private static GlobalSearchDlg instance;

	/**
	 * Two 150-pixel columns; the rows are the hint label, text field, criteria label, the
	 * 182-pixel row holding both lists, the result row 4 (starting at 0), and the button row.
	 */
	private double[][] size = {{150, 150}, {TableLayout.PREFERRED, TableLayout.PREFERRED,
			TableLayout.PREFERRED, 182, 0, TableLayout.PREFERRED}};
	private TableLayout tbL = new TableLayout(size);

	private JTextField textFld = new JTextField();
	private JList typeList = new JList();
	private JList attrList = new JList();
	private JLabel resLbl = new JLabel(Const.NO_RESULTS);
	private SearchResultsTable table = new SearchResultsTable();
	private DuplicatesTable duplTbl = new DuplicatesTable();
	private JScrollPane scroll = new JScrollPane();
	private JButton duplicatesBtn = new JButton(Const.DUPLICATE_SEARCH);
	private JButton searchBtn = new JButton(Const.SEARCH);

	private GlobalSearchDlg() {
		super(MmoFrame.getInstance(), Const.GLOBAL_SEARCH, false);
		final Container pane = getContentPane();
		tbL.setHGap(10);
		tbL.setVGap(10);
		pane.setLayout(tbL);
		((JComponent) pane).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pane.add(new JLabel(Const.WILDCARD.replaceFirst("<br>", " ")), "0,0,1,0");
		textFld.setAlignmentX(LEFT_ALIGNMENT);
		textFld.getDocument().addDocumentListener(new DocumentListener() {

			public void removeUpdate(DocumentEvent de) { setEnabled(); }
			public void insertUpdate(DocumentEvent de) { setEnabled(); }
			public void changedUpdate(DocumentEvent de) { setEnabled(); }
			// Exactly one button is enabled at a time: non-blank text enables search, and blank
			// text enables duplicate search.
			private void setEnabled() {
				boolean enb = textFld.getText().trim().length() > 0;
				searchBtn.setEnabled(enb);
				duplicatesBtn.setEnabled(!enb);
			}
		});
		// The field starts empty, so only the duplicate search is available at first.
		searchBtn.setEnabled(false);
		pane.add(textFld, "0,1");

		resLbl.setFont(Const.BOLD_FONT);
		pane.add(new JLabel(Const.SEARCH_CRITERIA), "0,2,1,2");
		typeList.setBorder(textFld.getBorder());
		typeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		typeList.setListData(MyMediaObject.TYPE_LIST.toArray());
		// Each type is drawn with an icon looked up by the type's own name.
		typeList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				setIcon(Const.createIcon(value.toString()));
				setText(value.toString());
				setFont(Const.BOLD_FONT);
				return this;
			}
		});
		pane.add(typeList, "0,3");
		attrList.setBorder(textFld.getBorder());
		attrList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The selected names are passed unchanged to Search.find as the attribute list; an empty
		// selection passes an empty list.
		attrList.setListData(new String[] {"GID", "picture", "picture gilt ab", "picture info",
				"localfile", "localfile gilt ab", "localfile info",
				"weblink", "weblink gilt ab", "weblink info"});
		attrList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				String str = (String) value;
				// The icon comes from the text after the first space, but only when that space is
				// past index 6. For example, "weblink gilt ab" has its space at 7 and gets the
				// "gilt ab" icon, while "GID" has none (-1) and gets its own icon.
				int s = str.indexOf(' ');
				setIcon(Const.createIcon(s > 6 ? str.substring(s + 1) : str));
				setText(str);
				setFont(Const.BOLD_FONT);
				return this;
			}
		});
		pane.add(attrList, "1,3");

		table.setBorder(textFld.getBorder());
		pane.add(duplicatesBtn, "0,5,l,c");
		duplicatesBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The previous result (table or label) is removed and row 4 is reset to 0, so a
				// height above 0 later means that something was found.
				duplTbl.clear();
				tbL.setRow(4, 0);
				pane.remove(table);
				pane.remove(resLbl);
				pane.add(scroll, "0,4,1,4");
				pack();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Each definition's table is requested only so that it is loaded before all table
				// nodes are collected; the returned table is not used here.
				for (MyMediaDefinition mmDef : MyMediaIndex.INSTANCE.getDefinitions()) {
					MmoTree.getInstance().getMmoTableToDef(mmDef);
				}
				List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>(MmoTree.getAllTableNodes());
				// Each unordered pair of table nodes is compared once (i < j); four nodes give six
				// pairs.
				for (int i = 0; i < nodes.size() - 1; i++) {
					MyMediaData mmd1 = MmoTree.getMmoTableToNode(nodes.get(i)).getMyMediaData();
					Set<MyMediaObject> set1 = mmd1.getUsedObjectSet();
					for (int j = i + 1; j < nodes.size(); j++) {
						MyMediaData mmd2 = MmoTree.getMmoTableToNode(nodes.get(j)).getMyMediaData();
						Set<MyMediaObject> set2 = mmd2.getUsedObjectSet();
						// After this, set2 holds only the objects used by both tables; each one
						// becomes a row naming both definitions.
						set2.retainAll(set1);
						for (MyMediaObject mmObj : set2) duplTbl.addPair(mmObj, mmd1.getDefinition(), mmd2.getDefinition());
						if (!set2.isEmpty()) {
							// The scroll pane is shown, and row 4 grows, as soon as any pair
							// shares an object.
							scroll.setViewportView(duplTbl);
							tbL.setRow(4, scroll.getPreferredSize().getHeight());
						}
					}
				}
				// A zero-height row means no pair shared anything, so the label replaces the empty
				// scroll pane.
				if (tbL.getRow(4) == 0) {
					pane.remove(scroll);
					tbL.setRow(4, resLbl.getPreferredSize().getHeight());
					pane.add(resLbl, new TableLayoutConstraints(0, 4, 1, 4, TableLayout.CENTER, TableLayout.TOP));
				}
				pack();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});

		pane.add(searchBtn, "1,5,r,c");
		final ActionListener okLst = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This is the same reset as for duplicates, but the search results table goes into
				// row 4.
				table.clear();
				tbL.setRow(4, 0);
				pane.remove(scroll);
				pane.remove(resLbl);
				pane.add(table, "0,4,1,4");
				pack();
				String str = textFld.getText().trim();
				// Enter in the field still reaches this listener when the text is blank, even
				// though the button is disabled; nothing is searched then.
				if (str.length() == 0) return;
				// % becomes .* and a trailing .* is added; the rest is taken literally. For
				// example, "bal%mich" becomes "\Qbal\E.*\Qmich\E.*".
				str = Pattern.quote(str).replace("%", "\\E.*\\Q") + ".*";
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// An empty type selection means all types are searched.
				List<Object> types = new ArrayList<Object>(Arrays.asList(typeList.getSelectedValues()));
				List<String> props = new ArrayList<String>();
				for (Object value : attrList.getSelectedValues()) props.add(value.toString());
				for (MyMediaDefinition mmDef : MyMediaIndex.INSTANCE.getDefinitions()) {
					// Definitions without a media object are searched whatever types are selected.
					if (mmDef.getMediaobject() == null || types.isEmpty() || types.contains(mmDef.getMediaobject())) {
						MmoTable mmoTbl = MmoTree.getInstance().getMmoTableToDef(mmDef);
						// A definition for which the tree gives no table is skipped.
						if (mmoTbl == null) continue;
						List<MyMediaObject> list = Search.find(mmoTbl.getMyMediaData().getObjects(), props, str);
						if (!list.isEmpty()) {
							// One row per definition with hits. Row 4 is sized to the rows shown;
							// for example, 3 rows of 16 pixels give 48.
							table.addPair(new Object[] {mmDef, list});
							tbL.setRow(4, table.getRowCount() * table.getRowHeight());
						}
					}
				}
				if (tbL.getRow(4) == 0) {
					pane.remove(table);
					tbL.setRow(4, resLbl.getPreferredSize().getHeight());
					pane.add(resLbl, new TableLayoutConstraints(0, 4, 1, 4, TableLayout.CENTER, TableLayout.TOP));
				}
				pack();
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		};
		// Clicking Search and pressing Enter in the text field run the same listener.
		searchBtn.addActionListener(okLst);
		textFld.addActionListener(okLst);
		// Opens 150 pixels right of and 25 below the main frame.
		Point p = MmoFrame.getInstance().getLocation();
		setLocation(p.x + 150, p.y + 25);
		setResizable(false);
		pack();
	}

	/**
	 * Because the dialog is non-modal, this shows it and returns at once.
	 */
	public static void doModal() {
		if (instance == null) instance =  new GlobalSearchDlg();
		instance.setVisible(true);
	}
}
