/*
 * Feeds accelerometer readings to the running app and checks that a shake starts a roll only once
 * the reading drops back below one and a half g, and that pausing unregisters the listener.
 */
package garroza.android.hello;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorTest extends AppTest {

	@Test
	public void readingAboveThenBelowOneAndAHalfGRollsUntilPaused() {
		// The activity is only created here, so the accelerometer is added to the sensor manager
		// before the app's resume registers its listener.
		controller = Robolectric.buildActivity(HelloAndroid.class).create();
		activity = controller.get();
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		controller.start().resume().visible();
		waitForRest();

		// 20 m/s² is above 1.5 g, about 14.7; the peak alone starts no roll.
		sensors.sendSensorEventToListeners(reading(accelerometer, 20));
		assertTrue(renderer().isStopped());
		sensors.sendSensorEventToListeners(reading(accelerometer, 9.8f));
		assertFalse(renderer().isStopped());

		controller.pause();
		assertTrue(sensors.getListeners().isEmpty());
	}

	private static android.hardware.SensorEvent reading(Sensor sensor, float z) {
		return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, 0, z }).build();
	}
}
