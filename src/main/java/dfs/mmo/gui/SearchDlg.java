/*
 * A modal singleton dialog that takes a search text and a multiple selection of attribute names,
 * then passes both to the search method of the table that MmoTree reports as visible. doModal
 * builds the dialog on its first call and reuses it afterwards, so the text and the list selection
 * persist between openings. The search button is enabled only while the trimmed text is non-empty.
 * Enter in the text field fires the same listener, which hides the dialog before searching.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Über diesen Dialog kann in der gerade aktiven Tabelle gesucht werden.
 */
public class SearchDlg extends JDialog
{

/**
 * Created by doModal; the search listener also uses it to hide the dialog.
 */
private static SearchDlg instance;

private JList attrList   = new JList();
private JTextField textFld = new JTextField();
private JButton    searchBtn = new JButton(Const.SEARCH);

private SearchDlg() {
  // The dialog is modal and owned by the main frame, so setVisible(true) blocks until the dialog
  // is hidden.
  super(MmoFrame.getInstance(), Const.SEARCH_TTT, true);
  Container pane = getContentPane();
  double pref = TableLayout.PREFERRED;  // bevorzugte Größe
  // One column 150 px wide and five rows of preferred height: hint label, text field, list label,
  // attribute list and button.
  double[][] size = { {150}, {pref, pref, pref, pref, pref} };
  TableLayout tbL = new TableLayout(size);
  tbL.setHGap(10);
  tbL.setVGap(10);
  pane.setLayout(tbL);
  ((JComponent)pane).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

  // Kleiner Text, daß % Wildcard ist.
  pane.add(new JLabel(Const.WILDCARD),
                      "0,0");
  textFld.setAlignmentX(LEFT_ALIGNMENT);
  // All three callbacks recompute the same condition, so text of only spaces never enables the
  // button.
  textFld.getDocument().addDocumentListener(new DocumentListener() {
      @Override
    public void removeUpdate(DocumentEvent de) {
        searchBtn.setEnabled(textFld.getText().trim().length() > 0);
      }
      @Override
    public void insertUpdate(DocumentEvent de) {
        searchBtn.setEnabled(textFld.getText().trim().length() > 0);
      }
      @Override
    public void changedUpdate(DocumentEvent de) {
        searchBtn.setEnabled(textFld.getText().trim().length() > 0);
      }
    });
  // Starts disabled because the field starts empty.
  searchBtn.setEnabled(false);
  pane.add(textFld, "0,1");

  // Suchoptionen.
  pane.add(new JLabel(Const.SEARCH_IN_COL), "0,2");
  attrList.setBorder(textFld.getBorder());
  attrList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  // The selected entries are passed to the search unchanged, so these strings must match what the
  // table's search expects.
  attrList.setListData(new String[] {"GID", "picture", "picture gilt ab", "picture info", "localfile", "localfile gilt ab", "localfile info", "weblink", "weblink gilt ab", "weblink info"});
  attrList.setCellRenderer(new DefaultListCellRenderer() {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      String text  = (String) value;
      int spaceIndex = text.indexOf(' ');
      // The icon key is the part after the first space when that space lies past index 6, else the
      // whole entry, e.g. "picture gilt ab" gives "gilt ab" and "GID" gives "GID".
      setIcon(Const.createIcon(spaceIndex > 6 ? text.substring(spaceIndex + 1) : text));
      setText(text);
      setFont(Const.BOLD_FONT);
      return this;
    } // getListCellRendererComponent()
  });
  pane.add(attrList, "0,3");

  // The button sits right-aligned and vertically centered in row 4.
  pane.add(searchBtn, "0,4,r,c");

  // Listener.
  final ActionListener searchLst = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The dialog is hidden before the search runs, so the modal dialog no longer covers the
        // results.
        instance.setVisible(false);
        String text = textFld.getText().trim();
        // Enter in the text field is not gated by the button state, so blank text must be rejected
        // here.
        if (text.length() == 0) return;

        List<String> props = new ArrayList<>();
        // An empty selection yields an empty list, which is passed on as-is.
        for (Object value : attrList.getSelectedValues()) {
          props.add(value.toString());
        }
        MmoTree.getVisibleTable().search(props, text);
      } // actionPerformed()
  };
  searchBtn.addActionListener(searchLst);
  textFld.addActionListener(searchLst);

  Point frameLocation = MmoFrame.getInstance().getLocation();
  // The position is fixed at construction, relative to where the frame was at that time.
  setLocation(frameLocation.x + 150, frameLocation.y + 25);
  setResizable(false);
  pack();
} // SearchDlg()


/**
 * Methode instanziiert den Dialog (einmalig) und macht ihn sichtbar.
 */
public static void doModal() {
  // Built only once; later calls just show the existing dialog again.
  if (instance == null) {
    instance = new SearchDlg();
  }
  instance.setVisible(true);
} // doModal()


} // SearchDlg
