/*
 * Stores, updates, deletes and lists Mutuo records in one database table through JDBC. Every SQL
 * text and column name lives in a static string array that is filled once when the class loads.
 * The static block first builds the integer table, then decodes the strings through three decoders
 * (a digest-keyed cipher, DES, and Base64 plus XOR) that themselves read that table, and only then
 * creates the logger. Each public method opens its own connection from DataBaseManager, binds or
 * reads values by the shared indexes, logs and rethrows any SQLException, and closes the
 * connection in a finally block. A row is identified by the pair of idImmobile and dataStipula.
 */
package quabefen.database.mutuo;

import quabefen.database.DataBaseManager;
import quabefen.model.Mutuo;
import quabefen.view.utils.UtilityData;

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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class MutuoDBManager extends DataBaseManager {

	/**
	 * Shared SQL texts and column names, filled by initStrings: slot 0 is the table name, slots 1
	 * to 4 are insert, update, delete and select, slots 5 and 6 are the select's optional
	 * condition and closing part, and slots 7 to 21 are the column names that select reads back.
	 */
	private static String[] queryStrings;
	/**
	 * Copied from queryStrings[0] in the constructor, so every instance holds the same value.
	 */
	private final String TABLE_NAME;
	private static final Logger LOGGER;
	/**
	 * Lookup table where slot k holds the value k; for example 0x96 ^ 0x92 gives 4 in slot 4. It
	 * supplies JDBC parameter indexes, array indexes, the cipher mode and the DES key length, so
	 * it must be filled before any other static step.
	 */
	private static int[] intConstants;

	/**
	 * Decrypts a Base64 encoded string with a key derived from the digest of the given key
	 * @param string the encrypted Base64 string
	 * @param key the key
	 * @return the plain string, or null on failure
	 */
	private static String decryptWithDigestKey(String string, String key)  {

		try {
			// The key bytes are the whole digest of the key's UTF-8 bytes, so the key length
			// equals the digest length.
			SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)),"");
			//initialize the cipher by decrypting mode
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intConstants[2], secretKey);
			//return the plain string
			return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			// Any failure ends here, including bad Base64, a wrong key or a padding error. The
			// caller receives null and stores it in queryStrings as is.
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Decrypts a Base64 string with DES, using as key the first 8 bytes of the digest of the key's
	 * UTF-8 bytes (intConstants[8] is 8, the DES key size). On any exception it prints the stack
	 * trace and returns null.
	 */
	private static String decryptDes(String string, String key) {

		try {
			SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]),"DES");
			Cipher cipher = Cipher.getInstance("DES");
			// intConstants[2] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(intConstants[2], secretKey);
			return new String(cipher.doFinal(Base64.getDecoder().decode(string.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Fills the 22 slots of queryStrings, each through one of the three decoders. It reads
	 * intConstants, so initInts must have run first.
	 */
	private static void initStrings() {
		//init string array
		queryStrings = new String[intConstants[22]];
		//table name
		queryStrings[intConstants[0]] = decryptWithDigestKey("", "");

		/*ISTRUZIONI SQL*/

		//insert query
		queryStrings[intConstants[1]] = decryptWithDigestKey("", "");

		//update query
		queryStrings[intConstants[2]] = decryptDes("", "");

		//delete query
		queryStrings[intConstants[3]] = decryptDes("", "");

		//select query
		queryStrings[intConstants[4]] = decodeXor("", "");

		/*END ISTRUZIONI SQL*/


		//condition on idImmobile for the select query
		queryStrings[intConstants[5]] = decryptWithDigestKey("", "");

		//closing part of the select query
		queryStrings[intConstants[6]] = decodeXor("", "");

		//DB field names
		queryStrings[intConstants[7]] = decryptDes("", "");
		queryStrings[intConstants[8]] = decryptDes("", "");
		queryStrings[intConstants[9]] = decryptDes("", "");
		queryStrings[intConstants[10]] = decodeXor("", "");
		queryStrings[intConstants[11]] = decryptDes("", "");
		queryStrings[intConstants[12]] = decodeXor("", "");
		queryStrings[intConstants[13]] = decryptWithDigestKey("", "");
		queryStrings[intConstants[14]] = decryptWithDigestKey("", "");
		queryStrings[intConstants[15]] = decodeXor("", "");
		queryStrings[intConstants[16]] = decryptDes("", "");
		queryStrings[intConstants[17]] = decodeXor("", "");
		queryStrings[intConstants[18]] = decryptWithDigestKey("", "");
		queryStrings[intConstants[19]] = decodeXor("", "");
		queryStrings[intConstants[20]] = decryptWithDigestKey("", "");
		queryStrings[intConstants[21]] = decodeXor("", "");

	}

	/**
	 * Builds the 23-slot table from XOR and arithmetic expressions that each work out to their own
	 * index. In slot 11, + and - bind tighter than ^, so the expression is (26+16+17+69) ^
	 * (115+24-63+63) = 128 ^ 139 = 11.
	 */
	private static void initInts() {
		intConstants = new int[23];
		intConstants[0] = ((0xf3 ^ 0xc2)  & ~(0xf1 ^ 0xc0)); //0
		intConstants[1] = " ".length(); //1
		intConstants[2] = "  ".length(); //2
		intConstants[3] = "   ".length(); //3
		intConstants[4] = (0x96 ^ 0x92); //4
		intConstants[5] = (0x1c ^ 0x36 ^ (0xb2 ^ 0x9d)); //5
		intConstants[6] = (0x73 ^ 0x75); //6
		intConstants[7] = (0x3a ^ 0x54 ^ (0x2a ^ 0x43)); //7
		intConstants[8] = (0x95 ^ 0x9d); //8
		intConstants[9] = (0x6b ^ 0x3f ^ (0xc3 ^ 0x9e)); //9
		intConstants[10] = (0x4e ^ 0x44); //10
		intConstants[11] = (26 + 16 - -17 + 69 ^ 115 + 24 - 63 + 63); //11
		intConstants[12] = (0x36 ^ 0x70 ^ (0xc3 ^ 0x89)); //12
		intConstants[13] = (0x79 ^ 8 ^ (0x65 ^ 0x19)); //13
		intConstants[14] = (0xb2 ^ 0xc3 ^ 113 + 26 - 42 + 30); //14
		intConstants[15] = (0x96 ^ 0x99); //15
		intConstants[16] = (0x2a ^ 0x3a); //16
		intConstants[17] = (0x15 ^ 5 ^ " ".length()); //17
		intConstants[18] = (0x42 ^ 0x2c ^ (0xdb ^ 0xa7)); //18
		intConstants[19] = (1 ^ 0x12); //19
		intConstants[20] = (0xf ^ 0x20 ^ (0x90 ^ 0xab)); //20
		intConstants[21] = (0x61 ^ 1 ^ (0x5b ^ 0x2e)); //21
		intConstants[22] = (0x5e ^ 0x48); //22
	}

	/**
	 * Class initialisation has already run the static block, so queryStrings is filled when this
	 * reads slot 0.
	 */
	public MutuoDBManager() {
		this.TABLE_NAME = queryStrings[intConstants[0]];
	}

	static {
		// The order matters: initStrings indexes by intConstants, and the decoders read
		// intConstants[0], [2] and [8], so swapping these calls would throw a
		// NullPointerException.
		initInts();
		initStrings();
		//LOGGER
		LOGGER = Logger.getLogger(MutuoDBManager.class.getName());
	}

	/**
	 * Updates the row keyed by idImmobile and dataStipula. The thirteen data fields are bound to
	 * parameters 1 to 13 and the key to 14 and 15, so the update text must list its placeholders
	 * in that order.
	 */
	public void update(Mutuo mutuo) throws SQLException {
		Connection connection = null;
		try {
			//string che contiene l'istruzione
			String update = queryStrings[intConstants[2]];
			connection = this.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(update);

			preparedStatement.setString(intConstants[1], UtilityData.getUpperValue(mutuo.getNotaio()));
			preparedStatement.setString(intConstants[2], UtilityData.getUpperValue(mutuo.getIstitutoBancario()));
			preparedStatement.setDouble(intConstants[3], mutuo.getImportoErogato());
			preparedStatement.setDouble(intConstants[4], mutuo.getImportoRata());
			preparedStatement.setString(intConstants[5], UtilityData.getUpperValue(mutuo.getReferenteNominativo()));
			preparedStatement.setString(intConstants[6], UtilityData.getUpperValue(mutuo.getReferenteTelefono()));
			// The mail is the only text field stored without passing through
			// UtilityData.getUpperValue.
			preparedStatement.setString(intConstants[7], mutuo.getReferenteMail());
			preparedStatement.setString(intConstants[8], UtilityData.getUpperValue(mutuo.getTipoTasso()));
			preparedStatement.setInt(intConstants[9], mutuo.getDurata());
			preparedStatement.setString(intConstants[10], UtilityData.getUpperValue(mutuo.getPenaleInPerc()));
			preparedStatement.setString(intConstants[11], UtilityData.getUpperValue(mutuo.getIntestatario()));
			preparedStatement.setString(intConstants[12], UtilityData.getUpperValue(mutuo.getGarante()));
			preparedStatement.setTimestamp(intConstants[13], UtilityData.getTimestamp(mutuo.getDataEstinzione()));

			//identifying values
			preparedStatement.setLong(intConstants[14], mutuo.getIdImmobile());
			preparedStatement.setTimestamp(intConstants[15], UtilityData.getTimestamp(mutuo.getDataStipula()));

			preparedStatement.executeUpdate();
		} catch (SQLException sqlException) {
			// Logged here and rethrown so the caller still sees the failure; the finally block
			// closes the connection either way.
			LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
			throw sqlException;
		} finally {
			try {
				if (isNotNull(connection)) {
					connection.close();
				}
			} catch (SQLException sqlException) {
				// A failure while closing is only logged, so it never replaces an exception
				// already thrown from the try block.
				LOGGER.error(sqlException);
			}
		}
	}

	/**
	 * Delete mutuo
	 */
	public void delete(Mutuo mutuo) throws SQLException {
		Connection connection = null;
		try {
			//string che contiene l'istruzione
			String delete = queryStrings[intConstants[3]];
			connection = this.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(delete);
			// Only the key pair is bound: idImmobile as parameter 1 and dataStipula as parameter
			// 2.
			preparedStatement.setLong(intConstants[1], mutuo.getIdImmobile());
			preparedStatement.setTimestamp(intConstants[2], UtilityData.getTimestamp(mutuo.getDataStipula()));
			preparedStatement.executeUpdate();
		} catch (SQLException sqlException) {
			LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
			throw sqlException;
		} finally {
			try {
				if (isNotNull(connection)) {
					connection.close();
				}
			} catch (SQLException sqlException) {
				LOGGER.error(sqlException);
			}
		}
	}

	/**
	 * Inserts a row with the key pair bound first (parameters 1 and 2) and the same thirteen
	 * fields as update at parameters 3 to 15. Because this order differs from update's, the two
	 * SQL texts need different placeholder layouts.
	 */
	public void insert(Mutuo mutuo) throws SQLException {
		Connection connection = null;
		try {
			//string che contiene l'istruzione
			String insert = queryStrings[intConstants[1]];
			connection = this.getConnection();
			PreparedStatement preparedStatement = connection.prepareStatement(insert);
			//setting value
			preparedStatement.setLong(intConstants[1], mutuo.getIdImmobile());
			preparedStatement.setTimestamp(intConstants[2], UtilityData.getTimestamp(mutuo.getDataStipula()));
			preparedStatement.setString(intConstants[3], UtilityData.getUpperValue(mutuo.getNotaio()));
			preparedStatement.setString(intConstants[4], UtilityData.getUpperValue(mutuo.getIstitutoBancario()));
			preparedStatement.setDouble(intConstants[5], mutuo.getImportoErogato());
			preparedStatement.setDouble(intConstants[6], mutuo.getImportoRata());
			preparedStatement.setString(intConstants[7], UtilityData.getUpperValue(mutuo.getReferenteNominativo()));
			preparedStatement.setString(intConstants[8], UtilityData.getUpperValue(mutuo.getReferenteTelefono()));
			preparedStatement.setString(intConstants[9], mutuo.getReferenteMail());
			preparedStatement.setString(intConstants[10], UtilityData.getUpperValue(mutuo.getTipoTasso()));
			preparedStatement.setInt(intConstants[11], mutuo.getDurata());
			preparedStatement.setString(intConstants[12], UtilityData.getUpperValue(mutuo.getPenaleInPerc( )));
			preparedStatement.setString(intConstants[13], UtilityData.getUpperValue(mutuo.getIntestatario()));
			preparedStatement.setString(intConstants[14], UtilityData.getUpperValue(mutuo.getGarante()));
			preparedStatement.setTimestamp(intConstants[15], UtilityData.getTimestamp(mutuo.getDataEstinzione()));

			preparedStatement.executeUpdate();
		} catch (SQLException sqlException) {
			LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
			throw sqlException;
		} finally {
			try {
				if (isNotNull(connection)) {
					connection.close();
				}
			} catch (SQLException sqlException) {
				LOGGER.error(sqlException);
			}
		}
	}

	/**
	 * Base64-decodes s to UTF-8 text, then XORs each char with the password char at the same
	 * position modulo the password length. With password "ab" and three chars, the keys used are
	 * a, b, a; and 'A' (0x41) XOR 'B' (0x42) gives 0x03.
	 */
	private static String decodeXor(String s, String password) {

		s = new String(Base64.getDecoder().decode(s.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder sbResult = new StringBuilder();
		char[] pwdArray = password.toCharArray();
		// intConstants[0] is 0, so the key cycle starts at the password's first char.
		int j = intConstants[0];
		for (char c : s.toCharArray()) {
			sbResult.append((char) (c ^ pwdArray[j % pwdArray.length]));
			j++;
		}
		return String.valueOf(sbResult);
	}

	/**
	 * Helpers that the methods use in place of plain == 0 and != null tests.
	 */
	private static boolean isZero(int intCurr) {
		return intCurr == 0;
	}

	private static boolean isNotNull(Object currObject) {
		return currObject != null;
	}

	/**
	 * Selects the mutui, optionally filtered by idImmobile
	 * @param idImmobile the immobile id, or null for all
	 * @return the mutuo list
	 * @throws SQLException on database errors
	 */
	public ArrayList<Mutuo> select(Long idImmobile) throws SQLException {
		// Returned even when no row matches, so callers get an empty list rather than null.
		ArrayList<Mutuo> mutuoList = new ArrayList<>();
		Connection connection = null;
		ResultSet resultSet = null;
		try {
			//string che contiene l'istruzione
			String select = queryStrings[intConstants[4]];
			//setting query
			if (isNotNull(idImmobile)) {
				// The id is appended as decimal text straight into the SQL, and no parameter is
				// bound, so a plain Statement runs it. With idImmobile 42, the query is the select
				// text, then the condition, then "42", then the closing part; with null, the
				// condition is left out and all rows are read.
				select += queryStrings[intConstants[5]] + idImmobile;
			}
			select += queryStrings[intConstants[6]];
			connection = this.getConnection();
			Statement statement = connection.createStatement();
			resultSet = statement.executeQuery(select);
			Mutuo mutuo;
			// next() is turned into 1 or 0 and tested with isZero, so the loop runs exactly while
			// next() returns true.
			while (!isZero(resultSet.next()?intConstants[1]:intConstants[0])) {
				mutuo = new Mutuo();
				// Each getter reads by the column name in queryStrings slots 7 to 21, in the same
				// field order that insert binds.
				mutuo.setIdImmobile(resultSet.getLong(queryStrings[intConstants[7]]));
				// Dates are read here with getDate, while insert and update write them with
				// setTimestamp through UtilityData.getTimestamp.
				mutuo.setDataStipula(resultSet.getDate(queryStrings[intConstants[8]]));
				mutuo.setNotaio(resultSet.getString(queryStrings[intConstants[9]]));
				mutuo.setIstitutoBancario(resultSet.getString(queryStrings[intConstants[10]]));
				mutuo.setImportoErogato(resultSet.getDouble(queryStrings[intConstants[11]]));
				mutuo.setImportoRata(resultSet.getDouble(queryStrings[intConstants[12]]));
				mutuo.setReferenteNominativo(resultSet.getString(queryStrings[intConstants[13]]));
				mutuo.setReferenteTelefono(resultSet.getString(queryStrings[intConstants[14]]));
				mutuo.setReferenteMail(resultSet.getString(queryStrings[intConstants[15]]));
				mutuo.setTipoTasso(resultSet.getString(queryStrings[intConstants[16]]));
				mutuo.setDurata(resultSet.getInt(queryStrings[intConstants[17]]));
				mutuo.setPenaleInPerc(resultSet.getString(queryStrings[intConstants[18]]));
				mutuo.setIntestatario(resultSet.getString(queryStrings[intConstants[19]]));
				mutuo.setGarante(resultSet.getString(queryStrings[intConstants[20]]));
				mutuo.setDataEstinzione(resultSet.getDate(queryStrings[intConstants[21]]));
				mutuoList.add(mutuo);
			}
		} catch (SQLException sqlException) {
			LOGGER.log(Level.ERROR, sqlException.getMessage(), sqlException);
			throw sqlException;
		} finally {
			try {
				// The result set is closed before the connection it came from.
				if (isNotNull(resultSet)) {
					resultSet.close();
				}
				if (isNotNull(connection)) {
					connection.close();
				}
			} catch (SQLException sqlException) {
				LOGGER.error(sqlException);
			}
		}
		return mutuoList;
	}
}
