/*
 * Unit tests for model rules: sorting pictures by date, one-line XML snippets of a picture, blank
 * qualities, merging and wrapping in init, status counts, clipboard inserts with file renames,
 * replacing Unused entries, moving children, and WxH parsing. Before each test, setUp points the
 * static MyMediaIndex path and root at a fresh temp folder whose "spieler" subfolder holds u.jpg
 * and x.jpg. The data helper builds a MyMediaData over that folder and runs init on it. So the
 * files on disk, and the objects passed in, decide what init, refreshStatus and the clip methods
 * see.
 */
package dfs.mmo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dfs.Fixture;
import dfs.mmo.MmoXStream;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the model that the table, clipboard and status jobs rest on.
 */
public class ModelRulesTest {

	/**
	 * Day.month.year, so "01.07.2009" parses to the first of July 2009.
	 */
	private static final SimpleDateFormat DF = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * The "spieler" folder made in setUp, recreated before every test with u.jpg and x.jpg.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		File root = Fixture.tempDir("MyMedia");
		// Both static fields are reassigned before every test, so no test sees files written by an
		// earlier one.
		MyMediaIndex.MYMEDIA_PATH = root.getPath() + File.separator;
		MyMediaIndex.MYMEDIA_ROOT = root;
		dir = Fixture.folder(root, "spieler", "u.jpg", "x.jpg");
	}

	/**
	 * The objects are copied into an ArrayList because Arrays.asList is fixed-size, and init is
	 * expected to drop merged entries and append Unused ones.
	 */
	private MyMediaData data(MyMediaObject... objects) {
		MyMediaDefinition mmDef = new MyMediaDefinition();
		mmDef.setFolderpath("spieler");
		mmDef.setMediaobject("spieler");
		MyMediaData mmd = new MyMediaData();
		mmd.setObjects(new java.util.ArrayList<>(Arrays.asList(objects)));
		mmd.init(mmDef);
		return mmd;
	}

	private static Player player(long gid, String... pictures) {
		Player p = new Player();
		p.setGid(gid);
		for (String name : pictures)
			p.addPicture(picture(name));
		return p;
	}

	private static Picture picture(String name) {
		Picture p = new Picture();
		p.setFilename(name);
		return p;
	}

	@Test
	public void childrenSortNewestFirstAndUndatedLast() throws Exception {
		Player p = player(1, "a.jpg", "b.jpg", "c.jpg");
		p.getPicture(0).setValidfrom(DF.parse("01.07.2009"));
		p.getPicture(2).setValidfrom(DF.parse("01.07.2011"));
		p.sortByValidFrom();
		assertEquals("c.jpg", p.getPicture(0).getFilename());
		assertEquals("a.jpg", p.getPicture(1).getFilename());
		assertEquals("b.jpg", p.getPicture(2).getFilename());

		// objects compare by the first date of a list in the same order
		Player older = player(2, "d.jpg");
		older.getPicture(0).setValidfrom(DF.parse("01.07.2010"));
		List<MyMediaObject> list = Arrays.asList(player(3, "e.jpg"), older, p);
		// Index 0 compares each object's first picture: p now starts with c (2011), older with
		// 2010, and player 3 is undated, giving p, older, 3.
		Collections.sort(list, (o1, o2) -> MyMediaObject.compareByDate(o1, o2, 0));
		assertSame(p, list.get(0));
		assertSame(older, list.get(1));
		assertEquals(3, list.get(2).getGid());
	}

	@Test
	public void childParsedBackFromItsOneLineSnippetMatchesItsOriginal() throws Exception {
		Player p = player(1, "a.jpg", "b.jpg", "c.jpg");
		Picture a = p.getPicture(0);
		a.setInfo("Torjubel");
		a.setQuality("2");
		a.setValidfrom(DF.parse("15.03.2011"));
		a.setMarked(true);
		// The three files are created on disk before initFiles is given the folder path.
		Fixture.folder(dir.getParentFile(), dir.getName(), "a.jpg", "b.jpg", "c.jpg");
		p.initFiles(dir.getPath() + File.separator);
		a.setSize(40, 20);

		String xml = MmoXStream.getInstance().toXML(a);
		// The XML is passed as the assertion message so a failure shows the snippet.
		assertFalse(xml, xml.contains("\n"));
		Picture parsed = (Picture) MmoXStream.getInstance().fromXML(xml);
		assertEquals(a, parsed);
		assertEquals("2", parsed.getQuality());
		assertEquals(DF.parse("15.03.2011"), parsed.getValidfrom());
		assertTrue(parsed.isMarked());

		// moving the first picture to the place after it: nothing stays in front of it
		assertNull(p.getChild(1, true, Arrays.<MyMediaChild>asList(parsed)));
		// dropped onto c (not inserted) while coming from above: it goes after c
		assertSame(p.getPicture(2), p.getChild(2, false, Arrays.<MyMediaChild>asList(parsed)));
	}

	@Test
	public void blankQualityIsKeptAsNull() throws Exception {
		// Setting a quality of only spaces must read back as null, and such a value must not
		// appear as a key in the status map.
		Player p = player(1, "x.jpg");
		MyMediaData mmd = data(p);
		p.getPicture(0).setQuality(" ");
		assertNull(p.getPicture(0).getQuality());
		p.getPicture(0).setQuality("3");
		// Only the quality "3" is set, on the one picture, so its count is 1.
		Map<String, Integer> status = mmd.refreshStatus();
		assertEquals(Integer.valueOf(1), status.get("3"));
		assertFalse(status.containsKey(" "));
		// marks: null counts as unmarked
		assertFalse(p.hasMarked());
		p.setAllMarked();
		assertTrue(p.hasMarked());
		p.removeMarks();
		assertFalse(p.hasMarked());
	}

	@Test
	public void initMergesEqualGidsAndWrapsUnassignedFiles() {
		// GIDs 3, 5, 3, 3 become 3 (a, b, c merged in order) then 5; x.jpg belongs to 5, so only
		// u.jpg is wrapped as Unused at the end.
		MyMediaData mmd = data(player(3, "a.jpg"), player(5, "x.jpg"), player(3, "b.jpg"), player(3, "c.jpg"));
		List<MyMediaObject> objects = mmd.getObjects();
		// 3 and 5 stay, u.jpg becomes an Unused entry
		assertEquals(3, objects.size());
		assertEquals(3, objects.get(0).getGid());
		assertEquals(3, objects.get(0).getPictures().size());
		assertEquals(5, objects.get(1).getGid());
		assertTrue(objects.get(2).isUnused());
		assertEquals(new File(dir, "u.jpg"), ((Unused) objects.get(2)).getFile());
	}

	@Test
	public void refreshStatusCountsSharedFilesAsDuplicates() {
		// x.jpg is shared by objects 1 and 2 and gone.jpg does not exist; the test expects 2
		// duplicates, 2 pictures, 1 error, 1 warning and 3 spieler objects.
		MyMediaData mmd = data(player(1, "x.jpg"), player(2, "x.jpg"), player(3, "gone.jpg"));
		Map<String, Integer> status = mmd.refreshStatus();
		assertEquals(Integer.valueOf(2), status.get("duplicate"));
		// x.jpg once and the unassigned u.jpg
		assertEquals(Integer.valueOf(2), status.get("picture"));
		assertEquals(Integer.valueOf(1), status.get("error"));
		assertEquals(Integer.valueOf(1), status.get("warning"));
		assertEquals(Integer.valueOf(3), status.get("spieler"));
		assertEquals(2, mmd.searchDuplicates().size());
	}

	@Test
	public void addClipObjectRenamesOnClashAndMergesAnEqualObject() throws Exception {
		Player owner = player(1, "gone.jpg");
		MyMediaData mmd = data(owner);
		// gone.jpg is mapped to object 1 though it does not exist: the clip's file becomes name_gid
		MyMediaObject clip = mmd.addClipObject(player(2, "gone.jpg"), null, false);
		assertEquals("gone_2.jpg", clip.getPicture(0).getFilename());
		// an existing file gets a free name
		clip = mmd.addClipObject(player(4, "x.jpg"), null, false);
		assertEquals("x_1.jpg", clip.getPicture(0).getFilename());

		// the same GID again: merged at its place, the first picture dated
		Date date = DF.parse("01.07.2012");
		// GID 1 already exists, so the clip is expected to merge into object 1 at index 0, put
		// new.jpg first and give it the date.
		MyMediaObject merged = mmd.addClipObject(player(1, "new.jpg"), date, true);
		assertEquals(0, mmd.getObjects().indexOf(merged));
		assertEquals(2, merged.getPictures().size());
		assertEquals(date, merged.getPicture(0).getValidfrom());
	}

	@Test
	public void substituteUnusedByClipRenamesTheFileOnAClash() {
		// The Unused entry for u.jpg is replaced by clip 7, whose x.jpg clashes with the existing
		// x.jpg. The test expects u.jpg renamed to x_7.jpg on disk and the Unused entry gone from
		// the list.
		MyMediaData mmd = data(player(5, "x.jpg"));
		Unused unused = null;
		for (MyMediaObject o : mmd.getObjects())
			if (o.isUnused())
				unused = (Unused) o;
		MyMediaObject obj = mmd.substituteUnusedByClip(unused, player(7, "x.jpg"), true, null, false);
		assertEquals(7, obj.getGid());
		assertEquals("x_7.jpg", obj.getPicture(0).getFilename());
		assertTrue(new File(dir, "x_7.jpg").exists());
		assertFalse(new File(dir, "u.jpg").exists());
		assertTrue(new File(dir, "x.jpg").exists());
		assertFalse(mmd.getObjects().contains(unused));
	}

	@Test
	public void movedChildLeavesEveryObjectOfTheSetThatSharedItsFile() {
		Player first = player(1, "x.jpg");
		Player second = player(2, "x.jpg");
		Player taker = player(3);
		MyMediaData mmd = data(first, second, taker);
		// Moving x.jpg out of the set {first, second} must leave taker as the only object mapped
		// to that file, not just remove it from one source.
		mmd.moveChildsFromTo(Arrays.<MyMediaChild>asList(picture("x.jpg")), new java.util.HashSet<>(Arrays.asList(first, second)), taker);
		assertEquals(Arrays.asList(taker), mmd.getObjects(new File(dir, "x.jpg")));
		assertTrue(second.getPictures().isEmpty());
	}

	@Test
	public void wxhParsesRatiosAndSizes() {
		// "16:9" is a ratio (16 / 9 ≈ 1.778), shown with spaces around the colon; "1920 x 1080"
		// makes it absolute.
		WxH wxh = new WxH("16:9", "Breit");
		assertFalse(wxh.isAbsolute());
		assertEquals(16.0 / 9, wxh.getRatio(), 1e-9);
		assertEquals("16 : 9", wxh.toString());
		wxh.setWxH("1920 x 1080");
		assertTrue(wxh.isAbsolute());
		assertEquals(1080, wxh.getHeight());
		// An input of only spaces is expected to throw no exception and to leave the width at
		// 1920.
		wxh.setWxH(" ");
		assertEquals(1920, wxh.getWidth());
		// Each input must throw IllegalArgumentException: a zero part, no digits, no width, and a
		// negative height.
		for (String bad : new String[] {"0:5", "abc", "x 5", "4 x -3"}) {
			try {
				wxh.setWxH(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
				// rejected
			}
		}
		// rejected values leave the entry empty
		assertTrue(wxh.isEmpty());
	}
}
