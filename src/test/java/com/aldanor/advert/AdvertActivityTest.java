/*
 * Launches AdvertActivity with the explicit intent that a notice carries. It checks the offers
 * manager's log, through MainActivityTest.assertOffersShown, for a request for list type 1, and
 * checks that the activity finished itself during setup.
 */
package com.aldanor.advert;

import static com.aldanor.android.MainActivityTest.assertOffersShown;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertActivityTest {

	@Test
	public void noticeOpensTheOffersListAndFinishes() {
		Intent notice = new Intent(RuntimeEnvironment.getApplication(), AdvertActivity.class);
		AdvertActivity activity = Robolectric.buildActivity(AdvertActivity.class, notice).setup().get();
		assertOffersShown();
		assertTrue(activity.isFinishing());
	}
}
