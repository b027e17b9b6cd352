/*
 * Holds an Integer id, a language string and a short and a long description string. The
 * constructor sets them together, or setters set them one by one, with no checks.
 */
package quabefen.model.costi;

public class TipoCosto {

	private String tcDescrBreve;
	private Integer tcId;
	private String tcDescrLunga;
	private String tcLanguage;

	public void setTcDescrLunga(String tcDescrLunga) {
		this.tcDescrLunga = tcDescrLunga;
				
	}

	public void setTcDescrBreve(String tcDescrBreve) {
		this.tcDescrBreve = tcDescrBreve;
	}
	
	public void setTcLanguage(String tcLanguage) {
		this.tcLanguage = tcLanguage;
	}

	public String getTcDescrBreve() {
		return tcDescrBreve;
	}

	public String getTcLanguage() {
		return tcLanguage;
	}

	/**
	 * Arguments run id, language, short, long, unlike the field order; the two adjacent String
	 * descriptions swap silently if misordered.
	 */
	public TipoCosto(Integer tcId, String tcLanguage, String tcDescrBreve, String tcDescrLunga) {
		super();
		this.tcId = tcId;
		this.tcLanguage = tcLanguage;
		this.tcDescrBreve = tcDescrBreve;
		this.tcDescrLunga = tcDescrLunga;
	}

	public Integer getTcId() {
		return tcId;
	}

	public void setTcId(Integer tcId) {
		this.tcId = tcId;
	}

	public String getTcDescrLunga() {
		return tcDescrLunga;
	}

}
