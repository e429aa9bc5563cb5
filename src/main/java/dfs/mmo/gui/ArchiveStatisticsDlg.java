/*
 * Shows the archive statistics table in one shared, non-modal dialog owned by the main frame. Each
 * doModal call builds a fresh table, so the values are gathered again.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;

import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class ArchiveStatisticsDlg extends JDialog {

   private static ArchiveStatisticsDlg instance;

   private JScrollPane scroll = new JScrollPane();

   private ArchiveStatisticsDlg() {
      super (MmoFrame.getInstance(), Const.ARCHIVE_STC, false);

      getContentPane().add(scroll);
      Point frameLocation = MmoFrame.getInstance().getLocation();
      setLocation(frameLocation.x + 100, frameLocation.y + 50);
   }

   public static void doModal() {
      if (instance == null) {
         instance = new ArchiveStatisticsDlg();
      }
      ArchiveStatisticsTable table = new ArchiveStatisticsTable();
      instance.scroll.setViewportView(table);
      // The size follows the new table each time, so more definitions give a taller window, up to
      // the table's own limit.
      instance.setSize(table.getPreferredScrollableViewportSize());
      instance.setVisible(true);
   }
}
