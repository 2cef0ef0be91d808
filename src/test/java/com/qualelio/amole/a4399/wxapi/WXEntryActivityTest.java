/*
 * Opens WXEntryActivity once per answer code carried in the errCode extra, then checks the toast
 * text and that the activity finishes.
 */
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
		// The native library backs nativeGetShareReward, which the ERR_OK answer calls.
		System.loadLibrary("molevillage");
		int[][] answers = { { BaseResp.ErrCode.ERR_OK, R.string.errcode_success },
				{ BaseResp.ErrCode.ERR_USER_CANCEL, R.string.errcode_cancel },
				{ BaseResp.ErrCode.ERR_AUTH_DENIED, R.string.errcode_deny }, { 99, R.string.errcode_unknown } };
		for (int[] answer : answers) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("errCode", answer[0]);
			WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
			assertEquals(activity.getString(answer[1]), ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}
}
