/*
 * Drives CellEditorDouble's text field by calling its listeners directly, with no window shown.
 * The checks cover which typed keys the field lets through, the reading of an amount in Italian
 * format, and the return to the last good value when an edit does not parse.
 */
package quabefen.view.utils.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;

import org.junit.Test;

public class CellEditorDoubleTest {

	/**
	 * Sends a KEY_TYPED event to every key listener in turn; a listener rejects a key by consuming
	 * the event.
	 */
	private boolean typedIsConsumed(JFormattedTextField field, char c) {
		KeyEvent event = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c);
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyTyped(event);
		}
		return event.isConsumed();
	}

	@Test
	public void fieldTakesOnlyTheKeysOfAnAmount() {
		CellEditorDouble editor = new CellEditorDouble();
		JFormattedTextField field = (JFormattedTextField) editor.getTableCellEditorComponent(new JTable(), 1.5, false, 0, 0);
		// Digits, comma, period, minus and backspace must all pass through.
		for (char c : "0123456789,.-\b".toCharArray()) {
			assertFalse("consumed " + c, typedIsConsumed(field, c));
		}
		// Letters, space, the euro sign, and "e" and "+" are all consumed, so exponent notation
		// cannot be typed.
		for (char c : "a €e+".toCharArray()) {
			assertTrue("not consumed " + c, typedIsConsumed(field, c));
		}
	}

	@Test
	public void amountIsReadInItalianFormatAndABadEditGoesBack() {
		CellEditorDouble editor = new CellEditorDouble();
		JFormattedTextField field = (JFormattedTextField) editor.getTableCellEditorComponent(new JTable(), 1.5, false, 0, 0);
		// In Italian format the period groups thousands and the comma marks decimals, so "1.234,5"
		// reads as 1234.5.
		field.setText("1.234,5");
		assertTrue(editor.stopCellEditing());
		assertEquals(1234.5, ((Number) editor.getCellEditorValue()).doubleValue(), 0);

		// Focus is gained first, as when the user starts a new edit.
		for (FocusListener listener : field.getFocusListeners()) {
			listener.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
		}
		field.setText("abc");
		// Text that does not parse keeps the editor open, and the value stays at the last good
		// 1234.5.
		assertFalse(editor.stopCellEditing());
		assertEquals(1234.5, ((Number) editor.getCellEditorValue()).doubleValue(), 0);
	}
}
