/*
 * Provides one shared editor panel for a SearchFor entry. getInstance loads an entry into its
 * object label, its prefix and suffix fields and its criteria table. Edits in the two text fields
 * are written back to the entry as they are typed, and each edit refreshes the link through
 * MwsFrame.updateLink.
 */
package dfs.mws.gui;

import dfs.mws.Const;
import dfs.mws.MwsFrame;
import dfs.mws.model.SearchEngine;
import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class SearchForEditor extends JPanel {

    /**
     * Created once and reused, so each getInstance call redirects the same panel and listeners to
     * the new entry.
     */
    private static SearchForEditor instance = new SearchForEditor();
    
    public static SearchForEditor getInstance(SearchEngine.SearchFor sf) {
    	instance.fill(sf);
    	return instance;
    }

    private SearchEngine.SearchFor sf;
    private JLabel objectLbl = new JLabel();
    private JTextField prefixFld = new JTextField();
    private JTextField suffixFld = new JTextField();
    private CriteriaTable table = new CriteriaTable();
    
    private SearchForEditor() {
        String fixTtt = 
        	"<html>" +
        	"- Die Angabe des Attributs ist optional.<br> " +
        	"Es ersetzt das gleichnamige Attribut von der Webseite,<br> " +
        	"speziell für das angegebene Objekt.";  
        setBorder(BorderFactory.createEmptyBorder(10,10,10,0));
        // Column layout is label, a 10-pixel gap, then the field. Row 1 is left empty as a spacer
        // below the heading, and the last row takes up any remaining height.
        double size[][] = { 
        		{ TableLayout.MINIMUM, 10, TableLayout.FILL },
        		{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
        		  TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
        		  TableLayout.PREFERRED, TableLayout.FILL }
        };
	    TableLayout tbL = new TableLayout(size);
	    tbL.setVGap(5);
        setLayout(tbL);
        // ----- Kopf
        JLabel lbl = new JLabel("Spezialisierung für");
	    lbl.setFont(Const.BOLD_FONT);
        add(lbl,"0,0");
        add(objectLbl,"2,0");
        // Prefix-Zeile
        lbl = new JLabel("Prefix");
        lbl.setToolTipText(fixTtt);
        add(lbl,"0,2,r,c");
        prefixFld.setToolTipText(fixTtt);
        add(prefixFld,"2,2");
        // Suffix-Zeile
        lbl = new JLabel("Suffix");
        lbl.setToolTipText(fixTtt);
        add(lbl,"0,3,r,c");
        suffixFld.setToolTipText(fixTtt);
        add(suffixFld,"2,3");
        // Tabelle
        add(new JLabel(" "),"0,4");
        lbl = new JLabel("Suchbegriffe");
	    lbl.setFont(Const.BOLD_FONT);
        lbl.setBorder(BorderFactory.createEmptyBorder(2,0,0,0));
        add(lbl,"0,5,r,t");
        add(table,"2,5,l,t");
        lbl = new JLabel("<html>Benutzen Sie Drag-n-Drop,<br>um die Reihenfolge zu ändern.");
        add(lbl,"2,6");
        // ----- Events
        prefixFld.getDocument().addDocumentListener(new DocumentListener() {
        	public void removeUpdate(DocumentEvent ev) {doUpdate(ev);}
        	public void insertUpdate(DocumentEvent ev) {doUpdate(ev);}
        	public void changedUpdate(DocumentEvent ev) {doUpdate(ev);}
        	// Text is trimmed and blank input is stored as null; for example, "  " clears the
        	// prefix. A BadLocationException leaves the entry unchanged.
        	private void doUpdate(DocumentEvent ev){
        		String str = "";
        		try {str = ev.getDocument().getText(0,ev.getDocument().getLength()).trim();}
        		catch (BadLocationException exc) {return;}
        		sf.setPrefix(str.length()>0 ? str : null);
        		MwsFrame.updateLink(sf);
        	}
        });
        // Handles the suffix the same way as the prefix listener above.
        suffixFld.getDocument().addDocumentListener(new DocumentListener() {
        	public void removeUpdate(DocumentEvent ev) {doUpdate(ev);}
        	public void insertUpdate(DocumentEvent ev) {doUpdate(ev);}
        	public void changedUpdate(DocumentEvent ev) {doUpdate(ev);}
        	private void doUpdate(DocumentEvent ev){
        		String str = "";
        		try {str = ev.getDocument().getText(0,ev.getDocument().getLength()).trim();}
        		catch (BadLocationException exc) {return;}
        		sf.setSuffix(str.length()>0 ? str : null);
        		MwsFrame.updateLink(sf);
        	}
        });
    }
    
    private void fill(SearchEngine.SearchFor sf) {
        // This must be assigned before the setText calls, because they fire the document
        // listeners, which write into sf.
        this.sf = sf;
        // The flag is cleared while the fields are filled by code, since those setText calls
        // trigger the listeners and updateLink. It is restored at the end.
        MwsFrame.canEnableSave = false;
        objectLbl.setIcon(Const.createIcon(sf.getObject().toString()));
        objectLbl.setText(sf.getObject().toString());
        prefixFld.setText(sf.getPrefix());
        suffixFld.setText(sf.getSuffix());
        table.setSearchFor(sf);
		MwsFrame.updateLink(sf);
        MwsFrame.canEnableSave = true;
    }
        
    
}
