/*
 * Renders a table cell as a centred label that carries a tooltip and one icon, which the
 * constructor loads by resource name and scales. The static block builds intConstants before
 * strings, since string decoding and every index below read intConstants. Render calls reuse this
 * label, setting its text from strings[1] and switching the background between the table's
 * selection and normal colours.
 */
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
 * Permette di rappresentare in una colonna di una <code>JTable</code> l'icona di una stampante.
 *
 */
public class PrintIconRenderer extends JLabel
                                  implements TableCellRenderer {
	

	private static final long serialVersionUID = 1L;
	private final ImageIcon myIcon;
	

	/**
	 * Index 0, the icon resource name, comes from decodeXor; index 1, the label text, comes from
	 * decryptBlowfish.
	 */
	private static String[] strings;
	
	private static int[] intConstants;

	static {
		initIntConstants();
		initStrings();
	}
	
	/**
	 * Costruttore: Costruisce una instanza della classe.
	 * @param width dimensione dell'immagine della stampante
	 * @param toolTipText 	stringa di impostazione del <i>toolTip</i> dell'icona
	 */
	public PrintIconRenderer(int width, String toolTipText) {
		
		super();
		setMyToolTipText(toolTipText);
		ImageIcon iwt = new ImageIcon(getClass().getResource(strings[intConstants[0]]));
		
		// The width argument minus two becomes the scaled height, e.g. 24 gives 22; a width of -1
		// keeps the aspect ratio, and 4 is Image.SCALE_SMOOTH.
		int i = width - intConstants[1];
		Image img = iwt.getImage().getScaledInstance(intConstants[2], i, intConstants[3]);
		this.myIcon = new ImageIcon(img);
	}

	
	public void setMyToolTipText(String toolTipText) {
		this.setToolTipText(toolTipText);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
			                                       boolean hasFocus, int row, int column) {
	
		this.setText(strings[intConstants[4]]);
		this.setIcon(myIcon);
		// 0 is SwingConstants.CENTER; the label is then made opaque so its background colour is
		// painted.
		this.setHorizontalAlignment(intConstants[0]);
		this.setOpaque(intConstants[4] != intConstants[0]);
		// A selected row maps to 1, which isNonZero treats as true.
		if (isNonZero(isSelected? intConstants[4]: intConstants[0])) {
			
			setBackground(table.getSelectionBackground());
		}
		else {
			setBackground(table.getBackground());
		}
		
		return this;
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

	
	private static void initStrings() {
		
		strings = new String[intConstants[1]];
		
		strings[intConstants[0]] = decodeXor("", "");
		strings[intConstants[4]] = decryptBlowfish("", "KEY_PLACEHOLDER");
	}

	
	// Decodifica una stringa Base64 cifrata con XOR usando la chiave indicata.
	private static String decodeXor(String str, String key) {

		str = new String(Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

		StringBuilder sb = new StringBuilder();
		int k = intConstants[0];
		char[] keyArray = key.toCharArray();

		// The key repeats cyclically: with a 4-char key, char index 5 is XORed with key[1].
		for (char c : str.toCharArray()) {
			sb.append((char) (c ^ keyArray[k++ % keyArray.length]));
		}

		return String.valueOf(sb);
	}

	
	// Decifra con Blowfish una stringa Base64; la chiave è l'hash della stringa indicata.
	private static String decryptBlowfish(String input, String key) {

		try {
			SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "Blowfish");
			Cipher cipher = Cipher.getInstance("Blowfish");
			// Mode 2 is Cipher.DECRYPT_MODE; any failure prints the stack trace and yields null,
			// which initStrings stores as is.
			cipher.init(intConstants[1], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
