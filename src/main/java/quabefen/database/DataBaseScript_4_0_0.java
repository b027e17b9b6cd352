/*
 * Applies a later database upgrade step that writes the local computer name and user name into the
 * database. The static initializer decodes ten strings and builds INSERT_DATA_BASE_INFO by placing
 * both names between three decoded fragments. install() runs slot 6, that insert and slot 7 in
 * order on one DataBaseManager connection, then logs success with slot 8 or failure with slot 9.
 * The decoding helpers work the same way as those in DataBaseScript_3_1_0.
 */
package quabefen.database;

import quabefen.view.utils.UtilityMessage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataBaseScript_4_0_0 {
	
	protected static final String UPDATE_DB_VERSION;
	protected static final String INSERT_DATA_BASE_INFO;
	protected static final String CREATE_TABLE_DATA_BASE_INFO;
	protected static final String VERSIONE;
	protected static final String userName;
	protected static final String compName;
	// statements and log messages, stored encoded and decoded when the class loads
	private static String[] decodedStrings;
	
	static {
		// Slots 0 to 2 feed the constants, slots 3 to 5 are insert fragments, slots 6 and 7 are
		// the statements install() runs, and slots 8 and 9 are the log texts.
		decodedStrings = new String[10];
		decodedStrings[0] = cipherDecrypt("", "");
		decodedStrings[1] = xorDecode("", "");
		decodedStrings[2] = desDecrypt("", "");
		decodedStrings[3] = cipherDecrypt("", "");
		decodedStrings[4] = xorDecode("", "");
		decodedStrings[5] = cipherDecrypt("", "");
		decodedStrings[6] = desDecrypt("", "");
		decodedStrings[7] = xorDecode("", "");
		decodedStrings[8] = desDecrypt("", "");
		decodedStrings[9] = cipherDecrypt("", "");
		UPDATE_DB_VERSION = decodedStrings[0];
		CREATE_TABLE_DATA_BASE_INFO = decodedStrings[1];
		VERSIONE = decodedStrings[2];
		// Both names are read once at class load, so every later install() in the same JVM inserts
		// the same values.
		userName = UtilityMessage.getUserName();
		compName = UtilityMessage.getComputerName();
		// Order is fragment 3, computer name, fragment 4, user name, fragment 5; with fragments
		// "A", "B", "C" and names "pc" and "me" the result is "ApcBmeC". A null name is appended
		// as the text null, while a null slot 3 makes the StringBuilder constructor throw and
		// class loading fail.
		INSERT_DATA_BASE_INFO = String.valueOf(new StringBuilder(decodedStrings[3])
				.append(compName).append(decodedStrings[4])
				.append(userName).append(decodedStrings[5]));
	}
	
	/**
	 * The three statements stop at the first failure, so slot 7 never runs after a failed insert,
	 * and slot 6 is neither repeated nor undone here; any caught exception leads to the single
	 * slot 9 failure log.
	 */
	public static void install() throws SQLException {
		Connection conn = null;
		try {
			conn = DataBaseManager.getConnection();
			Statement stat = conn.createStatement();
			stat.execute(decodedStrings[6]);
			stat.execute(INSERT_DATA_BASE_INFO);
			stat.execute(decodedStrings[7]);
			DataBaseManager.logUpDateOK(decodedStrings[8]);
		} catch (Exception e) {
			DataBaseManager.logUpDateKO(decodedStrings[9]);
		} finally {
			// conn stays null if getConnection threw, so close is skipped then.
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	// Base64-decodes the text, then XORs it with the repeating key
	private static String xorDecode(String encoded, String key) {
	    encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
	          StandardCharsets.UTF_8);
	    StringBuilder result = new StringBuilder();
	    char[] keyChars = key.toCharArray();
	    int keyIndex = 0;
	      for (char c : encoded.toCharArray()) {
	        // Example: with a three-char key, index 4 uses key char 4 % 3 = 1.
	        result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
	        keyIndex++;
	      }
	      return String.valueOf(result);
	    }
		
	    // key is the first 8 bytes of the password's digest
	    private static String desDecrypt(String encoded, String password) {
	        try {
	        	SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("")
	                    .digest(password.getBytes(StandardCharsets.UTF_8)), 8), "DES");
	        	Cipher cipher = Cipher.getInstance("DES");
	            cipher.init(Cipher.DECRYPT_MODE, keySpec);
	            return new String(cipher.doFinal(Base64.getDecoder()
	                .decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
	          } catch (Exception e) {
	            e.printStackTrace();
	            // Callers get null rather than an exception when decryption fails.
	            return null;
	          }
	    }
		
	    // key is the full digest of the password
	    private static String cipherDecrypt(String encoded, String password) {
	        try {
	        	// No truncation here: the full digest length becomes the key length.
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
