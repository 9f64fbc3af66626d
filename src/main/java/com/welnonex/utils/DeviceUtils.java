/*
 * Collects device, OS, display, carrier and locale facts from Android Build constants and from
 * system services reached through the application singleton. It packs them three ways: a readable
 * summary, a plus-separated string, or a StatsParams map. Each aggregate method calls its own
 * subset of the small static getters, in its own order. A device id is made once, kept in
 * preferences, and handed out by a synchronized getter. Camera feature checks, a pixel-to-dp
 * converter with a cached scale and an MD5 hex helper sit beside these.
 */
package com.welnonex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welnonex.WelnonexApplication;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.StatsParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtils {

	private static final String STRING_SEPERATOR = "+";
	/**
	 * Eight slots filled by getDeviceString in this order: maker, model, SDK level, carrier,
	 * density name, resolution, brand, build display string.
	 */
	private static final String DEVICE_DATA_STRING_FORMAT = "%s+%s+%s+%s+%s+%s+%s+%s";

	/**
	 * Builds the human-readable form, such as "Version: 2.1, Model: maker model, OS:
	 * release[brand-display], TZ: zone name, Carrier: operator, Locale: en". Unlike
	 * getDeviceString it uses the OS release string, not the SDK level.
	 */
	public static String getDeviceData() {
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("Version: ").append((getClientVersion()));
		stringBuilder.append(", Model: ").append(getMaker()).append(" ").append(getModel());
		stringBuilder.append(", OS: ").append(getOSVersion()).append("[").append(getBrand()).append("-").append(getOsDetailedVersion()).append("]");
		stringBuilder.append(", TZ: ").append(getTimeZone());
		stringBuilder.append(", Carrier: ").append(getCarrier());
		stringBuilder.append(", Locale: ").append(getLanguage());

		return stringBuilder.toString();
	}

	/**
	 * Looks up this app's own package with no flags and takes its versionName. If the lookup
	 * throws NameNotFoundException, the error is logged and "" is returned.
	 */
	public static String getClientVersion() {
		String version = "";

		PackageManager packageManager = WelnonexApplication.getApplication().getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					WelnonexApplication.getApplication().getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(e, "Failed to get the version number");
		}

		return version;
	}

	/**
	 * The SDK level is an int, so %s prints its digits. For example maker "M", model "X", level
	 * 28, carrier "C", "xhdpi" and "1920x1080" give "M+X+28+C+xhdpi+1920x1080+brand+display".
	 */
	public static String getDeviceString() {
		int osVersion = getSDKVersion();
		String maker = getMaker();
		String model = getModel();
		String osDetailedVersion = getOsDetailedVersion();
		String brand = getBrand();
		String carrier = getCarrier();
		String resolutionLetters = getDeviceDpi();
		String resolution = getResolution();
		String formatedDeviceDataString = String.format(DEVICE_DATA_STRING_FORMAT, maker, model, osVersion, carrier, resolutionLetters, resolution, brand, osDetailedVersion);

		return formatedDeviceDataString;
	}

	/**
	 * Height comes first: a display 1080 wide and 1920 tall gives "1920x1080".
	 */
	private static String getResolution() {
		WindowManager window = (WindowManager)WelnonexApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		String resolution = String.valueOf(h) + 'x' + String.valueOf(w);

		return resolution;
	}

	private static String getCarrier() {
		String carrier = "<none>";
		TelephonyManager telephonyManager = (TelephonyManager)WelnonexApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			carrier = telephonyManager.getNetworkOperatorName();
		}

		return carrier;
	}

	private static String getBrand() {
		return Build.BRAND;
	}

	private static String getOsDetailedVersion() {
		return Build.DISPLAY;
	}

	private static String getModel() {
		return Build.MODEL;
	}

	private static String getMaker() {
		return Build.MANUFACTURER;
	}

	private static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	private static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Long standard-time name of the default zone, written in the default locale.
	 */
	private static String getTimeZone() {
		return TimeZone.getDefault().getDisplayName();
	}

	/**
	 * Language code of the default locale, such as "en". ExternalURL also uses it for its lng
	 * query parameter.
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	// Maps the screen density to its resource qualifier name; unknown densities give "ndpi"
	private static String getDeviceDpi() {
		// Only four densities are matched, so a 480 dpi or 213 dpi screen also falls through to
		// "ndpi".
		String resolutionLetters;

		int densityDpi = WelnonexApplication.getApplication().getResources().getDisplayMetrics().densityDpi;
		switch (densityDpi) {
		//low
		case DisplayMetrics.DENSITY_LOW:
			resolutionLetters = "ldpi";
			break;

			//medium
		case DisplayMetrics.DENSITY_MEDIUM:
			resolutionLetters = "mdpi";
			break;

			//high
		case DisplayMetrics.DENSITY_HIGH:
			resolutionLetters = "hdpi";
			break;

			//extra high
		case DisplayMetrics.DENSITY_XHIGH:
			resolutionLetters = "xhdpi";
			break;

		default:
			resolutionLetters = "ndpi";
			break;
		}

		return resolutionLetters;
	}

	public static int getCurrentDisplayWidth() {

		// Width in pixels of the default display, read from freshly filled DisplayMetrics on each
		// call.
		WindowManager wm = (WindowManager) WelnonexApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		return width;
	}

	/**
	 * Cached density factor, where 0 means "not read yet". After the first read it is kept for the
	 * life of the process.
	 */
	static float pixelToDpScale = 0;
	static float getScale() {
		if (pixelToDpScale == 0) {
			pixelToDpScale = WelnonexApplication.getApplication().getResources().getDisplayMetrics().density;
		}
		return pixelToDpScale;
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results half up. For example, 100 px at
	 * density 1.5 gives 66.67 + 0.5, cast to 67, and at 3.0 gives 33.33 + 0.5, cast to 33.
	 */
	public static int pixelsToDp(final int pixels) {
		return (int) (pixels / getScale() + 0.5f);
	}

	/**
	 * Random UUID, prefixed with the app mode prefix only in contact-box mode.
	 */
	private static String generateDeviceUniqueId() {
		String deviceUniqueId = UUID.randomUUID().toString();

		if (WelnonexApplication.isContactBox()) {
			deviceUniqueId = WelnonexApplication.getApplication().getAppModePrefix() + deviceUniqueId;
		}

		return deviceUniqueId;
	}

	/**
	 * A null stored id means none was saved yet, so one is generated and saved. Because the method
	 * is synchronized on the class, concurrent first calls cannot each create and store a
	 * different id.
	 */
	public static synchronized String getDeviceUniqueId() {
		String deviceUniqueId = WelnonexApplication.getPreferneces().getDeviceUniqueId();
		if (deviceUniqueId == null) {
			deviceUniqueId = generateDeviceUniqueId();
			WelnonexApplication.getPreferneces().saveDeviceUniqueId(deviceUniqueId);
		}

		return deviceUniqueId;
	}

	/**
	 * Fills the stats map under fixed key names. The call to getDeviceUniqueId may, as a side
	 * effect, generate and persist the id on first use.
	 */
	public static StatsParams getDeviceInfoForStats() {
		StatsParams deviceData = new StatsParams();

		deviceData.put("osversion", getSDKVersion());
		deviceData.put("brand", getBrand());
		deviceData.put("App Version", getClientVersion());
		deviceData.put("resolution", getResolution());
		deviceData.put("dpi", getDeviceDpi());
		deviceData.put("carrier", getCarrier());
		deviceData.put("model", getModel());
		deviceData.put("maker", getMaker());
		deviceData.put("lang", getLanguage());
		deviceData.put("tmz", getTimeZone());
		deviceData.put("devuniqueid", getDeviceUniqueId());

		return deviceData;
	}

	/**
	 * Checks only FEATURE_CAMERA; hasAnyCamera also accepts a front camera.
	 */
	public static boolean hasCamera() {
		return WelnonexApplication.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public static boolean hasAnyCamera() {
		return WelnonexApplication.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || WelnonexApplication.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	public static boolean hasFlash() {
		return WelnonexApplication.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	public static boolean hasAutoFocus() {
		return WelnonexApplication.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}

	public static String getAdsDevciceId() {
		return "";
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and writes 32 lowercase hex
	 * digits. Masking with 0xFF stops sign extension, and short results are padded: byte -1
	 * becomes "ff" and byte 10 becomes "0a". If MD5 is unavailable the error is logged and "" is
	 * returned; a null argument throws NullPointerException, which is not caught.
	 */
	final static public String md5(String string) {
        String ret = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0;i<digest.length;i++) {
                String h = Integer.toHexString(0xFF & digest[i]);
                while (h.length()<2)
                    h = "0" + h;
                hexString.append(h);
            }
            ret = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.log(Logger.LogLevel.ERROR, "Failed to create MD5 for ads device ID " + e.getMessage()); 
        } 
        
       return ret;
    }
}
