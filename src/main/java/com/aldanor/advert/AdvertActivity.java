/*
 * In onCreate, initialises the offers manager with the app id and secret, asks it for offers list
 * type 1 and finishes straight away, so the activity leaves nothing open behind the offers.
 */
package com.aldanor.advert;

import android.app.Activity;
import android.os.Bundle;

import net.youmi.android.appoffers.YoumiOffersManager;

/**
 * Opened by AdvertService's notices. It has no screen of its own: it shows the offers list, as
 * MainActivity's more-apps link does, then finishes.
 */
public class AdvertActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YoumiOffersManager.init(this, "YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET");
		YoumiOffersManager.showOffers(this, 1);
		this.finish();
	}
}
