/*
 * Builds the application's single main window and runs its startup. main installs the system
 * look-and-feel and fonts and takes optional licence and data paths from its arguments. It then
 * checks the licence and builds the frame: a toolbar, the MwsTree on the left, an editor area on
 * the right and a clickable sample link below. The toolbar actions and the static helpers used by
 * the tree and editors all act on the tree's current selection and on the shared static instance,
 * DELETE and SAVE. SAVE's enabled state marks unsaved changes, and the window-closing handler
 * checks it to offer saving before the program exits.
 */
package dfs.mws;

import dfs.mws.gui.EngineEditor;
import dfs.mws.gui.MwsTree;
import dfs.mws.gui.SearchForEditor;
import dfs.mws.model.SearchEngine;
import dfs.util.LicenceDlg;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class MwsFrame extends JFrame
{
  /**
   * Used as a plain file name relative to the working directory unless main puts a directory from
   * args[0] in front of it.
   */
  private static String MYTOOLS_LCN = "mytools.lcn";

  /**
   * Set only in main, so the static helpers that reach instance, SAVE or DELETE must not be called
   * before main has built the frame.
   */
  private static MwsFrame instance;
  public static JButton DELETE;
  private static JButton SAVE;
  public static MwsFrame getInstance() { return instance; }

  /**
   * When false, setSaveEnabled and both updateLink methods leave SAVE's enabled state as it is.
   */
  public static boolean canEnableSave = true;
  public static void setSaveEnabled(boolean enabled)
  {
    if(canEnableSave) SAVE.setEnabled(enabled);
  }

  private JScrollPane treeSP = new JScrollPane();
  private JScrollPane editSP = new JScrollPane();
  private JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeSP, editSP);
  /**
   * Hidden until an updateLink method puts a URL into linkTxt, and hidden again by
   * clearEditorArea.
   */
  private JLabel testLbl = new JLabel("Klicken Sie auf die URL, um diese im Browser zu testen:");
  private JTextField linkTxt = new JTextField();

  private MwsFrame()
  {
    setTitle(Const.MWS_TITLE);
    setIconImage(Const.createIcon("mwso").getImage());
    // Without this mask processWindowEvent would not receive WINDOW_CLOSING, and the
    // unsaved-changes prompt would never appear.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    getContentPane().setLayout(new BorderLayout());

    JToolBar tb = createToolbar();
    getContentPane().add(tb, BorderLayout.NORTH);

    treeSP.setViewportView(MwsTree.getInstance());
    editSP.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
    split.setDividerSize(3);
    split.setDividerLocation(200);
    getContentPane().add(split);

    JPanel pnl = new JPanel(new BorderLayout(0, 3));
    pnl.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 0));
    pnl.add(testLbl, BorderLayout.NORTH);
    testLbl.setVisible(false);
    linkTxt.setBorder(null);
    linkTxt.setEditable(false);
    linkTxt.setFont(Const.BOLD_FONT);
    linkTxt.setForeground(Color.BLUE);
    pnl.add(linkTxt);
    getContentPane().add(pnl, BorderLayout.SOUTH);

    // A click hands the shown URL to the Windows URL handler through rundll32, which opens it in
    // the default browser. With no text nothing happens, and a failure to start the process is
    // shown in an error dialog.
    linkTxt.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if(linkTxt.getText().length() == 0) return;

        try
        {
          Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + linkTxt.getText());
        }
        catch(IOException ex)
        {
          showException(ex);
        }
      }

      public void mouseEntered(MouseEvent e)
      {
        if(linkTxt.getText() != null && linkTxt.getText().length() > 0)
          setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }

      public void mouseExited(MouseEvent e)
      {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    });
  }

  private JToolBar createToolbar()
  {
    JToolBar tb = new JToolBar(SwingConstants.HORIZONTAL);
    tb.setFloatable(false);

    JPopupMenu menuNew = new JPopupMenu();
    // Picks the first unused default name. If "Webseite1" and "Webseite2" already exist, the loop
    // tests 1 and 2 and then creates "Webseite3".
    final JMenuItem wsItem= new JMenuItem(new AbstractAction("Webseite")
    {
      public void actionPerformed(ActionEvent e)
      {
        int count = 1;
        String info = "Webseite" + count;
        while(MwsTree.containsEngineWithInfo(info)) info = "Webseite" + ++count;
        MwsTree.addEngine(new SearchEngine(info));
      }
    });
    menuNew.add(wsItem);
    final JMenu sfMenu = new JMenu("Spezialisierung für");
    for(final SearchEngine.ForObject fo : SearchEngine.ForObject.values())
    {
      // Creates one menu entry for each ForObject value, using its toString both as the label and
      // as the icon name.
      sfMenu.add(new AbstractAction(fo.toString(), Const.createIcon(fo.toString()))
      {
        public void actionPerformed(ActionEvent e)
        {
          // Takes the engine from the selection itself or from the selected specialisation's
          // parent. The new-button action disables this menu when neither kind of object is
          // selected.
          Object selected = MwsTree.getSelectedObject();
          SearchEngine se = (selected instanceof SearchEngine)
                          ? (SearchEngine)selected
                          : ((SearchEngine.SearchFor)selected).getEngine();
          MwsTree.addSearchFor(new SearchEngine.SearchFor(fo, se));
        }
      });
    }
    menuNew.add(sfMenu);

    JButton btn = new JButton(new AbstractAction(null, Const.createIcon("new"))
    {
      public void actionPerformed(ActionEvent e)
      {
        // Caps the index at 10 engines: once ten exist, the "Webseite" item is disabled.
        wsItem.setEnabled(MwsTree.MWS_INDEX.getSearchEngines().size() < 10);

        Object selected = MwsTree.getSelectedObject();
        SearchEngine se = null;
        if(selected instanceof SearchEngine) se = (SearchEngine)selected;
        else if(selected instanceof SearchEngine.SearchFor) se = ((SearchEngine.SearchFor)selected).getEngine();
        sfMenu.setEnabled(se != null);
        if(se != null)
        {
          // Disables each specialisation the selected engine already has, matched by the menu
          // item's text, so an existing kind cannot be added again from this menu.
          for(int i=0;i<sfMenu.getItemCount();i++)
            sfMenu.getItem(i).setEnabled(!se.containsSearchFor(sfMenu.getItem(i).getText()));
        }

        JButton source = (JButton)e.getSource();
        // Opens the popup directly below the button, with the item states set just above.
        menuNew.show(source, 0, source.getHeight());
      }
    });
    btn.setToolTipText(Const.NEW);
    btn.setBorder(Const.TB_BTN_BRD);
    tb.add(btn);

    DELETE = new JButton(new AbstractAction(null, Const.createIcon("delete"))
    {
      public void actionPerformed(ActionEvent e)
      {
        Object selected = MwsTree.getSelectedObject();
        StringBuffer msg = new StringBuffer("Möchten Sie wirklich ");
        if(selected instanceof SearchEngine)
          msg.append("Webseite \"").append(selected).append('"');
        else if(selected instanceof SearchEngine.SearchFor)
          msg.append("\"Spezialisierung für ").append(selected).append('"');
        msg.append(" entfernen?");
        // Only Yes removes the selection. No, or closing the dialog, leaves the tree unchanged.
        if(confirmDelete(msg.toString()) == JOptionPane.YES_OPTION)
          MwsTree.removeSelectedObject();
      }
    });
    DELETE.setEnabled(false);
    DELETE.setToolTipText(Const.DELETE);
    DELETE.setBorder(Const.TB_BTN_BRD);
    tb.add(DELETE);

    SAVE = new JButton(new AbstractAction(null, Const.createIcon("save"))
    {
      public void actionPerformed(ActionEvent e)
      {
        // The boolean result of saveMwsIndex is not needed here. Only the close handler uses it to
        // decide whether to exit.
        MwsTree.saveMwsIndex();
      }
    });
    SAVE.setEnabled(false);
    SAVE.setToolTipText(Const.SAVE);
    SAVE.setBorder(Const.TB_BTN_BRD);
    tb.add(SAVE);

    return tb;
  }

  public static void showInfo(String msg)
  {
    JOptionPane.showMessageDialog(instance, msg, Const.INFO,
      JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showError(String msg)
  {
    JOptionPane.showMessageDialog(instance, msg, Const.ERROR,
      JOptionPane.ERROR_MESSAGE);
  }

  public static void showException(Exception e)
  {
    // Falls back to the exception's class name when the message is null or blank, so a
    // NullPointerException without a message shows "NullPointerException".
    showError(Const.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage());
  }

  /**
   * Returns true only for Yes. Both No and closing the dialog count as false.
   */
  public static boolean showWarning(String msg)
  {
    if(JOptionPane.showConfirmDialog(instance, msg, Const.ATTENTION,
         JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)
       == JOptionPane.YES_OPTION)
      return true;
    return false;
  }

  public static boolean confirmError(String msg)
  {
    if(JOptionPane.showConfirmDialog(instance, msg, Const.ERROR,
         JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)
       == JOptionPane.YES_OPTION)
      return true;
    return false;
  }

  /**
   * Returns the raw option so the caller can tell Cancel or a closed dialog apart from No.
   */
  public static int confirmSave(String msg)
  {
    return JOptionPane.showConfirmDialog(instance, msg, Const.SAVE,
        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
  }

  public static int confirmDelete(String msg)
  {
    return JOptionPane.showConfirmDialog(instance, msg, Const.DELETE,
        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
  }

  public static void main(String[] args)
  {
    // A failure in setting the look-and-feel, in the argument handling or in the licence check is
    // only shown to the user. Startup continues and the frame is still built.
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      Const.setPlafProperties();

      // args[0] is a directory placed before the licence file name, and args[1] replaces the data
      // path. Both are joined with the file separator.
      if(args.length > 0)
      {
        // For example, args[0] "C:\tools" gives "C:\tools\mytools.lcn", and args[1] "D:\data"
        // makes DFS_PATH "D:\data\".
        MYTOOLS_LCN = new StringBuffer(args[0]).append(File.separator).append(MYTOOLS_LCN).toString();
        if(args.length > 1)
        {
          MwsTree.DFS_PATH = args[1] + File.separator;
          MwsTree.DFS_ROOT = new File(MwsTree.DFS_PATH);
        }
      }
      LicenceDlg.check(MYTOOLS_LCN);
    }
    catch(Exception e)
    {
      showException(e);
    }

    // The frame is built after Const.setPlafProperties, because its constructor reads
    // Const.BOLD_FONT.
    instance = new MwsFrame();
    instance.setSize(590, 430);
    instance.setLocation(150, 100);
    instance.setVisible(true);
  }

  protected void processWindowEvent(WindowEvent e)
  {
    // With unsaved changes, Cancel or closing the dialog keeps the window open, Yes saves and
    // stays open if saving fails, and No exits without saving.
    if(e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      if(SAVE.isEnabled())
      {
        int answer = confirmSave("Möchten Sie Ihre Änderungen speichern?");
        if(answer == JOptionPane.CANCEL_OPTION ||
           answer == JOptionPane.CLOSED_OPTION) return;
        if(answer == JOptionPane.YES_OPTION &&
           !MwsTree.saveMwsIndex()) return;
      }

      super.processWindowEvent(e);
      // Ends the whole VM directly, whatever default close operation the frame has.
      System.exit(0);
    }
  }

  public static void clearEditorArea()
  {
    instance.editSP.setViewportView(null);
    instance.linkTxt.setText(null);
    instance.testLbl.setVisible(false);
  }
  public static void showEditorFor(Object obj)
  {
    // Any other kind of object, including null, leaves the current editor in place.
    if(obj instanceof SearchEngine)
      instance.editSP.setViewportView(EngineEditor.getInstance((SearchEngine)obj));
    else if(obj instanceof SearchEngine.SearchFor)
      instance.editSP.setViewportView(SearchForEditor.getInstance((SearchEngine.SearchFor)obj));
  }

  /**
   * Builds a sample search URL for the engine from its domain, a slash if the domain lacks one,
   * the URL prefix, a fixed two-word sample name and the suffix. Quoting comes first, so with
   * quotes, lower case and "+" as the replacement, the name becomes "\"first+last\"".
   */
  public static void updateLink(SearchEngine se)
  {
    StringBuffer link = new StringBuffer(se.getUrl().getDomain());
    if(!se.getUrl().getDomain().endsWith("/"))
      link.append("/");
    if(se.getUrl().getPrefix() != null)
      link.append(se.getUrl().getPrefix());
    String name = "Franz Beckenbauer";
    if(se.isInQuotes()) name = '"' + name + '"';
    if(se.isLowerCase()) name = name.toLowerCase();
    // replace copies the replacement as it is, "$" or "\" included.
    if(se.getReplaceSpacesWith() != null)
      name = name.replace(" ", se.getReplaceSpacesWith());
    link.append(name);
    if(se.getUrl().getSuffix() != null)
      link.append(se.getUrl().getSuffix());
    instance.linkTxt.setText(link.toString());
    instance.testLbl.setVisible(true);

    if(canEnableSave) SAVE.setEnabled(true);
  }

  /**
   * Holds sample field values for each ForObject kind, keyed by criterion name.
   * updateLink(SearchFor) looks up one value for each of the specialisation's criteria.
   */
  private static Map<SearchEngine.ForObject, Map<String, String>> exampleMap =
                    new HashMap<SearchEngine.ForObject, Map<String, String>>();
  static
  {
    Map<String, String> map = new HashMap<String, String>();
    map.put("anzeigename", "Rafael Ferdinand van der Vaart");
    map.put("name", "Vaart");
    map.put("vorname", "Rafael");
    map.put("vorsatzwort", "van der");
    exampleMap.put(SearchEngine.ForObject.spieler, map);

    map = new HashMap<String, String>();
    map.put("anzeigename", "Frank De Bleeckere");
    map.put("name", "Bleeckere");
    map.put("vorname", "Frank");
    map.put("vorsatzwort", "De");
    exampleMap.put(SearchEngine.ForObject.schiedsrichter, map);

    map = new HashMap<String, String>();
    map.put("bezeichnung", "CSKA Moskva");
    map.put("bezeichnungd", "ZSKA Moskau");
    map.put("bezeichnungx", "CSKA Moskva");
    map.put("sortierung", "moskau zska");
    exampleMap.put(SearchEngine.ForObject.mannschaft, map);

    map = new HashMap<String, String>();
    map.put("bezeichnung", "Allianz Arena");
    map.put("sortierung", "muenchen allianz arena");
    exampleMap.put(SearchEngine.ForObject.stadion, map);
  }
  /**
   * Works like the engine version, but takes the prefix and suffix from the SearchFor's end prefix
   * and end suffix and builds the name from the sample values of its criteria, in criteria order.
   */
  public static void updateLink(SearchEngine.SearchFor sf)
  {
    SearchEngine se = sf.getEngine();
    StringBuffer link = new StringBuffer(se.getUrl().getDomain());
    if(!se.getUrl().getDomain().endsWith("/"))
      link.append("/");
    if(sf.getEndPrefix() != null)
      link.append(sf.getEndPrefix());

    StringBuffer buf = new StringBuffer();
    Map<String, String> map = exampleMap.get(sf.getObject());
    for(String crt : sf.getCriteria())
      buf.append(map.get(crt)).append(Const.SPACE);
    // Trimming removes the space the loop leaves after the last value, so criteria with values "A"
    // and "B" give "A B".
    String name = buf.toString().trim();
    if(se.isInQuotes()) name = '"' + name + '"';
    if(se.isLowerCase()) name = name.toLowerCase();
    if(se.getReplaceSpacesWith() != null)
      name = name.replace(Const.SPACE, se.getReplaceSpacesWith());
    link.append(name);
    if(sf.getEndSuffix() != null)
      link.append(sf.getEndSuffix());
    instance.linkTxt.setText(link.toString());
    instance.testLbl.setVisible(true);

    if(canEnableSave) SAVE.setEnabled(true);
  }
}
