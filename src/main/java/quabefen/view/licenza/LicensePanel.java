/*
 * Shows a document loaded from a per-language file in an editor pane inside a scroll pane, beside
 * a checkbox panel. Callers read the checkbox state through isDoNotShowAgainSelected. The content
 * type, path pieces, layout constraints and checkbox label key come from decodedStrings, indexed
 * through intConstants. The static initializer fills intConstants first and then the table. The
 * constructor declares Exception, so a file that cannot be loaded stops the panel from being
 * built.
 */
package quabefen.view.licenza;

import quabefen.view.MainView;
import quabefen.view.utils.Labels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LicensePanel extends JPanel {
	private static final long serialVersionUID = 1L;
    /**
     * Assigned near the end of the constructor. If an earlier step throws, no instance exists, so
     * the getter cannot reach a null field.
     */
    private JCheckBox doNotShowAgainCheckBox;
    
    // Decodes a Base64 value whose characters were XOR-ed with the key.
    private static String xorDecode(String encodedValue, String encryptionKey) {
        // Base64 is decoded first and the bytes are read back as UTF-8 text, so the XOR works on
        // chars, not raw bytes.
        encodedValue = new String(Base64.getDecoder().decode(encodedValue.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder decodedValue = new StringBuilder();
        char[] keyChars = encryptionKey.toCharArray();
        int j = intConstants[0];

        for (char encodedChar : encodedValue.toCharArray()) {
            // Key chars repeat through j modulo the key length. The first char uses the key char
            // at the starting value of j.
            char decodedChar = (char) (encodedChar ^ keyChars[j++ % keyChars.length]);
            decodedValue.append(decodedChar);
        }

        return decodedValue.toString();
    }
    
    // Decrypts a Base64 value with a key taken from the full digest of the given key.
    private static String decryptWithDigest(String encryptedValue, String encryptionKey) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] hashedKey = messageDigest.digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
            // The whole digest is the key here, so the key length equals the digest length.
            SecretKeySpec keySpec = new SecretKeySpec(hashedKey, "");

            Cipher cipher = Cipher.getInstance("");
            // Mode 2 is the value of Cipher.DECRYPT_MODE.
            cipher.init(intConstants[2], keySpec);

            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // On any failure the trace is printed and the method returns null, so that table slot
            // holds null.
            e.printStackTrace();
            return null;
        }
    }
    
    // Decrypts a Base64 DES value; the key is the truncated digest of the given key.
    private static String decryptDes(String encryptedValue, String encryptionKey) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] hashedKey = messageDigest.digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
            // In this class the digest is cut, or zero-padded, to intConstants[11] bytes before it
            // becomes the DES key.
            hashedKey = Arrays.copyOf(hashedKey, intConstants[11]);
            SecretKeySpec keySpec = new SecretKeySpec(hashedKey, "DES");

            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], keySpec);

            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    private static int[] intConstants;
    private static String[] decodedStrings;

    static {
        // initInts must run first, because initStrings and every decoder read intConstants.
        initInts();
        initStrings();
    }
    
    
    private static boolean isLessThan(int a, int b) {
        return (a < b);
    }

    private static void initInts() {
        intConstants = new int[12];
        intConstants[0] = (145+109-114+29 ^ 41+96-91+105) & (153+162-296+153 ^ 117+51-72+50 ^ -1);
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 3;
        intConstants[4] = ~0x4c84 & 0x4df6;
        intConstants[5] = (0x37 ^ 0x58) + (0x11 ^ 0x61) - (28 + 68 - -20 + 66) + (93 + 106 - 135 + 95);
        intConstants[6] = 0x44 ^ 0x1b ^ (0x03 ^ 0x4a);
        intConstants[7] = 0x9A ^ 0x9E;
        intConstants[8] = 0x88 ^ 0x8D;
        intConstants[9] = 0xF9 ^ 0xA9 ^ (0x70 ^ 0x26);
        intConstants[10] = 0x78 ^ 0x7F;
        intConstants[11] = 154+168-156+14 ^ 165+80-140+83;
    }
    
    private static void initStrings() {
        // The table length is intConstants[10]. Only seven slots are written below, and any slot
        // left unwritten stays null.
        decodedStrings = new String[intConstants[10]];

        decodedStrings[intConstants[0]] = decryptDes("", "");
        decodedStrings[intConstants[1]] = decryptWithDigest("", "");
        decodedStrings[intConstants[2]] = decryptDes("", "");
        decodedStrings[intConstants[3]] = xorDecode("", "");
        decodedStrings[intConstants[7]] = decryptWithDigest("", "");
        decodedStrings[intConstants[8]] = decryptDes("", "");
        decodedStrings[intConstants[9]] = decryptDes("", "");
    }
	
	/**
	 * Exception is declared because setPage reports a missing or unreadable file by throwing.
	 */
	public LicensePanel(Labels labels) throws Exception {
        setLayout(new BorderLayout());
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(intConstants[0] != 0);
        editorPane.setBackground(Color.WHITE);
        // The content type decides which editor kit parses the loaded file.
        editorPane.setContentType(decodedStrings[intConstants[0]]);
        // The language code from MainView is appended after a fixed prefix string.
        String currLang = new StringBuilder(decodedStrings[intConstants[1]]).append(MainView.getCurrLanguage()).toString();
        // The path is built as a leading piece, then the prefix, the language, and a trailing
        // piece. For language "it" that gives leading piece + prefix + "it" + trailing piece. A
        // relative result resolves against the working directory.
        File licenseFile = new File(new StringBuilder(decodedStrings[intConstants[2]]).append(currLang).append(decodedStrings[intConstants[3]]).toString());
        // The file is loaded through a file: URL made from the File.
        editorPane.setPage(licenseFile.toURI().toURL());
        JScrollPane scrollPane = new JScrollPane();
        // intConstants[4] and intConstants[5] give the preferred width and height.
        scrollPane.setPreferredSize(new Dimension(intConstants[4], intConstants[5]));
        // intConstants[6] must be one of the JScrollPane vertical scroll bar policy constants.
        scrollPane.setVerticalScrollBarPolicy(intConstants[6]);
        // Adding the pane to the viewport makes it the scrolled view.
        scrollPane.getViewport().add(editorPane);
        add(scrollPane, decodedStrings[intConstants[7]]);
        doNotShowAgainCheckBox = new JCheckBox(labels.getLabel(decodedStrings[intConstants[8]]));
        // Alignment 2 is the value of FlowLayout.RIGHT, so the checkbox sits at the right edge of
        // its row.
        FlowLayout flowLayout = new FlowLayout(intConstants[2]);
        JPanel checkBoxPanel = new JPanel(flowLayout);
        checkBoxPanel.add(doNotShowAgainCheckBox);
        add(checkBoxPanel, decodedStrings[intConstants[9]]);
    }

    /**
     * Reports the checkbox state at the time of the call. Nothing here listens for changes.
     */
    public boolean isDoNotShowAgainSelected() {
        return doNotShowAgainCheckBox.isSelected();
    }

}
