/*
 * Holds one record of mutable fields, each exposed by a plain getter and setter with no
 * validation. Instances begin with null Strings and Date and zero numbers.
 */
package quabefen.model;

import java.util.Date;

public class LocazionePagamenti {
	
	private long idImmobile;
	private String pagamentoModalitaDescr;
	private String numRicevuta;
	/**
	 * pagamentoMese and pagamentoAnno are Strings, so no month or year range is enforced. Any
	 * text, including an empty string or null, is accepted.
	 */
	private String pagamentoMese;
	private String pagamentoModalita;
	private String pagamentoAnno;
	/**
	 * locProgr and locProgrPaga are two separate longs that both default to 0. Nothing here
	 * derives one from the other or checks that they differ.
	 */
	private long locProgr;
	private double pagamentoImporto;
	private String note;
	private Date pagamentoData;
	private long locProgrPaga;
	/**
	 * The Descr fields are independent of their code fields. Setting pagamentoMese does not change
	 * pagamentoMeseDescr, and the same holds for pagamentoModalita.
	 */
	private String pagamentoMeseDescr;
	
	/**
	 * Keeps the passed Date object itself, not a copy, so changes made to it afterwards show
	 * through getPagamentoData.
	 */
	public void setPagamentoData(Date pagamentoData) {
		this.pagamentoData = pagamentoData;
	}

	public long getIdImmobile() {
		return idImmobile;
	}

	public void setPagamentoModalitaDescr(String pagamentoModalitaDescr) {
		this.pagamentoModalitaDescr = pagamentoModalitaDescr;
	}

	public void setLocProgrPaga(long locProgrPaga) {
		this.locProgrPaga = locProgrPaga;
	}

	public void setPagamentoImporto(double pagamentoImporto) {
		this.pagamentoImporto = pagamentoImporto;
	}

	public String getNote() {
		return note;
	}

	public double getPagamentoImporto() {
		return pagamentoImporto;
	}

	public void setPagamentoMese(String pagamentoMese) {
		this.pagamentoMese = pagamentoMese;
	}

	public String getPagamentoMeseDescr() {
		return pagamentoMeseDescr;
	}

	public String getPagamentoModalita() {
		return pagamentoModalita;
	}

	public Date getPagamentoData() {
		return pagamentoData;
	}

	public String getPagamentoAnno() {
		return pagamentoAnno;
	}

	public String getPagamentoModalitaDescr() {
		return pagamentoModalitaDescr;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPagamentoModalita(String pagamentoModalita) {
		this.pagamentoModalita = pagamentoModalita;
	}

	public void setPagamentoMeseDescr(String pagamentoMeseDescr) {
		this.pagamentoMeseDescr = pagamentoMeseDescr;
	}

	public void setLocProgr(long locProgr) {
		this.locProgr = locProgr;
	}

	public void setPagamentoAnno(String pagamentoAnno) {
		this.pagamentoAnno = pagamentoAnno;
	}

	public void setNumRicevuta(String numRicevuta) {
		this.numRicevuta = numRicevuta;
	}

	public long getLocProgrPaga() {
		return locProgrPaga;
	}

	public long getLocProgr() {
		return locProgr;
	}

	public void setIdImmobile(long idImmobile) {
		this.idImmobile = idImmobile;
	}

	public String getPagamentoMese() {
		return pagamentoMese;
	}

	public String getNumRicevuta() {
		return numRicevuta;
	}

}
