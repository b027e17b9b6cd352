package quabefen.database.locazione_pagamenti;

import quabefen.database.DataBaseManager;
import quabefen.model.LocazionePagamenti;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LocazionePagamentiDBManager extends DataBaseManager {

	private static final Logger LOGGER = Logger.getLogger(LocazionePagamentiDBManager.class.getName());

	/* un argomento null non filtra */
	public ArrayList<LocazionePagamenti> select(Long idImmobile, Long locProgr, String anno) throws SQLException {
		ArrayList<LocazionePagamenti> pagamenti = new ArrayList<>();
		Connection connection = null;
		ResultSet resultSet = null;
		try {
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
			if (anno != null && !anno.trim().isEmpty()) {
				sql.append(" AND PAGAMENTO_ANNO = ?");
				parameters.add(anno.trim());
			}
			sql.append(" ORDER BY ID_IMMOBILE, LOC_PROGR, PAGAMENTO_ANNO, PAGAMENTO_MESE, LOC_PROGR_PAGA");
			connection = getConnection();
			PreparedStatement statement = connection.prepareStatement(sql.toString());
			for (int i = 0; i < parameters.size(); i++) {
				statement.setObject(i + 1, parameters.get(i));
			}
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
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
				pagamenti.add(pagamento);
			}
		} catch (SQLException e) {
			LOGGER.log(Level.ERROR, e.getMessage(), e);
			throw e;
		} finally {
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
		return pagamenti;
	}
}
