/*
 * Edits one SearchEngine in a single shared panel: getInstance loads the engine into the widgets
 * through fill and returns the same instance each time. Every text field and check box has a
 * listener that writes its value straight back into the current engine. Afterwards it either
 * refreshes the selected tree node (description, image, hidden) or the link preview in MwsFrame
 * (address parts and search-term options). The field se is shared between fill and all listeners,
 * so fill must set it before the widgets change.
 */
package dfs.mws.gui;

import dfs.mws.Const;
import dfs.mws.MwsFrame;
import dfs.mws.model.SearchEngine;
import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class EngineEditor extends JPanel {

    /**
     * Created once when the class loads; the panel with all its listeners is reused for every
     * engine.
     */
    private static EngineEditor instance = new EngineEditor();

    /**
     * Refills the shared panel with se before returning it, so any earlier caller now also sees
     * se.
     */
    public static EngineEditor getInstance(SearchEngine se) {
        instance.fill(se);
        return instance;
    }

    private JTextField infoFld = new JTextField();

    private JCheckBox imgBox = new JCheckBox("Bildersuche");

    private JCheckBox hiddenBox = new JCheckBox("Ausblenden");

    private SearchEngine se;

    private JTextField domainFld = new JTextField();

    private JTextField prefixFld = new JTextField();

    private JTextField suffixFld = new JTextField();

    private JCheckBox quotesBox = new JCheckBox("in Anführungsstriche setzen");

    private JCheckBox lowerBox = new JCheckBox("in Kleinbuchstaben umwandeln");

    private JTextField spaceFld = new JTextField(2);

    /**
     * Builds the labels, tooltips and layout, then attaches one listener per widget. Only the
     * first two constraint numbers of each cell are used by the listeners' logic: column 0 holds
     * labels, column 2 the inputs.
     */
    private EngineEditor() {

        String infoTtt =
                "<html>- Die Angabe des Attributs ist erforderlich.<br>"
                + "- Wird im Studio angezeigt bei der MyWebSearch-Auswahl.";
        String imgTtt =
                "<html>- Die Angabe des Attributs ist optional.<br>"
                + "- Angabe heißt, dass es sich um eine Bilder-Suchmaschine handelt.";
        String hiddenTtt =
                "<html>- Die Angabe des Attributs ist optional.<br>"
                + "- Angabe heißt, dass die Webseite<br> in der MyWebSearch-Auswahl nicht sichtbar ist.";
        String domainTtt =
                "<html>- Die Angabe des Attributs ist erforderlich.<br>"
                + "- Beinhaltet die Internet-Adresse der Webseite.";
        String prefixTtt =
                "<html>- Die Angabe des Attributs ist optional,"
                + "<br> wird aber bei den meisten Webseiten erforderlich sein.<br>"
                + "- Teil der Internet-Adresse, der für die Webseite"
                + " eine Suche einleitet.";
        String suffixTtt =
                "<html>- Die Angabe des Attributs ist optional"
                + "<br> und ist bei den meisten Webseiten nicht erforderlich.<br>"
                + "- Abschließender Teil der Internet-Adresse, der ggf. nach"
                + "<br> dem Suchbegriff für eine Webseite angegeben werden muss.";
        String quotTtt =
                "<html>- Die Angabe des Attributs ist optional.<br>"
                + "- Angabe heißt, dass die Suchbegriffe"
                + "<br> in Anführungsstriche gesetzt werden sollen.";
        String lowerTtt =
                "<html>- Die Angabe des Attributs ist optional.<br>"
                + "- Angabe heißt, dass die Suchbegriffe"
                + "<br> in Kleinbuchstaben umgewandelt werden sollen.";
        String spaceTtt =
                "<html>- Die Angabe des Attributs ist optional.<br>"
                + "- Leerzeichen im Suchbegriff werden durch den angegebenen Wert ersetzt.";

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
        // Columns are the label column, a 10-pixel gap and a filling input column; the ten
        // preferred-height rows are followed by a filling row that keeps the widgets at the top.
        double[][] size = {
            {TableLayout.MINIMUM, 10, TableLayout.FILL},
            {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
             TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
             TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}
        };
        TableLayout tbL = new TableLayout(size);
        tbL.setVGap(5);
        setLayout(tbL);

        JLabel lbl = new JLabel("Bezeichnung*");
        lbl.setToolTipText(infoTtt);
        // TableLayout constraints are column, row and optional horizontal and vertical alignment,
        // here right-aligned and centred.
        add(lbl, "0,0,r,c");
        infoFld.setToolTipText(infoTtt);
        add(infoFld, "2,0");
        imgBox.setToolTipText(imgTtt);
        add(imgBox, "2,1");
        hiddenBox.setToolTipText(hiddenTtt);
        add(hiddenBox, "2,2");

        lbl = new JLabel("Internet-Adresse*");
        lbl.setToolTipText(domainTtt);
        add(lbl, "0,3");
        domainFld.setToolTipText(domainTtt);
        add(domainFld, "2,3");

        lbl = new JLabel("Prefix");
        lbl.setToolTipText(prefixTtt);
        add(lbl, "0,4,r,c");
        prefixFld.setToolTipText(prefixTtt);
        add(prefixFld, "2,4");

        lbl = new JLabel("Suffix");
        lbl.setToolTipText(suffixTtt);
        add(lbl, "0,5,r,c");
        suffixFld.setToolTipText(suffixTtt);
        add(suffixFld, "2,5");

        // vertical whitespace
        add(new JLabel(" "), "0,6");

        lbl = new JLabel("Suchbegriffe");
        lbl.setFont(Const.BOLD_FONT);
        add(lbl, "0,7,r,c");
        quotesBox.setToolTipText(quotTtt);
        add(quotesBox, "2,7");
        lowerBox.setToolTipText(lowerTtt);
        add(lowerBox, "2,8");

        // Groups the short replacement field between its two label parts so they read as one
        // sentence in row 9.
        JPanel pnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        lbl = new JLabel("Leerzeichen durch  ");
        lbl.setToolTipText(spaceTtt);
        pnl.add(lbl);
        spaceFld.setToolTipText(spaceTtt);
        pnl.add(spaceFld);
        lbl = new JLabel("  ersetzen");
        lbl.setToolTipText(spaceTtt);
        pnl.add(lbl);
        add(pnl, "2,9,l,c");

        // listeners
        infoFld.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            // Reads the whole trimmed text; an empty description becomes a single space, and an
            // unchanged value returns early so the tree node is not refreshed for nothing.
            private void doUpdate(DocumentEvent e) {
                String str = "";
                try {
                    str = e.getDocument().getText(
                            0,
                            e.getDocument().getLength()).trim();
                } catch (BadLocationException exc) {
                    // On an unreadable document the change is dropped and the engine keeps its old
                    // value.
                    return;
                }
                if (str.length() == 0)
                    str = " ";
                if (str.equals(se.getInfo()))
                    return;
                se.setInfo(str);
                MwsTree.updateSelectedNode();
            }
        });
        // setSelected in fill fires no action event, so this listener and the other check box
        // listeners react only to clicks.
        imgBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Returns early if the engine already matches, so no tree refresh happens then.
                if (se.isImageSearch() == imgBox.isSelected())
                    return;
                se.setImageSearch(imgBox.isSelected());
                MwsTree.updateSelectedNode();
            }
        });
        hiddenBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The box shows the inverse of visibility: selected means the engine is hidden.
                if (se.isVisible() == !hiddenBox.isSelected())
                    return;
                se.setVisible(!hiddenBox.isSelected());
                MwsTree.updateSelectedNode();
            }
        });

        domainFld.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            // Like the description, an empty domain is stored as a single space, not null; it is
            // saved even when unchanged and the link preview is rebuilt.
            private void doUpdate(DocumentEvent e) {
                String str = "";
                try {
                    str = e.getDocument().getText(
                            0,
                            e.getDocument().getLength()).trim();
                } catch (BadLocationException exc) {
                    return;
                }
                if (str.length() == 0)
                    str = " ";
                se.getUrl().setDomain(str);
                MwsFrame.updateLink(se);
            }
        });

        prefixFld.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            private void doUpdate(DocumentEvent e) {
                String str = "";
                try {
                    str = e.getDocument().getText(
                            0,
                            e.getDocument().getLength()).trim();
                } catch (BadLocationException exc) {
                    return;
                }
                // Empty prefix text is stored as null; e.g. "  q= " becomes "q=".
                se.getUrl().setPrefix(str.length() > 0 ? str : null);
                MwsFrame.updateLink(se);
            }
        });

        suffixFld.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            private void doUpdate(DocumentEvent e) {
                String str = "";
                try {
                    str = e.getDocument().getText(
                            0,
                            e.getDocument().getLength()).trim();
                } catch (BadLocationException exc) {
                    return;
                }
                // Empty suffix text is stored as null.
                se.getUrl().setSuffix(str.length() > 0 ? str : null);
                MwsFrame.updateLink(se);
            }
        });

        quotesBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Saved on every click with no equality check; only the link preview is refreshed.
                se.setInQuotes(quotesBox.isSelected());
                MwsFrame.updateLink(se);
            }
        });

        lowerBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                se.setLowerCase(lowerBox.isSelected());
                MwsFrame.updateLink(se);
            }
        });

        spaceFld.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                doUpdate(e);
            }

            private void doUpdate(DocumentEvent e) {
                String str = "";
                try {
                    str = e.getDocument().getText(
                            0,
                            e.getDocument().getLength()).trim();
                } catch (BadLocationException exc) {
                    return;
                }
                // Empty text means no replacement and is stored as null; e.g. "+" replaces spaces
                // with plus signs.
                se.setReplaceSpacesWith(str.length() > 0 ? str : null);
                MwsFrame.updateLink(se);
            }
        });

    }

    /**
     * se is assigned before any widget changes, since each setText fires a document listener that
     * reads se. canEnableSave stays false while the widgets take the engine's values and is raised
     * again after the final link refresh.
     */
    private void fill(SearchEngine se) {
        this.se = se;
        MwsFrame.canEnableSave = false;
        infoFld.setText(se.getInfo());
        imgBox.setSelected(se.isImageSearch());
        hiddenBox.setSelected(!se.isVisible());
        domainFld.setText(se.getUrl().getDomain());
        prefixFld.setText(se.getUrl().getPrefix());
        suffixFld.setText(se.getUrl().getSuffix());
        quotesBox.setSelected(se.isInQuotes());
        lowerBox.setSelected(se.isLowerCase());
        spaceFld.setText(se.getReplaceSpacesWith());
        MwsFrame.updateLink(se);
        MwsFrame.canEnableSave = true;
    }
}
