/*
 * Fetches the reminders of one property from PROMEMORIA and maps each row to a Promemoria with its
 * dates and text. When a year is given, the rows are narrowed by the condition that filtroAnno
 * builds on DATA_INIZIO and DATA_FINE.
 */
package quabefen.database.promemoria;

import quabefen.database.DataBaseManager;
import quabefen.model.Promemoria;

import java.sql.SQLException;
import java.util.ArrayList;

public class PromemoriaDBManager extends DataBaseManager {

	/* promemoria dell'immobile; con l'anno, quelli validi nell'anno */
	public ArrayList<Promemoria> select(long idImmobile, String anno) throws SQLException {
		ArrayList<Object> parameters = new ArrayList<>();
		parameters.add(idImmobile);
		String sql = "SELECT * FROM PROMEMORIA WHERE ID_IMMOBILE = ?";
		if (anno != null && !anno.trim().isEmpty()) {
			sql += filtroAnno("DATA_INIZIO", "DATA_FINE", anno, parameters);
		}
		// Ordering by start date shows reminders in date order, and PROMEMORIA_PROGR breaks ties
		// on the same date.
		return selectRows(sql + " ORDER BY DATA_INIZIO, PROMEMORIA_PROGR", parameters, resultSet -> {
			Promemoria promemoria = new Promemoria();
			promemoria.setIdImmobile(resultSet.getLong("ID_IMMOBILE"));
			promemoria.setPromemoriaProgr(resultSet.getLong("PROMEMORIA_PROGR"));
			promemoria.setDataInizio(resultSet.getDate("DATA_INIZIO"));
			promemoria.setDataFine(resultSet.getDate("DATA_FINE"));
			promemoria.setTesto(resultSet.getString("TESTO"));
			return promemoria;
		});
	}
}
