/*
 * Shared model helpers: a dd.MM.yyyy date format, a message text, image extension names, icon
 * loading, and emptiness tests for values and lists.
 */
package dfs.mmo.model;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public final class ZUtil {

	private ZUtil() {
		super();
	}

	static final String ILLEGAL_OBJECT = "Objekt hat entweder anderen Typ oder nicht gleichen GID";

	static final SimpleDateFormat DF = new SimpleDateFormat("dd.MM.yyyy");

	public static final String EMPTY = "";

	public static final String JPG = "jpg";
	public static final String GIF = "gif";
	public static final String BMP = "bmp";
	public static final List<String> IMG_EXT = Arrays.asList(JPG, "jpeg", GIF, "png", BMP);

	public static ImageIcon createPicture(File file) {
		ImageIcon ii;
		// bitmaps are read through ImageIO, other formats directly by ImageIcon
		int d = file.getName().lastIndexOf('.');
		// The extension is the lower-cased text after the last dot. It is empty for names such as
		// "readme" or ".hidden", where any dot sits at index 0.
		String ext = (d > 0 ? file.getName().substring(d + 1).toLowerCase() : EMPTY);

		if (ext.equals(BMP)) {
			try {
				Image img = ImageIO.read(file);
				// a bitmap that no reader decodes is left to ImageIcon, as the other formats
				ii = img != null ? new ImageIcon(img) : new ImageIcon(file.getPath());
			} catch (IOException ioe) {
				// A read failure gives null instead of an icon.
				ioe.printStackTrace();
				ii = null;
			}
		} else {
			ii = new ImageIcon(file.getPath());
		}

		return ii;
	}

	static boolean isEmpty(Object value) {
		// Values whose toString is blank or whitespace-only count as empty.
		if (value == null || value.toString().trim().length() == 0)
			return true;
		return false;
	}

	static boolean isEmptyList(List<? extends Object> list) {
		if (list == null || list.isEmpty())
			return true;
		return false;
	}
}
