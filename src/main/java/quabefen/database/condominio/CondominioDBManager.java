package quabefen.database.condominio;

import quabefen.database.DataBaseManager;
import quabefen.model.Condominio;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CondominioDBManager extends DataBaseManager {

	private static final Logger LOGGER = Logger.getLogger(CondominioDBManager.class.getName());
	private static final String SELECT = "SELECT * FROM CONDOMINI WHERE ID_IMMOBILE = ?";
	// gestioni in corso nell'anno: iniziate entro la sua fine e non finite prima del suo inizio
	private static final String FILTRO_ANNO = " AND DATA_INIZIO_GEST <= ? AND (DATA_FINE_GEST IS NULL OR DATA_FINE_GEST >= ?)";
	private static final String ORDER_BY = " ORDER BY CONDO_PROGR";

	public ArrayList<Condominio> select(long idImmobile, String anno) throws SQLException {
		ArrayList<Condominio> condomini = new ArrayList<>();
		Connection connection = null;
		ResultSet resultSet = null;
		try {
			boolean conAnno = anno != null && !anno.trim().isEmpty();
			connection = getConnection();
			PreparedStatement statement = connection.prepareStatement(SELECT + (conAnno ? FILTRO_ANNO : "") + ORDER_BY);
			statement.setLong(1, idImmobile);
			if (conAnno) {
				int year = Integer.parseInt(anno.trim());
				statement.setDate(2, Date.valueOf(LocalDate.of(year, 12, 31)));
				statement.setDate(3, Date.valueOf(LocalDate.of(year, 1, 1)));
			}
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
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
				condominio.setQuotaCondOrdinaria(resultSet.getDouble("QUOTA_COND_ORDINARIA"));
				condominio.setTipoPagamento(resultSet.getString("TIPO_PAGAMENTO"));
				condominio.setNote(resultSet.getString("NOTE"));
				condomini.add(condominio);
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
		return condomini;
	}
}
