/*
 * A JTable cell editor for decimal numbers. It uses a JFormattedTextField with the format from
 * UtilityData and a key listener. stopCellEditing commits the typed text. A parse failure restores
 * oldValue, cancels editing and returns false; a successful parse stops editing and returns true.
 * Selected cells take the table's selection background, others white.
 */
package quabefen.view.utils.table;

import quabefen.view.utils.MyKeyListenerForDecimalFormat;
import quabefen.view.utils.UtilityData;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CellEditorDouble extends AbstractCellEditor implements TableCellEditor {

	/* Variabili d'istanza */
	private static final long serialVersionUID = 1L;
	private JFormattedTextField myField;
	private Object oldValue;	

	/* Getters */
	public Object getOldValue() {		
		return this.oldValue;
	}
	
	/* Metodi pubblici */
	@Override
	public Object getCellEditorValue() {
		return myField.getValue();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {		
		// The formatter shows the value. oldValue is not reset here, only on focus gain.
		myField.setValue(value);		
		if(isNonZero(isSelected ? 1 : 0)) { /* e' la cella selezionata, setto il colore della selezione */
			myField.setBackground(table.getSelectionBackground());
		} else { 
			myField.setBackground(Color.WHITE);
		}
		return myField;
	}

	public CellEditorDouble() {
		myField  = new JFormattedTextField(UtilityData.getMyDecimalFormat());
		myField.setBackground(Color.WHITE);
		myField.addKeyListener(new MyKeyListenerForDecimalFormat());			
		myField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // This is the only place oldValue is set, so a rollback restores the value seen at
                // the last focus gain (null before any).
                oldValue = myField.getValue();
            }
        });
	}

	@Override
	public boolean stopCellEditing() {
        try {
			// Parses the text through the decimal formatter into the field's value. Text that does
			// not parse throws ParseException.
			myField.commitEdit();
		} catch (ParseException e) {
			//invalid edit
			myField.setValue(oldValue);
			fireEditingCanceled();
	        // intConstants[0] is 0, so the table is told editing did not stop.
	        return intConstants[0] != 0;
		}			
		// Listeners are notified, then true is returned because intConstants[1] is 1.
		fireEditingStopped();
		//like a success
        return intConstants[1] != 0;
    }


	private static int[] intConstants;
	
	private static boolean isNonZero(int p0) {
		return p0 != 0;
	}
	
	static {
		initIntConstants();
	}
	
	private static void initIntConstants() {
		intConstants = new int[2];
		intConstants[0] = 0;
		intConstants[1] = " ".length();
	}
	
}
