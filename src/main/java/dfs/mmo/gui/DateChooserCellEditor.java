package dfs.mmo.gui;

import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JTextFieldDateEditor;

import dfs.mmo.Const;

import java.awt.Component;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits the "gilt ab" dates with a JDateChooser whose text field takes the pattern of Const.DF,
 * and gives MmoTable access to that chooser.
 */
@SuppressWarnings("serial")
public class DateChooserCellEditor extends AbstractCellEditor implements TableCellEditor {

	private JDateChooser dateChooser = new JDateChooser(null, Const.DF.toPattern(),
			new JTextFieldDateEditor());

	public JDateChooser getDateChooser() {
		return dateChooser;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		dateChooser.setDate(value instanceof Date ? (Date) value : null);
		return dateChooser;
	}

	public Object getCellEditorValue() {
		return dateChooser.getDate();
	}
}
