/*
 * Launches the app through Robolectric and checks what a first start builds and what a later start
 * reads back: the default dice, sound and skin after the opening roll, and a housework choice that
 * outlives destroy.
 */
package garroza.android.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import garroza.android.dice.D6;
import garroza.android.dice.DHousework;
import garroza.android.dice.Dice;

public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchRollsThreeD6() {
		launch();
		assertEquals(3, dices().size());
		waitForRest();
		for (int i = 0; i < 3; i++) {
			Dice d = dices().get(i);
			assertTrue(d instanceof D6);
			// every die was thrown away from where it was put, (0, 3i - 3)
			assertNotEquals(0f, Math.abs(field(d, "transX")) + Math.abs(field(d, "transY") - (3 * i - 3)), 0.01f);
		}
		assertTrue(config().isMute());
		assertEquals(R.raw.dicewhite, (int) ReflectionHelpers.getField(renderer(), "skin"));
	}

	@Test
	public void countsChangedBeforeDestroyAreLoadedAtNextLaunch() {
		launch();
		shadowOf(activity).clickMenuItem(HelloAndroid.HOUSEWORK_ID);
		// Pause, stop and destroy in the order a finishing activity goes through, so the relaunch
		// starts a new activity from the stored counts.
		controller.pause().stop().destroy();
		launch();
		assertEquals(1, dices().size());
		assertTrue(dices().get(0) instanceof DHousework);
	}
}
