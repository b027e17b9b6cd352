package quabefen.view.utils.table;

import quabefen.view.utils.MyComboItemString;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * La classe quabefen.view.utils.table.ComboItemRendererString permette di cambiare il valore di un elemento in una JTable mediante una JComboBox.
 */
public class ComboItemRendererString extends AbstractCellEditor
                                      implements TableCellEditor,
										         ActionListener {
	  
	private static final long serialVersionUID = 1L;	
	private List<MyComboItemString> listComboItem;
	private MyComboItemString comboItem;
	
	
	private static int[] intConstants;
	
	static {
		initIntConstants();
	}
	
			
	/**
	 * Costruttore: costruisce una nuova istanza della classe con la lista delle combobox da visualizzare nella <code>JTable</code>
	 * @param listComboItem la lista degli elementi da mostrare nella <code>JComboBox</code> della <code>JTable</code>.
	 * @see AbstractCellEditor
	 */
	public ComboItemRendererString(List<MyComboItemString> listComboItem) {
		
		super();
		this.listComboItem = listComboItem;
	}

	/**
	 * Costruttore: permette di costruire una nuova istanza della classe
	 * @param combo reference a una JComboBox
	 * @see AbstractCellEditor
	 */
	public ComboItemRendererString(JComboBox<MyComboItemString> combo) {
		
		super();
		listComboItem = new ArrayList<MyComboItemString>();
		
		for (int i = intConstants[0]; !isAtLeast(i, combo.getItemCount()); i++) {				
			this.listComboItem.add(combo.getItemAt(i));
		}
	}

	
	private static boolean isAtLeast(int value, int threshold) {
		
		return value >= threshold;
	}

	private static boolean isNonZero(int value) {
		
		return value != intConstants[0];
	}

	
	/**
	 * Restituisce il valore dell'editor della cella della tabella
	 * @return valore e visualizzazione della cella
	 */
	@Override
	public Object getCellEditorValue() {
		
		return this.comboItem;
	}

	/**
	 * Restituisce il componente da utilizzare nell'editor della cella della tabella
	 * @param table		referenza alla <code>JTable</code>
	 * @param value		valore dell'editor da visualizzare nella cella
	 * @return il componente da utilizzare nell'editor della cella
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		
		JComboBox<MyComboItemString> combo;
		Iterator<MyComboItemString> iterator;		
		if (isNonZero(value instanceof MyComboItemString? 1: 0)) {
			this.comboItem = (MyComboItemString)value;
		}
		
		combo = new JComboBox<>();
		iterator = listComboItem.iterator();
		
		while (!isZero(iterator.hasNext()? 1: 0)) {
		
			MyComboItemString cli = iterator.next();
			combo.addItem(cli);			
		}
		combo.setSelectedItem(this.comboItem);
		combo.addActionListener(this);
		
		return combo;
	}

	/**
	 * Cattura l'evento di selezione di un item in una <code>JComboBox</code> in una cella di una <code>JTable</code> relativo a quella riga.
	 * @param action	evento di selezione di un item in una <code>JComboBox</code>
	 */
	@Override
	public void actionPerformed(ActionEvent action) {
		
		JComboBox<MyComboItemString> combo = (JComboBox<MyComboItemString>) action.getSource();
		comboItem = (MyComboItemString) combo.getSelectedItem();		
	}
	
	
	private static boolean isZero(int value) {
		
		return value == intConstants[0];
	}

	
	private static void initIntConstants() {
		
		intConstants = new int[1];
		intConstants[0] = 0x0;
	}
}
