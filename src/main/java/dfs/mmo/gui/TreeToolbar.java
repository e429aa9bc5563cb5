/*
 * Builds the one tree-panel toolbar and its right-click menu, and carries out what their actions
 * do to media folders. The private constructor wires every button and popup item, and getInstance
 * creates that object lazily. showTreePopup stores the clicked node in shared state, enables the
 * type and database entries to fit that node, and shows the popup; the type, database, rename and
 * delete actions then all act on the stored node. Renaming moves the folder on disk, rewrites each
 * affected definition's path through renameMyMediaDefinition, then saves the index and refreshes
 * the status bar.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;
import dfs.mmo.model.MyMediaObject;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Defines all Buttons, Toggle-Buttons and the popup menu attached to the Tree Panel. 
 */
public class TreeToolbar extends JToolBar
	{
	/**
	 * Created by the first getInstance call; showTreePopup reads it directly, so getInstance must
	 * have run before any popup is shown.
	 */
	private static TreeToolbar instance;
	/**
	 * Besides letters and digits, these are the only characters the rename action accepts in a new
	 * folder name.
	 */
	private static Character [] validArr = {' ', '.', '_', '-'};
	private List <Character> validChars = Arrays.asList(validArr);
	private JPopupMenu treePopup = new JPopupMenu();
	/**
	 * Holds one item per media type plus a typeless item; showTreePopup enables it only for nodes
	 * whose user object is a MyMediaDefinition.
	 */
	private JMenu menuType = new JMenu(Const.TYPE_CHANGE);
	/**
	 * Kept as a field so showTreePopup can enable or disable the database entry for each clicked
	 * node.
	 */
	private Action dbLink = null;
	// clicked node to know what definition to change
	private DefaultMutableTreeNode clickedNode = null;
	//
	private JToggleButton pictureDlgBtn;

	
private TreeToolbar ()
	{
	setFloatable(false);
	setAlignmentX(Component.RIGHT_ALIGNMENT);
	//
	Action newFolder = new AbstractAction ()
		{
		public void actionPerformed (ActionEvent e)
			{
			// The lowercased label of the chosen item is the media type the new folder gets; the
			// main-folder item maps to null, meaning no type.
			String mediaobject = ((JMenuItem) e.getSource()).getText().toLowerCase();
			if (mediaobject.equalsIgnoreCase(Const.MAIN_FOLDER))
				mediaobject = null;
			//
			JFileChooser fc = new JFileChooser(MyMediaIndex.MYMEDIA_ROOT);
			fc.setDialogTitle(Const.NEW_FOLDER);
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			int returnVal = fc.showOpenDialog(MmoFrame.getInstance());
			// A cancelled dialog or an empty selection does nothing.
			if (returnVal == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null)
				// a drive root has no parent, and its name is empty
				if (fc.getSelectedFile().getParentFile() == null)
					MmoFrame.showError(Const.DISK_ERR1 + fc.getSelectedFile().getPath()
						+ Const.DISK_ERR2);
				else
					MmoTree.addFolder(fc.getSelectedFile(), mediaobject);
			}
		};
	//
	final JPopupMenu menuNew = new JPopupMenu();
	// One item for the main folder plus one per media type, so three types give four items;
	// objList holds their labels in the same order.
	JMenuItem m [] = new JMenuItem[1 + MyMediaObject.TYPE_LIST.size()];
	List <String> objList = new ArrayList<String>(m.length);
	objList.add(Const.MAIN_FOLDER);
	objList.addAll(MyMediaObject.TYPE_LIST);
	for (int i = 0; i < m.length; i ++)
		{
		menuNew.add(m[i] = new JMenuItem(newFolder));
		m[i].setText(objList.get(i));
		// Index 0 is the main-folder item and gets a fixed icon; each other item uses the icon
		// named after its type.
		m[i].setIcon(Const.createIcon(i > 0 ? objList.get(i) : "mymedia"));
		}
	//
	JButton newBtn = new JButton (new AbstractAction (null, Const.createIcon("new"))
		{
		public void actionPerformed (ActionEvent e)
			{
			JButton source = (JButton) e.getSource();
			// Opens the menu just below the button.
			menuNew.show(source, 0, source.getHeight());
			}
		});
	newBtn.setToolTipText(Const.NEW_FOLDER);
	newBtn.setBorder(Const.TB_BTN_BRD);
	add(newBtn);
	//
	newBtn = new JButton (new AbstractAction (null, Const.createIcon("search"))
		{
		public void actionPerformed (ActionEvent e)
			{
			GlobalSearchDlg.doModal();
			}
		});
	newBtn.setToolTipText(Const.GLOBAL_SEARCH);
	newBtn.setBorder(Const.TB_BTN_BRD);
	add(newBtn);
	//
	newBtn = new JButton (new AbstractAction (null, Const.createIcon("archive_stc"))
		{
		public void actionPerformed (ActionEvent e)
			{
			ArchiveStatisticsDlg.doModal();
			}
		});
	newBtn.setToolTipText(Const.ARCHIVE_STC);
	newBtn.setBorder(Const.TB_BTN_BRD);
	add(newBtn);
	//
	newBtn = new JButton (new AbstractAction (null, Const.createIcon("options"))
		{
		public void actionPerformed (ActionEvent e)
			{
			OptionsDlg.doModal();
			}
		});
	newBtn.setToolTipText(Const.MMO_OPTIONS);
	newBtn.setBorder(Const.TB_BTN_BRD);
	add(newBtn);
	//
	pictureDlgBtn = new JToggleButton (new AbstractAction (null, Const.createIcon("picture_dlg"))
		{
		public void actionPerformed (ActionEvent e)
			{
			// The toggle's state after the click decides whether the picture dialog is shown or
			// hidden.
			MmoFrame.showPictureDlg(((JToggleButton) e.getSource()).isSelected());
			}
		});
	pictureDlgBtn.setToolTipText(Const.SHOW_PICT_DLG);
	pictureDlgBtn.setBorder(Const.TB_BTN_BRD);
	add(pictureDlgBtn);
	//
	newBtn = new JButton (new AbstractAction (null, Const.createIcon("help"))
		{
		public void actionPerformed (ActionEvent e)
			{
			HelpDlg.doModal();
			}
		});
	newBtn.setToolTipText(Const.MMO_HELP);
	newBtn.setBorder(Const.TB_BTN_BRD);
	add(newBtn);

	/************************* treePopup ************************************/
	// reuse objList for the type menu: drop "Hauptordner", append "ohne Typ"
	int last = objList.size() - 1;
	// Shifts each label one place left, overwriting the first, and puts the typeless label in the
	// freed last slot; [main, a, b] becomes [a, b, typeless].
	for (int i = 0; i < last; i ++)
		objList.set(i, objList.get(i + 1));
	objList.set(last, Const.TYPELESS);
	//
	Action typeChanger = new AbstractAction ()
		{
		public void actionPerformed (ActionEvent e)
			{
			// The tree supplies the table for the clicked node; without one there is nothing to
			// change.
			MmoTable table = MmoTree.getMmoTableToNode(clickedNode);
			if (table == null)
				return;
			MyMediaDefinition mmDef = table.getMyMediaData().getDefinition();
			String medobj = ((JMenuItem) e.getSource()).getText();
			// A label that is not a key of TYPE_MAP, such as the typeless item, stores null. The
			// index is saved even when the type did not change.
			if (!medobj.equals(mmDef.getMediaobject()))
				mmDef.setMediaobject(MyMediaObject.TYPE_MAP.containsKey(medobj) ? medobj : null);
			// store new index that is now in tree node
			MmoFrame.saveMyMediaIndex();
			MmoFrame.refreshStatusBar();
			}
		};
	//
	for (int i = 0; i <= last; i ++)
		{
		JMenuItem mi = new JMenuItem(typeChanger);
		mi.setText(objList.get(i));
		// Every item but the last uses its type's icon; the typeless item uses a fixed icon.
		mi.setIcon(Const.createIcon(i < last ? objList.get(i) : "gid"));
		menuType.add(mi);
		}
	treePopup.add(menuType);
	//
	dbLink = new AbstractAction (Const.DB_LINK, Const.createIcon("database"))
		{
		public void actionPerformed (ActionEvent e)
			{
			if (clickedNode != null)
				{
				// A definition node is used as it is. Any other node is a parent whose first child
				// supplies the definition; showTreePopup enables this entry for a parent only when
				// it has more than one child and the tree reports their databases identical.
				MyMediaDefinition mmDef = (MyMediaDefinition) (clickedNode.getUserObject()
					instanceof MyMediaDefinition ? clickedNode.getUserObject()
					: ((DefaultMutableTreeNode) clickedNode.getChildAt(0)).getUserObject());
				DataBaseDlg.doModal(mmDef);
				}
			}
		};
	treePopup.add(dbLink);
	//
	Action renamer = new AbstractAction (Const.RENAME, Const.createIcon("edit"))
		{
		public void actionPerformed (ActionEvent e)
			{
			File folder = null;
			// A definition node renames its own data folder. Any other node stands for the common
			// parent folder of its children, found by cutting the first child's path at its last
			// separator.
			boolean isDef = clickedNode.getUserObject() instanceof MyMediaDefinition;
			if (isDef)
				folder = new File(MmoTree.getMmoTableToNode(clickedNode).getMyMediaData().getDirPath());
			else
				{
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) clickedNode.getChildAt(0);
				MyMediaDefinition mmDef = (MyMediaDefinition) child.getUserObject();
				// there is for sure a sub folder, so String.lastIndexOf() can not return -1 here
				int last = mmDef.getFolderpath().lastIndexOf(File.separator);
				// For example, "photos/summer" gives "photos"; an absolute path is used as it is,
				// a relative one is resolved against MYMEDIA_ROOT.
				String fld = mmDef.getFolderpath().substring(0, last);
				if (mmDef.isAbsolute())
					folder = new File(fld);
				else
					folder = new File(MyMediaIndex.MYMEDIA_ROOT, fld);
				}
			//
			String newName = (String) JOptionPane.showInputDialog(
				MmoTree.getInstance(), Const.TYPE_NAME, Const.RENAME
				, JOptionPane.PLAIN_MESSAGE, Const.createIcon("edit"), null, folder.getName());
			if (newName == null || newName.trim().length() == 0)
				return;
			newName = newName.trim();
			// Each character must be a letter, a digit or one of validChars; "my-folder 2" passes,
			// while "a/b" stops at '/' with an error.
			for (int i = 0; i < newName.length(); i ++)
				if (!Character.isLetterOrDigit(newName.charAt(i)) && !validChars.contains(newName.charAt(i)))
					{
					MmoFrame.showError(Const.INVALID_SYMBOL);
					return;
					}
			// Keeping the current name needs no rename.
			if (newName.length() == 0 || newName.equals(folder.getName()))
				return;
			//
			File newFolder = new File(folder.getParentFile(), newName);
			// An existing sibling with the new name is never overwritten.
			if (newFolder.exists())
				{
				MmoFrame.showError(Const.FOLDER_EXISTS.replaceFirst("@", newName) + folder.getParent());
				return;
				}
			//
			MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try
				{
				// renameTo reports failure by returning false rather than by throwing.
				if (!folder.renameTo(newFolder))
					{
					MmoFrame.showError(Const.RENAME_ERR.replaceFirst("@", folder.getName()));
					return;
					}
				//
				if (!isDef)
					for (int i = 0; i < clickedNode.getChildCount(); i ++)
						{
						// Each child definition moves to the new parent folder plus its own node
						// text. The parent node's user object is then replaced by the first
						// renamed child's super folder.
						DefaultMutableTreeNode child = (DefaultMutableTreeNode) clickedNode.getChildAt(i);
						renameMyMediaDefinition(child, new File(newFolder, child.toString()));
						if (i == 0)
							clickedNode.setUserObject(((MyMediaDefinition)child.getUserObject()).getSuperFolder());
						}
				else
					renameMyMediaDefinition(clickedNode, newFolder);
				//
				MmoTree.updateNode(clickedNode);
				// Saves only after all definitions are updated, so the stored index matches the
				// folders on disk.
				MmoFrame.saveMyMediaIndex();
				MmoFrame.refreshStatusBar();
				}
			finally
				{ MmoFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); }
			}
		};
	treePopup.add(renamer);
	//
	treePopup.add(new AbstractAction (Const.DEL_FOLDER, Const.createIcon("delete"))
		{
		public void actionPerformed (ActionEvent e)
			{
			if (clickedNode == null)
				return;
			// The node is removed only on a YES answer.
			if (MmoFrame.confirmDelete(Const.WANT_YOU + clickedNode + Const.DEL_MMFOLDER_MSG) == JOptionPane.YES_OPTION)
				MmoTree.removeNode(clickedNode);
			}
		});
	}

/**
 * Stores newFolder as the definition's path: the full path when absolute, or else relative to
 * MYMEDIA_ROOT by cutting off the root path and one separator, so root /m and /m/x/y give x/y. A
 * table that is already loaded re-initialises its data from the changed definition, and the tree
 * is told the old and new paths.
 */
private void renameMyMediaDefinition (DefaultMutableTreeNode node, File newFolder)
	{
	MyMediaDefinition mmDef = (MyMediaDefinition) node.getUserObject();
	String oldPath = mmDef.getFolderpath();
	if (mmDef.isAbsolute())
		mmDef.setFolderpath(newFolder.getAbsolutePath());
	else
		mmDef.setFolderpath(newFolder.getAbsolutePath().substring(MyMediaIndex.MYMEDIA_ROOT.getAbsolutePath().length()+1));
	if (MmoTree.isMmoTableInitialized(node))
		{
		MyMediaData mmData = MmoTree.getMmoTableToNode(node).getMyMediaData();
		mmData.init(mmDef);
		}
	MmoTree.getInstance().folderWasRenamed(oldPath, mmDef.getFolderpath());
	}

/**
 * Creates the instance on the first call and returns the same one afterwards.
 */
public static TreeToolbar getInstance ()
	{
	if (instance == null)
		instance = new TreeToolbar();
	return instance;
	}

/**
 * Records node as the target of every popup action and sets which entries apply to it before the
 * menu is shown at x, y on the tree.
 */
public static void showTreePopup (DefaultMutableTreeNode node, int x, int y)
	{
	instance.clickedNode = node;
	instance.menuType.setEnabled(node.getUserObject() instanceof MyMediaDefinition);
	// the only situations when we enable DataBase dialog
	if (node.getUserObject() instanceof MyMediaDefinition)
		instance.dbLink.setEnabled(true);
	else
		{
		// A parent with one child never gets the database entry.
		if (node.getChildCount() > 1)
			instance.dbLink.setEnabled(MmoTree.getInstance().areDbsIdentical(node));
		else
			instance.dbLink.setEnabled(false);
		}
	//
	instance.treePopup.show(MmoTree.getInstance(), x, y);
	}

/**
 * setSelected fires no action, so this changes the button's state without showing or hiding the
 * picture dialog.
 */
public void selectPictureDlgButton (boolean down)
	{
	if (instance != null)
		instance.pictureDlgBtn.setSelected(down);
	}
	
	}
