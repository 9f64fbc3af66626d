package com.welnonex;

import android.Manifest;
import android.app.Application;

import com.google.android.gcm.GCMRegistrar;
import com.welnonex.charging.ChargingManager;
import com.welnonex.communication.RequestConfiguration;
import com.welnonex.communication.pojos.User;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.logic.infrastructure.GCMIntentService;
import com.welnonex.service.AdsManager;
import com.welnonex.service.WelnonexService;
import com.welnonex.utils.AppVersionsManager;
import com.welnonex.utils.SoundsManager;

/**
 * The application: holds the managers every part shares. The instance is set in onCreate, before
 * any activity, service or receiver runs.
 */
public class WelnonexApplication extends Application {

	public static final String FACEBOOK_APP_ID = "welnonex-facebook-app-id";

	/**
	 * System property naming the server's base URL (ending with "/"); unset, the app uses
	 * RequestConfiguration.HOST.
	 */
	public static final String SERVER_PROPERTY = "welnonex.server";

	/**
	 * System property that turns on the contact box mode ("true").
	 */
	public static final String CONTACT_BOX_PROPERTY = "welnonex.contactBox";

	private static final String CONTACT_BOX_PREFIX = "cb_";

	private static WelnonexApplication _application;
	private static SharedPreffsManager _preferences;
	private static ChargingManager _chargingManager;
	private static User _user;

	private AdsManager _adsManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getApplication() is non-null while the managers below are built.
		_application = this;
		// The ads manager reads the preferences while it is built.
		_preferences = new SharedPreffsManager(this);
		// The preferences must exist before the ads manager, which reads them while it is built.
		_chargingManager = new ChargingManager();
		_adsManager = new AdsManager(this);
		AppVersionsManager.getInstance().checkAndUpdateCurrentVersion();
	}

	public static WelnonexApplication getApplication() {
		return _application;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static SharedPreffsManager getPreferneces() {
		return _preferences;
	}

	public static boolean isContactBox() {
		// Boolean.getBoolean is true only when the system property is "true", ignoring case; unset
		// or any other value means the normal mode.
		return Boolean.getBoolean(CONTACT_BOX_PROPERTY);
	}

	public static ChargingManager getChargingManager() {
		return _chargingManager;
	}

	public static void setUser(User user) {
		_user = user;
	}

	public static boolean isUserRegistered() {
		return _preferences.isUserRegistered();
	}

	public static String getUserIdAsString() {
		return _preferences.getUserId();
	}

	/**
	 * The registered user's id, 0 when there is none.
	 */
	public static int getCurrentUserId() {
		try {
			// An unset (null) or non-numeric stored id both throw NumberFormatException here, so
			// either gives 0.
			return Integer.parseInt(_preferences.getUserId());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getUserDataAsString() {
		// Read once into a local so a concurrent setUser(null) cannot clear it between the check
		// and the use.
		User user = _user;
		if (user == null) {
			return "uid:" + getUserIdAsString();
		}
		return "uid:" + user.uid + " devid:" + user.devID + " phone:" + user.phoneNumber + " name:" + user.firstName + " " + user.lastName;
	}

	public static SoundsManager getSoundsManager() {
		return SoundsManager.getInstance();
	}

	public AdsManager getAdsManager() {
		return _adsManager;
	}

	public String getServer() {
		// Falls back to RequestConfiguration.HOST when the property is unset.
		return System.getProperty(SERVER_PROPERTY, RequestConfiguration.HOST);
	}

	public String getAppModePrefix() {
		// Gives "cb_" in contact box mode and "" otherwise, so names built with it differ between
		// the two modes.
		return isContactBox() ? CONTACT_BOX_PREFIX : "";
	}

	public String getPlayStoreLink() {
		return "market://details?id=" + getPackageName();
	}

	/**
	 * The dangerous permissions the app uses, for PermissionsActivity.
	 */
	public String[] getPermissions() {
		return new String[] {
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CALL_LOG,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.RECEIVE_SMS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.POST_NOTIFICATIONS };
	}

	/**
	 * A new registration reaches the server through GCMIntentService.onRegistered; a known one is
	 * sent again, so the server keeps it.
	 */
	public void sendPushRegistration() {
		// Both checks throw when the device lacks GCM support or the manifest lacks its entries,
		// so they must run before register.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String registrationId = GCMRegistrar.getRegistrationId(this);
		// GCMRegistrar gives an empty id when the device has none; registering then delivers the
		// id later through onRegistered.
		if (registrationId.length() == 0) {
			GCMRegistrar.register(this, GCMIntentService.SENDER_ID);
		} else {
			WelnonexService.startServiceForPushRegistration(this, registrationId);
		}
	}
}
