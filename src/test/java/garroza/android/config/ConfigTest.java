/*
 * Checks Config's limits and its ok/cancel snapshot under Robolectric, which supplies the
 * application context that Config is built with. JUnit makes a new instance, and so a new Config,
 * for each test method.
 */
package garroza.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	private Config config = new Config(RuntimeEnvironment.getApplication());

	@Test
	public void countsStopAtZero() {
		// Each count is set to -1; a sum of 0 shows that none goes below zero.
		config.setD4s(-1);
		config.setD6s(-1);
		config.setD8s(-1);
		config.setD12s(-1);
		config.setD20s(-1);
		assertEquals(0, config.getD4s() + config.getD6s() + config.getD8s() + config.getD12s() + config.getD20s());
		assertTrue(config.isHousework());
	}

	@Test
	public void cancelRestoresWhatOkKept() {
		// The D6 count of 3 expected after cancel is whatever load gave, since nothing sets it
		// before ok.
		config.load();
		config.setD20s(2);
		config.isMute(false);
		config.ok();
		config.setD20s(5);
		config.setD6s(0);
		config.isMute(true);
		config.setThemes(3);
		config.cancel();
		assertEquals(2, config.getD20s());
		assertEquals(3, config.getD6s());
		assertFalse(config.isMute());
		assertEquals(0, config.getThemes());
	}

	@Test
	public void themeOrNumericOutOfHouseworkGivesOneD6() {
		// D6 is set to 0 first so that each later call shows the count coming back to 1.
		config.setD6s(0);
		config.setThemes(2);
		assertEquals(1, config.getD6s());
		config.setD6s(0);
		config.isNumeric(true);
		assertEquals(1, config.getD6s());
		assertEquals(0, config.getThemes());
		assertTrue(config.isNumeric());
	}
}
