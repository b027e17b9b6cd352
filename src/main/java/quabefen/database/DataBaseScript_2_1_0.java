/*
 * Holds a second schema update with the same load-time decoding. The static block fills the
 * integer table, decodes eight strings into sqlStrings through the three decoders and aliases four
 * of them as named constants. install runs two statements over one connection, then logs success
 * or failure with two more decoded entries.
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

public class DataBaseScript_2_1_0 {

	/**
	 * Must be filled first, because initSqlStrings, the decoders and install all index through it.
	 */
	private static int[] intConstants;
	private static String[] sqlStrings;
	protected static final String VERSIONE;
	protected static final String INSERT_SECURCODE;
	protected static final String UNLOCK_FOR_TEST;
	protected static final String CREATE_TABLE_SECURCODE;

	static {
		// This call must come before initSqlStrings, which reads intConstants[8] for its array
		// size.
		initIntConstants();
		initSqlStrings();
		// These aliases hold null wherever a cipher decoder failed for that entry.
		VERSIONE = sqlStrings[intConstants[4]];
		INSERT_SECURCODE = sqlStrings[intConstants[5]];
		UNLOCK_FOR_TEST = sqlStrings[intConstants[6]];
		CREATE_TABLE_SECURCODE = sqlStrings[intConstants[7]];
	}

	/**
	 * Uses the full digest of key as the cipher key, decrypts the Base64-decoded input and reads
	 * the result as UTF-8. Any exception is printed and yields null.
	 */
	private static String decryptByDigestKey(String encryptedText, String key) {
		try {
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));

			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "");

			Cipher cipher = Cipher.getInstance("");

			cipher.init(intConstants[2], secretKey);

			byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));

			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * XORs each char of the Base64-decoded UTF-8 text with the key chars, cycling through the key.
	 * The key must be non-empty for non-empty text, and there is no catch, so bad input throws out
	 * of class loading.
	 */
	private static String decodeXor(String encodedText, String key) {
		encodedText = new String(Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		StringBuilder decodedText = new StringBuilder();
		char[] keyArray = key.toCharArray();
		int keyIndex = intConstants[0];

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
	 * The array length comes from intConstants[8], the same entry decryptDes uses as its key
	 * length, so changing it affects both.
	 */
	private static void initSqlStrings() {
		sqlStrings = new String[intConstants[8]];
		sqlStrings[intConstants[0]] = decryptByDigestKey("",
				"");
		sqlStrings[intConstants[1]] = decryptByDigestKey("",
				"");
		sqlStrings[intConstants[2]] = decryptDes("", "");
		sqlStrings[intConstants[3]] = decodeXor("", "");
		sqlStrings[intConstants[4]] = decodeXor("", "");
		sqlStrings[intConstants[5]] = decryptDes("",
				"");
		sqlStrings[intConstants[6]] = decodeXor("",
				"");
		sqlStrings[intConstants[7]] = decryptByDigestKey("",
				"");
	}

	private static boolean isLess(int a, int b) {
		return a < b;
	}

	/**
	 * Runs the entries at intConstants[0] and intConstants[1] in order. A failure skips the rest,
	 * logs the entry at intConstants[3] and is not rethrown, while close in finally may still
	 * throw SQLException.
	 */
	public static void install() throws SQLException {
		Connection con = null;

		try {
			con = DataBaseManager.getConnection();
			Statement st = con.createStatement();
			st.execute(sqlStrings[intConstants[0]]);
			st.execute(sqlStrings[intConstants[1]]);
			DataBaseManager.logUpDateOK(sqlStrings[intConstants[2]]);
		} catch (Exception exc) {
			DataBaseManager.logUpDateKO(sqlStrings[intConstants[3]]);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	/**
	 * Keeps the first intConstants[8] digest bytes as the DES key, then decrypts in mode 2
	 * (Cipher.DECRYPT_MODE). It returns null on any exception.
	 */
	private static String decryptDes(String encryptedText, String key) {
		try {
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] keyBytes = sha.digest(key.getBytes(StandardCharsets.UTF_8));
			keyBytes = Arrays.copyOf(keyBytes, intConstants[8]);

			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(intConstants[2], secretKey);
			byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * The size 9 covers indices 0 to 8. The sums on each side of ^ are evaluated before the XOR.
	 */
	private static void initIntConstants() {
		intConstants = new int[9];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = 2;
		intConstants[3] = 3;
		intConstants[4] = 57 ^ 61;
		intConstants[5] = 163 ^ 166;
		intConstants[6] = 112 ^ 118;
		intConstants[7] = 123 ^ 124;
		intConstants[8] = 87 + 39 - 1 + 39 ^ 108 + 64 - 100 + 100;
	}
}
