/*
 * Connects the cost table panel to cost types. load turns each TipoCosto of a language into the
 * id, language, short and long row the base class expects. save and delete forward to
 * TipoCostoDBManager, with insert for a null id and update otherwise.
 */
package quabefen.view.costi.crud;

import quabefen.database.costi.crud.TipoCostoDBManager;
import quabefen.model.costi.TipoCosto;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Tipi di costo della lingua corrente.
 */
public class CrudTipoCosto extends CrudAnagraficaCosto {

	private static final long serialVersionUID = 1L;

	@Override
	protected List<Object[]> load(String language) throws SQLException {
		return new TipoCostoDBManager().selectAll(language).stream()
				.map(t -> new Object[] { t.getTcId(), t.getTcLanguage(), t.getTcDescrBreve(), t.getTcDescrLunga() })
				.collect(Collectors.toList());
	}

	@Override
	protected void save(Integer id, String language, String descrBreve, String descrLunga) throws SQLException {
		TipoCosto tipoCosto = new TipoCosto(id, language, descrBreve, descrLunga);
		if (id == null) {
			new TipoCostoDBManager().insert(tipoCosto);
		} else {
			new TipoCostoDBManager().update(tipoCosto);
		}
	}

	@Override
	protected void delete(Integer id, String language) throws SQLException {
		new TipoCostoDBManager().delete(id, language);
	}
}
