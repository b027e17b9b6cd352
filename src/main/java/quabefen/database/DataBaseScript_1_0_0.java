/*
 * Builds a table of SQL and message strings when the class loads, recovering each from Base64 text
 * with one of three decoders, and exposes some of them as table-creation, alteration and version
 * constants. The static initializer fills the index table first, then the script table, whose size
 * and slots come from that index table, and only then reads the constants. install gets a
 * connection from DataBaseManager, runs a fixed sequence of statements on one Statement, and
 * reports the outcome through DataBaseManager's log methods using strings from the same table.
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

public class DataBaseScript_1_0_0 {
	protected static final String VERSIONE;
	protected static final String CREATE_TABLE_IMMOBILI;
	protected static final String CREATE_TABLE_LOCAZIONI;
	protected static final String CREATE_TABLE_CONDOMINI;
	protected static final String CREATE_TABLE_CONDOMINI_PAGAMENTI;
	protected static final String CREATE_TABLE_LOCAZIONI_PAGAMENTI;
	protected static final String CREATE_TABLE_MUTUI;
	protected static final String ALTER_TABLE_CONDOMINI_1;
	protected static final String ALTER_TABLE_CONDOMINI_PAGAMENTI_1;
	protected static final String ALTER_TABLE_LOCAZIONI_1;
	

	/**
	 * Slot numbers for scripts. Every script lookup goes through this array, and so do the cipher
	 * mode and the DES key length, so it must be filled before any other static step.
	 */
	private static int[] indexes;
	/**
	 * Decoded strings, sized by indexes[17]. A slot holds null when its cipher-based decoder
	 * failed.
	 */
	private static String[] scripts;
	static {
		// initIndexes must run first, because initScripts and all three decoders read indexes.
		initIndexes();
		initScripts();

		CREATE_TABLE_IMMOBILI = scripts[indexes[16]];
		CREATE_TABLE_LOCAZIONI = "";
		CREATE_TABLE_CONDOMINI = scripts[indexes[12]];
		CREATE_TABLE_CONDOMINI_PAGAMENTI = scripts[indexes[13]];
		CREATE_TABLE_LOCAZIONI_PAGAMENTI = scripts[indexes[11]];
		CREATE_TABLE_MUTUI = "";

		ALTER_TABLE_CONDOMINI_1 = scripts[indexes[14]];
		ALTER_TABLE_CONDOMINI_PAGAMENTI_1 = scripts[indexes[10]];
		ALTER_TABLE_LOCAZIONI_1 = scripts[indexes[9]];

		VERSIONE = scripts[indexes[15]];
	}

	/**
	 * Runs the statements below in order on one connection. Any exception, including a failed
	 * execute, is caught and only logged through logUpDateKO, so callers see SQLException only
	 * from closing the connection.
	 */
	public static void install() throws SQLException {
		Connection connection = null;
		try {
			connection = DataBaseManager.getConnection();
			Statement statement = connection.createStatement();
			statement.execute(scripts[indexes[0]]);
			statement.execute("");
			statement.execute("");
			statement.execute(scripts[indexes[1]]);
			statement.execute(scripts[indexes[2]]);
			statement.execute(scripts[indexes[3]]);
			statement.execute(scripts[indexes[4]]);
			statement.execute(scripts[indexes[5]]);
			statement.execute(scripts[indexes[6]]);
			
			// Reached only when every execute above returned without throwing.
			DataBaseManager.logUpDateOK(scripts[indexes[7]]);

		} catch (Exception e) {
			DataBaseManager.logUpDateKO(scripts[indexes[8]]);
		} finally {

			// The connection is null here when getConnection itself threw.
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Each slot is filled by its own decoder, and the order of slots here is separate from the
	 * order in which install runs them.
	 */
	private static void initScripts() {
		scripts = new String[indexes[17]];
		scripts[indexes[0]] = decodeXor("" , "");
		scripts[indexes[1]] = decodeXor("" , "");
		scripts[indexes[2]] = decryptDes("", "");
		scripts[indexes[3]] = decodeXor("" , "");
		scripts[indexes[4]] = decryptDes("", "");
		scripts[indexes[5]] = decryptDes("", "");
		scripts[indexes[6]] = decryptDigestKey("" , 
				"");
		scripts[indexes[7]] = decryptDes("", "");
		scripts[indexes[8]] = decodeXor("" , "");
		scripts[indexes[9]] = decryptDigestKey("", "");
		scripts[indexes[10]] = decryptDigestKey("" 
				,"");
		scripts[indexes[11]] = decodeXor("" , "");
		scripts[indexes[12]] = decodeXor("" , "");
		scripts[indexes[13]] = decodeXor("" , "");
		scripts[indexes[14]] = decryptDigestKey("" 
				,"");
		scripts[indexes[15]] = decryptDes("" 
				, "");
		scripts[indexes[16]] = decryptDigestKey("", "");
	}

	/**
	 * Entries are constant expressions. For example, indexes[2] is the length of a two-space
	 * string, which is 2, and the decryptors pass it to Cipher.init as the decrypt mode.
	 */
	private static void initIndexes() {
		indexes = new int[18];
		indexes[0] = (0xec ^ 0xb6 ^ (0x41 ^ 0x1d)) & (149 + 73 - 84 + 61 ^ 135 + 4 - 1 + 55 ^ -" ".length());
		indexes[1] = " ".length();
		indexes[2] = "  ".length();
		indexes[3] = "   ".length();
		indexes[4] = 0x7d ^ 0x79;
		indexes[5] = 0x88 ^ 0x8d;
		indexes[6] = 0x28 ^ 0x2e;
		indexes[7] = 0x78 ^ 0x4a ^ (0x45 ^ 0x70);
		indexes[8] = 0x18 ^ 0x40 ^ (0x73 ^ 0x23);
		indexes[9] = 0xc8 ^ 0xc2 ^ "   ".length();
		indexes[10] = 0xff ^ 0x8e ^ (0x12 ^ 0x69);
		indexes[11] = 0x6c ^ 0x67;
		indexes[12] = 0x17 ^ 0x1d ^ (0x74 ^ 0x72);
		indexes[13] = 0xa4 ^ 0xa9;
		indexes[14] = 0x76 ^ 0x62 ^ (0x3c ^ 0x26);
		indexes[15] = 0xb5 ^ 0xba;
		indexes[16] = 0x71 ^ 0x61;
		indexes[17] = 0x18 ^ 9;
	}

	/**
	 * Hashes pass and cuts the hash down to indexes[8] bytes to form the DES key. It then
	 * Base64-decodes crypto, decrypts it and reads the result as UTF-8. Any failure prints the
	 * stack trace and returns null.
	 */
	private static String decryptDes(String crypto, String pass) {
		try {
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] key = sha.digest(pass.getBytes(StandardCharsets.UTF_8));
			key = Arrays.copyOf(key, indexes[8]);
			SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(indexes[2], secretKey);
			String decryptDate = new String(cipher.doFinal(Base64.getDecoder().decode(crypto.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
			return decryptDate;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Follows the same path as decryptDes, except that the whole digest is used as the key and the
	 * key and cipher algorithm names are given on their own.
	 */
	private static String decryptDigestKey(String crypto, String pass) {
		try {
			MessageDigest sha = MessageDigest.getInstance("");
			byte[] key = sha.digest(pass.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(key, "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(indexes[2], secretKey);
			String decryptDate = new String(cipher.doFinal(Base64.getDecoder().decode(crypto.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
			return decryptDate;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Base64-decodes crypto to UTF-8 text, then XORs each character with pass, cycling from offset
	 * indexes[0]. For example, with pass "ab" and offset 0, characters 1, 2 and 3 use a, b and a.
	 * Unlike the other decoders, it lets exceptions propagate.
	 */
	private static String decodeXor(String crypto, String pass) {
		crypto = new String(Base64.getDecoder().decode(crypto.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decrypted = new StringBuilder();
		char[] chars = pass.toCharArray();
		int i = indexes[0];
		for (char current: crypto.toCharArray()) {
			decrypted.append((char) (current ^ chars[i++ % chars.length]));
		}
		return decrypted.toString();
	}
}
