/*
 * Lazily creates a non-modal dialog that shows the bundled page /help/help.html, read-only, in a
 * scrolling editor pane sized 750 by 500 and offset 50 pixels from the main frame.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;

import java.awt.Point;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public class HelpDlg extends JDialog {
	private static HelpDlg instance;
	
	private JEditorPane area = new JEditorPane();

	private HelpDlg() {
		super(MmoFrame.getInstance(), Const.MMO_HELP, false);
		area.setEditable(false);
		// If the page cannot be loaded, the error is shown and the dialog opens with an empty
		// pane.
		try {
			area.setPage(HelpDlg.class.getResource("/help/help.html"));
		} catch (IOException ex) {
			MmoFrame.showException(ex);
		}
		getContentPane().add(new JScrollPane(area));
		setSize(750, 500);
		Point p = MmoFrame.getInstance().getLocation();
		setLocation(p.x + 50, p.y + 50);
	}

	public static void doModal() {
		if (instance == null) instance =  new HelpDlg();
		instance.setVisible(true);
	}
}
