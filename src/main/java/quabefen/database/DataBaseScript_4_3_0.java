/*
 * Updates DB_VERSION in DATA_BASE_INFO to 4.3.0 and changes nothing else in the schema. Success
 * and failure are reported through DataBaseManager's log methods instead of being thrown.
 */
package quabefen.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DataBaseScript_4_3_0 {

	protected static final String VERSIONE = "4.3.0";
	protected static final String UPDATE_DB_VERSION = "UPDATE DATA_BASE_INFO SET DB_VERSION = ?";

	public static void install() throws SQLException {
		Connection connection = null;
		try {
			connection = DataBaseManager.getConnection();
			PreparedStatement statement = connection.prepareStatement(UPDATE_DB_VERSION);
			statement.setString(1, VERSIONE);
			statement.executeUpdate();
			DataBaseManager.logUpDateOK(VERSIONE);
		} catch (Exception e) {
			// Any failure is logged as KO and swallowed, including the error from a null
			// connection. Only close() in the finally block can throw.
			DataBaseManager.logUpDateKO(VERSIONE);
		} finally {
			if (connection != null)
				connection.close();
		}
	}
}
