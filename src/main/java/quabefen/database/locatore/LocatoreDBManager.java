/*
 * Stores and reads Locatore rows through JDBC connections from the inherited getConnection. A
 * static block fills the constants array and then the queries array, whose statements and column
 * labels come from three decoding helpers. Insert, update and delete bind a Locatore's fields to a
 * prepared statement. Select appends the id to a query prefix and maps the first row. Each public
 * method opens its own connection, closes it in finally, and logs then rethrows SQL errors.
 */
package quabefen.database.locatore;

import quabefen.database.DataBaseManager;
import quabefen.model.Locatore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LocatoreDBManager extends DataBaseManager{
	
	/**
	 * Instance field read from the static queries array, which the static block has already filled
	 * before any instance exists.
	 */
	private final String TABLE_NAME = queries[0];
	private static final Logger LOGGER = Logger.getLogger(LocatoreDBManager.class.getName());
	/**
	 * The slots at constants[1] to constants[4] hold the insert, update, delete and select-prefix
	 * statements; constants[5] to constants[12] hold the column labels select reads.
	 */
	private static String[] queries;
	/**
	 * Supplies array indexes, the queries array size, the Cipher mode and a key length to the
	 * other members.
	 */
	private static int[] constants;

	static {
		// Must run first: initQueries and the decoding helpers index constants, which is still
		// null before this call.
		initConstants();
		initQueries();
	}

	/**
	 * Lets select turn the row-present flag, mapped to 1 or 0, back into a boolean.
	 */
	private static boolean isNonZero(int i) {
		return i != 0;
	}

	private static void initQueries() {
		// The size comes from constants[13]; every index assigned below must be smaller, or an
		// ArrayIndexOutOfBoundsException stops class loading.
		queries = new String[constants[13]];
		// The two cipher-based decoders return null on any failure, so such a slot then holds
		// null.
		queries[constants[0]] = decryptWithDigestKey("", "");
		queries[constants[1]] = decryptDes("",
				"");
		queries[constants[2]] = decryptWithDigestKey("",
				"");
		queries[constants[3]] = xorDecode("", "");
		queries[constants[4]] = decryptDes("",
				"");
		queries[constants[5]] = decryptDes("", "");
		queries[constants[6]] = decryptWithDigestKey("", "");
		queries[constants[7]] = xorDecode("", "");
		queries[constants[8]] = decryptDes("", "");
		queries[constants[9]] = decryptWithDigestKey("", "");
		queries[constants[10]] = decryptWithDigestKey("", "");
		queries[constants[11]] = decryptDes("", "");
		queries[constants[12]] = decryptDes("", "");
	}

	/**
	 * Binds the immobile id first and then the seven text fields, so the insert statement's
	 * placeholders must follow that order.
	 */
	public void insert(Locatore locatore) throws SQLException {
		Connection connection = null;
		try {
			try {
				String query = queries[constants[1]];
				connection = this.getConnection();
				PreparedStatement preparedStatement = connection.prepareStatement(query);
				// JDBC parameter indexes start at 1, so index is incremented before every bind
				// rather than after.
				int index = constants[0];
				index++;
				preparedStatement.setLong(index, locatore.getIdImmobile());
				index++;
				preparedStatement.setString(index, locatore.getCognome());
				index++;
				preparedStatement.setString(index, locatore.getNome());
				index++;
				preparedStatement.setString(index, locatore.getCodFiscale());
				index++;
				preparedStatement.setString(index, locatore.getIndirizzo());
				index++;
				preparedStatement.setString(index, locatore.getCitta());
				index++;
				preparedStatement.setString(index, locatore.getTelefono());
				index++;
				preparedStatement.setString(index, locatore.getEmail());
				preparedStatement.executeUpdate();
			} catch (SQLException e) {
				LOGGER.log(Level.ERROR, e.getMessage(), e);
				throw e;
			}
		} finally {
			// A failure while closing is only logged, so it never replaces an exception already
			// thrown from the try block.
			try {
				if (isNotNull(connection)) {
					connection.close();
				}
			} catch (SQLException sE) {
				LOGGER.error(sE);
			}
		}
	}
	/**
	 * Unlike insert, the id is bound last, after the seven text fields, so the update statement's
	 * final placeholder must be the id.
	 */
	public void update(Locatore locatore) throws SQLException {
		Connection connection = null;
		try {
			try {
				String query = queries[constants[2]];
				connection = this.getConnection();
				PreparedStatement preparedStatement = connection.prepareStatement(query);
				int index = constants[0];
				index++;
				preparedStatement.setString(index, locatore.getCognome());
				index++;
				preparedStatement.setString(index, locatore.getNome());
				index++;
				preparedStatement.setString(index, locatore.getCodFiscale());
				index++;
				preparedStatement.setString(index, locatore.getIndirizzo());
				index++;
				preparedStatement.setString(index, locatore.getCitta());
				index++;
				preparedStatement.setString(index, locatore.getTelefono());
				index++;
				preparedStatement.setString(index, locatore.getEmail());
				index++;
				preparedStatement.setLong(index, locatore.getIdImmobile());
				preparedStatement.executeUpdate();
			} catch (SQLException e) {
				LOGGER.log(Level.ERROR, e.getMessage(), e);
				throw e;
			}
		} finally {
			try {
				if (isNotNull(connection)) {
					connection.close();
				}
			} catch (SQLException sE) {
				LOGGER.error(sE);
			}
		}
	}

	/**
	 * Returns a Locatore built from the first result row only, or null when no row matches the id.
	 */
	public Locatore select(Long idImmobile) throws SQLException {
		Locatore locatore = null;
		Statement statement;
		Connection connection = null;
		ResultSet resultSet = null;
		try {
			// The id is appended as text to the stored prefix; a null idImmobile becomes the text
			// "null".
			String sql = String.join("", queries[constants[4]], String.valueOf(idImmobile));
			connection = this.getConnection();
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
			// Mapping next() to 1 or 0 and back through isNonZero gives the same result as testing
			// next() directly.
			if (isNonZero(resultSet.next() ? 1 : 0)) {
				locatore = new Locatore();
				// Each field's column label comes from queries, one slot per field from
				// constants[5] to constants[12].
				locatore.setIdImmobile(resultSet.getLong(queries[constants[5]]));
				locatore.setCognome(resultSet.getString(queries[constants[6]]));
				locatore.setNome(resultSet.getString(queries[constants[7]]));
				locatore.setCodFiscale(resultSet.getString(queries[constants[8]]));
				locatore.setIndirizzo(resultSet.getString(queries[constants[9]]));
				locatore.setCitta(resultSet.getString(queries[constants[10]]));
				locatore.setTelefono(resultSet.getString(queries[constants[11]]));
				locatore.setEmail(resultSet.getString(queries[constants[12]]));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.ERROR, e.getMessage(), e);
			throw e;
		} finally {
			try {
				// The result set is closed before the connection it came from.
				if (isNotNull(resultSet)) {
					resultSet.close();
				}
				if (isNotNull(connection)) {
					connection.close();
				}
			} catch (SQLException sE) {
				LOGGER.error(sE);
			}
		}
		return locatore;
	}

	/**
	 * Only the immobile id is read from the Locatore; it is the single parameter of the delete
	 * statement.
	 */
	public void delete(Locatore locatore) throws SQLException {
		Connection connection = null;
		try {
			try {
				String query = queries[constants[3]];
				connection = this.getConnection();
				PreparedStatement preparedStatement = connection.prepareStatement(query);
				int index = constants[0];
				index++;
				preparedStatement.setLong(index, locatore.getIdImmobile());
				preparedStatement.executeUpdate();
			} catch (SQLException e) {
				LOGGER.log(Level.ERROR, e.getMessage(), e);
				throw e;
			}
		} finally {
			try {
				if (isNotNull(connection)) {
					connection.close();
				}
			} catch (SQLException e) {
				LOGGER.error(e);
			}
		}
	}

	/**
	 * Hashes the passphrase, then Arrays.copyOf trims or zero-pads the digest to constants[8]
	 * bytes to form the DES key.
	 */
	private static String decryptDes(String encryptedValue, String passphrase) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					Arrays.copyOf(MessageDigest.getInstance("")
							.digest(passphrase.getBytes(StandardCharsets.UTF_8)), constants[8]),
					"DES");
			Cipher cipher = Cipher.getInstance("DES");
			// constants[2] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(constants[2], secretKey);
			// The input is Base64 text and the decrypted bytes are read as UTF-8; any exception
			// prints its stack trace and null is returned instead.
			return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as decryptDes, except that the whole digest, not a fixed-length copy, becomes the
	 * key.
	 */
	private static String decryptWithDigestKey(String encryptedValue, String passphrase) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(
					MessageDigest.getInstance("").digest(passphrase.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(constants[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedValue.getBytes(StandardCharsets.UTF_8))),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static void initConstants() {
		// Fourteen slots; constants[1] to constants[3] are the lengths 1, 2 and 3 of space
		// strings, the rest come from XOR and arithmetic.
		constants = new int[14];
		constants[0] = (0x7d ^ 0x66) & ~(0xa5 ^ 0xbe);
		constants[1] = " ".length();
		constants[2] = "  ".length();
		constants[3] = "   ".length();
		constants[4] = 0xb4 ^ 0xb0;
		constants[5] = 71 + 0 - -88 + 32 ^ 96 + 185 - 115 + 20;
		constants[6] = 119 + 52 - 117 + 116 ^ 123 + 156 - 277 + 170;
		constants[7] = 0x97 ^ 0xbf ^ (0x84 ^ 0xab);
        constants[8] = 0xee ^ 0xc2 ^ (0x39 ^ 0x1d);
        constants[9] = 0xa  ^ 0x33 ^ (0xbb ^ 0x8b);
        constants[10] = 0x6d ^ 0x67;
        constants[11] = 0xb6 ^ 0xb0 ^ (0 ^ 0xd);
        constants[12] = 0x4f ^ 0x53 ^ (0x92 ^ 0x82);
        constants[13] = 0x9e ^ 0x93;
	}

	private static boolean isNotNull(Object o) {
		return o != null;
	}

	// Base64-decodes the value, then XORs each char with the repeating key
	private static String xorDecode(String encoded, String key) {
		// The decoded bytes are read as UTF-8 first, so the XOR works on chars rather than raw
		// bytes.
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.UTF_8);
		StringBuilder r = new StringBuilder();
		char[] k = key.toCharArray();
		int j = constants[0];
		for (char c : encoded.toCharArray()) {
			// j starts at constants[0] and rises by one per char, so j % k.length walks the key in
			// order and wraps to its start.
			r.append((char) (c ^ k[j % k.length]));
			j++;
		}
		return String.valueOf(r);
	}
	
}
