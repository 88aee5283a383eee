/*
 * Presents the on/off screen for AldaNorService and schedules the periodic AdvertService. onCreate
 * first requires an orientation sensor; without one it only shows a dialog that ends the process.
 * Otherwise it binds CommandManager to its preference file and adds a launcher shortcut on first
 * launch. It then mirrors the stored switch into the button's image, tag and status text, and
 * wires the button to start or stop the service together with its repeating alarm. The button's
 * tag, not its image, decides what a click does, and onResume re-reads the stored switch so the
 * screen follows changes the service made itself.
 */
package com.aldanor.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldanor.advert.AdvertService;

import java.util.List;

import net.youmi.android.appoffers.CheckStatusNotifier;
import net.youmi.android.appoffers.YoumiOffersManager;

public class MainActivity extends Activity implements CheckStatusNotifier{

	public SharedPreferences sp;
	public CommandManager commandManager = new CommandManager();
	private ImageButton controlButton;
	private TextView currentStatusTextView,closeView,moreAdvertView;
	private AlarmManager alarmManager;
	private SensorManager sensorManager;
	/**
	 * Set false when no orientation sensor exists; onResume then skips its view updates because
	 * the views were never looked up.
	 */
	private boolean sensorisavilable = true;
	private AlarmManager advertAlarmManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ORIENTATION);
		if (sensors.size() < 1) {
			sensorisavilable = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("对不起   您的设备没有配备方向传感器    暂不支持该功能软件！");
			builder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// Terminates the whole process rather than just closing the activity.
							System.exit(0);
						}
					});

			AlertDialog alert = builder.create();
			alert.show();

		} else {
			this.currentStatusTextView = (TextView) findViewById(R.id.currentstatus);
			this.controlButton = (ImageButton) findViewById(R.id.control);
			this.currentStatusTextView.setVisibility(View.VISIBLE);
			this.controlButton.setVisibility(View.VISIBLE);
			this.closeView = (TextView) findViewById(R.id.closetextview);
			this.moreAdvertView = (TextView) findViewById(R.id.moreadvert);
			
			
			SharedPreferences sp = getSharedPreferences(commandManager.fileName,Context.MODE_PRIVATE);
			commandManager.sp = sp;
			// getFirstFlag defaults to true, so the shortcut broadcast is sent once and the flag
			// is cleared right after.
			if(this.commandManager.getFirstFlag()){
				Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				String title = "懒汉情景模式";
				Parcelable icon = Intent.ShortcutIconResource.fromContext(MainActivity.this,R.drawable.ok);
				Intent myIntent = new Intent(MainActivity.this,MainActivity.class);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
				sendBroadcast(addIntent);
				
				this.commandManager.setFirstFlag(false);
			}
			
			boolean flag = this.commandManager.getOpenFlag();
			if (flag) {
				this.currentStatusTextView.setText("已开启    运行中...");
				this.controlButton.setImageResource(R.drawable.close);
				// The tag string, "open" or "close", is what the click handler compares, so it
				// must stay in step with the flag.
				this.controlButton.setTag("open");
			} else {
				this.currentStatusTextView.setText("关闭状态");
				this.controlButton.setImageResource(R.drawable.open);
				this.controlButton.setTag("close");
			}

			Intent alarmIntent = new Intent(MainActivity.this,
					AldaNorService.class);
			// An equal intent yields an equivalent PendingIntent, so cancel in a later instance of
			// this activity still matches the alarm set earlier.
			final PendingIntent alarmPI = PendingIntent.getService(
					MainActivity.this, 0, alarmIntent, 0);

			
			controlButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// Tag "open" means the service is running: stop it, cancel its alarm and clear
					// the flag. The null checks make a click do nothing if no tag was set.
					if (controlButton.getTag() != null
							&& controlButton.getTag().equals("open")) {
						Intent intent = new Intent(MainActivity.this,
								AldaNorService.class);
						MainActivity.this.stopService(intent);
						alarmManager.cancel(alarmPI);
						commandManager.setOpenFlag(false);
						
						controlButton.setImageResource(R.drawable.open);
						
						controlButton.setTag("close");
						currentStatusTextView.setText("关闭状态");
					} else if (controlButton.getTag() != null
							&& controlButton.getTag().equals("close")) {
						Intent intent = new Intent(MainActivity.this,
								AldaNorService.class);
						MainActivity.this.startService(intent);
						// The trigger time is an absolute wall-clock value of 10800000 ms after
						// the epoch, already past, so the alarm fires at once and then every
						// 21600000 ms (6 hours). Each firing starts the service or, if it is
						// running, delivers another start command.
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
								10800000, 21600000, alarmPI);
						commandManager.setOpenFlag(true);
						
						controlButton.setImageResource(R.drawable.close);
						controlButton.setTag("open");
						currentStatusTextView.setText("已开启    运行中...");

					}
				}
				
			});
			
			closeView.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					// Only closes this screen; the service and both alarms keep running.
					MainActivity.this.finish();
				}
				
			});
	        //初始化接口，应用启动的时候调用
	        //参数：appId, appSecret
			YoumiOffersManager.init(this, "YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET");
			// Runs on every launch; setRepeating with an equal PendingIntent replaces the earlier
			// alarm instead of adding another.
			this.advertPublish();
			moreAdvertView.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					//显示所有推荐列表
					YoumiOffersManager.showOffers(MainActivity.this, 1);
				}
			});
		}
	}
	
	public void advertPublish(){
		Intent advertInent = new Intent(MainActivity.this,AdvertService.class);
		PendingIntent advertPI = PendingIntent.getService(MainActivity.this, 1,
				advertInent, 0);
		advertAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Trigger time 0 is in the past, so the first run is immediate. It then repeats every
		// hour, which lets AdvertService reach each of its two-hour windows.
		advertAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,0,AlarmManager.INTERVAL_HOUR,advertPI);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this repeats the same sync; on later resumes
		// it picks up a switch changed by the service's own onCreate or onDestroy.
		if(this.sensorisavilable){
			boolean flag = this.commandManager.getOpenFlag();
			if (flag) {
				this.currentStatusTextView.setText("已开启    运行中...");
				this.controlButton.setImageResource(R.drawable.close);
				this.controlButton.setTag("open");
			} else {
				this.currentStatusTextView.setText("关闭状态");
				this.controlButton.setImageResource(R.drawable.open);
				this.controlButton.setTag("close");
			}
		}
	}
	

	@Override
	public void onBackPressed() {
		this.finish();
	}

	public void onCheckStatusConnectionFailed(Context arg0) {
		
		
	}

	public void onCheckStatusResponse(Context arg0, boolean arg1, boolean arg2,
			boolean arg3) {
		
		
	}

}
