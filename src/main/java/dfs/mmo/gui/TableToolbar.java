/*
 * Builds the single toolbar above the media table lazily in getInstance and keeps its buttons in
 * static fields. The static query and selection methods therefore work only after getInstance has
 * run. Besides the save, insert, auto-insert, validation-date and search buttons, it holds 32
 * filter toggles that share one FILTER action. Indices 0 to 4 pick errors, unused, errors and
 * unused, no-info and duplicate rows, index 5 shows all, and 6 to 31 filter by the letters A to Z.
 * FILTER keeps at most one toggle selected and applies the matching filter to the visible table's
 * model.
 */
package dfs.mmo.gui;

import dfs.mmo.Const;
import dfs.mmo.MmoFrame;
import dfs.mmo.model.MyMediaDefinition;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class TableToolbar extends JToolBar {
    private static TableToolbar instance;

    /**
     * Numeric value of 'A' in base 36, which is 10. The letter loop adds it to the toggle index to
     * get the base-36 digits a to z.
     */
    private static int A = Character.getNumericValue('A');
    /**
     * Filled only in getInstance. Until then every element is null.
     */
    private static JToggleButton[] TOGGLE = new JToggleButton[32];
	/**
	 * Null until getInstance creates it, and enableSaveBtn uses it without a check.
	 */
	private static JButton saveBtn;

    private static Action INSERT = new AbstractAction(Const.INSERT_CLIP, Const.createIcon("insertclip")) {
        @Override
        public void actionPerformed(ActionEvent e) {
			MmoTable table = MmoTree.getVisibleTable();
			if (table != null) {
				table.insertFromClipboard();
			}
        }
    };
    
    public static JToggleButton AUTO_INSERT = new JToggleButton(new AbstractAction(null, Const.createIcon("autoinsert")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (AUTO_INSERT.isSelected()) {
                // Placing DummyTransferable on the clipboard as both content and owner replaces
                // whatever was copied before. The owner is then notified through the clipboard
                // owner callback when other content is copied later.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(DummyTransferable.instance, DummyTransferable.instance);
            }
        }
    });

    public static JToggleButton DATE = new JToggleButton(new AbstractAction(null, Const.createIcon("gilt_ab")) {
        @Override
        public void actionPerformed(ActionEvent e) {
			MmoTable table = MmoTree.getVisibleTable();
			if (table == null) return;
			
			MyMediaDefinition mmDef = table.getMyMediaData().getDefinition();
			// The toggle state is written into the definition and the columns are rebuilt to
			// reflect it. The index is then saved at once, without going through the table's
			// unsaved flag.
			mmDef.setUsevalidationdates(DATE.isSelected());
			table.resetColumnModel();
            
			MmoFrame.saveMyMediaIndex();
        }
    });

    private static Action SEARCH = new AbstractAction(null, Const.createIcon("search")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (MmoTree.getVisibleTable() != null) {
                SearchDlg.doModal();
            }
        }
    };

    private static Action FILTER = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
        	JToggleButton btn = (JToggleButton)e.getSource();
            // Selecting a toggle deselects every other one. Deselecting leaves all of them off.
            if (btn.isSelected()) {
                for(int i=0; i<TOGGLE.length; i++) {
                    if (TOGGLE[i] != btn) {
                        TOGGLE[i].setSelected(false);
                    }
                }
            }

        	MmoTable table = MmoTree.getVisibleTable();
        	if (table == null) return;
			MmoTable.Model model = (MmoTable.Model)table.getModel();

			// Checked in button order. If a special toggle was just deselected, none of these
			// tests match, so the last branch runs with an unselected button and clears the filter
			// with null. A selected letter passes its text, for example "B".
			if (TableToolbar.isAllSelected()) {          
				model.filterData(null);
			}
			else if (TableToolbar.isErrorsSelected()) {
				model.filterErrors();
			}
            else if (TableToolbar.isUnusedSelected()) {
            	model.filterUnused();
            }
            else if (TableToolbar.isErrorsAndUnusedSelected()) {
            	model.filterErrorsAndUnused();
            }
            else if (TableToolbar.isNoInfoSelected()) {
            	model.filterWithoutInfo();
            }
            else if (TableToolbar.isDuplicateSelected()) {
            	model.filterDuplicates();
            }
            else {
                model.filterData(btn.isSelected() ? btn.getText() : null);
            }
        }
    };

    private TableToolbar() {
        super(JToolBar.HORIZONTAL);
        setFloatable(false);
    }

    public static TableToolbar getInstance() {
        if (instance != null) 
            return instance;
        
        instance = new TableToolbar();

        instance.addSeparator(new Dimension(3, 0));
        
        saveBtn = new JButton(new AbstractAction(null, Const.createIcon("save")) {
	        @Override
	        public void actionPerformed(ActionEvent e) {
				MmoTree.saveVisibleTable();
	        }
        });
        saveBtn.setToolTipText(Const.SAVE_MMFOLDER_TTT);
        saveBtn.setBorder(Const.TB_BTN_BRD);
        saveBtn.setEnabled(false);
        instance.add(saveBtn);

        JButton btn = new JButton(INSERT);
        btn.setToolTipText(Const.INSERT_TTT);
        btn.setBorder(Const.TB_BTN_BRD);
        // Clears the action name as button text, so the button shows only its icon like the
        // others.
        btn.setText(null);
        instance.add(btn);

        AUTO_INSERT.setToolTipText(Const.AUTO_TTT);
        AUTO_INSERT.setBorder(Const.TB_BTN_BRD);
        instance.add(AUTO_INSERT);
        
        DATE.setToolTipText(Const.DATE_TTT);
        DATE.setBorder(Const.TB_BTN_BRD);
        instance.add(DATE);

        btn = new JButton(SEARCH);
        btn.setToolTipText(Const.SEARCH_TTT);
        btn.setBorder(Const.TB_BTN_BRD);
        instance.add(btn);

        // Buttons after index 5 are letter filters
        for(int i=0; i<TOGGLE.length; i++) {
            instance.add(TOGGLE[i] = new JToggleButton(FILTER));
            if (i > 5) {
                // For i 6 this is forDigit(10, 36), which is 'a' and is shown as A. For i 31 it is
                // forDigit(35, 36), 'z', so indices 6 to 31 cover A to Z.
                TOGGLE[i].setText(String.valueOf(Character.forDigit(A + i - 6, 36)).toUpperCase());
            }
            // Index 5, the All button, also gets the letter border.
            TOGGLE[i].setBorder(i > 4 ? Const.LETTER_BRD : Const.TB_BTN_BRD);
        }
        TOGGLE[0].setIcon(Const.createIcon("error"));
        TOGGLE[0].setToolTipText(Const.ERROR_TTT);

        TOGGLE[1].setIcon(Const.createIcon("warning"));
        TOGGLE[1].setToolTipText(Const.UNUSED_TTT);

        TOGGLE[2].setIcon(Const.createIcon("errwarn"));
        TOGGLE[2].setToolTipText(Const.ERRWARN_TTT);

        TOGGLE[3].setIcon(Const.createIcon("no_info"));
        TOGGLE[3].setToolTipText(Const.NOINFO_TTT);

        TOGGLE[4].setIcon(Const.createIcon("duplicate"));
        TOGGLE[4].setToolTipText(Const.DUPLICATE_TTT);

        TOGGLE[5].setText(Const.ALL);

        return instance;
    }

    /**
     * Returns the first selected toggle, or null when none is selected.
     */
    public static JToggleButton getSelectedButton() {
        for(int i=0; i<TOGGLE.length; i++) {
            if (TOGGLE[i].isSelected()) 
                return TOGGLE[i];
        }
        return null;
    }

    public static int getSelectedIndex() {
        for(int i=0; i<TOGGLE.length; i++) {
            if (TOGGLE[i].isSelected())
                return i;
        }
        return -1;
    }

    /**
     * Selects only the toggle at index; any index outside 0 to 31 deselects all. setSelected fires
     * no action event, so the filter is not reapplied here.
     */
    public static void setSelectedIndex(int index) {
        for(int i=0; i<TOGGLE.length; i++) {
            TOGGLE[i].setSelected(i == index);
        }
    }

    static boolean isErrorsSelected() {
        return TOGGLE[0].isSelected();
    }

    static boolean isUnusedSelected() {
        return TOGGLE[1].isSelected();
    }

    static boolean isErrorsAndUnusedSelected() {
        return TOGGLE[2].isSelected();
    }

    static boolean isNoInfoSelected() {
        return TOGGLE[3].isSelected();
    }

    static boolean isDuplicateSelected() {
        return TOGGLE[4].isSelected();
    }

    static boolean isAllSelected() {
        return TOGGLE[5].isSelected();
    }
    
    /**
     * Mirrors the visible table's unsaved flag on the save button. With no visible table the
     * button keeps its current state.
     */
    static void enableSaveBtn() {
    	if (MmoTree.getVisibleTable() != null) {
    		saveBtn.setEnabled(MmoTree.getVisibleTable().isShouldBeSaved());
    	}
    }

    static void deselectAll() {
        for(int i=0; i<TOGGLE.length; i++) {
            TOGGLE[i].setSelected(false);
        }
    }
}
