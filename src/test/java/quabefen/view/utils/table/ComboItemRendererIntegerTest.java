/*
 * Checks that ComboItemRendererInteger's editor selects the combo entry whose code matches the
 * cell's item, and that its value follows the selection made in the combo.
 */
package quabefen.view.utils.table;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

import quabefen.view.utils.MyComboItemInteger;

public class ComboItemRendererIntegerTest {

	@Test
	public void editorSelectsTheItemWithTheCodeOfTheCell() {
		// Index 0 is an empty entry with a null code, followed by Casa (code 1) and Box (code 2).
		ComboItemRendererInteger editor = new ComboItemRendererInteger(Arrays.asList(
				new MyComboItemInteger(null, ""), new MyComboItemInteger(1, "Casa"), new MyComboItemInteger(2, "Box")));
		@SuppressWarnings("unchecked")
		JComboBox<MyComboItemInteger> combo = (JComboBox<MyComboItemInteger>) editor
				.getTableCellEditorComponent(new JTable(), new MyComboItemInteger(2, "Box"), false, 0, 1);
		assertEquals(2, combo.getSelectedIndex());
		combo.setSelectedIndex(1);
		// After the selection changes to index 1, the editor's value is Casa, with code 1.
		assertEquals(Integer.valueOf(1), ((MyComboItemInteger) editor.getCellEditorValue()).getCode());
		assertEquals("Casa", combo.getSelectedItem().toString());
	}
}
