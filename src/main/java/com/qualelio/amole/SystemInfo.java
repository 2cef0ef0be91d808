/*
 * Static helpers that read device, app, storage and locale facts for the rest of the program. All
 * state lives in static fields, so setContext must run before any helper that touches context:
 * resource lookups, device ID, package info, channel values, network type, the installed-package
 * check and the SIM name. Until then those calls throw NullPointerException. Resource lookups
 * resolve a name and a type string against this app's package and yield 0 when nothing matches,
 * and getChannelId and getChannelName rely on that 0 to fall back. The locale, storage, build and
 * OS-version helpers use static platform calls only and need no context.
 */
package com.qualelio.amole;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SystemInfo {
    public static final String RESOURCE_COLOR = "color";
    public static final String RESOURCE_STRING = "string";
    public static final String RESOURCE_STYLE = "style";
    public static final String RESOURCE_LAYOUT = "layout";
    public static final String RESOURCE_ID = "id";

    /**
     * Set through setContext and shared by every context-based helper below; nothing here clears
     * or replaces it except another setContext call.
     */
    private static Context context;

    /**
     * Public and mutable, so any caller can change it directly; isShowId() only returns whatever
     * value it holds at that moment.
     */
    public static boolean isShowId = true;

    public static void setContext(Context theContext) {
        context = theContext;
    }
    
    /**
     * 根据色彩资源名称获取色彩资源ID
     *
     * @param color 色彩资源名称
     */
    public static int getColorId(String color) {
        // getIdentifier returns 0 when no color of that name exists in this package, so callers
        // must treat 0 as not found.
        return context.getResources().getIdentifier(color,RESOURCE_COLOR,context.getPackageName());
    }

    public static int getStringId(String str) {
        return context.getResources().getIdentifier(str,RESOURCE_STRING,context.getPackageName());
    }

    public static int getDrawableId(String drawble) {
        return context.getResources().getIdentifier(drawble,"drawable",context.getPackageName());
    }

    public static int getStyleId(String style) {
        return context.getResources().getIdentifier(style,RESOURCE_STYLE,context.getPackageName());
    }

    public static int getLayoutId(String layout) {
        return getResourceId(layout, RESOURCE_LAYOUT);
    }

    public static int getId(String id) {
        return getResourceId(id, RESOURCE_ID);
    }

    /**
     * The shared path behind getLayoutId and getId. An unknown name, or a name under the wrong
     * type, gives 0; for example, asking for a layout that exists only as a string resource still
     * gives 0.
     */
    public static int getResourceId(String resouceName, String resoureType) {
        return context.getResources().getIdentifier(resouceName,resoureType,context.getPackageName());
    }

    public static String getCurrentLocale() {
        String languageName = Locale.getDefault().getLanguage();
        String countryName = Locale.getDefault().getCountry();
        // Joins language and country with an underscore, e.g. "zh" and "CN" give "zh_CN"; a locale
        // with no country gives a trailing underscore such as "en_".
        return languageName + "_" + countryName;
    }

    public static String getUUID() {
        String uuid = fetchUdid();
        // fetchUdid starts from an empty string, so callers of getUUID get "" rather than null
        // when no identifier was found.
        if (uuid == null) {
            uuid = "";
        }
        return uuid;
    }

    @SuppressWarnings({"TryWithIdenticalCatches"})
    public static String fetchUdid() {
        // Stays "" unless one source passes its check. Any exception on the way, such as a
        // SecurityException from getDeviceId, is swallowed before udid is assigned, so the result
        // is then "".
        String udid = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            // A device ID counts only if it is non-empty, at least 7 characters long and free of
            // the run "000000". For example, "000000000000000" falls through to the Wi-Fi MAC, and
            // then to ANDROID_ID if the MAC is null or empty.
            if (deviceId != null && !"".equals(deviceId) && !deviceId.contains("000000") && (deviceId.length() >= 7)) {            	
                udid = deviceId;                
            } else {
                WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                String mac = info.getMacAddress();
                if (mac != null && !"".equals(mac)) {                		
                    udid = mac;                
                } else {
                    String android_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    if (android_id != null && !"".equals(android_id)) {                    	
                        udid = android_id;                    
                    }
                }                 
            }
        } catch (java.lang.Exception e) {    
        	
        }
        return udid;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }



    public static String getAppVersionName() {
        String versionName = "";
        try {        	
        	PackageManager pm = context.getPackageManager();
        	// Only versionName is read; a NameNotFoundException is printed and leaves the result
        	// as "".
        	PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pinfo.versionName;        	
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getExternalStoragePath(boolean mustWriteable) {
        String state = android.os.Environment.getExternalStorageState();
        // A writable mount always passes; a read-only mount passes only when mustWriteable is
        // false. Any other state, such as removed or unmounted, yields "" instead of a path.
        if (android.os.Environment.MEDIA_MOUNTED.equals(state) ||
                (!mustWriteable && android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
            return android.os.Environment.getExternalStorageDirectory().toString();
        } else {
            return "";
        }
    }
    public static long getAvailableInternalStorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are longs, so the product is computed in 64 bits; e.g. 250000 free blocks
        // of 4096 bytes give 1024000000 bytes.
        return availableBlocks * blockSize;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageAvailable() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = android.os.Environment.getExternalStorageState();

        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // True only for MEDIA_MOUNTED, since the read-only branch leaves the writable flag false.
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }
public static String getScreenshotPictureDir() {
    // Returns null, not "", when external storage is not writable, unlike getExternalStoragePath.
    if (isExternalStorageAvailable()) {
        return android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    } else {
        return null;
    }
}


    public static int getChannelId() {
        int stringId = SystemInfo.getStringId("channel_id");
        if(stringId != 0) {
            // The channel_id string must hold a plain integer, or parseInt throws
            // NumberFormatException; a missing resource gives 0 instead.
            return Integer.parseInt(context.getString(stringId));
        }
        return 0;
    }

    public static String getChannelName() {
        int stringId = SystemInfo.getStringId("channel_name");
        if(stringId != 0) {
            // A missing channel_name resource gives "" instead.
            return context.getString(stringId);
        }
        return "";
    }

    public static int getGameId() {
        // A fixed value that does not depend on the device or the context.
        return 87;
    }

    public static boolean isShowId(){
    	return isShowId;
    }

    public static int getNetworkType() {
        // Stays -1 when there is no connected active network, or when its type is neither mobile
        // nor Wi-Fi; 1 means Wi-Fi and 2 means cellular.
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                // cellular
                netType = 2;
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                // wlan
                netType = 1;
            }
        }
        return netType;
    }
    
    /**
     * True when any of the five fixed package names below is installed. All installed names are
     * first gathered into a list, and each name is then checked with contains.
     */
    public static boolean isAvilible(){
    	PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				pName.add(pinfo.get(i).packageName);
			}
		}
		String packageName = "com.qualelio.molevillage";
        String packageName_xiaomi ="com.qualelio.molevillage.xiaomi";
        String packageName_downjoy = "com.qualelio.molevillage.downjoy";
        String packageName_uc = "com.qualelio.molevillage.uc";
        String packageName_gfan = "com.qualelio.molevillage.gfan";

        boolean isHaveOldVersion = pName.contains(packageName);
        boolean isHaveOldVersion_xiaomi = pName.contains(packageName_xiaomi);
        boolean isHaveOldVersion_downjoy = pName.contains(packageName_downjoy);
        boolean isHaveOldVersion_uc = pName.contains(packageName_uc);
        boolean isHaveOldVersion_gfan = pName.contains(packageName_gfan);
		return isHaveOldVersion||isHaveOldVersion_xiaomi||isHaveOldVersion_downjoy||isHaveOldVersion_uc||isHaveOldVersion_gfan;
	}
    
    public static String getModelName() {
    	return android.os.Build.MODEL;
    }
    
    public static String getManufacturerName() {
    	return android.os.Build.MANUFACTURER;
    }
    
    public static String getSysVersion() {
    	String sysVersion = "";
    	// Every result starts with "Android ". The listed SDK codes map to fixed labels, and any
    	// other level, such as a newer one, takes the device's own release string.
    	switch (android.os.Build.VERSION.SDK_INT) {
    	case android.os.Build.VERSION_CODES.BASE:
			sysVersion = "Android 1.1";
			break;
		case android.os.Build.VERSION_CODES.BASE_1_1:
			sysVersion = "Android 1.1";
			break;
		case android.os.Build.VERSION_CODES.CUPCAKE:
			sysVersion = "Android 1.5";
			break;
		case android.os.Build.VERSION_CODES.CUR_DEVELOPMENT:
			sysVersion = "Android 1.5";
			break;
		case android.os.Build.VERSION_CODES.DONUT:
			sysVersion = "Android 1.6";
			break;
		case android.os.Build.VERSION_CODES.ECLAIR:
			sysVersion = "Android 2.0";
			break;
		case android.os.Build.VERSION_CODES.ECLAIR_0_1:
			sysVersion = "Android 2.0.1";
			break;
		case android.os.Build.VERSION_CODES.ECLAIR_MR1:
			sysVersion = "Android 2.1";
			break;
		case android.os.Build.VERSION_CODES.FROYO:
			sysVersion = "Android 2.2";
			break;
		case android.os.Build.VERSION_CODES.GINGERBREAD:
			sysVersion = "Android 2.3";
			break;
		case android.os.Build.VERSION_CODES.GINGERBREAD_MR1:
			sysVersion = "Android 2.3.3";
			break;
		case android.os.Build.VERSION_CODES.HONEYCOMB:
			sysVersion = "Android 3.0";
			break;
		case android.os.Build.VERSION_CODES.HONEYCOMB_MR1:
			sysVersion = "Android 3.1";
			break;
		case android.os.Build.VERSION_CODES.HONEYCOMB_MR2:
			sysVersion = "Android 3.2";
			break;
		case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH:
			sysVersion = "Android 4.0";
			break;
		case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			sysVersion = "Android 4.0.3";
			break;
		case android.os.Build.VERSION_CODES.JELLY_BEAN:
			sysVersion = "Android 4.1";
			break;
		case android.os.Build.VERSION_CODES.JELLY_BEAN_MR1:
			sysVersion = "Android 4.2";
			break;
		case android.os.Build.VERSION_CODES.JELLY_BEAN_MR2:
			sysVersion = "Android 4.3";
			break;
		case android.os.Build.VERSION_CODES.KITKAT:
			sysVersion = "Android 4.4";
			break;
		// Every SDK level above KITKAT reports its own release.
		default:
			sysVersion = "Android " + android.os.Build.VERSION.RELEASE;
		}
    	return sysVersion;
    }
    
    public static String getSIMName() {
    	String simInfo = "";
    	// An absent SIM gives "no sim card". Otherwise the result is the operator name, or "sim
    	// unknown" when that name is null; an empty operator name is returned as is.
    	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	// 如果没有SIM卡
		if (manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			simInfo = "no sim card";
		}else {
			if (manager.getSimOperatorName() != null) {
				simInfo = manager.getSimOperatorName();
			}else {
				simInfo = "sim unknown";
			}
		}
    	return simInfo;
    }
}
