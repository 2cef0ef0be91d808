/*
 * Sends one GET request per register event to the stats logger and ignores the reply. logcat
 * builds the URL with makeRequest and passes it to sendRegisterLog.
 */
package com.qualelio.android.stat;

import android.util.Log;

import com.qualelio.android.pay.Constant;
import com.qualelio.android.pay.HttpClient;

import org.json.JSONObject;

public class RegisterState implements InterfaceStat {
	private static String TAG = "RegisterLog";
	
	private boolean isDebug = true;

	@Override
	public void logcat(Integer msgId, String appName,String GameId,String uid) {
		String msgUrl = makeRequest(msgId, appName, GameId, uid);
     	sendRegisterLog(msgUrl);
	}

	private String makeRequest(Integer msgId, String appName,String GameId,String uid) {
		StringBuilder stringBuilder = new StringBuilder();
		// A missing mapping makes item null, which concatenation writes as the text null.
		String item = Constant.QUALELIO_REGISTER_ITEM.get(msgId);
		if (item != null && item.length() == 0) {
		}
		stringBuilder.append("http://stats.example/weblogger.php?gameid="+GameId);
		if(isDebug){
			stringBuilder.append("&stid=注册数据测试(Game[1.4.0]Sdk[1.0])");
		}else{
			stringBuilder.append("&stid=注册数据线上(Game[1.4.0]Sdk[1.0])");
		}
		// An empty appName sends item as sstid and adds uid unless uid is exactly empty. Any other
		// appName, null included, sends the appName label as sstid plus uid and item. Example:
		// empty appName with empty uid gives only gameid, stid and sstid.
		if("".equals(appName)){
			stringBuilder.append("&sstid=" + item);
			if(!"".equals(uid)){
				stringBuilder.append("&uid="+uid);
			}
		}else{
			stringBuilder.append("&sstid="+Constant.QUALELIO_REGISTER_SSTID.get(appName));
			stringBuilder.append("&uid="+uid);
			stringBuilder.append("&item=" + item);
		}
		Log.v(TAG,stringBuilder.toString());
		return stringBuilder.toString();
	}

	private void sendRegisterLog(String request) {
		if(request==null||request.length()==0){
			return;
		}
		HttpClient.get(request,
				new HttpClient.JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {

					}

					@Override
					public void onFailure(Throwable error, JSONObject errorResponse) {

					}
		});
	}

}
