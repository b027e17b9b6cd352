/*
 * Applies four database statements in sequence and logs the outcome, drawing each statement and
 * message from a strings array that is decoded once at class load. The static initializer builds
 * intTable, fills eleven strings through the three decoding helpers, and copies entries 6 to 10
 * into CREATE_TABLE_LOCATORE, ALTER_TABLE_LOCAZIONI_1, ALTER_TABLE_LOCAZIONI_2, UPDATE_DB_VERSION
 * and VERSIONE. install() executes entries 0 to 3 on one Statement and then passes entry 4 to
 * logUpDateOK. If any step throws, the remaining statements are skipped and entry 5 goes to
 * logUpDateKO.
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

public class DataBaseScript_5_0_0 {
	public static final String VERSIONE;
	protected static final String CREATE_TABLE_LOCATORE;
	protected static final String ALTER_TABLE_LOCAZIONI_1;
	protected static final String ALTER_TABLE_LOCAZIONI_2;
	protected static final String UPDATE_DB_VERSION;
	private static int[] intTable;

	private static boolean lessThan(int i, int i2) {
		return i < i2;
	}

	/**
	 * Each entry equals its index. Entry 8 also sets the DES key length, and entry 11 sets the
	 * size of strings.
	 */
	private static void initIntTable() {
		intTable = new int[12];
		intTable[0] = 0;
		intTable[1] = 1;
		intTable[2] = 2;
		intTable[3] = 3;
		intTable[4] = 4;
		intTable[5] = 5;
		intTable[6] = 6;
		intTable[7] = 7;
		intTable[8] = 8;
		intTable[9] = 9;
		intTable[10] = 10;
		intTable[11] = 11;
	}

	/**
	 * The statements run in fixed order. For example, if the third one throws, the fourth never
	 * runs and only logUpDateKO is called. Any exception here is caught, so only close() in
	 * finally can throw SQLException to the caller.
	 */
	public static void install() throws SQLException {
		Connection con = null;
		try {
			con = DataBaseManager.getConnection();
			Statement st = con.createStatement();
			st.execute(strings[intTable[0]]);
			st.execute(strings[intTable[1]]);
			st.execute(strings[intTable[2]]);
			st.execute(strings[intTable[3]]);
			DataBaseManager.logUpDateOK(strings[intTable[4]]);
		} catch (Exception e) {
			DataBaseManager.logUpDateKO(strings[intTable[5]]);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Although it is declared after install(), the array is filled by the static initializer,
	 * which runs before any static method is called.
	 */
	private static String[] strings;

	static {
		initIntTable();
		initStrings();
		// intTable must be built before initStrings runs, because every index and the array length
		// come from it.
		ALTER_TABLE_LOCAZIONI_2 = strings[intTable[6]];
		CREATE_TABLE_LOCATORE = strings[intTable[7]];
		ALTER_TABLE_LOCAZIONI_1 = strings[intTable[8]];
		UPDATE_DB_VERSION = strings[intTable[9]];
		VERSIONE = strings[intTable[10]];
	}

	/**
	 * Truncates the digest to intTable[8], which is 8 bytes, to fit DES, then Base64-decodes and
	 * decrypts. On any exception it prints the stack trace and returns null.
	 */
	private static String decryptDes(String encrypted, String key) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					Arrays.copyOf(
							MessageDigest.getInstance("")
									.digest(key.getBytes(StandardCharsets.UTF_8)),
							intTable[8]),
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
	 * Uses the whole digest as the key and takes the cipher algorithm from its own arguments. On
	 * failure it prints the stack trace and returns null.
	 */
	private static String decryptWithDigestKey(String encrypted, String key) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("")
							.digest(key.getBytes(StandardCharsets.UTF_8)),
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

	/**
	 * Entries 0 to 3 are executed by install(), entries 4 and 5 are passed to the log calls, and
	 * entries 6 to 10 feed the constants.
	 */
	private static void initStrings() {
		strings = new String[intTable[11]];
		strings[intTable[0]] = decryptWithDigestKey("",
				"");
		strings[intTable[1]] = decryptWithDigestKey("",
				"");
		strings[intTable[2]] = decryptWithDigestKey("",
				"");
		strings[intTable[3]] = xorDecode("",
				"");
		strings[intTable[4]] = decryptDes("", "");
		strings[intTable[5]] = decryptWithDigestKey("", "");
		strings[intTable[6]] = decryptWithDigestKey("",
				"");
		strings[intTable[7]] = decryptWithDigestKey("",
				"");
		strings[intTable[8]] = xorDecode("",
				"");
		strings[intTable[9]] = decryptDes("",
				"");
		strings[intTable[10]] = decryptDes("", "");
	}

	// Decodes Base64 text and XORs it with the key, cycling through the key's characters.
	private static String xorDecode(String encoded, String keyText) {
		// The Base64 bytes are read as UTF-8 text before the XOR, so each char, not each byte, is
		// combined with the key char at index b modulo the key length.
		String decoded2 = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		char[] key = keyText.toCharArray();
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
}
