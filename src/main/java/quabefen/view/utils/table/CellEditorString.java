/*
 * A JTable cell editor that edits any value as plain text in a JTextField.
 * getTableCellEditorComponent shows value.toString(), or table entry 0 for null.
 * getCellEditorValue always hands back the field text as a String, whatever the cell's original
 * type. oldValue is captured at editing start and again on focus gain. The static block sets
 * intConstants before initStrings, since decoding and sizing need it.
 */
package quabefen.view.utils.table;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class CellEditorString extends AbstractCellEditor implements TableCellEditor {
	
	private Object oldValue;
	
	private static int[] intConstants;
	private static String[] stringTable;
	
	public Object getOldValue() {		
		return this.oldValue;
	}
	
	private static final long serialVersionUID = 1L;
	private JTextField textField;
	
	@Override
	public Object getCellEditorValue() {
		return textField.getText();
	}

	static {
		initIntConstants();
		initStrings();
	}
	
	private static void initStrings() {
		// One slot (intConstants[1] is 1), decoded once when the class loads.
		stringTable = new String[intConstants[1]];
		stringTable[intConstants[0]] = decodeXor("", "");
	}
	
	public CellEditorString() {
		this.textField = new JTextField();
		this.textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Replaces the value stored at editing start with the field's current text.
                oldValue = textField.getText();
            }
        });
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {		
		oldValue = value;
		textField.setText(isNotNull(value) ? value.toString() : stringTable[intConstants[0]]);		
		return textField;	
	}

	private static boolean isNotNull(Object p0) {
		return p0 != null;
	}
	
	/* decodifica Base64 e applica lo XOR con la chiave */
	private static String decodeXor(String s, String key) {
		byte[] decoded;
		// Same routine as in UtilityMessage: Base64 is decoded to UTF-8 text, then each char is
		// XORed with the key char at position j modulo key length. For example, a 2-char key
		// applies key[0] to chars 0 and 2.
		decoded = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
		s = new String(decoded, StandardCharsets.UTF_8);
		StringBuilder output = new StringBuilder();
		int j = intConstants[0];
		char[] keyArray = key.toCharArray();
		for (char sChar  : s.toCharArray()) {
			output.append((char) (sChar ^ keyArray[j % keyArray.length]));
			j = j + 1;
		}
		
		return String.valueOf(output);
	}

	private static void initIntConstants() {
		intConstants = new int[2];
		intConstants[0] = 0;
		intConstants[1] = " ".length();
	}

}
