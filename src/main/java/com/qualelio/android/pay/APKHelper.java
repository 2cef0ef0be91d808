/*
 * Static helpers for the payment module: running chmod on a file, checking whether a package is
 * installed, reading the version name of an APK file, copying a bundled asset into a folder, and
 * building the JSON extra string from a Hashtable of order fields. The methods share no state;
 * jsonFormatExtra reads its fields under the key strings defined in Constant.
 */
package com.qualelio.android.pay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class APKHelper {
	/**
	 * Returns true once the process has ended, and its exit status is not read. Runtime.exec
	 * splits this string on whitespace, so flag and filePath must not contain spaces.
	 */
	public static boolean chmod(String flag, String filePath) {
		boolean done = false;
		try {

			String command = "chmod " + flag + " " + filePath;
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			process.waitFor();
			process.destroy();
			done = true;
		} catch (IOException | InterruptedException e) {

			e.printStackTrace();
		}
		return done;
	}

	public static boolean isPackageExists(Context context, String packageName) {
		// Scans the whole installed list and compares names ignoring case, so "Com.A" matches
		// "com.a"; the cost grows with the number of installed packages.
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo info = pkgList.get(i);
			if (info.packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	public static String getAPKVersion(Context context, String filePath) {
		PackageManager manager = context.getPackageManager();
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package, and the
		// method then returns null instead of throwing.
		PackageInfo info = manager.getPackageArchiveInfo(filePath,
				PackageManager.GET_META_DATA);
		return info == null ? null : info.versionName;
	}

	public static boolean copyAssetToFolder(Context context, String fileName,
			String dstFolder) {
		boolean result = false;
		InputStream is = null;
		FileOutputStream os = null;
		AssetManager am = context.getAssets();
		String dstPath = dstFolder + File.separator + fileName;

		try {
			is = am.open(fileName);
			File file = new File(dstPath);

			// Any earlier copy is deleted so the file is written from scratch; createNewFile
			// throws IOException when dstFolder does not exist, which makes the method return
			// false.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			os = new FileOutputStream(file);
			byte[] data = new byte[1024];
			int len = 0;
			// read returns -1 at the end of the asset, which ends the loop; each pass writes only
			// the len bytes actually read.
			while ((len = is.read(data)) > 0) {
				os.write(data, 0, len);
			}
			os.flush();

			if (file.exists()) {
				result = true;
			}
			// Returning here still runs the finally block, so both streams are closed on success
			// as well as on failure.
			return result;

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}
		return result;
	}

	public static String jsonFormatExtra(
			Hashtable<String, String> extraDataHashtable) {
		StringBuilder sb = new StringBuilder();
		// 产品id
		String pd = extraDataHashtable.get(Constant.QUALELIO_PRODUCT_ID_KEY);
		// pd, ud, gn, sd, gd, cd and ut are required: a null or empty value for any of them makes
		// the method return null. gn is only checked and is not written to the result.
		if (pd == null || pd.length() == 0) {
			return null;
		}

		// 用户在游戏中的id
		String ud = extraDataHashtable.get(Constant.QUALELIO_USER_ID_KEY);
		if (ud == null || ud.length() == 0) {
			return null;
		}

		// 游戏名
		String gn = extraDataHashtable.get(Constant.QUALELIO_GAME_ID_KEY);
		if (gn == null || gn.length() == 0) {
			return null;
		}

		// 游戏服务器ID
		String sd = extraDataHashtable.get(Constant.QUALELIO_EXTRA_SD_KEY);
		if (sd == null || sd.length() == 0) {
			return null;
		}
		// 游戏id
		String gd = extraDataHashtable.get(Constant.QUALELIO_EXTRA_GD_KEY);
		if (gd == null || gd.length() == 0) {
			return null;
		}
		// 渠道代码
		String cd = extraDataHashtable.get(Constant.QUALELIO_EXTRA_CD_KEY);
		if (cd == null || cd.length() == 0) {
			return null;
		}
		// 用户时间
		String ut = extraDataHashtable.get(Constant.QUALELIO_EXTRA_UT_KEY);
		if (ut == null || ut.length() == 0) {
			return null;
		}
		// debug标识
		String dg = extraDataHashtable.get(Constant.QUALELIO_EXTRA_DG_KEY);
		// dg and ed are optional and default to "", so both keys always appear in the output.
		if (dg == null) {
			dg = "";
		}
		// 扩展字段
		String ed = extraDataHashtable.get(Constant.QUALELIO_EXTRA_ED_KEY);
		if (ed == null) {
			ed = "";
		}

		// JSONObject.quote wraps each value in double quotes and escapes it. Example: gd "g1" and
		// ud "u1" make the result begin {"gd":"g1","ud":"u1", followed by ut, sd, pd, cd, dg and
		// ed in that order.
		sb.append("{\"gd\":" + JSONObject.quote(gd));
		sb.append(",\"ud\":" + JSONObject.quote(ud));
		sb.append(",\"ut\":" + JSONObject.quote(ut));
		sb.append(",\"sd\":" + JSONObject.quote(sd));
		sb.append(",\"pd\":" + JSONObject.quote(pd));
		sb.append(",\"cd\":" + JSONObject.quote(cd));
		sb.append(",\"dg\":" + JSONObject.quote(dg));
		sb.append(",\"ed\":" + JSONObject.quote(ed) + "}");
		return sb.toString();
	}
}
