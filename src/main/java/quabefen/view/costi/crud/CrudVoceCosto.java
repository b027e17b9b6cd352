/*
 * Shows an editable Swing table of cost items for the current language and lets the user insert,
 * edit, save and delete them through VoceCostoDBManager. The constructor builds the table and
 * buttons, then sets up the model, which loads every row from the database; every later save or
 * delete writes one row and then reloads the whole table. All handlers share one DefaultTableModel
 * and read the row the user has selected, converting between sorted view indexes and model
 * indexes. Header labels, resource paths, layout constraints and placeholder values come from the
 * static strs table, which the static initializer fills before any instance can exist.
 */
package quabefen.view.costi.crud;

import com.kingaspx.toast.util.Toast;

import quabefen.database.costi.crud.VoceCostoDBManager;
import quabefen.model.costi.VoceCosto;
import quabefen.view.MainView;
import quabefen.view.utils.Labels;
import quabefen.view.utils.MyTableRenderer;
import quabefen.view.utils.UtilityComponent;
import quabefen.view.utils.table.DeleteIconRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CrudVoceCosto extends JPanel {
	/**
	 * Lookup table of 42 strings, filled once by initStrs in the static initializer; every index
	 * from 0 to 41 is read somewhere in this class, so it must be ready before the constructor
	 * runs.
	 */
	private static String[] strs;
    private VoceCostoDBManager myDBManager;
    private static final Logger LOGGER;
    private JTable jTable1;
    /**
     * The locale is taken from MainView's current language when the panel is built, so the labels
     * keep that language until a new panel is created.
     */
    private Labels labels = new Labels(new Locale(MainView.getCurrLanguage()));
    /**
     * Shared by all handlers; setUpJTableModel creates it, and refreshTable reads it back from the
     * table before each reload.
     */
    private DefaultTableModel defaultTableModel;
    private static final long serialVersionUID = 1L;

    /**
     * Order matters: initPanel must create jTable1 before setUpJTableModel installs a model on it
     * and loads the data.
     */
    public CrudVoceCosto() {
        setBackground(Color.WHITE);
        myDBManager = new VoceCostoDBManager();
        initPanel();
        setUpJTableModel();
    }

    private void initPanel() {

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(1280, 720));
        setMinimumSize(new Dimension(1280, 720));

        // Every cell can be edited, hidden columns included; doSave reads the edited values
        // straight from the model.
        jTable1 = new JTable() {
            @Override
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return true;
            }
        };
        jTable1.setBackground(Color.WHITE);
        jTable1.setSelectionBackground(UtilityComponent.getBackGroundColor());
        jTable1.setRowHeight(UtilityComponent.getTableRowHeight());
        // Sorting makes view row indexes differ from model indexes, so doInsert, doSave and
        // doDelete convert between them before touching the model.
        jTable1.setAutoCreateRowSorter(true);
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // click sulla colonna di cancellazione
        jTable1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {

                // Looks up the view index of the delete column by its translated header. A click
                // that lands in that column starts doDelete, which acts on the currently selected
                // row, not on the column header.
                int iColumnCanc = jTable1.getColumnModel().getColumnIndex(labels.getLabel(decryptXor("", "")));
                if (iColumnCanc != -1) {
                    int iColumnClicked = jTable1.columnAtPoint(me.getPoint());
                    if (iColumnClicked == iColumnCanc) {
                        doDelete();
                    }
                }
            }
        });

        // allineamento header della tabella
        UtilityComponent.setHeaderAlign(jTable1, SwingConstants.CENTER);

        //----------------------------------------------------------------------
        JScrollPane scrollPane = new JScrollPane(jTable1);
        // strs[0] is the BorderLayout constraint for the scrolling table, and strs[7] is the
        // constraint for the button row.
        add(scrollPane, strs[0]);

        //----------------------------------------------------------------------
        JPanel buttonPanel = new JPanel();

        JButton buttonUndo = new JButton();
        // Icons are loaded from classpath resources and scaled to 12x12 pixels (14x14 for the add
        // button) to fit the button text.
        ImageIcon iconaUndo = new ImageIcon(getClass().getResource(strs[1]));
        Image undoImg = iconaUndo.getImage().getScaledInstance(12, 12, Image.SCALE_SMOOTH);
        buttonUndo.setIcon(new ImageIcon(undoImg));
        buttonUndo.setText(labels.getLabel(strs[2]));

        buttonUndo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doUndo();
            }

        });

        JButton buttonSave = new JButton();
        ImageIcon iconaSalva = new ImageIcon(getClass().getResource(strs[3]));
        Image imgS = iconaSalva.getImage().getScaledInstance(12, 12, Image.SCALE_SMOOTH);
        buttonSave.setIcon(new ImageIcon(imgS));
        buttonSave.setText(labels.getLabel(strs[4]));

        buttonSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doSave();
            }

        });

        JButton buttonAdd = new JButton();
        ImageIcon iconaAdd = new ImageIcon(getClass().getResource(strs[5]));
        Image imgA = iconaAdd.getImage().getScaledInstance(14, 14, Image.SCALE_SMOOTH);
        buttonAdd.setIcon(new ImageIcon(imgA));
        buttonAdd.setText(labels.getLabel(strs[6]));
        
        buttonAdd.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                doInsert();
            }

        });

        // Buttons are added to the panel's default flow layout in display order: undo, add, save.
        buttonPanel.add(buttonUndo);
        buttonPanel.add(buttonAdd);
        buttonPanel.add(buttonSave);
        add(buttonPanel, strs[7]);
    }

    /**
     * Undo has no history of its own. It drops unsaved edits and inserted rows by reloading every
     * row from the database.
     */
    public void doUndo() {
        refreshTable();
    }
    
    private void doInsert() {
        // The placeholder row has four values, and DefaultTableModel pads it with null up to the
        // five columns. Because the first value is a String and not an Integer id, doSave treats
        // the row as new and inserts it.
        defaultTableModel.addRow(new Object[] { 
              strs[38]
            , strs[39]
            , strs[40]
            , strs[41]
        });
        // The new row is last in the model; it is converted to its sorted view position and
        // selected, so a following save or delete acts on it.
        int row = jTable1.convertRowIndexToView(defaultTableModel.getRowCount() - 1);
        jTable1.setRowSelectionInterval(row, row);
    }
    
    private void refreshTable() {
        try {
            defaultTableModel = (DefaultTableModel) jTable1.getModel();
            // The data vector is cleared directly, and the change is fired at once so the table
            // and its sorter drop the old rows before new ones arrive.
            defaultTableModel.getDataVector().clear();
            defaultTableModel.fireTableDataChanged();
            // Only rows in the current language are loaded. Each row holds id, language, short
            // description and long description, matching the model's first four columns.
            myDBManager.selectAll(MainView.getCurrLanguage()).stream().forEach((q) -> {
                defaultTableModel.addRow(new Object[] { 
                      q.getVcId()
                    , q.getVcLanguage()
                    , q.getVcDescrBreve()
                    , q.getVcDescrLunga()
                });
            });
            defaultTableModel.fireTableDataChanged();
        } catch (Exception ex) {
            // Any failure while loading shows a warning and is logged; rows added before the
            // failure stay in the table.
            JOptionPane.showMessageDialog(this,
                    labels.getLabel(strs[18]),
                    labels.getLabel(strs[19]), JOptionPane.WARNING_MESSAGE);
            LOGGER.log(Level.ERROR, ex.getMessage(), ex);
        }
    }

    /**
     * Declared final because the constructor calls it, so a subclass cannot override it.
     */
    public final void setUpJTableModel() {
        defaultTableModel = new DefaultTableModel();
        jTable1.setModel(defaultTableModel);

        jTable1.setDefaultRenderer(Object.class, new MyTableRenderer());
        jTable1.getTableHeader().setReorderingAllowed(false);
        // Five columns are defined by their translated headers; the delete renderer, the hidden
        // columns and the 25-pixel width limit below all find their column by the same translated
        // header text.
        defaultTableModel.addColumn(labels.getLabel(strs[8]));
        defaultTableModel.addColumn(labels.getLabel(strs[9]));
        defaultTableModel.addColumn(labels.getLabel(strs[10]));
        defaultTableModel.addColumn(labels.getLabel(strs[11]));
        defaultTableModel.addColumn(labels.getLabel(strs[12]));

        jTable1.getColumn(labels.getLabel(strs[13]))
            .setCellRenderer(new DeleteIconRenderer(jTable1.getRowHeight(), labels.getLabel(strs[14])));
        UtilityComponent.hideColumn(jTable1, labels.getLabel(strs[15]));
        UtilityComponent.hideColumn(jTable1, labels.getLabel(strs[16]));
        UtilityComponent.setMaxWidth(jTable1, labels.getLabel(strs[17]), 25);
        // Loads the data only after the columns exist, since refreshTable adds rows with values
        // for the first four columns.
        refreshTable();
    }
    
    /**
     * Returns false after warning the user on the first failed rule. The short description may
     * hold at most 4 characters ("ABCD" passes, "ABCDE" fails); the long description must not be
     * null or only whitespace.
     */
    private boolean doValidate(String descrBreve, String descrLunga) {
        if (descrBreve.length() > 4) {
            JOptionPane.showMessageDialog(this,
                labels.getLabel(strs[25]),
                labels.getLabel(strs[26]), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        
        if (!isNotNull(descrLunga) || descrLunga.trim().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                labels.getLabel(strs[27]),
                labels.getLabel(strs[28]), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
    
    private void doSave() {
        try {
            // Asking to edit an invalid cell first stops any edit in progress, which commits the
            // typed value to the model before the row is read.
            jTable1.editCellAt(-1, -1);
            int row = jTable1.convertRowIndexToModel(jTable1.getSelectedRow());
            // A String in column 0 marks a placeholder row from doInsert, which gives a null id
            // and an insert below; an Integer id leads to an update.
            Integer vcId = (defaultTableModel.getValueAt(
                    row, 0) instanceof String) ? null
                    : (Integer) defaultTableModel.getValueAt(row, 0);
            String vcLanguage = (String) defaultTableModel.getValueAt(row, 1);
            String vcDescrBreve = (String) defaultTableModel.getValueAt(row, 2);
            String vcDescrLunga = (String) defaultTableModel.getValueAt(row, 3);
            if (!doValidate(vcDescrBreve, vcDescrLunga)) {
                return;
            }
            // A new row with no language takes the current UI language in upper case.
            if (!isNotNull(vcLanguage) || vcLanguage.isEmpty()) {
                vcLanguage = MainView.getCurrLanguage().toUpperCase();
            }
            VoceCosto voceCosto = new VoceCosto(
                  vcId
                , vcLanguage
                , vcDescrBreve
                , vcDescrLunga
            );
            if (isNull(vcId)) {
                myDBManager.insert(voceCosto);
            } else {
                myDBManager.update(voceCosto);
            }
            // Reloads from the database so that a newly inserted row shows the id it was given and
            // any failed row state is dropped.
            refreshTable();
            new Toast.ToastSuccessful(labels.getLabel(strs[20]),
                labels.getLabel(strs[21]), strs[22], Toast.SHORT_DELAY);
            
        } catch (Exception ex) {
            // Any exception, such as having no selected row or a failed database write, ends here
            // with a warning and a log entry; the table is not reloaded.
            JOptionPane.showMessageDialog(this,
                    labels.getLabel(strs[23]),
                    labels.getLabel(strs[24]), JOptionPane.WARNING_MESSAGE);
            LOGGER.log(Level.ERROR, ex.getMessage(), ex);
        }
    }

    private void doDelete() {
        try {
            //--------------------------------- 1a conferma ------------------------------------
            int option = JOptionPane.showConfirmDialog(this, 
                    labels.getLabel(strs[29]), labels.getLabel(strs[30]), JOptionPane.YES_NO_OPTION);
            // Any answer other than Yes, including closing the dialog, cancels at either
            // confirmation.
            if (option != JOptionPane.YES_OPTION) {
                return;
            }

            //--------------------------------- 2a conferma ------------------------------------
            option = JOptionPane.showConfirmDialog(this,
                    labels.getLabel(strs[31]),
                    labels.getLabel(strs[32]), JOptionPane.YES_NO_OPTION);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }
            
            // Commits any edit in progress before reading the selected row, as in doSave.
            jTable1.editCellAt(-1, -1);
            int row = jTable1.convertRowIndexToModel(jTable1.getSelectedRow());
            Integer vcId = (defaultTableModel.getValueAt(
                    row, 0) instanceof String) ? null
                    : (Integer) defaultTableModel.getValueAt(row, 0);
            // A placeholder row that was never saved has no id, so nothing is deleted in the
            // database; the reload below still removes it from the table.
            if (isNotNull(vcId)) {
                // The delete is keyed by id together with the current language, the same language
                // that refreshTable loads.
                myDBManager.delete(vcId, MainView.getCurrLanguage());
            }
            refreshTable();
            new Toast.ToastSuccessful(labels.getLabel(strs[33]),
                labels.getLabel(strs[34]), strs[35], Toast.SHORT_DELAY);
            
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                    labels.getLabel(strs[36]),
                    labels.getLabel(strs[37]), JOptionPane.WARNING_MESSAGE);
            LOGGER.log(Level.ERROR, ex.getMessage(), ex);
        }
    }

    public static void main(String args[]) {

        // Runs the panel alone in a frame created on the event dispatch thread; setSize gives the
        // frame 800x600 even though the panel prefers 1280x720.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame(decryptXor("", ""));
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setContentPane(new CrudVoceCosto());
                frame.setSize(800, 600);
                frame.setVisible(true);
            }
        });
    }
    private static boolean isNull(Object var) {
        return var == null;
    }

    private static boolean isNotNull(Object var) {
        return var != null;
    }

    /**
     * Each entry is decoded by one of three routines. decryptCipher and decryptDes return null on
     * any failure, which leaves that entry null until it is used.
     */
    private static void initStrs() {
        strs = new String[42];
        strs[0] = decryptCipher("", "");
        strs[1] = decryptDes("", "");
        strs[2] = decryptDes("", "");
        strs[3] = decryptDes("", "");
        strs[4] = decryptXor("", "");
        strs[5] = decryptCipher("", "");
        strs[6] = decryptXor("", "");
        strs[7] = decryptDes("", "");
        strs[8] = decryptDes("", "");
        strs[9] = decryptDes("", "");
        strs[10] = decryptXor("", "");
        strs[11] = decryptCipher("", "");
        strs[12] = decryptXor("", "");
        strs[13] = decryptXor("", "");
        strs[14] = decryptCipher("", "");
        strs[15] = decryptCipher("", "");
        strs[16] = decryptCipher("", "");
        strs[17] = decryptDes("", "");
        strs[18] = decryptCipher("", "");
        strs[19] = decryptXor("", "");
        strs[20] = decryptDes("", "");
        strs[21] = decryptXor("", "");
        strs[22] = decryptDes("", "");
        strs[23] = decryptCipher("", "");
        strs[24] = decryptCipher("", "");
        strs[25] = decryptXor("", "");
        strs[26] = decryptCipher("", "");
        strs[27] = decryptDes("", "");
        strs[28] = decryptXor("", "");
        strs[29] = decryptDes("", "");
        strs[30] = decryptDes("", "");
        strs[31] = decryptXor("", "");
        strs[32] = decryptCipher("", "");
        strs[33] = decryptCipher("", "");
        strs[34] = decryptXor("", "");
        strs[35] = decryptXor("", "");
        strs[36] = decryptXor("", "");
        strs[37] = decryptCipher("", "");
        strs[38] = decryptXor("", "");
        strs[39] = decryptCipher("", "");
        strs[40] = decryptDes("", "");
        strs[41] = decryptCipher("", "");
    }

    private static String decryptCipher(String strToDecrypt, String myKey) {
        try {
            // The key is a message digest of the key string's UTF-8 bytes. The input is Base64
            // text, and the decrypted bytes are read as UTF-8.
            SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(myKey.getBytes(StandardCharsets.UTF_8)), "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal((Base64.getDecoder()).decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static String decryptDes(String strToDecrypt, String myKey) {
        try {
            // DES takes an 8-byte key, so the digest is cut to its first 8 bytes; Arrays.copyOf
            // would pad a shorter digest with zeros.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(myKey.getBytes(StandardCharsets.UTF_8)), 8), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return new String(cipher.doFinal((Base64.getDecoder()).decode(strToDecrypt.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Base64-decodes the input as UTF-8, then XORs each character with the key characters in turn,
     * repeating the key. With a 3-character key, character index 4 uses key character 4 % 3 = 1.
     */
    private static String decryptXor(String strToDecrypt, String myKey) {
        strToDecrypt = new String(Base64.getDecoder().decode(strToDecrypt.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decrypt = new StringBuilder();
        char[] keyChars = myKey.toCharArray();
        int k = 0;
        char[] chars = strToDecrypt.toCharArray();
        int length = chars.length;

        for (int l = 0; l < length; ++l, ++k) {
            decrypt.append((char) (chars[l] ^ keyChars[k % keyChars.length]));
        }

        return String.valueOf(decrypt);
    }

    static {
        // Static initializers run before any instance is built, so strs is filled before initPanel
        // reads it; LOGGER is assigned here because it is a static final field without an
        // initializer.
        initStrs();
        LOGGER = Logger.getLogger( CrudVoceCosto.class.getName() );
    }
}
