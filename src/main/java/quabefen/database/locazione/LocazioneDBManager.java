/*
 * Loads the leases of one property from LOCAZIONI and turns each row, in LOC_PROGR order, into a
 * Locazione. The Locazione carries tenant, contract, rent, deposit and tax data. When a year is
 * given, the rows are narrowed by the condition that filtroAnno builds over DATA_INIZIO and
 * DATA_FINE.
 */
package quabefen.database.locazione;

import quabefen.database.DataBaseManager;
import quabefen.model.Locazione;

import java.sql.SQLException;
import java.util.ArrayList;

public class LocazioneDBManager extends DataBaseManager {

	/* locazioni dell'immobile; con l'anno, quelle in corso nell'anno */
	public ArrayList<Locazione> select(long idImmobile, String anno) throws SQLException {
		ArrayList<Object> parameters = new ArrayList<>();
		// The property id is added before filtroAnno runs, so it binds to the first placeholder.
		parameters.add(idImmobile);
		String sql = "SELECT * FROM LOCAZIONI WHERE ID_IMMOBILE = ?";
		// A null or blank year returns every lease of the property.
		if (anno != null && !anno.trim().isEmpty()) {
			sql += filtroAnno("DATA_INIZIO", "DATA_FINE", anno, parameters);
		}
		return selectRows(sql + " ORDER BY LOC_PROGR", parameters, resultSet -> {
			Locazione locazione = new Locazione();
			locazione.setIdImmobile(resultSet.getLong("ID_IMMOBILE"));
			locazione.setLocProgr(resultSet.getLong("LOC_PROGR"));
			locazione.setNominativoConduttore(resultSet.getString("NOMINATIVO_CONDUTTORE"));
			locazione.setCodFiscaleCond(resultSet.getString("COD_FISCALE_COND"));
			locazione.setTelefono(resultSet.getString("TELEFONO"));
			locazione.setMail(resultSet.getString("MAIL"));
			locazione.setContrattoTipo(resultSet.getString("CONTRATTO_TIPO"));
			locazione.setContrattoNumero(resultSet.getString("CONTRATTO_NUMERO"));
			locazione.setContrattoData(resultSet.getDate("CONTRATTO_DATA"));
			locazione.setContrattoDataReg(resultSet.getDate("CONTRATTO_DATA_REG"));
			locazione.setContrattoDataRegRin(resultSet.getDate("CONTRATTO_DATA_REG_RIN"));
			locazione.setDataInizio(resultSet.getDate("DATA_INIZIO"));
			locazione.setDataFine(resultSet.getDate("DATA_FINE"));
			// Amounts are read with getDouble, so a NULL rent or deposit arrives as 0. The annual
			// rent is read as stored, not derived from the monthly one.
			locazione.setCanoneMensile(resultSet.getDouble("CANONE_MENSILE"));
			locazione.setCanoneAnnuo(resultSet.getDouble("CANONE_ANNUO"));
			locazione.setCaparraVersata(resultSet.getDouble("CAPARRA_VERSATA"));
			locazione.setCaparraVersataData(resultSet.getDate("CAPARRA_VERSATA_DATA"));
			locazione.setRegimeFiscale(resultSet.getString("REGIME_FISCALE"));
			// CEDOLARE_SECCA_PERC is read as text, not as a number.
			locazione.setCedolareSeccaPerc(resultSet.getString("CEDOLARE_SECCA_PERC"));
			locazione.setNote(resultSet.getString("NOTE"));
			return locazione;
		});
	}
}
