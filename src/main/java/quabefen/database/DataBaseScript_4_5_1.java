/*
 * Builds a fixed table of SQL text when the class loads and runs part of it as one database update
 * step. The first static block fills an index table, then turns each encoded string into plain
 * text with one of three decoders and stores the results in an array. The second static block
 * copies slots 16 to 28 into the named constants, so it must run after the first, which the text
 * order of the blocks ensures. install() opens a connection from DataBaseManager, executes slots 0
 * to 13 in order, and logs slot 14 on success or slot 15 on any failure.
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

public class DataBaseScript_4_5_1 {
	/**
	 * Holds 29 decoded texts; slot i receives the result of the i-th decode call, or null where an
	 * AES or DES decode failed.
	 */
	private static String[] sqlStatements;
	private static int[] intConstants;
	
	static {
		// The index table must exist first, because initSqlStatements reads it both for the array
		// length and for every slot index.
		DataBaseScript_4_5_1.initIntConstants();
		DataBaseScript_4_5_1.initSqlStatements();
	}
	
	/**
	 * Hashes the UTF-8 password bytes with a MessageDigest and uses the whole digest as the key.
	 * It then Base64-decodes the ciphertext, decrypts it and reads the bytes as UTF-8. Any
	 * exception is printed and null is returned, so callers get null rather than an error.
	 */
	private static String decryptAes(String cypherTxt, String password) {
		  try {
			   SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), "");
			   Cipher cipher = Cipher.getInstance("");
			   cipher.init(Cipher.DECRYPT_MODE, key);
			   byte[] plainText = cipher.doFinal(Base64.getDecoder().decode(cypherTxt.getBytes(StandardCharsets.UTF_8)));
			   return new String(plainText, StandardCharsets.UTF_8);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		  return null;
	}
	
	private static String decryptDes(String cypherTxt, String password) {
		  try {
			   // The digest is cut to intConstants[8] = 8 bytes, the key length DES takes;
			   // Arrays.copyOf would pad a shorter digest with zero bytes.
			   SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(password.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
			   Cipher cipher = Cipher.getInstance("DES");
			   cipher.init(Cipher.DECRYPT_MODE, key);
			   byte[] plainText = cipher.doFinal(Base64.getDecoder().decode(cypherTxt.getBytes(StandardCharsets.UTF_8)));
			   return new String(plainText, StandardCharsets.UTF_8);
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		  return null;
	}
	
	/**
	 * Base64-decodes the input as UTF-8 text, then XORs each character with the key character at
	 * the same position, cycling through the key. With a 3-character key, input character 4 uses
	 * keyCh[4 % 3] = keyCh[1]. There is no catch here, so invalid Base64 input throws out of the
	 * static initializer.
	 */
	private static String xorDecode(String input, String key) {
		input = new String(Base64.getDecoder().decode(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder output = new StringBuilder();
		// Slot 0 holds 0, so the key cycle starts at its first character.
		int k = intConstants[0];
		char[] keyCh = key.toCharArray();
		for(char c : input.toCharArray()) {
			output.append((char) (c ^ keyCh[k % keyCh.length]));
			k++;
		}
		return String.valueOf(output);
	}
	
	// Index table used to address the decoded strings: each slot holds its own index
	private static void initIntConstants() {
		// Thirty slots make indexes 0 to 29 valid; slot 29 serves as the length of the text array.
		intConstants = new int[30];
		intConstants[0] = 0;
		intConstants[1] = 1;
		intConstants[2] = 2;
		intConstants[3] = 3;
		intConstants[4] = 4;
		intConstants[5] = 5;
		intConstants[6] = 6;
		intConstants[7] = 7;
		intConstants[8] = 8;
		intConstants[9] = 9;
		intConstants[10] = 10;
		intConstants[11] = 11;
		intConstants[12] = 12;
		intConstants[13] = 13;
		intConstants[14] = 14;
		intConstants[15] = 15;
		intConstants[16] = 16;
		intConstants[17] = 17;
		intConstants[18] = 18;
		intConstants[19] = 19;
		intConstants[20] = 20;
		intConstants[21] = 21;
		intConstants[22] = 22;
		intConstants[23] = 23;
		intConstants[24] = 24;
		intConstants[25] = 25;
		intConstants[26] = 26;
		intConstants[27] = 27;
		intConstants[28] = 28;
		intConstants[29] = 29;
	}

	private static void initSqlStatements() {
		// Length 29 gives slots 0 to 28, and each is filled exactly once below.
		sqlStatements = new String[intConstants[29]];
		sqlStatements[intConstants[0]] = decryptAes("", "");
		sqlStatements[intConstants[1]] = decryptDes("", "");
		sqlStatements[intConstants[2]] = decryptDes("", "");
		sqlStatements[intConstants[3]] = decryptAes("", "");
		sqlStatements[intConstants[4]] = xorDecode("", "");
		sqlStatements[intConstants[5]] = decryptAes("", "");
		sqlStatements[intConstants[6]] = decryptAes("", "");
		sqlStatements[intConstants[7]] = xorDecode("", "");
		sqlStatements[intConstants[8]] = decryptAes("", "");
		sqlStatements[intConstants[9]] = decryptDes("", "");
		sqlStatements[intConstants[10]] = decryptAes("", "");
		sqlStatements[intConstants[11]] = decryptAes("", "");
		sqlStatements[intConstants[12]] = decryptAes("", "");
		sqlStatements[intConstants[13]] = decryptDes("", "");
		sqlStatements[intConstants[14]] = decryptDes("", "");
		sqlStatements[intConstants[15]] = decryptDes("", "");
		sqlStatements[intConstants[16]] = decryptAes("", "");
		sqlStatements[intConstants[17]] = decryptDes("", "");
		sqlStatements[intConstants[18]] = decryptAes("", "");
		sqlStatements[intConstants[19]] = decryptDes("", "");
		sqlStatements[intConstants[20]] = xorDecode("", "");
		sqlStatements[intConstants[21]] = decryptAes("", "");
		sqlStatements[intConstants[22]] = decryptDes("", "");
		sqlStatements[intConstants[23]] = decryptAes("", "");
		sqlStatements[intConstants[24]] = xorDecode("", "");
		sqlStatements[intConstants[25]] = decryptDes("", "");
		sqlStatements[intConstants[26]] = decryptAes("", "");
		sqlStatements[intConstants[27]] = decryptDes("", "");
		sqlStatements[intConstants[28]] = decryptDes("", "");
	}
	
	protected static final String VERSIONE;
	
	protected static final String ALTER_TABLE_IMMOBILI_1;
	protected static final String ALTER_TABLE_IMMOBILI_2;
	protected static final String ALTER_TABLE_IMMOBILI_3;
	protected static final String ALTER_TABLE_IMMOBILI_4;
	protected static final String ALTER_TABLE_IMMOBILI_5;
	protected static final String ALTER_TABLE_IMMOBILI_6;
	protected static final String ALTER_TABLE_IMMOBILI_7;
	protected static final String ALTER_TABLE_IMMOBILI_8;
	protected static final String ALTER_TABLE_IMMOBILI_9;
	protected static final String ALTER_TABLE_LOCAZIONI_1;
	protected static final String ALTER_TABLE_LOCAZIONI_2;
	protected static final String UPDATE_DB_VERSION;
	
	static {
		// Each constant takes a distinct slot from 16 to 28, in no particular order; slots 0 to 15
		// get no name and are used only by install.
		ALTER_TABLE_IMMOBILI_3 = sqlStatements[intConstants[16]];
		VERSIONE = sqlStatements[intConstants[20]];
		ALTER_TABLE_IMMOBILI_1 = sqlStatements[intConstants[17]];
		ALTER_TABLE_IMMOBILI_6 = sqlStatements[intConstants[18]];
		ALTER_TABLE_IMMOBILI_8 = sqlStatements[intConstants[19]];
		ALTER_TABLE_IMMOBILI_2 = sqlStatements[intConstants[21]];
		ALTER_TABLE_IMMOBILI_7 = sqlStatements[intConstants[22]];
		ALTER_TABLE_LOCAZIONI_2 = sqlStatements[intConstants[23]];
		ALTER_TABLE_IMMOBILI_5 = sqlStatements[intConstants[24]];
		ALTER_TABLE_IMMOBILI_9 = sqlStatements[intConstants[25]];
		ALTER_TABLE_IMMOBILI_4 = sqlStatements[intConstants[26]];
		UPDATE_DB_VERSION = sqlStatements[intConstants[27]];
		ALTER_TABLE_LOCAZIONI_1 = sqlStatements[intConstants[28]];
	}
	
	/**
	 * Esegue le operazioni di aggiornamento su database
	 * @throws SQLException
	 * 
	 */
	public static void install() throws SQLException {
		// Starting at null lets the finally block tell whether a connection was ever opened.
		Connection c = null;
		try {
			c = DataBaseManager.getConnection();
			Statement statement = c.createStatement();
			// Statements run in slot order on one Statement; the first one that throws skips the
			// rest and jumps to the catch.
			statement.execute(sqlStatements[intConstants[0]]);
			statement.execute(sqlStatements[intConstants[1]]);
			statement.execute(sqlStatements[intConstants[2]]);
			statement.execute(sqlStatements[intConstants[3]]);
			statement.execute(sqlStatements[intConstants[4]]);
			statement.execute(sqlStatements[intConstants[5]]);
			statement.execute(sqlStatements[intConstants[6]]);
			statement.execute(sqlStatements[intConstants[7]]);
			statement.execute(sqlStatements[intConstants[8]]);
			statement.execute(sqlStatements[intConstants[9]]);
			statement.execute(sqlStatements[intConstants[10]]);
			statement.execute(sqlStatements[intConstants[11]]);
			statement.execute(sqlStatements[intConstants[12]]);
			statement.execute(sqlStatements[intConstants[13]]);
			// Reached only after all fourteen executes have returned normally.
			DataBaseManager.logUpDateOK(sqlStatements[intConstants[14]]);
		} catch (Exception e) {
			// Catching Exception turns any failure, SQLException included, into a log call, so
			// install does not rethrow it; only close() below can throw out of install.
			DataBaseManager.logUpDateKO(sqlStatements[intConstants[15]]);
		} finally {
			// Runs on both paths, so the connection is released whether the update succeeded or
			// failed.
			if (c != null)
				c.close();
		}

	}
	
}
