package dfs.mmo.gui;

import java.awt.Component;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.table.TableCellEditor;

/**
 * Für Felder "Gilt ab" wird Spinner mit wählbarem Datum angeboten.
 *
 * Leere Felder beginnen in der ersten Jahreshälfte mit dem 01. Jan und in der
 * 2. Hälfte mit dem 01. Juli.
 */
public class SpinnerDateCellEditor extends AbstractCellEditor implements TableCellEditor
{

/**
 * Computed once at class load, so the half-year start date reflects the load time, not the time of
 * editing.
 */
private static Calendar CLD = new GregorianCalendar();

static {
  // Months 0 to 5 (Jan to Jun) become January; months 6 to 11 become July.
  CLD.set(Calendar.MONTH, CLD.get(Calendar.MONTH) < 6 ? 0 : 6);
  CLD.set(Calendar.DAY_OF_MONTH, 1);
  CLD.set(Calendar.HOUR_OF_DAY, 0);
  CLD.set(Calendar.MINUTE, 0);
  CLD.set(Calendar.SECOND, 0);
  CLD.set(Calendar.MILLISECOND, 0);
}

private JSpinner spinner = new JSpinner(new SpinnerDateModel());

public SpinnerDateCellEditor() {
  JSpinner.DateEditor editor = new JSpinner.DateEditor(spinner, "yyyy-MMM-dd");
  spinner.setEditor(editor);
}

@Override
public Object getCellEditorValue() {
  // Returns the date set in the spinner, a Date.
  return ((SpinnerDateModel) spinner.getModel()).getDate();
}

@Override
public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
    int row, int column) {
  if (value == null) {
    // Empty cells start at the half-year start date.
    value = CLD.getTime();
  }
  spinner.setValue(value);
  return spinner;
}

}
