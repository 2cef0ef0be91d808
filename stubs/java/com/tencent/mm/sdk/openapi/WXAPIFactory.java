/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi) and the WeChat app behind it, which can't be had here.
 * The installed WeChat's API level is what a run or test hands in the system property "wechat.api.level"
 * (decimal or 0x hex); without it WeChat counts as not installed (level 0). A request from a registered app that
 * carries a webpage with a URL or an existing image file is taken and kept in sent; WeChat then answers the app
 * as it does after a share: it starts <package>.wxapi.WXEntryActivity with the int extra "errCode" (ERR_OK);
 * handleIntent reads that extra back into a BaseResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** The requests WeChat took, oldest first. */
	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	/**
	 * checkSignature is ignored here, while WeChat's SDK uses it to decide whether to verify the
	 * installed WeChat's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context, appId);
	}

	private static class Api implements IWXAPI {
		private final Context context;
		private final String appId;
		private boolean registered;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			registered = id != null && id.equals(appId);
			return registered;
		}

		@Override
		public int getWXAppSupportAPI() {
			return Integer.decode(System.getProperty("wechat.api.level", "0"));
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || getWXAppSupportAPI() <= 0 || !req.checkArgs()) {
				return false;
			}
			sent.add(req);
			Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
			answer.putExtra("errCode", BaseResp.ErrCode.ERR_OK);
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(answer);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("errCode")) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}
	}
}
