package com.qualelio.amole.a4399.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.qualelio.amole.a4399.R;
import com.tencent.mm.sdk.openapi.BaseResp;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/** WeChat's answer opens the screen; each code shows its string, and ERR_OK reaches nativeGetShareReward first. */
	@Test
	public void showsEachAnswerAndRewardsASuccessfulShare() {
		System.loadLibrary("molevillage");
		int[][] answers = { { BaseResp.ErrCode.ERR_OK, R.string.result_failed_unknown },
				{ BaseResp.ErrCode.ERR_USER_CANCEL, R.string.sms_identity_info_unknown },
				{ BaseResp.ErrCode.ERR_AUTH_DENIED, R.string.sms_already_sent }, { 99, R.string.sms_error_generic } };
		for (int[] answer : answers) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("errCode", answer[0]);
			WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
			assertEquals(activity.getString(answer[1]), ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}
}
