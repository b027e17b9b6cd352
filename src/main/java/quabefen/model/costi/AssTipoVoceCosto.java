/*
 * Links an AssCentroTipoCosto to a VoceCosto under its own Integer id and language string, so a
 * path runs from here through that pair to a CentroCosto and a TipoCosto. References are stored
 * and returned as given, so changes made to those objects show through here.
 */
package quabefen.model.costi;

public class AssTipoVoceCosto {

	private AssCentroTipoCosto assCentroTipoCosto;
	private String tvcLanguage;
	private Integer tvcId;
	private VoceCosto voceCosto;
	
	public void setVoceCosto(VoceCosto voceCosto) {
		this.voceCosto = voceCosto;
	}
	
	public Integer getTvcId() {
		return tvcId;
	}
	
	public String getTvcLanguage() {
		return tvcLanguage;
	}
	
	public VoceCosto getVoceCosto() {
		return voceCosto;
	}
	
	public AssCentroTipoCosto getAssCentroTipoCosto() {
		return assCentroTipoCosto;
	}

	public void setTvcId(Integer tvcId) {
		this.tvcId = tvcId;
	}

	public void setTvcLanguage(String tvcLanguage) {
		this.tvcLanguage = tvcLanguage;
	}

	public AssTipoVoceCosto(Integer tvcId, String tvcLanguage, AssCentroTipoCosto assCentroTipoCosto, VoceCosto voceCosto) {
		super();
		this.tvcId = tvcId;
		this.tvcLanguage = tvcLanguage;
		this.assCentroTipoCosto = assCentroTipoCosto;
		this.voceCosto = voceCosto;
	}

	/**
	 * This is the setter for assCentroTipoCosto; its name drops the Ass prefix that the getter
	 * uses.
	 */
	public void setCentroTipoCosto(AssCentroTipoCosto assCentroTipoCosto) {
		this.assCentroTipoCosto = assCentroTipoCosto;
	}

}
