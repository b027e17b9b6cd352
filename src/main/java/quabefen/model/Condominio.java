/*
 * Holds one record of plain values, with a getter and a setter per field and no logic between
 * them, so every read returns exactly what the last setter stored, or the Java default when it was
 * never set: null for the strings and dates, 0 for the longs and 0.0 for the double.
 */
package quabefen.model;

import java.util.Date;

public class Condominio {

/**
 * The setters keep the Date object they are given and the getters hand back that same object, so a
 * caller that changes a returned Date changes this record; nothing checks that it falls after
 * dataInizioGest.
 */
private Date dataFineGest;

private long idImmobile;

private String tipoPagamento;

private String ammNominativo;

/**
 * A double default of 0.0 cannot be told apart from a quota explicitly set to zero.
 */
private double quotaCondOrdinaria;

private String note;

/**
 * Set separately from tipoPagamento; changing one never updates the other, so callers must keep
 * the pair consistent.
 */
private String tipoPagamentoDescr;

private String ammTelefonoMobile;

private String ammEmail;

private Date dataInizioGest;

private String ammTelefonoFisso;



private String ammEmailPec;

private long condoProgr;


// Getter e Setter

public String getAmmTelefonoMobile() {
    return this.ammTelefonoMobile;
}

public void setNote(String note) {
    this.note = note;
}
public void setCondoProgr(long condoProgr) {
    this.condoProgr = condoProgr;
}


public String getTipoPagamento() {
    return this.tipoPagamento;
}


public double getQuotaCondOrdinaria() {
    return this.quotaCondOrdinaria;
}

public void setDataInizioGest(Date dataInizioGest) {
    this.dataInizioGest = dataInizioGest;
}

public void setAmmEmail(String ammEmail) {
    this.ammEmail = ammEmail;
}

public String getTipoPagamentoDescr() {
    return this.tipoPagamentoDescr;
}

public void setTipoPagamentoDescr(String tipoPagamentoDescr) {
    this.tipoPagamentoDescr = tipoPagamentoDescr;
}

public void setDataFineGest(Date dataFineGest) {
    this.dataFineGest = dataFineGest;
}



public Date getDataInizioGest() {
    return this.dataInizioGest;
}
public long getCondoProgr() {
    return this.condoProgr;
}


public String getAmmNominativo() {
    return this.ammNominativo;
}
public String getAmmEmail() {
    return this.ammEmail;
}

public String getAmmEmailPec() {
    return this.ammEmailPec;
}



public void setIdImmobile(long idImmobile) {
	this.idImmobile = idImmobile;
}

public String getAmmTelefonoFisso() {
    return this.ammTelefonoFisso;
}

public String getNote() {
    return this.note;
}

public void setTipoPagamento(String tipoPagamento) {
    this.tipoPagamento = tipoPagamento;
}

public void setAmmTelefonoFisso(String ammTelefonoFisso) {
    this.ammTelefonoFisso = ammTelefonoFisso;
}

public void setAmmEmailPec(String ammEmailPec) {
    this.ammEmailPec = ammEmailPec;
}

public void setQuotaCondOrdinaria(double quotaCondOrdinaria) {
    this.quotaCondOrdinaria = quotaCondOrdinaria;
}

public void setAmmTelefonoMobile(String ammTelefonoMobile) {
    this.ammTelefonoMobile = ammTelefonoMobile;
}

public long getIdImmobile() {
    return this.idImmobile;
}




public Date getDataFineGest() {
    return this.dataFineGest;
}

public void setAmmNominativo(String ammNominativo) {
    this.ammNominativo = ammNominativo;
}

}
