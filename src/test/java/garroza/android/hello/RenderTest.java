/*
 * Gives the view a 480 x 800 surface and checks the renderer's textures, each die's projected
 * point, and the GL thread across pause and resume.
 */
package garroza.android.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import garroza.android.dice.Dice;

public class RenderTest extends AppTest {

	private Thread glThread() {
		return ReflectionHelpers.getField(view(), "mGLThread");
	}

	@Test
	public void framesProjectEachDieThroughThePerspective() {
		prefs().putInt("D4S", 1).putInt("D20S", 1).commit();
		launch();
		makeSurface();
		waitUntil(renderer()::isRunning);
		int texture = ReflectionHelpers.getField(renderer(), "mTextureID");
		int texture20 = ReflectionHelpers.getField(renderer(), "mTextureID20");
		// Ids come from the GL's counter, which starts at 1, so the D20 texture has its own, later
		// id.
		assertTrue(texture > 0 && texture20 > texture);
		waitForRest();
		waitForFrames();
		// frustum of width 2 * 480 / 800 and height 2 at distance 1
		for (Dice d : dices()) {
			float z = -field(d, "transZ");
			// E.g. transX 0.6 at depth 3 projects to 240 + 240 * 0.6 / 1.8 = 320; projectY counts
			// down from the top, so a positive transY lands above 400.
			assertEquals(240 + 240 * field(d, "transX") / (0.6f * z), d.getProjectX(), 1);
			assertEquals(400 - 400 * field(d, "transY") / z, d.getProjectY(), 1);
		}
		controller.pause();
		assertNull(glThread());
		controller.resume();
		assertTrue(glThread().isAlive());
	}
}
