/*
 * Base panel for editing a list of cost descriptions in the current language. Subclasses supply
 * load, save and delete against the database; this class handles the table, the buttons and change
 * tracking. refreshTable empties the table, reloads rows as id, language, short description and
 * long description, and records both descriptions per id in loaded. doSave first validates every
 * row, then saves only rows that have no id or whose descriptions differ from that record, and
 * then reloads.
 */
package quabefen.view.costi.crud;

import com.kingaspx.toast.util.Toast;

import quabefen.view.MainView;
import quabefen.view.utils.Labels;
import quabefen.view.utils.MyTableRenderer;
import quabefen.view.utils.UtilityComponent;
import quabefen.view.utils.table.DeleteIconRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Tabella modificabile di un'anagrafica dei costi (centri, tipi) nella lingua corrente:
 * aggiunge una riga, salva le righe nuove e quelle cambiate, cancella una riga, annulla ricaricando.
 * Ogni riga ha id, lingua, descrizione breve e descrizione lunga.
 */
abstract class CrudAnagraficaCosto extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(CrudAnagraficaCosto.class.getName());
	private final Labels labels = new Labels(new Locale(MainView.getCurrLanguage()));
	private final DefaultTableModel defaultTableModel = new DefaultTableModel();
	/**
	 * Only the two description columns can be edited. The delete column reacts to mouse clicks
	 * instead.
	 */
	private final JTable jTable1 = new JTable(defaultTableModel) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 2 || column == 3;
		}
	};
	/* descrizioni lette dal database, per id: una riga e' cambiata se non sono piu' le stesse */
	private final Map<Integer, List<Object>> loaded = new HashMap<>();

	/**
	 * Must return rows as {id, language, short, long} with an Integer id, because refreshTable
	 * casts row[0] and keys loaded by it.
	 */
	protected abstract List<Object[]> load(String language) throws SQLException;

	/* inserisce la riga se id e' null, altrimenti la aggiorna */
	protected abstract void save(Integer id, String language, String descrBreve, String descrLunga) throws SQLException;

	protected abstract void delete(Integer id, String language) throws SQLException;

	protected CrudAnagraficaCosto() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		jTable1.setBackground(Color.WHITE);
		jTable1.setSelectionBackground(UtilityComponent.getBackGroundColor());
		jTable1.setRowHeight(UtilityComponent.getTableRowHeight());
		jTable1.setDefaultRenderer(Object.class, new MyTableRenderer());
		jTable1.getTableHeader().setReorderingAllowed(false);
		// This order fixes the model indexes used throughout: 0 id, 1 language, 2 short, 3 long, 4
		// delete icon.
		for (String key : new String[] { "costi.id", "costi.lingua", "costi.descr.breve", "costi.descr.lunga", "costi.cancella" }) {
			defaultTableModel.addColumn(labels.getLabel(key));
		}
		// Columns are looked up by their translated header text, so these texts must differ from
		// one another.
		jTable1.getColumn(labels.getLabel("costi.cancella"))
				.setCellRenderer(new DeleteIconRenderer(jTable1.getRowHeight(), labels.getLabel("costi.cancella")));
		// Hidden columns stay in the model, so indexes 0 and 1 still hold id and language for save
		// and delete.
		UtilityComponent.hideColumn(jTable1, labels.getLabel("costi.id"));
		UtilityComponent.hideColumn(jTable1, labels.getLabel("costi.lingua"));
		UtilityComponent.setMaxWidth(jTable1, labels.getLabel("costi.cancella"), 25);
		jTable1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				int row = jTable1.rowAtPoint(me.getPoint());
				// Header reordering is disabled, so dragging cannot move another column to the
				// index checked here.
				if (row != -1 && jTable1.columnAtPoint(me.getPoint()) == 4) {
					doDelete(row);
				}
			}
		});
		add(new JScrollPane(jTable1), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		addButton(buttonPanel, "main.annulla", e -> refreshTable());
		// A new row has a null id, which doSave treats as an insert. Its language is the system
		// language uppercased, so "it" becomes "IT".
		addButton(buttonPanel, "costi.aggiungi", e -> defaultTableModel.addRow(new Object[] { null, MainView.getCurrLanguage().toUpperCase(), "", "" }));
		addButton(buttonPanel, "main.salva", e -> doSave());
		add(buttonPanel, BorderLayout.SOUTH);
		// The rows load inside the constructor, so a subclass's load runs before the subclass's
		// own fields are initialised.
		refreshTable();
	}

	private void addButton(JPanel panel, String labelKey, ActionListener action) {
		JButton button = new JButton(labels.getLabel(labelKey));
		button.addActionListener(action);
		panel.add(button);
	}

	private void refreshTable() {
		// Clearing loaded together with the rows keeps the record matching exactly what the table
		// shows.
		defaultTableModel.setRowCount(0);
		loaded.clear();
		try {
			for (Object[] row : load(MainView.getCurrLanguage())) {
				defaultTableModel.addRow(row);
				// Short and long description are paired, so a change to either one marks the row.
				// Arrays.asList lists compare element by element.
				loaded.put((Integer) row[0], Arrays.asList(row[2], row[3]));
			}
		} catch (Exception e) {
			showError(e);
		}
	}

	private void doSave() {
		if (jTable1.isEditing()) {
			// Commits a cell that is still being edited. Otherwise its text would not yet be in
			// the model, and so would be neither validated nor saved.
			jTable1.getCellEditor().stopCellEditing();
		}
		// All rows are validated before any save, so one missing long description stops the whole
		// save with nothing written.
		for (int row = 0; row < defaultTableModel.getRowCount(); row++) {
			Object descrLunga = defaultTableModel.getValueAt(row, 3);
			if (descrLunga == null || descrLunga.toString().trim().isEmpty()) {
				jTable1.setRowSelectionInterval(row, row);
				JOptionPane.showMessageDialog(this, labels.getLabel("costi.descr.lunga.mancante"), labels.getLabel("main.titolo"), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		try {
			for (int row = 0; row < defaultTableModel.getRowCount(); row++) {
				Integer id = (Integer) defaultTableModel.getValueAt(row, 0);
				List<Object> descrizioni = Arrays.asList(defaultTableModel.getValueAt(row, 2), defaultTableModel.getValueAt(row, 3));
				// An untouched row {5, IT, "Acqua", "Acqua potabile"} equals loaded.get(5) and is
				// skipped. Editing either text, or adding a row with a null id, triggers save.
				if (id == null || !descrizioni.equals(loaded.get(id))) {
					save(id, (String) defaultTableModel.getValueAt(row, 1), (String) descrizioni.get(0), (String) descrizioni.get(1));
				}
			}
			// The reload replaces the table with what load now returns and resets the record, so
			// saving again at once writes nothing.
			refreshTable();
			new Toast.ToastSuccessful(labels.getLabel("main.salva"), labels.getLabel("costi.salvato"), null, Toast.SHORT_DELAY);
		} catch (Exception e) {
			// A failure partway through leaves the earlier rows saved and skips the reload, so the
			// table still shows the edits.
			showError(e);
		}
	}

	private void doDelete(int row) {
		if (JOptionPane.showConfirmDialog(this, labels.getLabel("costi.conferma.cancella"), labels.getLabel("costi.cancella"),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			Integer id = (Integer) defaultTableModel.getValueAt(row, 0);
			// A row that was never saved has no id and is dropped only by the reload, which also
			// discards any other unsaved edits.
			if (id != null) {
				delete(id, (String) defaultTableModel.getValueAt(row, 1));
			}
			refreshTable();
			new Toast.ToastSuccessful(labels.getLabel("costi.cancella"), labels.getLabel("costi.cancellato"), null, Toast.SHORT_DELAY);
		} catch (Exception e) {
			showError(e);
		}
	}

	private void showError(Exception e) {
		LOGGER.log(Level.ERROR, e.getMessage(), e);
		JOptionPane.showMessageDialog(this, labels.getLabel("main.errore"), labels.getLabel("main.titolo"), JOptionPane.WARNING_MESSAGE);
	}
}
