/*
 * Holds an Integer id, a language string and a short and a long description string; this is the
 * item that AssTipoVoceCosto links to an AssCentroTipoCosto.
 */
package quabefen.model.costi;

public class VoceCosto {

	private Integer vcId;
	private String vcDescrBreve;
	private String vcDescrLunga;
	private String vcLanguage;
	
	public String getVcLanguage() {
		return vcLanguage;
	}
	
	/**
	 * Uses the same argument order as CentroCosto and TipoCosto: id, language, short, long. It is
	 * the only constructor, so every instance gets all four values at creation, though any of them
	 * may be null.
	 */
	public VoceCosto(Integer vcId, String vcLanguage, String vcDescrBreve, String vcDescrLunga) {
		super();
		this.vcId = vcId;
		this.vcLanguage  = vcLanguage;
		this.vcDescrBreve = vcDescrBreve;
		this.vcDescrLunga = vcDescrLunga;
	}

	public Integer getVcId() {
		return vcId;
	}

	public void setVcDescrLunga(String vcDescrLunga) {
		this.vcDescrLunga = vcDescrLunga;
	}

	public void setVcId(Integer vcId) {
		this.vcId = vcId;
	}

	public String getVcDescrBreve() {
		return vcDescrBreve;
	}

	
	public void setVcLanguage(String vcLanguage) {
		this.vcLanguage = vcLanguage;
	}
	
	public void setVcDescrBreve(String vcDescrBreve) {
		this.vcDescrBreve = vcDescrBreve;
	}

	public String getVcDescrLunga() {
		return vcDescrLunga;
	}

}
