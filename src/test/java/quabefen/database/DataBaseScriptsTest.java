/*
 * Tests the version scripts with DataBaseManager's static methods mocked. The first test runs the
 * 4.3.0 script against an in-memory H2 database and checks the stored version and the OK log. It
 * then makes getConnection return null and checks the KO log. The second test runs six scripts
 * with no connection and expects exactly six KO logs.
 */
package quabefen.database;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.times;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

public class DataBaseScriptsTest {

	@Test
	public void installRecordsItsVersionOrLogsKO() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, because
		// install closes its own connection.
		String url = "jdbc:h2:mem:script430;DB_CLOSE_DELAY=-1";
		try (Connection setup = DriverManager.getConnection(url);
				MockedStatic<DataBaseManager> manager = Mockito.mockStatic(DataBaseManager.class)) {
			setup.createStatement().execute("CREATE TABLE DATA_BASE_INFO (ID INT, DB_VERSION VARCHAR(10))");
			setup.createStatement().execute("INSERT INTO DATA_BASE_INFO VALUES (1, '4.2.0')");
			// thenAnswer opens a new connection on each call, so install can close it without
			// closing setup, which still reads the result.
			manager.when(DataBaseManager::getConnection).thenAnswer(i -> DriverManager.getConnection(url));

			DataBaseScript_4_3_0.install();
			ResultSet rs = setup.createStatement().executeQuery("SELECT DB_VERSION FROM DATA_BASE_INFO");
			rs.next();
			assertEquals("4.3.0", rs.getString(1));
			manager.verify(() -> DataBaseManager.logUpDateOK("4.3.0"));

			// no database reached, as with the hidden connection settings
			manager.when(DataBaseManager::getConnection).thenReturn(null);
			DataBaseScript_4_3_0.install();
			manager.verify(() -> DataBaseManager.logUpDateKO("4.3.0"));
		}
	}

	@Test
	public void scriptsLogKOAndReturnWhenNoDatabaseIsReached() throws Exception {
		try (MockedStatic<DataBaseManager> manager = Mockito.mockStatic(DataBaseManager.class)) {
			manager.when(DataBaseManager::getConnection).thenReturn(null);
			DataBaseScript_1_0_0.install();
			DataBaseScript_4_0_1.install();
			DataBaseScript_4_5_1.install();
			DataBaseScript_5_0_2.install();
			DataBaseScript_5_0_3.install();
			DataBaseScript_5_0_4.install();
			manager.verify(() -> DataBaseManager.logUpDateKO(any()), times(6));
		}
	}
}
