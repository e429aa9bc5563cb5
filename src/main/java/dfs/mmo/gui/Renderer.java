/*
 * Supplies shared Swing cell renderers as static instances: two header renderers that show icons
 * for the header text, and body renderers built on LineCellRenderer. LineCellRenderer sets the
 * default text, alignment and row striping, and each subclass then adds an icon, text, font or
 * blue foreground for marked entries. Icons come from Const.createIcon, keyed by an alias or by
 * fixed names such as "error", "info", "gilt_ab" or "q" plus a value. PICTURE reads the PictureDlg
 * size settings and stores measured sizes back into the Picture. MMOBJECT reads the node selected
 * in MmoTree, so both depend on that GUI state at paint time.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.model.DataBase;
import dfs.mmo.model.LocalFile;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Picture;
import dfs.mmo.model.Unused;
import dfs.mmo.model.WebLink;
import dfs.mmo.model.ZUtil;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Allgemeine Zellenrenderer, die für Metadefinitionstabellen als auch für MMO-Tabellen gilt.
 */
public class Renderer
{

/**
 * Ein Renderer für die Überschriften der MétaTabelle.
 */
static TableCellRenderer HEADER = new DefaultTableCellRenderer() {
  @Override
 public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                boolean hasFocus, int row, int col) {
    // The super call sets text and colors from the value, so it must come first; the setters after
    // it override its defaults.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    setBackground(Const.BACKGROUND);
    setBorder(Const.HEADER_CELLBRD);
    // The header value is cast to String and used as the icon key, so each column header string
    // names its own icon.
    setIcon(Const.createIcon((String) value));
    setHorizontalTextPosition(SwingConstants.RIGHT);
    // The first column is centered and all later columns are left-aligned.
    setHorizontalAlignment(col > 0 ? SwingConstants.LEFT : SwingConstants.CENTER);
    // The "q0" header shows only its icon and no text.
    if (getText().equals("q0")) {
      setText(null);  // Text q0 nicht anzeigen
    }
    return this;
  }
};

static TableCellRenderer STC_HEADER = new DefaultTableCellRenderer() {
  @Override
 public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    setBackground(Const.BACKGROUND);
    setBorder(Const.HEADER_CELLBRD);
    // The tooltip always carries the header string, even when the visible text is replaced by an
    // icon.
    setToolTipText((String) value);
    ImageIcon icon = Const.createIcon((String) value);
    setIcon(icon);
    // Text is shown only as a fallback when Const.createIcon found no icon for the header string.
    setText(icon != null ? null : (String) value);
    setHorizontalAlignment(SwingConstants.CENTER);
    return this;
  }
};

/**
 * Minimaler Renderer mit Zebrastreifen für alle Felder.
 */
public static TableCellRenderer LINE = new LineCellRenderer();

/**
 * Renderer für eine Zelle mit einem Mediaobject.
 */
static TableCellRenderer MMOBJECT = new LineCellRenderer() {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // Null and Unused cells show no text, and every other value shows its toString().
    if (value == null || value instanceof Unused) {
      setText(null);
    }
    else setText(value.toString());
    // String values keep their text but drop any icon left from the previously painted cell, and
    // they return before the MyMediaObject cast below.
    if (value instanceof String) {
      setIcon(null);
      return this;
    }
    // A DataBase with gid 0 is the empty placeholder row, so it is blanked completely.
    if (value instanceof DataBase && ((DataBase)value).getGid() == 0) {  // Leerer MmoObject von MmoTable
      setIcon(null);
      setText(null);
      return this;
    }
    if (value == null) {
      setIcon(null);
    }
    else {
      // Every value reaching this point must be a MyMediaObject, or the cast throws
      // ClassCastException.
      MyMediaObject mmObj = (MyMediaObject) value;
      String alias = mmObj.getAlias();
      // DuplicatesTable and DataBaseTable show the plain alias icon without checking it against a
      // definition.
      if (table instanceof DuplicatesTable || table instanceof DataBaseTable) {
        setIcon(Const.createIcon(alias));
      }
      else {
        MyMediaDefinition mmDef = (MyMediaDefinition) MmoTree.getSelectedNode().getUserObject();
        // The "_err" icon marks an object whose alias differs from the media object type of the
        // selected definition, e.g. alias "picture" under mediaobject "weblink" gives
        // "picture_err". Unused values and definitions with an empty mediaobject always get the
        // plain alias.
        setIcon(Const.createIcon(value instanceof Unused || Const.isEmpty(mmDef.getMediaobject())
                           || alias.equals(mmDef.getMediaobject()) ? alias : alias + "_err"));
      }
      // Only unselected cells are recolored, so the selection colors set by the super call stay
      // visible.
      if (!isSelected) setForeground(mmObj.hasMarked() ? Color.BLUE : Color.BLACK);
    }
    return this;
  }
};

/**
 * Renderer für Webverweise.
 */
static TableCellRenderer WEBLINK = new LineCellRenderer() {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // A null cell clears both icon and text; the icon would otherwise remain from the previous
    // cell.
    if (value != null) {
      WebLink wl = (WebLink) value;
      setIcon(Const.createIcon(wl.getAlias()));
      if (!isSelected) setForeground(wl.isMarked() ? Color.BLUE : Color.BLACK);
    }
    else {
      setIcon(null);
      setText(null);
    }
    return this;
  }
};

/**
 * Renderer für ein Bild, das in der Metadefinition verwaltet wird.
 */
static TableCellRenderer PICTURE = new LineCellRenderer() {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value != null) {
      Picture picture = (Picture) value;
      // A missing filename, a null file or a file that no longer exists shows the "error" icon and
      // skips the size check.
      if (Const.isEmpty(picture.getFilename()) ||
          picture.getFile() == null || !picture.getFile().exists()) {
        setIcon(Const.createIcon("error"));
      }
      else {
        setIcon(Const.createIcon(picture.getAlias()));
        // Sizes are checked only when PictureDlg holds a width×height target.
        if (PictureDlg.getWxH() != null) {
          // Width 0 means the size is not known yet. The image is loaded once and its size stored
          // in the Picture, so later paints skip loading it.
          if (picture.getWidth() == 0) {
            ImageIcon img = ZUtil.createPicture(picture.getFile());  // infos ergänzen
            picture.setSize(img.getIconWidth(), img.getIconHeight());
          }
          int w = picture.getWidth();
          int h = picture.getHeight();
          // In absolute mode, any difference from the exact target width or height makes the cell
          // bold.
          if (PictureDlg.isAbsolute()) {
            if (w != PictureDlg.getWxH().getWidth() || h != PictureDlg.getWxH().getHeight()) {
              setFont(Const.BOLD_FONT);
            }
          }
          else {  // beide Seiten nur auf 1 gerundet prüfen
            // Bold only when both sides are off by more than 1 after rounding, e.g. ratio 1.5:
            // 300×200 gives |300−300|=0, normal; 305×200 gives |305−300|=5 and |200−203|=3, bold.
            if (Math.abs(w - Math.round(h * PictureDlg.getWxH().getRatio())) > 1 &&
                Math.abs(h - Math.round(w / PictureDlg.getWxH().getRatio())) > 1) {
              setFont(Const.BOLD_FONT);
            }
          }
        }
      }
      if (!isSelected) setForeground(picture.isMarked() ? Color.BLUE : Color.BLACK);
    }
    else setIcon(null);
    return this;
  }
};

/**
 * Renderer für eine lokale Datei, die in der Metadefinition verwaltet wird.
 */
static TableCellRenderer LOCAL_FILE = new LineCellRenderer() {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value != null) {
      LocalFile lf = (LocalFile) value;
      // Same existence test as PICTURE: no filename, a null file or a missing file gives the
      // "error" icon.
      if (Const.isEmpty(lf.getFilename()) || lf.getFile() == null || !lf.getFile().exists()) {
        setIcon(Const.createIcon("error"));
      }
      else {
        // Files ending in ".txt" always get the "txt" icon, whatever their alias.
        setIcon(Const.createIcon(lf.getFilename().endsWith(".txt") ? "txt" : lf.getAlias()));
      }
      if (!isSelected) setForeground(lf.isMarked() ? Color.BLUE : Color.BLACK);
    }
    else setIcon(null);
    return this;
  }
};

/**
 * Ein Renderer für ein Datum.
 */
static TableCellRenderer DATE = new LineCellRenderer() {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // The text is placed left of the icon.
    setHorizontalTextPosition(SwingConstants.LEFT);
    // Non-null values must be Date and are formatted with Const.DF.
    setText(value != null ? Const.DF.format((Date) value) : null);
    setIcon(Const.isEmpty(value) ? null : Const.createIcon("gilt_ab"));
    return this;
  }
};

/**
 * Ein Renderer für das Icon "Information".
 */
static TableCellRenderer INFO = new LineCellRenderer() {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // The text set by the super call stays, and the info icon is added only for values that are
    // not empty by Const.isEmpty.
    setIcon(Const.isEmpty(value) ? null : Const.createIcon("info"));
    return this;
  }
};

/**
 * Renderer für Metadefinition in Suchergebnistabelle.
 */
static TableCellRenderer MMDEF = new LineCellRenderer() {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    setHorizontalAlignment(SwingConstants.LEFT);
    // String rows are shown bold without an icon, like headings; every other value is cast to
    // MyMediaDefinition.
    if (value instanceof String) {
      setFont(Const.BOLD_FONT);
      setIcon(null);
      return this;
    }
    setFont(Const.NORMAL_FONT);
    MyMediaDefinition mmDef = (MyMediaDefinition) value;
    // The icon follows the definition's media object type, or "gid" when it has none, and the text
    // is replaced by the folder path.
    setIcon(Const.createIcon(mmDef.getMediaobject() != null ? mmDef.getMediaobject() : "gid"));
    setText(mmDef.getFolderpath());
    return this;
  }
};

/**
 * Ein Renderer für rechtsbündige Zahlen; die letzte Zeile wird fett dargestellt.
 */
static DefaultTableCellRenderer STC_RIGHT = new DefaultTableCellRenderer() {
  @Override
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int col) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    setHorizontalAlignment(SwingConstants.RIGHT);
    // Unselected rows alternate: odd rows get LIGHT_BKG, even rows white.
    if (!isSelected) setBackground(row % 2 == 1 ? Const.LIGHT_BKG : Color.WHITE);
    // Null or 0 is shown as "- "; any other non-null value must be an Integer, or the cast throws.
    if (value == null || (Integer) value == 0) setText("- ");
    else setText(value.toString());
    // Only the last row of the table is bold.
    setFont(row < table.getRowCount()-1 ? Const.NORMAL_FONT : Const.BOLD_FONT);
    return this;
  }
};

/**
 * Standard Renderer von Qualitätsstufen.
 */
static TableCellRenderer QUALITY = new LineCellRenderer() {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    setHorizontalAlignment(SwingConstants.CENTER);
    setText(null);
    // The icon key is "q" plus the value, e.g. 3 gives "q3"; no text is ever shown.
    if (value != null) setIcon(Const.createIcon("q" + value.toString()));
    else setIcon(null);
    return this;
  }
};

/**
 * Wechselt die Hintergrundfarbe zeilenweise.
 */
static class LineCellRenderer extends DefaultTableCellRenderer {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int col) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    // Zentriert nur in der ersten Spalte, außer bei MyMediaObject
    setHorizontalAlignment(col > 0 || value instanceof MyMediaObject
                           ? SwingConstants.LEFT : SwingConstants.CENTER);
    JTable.DropLocation dl = table.getDropLocation();
    // A cell counts as the drop target only for an on-cell drop, not an insert-row drop, and it
    // keeps the look set by the super call.
    boolean isDrop = dl != null && !dl.isInsertRow() && dl.getRow() == row && dl.getColumn() == col;
    if (!isSelected && !isDrop) {
      if (table instanceof MmoTable) {
        // Striping uses the number the table returns for this view row instead of the view row
        // itself.
        row = ((MmoTable) table).getRowNumber(row);
      }
      else if (table instanceof DuplicatesTable) {
        row = ((DuplicatesTable.Model) table.getModel()).getRowNumber(row);
      }
      // In an MmoTable, columns 0 and 1 and the columns where isLfGroupCol is true use the darker
      // pair DARK_BKG/LIGHT_BKG; all other cells alternate LIGHT_BKG/white.
      if (table instanceof MmoTable &&
          (col <= 1 || ((MmoTable.Model) table.getModel()).isLfGroupCol(col))) {
        setBackground(row % 2 == 1 ? Const.DARK_BKG : Const.LIGHT_BKG);
      }
      else setBackground(row % 2 == 1 ? Const.LIGHT_BKG : Color.WHITE);
    }
    return this;
  }
}

}
