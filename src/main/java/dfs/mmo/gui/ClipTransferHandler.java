/*
 * Swing transfer handler for MmoTable cells. It exports the selection of one column as
 * newline-separated text: XML from MmoXStream for whole objects or child entries, plain text for
 * info, quality and date values. It imports that text again, or a list of dropped files.
 * createTransferable records the source table, the dragged column and, for a MOVE, the children to
 * take from their old place; importData and its helpers read and clear that shared state
 * afterwards. The action must be stored by exportAsDrag or exportToClipboard before the superclass
 * asks for the transferable. Text landing on another table or the tree goes to moveObjectsTo or
 * moveChildrenTo, and dropped files go to importFileList.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.MmoXStream;
import dfs.mmo.model.LocalFile;
import dfs.mmo.model.MyMediaChild;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Picture;
import dfs.mmo.model.Unused;
import dfs.mmo.model.WebLink;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import sun.awt.datatransfer.ClipboardTransferable;

public class ClipTransferHandler extends TransferHandler {
  /**
   * Flavor fields are built from MIME strings in the static block; if that throws
   * ClassNotFoundException, only the stack trace is printed and the field stays null.
   */
  static DataFlavor fileListFlavor;
  static DataFlavor urlFlavor;
  static DataFlavor imgFlavor;
  static {
    try{
      urlFlavor = new DataFlavor("application/x-java-url; class=java.net.URL");
      imgFlavor = new DataFlavor("image/x-java-image; class=java.awt.Image");
      fileListFlavor = new DataFlavor("application/x-java-file-list; class=java.util.List");    
    } catch (ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
    }
  }
  
  /**
   * The single shared instance; the private constructor keeps every table on this one handler and
   * its drag state.
   */
  static ClipTransferHandler instance = new ClipTransferHandler();
  private ClipTransferHandler() { }
  /**
   * File lists are accepted anywhere; any other drop must carry a string, come from the table that
   * started the drag, and land in a column of the same kind as dragCol.
   */
  public boolean canImport(TransferSupport support) {
    support.getDataFlavors();
    if(support.isDataFlavorSupported(fileListFlavor))
      return true;
    if(!support.isDataFlavorSupported(DataFlavor.stringFlavor)
    	|| !support.isDrop())
      return false;   
    Component comp = support.getComponent();     
    if(comp != source)
      return false;   
    MmoTable.Model m = (MmoTable.Model)source.getModel();
    JTable.DropLocation dl = (JTable.DropLocation)support.getDropLocation();
    int row = dl.getRow();
    int col = dl.getColumn();
    // Child columns take a drop only on the very column that was dragged, including insert-row
    // drops.
    if(m.isMMChildCol(col)) {
      if(col == dragCol)
        return true;
      return false;
    }
    // Value columns take no insert-row drops, since a value needs an existing entry to hold it.
    if(dl.isInsertRow())
      return false;
    // A quality drop needs a non-null cell to its right: a drop on row 4, column 7 checks the
    // value at row 4, column 8.
    if(m.isQCol(col) && m.isQCol(dragCol)) {
      if(m.getValueAt(row, col+1) != null)
        return true;
      return false;
    }
    if(m.isDateCol(col) && m.isDateCol(dragCol)) {
      if(m.getValueAt(row, col-1) != null)
        return true;
      return false;
    }
    // The info column's entry cell is two columns left when validation dates are shown, otherwise
    // one.
    if(m.isInfoCol(col) && m.isInfoCol(dragCol)) {
      if(m.getValueAt(row, col - (m.getMMData().getDefinition()
      	.isUsevalidationdates() ? 2 : 1)) != null)
        return true;
      return false;
    }
    return false;
  }
  public void exportAsDrag(JComponent comp, InputEvent e, int action) {
    // Stored before super runs, because super calls createTransferable, which needs the action to
    // decide whether to queue removals.
    currentAction = action;
    super.exportAsDrag(comp, e, action);
  }
  public void exportToClipboard(
    JComponent comp, Clipboard clip, int action)
    throws IllegalStateException {
    currentAction = action;
    super.exportToClipboard(comp, clip, action);
  }
  protected Transferable createTransferable(JComponent comp) {
    // Removals left from an earlier export are dropped, so only this export's children can be
    // taken on a MOVE.
    toBeRemoved.clear();
    source = (MmoTable)comp;
    MmoTable.Model m = (MmoTable.Model)source.getModel();
    int[] rows = source.getSelectedRows();
    int col = source.getSelectedColumn();
    // With no selected row, or with column 0 selected, null is returned and nothing is exported.
    if(rows == null || rows.length == 0 || col < 1)
      return null;
    StringBuffer buff = new StringBuffer();
    // The gid column exports whole objects wrapped in a list element, so the importer can tell
    // objects from children by the list prefix.
    if(col == m.getGidCol())
      buff.append("<list>\n");
    // Rows are walked from last to first; importers insert each parsed child at index 0, which
    // brings back the original order.
    for(int i = rows.length - 1; i >= 0; --i) {
      MyMediaObject mmObj = m.getMMObject(rows[i]);
      if(col == m.getGidCol()) {
        // An object spans several rows, but only its first row serializes it, so each object is
        // written once; marks are set around toXML and removed again.
        if(m.isFirst(rows[i])) {
          mmObj.setAllMarked();
          buff.append(MmoXStream.getInstance().toXML(mmObj)).append("\n");
          mmObj.removeMarks();
        }
        continue;
      }
      MyMediaChild child = null;
      if(m.isPictGroupCol(col))
        child = m.getPicture(rows[i]);
      else if(m.isLfGroupCol(col))
        child = m.getLocalFile(rows[i]);
      else if(m.isWlGroupCol(col))
        child = m.getWebLink(rows[i]);
      if(child == null)
        continue;
      // A removal list is created for each object holding a child, even if nothing ends up queued
      // in it.
      if(toBeRemoved.get(mmObj) == null)
        toBeRemoved.put(mmObj, new ArrayList<MyMediaChild>());
      // Child columns export the child as XML; the value columns below export only non-empty
      // values, and a MOVE queues the child so its value can be cleared later.
      if(m.isMMChildCol(col)) {
        buff.append(MmoXStream.getInstance().toXML(child)).append("\n");
        if(currentAction == MOVE)
          toBeRemoved.get(mmObj).add(child);
        continue;
      }
      if(m.isInfoCol(col) && !Const.isEmpty(child.getInfo())) {
        buff.append(child.getInfo()).append("\n");
        if(currentAction == MOVE)
          toBeRemoved.get(mmObj).add(child);
        continue;
      }
      if(m.isQCol(col) && !Const.isEmpty(child.getQuality())) {
        buff.append(child.getQuality()).append("\n");
        if(currentAction == MOVE)
          toBeRemoved.get(mmObj).add(child);
        continue;
      }
      if(m.isDateCol(col) && child.getValidfrom() != null) {
        buff.append(Const.DF.format(child.getValidfrom())).append("\n");
        if(currentAction == MOVE)
          toBeRemoved.get(mmObj).add(child);
        continue;
      }
    }
    if(col == m.getGidCol())
      buff.append("</list>\n");
    // canImport and the importers compare the drop column against this remembered column.
    dragCol = col;
    // Repaints the selected range, from the first to the last selected row.
    m.fireTableRowsUpdated(rows[0], rows[rows.length - 1]);
    return new ClipTransferable(buff.toString());
  }
  public int getSourceActions(JComponent comp) {
    return COPY_OR_MOVE;
  }
  public boolean importData(TransferSupport support) {
    try {
      Component comp = support.getComponent();
      Transferable data = support.getTransferable();
      // Only tables and the tree are valid targets.
      if(!(comp instanceof MmoTable) && comp != MmoTree.getInstance())
        return false;
      // A paste with no earlier export treats the target as the source.
      if(source == null)
        source = (MmoTable)comp;
      // Text from the system clipboard is handed to the table's own clipboard insert.
      if(data instanceof ClipboardTransferable) {
        Object obj = data.getTransferData(DataFlavor.stringFlavor);
        if(obj instanceof String) {
          ((MmoTable)comp).insertFromClipboard();
          return true;
        }
      }
      // A file list is handled only as a non-empty drop; otherwise the method falls through to the
      // string flavor.
      if(support.isDataFlavorSupported(fileListFlavor)) {
          @SuppressWarnings("unchecked")
		List<File> fileList = (List<File>)data.getTransferData(fileListFlavor);          
          if(support.isDrop() && !fileList.isEmpty())
            return importFileList(support, fileList);
      }    
      String str = (String)data.getTransferData(DataFlavor.stringFlavor);
      // Whole objects may not be copied or moved back into the table they came from.
      if(str.startsWith("<list>") && comp == source) {
        MmoFrame.showError(Const.OBJECT_MOVE_COPY_ERR);
        return false;
      }
      // Another table or the tree as target is handled by the move helpers, which take their
      // position from the target's selection.
      if(comp == MmoTree.getInstance() || comp != source) {
        if(str.startsWith("<list>"))
          return moveObjectsTo(str, (MmoTable)comp);
        return moveChildrenTo(str, (MmoTable)comp);
      }
      int row = -1, col = -1;      
      boolean insert = false;
      // A drop uses the drop location; a paste uses the source table's selection and never
      // inserts.
      if(support.isDrop()) {
        JTable.DropLocation dl = (JTable.DropLocation)support.getDropLocation();
        row = dl.getRow();
        col = dl.getColumn(); 
        insert = dl.isInsertRow();       
      } else {
        row = source.getSelectedRow();
        col = source.getSelectedColumn();
      }
      if(row < 0 || col < 0)
        return false;
      MmoTable.Model m = (MmoTable.Model)source.getModel();
      MyMediaData mmData = m.getMMData();
      MyMediaObject mmObj = null;
      // Inserting past the last row, or before the first row of an object, adds to the object on
      // the previous row.
      if(insert && (row == m.getRowCount()
          || (row > 0 && m.isFirst(row)))) //insert before row => previous row
        mmObj = m.getMMObject(row - 1);
      else
        mmObj = m.getMMObject(row);
      MyMediaObject mmObjA = null, mmObjB = null;
      // For an unused row, mmObjA is the neighbour above and mmObjB the one below; row 0 has only
      // mmObjB.
      if(mmObj.isUnused()) {
        if(row == 0)
          mmObjB = mmObj;
        else {
          mmObjA = insert ? mmObj : m.getMMObject(row - 1);
          mmObjB = insert ? m.getMMObject(row) : mmObj;
        }
      }      
      // The index is relative to the object's first row: row 12 of an object starting at row 10
      // gives index 2.
      int index = 0;
      if(mmObj != null && !mmObj.isUnused())
        index = row - m.getRowNumber(mmObj);// the relative index      
      // Each line is tried as a child in XML; lines that fail to parse are kept as plain values,
      // and adding at index 0 reverses the exported order back.
      StringTokenizer stk = new StringTokenizer(str, "\n");
      List<MyMediaChild> childs = new ArrayList<MyMediaChild>();
      List<String> strings = new ArrayList<String>();
      while(stk.hasMoreTokens()) {
        String clip = stk.nextToken().trim();
        try {
          childs.add(0, (MyMediaChild)MmoXStream.getInstance().fromXML(clip));
        } catch(com.thoughtworks.xstream.io.StreamException se) {
          strings.add(clip);
        }
      }
      if(!childs.isEmpty()) {
        boolean submit = OptionsDlg.isSubmitClipNames();
        // The anchor child is found before any queued child is removed from its object.
        MyMediaChild afterThis = mmObj.getChild(index, insert, childs);
        if(currentAction == MOVE) {
          // On a MOVE of a child column, queued local files and web links leave their old objects;
          // taking one from a real object turns off submitting clip names.
          for(MyMediaObject keyObj : toBeRemoved.keySet())
            for(MyMediaChild child : toBeRemoved.get(keyObj))
              if(m.isMMChildCol(dragCol)) {
                if(child instanceof LocalFile)
                  mmData.removeChildFrom((LocalFile)child, keyObj);
                else
                  keyObj.removeWebLink((WebLink)child);
                if(!keyObj.isUnused())
                  submit = false;
              }
        }
        // Walks upward until mmObjA is a real object or an unused entry that has a file.
        while(row > 0 && (mmObjA == null || (mmObjA.isUnused()
          && ((Unused)mmObjA).getFile() == null))) {
          row--;
          mmObjA = m.getMMObject(row);
        }
        // At row 0 the search goes downward for mmObjB instead, skipping empty unused entries.
        if(row == 0 && (mmObjB == null 
            || (mmObjB.isUnused() 
            && ((Unused)mmObjB).getFile() == null)))
          while(row < m.getRowCount() - 1 
              && (mmObjB == null
              || (mmObjB.isUnused()
              && ((Unused)mmObjB).getFile() == null)))
            mmObjB = m.getMMObject(row++);
        // If both neighbours are the same object, only mmObjB is used.
        if(mmObjA == mmObjB)
          mmObjA = null;
        // An unused row takes only moved local files: after the upper unused neighbour (offset 1),
        // before the lower neighbour (offset 0), or else after the row itself.
        if(mmObj.isUnused()) {
          List<Unused> list = null;
          if(currentAction == MOVE && childs.get(0) instanceof LocalFile) {
            if(mmObjA != null && mmObjA.isUnused()) {
              list = mmData.addByUnused(childs, (Unused)mmObjA, false);
              m.insertBy(list, mmObjA, 1);
            } else if(mmObjB != null) {
              list = mmData.addByUnused(childs, (Unused)mmObjB, true);
              m.insertBy(list, mmObjB, 0);
            } else { // no unused neighbour: the files become new unused ones
              list = mmData.addByUnused(childs, (Unused)mmObj, false);
              m.insertBy(list, mmObj, 1);
            }
            // The first resulting unused entry becomes the anchor for the selection below.
            mmObj = list.get(0);
          } else {
            MmoFrame.showError(Const.DND_ERROR);
            return false;
          }
        } else
          mmData.addChildsAfter(mmObj, childs, afterThis, insert, submit);
      } else {
        if(strings.isEmpty()) 
          return false;
        // A value MOVE clears the old value only when source and target columns are of the same
        // kind.
        if(currentAction == MOVE) {
          for(MyMediaObject keyObj : toBeRemoved.keySet())
            for(MyMediaChild child : toBeRemoved.get(keyObj))
              if(m.isQCol(dragCol) && m.isQCol(col))
                child.setQuality(null);
              else if(m.isDateCol(dragCol) && m.isDateCol(col))
                child.setValidfrom(null);
              else if(m.isInfoCol(dragCol) && m.isInfoCol(col))
                child.setInfo(null);
          toBeRemoved.clear();
        }
        // Quality and date values are set only if every line is valid; info text is taken as it
        // is.
        if(m.isQCol(col) && containsOnlyQualityValues(strings))
          source.setQualities(strings, row, col);
        if(m.isDateCol(col) && containsOnlyDateValues(strings))
          source.setValidFroms(strings, row, col);
        if(m.isInfoCol(col))
          source.setInfos(strings, row, col);
      }
      m.setShouldBeSaved(true);
      m.fireTableDataChanged();
      // The selection starts at the holding object's row plus the relative index, or, for dropped
      // children, at the first inserted child.
      row = m.getRowNumber(mmObj);
      if(mmObj.isUnused() || !m.isMMChildCol(col) || childs.isEmpty())
        row += index; // index: relative to holding object row
      else
        row += mmObj.indexOf(childs.get(0)); 
      source.selectInterval(row, childs.isEmpty() 
        ? strings.size() : childs.size(), col);
      return true;
    } catch (ClassCastException e) {
    } catch(com.thoughtworks.xstream.io.StreamException se) {      
        MmoFrame.showError(Const.CLIP_ERROR);
    } catch(UnsupportedFlavorException e) {
        MmoFrame.showError(Const.CLIP_ERROR);        
    } catch(IOException ioEx) {
      MmoFrame.showException(ioEx);
    }
    return false;
  }
  /**
   * An empty list counts as valid, since the loop never fails.
   */
  private boolean containsOnlyQualityValues(List<String> strings) {
    for(String s : strings)
      if(!MyMediaChild.Q_VALUES.contains(s))
        return false;
    return true;
  }
  /**
   * A value counts as a date only if Const.DF parses it; an empty list passes.
   */
  private boolean containsOnlyDateValues(List<String> strings) {
    for(String s : strings)
      try {
        Const.DF.parse(s);
      } catch(ParseException pe) {
        return false;
      }
    return true;
  }
  protected boolean moveChildrenTo(String str, MmoTable target) {
    // Only a different table can receive the children.
    if(target == null || target == source)
      return false;
    StringTokenizer stk = new StringTokenizer(str, "\n");
    List<MyMediaChild> childs = new ArrayList<MyMediaChild>();
    List<String> strings = new ArrayList<String>();
    while(stk.hasMoreTokens()) {
      String clip = stk.nextToken().trim();
      try {
        childs.add(0, (MyMediaChild)MmoXStream.getInstance().fromXML(clip));
      } catch(com.thoughtworks.xstream.io.StreamException se) {
        strings.add(clip);
      }
    }
    MyMediaData mmd = target.getMyMediaData();
    MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(
      Cursor.WAIT_CURSOR));
    try {
      MmoTable.Model m = (MmoTable.Model)target.getModel();      
      // The target position comes from the target's selection, not from a drop location.
      int row = target.getSelectedRow();
      int col = target.getSelectedColumn();
      MyMediaObject mmObj1 = row >= 0 ? m.getMMObject(row) : null;
      // On a MOVE, local files always leave their source object, while a web link leaves only when
      // a real target object is selected; value moves clear the old value if the column kinds
      // match.
      if(currentAction == MOVE) {
        MmoTable.Model mdl = (MmoTable.Model)source.getModel();  
        for(MyMediaObject keyObj : toBeRemoved.keySet())
          for(MyMediaChild child : toBeRemoved.get(keyObj))
            if(mdl.isMMChildCol(dragCol)) {
              if(child instanceof LocalFile) 
                source.getMyMediaData().removeChildFrom((LocalFile)child, keyObj);
              // a web link leaves only for an object that takes it
              else if(col >= 0 && mmObj1 != null && !mmObj1.isUnused())
                keyObj.removeWebLink((WebLink)child);
            }
            else if(mdl.isQCol(dragCol) && m.isQCol(col))
              child.setQuality(null);
            else if(mdl.isDateCol(dragCol) && m.isDateCol(col))
              child.setValidfrom(null);
            else if(mdl.isInfoCol(dragCol) && m.isInfoCol(col))
              child.setInfo(null);
        toBeRemoved.clear();
        ((MmoTable.Model)source.getModel()).fireTableDataChanged();    
        source.setShouldBeSaved(true);
      }
      // Local files are resolved against the source folder and given a unique name in the target
      // folder; they are renamed only on a MOVE when no source object still uses the file,
      // otherwise they are copied.
      for(MyMediaChild child : childs)
        if(child instanceof LocalFile) {
          File file = new File(source.getMyMediaData().getDirPath(),
            ((LocalFile)child).getFilename());
          File newFile = mmd.findUniqueFile(file.getName());
          // a rename that fails, as to another drive, copies
          if(!(currentAction == MOVE 
              && Const.isEmptyList(source.getMyMediaData().getObjects(file))
              && file.renameTo(newFile)))
            copyFile(file, newFile);
          ((LocalFile)child).setFile(newFile);
          ((LocalFile)child).setFilename(newFile.getName());
        }      
      // Without a selected cell, nothing is added to an object.
      if(col >= 0 && mmObj1 != null) {
        int index = row - m.getRowNumber(mmObj1);
        // Children dropped on an unused row go to the value path as well, which returns false when
        // there are no plain lines.
        if(childs.isEmpty() || mmObj1.isUnused()) {
          if(strings.isEmpty())
            return false;
          if(m.isQCol(col))
            target.setQualities(strings, row, col);
          else if(m.isDateCol(col))
            target.setValidFroms(strings, row, col);
          else if(m.isInfoCol(col))
            target.setInfos(strings, row, col);
          else
            return false;
        } else {
          MyMediaChild mmc = mmObj1.getChild(index, false, childs);
          mmd.addChildsAfter(mmObj1, childs, mmc, false, false);
        }
      }
      // Unused entries are refreshed before the table is told its data changed.
      mmd.refreshUnused();
      m.fireTableDataChanged();
      m.setShouldBeSaved(true);
      // The selection covers as many rows as there were children, or values if there were none.
      int size = childs.isEmpty() ? strings.size() : childs.size();
      target.selectInterval(row, size, col);
      target.scrollRectToVisible(new Rectangle(0, row * target.getRowHeight(), 
        10, size * target.getRowHeight()));
      return true;
    } finally {
      MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(
        Cursor.DEFAULT_CURSOR));        
    }
  }
  protected boolean moveObjectsTo(String str, MmoTable target) {
    // Whole objects are accepted only by a table other than the source.
    if(target == null || target == source)
      return false;
    MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(
      Cursor.WAIT_CURSOR));
    try {    
      MyMediaData mmd = target.getMyMediaData();
      MmoTable.Model m = (MmoTable.Model)target.getModel();
      String mediaobject = mmd.getDefinition().getMediaobject();
      @SuppressWarnings("unchecked")
	List<MyMediaObject> list = (List<MyMediaObject>)MmoXStream
        .getInstance().fromXML(str);
      boolean changed = false;
      for(MyMediaObject mmObj : list) {
        // An object whose alias differs from the target's media object type is reported and
        // skipped.
        if(mediaobject != null && !mediaobject.equals(mmObj.getAlias()))
          MmoFrame.showError(Const.TYPE_ERR.replaceFirst("@1", mmObj.getAlias()
            + " " + mmObj.getGid()).replaceFirst("@2", mediaobject));
        else {
          // File paths are resolved against the source folder before the object leaves the source
          // data.
          mmObj.initFiles(source.getMyMediaData().getDirPath());
          if(currentAction == MOVE)
            source.getMyMediaData().remove(mmObj);
          // Each file gets a unique name in the target folder; the same rename-or-copy rule as for
          // children applies.
          for(File file : mmObj.getAllFiles()) {
            File newFile = mmd.findUniqueFile(file.getName());            
            LocalFile lf = mmObj.getLocalFile(file);
            if(!(currentAction == MOVE 
                && Const.isEmptyList(source.getMyMediaData().getObjects(file))
                && file.renameTo(newFile)))
              copyFile(file, newFile);
            lf.setFile(newFile);
            lf.setFilename(newFile.getName());
          }
          mmd.addObject(mmObj);
          changed = true;
        }
      }
      m.fireTableDataChanged();
      if(changed)
        target.setShouldBeSaved(true);
      target.clearSelection();
      if(currentAction == MOVE) {
        ((MmoTable.Model)source.getModel()).fireTableDataChanged();    
        source.setShouldBeSaved(true);  
      }
      // Rows are looked up by gid after the refresh, and each taken object's rows are selected and
      // scrolled into view.
      for(MyMediaObject mmObj1 : list) {
        int row = m.getRowNumber(mmObj1.getGid());
        if(row < 0) // not taken for its type
          continue;
        mmObj1 = m.getMMObject(row);
        target.selectInterval(row, mmObj1.size(), m.getGidCol());
        target.scrollRectToVisible(new Rectangle(0, row * target.getRowHeight(), 
          10, mmObj1.size() * target.getRowHeight()));
      }
      return true;
    } finally {
      MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(
        Cursor.DEFAULT_CURSOR));        
    }
  }  
  /**
   * Copies one byte at a time through buffered streams; failures are shown to the user, not
   * thrown, so callers check the result by whether the file exists.
   */
  private static void copyFile(File src, File dest) {
    try (BufferedInputStream bis = new BufferedInputStream(
        new FileInputStream(src));
      BufferedOutputStream bos = new BufferedOutputStream(
        new FileOutputStream(dest))) {
      try {
        int b = 0;
        while((b = bis.read()) >= 0)
          bos.write(b);
      } catch(IOException ioe) {
        MmoFrame.showException(ioe);
      }
    } catch(IOException e) {
      MmoFrame.showException(e);
    }
  }
  private boolean importFileList(TransferSupport support, List<File> fileList) {
    JTable.DropLocation dl = (JTable.DropLocation)support.getDropLocation();
    int row = dl.getRow(); 
    int col = dl.getColumn(); 
    boolean insert = dl.isInsertRow();
    MmoTable table = (MmoTable)support.getComponent();
    MmoTable.Model m = (MmoTable.Model)table.getModel();
    // Only a drop on a valid cell of the picture column takes files.
    if(row >= 0 && col >= 0 && col == m.getPictCol()) {
      MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(
        Cursor.WAIT_CURSOR));
      for(File f : fileList)
        try {
          // The extension is the text after the last dot; with no dot, or a dot at the end, it
          // stays empty. For "photo.JPG", d is 5, ext is "JPG" and the base name is "photo".
          String fileName = f.getName(), ext = "";         
          int d = fileName.lastIndexOf('.');
          if(d < 0) d = fileName.length();         
          // With no slash in the name, s is -1 and the base name starts at position 0.
          int s = fileName.lastIndexOf('/');
          if(d < fileName.length()-1)
            ext = fileName.substring(d + 1);     
          // Extension and base name are URL-decoded using the Cp1252 charset.
          ext = URLDecoder.decode(ext, "Cp1252");
          fileName = URLDecoder.decode(fileName.substring(s + 1, d), "Cp1252");          
          // A BMP is rewritten as GIF or JPG only when the drop also offers an image; a name
          // without an extension gets jpg.
          boolean isBmp = ext.equalsIgnoreCase("bmp") 
            && support.isDataFlavorSupported(imgFlavor);
          if(isBmp)
            ext = OptionsDlg.isSaveAsGif() ? "gif" : "jpg";
          else if(ext.length() == 0)
            ext = "jpg"; // default extension
          MyMediaData mmData = m.getMMData();
          // The folder path is joined without a separator, so it has to end with one.
          File file = new File(mmData.getDirPath() + fileName + '.' + ext);
          // A file dropped onto its own place in the folder is refused.
          if(file.equals(f)) {
            MmoFrame.showError("<html>Die Datei <b>" + f.getName() 
              + "</b> ist bereits in diesem Ordner!");
            return false;
          }
          // Tries name.ext, then name_1.ext, name_2.ext and so on until a name is free.
          for(int i = 1;;) { // find unique file name
            if(!file.exists()) {
              if(isBmp)
                importBmp(support, file);
              else
                copyFile(f, file);
              // A failed copy or image write leaves no file, and the import stops with false.
              if(!file.exists()) // nothing was written
                return false;
              Picture pict = new Picture();
              pict.setFile(file);
              pict.setFilename(file.getName());
              int index = 0;
              MyMediaObject mmObj = m.getMMObject(row);
              // A row past all objects gets a new unused object holding the picture.
              if(mmObj == null) { // append as unused
                mmObj = new Unused();
                mmObj.addPicture(pict);
                mmData.addObject(mmObj);
              } else {
                // An insert before the first row of a real object goes to the previous object.
                if(insert && row > 0 && m.isFirst(row)
                    && !mmObj.isUnused()) //preceding object
                  mmObj = m.getMMObject(row - 1);
                List<MyMediaChild> childs = Arrays.asList(new MyMediaChild[] { pict });
                if(mmObj.isUnused()) {
                  List<Unused> list = mmData.addByUnused(childs, (Unused)mmObj, true);
                  m.insertBy(list, mmObj, insert && row > 0 ? 1 : 0);
                } else {
                  index = row - m.getRowNumber(mmObj);
                  // A picture at the top of an object gets the default valid-from date from the
                  // options.
                  if(index == 0)
                    pict.setValidfrom(OptionsDlg.getValidfrom());  
                  MyMediaChild afterThis = mmObj.getChild(index, insert, childs);
                  mmData.addChildsAfter(mmObj, childs, afterThis, 
                    insert, OptionsDlg.isSubmitClipNames());
                }
              }
              m.setShouldBeSaved(true);
              m.fireTableDataChanged();                  
              // An unused entry may have been split or replaced, so it is found again by its file
              // before selecting.
              if(mmObj.isUnused()) // find the correct row
                mmObj = mmData.getObjects(pict.getFile()).get(0);
              row = m.getRowNumber(mmObj) + index;
              table.selectInterval(row, 1, col);
              break;
            }
            file = new File(mmData.getDirPath() + fileName + '_' + (i++) + "." + ext);
          }          
        } catch(Exception e) {
          MmoFrame.showException(e);
          e.printStackTrace();
          return false;
        } finally {
          MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(
            Cursor.DEFAULT_CURSOR));        
        }
      return true;
    }
    return false;
  }  
  private void importBmp(TransferSupport support, File file) {
    try {
      // Only a BufferedImage from the image flavor is written; the format follows the same GIF
      // option used for the file name.
      Object obj = support.getTransferable().getTransferData(imgFlavor);
      if(!(obj instanceof BufferedImage))
        return;
      BufferedImage img = (BufferedImage)obj;
      if(OptionsDlg.isSaveAsGif())
        ImageIO.write(img, "gif", file);
      else
        ImageIO.write(img, "jpg", file);
      img.flush();
    } catch(Exception e) {
      MmoFrame.showException(e);
      e.printStackTrace();
    }    
  }
  /**
   * Returns a filtered copy of the image in which pixels matching the color's RGB, whatever their
   * alpha, become fully transparent.
   */
  public static Image makeColorTransparent(Image img, final Color color) {
    ImageFilter filter = new RGBImageFilter() {
      // Alpha is forced to full on both sides, so only RGB is compared: red gives 0xFFFF0000, and
      // a pixel 0x80FF0000 matches and becomes 0x00FF0000.
      public int markerRGB = color.getRGB() | 0xFF000000;    
      public final int filterRGB(int x, int y, int rgb) {
        if ((rgb | 0xFF000000) == markerRGB) 
          return 0x00FFFFFF & rgb; // = transparent pixel
        return rgb;
      }
    }; 
    ImageProducer ip = new FilteredImageSource(img.getSource(), filter);
    return Toolkit.getDefaultToolkit().createImage(ip);
  }   
  
  /**
   * The action of the last export, compared against MOVE at import time.
   */
  private int currentAction;
  /**
   * The table that started the last export, or the first target of a paste with no export.
   */
  private MmoTable source;
  /**
   * The column of the last export.
   */
  private int dragCol;
  /**
   * For each source object, the children to remove or clear once a MOVE lands.
   */
  private Map<MyMediaObject, List<MyMediaChild>> toBeRemoved = 
    new HashMap<MyMediaObject, List<MyMediaChild>>();
}
