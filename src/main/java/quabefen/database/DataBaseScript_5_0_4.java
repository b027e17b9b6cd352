/*
 * Holds a database upgrade step that runs a single SQL statement. The static block fills the index
 * table, decodes five literals by XOR, DES or hashed-key cipher, and assigns the version and
 * update fields from slots 3 and 4. install executes slot 0 on a DataBaseManager connection, then
 * logs slot 1 on success or slot 2 on failure. The index table must be filled before decoding,
 * because the decoders and every index read it.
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

public class DataBaseScript_5_0_4 {

	public static final String VERSIONE;
	protected static final String UPDATE_DB_VERSION;
	/**
	 * Slots 0 to 5 hold their own positions, but slot 6 holds 8, the DES key length used by
	 * desDecode.
	 */
	private static int[] constants;
	private static String[] strings;

	static {
    	initIntTable();
    	initStrings();
    	// Slots 0 to 2 stay private; only slots 3 and 4 are exposed.
    	VERSIONE	 								= strings[constants[3]];
    	UPDATE_DB_VERSION 							= strings[constants[4]];
     }

	private static void initStrings() {
		// constants[5] gives five slots, indices 0 to 4.
		strings 	 = new String[constants[5]];
		strings[constants[0]] = xorDecode("","");
		strings[constants[1]] = desDecode("","");
		strings[constants[2]] = desDecode("","");
		strings[constants[3]] = cipherDecode("","");
		strings[constants[4]] = cipherDecode("","");
	}

	public static void install() throws SQLException {
		Connection connection = null;
		try {
			connection = DataBaseManager.getConnection();
			final Statement statement = connection.createStatement();
			// Only one statement runs; if it throws, the success log is skipped and the catch
			// block logs slot 2.
			statement.execute(strings[constants[0]]);
			DataBaseManager.logUpDateOK(strings[constants[1]]);
		} catch (final Exception e) {
			DataBaseManager.logUpDateKO(strings[constants[2]]);
		} finally {
			// The connection is closed in every case; a failure in close propagates as
			// SQLException.
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * Metodo che decodifica le stringhe criptate con DES, tramite la chiave
	 * contenuta nella stringa key
	 */
	private static String desDecode(final String encoded, final String key) {
		try {
			// The digest is copied to constants[6], which is 8 bytes, cutting or zero-padding it
			// to DES key size.
			final SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[6]), "DES");
			final Cipher cipher = Cipher.getInstance("DES");
			// constants[2] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(constants[2], keySpec);
			final byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Metodo che decodifica le stringhe con un algoritmo xor, tramite la chiave
	 * contenuta nella stringa key
	 */
	private static String xorDecode(String encoded, final String key) {
		final Base64.Decoder decoder = Base64.getDecoder();
		encoded = new String(decoder.decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		final StringBuilder result = new StringBuilder();
		final char[] keyChars = key.toCharArray();
		// The key index starts at 0 and wraps through the modulo, so key characters repeat across
		// longer input.
		int i = constants[0];
		for (final char c : encoded.toCharArray()) {
			result.append((char)(c ^ keyChars[i % keyChars.length]));
			i++;
		}
		return String.valueOf(result);
	}

	/**
	 * Metodo che decodifica le stringhe cifrate, tramite una chiave segreta
	 * ricavata dall'hash della stringa key
	 */
	private static String cipherDecode(final String encoded, final String key) {
		try {
			// The whole digest becomes the key here, unlike the truncated DES key.
			final SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			final Cipher cipher = Cipher.getInstance("");
			cipher.init(constants[2], keySpec);
			final byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)));
			return new String(decrypted, StandardCharsets.UTF_8);
		} catch (final Exception e) {
			// On error, the stack trace is printed and null is stored in the caller's slot.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Inizializzazione della struttura dati che contiene le costanti utilizzate
	 * nella classe
	 */
	private static void initIntTable() {
		constants = new int[7];
		constants[0] = 0;
		constants[1] = 1;
		constants[2] = 2;
		constants[3] = 3;
		constants[4] = 4;
		constants[5] = 5;
		// Slot 6 breaks the identity pattern on purpose; changing it alters the DES key length.
		constants[6] = 8;
	}


}
