/*
 * Gives each of these InterfaceLogin operations an empty body. A login plugin that extends it
 * overrides only the calls its SDK supports, and the others do nothing. The class is abstract, so
 * it can't be created on its own.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public abstract class AbstractLogin implements InterfaceLogin {

	@Override
	public void createFloatButton(Hashtable<String, String> cpInfo) {
		
	}

	@Override
	public void destroyFloatButton() {
		
	}

	@Override
	public void doAccountManager() {
		
	}

	@Override
	public void doBBS() {
		
	}

	@Override
	public void doFriendList() {
		
	}

	@Override
	public void doSdkAntiAddictionQuery(Hashtable<String, String> cpInfo) {
		
	}

	@Override
	public void doSdkExit() {
		
	}

	@Override
	public void doSdkRealNameRegister(Hashtable<String, String> cpInfo) {
		
	}

	@Override
	public void doUnregister() {
		
	}

	@Override
	public void showFloatButton(Hashtable<String, String> cpInfo) {
		
	}

	@Override
	public void doPause() {

	}
}
