/*
 * Provides the single right-click menu for media tables: clipboard insert, unmarking, cut, copy,
 * paste, pattern rename, delete, and creating a new text file or web link for an object.
 * showInstance must run before the menu appears. It records the clicked row and column, the object
 * under the click and which items are enabled, and the actions later read that shared state. The
 * actions work on MmoTree.getVisibleTable(). Several fall back to the clicked cell when the table
 * has no selection, so the command still has a target.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.MmoXStream;
import dfs.mmo.model.LocalFile;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Picture;
import dfs.mmo.model.WebLink;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class TableMenu extends JPopupMenu 
{
    /**
     * Created eagerly once. showInstance configures and shows this same menu for every click, so
     * its fields hold only the latest click.
     */
    private static TableMenu instance = new TableMenu();

    public static TableMenu getInstance() {
        return instance;
    }

    /**
     * Both are -1 until showInstance has seen a click on an MmoTable. They are set together from
     * the mouse position, not from the table selection.
     */
    private int clickRow = -1, clickCol = -1;
    /**
     * Object under the last click, possibly null. The two creation actions at the end of the menu
     * read it, and they are enabled only when it is non-null and not unused.
     */
    private MyMediaObject current;
    /**
     * Kept as a field so showInstance can enable or disable rename for each click.
     */
    private JMenuItem RENAME;

    private TableMenu()
    {
        // Must stay the first component, because showInstance enables it through getComponent(0)
        // depending on the clipboard contents.
        JMenuItem item = new JMenuItem(new AbstractAction(Const.INSERT_CLIP, Const.createIcon("insertClip")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MmoTable table = MmoTree.getVisibleTable();
                if (table != null) {
                    table.insertFromClipboard();
                }
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        add(item);

        item = new JMenuItem(new AbstractAction("Markierung aufheben") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MmoTable table = MmoTree.getVisibleTable();
                if (table == null) return;
                
                boolean changeFlag = false;
                int col = table.getSelectedColumn();
                int row[] = table.getSelectedRows();
                // With no selected rows the single clicked cell is used, so unmarking still works
                // after a click that selected nothing.
                if (row == null || row.length == 0) {
                    row = new int[] { clickRow };
                    col = clickCol;
                }
                
                MmoTable.Model model = (MmoTable.Model)table.getModel();
                for (int r : row) {
                    // Columns up to the gid column clear every mark on the whole object. The
                    // picture, local file and web link columns clear only the mark of that cell's
                    // item. Any other column changes nothing.
                    if (col <= model.getGidCol()) {
                        MyMediaObject mmObj = model.getMMObject(r);
                        if (mmObj.hasMarked()) {
                            changeFlag = true;
                            mmObj.removeMarks();
                        }
                    }
                    else if (col == model.getPictCol()) {
                        Picture picture = model.getPicture(r); 
                        if (picture != null && picture.isMarked()) {
                            changeFlag = true;
                            picture.setMarked(null);
                        }
                    }
                    else if (col == model.getLfCol()) {
                        LocalFile lf = model.getLocalFile(r); 
                        if (lf != null && lf.isMarked()) {
                            changeFlag = true;
                            lf.setMarked(null);
                        }
                    }
                    else if (col == model.getWlCol()) {
                        WebLink wl = model.getWebLink(r); 
                        if (wl != null && wl.isMarked()) {
                            changeFlag = true;
                            wl.setMarked(null);
                        }
                    }
                }
                // Repaint and flag the table unsaved only when at least one mark was actually
                // cleared.
                if (changeFlag) {
                    model.fireTableDataChanged();
                    table.setShouldBeSaved(true);
                }
            }
        });
        add(item);

        addSeparator();

        item = new JMenuItem(new AbstractAction(Const.CUT, Const.createIcon("cut")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MmoTable table = MmoTree.getVisibleTable();
                // The clicked cell is selected only when nothing is selected, so an existing
                // selection is what gets exported. MOVE makes the handler treat the export as a
                // cut.
                if (table.getSelectedRow() < 0 && clickRow >= 0) {
                    table.selectCell(clickRow, clickCol);
                }
                ClipTransferHandler.instance.exportToClipboard(table, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.MOVE);                    
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        add(item);

        item = new JMenuItem(new AbstractAction(Const.COPY, Const.createIcon("copy")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MmoTable table = MmoTree.getVisibleTable();
                // Same fallback as cut. COPY leaves the source in place.
                if (table.getSelectedRow() < 0 && clickRow >= 0) {
                    table.selectCell(clickRow, clickCol);
                }
                ClipTransferHandler.instance.exportToClipboard(table, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);                    
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        add(item);

        item = new JMenuItem(new AbstractAction(Const.PASTE, Const.createIcon("paste")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MmoTable table = MmoTree.getVisibleTable();
                // Unlike cut and copy, the clicked cell is selected whenever a click was recorded.
                // Pasting therefore targets the click position even if another cell is selected.
                if (clickRow >= 0) {
                    table.selectCell(clickRow, clickCol);
                }
                // The clipboard contents are wrapped in a TransferSupport for the table and handed
                // straight to the handler's importData.
                Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(table);
                TransferHandler.TransferSupport ts = new TransferHandler.TransferSupport(table, t); 
                ClipTransferHandler.instance.importData(ts);                    
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
        add(item);

        addSeparator();

        RENAME = new JMenuItem(new AbstractAction(Const.RENAME_BY_PATTERN, Const.createIcon("edit")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MmoTable table = MmoTree.getVisibleTable();
                MmoTable.Model model = (MmoTable.Model)table.getModel();
                // For the picture and local file columns the clicked cell is reselected before
                // renaming. For other columns the current selection is used as it is.
                if (table.getSelectedColumn() == model.getPictCol() || table.getSelectedColumn() == model.getLfCol()) {
                    table.selectCell(clickRow, clickCol);
                }
                table.renameSelectedObjectByPattern();
                MmoTree.getVisibleTable().setShouldBeSaved(true);
            }
        });
        add(RENAME);

        item = new JMenuItem(new AbstractAction(Const.DELETE, Const.createIcon("delete")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MmoTable table = MmoTree.getVisibleTable();
                // A negative selected column means there is no selection, so the clicked cell
                // becomes the deletion target.
                if (table.getSelectedColumn() < 0) {
                    table.selectCell(clickRow, clickCol);
                }
                table.deleteSelectedObjects();
            }
        });
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        add(item);
        
        addSeparator();

        item = new JMenuItem(new AbstractAction(Const.NEW_TEXTFILE, Const.createIcon("txt")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                MyMediaData mmData = MmoTree.getVisibleTable().getMyMediaData();
                MmoTable.Model model = (MmoTable.Model)MmoTree.getVisibleTable().getModel();
                
                // The directory path and the object name are joined with no separator added. If
                // the name is taken, a counter is appended: with Foo.txt and Foo_1.txt present,
                // the loop ends at Foo_2.txt.
                File txtFile = new File(mmData.getDirPath() + current.getName() + ".txt");
                
                int count = 0;
                while (txtFile.exists()) {
                    txtFile = new File(mmData.getDirPath() + current.getName() + "_" + (++count) + ".txt");
                }
                
                try {
                    // On failure the error is shown and nothing is added to the object or the map.
                    txtFile.createNewFile();
                } 
                catch (IOException ex) {
                    MmoFrame.showException(ex);
                    return;
                }
                
                LocalFile lf = new LocalFile();
                lf.setFilename(txtFile.getName());
                lf.setFile(txtFile);
                // The new file is attached to the object and registered in the data's file map.
                // Then the model is flagged unsaved and refreshed.
                current.addLocalFile(lf);
                mmData.putToMap(txtFile, current);
                model.setShouldBeSaved(true);
                model.fireTableDataChanged();
            }
        });
        add(item);

        item = new JMenuItem(new AbstractAction(Const.NEW_WEBLINK, Const.createIcon("weblink")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                WebLink wl = new WebLink();
                wl.setUrl("http://www." + current.getName() + ".com");
                int count = 0;
                while (current.contains(wl)) {
                    wl.setUrl("http://www." + current.getName() + "_" + (++count) + ".com") ;
                }
                current.addWebLink(wl);
                MmoTable.Model model = (MmoTable.Model)MmoTree.getVisibleTable().getModel();
                model.setShouldBeSaved(true);
                model.fireTableDataChanged();
            }
        });
        add(item);
    }

    /**
     * Configures the shared menu for one mouse event and shows it at the event position on its
     * source component. Row, column and rename state are updated only when the source is an
     * MmoTable.
     */
    public static void showInstance(MouseEvent e, MyMediaObject mmObj) {
        if (e.getSource() instanceof MmoTable) {
            MmoTable table = (MmoTable)e.getSource();
            // The row is the y coordinate divided by the row height. For example, y 47 with height
            // 20 gives row 2.
            int row = e.getY() / table.getRowHeight();
            int col = table.getColumnModel().getColumnIndexAtX(e.getX());
            MmoTable.Model model = (MmoTable.Model)table.getModel();

            // Rename needs a used object, a non-null cell value, a row the model does not report
            // as first, and a column the model does not report as the q column.
            instance.RENAME.setEnabled(mmObj != null && !mmObj.isUnused() && model.getValueAt(row, col) != null && !model.isFirst(row) && !model.isQCol(col));
            instance.clickRow = row;
            instance.clickCol = col;
        }

        // Enable the XML insert item only if the clipboard holds a parsable object or list
        boolean enabled = false;
        try {
            String xmlClip = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            Object obj = MmoXStream.getInstance().fromXML(xmlClip);
            // Any exception leaves the insert item disabled, for example non-text clipboard data
            // or XML that does not parse.
            enabled = obj instanceof MyMediaObject || obj instanceof List;
        }
        catch (Exception ex) {}

        instance.current = mmObj;
        instance.getComponent(0).setEnabled(enabled);
        enabled = mmObj != null && !mmObj.isUnused();
        // The last two components are the new text file and new web link items. Their positions at
        // the end of the menu must not change.
        int last = instance.getComponentCount() - 1;
        instance.getComponent(last - 1).setEnabled(enabled);
        instance.getComponent(last).setEnabled(enabled);
        
        instance.show((Component)e.getSource(), e.getX(), e.getY());
    }
}
