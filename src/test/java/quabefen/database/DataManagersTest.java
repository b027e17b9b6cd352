/*
 * Runs the data managers' select queries against an in-memory H2 database seeded with a few rows
 * per table, and checks which rows each filter returns and in what order. Before each test the
 * tables are created and filled through one connection. The static DataBaseManager.getConnection
 * is then replaced so the managers open their own connections to the same database. After each
 * test the replacement is released and every table dropped, so each test starts from the same seed
 * rows. The helpers map and list reduce results to plain lists of one field so they can be
 * compared with assertEquals.
 */
package quabefen.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import quabefen.database.condominio.CondominioDBManager;
import quabefen.database.costi.CostiImmobileDBManager;
import quabefen.database.locazione.LocazioneDBManager;
import quabefen.database.locazione_pagamenti.LocazionePagamentiDBManager;
import quabefen.database.promemoria.PromemoriaDBManager;
import quabefen.model.costi.CostoImmobile;

/**
 * The managers' own SQL on an in-memory database: the program's connection settings are hidden,
 * so the test hands them a connection of its own.
 */
public class DataManagersTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive until the JVM ends, so every
	 * connection opened to this URL sees the same tables; clearing them is left to dropAll.
	 */
	private static final String URL = "jdbc:h2:mem:quabefen;DB_CLOSE_DELAY=-1";
	/**
	 * Held open for the whole test and used afterwards to drop everything.
	 */
	private Connection setup;
	/**
	 * A static mock is bound to the thread that opened it, and opening a second one on the same
	 * class fails while this one is open, hence the close in dropAll.
	 */
	private MockedStatic<DataBaseManager> manager;

	@Before
	public void createTables() throws SQLException {
		setup = DriverManager.getConnection(URL);
		Statement st = setup.createStatement();
		st.execute("CREATE TABLE LOCAZIONI (ID_IMMOBILE BIGINT, LOC_PROGR BIGINT, NOMINATIVO_CONDUTTORE VARCHAR(60), COD_FISCALE_COND VARCHAR(16),"
				+ " TELEFONO VARCHAR(20), MAIL VARCHAR(60), CONTRATTO_TIPO VARCHAR(10), CONTRATTO_NUMERO VARCHAR(20), CONTRATTO_DATA DATE,"
				+ " CONTRATTO_DATA_REG DATE, CONTRATTO_DATA_REG_RIN DATE, DATA_INIZIO DATE, DATA_FINE DATE, CANONE_MENSILE DOUBLE,"
				+ " CANONE_ANNUO DOUBLE, CAPARRA_VERSATA DOUBLE, CAPARRA_VERSATA_DATA DATE, REGIME_FISCALE VARCHAR(10),"
				+ " CEDOLARE_SECCA_PERC VARCHAR(5), NOTE VARCHAR(200))");
		// Property 1 has ROSSI from March 2020 to February 2022 and BIANCHI from 2024 with no end
		// date; VERDI belongs to property 2 and must never appear in property 1's results.
		st.execute("INSERT INTO LOCAZIONI (ID_IMMOBILE, LOC_PROGR, NOMINATIVO_CONDUTTORE, DATA_INIZIO, DATA_FINE, CANONE_MENSILE) VALUES"
				+ " (1, 1, 'ROSSI', DATE '2020-03-01', DATE '2022-02-28', 500), (1, 2, 'BIANCHI', DATE '2024-01-01', NULL, 650),"
				+ " (2, 1, 'VERDI', DATE '2020-01-01', NULL, 400)");
		st.execute("CREATE TABLE LOCAZIONI_PAGAMENTI (ID_IMMOBILE BIGINT, LOC_PROGR BIGINT, LOC_PROGR_PAGA BIGINT, PAGAMENTO_ANNO VARCHAR(4),"
				+ " PAGAMENTO_MESE VARCHAR(2), PAGAMENTO_DATA DATE, PAGAMENTO_IMPORTO DOUBLE, PAGAMENTO_MODALITA VARCHAR(10),"
				+ " NUM_RICEVUTA VARCHAR(10), NOTE VARCHAR(200))");
		// Lease 1 of property 1 has two payments: progressive 1 for February and progressive 2 for
		// January of 2021.
		st.execute("INSERT INTO LOCAZIONI_PAGAMENTI (ID_IMMOBILE, LOC_PROGR, LOC_PROGR_PAGA, PAGAMENTO_ANNO, PAGAMENTO_MESE, PAGAMENTO_IMPORTO) VALUES"
				+ " (1, 1, 1, '2021', '02', 500), (1, 1, 2, '2021', '01', 500), (1, 2, 1, '2024', '01', 650), (2, 1, 1, '2021', '01', 400)");
		st.execute("CREATE TABLE CONDOMINI (ID_IMMOBILE BIGINT, CONDO_PROGR BIGINT, AMM_NOMINATIVO VARCHAR(60), AMM_TELEFONO_FISSO VARCHAR(20),"
				+ " AMM_TELEFONO_MOBILE VARCHAR(20), AMM_EMAIL VARCHAR(60), AMM_EMAIL_PEC VARCHAR(60), DATA_INIZIO_GEST DATE,"
				+ " DATA_FINE_GEST DATE, QUOTA_COND_ORDINARIA DOUBLE, TIPO_PAGAMENTO VARCHAR(10), NOTE VARCHAR(200))");
		// STUDIO A manages from 2019 to the end of 2021; STUDIO B takes over in 2022 with no end
		// date.
		st.execute("INSERT INTO CONDOMINI (ID_IMMOBILE, CONDO_PROGR, AMM_NOMINATIVO, DATA_INIZIO_GEST, DATA_FINE_GEST) VALUES"
				+ " (1, 1, 'STUDIO A', DATE '2019-01-01', DATE '2021-12-31'), (1, 2, 'STUDIO B', DATE '2022-01-01', NULL)");
		st.execute("CREATE TABLE PROMEMORIA (ID_IMMOBILE BIGINT, PROMEMORIA_PROGR BIGINT, DATA_INIZIO DATE, DATA_FINE DATE, TESTO VARCHAR(200))");
		// CALDAIA is valid only for May 2023; IMU has been valid since November 2021 with no end
		// date.
		st.execute("INSERT INTO PROMEMORIA VALUES (1, 1, DATE '2023-05-01', DATE '2023-06-01', 'CALDAIA'), (1, 2, DATE '2021-11-01', NULL, 'IMU')");
		st.execute("CREATE TABLE F21_COSTI_IMMOBILE (ID_COSTO_IMMOBILE BIGINT, COD_IMMOBILE BIGINT, COD_CENTRO_COSTO INT, COD_TIPO_COSTO INT,"
				+ " COD_VOCE_COSTO INT, PAGAMENTO_ANNO VARCHAR(4), PAGAMENTO_MESE VARCHAR(2), PAGAMENTO_SCADENZA DATE, PAGAMENTO_DATA DATE,"
				+ " PAGAMENTO_IMPORTO DOUBLE, PAGAMENTO_MODALITA VARCHAR(10), NOTE VARCHAR(200))");
		// Cost 2 leaves the cost type and the amount NULL; cost 4 belongs to property 2 and so
		// drops out of every property-1 query.
		st.execute("INSERT INTO F21_COSTI_IMMOBILE (ID_COSTO_IMMOBILE, COD_IMMOBILE, COD_CENTRO_COSTO, COD_TIPO_COSTO, PAGAMENTO_ANNO, PAGAMENTO_IMPORTO) VALUES"
				+ " (1, 1, 1, 1, '2023', 120.5), (2, 1, 2, NULL, '2023', NULL), (3, 1, 1, 2, '2022', 80), (4, 2, 1, 1, '2023', 10)");
		// CALLS_REAL_METHODS keeps the real code for every static method except the one stubbed
		// next.
		manager = Mockito.mockStatic(DataBaseManager.class, Mockito.CALLS_REAL_METHODS);
		// Each call opens a fresh connection, so a manager that closes the connection it got
		// cannot hand a closed one to the next call.
		manager.when(DataBaseManager::getConnection).thenAnswer(i -> DriverManager.getConnection(URL));
	}

	@After
	public void dropAll() throws SQLException {
		manager.close();
		// H2's DROP ALL OBJECTS removes the tables, so the next test's CREATE TABLE does not fail
		// on a table that already exists.
		setup.createStatement().execute("DROP ALL OBJECTS");
		setup.close();
	}

	/**
	 * Returns List<Object> so the result compares equal to a list built by list(...).
	 */
	private static <T> List<Object> map(List<T> rows, Function<T, Object> field) {
		return rows.stream().map(field).collect(Collectors.toList());
	}

	@Test
	public void leasesAreThoseRunningInTheYear() throws SQLException {
		LocazioneDBManager locazioni = new LocazioneDBManager();
		// 2021 falls inside ROSSI's 2020 to 2022 term, and 2023 falls in neither lease. 2030
		// matches BIANCHI only because a NULL end date counts as still running. A null year drops
		// the year filter, giving both leases of property 1.
		assertEquals(list("ROSSI"), map(locazioni.select(1, "2021"), l -> l.getNominativoConduttore()));
		assertEquals(list(), map(locazioni.select(1, "2023"), l -> l.getNominativoConduttore()));
		assertEquals(list("BIANCHI"), map(locazioni.select(1, "2030"), l -> l.getNominativoConduttore()));
		assertEquals(list("ROSSI", "BIANCHI"), map(locazioni.select(1, null), l -> l.getNominativoConduttore()));
		// BIANCHI is the only 2024 lease, and its 650 monthly rent comes back exactly, hence the
		// zero tolerance.
		assertEquals(650, locazioni.select(1, "2024").get(0).getCanoneMensile(), 0);
	}

	@Test
	public void rentPaymentsAreFilteredOnlyByTheArgumentsGiven() throws SQLException {
		LocazionePagamentiDBManager pagamenti = new LocazionePagamentiDBManager();
		// Progressive 2, the January payment, is expected ahead of progressive 1, the reverse of
		// the insert order.
		assertEquals(list(2L, 1L), map(pagamenti.select(1L, 1L, null), p -> p.getLocProgrPaga()));
		assertEquals(list("01", "02"), map(pagamenti.select(1L, null, "2021"), p -> p.getPagamentoMese()));
		// With no property given, the 2021 payments of both properties come back: two for property
		// 1 and one for property 2.
		assertEquals(list(1L, 1L, 2L), map(pagamenti.select(null, null, "2021"), p -> p.getIdImmobile()));
		// With all three arguments null, every row comes back.
		assertEquals(4, pagamenti.select(null, null, null).size());
	}

	@Test
	public void condominiumManagementsAreThoseRunningInTheYear() throws SQLException {
		CondominioDBManager condomini = new CondominioDBManager();
		// STUDIO A's term ends on the last day of 2021, so 2022 gives only STUDIO B. Property 2
		// has no rows, so even a null year gives an empty list.
		assertEquals(list("STUDIO A"), map(condomini.select(1, "2021"), c -> c.getAmmNominativo()));
		assertEquals(list("STUDIO B"), map(condomini.select(1, "2022"), c -> c.getAmmNominativo()));
		assertEquals(list(), map(condomini.select(2, null), c -> c.getAmmNominativo()));
	}

	@Test
	public void remindersAreThoseValidInTheYear() throws SQLException {
		PromemoriaDBManager promemoria = new PromemoriaDBManager();
		// In 2023 both reminders are valid, and IMU, which started earlier, is expected first; in
		// 2022 CALDAIA has not started yet.
		assertEquals(list("IMU", "CALDAIA"), map(promemoria.select(1, "2023"), p -> p.getTesto()));
		assertEquals(list("IMU"), map(promemoria.select(1, "2022"), p -> p.getTesto()));
	}

	@Test
	public void runningCostsKeepMissingCodesAndAmountsAsNull() throws SQLException {
		CostiImmobileDBManager costi = new CostiImmobileDBManager();
		// Cost 3 is dropped by the year and cost 4 by the property, leaving costs 1 and 2.
		List<CostoImmobile> anno = costi.select(1, "2023", null, null);
		assertEquals(list(1L, 2L), map(anno, c -> c.getIdCostoImmobile()));
		// The NULL columns come back as null rather than zero, so the getters must return wrapper
		// types.
		assertNull(anno.get(1).getCodTipoCosto());
		assertNull(anno.get(1).getPagamentoImporto());
		assertEquals(120.5, anno.get(0).getPagamentoImporto(), 0);
		// With no year, cost centre 1 of property 1 gives cost 3 (2022) ahead of cost 1 (2023).
		// Adding cost type 2 leaves only cost 3.
		assertEquals(list(3L, 1L), map(costi.select(1, null, 1, null), c -> c.getIdCostoImmobile()));
		assertEquals(list(3L), map(costi.select(1, null, 1, 2), c -> c.getIdCostoImmobile()));
	}

	/**
	 * Wraps the values in a fixed-size list; List.equals compares elements in order, so it matches
	 * whatever list type map collects into.
	 */
	private static List<Object> list(Object... values) {
		return java.util.Arrays.asList(values);
	}
}
