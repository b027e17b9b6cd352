/*
 * Runs one database statement and logs whether it succeeded, with the statement, both log messages
 * and the values of VERSIONE and UPDATE_DB_VERSION decoded into strings when the class loads. The
 * static initializer builds intTable, fills five entries, then copies entries 3 and 4 into the two
 * constants. install() executes entry 0 and then passes entry 1 to logUpDateOK, or entry 2 to
 * logUpDateKO if any step throws.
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

public class DataBaseScript_5_0_1 {
	public static final String VERSIONE;
	private static int[] intTable;

	/**
	 * Entry [5] sizes strings, entry [6] (8) sets the DES key length, and entry [2] is the cipher
	 * mode.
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

	private static void initStrings() {
		strings = new String[intTable[5]];
		strings[intTable[0]] = decryptWithDigestKey(
				"",
				"");
		strings[intTable[1]] = decryptDes("", "");
		strings[intTable[2]] = decryptDes("", "");
		strings[intTable[3]] = decryptWithDigestKey("", "");
		strings[intTable[4]] = decryptWithDigestKey("",
				"");
	}

	private static String[] strings;

	/**
	 * Truncates the digest of the key text to 8 bytes for DES, then Base64-decodes and decrypts.
	 * Any exception yields null after its stack trace is printed.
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
	 * Uses the full digest as the key and takes the cipher algorithm from its own arguments,
	 * returning null on any failure.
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

	/**
	 * Failures are logged rather than rethrown, so SQLException reaches the caller only from
	 * close().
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
		initIntTable();
		initStrings();
		VERSIONE = strings[intTable[3]];
		UPDATE_DB_VERSION = strings[intTable[4]];
	}

	/**
	 * Assigning this field in the static block above its declaration is legal, because the block
	 * writes the simple name and never reads it.
	 */
	protected static final String UPDATE_DB_VERSION;
}
