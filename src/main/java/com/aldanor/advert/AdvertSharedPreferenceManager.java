/*
 * Wraps a SharedPreferences file with typed getters and setters for a day string and three
 * per-window shown flags. The caller must assign sp first. Each setter commits synchronously, and
 * the flag getters default to false, so a fresh file reads as nothing shown yet.
 */
package com.aldanor.advert;

import android.content.SharedPreferences;

public class AdvertSharedPreferenceManager {

	public SharedPreferences sp;
	public final String fileName = "AdvertPreference";
	

	public void setDay(String day) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("day", day);
		editor.commit();
	}

	public String getDay() {
		// Returns an empty string until setDay has stored a value.
		String day = sp.getString("day", "");
		return day;
	}
	
	public void setMorningAdvertTime(boolean flag) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("morning-time", flag);
		editor.commit();
	}

	public boolean getMorningAdvertTime() {
		boolean flag = sp.getBoolean("morning-time",false);
		return flag;
	}
	
	public void setNoonAdvertTime(boolean flag) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("noon-time", flag);
		editor.commit();
	}

	public boolean getNoonAdvertTime() {
		boolean flag = sp.getBoolean("noon-time",false);
		return flag;
	}
	
	public void setNightAdvertTime(boolean flag) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("night-time", flag);
		editor.commit();
	}

	public boolean getNightAdvertTime() {
		boolean flag = sp.getBoolean("night-time",false);
		return flag;
	}
	
}
