package com.aldanor.android;

import android.content.SharedPreferences;

/**
 * Holds the on/off switch and the first-launch flag in "AldaNorControl". The caller must
 * assign sp before use.
 */
public class CommandManager {

	public SharedPreferences sp;
	public final String fileName = "AldaNorControl";


	public void setOpenFlag(boolean status) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("open", status);
		editor.commit();
	}
	

	public boolean getOpenFlag() {
		boolean status = sp.getBoolean("open",false);
		return status;
	}
	
	public void setFirstFlag(boolean flag) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("first", flag);
		editor.commit();
	}
	
	public boolean getFirstFlag() {
		// Defaults to true so the very first launch sees it set.
		boolean flag = sp.getBoolean("first",true);
		return flag;
	}
	
}
