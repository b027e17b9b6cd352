/*
 * Holds an Integer id, a language string and a short and a long description string. A
 * four-argument constructor sets them, and setters change them without checks.
 */
package quabefen.model.costi;

public class CentroCosto {
	private Integer ccId;
	private String ccLanguage;
	private String ccDescrLunga;
	private String ccDescrBreve;



	public void setCcDescrBreve(String ccDescrBreve) {
		this.ccDescrBreve = ccDescrBreve;
	}

	public Integer getCcId() {
		return ccId;
	}

	public void setCcId(Integer ccId) {
		this.ccId = ccId;
	}

	/**
	 * The short description comes before the long one here; both are String, so swapped arguments
	 * still compile.
	 */
	public CentroCosto(Integer ccId, String ccLanguage, String ccDescrBreve, String ccDescrLunga) {
		super();
		this.ccId = ccId;
		this.ccLanguage = ccLanguage;
		this.ccDescrBreve = ccDescrBreve;
		this.ccDescrLunga = ccDescrLunga;
	}

	public String getCcLanguage() {
		return ccLanguage;
	}

	public String getCcDescrLunga() {
		return ccDescrLunga;
	}

	public void setCcLanguage(String ccLanguage) {
		this.ccLanguage = ccLanguage;
	}

	public String getCcDescrBreve() {
		return ccDescrBreve;
	}

	public void setCcDescrLunga(String ccDescrLunga) {
		this.ccDescrLunga = ccDescrLunga;
	}

}
