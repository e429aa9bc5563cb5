/*
 * Shows a centered, indeterminate progress bar while archive definitions are loaded into the tree.
 * All the work runs inside the constructor. It shows the dialog, loads each definition through
 * MmoTree.getMmoTableToDef with its folder path as the bar text, and hides the dialog again before
 * returning. A non-null path loads only the definition found for it; null loads every definition.
 */
package dfs.mmo.gui;

import dfs.mmo.MmoFrame;
import dfs.mmo.model.MyMediaDefinition;
import dfs.mmo.model.MyMediaIndex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

@SuppressWarnings("serial")
public class LoadDlg extends JDialog {
	private JProgressBar progressBar = new JProgressBar (JProgressBar.HORIZONTAL);
	
	public LoadDlg(String[] path) {
		super(MmoFrame.getInstance(), "Archiv laden...", false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		progressBar.setPreferredSize(new Dimension(250, 19));
		progressBar.setIndeterminate(true);
		progressBar.setStringPainted(true);
		getContentPane().add(progressBar);
		pack();
		setResizable(false);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the dialog on the screen; if the dialog is wider or taller than the screen, that
		// coordinate is 0.
		int x = screen.width > getSize().width ? (screen.width - getSize().width) / 2 : 0;
		int y = screen.height > getSize().height ? (screen.height - getSize().height) / 2 : 0;
		setLocation(x, y);
		setVisible(true);
		// path[0] is read without a length check, so a non-null path needs at least one element.
		// If no definition matches the joined path, nothing is loaded.
		if (path != null) {
			// Path parts are joined with the file separator. For example, {"a","b"} becomes a\b.
			StringBuffer sb = new StringBuffer(path[0]);
			for (int i = 1; i < path.length; i++) sb.append(File.separator).append(path[i]);
			MyMediaDefinition mmDef = MyMediaIndex.INSTANCE.findDefinition(sb.toString());
			if (mmDef != null) {
				progressBar.setString(mmDef.getFolderpath());
				MmoTree.getInstance().getMmoTableToDef(mmDef);
			}
		} else {
			for (MyMediaDefinition mmDef : MyMediaIndex.INSTANCE.getDefinitions()) {
				progressBar.setString(mmDef.getFolderpath());
				MmoTree.getInstance().getMmoTableToDef(mmDef);
			}
		}
		setVisible(false);
	}

}
