/*
 * Stores one meter reading as a bean of independent fields reached through getters and setters,
 * with no checks or computed values.
 */
package quabefen.model;

import java.util.Date;

public class Contatore {

private long contatoreProgr;

private String tipoContatore;

private long idImmobile;

/**
 * Kept apart from tipoContatore; neither setter fills the other.
 */
private String tipoContatoreDescr;

/**
 * A double defaulting to 0.0, so a missing reading looks the same as a reading of zero; nothing
 * compares it with earlier readings.
 */
private double lettura;

private Date dataLettura;

private String note;



public void setNote(String note) {
    this.note = note;
}

public Date getDataLettura() {
    return this.dataLettura;
}

public void setTipoContatoreDescr(String tipoContatoreDescr) {
    this.tipoContatoreDescr = tipoContatoreDescr;
}

public void setLettura(double lettura) {
    this.lettura = lettura;
}

public void setTipoContatore(String tipoContatore) {
    this.tipoContatore = tipoContatore;
}

public String getTipoContatore() {
    return this.tipoContatore;
}

public void setIdImmobile(long idImmobile) {
    this.idImmobile = idImmobile;
}

public String getTipoContatoreDescr() {
    return this.tipoContatoreDescr;
}

    public long getIdImmobile() {
    return this.idImmobile;
    }

public String getNote() {
    return this.note;
}

public void setDataLettura(Date dataLettura) {
    // Keeps the passed Date itself rather than a copy.
    this.dataLettura = dataLettura;
}



public double getLettura() {
    return this.lettura;
}

public void setContatoreProgr(long contatoreProgr) {
    this.contatoreProgr = contatoreProgr;
}

public long getContatoreProgr() {
    return this.contatoreProgr;
}

}
