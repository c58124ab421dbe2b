/*
 * Drives the options menu and its dialogs on a launched app, then reads the effects back from the
 * renderer, the config and the sound pool through private fields named as they stand.
 */
package garroza.android.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import garroza.android.dice.D6;
import garroza.android.dice.DHousework;
import garroza.android.sound.SoundController;

public class MenuTest extends AppTest {

	/**
	 * The SoundController in the activity's player field keeps its SoundPool in a field also named
	 * player; the shadow records each playback by resource.
	 */
	private ShadowSoundPool sounds() {
		SoundController player = ReflectionHelpers.getField(activity, "player");
		return shadowOf((android.media.SoundPool) ReflectionHelpers.getField(player, "player"));
	}

	private int skin(String name) {
		return ReflectionHelpers.getField(renderer(), name);
	}

	/**
	 * Idling the main looper runs what the click posted, so the dialog's effects are in place
	 * before the next assertion.
	 */
	private static void clickButton(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Only an ACTION_UP at the origin is sent; in the dialog test child 3 raises a count and child
	 * 1 lowers it.
	 */
	private static void tap(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private String count(DiceItem item) {
		return ((TextView) item.getChildAt(2)).getText().toString();
	}

	/** Launches with sound on and waits out the first roll and its sounds. */
	private void launchUnmutedAtRest() {
		// commit writes at once, so the launch below reads sound as on; the default, as LaunchTest
		// shows, is mute.
		prefs().putBoolean("MUTE", false).commit();
		launch();
		waitForRest();
		sounds().clearPlayed();
	}

	@Test
	public void shakeRollsTheDiceAndPlaysGululuOnceWhenTheyRest() {
		launchUnmutedAtRest();
		shadowOf(activity).clickMenuItem(HelloAndroid.SHAKE_ID);
		assertFalse(renderer().isStopped());
		waitForRest();
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.gululu).size());
	}

	@Test
	public void settingsNumericRebuildsWithNumberSkinsAndMuteSilences() {
		launchUnmutedAtRest();
		shadowOf(activity).clickMenuItem(HelloAndroid.SETTINGS_ID);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Two list items are toggled; the skins below show that item 0 turns number faces on, and
		// the silence after the roll shows that item 1 turned sound off.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(R.raw.numberwhite, skin("skin"));
		assertEquals(R.raw.numberwhite4, skin("skin4"));
		assertEquals(R.raw.numberwhite20, skin("skin20"));
		// the rebuilt view rolls at once, in silence
		assertFalse(renderer().isStopped());
		waitForRest();
		assertFalse(sounds().wasResourcePlayed(R.raw.gululu));
		assertFalse(sounds().wasResourcePlayed(R.raw.pingpong));
	}

	@Test
	public void themeKeepsItsNumberAndRebuildsWithItsSkins() {
		launch();
		shadowOf(activity).clickMenuItem(HelloAndroid.THEMES_FOREST_ID);
		assertEquals(5, config().getThemes());
		assertEquals(R.raw.diceforest, skin("skin"));
		assertEquals(R.raw.diceforest4, skin("skin4"));
		assertEquals(R.raw.diceforest20, skin("skin20"));
	}

	@Test
	public void dicesDialogCountsOkAndCancel() {
		launch();
		shadowOf(activity).clickMenuItem(HelloAndroid.DICES_ID);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		DiceItem d4 = ReflectionHelpers.getField(activity, "d4item");
		DiceItem d6 = ReflectionHelpers.getField(activity, "d6item");
		DiceItem d20 = ReflectionHelpers.getField(activity, "d20item");
		tap(d4.getChildAt(3));
		tap(d4.getChildAt(3));
		tap(d20.getChildAt(3));
		for (int i = 0; i < 4; i++) {
			tap(d6.getChildAt(1));
		}
		assertEquals("2", count(d4));
		assertEquals("0", count(d6));
		// Counts reach the config as soon as they are tapped, before OK; four taps down from the
		// default 3 stop at 0 rather than going below.
		assertEquals(0, config().getD6s());
		clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
		// 2 D4 + 0 D6 + 1 D20 = 3 dice after OK.
		assertEquals(3, dices().size());

		shadowOf(activity).clickMenuItem(HelloAndroid.DICES_ID);
		tap(d4.getChildAt(3));
		assertEquals(3, config().getD4s());
		// Cancel puts the config back to the counts of the last OK (3 D4 back to 2), resets the
		// shown count and leaves the 3 dice in place.
		clickButton(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, config().getD4s());
		assertEquals("2", count(d4));
		assertEquals(3, dices().size());
	}

	@Test
	public void houseworkLeavesOneCubeUntilAThemeGivesOneD6() {
		launch();
		shadowOf(activity).clickMenuItem(HelloAndroid.HOUSEWORK_ID);
		assertEquals(0, config().getD4s() + config().getD6s() + config().getD8s() + config().getD12s()
				+ config().getD20s());
		assertEquals(1, dices().size());
		assertTrue(dices().get(0) instanceof DHousework);
		assertEquals(R.drawable.housework, skin("skin"));
		// A theme chosen over the housework die gives back one D6 instead of leaving no dice.
		shadowOf(activity).clickMenuItem(HelloAndroid.THEMES_WHITE_ID);
		assertEquals(1, dices().size());
		assertTrue(dices().get(0) instanceof D6);
	}
}
