package quabefen.database.costi;

import quabefen.database.DataBaseManager;
import quabefen.model.costi.CostoImmobile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CostiImmobileDBManager extends DataBaseManager {

	private static final Logger LOGGER = Logger.getLogger(CostiImmobileDBManager.class.getName());

	/* costi di gestione dell'immobile; un filtro null non filtra */
	public ArrayList<CostoImmobile> select(long idImmobile, String anno, Integer codCentroCosto, Integer codTipoCosto) throws SQLException {
		ArrayList<CostoImmobile> costi = new ArrayList<>();
		Connection connection = null;
		ResultSet resultSet = null;
		try {
			StringBuilder sql = new StringBuilder("SELECT * FROM F21_COSTI_IMMOBILE WHERE COD_IMMOBILE = ?");
			ArrayList<Object> parameters = new ArrayList<>();
			parameters.add(idImmobile);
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
			sql.append(" ORDER BY PAGAMENTO_ANNO, PAGAMENTO_MESE, ID_COSTO_IMMOBILE");
			connection = getConnection();
			PreparedStatement statement = connection.prepareStatement(sql.toString());
			for (int i = 0; i < parameters.size(); i++) {
				statement.setObject(i + 1, parameters.get(i));
			}
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				CostoImmobile costo = new CostoImmobile();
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
				costi.add(costo);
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
		return costi;
	}
}
