/*
 * Opens the main window and expects it to fail with a NullPointerException raised inside
 * DataBaseInfoManager.requiredUpdate, since no database is reachable. The test is skipped without
 * a display and fails after 20 seconds.
 */
package quabefen.view;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import org.junit.Assume;
import org.junit.Test;

import quabefen.database.DataBaseInfoManager;

public class MainViewTest {

	@Test(timeout = 20000)
	public void usageCheckRunsFirstAndStopsWhereNoDatabaseIsReached() {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		try {
			new MainView().dispose();
			fail("the main window opened without the usage check");
		} catch (NullPointerException e) {
			assertTrue(Arrays.stream(e.getStackTrace()).anyMatch(s -> s.getClassName().equals(DataBaseInfoManager.class.getName())
					&& s.getMethodName().equals("requiredUpdate")));
		}
	}
}
