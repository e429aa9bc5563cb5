/*
 * Builds a statistics grid with one row per media definition and a totals row last. The model asks
 * each definition's data for a value map via refreshStatus and reads its columns in a fixed order:
 * row number, definition, one column per TYPE_LIST entry, one per headers entry, then one per
 * Q_VALUES entry. ColumnModel creates the columns in that same order, so both must change
 * together. Clicking a value header re-sorts the rows, and double-clicking a data row selects its
 * definition in the tree.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.model.MyMediaChild;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;
import dfs.mmo.model.MyMediaObject;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class ArchiveStatisticsTable extends JTable {

   public static class Model extends AbstractTableModel {
      /**
       * Row order is a copy of the index's definitions, so sorting reorders only this list while
       * data stays keyed by definition.
       */
      private List<MyMediaDefinition> defs = new ArrayList<MyMediaDefinition>(MyMediaIndex.INSTANCE.getDefinitions());
      Map<MyMediaDefinition, Map<String, Integer>> data = new HashMap<MyMediaDefinition, Map<String, Integer>>();
      /**
       * One sum per value column, read back as total[col - 2]; keys missing from a map add 0.
       */
      private int[] total = new int[MyMediaObject.TYPE_LIST.size() + headers.length + MyMediaChild.Q_VALUES.size()];

      public Model() {
         for (int i = 0; i < defs.size(); i++) {
            MyMediaDefinition mmDef = defs.get(i);
            MyMediaData mmd = MmoTree.getInstance().getMmoTableToDef(mmDef).getMyMediaData();
            Map<String, Integer> map = mmd.refreshStatus();
            // n walks the three key groups in column order, so each value lands in the slot its
            // column reads back.
            int n = 0;
            for (String alias : MyMediaObject.TYPE_LIST) {
               int m = map.get(alias) != null ? map.get(alias) : 0;
               total[n++] += m;
            }
            for (String header : headers) {
               int m = map.get(header) != null ? map.get(header) : 0;
               total[n++] += m;
            }
            for (String q : MyMediaChild.Q_VALUES) {
               int m = map.get(q) != null ? map.get(q) : 0;
               total[n++] += m;
            }
            data.put(mmDef, map);
         }
      }

      @Override
      public int getColumnCount() {
         return 2 + MyMediaObject.TYPE_LIST.size() + headers.length + MyMediaChild.Q_VALUES.size();
      }

      @Override
      public int getRowCount() {
         // The extra row is the totals row, which stays last whatever the sort.
         return data.size() + 1;
      }

      @Override
      public Object getValueAt(int row, int col) {
         if (row < data.size()) {
            switch (col) {
               case 0:
                  return row + 1;
               case 1:
                  return defs.get(row);
               default:
                  // col skips the two fixed columns and then each earlier group; with three type
                  // aliases, col 7 reads headers[7 - 2 - 3], i.e. "txt". A key missing from the
                  // map gives null here, while the total counted it as 0.
                  if (col < 2 + MyMediaObject.TYPE_LIST.size()) {
                     return data.get(defs.get(row)).get(MyMediaObject.TYPE_LIST.get(col - 2));
                  }
                  else if (col < 2 + MyMediaObject.TYPE_LIST.size() + headers.length) {
                     return data.get(defs.get(row)).get(headers[col - 2 - MyMediaObject.TYPE_LIST.size()]);
                  }
                  else {
                     return data.get(defs.get(row)).get(MyMediaChild.Q_VALUES.get(col - 2 - MyMediaObject.TYPE_LIST.size() - headers.length));
                  }
            }
         }
         else {
            switch (col) {
               case 0:
                  return null;
               case 1:
                  return "Total";
               default:
                  return total[col - 2];
            }
         }
      }

      /**
       * Sorts by the clicked column's key, largest value first, with rows lacking the key last;
       * e.g. 4, missing, 9 becomes 9, 4, missing.
       */
      private void sort(final int col) {
         final int sortCol = col - 2;
         Collections.sort(defs, new Comparator<MyMediaDefinition>() {
            @Override
            public int compare(MyMediaDefinition d1, MyMediaDefinition d2) {
               Map<String, Integer> m1 = data.get(d1);
               Map<String, Integer> m2 = data.get(d2);
               String key = null;
               if (sortCol < MyMediaObject.TYPE_LIST.size()) {
                  key = MyMediaObject.TYPE_LIST.get(sortCol);
               }
               else if (sortCol < MyMediaObject.TYPE_LIST.size() + headers.length) {
                  key = headers[sortCol - MyMediaObject.TYPE_LIST.size()];
               }
               else {
                  key = MyMediaChild.Q_VALUES.get(sortCol - MyMediaObject.TYPE_LIST.size() - headers.length);
               }
               if (m1.get(key) == null) {
                  return m2.get(key) != null ? 1 : 0;
               }
               if (m2.get(key) == null) {
                  return -1;
               }
               return m2.get(key) - m1.get(key);
            }
         });
         // Only defs changed order, so a full data-changed event makes the view redraw every row.
         fireTableDataChanged();
      }
   }

   public static class ColumnModel extends DefaultTableColumnModel {
      public ColumnModel() {
         // Each column's model index must match the position Model.getValueAt decodes; widths are
         // in pixels.
         TableColumn column = new TableColumn(0, 25, Renderer.LINE, null);
         column.setHeaderValue("Nr");
         addColumn(column);

         column = new TableColumn(1, 185, Renderer.MMDEF, null);
         column.setHeaderValue("Ordner");
         addColumn(column);

         int count = 2;
         for (String alias : MyMediaObject.TYPE_LIST) {
            column = new TableColumn(count++, 40, Renderer.STC_RIGHT, null);
            column.setHeaderValue(alias);
            addColumn(column);
         }

         for (String header : headers) {
            column = new TableColumn(count++, 40, Renderer.STC_RIGHT, null);
            column.setHeaderValue(header);
            addColumn(column);
         }

         for (String q : MyMediaChild.Q_VALUES) {
            column = new TableColumn(count++, 28, Renderer.STC_RIGHT, null);
            column.setHeaderValue("q" + q);
            addColumn(column);
         }

         for (int i = 0; i < getColumnCount(); i++) {
            getColumn(i).setHeaderRenderer(Renderer.STC_HEADER);
         }
      }
   }

   /**
    * Status keys read from each refreshStatus map; their order sets the middle column group and
    * the matching total slots.
    */
   static String[] headers = new String[] { "picture", "localfile", "txt", "weblink", "error", "warning", "no_info", "duplicate" };

   public ArchiveStatisticsTable() {
      super(new Model(), new ColumnModel());
      setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
      setShowGrid(false);
      setRowHeight(19);
      setRowMargin(0);
      // Reordering stays off because the header listener passes a view column index to sort, which
      // treats it as a model index.
      getTableHeader().setReorderingAllowed(false);
      // At most 32 rows show; e.g. 10 definitions give 11 rows + 3 = 14 rows of 19 pixels, 266
      // pixels high.
      setPreferredScrollableViewportSize(new Dimension(getColumnModel().getTotalColumnWidth(), getRowHeight() * Math.min(32, getRowCount() + 3)));
      setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Const.TBL_GRID_COLOR));

      addMouseListener(new MouseAdapter() {
         // selektiert Ordner
         @Override
         public void mouseClicked(MouseEvent e) {
            // The row comes from the y position alone, which works since rows have a fixed height
            // and no margin.
            int row = e.getY() / getRowHeight();
            // The last row is the totals row, whose column 1 holds a string, not a definition.
            if (e.getClickCount() >= 2 && row != getRowCount() - 1) {
               MyMediaDefinition mmDef = (MyMediaDefinition) getValueAt(row, 1);
               TableToolbar.deselectAll();
               MmoTree.getInstance().selectDefinition(mmDef);
            }
         }
      });

      getTableHeader().addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            int col = getColumnModel().getColumnIndexAtX(e.getX());
            // Columns 0 and 1 hold number and name, so only value columns sort.
            if (col > 1) {
               ((Model) getModel()).sort(col);
            }
         }
      });
   }
}
