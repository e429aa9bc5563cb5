/*
 * Writes one player folder with its data file and an index naming it, starts the media program on
 * that root, and checks that reading, saving and reading again keeps GID, date and umlauts.
 * reloadTree makes the next getInstance read the index from disk again, and noQuestion reports
 * whether a JOptionPane showed meanwhile. The other tests write empty or hand-built files into
 * fresh temporary folders and check the tree built from them.
 */
package dfs.mmo.gui;

import static dfs.Fixture.edt;
import static dfs.Fixture.folder;
import static dfs.Fixture.get;
import static dfs.Fixture.node;
import static dfs.Fixture.read;
import static dfs.Fixture.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dfs.Fixture;
import dfs.mmo.Const;
import dfs.mmo.MmoXStream;
import dfs.mmo.model.MyMediaData;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Picture;
import dfs.mws.MwsXStream;
import dfs.mws.gui.MwsTree;
import dfs.mws.model.MyWebSearchIndex;
import dfs.mws.model.SearchEngine;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The archive files as the programs write and read them: dates, umlauts, empty files, and folders
 * nested in or lying outside the MyMedia folder.
 */
public class ArchiveFilesTest {

	private static File root;

	@BeforeClass
	public static void start() throws Exception {
		// a zone east of UTC, before the converters are made
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		root = Fixture.tempDir("MyMedia");
		MyMediaIndex.MYMEDIA_PATH = root.getPath() + File.separator;
		// Writes spieler/a.jpg as a real image, so the picture entry below names an existing file.
		File dir = folder(root, "spieler", "a.jpg");

		// One relative definition, folder spieler with object type spieler, written as
		// private_mymediaindex.xml in the root, the name the program reads its index from.
		MyMediaDefinition mmDef = new MyMediaDefinition();
		mmDef.setFolderpath("spieler");
		mmDef.setFilename("_mymediadata.xml");
		mmDef.setMediaobject("spieler");
		MyMediaIndex index = new MyMediaIndex();
		index.add(mmDef);
		MmoXStream.toXML(index, root + File.separator + "private_mymediaindex.xml");

		MyMediaObject player = MyMediaObject.createObject("spieler", 4);
		Picture p = new Picture();
		p.setFilename("a.jpg");
		p.setInfo("Müller ärgert sich");
		// With the zone set above, midnight of 1 May 2010 in Berlin is 22:00 on 30 April in UTC;
		// the file must still say 2010-05-01.
		p.setValidfrom(Const.DF.parse("01.05.2010"));
		player.addPicture(p);
		MyMediaData mmd = new MyMediaData();
		mmd.setObjects(new java.util.ArrayList<>(Arrays.asList(player)));
		MmoXStream.toXML(mmd, new File(dir, "_mymediadata.xml").getPath());

		Fixture.startMmo(root);
	}

	/** Reads the index anew, as a new start of the program does. */
	private static boolean reloadTree() throws Exception {
		// Dropping the instance, the cached tables and the selected node makes getInstance build a
		// fresh tree instead of reusing tables of the old one.
		Fixture.setStatic(MmoTree.class, "instance", null);
		((Map<?, ?>) get(MmoTree.class, "tableMap")).clear();
		Fixture.setStatic(MmoTree.class, "selectedNode", null);
		return noQuestion(() -> MmoTree.getInstance());
	}

	/** Runs the code and tells whether it went through without a question being shown. */
	private static boolean noQuestion(Fixture.Action action) throws Exception {
		boolean[] asked = {false};
		// The watcher polls up to ten seconds for a showing option pane; if one appears it records
		// that and presses Yes through another thread.
		Thread watch = new Thread(() -> {
			try {
				Fixture.waitForComponent(JOptionPane.class);
				asked[0] = true;
				Fixture.answer(Fixture.YES);
			} catch (AssertionError timedOut) {
				// nothing was asked
			}
		});
		watch.setDaemon(true);
		watch.start();
		// A modal question blocks the event thread until the watcher's answer closes it, so asked
		// is already set when edt returns.
		edt(action);
		// Interrupting ends the watcher's sleep, which waitFor turns into an AssertionError that
		// the watcher swallows, so a quiet run stops polling.
		watch.interrupt();
		return !asked[0];
	}

	@Test
	public void indexAndDataFileKeepObjectsDatesAndUmlauts() throws Exception {
		String xml = read(new File(root, "spieler/_mymediadata.xml"));
		assertTrue(xml, xml.contains("validfrom=\"2010-05-01\""));
		edt(() -> {
			MmoTable table = Fixture.select(new File(root, "spieler"));
			Picture p = table.getMyMediaData().getObjects().get(0).getPicture(0);
			assertEquals(4, table.getMyMediaData().getObjects().get(0).getGid());
			assertEquals(Const.DF.parse("01.05.2010"), p.getValidfrom());
			assertEquals("Müller ärgert sich", p.getInfo());
			// saved and read again, the date stays
			table.setShouldBeSaved(true);
			MmoTree.saveVisibleTable();
		});
		assertTrue(reloadTree());
		edt(() -> assertEquals(Const.DF.parse("01.05.2010"),
				Fixture.select(new File(root, "spieler")).getMyMediaData().getObjects().get(0).getPicture(0).getValidfrom()));
	}

	@Test
	public void emptyIndexFileIsAnEmptyArchiveWithoutQuestion() throws Exception {
		File other = Fixture.tempDir("MyMedia");
		File index = new File(other, "private_mymediaindex.xml");
		writeFile(index, "");
		// The shared root path is kept and restored in finally, with a reload, so later tests see
		// the setup archive again.
		String path = MyMediaIndex.MYMEDIA_PATH;
		MyMediaIndex.MYMEDIA_PATH = other.getPath() + File.separator;
		try {
			// An empty index must load without a question, give no definitions and not count as
			// new, and is rewritten as an empty index element.
			assertTrue(reloadTree());
			assertTrue(MyMediaIndex.INSTANCE.getDefinitions().isEmpty());
			assertFalse(MmoTree.isNew());
			assertTrue(read(index).contains("<mymediaindex/>"));
		} finally {
			MyMediaIndex.MYMEDIA_PATH = path;
			reloadTree();
		}
	}

	@Test
	public void mwsIndexIsReadBackAndAnEmptyOneTakenWithoutQuestion() throws Exception {
		File data = Fixture.tempDir("data");
		MwsTree.DFS_PATH = data.getPath() + File.separator;
		SearchEngine se = new SearchEngine("Kicker");
		se.getUrl().setDomain("www.kicker.de");
		se.getUrl().setPrefix("suche?q=");
		se.setReplaceSpacesWith("+");
		// Criteria are given capitalised; the read-back check expects them in lower case.
		SearchEngine.SearchFor sf = new SearchEngine.SearchFor(SearchEngine.ForObject.spieler, se);
		sf.setCriteria(new java.util.ArrayList<>(Arrays.asList("Vorname", "Name")));
		se.addSearchFor(sf);
		MyWebSearchIndex index = new MyWebSearchIndex();
		index.getSearchEngines().add(se);
		File file = new File(data, MwsTree.MWSINDEX_FILE);
		MwsXStream.toXML(index, file.getPath());

		assertTrue(noQuestion(() -> MwsTree.getInstance()));
		SearchEngine read = MwsTree.MWS_INDEX.getSearchEngines().get(0);
		assertEquals("Kicker", read.getInfo());
		assertEquals("suche?q=", read.getUrl().getPrefix());
		assertEquals("+", read.getReplaceSpacesWith());
		assertEquals(Arrays.asList("vorname", "name"), read.getSearchForList().get(0).getCriteria());
		assertEquals(1, ((DefaultMutableTreeNode) MwsTree.getInstance().getModel().getRoot()).getChildCount());

		// An empty file, with the instance cleared, must be read as an empty index without a
		// question and rewritten with its root element.
		writeFile(file, "");
		Fixture.setStatic(MwsTree.class, "instance", null);
		assertTrue(noQuestion(() -> MwsTree.getInstance()));
		assertTrue(MwsTree.MWS_INDEX.getSearchEngines().isEmpty());
		assertTrue(read(file).contains("<mywebsearchindex>"));
	}

	@Test
	public void nestedFolderLandsUnderItsGroupNodeAndIsFoundAgain() throws Exception {
		File nested = folder(new File(root, "archiv"), "bilder", "b.jpg");
		edt(() -> MmoTree.addFolder(nested, "spieler"));
		// The first path part becomes a group node above the folder's own node.
		assertEquals("archiv", node(nested).getParent().toString());
		MyMediaDefinition mmDef = (MyMediaDefinition) node(nested).getUserObject();
		assertEquals("archiv" + File.separator + "bilder", mmDef.getFolderpath());
		assertFalse(mmDef.isAbsolute());

		assertTrue(reloadTree());
		edt(() -> {
			DefaultMutableTreeNode node = node(nested);
			assertEquals("archiv", node.getParent().toString());
			assertEquals("bilder", node.toString());
			// Constructing LoadDlg with the path parts is expected to set up that node's table;
			// its one row is for b.jpg.
			new LoadDlg(new String[] {"archiv", "bilder"});
			assertTrue(MmoTree.isMmoTableInitialized(node));
			assertEquals(1, MmoTree.getMmoTableToNode(node).getRowCount());
		});
	}

	@Test
	public void folderOutsideTheRootIsStoredAbsoluteAndItsDataFileFound() throws Exception {
		// A folder in a separate temporary directory, not below the MyMedia root.
		File outside = folder(Fixture.tempDir("extern"), "fotos", "c.jpg");
		edt(() -> {
			MmoTable table = Fixture.addAndSelect(outside, "spieler");
			// GID 8 in column 1 of the single row, then a save writes the data file into that
			// outside folder.
			table.setValueAt("8", 0, 1);
			MmoTree.saveVisibleTable();
		});
		MyMediaDefinition mmDef = (MyMediaDefinition) node(outside).getUserObject();
		assertTrue(mmDef.isAbsolute());
		assertEquals(outside.getAbsolutePath(), mmDef.getFolderpath());

		assertTrue(reloadTree());
		edt(() -> {
			MmoTable table = MmoTree.getMmoTableToNode(node(outside));
			assertNotNull(table);
			assertEquals(8, table.getMyMediaData().getObjects().get(0).getGid());
			// The picture's file is resolved against the absolute folder, not the root.
			assertEquals(new File(outside, "c.jpg"), table.getMyMediaData().getObjects().get(0).getPicture(0).getFile());
		});
	}
}
