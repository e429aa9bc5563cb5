/*
 * Edits which databases a media definition, or every definition in a selected group, is linked to,
 * and whether that list includes or excludes them. One modal dialog is kept. doModal loads the
 * definition's settings into the radio buttons and a new DataBaseTable built from them. OK writes
 * back the table's entries with a positive GID and then saves the index. Cancel only hides the
 * dialog, and since the table works on copies, its edits are dropped.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.model.DataBase;
import dfs.mmo.model.MyMediaDefinition;
import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("serial")
public class DataBaseDlg extends JDialog {

   private static DataBaseDlg instance;

   private MyMediaDefinition mmDef;
   private DataBaseTable table;

   private JRadioButton modeIncl = new JRadioButton(Const.INCLUDE_TXT, true);
   private JRadioButton modeExcl = new JRadioButton(Const.EXCLUDE_TXT);
   private JScrollPane scroll = new JScrollPane();
   private JButton okBtn = new JButton(Const.OK);
   private JButton cancelBtn = new JButton(Const.CANCEL);

   private DataBaseDlg() {
      super (MmoFrame.getInstance(), Const.DB_LINK, true);

      // Three columns (filling area, 10-pixel gap, minimum width) and six rows: two radio rows, a
      // gap, the table, a gap, the button row.
      TableLayout tbL = new TableLayout(new double[][] { { TableLayout.FILL, 10, TableLayout.MINIMUM },
                                                         { TableLayout.PREFERRED, TableLayout.PREFERRED, 10,
                                                           TableLayout.PREFERRED, 15, TableLayout.PREFERRED } });
      JComponent pane = (JComponent) getContentPane();
      pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      pane.setLayout(tbL);

      ButtonGroup bg = new ButtonGroup();
      bg.add(modeIncl);
      bg.add(modeExcl);
      pane.add(modeIncl, "0,0,2,0");
      pane.add(modeExcl, "0,1,2,1");

      scroll.setBorder(BorderFactory.createRaisedBevelBorder());
      pane.add(scroll, "0,3,2,3");

      // Gives OK the same size as Cancel so both buttons match.
      okBtn.setPreferredSize(cancelBtn.getPreferredSize());
      pane.add(okBtn, "0,5,r,c");
      pane.add(cancelBtn, "2,5,r,c");

      okBtn.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // A node that is not a definition is treated as a group, and the settings go to every
            // child. Otherwise only the definition passed to doModal changes. The index is saved
            // in both cases. A value still in its editor is taken first.
            if (table.isEditing()) {
               table.getCellEditor().stopCellEditing();
            }
            instance.setVisible(false);
            DefaultMutableTreeNode node = MmoTree.getSelectedNode();
            // Each child's user object is cast to a definition, so a group node must hold only
            // definitions as children.
            if (!(node.getUserObject() instanceof MyMediaDefinition)) {
               for (int i = 0; i < node.getChildCount(); i++) {
                  changeDbs((MyMediaDefinition) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject());
                  }
               }
            else {
               changeDbs(mmDef);
            }
            // save index
            MmoFrame.saveMyMediaIndex();
         }
         private void changeDbs(MyMediaDefinition mmDf) {
            // Every call reads a fresh copy list from getValidList, so definitions in a group
            // never share DataBase objects.
            if (mmDf.getDbs() == null) {
               mmDf.setDbs(new MyMediaDefinition.Dbs());
            }
            mmDf.getDbs().setMode(modeExcl.isSelected() ? MyMediaDefinition.Dbs.EXCLUDE : MyMediaDefinition.Dbs.INCLUDE);
            List<DataBase> list = table.getValidList();
            // With no valid entries the whole setting is removed, mode included, so the next
            // doModal shows include mode.
            if (list.isEmpty()) {
               mmDf.setDbs(null);
            }
            else {
               mmDf.getDbs().setDatabases(list);
            }
         }
      });
      cancelBtn.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            instance.setVisible(false);
         }
      });

      setResizable(false);
   }

   @Override
   protected void processWindowEvent(WindowEvent e) {
      super.processWindowEvent(e);
      switch (e.getID()) {
         case WindowEvent.WINDOW_CLOSING :
      }
   }

   static DataBaseDlg getInstance() {
      if (instance == null) {
         instance = new DataBaseDlg();
      }
      return instance;
   }

   public static void doModal(MyMediaDefinition mmDef) {
      getInstance();
      instance.mmDef = mmDef;
      // A definition with no setting at all counts as include mode.
      boolean exclude = mmDef.getDbs() != null && mmDef.getDbs().isModeExclude();
      instance.modeIncl.setSelected(!exclude);
      instance.modeExcl.setSelected(exclude);
      // A new table each time, so edits left by a cancelled run never show up again.
      instance.table = new DataBaseTable(mmDef.getDbs());
      instance.scroll.setViewportView(instance.table);
      instance.pack();
      Point frameLocation = MmoFrame.getInstance().getLocation();
      instance.setLocation(frameLocation.x + 75, frameLocation.y + 50);
      instance.setVisible(true);
   }

   /**
    * Called by the table when it adds or removes a row. The viewport height is reset to rows times
    * row height, so the dialog grows or shrinks to show every row without scrolling.
    */
   public void repack() {
      DataBaseTable table = (DataBaseTable) scroll.getViewport().getView();
      table.setPreferredScrollableViewportSize(new Dimension(table.getColumnModel().getTotalColumnWidth(),
                                                             table.getRowCount() * table.getRowHeight()));
      validate();
      pack();
   }

}
