/*
 * Checks APKHelper running on a Robolectric application. jsonFormatExtra turns a table of pay
 * extras into a JSON string with a fixed key order, and returns null when a required extra is
 * absent or empty. Values keep quotes and backslashes inside their own field, and getAPKVersion
 * yields null for an archive path that does not exist.
 */
package com.qualelio.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APKHelperTest {

	/**
	 * Fills all seven required extras; each call builds a fresh table, so a removal or override in
	 * one test never reaches another.
	 */
	private static Hashtable<String, String> extras() {
		Hashtable<String, String> extras = new Hashtable<String, String>();
		extras.put(Constant.QUALELIO_PRODUCT_ID_KEY, "p1");
		extras.put(Constant.QUALELIO_USER_ID_KEY, "u1");
		extras.put(Constant.QUALELIO_GAME_ID_KEY, "mole");
		extras.put(Constant.QUALELIO_EXTRA_SD_KEY, "s1");
		extras.put(Constant.QUALELIO_EXTRA_GD_KEY, "87");
		extras.put(Constant.QUALELIO_EXTRA_CD_KEY, "4399");
		extras.put(Constant.QUALELIO_EXTRA_UT_KEY, "1700000000");
		return extras;
	}

	@Test
	public void formatsThePayExtrasWithOptionalFieldsEmpty() {
		// The expected key order is gd, ud, ut, sd, pd, cd, then dg and ed, which were never put
		// and come out as empty strings.
		assertEquals("{\"gd\":\"87\",\"ud\":\"u1\",\"ut\":\"1700000000\",\"sd\":\"s1\",\"pd\":\"p1\",\"cd\":\"4399\",\"dg\":\"\",\"ed\":\"\"}",
				APKHelper.jsonFormatExtra(extras()));
	}

	@Test
	public void aMissingRequiredKeyGivesNull() {
		Hashtable<String, String> extras = extras();
		extras.remove(Constant.QUALELIO_EXTRA_UT_KEY);
		assertNull(APKHelper.jsonFormatExtra(extras));
		extras = extras();
		extras.put(Constant.QUALELIO_GAME_ID_KEY, "");
		assertNull(APKHelper.jsonFormatExtra(extras));
	}

	@Test
	public void quotesAndBackslashesStayInTheirField() throws Exception {
		Hashtable<String, String> extras = extras();
		extras.put(Constant.QUALELIO_EXTRA_ED_KEY, "say \"hi\" C:\\mole");
		// Parsing the output back proves the embedded quote and backslash were escaped rather than
		// ending the field early.
		assertEquals("say \"hi\" C:\\mole", new JSONObject(APKHelper.jsonFormatExtra(extras)).getString("ed"));
	}

	@Test
	public void aMissingArchiveHasNoVersion() {
		assertNull(APKHelper.getAPKVersion(RuntimeEnvironment.getApplication(), "/data/none/android-alipay-msp.apk"));
	}
}
