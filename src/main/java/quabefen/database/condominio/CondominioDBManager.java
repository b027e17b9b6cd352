/*
 * Reads the condominium management periods of one property from CONDOMINI and maps each row, in
 * CONDO_PROGR order, to a Condominio. When a year is given, the query is narrowed by the condition
 * that filtroAnno builds over DATA_INIZIO_GEST and DATA_FINE_GEST.
 */
package quabefen.database.condominio;

import quabefen.database.DataBaseManager;
import quabefen.model.Condominio;

import java.sql.SQLException;
import java.util.ArrayList;

public class CondominioDBManager extends DataBaseManager {

	/* gestioni condominiali dell'immobile; con l'anno, quelle in corso nell'anno */
	public ArrayList<Condominio> select(long idImmobile, String anno) throws SQLException {
		ArrayList<Object> parameters = new ArrayList<>();
		// The property id is added before filtroAnno gets the list, so it stays first and matches
		// the first placeholder of the query.
		parameters.add(idImmobile);
		String sql = "SELECT * FROM CONDOMINI WHERE ID_IMMOBILE = ?";
		// A null or blank year skips the filter and gives every period of the property. The year
		// is passed on untrimmed.
		if (anno != null && !anno.trim().isEmpty()) {
			sql += filtroAnno("DATA_INIZIO_GEST", "DATA_FINE_GEST", anno, parameters);
		}
		return selectRows(sql + " ORDER BY CONDO_PROGR", parameters, resultSet -> {
			Condominio condominio = new Condominio();
			condominio.setIdImmobile(resultSet.getLong("ID_IMMOBILE"));
			condominio.setCondoProgr(resultSet.getLong("CONDO_PROGR"));
			condominio.setAmmNominativo(resultSet.getString("AMM_NOMINATIVO"));
			condominio.setAmmTelefonoFisso(resultSet.getString("AMM_TELEFONO_FISSO"));
			condominio.setAmmTelefonoMobile(resultSet.getString("AMM_TELEFONO_MOBILE"));
			condominio.setAmmEmail(resultSet.getString("AMM_EMAIL"));
			condominio.setAmmEmailPec(resultSet.getString("AMM_EMAIL_PEC"));
			condominio.setDataInizioGest(resultSet.getDate("DATA_INIZIO_GEST"));
			condominio.setDataFineGest(resultSet.getDate("DATA_FINE_GEST"));
			// getDouble yields 0 for a NULL quota, so a missing amount reads the same as zero.
			condominio.setQuotaCondOrdinaria(resultSet.getDouble("QUOTA_COND_ORDINARIA"));
			condominio.setTipoPagamento(resultSet.getString("TIPO_PAGAMENTO"));
			condominio.setNote(resultSet.getString("NOTE"));
			return condominio;
		});
	}
}
