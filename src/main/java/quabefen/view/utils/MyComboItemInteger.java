package quabefen.view.utils;

import java.util.Objects;

/**
 * Elemento di una combo con codice intero: la combo mostra la descrizione.
 */
public class MyComboItemInteger {

	private final Integer code;
	private final String description;

	public MyComboItemInteger(Integer code, String description) {
		this.code = code;
		this.description = description;
	}

	public Integer getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	/* due elementi con lo stesso codice sono lo stesso elemento: la combo della tabella li ritrova */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof MyComboItemInteger && Objects.equals(code, ((MyComboItemInteger) obj).code);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(code);
	}

	@Override
	public String toString() {
		return description;
	}
}
