/*
 * Sends touch and trackball events straight to the dice view and checks how dice turn and settle,
 * and how the menu beside a tapped die locks, unlocks and removes them.
 */
package garroza.android.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.view.MotionEvent;
import android.widget.TextView;

import garroza.android.dice.Dice;
import garroza.android.ui.PopMenu;

public class TouchTest extends AppTest {

	private void touch(int action, float x, float y) {
		view().onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private PopMenu popmenu() {
		return ReflectionHelpers.getField(renderer(), "popmenu");
	}

	/** Taps row 0 (Remove) or row 1 (Lock or Unlock) of the menu opened beside d. */
	private void tapMenu(Dice d, int row) {
		// 96 x 32 items, 30 px right of the die, or left of it where the view ends
		float x = d.getProjectX() + 30 + 48;
		// E.g. a die at x 420: 420 + 78 = 498, and 498 + 48 > 480, so the tap goes to 420 - 78 =
		// 342. Row 0 is centred 16 px above the die, row 1 16 px below.
		if (x + 48 > 480) {
			x = d.getProjectX() - 30 - 48;
		}
		tap(x, d.getProjectY() - 16 + 32 * row);
	}

	/** One D20 at rest on a 480 x 800 surface, with frames drawn. */
	private Dice launchOneD20() {
		prefs().putInt("DICES", 0).putInt("D20S", 1).commit();
		launch();
		makeSurface();
		waitUntil(renderer()::isRunning);
		waitForRest();
		waitForFrames();
		return dices().get(0);
	}

	@Test
	public void dragTurnsTheDiceAndReleaseSettlesThem() {
		launch();
		waitForRest();
		Dice d = dices().get(0);
		float rotateX = field(d, "rotateX");
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 180);
		// 80 px at 180 degrees per 320 px
		assertEquals(rotateX + 45, field(d, "rotateX"), 0.01f);
		view().onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0.5f, 0));
		// Trackball y 0.5 adds a further 18 degrees, 36 per unit; the release below snaps the
		// angle to a multiple of 90.
		assertEquals(rotateX + 63, field(d, "rotateX"), 0.01f);
		touch(MotionEvent.ACTION_UP, 100, 180);
		assertEquals(0, field(d, "rotateX") % 90, 0.01f);
	}

	@Test
	public void dieMenuLocksUnlocksAndRemoves() {
		Dice d = launchOneD20();
		// The dice dialog is opened and cancelled before the die menu is used; its d20item is read
		// at the end to see the removal reach the shown count.
		shadowOf(activity).clickMenuItem(HelloAndroid.DICES_ID);
		ShadowAlertDialog.getLatestAlertDialog().cancel();

		tap(d.getProjectX(), d.getProjectY());
		assertTrue(popmenu().isPopmenuShowing());
		tapMenu(d, 1);
		assertTrue(d.isLocked());
		assertFalse(popmenu().isPopmenuShowing());
		float transX = field(d, "transX");
		shadowOf(activity).clickMenuItem(HelloAndroid.SHAKE_ID);
		// a pinned die is at rest, so the roll ends
		waitForRest();
		assertEquals(transX, field(d, "transX"), 0);

		tap(d.getProjectX(), d.getProjectY());
		tapMenu(d, 1);
		assertFalse(d.isLocked());

		tap(d.getProjectX(), d.getProjectY());
		// Row 0 of an unlocked die's menu removes it, dropping the stored D20 count to 0 as well.
		tapMenu(d, 0);
		assertTrue(dices().isEmpty());
		assertEquals(0, config().getD20s());
		DiceItem d20item = ReflectionHelpers.getField(activity, "d20item");
		assertEquals("0", ((TextView) d20item.getChildAt(2)).getText().toString());
	}

	@Test
	public void tapOnNoDieNorItemClosesTheMenu() {
		Dice d = launchOneD20();
		tap(d.getProjectX(), d.getProjectY());
		assertTrue(popmenu().isPopmenuShowing());
		// The far half of the view: a die left of 240 gets a tap at 470, otherwise at 10, clear of
		// both die and menu.
		tap(d.getProjectX() < 240 ? 470 : 10, d.getProjectY());
		assertFalse(popmenu().isPopmenuShowing());
		assertFalse(d.isLocked());
		assertEquals(1, dices().size());
	}
}
