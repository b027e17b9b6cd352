/*
 * Tracks the program's first and last use in a single database record and decides whether an
 * update is required, using static JDBC helpers that each open and close their own connection from
 * getConnection. requiredUpdate reads the record with select, creates it with insert on first run
 * or moves its last-use date forward with update, and then compares last use against first use
 * plus the stored day count. SQL text, column names and log messages come from stringTable, which
 * is indexed through intTable. The static initializer fills both tables before the fields derived
 * from them are set.
 */
package quabefen.database;

import quabefen.model.DataBaseInfo;
import quabefen.view.utils.UtilityData;
import quabefen.view.utils.UtilityMessage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class DataBaseInfoManager extends DataBaseManager {

	private static final Logger LOGGER = Logger.getLogger(DataBaseInfoManager.class.getName());
	private static final String TABLE_NAME;
	/**
	 * Holds SQL statements, column names and log messages, filled once by initStringTable and read
	 * by the database methods by index.
	 */
	private static String[] stringTable;
	/**
	 * Index indirection: for k from 2 to 18 entry k holds k-1, so stringTable[intTable[15]] is
	 * stringTable[14]; entry 1 holds the default day count of 40.
	 */
	private static int[] intTable;
	/**
	 * Default number of days after first use before an update is required, copied from
	 * intTable[1], which is 40.
	 */
	public static final int DAYS_FOR_UPDATE;
	
	/**
	 * Returns true when the record cannot be written, when today is not strictly later than the
	 * stored last use, or when last use falls after first use plus daysForUpdate days. Example:
	 * with first use on day D and 40 days, a run on D+41 stores D+41 as last use; that is after
	 * D+40, so the result is true.
	 */
	public static boolean requiredUpdate() {

		boolean requiredUpdate = false;

		try {
			Date dataOdierna = UtilityData.getDataOdierna();
			DataBaseInfo dataBaseInfo = select();

			// Either there is no row, or select swallowed a read error. A fresh record is created
			// with first and last use both today, so the window check below passes until the day
			// count has elapsed.
			if (dataBaseInfo == null) {
				dataBaseInfo = new DataBaseInfo();
				dataBaseInfo.setComputerName(UtilityMessage.getComputerName());
				dataBaseInfo.setUserName(UtilityMessage.getUserName());
				dataBaseInfo.setDateFirstUse(dataOdierna);
				dataBaseInfo.setDateLastUse(dataOdierna);
				dataBaseInfo.setDaysForUpdate(DataBaseInfoManager.DAYS_FOR_UPDATE);
				insert(dataBaseInfo);
			} else {
				// The cast holds for records from select, whose dates come from ResultSet.getDate.
				java.sql.Date dataLastUse = (java.sql.Date) dataBaseInfo.getDateLastUse();
				if (dataOdierna.after(dataLastUse)) {
					dataBaseInfo.setDateLastUse(dataOdierna);
					update(dataBaseInfo);
				}
				else {
					// the system date is not later than the last stored use
					LOGGER.error(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[15]]);
					// Returns early, so the stored last-use date is left unchanged.
					requiredUpdate = true;
					return requiredUpdate;
				}
			}
			// The window ends at first use plus daysForUpdate days; Calendar.add rolls months and
			// years over as needed.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dataBaseInfo.getDateFirstUse());
			calendar.add(Calendar.DATE, dataBaseInfo.getDaysForUpdate());
			if (dataBaseInfo.getDateLastUse().after(calendar.getTime())) {
				LOGGER.error(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[16]]);
				requiredUpdate = true;
			}
		} catch (SQLException sqle) {
			LOGGER.error(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[17]], sqle);
			requiredUpdate = true;
		}

		return requiredUpdate;

	}
	
	/**
	 * Maps only the first row of the query result. Returns null when the table is empty or any
	 * SQLException occurs, so callers must handle null.
	 */
	public static DataBaseInfo select() {
		DataBaseInfo dataBaseInfo = null;
		String sql = DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[5]];
		Connection con = null;
		ResultSet rs = null;
		Statement pstmt;
			try {
			con = DataBaseInfoManager.getConnection();
			pstmt = con.createStatement();
			rs = pstmt.executeQuery(sql);

			if (rs.next()) {
				dataBaseInfo = new DataBaseInfo();
				dataBaseInfo.setId(rs.getInt(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[6]]));
				dataBaseInfo.setDateFirstUse(rs.getDate(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[7]]));
				dataBaseInfo.setDateLastUse(rs.getDate(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[8]]));
				dataBaseInfo.setDaysForUpdate(rs.getInt(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[9]]));
				dataBaseInfo.setComputerName(rs.getString(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[10]]));
				dataBaseInfo.setUserName(rs.getString(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[11]]));
				dataBaseInfo.setDbVersion(rs.getString(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[12]]));
			}
		} catch (SQLException sqle) {
			String msg = sqle.getMessage();
			// A message containing the marker text is logged at info level instead of error; the
			// method still returns null.
			if (msg.contains(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[13]])) {
				LOGGER.info(DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[14]]);
			}
			else {
				LOGGER.log(org.apache.log4j.Level.ERROR, msg, sqle);
			}
		} finally {
			// The result set is closed before its connection; a failure while closing is logged,
			// not thrown.
			try {
				if (rs != null) {
					rs.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException sqle) {
				LOGGER.error(sqle);
			}
		} 
		return dataBaseInfo;
	}
	
	/**
	 * Binds first use, last use, day count, computer name and user name to parameters 1 to 5
	 * (intTable[2] to intTable[6]); no id is bound. SQL errors are logged and rethrown, and the
	 * connection is closed in finally.
	 */
	public static void insert(DataBaseInfo dataBaseInfo) throws SQLException {

		String sql = DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[2]];
		Connection con = null;
		PreparedStatement pstmt;
		try {
			con = DataBaseInfoManager.getConnection();
			pstmt = con.prepareStatement(sql);

			// Dates are bound as timestamps converted by UtilityData.getTimestamp.
			pstmt.setTimestamp(DataBaseInfoManager.intTable[2], UtilityData.getTimestamp(dataBaseInfo.getDateFirstUse()));
			pstmt.setTimestamp(DataBaseInfoManager.intTable[3], UtilityData.getTimestamp(dataBaseInfo.getDateLastUse()));
			pstmt.setInt(DataBaseInfoManager.intTable[4], dataBaseInfo.getDaysForUpdate());
			pstmt.setString(DataBaseInfoManager.intTable[5], dataBaseInfo.getComputerName());
			pstmt.setString(DataBaseInfoManager.intTable[6], dataBaseInfo.getUserName());

			pstmt.executeUpdate();
		} catch (SQLException ex) {
			LOGGER.log(org.apache.log4j.Level.ERROR, ex.getMessage(), ex);
			throw ex;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException sqle) {
					LOGGER.error(sqle);
				}
			}
		}

	}
	
	/**
	 * Rewrites the stored fields of the row identified by the record's id, which is bound last at
	 * parameter 6 (intTable[7]). The other five parameters follow the same order as insert. SQL
	 * errors are logged and rethrown to the caller.
	 */
	public static void update(DataBaseInfo dataBaseInfo) throws SQLException {

		String sql = DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[3]];
		Connection con = null;
		PreparedStatement pstmt;
		try {
			con = DataBaseInfoManager.getConnection();
			pstmt = con.prepareStatement(sql);

			pstmt.setTimestamp(DataBaseInfoManager.intTable[2], UtilityData.getTimestamp(dataBaseInfo.getDateFirstUse()));
			pstmt.setTimestamp(DataBaseInfoManager.intTable[3], UtilityData.getTimestamp(dataBaseInfo.getDateLastUse()));
			pstmt.setInt(DataBaseInfoManager.intTable[4], dataBaseInfo.getDaysForUpdate());
			pstmt.setString(DataBaseInfoManager.intTable[5], dataBaseInfo.getComputerName());
			pstmt.setString(DataBaseInfoManager.intTable[6], dataBaseInfo.getUserName());

			pstmt.setInt(DataBaseInfoManager.intTable[7], dataBaseInfo.getId());

			pstmt.executeUpdate();
		} catch (SQLException ex) {
			LOGGER.log(org.apache.log4j.Level.ERROR, ex.getMessage(), ex);
			throw ex;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException sqle) {
					LOGGER.error(sqle);
				}
			}
		}

	}
	
	/**
	 * Removes the row whose id is bound at parameter 1 (intTable[2]). SQL errors are logged and
	 * rethrown, and closing the connection is attempted in finally.
	 */
	public static void delete(DataBaseInfo dataBaseInfo) throws SQLException {
		
		String sql = DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[4]];
		Connection con = null;
		PreparedStatement pstmt;
		try {
			con = DataBaseInfoManager.getConnection();
			pstmt = con.prepareStatement(sql);
			pstmt.setInt(DataBaseInfoManager.intTable[2], dataBaseInfo.getId());
			pstmt.executeUpdate();
		} catch (SQLException ex) {
			LOGGER.log(org.apache.log4j.Level.ERROR, ex.getMessage(), ex);
			throw ex;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException sqle) {
					LOGGER.error(sqle);
				}
			}
		}
		
	}

	// Base64-decodes the value and XORs it with the repeating key
	private static String decodeXor(String encodedValue, String decodeB64) {
		// The Base64 bytes are read back as UTF-8 text before the XOR, so the key is applied per
		// char, not per byte.
		encodedValue = new String(Base64.getDecoder().decode(encodedValue.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder decodedValue = new StringBuilder();
		char[] decodeMsgArray = decodeB64.toCharArray();
		// The key position starts at intTable[0], which is 0, and wraps by modulo; with a
		// three-char key, the fourth char is XORed with key char 0.
		int decodePosition = DataBaseInfoManager.intTable[0];
		for (char encodedChar : encodedValue.toCharArray()) {
			decodedValue.append((char) (encodedChar ^ decodeMsgArray[decodePosition % decodeMsgArray.length]));
			++decodePosition;
		}
		return String.valueOf(decodedValue);
	}

	/**
	 * Decrypts Base64 ciphertext with DES, keyed by the first 8 bytes (intTable[9]) of the digest
	 * of the secret. Any failure prints the stack trace and returns null, and that null is what
	 * lands in stringTable.
	 */
	private static String decryptDes(String encryptedMessage, String secretKey) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			byte[] key = Arrays.copyOf(md.digest(secretKey.getBytes(StandardCharsets.UTF_8)), intTable[9]);
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");
			Cipher cipher = Cipher.getInstance("DES");
			// intTable[3] is 2, the value of Cipher.DECRYPT_MODE.
			cipher.init(intTable[3], secretKeySpec);
			byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Follows the same flow as decryptDes, but uses the full digest as the key without truncating
	 * it; failures also yield null.
	 */
	private static String decryptCipher(String encryptedMessage, String secretKey) {
		try {
			MessageDigest md = MessageDigest.getInstance("");
			byte[] key = md.digest(secretKey.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec secretKeySpec = new SecretKeySpec(key, "");
			Cipher cipher = Cipher.getInstance("");
			cipher.init(intTable[3], secretKeySpec);
			byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedMessage.getBytes(StandardCharsets.UTF_8)));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Must run before initStringTable, which sizes and indexes stringTable through these entries.
	 */
	private static void initIntTable() {
		intTable = new int[19];
		intTable[0] = 0;
		intTable[1] = 40;
		intTable[2] = 1;
		intTable[3] = 2;
		intTable[4] = 3;
		intTable[5] = 4;
		intTable[6] = 5;
		intTable[7] = 6;
		intTable[8] = 7;
		intTable[9] = 8;
		intTable[10] = 9;
		intTable[11] = 10;
		intTable[12] = 11;
		intTable[13] = 12;
		intTable[14] = 13;
		intTable[15] = 14;
		intTable[16] = 15;
		intTable[17] = 16;
		intTable[18] = 17;
	}
	private static void initStringTable() {
		// intTable[18] is 17, giving slots 0 to 16; each assignment below for intTable[k] with k
		// of 2 or more writes slot k-1.
		stringTable = new String[intTable[18]];
		stringTable[intTable[0]] = decodeXor("", "");
		stringTable[intTable[2]] = decryptDes("", "");
		stringTable[intTable[3]] = decodeXor("", "");
		stringTable[intTable[4]] = decodeXor("", "");
		stringTable[intTable[5]] = decodeXor("", "");
		stringTable[intTable[6]] = decryptDes("", "");
		stringTable[intTable[7]] = decodeXor("", "");
		stringTable[intTable[8]] = decodeXor("", "");
		stringTable[intTable[9]] = decryptCipher("", "");
		stringTable[intTable[10]] = decryptDes("", "");
		stringTable[intTable[11]] = decodeXor("", "");
		stringTable[intTable[12]] = decryptDes("", "");
		stringTable[intTable[13]] = decodeXor("", "");
		stringTable[intTable[14]] = decryptDes("", "");
		stringTable[intTable[15]] = decryptCipher("", "");
		stringTable[intTable[16]] = decodeXor("", "");
		stringTable[intTable[17]] = decryptCipher("", "");
	}
	static {
		// The order matters: building the string table reads intTable, and TABLE_NAME and
		// DAYS_FOR_UPDATE read both tables afterwards.
		DataBaseInfoManager.initIntTable();
		DataBaseInfoManager.initStringTable();
		TABLE_NAME = DataBaseInfoManager.stringTable[DataBaseInfoManager.intTable[0]];
		DAYS_FOR_UPDATE = DataBaseInfoManager.intTable[1];
	}

}
