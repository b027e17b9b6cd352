/*
 * Holds one schema update as SQL texts that are turned back into plain strings once, when the
 * class loads, and runs them against the database on request. The static block fills the integer
 * table first and the string table second, because every index, array size and cipher mode below
 * is read from the integer table. The named constants are then picked out of the string table.
 * Each stored text goes through one of three decoders: DES with a truncated digest key, a cipher
 * keyed by the full digest, or Base64 plus a repeating-key XOR.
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

public class DataBaseScript_1_1_0 {

	/**
	 * Decoded texts, reached only through indices from intConstants. initSqlStrings fills it once,
	 * and install and the named constants share it.
	 */
	private static String[] sqlStrings;
	protected static final String VERSIONE;
	protected static final String ALTER_TABLE_MUTUI_1;
	protected static final String ALTER_TABLE_MUTUI_2;
	protected static final String ALTER_TABLE_IMMOBILI_1;
	protected static final String ALTER_TABLE_IMMOBILI_2;
	protected static final String UPDATE_TABLE_IMMOBILI_1;
	protected static final String UPDATE_TABLE_IMMOBILI_2;
	/**
	 * Table of indices, array sizes and the cipher mode, read by every other static member of this
	 * class.
	 */
	private static int[] intConstants;

	static {
		// Order matters: initSqlStrings and the decoders index into intConstants, so calling them
		// first would throw a NullPointerException and abort class initialization.
		initIntConstants();
		initSqlStrings();
		// Each named constant is an alias of one decoded entry, so it holds null if that entry's
		// cipher decoder failed.
		ALTER_TABLE_MUTUI_2 = sqlStrings[intConstants[8]];
		UPDATE_TABLE_IMMOBILI_1 = sqlStrings[intConstants[9]];
		ALTER_TABLE_IMMOBILI_1 = sqlStrings[intConstants[10]];
		VERSIONE = sqlStrings[intConstants[11]];
		ALTER_TABLE_IMMOBILI_2 = sqlStrings[intConstants[12]];
		UPDATE_TABLE_IMMOBILI_2 = sqlStrings[intConstants[13]];
		ALTER_TABLE_MUTUI_1 = sqlStrings[intConstants[14]];
	}

	/**
	 * Allocates the table with the length in intConstants[15] and stores one decoder result per
	 * call. The two cipher decoders store null on failure, but decodeXor has no catch, so an
	 * exception there aborts class loading.
	 */
	private static void initSqlStrings() {
		sqlStrings = new String[intConstants[15]];
		sqlStrings[intConstants[0]] = decryptDes("", "");
		sqlStrings[intConstants[1]] = decryptByDigestKey("", "");
		sqlStrings[intConstants[2]] = decodeXor("",
				"");
		sqlStrings[intConstants[3]] = decryptDes("",
				"");
		sqlStrings[intConstants[4]] = decryptByDigestKey("", "");
		sqlStrings[intConstants[5]] = decodeXor("", "");
		sqlStrings[intConstants[6]] = decodeXor("", "");
		sqlStrings[intConstants[7]] = decodeXor("", "");
		sqlStrings[intConstants[8]] = decryptDes("", "");
		sqlStrings[intConstants[9]] = decryptByDigestKey("",
				"");
		sqlStrings[intConstants[10]] = decodeXor("", "");
		sqlStrings[intConstants[11]] = decryptByDigestKey("", "");
		sqlStrings[intConstants[12]] = decryptDes("", "");
		sqlStrings[intConstants[13]] = decodeXor("",
				"");
		sqlStrings[intConstants[14]] = decodeXor("", "");
	}

	/**
	 * Hashes key as UTF-8 and keeps the first intConstants[8] bytes of the digest as the DES key.
	 * It then Base64-decodes the input, decrypts it and reads the plain bytes as UTF-8. Any
	 * exception, from an unknown algorithm to bad padding, is printed and becomes a null result.
	 */
	private static String decryptDes(String encryptedText, String key) {
		try {
			// Hash della chiave e utilizzo solo dei primi 8 byte per la chiave DES
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			keyBytes = Arrays.copyOf(keyBytes, intConstants[8]); // Utilizzo solo i primi 8 byte per la chiave DES

			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			// intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(intConstants[2], secretKey);
			byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private static boolean isLess(int a, int b) {
		return a < b;
	}

	/**
	 * Runs the statements at intConstants[0] to intConstants[5] in that order on a single
	 * Statement, then logs the success text. The first failure skips the remaining statements and
	 * logs the failure text instead, and the exception is not rethrown. The connection is closed
	 * in finally, so a failing close can still surface as the declared SQLException.
	 */
	public static void install() throws SQLException {
		Connection con = null;

		try {
			con = DataBaseManager.getConnection();
			Statement st = con.createStatement();
			st.execute(sqlStrings[intConstants[0]]);
			st.execute(sqlStrings[intConstants[1]]);
			st.execute(sqlStrings[intConstants[2]]);
			st.execute(sqlStrings[intConstants[3]]);
			st.execute(sqlStrings[intConstants[4]]);
			st.execute(sqlStrings[intConstants[5]]);
			DataBaseManager.logUpDateOK(sqlStrings[intConstants[6]]);
		} catch (Exception exc) {
			DataBaseManager.logUpDateKO(sqlStrings[intConstants[7]]);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Works like decryptDes, but the whole digest becomes the key, so the key is as long as the
	 * chosen hash's output. On any failure it prints the stack trace and returns null.
	 */
	private static String decryptByDigestKey(String encryptedText, String key) {
		try {
			// Hash the key
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));

			// Create a secret key from the hashed bytes
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");

			// Create a cipher instance for decryption
			Cipher cipher = Cipher.getInstance("");

			// Initialize the cipher in decryption mode
			cipher.init(intConstants[2], secretKey);

			// Decode and decrypt the string
			byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));

			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Base64-decodes the input, reads it as UTF-8 and XORs each resulting char with the key's
	 * chars in a repeating cycle. For example, with key "ab" and four chars, key positions 0, 1,
	 * 0, 1 are used. The key must be non-empty whenever the decoded text is not, because its
	 * length is the modulo divisor. Bad Base64 throws straight to the caller.
	 */
	private static String decodeXor(String encodedText, String key) {
		// Decodifica il testo da Base64
		encodedText = new String(Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decodedText = new StringBuilder();
		char[] keyArray = key.toCharArray();
		int keyIndex = intConstants[0];

		// XOR tra testo e chiave
		char[] chars = encodedText.toCharArray();
		int length = chars.length;

		for (int i = intConstants[0]; isLess(i, length); ++i) {
			char encodedChar = chars[i];
			decodedText.append((char) (encodedChar ^ keyArray[keyIndex % keyArray.length]));
			++keyIndex;
		}

		return String.valueOf(decodedText);
	}

	/**
	 * Every entry is a constant expression. Where + and - appear next to ^, the additions bind
	 * first, so each side is summed before the XOR. The size 16 covers the highest index read,
	 * which is 15.
	 */
	private static void initIntConstants() {
		intConstants = new int[16];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = 2;
		intConstants[3] = 3;
		intConstants[4] = 32 + 135 - 20 + 0 ^ 45 + 25 - -69 + 12;
		intConstants[5] = 91 ^ 94;
		intConstants[6] = 8 + 48 - -4 + 110 ^ 74 + 101 - 80 + 77;
		intConstants[7] = 181 ^ 178;
		intConstants[8] = 79 ^ 71;
		intConstants[9] = 137 + 111 - 114 + 31 ^ 67 + 96 - 153 + 162;
		intConstants[10] = 14 ^ 4;
		intConstants[11] = 15 ^ 108 ^ 76 ^ 36;
		intConstants[12] = 104 ^ 100;
		intConstants[13] = 4 ^ 9;
		intConstants[14] = 134 ^ 136;
		intConstants[15] = 25 ^ 63 ^ 140 ^ 165;
	}
}
