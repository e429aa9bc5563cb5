/*
 * GUI tests for MyWebSearch Organizer. They drive one frame through the Swing event thread, using
 * the Fixture helpers edt, answer, join and waitFor. start writes an index file with one engine,
 * "Google Bilder", that searches for "spieler", then starts the frame over that data folder. The
 * tests run in name order and share the tree, the static MwsTree.MWS_INDEX and the index file. So
 * later tests see engines added earlier; w2, for example, expects the second new website to be
 * named "Webseite2". Confirmation dialogs are answered by a thread from answer, started before the
 * click and joined after it.
 */
package dfs.mws.gui;

import static dfs.Fixture.YES;
import static dfs.Fixture.answer;
import static dfs.Fixture.edt;
import static dfs.Fixture.find;
import static dfs.Fixture.get;
import static dfs.Fixture.join;
import static dfs.Fixture.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dfs.Fixture;
import dfs.mws.Const;
import dfs.mws.MwsFrame;
import dfs.mws.MwsXStream;
import dfs.mws.model.MyWebSearchIndex;
import dfs.mws.model.SearchEngine;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of MyWebSearch Organizer.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MwsJobsTest {

	/**
	 * Shared by all tests: the folder holding the index file and the one frame started over it.
	 */
	private static File data;
	private static MwsFrame frame;

	@BeforeClass
	public static void start() throws Exception {
		data = Fixture.tempDir("data");
		SearchEngine se = new SearchEngine("Google Bilder");
		se.getUrl().setDomain("www.google.de");
		se.setImageSearch(true);
		se.addSearchFor(new SearchEngine.SearchFor(SearchEngine.ForObject.spieler, se));
		MyWebSearchIndex index = new MyWebSearchIndex();
		index.getSearchEngines().add(se);
		// The index is written before the frame starts, so the tree loads it at startup, as w1
		// checks.
		MwsXStream.toXML(index, new File(data, MwsTree.MWSINDEX_FILE).getPath());
		frame = Fixture.startMws(data);
	}

	private static AbstractButton button(String tooltip) {
		return Fixture.button(frame.getContentPane(), tooltip);
	}

	/**
	 * Clicks the New button, finds the popup that is now visible and hides it, then searches its
	 * items and one level of submenu items for the text. Throws AssertionError if nothing matches.
	 */
	private static JMenuItem newMenuItem(String text) {
		button(Const.NEW).doClick();
		for (JPopupMenu menu : find(frame.getLayeredPane(), JPopupMenu.class))
			if (menu.isVisible()) {
				menu.setVisible(false);
				for (Component c : menu.getComponents()) {
					if (c instanceof JMenu)
						for (Component sub : ((JMenu) c).getMenuComponents())
							if (text.equals(((JMenuItem) sub).getText()))
								return (JMenuItem) sub;
					if (text.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
				}
			}
		throw new AssertionError(text);
	}

	/**
	 * Returns the first engine in the shared index whose info equals the text, or null if none
	 * does.
	 */
	private static SearchEngine engine(String info) {
		for (SearchEngine se : MwsTree.MWS_INDEX.getSearchEngines())
			if (se.getInfo().equals(info))
				return se;
		return null;
	}

	/**
	 * Walks every tree node depth-first and matches the user object by identity, not equals. If
	 * several nodes match, the last stays selected; if none does, the selection is unchanged.
	 */
	private static void select(Object userObject) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) MwsTree.getInstance().getModel().getRoot();
		for (java.util.Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node.getUserObject() == userObject)
				MwsTree.getInstance().setSelectionPath(new TreePath(node.getPath()));
		}
	}

	/**
	 * The sample link as the frame currently shows it; the editors' tests compare this text after
	 * each field change.
	 */
	private static String link() {
		return ((JTextField) get(frame, "linkTxt")).getText();
	}

	private static void setText(Object editor, String field, String text) {
		((JTextField) get(editor, field)).setText(text);
	}

	@Test
	public void w1_indexIsLoadedIntoTheTree() {
		edt(() -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) MwsTree.getInstance().getModel().getRoot();
			DefaultMutableTreeNode google = (DefaultMutableTreeNode) root.getChildAt(0);
			assertEquals("Google Bilder", google.toString());
			assertEquals("spieler", google.getChildAt(0).toString());
			// Save starts disabled because nothing has changed since loading.
			assertFalse(button(Const.SAVE).isEnabled());
		});
	}

	@Test
	public void w2_newWebsiteAndNewSpecialisation() {
		edt(() -> {
			// Two clicks add two websites; the test expects the second to be named "Webseite2" and
			// to be selected.
			newMenuItem("Webseite").doClick();
			newMenuItem("Webseite").doClick();
			SearchEngine se = engine("Webseite2");
			assertEquals(se, MwsTree.getSelectedObject());
			// A "mannschaft" specialisation is expected to start with the single criterion
			// "bezeichnung" and become the selection.
			newMenuItem("mannschaft").doClick();
			SearchEngine.SearchFor sf = se.getSearchForList().get(0);
			assertEquals(SearchEngine.ForObject.mannschaft, sf.getObject());
			assertEquals(Arrays.asList("bezeichnung"), sf.getCriteria());
			assertEquals(sf, MwsTree.getSelectedObject());
			// a second one for the same type is not offered
			assertFalse(newMenuItem("mannschaft").isEnabled());
			assertTrue(button(Const.SAVE).isEnabled());
		});
	}

	@Test
	public void w3_websiteIsEditedAndTheSampleLinkFollows() {
		edt(() -> {
			// The sample link is domain, prefix, sample name, suffix. With quotes, lowercase and
			// "+" for spaces, "Franz Beckenbauer" becomes "franz+beckenbauer" in quotes between
			// "suche?q=" and "&x=1".
			SearchEngine se = new SearchEngine("Neu");
			MwsTree.addEngine(se);
			EngineEditor editor = EngineEditor.getInstance(se);
			setText(editor, "infoFld", "Kicker");
			setText(editor, "domainFld", "www.kicker.de");
			assertEquals("www.kicker.de/Franz Beckenbauer", link());
			setText(editor, "prefixFld", "suche?q=");
			setText(editor, "suffixFld", "&x=1");
			((JCheckBox) get(editor, "quotesBox")).doClick();
			((JCheckBox) get(editor, "lowerBox")).doClick();
			setText(editor, "spaceFld", "+");
			((JCheckBox) get(editor, "imgBox")).doClick();
			((JCheckBox) get(editor, "hiddenBox")).doClick();
			assertEquals("Kicker", se.getInfo());
			assertTrue(se.isImageSearch());
			assertFalse(se.isVisible());
			assertEquals("www.kicker.de/suche?q=\"franz+beckenbauer\"&x=1", link());
			// A space-only replacement is expected to be stored as null, so spaces in the sample
			// name stay as they are.
			setText(editor, "spaceFld", " ");
			assertNull(se.getReplaceSpacesWith());
			assertEquals("www.kicker.de/suche?q=\"franz beckenbauer\"&x=1", link());
		});
	}

	@Test
	public void w4_specialisationIsEditedAndItsCriteriaTickedAndOrdered() {
		edt(() -> {
			SearchEngine se = new SearchEngine("Transfermarkt");
			MwsTree.addEngine(se);
			EngineEditor.getInstance(se);
			setText(EngineEditor.getInstance(se), "domainFld", "www.transfermarkt.de/");
			setText(EngineEditor.getInstance(se), "prefixFld", "s?q=");
			// The specialisation is added only after the engine's domain and prefix are set, and
			// is then selected so the link shows its sample, "Rafael Ferdinand van der Vaart".
			MwsTree.addSearchFor(new SearchEngine.SearchFor(SearchEngine.ForObject.spieler, se));
			SearchEngine.SearchFor sf = se.getSearchForList().get(0);
			select(sf);
			// the engine's prefix serves until the specialisation has its own
			assertEquals("www.transfermarkt.de/s?q=Rafael Ferdinand van der Vaart", link());
			SearchForEditor editor = SearchForEditor.getInstance(sf);
			setText(editor, "prefixFld", "spieler?n=");
			assertEquals("spieler?n=", sf.getPrefix());

			// Row 0 holds "Anzeigename" and row 1 "Name"; column 0 is the tick box and column 1
			// the label.
			CriteriaTable table = get(editor, "table");
			assertEquals("Name", table.getValueAt(1, 1));
			table.setValueAt(true, 1, 0);
			Rectangle box = table.getCellRect(1, 0, false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, box.x + 3, box.y + 3, 1, false));
			assertEquals(Arrays.asList("anzeigename", "name"), sf.getCriteria());
			// Each ticked criterion adds its sample value, joined by a space: the display name,
			// then the name "Vaart".
			assertEquals("www.transfermarkt.de/spieler?n=Rafael Ferdinand van der Vaart Vaart", link());

			// drag "Name" above "Anzeigename"
			Rectangle from = table.getCellRect(1, 1, false);
			Rectangle to = table.getCellRect(0, 1, false);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, from.x + 5, from.y + 5, 1, false));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, to.x + 5, to.y + 5, 1, false));
			// Pressing on row 1 and releasing on row 0 moves "name" to the front, and the link
			// order follows the criteria order.
			assertEquals(Arrays.asList("name", "anzeigename"), sf.getCriteria());
			assertEquals("www.transfermarkt.de/spieler?n=Vaart Rafael Ferdinand van der Vaart", link());
		});
	}

	@Test
	public void w5_selectedEntryIsDeleted() throws Exception {
		// A one-element array lets the lambda run on the event thread assign the engine while the
		// variable stays effectively final.
		SearchEngine[] se = new SearchEngine[1];
		edt(() -> {
			se[0] = new SearchEngine("Weg");
			MwsTree.addEngine(se[0]);
			MwsTree.addSearchFor(new SearchEngine.SearchFor(SearchEngine.ForObject.stadion, se[0]));
			select(se[0]);
		});
		// Started before the click so the confirmation shown by Delete is answered with yes;
		// joined afterwards so the checks run after the dialog is closed.
		Thread t = answer(YES);
		edt(() -> button(Const.DELETE).doClick());
		join(t);
		edt(() -> {
			assertNull(engine("Weg"));
			assertNull(MwsTree.getSelectedObject());
			assertFalse(button(Const.DELETE).isEnabled());
		});
	}

	@Test
	public void w5_enginesAreReorderedByDragAndDrop() throws Exception {
		SearchEngine[] se = new SearchEngine[2];
		java.util.List<Rectangle> rows = new java.util.ArrayList<>();
		MwsTree tree = MwsTree.getInstance();
		edt(() -> {
			se[0] = new SearchEngine("Oben");
			se[1] = new SearchEngine("Unten");
			MwsTree.addEngine(se[0]);
			MwsTree.addEngine(se[1]);
			// The two new engines fill the last two rows, so "Unten" is the last row and "Oben"
			// the one above it.
			rows.add(tree.getRowBounds(tree.getRowCount() - 1));
			rows.add(tree.getRowBounds(tree.getRowCount() - 2));
		});
		Rectangle from = rows.get(0);
		Rectangle to = rows.get(1);
		// The drop lands 3 pixels below the top of Oben's row, so Unten is expected to move in
		// front of Oben. The test then waits for the index order to change.
		Fixture.drag(tree, new java.awt.Point(from.x + 10, from.y + from.height / 2), tree, new java.awt.Point(to.x + 10, to.y + 3));
		java.util.List<SearchEngine> engines = MwsTree.MWS_INDEX.getSearchEngines();
		Fixture.waitFor(() -> engines.indexOf(se[1]) < engines.indexOf(se[0]));
		// The tree child at Unten's index in the list must show "Unten", so the tree order matches
		// the index.
		edt(() -> assertEquals("Unten", ((DefaultMutableTreeNode) MwsTree.getInstance().getModel().getRoot()).getChildAt(engines.indexOf(se[1])).toString()));
	}

	@Test
	public void w6_saveChecksTheEntriesFirst() throws Exception {
		// First save: "Leer" has no domain, and its criterion is "vorname". The test expects an
		// OK-answered message and no "Leer" in the file.
		File file = new File(data, MwsTree.MWSINDEX_FILE);
		SearchEngine[] se = new SearchEngine[1];
		edt(() -> {
			se[0] = new SearchEngine("Leer");
			MwsTree.addEngine(se[0]);
			SearchEngine.SearchFor sf = new SearchEngine.SearchFor(SearchEngine.ForObject.schiedsrichter, se[0]);
			sf.setCriteria(new java.util.ArrayList<>(Arrays.asList("vorname")));
			MwsTree.addSearchFor(sf);
		});
		Thread t = answer(Fixture.OK);
		edt(() -> button(Const.SAVE).doClick());
		join(t);
		assertFalse(read(file).contains("Leer"));
		edt(() -> {
			// Engines left by earlier tests may still have empty domains; each gets one so the
			// second save can pass the checks.
			for (SearchEngine other : MwsTree.MWS_INDEX.getSearchEngines())
				if (other.getUrl().getDomain().trim().isEmpty())
					other.getUrl().setDomain("www.example.de");
			se[0].getUrl().setDomain("www.leer.de");
			se[0].getSearchForList().get(0).setCriteria(new java.util.ArrayList<>(Arrays.asList("name")));
			button(Const.SAVE).doClick();
			// A successful save disables the Save button again.
			assertFalse(button(Const.SAVE).isEnabled());
		});
		String xml = read(file);
		assertTrue(xml, xml.contains("<searchengine info=\"Leer\">") && xml.contains("domain=\"www.leer.de\"")
				&& xml.contains("<searchfor object=\"schiedsrichter\">") && xml.contains("<name/>"));
	}

	@Test
	public void w7_sampleLinkIsOpenedThroughTheSystem() throws Exception {
		// The file named by the RUNDLL32_LOG variable is deleted first, so waitFor only sees what
		// this click writes.
		File log = new File(System.getenv("RUNDLL32_LOG"));
		log.delete();
		edt(() -> {
			SearchEngine se = new SearchEngine("Link");
			MwsTree.addEngine(se);
			setText(EngineEditor.getInstance(se), "domainFld", "www.link.de");
			JTextField link = get(frame, "linkTxt");
			// Clicking the link field is expected to pass the sample link to url.dll's
			// FileProtocolHandler, as the log line shows.
			link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 3, 3, 1, false));
		});
		Fixture.waitFor(() -> log.exists() && log.length() > 0);
		assertEquals("url.dll,FileProtocolHandler www.link.de/Franz Beckenbauer\n", read(log));
	}
}
