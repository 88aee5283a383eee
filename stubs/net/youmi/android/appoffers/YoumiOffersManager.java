// Stand-in for the Youmi offers SDK (an ad service no registry serves): no network and no offers.
// It only logs what the app asks of it.
package net.youmi.android.appoffers;

import android.content.Context;
import android.util.Log;

public class YoumiOffersManager {

	private static final String TAG = "YoumiOffersManager";

	public static void init(Context context, String appId, String appSecret) {
		Log.i(TAG, "init " + appId);
	}

	public static void showOffers(Context context, int type) {
		Log.i(TAG, "offers list of type " + type + " asked for");
	}
}
