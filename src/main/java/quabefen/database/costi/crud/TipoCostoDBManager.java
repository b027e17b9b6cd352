/*
 * Data access for TipoCosto records, with one method each to list, look up, insert, update and
 * delete them through JDBC prepared statements. Each call opens its own connection from
 * getConnection and closes it in a finally block. SQL text and column labels come from the static
 * stringConstants array, which the static initializer fills by decrypting or decoding literals
 * before any instance exists. The language argument is upper-cased before it is bound, so callers
 * may pass it in any case, and a null language throws NullPointerException before the database is
 * reached.
 */
package quabefen.database.costi.crud;

import quabefen.database.DataBaseManager;
import quabefen.model.costi.TipoCosto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TipoCostoDBManager extends DataBaseManager {

	/**
	 * Read from the static array, which the class initializer has already filled by the time any
	 * instance field is set.
	 */
	private final String TABLE_NAME = stringConstants[0];
	private static final Logger LOGGER = Logger.getLogger(TipoCostoDBManager.class.getName());

	public List<TipoCosto> selectAll(String language) throws SQLException {

		Statement statement = null;
		Connection connection = null;
		List<TipoCosto> results = new ArrayList<TipoCosto>();

		// the language is passed to the query as a bind parameter
		String upperLanguage = language.toUpperCase();
		// The SQL is built from two entries, with the language supplied afterwards as bind
		// parameter 1.
		String theSql = withLanguageParameter(stringConstants[4], stringConstants[5]);

		try {
			connection = getConnection();
			statement = connection.prepareStatement(theSql);
			((PreparedStatement) statement).setString(1, upperLanguage);
			ResultSet resultSet = ((PreparedStatement) statement).executeQuery();

			while (resultSet.next()) {
				// One TipoCosto per row, built from an int column and three string columns in that
				// order; an empty result gives an empty list, not null.
				TipoCosto tipoCosto = new TipoCosto(
						resultSet.getInt(stringConstants[6]),
						resultSet.getString(stringConstants[7]),
						resultSet.getString(stringConstants[8]),
						resultSet.getString(stringConstants[9]));
				results.add(tipoCosto);
			}

			resultSet.close();
			statement.close();

		} catch (SQLException e_Select) {

			// The error is logged and then rethrown, so callers still see the failure; the finally
			// block closes the connection either way.
			LOGGER.log(Level.ERROR, e_Select.getMessage(), e_Select);
			throw e_Select;

		} finally {

			try {
				if(isNotNull(connection)){
					connection.close();
				}
			} catch (SQLException e_Finally) {
				// A failure while closing is only logged, so it never hides the query's own result
				// or exception.
				LOGGER.error(e_Finally);
			}
		}
		return results;
	}

	public TipoCosto selectByKey(int idCosto, String language) throws SQLException {
		TipoCosto tipoCosto = null;
		String theSql = stringConstants[10];

		Connection connection = null;
		PreparedStatement prepStatement = null;

		try {
			language = language.toUpperCase();

			connection = getConnection();
			prepStatement = connection.prepareStatement(theSql);
			prepStatement.setInt(1, idCosto);
			prepStatement.setString(2, language);
			ResultSet resultSet = prepStatement.executeQuery();

			// This is simply a check that next() returned true; only the first matching row is
			// read, and when there is none the method returns null.
			if (isNonZero(resultSet.next()?1:0)) {

				tipoCosto = new TipoCosto(resultSet.getInt(stringConstants[11]),
						resultSet.getString(stringConstants[12]),
						resultSet.getString(stringConstants[13]),
						resultSet.getString(stringConstants[14]));
			}

			resultSet.close();
			prepStatement.close();

		} catch (SQLException e_Select) {
			LOGGER.log(Level.ERROR, e_Select.getMessage(), e_Select);
			throw e_Select;

		} finally {

			try {
				if(isNotNull(connection)){
					connection.close();
				}
			} catch (SQLException e_Finally) {
				LOGGER.error(e_Finally);
			}
		}
		return tipoCosto;
	}

	public void insert(TipoCosto tipoCosto) throws SQLException {

		Connection connection = null;

		try {
			String theSql = stringConstants[1];

			connection = getConnection();
			// RETURN_GENERATED_KEYS lets the key assigned by the database be read back after
			// executeUpdate.
			PreparedStatement preparedStatement = connection.prepareStatement(theSql,
					Statement.RETURN_GENERATED_KEYS);
			preparedStatement.setString(1, tipoCosto.getTcLanguage().toUpperCase());
			preparedStatement.setString(2, tipoCosto.getTcDescrBreve());
			preparedStatement.setString(3, tipoCosto.getTcDescrLunga());
			preparedStatement.executeUpdate();

			ResultSet resultSet = preparedStatement.getGeneratedKeys();
			// When a key comes back it is written into the caller's object, so after insert that
			// object carries its new id; if none is returned the id is left as it was.
			if (isNonZero(resultSet.next()?1:0)) {
				int lastId = resultSet.getInt(1);
				tipoCosto.setTcId(lastId);
			}

			resultSet.close();
			preparedStatement.close();

		} catch (SQLException e_Insert) {
			LOGGER.log(Level.ERROR, e_Insert.getMessage(), e_Insert);
			throw e_Insert;
		}

		finally {
			try {
				if(isNotNull(connection)){
					connection.close();
				}
			} catch (SQLException e_Finally) {
				LOGGER.error(e_Finally);
			}
		}
	}

	public void update(TipoCosto tipoCosto) throws SQLException {

		Connection connection = null;

		try {
			String theSql = stringConstants[2];

			connection = getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(theSql);
			// Descriptions are bound first, then id and upper-cased language as the last two
			// parameters, which identify the row; the language itself is not changed by an update.
			preparedStatement.setString(1, tipoCosto.getTcDescrBreve());
			preparedStatement.setString(2, tipoCosto.getTcDescrLunga());
			preparedStatement.setInt(3, tipoCosto.getTcId());
			preparedStatement.setString(4, tipoCosto.getTcLanguage().toUpperCase());
			preparedStatement.executeUpdate();

			preparedStatement.close();

		} catch (SQLException e_Update) {
			LOGGER.log(Level.ERROR, e_Update.getMessage(), e_Update);
			throw e_Update;
		}

		finally {
			try {
				if(isNotNull(connection)){
					connection.close();
				}
			} catch (SQLException e_Finally) {
				LOGGER.error(e_Finally);
			}
		}
	}

	public void delete(Integer idTipoCosto, String language) throws SQLException {

		Connection connection = null;

		try {
			String theSql = stringConstants[3];

			language = language.toUpperCase();

			connection = getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(theSql);
			// The Integer is unboxed here, so a null id throws NullPointerException.
			preparedStatement.setInt	(1, idTipoCosto);
			preparedStatement.setString(2, language);

			preparedStatement.executeUpdate();

			preparedStatement.close();

		} catch (SQLException e_Delete) {
			LOGGER.log(Level.ERROR, e_Delete.getMessage(), e_Delete);
			throw e_Delete;
		}

		finally {
			try {
				if(isNotNull(connection)){
					connection.close();
				}
			} catch (SQLException e_Finally) {
				LOGGER.error(e_Finally);
			}
		}
	}
	/**
	 * Used with a ternary that turns next() into 1 or 0.
	 */
	private static boolean isNonZero(int i) {
		return i!=0;
	}

	private static boolean isLessThan(int i, int j) {
		return i<j;
	}

	private static boolean isNotNull(Object arg) {
		return arg != null;
	}

	// Base64-decodes the text and XORs each char with the repeating key
	private static String decodeBase64Xor(String encodedText, String key) {
		StringBuilder sb = new StringBuilder(); char keyChars[] = key.toCharArray();
		int keyIndex = 0;
		char textChars[] = new String(Base64.getDecoder().decode(encodedText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8).toCharArray();
		int length = textChars.length, index = 0;
		while ( isLessThan( index, length ) ) {
			// The key index wraps with modulo, so with a 3-char key the fifth char (index 4) is
			// XORed with keyChars[1]; the decoded bytes are read as UTF-8 before XORing char by
			// char.
			sb.append( (char) (textChars[index] ^ keyChars[keyIndex % keyChars.length] )); keyIndex++; index++;
		}
		return String.valueOf(sb);
	}

	// DES key from the first 8 bytes of the digest of the secret
	private static String decryptDes(String encryptedText, String secretKey) {
		try {
			// The digest is truncated to 8 bytes with Arrays.copyOf because a DES key is 8 bytes
			// long.
			SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), 8), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			// Mode 2 is Cipher.DECRYPT_MODE.
			cipher.init(2, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	private static String decryptBase64Cipher(String encryptedText, String secretKey) {
		try {
			// Unlike decryptDes, the whole digest is used as the key, without truncation.
			SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("").digest(secretKey.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(2, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) { e.printStackTrace(); }
		return null;
	}

	/**
	 * Entries 1 to 4 and 10 are used as SQL text, 0 as the table name, 5 with 4 to build the list
	 * query, and 6 to 9 and 11 to 14 as result-set column labels.
	 */
	private static String[] stringConstants;
	private static int[] intConstants;
	static {
		// The int array must be filled first, because initStringConstants indexes through it;
		// swapping these calls would throw NullPointerException.
		initIntConstants();
		initStringConstants();
	}
	private static void initIntConstants() {
		// Each slot holds its own index, so intConstants[k] is k for k from 0 to 15.
		intConstants = new int[16];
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
	}
	private static void initStringConstants() {
		// intConstants[15] is 15, giving slots 0 to 14, which are exactly the indices written
		// below.
		stringConstants = new String[intConstants[15]];
		stringConstants[intConstants[0]] = decryptDes("", "");
		stringConstants[intConstants[1]] = decryptDes("", "");
		stringConstants[intConstants[2]] = decryptBase64Cipher("", "");
		stringConstants[intConstants[3]] = decryptDes("", "");
		stringConstants[intConstants[4]] = decryptDes("", "");
		stringConstants[intConstants[5]] = decodeBase64Xor("", "");
		stringConstants[intConstants[6]] = decodeBase64Xor("", "");
		stringConstants[intConstants[7]] = decodeBase64Xor("", "");
		stringConstants[intConstants[8]] = decryptBase64Cipher("", "");
		stringConstants[intConstants[9]] = decryptDes("", "");
		stringConstants[intConstants[10]] = decodeBase64Xor("", "");
		stringConstants[intConstants[11]] = decryptBase64Cipher("", "");
		stringConstants[intConstants[12]] = decodeBase64Xor("", "");
		stringConstants[intConstants[13]] = decryptBase64Cipher("", "");
		stringConstants[intConstants[14]] = decryptDes("", "");
	}
}
