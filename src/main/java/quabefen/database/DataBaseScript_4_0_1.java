/*
 * Applies a database schema upgrade by running three SQL statements and logging the outcome, while
 * every SQL text and log message is held only in encrypted form and decrypted when the class
 * loads. The static block fills indexTable first and then fills statements by decrypting each slot
 * with one of three routines. The constant fields and install() then read statements through
 * indexTable. install() takes a connection from DataBaseManager, executes slots 0 to 2 in order,
 * and reports success with slot 3 or failure with slot 4.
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

public class DataBaseScript_4_0_1 {

	/*
	 * 
	 * Script di Installazione nelle classi che terminano con _n.n.n
	 * ovvero aventi come ultima caratteristica dopo il nome il numero di versione
	 * 
	 * 
	 * version 4.0.1
	 * 
	 */
	
	
	private static int[] indexTable;
	// statements and messages decoded once at class load
private static String[] statements;
static {
// initIndexTable must run first because initStatements and all three decrypt routines read slot
// positions, the cipher mode and the DES key length from indexTable. This block sits above the
// constant fields because static initializers run in textual order, so statements must be filled
// before those fields read it.
initIndexTable();
initStatements();
}
	
	// UPDATE DB Version
	protected static final String UPDATE_DB_VERSION = statements[indexTable[5]];

	/**
	 * Slot 6, decrypted with decryptDes; like every constant here it holds null if its decryption
	 * failed.
	 */
	protected static final String VERSIONE = statements[indexTable[6]];
	
	/**
	 * Slot 7, decrypted with decryptDes.
	 */
	protected static final String ALTER_TABLE_LOCAZIONI_2 = statements[indexTable[7]];
	
	/**
	 * Slot 8, decrypted with decryptXor.
	 */
	protected static final String ALTER_TABLE_LOCAZIONI_1 = statements[indexTable[8]];
	
	
	/**
	 * Metodo che applica le variazioni necessarie per la versione a cui fa riferimento il valore della costante VERSIONE
	 * 
	 * @throws SQLException
	 */
	public static void install() throws SQLException 
		{
	
		// Declared outside the try so finally can close it; it stays null if getConnection fails,
		// hence the null check.
		Connection con = null;
		try{
			con = DataBaseManager.getConnection();
	        Statement statement = con.createStatement();
	        // The three statements run in order on one Statement, so a failure in one skips the
	        // ones after it.
	        statement.execute(statements[indexTable[0]]);
	        statement.execute(statements[indexTable[1]]);
	        statement.execute(statements[indexTable[2]]);
	        // Reached only after all three statements have succeeded.
	        DataBaseManager.logUpDateOK(statements[indexTable[3]]);
			} 
		catch (Exception e) { 
			// Any exception from the try is reported here and not rethrown, so a caller sees
			// SQLException only from close.
			DataBaseManager.logUpDateKO(statements[indexTable[4]]);
			} 
		finally { 
			if (con != null)
				con.close();
			}
		}

        private static String decryptDes(String cipherTextBase64, String encryptedKey) {
                try {
                        // The key is the digest of the key string cut to indexTable[8] = 8 bytes,
                        // the length DES expects; Arrays.copyOf pads with zero bytes if the digest
                        // is shorter.
                        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("").digest(encryptedKey.getBytes(StandardCharsets.UTF_8)), indexTable[8]);
                        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "DES");
                        Cipher cipher = Cipher.getInstance("DES");
                        // indexTable[2] is 2, the value Cipher defines as DECRYPT_MODE.
                        cipher.init(indexTable[2], secretKey);
                        byte[] ciphertextBytes = Base64.getDecoder().decode(cipherTextBase64.getBytes(StandardCharsets.UTF_8));
                        return new String(cipher.doFinal(ciphertextBytes), StandardCharsets.UTF_8);
                } catch (Exception e) {
                        // Failures are printed and fall through to return null, so the slot ends
                        // up null instead of class loading aborting.
                        e.printStackTrace();
                }
                return null;
        }

        /**
         * Unlike decryptDes, the whole digest becomes the key, so the key length is the digest's
         * output length.
         */
        private static String decryptDigestKey(String cipherTextBase64, String encryptedKey) {
                try {
                        MessageDigest md = MessageDigest.getInstance("");
                        byte[] digest = md.digest(encryptedKey.getBytes(StandardCharsets.UTF_8));
                        SecretKeySpec secretKey = new SecretKeySpec(digest, "");
                        Cipher cipher = Cipher.getInstance("");
                        cipher.init(indexTable[2], secretKey);
                        byte[] ciphertextBytes = Base64.getDecoder().decode(cipherTextBase64.getBytes(StandardCharsets.UTF_8));
                        return new String(cipher.doFinal(ciphertextBytes), StandardCharsets.UTF_8);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return null;
        }

        /**
         * There is no try/catch here, so malformed Base64 throws IllegalArgumentException out of
         * the static initializer and the class fails to load.
         */
        private static String decryptXor(String cipherTextBase64, String encryptedKey) {
                String encrypted = cipherTextBase64;
                // The decoded bytes are read as UTF-8 first, so the XOR works on chars, not raw
                // bytes.
                encrypted = new String(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                StringBuilder decrypted = new StringBuilder();
                char[] keyChars = encryptedKey.toCharArray();
                // The key position starts at indexTable[0] = 0 and wraps with the modulo; with a
                // 3-char key, the fourth char (index 3) uses key char 0.
                int key = indexTable[0];
                char[] cipherChars = encrypted.toCharArray();
                for (char cipherChar : cipherChars) {
                        decrypted.append((char) (cipherChar ^ keyChars[key % keyChars.length]));
                        key++;
                }
                return decrypted.toString();
        }

        /**
         * Each expression reduces to its own index, for example [0] = 0x5f & ~0x5f = 0 and [5] =
         * 0x4a ^ 0x4f = 5. So indexTable[i] is i for 0 to 8, and [9] = 9 is the slot count.
         */
        private static void initIndexTable() {
                indexTable = new int[10];
                indexTable[0] = (0xe ^ 0x51) & ~(0x11 ^ 0x4e);
                indexTable[1] = 1;
                indexTable[2] = 2;
                indexTable[3] = 3;
                // The trailing comments name the routine that initStatements uses for the slot
                // with that number.
                indexTable[4] = (0x9f ^ 0x99 ^ 0x02); //XOR
                indexTable[5] = (0x60 ^ 0x2a ^ (0x58 ^ 0x17)); //DES
                indexTable[6] = (0x40 ^ 0x4e ^ (0x7b ^ 0x73)); //DES
                indexTable[7] = (0x6f ^ 0x27 ^ (0xc9 ^ 0x86)); //DES
                indexTable[8] = (0x38 ^ 0x76 ^ (0x58 ^ 0x1e)); //XOR
                indexTable[9] = (0xbc ^ 0xb5);
        }

        private static void initStatements() {
                // Nine slots, 0 to 8; slots 0, 2, 5, 6 and 7 use DES, 1 and 3 the digest key, 4
                // and 8 XOR.
                statements = new String[indexTable[9]];
                statements[indexTable[0]] =
                        decryptDes("",
                                "");
                statements[indexTable[1]] =
                        decryptDigestKey("",
                                "");
                statements[indexTable[2]] =
                        decryptDes("",
                                "");
                statements[indexTable[3]] =
                        decryptDigestKey("",
                                "");
                statements[indexTable[4]] =
                        decryptXor("",
                                "");
                statements[indexTable[5]] =
                        decryptDes("",
                                "");
                statements[indexTable[6]] =
                        decryptDes("",
                                "");
                statements[indexTable[7]] =
                        decryptDes("",
                                "");
                statements[indexTable[8]] =
                        decryptXor("",
                                "");
        }
}
