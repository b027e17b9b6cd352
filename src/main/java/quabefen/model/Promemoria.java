/*
 * Holds one mutable record of five fields through plain getters and setters with no checks. It
 * starts with zero ids and a null Date and String.
 */
package quabefen.model;

import java.util.Date;

public class Promemoria {
    private long promemoriaProgr;
    private long idImmobile;
    private Date dataInizio;
    /**
     * Nothing requires dataInizio to come before dataFine, and both may stay null.
     */
    private Date dataFine;
    private String testo;
    
    public void setDataFine(Date dataFine) {
		this.dataFine = dataFine;
	}

	public String getTesto() {
		return testo;
	}

	public void setDataInizio(Date dataInizio) {
		this.dataInizio = dataInizio;
	}

	public Date getDataFine() {
		return dataFine;
	}

	public long getPromemoriaProgr() {
		return promemoriaProgr;
	}

	public void setIdImmobile(long idImmobile) {
		this.idImmobile = idImmobile;
	}

	public long getIdImmobile() {
		return idImmobile;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

	public Date getDataInizio() {
		return dataInizio;
	}

	public void setPromemoriaProgr(long promemoriaProgr) {
		this.promemoriaProgr = promemoriaProgr;
	}

}
