package garroza.android.hello;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import java.util.Random;

import garroza.android.config.Config;
import garroza.android.opengl.GLSurfaceView;
import garroza.android.sound.SoundController;

/**
 *	D&D 投骰器界面.
 */
public class DiceGameView extends GLSurfaceView implements Runnable{
	private GameRenderer mRenderer;
	private Config config;

	private Thread t;
	private boolean running;

	private float mPreviousX;
	private float mPreviousY;
	// rate for user drags screen.
	private final float TOUCH_SCALE_FACTOR = 180.0f / 320;
	// rate for user moves trackball toward up, down, left, right.
	private final float TRACKBALL_SCALE_FACTOR = 36.0f;

	// total force measured by the previous sensor event.
	private double m_totalForcePrev = 0.0f;
	private SensorManager mgr;
	private ASensor listener = new ASensor();

	public DiceGameView(Context context, Config conf) {
		super(context);
		config = conf;
		mRenderer = new GameRenderer(context, config);
		setRenderer(mRenderer);
		mgr = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setSoundController(SoundController player){
		mRenderer.setSoundController(player);
	}
	@Override
	/**
	 * handle the custom view's trackball events.
	 */
	public boolean onTrackballEvent(MotionEvent e) {
		final float x = e.getX() * TRACKBALL_SCALE_FACTOR;
		final float y = e.getY() * TRACKBALL_SCALE_FACTOR;
		mRenderer.rotate(x, y);
		return true;
	}

	@Override
	/**
	 * handle the custom view's touch events.
	 */
	public boolean onTouchEvent(final MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dx = x - mPreviousX;
			float dy = y - mPreviousY;
			mRenderer.rotate(dx * TOUCH_SCALE_FACTOR, dy * TOUCH_SCALE_FACTOR);
			break;
		case MotionEvent.ACTION_UP:
			mRenderer.click(x, y, getWidth(), getHeight());
			// A release first offers the tap to the pop menu and dice, then stops every dice.
			mRenderer.stop();
			break;
		}
		// The previous point is stored on every action, including the press, so the first move is
		// measured from where the finger went down.
		mPreviousX = x;
		mPreviousY = y;
		return true;
	}

	@Override
	public void onResume(){
		super.onResume();
		mgr.registerListener(listener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
	}
	@Override
	public void onPause() {
		// The listener is removed before the thread is joined, so a sensor event cannot call
		// start() and begin a new loop after the join.
		mgr.unregisterListener(listener);
		stopThread();
		super.onPause();
	}
	public void onStop() {
		mRenderer.releaseTexture();
	}

	private class ASensor
	implements SensorListener
	{
		@Override
		public void onAccuracyChanged(int sensor, int accuracy) {}

		@Override
		public void onSensorChanged(int sensor, float[] values) {
			float x = values[SensorManager.DATA_X];
			float y = values[SensorManager.DATA_Y];
			float z = values[SensorManager.DATA_Z];
			double currentTotalForce = 0;
			currentTotalForce += Math.pow( x / SensorManager.GRAVITY_EARTH, 2.0f );
			currentTotalForce += Math.pow( y / SensorManager.GRAVITY_EARTH, 2.0f );
			currentTotalForce += Math.pow( z / SensorManager.GRAVITY_EARTH, 2.0f );
			// Magnitude in units of g, so a device at rest reads about 1.0.
			currentTotalForce = Math.sqrt( currentTotalForce );

			// shake when the force drops back below the threshold
			if( currentTotalForce < config.getForceThreshHold()
					&& m_totalForcePrev > config.getForceThreshHold() )
			{
				// The roll fires on the falling edge: the previous reading was above the threshold
				// and this one is below it. A long shake therefore rolls once, when it ends.
				mRenderer.shake(x, y, z);
				start();
			}

			m_totalForcePrev = currentTotalForce;
		}
	}

	/**
	 * shake by menu
	 */
	public void shake() {
		Random r = new Random();
		// Each component is the threshold plus a random value in [0, 1), so a menu shake is always
		// at least as strong as the threshold.
		float x = (float)(r.nextFloat() + config.getForceThreshHold());
		float y = (float)(r.nextFloat() + config.getForceThreshHold());
		float z = (float)(r.nextFloat() + config.getForceThreshHold());
		mRenderer.shake(x, y, z);
		start();
	}

	@Override
	public void run() {
		// Steps the physics about every 30 ms until every dice has stopped or stopThread() clears
		// running.
		while (running && !mRenderer.isStopped()) {
			mRenderer.run();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				;
			}
		}
		// Clearing t lets the next start() create a fresh thread; a shake that came as the loop
		// ended found t still set, so it is rolled here.
		synchronized (this) {
			t = null;
			if (running && !mRenderer.isStopped()) start();
		}
	}

	private synchronized void start() {
		// Only one physics thread runs at a time; a shake during a roll reuses it.
		if (t == null) {
			running = true;
			t = new Thread(this);
			t.start();
		}
	}

	private void stopThread() {
		// Cleared under the lock, so the loop's end cannot start a new thread after it.
		synchronized (this) {
			running = false;
		}
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				;
			}
			t = null;
		}
	}
}
