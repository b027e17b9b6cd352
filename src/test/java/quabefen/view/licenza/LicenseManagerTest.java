/*
 * Checks that showLicense returns quietly while the stored "do not show" choice is true. After
 * resetShowLicense it must go on to build the license panel, which here ends in a
 * NullPointerException thrown from LicensePanel.
 */
package quabefen.view.licenza;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

public class LicenseManagerTest {

	/**
	 * User preferences persist beyond the test run, so clear resets the stored choice after each
	 * test.
	 */
	private final Preferences preferences = Preferences.userNodeForPackage(LicenseManager.class);

	@After
	public void clear() {
		LicenseManager.resetShowLicense();
	}

	@Test
	public void licenseIsSkippedOnlyWhileTheUserChoiceIsKept() throws Exception {
		preferences.putBoolean(LicenseManager.DO_NOT_SHOW_LICENSE, true);
		LicenseManager.showLicense();

		LicenseManager.resetShowLicense();
		try {
			LicenseManager.showLicense();
			fail("the license was not shown");
		} catch (NullPointerException e) {
			// the panel's hidden strings (content type, file name) stop it, as in the program
			assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(s -> s.getClassName().equals(LicensePanel.class.getName())));
		}
	}
}
