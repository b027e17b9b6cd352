/*
 * Holds and runs a fixed sequence of SQL statements for one database upgrade. When the class
 * loads, the static block first fills an integer table and then builds the statement array. Each
 * entry is decoded with one of three decoders, an XOR pass or one of two Cipher-based decrypts,
 * and table values serve as array indices and as decoder parameters. The public and protected
 * constants are then read from that array, so they depend on both tables being ready. install()
 * later takes a connection from DataBaseManager, executes the stored statements in a fixed order
 * and reports success or failure through DataBaseManager.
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

public class DataBaseScript_4_9_0 {	

	/**
	 * Integer table read by every other member for array indices, the array size, the cipher mode
	 * and the key length, so it must be filled before sqlStatements is built.
	 */
	private static int[] intTable;
	/**
	 * Decoded statement texts, reached only through intTable indices; a slot holds null when a
	 * Cipher-based decode failed.
	 */
	private static String[] sqlStatements;

	// must run before the constants below read the tables
	static {
		// initIntTable must come first because initSqlStatements sizes and indexes its array with
		// intTable values.
		initIntTable();
		initSqlStatements();
		
	}

	/**
	 * Java runs static initializers in textual order, so this read happens after the static block
	 * above; moving the constant above that block would read null arrays and make class loading
	 * fail.
	 */
	public static final String VERSIONE 								= sqlStatements[intTable[32]];

	
	/**
	 * Each constant is a lookup of the decoded table at an intTable index, so changing an index
	 * entry changes which statement a name receives.
	 */
	protected static final String CREATE_TABLE_F21_CENTRO_COSTO			= sqlStatements[intTable[21]],
			CREATE_TABLE_F21_CENTRO_TIPO_COSTO							= "",
			CREATE_TABLE_F21_TIPO_COSTO									= sqlStatements[intTable[34]],
			CREATE_TABLE_F21_TIPO_VOCE_COSTO							= "",
			CREATE_TABLE_F21_VOCE_COSTO									= sqlStatements[intTable[33]],
			CREATE_TABLE_F21_COSTI_IMMOBILE								= "";
	
	protected static final String INSERT_F21_CENTRO_COSTO_DE			= sqlStatements[intTable[37]],
			INSERT_F21_CENTRO_COSTO_EN									= sqlStatements[intTable[23]],
			INSERT_F21_CENTRO_COSTO_ES									= sqlStatements[intTable[39]],
			INSERT_F21_CENTRO_COSTO_FR									= sqlStatements[intTable[25]],
			INSERT_F21_CENTRO_COSTO_IT									= sqlStatements[intTable[35]],
			INSERT_F21_CENTRO_TIPO_COSTO_DE								= sqlStatements[intTable[28]],
			INSERT_F21_CENTRO_TIPO_COSTO_EN								= sqlStatements[intTable[22]],
			INSERT_F21_CENTRO_TIPO_COSTO_ES								= sqlStatements[intTable[29]],
			INSERT_F21_CENTRO_TIPO_COSTO_FR								= sqlStatements[intTable[26]],
			INSERT_F21_CENTRO_TIPO_COSTO_IT								= sqlStatements[intTable[30]],
			INSERT_F21_TIPO_COSTO_DE									= sqlStatements[intTable[40]],
			INSERT_F21_TIPO_COSTO_EN									= sqlStatements[intTable[27]],
			INSERT_F21_TIPO_COSTO_ES									= sqlStatements[intTable[31]],
			INSERT_F21_TIPO_COSTO_FR									= sqlStatements[intTable[36]],
			INSERT_F21_TIPO_COSTO_IT									= sqlStatements[intTable[38]],
			INSERT_F21_TIPO_VOCE_COSTO_DE								= "",
			INSERT_F21_TIPO_VOCE_COSTO_EN								= "",
			INSERT_F21_TIPO_VOCE_COSTO_ES								= "",
			INSERT_F21_TIPO_VOCE_COSTO_FR								= "",
			INSERT_F21_TIPO_VOCE_COSTO_IT								= "",
			
			INSERT_F21_VOCE_COSTO_DE									= "",
			INSERT_F21_VOCE_COSTO_EN									= "",
			INSERT_F21_VOCE_COSTO_FR									= "",
			INSERT_F21_VOCE_COSTO_IT									= "",
			UPDATE_DB_VERSION											= sqlStatements[intTable[24]];	
	
	
	/**
	 * Plain less-than test, used only by the loop condition in xorDecode.
	 */
	private static boolean isLessThan(int left , int right) {return left<right;}
    /**
     * Entries come from XOR and arithmetic on literals and string lengths; entries 1 to 3 are the
     * lengths of one, two and three spaces.
     */
    private static void initIntTable() {
    	intTable = new int[42];
    	intTable[0] = (0xFE ^ 0xA7 ^ (0xDA ^ 0xC5)) & (0xEF ^ 0x8F ^ (0x57 ^ 0x71) ^ -" ".length());
    	intTable[1] = " ".length();
    	intTable[2] = "  ".length();
    	intTable[3] = "   ".length();
    	intTable[4] = 0x5A ^ 0x22 ^ (0x3E ^ 0x42);
    	intTable[5] = 0x1E ^ 0x1B;
    	intTable[6] = 0x99 ^ 0x9F;
    	intTable[7] = 11 + 172 - 168 + 158 ^ 124 + 149 - 138 + 35;
    	intTable[8] = 0x51 ^ 0x23 ^ (0x17 ^ 0x6D);
    	intTable[9] = 0x37 ^ 0x3E;
    	intTable[10] = 0xDD ^ 0x84 ^ (0x4E ^ 0x1D);
    	intTable[11] = 8 ^ 3;
    	intTable[12] = 98 + 46 - 25 + 32 ^ 49 + 80 - 29 + 55;
    	intTable[13] = 0x68 ^ 0x44 ^ (0x41 ^ 0x60);
    	intTable[14] = 0x7B ^ 0x7F ^ (0x37 ^ 0x3D);
    	intTable[15] = 0x20 ^ 0x2F;
    	intTable[16] = 0x52 ^ 0x49 ^ (0x12 ^ 0x19);
    	intTable[17] = 0x64 ^ 0x75;
    	intTable[18] = 0x87 ^ 0x95;
    	intTable[19] = 0x42 ^ 0x51;
    	intTable[20] = 0x94 ^ 0x80;
    	intTable[21] = 119 + 87 - 48 + 16 ^ 55 + 170 - 131 + 93;
    	intTable[22] = 0x80 ^ 0x94 ^ "  ".length();
    	intTable[23] = 0xD0 ^ 0xC7;
    	intTable[24] = 4 ^ 0x1C;
    	intTable[25] = 0x64 ^ 0x70 ^ (0x5A ^ 0x57);
    	intTable[26] = 0x5C ^ 0x1B ^ (0x20 ^ 0x7D);
    	intTable[27] = 3 ^ 0x18;
    	intTable[28] = 0xAE ^ 0xB2;
    	intTable[29] = 0xB4 ^ 0xA9;
    	intTable[30] = 139 + 208 - 217 + 91 ^ 151 + 178 - 195 + 61;
    	intTable[31] = 0x2E ^ 0x71 ^ (5 ^ 0x45);
    	intTable[32] = 0x64 ^ 0x44;
    	intTable[33] = 0x3C ^ 0x1D;
    	intTable[34] = 0x2E ^ 0x34 ^ (0xAF ^ 0x97);
    	intTable[35] = 0x4B ^ 0x5B ^ (0x33 ^ 0);
    	intTable[36] = 0x3B ^ 5 ^ (0xBE ^ 0xA4);
    	intTable[37] = 0x89 ^ 0xAC;
    	intTable[38] = 0x32 ^ 0x14;
    	intTable[39] = 0x72 ^ 0x55;
    	intTable[40] = 0x34 ^ 0x1C;
    	intTable[41] = 0xB4 ^ 0x9D;
	}
	
	protected static final String INSERT_F21_VOCE_COSTO_ES = "";
	private static void initSqlStatements() {
		// The array length comes from intTable[41] and its slots are filled through intTable[0] to
		// intTable[40]; if xorDecode throws here, the error leaves the static initializer and the
		// class fails to load, while the two Cipher decoders return null instead.
		sqlStatements = new String[intTable[41]];
		sqlStatements[intTable[0]] = xorDecode("", "");
		sqlStatements[intTable[1]] = xorDecode("", "");
		sqlStatements[intTable[2]] = xorDecode("", "");
		sqlStatements[intTable[3]] = decryptDes("", "");
		sqlStatements[intTable[4]] = decryptDes("", "");
		sqlStatements[intTable[5]] = decryptDes("", "");
		sqlStatements[intTable[6]] = xorDecode("", "");
		sqlStatements[intTable[7]] = decryptDes("", "");
		sqlStatements[intTable[8]] = decryptDes("", "");
		sqlStatements[intTable[9]] = decryptWithDigestKey("", "");
		sqlStatements[intTable[10]] = decryptWithDigestKey("", "");
		sqlStatements[intTable[11]] = decryptDes("", "");
		sqlStatements[intTable[12]] = xorDecode("", "");
		sqlStatements[intTable[13]] = xorDecode("", "");
		sqlStatements[intTable[14]] = decryptWithDigestKey("", "");
		sqlStatements[intTable[15]] = xorDecode("", "");
		sqlStatements[intTable[16]] = xorDecode("", "");
		sqlStatements[intTable[17]] = decryptWithDigestKey("", "");
		sqlStatements[intTable[18]] = decryptDes("", "");
		sqlStatements[intTable[19]] = xorDecode("", "");
		sqlStatements[intTable[20]] = decryptWithDigestKey("", "");
		sqlStatements[intTable[21]] = decryptDes("", "");
		sqlStatements[intTable[22]] = decryptWithDigestKey("", "");
		sqlStatements[intTable[23]] = xorDecode("", "");
		sqlStatements[intTable[24]] = decryptDes("", "");
		sqlStatements[intTable[25]] = xorDecode("", "");
		sqlStatements[intTable[26]] = decryptDes("", "");
		sqlStatements[intTable[27]] = xorDecode("", "");
		sqlStatements[intTable[28]] = xorDecode("", "");
		sqlStatements[intTable[29]] = decryptDes("", "");
		sqlStatements[intTable[30]] = decryptWithDigestKey("", "");
		sqlStatements[intTable[31]] = xorDecode("", "");
		sqlStatements[intTable[32]] = xorDecode("", "");
		sqlStatements[intTable[33]] = xorDecode("", "");
		sqlStatements[intTable[34]] = decryptDes("", "");
		sqlStatements[intTable[35]] = xorDecode("", "");
		sqlStatements[intTable[36]] = decryptDes("", "");
		sqlStatements[intTable[37]] = decryptDes("", "");
		sqlStatements[intTable[38]] = xorDecode("", "");
		sqlStatements[intTable[39]] = decryptWithDigestKey("", "");
		sqlStatements[intTable[40]] = decryptDes("", "");
	}
	
	
	private static String decryptDes(
			String charSequence,
			String secretKey
			) {
		try {
			// The key is the digest of the UTF-8 key string, cut or zero-padded by Arrays.copyOf
			// to intTable[8] bytes before it is wrapped as a DES key.
			final SecretKeySpec secretKeySpec =
			new SecretKeySpec(
			Arrays.copyOf(
			MessageDigest.getInstance("").digest(
			secretKey.getBytes(
			StandardCharsets.UTF_8)), intTable[8]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			// intTable[2] is 2, the value of Cipher.DECRYPT_MODE, so the cipher decrypts.
			cipher.init(intTable[2], secretKeySpec);
			// The input is Base64 text; the decoded bytes are decrypted and the result is read
			// back as UTF-8.
			return new String(
			cipher.doFinal(
			Base64.getDecoder().decode(
			charSequence.getBytes(
			StandardCharsets.UTF_8
			))), StandardCharsets.UTF_8
			);
			} catch (final Exception e) {
			// Any failure, from the digest lookup to bad padding, is printed and turned into a
			// null result, so the caller gets null in that slot rather than an exception.
			e.printStackTrace();
			return null;
			}
	}
	
	
	private static String xorDecode(
			String encoded,
			String secretKey
	) {
		// The input is Base64-decoded and read as UTF-8 text first, so the XOR below works on
		// chars, not bytes.
		String encodedString =
				new String(
						Base64
								.getDecoder()
								.decode(
										encoded
												.getBytes(
														StandardCharsets.UTF_8
														)),
						StandardCharsets.UTF_8
				);
		StringBuilder decrypted = new StringBuilder();
		char[] characterArray =
				secretKey
						.toCharArray();
		// seed picks the key char and grows with each output char, so the key repeats cyclically;
		// because it is taken modulo the key length, a non-empty input needs a non-empty key.
		int seed = intTable[0];
		char[] charArray = encodedString.toCharArray();
		int arrayLength = charArray.length,
				loopVarI = intTable[0],
				isDecrementing = intTable[1];

		// isDecrementing equals intTable[1], so the right side is true and the loop runs while
		// loopVarI is below arrayLength, moving by intTable[1], which is 1, on each pass.
		while (!isLessThan(loopVarI, arrayLength) != (isDecrementing == intTable[1])) {
			// XOR is its own inverse: for example 'a' (0x61) XOR key char 'A' (0x41) gives 0x20, a
			// space, and XOR with 'A' again restores 'a'.
			decrypted.append(
					(char) (charArray[loopVarI] ^ characterArray[seed++ % characterArray.length]));
			loopVarI = loopVarI + isDecrementing;
		}
		return String.valueOf(decrypted);
	}
	
	
	private static String decryptWithDigestKey(
			String charSequence,
			String secretKey
	) {
		try {
			// Unlike decryptDes, this uses the full digest as the key with no resizing.
			final SecretKeySpec secretKeySpec1 =
					new SecretKeySpec(
					MessageDigest.getInstance("").digest(
					secretKey.getBytes(
					StandardCharsets.UTF_8)), "");
			final Cipher cipher1 = Cipher.getInstance("");
			cipher1.init(intTable[2], secretKeySpec1);
			return new String(
			cipher1.doFinal(
			Base64.
					getDecoder().
					decode(
			charSequence.
					getBytes(
			StandardCharsets.UTF_8))), StandardCharsets.UTF_8
			);
			} catch (final Exception e) {
			// Follows the same rule as decryptDes: a failure is printed and yields null.
			e.printStackTrace();
			return null;
			}
	}
		
	/**
	 * Runs the stored upgrade statements on one connection in the order written; a failing
	 * statement stops the ones after it, and no rollback is done here.
	 */
	public static void install() throws SQLException  {
		
		Connection connection = null;
		try{
			connection = DataBaseManager.getConnection();
			// One Statement is reused for every execute call below.
			Statement stmt = connection.createStatement();
			
			stmt.execute(sqlStatements[intTable[0]]);
			stmt.execute(sqlStatements[intTable[1]]);
			stmt.execute(sqlStatements[intTable[2]]);
			stmt.execute("");
			stmt.execute("");
			stmt.execute("");
			
			stmt.execute(sqlStatements[intTable[3]]);
			stmt.execute(sqlStatements[intTable[4]]);
			stmt.execute(sqlStatements[intTable[5]]);
			stmt.execute(sqlStatements[intTable[6]]);
			stmt.execute(sqlStatements[intTable[7]]);
			stmt.execute(sqlStatements[intTable[8]]);
			stmt.execute(sqlStatements[intTable[9]]);
			stmt.execute(sqlStatements[intTable[10]]);
			stmt.execute(sqlStatements[intTable[11]]);
			stmt.execute(sqlStatements[intTable[12]]);
			
			stmt.execute("");
			stmt.execute("");
			stmt.execute("");
			stmt.execute("");
			stmt.execute("");
			
			stmt.execute(sqlStatements[intTable[13]]);
			stmt.execute(sqlStatements[intTable[14]]);
			stmt.execute(sqlStatements[intTable[15]]);
			stmt.execute(sqlStatements[intTable[16]]);
			stmt.execute(sqlStatements[intTable[17]]);
			
			stmt.execute("");
			stmt.execute("");
			stmt.execute("");
			stmt.execute("");
			stmt.execute("");
			
			stmt.execute(sqlStatements[intTable[18]]);
			/* ------ LOG OK -------------------------------------------------- */
			DataBaseManager.logUpDateOK(sqlStatements[intTable[19]]);	
			
		}catch(Exception e){ 
			// Failures from the connection, the statements or the OK log are printed and logged
			// here, not rethrown, so callers do not learn of them through an exception.
			e.printStackTrace(); 
			/* ------ LOG KO -------------------------------------------------- */
			DataBaseManager.logUpDateKO(sqlStatements[intTable[20]]);	
		}
		finally{ if(connection!=null) connection.close(); }
	}
	

}
