/*
 * Edits a list of database GIDs, each with an info text, keeping one row with GID 0 as the empty
 * slot where a new GID is typed. The model works on copies of the given entries. Typing a GID into
 * the last free slot adds another blank row, and blanking a GID or pressing Delete removes its row
 * as long as another GID 0 row remains. Each change in row count makes the shared DataBaseDlg
 * repack. getValidList returns copies of the rows with a positive GID.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.model.DataBase;
import dfs.mmo.model.MyMediaDefinition;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class DataBaseTable extends JTable {

   public static class Model extends AbstractTableModel {
      private List<DataBase> list = new ArrayList<DataBase>();

      public Model(MyMediaDefinition.Dbs dbs) {
         if (dbs != null && dbs.getDatabases() != null) {
            for (DataBase db : dbs.getDatabases()) {
               // Copies, so edits reach the definition only when the dialog writes getValidList
               // back.
               list.add(new DataBase(db.getGid(), db.getInfo()));
            }
         }
         // The trailing empty slot for entering a new GID.
         list.add(new DataBase(0, ""));
      }

      @Override
      public int getColumnCount() {
         return 2;
      }

      @Override
      public int getRowCount() {
         return list.size();
      }

      @Override
      public boolean isCellEditable(int row, int col) {
         // Info can be edited only once the row has a positive GID.
         return col == 0 || list.get(row).getGid() > 0;
      }

      @Override
      public Object getValueAt(int row, int col) {
         if (col == 0) {
            return list.get(row);
         }
         // Column 0 hands out the DataBase itself; the info column shows nothing for a row without
         // a GID.
         return list.get(row).getGid() > 0 ? list.get(row).getInfo() : null;
      }

      @Override
      public void setValueAt(Object value, int row, int col) {
         if (col > 0) {
            list.get(row).setInfo(value.toString());
         }
         else {
            // A blank GID deletes the row if another GID 0 row exists; otherwise the row becomes
            // the empty slot again.
            if (value.toString().trim().length() == 0) {
               // prüfe ob mehrere 0 vorhanden
               for (int i = 0; i < list.size(); i++) {
                  if (i != row && list.get(i).getGid() == 0) {
                     list.remove(row);
                     fireTableRowsDeleted(row, row);
                     DataBaseDlg.getInstance().repack();
                     return;
                  }
               }
               list.get(row).setGid(0);
            }
            else {
               // Negative and already used GIDs are rejected with a message and leave the row
               // unchanged; "0" is accepted without the duplicate check.
               long gid = 0;
               try {
                  gid = Long.parseLong(value.toString());
                  if (gid < 0) {
                     MmoFrame.showError(Const.GID_NEGATIVE);
                     return;
                  }
                  else if (gid > 0) {
                     for (int i = 0; i < list.size(); i++) {
                        if (i != row && list.get(i).getGid() == gid) {
                           MmoFrame.showError(Const.DB_EXISTS);
                           return;
                        }
                     }
                  }
                  list.get(row).setGid(gid);
               }
               catch (NumberFormatException nfe) {
                  MmoFrame.showError(Const.GID_NONUMBER);
                  return;
               }
               // prüfe ob alle möglichen GIDs besetzt
               boolean full = true;
               for (DataBase db : list) {
                  if (db.getGid() == 0) {
                     full = false;
                     break;
                  }
               }
               // E.g. rows 5 and 0 with 7 typed into the second give 5, 7 and no free slot, so a
               // blank row is appended: 5, 7, 0.
               if (full) {
                  list.add(new DataBase(0, ""));
                  fireTableRowsInserted(list.size() - 1, list.size() - 1);
                  DataBaseDlg.getInstance().repack();
               }
            }
         }
      }
   }

   public static class ColumnModel extends DefaultTableColumnModel {
      public ColumnModel() {
         TableColumn column = new TableColumn(0, 80, Renderer.MMOBJECT, null);
         column.setHeaderValue("GID");
         addColumn(column);
         column.setHeaderRenderer(Renderer.HEADER);

         column = new TableColumn(1, 240, Renderer.INFO, null);
         column.setHeaderValue("info");
         addColumn(column);
         column.setHeaderRenderer(Renderer.HEADER);
      }
   }

   public DataBaseTable(MyMediaDefinition.Dbs dbs) {
      super(new Model(dbs), new ColumnModel());
      setAutoResizeMode(AUTO_RESIZE_OFF);
      setShowGrid(false);
      setRowHeight(19);
      setRowMargin(0);
      getTableHeader().setReorderingAllowed(false);
      // Initial height fits every row, as repack later does.
      setPreferredScrollableViewportSize(new Dimension(getColumnModel().getTotalColumnWidth(), getRowCount() * getRowHeight()));

      addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
         }
      });

      addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent e) {
            // Delete acts only while a GID cell is being edited; when no cell is edited the column
            // is -1 and nothing happens.
            int edtRow = getEditingRow();
            int edtCol = getEditingColumn();
            if (e.getKeyCode() == KeyEvent.VK_DELETE && edtCol == 0) {
               // The edit is cancelled first, so the typed text is discarded rather than passed to
               // setValueAt.
               getCellEditor(edtRow, edtCol).cancelCellEditing();
               // prüfe mögliche Bedingungen
               long gid = ((DataBase)getValueAt(edtRow, 0)).getGid();
               // A positive GID row always goes; a GID 0 row goes only if another one remains, so
               // one empty slot survives.
               boolean remove = gid > 0;
               Model m = (Model)getModel();
               if (gid == 0) {
                  for (int i = 0; i < m.list.size(); i++) {
                     if (i != edtRow && m.list.get(i).getGid() == 0) {
                        remove = true;
                        break;
                     }
                  }
               }
               if (remove) {
                  m.list.remove(edtRow);
                  m.fireTableRowsDeleted(edtRow, edtRow);
                  DataBaseDlg.getInstance().repack();
               }
            }
         }
      });
   }

   /**
    * Keeps list order and skips every GID 0 row.
    */
   List<DataBase> getValidList() {
      List<DataBase> validList = new ArrayList<DataBase>();
      for (DataBase db : ((Model)getModel()).list) {
         if (db.getGid() > 0) {
            validList.add(new DataBase(db.getGid(), db.getInfo()));
         }
      }
      return validList;
   }
}
