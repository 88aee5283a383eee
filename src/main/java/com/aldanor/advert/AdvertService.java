/*
 * Posts at most one promotional notification per time window, started by the hourly alarm that
 * MainActivity schedules. Each run reads the current hour and day of month and checks the active
 * network. It also consults three persisted booleans in AdvertSharedPreferenceManager that record
 * whether the morning, noon or night notice was already shown. A window's flag is set before its
 * notice is posted, so the second hourly run inside the same two-hour window finds it true and
 * does nothing. The 23:00 run clears all three so the next day starts fresh.
 */
package com.aldanor.advert;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.aldanor.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AdvertService extends Service {
	private AlarmManager alarmManager;

	/**
	 * The helper's sp is null until onCreate assigns it, so its getters and setters must not be
	 * called before then.
	 */
	public AdvertSharedPreferenceManager advertSharedPreferenceManager = new AdvertSharedPreferenceManager();
	public SharedPreferences sp;
	public NotificationManager notificationManager;
	public ConnectivityManager connectivityManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences(advertSharedPreferenceManager.fileName, MODE_PRIVATE);
		advertSharedPreferenceManager.sp = sp;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both values come from one instant. hourStr holds the hour of day (00–23), and ddInt
		// holds the day of month (1–31), both in the default time zone.
		Date currentDate = new Date();
		SimpleDateFormat ddSDF = new SimpleDateFormat("dd");
		SimpleDateFormat hourSDF = new SimpleDateFormat("HH");

		String hourStr = hourSDF.format(currentDate);
		int ddInt = Integer.parseInt(ddSDF.format(currentDate));

		// May be null when no network is active; each branch checks for null before calling
		// isConnected.
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

		// Runs before the window checks, and no window matches hour 23, so that run only resets
		// the flags.
		if (hourStr.equals("23")) {
			advertSharedPreferenceManager.setMorningAdvertTime(false);
			advertSharedPreferenceManager.setNoonAdvertTime(false);
			advertSharedPreferenceManager.setNightAdvertTime(false);
		}

		// Morning shows only on even days and noon only on odd days, so at most one of the two
		// appears per date. For example, on the 14th at 08:xx with the flag false the morning
		// notice posts, while on the 15th only a 13:00 or 14:00 run can post. The night window has
		// no day test.
		if (hourStr.equals("07") || hourStr.equals("08")) {
			if (!advertSharedPreferenceManager.getMorningAdvertTime()
					&& ddInt % 2 == 0 && networkinfo != null
					&& networkinfo.isConnected() && networkinfo.isAvailable()) {
				advertSharedPreferenceManager.setMorningAdvertTime(true);

				Notification notification = new Notification(
						R.drawable.moning, "清晨第一缕阳光", System.currentTimeMillis());

				notification.flags = Notification.FLAG_AUTO_CANCEL;

				Intent advertInent = new Intent(this, AdvertActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						0, advertInent, 0);
				notification.setLatestEventInfo(this, "清晨第一缕阳光",
						"一起下载精彩好应用  开始一整天好心情 ", pendingIntent);

				// All three windows post under id 13, so a newer notice replaces an older one
				// still in the tray.
				notificationManager.notify(13, notification);
			}
		} else if (hourStr.equals("13") || hourStr.equals("14")) {
			if (!advertSharedPreferenceManager.getNoonAdvertTime()
					&& ddInt % 2 != 0 && networkinfo != null
					&& networkinfo.isConnected() && networkinfo.isAvailable()) {
				advertSharedPreferenceManager.setNoonAdvertTime(true);
				Notification notification = new Notification(R.drawable.noon,
						"中午好", System.currentTimeMillis());

				notification.flags = Notification.FLAG_AUTO_CANCEL;

				Intent advertInent = new Intent(this, AdvertActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						0, advertInent, 0);
				notification.setLatestEventInfo(this, "中午好",
						"午餐后 没有去散步吗 试试她好不好玩吧 ", pendingIntent);

				notificationManager.notify(13, notification);
			}
		} else if (hourStr.equals("21") || hourStr.equals("22")) {
			if (!advertSharedPreferenceManager.getNightAdvertTime()
					&& networkinfo != null && networkinfo.isConnected()
					&& networkinfo.isAvailable()) {
				advertSharedPreferenceManager.setNightAdvertTime(true);
				Notification notification = new Notification(R.drawable.night,
						"忙碌了一天 累了吧", System.currentTimeMillis());

				notification.flags = Notification.FLAG_AUTO_CANCEL;

				Intent advertInent = new Intent(this, AdvertActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(this,
						0, advertInent, 0);
				notification.setLatestEventInfo(this, "忙碌了一天 累了吧",
						"尽情放松吧  带着她进入梦乡", pendingIntent);

				notificationManager.notify(13, notification);

			}
		}
		// Not sticky: if killed, the system does not recreate it; the next alarm starts it again.
		return Service.START_NOT_STICKY;
	}
}
