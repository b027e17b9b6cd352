/*
 * Applies one database update statement and logs its outcome, with the SQL and the log text held
 * in a static strings array that is filled once when the class loads. The static initializer first
 * builds intTable, whose entries serve as array indexes, as the array length and as the DES key
 * length. It then fills strings through the three decoding helpers and copies two entries into
 * VERSIONE and UPDATE_DB_VERSION. install() executes strings[0] on a connection from
 * DataBaseManager, then passes strings[1] to logUpDateOK, or strings[2] to logUpDateKO if any step
 * throws.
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

public class DataBaseScript_4_8_1 {
	public static final String VERSIONE;
	private static int[] intTable;
	private static String[] strings;
	protected static final String UPDATE_DB_VERSION;

	/**
	 * Hashes the key text's UTF-8 bytes and truncates the digest to intTable[6], which is 8 bytes,
	 * to form the DES key, then Base64-decodes the input and decrypts it. Any exception prints its
	 * stack trace and returns null, so a failed entry leaves null in strings instead of stopping
	 * class loading.
	 */
	private static String decryptDes(String encrypted, String key) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("")
							.digest(key.getBytes(StandardCharsets.UTF_8)), intTable[6]),
					"DES");
			Cipher cipher = Cipher.getInstance("DES");
			// intTable[2] is Cipher.DECRYPT_MODE
			cipher.init(intTable[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Each entry equals its index except [6], which is 8. Entry [5] sizes strings, and [2] doubles
	 * as the cipher mode.
	 */
	private static void initIntTable() {
		intTable = new int[7];
		intTable[0] = 0;
		intTable[1] = 1;
		intTable[2] = 2;
		intTable[3] = 3;
		intTable[4] = 4;
		intTable[5] = 5;
		intTable[6] = 8;
	}

	/**
	 * Serves as the loop test in xorDecode.
	 */
	private static boolean lessThan(int i, int i2) {
		return i < i2;
	}

	/**
	 * Exceptions from getting the connection or running the statement are caught and reported
	 * through logUpDateKO, not rethrown, so callers see SQLException only from close().
	 */
	public static void install() throws SQLException {
		Connection con = null;
		try {
			con = DataBaseManager.getConnection();
			Statement st = con.createStatement();
			st.execute(strings[intTable[0]]);
			DataBaseManager.logUpDateOK(strings[intTable[1]]);
		} catch (Exception e) {
			DataBaseManager.logUpDateKO(strings[intTable[2]]);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	static {
		// Order matters: initStrings reads every index from intTable, and the two final fields
		// read entries that initStrings has just written.
		initIntTable();
		initStrings();
		VERSIONE = strings[intTable[3]];
		UPDATE_DB_VERSION = strings[intTable[4]];
	}

	/**
	 * Fills indexes 0 to 4. Entry 0 is executed by install(), entries 1 and 2 go to logUpDateOK
	 * and logUpDateKO, and entries 3 and 4 become VERSIONE and UPDATE_DB_VERSION.
	 */
	private static void initStrings() {
		strings = new String[intTable[5]];
		strings[intTable[0]] = decryptDes(
				"",
				"");
		strings[intTable[1]] = decryptWithDigestKey("", "");
		strings[intTable[2]] = decryptWithDigestKey("", "");
		strings[intTable[3]] = decryptDes(
				"",
				"");
		strings[intTable[4]] = xorDecode("",
				"");
	}

	// Decodes Base64 text and XORs it with the key, cycling through the key's characters.
	private static String xorDecode(String encoded, String keyText) {
		String decoded2 = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] key = keyText.toCharArray();
		// b advances once per character, so the key index wraps around: with a 3-char key,
		// characters 0, 1, 2 and 3 use key chars 0, 1, 2 and 0.
		int b = intTable[0];
		char[] arr = decoded2.toCharArray();
		int len = arr.length;
		for (int i4 = intTable[0]; lessThan(i4, len); i4++) {
			char c = arr[i4];
			sb.append((char) (c ^ key[b % key.length]));
			b++;
		}
		return String.valueOf(sb);
	}

	/**
	 * Follows the same steps as decryptDes, but it uses the whole digest as the key and leaves the
	 * cipher algorithm to its own arguments instead of fixing it to DES. Failures likewise print a
	 * stack trace and return null.
	 */
	private static String decryptWithDigestKey(String encrypted, String key) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),
					"");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intTable[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
