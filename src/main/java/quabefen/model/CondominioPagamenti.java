/*
 * Carries the values of a single payment as a bean whose setters and getters only store and return
 * fields, with no validation or derived values; unset strings and the date read back as null, the
 * ids as 0 and the amount as 0.0.
 */
package quabefen.model;

import java.util.Date;

public class CondominioPagamenti {
	private long condoProgr;
	/**
	 * A second id beside condoProgr; the class never relates the two, so any link between them is
	 * kept by the code that fills it.
	 */
	private long condoProgrPaga;
	private String pagamentoTipo;
	private String pagamentoTipoDescr;
	/**
	 * Year and month are plain strings, so no range or format is enforced, and pagamentoMeseDescr
	 * is never derived from pagamentoMese.
	 */
	private String pagamentoAnno;
	private String pagamentoMese;
	private String pagamentoMeseDescr;
	/**
	 * Held as a double, so sums of many amounts can pick up binary rounding error.
	 */
	private double pagamentoImporto;
	private String pagamentoModalita;
	private String pagamentoModalitaDescr;
	private String note;
	private Date pagamentoData;
	private long idImmobile;
	
	// Getter e Setter
	public void setPagamentoData(Date pagamentoData) {
		// Stores the caller's Date object itself, so later changes to it show through
		// getPagamentoData.
		this.pagamentoData = pagamentoData;
	}

	public Date getPagamentoData() {
		return pagamentoData;
	}

	public String getPagamentoModalitaDescr() {
		return pagamentoModalitaDescr;
	}
	
	
	public void setCondoProgrPaga(long condoProgrPaga) {
		this.condoProgrPaga = condoProgrPaga;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}


	public void setPagamentoModalitaDescr(String pagamentoModalitaDescr) {
		this.pagamentoModalitaDescr = pagamentoModalitaDescr;
	}

	
	public void setPagamentoAnno(String pagAnno) {
		this.pagamentoAnno = pagAnno;
	}

	public String getPagamentoAnno() {
		return pagamentoAnno;
	}
	
	
	public void setPagamentoImporto(double pagImporto) {
		this.pagamentoImporto = pagImporto;
	}

	public long getCondoProgr() {
		return condoProgr;
	}



	public void setPagamentoTipo(String pagTipo) {
		this.pagamentoTipo = pagTipo;
	}

	public String getPagamentoTipo() {
		return pagamentoTipo;
	}

	public long getCondoProgrPaga() {
		return condoProgrPaga;
	}

	public void setCondoProgr(long condoProgr) {
		this.condoProgr = condoProgr;
	}

	public void setIdImmobile(long idImmobile) {
		this.idImmobile = idImmobile;
	}

	public void setPagamentoModalita(String pagModalita) {
		this.pagamentoModalita = pagModalita;
	}

	public void setPagamentoMese(String pagMese) {
		this.pagamentoMese = pagMese;
	}

	public String getPagamentoModalita() {
		return pagamentoModalita;
	}

	public double getPagamentoImporto() {
		return pagamentoImporto;
	}

	public String getPagamentoMese() {
		return pagamentoMese;
	}

	public void setPagamentoTipoDescr(String pagTipoDescr) {
		this.pagamentoTipoDescr = pagTipoDescr;
	}

	public String getPagamentoTipoDescr() {
		return pagamentoTipoDescr;
	}

	public void setPagamentoMeseDescr(String pagMeseDescr) {
		this.pagamentoMeseDescr = pagMeseDescr;
	}

	public String getPagamentoMeseDescr() {
		return pagamentoMeseDescr;
	}

	

	public long getIdImmobile() {
		return this.idImmobile;
	}

}
