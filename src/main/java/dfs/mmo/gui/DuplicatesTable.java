/*
 * Shows media objects found in more than one folder definition, each object as a block of
 * consecutive rows, one row per definition. The model works out every row on each call by walking
 * an ordered map from object to its definitions. addPair and clear edit that map and then notify
 * the table. A double-click maps the row back to its definition and object and selects both in the
 * tree and its table.
 */
package dfs.mmo.gui;

import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaObject;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class DuplicatesTable extends JTable
{
  public static class Model extends AbstractTableModel
  {
    /**
     * Sorted by GID first and alias second, so objects with equal GIDs but different aliases stay
     * separate keys. Each list holds one object's definitions without duplicates.
     */
    private Map<MyMediaObject, List<MyMediaDefinition>> map = new TreeMap<MyMediaObject, List<MyMediaDefinition>>
      (new Comparator<MyMediaObject>()
      {
        public int compare(MyMediaObject o1, MyMediaObject o2)
        {
          int res = MyMediaObject.compareByGid(o1, o2);
          if (res != 0)
            return res;
          return o1.getAlias().compareTo(o2.getAlias());
        }
      });
    @Override
    public int getColumnCount()
    {
      return 3;
    }
  
    @Override
    public int getRowCount()
    {
      // The sum of all list sizes, recomputed on each call by walking the map.
      int count = 0;
      for (MyMediaObject mmObj : map.keySet())
      {
        count += map.get(mmObj).size();
      }
      return count;
    }
   
    @Override
    public Object getValueAt(int row, int col)
    {
      // Column 0 shows a 1-based group number only on a block's first row, found by comparing this
      // row's block with the previous row's; blocks of sizes 2 and 3 give 1, blank, 2, blank,
      // blank.
      if (col == 0)
      {
        if (row == 0)
          return 1;
        int prev = getRowNumber(row - 1);
        int curr = getRowNumber(row);
        return curr > prev ? curr + 1 : null ;
      }
      // count is the first row of the current block. Column 1 shows the object on that row, its
      // real name on the next, and blank after; column 2 shows the matching definition.
      int count = 0;
      for (MyMediaObject mmObj : map.keySet())
      {
        int shift = map.get(mmObj).size();
        if (row < count + shift)
        {
          if (row == count)
          {
            return col == 1 ? mmObj : (Comparable<MyMediaDefinition>)map.get(mmObj).get(0);
          }
          if (row == count + 1)
          {
            return col == 1 ? mmObj.getRealName() : (Comparable<MyMediaDefinition>)map.get(mmObj).get(1);
          }
          return col == 1 ? null : map.get(mmObj).get(row - count);
        }
        count += shift;
      }
      return null;
    }
    
    /**
     * Zero-based index of the block that holds row, or -1 past the last row.
     */
    public int getRowNumber(int row)
    {
      int count = 0;
      int number = 0;
      for (MyMediaObject mmObj : map.keySet())
      {
        count += map.get(mmObj).size();
        if (row < count)
          return number;
        number++;
      }
      return -1;
    }

    /**
     * The object whose block holds row, or null past the last row; the double-click handler uses
     * it.
     */
    MyMediaObject getObject(int row)
    {
      int count = 0;
      for (MyMediaObject mmObj : map.keySet())
      {
        count += map.get(mmObj).size();
        if (row < count)
          return mmObj;
      }
      return null;
    }
  }
  
  public static class ColumnModel extends DefaultTableColumnModel
  {
    public ColumnModel()
    {
      // Each column binds a model index to a renderer and a fixed width (30, 100, 160), which
      // stays fixed because auto-resize is off.
      TableColumn column = new TableColumn(0, 30, Renderer.LINE, null);
      column.setHeaderValue("Nr");
      addColumn(column);
      column = new TableColumn(1, 100, Renderer.MMOBJECT, null);
      column.setHeaderValue("GID/Name");
      addColumn(column);
      column = new TableColumn(2, 160, Renderer.MMDEF, null);
      column.setHeaderValue("Ordner");
      addColumn(column);
    }
  }
  
  public DuplicatesTable()
  {
    super(new Model(), new ColumnModel());
    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setShowGrid(false);
    setRowHeight(19);
    setRowMargin(0);
    // Column order stays fixed, so view column 2 remains the definition column that the mouse
    // handler reads.
    getTableHeader().setReorderingAllowed(false);
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() < 2)
          return;
        Model model = (Model)getModel();
        // The row comes from the y coordinate and the uniform row height set above; single clicks
        // are ignored.
        int row = e.getY() / getRowHeight();
        MyMediaDefinition mmDef = (MyMediaDefinition)getValueAt(row, 2);
        TableToolbar.deselectAll();
        MmoTree.getInstance().selectDefinition(mmDef);
        MmoTable table = MmoTree.getInstance().getMmoTableToDef(mmDef);
        table.selectObject(model.getObject(row));
      }
    });
  }
  
  public void addPair(MyMediaObject mmObj, MyMediaDefinition mmDef1, MyMediaDefinition mmDef2)
  {
    Model model = (Model)getModel();
    if (!model.map.containsKey(mmObj))
      model.map.put(mmObj, new ArrayList<MyMediaDefinition>());
    List<MyMediaDefinition> list = model.map.get(mmObj);
    // Definitions already in the list are skipped, so adding the same pair again changes nothing.
    if (!list.contains(mmDef1))
      list.add(mmDef1);
    if (!list.contains(mmDef2))
      list.add(mmDef2);
    // The viewport shows at most 20 rows: 7 rows give 7*19 = 133 pixels, 30 rows give 20*19 = 380.
    setPreferredScrollableViewportSize(new Dimension(getColumnModel().getTotalColumnWidth(), Math.min(20, getRowCount())*getRowHeight()));
    model.fireTableDataChanged();
  }
  
  public void clear()
  {
    Model model = (Model)getModel();
    model.map.clear();
    model.fireTableDataChanged();
  }
}
