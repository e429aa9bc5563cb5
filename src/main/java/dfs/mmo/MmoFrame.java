/*
 * Main window and entry point of the program. main reads the configuration file of serialized
 * objects and resolves the MyMedia folder, then builds the single frame: a tree panel and a table
 * panel in a split pane, with a status bar below. It restores the saved session, starts loading
 * and installs a clipboard listener. The static helpers send display requests to the shared
 * picture dialog, rebuild the status bar from the visible table, and wrap JOptionPane dialogs.
 * When the window closes, unsaved tables are offered for saving and the session is written back in
 * the order main reads it.
 */
package dfs.mmo;

import dfs.mmo.gui.DummyTransferable;
import dfs.mmo.gui.LoadDlg;
import dfs.mmo.gui.MmoTable;
import dfs.mmo.gui.MmoTree;
import dfs.mmo.gui.OptionsDlg;
import dfs.mmo.gui.PictureDlg;
import dfs.mmo.gui.TableToolbar;
import dfs.mmo.gui.TreeToolbar;
import dfs.mmo.model.MyMediaChild;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Options;
import dfs.mmo.model.Session;
import dfs.util.LicenceDlg;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

public class MmoFrame extends JFrame {
	/**
	 * Licence file name; when a first argument is given, main prefixes it with that directory.
	 */
	private static String MYTOOLS_LCN = "mytools.lcn";

	/**
	 * Set while one clipboard listener call is handling the clipboard. Replacing the clipboard
	 * contents calls the listener again, and that call waits in its sleep loop until this flag is
	 * cleared.
	 */
	static boolean semaphor = false;

	/**
	 * Configuration file. processWindowEvent writes the marker "2", the MyMedia path, the Options
	 * and the Session. The fallback in main writes only the Options and the Session.
	 */
	private static String USER_CONF = "user.conf";

	/**
	 * Assigned once in main after the MyMedia folder is resolved. Helpers that reach pictureDlg or
	 * statusBar need it set before they are called.
	 */
	private static MmoFrame instance;

	public static MmoFrame getInstance() {
		return instance;
	}

	/**
	 * Assigned in main right after construction, not in the constructor.
	 */
	private PictureDlg pictureDlg;

	/**
	 * Its viewport is replaced by showTable each time another table is chosen.
	 */
	private JScrollPane tableSP = new JScrollPane();
	private JSplitPane navSplit;
	private JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));

	/**
	 * Enabling window events lets processWindowEvent receive WINDOW_CLOSING.
	 */
	private MmoFrame() {
		super(Const.MMO_TITLE);
		setIconImage(Const.createIcon("mmo").getImage());
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		getContentPane().setLayout(new BorderLayout());

		JPanel tablePnl = new JPanel(new BorderLayout());
		tablePnl.add(TableToolbar.getInstance(), BorderLayout.NORTH);
		tablePnl.add(tableSP);

		JPanel treePnl = new JPanel(new BorderLayout());
		treePnl.add(TreeToolbar.getInstance(), BorderLayout.NORTH);
		treePnl.add(new JScrollPane(MmoTree.getInstance()));

		navSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePnl, tablePnl);
		navSplit.setDividerSize(3);

		getContentPane().add(navSplit);
		getContentPane().add(statusBar, BorderLayout.SOUTH);
	}

	/**
	 * The picture dialog settles its unsaved state before the viewport switches to the other
	 * table.
	 */
	public static void showTable(MmoTable table) {
		instance.pictureDlg.checkForSave();
		instance.tableSP.setViewportView(table);
	}

	/**
	 * Forwarded only while the dialog is visible; a hidden dialog ignores the request.
	 */
	public static void showPicture(File file) {
		if (instance.pictureDlg.isVisible()) {
			instance.pictureDlg.showPicture(file);
		}
	}

	public static void showTextFile(File txtFile) {
		if (instance.pictureDlg.isVisible()) {
			instance.pictureDlg.showTextFile(txtFile);
		}
	}

	public static void clearShowArea() {
		instance.pictureDlg.checkForSave();
		instance.pictureDlg.clearShowArea();
	}

	/**
	 * Rebuilds the bar from scratch on each call. With a visible table, the first label joins at
	 * most the first two path entries with a backslash, so {"A","B","C"} shows "A\B". Its icon
	 * comes from the definition's mediaobject, or "gid" when that is null.
	 */
	public static void refreshStatusBar() {
		instance.statusBar.removeAll();
		if (MmoTree.getVisibleTable() != null) {
			String[] path = MmoTree.getPathToSelection();
			String dir = path[0];
			if (path.length > 1) {
				dir += "\\" + path[1];
			}
			JLabel lbl = new JLabel(dir);
			String medobj = MmoTree.getVisibleTable().getMyMediaData().getDefinition().getMediaobject();
			lbl.setIcon(Const.createIcon(medobj != null ? medobj : "gid"));
			instance.statusBar.add(lbl);

			// Keys the map doesn't hold give null, and showLabel skips those entries.
			Map<String,Integer> map = MmoTree.getVisibleTable().getMyMediaData().refreshStatus();

			for (String alias : MyMediaObject.TYPE_LIST) {
				showLabel(Const.createIcon(alias), map.get(alias), false);
			}
			// The third argument decides zero counts. Picture, localfile, weblink, error and
			// warning show even at 0; type, txt, no_info, duplicate and quality counts show only
			// when positive.
			showLabel(Const.createIcon("picture"), map.get("picture"), true);
			showLabel(Const.createIcon("localfile"), map.get("localfile"), true);
			showLabel(Const.createIcon("txt"), map.get("txt"), false);
			showLabel(Const.createIcon("weblink"), map.get("weblink"), true);
			showLabel(Const.createIcon("error"), map.get("error"), true);
			showLabel(Const.createIcon("warning"), map.get("warning"), true);
			showLabel(Const.createIcon("no_info"), map.get("no_info"), false);
			showLabel(Const.createIcon("duplicate"), map.get("duplicate"), false);
			for (String q : MyMediaChild.Q_VALUES) {
				showLabel(Const.createIcon("q" + q), map.get(q), false);
			}
		}
		else {
			// Without a visible table, only the first path entry is shown with the mymedia icon.
			// When getPathToSelection returns null, the label is a single space with no icon.
			String[] path = MmoTree.getPathToSelection();
			JLabel lbl = new JLabel(path != null ? path[0] : " ");
			lbl.setIcon(path != null ? Const.createIcon("mymedia") : null);
			instance.statusBar.add(lbl);
		}
		// The children were replaced after the last layout, so the bar is repainted and laid out
		// again.
		instance.statusBar.repaint();
		instance.statusBar.revalidate();
	}

	private static void showLabel(ImageIcon icon, Integer count, boolean showBy0) {
		if (count != null) {
			if (count > 0 || showBy0) {
				instance.statusBar.add(new JLabel(count.toString(), icon, JLabel.LEFT));
			}
		}
	}

	public static void showInfo(String msg) {
		JOptionPane.showMessageDialog(instance, msg, Const.INFO, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showError(String msg) {
		JOptionPane.showMessageDialog(instance, msg, Const.ERROR, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * When Const.isEmpty reports the message empty, the simple class name is shown instead, e.g.
	 * "NullPointerException".
	 */
	public static void showException(Exception e) {
		showError(Const.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
	}

	/**
	 * True only for Yes; No or closing the dialog gives false.
	 */
	public static boolean showWarning(String msg) {
		if (JOptionPane.showConfirmDialog(instance, msg, Const.ATTENTION, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
		== JOptionPane.YES_OPTION) {
			return true;
		}
		else {
			return false;
		}
	}

	public static boolean confirmError(String msg) {
		if (JOptionPane.showConfirmDialog(instance, msg, Const.ERROR, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)
		== JOptionPane.YES_OPTION) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the raw option, so callers can tell closing the dialog apart from No.
	 */
	public static int confirmSave(String msg) {
		return JOptionPane.showConfirmDialog(instance, msg, Const.SAVE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	public static int confirmDelete(String msg) {
		return JOptionPane.showConfirmDialog(instance, msg, Const.DELETE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	public static boolean confirmAction(String title, String msg) {
		if (JOptionPane.showConfirmDialog(instance, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
		== JOptionPane.YES_OPTION) {
			return true;
		}
		else {
			return false;
		}
	}

	public static void main(String[] args) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Options options = new Options();
		Session session = null;
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			Const.setPlafProperties();

			// args[0] is the directory for the licence and configuration files, and args[1] is the
			// MyMedia folder, with a separator appended.
			if (args.length > 0) {
				MYTOOLS_LCN = new StringBuffer(args[0]).append(File.separator).append(MYTOOLS_LCN).toString();
				USER_CONF = new StringBuffer(args[0]).append(File.separator).append(USER_CONF).toString();
				if (args.length > 1) {
					MyMediaIndex.MYMEDIA_PATH = args[1] + File.separator;
					MyMediaIndex.MYMEDIA_ROOT = new File(MyMediaIndex.MYMEDIA_PATH);
				}
			}
			// The licence is checked before any configuration is read.
			LicenceDlg.check(MYTOOLS_LCN);

			// skip the leading entries of the configuration file up to the options; the saved
			// MyMedia path among them serves when no path was given
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(USER_CONF))) {
				// The first object is read without the String check; in a file written on closing,
				// that object is the "2" marker. A file without an Options object ends in an
				// exception from readObject, which leads to the default set-up below.
				Object obj = in.readObject();
				while (!(obj instanceof Options)) {
					obj = in.readObject();
					if (obj instanceof String && MyMediaIndex.MYMEDIA_PATH == null) {
						MyMediaIndex.MYMEDIA_PATH = (String)obj;
						MyMediaIndex.MYMEDIA_ROOT = new File(MyMediaIndex.MYMEDIA_PATH);
					}
				}
				options = (Options)obj;
				// The Session must directly follow the Options.
				session = (Session)in.readObject();
			}
		} catch (Exception e) {
			// A missing file is the silent first-start case; other failures are shown. In both
			// cases defaults are built and the file is rewritten.
			if (!(e instanceof FileNotFoundException)) {
				showException(e);
			}

			// Neither the arguments nor the file gave a path, so the user is asked.
			if (MyMediaIndex.MYMEDIA_PATH == null) {
				openMyMediaFolder();
			}

			// Worked example for a 1920x1080 screen: size 1024x736, x = (1920-1024)/2 = 448, y =
			// (1080-32-736)/2 = 156. The picture dialog then starts at (448, 456).
			Dimension size = new Dimension(Math.min(1024,  screen.width), Math.min(736, screen.height - 32));
			int x = screen.width > size.width ? (screen.width - size.width) / 2 : 0;
			int y = screen.height > size.height ? (screen.height - 32 - size.height) / 2 : 0;
			Point location = new Point(x, y);
			session = new Session(size, location, 180, null, -1, JFrame.NORMAL,
					new Dimension(300, 400), new Dimension(640, 480), new Point(x, y + 300),
					false, false, true, new HashMap<>(), null);
			// This file holds only Options and Session, so the next start's read loop finds
			// Options at once and finds no stored path.
			try {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(USER_CONF));
				out.writeObject(options);
				out.writeObject(session);
				out.close();
			} catch (IOException ioe) {
				showException(ioe);
			}
		}
		// Repeats until the root folder exists. openMyMediaFolder ends the process if the user
		// declines to retry.
		while (MyMediaIndex.MYMEDIA_ROOT == null || !MyMediaIndex.MYMEDIA_ROOT.exists()) {
			showError("Ihr MyMedia Ordner \"" + MyMediaIndex.MYMEDIA_PATH + "\" existiert leider nicht mehr.");
			openMyMediaFolder();
		}

		// pictureDlg is set right after construction because showTable, refreshStatusBar and the
		// other helpers dereference it.
		instance = new MmoFrame();
		instance.pictureDlg = PictureDlg.getInstance();

		OptionsDlg.setOptions(options);

		instance.setSize(session.getSize());
		instance.setLocation(session.getLocation());
		instance.navSplit.setDividerLocation(session.getNavSplit());
		String[] path = session.getPath();
		// The table button index is restored only when a selection path was saved; otherwise it is
		// -1.
		TableToolbar.setSelectedIndex(path != null ? session.getButtonIndex() : -1);
		instance.setExtendedState(session.getExtendedState());
		// Picture dialog settings and column widths are restored only when the session carries a
		// picture dialog size. The full size is checked separately.
		if (session.getPdSize() != null) {
			instance.pictureDlg.setAdjustedSize(session.getPdSize());
			instance.pictureDlg.setLocation(session.getPdLocation());
			instance.pictureDlg.setAdjusted(session.isPdAdjusted());
			instance.pictureDlg.setBoldSelected(session.isPdBoldSelected());
			if (session.getPdFullSize() != null) {
				instance.pictureDlg.setFullSize(session.getPdFullSize());
			}
			MmoTree.getInstance().setColumnWidthsMap(session.getColumnWidthsMap());
		}
		// The dialog opens at the adjusted size or the full size, as isAdjusted says.
		instance.pictureDlg.setSize(instance.pictureDlg.isAdjusted() ? instance.pictureDlg.getAdjustedSize() : instance.pictureDlg.getFullSize());
		instance.pictureDlg.setWxHList(session.getWxHList());

		// One LoadDlg is created, with null when loading at start is on, and with the saved path
		// when it is off. With loading off and no saved path, none is created.
		if (!options.isDontLoadByStart()) {
			new LoadDlg(null);
		}
		if (path != null && options.isDontLoadByStart()) {
			new LoadDlg(path);
		}
		MmoTree.selectPath(path);
		instance.setVisible(true);
		// The dialog is shown after the frame, and its toolbar button is set to match.
		instance.pictureDlg.setVisible(session.isPdVisible());
		if (session.isPdVisible()) {
			TreeToolbar.getInstance().selectPictureDlgButton(true);
		}
		// For a new tree, after confirmation, a folder is created or reused under the MyMedia path
		// for each type name and added to the tree. Folders that can't be created are skipped.
		if (MmoTree.isNew() && JOptionPane.showConfirmDialog(MmoFrame.getInstance(), Const.CREATE_STANDARD
				, Const.MMO_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				for (int i = 0; i < MyMediaObject.TYPE_LIST.size(); i++) {
					File folder = new File(MyMediaIndex.MYMEDIA_PATH, MyMediaObject.TYPE_LIST.get(i));
					if (folder.exists() || folder.mkdir()) {
						MmoTree.addFolder(folder, MyMediaObject.TYPE_LIST.get(i));
					}
			}
			showInfo(Const.AFTER_STANDARD + MyMediaIndex.MYMEDIA_PATH + Const._COPY);
		}
		// When auto insert is selected and a table is visible, clipboard text is parsed as XML
		// into one MyMediaObject or a list of them. The clipboard is then replaced by
		// DummyTransferable, and insertion is deferred to the event thread. Any other parse result
		// returns without change.
		Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(new FlavorListener() {
			@Override
			public void flavorsChanged(FlavorEvent e) {
				while(semaphor) {
					try {Thread.sleep(100);} catch (InterruptedException ie) {}
				}
				if (TableToolbar.AUTO_INSERT.isSelected() && MmoTree.getVisibleTable() != null) {
					final Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
					try {
						semaphor = true;
						if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
							String str = (String) cb.getData(DataFlavor.stringFlavor);
							Object obj = MmoXStream.getInstance().fromXML(str);
							final List<MyMediaObject> list = new ArrayList<MyMediaObject>();
							if (obj instanceof MyMediaObject) {
								list.add((MyMediaObject)obj);
							}
							else if (obj instanceof List) {
								for (Object mmObj : (List<?>)obj) {
									// An element that is not a MyMediaObject throws
									// ClassCastException, which the general handler below catches,
									// turning auto insert off.
									list.add((MyMediaObject)mmObj);
								}
							}
							else {
								// no string in clipboard matches the MyMediaObject!
								return;
							}
							//reset the clipboard to DummyTransferable, and revalidate the JTable
							//Note: The flavorsChanged() method is executed also after putting the DummyTransferable
							//into the clipboard! So we need a semaphor.
							cb.setContents(DummyTransferable.instance, DummyTransferable.instance);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									MmoTree.getVisibleTable().insertObjects(list);
								}
							});
						}
						else {
							// no String flavor in clipboard!
							return;
						}
					} catch (UnsupportedFlavorException ufe) {
						// Without a String flavor the contents are checked against
						// DummyTransferable. The listener's own contents pass silently, other
						// contents return, and a failing check turns auto insert off.
						try {
							if (cb.getContents(DummyTransferable.instance).getTransferData(DummyTransferable.FLAVOR) instanceof DummyTransferable) {
								// It is the own built clipboard. So nothing happens!
							}
							else {
								return;
							}
						} catch (Exception ex) {
							TableToolbar.AUTO_INSERT.setSelected(false);
							// The appended digit, 1 here and 2 below, tells the two handlers apart
							// in the printed line.
							System.out.println(Const.AUTO_OFF + ex + 1);
						}
					} catch (Exception ex) {
						TableToolbar.AUTO_INSERT.setSelected(false);
						System.out.println(Const.AUTO_OFF + ex + 2);
					} finally {
						// Runs on every exit, including the early returns, so a waiting call is
						// always released.
						semaphor = false;
					}
				}
			}
		});
	}

	/**
	 * Starts the chooser in the USERPROFILE directory, for folders only, and repeats until an
	 * approved choice passes checkMMFolder. Declining a retry exits with status 0.
	 */
	private static void openMyMediaFolder() {
		showInfo(Const.OPEN_MMINDEX_MSG);
		JFileChooser fc = new JFileChooser(System.getenv("USERPROFILE"));
		fc.setDialogTitle(Const.SELECT_MM_FOLDER);
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setLocation(Const.getCenterLocation(fc.getSize()));
		int returnVal = fc.showOpenDialog(MmoFrame.getInstance());
		while (returnVal != JFileChooser.APPROVE_OPTION || checkMMFolder(fc.getSelectedFile()) == null) {
			if (!confirmError("MyMedia Organizer braucht das Verzeichnis \"MyMedia\"\n"
			+ "von \"Medienhaus Nordlicht\". Möchten Sie noch einmal versuchen?")) {
				System.exit(0);
			}
			returnVal = fc.showOpenDialog(MmoFrame.getInstance());
		}
		MyMediaIndex.MYMEDIA_PATH = checkMMFolder(fc.getSelectedFile());
		MyMediaIndex.MYMEDIA_ROOT = new File(MyMediaIndex.MYMEDIA_PATH);
	}

	/**
	 * Accepts only an existing folder whose name equals Const.MYMEDIA. Returns its absolute path
	 * with a trailing separator, otherwise null.
	 */
	private static String checkMMFolder(File folder) {
		if (folder != null && folder.exists()) {
			return folder.getName().equals(Const.MYMEDIA) ? folder.getAbsolutePath() + File.separator : null;
		}
		else {
			return null;
		}
	}

	/**
	 * Cancelling the save questions, or closing one of them, leaves the frame open. Otherwise the
	 * configuration is written and the process exits, even when writing failed.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			instance.pictureDlg.checkForSave();
			int answer = saveMyMediaData();
			if (answer != JOptionPane.CANCEL_OPTION && answer != JOptionPane.CLOSED_OPTION) {
				try {
					ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(USER_CONF));
					// main's read loop skips this first object; the String that follows supplies
					// the MyMedia path.
					out.writeObject("2");
					out.writeObject(MyMediaIndex.MYMEDIA_PATH);
					out.writeObject(OptionsDlg.getOptions());
					out.writeObject(new Session(
							instance.getSize(),
							instance.getLocation(),
							instance.navSplit.getDividerLocation(),
							MmoTree.getPathToSelection(),
							TableToolbar.getSelectedIndex(),
							instance.getExtendedState(),
							instance.pictureDlg.getAdjustedSize(),
							instance.pictureDlg.getFullSize(),
							instance.pictureDlg.getLocation(),
							instance.pictureDlg.isAdjusted(),
							instance.pictureDlg.isBoldSelected(),
							instance.pictureDlg.isVisible(),
							MmoTree.getInstance().updateColumnWidthsMap(),
							instance.pictureDlg.getWxHList()
					));
					out.close();
				} catch (IOException ioe) {
					showException(ioe);
				}
				super.processWindowEvent(e);
				System.exit(0);
			}
		}
	}

	/**
	 * Writes the index as MMINDEX_FILE inside the MyMedia folder.
	 */
	public static void saveMyMediaIndex() {
		MmoXStream.toXML(MyMediaIndex.INSTANCE, MyMediaIndex.MYMEDIA_PATH + Const.MMINDEX_FILE);
	}

	/**
	 * @return the last answer of the save dialogs, JOptionPane.YES_OPTION if nothing had to be saved;
	 *         any answer other than YES_OPTION or NO_OPTION aborts the loop and is returned at once
	 */
	public static int saveMyMediaData() {
		int answer = JOptionPane.YES_OPTION;
		Set<DefaultMutableTreeNode> tableNodes = MmoTree.getAllTableNodes();
		for (DefaultMutableTreeNode node : tableNodes) {
			MmoTable table = MmoTree.getMmoTableToNode(node);
			// Tables without unsaved changes are skipped without asking.
			if (!table.isShouldBeSaved()) {
				continue;
			}
			MyMediaDefinition mmDef = (MyMediaDefinition)node.getUserObject();
			String[] path = MmoTree.getInstance().getPathToNode(node);
			// Builds the full path shown in the question by joining all entries with backslashes.
			String dir = path[0];
			for (int i = 1; i < path.length; i++) {
				dir += "\\" + path[i];
			}
			answer = JOptionPane.showConfirmDialog(instance, dir + "\n"
					+ Const.SAVE_MMDATA
					, Const.CLOSE_MMO, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (answer != JOptionPane.YES_OPTION) {
				if (answer != JOptionPane.NO_OPTION) {
					return answer;
				}
				continue;
			}
			MyMediaData mmData = table.getMyMediaData();
			// Unused entries are removed only for writing and added back afterwards, so the file
			// leaves them out while the open table keeps them.
			mmData.removeAllUnused();
			if (OptionsDlg.getOptions().isSortByValidfrom()) {
				mmData.sortByValidFrom();
			}

			// The target file is the data's directory path followed by the definition's file name.
			MmoXStream.toXML(mmData, mmData.getDirPath() + mmDef.getFilename());

			mmData.addUnused();
		}
		return answer;
	}

	/**
	 * The save check runs only when a visible dialog is being hidden. With bold selection on, the
	 * picture column is refreshed both when showing and when hiding.
	 */
	public static void showPictureDlg(boolean visible) {
		if (instance.pictureDlg.isVisible() && !visible) {
			instance.pictureDlg.checkForSave();
		}
		instance.pictureDlg.setVisible(visible);
		if (MmoTree.getVisibleTable() != null) {
			if (visible) {
				MmoTree.getVisibleTable().showSelectedCell(); // show the zoom-picture
			}
			if (instance.pictureDlg.isBoldSelected()) {
				MmoTree.getVisibleTable().fireUpdatePictureColumn(); // show/hide the bold-rows
			}
		}
	}
}
