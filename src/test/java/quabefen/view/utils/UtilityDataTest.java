/*
 * Tests passCheckAnno at both inclusive limits, one year beyond each limit, and a string that is
 * not a number.
 */
package quabefen.view.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilityDataTest {

	@Test
	public void passCheckAnnoAcceptsOnlyYearsFrom1900To2150() {
		assertTrue(UtilityData.passCheckAnno("1900"));
		assertTrue(UtilityData.passCheckAnno("2150"));
		assertFalse(UtilityData.passCheckAnno("1899"));
		assertFalse(UtilityData.passCheckAnno("2151"));
		assertFalse(UtilityData.passCheckAnno("20x6"));
	}
}
