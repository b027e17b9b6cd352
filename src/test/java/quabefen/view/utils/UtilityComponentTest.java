/*
 * Checks UtilityComponent's column helpers on a plain three-column table. A name is looked up in
 * the model, and an unknown name yields -1. Hiding a column squeezes its width limits to zero, a
 * max width applies only to the named column, and the others keep Swing's defaults.
 */
package quabefen.view.utils;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class UtilityComponentTest {

	/**
	 * The columns sit at model indexes 0, 1 and 2, and the view keeps the same order.
	 */
	private JTable newTable() {
		DefaultTableModel model = new DefaultTableModel();
		model.addColumn("id");
		model.addColumn("descrizione");
		model.addColumn("cancella");
		return new JTable(model);
	}

	@Test
	public void columnIndexIsFoundByNameOrIsMinusOne() {
		JTable table = newTable();
		assertEquals(1, UtilityComponent.getColumnIndexFromName(table.getModel(), "descrizione"));
		assertEquals(-1, UtilityComponent.getColumnIndexFromName(table.getModel(), "nessuna"));
	}

	@Test
	public void hideAndMaxWidthActOnTheNamedColumn() {
		JTable table = newTable();
		UtilityComponent.hideColumn(table, "id");
		UtilityComponent.setMaxWidth(table, "cancella", 25);
		// A hidden column has both its minimum and maximum width set to 0.
		assertEquals(0, table.getColumnModel().getColumn(0).getMaxWidth());
		assertEquals(0, table.getColumnModel().getColumn(0).getMinWidth());
		assertEquals(25, table.getColumnModel().getColumn(2).getMaxWidth());
		// The untouched column keeps the default unbounded maximum width, which shows that only
		// the named columns changed.
		assertEquals(Integer.MAX_VALUE, table.getColumnModel().getColumn(1).getMaxWidth());
	}
}
