/*
 * Checks what the managers hand the JDBC driver by giving them a fake Connection whose prepared
 * statement records every call. Every prepareStatement overload returns the same statement, and
 * both its query results and its generated keys return the same ResultSet. Unless a test stubs
 * next(), that ResultSet reads as empty, so selects finish without building rows.
 */
package quabefen.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import quabefen.database.costi.crud.CentroCostoDBManager;
import quabefen.database.costi.crud.VoceCostoDBManager;
import quabefen.database.scadenze.ScadenzeDBManager;
import quabefen.model.costi.CentroCosto;

/**
 * What the managers hand the driver: their SQL text is hidden, so the test looks at the
 * statement they prepare and the values they bind, on a connection of its own.
 */
public class QueryParametersTest {

	private MockedStatic<DataBaseManager> manager;
	/**
	 * JUnit 4 builds a new test instance per test, so these fakes start fresh in each one.
	 */
	private Connection connection = mock(Connection.class);
	private PreparedStatement statement = mock(PreparedStatement.class);
	private ResultSet resultSet = mock(ResultSet.class);

	@Before
	public void connect() throws SQLException {
		when(connection.prepareStatement(any())).thenReturn(statement);
		// The two-argument overload is the one an insert uses when it asks for generated keys.
		when(connection.prepareStatement(any(), anyInt())).thenReturn(statement);
		when(statement.executeQuery()).thenReturn(resultSet);
		when(statement.getGeneratedKeys()).thenReturn(resultSet);
		manager = Mockito.mockStatic(DataBaseManager.class, Mockito.CALLS_REAL_METHODS);
		// Every manager receives this same connection, so the verify counts below add up calls
		// across managers.
		manager.when(DataBaseManager::getConnection).thenReturn(connection);
	}

	@After
	public void close() {
		manager.close();
	}

	@Test
	public void languageIsBoundUpperCaseAndNotWrittenIntoTheQuery() throws SQLException {
		new VoceCostoDBManager().selectAll("it");
		new ScadenzeDBManager().select(null, "it");
		ArgumentCaptor<String> sql = ArgumentCaptor.forClass(String.class);
		// One prepared statement per manager so far, two in total.
		verify(connection, Mockito.times(2)).prepareStatement(sql.capture());
		// The language code must not appear in the SQL text itself; it travels only as a bound
		// parameter.
		sql.getAllValues().forEach(text -> assertFalse(text, text.contains("IT")));
		// Lower-case "it" is bound as "IT" at position 1 by both managers.
		verify(statement, Mockito.times(2)).setString(1, "IT");

		new VoceCostoDBManager().selectByKey(3, "it");
		// For a lookup by key, the language moves to position 2.
		verify(statement).setString(2, "IT");
	}

	@Test
	public void newCostCentreGetsTheGeneratedKey() throws SQLException {
		// With next() true and getInt(1) returning 7, the generated-keys result reads as one row
		// holding key 7.
		when(resultSet.next()).thenReturn(true);
		when(resultSet.getInt(1)).thenReturn(7);
		CentroCosto centro = new CentroCosto(null, "it", "AFF", "AFFITTI");
		new CentroCostoDBManager().insert(centro);
		verify(connection).prepareStatement(any(), Mockito.eq(Statement.RETURN_GENERATED_KEYS));
		// The id starts as null and insert writes the generated key back into the same object.
		assertEquals(Integer.valueOf(7), centro.getCcId());
	}
}
