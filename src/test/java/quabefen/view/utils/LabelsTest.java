/*
 * Checks label lookup: Italian and English give their own text, German falls back to the English
 * text even though the default locale is Italian, and an unknown key comes back unchanged.
 */
package quabefen.view.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LabelsTest {

	@Test
	public void labelIsInTheLanguageAskedForOrIsTheKeyItself() {
		Locale defaultLocale = Locale.getDefault();
		try {
			// The JVM-wide default is changed only for this check and restored in finally.
			Locale.setDefault(Locale.ITALIAN);
			assertEquals("Salva", new Labels(Locale.ITALIAN).getLabel("main.salva"));
			assertEquals("Save", new Labels(Locale.ENGLISH).getLabel("main.salva"));
			assertEquals("Save", new Labels(Locale.GERMAN).getLabel("main.salva"));
			assertEquals("chiave.assente", new Labels(Locale.ITALIAN).getLabel("chiave.assente"));
		} finally {
			Locale.setDefault(defaultLocale);
		}
	}
}
