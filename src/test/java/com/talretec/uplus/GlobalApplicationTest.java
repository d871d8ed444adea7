/*
 * Checks GlobalApplication's start-up with a saved user. SavedUserApp runs before the real
 * onCreate: it starts the test server, sets a location fix through system properties and writes a
 * user_sp that holds a stale rid. The test then waits for the app to log in again with the saved
 * password and for the lngLat header to take the fix.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalApplicationTest.SavedUserApp.class)
public class GlobalApplicationTest {

	/** The app as it starts with a user saved by an earlier log-in, and a location fix at a known place. */
	public static class SavedUserApp extends GlobalApplication {
		@Override
		public void onCreate() {
			TestUtil.server();
			// The fix is passed as system properties, which clearLocation removes after each test
			// so that later tests do not inherit it.
			System.setProperty("uplus.lat", "30.5");
			System.setProperty("uplus.lng", "120.25");
			getSharedPreferences("baseInfo", Context.MODE_PRIVATE).edit().putString("user_sp",
					"{\"rid\":\"stale\",\"uid\":1,\"loginName\":\"13800000001\",\"password\":\"123456\"}").commit();
			// The saved user is committed before super.onCreate, so the application finds it
			// already stored when it starts.
			super.onCreate();
		}
	}

	@After
	public void clearLocation() {
		System.clearProperty("uplus.lat");
		System.clearProperty("uplus.lng");
	}

	@Test
	public void savedUserIsLoggedInAgainAndTheLocationSetsTheHeader() {
		GlobalApplication gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
		// Both conditions are awaited, because the new rid and the header update arrive
		// independently.
		TestUtil.waitFor(() -> !"stale".equals(gapp.getUser_2().getRid())
				&& !gapp.getHeaderMap().get("lngLat").startsWith("120.000000"));
		assertNotEquals("stale", gapp.getRid());
		assertEquals(gapp.getRid(), gapp.getUser_2().getRid());
		assertEquals(1, gapp.getUid());
		assertEquals("123456", gapp.getUser_2().getPassword());
		// The header joins longitude and latitude with an underscore, in that order.
		assertEquals("120.25_30.5", gapp.getHeaderMap().get("lngLat"));
	}
}
