/*
 * Holds one mutable record whose fields are read and written only through plain getters and
 * setters. No value is checked or derived. An instance starts with null references, zero amounts
 * and durata 0, and callers supply every field. Unlike Locazione and Promemoria, it carries no
 * progressive counter, only idImmobile.
 */
package quabefen.model;

import java.util.Date;

public class Mutuo {
	
	private String referenteTelefono;
	/**
	 * Held as a String, so no numeric parsing or percentage range applies.
	 */
	private String penaleInPerc;
	private String tipoTasso;
	private Date dataStipula;
	private long idImmobile;
	private String intestatario;
	/**
	 * tipoTassoDescr is stored separately from tipoTasso and is not kept in step with it.
	 */
	private String tipoTassoDescr;
	private String referenteNominativo;
	/**
	 * importoRata, importoErogato and durata are not cross-checked. With importoErogato at 120000
	 * and durata at 240, importoRata stays 0.0 until it is set explicitly.
	 */
	private double importoRata;
	private String referenteMail;
	private Date dataEstinzione;
	/**
	 * An int with no unit or lower bound enforced; negative values are stored as given.
	 */
	private int durata;
	private double importoErogato;
	private String garante;
	private String notaio;
	private String istitutoBancario;
	
	public double getImportoRata() {
		return importoRata;
	}

	public String getReferenteTelefono() {
		return referenteTelefono;
	}

	public Date getDataStipula() {
		return dataStipula;
	}

	public String getReferenteMail() {
		return referenteMail;
	}

	public void setReferenteTelefono(String referenteTelefono) {
		this.referenteTelefono = referenteTelefono;
	}

	public void setImportoRata(double importoRata) {
		this.importoRata = importoRata;
	}

	public void setTipoTasso(String tipoTasso) {
		this.tipoTasso = tipoTasso;
	}

	public void setPenaleInPerc(String penaleInPerc) {
		this.penaleInPerc = penaleInPerc;
	}

	/**
	 * Stores the caller's Date object, so changing that object later alters dataEstinzione.
	 * setDataStipula behaves the same way.
	 */
	public void setDataEstinzione(Date dataEstinzione) {
		this.dataEstinzione = dataEstinzione;
	}

	public void setIstitutoBancario(String istitutoBancario) {
		this.istitutoBancario = istitutoBancario;
	}

	public String getReferenteNominativo() {
		return referenteNominativo;
	}

	public String getPenaleInPerc() {
		return penaleInPerc;
	}

	public void setReferenteNominativo(String referenteNominativo) {
		this.referenteNominativo = referenteNominativo;
	}

	public String getTipoTassoDescr() {
		return tipoTassoDescr;
	}

	public long getIdImmobile() {
		return idImmobile;
	}

	public Date getDataEstinzione() {
		return dataEstinzione;
	}

	public void setTipoTassoDescr(String tipoTassoDescr) {
		this.tipoTassoDescr = tipoTassoDescr;
	}

	public void setIdImmobile(long idImmobile) {
		this.idImmobile = idImmobile;
	}

	public String getIstitutoBancario() {
		return istitutoBancario;
	}

	public void setNotaio(String notaio) {
		this.notaio = notaio;
	}

	public void setIntestatario(String intestatario) {
		this.intestatario = intestatario;
	}

	public String getTipoTasso() {
		return tipoTasso;
	}

	public String getIntestatario() {
		return intestatario;
	}

	public String getNotaio() {
		return notaio;
	}

	public void setDataStipula(Date dataStipula) {
		this.dataStipula = dataStipula;
	}

	public void setDurata(int durata) {
		this.durata = durata;
	}

	public void setReferenteMail(String referenteMail) {
		this.referenteMail = referenteMail;
	}

	public void setGarante(String garante) {
		this.garante = garante;
	}

	public void setImportoErogato(double importoErogato) {
		this.importoErogato = importoErogato;
	}

	public String getGarante() {
		return garante;
	}

	public int getDurata() {
		return durata;
	}

	public double getImportoErogato() {
		return importoErogato;
	}

}
