/*
 * Shows one picture or text file at a time in a single non-modal dialog, and lets the user crop or
 * shrink the picture or edit the text, then write the result back over the same file. showPicture
 * loads the image, may shrink it to fit the viewport, centres it in rect and computes a starting
 * crop in insets. paintPnl draws that crop, and the mouse listeners move or resize it while
 * keeping the aspect ratio of the selected cutBox entry. The toolbar toggles and the live-scale
 * fields share image, original, shadow, rect, insets, wxh, ratio and absolute, and most of them
 * call showPicture again to rebuild that state. Edits enable saveBtn, saveEdited picks the crop,
 * scale or text writer, and checkForSave asks before another file replaces the current one or the
 * window closes.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.model.MyMediaObject;
import dfs.mmo.model.Picture;
import dfs.mmo.model.WxH;
import dfs.mmo.model.ZUtil;
import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//-----------------------------------------------
//  Nicht-modaler Dialog für Bildanzeige/Texteditor
//-----------------------------------------------

public class PictureDlg extends JDialog
  {
  //---------------------------------
  // Singleton-Implementierung
  //---------------------------------
  private static PictureDlg instance;
  /**
   * Creates the dialog on the first call and returns that same object afterwards; the static
   * queries at the end of the class read this instance.
   */
  public static PictureDlg getInstance() {
    if (instance == null) {
      instance = new PictureDlg();
      }
    return instance;
    }

  /**
   * Shows the loaded or scaled image as an ImageIcon; the constructor adds it to labelPnl with the
   * constraint "0,0,c,c", which centres it in the single cell.
   */
  private JLabel label              = new JLabel();
  /**
   * One FILL row and one FILL column, so the label's cell always takes the whole viewport.
   */
  private JPanel labelPnl           = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL},{TableLayout.FILL}}));
  /**
   * The viewport switches between labelPnl (plain and scale mode), paintPnl (cut mode) and
   * textArea (text files).
   */
  private JScrollPane scroll        = new JScrollPane(labelPnl);
  private JTextArea textArea        = new JTextArea();
  /**
   * showPicture clears txtFile and showTextFile clears pictFile, so after either call at most one
   * of them is set; clearShowArea clears both.
   */
  private File pictFile;
  private File txtFile;

  private JToolBar toolBar          = new JToolBar();
  private JButton saveBtn           = new JButton(Const.createIcon("save"));
  /**
   * Fit mode: the dialog takes adjustedSize and large pictures are shrunk to the viewport.
   * Selecting it switches scale mode off and disables it, and clears the size fields; deselecting
   * only re-enables scaleBtn and leaves it unselected.
   */
  private JToggleButton sizeBtn     = new JToggleButton(new AbstractAction(null, Const.createIcon("picture_size"))
    {
    public void actionPerformed(ActionEvent ae)
      {
      // setSize can also fire componentResized, which stores the size for the active mode and
      // reloads the picture.
      setSize(sizeBtn.isSelected() ? adjustedSize : fullSize);
      if (sizeBtn.isSelected()) {
        scaleBtn.setSelected(false);
        scaleBtn.setEnabled(false);
        wFld.setText(null);
        hFld.setText(null);
        wFld.setEnabled(false);
        hFld.setEnabled(false);
        }
      else {
        scaleBtn.setEnabled(true);
        }
      // Reloads so the picture either fits the new viewport or is shown at full size.
      if (pictFile != null) {
        showPicture(pictFile);
        }
      }
    });
  /**
   * Holds the entries from setWxHList and a trailing "Manuell" string; selecting the string leaves
   * wxh null and ratio 0, which means free cropping.
   */
  private JComboBox cutBox           = new JComboBox();
  /**
   * Cut mode: enables cutBox and boldBtn, disables editBtn, and deselects scale mode without
   * disabling it.
   */
  private JToggleButton cutPict      = new JToggleButton(new AbstractAction(null, Const.createIcon("cut"))
    {
    public void actionPerformed(ActionEvent ae)
      {
      cutBox.setEnabled(cutPict.isSelected());
      editBtn.setEnabled(!cutPict.isSelected());
      boldBtn.setEnabled(cutPict.isSelected());
      if (cutPict.isSelected()) {
        scaleBtn.setSelected(false);
        wFld.setText(null);
        hFld.setText(null);
        wFld.setEnabled(false);
        hFld.setEnabled(false);
        }
      // showPicture puts paintPnl into the viewport only while cutPict is selected, so this reload
      // switches the view between cropping and plain display.
      if (pictFile != null) {
        showPicture(pictFile);
        }
      // isAbsolute and getWxH depend on cutPict, so the visible table redraws its picture column.
      if (MmoTree.getVisibleTable() != null)  {
        MmoTree.getVisibleTable().fireUpdatePictureColumn();
        }
      }
    });
  /**
   * Opens WxHDlg modally on the current entries of cutBox.
   */
  private JButton editBtn            = new JButton(new AbstractAction(null, Const.createIcon("edit"))
    {
    public void actionPerformed(ActionEvent ae)
      {
      WxHDlg.doModal(getWxHList());      
      }
    });
  /**
   * Only enabled in cut mode; its state is part of the condition in isAbsolute and getWxH, which
   * is why the table's picture column is redrawn.
   */
  private JToggleButton boldBtn      = new JToggleButton(new AbstractAction(null, Const.createIcon("bold"))
    {
    public void actionPerformed(ActionEvent ae)
      {
      // Alle Bilder in aktueller Ansicht neu einpassen
      if (MmoTree.getVisibleTable() != null) {
        MmoTree.getVisibleTable().fireUpdatePictureColumn();
        }
      }
    });

  /**
   * Scale mode: the width and height fields shrink the picture live while keeping its proportions.
   */
  private JToggleButton scaleBtn   = new JToggleButton(new AbstractAction(null, Const.createIcon("scale"))
    {
    public void actionPerformed(ActionEvent ae)
      {
      // When a picture is loaded, cut mode is switched off and the fields are filled with the
      // original size; filling them fires the live-scale listeners, which keep original because
      // the size is unchanged.
      if (scaleBtn.isSelected() && original != null) {
        cutPict.setSelected(false);
        cutBox.setEnabled(false);
        editBtn.setEnabled(true);
        boldBtn.setEnabled(false);
        wFld.setEnabled(true);
        hFld.setEnabled(true);
        if (original != null) {
          wFld.setText(Integer.toString(original.getWidth(null)));
          hFld.setText(Integer.toString(original.getHeight(null)));
          }
        }
      else {
        // Clearing the fields fires their listeners as well; the empty text fails Integer.parseInt
        // and is ignored there.
        wFld.setText(null);
        hFld.setText(null);
        wFld.setEnabled(false);
        hFld.setEnabled(false);
        }
      // The reload throws away any scaled copy and restores the original picture.
      if (pictFile != null) {
        showPicture(pictFile);
        }
      if (MmoTree.getVisibleTable() != null)  {
        MmoTree.getVisibleTable().fireUpdatePictureColumn();
        }
      }
    });

  /**
   * Editing one field computes the other from the original aspect ratio and replaces image with a
   * scaled copy.
   */
  private JTextField wFld = new JTextField(4);
  private JTextField hFld = new JTextField(4);
  /**
   * Set while one field listener writes into the other field, so the second listener returns at
   * once instead of recalculating back.
   */
  private boolean lock = false;

  /**
   * The selected cutBox entry, or null when "Manuell" is selected.
   */
  private WxH wxh;
  /**
   * Target width divided by height, used by the crop helpers as height = width / ratio; 0 (below
   * EPSILON) means free aspect ratio.
   */
  private double ratio = 1.0;
  /**
   * Copied from the selected entry: the crop has a fixed pixel size, so it can be moved but not
   * resized, and the snap zone S is not used.
   */
  private boolean absolute;
  
  /**
   * Tolerance for treating ratio as 0 and for comparing it with the picture's own width/height
   * ratio.
   */
  private static float EPSILON = 1E-9F;

  //---------------------------------
  // Name/Size-Statuszeile
  //---------------------------------
  private JLabel statusBar = new JLabel();

  //---------------------------------
  // Initialformat-Dimensionen
  //---------------------------------
  private Dimension adjustedSize = new Dimension(300, 400);
  /**
   * Together with adjustedSize, the dialog size for fit mode and for full mode; componentResized
   * updates the one that matches sizeBtn.
   */
  private Dimension fullSize = new Dimension(640, 480);
  
  //---------------------------------
  // Paint-Panel-Daten
  //---------------------------------
  private static final int S = 4;    // Snap-Bereich
  /**
   * Smallest width or height the live-scale fields accept.
   */
  private static final int MIN = 16; // Min.-Breite/Hoehe
  /**
   * original is the picture as read from disk, image is what is shown (original or a scaled copy),
   * and shadow is a cached filtered copy of image that must be reset to null whenever image
   * changes.
   */
  private Image original = null;
  private Image image = null;
  private Image shadow = null;
  /**
   * Position and size of the displayed image inside paintPnl, centred in the viewport when
   * smaller.
   */
  private Rectangle rect = new Rectangle();
  /**
   * Used as an inclusive crop rectangle in image pixels: top, left, bottom, right; (0, 0, h-1,
   * w-1) covers the whole image.
   */
  private Insets insets = new Insets(0, 0, 0, 0);
  /**
   * Last mouse position during a move drag, relative to rect; null when the press was not inside
   * the crop's inner area.
   */
  private Point start = null;  

  /**
   * Draws the image at rect, darkens everything outside the crop with the shadow copy, and
   * outlines the crop; it also rewrites the size part of the status bar.
   */
  private JPanel paintPnl = new JPanel()
    {
    public void paint(Graphics g)
      {
      super.paint(g);
      if (image == null) {
        return;
        }
      // Cut-Bereich
      if (insets.right - insets.left >= rect.width-1 &&
          insets.bottom - insets.top >= rect.height - 1) {
        // The crop spans the whole image (for example left 0 and right w-1), so the image is drawn
        // without a shadow.
        g.drawImage(image, rect.x, rect.y, this);
        }
      else {
        // The shadow is built once per image; the crop area of the real image is then painted over
        // it.
        if (shadow == null) {
          shadow = shadowImage(image);
          }
        g.drawImage(shadow, rect.x, rect.y, this);
        g.drawImage(image, rect.x + insets.left,  rect.y + insets.top,
                           rect.x + insets.right, rect.y + insets.bottom,
                           insets.left,  insets.top,
                           insets.right, insets.bottom, this);
        }
      // drawRect covers width+1 pixels, so width right-left outlines exactly the inclusive crop.
      g.setColor(Color.MAGENTA);
      g.drawRect(rect.x + insets.left,  rect.y + insets.top,
                 insets.right - insets.left,  insets.bottom - insets.top);
      // Statuszeile nachziehen
      int w = 0;
      int h = 0;
      // Absolute entries report the size that saveCutPict will write, namely the entry size capped
      // at the original size.
      if (absolute) {
        w = Math.min(wxh.getWidth(), original.getWidth(null));
        h = Math.min(wxh.getHeight(), original.getHeight(null));
        }
      else {
        // A scaled image is converted back to original pixels: an original 2000 px wide shown at
        // rect.width 500 gives a factor of 4, so a crop from 0 to 249 reports round(250*4) = 1000.
        double rw = (image != original ? 1d * original.getWidth(null) / rect.width : 1d);
        w = (int)Math.round((insets.right - insets.left+1) * rw);
        rw = (image != original ? 1d * original.getHeight(null) / rect.height : 1d);
        h = (int)Math.round((insets.bottom - insets.top+1) * rw);
        }
      // Keeps the text up to and including ",  " (comma plus two spaces, as written by
      // showPicture): "120 KB,  800 x 600" becomes "120 KB,  " plus the new size.
      String txt = statusBar.getText();
      txt = txt.substring(0, txt.indexOf(',') + 3) + w + " x " + h;
      if (image != original) {
        txt += Const._SCALED_;
        }
      statusBar.setText(txt);
      }
    };

  /**
   * The filter runs on the image's producer, and Toolkit creates the result, which loads
   * asynchronously; paintPnl is the observer when it is drawn.
   */
  private Image shadowImage(Image img)
    {
    ImageProducer ip = new FilteredImageSource(img.getSource(), shadowFilter);
    return Toolkit.getDefaultToolkit().createImage(ip);
    }

  //-------------------------------------------------
  // Schatten: jedes zweite Pixel invertieren
  //-------------------------------------------------

  private ImageFilter shadowFilter = new RGBImageFilter()
    {
    // Pixels where x+y is odd are kept, and those where it is even get the bitwise complement of
    // their whole ARGB value, which gives a checkerboard.
    public final int filterRGB(int x, int y, int rgb)
      {
      return ((x + y) % 2 > 0) ? rgb : ~rgb;
      }
    };

  //=================================================
  // Konstruktor ist privat
  //=================================================

  private PictureDlg()
    {
    //---------------------------------
    // Dialog-Konfiguration
    //---------------------------------
    super(MmoFrame.getInstance());
    // Starts at the fit-mode size; after that, componentResized decides which of the two sizes
    // stores the dialog size.
    setSize(adjustedSize);
    setLocation(300, 200);

    //---------------------------------
    // Toolbar
    //---------------------------------
    toolBar.setFloatable(false);
    toolBar.add(saveBtn);
    // Enabled later by text edits, crop drags, the scale fields, or showPicture when the starting
    // crop already trims the picture.
    saveBtn.setEnabled(false);
    saveBtn.setBorder(Const.TB_BTN_BRD);
    saveBtn.setToolTipText(Const.SAVE);
    // Disables the button first, then saveEdited chooses the crop, scale or text save.
    saveBtn.addActionListener(new ActionListener()
      {
      public void actionPerformed(ActionEvent ae)
        {
        saveBtn.setEnabled(false);
        saveEdited();
        }
      });
    sizeBtn.setToolTipText(Const.SIZE_TTT);
    sizeBtn.setBorder(Const.TB_BTN_BRD);
    toolBar.add(sizeBtn);
    
    cutPict.setBorder(Const.TB_BTN_BRD);
    cutPict.setToolTipText(Const.CUT_TTT);
    toolBar.add(cutPict);
    
    cutBox.setFont(Const.BOLD_FONT);
    toolBar.add(cutBox);
    // Runs whenever the selection changes, including changes caused by removeAllItems and addItem
    // in setWxHList.
    cutBox.addItemListener(new ItemListener()
      {
      public void itemStateChanged(ItemEvent ie)
        {
        // Resets to free cropping first, so the string entry "Manuell" leaves wxh null, ratio 0
        // and absolute false.
        wxh = null;
        ratio = 0;
        absolute = false;
        if (cutBox.getSelectedItem() instanceof WxH) {
          wxh = (WxH)cutBox.getSelectedItem();
          ratio = wxh.getRatio();
          absolute = wxh.isAbsolute();
          }
        // Update Image
        File old = pictFile;
        // With pictFile cleared, showPicture treats the reload as a new file: isOld is false, so
        // the crop is computed again from the new ratio instead of rescaling the old one, and no
        // save question is asked.
        pictFile = null;
        if (old != null) {
          showPicture(old);
          }
        // Update Picture-Column (Fett/normal)
        if (MmoTree.getVisibleTable() != null) {
          MmoTree.getVisibleTable().fireUpdatePictureColumn();
          }
        }
      });
    // Stays disabled until cut mode is switched on.
    cutBox.setEnabled(false);
    editBtn.setBorder(Const.TB_BTN_BRD);
    editBtn.setToolTipText(Const.WXH_TTT);
    toolBar.add(editBtn);
    boldBtn.setBorder(Const.TB_BTN_BRD);
    boldBtn.setToolTipText(Const.BOLD_TTT);
    boldBtn.setEnabled(false);
    toolBar.add(boldBtn);
    // Spacer labels give the toolbar gaps between the button groups.
    toolBar.add(new JLabel("  ")); // Behelfsabstand

    scaleBtn.setBorder(Const.TB_BTN_BRD);
    scaleBtn.setToolTipText(Const.SCALE_TTT);
    toolBar.add(scaleBtn);

    // Bildbreite, Hoehe editieren: andere Seite errechnen, live

    toolBar.add(new JLabel(" ")); // Behelfsabstand
    // A fixed 36x18 minimum and maximum keeps the toolbar layout from stretching the fields.
    Dimension dm = new Dimension(36, 18);
    wFld.setMaximumSize(dm);
    wFld.setMinimumSize(dm);
    wFld.setEnabled(false);
    toolBar.add(wFld);
    JLabel lbl = new JLabel(" x ");
    lbl.setFont(Const.BOLD_FONT);
    toolBar.add(lbl);
    hFld.setMaximumSize(dm);
    hFld.setMinimumSize(dm);
    hFld.setEnabled(false);
    toolBar.add(hFld);

    //---------------------------------
    // Label auf Panel zum Darstellen
    //---------------------------------
    labelPnl.add(label, "0,0,c,c");
    // Wraps at word boundaries, so long lines need no horizontal scrolling.
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    // Any document change enables saving; showTextFile's own setText fires these events too, which
    // is why it disables the button again afterwards.
    textArea.getDocument().addDocumentListener(new DocumentListener()
      {
      public void removeUpdate(DocumentEvent de)
        {
        saveBtn.setEnabled(true);
        }

      public void insertUpdate(DocumentEvent de)
        {
        saveBtn.setEnabled(true);
        }

      public void changedUpdate(DocumentEvent de)
        {
        saveBtn.setEnabled(true);
        }
      });

    // Toolbar at the top, the swapped viewport in the centre, the status bar at the bottom.
    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());
    pane.add(toolBar, BorderLayout.NORTH);
    pane.add(scroll);
    statusBar.setBorder(Const.TB_BTN_BRD);
    pane.add(statusBar, BorderLayout.SOUTH);
    
    //---------------------------------
    // Maus -> Move/Resize
    //---------------------------------
    paintPnl.addMouseListener(new MouseAdapter()
      {
      // Snap immer genau an den Begrenzungslinien, also innen/aussen +/- s
      public void mousePressed(MouseEvent me)
        {
        // A press starts a move only when it is at least s pixels inside every crop edge; with S =
        // 4 and a crop from 0 to 199, a press at x = 2 sets start to null, and the drag resizes
        // according to the cursor.
        int x = me.getX() - rect.x; 
        int y = me.getY() - rect.y;
        int s = absolute ? 0 : S;
        boolean inX = (x >= insets.left+s && x <= insets.right-s);
        boolean inY = (y >= insets.top+s && y <= insets.bottom-s);
        start = (inX && inY ? new Point(x, y) : null);
        }

      public void mouseReleased(MouseEvent me)
        {
        // Ending the drag ends the move.
        start = null;
        }

      public void mouseExited(MouseEvent me)
        {
        // Resets the cursor, because mouseDragged chooses its action from the current cursor type.
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      });
    paintPnl.addMouseMotionListener(new MouseMotionAdapter()
      {
      // Working copies of insets for one drag event; the adjust helpers change them in place
      // before they are written back.
      private int t, l, b, r;

      // Snap immer genau an den Begrenzungslinien, also innen/aussen +/- s
      public void mouseMoved(MouseEvent me)
        {
        // The hover zone reaches s pixels outside the crop, and a coordinate within s of an edge
        // marks that edge; two marked edges give a corner cursor. With left 50 and S 4, x = 53
        // selects west.
        int x = me.getX() - rect.x; 
        int y = me.getY() - rect.y;
        int s = absolute ? 0 : S;
        boolean inX = (x >= insets.left-s && x <= insets.right+s);
        boolean inY = (y >= insets.top-s && y <= insets.bottom+s);
        if (inX && inY) {
          // Absolute crops have a fixed size, so only the move cursor is offered.
          if (absolute) {
            // Abgeschnittener Bereich ist statisch
            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            return;
            }
          boolean west  = Math.abs(x - insets.left) <= s && inY;
          boolean east  = Math.abs(x - insets.right) <= s && inY;
          boolean north = Math.abs(y - insets.top) <= s && inX;
          boolean south = Math.abs(y - insets.bottom) <= s && inX;
          if (west) {
            if (north)      setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
            else if (south) setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
            else            setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
            }
          else if (east) {
            if (north)      setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            else if (south) setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            else            setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            }
          else {
            if (north)      setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            else if (south) setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            else            setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
          }
        else {
          setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
        }

      // The cursor set by mouseMoved chooses what the drag does, so the action follows where the
      // pointer was hovering.
      public void mouseDragged(MouseEvent me)
        {
        t = insets.top;
        l = insets.left;
        b = insets.bottom;
        r = insets.right;
        int x = me.getX() - rect.x; 
        int y = me.getY() - rect.y;
        int cursor = getCursor().getType();
                
        switch (cursor) {
          case Cursor.N_RESIZE_CURSOR:
            // The top edge is kept between 0 and b-10, so the crop stays at least 11 px tall.
            // adjustWidth then fits the width to the ratio and returns leftover height, which is
            // added to t: with ratio 1.5, a crop of 0..99 and t dragged to 20, the width becomes
            // 120 and 0 is returned.
            t = Math.min (Math.max(y, 0), b-10);
            t += adjustWidth();
            break;

          case Cursor.S_RESIZE_CURSOR:
            // Same as the top edge, but with bottom kept between t+10 and the last image row, and
            // the leftover height subtracted.
            b = Math.max (Math.min(y, rect.height-1), t+10);
            b -= adjustWidth();
            break;

          case Cursor.W_RESIZE_CURSOR:
            // Left and right drags fit the height through adjustHeight, and the leftover width
            // moves the dragged edge back.
            l = Math.min (Math.max(x, 0), r-10);
            l += adjustHeight();
            break;

          case Cursor.E_RESIZE_CURSOR:
            r = Math.max (Math.min(x, rect.width-1), l+10);
            r -= adjustHeight();
            break;

          case Cursor.NW_RESIZE_CURSOR:
            // In a corner drag the mouse sets the vertical edge. With a ratio, the horizontal edge
            // on that side follows through adjustWidth(boolean), and its leftover height corrects
            // t.
            t = Math.min (Math.max(y, 0), b-10);
            if (ratio < EPSILON) {
              // Nur linke Kante s/w wenn ratio = 0 (frei)
              l = Math.min (Math.max(x, 0), r-10);
              }
            else {
              t = Math.min (Math.max(t+adjustWidth(true), 0), b-10);
              }
            break;

          case Cursor.NE_RESIZE_CURSOR:
            // Same as the NW case, but the right edge follows the ratio.
            t = Math.min (Math.max(y, 0), b-10);
            if (ratio < EPSILON) {
              // Nur rechte Kante w/s wenn ratio = 0 (frei)
              r = Math.max (Math.min(x, rect.width-1), l+10);
              }
            else {
              t = Math.min (Math.max(t+adjustWidth(false), 0), b-10);
              }
            break;

          case Cursor.SW_RESIZE_CURSOR:
            // Bottom corners set b from the mouse and subtract the leftover height from b.
            b = Math.max (Math.min(y, rect.height-1), t+10);
            if (ratio < EPSILON) {
              // Nur linke Kante s/w wenn ratio = 0 (frei)
              l = Math.min (Math.max(x, 0), r-10);
              }
            else {
              b = Math.max (Math.min(b-adjustWidth(true), rect.height-1), t+10);
              }
            break;

          case Cursor.SE_RESIZE_CURSOR:
            b = Math.max (Math.min(y, rect.height-1), t+10);
            if (ratio < EPSILON) {
              // Nur rechte Kante w/s wenn ratio = 0 (frei)
              r = Math.max (Math.min(x, rect.width-1), l+10);
              }
            else {
              b = Math.max (Math.min(b-adjustWidth(false), rect.height-1), t+10);
              }
            break;

          case Cursor.MOVE_CURSOR:
            if (start != null) {
              // The offset is clamped so the crop stays inside the image: with l 10, r 109 and
              // width 200, a drag of +120 becomes +90, which puts r at 199.
              int dx = Math.max(Math.min(x-start.x, rect.width-1-r), -l);
              int dy = Math.max(Math.min(y-start.y, rect.height-1-b), -t);
              l += dx;
              r += dx;
              t += dy;
              b += dy;
              // Storing the new point makes each drag event apply only the distance moved since
              // the previous event.
              start.setLocation(x, y);
              }
            else {
              // The press started outside the inner area, so nothing changes.
              return; // Kein Repaint
              }
            break;
          }
        // Insets.set takes top, left, bottom, right, which matches the order of the working
        // copies.
        insets.set(t, l, b, r);
        paintPnl.repaint();
        // Save nur wenn Bildrechteck nicht voll einnimmt
        saveBtn.setEnabled(
          insets.right - insets.left < rect.width-1 ||
          insets.bottom - insets.top < rect.height - 1);
        }

      // Seitenverhaeltnis ueber Breite feststellen
      // und evtl. Hohe anpassen
      private int adjustHeight()
        {
        // Fits the height to the current width and ratio, moves t and b inside the image, and
        // returns how much the width is larger than the new height allows, so the caller can pull
        // the dragged edge back.
        if (ratio < EPSILON) {
          return 0; // egal
          }
        // With ratio 2 and width 300 the target is 150. A crop from t 50 to b 149 then grows by d
        // = 50, split into 25 above and 25 below, giving 25..174.
        int h = (int)Math.round((r - l + 1) / ratio);
        if (h == b - t + 1) {
          return 0;  // alles ok
          }
        // The height never exceeds the image, so the correction returned below makes up for the
        // cap.
        h = Math.min(h, rect.height);
        // Hoehe innerhalb Bildcontainer positioneren (= Bildhoehe)
        int d = h - (b - t + 1);
        // d2 is 0 only when the difference is 1 or -1; that single pixel goes to the top when the
        // crop touches the left side, or to the bottom when it touches the right side.
        int d2 = d / 2;
        if (t - d2 <= 0) {
          d2 = d - t;
          t = 0;
          b = Math.min(b + d2, rect.height - 1);
          }
        else if (b + d2 >= rect.height - 1) {
          d2 = d - (rect.height - 1 - b);
          b = rect.height - 1;
          t = Math.max(t - d2, 0);
          }
        else if (d2 == 0) {
          // bei ungerader Differenz t oder b um 1 verschieben
          if (l == 0) {
            t -= d % 2;
            }
          else if (r == rect.width - 1) {
            b += d % 2;
            }
          }
        else {
          t -= d2;
          b += d2;
          }
        // Zurueckgeben wieviel an der Breite fehlt (Rundungsfehler)
        int w = (int)Math.round((b - t + 1) * ratio);
        return (r - l + 1) - w;
        }

      // Seitenverhaeltnis ueber Hoehe feststellen
      // und evtl. Breite anpassen
      private int adjustWidth()
        {
        // Mirror of adjustHeight: fits the width to the height, places l and r inside the image,
        // and returns the height surplus caused by rounding or by the width cap.
        if (ratio < EPSILON) {
          return 0; // egal
          }
        // Example: ratio 1.5, t 20, b 99 gives w 120. Against a crop of 0..99 that means d 20; l -
        // 10 is not above 0, so l stays 0 and r becomes 119.
        int w = (int)Math.round((b - t + 1) * ratio);
        if (w == r - l + 1) {
          return 0; // alles ok
          }
        w = Math.min(w, rect.width);
        int d = w - (r - l + 1);
        int d2 = d / 2;
        // When half the growth does not fit on the left, the crop is pushed to the left side and
        // all of the growth goes to the right.
        if (l - d2 <= 0) {
          d2 = d - l;
          l = 0;
          r = Math.min(r + d2, rect.width - 1);
          }
        else if (r + d2 >= rect.width - 1) {
          d2 = d - (rect.width - 1 - r);
          r = rect.width - 1;
          l = Math.max(l - d2, 0);
          }
        else if (d2 == 0) {
          // bei ungerader Differenz l oder r um 1 verschieben
          if (t == 0) {
            l -= d % 2;
            }
          else if (b == rect.height - 1) {
            r += d % 2;
            }
          }
        else {
          l -= d2;
          r += d2;
          }
        // Zurueckgeben wieviel an der Hoehe fehlt (Rundungsfehler)
        int h = (int)Math.round((r - l + 1) / ratio);
        return (b - t + 1) - h;
        }     
      
      // Breite ueber Hoehe anpassen, dabei linke oder rechte Kante
      // verschieben (fuer Eck-Verschiebung)
      private int adjustWidth(boolean moveLeftOrRight)
        {
        // For corners: only one side moves, by the whole width difference, and it is clamped so
        // the crop keeps at least 11 px and stays inside the image.
        int w = (int)Math.round((b - t + 1) * ratio);
        int d = w - (r - l + 1);
        if (moveLeftOrRight) {
          l = Math.min(Math.max(l-d, 0), r-10);
          }
        else {
          r = Math.max(Math.min(r+d, rect.width-1), l+10);
          }
        // A positive result means the height is larger than the clamped width allows, so the top
        // corners add it to t and the bottom corners subtract it from b.
        int h = (int)Math.round((r - l + 1) / ratio);
        return (b - t + 1) - h;
        }        
      });

    // Remembers the new size for the active mode and reloads, so the fit, the centring and the
    // crop follow the new viewport.
    addComponentListener(new ComponentAdapter()
      {
      public void componentResized(ComponentEvent ce)
        {
        if (isAdjusted()) {
          adjustedSize = getSize();
          }
        else {
          fullSize = getSize();
          }
        // Reloading the same file sets isOld, so a free crop is scaled proportionally rather than
        // reset.
        if (pictFile != null) {
          showPicture(pictFile);
          }
        }
      });

    //---------------------------------
    // Livescale bei Breiten-Aenderung
    //---------------------------------
    wFld.getDocument().addDocumentListener(new DocumentListener()
      {
      // Every change to the width text, typing or setText, recalculates.
      public void removeUpdate(DocumentEvent e)
        {
        changeHeight();
        }

      public void insertUpdate(DocumentEvent e)
        {
        changeHeight();
        }

      public void changedUpdate(DocumentEvent e)
        {
        changeHeight();
        }

      // Parses the width and derives the height from the original size: with 1600x1200 and w 800,
      // h = round(1200*800/1600) = 600. Both must be between MIN and the original size, so only
      // shrinking is accepted; otherwise the width turns red and the image stays as it is. Text
      // that is not a number is ignored.
      private void changeHeight()
        {
        if (lock) {
          return;
          }
        // Disabled first, so rejected input never leaves a stale save enabled.
        saveBtn.setEnabled(false);
        lock = true;
        try {
          int w = Integer.parseInt(wFld.getText());
          int W = original.getWidth(null);
          int H = original.getHeight(null);
          int h = (int)Math.round(1d * H * w / W);
          if (w >= MIN && w <= W && h >= MIN && h <= H) {
            wFld.setForeground(Color.BLACK);
            hFld.setForeground(Color.BLACK);
            // Written while lock is set, so the height listener ignores the remove and insert
            // events this causes.
            hFld.setText(Integer.toString(h));
            // The full width reuses original instead of creating a scaled copy, and only a real
            // reduction enables saving.
            if (w < W) {
              image = original.getScaledInstance(w, h, Image.SCALE_SMOOTH);
              image.flush();
              }
            else {
              image = original;
              }
            // The cached shadow belongs to the previous image.
            shadow = null;
            label.setIcon(new ImageIcon(image));
            saveBtn.setEnabled(w < W);
            }
          else {
            wFld.setForeground(Color.RED);
            }
          }
        catch (NumberFormatException nfex) {
          }
        lock = false;
        }
      });

    //---------------------------------
    // Livescale bei Hoehen-Aenderung
    //---------------------------------
    hFld.getDocument().addDocumentListener(new DocumentListener()
      {
      public void removeUpdate(DocumentEvent e)
        {
        changeHeight();
        }

      public void insertUpdate(DocumentEvent e)
        {
        changeHeight();
        }

      public void changedUpdate(DocumentEvent e)
        {
        changeHeight();
        }

      // Mirror of the width listener, driven by the height: with 1600x1200 and h 300, the width
      // becomes round(1600*300/1200) = 400, written under lock.
      private void changeHeight()
        {
        if (lock) {
          return;
          }
        saveBtn.setEnabled(false);
        lock = true;
        try {
          int h = Integer.parseInt(hFld.getText());
          int W = original.getWidth(null);
          int H = original.getHeight(null);
          int w = (int)Math.round(1d * W * h / H);
          if (h >= MIN && h <= H && w >= MIN && w <= W) {
            hFld.setForeground(Color.BLACK);
            wFld.setForeground(Color.BLACK);
            wFld.setText(Integer.toString(w));
            if (h < H) {
              image = original.getScaledInstance(w, h, Image.SCALE_SMOOTH);
              image.flush();
              }
            else {
              image = original;
              }
            shadow = null;
            label.setIcon(new ImageIcon(image));
            saveBtn.setEnabled(h < H);
            }
          else {
            hFld.setForeground(Color.RED);
            }
          }
        catch (NumberFormatException nfex) {
          }
        lock = false;
        }
      });
    }

  //-------------------------------------------------
  // Bild in separatem Fenster anzeigen:
  // In sauberen neuen ScrollPanel einfuegen
  //-------------------------------------------------

  public void showPicture(File file)
    {
    // Shows the hidden dialog on first use and gives focus back to the visible table.
    if (file != null && !isVisible()) {
      setVisible(true);
      MmoTree.getVisibleTable().requestFocus();
      }
    // Offers to save before switching to a different file or away from a text file.
    if ((pictFile != null && !pictFile.equals(file)) || txtFile != null) {
      // Save Rechteck wenn editiert
      checkForSave();
      }
    // True when the same file is shown again, for example after a mode toggle or a resize; this
    // decides whether the old crop is rescaled.
    boolean isOld = (pictFile != null && pictFile.equals(file));
    //-----------------------------------------
    // Bild laden und Dialogfenster-Inhalt tauschen
    //-----------------------------------------
    image = null;
    original = null;
    shadow = null;
    txtFile = null;
    pictFile = file;
    // labelPnl is the default view; cut mode switches to paintPnl further down.
    scroll.setViewportView(labelPnl);
    setTitle(file.getName());
    setIconImage(Const.createIcon("picture").getImage());
    try {
      // ImageIO.read returns null when no reader fits the file; turning that into an IOException
      // sends both failures to showException.
      image = ImageIO.read(pictFile);
      if (image == null) {
        throw new IOException("Kein lesbares Bild: " + pictFile.getName());
        }
      image.flush();
      }
    catch (IOException ioe) {
      MmoFrame.showException(ioe);
      image = null;
      return;
      }
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    // Available viewport area: the scroll pane size minus 2 pixels.
    int W = scroll.getSize().width - 2;
    int H = scroll.getSize().height - 2;
    original = image;
    // Kilobytes are rounded up, so a 1500-byte file shows 2 KB; paint depends on the two spaces
    // after the comma.
    String status = (int)Math.ceil(file.length() / 1024d) + " KB,  " + w + " x " + h;
    // Refilling the fields fires the live-scale listeners, which at full size keep original as the
    // image.
    if (scaleBtn.isSelected()) {
      wFld.setText(Integer.toString(w));
      hFld.setText(Integer.toString(h));
      }
    double scaleRatio = 1d;
    // Fit mode only shrinks. In a 598x398 area a 1200x800 picture gets min(0.498, 0.4975) = 0.4975
    // and is shown at 597x398.
    boolean scaled = sizeBtn.isSelected() && (w > W || h > H);
    if (scaled) {
      scaleRatio = Math.min(1d * W / w, 1d * H / h);
      w = (int)Math.round(scaleRatio * w);
      h = (int)Math.round(scaleRatio * h);
      status += Const._SCALED_;
      image = image.getScaledInstance(w, h, Image.SCALE_SMOOTH);
      image.flush();
      shadow = null;
      }
    // Lets paintPnl scroll when the unscaled picture is larger than the viewport.
    paintPnl.setPreferredSize(new Dimension(w, h));

    if (cutPict.isSelected()) {
      scroll.setViewportView(paintPnl);
      }
    // The previous rect is kept so a reloaded crop can be scaled by the new size divided by the
    // old size.
    Rectangle old = new Rectangle(rect);
    // Centre offset; 0 when the picture is larger than the viewport.
    int x = Math.max((scroll.getSize().width - 2 - w) / 2, 0);
    int y = Math.max((scroll.getSize().height - 2 - h) / 2, 0);
    rect.setBounds(x, y, w, h);
    if (absolute) {
      // Each coordinate is scaled by the new size over the old size; an edge that touched the far
      // side is set to the new far side. Old width 400, new 600, left 100 becomes 150.
      if (isOld && insets.right > 0 && ratio < EPSILON) {
        // Behalte alte proportion
        double rw = 1d * rect.width / old.width;
        double rh = 1d * rect.height / old.height;
        insets.set((int)Math.round(rh * insets.top),
                   (int)Math.round(rw * insets.left),
                   (insets.bottom < old.height-1) ? (int)Math.round(rh * insets.bottom) : rect.height-1,
                   (insets.right < old.width-1) ? (int)Math.round(rw * insets.right) : rect.width-1);
        }
      else {
        // Berechne neue Insets fuer absolutes Rechteck
        int sw = (int)Math.round(scaleRatio * wxh.getWidth());
        // The fixed size is scaled like the picture and centred: a 1000 px wide picture with an
        // entry width of 600 gives dw 200 and a crop from 200 to 799.
        int sh = (int)Math.round(scaleRatio * wxh.getHeight());
        int dw = Math.max(0, (w - sw) / 2);
        int dh = Math.max(0, (h - sh) / 2);
        insets.set(dh, dw, dh + sh - 1, dw + sw - 1);
        }
      }
    else {
      if (isOld && insets.right > 0 && ratio < EPSILON) {
        // Behalte alte proportion
        double rw = 1d * rect.width / old.width;
        double rh = 1d * rect.height / old.height;
        insets.set((int)Math.round(rh * insets.top),
                   (int)Math.round(rw * insets.left),
                   (insets.bottom < old.height-1) ? (int)Math.round(rh * insets.bottom) : rect.height-1,
                   (insets.right < old.width-1) ? (int)Math.round(rw * insets.right) : rect.width-1);
        }
      else {
        // Mittig nach Seitenverhaeltnis ausrichten
        float r = 1f * w / h;
        // A picture wider than the ratio keeps the full height and a centred width of h*ratio:
        // 800x400 at ratio 1 gives d 200 and a crop from 200 to 599.
        if (ratio > EPSILON && r > ratio + EPSILON) {
          int d = (int)Math.round((w - h * ratio) / 2);
          int nw = (int)Math.round(h * ratio);
          insets.set(0, d, h - 1, nw + d - 1);
          }
        else if (ratio > EPSILON && r < ratio - EPSILON) {
          // A taller picture keeps the full width: 300x600 at ratio 1.5 gives nh 200, d 200 and a
          // crop from 200 to 399.
          int d = (int)Math.round((h - w / ratio) / 2);
          int nh = (int)Math.round(w / ratio);
          insets.set(d, 0, nh + d - 1, w - 1);
          }
        else {
          // Free ratio or a matching picture ratio: the crop covers the whole image.
          insets.set(0, 0, h - 1, w - 1);
          }
        }
      }
    // After loading, a crop that already trims the picture can be saved without dragging, but only
    // in cut mode.
    saveBtn.setEnabled(cutPict.isSelected() && (
      // Save nur wenn Bildrechteck nicht voll einnimmt
      insets.right - insets.left < rect.width-1 ||
      insets.bottom - insets.top < rect.height - 1));
    // The label gets the image even in cut mode, where paintPnl is the one in the viewport.
    label.setIcon(new ImageIcon(image));
    statusBar.setText(status);
    MmoTree.getVisibleTable().requestFocus();
    }

  //-------------------------------------------------
  // Text-Datei anzeigen          
  //-------------------------------------------------

  public void showTextFile(File file)
    {
    // Shows the hidden dialog on first use and gives focus back to the visible table.
    if (file != null && !isVisible()) {
      setVisible(true);
      MmoTree.getVisibleTable().requestFocus();
      }
    // Unlike showPicture, this always checks for unsaved changes before the text replaces the
    // current content.
    checkForSave();
    
    // Clearing pictFile makes later saves and reloads treat the dialog as showing text.
    image = null; 
    shadow = null;
    pictFile = null;
    txtFile = file;
    scroll.setViewportView(textArea);
    statusBar.setText((int)Math.ceil(file.length() / 1024d) + " KB");
    setTitle(file.getName());
    setIconImage(Const.createIcon("txt").getImage());
    // FileReader decodes with the platform default charset; the file is read in chunks of 100
    // chars.
    StringBuffer buff = new StringBuffer();
    char[] cb = new char[100];
    int count = 0;
    try {
      FileReader reader = new FileReader(txtFile);
      while ((count = reader.read(cb)) != -1) {
        buff.append(cb, 0, count);
        }
      reader.close();
      }
    catch (IOException ioex) {
      // On a read error the text area is emptied, and no save can overwrite the file.
      MmoFrame.showException(ioex);
      buff = new StringBuffer();
      txtFile = null;
      }
    // setText fires the document listener, which enables save; the next line disables it again so
    // a freshly loaded file counts as unchanged.
    textArea.setText(buff.toString());
    saveBtn.setEnabled(false);
    MmoTree.getVisibleTable().requestFocus();
    }
  
  //---------------------------------
  // Save cutted  
  // Ursprung mit Bildbreite/hoehe
  //---------------------------------

  private void saveCutPict()
    {
    // Umrechnen auf Originalgroesse
    int w = 0;
    int h = 0;
    // Factors from displayed pixels to original pixels: an original 2000x1500 shown at 500x375
    // gives 4, so a crop from 100 to 349 becomes w = 1000, sx1 = 400 and sx2 = round(4*350) =
    // 1400.
    double rw = 1d * original.getWidth(null) / rect.width;    
    double rh = 1d * original.getHeight(null) / rect.height;
    // Absolute entries write the entry size capped at the original, copying unscaled pixels from
    // sx1 and sy1.
    if (absolute) {
      w = Math.min(wxh.getWidth(), original.getWidth(null));
      h = Math.min(wxh.getHeight(), original.getHeight(null));
      }
    else {
      w = (int)Math.round((insets.right - insets.left+1) * rw);
      h = (int)Math.round((insets.bottom - insets.top+1) * rh);
      }
    // TYPE_INT_RGB has no alpha channel, so any transparency is flattened.
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    int sx1 = (int)Math.round(rw * insets.left);
    int sy1 = (int)Math.round(rh * insets.top);
    int sx2 = absolute ? sx1+w : (int)Math.round(rw * (insets.right + 1));
    int sy2 = absolute ? sy1+h : (int)Math.round(rh * (insets.bottom + 1));
    // Copies the source rectangle of original into the whole w x h target, scaling when the two
    // sizes differ.
    img.getGraphics().drawImage(original,
      0, 0, w, h, sx1, sy1, sx2, sy2, null);
    // The format is the first ZUtil.IMG_EXT entry that the lower-cased file name ends with, or
    // "jpg" when none matches; the file keeps its name.
    String ext = null;
    String name = pictFile.getName().toLowerCase();
    for (String str : ZUtil.IMG_EXT) {
      if (name.endsWith(str)) {
        ext = str;
        break;
        }
      }
    if (ext == null) {
      ext = "jpg";
      }
    try {
      // Writes over the picture file itself.
      ImageIO.write(img, ext, pictFile);
      img.flush();
      // Must run while pictFile is still set, because setSavedSize looks up the table objects by
      // that file.
      setSavedSize(w, h);
      // With pictFile cleared, showPicture skips the save question and builds a fresh crop for the
      // saved picture.
      File old = pictFile;
      pictFile = null;
      showPicture(old);
      }
    catch (Exception e) {
      MmoFrame.showException(e);
      }
    }

  //---------------------------------
  // Save scaled
  //---------------------------------

  private void saveScaledPict()
    {
    // image is the scaled copy made by the live-scale fields; it is drawn unchanged at 0,0 into an
    // RGB buffer.
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    img.getGraphics().drawImage(image, 0, 0, null);
    String ext = null;
    String name = pictFile.getName().toLowerCase();
    for (String str : ZUtil.IMG_EXT) {
      if (name.endsWith(str)) {
        ext = str;
        break;
        }
      }
    if (ext == null) {
      ext = "jpg";
      }
    try {
      ImageIO.write(img, ext, pictFile);
      img.flush();
      setSavedSize(w, h);
      File old = pictFile;
      pictFile = null;
      showPicture(old);
      }
    catch (Exception e) {
      MmoFrame.showException(e);
      }
    }
  
  // The new size goes to the pictures of the saved file, not to the selected row: after the save
  // question that row already shows the next picture.
  private void setSavedSize(int w, int h)
    {
    // Every object the visible table's data returns for pictFile gets the new size on its local
    // file, cast to Picture.
    for (MyMediaObject mmObj : MmoTree.getVisibleTable().getMyMediaData().getObjects(pictFile)) {
      ((Picture)mmObj.getLocalFile(pictFile)).setSize(w, h);
      }
    }

  //---------------------------------
  // Save text
  //---------------------------------

  private void saveTextFile()
    {
    // FileWriter replaces the whole file, using the platform default charset.
    try {
      FileWriter writer = new FileWriter(txtFile);
      writer.write(textArea.getText());
      writer.close();
      }
    catch (IOException ioex) {
      // Even after a write error the rows are refreshed and save is disabled below.
      MmoFrame.showException(ioex);
      }
    // Betroffene Tabellenzeilen aktualisieren
    MmoTable table = MmoTree.getVisibleTable();
    // Each object covers mmObj.size() rows starting at its row number, so an object at row 5 with
    // size 3 refreshes rows 5 to 7.
    if (table != null) {
      List<MyMediaObject> list = table.getMyMediaData().getObjects(txtFile);
      MmoTable.Model model = (MmoTable.Model)table.getModel();
      if (list != null) {
        for (MyMediaObject mmObj : list) {
          int row = model.getRowNumber(mmObj);
          model.fireTableRowsUpdated(row, row + mmObj.size() - 1);
          }
        }
      }
    saveBtn.setEnabled(false);
    }
  
  //---------------------------------
  // Save what was edited
  //---------------------------------

  private void saveEdited()
    {
    // Order of priority: crop in cut mode, then a scaled copy in scale mode (image differs from
    // original), then text.
    if (cutPict.isSelected() && image != null) {
      saveCutPict();
      }
    else if (scaleBtn.isSelected() && image != original) {
      saveScaledPict();
      }
    else if (txtFile != null) {
      saveTextFile();
      }
    }
  
  //---------------------------------
  // Clear
  //---------------------------------

  public void clearShowArea()
    {
    // Empties the viewport and forgets both files; saveBtn and the picture held in original are
    // left unchanged.
    setIconImage(null);
    setTitle(null);
    scroll.setViewportView(null);
    statusBar.setText(" ");
    image = null;
    shadow = null;
    pictFile = null;
    txtFile = null;
    }
  
  //---------------------------------
  // Show wenn modifiziert und File != null
  //---------------------------------

  public void checkForSave()
    {
    // Asks only when there is something to save and a file is shown. Closing the question box
    // counts as neither answer, so the edit stays visible but is no longer offered for saving.
    if (saveBtn.isEnabled() && (txtFile != null || pictFile != null)) {
      int res = JOptionPane.showConfirmDialog(this,
        Const.WANT_SAVE,
        Const.SAVE, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);      
      // Save is disabled before acting. NO discards the changes by clearing the view; YES saves
      // what the save button would: the crop in cut mode, else the scaled picture, else the text.
      saveBtn.setEnabled(false);
      if (res == JOptionPane.NO_OPTION) {
        // Verwerfen
        clearShowArea();
        }
      if (res == JOptionPane.YES_OPTION) {
        saveEdited();
        }
      }
    else {
      // In every case the method leaves save disabled.
      saveBtn.setEnabled(false);
      }
    }
  
  //-----------------------------------------
  // Einstellungen
  //-----------------------------------------

  public boolean isAdjusted()
    {
    // Fit mode is the selection state of sizeBtn.
    return sizeBtn.isSelected();
    }

  public void setAdjusted(boolean adjusted)
    {
    // setSelected fires no ActionEvent, so the button's action (resize, reload) does not run; only
    // the scale controls are switched off here.
    sizeBtn.setSelected(adjusted);
    if (sizeBtn.isSelected()) {
      scaleBtn.setSelected(false);
      scaleBtn.setEnabled(false);
      wFld.setEnabled(false);
      hFld.setEnabled(false);
      }
    }

  public Dimension getAdjustedSize()
    {
    return adjustedSize;
    }

  public void setAdjustedSize(Dimension size)
    {
    adjustedSize = size;
    }

  public Dimension getFullSize()
    {
    return fullSize;
    }

  public void setFullSize(Dimension size)
    {
    fullSize = size;
    }

  public boolean isBoldSelected()
    {
    return boldBtn.isSelected();
    }

  public void setBoldSelected(boolean bold)
    {
    boldBtn.setSelected(bold);
    }

  public List<WxH> getWxHList()
    {
    // Only entries of the WxH type are collected, which leaves out the "Manuell" string.
    List<WxH> list = new ArrayList<WxH>();
    for (int i = 0; i < cutBox.getItemCount(); i++) {
      if (cutBox.getItemAt(i) instanceof WxH) {
        list.add((WxH)cutBox.getItemAt(i));
        }
      }
    return list;
    }

  public void setWxHList(List<WxH> list)
    {
    // Rebuilding the items can change the selection, which runs the cutBox listener and resets
    // wxh, ratio and absolute.
    cutBox.removeAllItems();
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        cutBox.addItem(list.get(i));
        }
      }
    else {
      // Three default entries are used when no list is given.
      cutBox.addItem(new WxH("1 : 1", "Quadrat"));
      cutBox.addItem(new WxH("3 : 2", "Querformat"));
      cutBox.addItem(new WxH("17 : 20", "Portrait"));
      }
    // The free-crop choice is always the last item.
    cutBox.addItem("Manuell");
    // Restore preffered size wegen variablem Combo-Text
    cutBox.setMaximumSize(cutBox.getPreferredSize());
    }

  //-----------------------------------------
  // Beim manuellen Schliessen
  // lokale Aenderungen zuerst verarbeiten
  //-----------------------------------------

  protected void processWindowEvent(WindowEvent e)
    {
    // On closing, pending edits are offered for saving before super hides the window, and the
    // toolbar button for this dialog is deselected.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      checkForSave();
      // The table is redrawn because isAbsolute and getWxH depend on visibility, cut mode and
      // boldBtn.
      TreeToolbar.getInstance().selectPictureDlgButton(false);
      if (MmoTree.getVisibleTable() != null &&
          cutPict.isSelected() && boldBtn.isSelected()) {
        // Alle Bilder in aktueller Ansicht neu einpassen
        MmoTree.getVisibleTable().fireUpdatePictureColumn();
        }
      }
    super.processWindowEvent(e);
    }

  //-----------------------------------------
  // Statische Abfragen
  //-----------------------------------------

  public static boolean isAbsolute()
    {
    // True only while the dialog is visible, cut mode and boldBtn are both on, and the selected
    // entry is absolute.
    if (instance.isVisible() &&
        instance.cutPict.isSelected() &&
        instance.boldBtn.isSelected() &&
        instance.wxh != null &&
        instance.absolute) {
      return true;
      }
    return false;
    }

  public static WxH getWxH()
    {
    // Same conditions without the absolute check; null is also returned when "Manuell" is
    // selected.
    return instance.isVisible() &&
      instance.cutPict.isSelected() &&
      instance.boldBtn.isSelected()
      ? instance.wxh : null;
    }

  }
