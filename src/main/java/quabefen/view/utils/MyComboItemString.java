package quabefen.view.utils;

/**
 * Elemento di una combo con codice stringa: la combo mostra la descrizione.
 */
public class MyComboItemString {

	private final String code;
	private final String description;

	public MyComboItemString(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return description;
	}
}
