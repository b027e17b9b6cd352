/*
 * Contract for select, insert, update and delete of Immobile records; every operation may throw
 * SQLException, and select returns a list for an id and a filter.
 */
package quabefen.database.immobile.interfaces;

import quabefen.model.Immobile;

import java.sql.SQLException;
import java.util.ArrayList;

public interface ICrud {
	public ArrayList<Immobile> select(Long id, String filter) throws SQLException;
	public void insert(Immobile immobile) throws SQLException;
	public void update(Immobile immobile) throws SQLException;
	public void delete(Immobile immobile) throws SQLException;

}
