/*
 * Applies one database upgrade step. The static initializer turns seven stored strings into plain
 * text once, when the class loads. install() then runs two of them as statements on a connection
 * from DataBaseManager and passes one of two others to DataBaseManager's success or failure log.
 * The three protected constants give other classes in the package three of the decoded values, so
 * reading any of them also triggers the decoding.
 */
package quabefen.database;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataBaseScript_3_1_0 {
	
	protected static final String VERSIONE;
	protected static final String CREATE_TABLE_SECURCODE;
	protected static final String DROP_TABLE_SECURCODE;
	// statements and log messages, stored encoded and decoded when the class loads
	private static String[] decodedStrings;
	
	static {
		// Slots 0 and 1 are the statements install() runs, slots 2 and 3 its success and failure
		// log texts, and slots 4 to 6 feed the constants.
		decodedStrings = new String[7];
		decodedStrings[0] = xorDecode("", "");
		// desDecrypt and cipherDecrypt return null when they fail, so a failed decode leaves null
		// in its slot instead of stopping class loading.
		decodedStrings[1] = desDecrypt("", "");
		decodedStrings[2] = cipherDecrypt("", "");
		decodedStrings[3] = cipherDecrypt("", "");
		decodedStrings[4] = cipherDecrypt("", "");
		decodedStrings[5] = xorDecode("", "");
		decodedStrings[6] = desDecrypt("", "");
		CREATE_TABLE_SECURCODE = decodedStrings[4];
		DROP_TABLE_SECURCODE = decodedStrings[5];
		VERSIONE = decodedStrings[6];
	}
	
	/**
	 * Exceptions from getting the connection, running either statement or logging success are
	 * caught and turned into a failure log entry instead of being rethrown.
	 */
	public static void install() throws SQLException {
		Connection conn = null;
		try {
			conn = DataBaseManager.getConnection();
			Statement stat = conn.createStatement();
			stat.execute(decodedStrings[0]);
			// Runs only after slot 0 succeeds; if slot 0 throws, this statement is skipped and no
			// success is logged.
			stat.execute(decodedStrings[1]);
			DataBaseManager.logUpDateOK(decodedStrings[2]);
		} catch (Exception e) {
			DataBaseManager.logUpDateKO(decodedStrings[3]);
		} finally {
			// conn is still null when getConnection throws, and this check keeps cleanup from
			// dereferencing it.
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	// Base64-decodes the text, then XORs it with the repeating key
	private static String xorDecode(String encoded, String key) {
	    // The Base64 bytes are read back as UTF-8 text first, so the XOR below works on Java
	    // chars, not raw bytes.
	    encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
	          StandardCharsets.UTF_8);
	    StringBuilder result = new StringBuilder();
	    char[] keyChars = key.toCharArray();
	    int keyIndex = 0;
	      for (char c : encoded.toCharArray()) {
	        // The key repeats by index modulo its length; with key "ab", positions 0, 1, 2 and 3
	        // use a, b, a and b (3 % 2 = 1).
	        result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
	        keyIndex++;
	      }
	      return String.valueOf(result);
	    }
		
	    // key is the first 8 bytes of the password's digest
	    private static String desDecrypt(String encoded, String password) {
	        try {
	        	// Arrays.copyOf keeps the first 8 digest bytes, the key length DES takes.
	        	SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
	                    .digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
	        	Cipher cipher = Cipher.getInstance("DES");
	            cipher.init(Cipher.DECRYPT_MODE, keySpec);
	            return new String(cipher.doFinal(Base64.getDecoder()
	                .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
	          } catch (Exception e) {
	            e.printStackTrace();
	            // The error is only printed, and the caller receives null instead of an exception.
	            return null;
	          }
	    }
		
	    // key is the full digest of the password
	    private static String cipherDecrypt(String encoded, String password) {
	        try {
	        	// The whole digest becomes the key, so the key length equals the digest length.
	        	SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("")
	                    .digest(password.getBytes(StandardCharsets.UTF_8)), "");
	        	Cipher cipher = Cipher.getInstance("");
	            cipher.init(Cipher.DECRYPT_MODE, keySpec);
	            return new String(cipher.doFinal(Base64.getDecoder()
	                .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
	          } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	          }
	    }
}
