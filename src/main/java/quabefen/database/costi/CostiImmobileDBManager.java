/*
 * Builds a query over F21_COSTI_IMMOBILE for one property and adds an equality condition only for
 * each optional filter that is given. Each row is mapped to a CostoImmobile, ordered by payment
 * year, month and id. Each appended condition and its value go into sql and parameters in the same
 * order, which keeps placeholders and values aligned.
 */
package quabefen.database.costi;

import quabefen.database.DataBaseManager;
import quabefen.model.costi.CostoImmobile;

import java.sql.SQLException;
import java.util.ArrayList;

public class CostiImmobileDBManager extends DataBaseManager {

	/* costi di gestione dell'immobile; un filtro null non filtra */
	public ArrayList<CostoImmobile> select(long idImmobile, String anno, Integer codCentroCosto, Integer codTipoCosto) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT * FROM F21_COSTI_IMMOBILE WHERE COD_IMMOBILE = ?");
		ArrayList<Object> parameters = new ArrayList<>();
		parameters.add(idImmobile);
		// A blank year counts as no filter. The trimmed year is compared, so " 2023 " matches
		// PAGAMENTO_ANNO '2023'.
		if (anno != null && !anno.trim().isEmpty()) {
			sql.append(" AND PAGAMENTO_ANNO = ?");
			parameters.add(anno.trim());
		}
		if (codCentroCosto != null) {
			sql.append(" AND COD_CENTRO_COSTO = ?");
			parameters.add(codCentroCosto);
		}
		if (codTipoCosto != null) {
			sql.append(" AND COD_TIPO_COSTO = ?");
			parameters.add(codTipoCosto);
		}
		// ID_COSTO_IMMOBILE breaks ties between costs of the same month, so repeated reads keep
		// the same order.
		sql.append(" ORDER BY PAGAMENTO_ANNO, PAGAMENTO_MESE, ID_COSTO_IMMOBILE");
		return selectRows(sql.toString(), parameters, resultSet -> {
			CostoImmobile costo = new CostoImmobile();
			// getObject with a wrapper class keeps SQL NULL as null, where getLong or getDouble
			// would return 0.
			costo.setIdCostoImmobile(resultSet.getObject("ID_COSTO_IMMOBILE", Long.class));
			costo.setCodImmobile(resultSet.getObject("COD_IMMOBILE", Long.class));
			costo.setCodCentroCosto(resultSet.getObject("COD_CENTRO_COSTO", Integer.class));
			costo.setCodTipoCosto(resultSet.getObject("COD_TIPO_COSTO", Integer.class));
			costo.setCodVoceCosto(resultSet.getObject("COD_VOCE_COSTO", Integer.class));
			costo.setPagamentoAnno(resultSet.getString("PAGAMENTO_ANNO"));
			costo.setPagamentoMese(resultSet.getString("PAGAMENTO_MESE"));
			costo.setPagamentoScadenza(resultSet.getDate("PAGAMENTO_SCADENZA"));
			costo.setPagamentoData(resultSet.getDate("PAGAMENTO_DATA"));
			costo.setPagamentoImporto(resultSet.getObject("PAGAMENTO_IMPORTO", Double.class));
			costo.setPagamentoModalita(resultSet.getString("PAGAMENTO_MODALITA"));
			costo.setNote(resultSet.getString("NOTE"));
			return costo;
		});
	}
}
