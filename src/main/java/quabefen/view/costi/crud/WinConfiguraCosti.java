/*
 * Builds and shows a frame with a tabbed pane of three tabs, each wrapping one CRUD panel in a
 * BorderLayout panel. Every string the UI uses (title key, icon path, layout constraints, tab
 * label keys) is read from the static decodedStrings table through indices held in intConstants.
 * The frame size and visibility flag also come from intConstants. The static initializer must fill
 * intConstants before decodedStrings, because the decoders and the table's size and indices read
 * it. main builds the frame on the Swing event thread, using labels for the current language.
 */
package quabefen.view.costi.crud;

import quabefen.view.MainView;
import quabefen.view.utils.Labels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class WinConfiguraCosti extends JFrame {

    /**
     * Maps label keys to localized text. It is set once in the constructor and read only while the
     * UI is built.
     */
    private Labels labels;
	private static final long serialVersionUID = 1L;

    /**
     * labels is stored before initializeUI runs, because the title and tab captions are looked up
     * through it.
     */
    public WinConfiguraCosti(Labels labels) {
        this.labels = labels;
        this.initializeUI();
    }

    private void initializeUI() {
        // The title is the label found for the key held in the table, not the table string itself.
        this.setTitle(this.labels.getLabel(decodedStrings[intConstants[0]]));
        // getResource resolves the path against this class's package unless the path starts with a
        // slash.
        this.setIconImage((new ImageIcon(this.getClass().getResource(decodedStrings[intConstants[1]]))).getImage());
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);
        JTabbedPane tabbedPane = new JTabbedPane();
        // This wrapper is created here but filled only after the other two, at the CRUD step
        // below.
        JPanel panelVoceCosto = new JPanel(new BorderLayout());
      
        JPanel panelAnagrafiche = new JPanel(new BorderLayout());
        JPanel panelTipoCosto = new JPanel(new BorderLayout());
        // Each CRUD panel goes into its own wrapper under a constraint string from the table, so
        // its BorderLayout region depends on that entry.
        panelAnagrafiche.add(new CrudCentroCosto(), decodedStrings[intConstants[2]]);
        panelTipoCosto.add(new CrudTipoCosto(), decodedStrings[intConstants[3]]);
        panelVoceCosto.add(new CrudVoceCosto(), decodedStrings[intConstants[4]]);
        // Tabs take indices in insertion order, so this wrapper is tab 0, tipo costo is tab 1 and
        // voce costo is tab 2.
        tabbedPane.addTab(this.labels.getLabel(decodedStrings[intConstants[5]]), panelAnagrafiche);
        tabbedPane.addTab(this.labels.getLabel(decodedStrings[intConstants[6]]), panelTipoCosto);
        tabbedPane.addTab(this.labels.getLabel(decodedStrings[intConstants[7]]), panelVoceCosto);
        panel.add(tabbedPane, decodedStrings[intConstants[8]]);
        this.setContentPane(panel);
        // Width and height are intConstants[9] and intConstants[10].
        this.setSize(intConstants[9], intConstants[10]);
        // intConstants[1] is 1, so the flag is true and the frame shows itself as soon as the
        // constructor returns. Callers need not call setVisible.
        this.setVisible(intConstants[1] != 0);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // invokeLater keeps frame creation on the event dispatch thread, where Swing
                // components must be built.
                Labels labels = new Labels(new Locale(MainView.getCurrLanguage()));
                new WinConfiguraCosti(labels);
            }
        });
    }

	// Decodes a Base64 value whose characters were XOR-ed with the key.
	private static String xorDecode(String encodedValue, String encryptionKey) {
	    // Base64 is decoded first and the bytes are read back as UTF-8 text, so the XOR below
	    // works on chars, not raw bytes.
	    encodedValue = new String(Base64.getDecoder().decode(encodedValue.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	    StringBuilder decodedValue = new StringBuilder();
	    char[] keyChars = encryptionKey.toCharArray();
	    // j is both the key offset and the counter that advances once per char.
	    int j = intConstants[0];
	
	    for (char encodedChar : encodedValue.toCharArray()) {
	        // The key is cycled with j modulo its length. With a three-char key and j starting at
	        // 0, chars 0 to 4 use key chars 0, 1, 2, 0, 1.
	        char decodedChar = (char) (encodedChar ^ keyChars[j++ % keyChars.length]);
	        decodedValue.append(decodedChar);
	    }
	
	    return decodedValue.toString();
	}
	
	// Decrypts a Base64 DES value; the key is the truncated digest of the given key.
	private static String decryptDes(String encryptedValue, String encryptionKey) {
	    try {
	        MessageDigest messageDigest = MessageDigest.getInstance("");
	        byte[] hashedKey = messageDigest.digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
	        // The digest is cut, or zero-padded by Arrays.copyOf, to intConstants[8] bytes before
	        // it becomes the DES key.
	        hashedKey = Arrays.copyOf(hashedKey, intConstants[8]);
	        SecretKeySpec keySpec = new SecretKeySpec(hashedKey, "DES");
	
	        Cipher cipher = Cipher.getInstance("DES");
	        // Mode 2 is the value of Cipher.DECRYPT_MODE.
	        cipher.init(intConstants[2], keySpec);
	
	        byte[] encryptedBytes = Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8));
	        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
	
	        return new String(decryptedBytes, StandardCharsets.UTF_8);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	// Decrypts a Base64 value with a key taken from the full digest of the given key.
	private static String decryptWithDigest(String encryptedValue, String encryptionKey) {
	    try {
	        MessageDigest messageDigest = MessageDigest.getInstance("");
	        byte[] hashedKey = messageDigest.digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
	        // The key here is the whole digest with no truncation, so its length equals the digest
	        // length.
	        SecretKeySpec keySpec = new SecretKeySpec(hashedKey, "");
	
	        Cipher cipher = Cipher.getInstance("");
	        cipher.init(intConstants[2], keySpec);
	
	        byte[] encryptedBytes = Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8));
	        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
	
	        return new String(decryptedBytes, StandardCharsets.UTF_8);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Numeric values used as array indices, sizes, cipher modes and Swing settings.
	 */
	private static int[] intConstants;
	/**
	 * Strings decoded once at class load, then only read by initializeUI.
	 */
	private static String[] decodedStrings;
	
	static {
	    // The order is required: initStrings sizes and indexes the table from intConstants, and
	    // the decoders read intConstants too.
	    initInts();
	    initStrings();
	}
	
	private static void initInts() {
	    intConstants = new int[12];
	    intConstants[0] = (0xb ^ 0x7b ^ (0xd9 ^ 0xad)) & (52 + 2 - 33 + 124 ^ 48 + 144 - 131 + 88 ^ -1);
	    intConstants[1] = 1;
	    intConstants[2] = 2;
	    intConstants[3] = 3;
	    intConstants[4] = 11 + 64 - -57 + 3 ^ 76 + 22 - 23 + 56;
	    intConstants[5] = 0x10 ^ 0x78 ^ (0x45 ^ 0x28);
	    intConstants[6] = 0x49 ^ 0x4f;
	    intConstants[7] = 0x15 ^ 0x12;
	    intConstants[8] = 0xB8 ^ 0xB0;
	    intConstants[9] = ~0x18da & 0x1bfa;
	    intConstants[10] = -(~0x102c & 0x5c3f) & (~0 & 0x4d3e);
	    intConstants[11] = 0x3D ^ 0x4C ^ (0x4B ^ 0x33);
	}
	
	private static void initStrings() {
	    // The table length comes from intConstants[11] and must exceed every index written below.
	    decodedStrings = new String[intConstants[11]];
	
	    // Each slot comes from one of three decoders. A decoder that returns null leaves null in
	    // its slot.
	    decodedStrings[intConstants[0]] = decryptWithDigest("", "");
	    decodedStrings[intConstants[1]] = xorDecode("", "");
	    decodedStrings[intConstants[2]] = xorDecode("", "");
	    decodedStrings[intConstants[3]] = decryptWithDigest("", "");
	    decodedStrings[intConstants[4]] = xorDecode("", "");
	    decodedStrings[intConstants[5]] = xorDecode("", "");
	    decodedStrings[intConstants[6]] = decryptWithDigest("", "");
	    decodedStrings[intConstants[7]] = decryptDes("", "");
	    decodedStrings[intConstants[8]] = decryptWithDigest("", "");
	}
	
	private static boolean isLessThan(int a, int b) {
	    return (a < b);
	}

}
