/*
 * Holds one record of mutable fields, each with a getter and setter and no other behaviour. An
 * instance comes from the implicit no-argument constructor with every Date and String null and
 * every number zero. Setters then fill it in any order. No setter validates, converts or
 * cross-checks its input, so keeping related fields consistent is left to callers.
 */
package quabefen.model;

import java.util.Date;

/**
 * Equality and hashing come from Object, so two instances with identical field values still
 * compare unequal.
 */
public class Locazione {
	
	private String telefono;
	private Date contrattoDataReg;
	private String contrattoTipoDescr;
	/**
	 * canoneMensile and canoneAnnuo are stored independently. Setting canoneMensile to 500 leaves
	 * canoneAnnuo at 0.0 until setCanoneAnnuo is called.
	 */
	private double canoneMensile;
	/**
	 * locProgr and idImmobile are plain longs that default to 0, so an unset value can't be told
	 * apart from a stored zero.
	 */
	private long locProgr;
	private String contrattoNumero;
	private Date dataFine;
	private Date contrattoData;
	/**
	 * Kept as a String, so it is neither parsed nor range-checked here.
	 */
	private String cedolareSeccaPerc;
	private double canoneAnnuo;
	private Date contrattoDataRegRin;
	private long idImmobile;
	private String nominativoConduttore;
	private String codFiscaleCond;
	/**
	 * contrattoTipo and contrattoTipoDescr are set separately, and nothing updates one when the
	 * other changes.
	 */
	private String contrattoTipo;
	private String mail;
	private String regimeFiscale;
	/**
	 * No check ties dataInizio to dataFine; either may be null or later than the other.
	 */
	private Date dataInizio;
	private double caparraVersata;
	private Date caparraVersataData;
	private String note;

	/**
	 * Stores the caller's Date object itself, so a later change to that object through another
	 * reference changes what getContrattoDataReg returns. Every Date setter and getter here works
	 * the same way.
	 */
	public void setContrattoDataReg(Date contrattoDataReg) {
		this.contrattoDataReg = contrattoDataReg;
	}

	public String getContrattoNumero() {
		return contrattoNumero;
	}

	public void setCaparraVersataData(Date caparraVersataData) {
		this.caparraVersataData = caparraVersataData;
	}

	public void setContrattoDataRegRin(Date contrattoDataRegRin) {
		this.contrattoDataRegRin = contrattoDataRegRin;
	}

	public Date getDataFine() {
		return dataFine;
	}

	public double getCanoneAnnuo() {
		return canoneAnnuo;
	}

	public Date getContrattoDataReg() {
		return contrattoDataReg;
	}

	public double getCaparraVersata() {
		return caparraVersata;
	}

	public long getIdImmobile() {
		return idImmobile;
	}

	public double getCanoneMensile() {
		return canoneMensile;
	}

	public String getNote() {
		return note;
	}

	public void setCanoneMensile(double canoneMensile) {
		this.canoneMensile = canoneMensile;
	}

	public String getRegimeFiscale() {
		return regimeFiscale;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public void setContrattoTipo(String contrattoTipo) {
		this.contrattoTipo = contrattoTipo;
	}

	public String getMail() {
		return mail;
	}

	public Date getCaparraVersataData() {
		return caparraVersataData;
	}

	public void setContrattoNumero(String contrattoNumero) {
		this.contrattoNumero = contrattoNumero;
	}

	public void setContrattoTipoDescr(String contrattoTipoDescr) {
		this.contrattoTipoDescr = contrattoTipoDescr;
	}

	public Date getDataInizio() {
		return dataInizio;
	}

	public Date getContrattoDataRegRin() {
		return contrattoDataRegRin;
	}

	public String getCodFiscaleCond() {
		return codFiscaleCond;
	}

	public String getCedolareSeccaPerc() {
		return cedolareSeccaPerc;
	}

	public String getNominativoConduttore() {
		return nominativoConduttore;
	}

	public long getLocProgr() {
		return locProgr;
	}

	public void setCedolareSeccaPerc(String cedolareSeccaPerc) {
		this.cedolareSeccaPerc = cedolareSeccaPerc;
	}

	public Date getContrattoData() {
		return contrattoData;
	}

	public void setNominativoConduttore(String nominativoConduttore) {
		this.nominativoConduttore = nominativoConduttore;
	}

	public void setDataFine(Date dataFine) {
		this.dataFine = dataFine;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setContrattoData(Date contrattoData) {
		this.contrattoData = contrattoData;
	}

	public String getContrattoTipoDescr() {
		return contrattoTipoDescr;
	}

	public String getContrattoTipo() {
		return contrattoTipo;
	}

	public void setCanoneAnnuo(double canoneAnnuo) {
		this.canoneAnnuo = canoneAnnuo;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setIdImmobile(long idImmobile) {
		this.idImmobile = idImmobile;
	}

	public void setDataInizio(Date dataInizio) {
		this.dataInizio = dataInizio;
	}

	public void setCaparraVersata(double caparraVersata) {
		this.caparraVersata = caparraVersata;
	}

	public void setLocProgr(long locProgr) {
		this.locProgr = locProgr;
	}

	public void setRegimeFiscale(String regimeFiscale) {
		this.regimeFiscale = regimeFiscale;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setCodFiscaleCond(String codFiscaleCond) {
		this.codFiscaleCond = codFiscaleCond;
	}
	
}
