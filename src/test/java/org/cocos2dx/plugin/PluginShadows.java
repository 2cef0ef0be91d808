/*
 * Replaces the native result callbacks of IAPWrapper and LoginWrapper with ones that add a short
 * text per result to one shared list, and next() takes results out oldest first, so assertions
 * read them in the order the plugins reported them.
 */
package org.cocos2dx.plugin;

import static com.qualelio.Await.await;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadows for the plugin tests (@Config(instrumentedPackages = {the two wrappers}, shadows = {the two})): the
 * native calls of IAPWrapper and LoginWrapper keep each result as "plugin class code" (an anti-addiction result as
 * "plugin class anti-addiction code"). Implicit service intents pass through
 * com.qualelio.shadow.ShadowTargetSdkContextImpl (robolectric.properties).
 */
public class PluginShadows {
	/**
	 * Synchronized because the shadows add while next() checks and removes, possibly from other
	 * threads; it is static and shared, so every test must clear it first.
	 */
	public static final List<String> results = Collections.synchronizedList(new ArrayList<String>());

	@Implements(IAPWrapper.class)
	public static class Pay {
		@Implementation
		protected static void nativeOnPayResult(String className, int ret, String msg) {
			// Keeps the text after the last '/', or the whole name when there is none (lastIndexOf
			// gives -1), and drops msg. For example, "org/cocos2dx/plugin/IAPAlipay" with ret 1
			// gives "IAPAlipay 1".
			results.add(className.substring(className.lastIndexOf('/') + 1) + " " + ret);
		}
	}

	@Implements(LoginWrapper.class)
	public static class Login {
		@Implementation
		protected static void nativeOnLoginResult(String className, int ret, String msg) {
			results.add(className.substring(className.lastIndexOf('/') + 1) + " " + ret);
		}

		@Implementation
		protected static void nativeOnAntiAddictionResult(String className, int ret, String msg) {
			results.add(className.substring(className.lastIndexOf('/') + 1) + " anti-addiction " + ret);
		}
	}

	/** Runs the main thread's posted work until a result arrives (10 s at most) and takes it. */
	public static String next() throws Exception {
		await(() -> !results.isEmpty());
		// Removing the head means each result is read once and in arrival order, and a result
		// nobody read stays for the next call.
		return results.remove(0);
	}
}
