/*
 * Builds the one Swing tree that lists media folders from the loaded index and keeps it in step
 * with that index and the per-folder tables. getInstance reads the index XML before the tree is
 * built, because createRoot reads MyMediaIndex.INSTANCE. Top-level nodes are either folder nodes
 * that group definitions or leaves that hold a MyMediaDefinition directly. A leaf's table is built
 * lazily when the leaf is first selected or looked up, and is then cached in a static map keyed by
 * node. That map and the selected node are static and shared with the static helpers, while the
 * column-width map belongs to the instance. Adding or removing folders updates the index, the
 * model and the cache together, and then saves the index.
 */
package dfs.mmo.gui;

import com.thoughtworks.xstream.io.StreamException;

import dfs.mmo.Const;
import dfs.mmo.DomParser;
import dfs.mmo.MmoFrame;
import dfs.mmo.MmoXStream;
import dfs.mmo.model.DataBase;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Singleton tree; the static helpers reach the component through instance, so getInstance must
 * have run before any of them is called.
 */
public class MmoTree extends JTree {
    /**
     * Assigned once by getInstance and dereferenced by static methods such as selectPath,
     * removeNode and createTable.
     */
    private static MmoTree       instance;

    /**
     * Node last taken by the selection listener or set by addFolder; it may be a folder node with
     * no table, and it is null when nothing is selected.
     */
    private static DefaultMutableTreeNode selectedNode;

    // collections of folder nodes, each folder node knows its table
    private static Map<DefaultMutableTreeNode, MmoTable> tableMap = new HashMap<DefaultMutableTreeNode, MmoTable>();

    // TreeSelection unterdrücken
    private boolean                           listenSelection = true;

    /**
     * While false, the selection listener returns at once, so selection changes made by code
     * neither clear the display nor load tables.
     */
    public void setListenSelection(boolean listenSelection) {
        this.listenSelection = listenSelection;
    }

    // column widths per folder path
    private Map<String, List<Integer>>        columnWidthsMap = new HashMap<String, List<Integer>>();

    // ------------------------------------------------
    // Instance
    // ------------------------------------------------

    public static MmoTree getInstance() {
        // Later calls return the cached tree; the index is loaded only on the first call.
        if (instance != null) {
            return instance;
        }
        // The parsed object replaces the global index that createRoot reads below.
        try (BufferedInputStream bin = new BufferedInputStream(new FileInputStream(MyMediaIndex.MYMEDIA_PATH + Const.MMINDEX_FILE))) {
            MyMediaIndex.INSTANCE = (MyMediaIndex) MmoXStream.getInstance().fromXML(bin);
        } catch (StreamException se) {
            // A file that cannot be parsed leaves an empty index in memory.
            MyMediaIndex.INSTANCE = new MyMediaIndex();
            // An empty file (its cause text contains "input contained no data") skips the warning;
            // otherwise the user is warned, and if showWarning returns false the program exits.
            if (String.valueOf(se.getCause()).indexOf("input contained no data") < 0
                    && !MmoFrame.showWarning(
                            Const.INVALID_XML.replaceFirst("@", Const.MMINDEX_FILE))) {
                System.exit(0);
            }
            else {
                // Reached for an empty file or an accepted warning: the empty index is written
                // back so that the next start parses cleanly.
                MmoXStream.toXML(MyMediaIndex.INSTANCE, MyMediaIndex.MYMEDIA_PATH + Const.MMINDEX_FILE);
            }
        } catch (FileNotFoundException ex) {
            // stop this exception from showing up
            MyMediaIndex.INSTANCE = new MyMediaIndex();
            // A missing index file is not an error; the empty index is kept, nothing is written
            // here, and isNew reports the first run.
            newFlag = true;
        } catch (Exception ex) {
            // Any other failure is shown to the user, and the tree is built from an empty index.
            MmoFrame.showException(ex);
            MyMediaIndex.INSTANCE = new MyMediaIndex();
        }

        // The constructor calls createRoot, which reads MyMediaIndex.INSTANCE, so this must follow
        // the loading above.
        instance = new MmoTree();
        return instance;
    }

    public static DefaultMutableTreeNode getSelectedNode() {
        return selectedNode;
    }

    /**
     * Returns the map's live key set, so it changes with later additions and removals, and it
     * holds only nodes whose table has been built.
     */
    public static Set<DefaultMutableTreeNode> getAllTableNodes() {
        return tableMap.keySet();
    }

    /**
     * Builds the table on a cache miss; when createTable returns null nothing is cached, so the
     * next call tries to load again.
     */
    public static MmoTable getMmoTableToNode(DefaultMutableTreeNode node) {
        return tableMap.containsKey(node) ? tableMap.get(node) : createTable(node);
    }

    public static boolean isMmoTableInitialized(DefaultMutableTreeNode node) {
        return tableMap.containsKey(node);
    }

    private MmoTree() {
        super(createRoot());
        // The selection listener reads a single path, so only one node can be selected at a time.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setShowsRootHandles(true);
        // The root is an empty-string node that is never shown; its children appear as the top
        // level.
        setRootVisible(false);
        setRowHeight(18);
        setDragEnabled(true);
        setTransferHandler(FolderTransferHandler.instance);
        setDropMode(DropMode.ON_OR_INSERT);

        // Renderer zuweisen
        setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                    boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                // Nodes that allow children are folder nodes; definition leaves are created with
                // allowsChildren set to false.
                if (node.getAllowsChildren()) {
                    setIcon(Const.createIcon("mymedia"));
                    String str = value.toString();
                    // Long Windows-style paths are shortened to the drive, "\..." and the last
                    // segment; for example "C:\media\films\2020" shows as "C:\...\2020", while
                    // "C:\media" has one backslash and stays unchanged.
                    if (str.indexOf(":\\") > 0 && str.indexOf('\\') < str.lastIndexOf('\\')) {
                        setText(str.substring(0, str.indexOf('\\')) + "\\..." + str.substring(str.lastIndexOf('\\')));
                    }
                }
                else {
                    // The icon name comes from the definition's media object, with "gid" as the
                    // fallback when none is set.
                    MyMediaDefinition mmDef = (MyMediaDefinition) node.getUserObject();
                    ImageIcon icon = Const
                            .createIcon(mmDef.getMediaobject() != null ? mmDef.getMediaobject() : "gid");
                    setIcon(icon);
                }
                return this;
            }
        });

        // Listener bei Auswahl
        addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent ev) {
                if (!listenSelection) {
                    return;
                }
                // Ausgabe löschen
                MmoFrame.clearShowArea();
                MmoFrame.showTable(null);

                DefaultMutableTreeNode oldSelected = selectedNode;
                TreePath path = getSelectionPath();
                // A cleared selection or a folder node is recorded as the selection without any
                // table being loaded.
                if (path == null || ((TreeNode) path.getLastPathComponent()).getAllowsChildren()) {
                    selectedNode = path != null ? (DefaultMutableTreeNode) path.getLastPathComponent() : null;
                    MmoFrame.refreshStatusBar();
                    return;
                }

                selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                // On a cache miss this parses the data file now, which can show warnings to the
                // user.
                MmoTable table = getMmoTableToNode(selectedNode);
                // The load failed or was declined, so the previous node is restored; setting the
                // path fires this listener again for that restored path.
                if (table == null) {
                    selectedNode = oldSelected;
                    if (selectedNode == null) {
                        setSelectionPath(null);
                    }
                    else {
                        setSelectionPath(new TreePath(((DefaultTreeModel) getModel()).getPathToRoot(selectedNode)));
                    }
                    return;
                }

                // A wait cursor is shown while the table is filtered and shown, and is reset at
                // the end.
                MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                table.filter();
                MmoFrame.showTable(table);
                TableToolbar.enableSaveBtn();
                // The DATE toggle mirrors the definition's usevalidationdates flag of the table
                // now shown.
                TableToolbar.DATE.setSelected(table.getMyMediaData().getDefinition().isUsevalidationdates());
                MmoFrame.refreshStatusBar();
                MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // MouseListener für PopupMenu
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only clicks for which isMetaDown is true (the right mouse button) open the popup
                // menu.
                if (!e.isMetaDown()) {
                    return;
                }
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path != null) {
                    // The clicked row is selected first, so the selection listener and the popup
                    // both act on the same node.
                    setSelectionPath(path);
                    TreeToolbar.showTreePopup((DefaultMutableTreeNode) path.getLastPathComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * Loads the data file for a leaf, builds its table and caches it; it returns null when loading
     * fails or the user declines the rewrite.
     */
    private static MmoTable createTable(DefaultMutableTreeNode node) {
        MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        MyMediaDefinition mmDef = (MyMediaDefinition) node.getUserObject();
        // Relative definitions resolve against MYMEDIA_PATH and absolute ones use their own folder
        // path; for example folder path "music" gives MYMEDIA_PATH + "music/" before the file
        // name.
        String dirPath = (mmDef.isAbsolute() ? "" : MyMediaIndex.MYMEDIA_PATH) + mmDef.getFolderpath() + "/";
        MmoTable table = null;
        try {
            MyMediaData mmd = DomParser.parseMMD(dirPath + mmDef.getFilename());
            mmd.init(mmDef);
            // Column widths remembered for this folder path; the value is null when none are
            // stored.
            table = new MmoTable(mmd, instance.columnWidthsMap.get(mmDef.getFolderpath()));
        } catch (StreamException se) {
            MyMediaData mmd = new MyMediaData();
            mmd.init(mmDef);
            // An empty file or an accepted warning rebuilds from empty data and writes it back; a
            // declined warning leaves table null.
            if (String.valueOf(se.getCause()).indexOf("input contained no data") >= 0
                    || MmoFrame.showWarning(Const.INVALID_XML.replaceFirst("@", mmDef
                            .getFilename()))) {
                // Same remove, write, refresh order as saveVisibleTable, so the file is written
                // without what removeAllUnused takes out.
                mmd.removeAllUnused();
                MmoXStream.toXML(mmd, dirPath + mmDef.getFilename());
                mmd.refreshUnused();
                table = new MmoTable(mmd, instance.columnWidthsMap.get(mmDef.getFolderpath()));
            }
        } catch (Exception ex) {
            if (!(ex instanceof StreamException)) {
                MmoFrame.showException(ex);
            }
        } finally {
            // The cursor is reset whether the load succeeded, failed or was declined.
            MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // Sorting, the stored widths and caching happen only for a table that was loaded.
        if (table != null) {
            table.sort(OptionsDlg.getSortColumn(table));
            if (instance.columnWidthsMap.containsKey(mmDef.getFolderpath())) {
                table.setColumnWidths(instance.columnWidthsMap.get(mmDef.getFolderpath()));
            }
            tableMap.put(node, table);
        }
        return table;
    }

    /**
     * finds table to given MyMediaDefinition if it is in MyMedia index.
     * 
     * @param mmDef
     *            formdef to table
     * @return found table or null
     */
    public MmoTable getMmoTableToDef(MyMediaDefinition mmDef) {
        // Combines the two-level node search with the lazy table lookup.
        return getMmoTableToNode(getNodeToDef(mmDef));
    }

    /**
     * finds node to a given MyMediaDefinition if index is loaded
     * 
     * @param mmDef
     *            def to node
     * @return node with def of def
     */
    public DefaultMutableTreeNode getNodeToDef(MyMediaDefinition mmDef) {
        // Searches only two levels, root children and their children, which is the depth that
        // createRoot and addFolder build; it matches by identity, so an equal but different
        // definition object is not found.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) getModel()).getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
            if (child.getUserObject() == mmDef) {
                return child;
            }
            if (!child.isLeaf()) {
                for (int j = 0; j < child.getChildCount(); j++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) child.getChildAt(j);
                    if (node.getUserObject() == mmDef) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * gets top level node given by a path
     * 
     * @param folder
     *            node that is searched
     * @return top level node if any
     */
    public DefaultMutableTreeNode getNodeToMainFolder(String folder) {
        // Only top-level nodes are checked, by comparing each node's user object with the folder
        // string through equals.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) getModel()).getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
            if (child.getUserObject().equals(folder)) {
                return child;
            }
        }

        return null;
    }

    /**
     * must be called after instantiating MyMediaIndex
     * 
     * @return root node for JTree
     */
    private static DefaultMutableTreeNode createRoot() {
        // The root's empty-string user object is skipped by the path helpers below.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("");

        // Definitions are handled in index order; for example A (super folder "x"), B (none) and C
        // ("x") give the root children "x" holding A and C, then B.
        for (MyMediaDefinition mmDef : MyMediaIndex.INSTANCE.getDefinitions()) {
            DefaultMutableTreeNode parent = root;
            if (mmDef.getSuperFolder() != null) {
                for (int i = 0; i < root.getChildCount(); i++) {
                    // An existing top-level node is reused when its user object equals the super
                    // folder, so definitions with the same super folder share one node.
                    if (((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject().equals(mmDef.getSuperFolder())) {
                        parent = (DefaultMutableTreeNode) root.getChildAt(i);
                        break;
                    }
                }
                if (parent == root) {
                    parent = new DefaultMutableTreeNode(mmDef.getSuperFolder(), true);
                    root.add(parent);
                }
            }
            // Leaves get allowsChildren false, which the renderer and the selection listener use
            // to tell them from folders.
            parent.add(new DefaultMutableTreeNode(mmDef, false));
        }
        return root;
    }

    /**
     * Accepts names that contain Const.MMDATA anywhere and end in ".xml" (case-sensitive).
     */
    static FilenameFilter MMD_XML_FILTER = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            // accept only files with name like mymediadata and .xml
            if (name.indexOf(Const.MMDATA) >= 0 && name.endsWith(".xml")) {
                return true;
            }
            return false;
        }
    };

    // ------------------------------------------------
    // hilfsmethoden
    // ------------------------------------------------

    /**
     * gets the complete path to a node
     * 
     * @return String path of a Table from top level to bottom level
     */
    public static String[] getPathToSelection() {
        // Returns null when nothing is selected; otherwise it relies on the tree's selection path
        // matching selectedNode.
        if (selectedNode == null) {
            return null;
        }
        TreePath tp = instance.getSelectionPath();
        // For example root, "x", leaf gives three path elements and the result ["x", leaf text].
        String[] path = new String[tp.getPath().length - 1]; // length - 1 for excluding the invisible root
        for (int i = 0; i < path.length; i++) {
            path[i] = tp.getPath()[i + 1].toString();
        }
        return path;
    }

    /**
     * gets the complete path to a node
     * 
     * @param node
     *            from this node to root top level
     * @return String path of a Table from top level to bottom level
     */
    public String[] getPathToNode(DefaultMutableTreeNode node) {
        // Same conversion as getPathToSelection, but for any node in the model.
        TreeNode[] nodes = ((DefaultTreeModel) getModel()).getPathToRoot(node);
        String[] path = new String[nodes.length - 1]; // length - 1 for excluding the invisible root
        for (int i = 0; i < path.length; i++) {
            path[i] = nodes[i + 1].toString();
        }
        return path;
    }

    /**
     * selects a node referenced by the path
     * 
     * @param path
     *            a table path to a node
     */
    public static void selectPath(String[] path) {
        if (path == null || path.length == 0) {
            return;
        }

        // nodes[0] is the root and nodes[i+1] is the first child of nodes[i] whose text equals
        // path[i].
        MutableTreeNode[] nodes = new MutableTreeNode[path.length + 1];
        nodes[0] = (MutableTreeNode) instance.getModel().getRoot();

        for (int i = 0; i < path.length; i++) {
            // A segment with no matching child leaves the next slot null, and the walk stops at
            // the following step, or after the loop for the last segment.
            if (nodes[i] == null) {
                return;
            }
            for (int j = 0; j < nodes[i].getChildCount(); j++) {
                if (nodes[i].getChildAt(j).toString().equals(path[i])) {
                    nodes[i + 1] = (MutableTreeNode) nodes[i].getChildAt(j);
                    break;
                }
            }
        }
        // The last segment matched no child, so the selection is left unchanged.
        if (nodes[path.length] == null) {
            return;
        }
        TreePath tp = new TreePath(nodes);
        try {
            instance.setSelectionPath(tp);
            instance.scrollPathToVisible(tp);
        } catch (NullPointerException e) {}
    }

    /**
     * Setting the path fires the selection listener, which loads and shows the table.
     */
    public void selectDefinition(MyMediaDefinition mmDef) {
        DefaultMutableTreeNode node = getNodeToDef(mmDef);
        setSelectionPath(new TreePath(((DefaultTreeModel) getModel()).getPathToRoot(node)));
    }

    public static MmoTable getVisibleTable() {
        // Looks only in the cache and never builds a table, unlike getMmoTableToNode.
        return selectedNode != null && tableMap.containsKey(selectedNode) ? tableMap.get(selectedNode) : null;
    }

    /**
     * Set by getInstance when the index file does not exist.
     */
    private static boolean newFlag = false;

    public static boolean isNew() {
        return newFlag;
    }

    /**
     * Registers a directory as a media folder: it finds or creates its data file, adds a
     * definition to the index, places a leaf under a matching folder node, and caches a table.
     */
    public static void addFolder(File dir, String mediaobject) {

        // if no mediaboject select all subfolders
        if (mediaobject == null) {
            // A null media object recurses into each immediate subdirectory with "", which means
            // the media object is detected from the data.
            for (File subDir : dir.listFiles()) {
                if (subDir.isDirectory()) {
                    addFolder(subDir, "");
                }
            }
            return;
        }

        if (MmoFrame.getInstance() != null) {
            MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        try {
            String absPath = dir.getAbsolutePath();
            String absRoot = MyMediaIndex.MYMEDIA_ROOT.getAbsolutePath();
            // The folder counts as absolute when its path does not start with the media root's
            // path; the root directory itself cannot be added.
            boolean absolute = !absPath.startsWith(absRoot);
            if (!absolute && absPath.equals(absRoot)) {
                MmoFrame.showError(Const.MMFOLDER_ERR.replaceFirst("@",
                        mediaobject));
                return;
            }
            DefaultTreeModel model = (DefaultTreeModel) instance.getModel();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

            // get parentPath String of the new node, search in the twig-nodes for it
            // or if it is a leaf node directly a child of the root
            String parentPath = null;
            DefaultMutableTreeNode parent = null;
            if (absolute) {
                parentPath = dir.getParentFile().getAbsolutePath();
            }
            else if (absRoot.length() + 1 >= absPath.lastIndexOf(File.separator)) {
                parent = root;
            }
            else {
                // Otherwise the parent name is the relative path between the root and the
                // directory's own name; for example "/m/a/b/c" gives "a/b".
                parentPath = absPath.substring(absRoot.length() + 1, absPath.lastIndexOf(File.separator));
            }

            if (parent == null) {
                for (int i = 0; i < root.getChildCount(); i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
                    if (node.toString().equals(parentPath)) {
                        parent = node;
                        break;
                    }
                }
            }
            // A new folder node is attached to the root only at the end, so an early return leaves
            // the tree unchanged.
            if (parent == null) {
                parent = new DefaultMutableTreeNode(parentPath, true);
            }

            // create mmDef
            MyMediaDefinition mmDef = new MyMediaDefinition();
            // The folder path is stored relative to the media root when the directory lies inside
            // it, and absolute otherwise.
            mmDef.setFolderpath(absolute ? absPath : absPath.substring(absRoot.length() + 1));
            if (mediaobject.length() > 0) {
                mmDef.setMediaobject(mediaobject);
            }

            // find *mymediadata*.xml
            File mmdXml;
            MyMediaData mmd;
            File[] xmlFiles = dir.listFiles(MMD_XML_FILTER);
            // More than one matching XML file is rejected; when there is none, a new data file is
            // created below.
            if (xmlFiles.length > 1) {
                MmoFrame.showError(Const.MMDATA_WARN.replaceFirst(
                        "@", mmDef.getFolderpath()));
                return;
            }
            else if (xmlFiles.length == 1) {
                mmdXml = xmlFiles[0];
                try (BufferedInputStream bin = new BufferedInputStream(new FileInputStream(mmdXml))) {
                    mmd = (MyMediaData) MmoXStream.getInstance().fromXML(bin);
                } catch (StreamException se) {
                    mmd = new MyMediaData();
                    // Same rule as in createTable: an empty file or an accepted warning is
                    // overwritten with empty data, and a decline aborts the add.
                    if (String.valueOf(se.getCause()).indexOf("input contained no data") >= 0
                            || MmoFrame.showWarning(Const.INVALID_XML.replaceFirst(
                                    "@", mmdXml.getName()))) {
                        MmoXStream.toXML(mmd, mmdXml.getAbsolutePath());
                    }
                    else {
                        return;
                    }
                } catch (Exception ex) {
                    MmoFrame.showException(ex);
                    mmd = new MyMediaData();
                }
            }
            else {
                mmd = new MyMediaData();
                // If creating the file fails, the error is shown, but the definition still takes
                // this file name.
                mmdXml = new File(dir, Const.MMDATA_FILE);
                try {
                    mmdXml.createNewFile();
                    MmoXStream.toXML(mmd, mmdXml.getAbsolutePath());
                } catch (IOException ioe) {
                    MmoFrame.showException(ioe);
                }
            }
            mmDef.setFilename(mmdXml.getName());
            mmd.init(mmDef);
            // The duplicate check uses the list's contains, so it depends on MyMediaDefinition's
            // equals.
            if (MyMediaIndex.INSTANCE.getDefinitions().contains(mmDef)) {
                MmoFrame.showError(Const.ALREADY_MMFOLDER);
                return;
            }
            // With no media object given, one is taken from the data when the data yields a
            // non-empty name.
            if (Const.isEmpty(mediaobject)) {
                mediaobject = mmd.findMediaboject();
                if (mediaobject.length() > 0) {
                    mmDef.setMediaobject(mediaobject);
                }
            }
            // add mmDef to mymediaindex
            MyMediaIndex.INSTANCE.add(mmDef);

            // add node to tree
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(mmDef, false);
            parent.add(child);
            // structure of parent or of the node inserted?
            if (parent == root || root.getIndex(parent) >= 0) {
                model.nodesWereInserted(parent, new int[] { parent.getChildCount() - 1 });
            }
            else {
                root.add(parent);
                model.nodesWereInserted(root, new int[] { root.getChildCount() - 1 });
                if (root.getChildCount() == 1) {
                    model.setRoot(root);
                }
                model.nodeStructureChanged(root);
            }
            // The index is saved after each successful add.
            MmoFrame.saveMyMediaIndex();

            // put to tableMap
            MmoTable table = new MmoTable(mmd, null);
            if (MmoFrame.getInstance() != null) {
                table.sort(OptionsDlg.getSortColumn(table));
            }
            tableMap.put(child, table);
            table.filter();
            // The new node is selected only when a media object is known.
            if (mediaobject.length() > 0) {
                selectedNode = child;
                instance.setSelectionPath(new TreePath(model.getPathToRoot(selectedNode)));
            }
        } finally {
            if (MmoFrame.getInstance() != null) {
                MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Removes a leaf, or a folder node with all its leaves, from the index, the cache and the
     * model, then saves the index.
     */
    public static void removeNode(DefaultMutableTreeNode node) {
        DefaultTreeModel model = (DefaultTreeModel) instance.getModel();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();

        // The selection must be cleared if the removed node, or any leaf under it, is the selected
        // one.
        boolean reselect = node == selectedNode; // selection must be corrected
        // twig node with children or leaf?
        if (!(node.getUserObject() instanceof MyMediaDefinition)) {
            for (int i = 0; i < node.getChildCount(); i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                if (child.getUserObject() instanceof MyMediaDefinition) {
                    MyMediaIndex.INSTANCE.getDefinitions().remove(child.getUserObject());
                    tableMap.remove(child);
                    if (child == selectedNode) {
                        reselect = true;
                    }
                }
            }
        }
        else {
            MyMediaIndex.INSTANCE.getDefinitions().remove(node.getUserObject());
            tableMap.remove(node);
        }
        model.removeNodeFromParent(node);
        // A folder node left with no children is removed as well; the root is never removed.
        if (parent.getChildCount() == 0 && parent != model.getRoot()) {
            model.removeNodeFromParent(parent);
        }
        MmoFrame.saveMyMediaIndex();
        if (reselect) {
            selectedNode = null;
            instance.setSelectionPath(null);
        }
    }

    /**
     * Writes the selected leaf's data back to its file and marks its table as saved.
     */
    public static void saveVisibleTable() {
        // twig node is selected, no content
        if (selectedNode == null || !(selectedNode.getUserObject() instanceof MyMediaDefinition)) {
            return;
        }
        MyMediaDefinition mmDef = (MyMediaDefinition) selectedNode.getUserObject();

        // geënderte Style-Eigenschaften von unused in selected rückwandeln
        MmoTable table = tableMap.get(selectedNode);
        MyMediaData mmData = table.getMyMediaData();
        // Entries taken out by removeAllUnused stay out of the file and are added back by
        // addUnused after writing, before the table is filtered and re-sorted.
        mmData.removeAllUnused();
        if (OptionsDlg.getOptions().isSortByValidfrom()) {
            mmData.sortByValidFrom();
        }
        // The target is the data's directory path followed by the definition's file name.
        MmoXStream.toXML(mmData, mmData.getDirPath() + mmDef.getFilename());
        mmData.addUnused();
        table.filter();
        table.setShouldBeSaved(false);

        table.resort();
    }

    /**
     * refreshes the node without changing imorTant states
     * 
     * @param node
     *            node to refresh
     */
    public static void updateNode(DefaultMutableTreeNode node) {
        ((DefaultTreeModel) instance.getModel()).nodeChanged(node);
    }

    /** collects all mmDef in the TreeModel to the MyMediaIndex -list */
    static void refreshMyMediaIndex() {
        // The index is cleared and refilled in tree order from the root's children and
        // grandchildren, the two levels the tree uses.
        MyMediaIndex.INSTANCE.getDefinitions().clear();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) instance.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
            if (!(child.getUserObject() instanceof MyMediaDefinition)) {
                for (int j = 0; j < child.getChildCount(); j++) {
                    DefaultMutableTreeNode grandson = (DefaultMutableTreeNode) child.getChildAt(j);
                    if (grandson.getUserObject() instanceof MyMediaDefinition) {
                        MyMediaIndex.INSTANCE.add((MyMediaDefinition) grandson.getUserObject());
                    }
                }
            }
            else {
                MyMediaIndex.INSTANCE.add((MyMediaDefinition) child.getUserObject());
            }
        }

    }

    /** vergleicht die Datenbanken der Geschwister miteinander um zulassen, dass sie zusammengelegt werden */
    public boolean areDbsIdentical(DefaultMutableTreeNode node) {
        // Expects at least one child and only definition leaves; each later child is compared with
        // the first one.
        MyMediaDefinition.Dbs dbs0 = ((MyMediaDefinition) ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject()).getDbs();
        for (int i = 1; i < node.getChildCount(); i++) {
            MyMediaDefinition.Dbs dbs = ((MyMediaDefinition) ((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()).getDbs();
            // A child passes when both Dbs are null; it fails when only one of them is null.
            if ((dbs0 == null) != (dbs == null)) {
                return false;
            }
            if (dbs == null) {
                continue;
            }
            // Modes must be equal and the sizes must match; then each database of the child must
            // be contained in the first child's list, so for example [A, B] and [B, A] with the
            // same mode match.
            if (!dbs.getMode().equals(dbs0.getMode()) || dbs.getDatabases().size() != dbs0.getDatabases().size()) {
                return false;
            }
            for (DataBase db : dbs.getDatabases()) {
                if (!dbs0.getDatabases().contains(db)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** bereitet die Daten für Spaltenbreitenspeicherung vor */
    public Map<String, List<Integer>> updateColumnWidthsMap() {
        // den Cache aufräumen
        List<String> paths = new ArrayList<String>(columnWidthsMap.keySet());
        for (String path : paths) {
            if (MyMediaIndex.INSTANCE.findDefinition(path) == null) {
                columnWidthsMap.remove(path);
            }
        }

        // Widths of loaded tables overwrite the stored lists, while folders never opened keep
        // their earlier widths; the live field is returned.
        for (MyMediaDefinition mmDef : MyMediaIndex.INSTANCE.getDefinitions()) {
            DefaultMutableTreeNode node = getNodeToDef(mmDef);
            if (tableMap.containsKey(node)) {
                columnWidthsMap.put(mmDef.getFolderpath(), tableMap.get(node).getColumnWidths());
            }
        }
        return columnWidthsMap;
    }

    public void setColumnWidthsMap(Map<String, List<Integer>> map) {
        // A null map is ignored, and the current widths are kept.
        if (map != null) {
            columnWidthsMap = map;
        }
    }

    public void folderWasRenamed(String oldPath, String newPath) {
        // Widths stored under the old path move to the new one; nothing changes when none were
        // stored.
        List<Integer> widths = columnWidthsMap.remove(oldPath);
        if (widths != null) {
            columnWidthsMap.put(newPath, widths);
        }
    }
}
