package dfs.mmo.gui;

import dfs.mmo.model.MyMediaDefinition;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Tabelle, welche die Ergebnisse der Wildcard-Suche aufnimmt.
 * <p>
 * Die Daten erhält die Tabelle als einzelne Zeilen aus der Suchoperation.
 */
public class SearchResultsTable extends JTable
{

/**
 * Modell speichert die jeweils gefundene Metadefinition und die Elemente.
 *
 * Jede Zeile ist ein Array: [0] Metadefinition, [1] Liste der gefundenen Elemente.
 */
public static class Model extends AbstractTableModel {

  /**
   * Each row is {MyMediaDefinition, List of found elements}.
   */
  private List<Object[]> list = new ArrayList<>();

  @Override
  public int getColumnCount() {
    // Three columns although a row holds only two entries, because column 0 is computed.
    return 3;
  }

  @Override
  public int getRowCount() {
    return list.size();
  }

  /**
   * Liefert die Daten einer Zelle, die erste Spalte erzeugt sie als laufende Nummer.
   * @return int-The cell's row number for column 0.
   * @return MyMediaDefinition-The definition for column 1.
   * @return int-The number of elements if column 2.
   */
  @Override
  public Object getValueAt(int row, int col) {
    // Row numbers are 1-based.
    if (col == 0) return row + 1;
    if (col == 1) return list.get(row)[0];
    // Index 1 must be a List; the column shows its size.
    return ((List)list.get(row)[1]).size();
  }

} // class Model


/**
 * Spalten: laufende Nummer, Metadefinition, Anzahl der Elemente.
 */
public static class ColumnModel extends DefaultTableColumnModel {

  public ColumnModel() {
    TableColumn column = new TableColumn(0, 30, Renderer.LINE, null);
    addColumn(column);
    column = new TableColumn(1, 245, Renderer.MMDEF, null);
    addColumn(column);
    column = new TableColumn(2, 35, Renderer.LINE, null);
    addColumn(column);
  }

} // class ColumnModel


public SearchResultsTable() {
  super(new Model(), new ColumnModel());
  setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  setShowGrid(false);
  // The double-click handler computes the row from this fixed height.
  setRowHeight(19);
  getTableHeader().setReorderingAllowed(false);
  addMouseListener(new MouseAdapter() {

    @SuppressWarnings("unchecked")
    @Override
    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() < 2) return;
      Model model = (Model) getModel();
      // This assumes every row has the fixed height set above; the row is y divided by that
      // height.
      int row = e.getY() / getRowHeight();
      if (row >= model.getRowCount()) return;  // Klick unterhalb der letzten Zeile
      MyMediaDefinition mmDef = (MyMediaDefinition) getValueAt(row, 1);
      // Order matters here: clear the selection, select the definition in the tree, then get its
      // table, replace the list with the found elements, and select the picture column of the
      // first row.
      TableToolbar.deselectAll();
      MmoTree.getInstance().selectDefinition(mmDef);  // selektiert Def des MMTables
      MmoTable tbl = MmoTree.getInstance().getMmoTableToDef(mmDef);
      tbl.setList((List) model.list.get(row)[1]);
      tbl.selectCell(0, ((MmoTable.Model) tbl.getModel()).getPictCol());
    } // mouseClicked()

  });
} // SearchResultsTable()


/**
 * Fügt eine neue Zeile an.
 * @param arr Die neue Zeile, array[0]=(MyMediaDefinition); array[1]=(Liste der gefundenen Elemente).
 */
public void addPair(Object[] arr) {
  Model model = (Model) getModel();
  // The new row's index is the size before adding.
  int insert = model.list.size();
  model.list.add(arr);
  model.fireTableRowsInserted(insert, insert);
} // addPair()


/**
 * Löscht alle Zeilen.
 */
public void clear() {
  Model model = (Model) getModel();
  // The last index is taken before clearing. An empty table fires no event.
  int last = model.list.size() - 1;
  model.list.clear();
  if (last >= 0) {
    model.fireTableRowsDeleted(0, last);
  }
} // clear()


} // SearchResultsTable
