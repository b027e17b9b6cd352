/*
 * Holds one person's contact and identity strings plus a long id, using plain getters and setters
 * with no formatting or validation of any value.
 */
package quabefen.model;

public class Locatore {

/**
 * A primitive long, so an unset id reads as 0, unlike the nullable Long ids in Documento.
 */
private long idImmobile;

private String nome;

private String cognome;

private String indirizzo;

private String telefono;

/**
 * Stored exactly as given; no length, case or checksum rule is applied.
 */
private String codFiscale;

private String citta;

private String email;

public void setCodFiscale(String codFiscale) {
    this.codFiscale = codFiscale;
}

public String getTelefono() {
    return this.telefono;
}

public String getNome() {
    return this.nome;
}

public String getCodFiscale() {
    return this.codFiscale;
}

public void setCitta(String citta) {
    this.citta = citta;
}

public void setEmail(String email) {
    this.email = email;
}

public void setTelefono(String telefono) {
    this.telefono = telefono;
}

public String getCitta() {
    return this.citta;
}

public void setCognome(String cognome) {
    this.cognome = cognome;
}

public void setIndirizzo(String indirizzo) {
    this.indirizzo = indirizzo;
}

public String getEmail() {
    return this.email;
}

public String getCognome() {
    return this.cognome;
}

public long getIdImmobile() {
    return this.idImmobile;
}

public void setNome(String nome) {
    this.nome = nome;
}

public void setIdImmobile(long idImmobile) {
    this.idImmobile = idImmobile;
}

public String getIndirizzo() {
    return this.indirizzo;
}
}
