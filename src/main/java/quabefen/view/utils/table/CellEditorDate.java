/*
 * A JTable cell editor for Date values built on a JDatePicker. getTableCellEditorComponent loads
 * the cell value into the picker's UtilDateModel and returns the picker. getCellEditorValue reads
 * the same model back. oldValue is captured when editing starts and again on focus gain, for
 * callers that need the pre-edit value. Picker flags come from intConstants, set in the static
 * block.
 */
package quabefen.view.utils.table;

import quabefen.view.utils.MyDateLabelFormatter;
import quabefen.view.utils.MyDateProperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;

public class CellEditorDate extends AbstractCellEditor implements TableCellEditor {

	/* Variabili d'istanza */
	private static final long serialVersionUID = 1L;
	/**
	 * Created once and reused for every cell this editor serves.
	 */
	private JDatePickerImpl dateField;
	private Object oldValue;
	
	/* Getters */
	public Object getOldValue() {		
		return this.oldValue;
	}
	
	/* Metodi pubblici */
	@Override
	public Object getCellEditorValue() {
		return ((UtilDateModel) dateField.getModel()).getValue();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		oldValue = value;	
		UtilDateModel model = (UtilDateModel) dateField.getModel();
		Date dt = null;
		if(isNotNull(value)) {
			// A non-null value that is not a Date throws ClassCastException here. Null clears the
			// picker.
			dt = (Date)value;
		}
		model.setValue(dt);
		return dateField;
	}	
	
	public CellEditorDate() {
		UtilDateModel model = new UtilDateModel();
		JDatePanelImpl datePanel = new JDatePanelImpl(model,  new MyDateProperties());
		dateField = new JDatePickerImpl(datePanel, new MyDateLabelFormatter());
		dateField.setBackground(Color.WHITE);
		// The text field is placed at x = intConstants[0], y = 37.
		dateField.getJFormattedTextField().setLocation(intConstants[0], intConstants[1]);
		// intConstants[2] is 1, so the year buttons are shown and the picker is enabled. Whether
		// typing is allowed depends on intConstants[0] being non-zero.
		dateField.setShowYearButtons(intConstants[2] != 0);
		dateField.setEnabled(intConstants[2] != 0);
		dateField.setTextEditable(intConstants[0] != 0);		
		dateField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Overwrites the value captured at editing start with whatever the model holds at
                // focus time.
                oldValue = ((UtilDateModel) dateField.getModel()).getValue();
            }
        });
	
	}
	
	private static int[] intConstants;
	
	private static boolean isNotNull(Object p0) {
		return p0 != null;
	}
	
	static {
		initIntConstants();
	}
	
	private static void initIntConstants() {
		intConstants = new int[3];
		intConstants[0] = (190 + 50 - 33 + 15 ^ 186 + 46 - 214 + 179) & (154 + 168 - 230 + 79 ^ 197 + 37 - 66 + 44 ^ -" ".length());
		intConstants[1] = 37;
		intConstants[2] = " ".length();
	}

}
