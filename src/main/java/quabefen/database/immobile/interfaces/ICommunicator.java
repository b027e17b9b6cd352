/*
 * Declares insert and update of an Immobile, neither throwing checked exceptions.
 */
package quabefen.database.immobile.interfaces;

import quabefen.model.Immobile;

public interface ICommunicator {
    public void insert(Immobile immobile);
    public void update(Immobile immobile);
}
