/*
 * Shows a two-column checklist of search criteria for one SearchEngine.SearchFor: column 0 is an
 * editable check box and column 1 the criterion label. setSearchFor loads the rows with checked
 * criteria first and stores the SearchFor in a field that the mouse listener and the tooltip read,
 * so it must be called before the table gets mouse events. Ticking a box, or dragging a label row
 * to another position, writes the checked labels back into the SearchFor through
 * getSelectedCriteria and has MwsFrame enable saving and refresh its link.
 */
package dfs.mws.gui;

import dfs.mmo.gui.Renderer;
import dfs.mws.MwsFrame;
import dfs.mws.model.SearchEngine;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class CriteriaTable extends JTable {

    /**
     * Kept in a field so removeMoveUpListener can detach exactly this listener and turn the table
     * read-only for reordering.
     */
    private MouseListener moveUpListener;

    private SearchEngine.SearchFor sf;

    public CriteriaTable() {
        super(new DefaultTableModel(0, 2));

        setShowGrid(false);
        setBorder(BorderFactory.createRaisedBevelBorder());
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setRowSelectionAllowed(false);
        setRowHeight(19);

        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);

        moveUpListener = new MouseAdapter() {

            // Row where a drag in the label column began; -1 means no drag is in progress.
            private int dragRow = -1;

            @Override
            public void mousePressed(MouseEvent e) {
                // Only a plain press in the label column starts a drag, which leaves column 0 to
                // the check box editor.
                if (e.isControlDown() || e.isMetaDown() || getColumnModel().getColumnIndexAtX(e.getX()) != 1)
                    return;

                // Row from the y position with the fixed height of 19, e.g. y=45 gives row 2.
                dragRow = e.getY() / getRowHeight();
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                int row = e.getY() / getRowHeight();

                // A release outside the label column, with a modifier key, with no started drag or
                // on the start row cancels the drag and restores the cursor.
                if (e.isControlDown() || e.isMetaDown() || getColumnModel().getColumnIndexAtX(e.getX()) != 1
                        || dragRow < 0 || row == dragRow) {
                    dragRow = -1;
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    return;
                }
                // The rows from dragRow to row rotate by one, so the dragged row lands on the
                // target. Dragging 0 to 2 in [A,B,C] gives [B,C,A]; dragging 2 to 0 gives [C,A,B].
                int step = dragRow > row ? -1 : 1;
                AbstractTableModel model = (AbstractTableModel) getModel();
                for (int j = 0; j < 2; j++) {
                    // The dragged cell is saved first because the shifting loop overwrites it.
                    Object tmp = getValueAt(dragRow, j);
                    for (int i = dragRow; i != row; i += step) {
                        setValueAt(model.getValueAt(i + step, j), i, j);
                    }
                    setValueAt(tmp, row, j);
                }
                dragRow = -1;
                model.fireTableDataChanged();

                // Only a change in the order of checked labels enables saving; moving an unchecked
                // row leaves the list equal.
                List<String> old = sf.getCriteria();
                sf.setCriteria(getSelectedCriteria());
                if (!old.equals(sf.getCriteria())) {
                    MwsFrame.setSaveEnabled(true);
                    MwsFrame.updateLink(sf);
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                dragRow = -1;
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks on the check box column always store the current checked labels and
                // enable saving, even when nothing changed.
                int col = getColumnModel().getColumnIndexAtX(e.getX());
                if (col == 0) {
                    sf.setCriteria(getSelectedCriteria());
                    MwsFrame.setSaveEnabled(true);
                    MwsFrame.updateLink(sf);
                }
            }
        };
        addMouseListener(moveUpListener);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Only the check box column can be edited; labels change position only by dragging.
        return col < 1;
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // Boolean makes JTable render and edit column 0 as a check box.
        return col < 1 ? Boolean.class : String.class;
    }

    public void removeMoveUpListener() {
        this.removeMouseListener(moveUpListener);
        // The tooltip is cleared along with the drag support.
        this.setToolTipText(null);
    }

    /**
     * Reorders rows so the given labels come first, checked, in the given order, followed by the
     * other labels unchecked in their previous order. Each entry of selected must match a row
     * label so the two groups fill every row exactly. Example: rows [A,B,C] and selected [C,A]
     * give [C✓, A✓, B].
     */
    public void setSelectedCriteria(List<String> selected) {

        List<String> notSelected = new ArrayList<String>();

        int i = 0;
        // working list
        for (i = 0; i < this.getRowCount(); i++) {
            if (!selected.contains(this.getValueAt(i, 1))) {
                notSelected.add(this.getValueAt(i, 1).toString());
            }
        }

        // setting the order and selecting the given ones
        for (i = 0; i < selected.size(); i++) {
            this.setValueAt(Boolean.TRUE, i, 0);
            this.setValueAt(selected.get(i), i, 1);
        }

        // setting the working list
        for (; i < this.getRowCount(); i++) {
            this.setValueAt(Boolean.FALSE, i, 0);
            this.setValueAt(notSelected.get(i - selected.size()), i, 1);
        }
    }

    /**
     * Collects column-1 text of checked rows in table order; column 0 must hold a Boolean in every
     * row, as setSearchFor ensures.
     */
    public List<String> getSelectedCriteria() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < this.getRowCount(); i++) {
            if ((Boolean) this.getValueAt(i, 0)) {
                list.add(this.getValueAt(i, 1).toString());
            }
        }
        return list;
    }

    public SearchEngine.SearchFor getSearchFor() {
        return sf;
    }

    public void setSearchFor(SearchEngine.SearchFor sf) {
        this.sf = sf;
        DefaultTableModel m = (DefaultTableModel) this.getModel();
        Object[] cols = {"", ""};
        // All criteria for the SearchFor's object type; the array is sized by this list, so the
        // SearchFor's criteria are expected to come from it.
        List<String> allCriteria = SearchEngine.CRITERIA_MAP.get(sf.getObject());

        // data
        Object[][] data = new Object[allCriteria.size()][2];
        // Checked rows come first in the SearchFor's own order; the remaining criteria of the type
        // follow unchecked, and both carry display labels from SearchEngine.getLabel.
        for (int i = 0; i < sf.getCriteria().size(); i++) {
            data[i] = new Object[]{true, SearchEngine.getLabel(sf.getCriteria().get(i))};
        }

        // working list
        int count = sf.getCriteria().size();
        for (String str : allCriteria) {
            if (!sf.getCriteria().contains(str)) {
                data[count++] = new Object[]{false, SearchEngine.getLabel(str)};
            }
        }

        m.setDataVector(data, cols);
        // setDataVector rebuilds the columns, so widths and the renderer are set again after it;
        // width 19 matches the row height.
        this.getColumnModel().getColumn(0).setMaxWidth(19);
        this.getColumnModel().getColumn(1).setMinWidth(140);
        this.getColumnModel().getColumn(1).setCellRenderer(Renderer.LINE);
        m.fireTableDataChanged();
    }

    @Override
    public String getToolTipText(MouseEvent e) {

        // Only for mouse moves over tables whose object is spieler or schiedsrichter does the
        // table show its fixed hint that a name criterion has to be selected.
        if (e.getID() == MouseEvent.MOUSE_MOVED
                && (sf.getObject() == SearchEngine.ForObject.spieler
                || sf.getObject() == SearchEngine.ForObject.schiedsrichter)) {

            return "<html>- Für die Objekte \"spieler\" und \"schiedsrichter\""
                    + "<br> müssen mindestens Anzeigename oder Name selektiert werden.";
        }
        return super.getToolTipText(e);
    }
}
