/*
 * Lists lease payments from LOCAZIONI_PAGAMENTI under any mix of property, lease and year filters,
 * and maps each row to a LocazionePagamenti. A filter becomes an AND condition only when it is
 * given. Rows come ordered by property, lease, year, month and LOC_PROGR_PAGA.
 */
package quabefen.database.locazione_pagamenti;

import quabefen.database.DataBaseManager;
import quabefen.model.LocazionePagamenti;

import java.sql.SQLException;
import java.util.ArrayList;

public class LocazionePagamentiDBManager extends DataBaseManager {

	/* un argomento null non filtra */
	public ArrayList<LocazionePagamenti> select(Long idImmobile, Long locProgr, String anno) throws SQLException {
		// WHERE 1 = 1 lets every filter start with AND. With all arguments null or blank, the
		// query returns every payment of every property.
		StringBuilder sql = new StringBuilder("SELECT * FROM LOCAZIONI_PAGAMENTI WHERE 1 = 1");
		ArrayList<Object> parameters = new ArrayList<>();
		if (idImmobile != null) {
			sql.append(" AND ID_IMMOBILE = ?");
			parameters.add(idImmobile);
		}
		if (locProgr != null) {
			sql.append(" AND LOC_PROGR = ?");
			parameters.add(locProgr);
		}
		// The year is trimmed before binding, and a blank year counts as no filter.
		if (anno != null && !anno.trim().isEmpty()) {
			sql.append(" AND PAGAMENTO_ANNO = ?");
			parameters.add(anno.trim());
		}
		sql.append(" ORDER BY ID_IMMOBILE, LOC_PROGR, PAGAMENTO_ANNO, PAGAMENTO_MESE, LOC_PROGR_PAGA");
		return selectRows(sql.toString(), parameters, resultSet -> {
			LocazionePagamenti pagamento = new LocazionePagamenti();
			pagamento.setIdImmobile(resultSet.getLong("ID_IMMOBILE"));
			pagamento.setLocProgr(resultSet.getLong("LOC_PROGR"));
			pagamento.setLocProgrPaga(resultSet.getLong("LOC_PROGR_PAGA"));
			pagamento.setPagamentoAnno(resultSet.getString("PAGAMENTO_ANNO"));
			pagamento.setPagamentoMese(resultSet.getString("PAGAMENTO_MESE"));
			pagamento.setPagamentoData(resultSet.getDate("PAGAMENTO_DATA"));
			pagamento.setPagamentoImporto(resultSet.getDouble("PAGAMENTO_IMPORTO"));
			pagamento.setPagamentoModalita(resultSet.getString("PAGAMENTO_MODALITA"));
			pagamento.setNumRicevuta(resultSet.getString("NUM_RICEVUTA"));
			pagamento.setNote(resultSet.getString("NOTE"));
			return pagamento;
		});
	}
}
