package quabefen.view.utils.table;

import java.awt.Component;
import java.awt.Image;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Permette di rappresentare in una colonna di una <code>JTable</code> l'icona <i>download</i>.
 */
public class DownloadIconRenderer extends JLabel
                                     implements TableCellRenderer {
	

	private static final long serialVersionUID = 1L;
	private final ImageIcon myIcon;

	
	private static String[] strings;
	
	private static int[] intConstants;

	static {
		initIntConstants();
		initStrings();
	}

	
	/**
	 * Costruttore: costruisce una nuova istanza della classe.
	 * @param h	altezza dell'icona
	 * @see JLabel
	 * @see TableCellRenderer
	 */
	public DownloadIconRenderer(int h) {
		
		super();			
		ImageIcon iwt = new ImageIcon(getClass().getResource(DownloadIconRenderer.strings[intConstants[0]]));
		
		int i = h - intConstants[1];
		Image img = iwt.getImage().getScaledInstance(intConstants[2], i, intConstants[3]);
		this.myIcon = new ImageIcon(img);
	}
	
	/**
	 * @param table riferimento alla tabella.
	 * @param value il valore dell'icona dentro la cella.
	 * @param isSelected indica se c'è la selezione dell'elemento.
	 * @param hasFocus indica se c'è il focus sulla riga.
	 * @param row riga dell'elemento che contiene l'icona.
	 * @param column colonna dove è allocata l'icona.
	 * @return restituisce la label con la quale si inserisce l'icona nella cella della tabella.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
			                                       boolean hasFocus, int row, int column) {
	
		this.setText(DownloadIconRenderer.strings[intConstants[4]]);
		this.setIcon(myIcon);
		this.setHorizontalAlignment(intConstants[0]);
		this.setOpaque(intConstants[4] != intConstants[0]);
		if (isNonZero(isSelected? intConstants[4]: intConstants[0])) {
			
			setBackground(table.getSelectionBackground());
		}
		else {
			setBackground(table.getBackground());
		}
		
		return this;
      }

	
	private static void initStrings() {
		
		strings = new String[intConstants[1]];
		
		strings[intConstants[0]] = decryptBlowfish("", "");
		strings[intConstants[4]] = decryptBlowfish("", "");
	}
	
	// Decifra con Blowfish una stringa Base64; la chiave è l'hash della stringa indicata.
	private static String decryptBlowfish(String input, String key) {

		try {
			SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			cipher.init(intConstants[1], secretKey);
			return new String( cipher.doFinal( Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	private static boolean isNonZero(int value) {
		
		return value != intConstants[0];
	}

	
	private static void initIntConstants() {
		
		intConstants = new int[5];
		intConstants[0] = 0x0;
		intConstants[1] = 0x2;
		intConstants[2] = -1;
		intConstants[3] = 0x4;
		intConstants[4] = 0x1;
	}
}
