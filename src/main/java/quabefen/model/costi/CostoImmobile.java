/*
 * Holds one cost entry as a mutable bean: Long ids, Integer codes, a payment year, month and month
 * text as strings, an amount, payment and due dates, a method string and a note. There is no
 * explicit constructor, so every field starts null and is filled only through setters, in any
 * order.
 */
package quabefen.model.costi;

import java.util.Date;

public class CostoImmobile {

	/**
	 * This and the other two Integer codes are plain values, not references to the package's other
	 * classes, so nothing here checks that they match an existing record.
	 */
	private Integer codVoceCosto;
	private String pagamentoMese;
	private String note;
	private Integer codCentroCosto;
	private Integer codTipoCosto;
	/**
	 * A boxed Double, so null means unset; as binary floating point, adding 0.1 and 0.2 gives
	 * 0.30000000000000004 rather than 0.3.
	 */
	private Double pagamentoImporto;
	private String pagamentoAnno;
	/**
	 * java.util.Date is mutable, and the setters and getters for both dates pass the same object,
	 * so a caller that changes it changes this record.
	 */
	private Date pagamentoScadenza;
	/**
	 * Set separately from pagamentoMese; nothing keeps the two in step.
	 */
	private String pagamentoMeseDescr;
	private Long idCostoImmobile;
	private Long codImmobile;
	private Date pagamentoData;
	private String pagamentoModalita;


	public void setPagamentoImporto(Double pagamentoImporto) {
		this.pagamentoImporto = pagamentoImporto;
	}
	
	public Integer getCodVoceCosto() {
		return codVoceCosto;
	}

	public String getPagamentoMese() {
		return pagamentoMese;
	}

	public void setCodVoceCosto(Integer codVoceCosto) {
		this.codVoceCosto = codVoceCosto;
	}

	public void setPagamentoMese(String pagamentoMese) {
		this.pagamentoMese = pagamentoMese;
	}

	public void setIdCostoImmobile(Long idCostoImmobile) {
		this.idCostoImmobile = idCostoImmobile;
	}

	public String getPagamentoMeseDescr() {
		return pagamentoMeseDescr;
	}

	public String getNote() {
		return note;
	}

	public Integer getCodCentroCosto() {
		return codCentroCosto;
	}

	public Integer getCodTipoCosto() {
		return codTipoCosto;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCodImmobile(Long codImmobile) {
		this.codImmobile = codImmobile;
	}

	public Long getIdCostoImmobile() {
		return idCostoImmobile;
	}

	public Long getCodImmobile() {
		return codImmobile;
	}

	public void setCodCentroCosto(Integer codCentroCosto) {
		this.codCentroCosto = codCentroCosto;
	}

	public Date getPagamentoData() {
		return pagamentoData;
	}

	public Date getPagamentoScadenza() {
		return pagamentoScadenza;
	}

	public String getPagamentoAnno() {
		return pagamentoAnno;
	}

	public Double getPagamentoImporto() {
		return pagamentoImporto;
	}

	public void setPagamentoMeseDescr(String pagamentoMeseDescr) {
		this.pagamentoMeseDescr = pagamentoMeseDescr;
	}

	public void setPagamentoAnno(String pagamentoAnno) {
		this.pagamentoAnno = pagamentoAnno;
	}

	public String getPagamentoModalita() {
		return pagamentoModalita;
	}

	public void setPagamentoModalita(String pagamentoModalita) {
		this.pagamentoModalita = pagamentoModalita;
	}

	public void setPagamentoScadenza(Date pagamentoScadenza) {
		this.pagamentoScadenza = pagamentoScadenza;
	}

	public void setPagamentoData(Date data) {
		this.pagamentoData = data;
	}

	public void setCodTipoCosto(Integer codTipoCosto) {
		this.codTipoCosto = codTipoCosto;
	}
}
