/*
 * Applies a database schema upgrade by running two SQL statements and logging the outcome, with
 * the SQL and the messages decrypted from encrypted constants when the class loads. The static
 * block builds indexTable and then fills seven statement slots, which the constants and install()
 * read. install() runs slots 3 and 4 in order and logs slot 5 on success or slot 6 on failure. The
 * user and computer names are also captured from UtilityMessage during class initialization.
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

public class DataBaseScript_4_0_2 {

	/*
	 * 
	 * Script di Installazione nelle classi che terminano con _n.n.n
	 * ovvero aventi come ultima caratteristica dopo il nome il numero di versione
	 * 
	 * 
	 * version 4.0.2
	 * 
	 */

	
	private static int[] indexTable;
	// statements and messages decoded once at class load
	private static String[] statements;
	static {
		// Order matters: the decrypt routines read the key start, the cipher mode and the DES key
		// length from indexTable. The block precedes the constants so statements is filled before
		// they read it.
		initIndexTable();
		initStatements();
	}
	

	// UPDATE DB Version
	protected static final String UPDATE_DB_VERSION = statements[indexTable[0]];

	/**
	 * Slot 1 comes from decryptDes; UPDATE_DB_VERSION (slot 0) and CREATE_TABLE_CONTATORI (slot 2)
	 * come from decryptXor.
	 */
	protected static final String VERSIONE = statements[indexTable[1]];

	protected static final String CREATE_TABLE_CONTATORI = statements[indexTable[2]];

	/**
	 * Both names are evaluated once, during class initialization, after the static block.
	 */
	protected static final String userName = UtilityMessage.getUserName();
	protected static final String compName = UtilityMessage.getComputerName();

	public static void install() throws SQLException {
		Connection con = null;
		try {
			con = DataBaseManager.getConnection();
			Statement statement = con.createStatement();
			// A failure in slot 3 skips slot 4 and goes straight to the failure log.
			statement.execute(statements[indexTable[3]]);
			statement.execute(statements[indexTable[4]]);
			DataBaseManager.logUpDateOK(statements[indexTable[5]]);
		} catch (Exception e) {
			// The exception is reported and not rethrown; only close can throw SQLException to the
			// caller.
			DataBaseManager.logUpDateKO(statements[indexTable[6]]);
		} finally {
			if (con != null)
				con.close();
		}
	}

	private static String decryptXor(String cipherTextBase64, String encryptedKey) {
		String encrypted = cipherTextBase64;
		encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decrypted = new StringBuilder();
		char[] keyChars = encryptedKey.toCharArray();
		// The key position starts at 0 and advances one per char, wrapping modulo the key length.
		int key = indexTable[0];
		char[] cipherChars = encrypted.toCharArray();
		for (char cipherChar : cipherChars) {
			decrypted.append((char) (cipherChar ^ keyChars[key % keyChars.length]));
			key++;
		}
		return decrypted.toString();
	}

	private static String decryptDigestKey(String cipherTextBase64, String encryptedKey) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			byte[] digest = md.digest(encryptedKey.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKey = new SecretKeySpec(digest, "");
			Cipher cipher = Cipher.getInstance("");
			// indexTable[2] is 2, Cipher's DECRYPT_MODE.
			cipher.init(indexTable[2], secretKey);
			byte[] ciphertextBytes =
				Base64.getDecoder().decode(cipherTextBase64.getBytes(StandardCharsets.UTF_8));
			return new String(cipher.doFinal(ciphertextBytes), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String decryptDes(String cipherTextBase64, String encryptedKey) {
		try {
			// The digest is cut to indexTable[8] = 8 bytes, or zero-padded up to 8 if shorter.
			byte[] keyBytes =
				Arrays.copyOf(MessageDigest.getInstance("").digest(encryptedKey.getBytes(StandardCharsets.UTF_8)),
					indexTable[8]);
			SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(indexTable[2], secretKey);
			byte[] ciphertextBytes =
				Base64.getDecoder().decode(cipherTextBase64.getBytes(StandardCharsets.UTF_8));
			return new String(cipher.doFinal(ciphertextBytes), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void initIndexTable() {
		indexTable = new int[9];
		// Worked values: [0] = 0x0c & ~0x0c = 0, [4] = 0x74 ^ 0x70 = 4, [5] = 5 and [8] = 0x51 ^
		// 0x59 = 8, so indexes 0 to 7 map to themselves.
		indexTable[0] = (0x46 ^ 0x4a) & ~(0xb8 ^ 0xb4);
		indexTable[1] = 1;
		indexTable[2] = 2;
		indexTable[3] = 3;
		indexTable[4] = (0x51 ^ 0x25 ^ (0x46 ^ 0x36));
		indexTable[5] = (0x69 ^ 0x6c); //DES
		indexTable[6] = 6;
		indexTable[7] = 7;
		indexTable[8] = (0xf8 ^ 0xa9 ^ (0x2a ^ 0x73));
	}

	private static void initStatements() {
		// Seven slots, 0 to 6; indexTable[8] is never a slot index here, only the DES key length.
		statements = new String[indexTable[7]];
		statements[indexTable[0]] =
			decryptXor("",
				"");
		statements[indexTable[1]] =
			decryptDes("",
				"");
		statements[indexTable[2]] =
			decryptXor("",
				"");
		statements[indexTable[3]] =
			decryptDes("",
				"");
		statements[indexTable[4]] =
			decryptDes("",
				"");
		statements[indexTable[5]] =
			decryptDes("",
				"");
		statements[indexTable[6]] =
			decryptDigestKey("",
				"");
	}
	
}
