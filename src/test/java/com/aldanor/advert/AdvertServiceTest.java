/*
 * Checks AdvertService's timed notices, all posted under id 13. Each run moves the JVM default
 * time zone so the clock reads a chosen hour on an even or odd day, then runs one start command.
 * The expected slots are 21:30 on any day, 08:30 on even days and 14:30 on odd days, each with its
 * own icon. A 23:30 run resets them, and no connected network blocks posting. setUp creates one
 * service per test and every runAt call reuses it, so whatever the service remembers between
 * commands carries over.
 */
package com.aldanor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.aldanor.android.R;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AdvertServiceTest {

	/**
	 * Read when JUnit builds the instance for each test, so it holds the zone from before any
	 * runAt shift; restoring it keeps later tests out of a shifted zone.
	 */
	private final TimeZone original = TimeZone.getDefault();
	private NotificationManager notices;
	private ServiceController<AdvertService> controller;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		controller = Robolectric.buildService(AdvertService.class).create();
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(original);
	}

	/** Runs the service with the default time zone moved so that now reads hour:30 on a day of that parity. */
	private Notification runAt(int hour, boolean evenDay) {
		// Example: at 10:00 UTC on the 4th, runAt(21, true) keeps the 4th at 21:30 and gives an
		// offset of +11.5 h. runAt(21, false) moves to the 5th and gives +35.5 h, and runAt(7, …)
		// gives -2.5 h. Offsets stay under 48 h, about 1.7e8 ms, so the int cast fits. Minute 30
		// keeps the clock mid-hour, so the moment before the service reads the time cannot cross
		// an hour.
		LocalDateTime wall = LocalDate.now(ZoneOffset.UTC).atTime(hour, 30);
		while ((wall.getDayOfMonth() % 2 == 0) != evenDay) {
			wall = wall.plusDays(1);
		}
		long offset = wall.toInstant(ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis();
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
		// Clears earlier notices so that a null result means this run posted nothing.
		notices.cancelAll();
		controller.startCommand(0, 1);
		return shadowOf(notices).getNotification(13);
	}

	@Test
	public void nightSlotPostsOnceAndOpensTheOffers() {
		Notification notice = runAt(21, true);
		assertEquals(R.drawable.night, notice.icon);
		// Masked so only auto-cancel is checked, whatever other flags are set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notice.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(AdvertActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
		// An hour later, on a day of the other parity, the same service posts nothing more: the
		// night notice goes out once until a 23:30 run clears the flags.
		assertNull(runAt(22, false));
	}

	@Test
	public void morningSlotPostsOnEvenDaysOnly() {
		assertNull(runAt(7, false));
		assertEquals(R.drawable.moning, runAt(8, true).icon);
	}

	@Test
	public void noonSlotPostsOnOddDaysOnly() {
		assertNull(runAt(13, true));
		assertEquals(R.drawable.noon, runAt(14, false).icon);
	}

	@Test
	public void noConnectedNetworkPostsNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as no connection, so even the night slot stays silent.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(runAt(21, true));
	}

	@Test
	public void hour23ClearsTheSlotFlags() {
		// Posts the night notice, then the 23:30 run resets; without that reset the third call
		// would return null, as in the night-slot test.
		runAt(21, true);
		runAt(23, true);
		assertEquals(R.drawable.night, runAt(21, false).icon);
	}
}
