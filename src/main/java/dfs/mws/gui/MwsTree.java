/*
 * Loads the search-engine index from a private XML file, falling back to a default list file and
 * then to an empty index, and shows it as a tree: engines at the top level and their SearchFor
 * entries as leaves beneath them. The state is static and shared: MWS_INDEX holds the data, while
 * model, instance and selectedNode mirror it in the tree. getInstance must run first, with
 * DFS_PATH already set, because the static mutators use model and instance. Each mutator changes
 * both the index lists and the tree model so the two stay in the same order, then enables saving.
 */
package dfs.mws.gui;

import com.thoughtworks.xstream.io.StreamException;

import dfs.mws.Const;
import dfs.mws.MwsFrame;
import dfs.mws.MwsXStream;
import dfs.mws.model.MyWebSearchIndex;
import dfs.mws.model.SearchEngine;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MwsTree extends JTree {
    /**
     * Prefixed directly to the file names with no separator added, so it needs its own trailing
     * separator.
     */
    public static String DFS_PATH;
    public static File DFS_ROOT;
    public static MyWebSearchIndex MWS_INDEX;
    public static final String MWSINDEX_FILE = "private_mywebsearchindex.xml";
    public static final String VMLOGIC_FILE = "vmLOGIC_mywebsearchindex.xml";
    /**
     * Built lazily by getInstance; the static mutators below assume it is already set.
     */
    private static MwsTree instance;
    private static DefaultTreeModel model;
    /**
     * Kept in step with the single-selection tree by the selection listener; null when nothing is
     * selected.
     */
    private static DefaultMutableTreeNode selectedNode;
    
    public static MwsTree getInstance() {
    	if (instance != null) return instance;
		File indexFile = new File(DFS_PATH+MWSINDEX_FILE);
		if (!indexFile.exists()) {
			// private Index-Datei existiert nicht.
			// Versuche vmLOGIC Standardliste zu laden.
			MwsFrame.setSaveEnabled(true);
			indexFile = new File(DFS_PATH+VMLOGIC_FILE);
		}
		if (!indexFile.exists()) {
			// Es gibt weder MWSINDEX_FILE noch VMLOGIC_FILE, also neu starten mit leerem Index
    		MWS_INDEX = new MyWebSearchIndex();
	    	instance = new MwsTree();
	    	model = (DefaultTreeModel)instance.getModel();
	    	return instance; 
		}
        try (FileInputStream in = new FileInputStream(indexFile)) {
        	MWS_INDEX = (MyWebSearchIndex)MwsXStream.getInstance().fromXML(in);
        } catch (StreamException se) {
        	MWS_INDEX = new MyWebSearchIndex();
        	// An empty file surfaces as a StreamException whose cause mentions "input contained no
        	// data"; it is silently replaced by an empty index. For any other XML error, the file
        	// is overwritten only if showWarning returns true, and otherwise the program exits.
        	// The file written is the one that was read, which may be the default list file.
        	if (String.valueOf(se.getCause()).indexOf("input contained no data") >= 0
        		|| MwsFrame.showWarning(Const.INVALID_XML.replaceFirst("@",indexFile.getName())
  			)) MwsXStream.toXML(MWS_INDEX,indexFile.getAbsolutePath());
  			else System.exit(0);
        } catch (Exception ex) {
	    	MwsFrame.showException(ex);
  			MWS_INDEX = new MyWebSearchIndex();
        }
    	instance = new MwsTree();
    	model = (DefaultTreeModel)instance.getModel();
    	return instance;
    }
    
    private MwsTree() {
    	// createRoot reads the static MWS_INDEX, so every path in getInstance assigns MWS_INDEX
    	// before this constructor runs.
    	super(createRoot());
    	getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    	setShowsRootHandles(true);
    	// The empty-string root stays hidden, so the engines appear as the top-level rows.
    	setRootVisible(false);
    	setRowHeight(18);
    	setDragEnabled(true);
    	setTransferHandler(IndexTransferHandler.instance);
    	setDropMode(DropMode.INSERT);
    	setCellRenderer(new DefaultTreeCellRenderer() {
    		@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, 
    				boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    			// The super call resets the colours and icon for each row, so only hidden engines
    			// keep the dark foreground set below.
    			super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
    			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
    			if (node.getUserObject() instanceof SearchEngine) {
    				SearchEngine se = (SearchEngine)node.getUserObject();
    				String str = "engine";
    				// Icon names are picked by case-insensitive substring match, checked in the
    				// order wikipedia, google, yahoo. For example, info "Google Bilder" on an
    				// image search gives "google_img".
    				if (se.getInfo().toLowerCase().indexOf("wikipedia") >= 0) str = "wikipedia";
    				else if (se.getInfo().toLowerCase().indexOf("google") >= 0) str = "google";
    				else if (se.getInfo().toLowerCase().indexOf("yahoo") >= 0) str = "yahoo";
    				if (se.isImageSearch()) str+="_img";
   					setIcon(Const.createIcon(str));
   					if (!se.isVisible()) setForeground(Const.DARK_BKG);
    			} else if (node.getUserObject() instanceof SearchEngine.SearchFor) {
    				SearchEngine.SearchFor sf = (SearchEngine.SearchFor)node.getUserObject();
    				ImageIcon icon = Const.createIcon(sf.getObject().toString());
   					setIcon(icon);
    			}
    			return this;
    		}
    	});
    	addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent ev) {
				TreePath path = getSelectionPath();
		    	// Deleting is only possible while something is selected; a null path also empties
		    	// the editor area.
		    	MwsFrame.DELETE.setEnabled(path != null);
				if (path == null) {
					selectedNode = null;
		    		MwsFrame.clearEditorArea();
		    	} else {
		    		selectedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
			    	MwsFrame.showEditorFor(selectedNode.getUserObject());
			    }
			}
    	});
    }

    private static DefaultMutableTreeNode createRoot() {
    	DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
    	for (SearchEngine se : MWS_INDEX.getSearchEngines()) {
    		// Engines allow children and SearchFor nodes do not, which keeps the tree at two
    		// levels below the root.
    		DefaultMutableTreeNode node = new DefaultMutableTreeNode(se,true);
    		root.add(node);
			if (se.getSearchForList() == null) continue;
    		for (SearchEngine.SearchFor sf : se.getSearchForList()) {
    			// Restores the back-reference from each entry to its engine, which addSearchFor
    			// and removeSelectedObject read through getEngine.
    			sf.setEngine(se);
				sf.checkCriteria();
	    		node.add(new DefaultMutableTreeNode(sf,false));
    		}
    	}
    	return root;
    }

    public static void updateSelectedNode() {
    	model.nodeChanged(selectedNode);
        MwsFrame.setSaveEnabled(true);
    }

    /**
     * Compares case-insensitively, so "google" matches an engine whose info is "Google".
     */
    public static boolean containsEngineWithInfo(String info) {
    	for (SearchEngine se : MWS_INDEX.getSearchEngines()) {
    		if (se.getInfo().equalsIgnoreCase(info)) return true;
    	}
    	return false;
    }
    
    public static void addEngine(SearchEngine se) {
    	MWS_INDEX.getSearchEngines().add(se);
    	DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
    	DefaultMutableTreeNode node = new DefaultMutableTreeNode(se,true);
    	// Appending at root.getChildCount() keeps the tree order equal to the list order.
    	// Selecting the new node fires the selection listener, which opens its editor.
    	model.insertNodeInto(node,root,root.getChildCount());
    	instance.setSelectionPath(new TreePath(new Object[] {root,node}));
        MwsFrame.setSaveEnabled(true);
    }
	
    /**
     * Needs a selection: when an engine node is selected it becomes the parent, and when a
     * SearchFor node is selected, its engine node does. The entry itself is added to
     * sf.getEngine(), so that engine should be the one shown by the chosen parent.
     */
    public static void addSearchFor(SearchEngine.SearchFor sf) {
    	sf.getEngine().addSearchFor(sf);
    	DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
    	DefaultMutableTreeNode parent = 
    		selectedNode.getUserObject() instanceof SearchEngine ? selectedNode 
    		: (DefaultMutableTreeNode)selectedNode.getParent();
    	DefaultMutableTreeNode node = new DefaultMutableTreeNode(sf,false);
    	model.insertNodeInto(node,parent,parent.getChildCount());
    	instance.setSelectionPath(new TreePath(new Object[] {root,parent,node}));
		MwsFrame.setSaveEnabled(true);
    }
    
    public static Object getSelectedObject() {
    	return selectedNode != null ? selectedNode.getUserObject() : null;
    }
    
    /**
     * Needs a non-null selection. The object is removed from the index list first and then from
     * the tree.
     */
    public static void removeSelectedObject() {
		if (selectedNode.getUserObject() instanceof SearchEngine) {
			MWS_INDEX.getSearchEngines().remove(selectedNode.getUserObject());
		} else {
			SearchEngine se = ((SearchEngine.SearchFor)selectedNode.getUserObject()).getEngine();
			se.getSearchForList().remove(selectedNode.getUserObject());
        }
    	model.removeNodeFromParent(selectedNode);
        MwsFrame.setSaveEnabled(true);
    }

	public static boolean saveMwsIndex() {
    	// Each problem found gets the next running number. For example, one engine with an empty
    	// name and an empty domain yields "1. …" and "2. …".
    	StringBuffer errMsg = new StringBuffer();
    	int count = 0;
    	for (SearchEngine se : MWS_INDEX.getSearchEngines()) {
    		if (se.getInfo().trim().length() == 0) {
    			count++;
    			errMsg.append(count).append(". Bezeichnung einer Webseite darf nicht leer sein.\n");
    		}
    		if (se.getUrl().getDomain().trim().length() == 0) {
    			count++;
    			errMsg.append(count).append(". Internet-Adresse der Webseite \"")
    				.append(se).append("\" ist leer.\n");
    		}
    		if (se.getSearchForList() != null) {
	    		for (SearchEngine.SearchFor sf : se.getSearchForList()) {
	    			// Non-empty criteria for spieler or schiedsrichter must include "anzeigename"
	    			// or "name".
	    			if (!sf.getCriteria().isEmpty() 
	    					&& (sf.getObject() == SearchEngine.ForObject.spieler 
	    						|| sf.getObject() == SearchEngine.ForObject.schiedsrichter)
	    					&& !sf.getCriteria().contains("anzeigename") && !sf.getCriteria().contains("name")) {
	                	count++;
	                	errMsg.append(count).append(". In Spezialisierung für \"")
	                		.append(sf).append("\" der Webseite \"").append(se)
	                		.append("\"\n müssen mindestens Anzeigename oder Name selektiert werden.\n");
	    			}
	    		}
    		}
    	}
    	if (errMsg.length() > 0) {
    		MwsFrame.showError(errMsg.toString());
    		return false;
    	}
    	// Always writes to the private file, even when the index was loaded from the default list
    	// file.
    	MwsXStream.toXML(MWS_INDEX,DFS_PATH+MWSINDEX_FILE);
        MwsFrame.setSaveEnabled(false);
        return true;
    }
    
}
