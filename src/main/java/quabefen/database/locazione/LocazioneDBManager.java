package quabefen.database.locazione;

import quabefen.database.DataBaseManager;
import quabefen.model.Locazione;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LocazioneDBManager extends DataBaseManager {

	private static final Logger LOGGER = Logger.getLogger(LocazioneDBManager.class.getName());
	private static final String SELECT = "SELECT * FROM LOCAZIONI WHERE ID_IMMOBILE = ?";
	// locazioni in corso nell'anno: iniziate entro la sua fine e non finite prima del suo inizio
	private static final String FILTRO_ANNO = " AND DATA_INIZIO <= ? AND (DATA_FINE IS NULL OR DATA_FINE >= ?)";
	private static final String ORDER_BY = " ORDER BY LOC_PROGR";

	public ArrayList<Locazione> select(long idImmobile, String anno) throws SQLException {
		ArrayList<Locazione> locazioni = new ArrayList<>();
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
				locazione.setCanoneMensile(resultSet.getDouble("CANONE_MENSILE"));
				locazione.setCanoneAnnuo(resultSet.getDouble("CANONE_ANNUO"));
				locazione.setCaparraVersata(resultSet.getDouble("CAPARRA_VERSATA"));
				locazione.setCaparraVersataData(resultSet.getDate("CAPARRA_VERSATA_DATA"));
				locazione.setRegimeFiscale(resultSet.getString("REGIME_FISCALE"));
				locazione.setCedolareSeccaPerc(resultSet.getString("CEDOLARE_SECCA_PERC"));
				locazione.setNote(resultSet.getString("NOTE"));
				locazioni.add(locazione);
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
		return locazioni;
	}
}
