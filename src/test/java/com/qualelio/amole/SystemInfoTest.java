/*
 * Checks SystemInfo's static queries against the test application. These cover fixed channel,
 * version and package values, the default locale written as language_country, a non-empty device
 * id, and a numeric network type. setUp hands SystemInfo the application context before each test.
 */
package com.qualelio.amole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		SystemInfo.setContext(context);
	}

	@Test
	public void answersTheGamesDeviceAndAppQueries() {
		assertEquals(4399, SystemInfo.getChannelId());
		assertEquals("4399", SystemInfo.getChannelName());
		assertEquals("1.0", SystemInfo.getAppVersionName());
		assertEquals("com.qualelio.amole.a4399", SystemInfo.getPackageName());
		Locale locale = Locale.getDefault();
		// The JVM default is swapped to CHINA, which gives "zh_CN", and restored afterwards so
		// later tests see the original locale.
		Locale.setDefault(Locale.CHINA);
		assertEquals("zh_CN", SystemInfo.getCurrentLocale());
		Locale.setDefault(locale);
		assertFalse(SystemInfo.getUUID().isEmpty());
	}

	@Test
	public void networkTypeFollowsTheActiveNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		// Connected Wi-Fi gives 1, connected mobile gives 2, and a disconnected network gives -1
		// whatever its type.
		assertEquals(1, SystemInfo.getNetworkType());
		Shadows.shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		assertEquals(2, SystemInfo.getNetworkType());
		Shadows.shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
		assertEquals(-1, SystemInfo.getNetworkType());
	}

	private static NetworkInfo network(int type, NetworkInfo.State state) {
		// Builds a NetworkInfo with the given type and state, subtype 0, and marked available.
		return org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, type, 0, true, state);
	}
}
