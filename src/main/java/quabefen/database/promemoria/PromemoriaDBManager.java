package quabefen.database.promemoria;

import quabefen.database.DataBaseManager;
import quabefen.model.Promemoria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PromemoriaDBManager extends DataBaseManager {

	private static final Logger LOGGER = Logger.getLogger(PromemoriaDBManager.class.getName());
	private static final String SELECT = "SELECT * FROM PROMEMORIA WHERE ID_IMMOBILE = ?";
	// promemoria validi nell'anno: iniziati entro la sua fine e non finiti prima del suo inizio
	private static final String FILTRO_ANNO = " AND DATA_INIZIO <= ? AND (DATA_FINE IS NULL OR DATA_FINE >= ?)";
	private static final String ORDER_BY = " ORDER BY DATA_INIZIO, PROMEMORIA_PROGR";

	public ArrayList<Promemoria> select(long idImmobile, String anno) throws SQLException {
		ArrayList<Promemoria> promemoria = new ArrayList<>();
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
				Promemoria promemoriaRow = new Promemoria();
				promemoriaRow.setIdImmobile(resultSet.getLong("ID_IMMOBILE"));
				promemoriaRow.setPromemoriaProgr(resultSet.getLong("PROMEMORIA_PROGR"));
				promemoriaRow.setDataInizio(resultSet.getDate("DATA_INIZIO"));
				promemoriaRow.setDataFine(resultSet.getDate("DATA_FINE"));
				promemoriaRow.setTesto(resultSet.getString("TESTO"));
				promemoria.add(promemoriaRow);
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
		return promemoria;
	}
}
