/*
 * Runs a long-lived foreground service that changes the ringer mode around incoming calls.
 * onCreate binds CommandManager to its preference file, gathers the system services, looks up the
 * foreground API by reflection and marks the switch on. Each start posts the ongoing notification
 * and subscribes to call state changes. When a call rings, the phone goes to vibrate and, if the
 * switch is on, an orientation sensor listener toggles vibrate or normal ring by pitch until the
 * call returns to idle. onDestroy undoes these steps, clears the switch and posts an exit notice.
 */
package com.aldanor.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

public class AldaNorService extends Service {

	public SharedPreferences sp;
	public CommandManager commandManager = new CommandManager();
	public NotificationManager notificationManager;
	public final int notificationIdentifier = 1;
	
	public TelephonyManager  telephonyManager;
	
	public SensorManager sensorManager;

	/** AudioManager Data (Current Setting) */
	public AudioManager audioManager;
	/**
	 * Overwritten with the mode read back from the audio manager after each successful change.
	 */
	public int ringerMode = 9999;

	
	public Method mStartForeground; 
	public Method mStopForeground;
	/**
	 * Parameter lists for startForeground(int, Notification) and stopForeground(boolean), used by
	 * the reflective lookup in onCreate; the two args arrays below are reused and refilled before
	 * each invoke.
	 */
	public static final Class[] mStartForegroundSignature = new Class[] {  
	    int.class, Notification.class };  
	public static final Class[] mStopForegroundSignature = new Class[] {  
	    boolean.class };  
	public Object[] mStartForegroundArgs = new Object[2];  
	public Object[] mStopForegroundArgs = new Object[1]; 
	public void startForegroundCompat(int id, Notification notification) throws Exception { 
	    // If we have the new startForeground API, then use it.  
	    if (mStartForeground != null) {  
	        mStartForegroundArgs[0] = Integer.valueOf(id);  
	        mStartForegroundArgs[1] = notification;  
	        mStartForeground.invoke(this, mStartForegroundArgs);  
	        return;  
	    }  
	    // Fall back on the old API.  
	    setForeground(true);  
	    // On the fallback path the notification is posted directly, under the same id that
	    // stopForegroundCompat later cancels.
	    notificationManager.notify(id, notification);  
	}  
	  
	/** 
	* This is a wrapper around the new stopForeground method, using the older 
	* APIs if it is not available. 
	*/  
	public void stopForegroundCompat(int id) throws Exception { 
	    // If we have the new stopForeground API, then use it.  
	    if (mStopForeground != null) {  
	        // TRUE asks stopForeground to remove the foreground notification as well.
	        mStopForegroundArgs[0] = Boolean.TRUE;  
	        mStopForeground.invoke(this, mStopForegroundArgs);  
	        return;  
	    }  
	    // Fall back on the old API.  
	    notificationManager.cancel(id);  
	    setForeground(false);  
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.sp = getSharedPreferences(this.commandManager.fileName,Context.MODE_PRIVATE);
		this.commandManager.sp = sp;
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		try {  
		    // getMethod finds public methods declared here or inherited; if either is missing,
		    // both references are reset and the compat wrappers use the older calls.
		    mStartForeground = getClass().getMethod("startForeground",  
		            mStartForegroundSignature);  
		    mStopForeground = getClass().getMethod("stopForeground",  
		            mStopForegroundSignature);  
		} catch (NoSuchMethodException e) {  
		    // Running on an older platform.  
		    mStartForeground = mStopForeground = null;  
		}
		// The service marks the switch on itself, so a start that did not come from the toggle
		// button still shows as open in MainActivity.
		this.commandManager.setOpenFlag(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			this.handleCommand(intent);
			// If handleCommand throws, this line is skipped and call state changes go unheard for
			// that start.
			this.telephonyManager.listen(myTelephoneListener, PhoneStateListener.LISTEN_CALL_STATE );
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sticky: if the process is killed the system recreates the service and calls
		// onStartCommand again, which re-posts the notification and re-registers the listener.
		return Service.START_STICKY;
	}

	
	public void handleCommand(Intent intent) throws Exception{
		Notification notification = new Notification(R.drawable.ok, "懒汉正在很努力的为您服务", System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);
		notification.setLatestEventInfo(this, "懒汉正在很努力的为您服务", "",
				contentIntent);

		// Uses id 1, the same id onDestroy passes to stopForegroundCompat.
		this.startForegroundCompat(this.notificationIdentifier, notification);
	}
	
	@Override
	public void onDestroy() {
		try {
			// The call listener is removed before the sensor listener, so a ringing callback
			// cannot register the sensor again after it was unregistered.
			this.telephonyManager.listen(myTelephoneListener, PhoneStateListener.LISTEN_NONE);
			this.sensorManager.unregisterListener(sensorEventListener);
			this.stopForegroundCompat(this.notificationIdentifier);
			this.commandManager.setOpenFlag(false);
			Notification destoryNotification = new Notification(
					R.drawable.error, "懒汉情景模式退出提示！",
					System.currentTimeMillis());

			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent destroyPendingIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			destoryNotification.setLatestEventInfo(this, "懒汉情景模式退出提示！",
					"如果您感觉是非正常关闭 就检查一下吧 ", destroyPendingIntent);
			// Id 2 keeps this exit notice separate from the foreground notification's id 1.
			this.notificationManager.notify(2, destoryNotification);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	private void getAudioManagerMode() {
		if (this.audioManager != null) {
			this.ringerMode = this.audioManager.getRingerMode();
		}
	}

	private void setSilentMode() {
		try {
			if (this.audioManager != null) {
				this.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				this.ringerMode = this.audioManager.getRingerMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setVibrateMode() {
		try {
			if (this.audioManager != null) {
				this.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				this.ringerMode = this.audioManager.getRingerMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setNormalMode() {
		try {
			if (this.audioManager != null) {
				this.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				this.ringerMode = this.audioManager.getRingerMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	class MyTelephoneListener extends PhoneStateListener {
		private String phoneNumber;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// Idle restores normal ring and stops reading orientation until the next ring.
			case TelephonyManager.CALL_STATE_IDLE:
				AldaNorService.this.setNormalMode();
				AldaNorService.this.sensorManager
				.unregisterListener(sensorEventListener);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			// Vibrate is set first in every case; when the switch is off, the ringer is put
			// straight back to normal, so the phone rings as usual.
			case TelephonyManager.CALL_STATE_RINGING:
				this.phoneNumber = incomingNumber;
				AldaNorService.this.setVibrateMode();
				if(commandManager.getOpenFlag()){
					// Only the first orientation sensor in the list is used.
					List<Sensor> sensors = AldaNorService.this.sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
					// check if there is a suitable sensor present
					if (sensors.size() > 0) {
						AldaNorService.this.sensorManager.registerListener(sensorEventListener, sensors.get(0),
								SensorManager.SENSOR_DELAY_NORMAL);
					}
					
				}else{
					AldaNorService.this.setNormalMode();
				}
				
				break;
			}
		}
	}
	public MyTelephoneListener myTelephoneListener = new MyTelephoneListener();
	
	final SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

				// values[1] is the pitch in degrees. For example, -170 or 175 is past the 160
				// bound and selects vibrate, while 30 selects normal. The check repeats on every
				// sensor event while the listener stays registered.
				float fPitchAngle = event.values[1];

				// face down: vibrate, otherwise ring normally
				if ((fPitchAngle < -160.00f) || (fPitchAngle > 160.00f))
					AldaNorService.this.setVibrateMode();
				else
					AldaNorService.this.setNormalMode();

			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
