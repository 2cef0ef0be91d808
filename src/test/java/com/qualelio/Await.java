/*
 * Polls a condition from the test thread while draining the main looper, so work that background
 * threads post to the main thread runs and its result can be seen.
 */
package com.qualelio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.os.Looper;

/** The tests' one wait for work that background threads deliver to the main thread. */
public class Await {

	/** Runs the main thread's posted work until found gives a value (not null, not false), for 10 s at most. */
	public static <T> T await(Callable<T> found) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = found.call();
			// A Boolean false counts as "not yet", so a predicate such as !dialog.isShowing() can
			// be passed directly.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("timed out");
		return null;
	}
}
