package garroza.android.hello;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import garroza.android.config.Config;
import garroza.android.dice.Dice;
import garroza.android.opengl.ShadowEglHelper;

/**
 * Launches HelloAndroid as Android does and reads the app's own state back for the job tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<HelloAndroid> controller;
	protected HelloAndroid activity;

	/** The preferences Config keeps, to set before a launch. */
	protected static SharedPreferences.Editor prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("RealDicesXml", 0).edit();
	}

	protected HelloAndroid launch() {
		controller = Robolectric.buildActivity(HelloAndroid.class).setup();
		activity = controller.get();
		return activity;
	}

	@After
	public void pauseApp() {
		if (controller != null && !activity.isFinishing()) {
			controller.pause();
		}
	}

	protected DiceGameView view() {
		return (DiceGameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected GameRenderer renderer() {
		return ReflectionHelpers.getField(view(), "mRenderer");
	}

	protected List<Dice> dices() {
		return ReflectionHelpers.getField(renderer(), "dices");
	}

	protected Config config() {
		return ReflectionHelpers.getField(activity, "config");
	}

	protected static float field(Dice d, String name) {
		return ReflectionHelpers.getField(d, name);
	}

	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the roll has ended and the view's physics thread is gone. */
	protected void waitForRest() {
		DiceGameView view = view();
		waitUntil(() -> renderer().isStopped() && ReflectionHelpers.getField(view, "t") == null);
	}

	/** Waits until two more frames are drawn, so that the dice are projected where they are. */
	protected static void waitForFrames() {
		int start = ShadowEglHelper.frames.get();
		waitUntil(() -> ShadowEglHelper.frames.get() >= start + 2);
	}

	/** Does the window system's part: the surface is made, then sized 480 x 800. */
	protected void makeSurface() {
		SurfaceHolder holder = view().getHolder();
		for (SurfaceHolder.Callback c : shadowOf(view()).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
		}
	}
}
