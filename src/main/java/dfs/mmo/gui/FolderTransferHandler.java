/*
 * Handles drag and drop on the folder tree. A drag exports the selected node's folder path. A drop
 * either moves a folder among its siblings, merges one archive's objects into another, or, for
 * string data, hands media objects or clip lines to ClipTransferHandler. canImport classifies the
 * drop by the transferable's first flavor and checks the target node; importData repeats that
 * check, shows a wait cursor, makes the change and resets the cursor in its finally block. A
 * reorder ends by refreshing and saving the media index, and a merge by saving the visible table.
 */
package dfs.mmo.gui;

import com.thoughtworks.xstream.io.StreamException;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.MmoXStream;
import dfs.mmo.model.LocalFile;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;
import dfs.mmo.model.MyMediaObject;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FolderTransferHandler extends TransferHandler
{
  /**
   * Shared instance; the handler keeps no state of its own.
   */
  static FolderTransferHandler instance = new FolderTransferHandler();
  
  @Override
  protected Transferable createTransferable(JComponent c)
  {
    // Definition nodes export their folder path and String nodes their own text; any other node
    // returns null, so no drag starts.
    TreePath path = ((JTree)c).getSelectionPath();
    Object userObj = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
    if (userObj instanceof MyMediaDefinition)
      return new FolderTransferable(((MyMediaDefinition)userObj).getFolderpath());
    else if (userObj instanceof String)
      return new FolderTransferable((String)userObj);
    else
      return null;
  }

  public int getSourceActions(JComponent c)
  {
      // Only moves are offered, so a folder can never be copied through this handler.
      return MOVE;
  }

  @Override
  public boolean canImport(TransferSupport support)
  {
    if (!support.isDataFlavorSupported(FolderTransferable.FLAVOR) &&
        !support.isDataFlavorSupported(DataFlavor.stringFlavor))
        return false;
    if (!support.isDrop())
      return false;
    JTree.DropLocation dl = (JTree.DropLocation)support.getDropLocation();
    TreePath path = dl.getPath();
    if (path == null)
      return false;
    Transferable data = support.getTransferable();
    try 
    {
      // The branch is chosen by the transferable's first flavor only, even when both flavors are
      // supported.
      if (data.getTransferDataFlavors()[0].equals(FolderTransferable.FLAVOR))
      {
        String folder = (String)data.getTransferData(FolderTransferable.FLAVOR);
        MyMediaDefinition mmDef = MyMediaIndex.INSTANCE.findDefinition(folder);
        // A folder with no definition may only be dropped on the tree root, which is a path of one
        // node.
        if (mmDef == null)
        {
          if (path.getPathCount() == 1)
            return true;
          else
            return false;
        }
        DefaultMutableTreeNode target = (DefaultMutableTreeNode)dl.getPath().getLastPathComponent();
        Object userObj = target.getUserObject();
        // A drop onto another definition is a merge. It is allowed when either side has no media
        // object or both have the same one.
        if (mmDef != null && mmDef != userObj && userObj instanceof MyMediaDefinition)
        {
          MyMediaDefinition targetDef = (MyMediaDefinition)userObj;
          if (mmDef.getMediaobject() == null || targetDef.getMediaobject() == null || mmDef.getMediaobject().equals(targetDef.getMediaobject()))
            return true;
        }
        // Otherwise it is a reorder, valid only within the same super folder. A folder without one
        // must go onto another top-level definition or the root; any other folder must go onto a
        // sibling definition or its super folder's String node.
        String superFolder = mmDef.getSuperFolder();
        if (superFolder == null)
        {
          if (userObj instanceof MyMediaDefinition)
          {
            if (((MyMediaDefinition)userObj).getSuperFolder() == null)
              return true;
            else
              return false;
          }
          else
          {
            if (path.getPathCount() == 1)
              return true;
            else
              return false;
          }
        }
        else
        {
          if (userObj instanceof MyMediaDefinition)
            return superFolder.equals(((MyMediaDefinition)userObj).getSuperFolder());
          return superFolder.equals(userObj);
        }
      }
      else if (data.getTransferDataFlavors()[0].equals(DataFlavor.stringFlavor))
      {
        Object userObj = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        // String data may only be dropped on a definition node.
        if (!(userObj instanceof MyMediaDefinition))
          return false;
        MyMediaDefinition mmDef = (MyMediaDefinition)userObj;
        String mediaobject = mmDef.getMediaobject();
        String str = (String)data.getTransferData(DataFlavor.stringFlavor);
        // An XML list of media objects is accepted when the definition has no media object or
        // every object's alias matches it; an empty list passes.
        if (str.startsWith("<list>"))
        {
          @SuppressWarnings("unchecked")
          List<MyMediaObject> list = (List<MyMediaObject>)MmoXStream.getInstance().fromXML(str);
          for (MyMediaObject mmObj : list)
            if (mediaobject != null && !mediaobject.equals(mmObj.getAlias()))
              return false;
          return true;
        }
        else
        {
          // Otherwise only the first line is parsed, with empty lines skipped and the line
          // trimmed. The drop is allowed only if it yields a LocalFile, and XML that cannot be
          // parsed rejects it.
          StringTokenizer stk = new StringTokenizer(str, "\n");
          if (!stk.hasMoreTokens())
            return false;
          String clip = stk.nextToken().trim();
          try
          {
            Object obj = MmoXStream.getInstance().fromXML(clip);
            return  obj instanceof LocalFile;
          }
          catch (StreamException se)
          {
            return false;
          }
        }
      }
      return false;
    }
    catch (UnsupportedFlavorException ufe)
    {
      // Read failures reject the drop instead of passing the exception on.
      ufe.printStackTrace();
      return false;
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      return false;
    }
  }

  @Override
  public boolean importData(TransferSupport support)
  {
    // Checks again before changing anything, so every branch below can rely on the canImport
    // rules.
    if (!canImport(support))
        return false;
    // The finally block resets this cursor on every exit, including the early return after a
    // merge.
    MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    JTree.DropLocation dl = (JTree.DropLocation)support.getDropLocation();
    DefaultMutableTreeNode last = (DefaultMutableTreeNode)dl.getPath().getLastPathComponent();
    Transferable data = support.getTransferable();
    try 
    {
      if (data.getTransferDataFlavors()[0].equals(FolderTransferable.FLAVOR))
      {
        String folder = (String)data.getTransferData(FolderTransferable.FLAVOR);
        MyMediaDefinition mmDef = MyMediaIndex.INSTANCE.findDefinition(folder);
        // Without a definition the folder is a main folder node, looked up by its path.
        DefaultMutableTreeNode node = mmDef != null ? MmoTree.getInstance().getNodeToDef(mmDef) : MmoTree.getInstance().getNodeToMainFolder(folder);
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
        // Archive zusammenführen
        DefaultMutableTreeNode target = (DefaultMutableTreeNode)dl.getPath().getLastPathComponent();
        if (mmDef != null && target.getUserObject() instanceof MyMediaDefinition && mmDef != target.getUserObject())
        {
          MyMediaDefinition targetDef = (MyMediaDefinition)target.getUserObject();
          // The same merge condition as in canImport; the user must confirm before anything is
          // moved.
          if (mmDef != null && (mmDef.getMediaobject() == null || targetDef.getMediaobject() == null || mmDef.getMediaobject().equals(targetDef.getMediaobject())))
          {
            if (MmoFrame.confirmAction(Const.MERGE_ARCIVES, Const.WANT_MERGE_ARCIVES))
            {
              // The source data comes from the currently visible table and the target data from
              // the drop node's table.
              final MyMediaData mmd = MmoTree.getVisibleTable().getMyMediaData();
              final MyMediaData targetMmd = MmoTree.getMmoTableToNode(target).getMyMediaData();
              WaitDlg.start(Const.MERGE_ARCIVES, new Runnable()
              {
                @Override
                public void run()
                {
                  // Progress is the percentage of objects moved: 4 objects give 25, 50, 75, 100.
                  // An empty archive skips the loop and its division.
                  int size = mmd.getObjects().size();
                  int count = 0;
                  for (MyMediaObject mmObj : mmd.getObjects())
                  {
                    mmd.moveObjectTo(mmObj, targetMmd);
                    count++;
                    WaitDlg.setValue(count * 100 / size);
                  }
                  if (OptionsDlg.getOptions().isSortByValidfrom())
                    targetMmd.sortByValidFrom();
                  WaitDlg.close();
                  // Once all objects are moved, the source node and its directory are removed, and
                  // the target is selected, refreshed and saved.
                  MmoTree.removeNode(node);
                  // Verzeichnis löschen
                  Const.deleteRecursive(new File(mmd.getDirPath()));
                  MmoTree.selectPath(MmoTree.getInstance().getPathToNode(target));
                  MmoTable.Model m = (MmoTable.Model)MmoTree.getVisibleTable().getModel();
                  m.fireTableDataChanged();
                  MmoTree.saveVisibleTable();
                }
              });
              // Returns right after handing the work to WaitDlg.start.
              return true;
            }
            else
              return false;
          }
        }
        // A drop between children gives a child index. A drop onto a node gives -1, so that node's
        // position in the parent is used, or 0 if it is not a child of parent.
        int index = dl.getChildIndex();
        if (index < 0)
          index = parent.getIndex(last);
        if (index < 0)
          index = 0;
        // Within the same parent, removing the node first shifts later children up by one, so
        // moving from index 1 to index 4 inserts at 3.
        if (last == parent && parent.getIndex(node) < index)
          index--;
        parent.remove(node);
        // Clamped, so an index past the end appends the node.
        parent.insert(node, Math.min(index, parent.getChildCount()));
        DefaultTreeModel m = (DefaultTreeModel)MmoTree.getInstance().getModel();
        // Selection listening is off while the structure is reloaded and the moved node is
        // selected again.
        MmoTree.getInstance().setListenSelection(false);
        m.nodeStructureChanged(parent);
        if (mmDef != null)
          MmoTree.getInstance().selectDefinition(mmDef);
        else
          MmoTree.getInstance().setSelectionPath(new TreePath(new Object[] {parent,node}));
        MmoTree.getInstance().setListenSelection(true);
        // The media index is refreshed and saved after the tree order changes.
        MmoTree.refreshMyMediaIndex();
        MmoFrame.saveMyMediaIndex();
        return true;
      }
      else if (data.getTransferDataFlavors()[0].equals(DataFlavor.stringFlavor))
      {
        String str = (String)data.getTransferData(DataFlavor.stringFlavor);
        // The drop node's table receives the objects or the clip children.
        MmoTable target = MmoTree.getMmoTableToNode(last);
        if (str.startsWith("<list>"))
          return ClipTransferHandler.instance.moveObjectsTo(str, target);
        else
          return ClipTransferHandler.instance.moveChildrenTo(str, target);
      }
      return true;
    }
    catch (UnsupportedFlavorException ufe)
    {
      // Errors are shown to the user, and true is still returned.
      MmoFrame.showException(ufe);
      return true;
    }
    catch (IOException ioe)
    {
      MmoFrame.showException(ioe);
      return true;
    }
    finally
    {
      MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }
  
}
