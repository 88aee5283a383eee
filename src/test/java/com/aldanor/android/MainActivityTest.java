/*
 * Launches MainActivity under Robolectric and checks its screen, the shortcut broadcast, the
 * alarms it sets and its links. Within a test, the application's preferences, broadcasts, alarms
 * and logs carry over from one launch to the next, which the shortcut and status tests use.
 * storedSwitch reaches the switch preferences without an activity, so a test can set the switch
 * before a launch or read what a click stored. assertOffersShown is shared with AdvertActivityTest
 * and checks the offers manager's log, since no view shows the offers.
 */
package com.aldanor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldanor.advert.AdvertService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private ActivityController<MainActivity> build() {
		// Added on every build, because without an orientation sensor MainActivity shows only its
		// exit dialog.
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		return Robolectric.buildActivity(MainActivity.class);
	}

	private MainActivity launch() {
		return build().setup().get();
	}

	private CommandManager storedSwitch() {
		CommandManager commandManager = new CommandManager();
		// sp is set directly with CommandManager's own file name, so this object reads and writes
		// the same preferences that the app keeps its switch in.
		commandManager.sp = app.getSharedPreferences(commandManager.fileName, Context.MODE_PRIVATE);
		return commandManager;
	}

	public static void assertOffersShown() {
		// Searches every log under this tag since the test began for the text that showOffers
		// writes with type 1.
		assertTrue(ShadowLog.getLogsForTag("YoumiOffersManager").stream()
				.anyMatch(log -> log.msg.contains("offers list of type 1")));
	}

	private void assertScreen(MainActivity activity, String status, int image) {
		TextView statusView = activity.findViewById(R.id.currentstatus);
		ImageButton button = activity.findViewById(R.id.control);
		assertEquals(View.VISIBLE, statusView.getVisibility());
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(status, statusView.getText().toString());
		// getCreatedFromResId compares the image resource the button was given, not its pixels.
		assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(
				(AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Matches on the class named by the alarm's intent; the first match wins, and null
			// means that no alarm targets that service.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void launchShowsTheStoredSwitch() {
		// With nothing stored the switch reads off; once true is stored, a fresh launch shows the
		// running text and the close image.
		assertScreen(launch(), "关闭状态", R.drawable.open);
		storedSwitch().setOpenFlag(true);
		assertScreen(launch(), "已开启    运行中...", R.drawable.close);
	}

	@Test
	public void firstLaunchOnlyInstallsTheShortcut() {
		launch();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The first launch sends exactly one broadcast: the launcher shortcut with the app name,
		// the ok icon and MainActivity as its target.
		assertEquals(1, sent.size());
		Intent shortcut = sent.get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("懒汉情景模式", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(R.drawable.ok), icon.resourceName);
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		// A second launch on the same app data sends no second broadcast, so the shortcut is
		// installed only once.
		launch();
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void launchSetsTheHourlyAdvertAlarm() {
		launch();
		// 3600000 ms is one hour; the init log shows the offers manager was set up during launch.
		assertEquals(3600000, alarmFor(AdvertService.class).getIntervalMs());
		assertTrue(ShadowLog.getLogsForTag("YoumiOffersManager").stream().anyMatch(log -> log.msg.startsWith("init")));
	}

	@Test
	public void noOrientationSensorShowsOnlyTheExitDialog() {
		// setupActivity is used instead of build, so no orientation sensor is registered.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("对不起   您的设备没有配备方向传感器    暂不支持该功能软件！",
				shadowOf(dialog).getMessage().toString());
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.currentstatus).getVisibility());
		// Without the sensor, the launch sets no advert alarm.
		assertNull(alarmFor(AdvertService.class));
	}

	@Test
	public void buttonTurnsTheSwitchOnAndOff() {
		MainActivity activity = launch();
		activity.findViewById(R.id.control).performClick();
		// getNextStartedService takes the first start request from the queue. The click also sets
		// a repeating alarm for AldaNorService every 21600000 ms, six hours.
		assertEquals(AldaNorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(21600000, alarmFor(AldaNorService.class).getIntervalMs());
		assertTrue(storedSwitch().getOpenFlag());
		assertScreen(activity, "已开启    运行中...", R.drawable.close);

		activity.findViewById(R.id.control).performClick();
		// The second click stops the service and cancels its alarm, so alarmFor returns null, and
		// it stores the switch off.
		assertEquals(AldaNorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(alarmFor(AldaNorService.class));
		assertFalse(storedSwitch().getOpenFlag());
		assertScreen(activity, "关闭状态", R.drawable.open);
	}

	@Test
	public void resumeFollowsASwitchTheServiceChanged() {
		// The switch changes in preferences while the activity is paused, as the service does on
		// destroy; resume must read it again to show the running state.
		ActivityController<MainActivity> controller = build().setup().pause();
		storedSwitch().setOpenFlag(true);
		assertScreen(controller.resume().get(), "已开启    运行中...", R.drawable.close);
	}

	@Test
	public void closeLinkAndBackFinish() {
		MainActivity activity = launch();
		activity.findViewById(R.id.closetextview).performClick();
		assertTrue(activity.isFinishing());
		// A fresh activity, since the first one has finished.
		activity = launch();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreAppsLinkOpensTheOffersList() {
		launch().findViewById(R.id.moreadvert).performClick();
		assertOffersShown();
	}
}
