/*
 * Drives the folder table of the running media program through its own methods and synthetic
 * events on the event thread: toolbar buttons, cell edits, the Del key, the context menu, the
 * clipboard, a real Robot drag and an Alt click. NAME_ASCENDING runs the m-numbered tests in order
 * and the table search test last; all share one root and frame, each test using its own
 * subfolders. Toolbar state a test changes is switched back inside it, and modal questions are
 * answered by Fixture threads started before the call that shows them and joined after.
 */
package dfs.mmo.gui;

import static dfs.Fixture.YES;
import static dfs.Fixture.addAndSelect;
import static dfs.Fixture.answer;
import static dfs.Fixture.edt;
import static dfs.Fixture.find;
import static dfs.Fixture.folder;
import static dfs.Fixture.get;
import static dfs.Fixture.join;
import static dfs.Fixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dfs.Fixture;
import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.model.League;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Picture;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.TransferHandler;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the folder table: its toolbar, cells, keys, menu and clipboard.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MmoTableJobsTest {

	private static File root;

	@BeforeClass
	public static void start() throws Exception {
		root = Fixture.tempDir("MyMedia");
		Fixture.startMmo(root);
	}

	private static MmoTable.Model model(MmoTable table) {
		return (MmoTable.Model) table.getModel();
	}

	private static AbstractButton tableButton(String tooltip) {
		return Fixture.button(TableToolbar.getInstance(), tooltip);
	}

	/**
	 * Opens the context menu as a click with the meta modifier, the AWT marker for the right
	 * button, would for the object of that row, hides it at once, and returns the item with that
	 * text among the menu's direct children.
	 */
	private static JMenuItem menuItem(MmoTable table, int row, int col, String text) {
		Rectangle r = table.getCellRect(row, col, false);
		MouseEvent e = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.META_DOWN_MASK, r.x + 2, r.y + 2, 1, true);
		TableMenu.showInstance(e, model(table).getMMObject(row));
		TableMenu.getInstance().setVisible(false);
		for (java.awt.Component c : TableMenu.getInstance().getComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		throw new AssertionError(text);
	}

	/** A folder of players whose n-th picture file gets the n-th GID. */
	private static MmoTable players(String name, String... pictures) throws Exception {
		// The GID is 100 plus the row, set through the model, so ballack.jpg, kahn.jpg and
		// lahm.jpg get 100, 101 and 102, as the search and filter tests expect.
		File dir = folder(root, name, pictures);
		MmoTable table = addAndSelect(dir, "spieler");
		for (int i = 0; i < pictures.length; i++)
			table.getModel().setValueAt(Integer.toString(100 + i), i, 1);
		return table;
	}

	private static void clip(String text) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
	}

	@Test
	public void m15_saveWritesTheDataFileWithoutUnassignedFiles() throws Exception {
		edt(() -> {
			// After the edit the save button is enabled; clicking it saves and disables it again.
			MmoTable table = addAndSelect(folder(root, "speichern", "a.jpg", "b.jpg"), "spieler");
			table.getModel().setValueAt("7", 0, 1);
			AbstractButton save = tableButton("Änderungen in der Tabelle speichern");
			assertTrue(save.isEnabled());
			save.doClick();
			assertFalse(save.isEnabled());
			String xml = read(new File(root, "speichern/_mymediadata.xml"));
			assertTrue(xml, xml.contains("<spieler gid=\"7\">") && xml.contains("<picture filename=\"a.jpg\"/>"));
			// b.jpg has no object, so it stays out of the file but keeps its row in the table.
			assertFalse(xml, xml.contains("b.jpg"));
			assertEquals(2, table.getRowCount());
		});
	}

	@Test
	public void m16_snippetFromTheClipboardIsInserted() throws Exception {
		edt(() -> {
			MmoTable table = addAndSelect(folder(root, "einfuegen", "frei.jpg"), "spieler");
			// A snippet for a picture not in the folder; with no cell selected it is added as a
			// new object and selected afterwards.
			clip("<spieler gid=\"33\"><picture filename=\"neu.jpg\" info=\"Tor\"/></spieler>");
			table.clearSelection();
			tableButton("XML-Schnipsel aus der Zwischenablage in die Tabelle einfügen").doClick();
			MyMediaObject inserted = model(table).getMMObject(table.getSelectedRow());
			assertEquals(33, inserted.getGid());
			assertEquals("Tor", inserted.getPicture(0).getInfo());

			// onto the unassigned file: it becomes the object's picture
			int row = table.getSelectedRow() == 0 ? 1 : 0;
			table.selectCell(row, model(table).getPictCol());
			clip("<spieler gid=\"34\"><picture filename=\"frei.jpg\" quality=\"2\"/></spieler>");
			tableButton("XML-Schnipsel aus der Zwischenablage in die Tabelle einfügen").doClick();
			for (MyMediaObject o : table.getMyMediaData().getObjects())
				assertFalse(o.isUnused());
			MyMediaObject substituted = model(table).getMMObject(table.getSelectedRow());
			assertEquals(34, substituted.getGid());
			assertEquals(new File(root, "einfuegen/frei.jpg"), substituted.getPicture(0).getFile());
			assertTrue(table.isShouldBeSaved());

			// the auto insert puts its placeholder on the clipboard
			TableToolbar.AUTO_INSERT.doClick();
			assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(DummyTransferable.FLAVOR) instanceof DummyTransferable);
			TableToolbar.AUTO_INSERT.doClick();
		});
		// an object of another type is refused, and the cursor is back
		League liga = new League();
		liga.setGid(9);
		Thread t = answer(Fixture.OK);
		edt(() -> MmoTree.getVisibleTable().insertObjects(Arrays.asList(liga)));
		join(t);
		assertEquals(Cursor.DEFAULT_CURSOR, MmoFrame.getInstance().getCursor().getType());
	}

	@Test
	public void m17_validFromDatesAreSwitchedOffAndOn() throws Exception {
		edt(() -> {
			MmoTable table = addAndSelect(folder(root, "datum", "a.jpg"), "spieler");
			// Switching dates off drops three columns, 14 to 11, and records
			// usevalidationdates="0" in the folder's index entry.
			assertEquals(14, table.getColumnCount());
			TableToolbar.DATE.doClick();
			assertEquals(11, table.getColumnCount());
			table.setValueAt("Info", 0, model(table).getPictInfoCol());
			assertEquals("Info", model(table).getPicture(0).getInfo());
			assertTrue(read(new File(root, "private_mymediaindex.xml")).contains("folderpath=\"datum\" filename=\"_mymediadata.xml\" mediaobject=\"spieler\" usevalidationdates=\"0\""));
			TableToolbar.DATE.doClick();
			assertEquals(14, table.getColumnCount());
			assertEquals("gilt ab", table.getColumnModel().getColumn(4).getHeaderValue());

			// Del on the Nr cell of a folder read without dates, as at a start, keeps the hidden date
			File dir = folder(root, "ohnedatum", "b.jpg");
			Fixture.writeFile(new File(dir, "_mymediadata.xml"), "<mymediadata><spieler gid=\"8\"><picture filename=\"b.jpg\" validfrom=\"2011-03-15\"/></spieler></mymediadata>");
			// Dates are switched off directly on the definition and the cached table dropped;
			// selecting another folder first makes the next select build this table anew from a
			// file that still holds a date.
			MmoTree.addFolder(dir, "spieler");
			((MyMediaDefinition) Fixture.node(dir).getUserObject()).setUsevalidationdates(false);
			((Map<?, ?>) get(MmoTree.class, "tableMap")).remove(Fixture.node(dir));
			Fixture.select(new File(root, "datum"));
			MmoTable plain = Fixture.select(dir);
			plain.selectCell(0, 0);
			// Key code 127 is KeyEvent.VK_DELETE; the test sends only the release event.
			plain.dispatchEvent(new KeyEvent(plain, KeyEvent.KEY_RELEASED, 0, 0, 127, KeyEvent.CHAR_UNDEFINED));
			assertEquals(Const.DF.parse("15.03.2011"), model(plain).getPicture(0).getValidfrom());
		});
	}

	@Test
	public void m18_tableIsSearched() throws Exception {
		edt(() -> players("suchen", "ballack.jpg", "kahn.jpg", "lahm.jpg"));
		// The search dialog is modal, so its filler waits in another thread; %ah is expected to
		// match kahn.jpg and lahm.jpg, GIDs 101 and 102, but not ballack.jpg.
		Thread t = Fixture.onWindow(SearchDlg.class, d -> {
			find(d, JTextField.class).get(0).setText("%ah");
			Fixture.button(d, "Suchen").doClick();
		});
		edt(() -> tableButton("In der Tabelle suchen").doClick());
		join(t);
		edt(() -> {
			MmoTable table = MmoTree.getVisibleTable();
			assertEquals(2, table.getRowCount());
			assertEquals(101, model(table).getMMObject(0).getGid());
			assertEquals(102, model(table).getMMObject(1).getGid());
		});
	}

	@Test
	public void tableSearchListsAnObjectMatchingTwoPropertiesOnce() throws Exception {
		edt(() -> {
			MmoTable table = players("zweifach", "ballack.jpg", "kahn.jpg");
			// ballack now appears in both the file name and the info, yet the result must list the
			// object once.
			table.getModel().setValueAt("ballack im Spiel", 0, model(table).getPictInfoCol());
			table.search(Arrays.asList("picture", "picture info"), "ballack");
			assertEquals(1, table.getRowCount());
			table.search(Arrays.asList(), "ball");
			assertEquals(1, table.getRowCount());
		});
	}

	@Test
	public void m19_filtersShowErrorsUnassignedAndLetters() throws Exception {
		edt(() -> {
			MmoTable table = players("filter", "ballack.jpg", "kahn.jpg", "lahm.jpg");
			// kahn.jpg is removed and frei.png added after the table is built, giving one entry
			// without its file and one unassigned file.
			new File(root, "filter/kahn.jpg").delete();
			Fixture.folder(root, "filter", "frei.png");
			JToggleButton[] toggle = get(TableToolbar.class, "TOGGLE");
			toggle[0].doClick();
			assertEquals(1, table.getRowCount());
			assertEquals(101, model(table).getMMObject(0).getGid());
			toggle[1].doClick();
			assertEquals(1, table.getRowCount());
			assertTrue(model(table).getMMObject(0).isUnused());
			// Letter buttons start at index 6 with A, so L is 6 + 11 = 17; it leaves only lahm,
			// GID 102.
			toggle[6 + 'L' - 'A'].doClick();
			assertEquals(1, table.getRowCount());
			assertEquals(102, model(table).getMMObject(0).getGid());
			// Button 5 shows all four rows again; deselectAll leaves the filters off for later
			// tests.
			toggle[5].doClick();
			assertEquals(4, table.getRowCount());
			TableToolbar.deselectAll();
		});
	}

	@Test
	public void m20_headerClickSortsTheColumn() throws Exception {
		edt(() -> {
			MmoTable table = players("sortieren", "a.jpg", "b.jpg", "c.jpg");
			// A click inside the GID header sorts ascending, bringing 100 to the top; the same
			// click again reverses it to 102.
			Rectangle gid = table.getTableHeader().getHeaderRect(1);
			MouseEvent click = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, gid.x + 5, 5, 1, false);
			table.getTableHeader().dispatchEvent(click);
			assertEquals(100, model(table).getMMObject(0).getGid());
			table.getTableHeader().dispatchEvent(click);
			assertEquals(102, model(table).getMMObject(0).getGid());
		});
	}

	@Test
	public void m21_cellsAreEdited() throws Exception {
		File dir = folder(root, "editieren", "a.jpg", "frei.jpg");
		edt(() -> {
			MmoTable table = addAndSelect(dir, "spieler");
			MmoTable.Model m = model(table);
			// GID on an unassigned file gives it an object
			table.setValueAt("11", 0, 1);
			table.setValueAt("12", 1, 1);
			assertEquals(12, m.getMMObject(1).getGid());
			assertFalse(m.getMMObject(1).isUnused());
		});
		// A negative number, a non-number and 11, already used by row 0, are each refused with a
		// message answered by OK, and GID 12 stays.
		for (String bad : new String[] {"-3", "x", "11"}) {
			Thread t = answer(Fixture.OK);
			edt(() -> MmoTree.getVisibleTable().setValueAt(bad, 1, 1));
			join(t);
		}
		edt(() -> {
			MmoTable table = MmoTree.getVisibleTable();
			MmoTable.Model m = model(table);
			assertEquals(12, m.getMMObject(1).getGid());
			// file name renames the file
			table.setValueAt("frei_neu.jpg", 1, m.getPictCol());
			assertTrue(new File(dir, "frei_neu.jpg").exists());
			assertFalse(new File(dir, "frei.jpg").exists());
			assertEquals("frei_neu.jpg", m.getPicture(1).getFilename());
			// web link, info, quality and date
			table.setValueAt("http://www.kicker.de", 0, m.getWlCol());
			table.setValueAt("Mannschaftsfoto", 0, m.getPictInfoCol());
			table.setValueAt("3", 0, m.getQPictCol());
			// the date through its editor, opened by a double click
			Rectangle date = table.getCellRect(0, m.getPictDateCol(), false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, date.x + 5, date.y + 5, 2, false));
			DateChooserCellEditor editor = (DateChooserCellEditor) table.getCellEditor();
			((JTextField) editor.getDateChooser().getDateEditor().getUiComponent()).setText("15.03.2011");
			editor.stopCellEditing();
			Picture p = m.getPicture(0);
			assertEquals("http://www.kicker.de", m.getWebLink(0).getUrl());
			assertEquals("Mannschaftsfoto", p.getInfo());
			assertEquals("3", p.getQuality());
			assertEquals(Const.DF.parse("15.03.2011"), p.getValidfrom());
			// A blank quality is stored as null, as setQuality does for blank values.
			table.setValueAt(" ", 0, m.getQPictCol());
			assertNull(p.getQuality());
			table.getMyMediaData().refreshStatus();
			assertTrue(table.isShouldBeSaved());
		});
	}

	@Test
	public void m22_deleteKeyRemovesObjectsAndAfterAskingUnassignedFiles() throws Exception {
		// Three files; a.jpg and b.jpg get GIDs 21 and 22, frei.jpg stays unassigned.
		File dir = folder(root, "loeschen", "a.jpg", "b.jpg", "frei.jpg");
		edt(() -> {
			MmoTable table = addAndSelect(dir, "spieler");
			table.setValueAt("21", 0, 1);
			table.setValueAt("22", 1, 1);
			table.setValueAt("Info", 0, model(table).getPictInfoCol());
			table.selectCell(0, model(table).getPictInfoCol());
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, 127, KeyEvent.CHAR_UNDEFINED));
			assertEquals("", model(table).getPicture(0).getInfo());
			// Del on the GID cell of row 1 removes object 22; b.jpg returns as an unassigned row,
			// so there are still three rows.
			table.selectCell(1, 1);
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, 127, KeyEvent.CHAR_UNDEFINED));
			// the object is gone, its file is unassigned again
			assertEquals(1, table.getMyMediaData().getUsedObjectSet().size());
			assertEquals(3, table.getRowCount());
			assertEquals("frei.jpg", model(table).getPicture(2).getFilename());
			table.selectCell(2, model(table).getPictCol());
		});
		// Del on the unassigned frei.jpg asks first; the Yes thread starts before the key is sent,
		// the file is deleted from disk and b.jpg is kept.
		Thread t = answer(YES);
		edt(() -> MmoTree.getVisibleTable().dispatchEvent(new KeyEvent(MmoTree.getVisibleTable(), KeyEvent.KEY_RELEASED, 0, 0, 127, KeyEvent.CHAR_UNDEFINED)));
		join(t);
		assertFalse(new File(dir, "frei.jpg").exists());
		assertTrue(new File(dir, "b.jpg").exists());
		edt(() -> assertEquals(2, MmoTree.getVisibleTable().getRowCount()));
	}

	@Test
	public void m23_childIsCopiedToAnotherFolderAndPasted() throws Exception {
		edt(() -> {
			MmoTable source = players("quelle", "q.jpg");
			source.selectCell(0, model(source).getPictCol());
			// Copy from the source picture cell and paste onto the target's object: it gets q.jpg
			// as first picture and the file is copied, leaving the source's.
			menuItem(source, 0, model(source).getPictCol(), Const.COPY).doClick();
			MmoTable target = players("ziel", "z.jpg");
			menuItem(target, 0, model(target).getPictCol(), Const.PASTE).doClick();
			MyMediaObject obj = model(target).getMMObject(0);
			assertEquals(2, obj.getPictures().size());
			assertEquals("q.jpg", obj.getPicture(0).getFilename());
			assertTrue(new File(root, "ziel/q.jpg").exists());
			assertTrue(new File(root, "quelle/q.jpg").exists());
			assertTrue(target.isShouldBeSaved());

			// a cut object whose file another object of its folder still uses gets a copy
			File dir = folder(root, "geteilt", "g.jpg");
			// Two objects in one data file share g.jpg; cutting the first and pasting it elsewhere
			// copies the file to the new folder and keeps the original for the other.
			Fixture.writeFile(new File(dir, "_mymediadata.xml"), "<mymediadata><spieler gid=\"1\"><picture filename=\"g.jpg\"/></spieler>"
					+ "<spieler gid=\"2\"><picture filename=\"g.jpg\"/></spieler></mymediadata>");
			MmoTable shared = addAndSelect(dir, "spieler");
			shared.selectCell(0, 1);
			menuItem(shared, 0, 1, Const.CUT).doClick();
			MmoTable arrival = players("ankunft", "z.jpg");
			menuItem(arrival, 0, 1, Const.PASTE).doClick();
			MyMediaObject moved = model(arrival).getMMObject(model(arrival).getRowNumber(1));
			assertEquals(new File(root, "ankunft/g.jpg"), moved.getPicture(0).getFile());
			assertTrue(moved.getPicture(0).getFile().exists());
			assertTrue(new File(dir, "g.jpg").exists());

			// a cut web link pasted where no cell is selected stays where it was
			MmoTable links = players("links", "l.jpg");
			links.setValueAt("http://www.dfb.de", 0, model(links).getWlCol());
			links.selectCell(0, model(links).getWlCol());
			menuItem(links, 0, model(links).getWlCol(), Const.CUT).doClick();
			MmoTable empty = players("leer", "e.jpg");
			empty.clearSelection();
			// The paste goes through the transfer handler directly with nothing selected in the
			// target, and the cut link must stay with its source object.
			ClipTransferHandler.instance.importData(new TransferHandler.TransferSupport(empty,
					Toolkit.getDefaultToolkit().getSystemClipboard().getContents(empty)));
			assertEquals("http://www.dfb.de", model(links).getMMObject(0).getWebLink(0).getUrl());

			// a cut quality pasted onto a date cell stays where it was
			Fixture.select(new File(root, "links"));
			links.setValueAt("3", 0, model(links).getQPictCol());
			links.selectCell(0, model(links).getQPictCol());
			menuItem(links, 0, model(links).getQPictCol(), Const.CUT).doClick();
			// A quality is not taken by a date cell, so the cut leaves it in place.
			links.selectCell(0, model(links).getPictDateCol());
			menuItem(links, 0, model(links).getPictDateCol(), Const.PASTE).doClick();
			assertEquals("3", model(links).getPicture(0).getQuality());

			// a picture cut to a folder on another drive arrives there
			File other = Fixture.folder(Files.createTempDirectory(new File("/dev/shm").isDirectory() ? Paths.get("/dev/shm") : root.toPath(), "mmo").toFile(), "fern", "f.jpg");
			MmoTable near = players("nah", "n.jpg");
			near.selectCell(0, model(near).getPictCol());
			menuItem(near, 0, model(near).getPictCol(), Const.CUT).doClick();
			MmoTable far = addAndSelect(other, "spieler");
			far.setValueAt("300", 0, 1);
			menuItem(far, 0, model(far).getPictCol(), Const.PASTE).doClick();
			assertEquals(2, model(far).getMMObject(0).getPictures().size());
			assertTrue(new File(other, "n.jpg").exists());
		});

		// an unassigned file dragged below the last row stays in the table
		File dir = folder(root, "ende", "a.jpg", "b.jpg", "frei.jpg");
		// One-element arrays carry the table and cell rectangle out of the event-thread lambda to
		// the Robot drag.
		MmoTable[] table = new MmoTable[1];
		Rectangle[] cell = new Rectangle[1];
		edt(() -> {
			table[0] = addAndSelect(dir, "spieler");
			table[0].setValueAt("41", 0, 1);
			table[0].setValueAt("42", 1, 1);
			assertEquals("frei.jpg", model(table[0]).getPicture(2).getFilename());
			table[0].selectCell(2, model(table[0]).getPictCol());
			cell[0] = table[0].getCellRect(2, model(table[0]).getPictCol(), false);
		});
		// The Robot drags from the middle of the frei.jpg cell to two pixels above its bottom
		// edge, still in the last row, and the file must end up in the table once.
		Fixture.drag(table[0], new java.awt.Point(cell[0].x + 10, cell[0].y + cell[0].height / 2), table[0],
				new java.awt.Point(cell[0].x + 10, cell[0].y + cell[0].height - 2));
		edt(() -> {
			assertEquals(3, table[0].getRowCount());
			int found = 0;
			for (int row = 0; row < 3; row++)
				if (model(table[0]).getPicture(row) != null && "frei.jpg".equals(model(table[0]).getPicture(row).getFilename()))
					found++;
			assertEquals(1, found);
		});
	}

	@Test
	public void m24_menuMakesTextFileAndWebLinkRenamesAndClearsMarks() throws Exception {
		File dir = folder(root, "menu", "kahn.jpg", "xyz.jpg");
		Fixture.writeFile(new File(dir, "_mymediadata.xml"), "<mymediadata><spieler gid=\"100\"><picture filename=\"kahn.jpg\"/>"
				+ "<picture filename=\"xyz.jpg\"/></spieler></mymediadata>");
		edt(() -> {
			MmoTable table = addAndSelect(dir, "spieler");
			MmoTable.Model m = model(table);
			MyMediaObject kahn = m.getMMObject(0);
			menuItem(table, 0, 1, Const.NEW_TEXTFILE).doClick();
			assertTrue(new File(root, "menu/kahn.txt").exists());
			assertEquals("kahn.txt", kahn.getLocalFile(0).getFilename());
			menuItem(table, 0, 1, Const.NEW_WEBLINK).doClick();
			assertEquals("http://www.kahn.com", kahn.getWebLink(0).getUrl());

			// the second picture is renamed after the object's first
			kahn.setAllMarked();
			table.selectCell(1, m.getPictCol());
			JMenuItem rename = menuItem(table, 1, m.getPictCol(), Const.RENAME_BY_PATTERN);
			assertTrue(rename.isEnabled());
			rename.doClick();
			assertEquals("kahn_1.jpg", kahn.getPicture(1).getFilename());
			assertTrue(new File(root, "menu/kahn_1.jpg").exists());
			table.clearSelection();
			// With no selection the item clears every mark of the object.
			menuItem(table, 0, 1, "Markierung aufheben").doClick();
			assertFalse(kahn.hasMarked());
		});
	}

	@Test
	public void m25_altClickOpensTheFileThroughTheSystem() throws Exception {
		// The log is named by the RUNDLL32_LOG environment variable and deleted first, so waiting
		// for it sees only what this click produces.
		File log = new File(System.getenv("RUNDLL32_LOG"));
		log.delete();
		edt(() -> {
			MmoTable table = players("oeffnen", "a.jpg");
			Rectangle r = table.getCellRect(0, model(table).getPictCol(), false);
			// An Alt click on the picture cell is expected to log url.dll,FileProtocolHandler and
			// the file's absolute path as one line.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, InputEvent.ALT_DOWN_MASK, r.x + 5, r.y + 5, 1, false));
		});
		Fixture.waitFor(() -> log.exists());
		assertEquals("url.dll,FileProtocolHandler " + new File(root, "oeffnen/a.jpg").getAbsolutePath() + "\n", read(log));
	}

}
