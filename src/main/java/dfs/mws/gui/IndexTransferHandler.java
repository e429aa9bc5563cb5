/*
 * Lets the user reorder nodes in MwsTree by drag and drop while keeping the underlying lists in
 * the same order. createTransferable records the dragged node's parent in a shared field and
 * transfers only its child index. canImport accepts drops only among that parent's children, and
 * importData moves the tree node. It then applies the same move to the SearchFor list of the
 * parent engine, or to the index's engine list when the parent is not an engine, and enables
 * saving.
 */
package dfs.mws.gui;

import dfs.mws.MwsFrame;
import dfs.mws.model.SearchEngine;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class IndexTransferHandler extends TransferHandler {

    /**
     * Shared by the tree; the parent field links the drag start to the drop that follows.
     */
    static IndexTransferHandler instance = new IndexTransferHandler();

    private DefaultMutableTreeNode parent;

    @Override
    protected Transferable createTransferable(JComponent c) {
        TreePath path = ((JTree) c).getSelectionPath();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        // Recorded for canImport and importData; assumes a selected node that has a parent.
        parent = (DefaultMutableTreeNode) node.getParent();
        return new IndexTransferable(parent.getIndex(node));
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Moving is the only action offered; copying a node is never possible.
        return MOVE;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)
                || !support.isDrop()) {
            return false;
        }
        JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
        TreePath path = dl.getPath();
        // get the sibling relationship
        // siblings are nodes which belong to the same parent
        // sibling of parent --> false
        if (path != null
                && path.getLastPathComponent() == parent) {
            return true;
        }
        return false;
    }

    @Override
    public boolean importData(TransferSupport support) {
        JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();
        Transferable data = support.getTransferable();
        try {
            if (data.getTransferDataFlavors()[0].equals(DataFlavor.stringFlavor)) {
                int oldIndex = (Integer) data.getTransferData(DataFlavor.stringFlavor);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getChildAt(oldIndex);
                // A drop onto the parent node has index -1 and is treated as a move to the front.
                int newIndex = dl.getChildIndex();
                if (newIndex < 0) {
                    newIndex = 0;
                }
                // The drop index counts the dragged node itself, so a move down goes one lower.
                // Example: in [A,B,C,D], dragging A (0) before D gives index 3, lowered to 2;
                // removing A leaves [B,C,D], and inserting at 2 gives [B,C,A,D].
                if (oldIndex < newIndex) {
                    newIndex--;
                }
                if (oldIndex != newIndex) {
                    parent.remove(node);
                    // The insert position is kept within the child count after removal.
                    parent.insert(node, Math.min(newIndex, parent.getChildCount()));
                    DefaultTreeModel m = (DefaultTreeModel) MwsTree.getInstance().getModel();
                    // The tree is told the parent's children changed, and the moved node is
                    // selected again.
                    m.nodeStructureChanged(parent);
                    MwsTree.getInstance().setSelectionPath(new TreePath(m.getPathToRoot(node)));
                    // The model list is changed with the same old and new indices, so its order
                    // stays in step with the tree.
                    if (parent.getUserObject() instanceof SearchEngine) {
                        SearchEngine se = (SearchEngine) parent.getUserObject();
                        SearchEngine.SearchFor sf = se.getSearchForList().remove(oldIndex);
                        se.getSearchForList().add(newIndex, sf);
                    } else {
                        SearchEngine se = MwsTree.MWS_INDEX.getSearchEngines().remove(oldIndex);
                        MwsTree.MWS_INDEX.getSearchEngines().add(newIndex, se);
                    }
                } else {
                    return false;
                }
            }
        } catch (UnsupportedFlavorException ufe) {
            ufe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Clearing the parent means no later drop matches until a new drag begins.
            parent = null;
        }
        MwsFrame.setSaveEnabled(true);
        return true;
    }
}
