/*
 * Static helpers for the view. They open a donation web page chosen by the current UI language,
 * read the user name from a system property, read the computer name from environment variables,
 * and show a warning dialog whose text comes from Labels. Every literal these helpers use comes
 * from stringTable, which the static initializer fills once through three decoding routines.
 * intConstants must be set up before stringTable, because the decoders and every table index read
 * it. VERSIONE is read from the finished table last.
 */
package quabefen.view.utils;

import quabefen.view.MainView;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;

public class UtilityMessage {
	
	/**
	 * Assigned only in the static block, from table entry 15, so it is ready once the class has
	 * loaded.
	 */
	public static final String VERSIONE;
	
	/* apre il sito internet per donazioni */
	public static void openLinkDona() throws Exception {

		 // The language segment defaults to entry 10. Any language other than the one in entry 11
		 // becomes the language code followed by the suffix in entry 12. The URL is entry 13 +
		 // segment + entry 14. Desktop.browse throws when the platform cannot browse, and the
		 // declared Exception passes that to the caller.
		 final String ln = MainView.getCurrLanguage();
		 String lang = stringTable[intConstants[10]];
		 if(!stringTable[intConstants[11]].equals(ln)) {
			 lang = ln + stringTable[intConstants[12]];
		 }
		 String URL_PAGE = stringTable[intConstants[13]] + lang + stringTable[intConstants[14]];
		 Desktop.getDesktop().browse(new URI(URL_PAGE));
	}
	
	public static String getUserName() {
		// Returns null when the property named by entry 9 is not set.
		String userName = System.getProperty(stringTable[intConstants[9]]);
		return userName;
	}
	
	public static String getComputerName() {
        Map<String, String> env = System.getenv();
        // Checks for the variable in entry 4 and then reads entry 5. If that is absent, it checks
        // entry 6 and reads entry 7. When neither key exists, the fixed fallback in entry 8 is
        // returned.
        if (env.containsKey(stringTable[intConstants[4]]))
            return env.get(stringTable[intConstants[5]]);
        else if (env.containsKey(stringTable[intConstants[6]]))
            return env.get(stringTable[intConstants[7]]);
        else
            return stringTable[intConstants[8]];
    }	
	
	public static void showMessageRequiredUpdate(Labels labels, Component owner) {
		// The label for key entry 0, the separator entry 1 and the label for key entry 2 are
		// joined. The label for entry 3 becomes the title, and owner positions the modal dialog.
		String msg  = labels.getLabel(stringTable[intConstants[0]]) + stringTable[intConstants[1]] + labels.getLabel(stringTable[intConstants[2]]);		
		JOptionPane.showMessageDialog(owner, msg,  labels.getLabel(stringTable[intConstants[3]]), JOptionPane.WARNING_MESSAGE);		
	}
	
	/* array di stringhe */
	private static String[] stringTable;
	
	/**
	 * Holds 0..16 at the same indices, so intConstants[n] == n; stringTable indexes go through it.
	 */
	private static int[] intConstants;
	
	static {
		// Must come first: initStrings sizes the array with intConstants[16] and the decoders
		// index with intConstants.
		initIntConstants();
		initStrings();
		VERSIONE = stringTable[intConstants[15]];
	}
	
	/* decodifica Base64 e applica lo XOR con la chiave */
	private static String decodeXor(String s, String key) {
		byte[] decoded;
		// The Base64 payload is read as UTF-8 text, and each resulting char is XORed with the key
		// char at position j modulo the key length. For example, with a 3-char key the fifth char
		// (j=4) uses key[1].
		decoded = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
		s = new String(decoded, StandardCharsets.UTF_8);
		StringBuilder output = new StringBuilder();
		int j = intConstants[0];
		char[] keyArray = key.toCharArray();
		for (char sChar  : s.toCharArray()) {
			output.append((char) (sChar ^ keyArray[j % keyArray.length]));
			j = j + 1;
		}
		
		return String.valueOf(output);
	}
	
	/**
	 * The key text is hashed with the named digest, and the hash bytes become the cipher key. Mode
	 * intConstants[2] is 2, Cipher.DECRYPT_MODE. Any failure prints the stack trace and yields
	 * null, which then sits in the table slot.
	 */
	private static String decryptValue(String s, String key) {
		try {
			byte[] asBytes0;
			asBytes0 = key.getBytes(StandardCharsets.UTF_8);
			MessageDigest md;
			md = MessageDigest.getInstance("");
			byte[] asBytes;
			asBytes = md.digest(asBytes0);
			SecretKeySpec sks;
			sks = new SecretKeySpec(asBytes, "");
			Cipher c;
			c = Cipher.getInstance("");
			c.init(intConstants[2], sks);
			byte[] decoded;
			decoded = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
			byte[] decrypted;
			decrypted = c.doFinal(decoded);
			
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	private static String decryptDes(String s, String key) {
		try {
			byte[] asBytes0;
			asBytes0 = key.getBytes(StandardCharsets.UTF_8);
			MessageDigest md;
			md = MessageDigest.getInstance("");
			byte[] digest;
			digest = md.digest(asBytes0);
			byte[] asBytes;
			// The digest is cut to 8 bytes, the key length DES requires. Decryption and failure
			// handling match decryptValue.
			asBytes = Arrays.copyOf(digest, intConstants[8]);
			SecretKeySpec sks;
			sks = new SecretKeySpec(asBytes, "DES");
			Cipher c;
			c = Cipher.getInstance("DES");
			c.init(intConstants[2], sks);
			byte[] decoded;
			decoded = Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8));
			byte[] decrypted;
			decrypted = c.doFinal(decoded);
			
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	private static void initStrings() {
		// 16 slots, indices 0..15. Each slot uses one of three decoders, so one failing entry
		// leaves only that slot null.
		stringTable = new String[intConstants[16]];
		stringTable[intConstants[0]] = decodeXor("", "");
		stringTable[intConstants[1]] = decryptValue("", "");
		stringTable[intConstants[2]] = decodeXor("", "");
		stringTable[intConstants[3]] = decryptDes("", "");
		stringTable[intConstants[4]] = decodeXor("", "");
		stringTable[intConstants[5]] = decryptValue("", "");
		stringTable[intConstants[6]] = decryptValue("", "");
		stringTable[intConstants[7]] = decodeXor("", "");
		stringTable[intConstants[8]] = decryptValue("", "");
		stringTable[intConstants[9]] = decryptValue("", "");
		stringTable[intConstants[10]] = decryptDes("", "");
		stringTable[intConstants[11]] = decodeXor("", "");
		stringTable[intConstants[12]] = decryptValue("", "");
		stringTable[intConstants[13]] = decodeXor("", "");
		stringTable[intConstants[14]] = decodeXor("", "");
		stringTable[intConstants[15]] = decodeXor("", "");
	}
	
	private static void initIntConstants() {
		intConstants = new int[17];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = 2;
		intConstants[3] = 3;
		intConstants[4] = 4;
		intConstants[5] = 5;
		intConstants[6] = 6;
		intConstants[7] = 7;
		intConstants[8] = 8;
		intConstants[9] = 9;
		intConstants[10] = 10;
		intConstants[11] = 11;
		intConstants[12] = 12;
		intConstants[13] = 13;
		intConstants[14] = 14;
		intConstants[15] = 15;
		intConstants[16] = 16;
	}
}
