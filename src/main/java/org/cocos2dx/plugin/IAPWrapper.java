/*
 * Hands a pay plugin's result to native code. The call hops to the GL thread, and the plugin is
 * named by its class path in slash form.
 */
package org.cocos2dx.plugin;

public class IAPWrapper {
	/**
	 * Runs on any thread and posts to the GL thread, where native code gets the plugin's class
	 * name (with '/' for '.'), the result code and the message.
	 */
	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		// Copies the arguments into finals so the Runnable can read them later on the GL thread.
		final int curRet = ret;
		final String curMsg = msg;
		final InterfaceIAP curAdapter = obj;

		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// For example, "org.cocos2dx.plugin.IAPFoo" becomes "org/cocos2dx/plugin/IAPFoo".
				String name = curAdapter.getClass().getName().replace('.', '/');
				nativeOnPayResult(name, curRet, curMsg);
			}
		});
	}

	private static native void nativeOnPayResult(String className, int ret, String msg);
}
