/*
 * Pairs one CentroCosto with one TipoCosto under its own Integer id and language string, and
 * AssTipoVoceCosto points to such a pair. The constructor sets all four fields, setters can
 * replace any of them, and nothing checks for null.
 */
package quabefen.model.costi;

public class AssCentroTipoCosto {

	private Integer ctcId;
	private String ctcLanguage;
	private TipoCosto tipoCosto;
	private CentroCosto centroCosto;
	
	public CentroCosto getCentroCosto() {
		return centroCosto;
	}

	public Integer getCtcId() {
		return ctcId;
	}

	/**
	 * Takes the centre before the type, the reverse of the field order.
	 */
	public AssCentroTipoCosto(Integer ctcId, String ctcLanguage,
			CentroCosto centroCosto, TipoCosto tipoCosto) {
		super();
		this.ctcId = ctcId;
		this.ctcLanguage = ctcLanguage;
		this.centroCosto = centroCosto;
		this.tipoCosto = tipoCosto;
	}

	public void setCtcId(Integer ctcId) {
		this.ctcId = ctcId;
	}

	public void setCentroCosto(CentroCosto centroCosto) {
		this.centroCosto = centroCosto;
	}
	public TipoCosto getTipoCosto() {
		return tipoCosto;
	}
	public void setTipoCosto(TipoCosto tipoCosto) {
		this.tipoCosto = tipoCosto;
	}
	public void setCtcLanguage(String ctcLanguage) {
		this.ctcLanguage = ctcLanguage;
	}

	public String getCtcLanguage() {
		return ctcLanguage;
	}
	
}
