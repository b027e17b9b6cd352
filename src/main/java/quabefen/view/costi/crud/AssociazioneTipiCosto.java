/*
 * Shows the associations between cost centres and cost types in an editable table, with buttons to
 * reload, add and save rows and a clickable column to delete them. A static initializer fills
 * labelKeys before any instance exists, and every label key, layout constraint, icon path and
 * placeholder below is read from that array by index. The constructor creates labels and the
 * database manager. initPanel then builds the table, the mouse listener and the buttons, and
 * setUpJTableModel adds the columns and loads the first data. Save and delete write through
 * myDBManager and then reload the whole table with refreshTable.
 */
package quabefen.view.costi.crud;

import com.kingaspx.toast.util.Toast;

import quabefen.database.costi.crud.AssCentroTipoCostoDBManager;
import quabefen.model.costi.AssCentroTipoCosto;
import quabefen.view.MainView;
import quabefen.view.utils.Labels;
import quabefen.view.utils.ManagerCombo;
import quabefen.view.utils.MyComboItemInteger;
import quabefen.view.utils.MyTableRenderer;
import quabefen.view.utils.UtilityComponent;
import quabefen.view.utils.table.ComboItemRendererInteger;
import quabefen.view.utils.table.DeleteIconRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * _______________________________________
 * 
 * Interfaccia di gestione delle associazioni tra centri di costo e tipi di costo
 * _______________________________________
 * 
 */
public class AssociazioneTipiCosto extends JPanel{
	/**
	 * Created in setUpJTableModel and read back from jTable1 in refreshTable; doInsert, doSave and
	 * doDelete all use it, so they need setUpJTableModel to have run.
	 */
	private DefaultTableModel defaultTableModel;
	private static final long serialVersionUID = 1L;
	
	/**
	 * Built from the current language in the constructor before initPanel, which already needs it
	 * for the button texts.
	 */
	private Labels labels;
	
	

	/**
	 * Holds 37 entries set once by initStrings; each index has a fixed meaning given only by where
	 * it is read, and an entry is null when its decryptText or decryptDes call threw.
	 */
	private static String [] labelKeys = null;
	
	/**
	 * Database manager
	 */
	private AssCentroTipoCostoDBManager myDBManager;
	
	/**
	 * Created in initPanel; its model indexes are converted from view indexes because the table is
	 * sortable.
	 */
	private JTable jTable1;
	/**
	 * Built once in initPanel; its items are copied into a column editor by setUpJTableModel, and
	 * the combo itself is reused as editor and default source by doInsert.
	 */
	private JComboBox<MyComboItemInteger> centriDiCostoCombo = null;
	private JComboBox<MyComboItemInteger> tipiDiCostoCombo = null;
	
	
	/**
	 * Must run before setUpJTableModel because it creates jTable1, and after labels is set because
	 * it resolves the button texts.
	 */
	private void initPanel() {
		this.setBackground(Color.WHITE);
		this.setLayout(new BorderLayout());
		this.centriDiCostoCombo = ManagerCombo.getComboCentroCosto(MainView.getCurrLanguage());
		this.tipiDiCostoCombo 	= ManagerCombo.getComboTipoCosto(MainView.getCurrLanguage());
		jTable1 = new JTable() {

			private static final long serialVersionUID = 1L;

			// Tutte le celle della tabella sono editabili
			@Override
			public boolean isCellEditable(int row, int column) {
				// Every cell is editable, the id and delete columns included.
				return true;
			}

		};
		
		jTable1.setBackground(Color.WHITE);
		jTable1.setSelectionBackground(UtilityComponent.getBackGroundColor());
		jTable1.setRowHeight(UtilityComponent.getTableRowHeight());
		// With sorting on, view rows and model rows can differ, which is why doSave and doDelete
		// convert the selected row before reading the model.
		jTable1.setAutoCreateRowSorter(true);
		// Ridimensiona tutte le colonne
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Click sulla colonna delete
		jTable1.addMouseListener(new MouseAdapter() {
			// Chiave della colonna delete
			private final String deleteColumnKey = decryptDes("", "");

			@Override
			public void mouseClicked(MouseEvent evt) {
				// The delete column is found by its localized header on every click, so this key
				// must resolve to the same header that setUpJTableModel gave the delete column.
				int colIndexDelete = jTable1.getColumnModel().getColumnIndex(labels.getLabel(deleteColumnKey));
				if (colIndexDelete != -1) {
					// your valid or existing column
					if (jTable1.columnAtPoint(evt.getPoint()) == colIndexDelete) {
						// doDelete works on the table's selected row, not on a row taken from the
						// click point.
						doDelete();
					}
				}

			}
		});
		
		// Add your JTable in a JScrollPane
		JScrollPane scrollPane = new JScrollPane(jTable1);
		// BorderLayout accepts only its own position names as constraints, so this entry and
		// labelKeys[7] must be such names, or add throws IllegalArgumentException.
		this.add(scrollPane, labelKeys[0]);
		
		// Pannello con i bottoni undo, insert e save
		JButton butUndo         = new JButton();
		JPanel  buttonPanel     = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// A resource path that is not found gives a null URL, and the ImageIcon constructor then
		// fails, stopping construction of the panel.
		ImageIcon   originalIcon1 = new ImageIcon(getClass().getResource(labelKeys[1]));
		Image       undoImg      = originalIcon1.getImage();
		// Undo and save icons are scaled to 12 by 12 pixels and the insert icon to 14 by 14.
		Image newimg1        = undoImg.getScaledInstance(12, 12,
					                Image.SCALE_SMOOTH);
		ImageIcon newIcon1        = new ImageIcon(newimg1);
		butUndo.setIcon(newIcon1);	
		butUndo.setText(labels.getLabel(labelKeys[2]));
		butUndo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				doUndo();
			}
		});
		
		// Bottone insert
		JButton butInsert         = new JButton();
		ImageIcon   originalIcon2 = new ImageIcon(getClass().getResource(labelKeys[3]));
		Image       insertImg       = originalIcon2.getImage();
		Image newimg2        = insertImg.getScaledInstance(14, 14,
				                Image.SCALE_SMOOTH);
		ImageIcon newIcon2        = new ImageIcon(newimg2);
		butInsert.setIcon(newIcon2);	
		butInsert.setText(labels.getLabel(labelKeys[4]));
		butInsert.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				doInsert();
			}
		});
		
		// Bottone save
		JButton butSave         = new JButton();
		ImageIcon   originalIcon3 = new ImageIcon(getClass().getResource(labelKeys[5]));
		Image       saveImg     = originalIcon3.getImage();
		Image newimg3        = saveImg.getScaledInstance(12, 12,
		                Image.SCALE_SMOOTH);
		ImageIcon newIcon3        = new ImageIcon(newimg3);
		butSave.setIcon(newIcon3);	
		butSave.setText(labels.getLabel(labelKeys[6]));
		butSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				doSave();
            }
        });
		
		// Aggiungi i bottoni al pannello
		buttonPanel.add(butUndo);            // Undo / refresh list
		buttonPanel.add(butInsert);          // Insert new record
		buttonPanel.add(butSave);            // Save current record
		
		// Aggiungi il pannello dei bottoni al pannello
		this.add(buttonPanel, labelKeys[7]);
	}
	
	/**
	 * Setup iniziale della JTable con colonne e modello
	 */
	public final void setUpJTableModel() {
		defaultTableModel = new DefaultTableModel();
		
		// Setta il modello della tabella
		jTable1.setModel(defaultTableModel);
		
		// Renderer personalizzato per la tabella
		jTable1.setDefaultRenderer(Object.class, new MyTableRenderer());
		jTable1.getTableHeader().setReorderingAllowed(false);
		
		// Aggiungi la colonna principale che conterrà l'id del record
		defaultTableModel.addColumn(labels.getLabel(labelKeys[8]));

		// Altre colonne
		defaultTableModel.addColumn(labels.getLabel(labelKeys[9]));
		defaultTableModel.addColumn(labels.getLabel(labelKeys[10]));
		defaultTableModel.addColumn(labels.getLabel(labelKeys[11]));

		// Combo centri di costo e tipi di costo
		List<MyComboItemInteger> centriItems = new ArrayList<>();
		// The combo items are copied into plain lists, which is the form the column editors take.
		for (int i = 0; i < this.centriDiCostoCombo.getItemCount(); i++) 
			centriItems.add(this.centriDiCostoCombo.getItemAt(i));
		
		List<MyComboItemInteger> tipiItems = new ArrayList<>();
		for (int i = 0; i < this.tipiDiCostoCombo.getItemCount(); i++) 
			tipiItems.add(this.tipiDiCostoCombo.getItemAt(i));
		
		// Setup del renderer per i combo
		jTable1.getColumn(labels.getLabel(labelKeys[12])).setCellEditor(new ComboItemRendererInteger(centriItems));
		jTable1.getColumn(labels.getLabel(labelKeys[13])).setCellEditor(new ComboItemRendererInteger(tipiItems));
			
		// Colonna delete
		jTable1.getColumn(labels.getLabel(labelKeys[14])).setCellRenderer(new DeleteIconRenderer(jTable1.getRowHeight(), labels.getLabel(labelKeys[15])));
		
		// Oculto la colonna id
		UtilityComponent.hideColumn(jTable1, labels.getLabel(labelKeys[16]));
		
		// Setta larghezza max per la colonna delete
		UtilityComponent.setMaxWidth(jTable1, labels.getLabel(labelKeys[17]), 25);
		// End setup colonne
		
		refreshTable();	 
	}

	/**
	 * Reloads every row from the database for the current language; on any failure it shows a
	 * warning and logs, and the table may stay empty or hold only the rows added so far.
	 */
	private void refreshTable() {
		try {
			defaultTableModel = (DefaultTableModel)jTable1.getModel();
			// Clearing the data vector directly sends no event, so the table is notified
			// explicitly.
			defaultTableModel.getDataVector().clear();
			// Fornisce una notifica per invocare un JTable.tableChanged (creato su un model event)
			// per avvisare tutti i listener che i dati nella tabella potrebbero essere cambiati
			defaultTableModel.fireTableDataChanged();
			// Recupera i nuovi dati
			List<AssCentroTipoCosto> items = myDBManager.selectAll(MainView.getCurrLanguage());
			items.stream().forEach(item -> {	
				// Each row stores combo items built from the id and the long description, so the
				// column editors show the description and doSave can read the id with getCode.
				MyComboItemInteger centroItem = new MyComboItemInteger(item.getCentroCosto().getCcId(),    item.getCentroCosto().getCcDescrLunga());
				MyComboItemInteger tipoItem = new MyComboItemInteger(item.getTipoCosto().getTcId(),item.getTipoCosto().getTcDescrLunga());
	
				// Only three values are given for four columns, and DefaultTableModel pads the row
				// with null for the delete cell.
				defaultTableModel.addRow(new Object[] {
						item.getCtcId(),
						centroItem,
						tipoItem
			    });
			});
			defaultTableModel.fireTableDataChanged();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, labels.getLabel(labelKeys[18]), 
					labels.getLabel(labelKeys[19]), JOptionPane.WARNING_MESSAGE);
			LOGGER.log(Level.ERROR, e.getMessage(), e);
		}
	}
	
	/**
	 * Crea una nuova riga nella tabella abilitando editCellAt
	 */
	public void doInsert() {
		// Nothing reaches the database here: with 3 rows the new id cell is the String "4", and
		// being a String marks the row as new so doSave inserts it.
		int row = defaultTableModel.getRowCount();
		String[] rowData = {
				String.valueOf(row + 1),
				labelKeys[34],
				labelKeys[35]
				};
		defaultTableModel.addRow(rowData);

		// Editors are replaced on every insert and apply to the whole column, old rows included.
		jTable1.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(this.centriDiCostoCombo));
		jTable1.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(this.tipiDiCostoCombo));

		// Set default values in the new row (optional)
		defaultTableModel.setValueAt(this.centriDiCostoCombo.getItemAt(0), row, 1);
		defaultTableModel.setValueAt(this.tipiDiCostoCombo.getItemAt(0), row, 2);

		return;
	}

	public void doUndo() {
		refreshTable();
	}

	/**
	 * Saves only the selected row: a String id leads to insert and any other id to update, and
	 * then the table is reloaded so new rows get their database id.
	 */
	private void doSave() {
		Integer id;
		try {
			// A negative cell makes editCellAt stop the active editor and return, so a value still
			// being edited is committed before it is read.
			jTable1.editCellAt(-1, -1);
			// Recupera l'id dalla riga selezionata, riportata all'indice del modello
			int row = jTable1.convertRowIndexToModel(jTable1.getSelectedRow());
			if (!(defaultTableModel.getValueAt(row,0) instanceof String)) 
				id = (Integer)defaultTableModel.getValueAt(row,0);	
			else
				id = null;
			MyComboItemInteger centro = (MyComboItemInteger)defaultTableModel.getValueAt(row,1);
			MyComboItemInteger tipo = (MyComboItemInteger)defaultTableModel.getValueAt(row,2);
			
			if (id == null) {
				// Inserisci il record nel db
				myDBManager.insert(MainView.getCurrLanguage(),
						centro.getCode(), tipo.getCode());
			} else {
				// Aggiorna il record nel db
				myDBManager.update(id, MainView.getCurrLanguage(),
						centro.getCode(), tipo.getCode());
			}

			// Reload della table
			refreshTable();
			// Toast OK
			new Toast.ToastSuccessful(
					labels.getLabel(labelKeys[20]),  
					labels.getLabel(labelKeys[21]),  
					labelKeys[22], 			
					Toast.SHORT_DELAY);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, labels.getLabel(labelKeys[23]), 
									labels.getLabel(labelKeys[24]), JOptionPane.WARNING_MESSAGE);
			LOGGER.log(Level.ERROR, e.getMessage(), e);
			return;
		}
	}
	
	/**
	 * Cancella un record
	 */
	private void doDelete() {	
		// Both confirmation dialogs must be answered yes; no, or closing a dialog, ends the method
		// with nothing changed.
		try {
			final Integer id;

			// Controlla che l'utente sia d'accordo sulla cancellazione del record
			int answer = JOptionPane.showConfirmDialog(this, 
					labels.getLabel(labelKeys[25]),
					labels.getLabel(labelKeys[26]),  
					JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION) return;
			
			answer = JOptionPane.showConfirmDialog(this, 
					labels.getLabel(labelKeys[27]),
					labels.getLabel(labelKeys[28]), 
					JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION) return;

			// A pending edit is committed before the id is read, in the same way as in doSave.
			jTable1.editCellAt(-1, -1);
			int row = jTable1.convertRowIndexToModel(jTable1.getSelectedRow());
			if (!(defaultTableModel.getValueAt(row, 0) instanceof String)) 
				id = (Integer)defaultTableModel.getValueAt(row, 0);	
			else
				id = null;

			// Delete dal DB
			if (id != null)
				myDBManager.delete(id,MainView.getCurrLanguage());
			// Reload della table
			refreshTable();
			
			// Toast OK
			new Toast.ToastSuccessful(labels.getLabel(labelKeys[29]),
					labels.getLabel(labelKeys[30]),
					labelKeys[31], 
					Toast.SHORT_DELAY);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(this, labels.getLabel(labelKeys[32]), 
					labels.getLabel(labelKeys[33]), JOptionPane.WARNING_MESSAGE);	
			LOGGER.log(Level.ERROR, e.getMessage(), e);
			return;
		}	
	}
	

	private static final Logger LOGGER= Logger.getLogger(AssociazioneTipiCosto.class.getName());

	/**
	 * The order matters: labels and myDBManager must exist before initPanel and setUpJTableModel,
	 * since the latter loads data through refreshTable.
	 */
	public AssociazioneTipiCosto(){
		super();
		tipiDiCostoCombo = null;
		
		labels          = new Labels(new Locale(MainView.getCurrLanguage()));
		myDBManager    = new AssCentroTipoCostoDBManager();

		initPanel();
		setUpJTableModel();
	}
	
	static{
		// Runs when the class is initialized, so labelKeys is filled before main reads
		// labelKeys[36] and before any constructor runs.
		initStrings();
	}

	
	/**
	 * Decodes each entry with one of the three helpers into a local array and assigns labelKeys
	 * only at the end, so the field stays null until every entry is done.
	 */
	private static void initStrings() {
	    String[] strings = new String[37];
	    strings[0] = decryptText("", "");
	    strings[1] = decodeXor("", "");
	    strings[2] = decryptText("", "");
	    strings[3] = decodeXor("", "");
	    strings[4] = decodeXor("", "");
	    strings[5] = decryptText("", "");
	    strings[6] = decodeXor("", "");
	    strings[7] = decodeXor("", "");
	    strings[8] = decodeXor("", "");
	    strings[9] = decodeXor("", "");
	    strings[10] = decryptDes("", "");
	    strings[11] = decodeXor("", "");
	    strings[12] = decodeXor("", "");
	    strings[13] = decryptText("", "");
	    strings[14] = decryptDes("", "");
	    strings[15] = decodeXor("", "");
	    strings[16] = decryptDes("", "");
	    strings[17] = decodeXor("", "");
	    strings[18] = decryptDes("", "");
	    strings[19] = decodeXor("", "");
	    strings[20] = decryptText("", "");
	    strings[21] = decryptDes("", "");
	    strings[22] = decryptDes("", "");
	    strings[23] = decodeXor("", "");
	    strings[24] = decodeXor("", "");
	    strings[25] = decryptDes("", "");
	    strings[26] = decodeXor("", "");
	    strings[27] = decodeXor("", "");
	    strings[28] = decryptDes("", "");
	    strings[29] = decryptDes("", "");
	    strings[30] = decryptDes("", "");
	    strings[31] = decryptText("", "");
	    strings[32] = decodeXor("", "");
	    strings[33] = decryptText("", "");
	    strings[34] = decodeXor("", "");
	    strings[35] = decryptDes("", "");
	    strings[36] = decodeXor("", "");
	    labelKeys = strings;
	}

	/**
	 * The key bytes are the message digest of the UTF-8 password. The text is Base64-decoded,
	 * decrypted and read back as UTF-8. Any exception is printed and gives null.
	 */
	private static String decryptText(String txt, String pwd) {
        try {

            SecretKeySpec sks = new SecretKeySpec(MessageDigest.getInstance("")
                    .digest(pwd.getBytes(StandardCharsets.UTF_8)), "");

            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, sks);

            return new String(cipher.doFinal(Base64.getDecoder().decode(txt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

	/**
	 * DES needs an 8-byte key, so Arrays.copyOf cuts the digest to its first 8 bytes, or pads it
	 * with zeros if shorter. Any exception is printed and returns null.
	 */
	private static String decryptDes(String txt, String pwd) {

        try {
            SecretKeySpec sks = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
                    .digest(pwd.getBytes(StandardCharsets.UTF_8)), 8), "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, sks);

            return new String(cipher.doFinal(Base64.getDecoder().decode(txt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

	/**
	 * After Base64 decoding to UTF-8, each character is XORed with the password character at the
	 * same position modulo the password length. For example, 0x41 with 0x20 gives 0x61. Exceptions
	 * are not caught here, so one would make class initialization fail.
	 */
	private static String decodeXor(String txt, String pwd) {
        txt = new String(Base64.getDecoder().decode(txt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        char[] pa = pwd.toCharArray();
        for (int i = 0, is = 0; i < txt.toCharArray().length; is++, i++) {
            char a = txt.toCharArray()[i];

            sb.append((char) (a ^ pa[is % pa.length]));
        }
        return String.valueOf(sb);
    }


	/**
	 * Starts the panel alone in a frame titled by labelKeys[36] that ends the program when closed.
	 */
	public static void main(String[] args) {	
		// Create a frame and add the panel to it
				JFrame frame = new JFrame(labelKeys[36]);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(new AssociazioneTipiCosto());
				frame.pack();
				frame.setLocationRelativeTo(null);  // Center on screen
				frame.setVisible(true);
	}
}
