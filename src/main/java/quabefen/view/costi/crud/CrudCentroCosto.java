/*
 * Connects the cost table panel to cost centres. load turns each CentroCosto of a language into
 * the id, language, short and long row the base class expects. save and delete forward to
 * CentroCostoDBManager, with insert for a null id and update otherwise.
 */
package quabefen.view.costi.crud;

import quabefen.database.costi.crud.CentroCostoDBManager;
import quabefen.model.costi.CentroCosto;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Centri di costo della lingua corrente.
 */
public class CrudCentroCosto extends CrudAnagraficaCosto {

	private static final long serialVersionUID = 1L;

	@Override
	protected List<Object[]> load(String language) throws SQLException {
		// A new manager is created for each call, and no state is kept between operations.
		return new CentroCostoDBManager().selectAll(language).stream()
				.map(c -> new Object[] { c.getCcId(), c.getCcLanguage(), c.getCcDescrBreve(), c.getCcDescrLunga() })
				.collect(Collectors.toList());
	}

	@Override
	protected void save(Integer id, String language, String descrBreve, String descrLunga) throws SQLException {
		CentroCosto centroCosto = new CentroCosto(id, language, descrBreve, descrLunga);
		if (id == null) {
			new CentroCostoDBManager().insert(centroCosto);
		} else {
			new CentroCostoDBManager().update(centroCosto);
		}
	}

	@Override
	protected void delete(Integer id, String language) throws SQLException {
		new CentroCostoDBManager().delete(id, language);
	}
}
