/*
 * Holds the program's shared UI constants and small helpers: the German labels and messages,
 * colours, borders, and fonts. setPlafProperties fills the font, colour and border fields that
 * start out null. It reads some of them from the active look-and-feel and writes the fonts back
 * into the UIManager defaults, so it must run after the look-and-feel is set and before any
 * component is built. The remaining static helpers centre a window, load a gif icon from the
 * classpath by name, and test values and lists for emptiness.
 */
package dfs.mws;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.InsetsUIResource;

public class Const
{
  private Const() { }

  public static final String MWS_TITLE = "MyWebSearch Organizer 1.1.1";

  /**
   * These six fields stay null until setPlafProperties runs, so code that reads them, such as the
   * MwsFrame constructor using BOLD_FONT, must run after that call.
   */
  public static Font NORMAL_FONT;
  public static Font LARGE_FONT;
  public static Font BOLD_FONT;
  public static Color BACKGROUND;
  public static Color TBL_GRID_COLOR;
  public static Border HEADER_CELLBRD;

  public static Color LIGHT_BKG = new Color(236, 233, 216);
  public static Color DARK_BKG = new Color(212, 208, 200);
  public static Border TB_BTN_BRD = BorderFactory.createEmptyBorder(3, 3, 3, 3);
  public static Border LETTER_BRD = BorderFactory.createEmptyBorder(3, 5, 3, 4);

  public static final String NEW = "Hinzufügen";
  public static final String SAVE = "Speichern";
  public static final String DELETE = "Entfernen";
  public static final String ATTENTION = "Achtung!";
  public static final String INFO = "Information";
  public static final String ERROR = "Fehler";
  public static final String OK = "OK";
  public static final String CANCEL = "Abbrechen";
  public static final String EMPTY = "";
  public static final String SPACE = " ";

  public static final String INVALID_XML = "Die Datei @ hat fehlerhafte XML-Struktur.\n" +
                                           "Möchten Sie diese Datei mit einer leeren überschreiben?\n" +
                                           "Drücken Sie \"Nein\" um die Datei selbst zu reparieren.";

  /**
   * Centres a window of the given size on the primary screen. For example, a 1280x1024 screen and
   * a 590x430 window give (345, 297). If the window is as wide or as tall as the screen or larger,
   * that coordinate is 0, so the left or top edge stays on screen.
   */
  public static Point getCenterLocation(Dimension size)
  {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    int x = (screen.width > size.width)
      ? (screen.width - size.width) / 2
      : 0;
    int y = (screen.height > size.height)
      ? (screen.height - size.height) / 2
      : 0;
    return new Point(x, y);
  }

  /**
   * Components created before this call keep their old fonts. LARGE_FONT is one point larger than
   * NORMAL_FONT (12 against 11), and BOLD_FONT has the same size in bold.
   */
  public static void setPlafProperties()
  {
    NORMAL_FONT = new Font("Tahoma", Font.PLAIN, 11);
    LARGE_FONT = new Font(NORMAL_FONT.getName(), Font.PLAIN, NORMAL_FONT.getSize() + 1);
    BOLD_FONT = new Font(NORMAL_FONT.getName(), Font.BOLD, NORMAL_FONT.getSize());
    // These three values come from whichever look-and-feel is installed at this moment, which is
    // why UIManager.setLookAndFeel has to be called first.
    BACKGROUND = (Color)UIManager.get("Label.background");
    TBL_GRID_COLOR = (Color)UIManager.get("Table.gridColor");
    HEADER_CELLBRD = (Border)UIManager.get("TableHeader.cellBorder");
    UIManager.put("Label.font", NORMAL_FONT);
    UIManager.put("Button.font", NORMAL_FONT);
    UIManager.put("CheckBox.font", NORMAL_FONT);
    UIManager.put("ComboBox.font", NORMAL_FONT);
    UIManager.put("Menu.font", NORMAL_FONT);
    UIManager.put("MenuItem.font", NORMAL_FONT);
    UIManager.put("TextArea.font", NORMAL_FONT);
    UIManager.put("List.font", NORMAL_FONT);
    UIManager.put("Tree.font", NORMAL_FONT);
    UIManager.put("Table.font", NORMAL_FONT);
    UIManager.put("TableHeader.font", NORMAL_FONT);
    UIManager.put("TabbedPane.font", BOLD_FONT);
    UIManager.put("ToggleButton.font", BOLD_FONT);
    UIManager.put("TextField.font", NORMAL_FONT);
    UIManager.put("RadioButton.font", NORMAL_FONT);
    UIManager.put("FormattedTextField.font", NORMAL_FONT);
    UIManager.put("ComboBox.background", BACKGROUND);
    UIManager.put("EditorPane.background", BACKGROUND);

    // Changes the shared InsetsUIResource object in place, so every check box that uses the
    // default margin loses 4 pixels on the left, and each further call to this method takes off
    // another 4.
    InsetsUIResource cbm = (InsetsUIResource)UIManager.get("CheckBox.margin");
    cbm.left -= 4;
  }

  /**
   * Lower-cases the name and turns spaces into underscores, so "Foo Bar" loads
   * "/icons/foo_bar.gif". It returns null when no such resource exists, so callers that
   * dereference the result depend on the icon being on the classpath.
   */
  public static ImageIcon createIcon(String file)
  {
    URL resource = Const.class.getResource("/icons/" + file.
                 toLowerCase().replace(' ', '_') + ".gif");
    return (resource != null) ? new ImageIcon(resource) : null;
  }

  /**
   * Judges any object by its toString, so null, "" and a string of only blanks all count as empty.
   */
  public static boolean isEmpty(Object value)
  {
    return value == null || value.toString().trim().length() == 0;
  }

  public static boolean isEmptyList(List<? extends Object> list)
  {
    return list == null || list.isEmpty();
  }
}
