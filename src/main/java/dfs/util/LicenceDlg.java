/*
 * Shows a modal licence dialog at start-up and ends the program unless the user accepts. check
 * reads a serialized string from the given file and shows the dialog when that string differs from
 * LICENCE. If the file cannot be read, check shows the dialog and, after acceptance, writes the
 * current LICENCE to the file. The single dialog instance is built when the class loads. Its OK
 * button sets the shared AGREEMENT flag, which check tests once the blocking setVisible call
 * returns.
 */
package dfs.util;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LicenceDlg extends JDialog {

	/**
	 * Value expected in the licence file; changing it makes every existing file mismatch, so
	 * acceptance is asked for again.
	 */
	public static final String LICENCE = "2";
	private static LicenceDlg instance = new LicenceDlg();
	/**
	 * Set only by the OK button; it is never reset, so one acceptance lasts for the rest of the
	 * run.
	 */
	private static boolean AGREEMENT = false;

    private JEditorPane area = new JEditorPane();
    private JCheckBox check = new JCheckBox("Ich erkl\u00e4re mich mit diesen Lizenzbedingungen einverstanden");
    private JButton okBtn = new JButton("OK");

    private LicenceDlg() {
        // No owner and modal, so setVisible(true) in check blocks until the dialog is hidden.
        super((Frame) null, "Lizenzbedingungen f\u00fcr MyTools Anwendungen", true);
        area.setEditable(false);

        try { area.setPage(LicenceDlg.class.getResource("/help/licence.html")); }
        catch (IOException ex) { MmoFrame.showException(ex); }

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Caps the size at 640x480 and leaves 32 pixels of height free; a 1024x768 screen gives
        // 640x480.
        Dimension size = new Dimension(Math.min(640, screen.width), Math.min(480, screen.height-32));
        setSize(size);

        int x = 0, y = 0;
        // Centres the dialog within the screen minus the reserved 32 pixels, e.g. 1024x768 gives x
        // = 384/2 = 192 and y = (736-480)/2 = 128.
        if (screen.width > size.width) x = (screen.width - size.width) / 2;
        if (screen.height > size.height) y = (screen.height-32 - size.height) / 2;
        setLocation(new Point(x, y));

        Container pane = getContentPane();
        pane.setLayout(new BorderLayout(10,10));
        ((JComponent)pane).setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        pane.add(new JScrollPane(area));

        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(check, BorderLayout.WEST);
        pnl.add(okBtn, BorderLayout.EAST);
        pane.add(pnl, BorderLayout.SOUTH);

        check.setFont(Const.BOLD_FONT);
        check.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                // Unticking the box disables OK again, so the box must be ticked at the moment OK
                // is clicked.
                okBtn.setEnabled(check.isSelected());
            }
        });
        okBtn.setEnabled(false);
        okBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // The flag is set before hiding, because hiding returns control to check, which
                // reads it immediately.
                AGREEMENT = true;
                setVisible(false);
            }
        });
    }

    public static void check(String lcnFile)
    {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(lcnFile));
            Object licence = in.readObject();
            // Any stored value other than LICENCE asks again; closing the dialog without OK leaves
            // AGREEMENT false and exits with status 0.
            if (!licence.equals(LICENCE)) {
                instance.setVisible(true);
                if (!AGREEMENT) {
                    in.close();
                    System.exit(0);
                }
            }
            in.close();
        }
        catch (Exception e) {
            // A missing file is the normal first-run case and shows no error; any other failure,
            // such as an unreadable or corrupt file, is reported before the dialog appears.
            if (!(e instanceof FileNotFoundException)) showException(e);

            instance.setVisible(true);
            if (!AGREEMENT) System.exit(0);
            try {
                // Overwrites the file with the current LICENCE; this is reached only after
                // acceptance, since refusal has already exited.
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(lcnFile));
                out.writeObject(LICENCE);
                out.close();
            }
            catch (IOException ioe) { showException(ioe); }
        }
    }

    private static void showException(Exception e) {
    	// Uses the exception's class name when its message is empty.
    	String msg = Const.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
        JOptionPane.showMessageDialog(instance, msg, "Fehler", JOptionPane.ERROR_MESSAGE);
    }
}
