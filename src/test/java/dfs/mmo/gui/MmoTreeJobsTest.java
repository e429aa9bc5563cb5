/*
 * Drives the running MMO frame through the folder tree's toolbar buttons, popup menu and the
 * dialogs these open. Each test then checks the results on disk, in private_mymediaindex.xml, the
 * folders' _mymediadata.xml and user.conf, and in the tree and table models. The static root, conf
 * and frame are set once in start and shared by all tests. NAME_ASCENDING runs the tests in text
 * order, so m10 to m14 run between m1 and m2, and later tests see the folders and index entries
 * that earlier ones left. GUI work goes through edt, and each modal dialog is answered by a thread
 * that is started before the click that opens it and joined afterwards.
 */
package dfs.mmo.gui;

import static dfs.Fixture.OK;
import static dfs.Fixture.YES;
import static dfs.Fixture.addAndSelect;
import static dfs.Fixture.answer;
import static dfs.Fixture.edt;
import static dfs.Fixture.find;
import static dfs.Fixture.folder;
import static dfs.Fixture.get;
import static dfs.Fixture.join;
import static dfs.Fixture.node;
import static dfs.Fixture.onWindow;
import static dfs.Fixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dfs.Fixture;
import dfs.mmo.MmoFrame;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Options;
import dfs.mmo.model.Session;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the folder tree: its toolbar, popup menu and the dialogs it opens.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MmoTreeJobsTest {

	/**
	 * Temporary archive folder passed to startMmo; checkMMFolder in m1 accepts it as the archive
	 * path.
	 */
	private static File root;
	/**
	 * Separate temporary folder, so the user.conf that m2 writes lands outside the archive.
	 */
	private static File conf;
	/**
	 * Frame returned by startMmo; m2 sends it the closing event and m3 searches its layered pane
	 * for the visible popup.
	 */
	private static MmoFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		root = Fixture.tempDir("MyMedia");
		conf = Fixture.tempDir("conf");
		frame = Fixture.startMmo(root);
	}

	/**
	 * Finds a toolbar button by its tooltip text, so the tests name buttons as the user sees them.
	 */
	private static AbstractButton treeButton(String tooltip) {
		return Fixture.button(TreeToolbar.getInstance(), tooltip);
	}

	/**
	 * Shows the tree popup for the node of dir at (5, 5), hides it at once so no menu stays open,
	 * and returns the item whose text matches exactly; callers click the returned item themselves.
	 */
	private static JMenuItem popupItem(File dir, String text) {
		TreeToolbar.showTreePopup(node(dir), 5, 5);
		// The popup is read from the toolbar's treePopup field rather than found in the window,
		// because it is hidden again right away.
		JPopupMenu popup = get(TreeToolbar.getInstance(), "treePopup");
		popup.setVisible(false);
		for (Component c : popup.getComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		// If no item has that text the test fails, and the message is the text that was looked
		// for.
		throw new AssertionError(text);
	}

	@Test
	public void m1_newArchiveGetsTheStandardStructure() throws Exception {
		// The archive must still be new here, which holds only because m1 sorts before every other
		// test name.
		assertTrue(MmoTree.isNew());
		// checkMMFolder is private and static, so it is made accessible and invoked with a null
		// target; it returns the absolute path plus a trailing separator for the archive root and
		// null for its parent.
		Method check = MmoFrame.class.getDeclaredMethod("checkMMFolder", File.class);
		check.setAccessible(true);
		assertEquals(root.getAbsolutePath() + File.separator, check.invoke(null, root));
		assertNull(check.invoke(null, root.getParentFile()));

		// what the start does on "Ja": one folder per type
		edt(() -> {
			// mkdir's result is ignored, so a type folder that already exists is simply added.
			for (String type : MyMediaObject.TYPE_LIST) {
				File folder = new File(MyMediaIndex.MYMEDIA_PATH, type);
				folder.mkdir();
				MmoTree.addFolder(folder, type);
			}
		});
		// Each type must appear with folderpath and mediaobject both equal to the type name and
		// the standard data file name.
		String index = read(new File(root, "private_mymediaindex.xml"));
		for (String type : MyMediaObject.TYPE_LIST)
			assertTrue(index, index.contains("folderpath=\"" + type + "\" filename=\"_mymediadata.xml\" mediaobject=\"" + type + "\""));
		// Expects a data file in stadion, which holds only if stadion is one of TYPE_LIST.
		assertTrue(new File(root, "stadion/_mymediadata.xml").exists());
	}

	@Test
	public void m2_closeAsksToSaveChangedFoldersAndWritesUserConf() throws Exception {
		File dir = folder(root, "close", "a.jpg");
		// Writing 12 into column 1 of row 0 marks the folder as changed; the check further down
		// finds it saved as the gid of a spieler element.
		edt(() -> addAndSelect(dir, "spieler").getModel().setValueAt("12", 0, 1));
		// Points USER_CONF into conf so the closing path writes its settings where this test reads
		// them.
		Fixture.setStatic(MmoFrame.class, "USER_CONF", new File(conf, "user.conf").getPath());
		// Set to false so the Options object read back from user.conf can be checked against a
		// known value.
		OptionsDlg.getOptions().setDontLoadByStart(false);

		// every changed folder is asked for
		Thread t = Fixture.answerAll(YES);
		Method close = MmoFrame.class.getDeclaredMethod("processWindowEvent", WindowEvent.class);
		close.setAccessible(true);
		// Allows every permission but turns System.exit into a SecurityException with the message
		// exit, so the whole close path runs without ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			edt(() -> {
				try {
					close.invoke(frame, new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				} catch (InvocationTargetException exit) {
					// Reflection wraps the exception thrown by exit in InvocationTargetException,
					// so its cause carries the message.
					assertEquals("exit", exit.getCause().getMessage());
				}
			});
		} finally {
			// Removed in finally so the exit block cannot outlast this test even when the close
			// fails.
			System.setSecurityManager(null);
			t.interrupt();
		}
		assertTrue(read(new File(dir, "_mymediadata.xml")).contains("<spieler gid=\"12\">"));
		// The objects must be read in the order they were written: the version string 2, the
		// archive path, the Options and then the Session.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(conf, "user.conf")))) {
			assertEquals("2", in.readObject());
			assertEquals(MyMediaIndex.MYMEDIA_PATH, in.readObject());
			assertFalse(((Options) in.readObject()).isDontLoadByStart());
			Session session = (Session) in.readObject();
			// The session's first path element is the folder selected before closing.
			assertEquals("close", session.getPath()[0]);
		}

		// "load all folders at start"
		edt(() -> {
			frame.setVisible(true);
			// Constructing LoadDlg is expected to load the folders, so afterwards every definition
			// in the index has an initialized table.
			new LoadDlg(null);
			for (MyMediaDefinition mmDef : MyMediaIndex.INSTANCE.getDefinitions())
				assertTrue(MmoTree.isMmoTableInitialized(MmoTree.getInstance().getNodeToDef(mmDef)));
		});
	}

	@Test
	public void m3_newMainFolderAddsItsSubfolders() throws Exception {
		// Main folder haupt holds eins with one picture and the empty zwei; both are expected as
		// subfolders.
		File main = new File(root, "haupt");
		folder(main, "eins", "a.jpg");
		folder(main, "zwei");
		List<JMenuItem> item = new ArrayList<>();
		edt(() -> {
			// The button opens a popup menu; the visible one is found in the layered pane, its
			// first and last items are kept and the menu is hidden.
			treeButton("Neuer Ordner").doClick();
			for (JPopupMenu menu : find(frame.getLayeredPane(), JPopupMenu.class))
				if (menu.isVisible()) {
					item.add((JMenuItem) menu.getComponent(0));
					item.add((JMenuItem) menu.getComponent(menu.getComponentCount() - 1));
					menu.setVisible(false);
				}
		});
		assertEquals("Hauptordner", item.get(0).getText());
		// Started before the click, because the click blocks in the modal file chooser until this
		// thread approves main.
		Thread t = onWindow(JDialog.class, d -> {
			JFileChooser fc = find(d, JFileChooser.class).get(0);
			fc.setSelectedFile(main);
			fc.approveSelection();
		});
		edt(() -> item.get(0).doClick());
		join(t);
		String index = read(new File(root, "private_mymediaindex.xml"));
		// Subfolder paths are stored relative to the archive, joined with File.separator, and both
		// sit under a tree node named haupt.
		assertTrue(index, index.contains("folderpath=\"haupt" + File.separator + "eins\""));
		assertTrue(index, index.contains("folderpath=\"haupt" + File.separator + "zwei\""));
		assertEquals("haupt", node(new File(main, "eins")).getParent().toString());

		// a drive root is refused
		File drive = File.listRoots()[0];
		t = onWindow(JDialog.class, d -> {
			JFileChooser fc = find(d, JFileChooser.class).get(0);
			fc.setSelectedFile(drive);
			fc.approveSelection();
		});
		// Answers the error message with OK so the blocked click can return.
		Thread error = answer(OK);
		edt(() -> item.get(1).doClick());
		join(t);
		join(error);
		assertNull(node(drive));
	}

	@Test
	public void m4_selectedFolderShowsTableWarningsAndCounts() throws Exception {
		// Two files give two rows, both without an object, so the warning count is 2.
		File dir = folder(root, "select", "frei.jpg", "notiz.txt");
		edt(() -> {
			MmoTable table = addAndSelect(dir, "spieler");
			assertEquals(2, table.getRowCount());
			assertTrue(((MmoTable.Model) table.getModel()).getMMObject(0).isUnused());
			assertEquals(Integer.valueOf(2), table.getMyMediaData().refreshStatus().get("warning"));
			// The status bar is component 1 of the content pane; its first label shows the folder
			// name and one of its labels shows the count 2.
			List<JLabel> status = find((Container) frame.getContentPane().getComponent(1), JLabel.class);
			assertEquals("select", status.get(0).getText());
			boolean warnings = false;
			for (JLabel l : status)
				warnings |= "2".equals(l.getText());
			assertTrue(warnings);
		});
	}

	@Test
	public void m5_typeOfAFolderIsChanged() throws Exception {
		File dir = folder(root, "typ");
		edt(() -> {
			addAndSelect(dir, "spieler");
			// The popup is shown for dir before menuType's items are clicked, so the type change
			// applies to that folder.
			popupItem(dir, "Mediaobject-Typ ändern");
			JMenu menuType = get(TreeToolbar.getInstance(), "menuType");
			for (Component c : menuType.getMenuComponents())
				if ("liga".equals(((JMenuItem) c).getText()))
					((JMenuItem) c).doClick();
		});
		// Both the tree node's definition and its index entry must now carry liga.
		assertEquals("liga", ((MyMediaDefinition) node(dir).getUserObject()).getMediaobject());
		assertTrue(read(new File(root, "private_mymediaindex.xml")).contains("folderpath=\"typ\" filename=\"_mymediadata.xml\" mediaobject=\"liga\""));
	}

	@Test
	public void m6_databasesAreLinkedToAFolder() throws Exception {
		File dir = folder(root, "db");
		edt(() -> {
			addAndSelect(dir, "spieler");
			// Delete while no cell is being edited
			DataBaseTable plain = new DataBaseTable(null);
			for (java.awt.event.KeyListener l : plain.getKeyListeners())
				l.keyReleased(new KeyEvent(plain, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
			assertEquals(1, plain.getRowCount());
		});
		Thread t = onWindow(DataBaseDlg.class, d -> {
			DataBaseTable table = find(d, DataBaseTable.class).get(0);
			table.getModel().setValueAt("77", 0, 0);
			// the info still being typed is taken by OK
			table.editCellAt(0, 1);
			((JTextField) table.getEditorComponent()).setText("Bundesliga");
			// The second radio button is the one that sets exclude mode, as the check after join
			// shows.
			find(d, JRadioButton.class).get(1).doClick();
			Fixture.button(d, "OK").doClick();
		});
		edt(() -> popupItem(dir, "Datenbanken zuordnen").doClick());
		join(t);
		MyMediaDefinition mmDef = (MyMediaDefinition) node(dir).getUserObject();
		// Gid 77 from column 0 and the text still open in the editor of column 1 both reach the
		// definition and the index.
		assertTrue(mmDef.getDbs().isModeExclude());
		assertEquals(77, mmDef.getDbs().getDatabases().get(0).getGid());
		assertTrue(read(new File(root, "private_mymediaindex.xml")).contains("<db gid=\"77\" info=\"Bundesliga\"/>"));
	}

	@Test
	public void m7_folderIsRenamedOnDisk() throws Exception {
		File dir = folder(root, "alt", "a.jpg");
		edt(() -> addAndSelect(dir, "spieler"));
		// OK together with the text neu answers the rename dialog with the new folder name.
		Thread t = answer(OK, "neu");
		edt(() -> popupItem(dir, "Ordner umbenennen").doClick());
		join(t);
		assertFalse(dir.exists());
		assertTrue(new File(root, "neu/a.jpg").exists());
		assertTrue(read(new File(root, "private_mymediaindex.xml")).contains("folderpath=\"neu\""));
		// The data path ends in a forward slash, not in File.separator.
		assertEquals(new File(root, "neu").getPath() + "/", MmoTree.getVisibleTable().getMyMediaData().getDirPath());
	}

	@Test
	public void m8_folderIsRemovedFromTheArchiveOnly() throws Exception {
		File dir = folder(root, "weg", "a.jpg");
		edt(() -> addAndSelect(dir, "spieler"));
		// YES confirms the removal; only the tree node and the index entry go, while a.jpg stays
		// on disk.
		Thread t = answer(YES);
		edt(() -> popupItem(dir, "Ordner entfernen").doClick());
		join(t);
		assertNull(node(dir));
		assertFalse(read(new File(root, "private_mymediaindex.xml")).contains("folderpath=\"weg\""));
		assertTrue(new File(dir, "a.jpg").exists());
		// the removed folder's path selects nothing
		edt(() -> MmoTree.selectPath(new String[] {"weg"}));
	}

	@Test
	public void m9_folderIsDraggedToAnotherPlace() throws Exception {
		File first = folder(root, "zuerst");
		File second = folder(root, "danach");
		// Row bounds are collected into a list because the EDT lambda cannot assign locals of the
		// test.
		List<Rectangle> rows = new ArrayList<>();
		MmoTree tree = MmoTree.getInstance();
		edt(() -> {
			MmoTree.addFolder(first, "spieler");
			MmoTree.addFolder(second, "liga");
			rows.add(tree.getRowBounds(tree.getRowForPath(new TreePath(node(second).getPath()))));
			rows.add(tree.getRowBounds(tree.getRowForPath(new TreePath(node(first).getPath()))));
		});
		Rectangle a = rows.get(0);
		Rectangle b = rows.get(1);
		// Drags from the middle of danach's row, 10 pixels in from its left edge, onto zuerst's
		// row.
		Fixture.drag(tree, new Point(a.x + 10, a.y + a.height / 2), tree, new Point(b.x + 10, b.y + b.height / 2));
		// The drop is handled outside this call, so the test polls until danach comes before
		// zuerst in the definitions; the index file must then hold the same order.
		Fixture.waitFor(() -> MyMediaIndex.INSTANCE.getDefinitions().indexOf(node(second).getUserObject())
				< MyMediaIndex.INSTANCE.getDefinitions().indexOf(node(first).getUserObject()));
		String index = read(new File(root, "private_mymediaindex.xml"));
		assertTrue(index, index.indexOf("folderpath=\"danach\"") < index.indexOf("folderpath=\"zuerst\""));

		// a picture dragged from a table onto a folder whose table has no selection
		File source = folder(root, "abgabe", "x.jpg");
		// Writes a data file that gives x.jpg to spieler gid 5, so the row exists before the table
		// is loaded.
		Fixture.writeFile(new File(source, "_mymediadata.xml"), "<mymediadata><spieler gid=\"5\"><picture filename=\"x.jpg\"/></spieler></mymediadata>");
		List<MmoTable> table = new ArrayList<>();
		edt(() -> {
			rows.clear();
			table.add(addAndSelect(source, "spieler"));
			MmoTable.Model m = (MmoTable.Model) table.get(0).getModel();
			table.get(0).selectCell(0, m.getPictCol());
			rows.add(table.get(0).getCellRect(0, m.getPictCol(), false));
			rows.add(tree.getRowBounds(tree.getRowForPath(new TreePath(node(first).getPath()))));
		});
		Rectangle cell = rows.get(0);
		Rectangle drop = rows.get(1);
		Fixture.drag(table.get(0), new Point(cell.x + 10, cell.y + cell.height / 2), tree, new Point(drop.x + 10, drop.y + drop.height / 2));
		// Polls until x.jpg appears in the target folder; that folder's table must then show it as
		// its single row.
		Fixture.waitFor(() -> new File(first, "x.jpg").exists());
		edt(() -> {
			MmoTable target = MmoTree.getMmoTableToNode(node(first));
			assertEquals(1, target.getRowCount());
			assertEquals("x.jpg", ((MmoTable.Model) target.getModel()).getPicture(0).getFilename());
		});
	}

	@Test
	public void m10_globalSearchFindsAndJumpsToAHit() throws Exception {
		File dir = folder(root, "suche", "ballack_michael.jpg", "kahn.jpg");
		edt(() -> {
			MmoTable table = addAndSelect(dir, "spieler");
			// Gids 5 and 6 go into column 1 of the two rows, and row 1 gets the picture info tor
			// (1:0).
			table.getModel().setValueAt("5", 0, 1);
			table.getModel().setValueAt("6", 1, 1);
			table.getModel().setValueAt("tor (1:0)", 1, ((MmoTable.Model) table.getModel()).getPictInfoCol());
			treeButton("In ganzem MyMedia Archiv suchen").doClick();
			GlobalSearchDlg dlg = get(GlobalSearchDlg.class, "instance");
			SearchResultsTable results = get(dlg, "table");
			((JTextField) get(dlg, "textFld")).setText("bal%mich");
			((JButton) get(dlg, "searchBtn")).doClick();
			assertEquals(1, results.getRowCount());
			assertEquals(1, results.getValueAt(0, 2));
			// brackets are searched as they are
			((JTextField) get(dlg, "textFld")).setText("%(1:0");
			((JButton) get(dlg, "searchBtn")).doClick();
			assertEquals(1, results.getRowCount());
			((JTextField) get(dlg, "textFld")).setText("bal%mich");
			((JButton) get(dlg, "searchBtn")).doClick();

			// The selection is cleared first so that the jump is what selects the folder.
			MmoTree.getInstance().setSelectionPath(null);
			// A double click at (5, 5) on the first result selects suche and shows only the hit,
			// gid 5, although the folder has two rows.
			results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			assertEquals(dir.getName(), MmoTree.getSelectedNode().toString());
			assertEquals(1, MmoTree.getVisibleTable().getRowCount());
			assertEquals(5, ((MmoTable.Model) MmoTree.getVisibleTable().getModel()).getMMObject(0).getGid());
			dlg.setVisible(false);
		});
	}

	@Test
	public void m11_archiveStatisticsCountsEachFolder() throws Exception {
		// One picture gets gid 9 while b.jpg and c.txt stay without an object; the folder's row is
		// found by its name in column 1.
		File dir = folder(root, "statistik", "a.jpg", "b.jpg", "c.txt");
		edt(() -> {
			addAndSelect(dir, "spieler").getModel().setValueAt("9", 0, 1);
			treeButton("Archiv Statistik").doClick();
			ArchiveStatisticsDlg dlg = get(ArchiveStatisticsDlg.class, "instance");
			ArchiveStatisticsTable table = find(dlg, ArchiveStatisticsTable.class).get(0);
			int row = 0;
			while (!table.getValueAt(row, 1).toString().equals("statistik"))
				row++;
			// The type columns start at 2, one per TYPE_LIST entry; the next two checks read
			// columns 2 and 5 past them and expect 1 and 2 for this folder.
			assertEquals(1, table.getValueAt(row, 2 + MyMediaObject.TYPE_LIST.indexOf("spieler")));
			assertEquals(1, table.getValueAt(row, 2 + MyMediaObject.TYPE_LIST.size() + 2));
			assertEquals(2, table.getValueAt(row, 2 + MyMediaObject.TYPE_LIST.size() + 5));
			assertEquals("Total", table.getValueAt(table.getRowCount() - 1, 1));
			dlg.setVisible(false);
		});
	}

	@Test
	public void m12_programOptionsAreTakenOrCancelled() throws Exception {
		Options options = OptionsDlg.getOptions();
		boolean sort = options.isSortByValidfrom();
		// OK flips the sort option to !sort; on the second pass Abbrechen drops the new flip, so
		// the value must still be !sort.
		for (String button : new String[] {"OK", "Abbrechen"}) {
			Thread t = onWindow(OptionsDlg.class, d -> {
				for (JCheckBox box : find(d, JCheckBox.class))
					if (box.getText().contains("gilt ab</b> Datum sortieren"))
						box.doClick();
				Fixture.button(d, button).doClick();
			});
			edt(() -> treeButton("Programm-Optionen").doClick());
			join(t);
			// OK takes the change, Abbrechen keeps it as it was
			assertEquals(!sort, options.isSortByValidfrom());
			// The static getter of OptionsDlg must agree with the Options object.
			assertEquals(!sort, OptionsDlg.isSortByValidfrom());
		}
	}

	@Test
	public void m13_helpPageIsShown() throws Exception {
		edt(() -> treeButton("Hilfe zum MyMedia Organizer").doClick());
		HelpDlg dlg = Fixture.waitForWindow(HelpDlg.class);
		JEditorPane area = find(dlg, JEditorPane.class).get(0);
		// The page text may arrive after the window opens, so the test waits until the document is
		// not empty.
		Fixture.waitFor(() -> area.getDocument().getLength() > 0);
		edt(() -> {
			assertTrue(area.getText().contains("Hilfe zum MyMedia Organizer"));
			dlg.setVisible(false);
		});
	}

	@Test
	public void m14_pictureWindowIsSwitchedOnAndOff() throws Exception {
		edt(() -> {
			AbstractButton btn = treeButton("Fenster für Bilder und Textdateien (ein/aus)");
			boolean visible = PictureDlg.getInstance().isVisible();
			// Two clicks switch the window and then restore its state, so later tests find it as
			// it was.
			btn.doClick();
			assertEquals(!visible, PictureDlg.getInstance().isVisible());
			btn.doClick();
			assertEquals(visible, PictureDlg.getInstance().isVisible());
		});
	}
}
