/*
 * Holds descriptive values about a database and its use in a bean whose accessors store and return
 * fields as given, with no logic linking them.
 */
package quabefen.model;

import java.util.Date;

public class DataBaseInfo {

/**
 * An int defaulting to 0; no method here reads it against dateLastUse, and negative values are
 * accepted.
 */
private int daysForUpdate;

private String userName;

private String dbVersion;

private String computerName;

/**
 * Like dateFirstUse, stored as the passed Date reference, and no order between the two dates is
 * enforced.
 */
private Date dateLastUse;

private Date dateFirstUse;

private int id;


// Getter e Setter
public void setId(int id) {
    this.id = id;
}


public int getId() {
    return this.id;
}

public void setComputerName(String computerName) {
    this.computerName = computerName;
}

public void setDateLastUse(Date dateLastUse) {
    this.dateLastUse = dateLastUse;
}

public Date getDateLastUse() {
    return this.dateLastUse;
}

public int getDaysForUpdate() {
    return this.daysForUpdate;
}

public void setDbVersion(String dbVersion) {
    this.dbVersion = dbVersion;
}

public String getDbVersion() {
    return this.dbVersion;
}

public Date getDateFirstUse() {
    return this.dateFirstUse;
}

public void setDaysForUpdate(int daysForUpdate) {
    this.daysForUpdate = daysForUpdate;
}

public void setDateFirstUse(Date dateFirstUse) {
    this.dateFirstUse = dateFirstUse;
}

public void setUserName(String userName) {
    this.userName = userName;
}

public String getUserName() {
    return this.userName;
}

public String getComputerName() {
    return this.computerName;
}

}
