/*
 * Supplies the calendar's today, month and year texts, read from Labels under the same keys in the
 * system language. A missing key shows the key itself.
 */
package quabefen.view.utils;

import java.util.Locale;
import java.util.Properties;

import quabefen.view.MainView;

/**
 * Testi del calendario di JDatePanelImpl nella lingua corrente.
 */
public class MyDateProperties extends Properties {

	private static final long serialVersionUID = 1L;

	public MyDateProperties() {
		Labels labels = new Labels(new Locale(MainView.getCurrLanguage()));
		put("text.today", labels.getLabel("text.today"));
		put("text.month", labels.getLabel("text.month"));
		put("text.year", labels.getLabel("text.year"));
	}
}
