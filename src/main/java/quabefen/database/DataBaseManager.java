/*
 * Manages the application's database: it hands out JDBC connections, brings the schema up to date
 * and runs parameterised queries for subclasses. A static initializer first fills an integer table
 * and then a string table whose entries are decoded by three helpers, and the connection settings
 * and log texts are read from those tables. update() reads the stored schema version, runs each
 * install script whose threshold is above that version, and re-reads the version after each one.
 * selectRows, filtroAnno and withLanguageParameter help subclasses build and run SELECT statements
 * with bound parameters.
 */
package quabefen.database;

import quabefen.model.DataBaseInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DataBaseManager {

	/**
	 * These four values are copied out of the decoded string table when the class loads, so they
	 * cannot be read before the static initializer has finished.
	 */
	protected static final String DB_PASSWORD;
	protected static final String JDBC_DRIVER;
	protected static final String DB_URL;
	protected static final String DB_USERNAME;
	private static final Logger LOGGER;
	/**
	 * Decoded texts, indexed through the constants table rather than by literal positions; it is
	 * filled once by initStrings.
	 */
	private static String[] strings;
	/**
	 * Integer table used as indices, sizes and modes throughout the class; filled once by
	 * initConstants.
	 */
	private static int[] constants;

	static {

		// Must run first: initStrings sizes its array from constants[34], and every decoding
		// helper reads entries of this table.
		initConstants();

		initStrings();

		DB_PASSWORD = strings[constants[0]];
		JDBC_DRIVER = strings[constants[1]];
		DB_URL = strings[constants[2]];
		DB_USERNAME = strings[constants[3]];

		// Assigned last; nothing above logs through LOGGER, because the decoding helpers report
		// failures with printStackTrace.
		LOGGER = Logger.getLogger(DataBaseManager.class.getName());
	}

	/**
	 * Builds the string table with one decoding helper per slot; the slot is chosen through the
	 * constants table, so the table size and each index depend on initConstants having run.
	 */
	private static void initStrings() {
		strings = new String[constants[34]];
		strings[constants[0]] = decryptDesBase64("", "");
		strings[constants[1]] = decryptCipherBase64("", "");
		strings[constants[2]] = decryptCipherBase64("", "");
		strings[constants[3]] = xorDecode("", "");
		strings[constants[4]] = xorDecode("", "");
		strings[constants[5]] = xorDecode("", "");
		strings[constants[6]] = xorDecode("", "");
		strings[constants[7]] = xorDecode("", "");
		strings[constants[8]] = decryptDesBase64("", "");
		strings[constants[9]] = xorDecode("", "");
		strings[constants[10]] = xorDecode("", "");
		strings[constants[11]] = decryptCipherBase64("", "");
		strings[constants[12]] = decryptDesBase64("", "");
		strings[constants[13]] = xorDecode("", "");
		strings[constants[14]] = decryptDesBase64("", "");
		strings[constants[15]] = decryptDesBase64("", "");
		strings[constants[16]] = xorDecode("", "");
		strings[constants[17]] = decryptCipherBase64("", "");
		strings[constants[18]] = xorDecode("", "");
		strings[constants[19]] = xorDecode("", "");
		strings[constants[20]] = xorDecode("", "");
		strings[constants[21]] = decryptCipherBase64("", "");
		strings[constants[22]] = decryptCipherBase64("", "");
		strings[constants[23]] = xorDecode("", "");
		strings[constants[24]] = decryptDesBase64("", "");
		strings[constants[25]] = decryptCipherBase64("", "");
		strings[constants[26]] = xorDecode("", "");
		strings[constants[27]] = xorDecode("", "");
		strings[constants[28]] = decryptDesBase64("", "");
		strings[constants[29]] = decryptDesBase64("", "");
		strings[constants[30]] = xorDecode("", "");
		strings[constants[31]] = decryptDesBase64("", "");
		strings[constants[32]] = xorDecode("", "");
		strings[constants[33]] = xorDecode("", "");
	}

	/**
	 * Derives a key by hashing the UTF-8 key text and resizing the digest with Arrays.copyOf to
	 * constants[8] bytes, then Base64-decodes the input and decrypts it with DES. Any failure
	 * prints the stack trace and yields null, which is then stored in the table slot.
	 */
	private static String decryptDesBase64(String encoded, String key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), constants[8]), "DES");
			Cipher cipher = Cipher.getInstance("DES");
			// Cipher defines mode 2 as DECRYPT_MODE, and constants[2] is the length of a two-space
			// string.
			cipher.init(constants[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Holds 35 entries, indices 0 to 34, and each one is an expression fixed when the class is
	 * compiled; entry 34 sizes the string table.
	 */
	private static void initConstants() {
		constants = new int[35];
		constants[0] = (0xb ^ 0x1d) & ~(0x66 ^ 0x70);
		constants[1] = " ".length();
		constants[2] = "  ".length();
		constants[3] = "   ".length();
		constants[4] = 0x6d ^ 0x69;
		constants[5] = 0x96 ^ 0xa9 ^ (0x15 ^ 0x2f);
		constants[6] = 100 + 148 - 104 + 37 ^ 44 + 122 - 13 + 26;
		constants[7] = 142 + 89 - 113 + 35 ^ 38 + 141 - 79 + 58;
		constants[8] = 0x5c ^ 0x54;
		constants[9] = 0x97 ^ 0x9e;
		constants[10] = 0xa8 ^ 0x81 ^ (0xb5 ^ 0x96);
		constants[11] = 0x5d ^ 0x75 ^ (6 ^ 0x25);
		constants[12] = 0xa2 ^ 0xae;
		constants[13] = 0xc ^ 0x75 ^ (0x4d ^ 0x39);
		constants[14] = 0x85 ^ 0x8b;
		constants[15] = 0x61 ^ 0x6e;
		constants[16] = 73 + 145 - 74 + 16 ^ 32 + 18 - -21 + 105;
		constants[17] = 0x29 ^ 0x21 ^ (0x2c ^ 0x35);
		constants[18] = 0xf2 ^ 0xc2 ^ (0x72 ^ 0x50);
		constants[19] = 0xd4 ^ 0xc7;
		constants[20] = 0x16 ^ 2;
		constants[21] = 0x81 ^ 0x94;
		constants[22] = 0xd3 ^ 0xc5;
		constants[23] = 0x32 ^ 0x25;
		constants[24] = 46 + 82 - 115 + 156 ^ 155 + 41 - 171 + 152;
		constants[25] = 65 + 75 - 34 + 33 ^ 20 + 114 - 114 + 126;
		constants[26] = 0x6f ^ 0x3d ^ (0x46 ^ 0xe);
		constants[27] = 0x1e ^ 5;
		constants[28] = 0xdd ^ 0xad ^ (0xfd ^ 0x91);
		constants[29] = 0x99 ^ 0x9e ^ (0x98 ^ 0x82);
		constants[30] = 0x92 ^ 0xc4 ^ (0xe5 ^ 0xad);
		constants[31] = 0x34 ^ 0x7a ^ (0x57 ^ 6);
		constants[32] = 0x4f ^ 0x6f;
		constants[33] = 0x9d ^ 0xbc;
		constants[34] = 20 + 160 - 128 + 118 ^ 10 + 65 - -35 + 26;
	}

	// Runs every schema script newer than the stored version; returns whether anything was installed.
	public static boolean update() {
		// Stays at its start value unless some script runs; constants[1] is the length of a
		// one-space string, 1, so the final bit test returns true exactly when an install
		// happened.
		int updated = constants[0];
		try {
			DataBaseInfo info = null;
			String version = null;
			info = DataBaseInfoManager.select();
			if (isNotNull(info))
				version = info.getDbVersion();
			// When no info row or version exists, the base scripts are installed in ascending
			// order and the version is set to a fixed string instead of being read back.
			if (isNull(version)) {
				DataBaseScript_1_0_0.install();
				DataBaseScript_1_1_0.install();
				DataBaseScript_2_1_0.install();
				DataBaseScript_3_1_0.install();
				DataBaseScript_4_0_0.install();
				version = strings[constants[9]];
				updated = constants[1];
			}
			// Each step compares versions with String.compareTo, which orders by characters, and
			// runs its script only while the current version sorts before that step's threshold
			// string.
			if (isNegative(version.compareTo(strings[constants[10]]))) {
				DataBaseScript_4_0_1.install();
				// Re-reading the stored version after each script lets the next comparison see
				// whatever version that script recorded, so several steps can run in one call.
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[11]]))) {
				DataBaseScript_4_0_2.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[12]]))) {
				DataBaseScript_4_0_3.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[13]]))) {
				DataBaseScript_4_1_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[14]]))) {
				DataBaseScript_4_2_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[15]]))) {
				DataBaseScript_4_3_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[16]]))) {
				DataBaseScript_4_4_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[17]]))) {
				DataBaseScript_4_5_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[18]]))) {
				DataBaseScript_4_5_1.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[19]]))) {
				DataBaseScript_4_6_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[20]]))) {
				DataBaseScript_4_7_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[21]]))) {
				DataBaseScript_4_8_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[22]]))) {
				DataBaseScript_4_8_1.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[23]]))) {
				DataBaseScript_4_9_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[24]]))) {
				DataBaseScript_5_0_0.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[25]]))) {
				DataBaseScript_5_0_1.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[26]]))) {
				DataBaseScript_5_0_2.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[27]]))) {
				DataBaseScript_5_0_3.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			if (isNegative(version.compareTo(strings[constants[28]]))) {
				DataBaseScript_5_0_4.install();
				info = DataBaseInfoManager.select();
				version = info.getDbVersion();
				updated = constants[1];
			}
			// Logs the "not available" text only when no script ran during this call.
			if (isZero(updated)) {
				logUpDateNotAvailable();
			}
		} catch (Exception e) {
			LOGGER.log(Level.ERROR, e.getMessage(), e);
			// After an exception the later steps are skipped, but the result still reports whether
			// any script had already been installed.
			return (updated & 1) != 0;
		}
		return (updated & 1) != 0;
	}

	private static String decryptCipherBase64(String encoded, String key) {
		try {
			// Same flow as decryptDesBase64, except that the full digest becomes the key and the
			// algorithm is named by the call arguments. It returns null on any failure.
			SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(constants[2], keySpec);
			return new String(cipher.doFinal(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static boolean isLessThan(int left, int right) {
		return left < right;
	}

	/**
	 * Base64-decodes the input to UTF-8 text, then XORs each character with the key character at
	 * the same position modulo the key length. For example, with a two-character key, characters
	 * 0, 2, 4 use key[0] and characters 1, 3 use key[1].
	 */
	private static String xorDecode(String encoded, String key) {
		encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder result = new StringBuilder();
		char[] keyChars = key.toCharArray();
		int keyIndex = constants[0];
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = constants[0];
		while (isLessThan(i, length)) {
			char c = chars[i];
			// keyIndex and i start together and advance together, so the key position always
			// matches the character position.
			result.append((char) (c ^ keyChars[keyIndex % keyChars.length]));
			++keyIndex;
			++i;
		}
		return String.valueOf(result);
	}

	/**
	 * Loads the driver class named in the table and opens a connection with the URL, user and
	 * password entries. On any failure it logs and returns null, so callers must handle a null
	 * connection.
	 */
	public static Connection getConnection() {
		try {
			Class.forName(strings[constants[4]]);
			return DriverManager.getConnection(strings[constants[5]], strings[constants[6]], strings[constants[7]]);
		} catch (Exception e) {
			LOGGER.error(strings[constants[8]], e);
			return null;
		}
	}

	/* riga del risultato trasformata nell'oggetto del modello */
	protected interface RowMapper<T> {
		/**
		 * Called once for each row while the cursor is on that row; it must not advance the cursor
		 * itself, because selectRows does that.
		 */
		T map(ResultSet resultSet) throws SQLException;
	}

	/* esegue la select con i parametri nell'ordine dato: errori registrati e rilanciati, connessione chiusa */
	protected static <T> ArrayList<T> selectRows(String sql, List<Object> parameters, RowMapper<T> mapper) throws SQLException {
		// An empty result set yields an empty list, not null.
		ArrayList<T> rows = new ArrayList<>();
		Connection connection = null;
		ResultSet resultSet = null;
		try {
			connection = getConnection();
			PreparedStatement statement = connection.prepareStatement(sql);
			// JDBC parameters are 1-based, so list element i is bound to placeholder i + 1, and
			// the list order must match the placeholder order in sql.
			for (int i = 0; i < parameters.size(); i++) {
				statement.setObject(i + 1, parameters.get(i));
			}
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				rows.add(mapper.map(resultSet));
			}
		} catch (SQLException e) {
			LOGGER.log(Level.ERROR, e.getMessage(), e);
			// The error is logged here and still rethrown, so callers see the original
			// SQLException.
			throw e;
		} finally {
			// Runs on success and on failure; it closes the result set before the connection, and
			// a failure while closing is only logged.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				LOGGER.error(e);
			}
		}
		return rows;
	}

	/* righe il cui periodo tocca l'anno: iniziate entro la sua fine e non finite prima del suo inizio */
	protected static String filtroAnno(String colonnaInizio, String colonnaFine, String anno, List<Object> parameters) {
		// A text that is not numeric after trimming throws NumberFormatException before anything
		// is added to the list.
		int year = Integer.parseInt(anno.trim());
		// The year's last day is added before its first day because the returned fragment uses
		// them in that order. For year Y, a period starting in Y-1 with a null end matches, while
		// one ending on the last day of Y-1 does not.
		parameters.add(Date.valueOf(LocalDate.of(year, 12, 31)));
		parameters.add(Date.valueOf(LocalDate.of(year, 1, 1)));
		// The fragment starts with AND, so it must follow an existing WHERE condition, and its two
		// placeholders come after any already in the list.
		return " AND " + colonnaInizio + " <= ? AND (" + colonnaFine + " IS NULL OR " + colonnaFine + " >= ?)";
	}

	// joins the two SQL parts around a placeholder, dropping the quotes that enclosed the literal
	protected static String withLanguageParameter(String prefix, String suffix) {
		// For example, prefix "lang = '" and suffix "' AND x" become "lang = ? AND x". Quotes are
		// removed only when both sides carry one.
		if (prefix.endsWith("'") && suffix != null && suffix.startsWith("'")) {
			prefix = prefix.substring(0, prefix.length() - 1);
			suffix = suffix.substring(1);
		}
		return prefix + "?" + suffix;
	}

	private static boolean isNotNull(Object obj) {
		return obj != null;
	}

	private static boolean isNull(Object obj) {
		return obj == null;
	}

	private static boolean isNegative(int value) {
		return value < 0;
	}

	private static boolean isZero(int value) {
		return value == 0;
	}

	/**
	 * Logs at INFO the fixed text from the table that update() uses when no script ran.
	 */
	public static void logUpDateNotAvailable() {
		LOGGER.info(strings[constants[29]]);
	}

	public static void logUpDateOK(String message) {
		// The message is placed between two fixed texts from the table.
		LOGGER.info(String.valueOf(new StringBuilder(strings[constants[30]]).append(message).append(strings[constants[31]])));
	}

	public static void logUpDateKO(String message) {
		// Same shape as logUpDateOK with its own pair of texts, and it also logs at INFO level.
		LOGGER.info(String.valueOf(new StringBuilder(strings[constants[32]]).append(message).append(strings[constants[33]])));
	}
}
