package quabefen.view.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Testi dell'interfaccia nella lingua indicata, letti dal bundle <code>labels</code>.
 */
public class Labels {

	private static final String BUNDLE_NAME = "labels";
	private final Locale currLocale;
	private final ResourceBundle bundle;

	public Labels(Locale locale) {
		this.currLocale = locale;
		// senza ripiego sulla lingua del sistema: una lingua senza file usa il bundle base
		this.bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale,
				ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	/* restituisce il testo della chiave; la chiave stessa se il bundle non la contiene */
	public String getLabel(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public Locale getCurrLocale() {
		return currLocale;
	}
}
