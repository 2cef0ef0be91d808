/*
 * Declares the calls the engine makes on a pay plugin; PluginType 2 is the value
 * PluginWrapper.getPluginType reads to tell pay plugins apart.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/** A pay plugin: the engine configures it and asks it to pay; results go back through IAPWrapper. */
public interface InterfaceIAP {
	public final static int PluginType = 2;

	public void configDeveloperInfo(Hashtable<String, String> cpInfo);
	public void payForProduct(Hashtable<String, String> info);
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
}
