/*
 * Contract for a login plugin: configuration and version queries, the account lifecycle from login
 * to exit, SDK screens such as the account manager, friends and forum, float-button control taking
 * parameter maps, and getters for the signed-in user's id, nickname and session.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceLogin {
	/**
	 * Interface fields are implicitly static final, so every implementation shares this value.
	 */
	public final static int PluginType = 1;
	
	public void configDeveloperInfo(Hashtable<String, String> cpInfo);
    public void setDebugMode(boolean enableDebug);
	public String getSDKVersion();
	public String getPluginVersion();
    public void doLogin();
    public void doLogout();
    public void doReLogin();
    public void doPause();
    public void doUnregister();
    public void doAccountManager();
    public void doFriendList();
    public void doBBS();
    public void doSdkRealNameRegister(Hashtable<String, String> userInfo);
    public void doSdkAntiAddictionQuery(Hashtable<String, String> userInfo);
    public void doSdkExit();
    public void submitExtendData(Hashtable<String, String> userInfo);
    public void showFloatButton(Hashtable<String, String> userInfo);
    public void createFloatButton(Hashtable<String, String> userInfo);
    public void destroyFloatButton();
    
    /**
     * Read-only accessors for state that the implementation keeps after doLogin.
     */
    public String getUserId();
    public String getNickName();
    public String getSession();
}
