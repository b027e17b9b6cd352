package quabefen.view.utils;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer delle celle delle tabelle: mostra il testo del valore (la descrizione degli elementi delle combo).
 */
public class MyTableRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
}
