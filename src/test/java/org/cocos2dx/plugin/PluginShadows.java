package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Shadows for the plugin tests (@Config(instrumentedPackages = {the two wrappers}, shadows = {the three})): the
 * native calls of IAPWrapper and LoginWrapper keep each result as "plugin class code", and services may be bound
 * with an implicit intent as Android allows below target SDK 21, which Robolectric always refuses.
 */
public class PluginShadows {
	public static final List<String> results = Collections.synchronizedList(new ArrayList<String>());

	@Implements(IAPWrapper.class)
	public static class Pay {
		@Implementation
		protected static void nativeOnPayResult(String className, int ret, String msg) {
			results.add(className.substring(className.lastIndexOf('/') + 1) + " " + ret);
		}
	}

	@Implements(LoginWrapper.class)
	public static class Login {
		@Implementation
		protected static void nativeOnLoginResult(String className, int ret, String msg) {
			results.add(className.substring(className.lastIndexOf('/') + 1) + " " + ret);
		}
	}

	@Implements(className = "android.app.ContextImpl")
	public static class Context extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
				super.validateServiceIntent(service);
			}
		}
	}

	/** Runs the main thread's posted work until a result arrives (10 s at most) and takes it. */
	public static String next() throws InterruptedException {
		for (int i = 0; i < 1000 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return results.isEmpty() ? null : results.remove(0);
	}
}
