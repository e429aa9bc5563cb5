/*
 * Holds program-wide constants and shared helpers for a Swing desktop program: look-and-feel
 * setup, date bounds and two-digit-year correction, cached icon loading, thumbnail scaling,
 * recursive deletion, emptiness checks and the German user-interface texts. setPlafProperties must
 * run once before the date helpers or the font, color and border fields are used, since it fills
 * CURRENT_YEAR, MIN_DATE, MAX_DATE and those fields, which stay null or zero until then. The date
 * methods share one static Calendar, CLD, and each leaves it holding the last date it built. Found
 * icons stay cached by the name passed in for as long as the class is loaded.
 */
package dfs.mmo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.InsetsUIResource;

public class Const {
	public static final String MMO_TITLE = "MyMedia Organizer 3.9.2";
			
	private Const() {}

	/**
	 * Pattern of two-digit day, two-digit month and four-digit year separated by dots; one
	 * SimpleDateFormat instance is shared by every caller.
	 */
	public static  final SimpleDateFormat DF = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Created at class load, so it starts at the current date and time; setPlafProperties,
	 * validate and getMidyear all reuse it, and each call overwrites what the previous one left.
	 */
	private static final Calendar CLD = new GregorianCalendar();
	/**
	 * Set only by setPlafProperties; while it is still zero, validate maps every two-digit year
	 * into the 1900s, because year + 2000 <= 1 never holds.
	 */
	public static int CURRENT_YEAR;
	/**
	 * Built by setPlafProperties at midnight as the first day of the earliest year and the last
	 * day of the latest year set there; null before that call.
	 */
	public static Date MIN_DATE, MAX_DATE;

	/**
	 * Null until setPlafProperties runs; LARGE_FONT is then one point larger than NORMAL_FONT, and
	 * BOLD_FONT is the same size in bold.
	 */
	public static Font NORMAL_FONT, LARGE_FONT, BOLD_FONT;
	/**
	 * Read from the UIManager defaults, so the values depend on which look and feel is installed
	 * when setPlafProperties runs.
	 */
	public static Color BACKGROUND, TBL_GRID_COLOR;
	public static Border HEADER_CELLBRD;
	
	/**
	 * Fixed colors assigned at class load, independent of the look and feel.
	 */
	public static Color LIGHT_BKG = new Color(236, 233, 216);
	public static Color DARK_BKG = new Color(212, 208, 200);
	/**
	 * Empty borders only add space; the arguments are top, left, bottom, right, so LETTER_BRD
	 * gives 5 pixels on the left and 4 on the right.
	 */
	public static Border TB_BTN_BRD = BorderFactory.createEmptyBorder(3, 3, 3, 3);
	public static Border LETTER_BRD = BorderFactory.createEmptyBorder(3, 5, 3, 4);
	
	/**
	 * Returns the top-left corner that centers a window of the given size on the screen size
	 * reported by the default toolkit; on an axis where the window is not smaller than the screen,
	 * the coordinate is 0. Example: screen 1920x1080 and size 800x600 give ((1920-800)/2,
	 * (1080-600)/2) = (560, 240).
	 */
	public static Point getCenterLocation(Dimension size) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int x = screen.width > size.width ? (screen.width - size.width) / 2 : 0;
		int y = screen.height > size.height ? (screen.height - size.height) / 2 : 0;
		
		return new Point(x, y);
	}
	
	/**
	 * Puts the program fonts into the UIManager defaults and computes the date constants. Swing
	 * components read these defaults when they install their UI, so this must run before the first
	 * component is created; components made earlier keep their previous fonts.
	 */
	public static void setPlafProperties() {
		Const.NORMAL_FONT = new Font("Tahoma", Font.PLAIN, 11);
		Const.LARGE_FONT = new Font(Const.NORMAL_FONT.getName(), Font.PLAIN, Const.NORMAL_FONT.getSize() + 1);
		Const.BOLD_FONT = new Font(Const.NORMAL_FONT.getName(), Font.BOLD, Const.NORMAL_FONT.getSize());
		// Read before the puts below, so these hold the look and feel's own values; ComboBox and
		// EditorPane are then given the label background.
		Const.BACKGROUND = (Color)UIManager.get("Label.background");
		Const.TBL_GRID_COLOR = (Color)UIManager.get("Table.gridColor");
		Const.HEADER_CELLBRD = (Border)UIManager.get("TableHeader.cellBorder");
		
		UIManager.put("Label.font", Const.NORMAL_FONT);
		UIManager.put("Button.font", Const.NORMAL_FONT);
		UIManager.put("CheckBox.font", Const.NORMAL_FONT);
		UIManager.put("ComboBox.font", Const.NORMAL_FONT);
		UIManager.put("Menu.font", Const.NORMAL_FONT);
		UIManager.put("MenuItem.font", Const.NORMAL_FONT);
		UIManager.put("TextArea.font", Const.NORMAL_FONT);
		UIManager.put("List.font", Const.NORMAL_FONT);
		UIManager.put("Tree.font", Const.NORMAL_FONT);
		UIManager.put("Table.font", Const.NORMAL_FONT);
		UIManager.put("TableHeader.font", Const.NORMAL_FONT);
		// Tabbed panes and toggle buttons are the only component types given the bold font.
		UIManager.put("TabbedPane.font", Const.BOLD_FONT);
		UIManager.put("ToggleButton.font", Const.BOLD_FONT);
		UIManager.put("TextField.font", Const.NORMAL_FONT);
		UIManager.put("RadioButton.font", Const.NORMAL_FONT);
		UIManager.put("FormattedTextField.font", Const.NORMAL_FONT);
		UIManager.put("ComboBox.background", Const.BACKGROUND);
		UIManager.put("EditorPane.background", Const.BACKGROUND);
		
		// The margin object is changed in place instead of being replaced through UIManager.put,
		// so every check box using these defaults gets 4 pixels less on the left. The cast expects
		// the look and feel to supply an InsetsUIResource, and each further call subtracts another
		// 4.
		InsetsUIResource cbm = (InsetsUIResource)UIManager.get("CheckBox.margin");
		cbm.left-=4;

        // Clearing the time of day first makes both bounds fall on midnight.
        CLD.set(Calendar.HOUR_OF_DAY, 0);
        CLD.set(Calendar.MINUTE, 0);
        CLD.set(Calendar.SECOND, 0);
        CLD.set(Calendar.MILLISECOND, 0);
        // Read while CLD still holds today's date, before the year is replaced below.
        CURRENT_YEAR = CLD.get(Calendar.YEAR);
        CLD.set(Calendar.DATE, 1);
        CLD.set(Calendar.MONTH, 0);
        CLD.set(Calendar.YEAR, 1870);
        MIN_DATE = CLD.getTime();
		CLD.set(Calendar.DATE, 31);
        // Calendar months are zero-based, so 11 is December and the 0 above is January.
        CLD.set(Calendar.MONTH, 11);
        CLD.set(Calendar.YEAR, 2099);
        MAX_DATE = CLD.getTime();
	}
	
	/**
	 * Repairs a year entered with too few digits and returns a new Date; null gives null. A year
	 * below 100 moves into the 2000s if that is at most one year past CURRENT_YEAR, otherwise into
	 * the 1900s, and a year from 100 to 999 gets 1000 added. Example with CURRENT_YEAR 2030: 31
	 * gives 2031, 32 gives 1932 and 985 gives 1985. Day, month and time are kept, except that a 29
	 * February rolls over to 1 March when the new year has no such day, since Calendar is lenient
	 * by default.
	 */
	public static Date validate(Date date) {
		if (date == null) {
			return null;
		}
		CLD.setTime(date);
		int year = CLD.get(Calendar.YEAR);
    	if (year < 100) {
    		year = year + 2000 <= CURRENT_YEAR+1 ? year+2000 : year+1900;
    	} else if (year < 1000) {
    		year+=1000;
    	}
    	CLD.set(Calendar.YEAR, year);
    	return CLD.getTime();
	}
	
	/**
	 * Returns 1 July of the current year at the current time of day, because only the day and
	 * month are changed after taking the current moment.
	 */
	public static Date getMidyear() {
		CLD.setTime(new Date());
		CLD.set(Calendar.DATE, 1);
        CLD.set(Calendar.MONTH, 6);
        return CLD.getTime();
	}
	
	/**
	 * Maps the name passed to createIcon to its icon; names that found no resource are never
	 * stored.
	 */
	private static Map<String, ImageIcon> imageMap = new HashMap<String, ImageIcon>();
	
	/**
	 * Loads from the classpath folder /icons after lowercasing the name and turning spaces into
	 * underscores, so "New Folder" becomes /icons/new_folder.gif. The cache key is the name as
	 * given, so "New Folder" and "new folder" become two entries for the same resource, and a
	 * missing resource returns null and is searched for again on every call.
	 */
	public static ImageIcon createIcon(String file) {		
		if (imageMap.containsKey(file))
			return imageMap.get(file);
		URL resource = Const.class.getResource("/icons/" + file.toLowerCase().replace(' ', '_') + _GIF);
		if (resource != null) {
			ImageIcon icon = new ImageIcon(resource);
			imageMap.put(file, icon);
			return icon;
		}
		return null;
	}
	
	/**
	 * Reads an image file and scales it to 40 pixels high, keeping the aspect ratio. For example,
	 * 400x300 becomes 53x40 (40*400/300 = 53.3, rounded). Only IOException is caught, also for a
	 * file that no image reader knows; it is reported and null is returned.
	 */
	public static ImageIcon createMiniPicture(File file) {
		try {
			Image img = ImageIO.read(file);
			if (img == null) {
				throw new IOException("Kein lesbares Bild: " + file.getName());
			}
            // ImageIO returns a fully loaded image, so the observer is only there because getWidth
            // and getHeight require one.
            ImageObserver imgObs = new JLabel();       
            // SCALE_FAST favors speed over smoothness in the scaled thumbnail.
            img = img.getScaledInstance(Math.round(40f*img.getWidth(imgObs)/img.getHeight(imgObs)), 40, Image.SCALE_FAST);
			return new ImageIcon(img);
		} catch (IOException ioe) {
			MmoFrame.showError(ioe.toString());
			return null;
		}
	}

	/**
	 * Deletes depth first, removing a directory's entries before the directory itself, because
	 * File.delete only removes empty directories. listFiles returns null when a directory cannot
	 * be read, and then only the directory itself is tried. Each delete result is discarded, so a
	 * file that cannot be removed stays in place without notice.
	 */
	public static void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files)
					deleteRecursive(f);
			}
		}
		file.delete();
	}
	
	/**
	 * True for null and for any value whose toString is blank after trimming; for example "  "
	 * counts as empty, while the Integer 0, whose text is "0", does not.
	 */
	public static boolean isEmpty(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}

	public static boolean isEmptyList(List<? extends Object> list) {
		return list == null || list.isEmpty();
	}
	
	/**
	 * User-facing texts in German: a \n starts a new line in dialog messages, and a text beginning
	 * with <html> is rendered as HTML by Swing labels and tooltips.
	 */
	public static final String SAVE = "Speichern";
	public static final String DELETE = "Entfernen";
	public static final String ATTENTION = "Achtung!";
	public static final String INFO = "Information";
	public static final String ERROR = "Fehler";
	public static final String CUT = "Ausschneiden";
	public static final String COPY = "Kopieren";
	public static final String PASTE = "Einfügen";
	public static final String ALL = "Alle";
	public static final String OK = "OK";
	public static final String CANCEL = "Abbrechen";

	public static final String EMPTY = "";
	public static final String SPACE = " ";

	/**
	 * createIcon appends _GIF to every icon name, and MMDATA_FILE is MMDATA placed between an
	 * underscore and .xml.
	 */
	public static final String _GIF = ".gif";
	public static final String MMINDEX_FILE = "private_mymediaindex.xml";
	public static final String MMDATA = "mymediadata";
	public static final String MMDATA_FILE = "_" +MMDATA+ ".xml";
	public static final String MMDATA_WARN = "Im Ordner @\nbefinden sich mehr als eine Datei *"+MMDATA+"*.xml," + 
			"\nentfernen Sie bitte die übeflüssigen Dateien";
	public static final String SELECT_MM_FOLDER = "\"MyMedia\"-Verzeichnis selektieren";
	public static final String DFS_EXE = "Das Fussball Studio.exe";
	public static final String MEDIA = "Media";
	public static final String MYMEDIA = "MyMedia";
	/**
	 * MYMEDIA framed by backslashes, the Windows path separator, so it matches as a whole
	 * directory segment inside a path.
	 */
	public static final String _MYMEDIA_ = "\\"+MYMEDIA+"\\";
	public static final String OPEN_MMINDEX_MSG = "Im nachfolgenden FileDialog selektieren Sie bitte\n" +
			"das Verzeichnis \"MyMedia\" und klicken Sie auf Button \"Öffnen\".";
	public static final String SELECT_MMF_ERR = "MyMedia Organizer braucht das Verzeichnis \""+MYMEDIA+"\"\n" +
			"von \"Das Fußball Studio\". Möchten Sie noch einmal versuchen?";
		
	public static final String SEARCH_TTT = "In der Tabelle suchen";
	public static final String INSERT_TTT = "XML-Schnipsel aus der Zwischenablage in die Tabelle einfügen";
	public static final String DND_ERROR = "Die Dateien oder Weblinks können nicht zu einem\n" +
			"undefinierten Objekt zugeordnet werden";
	public static final String CLIP_ERROR = "In der Zwischenablage befindet sich entweder\n" +
			"fehlerhafter oder gar kein XML-Schnipsel";
	public static final String ERROR_TTT = "Nur fehlerhafte Einträge zeigen";
	public static final String UNUSED_TTT = "Nur nicht zugeordnete Dateien zeigen";
	public static final String ERRWARN_TTT = "Fehlerhafte Einträge und nicht zugeordnete Dateien zeigen";
	public static final String NOINFO_TTT = "Einträge ohne Info zeigen";
	public static final String DUPLICATE_TTT = "Objekte mit gleichen zugeordneten Dateien (Duplikate) zeigen";
	public static final String CUT_TTT = "Bild nach Maß abschneiden";
	public static final String _SCALED_ = " (skaliert)";
	public static final String INSERT_CLIP = "XML-Schnipsel einfügen";

	public static final String NEW_TEXTFILE = "neue Textdatei";
	public static final String NEW_WEBLINK = "neues Weblink";
	public static final String MAIN_FOLDER = "Hauptordner";
	public static final String NEW_FOLDER = "Neuer Ordner";
	public static final String EDIT_FOLDER = "Ordner editieren";
	
	public static final String DEL_FOLDER = "Ordner entfernen";
	public static final String WANT_YOU = "Möchten Sie wirklich den Ordner \"";
	public static final String DEL_MMFOLDER_MSG = "\" aus Ihrem MyMedia Archiv entfernen?\n" +
		"(Das Verzeichnis und alle darin liegende Dateien bleiben auf der Festplatte.)";
	public static final String SAVE_MMFOLDER_TTT = "Änderungen in der Tabelle speichern";
	public static final String SAVE_MMFOLDER_MSG = "Möchten Sie Ihre Änderungen im MyMedia Ordner speichern?";
	public static final String WANT_SAVE = "Möchten Sie Ihre Änderungen speichern?";
	public static final String SAVE_MMDATA = "Möchten Sie Ihre Änderungen in diesem MyMedia Ordner speichern?";
	public static final String MOVE_MMCHILD_ERR = "Eine Datei kann nicht mit der leeren Zeile benannt werden.\n" +
		"Um die Datei zu entfernen benutzen Sie bitte die Entf-Taste";
	public static final String FILE_EXISTS = "Eine Datei mit dem Namen \"@\" gibt's schon in diesem Ordner";
	public static final String DEL_FILE_WARN = "Die Dateien, die zu keinem GID zugeordnet sind, werden\n" +
		"beim Löschen unwiderruflich von der Festplatte entfernt.\nMöchten Sie wirklich diese Dateien löschen?";
	public static final String INVALID_XML = "Die Datei @ hat fehlerhafte XML-Struktur.\nMöchten Sie diese Datei"+
		" mit einer leeren überschreiben?\nDrücken Sie \"Nein\" um die Datei selbst zu reparieren.";

	public static final String MMFOLDER_ERR = "DFS\\Media\\MyMedia Verzeichnis darf nicht gleichzeitig Ordner \"@\" sein!";
	public static final String ALREADY_MMFOLDER = "Dieser Ordner ist schon in Ihrem MyMedia Archiv!";
	public static final String LICENCE = "Lizenzbedingungen für MyTools Anwendungen";
	public static final String AGREE_LICENCE = "Ich erkläre mich mit diesen Lizenzbedingungen einverstanden";
	public static final String MMO_HELP = "Hilfe zum MyMedia Organizer";
	public static final String MMO_OPTIONS = "Programm-Optionen";
	public static final String TBL_SORT = "Beim Öffnen die Tabelle sortieren nach:";
	public static final String SUBMIT_FILENAME = "Dateinamen aus XML-Schnipsel übernehmen";
	public static final String SET_VALIDFROM = "<html>Beim Hinzufügen eines Bildes<br>das <b>gilt ab</b> Datum setzen:";
	public static final String FOR_1ST = "Auch fürs erste Bild";
	public static final String LOAD_ALL = "Beim Start alle Ordner laden";
	public static final String SORT_BY_DATE = "<html>In einem Objekt nach <b>gilt ab</b> Datum sortieren</html>";
	public static final String SAVE_AS_GIF = "<html>Beim Ziehen vom Firefox BMP Bilder<br>als GIF speichern, nicht als JPG";
	public static final String DUPLICATE_SEARCH = "Duplikate suchen";
	public static final String SEARCH = "Suchen";
	public static final String GLOBAL_SEARCH = "In ganzem MyMedia Archiv suchen";
	public static final String NOT_FOUND = "<html>Keine Einträge mit <b>@</b> gefunden.</html>";
	public static final String WILDCARD = "<html>Als Wildcard benutzen Sie bitte<br><b>%</b> Zeichen, z.B. <b>bal%mich</b></html>";
	public static final String SEARCH_CRITERIA = "<html>Sie können hier die Suchkriterien durch die Mediaobject-Typen<br>" +
			"und/oder durch die Attributen begrenzen</html>";
	public static final String SEARCH_IN_COL = "Suchen in den Spalten:";
	public static final String IN_ALL = "in allen";
	public static final String RESULTS = "Ergebnisse:";
	public static final String NO_RESULTS = "Nichts gefunden";
	public static final String TYPE_NAME = "Geben Sie bitte einen gültigen Verzeichnisnamen ein";
	public static final String RENAME = "Ordner umbenennen";
	public static final String RENAME_BY_PATTERN = "Nach Muster umbenennen";
	public static final String RENAME_ERR = "Der Ordner \"@\" konnte nicht umbenannt werden";
	public static final String FOLDER_EXISTS = "Der Ordner \"@\" existiert bereits in ";
	public static final String TYPE_CHANGE = "Mediaobject-Typ ändern";
	public static final String TYPELESS = "ohne Typ";
	public static final String TYPE_ERR = "Objekt \"@1\" kann nicht im Ordner von Typ \"@2\" angelegt werden!";
	public static final String DISK_ERR1 = "Der Datenträger \"";
	public static final String DISK_ERR2 = "\" darf nicht als MyMedia Ordner definiert werden";
	public static final String INVALID_SYMBOL = "Der eingegebene Name enthält ungültige(s) Zeichen";
	public static final String GID_NEGATIVE = "GID kann nicht weniger oder gleich 0 sein!";
	public static final String GID_NONUMBER = "GID soll eine positive ganze Zahl sein!";
	public static final String GID_EXISTS = "Ein Object von Typ \"@1\" und mit dem GID \"@2\" existiert schon in dieser Tabelle!";
	public static final String DB_EXISTS = "Datenbank mit diesem GID ist bereit in der Tabelle!";
	public static final String CLOSE_MMO = "MyMedia Organizer beenden";
	/**
	 * Starts with an XML declaration naming ISO-8859-1 as the encoding, follows it with a comment,
	 * and ends with a newline so the document body can follow directly.
	 */
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n" +
			"<!-- This XML-file is produced with the help of XStream - open source software (BSD Style License).\n" +
			"Copyright (c) 2003-2006, Joe Walnes. Copyright (c) 2006-2007, XStream Committers. All rights reserved." +
			" http://xstream.codehaus.org -->\n";
	public static final String CREATE_STANDARD = "Sie haben noch kein MyMedia Archiv. Möchten Sie\neine Standard-Struktur von MyMedia anlegen?";
	public static final String AFTER_STANDARD = "Sie können jetzt Ihre Bilder und andere Dateien in die entsprechenden Unterverzeichnisse\nvon ";
	public static final String _COPY = "... kopieren.";
	public static final String AUTO_TTT = "XML-Schnipsel aus DFS automatisch einfügen";
	public static final String AUTO_OFF = "Automatisches Einfügen von XML-Schnipsel ist ausgeschaltet!\n";
	public static final String DATE_TTT = "Zeitbezüge berücksichtigen (ein/aus)";
	public static final String ARCHIVE_STC = "Archiv Statistik";
	public static final String DB_LINK = "Datenbanken zuordnen";
	public static final String INCLUDE_TXT = "Nur für folgende Datenbanken verwenden";
	public static final String EXCLUDE_TXT = "Nicht für folgende Datenbanken verwenden";
	public static final String OBJECT_MOVE_COPY_ERR = "GID Objekte können nicht innerhalb eines\nOrdners verschoben oder kopiert werden.";
	
	public static final String PICTURE = "Picture";
	public static final String SIZE_TTT = "Bildgröße (real/skaliert)";
	public static final String SHOW_PICT_DLG = "Fenster für Bilder und Textdateien (ein/aus)";
	public static final String INVALID_WXH = "Benutzen Sie 'B : H' Eingabe für relatives Seitenverhältnis\n" +
		"und 'B x H' Eingabe - für absolute Größen in pixel";
	public static final String WXH_TTT = "Seitenverhältnisse und Größen editieren";
	public static final String BOLD_TTT = "<html>Nicht passende Bilder <b>fett</> markieren";
	public static final String SCALE_TTT = "Bild verkleinern";
	public static final String MERGE_ARCIVES = "Archive zusammenführen...";
	public static final String WANT_MERGE_ARCIVES = "Möchten Sie wirklich diese Archive zusammenführen?";
}
