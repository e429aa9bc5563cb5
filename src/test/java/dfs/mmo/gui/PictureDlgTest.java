/*
 * Checks the picture window on a running MMO archive. Selecting a picture or local-file cell in an
 * MmoTable shows the file in PictureDlg, whose buttons save edited text, cut a picture to a ratio,
 * scale it and edit the ratio list. start opens the shared dlg once, and table(name) builds a
 * fresh folder for each test from a written _mymediadata.xml. NAME_ASCENDING runs editedText, then
 * m26 and m27, then ratioList, which is why ratioList first clears the cut toggle that m27 leaves
 * on.
 */
package dfs.mmo.gui;

import static dfs.Fixture.YES;
import static dfs.Fixture.addAndSelect;
import static dfs.Fixture.answer;
import static dfs.Fixture.edt;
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
import dfs.mmo.model.WxH;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the picture window: showing pictures and text files, editing text, cutting and
 * scaling pictures.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PictureDlgTest {

	private static File root;
	private static PictureDlg dlg;

	@BeforeClass
	public static void start() throws Exception {
		root = Fixture.tempDir("MyMedia");
		Fixture.startMmo(root);
		dlg = PictureDlg.getInstance();
		// Opens the picture window once so that every test's cell selection is shown in it.
		edt(() -> MmoFrame.showPictureDlg(true));
	}

	/** A folder with object 1 holding a.jpg and notiz.txt, and object 2 holding b.jpg. */
	private static MmoTable table(String name) throws Exception {
		// The test expects the pictures to be 40 x 20, and notiz.txt to hold text of notiz.txt.
		File dir = folder(root, name, "a.jpg", "b.jpg", "notiz.txt");
		Fixture.writeFile(new File(dir, "_mymediadata.xml"), "<mymediadata><spieler gid=\"1\"><picture filename=\"a.jpg\"/>"
				+ "<localfile filename=\"notiz.txt\"/></spieler><spieler gid=\"2\"><picture filename=\"b.jpg\"/></spieler></mymediadata>");
		// A one-element array lets the EDT lambda hand the new table back to the caller.
		MmoTable[] table = new MmoTable[1];
		edt(() -> table[0] = addAndSelect(dir, "spieler"));
		return table[0];
	}

	private static MmoTable.Model model(MmoTable table) {
		return (MmoTable.Model) table.getModel();
	}

	@Test
	public void m26_pictureAndTextFileAreShownAndTheTextSaved() throws Exception {
		MmoTable table = table("zeigen");
		edt(() -> {
			table.selectCell(0, model(table).getPictCol());
			assertEquals("a.jpg", dlg.getTitle());
			// The status bar ends with the picture size, width first.
			assertTrue(((JLabel) get(dlg, "statusBar")).getText().endsWith("40 x 20"));
			table.selectCell(0, model(table).getLfCol());
			JTextArea area = get(dlg, "textArea");
			assertEquals("text of notiz.txt", area.getText());
			area.setText("neuer Text");
			((AbstractButton) get(dlg, "saveBtn")).doClick();
		});
		assertEquals("neuer Text", read(new File(root, "zeigen/notiz.txt")));

		// a picture file that no image reader knows is reported
		File broken = new File(root, "zeigen/kaputt.jpg");
		Fixture.writeFile(broken, "kein Bild");
		// Answers every message with OK while the unreadable file is shown; it is interrupted in
		// finally.
		Thread t = Fixture.answerAll(Fixture.OK);
		try {
			edt(() -> {
				// refreshUnused picks up kaputt.jpg as a new row without an object, the last row
				// of the table.
				table.getMyMediaData().refreshUnused();
				model(table).fireTableDataChanged();
				table.selectCell(table.getRowCount() - 1, model(table).getPictCol());
				assertEquals("kaputt.jpg", dlg.getTitle());
				// createMiniPicture gives null for a file no image reader accepts.
				assertNull(Const.createMiniPicture(broken));
			});
		} finally {
			t.interrupt();
		}
	}

	@Test
	public void editedTextFileLeftForAPictureAsksBeforeTheEditIsLost() throws Exception {
		MmoTable table = table("verlassen");
		edt(() -> {
			// Selects the local-file cell and changes the text without saving it.
			table.selectCell(0, model(table).getLfCol());
			((JTextArea) get(dlg, "textArea")).setText("bearbeitet");
		});
		// the picture beside it in the same row
		Thread t = answer(YES);
		edt(() -> table.selectCell(0, model(table).getPictCol()));
		join(t);
		assertEquals("bearbeitet", read(new File(root, "verlassen/notiz.txt")));
		edt(() -> assertEquals("a.jpg", dlg.getTitle()));
	}

	@Test
	public void m27_pictureIsCutToARatioAndScaledDown() throws Exception {
		MmoTable table = table("schneiden");
		File a = new File(root, "schneiden/a.jpg");
		File b = new File(root, "schneiden/b.jpg");
		edt(() -> {
			table.selectCell(0, model(table).getPictCol());
			((AbstractButton) get(dlg, "cutPict")).doClick();
			((AbstractButton) get(dlg, "boldBtn")).doClick();
			JComboBox<?> cutBox = get(dlg, "cutBox");
			cutBox.setSelectedIndex(0);
			assertEquals("1 : 1", cutBox.getSelectedItem().toString());
			// b.jpg (40 x 20) does not fit 1 : 1 and is marked bold
			Font font = ((JLabel) table.prepareRenderer(table.getCellRenderer(1, model(table).getPictCol()), 1, model(table).getPictCol())).getFont();
			assertEquals(Const.BOLD_FONT, font);
			AbstractButton save = get(dlg, "saveBtn");
			assertTrue(save.isEnabled());
			save.doClick();
		});
		// Cutting 40 x 20 to 1 : 1 keeps the height, giving 20 x 20.
		BufferedImage cut = ImageIO.read(a);
		assertEquals(20, cut.getWidth());
		assertEquals(20, cut.getHeight());

		edt(() -> {
			table.selectCell(1, model(table).getPictCol());
			assertEquals("b.jpg", dlg.getTitle());
			((AbstractButton) get(dlg, "scaleBtn")).doClick();
			((JTextField) get(dlg, "wFld")).setText("36");
			// Scaling keeps the 2 : 1 ratio of b.jpg, so width 36 gives height 18, and width 32
			// below gives 16.
			assertEquals("18", ((JTextField) get(dlg, "hFld")).getText());
			((AbstractButton) get(dlg, "saveBtn")).doClick();
			((AbstractButton) get(dlg, "scaleBtn")).doClick();
		});
		assertEquals(36, ImageIO.read(b).getWidth());
		assertEquals(18, ImageIO.read(b).getHeight());

		// scaled, left for another row and saved through the question
		edt(() -> {
			((AbstractButton) get(dlg, "scaleBtn")).doClick();
			((JTextField) get(dlg, "wFld")).setText("32");
		});
		// Leaving the scaled picture for row 0 asks whether to save it; YES writes 32 x 16.
		Thread t = answer(YES);
		edt(() -> table.selectCell(0, model(table).getPictCol()));
		join(t);
		assertEquals(32, ImageIO.read(b).getWidth());
		assertEquals(16, ImageIO.read(b).getHeight());
	}

	@Test
	public void ratioListIsEditedInItsDialog() throws Exception {
		Thread t = Fixture.onWindow(WxHDlg.class, d -> {
			WxHTable wxh = Fixture.find(d, WxHTable.class).get(0);
			// The last row is the empty one; filling it appends a new empty row, so the count
			// becomes last + 2.
			int last = wxh.getRowCount() - 1;
			wxh.getModel().setValueAt("4 : 3", last, 0);
			wxh.getModel().setValueAt("Foto", last, 1);
			assertEquals(last + 2, wxh.getRowCount());
			// a note still being typed is taken by OK
			wxh.editCellAt(last, 1);
			((JTextField) wxh.getEditorComponent()).setText("Foto neu");
			Fixture.button(d, "OK").doClick();
		});
		edt(() -> {
			// The cut toggle is switched off first if it is still selected before the edit button
			// is clicked.
			if (((AbstractButton) get(dlg, "cutPict")).isSelected())
				((AbstractButton) get(dlg, "cutPict")).doClick();
			((AbstractButton) get(dlg, "editBtn")).doClick();
		});
		join(t);
		WxH added = dlg.getWxHList().get(dlg.getWxHList().size() - 1);
		assertEquals("4 : 3", added.toString());
		assertEquals("Foto neu", added.getNote());
		// A ratio entry such as 4 : 3 is stored as relative, not absolute.
		assertFalse(added.isAbsolute());
	}
}
