/*
 * Drives AldaNorService through Robolectric shadows: a fake orientation sensor whose pitch the
 * test sets, and a telephony shadow that fires call states at the registered listener. The audio
 * manager's ringer mode is read back after each step. setUp creates and starts the service before
 * each test, so the foreground notice, the call listener and the stored switch are in place when a
 * test begins. While a call rings with the switch on, the ringer sits at vibrate and pitch can
 * change it. Going idle restores normal, and destroy ends all of this.
 */
package com.aldanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class AldaNorServiceTest {

	private Context app;
	private Sensor orientation;
	private ShadowSensorManager sensors;
	private ShadowTelephonyManager telephony;
	private AudioManager audio;
	private ServiceController<AldaNorService> controller;
	private AldaNorService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Added before create, so the sensor manager already lists it whenever the service asks
		// for one.
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(orientation);
		telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		controller = Robolectric.buildService(AldaNorService.class).create().startCommand(0, 1);
		service = controller.get();
	}

	/**
	 * Sends an orientation event to whatever listeners are registered, with azimuth and roll at 0
	 * and only the pitch (index 1) set. With no listener registered it changes nothing.
	 */
	private void tilt(float pitch) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] {0f, pitch, 0f}).build());
	}

	@Test
	public void startRunsInTheForegroundAndListensForCalls() {
		assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.drawable.ok, notification.icon);
		assertEquals("懒汉正在很努力的为您服务", notification.tickerText);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(service.commandManager.getOpenFlag());
		// Call states set on the telephony shadow reach only this listener, which the ringing
		// tests rely on.
		assertEquals(service.myTelephoneListener, telephony.getListener());
	}

	@Test
	public void ringingWithTheSwitchOnFollowsTheOrientation() {
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertTrue(sensors.hasListener(service.sensorEventListener, orientation));
		// Pitch -170 and 170 keep vibrate while 150 rings normally; any change to the pitch rule
		// must keep these three readings.
		tilt(-170f);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		tilt(150f);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		tilt(170f);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		// Going idle restores normal and removes the listener from every sensor, since hasListener
		// is asked here without a sensor.
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertFalse(sensors.hasListener(service.sensorEventListener));
	}

	@Test
	public void ringingWithTheSwitchOffRingsNormally() {
		// Turned off through the service's own CommandManager after setUp stored it on, so the
		// next ringing call must leave the ringer alone.
		service.commandManager.setOpenFlag(false);
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertFalse(sensors.hasListener(service.sensorEventListener));
	}

	@Test
	public void destroyStoresTheSwitchOffAndPostsTheExitNotice() {
		controller.destroy();
		assertTrue(shadowOf(service).isForegroundStopped());
		assertFalse(service.commandManager.getOpenFlag());
		// The exit notice has id 2, apart from the foreground notice's id 1.
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(2);
		assertEquals(R.drawable.error, notice.icon);
		assertEquals("懒汉情景模式退出提示！", notice.tickerText);
		assertEquals(MainActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void afterDestroyCallsNoLongerChangeTheRinger() {
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		controller.destroy();
		// Before destroy, a pitch of 150 switched the ringer to normal; vibrate staying here means
		// the sensor listener is gone.
		tilt(150f);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		// With the ringer set to silent by hand, idle no longer restores normal and ringing no
		// longer sets vibrate, which shows the call listener is gone too.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}
}
