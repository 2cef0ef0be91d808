/*
 * Hosts the Cocos2d-x game and connects platform modules to it across the activity lifecycle.
 * Creation sets up plugins and helper modules. Start and stop open and close analytics sessions.
 * Resume and pause bracket the only time an ExitApp broadcast can close the game. Each resume also
 * asks the notification service to cancel all pending local notifications and clear their store.
 */
package com.qualelio.amole.a4399;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.sj4399.pay.YjPaymentApi;
import com.qualelio.AnalyseMain.AnalyseManager;
import com.qualelio.amole.AndroidControl;
import com.qualelio.amole.AppUtil;
import com.qualelio.amole.FeedBackModule;
import com.qualelio.amole.SystemInfo;
import com.qualelio.amole.WeiXinControl;
import com.qualelio.amole.WeiboControl;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.PluginWrapper;

public class MoleVillage4399 extends Cocos2dxActivity {

	public static final String TAG = "molevillage";	
	private AndroidControl androidControl;
	
	static {
		// Loads the native game library when the class is first used, before any native method can
		// run.
		System.loadLibrary("molevillage");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// PluginWrapper is initialised first and then given the GL view that the super call
		// created.
		PluginWrapper.init(this);
		PluginWrapper.setGLSurfaceView(this.mGLSurfaceView);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		createAllModule();
		YjPaymentApi.getInstance().init(this);
	}
	
	/**
	 * 初始化所有对象
	 */
	private void createAllModule() {
		SystemInfo.setContext(this);
		androidControl = new AndroidControl(this, mRelativeLayout, mGLSurfaceView);
		FeedBackModule.setActivity(this);
		WeiXinControl.setActivity(this);
		WeiXinControl.regToWx();
		WeiboControl.setActivity(this);
		AppUtil.isDebugMode = false;	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// A new AnalyseManager is stored on each start, and onStop ends that instance's session.
		AnalyseManager.instance = new AnalyseManager(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		this.registerReceiver(broadcastReceiver, filter);
		Intent i = new Intent("com.qualelio.amole.a4399.ACTION_CANCEL_ALL_ALARM");
		startService(i);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This must pair with the registration in onResume, because unregistering a receiver that
		// isn't registered throws.
		this.unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		AnalyseManager.instance.endSession();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MoleVillage4399.this.finish();
			System.exit(0);
		}
	};
}
