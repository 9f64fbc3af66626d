/*
 * Keeps the app's small persistent values (tab position, caller-id layout, registration details,
 * sync timestamps, tip, sharing and ad state) in three private SharedPreferences files that the
 * constructor opens: the main settings file, the tips file and the WelnonexSharedPreffs file. Each
 * save method opens an editor, writes one or a few keys and calls commit, which writes
 * synchronously, so a later get sees the value. Each get returns a fixed default when the key was
 * never written, and several callers can read that default as "not yet set". Values kept per ring
 * use keys built by appending the ring id to a base name. The static delete method clears these
 * files and the Facebook session file.
 */
package com.welnonex.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.service.AdsManager;
import com.welnonex.service.Category;

// DB Manager class for managing the basic shared variables and preferences
public class SharedPreffsManager {

	// Shared Preferences file name
	private static final String SHARED_PREFFS_NAME = "Managed_Shared_Preffs";

	/**
	 * Public so other code can open the same session file; this class never reads it, and only
	 * deleteApplicationSharedPrefs clears it.
	 */
	public static final String FACEBOOK_SHARED_PREFS = "facebook-session";

	private static final String GROUP_ID = "group_id";

	/**
	 * Key of the boolean caller-id setting; it is separate from SHOW_CALLER_ID_KEY, which holds an
	 * int.
	 */
	private static final String CALLER_ID_INDEX = "caller_id_index";

	private static final String WAS_IN_SEARCH = "was_in_search";

	/**
	 * Key of a three-state int for the group message tip: 0 by default, then
	 * GROUP_MESSAGE_TIP_SINGLE_MESSAGE_SENT, then GROUP_MESSAGE_TIP_TIP_SHOWN.
	 */
	private static final String NEED_SHOW_GROUP_TIP = "show_group_tip";

	private static final String NEED_SHOW_BOARD_TIP = "show_board_tip";

	private static final String NEED_SHOW_REGISTRATION_TIP = "need_show_registration_tip";

	/**
	 * Used two ways: with a ring id appended in the tips file for per-ring flags, and bare in the
	 * main settings file by the reset-tip state methods; the files differ, so the keys never
	 * collide.
	 */
	private static final String SHOWED_RING_SHARE_TIP = "show_ring_share_tip";

	private static final String LAST_RING_VIEW_SELECTED_CATEGORY =
			"last_grouping_category_for_ring";
	
	private static final String LAST_RING_VIEW_EXPANDED_GROUP = 
			"last_grouping_group_for_ring_and_category";
	
	public static final String WELNONEX_SHARED_PREFFS = "WelnonexSharedPreffs";
	
	private static final String SHARED_PREFFS_TIPS = "SharedPreffsTips";
	
	/**
	 * Default of getLastCallLogRecordID, returned when no call log id has been saved yet.
	 */
	public static final long FIRST_TIME_FETCHING_FROM_CALL_LOG = -1;

	private static final String NEED_CLEAR_DATA_KEY = "need_clear_data_key";
	
	private static final String NEED_RING_SIZE_ERROR = "need_ring_size_error";
	
	private static final String SHOW_CALLER_ID_KEY = "Show_Caller_Id_Key";

	private static final String USER_ID = "user_id";

	private static final String SELECTED_TAB_INDEX = "selected_tab_index";

	private static final String EDITED_CONTACT_SUCCESS = "edited_contact_success";

	private static final String SMS_DATE = "sms_date";

	private static final String LAST_CALL_LOG_ID = "last_call_log_id";

	private static final String REG_SIGN_UP_COUNTRY_CODE = "reg_sign_up_country_code";

	private static final String REG_SIGN_UP_PHONE_NUMBER = "reg_sign_up_phone_number";

	private static final String REG_SIGN_UP_EMAIL = "reg_sign_up_email";

	private static final String NOTIFICATIONS_ENABLED = "notifications_enabled";

	private static final String LOR_LAST_UPDATE_TIME_KEY = "lastUpdateTime";

	private static final String SHOW_BOARD_TIP_LAST_TIME_SHOWN = "show_board_tip_last_time_shown";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86400000, the minimum gap getShouldShowBoardTip keeps between two true
	 * results.
	 */
	private static final Long MILLISECONDS_IN_A_DAY = 86400000L;
	
	private static final String CONFIG_LAST_UPDATE_TIME_KEY = "configLastUpdateTime";

	private static final String CONFIG_CALLER_ID_Y_KEY = "callerId";

	private static final String CONFIG_CALLER_ID_HEIGHT_KEY = "callerIdHeight";

	private static final String CONFIG_CAMERA_COMPRESSION_KEY = "cammeraCompression";

	private static final String CONFIG_CAMERA_MAX_WIDTH_KEY = "cameraWidth";
	
	private static final String CONFIG_CAMERA_MAX_HEIGHT_KEY = "cameraHeight";
	
	private static final String CONFIG_INITIAL_RING_STATUS = "initial_ring_status";

	private static final String NEXT_TIME_TO_SHOW_AD = "next_time_to_show_ad";

	private static final String AD_DATA = "ad_data";

	private static final String GA_REFERRER = "ga_referrer";

	private static final String DEVICE_ID = "device_id";

	private static final String STATS_SESSION_ID = "stats_session_id";

	private static final String USER_LAST_UPDATE_TIME = "user_last_update_time";
	
	private static final String BOARDS_LAST_UPDATE_TIME = "boards_last_update_time";
	
	private static final String NOTIFICATIONS_LAST_UPDATE_TIME = "notificaitons_last_update_time";
	
	//for user behaviors
	private static final String SHARING_PROPOSAL_TIMES_PROPOSED = 
		"sharing_proposals_times_proposed";
	private static final String SHARING_PROPOSAL_LAST_TIME_SHOWN = 
		"sharing_proposals_last_time_shown";
	private static final String SHARING_PROPOSAL_FREQUENCY_COUNT = 
		"sharing_proposals_frequency_count";

	// Shared Preferences object
	private SharedPreferences _settings;
	
	/**
	 * Tips file: per-ring share tips, last grouping choices and sharing proposal counters;
	 * cleanRingSharedTips wipes all of it at once.
	 */
	private SharedPreferences _tipsPrefs;

	/**
	 * WelnonexSharedPreffs file: config values, caller-id layout, camera limits, the LOR update
	 * time and ad state.
	 */
	private SharedPreferences _otherPrefs;

	// Current context
	private Context _context;
	
	/**
	 * Group tip state values; 0, the unwritten default, means no single message has been sent yet.
	 */
	private static int GROUP_MESSAGE_TIP_SINGLE_MESSAGE_SENT = 1; 
	
	private static int GROUP_MESSAGE_TIP_TIP_SHOWN = 2; 

	private static final String IS_USER_REGISTER = "is_user_register";
	
		
	/**
	 * Clears four files with commit; live instances hold the same files, so their later reads see
	 * the cleared values.
	 */
	public static void deleteApplicationSharedPrefs(Context context){
		
		context.getSharedPreferences(SHARED_PREFFS_NAME, Context.MODE_PRIVATE)
		.edit().clear().commit();
		
		context.getSharedPreferences(WELNONEX_SHARED_PREFFS, Context.MODE_PRIVATE)
		.edit().clear().commit();
		
		context.getSharedPreferences(FACEBOOK_SHARED_PREFS, Context.MODE_PRIVATE)
		.edit().clear().commit();
		
		context.getSharedPreferences(SHARED_PREFFS_TIPS, Context.MODE_PRIVATE)
		.edit().clear().commit();
	}

	/**
	 * Opens all three files up front so every accessor reads from an already held
	 * SharedPreferences object.
	 */
	public SharedPreffsManager(Context context) {
		_context = context;
		_settings = _context.getSharedPreferences(SHARED_PREFFS_NAME,
				Context.MODE_PRIVATE);
		_tipsPrefs = context.getSharedPreferences(SHARED_PREFFS_TIPS,
				Context.MODE_PRIVATE);
		_otherPrefs = context.getSharedPreferences(WELNONEX_SHARED_PREFFS,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Builds a new RingifyRepository with the stored context on each call and returns its prefix
	 * unchanged.
	 */
	public String getRingifyUniquePrefix() {
		RingifyRepository rep = new RingifyRepository(_context);
		return rep.getRingifyUniquePrefix();
		
	}
	
	public void saveTabIndex(int tabIndex) {
		Editor editor = _settings.edit();
		editor.putInt(SELECTED_TAB_INDEX, tabIndex);
		editor.commit();
	}
	
	public int getTabIndex() {
		int tabIndex = _settings.getInt(SELECTED_TAB_INDEX, 0);
		return tabIndex;
	}
	
	public void saveShowCallerId(int showCallerId) {
		Editor editor = _settings.edit();
		editor.putInt(SHOW_CALLER_ID_KEY, showCallerId);
		editor.commit();
	}
	
	public int getShowCallerId() {
		// -999 is the value returned when no int was ever saved, so callers can tell "never set"
		// from a saved value.
		int showCallerId = _settings.getInt(SHOW_CALLER_ID_KEY, -999);
		return showCallerId;
	}
	
	public void saveNeedClearData(boolean needClearData) {
		Editor editor = _settings.edit();
		editor.putBoolean(NEED_CLEAR_DATA_KEY, needClearData);
		editor.commit();
	}
	
	public boolean getNeedRingSizeError() {
		return _settings.getBoolean(NEED_RING_SIZE_ERROR, false);
	}
	
	public void saveNeedRingSizeError(boolean noRing) {
		Editor editor = _settings.edit();
		editor.putBoolean(NEED_RING_SIZE_ERROR, noRing);
		editor.commit();
	}
	
	public boolean getNeedClearData() {
		return _settings.getBoolean(NEED_CLEAR_DATA_KEY, false);
	}
	
	public void saveIfWasInSearch(boolean wasInSearch) {
		Editor editor = _settings.edit();
		editor.putBoolean(WAS_IN_SEARCH, wasInSearch);
		editor.commit();
	}
	
	public boolean getIfWasInSearch() {
		return _settings.getBoolean(WAS_IN_SEARCH, false);
	}
	
	public void saveSingleMessageSent() {
		// Moves 0 to 1 only; once the tip is marked shown (2), later sent messages do not make it
		// due again.
		if (_settings.getInt(NEED_SHOW_GROUP_TIP, 0) == 0) {
			Editor editor = _settings.edit();
			editor.putInt(NEED_SHOW_GROUP_TIP,
					GROUP_MESSAGE_TIP_SINGLE_MESSAGE_SENT);
			editor.commit();
		}
	}
	
	public boolean getShouldShowGroupMessageTip() {
		// True only in state 1, i.e. a single message was sent and the tip has not been marked
		// shown.
		return _settings.getInt(NEED_SHOW_GROUP_TIP, 0) == 
				GROUP_MESSAGE_TIP_SINGLE_MESSAGE_SENT; 
	}
	
	public void saveGroupMessageTipShown() {
		Editor editor = _settings.edit();
		editor.putInt(NEED_SHOW_GROUP_TIP, GROUP_MESSAGE_TIP_TIP_SHOWN);
		editor.commit();
	}
	
	public void resetGroupMessageTipShown() {
		Editor editor = _settings.edit();
		// Back to 0, so the next saveSingleMessageSent can make the tip due again.
		editor.putInt(NEED_SHOW_GROUP_TIP, 0);
		editor.commit();
	}
	
	/**
	 * Not a pure read: when it returns true it also stores now as the last shown time. Example: on
	 * the first call the stored time is 0, so now - 0 exceeds 86400000 and the result is true; a
	 * second call within the next day returns false. After saveStopShowingBoardTip it returns
	 * false on every call until resetBoardTipShown.
	 */
	public boolean getShouldShowBoardTip() {
		boolean shouldShowAtAll = _settings.getBoolean(NEED_SHOW_BOARD_TIP, true);
		if(shouldShowAtAll) {
			Long shown = _settings.getLong(SHOW_BOARD_TIP_LAST_TIME_SHOWN, 0);
			long now = System.currentTimeMillis();
			if(now - shown > MILLISECONDS_IN_A_DAY) {
				Editor editor = _settings.edit();
				editor.putLong(SHOW_BOARD_TIP_LAST_TIME_SHOWN, now);
				editor.commit();
				return true;
			}
		}
		return false;
	}
	
	public void saveStopShowingBoardTip() {
		Editor editor = _settings.edit();
		editor.putBoolean(NEED_SHOW_BOARD_TIP, false);
		editor.commit();
	}
	
	public void resetBoardTipShown() {
		Editor editor = _settings.edit();
		editor.putBoolean(NEED_SHOW_BOARD_TIP, true);
		// Time 0 makes the next getShouldShowBoardTip call return true at once.
		editor.putLong(SHOW_BOARD_TIP_LAST_TIME_SHOWN, 0);
		editor.commit();
	}
	
	public boolean getDidShowRegistrationTip() {
		return _settings.getBoolean(NEED_SHOW_REGISTRATION_TIP, false);
	}
	
	public void saveDidShowRegistrationTip(boolean didShowRegistrationTip) {
		Editor editor = _settings.edit();
		editor.putBoolean(NEED_SHOW_REGISTRATION_TIP, didShowRegistrationTip);
		editor.commit();
	}
	
	public void updateShowedRingTip(int ringId){
		Editor editor = _tipsPrefs.edit();
		// Key is the base name plus the ring id with no separator, e.g. ring 12 gives
		// "show_ring_share_tip12".
		editor.putBoolean(SHOWED_RING_SHARE_TIP + ringId, true);
		editor.commit();
	}
	
	/**
	 * Returns the Category name saved by saveLastGrouping for this ring, or null if none was
	 * saved.
	 */
	public String getLastGroupingCategoryName(int ringId) {
		return _tipsPrefs.getString(LAST_RING_VIEW_SELECTED_CATEGORY
				+ "_" + ringId, null);
	}
	
	/**
	 * Key combines ring id and category name, so each category of a ring remembers its own
	 * expanded group; category must not be null, since name() is called on it.
	 */
	public String getLastGroupingGroupName(int ringId, Category category) {
		return _tipsPrefs.getString(LAST_RING_VIEW_EXPANDED_GROUP
				+ "_" + ringId + "_" + category.name(), null);
	}
	
	/**
	 * Writes both keys in one commit so the saved category and its group stay consistent; e.g.
	 * ring 7 gives "last_grouping_category_for_ring_7" and
	 * "last_grouping_group_for_ring_and_category_7_" plus the category name.
	 */
	public void saveLastGrouping(int ringId, Category category, String expandedGroupName) {
		Editor editor = _tipsPrefs.edit();
		editor.putString(LAST_RING_VIEW_SELECTED_CATEGORY + "_" + ringId,
				category.name());
		editor.putString(LAST_RING_VIEW_EXPANDED_GROUP
				+ "_" + ringId + "_" + category.name(), expandedGroupName);
		editor.commit();
	}
	
	public boolean isRingSharedTipShowed(int ringId,Context context){
		
		return _tipsPrefs.getBoolean(SHOWED_RING_SHARE_TIP+ringId, false);
	}
	
	public boolean cleanRingSharedTips(){
		// Returns commit's result; besides share tips this also erases last groupings and all
		// sharing proposal counters, since they live in the same file.
		return _tipsPrefs.edit().clear().commit();
	}
	
	public boolean getResetTipState() {
		// Reads the bare key from the main settings file, not the per-ring keys in the tips file.
		return _settings.getBoolean(SHOWED_RING_SHARE_TIP, false);
	}

	public void saveResetTipState(boolean resrtTips) {
		Editor editor = _settings.edit();
		editor.putBoolean(SHOWED_RING_SHARE_TIP, resrtTips);
		editor.commit();
	}
	
	public void saveEditedContactNeedsUpdate(boolean editedContactSuccess) {
		Editor editor = _settings.edit();
		editor.putBoolean(EDITED_CONTACT_SUCCESS, editedContactSuccess);
		editor.commit();
	}

	public boolean getEditedContactNeedsUpdate() {
		// Defaults to true, so before anything is saved the edited contact is treated as needing
		// an update.
		return _settings.getBoolean(EDITED_CONTACT_SUCCESS, true);
	}

	public void saveLastCallLogRecordID(long id) {
		_settings.edit().putLong(LAST_CALL_LOG_ID, id).commit();
	}

	public long getLastCallLogRecordID() {
		// Returns FIRST_TIME_FETCHING_FROM_CALL_LOG (-1) until an id is saved.
		return _settings.getLong(LAST_CALL_LOG_ID, FIRST_TIME_FETCHING_FROM_CALL_LOG);
	}

	public void saveCountryCode(String locale) {
		Editor editor = _settings.edit();
		// Stores the argument as given under the country code key.
		editor.putString(REG_SIGN_UP_COUNTRY_CODE, locale);
		editor.commit();
	}
	
	public Long getCurrentSmsDate() {
		// The stored long is boxed into a Long; 0 when no date was saved.
		return _settings.getLong(SMS_DATE, 0);
	}

	public void saveCurrentSmsDate(long date) {
		Editor editor = _settings.edit();
		editor.putLong(SMS_DATE, date);
		editor.commit();
	}

	public String getCountryCode() {
		return _settings.getString(REG_SIGN_UP_COUNTRY_CODE, null);
	}

	public void saveUserEmail(String email) {
		Editor editor = _settings.edit();
		editor.putString(REG_SIGN_UP_EMAIL, email);
		editor.commit();
	}

	public String getUserEmail() {
		return _settings.getString(REG_SIGN_UP_EMAIL, null);
	}

	public void saveUserPhone(String phone) {
		Editor editor = _settings.edit();
		editor.putString(REG_SIGN_UP_PHONE_NUMBER, phone);
		editor.commit();
	}

	public String getUserPhone() {
		return _settings.getString(REG_SIGN_UP_PHONE_NUMBER, null);
	}

	public void saveNotificationsEnabledSetting(boolean enabled) {
		Editor editor = _settings.edit();
		editor.putBoolean(NOTIFICATIONS_ENABLED, enabled);
		editor.commit();
	}

	public boolean getNotificationsEnabledSetting() {
		// Notifications count as enabled until a false value is saved.
		return _settings.getBoolean(NOTIFICATIONS_ENABLED, true);
	}

	public void saveShowCallerIdSettings(boolean isChecked) {
		Editor editor = _settings.edit();
		editor.putBoolean(CALLER_ID_INDEX, isChecked);
		editor.commit();
	}

	public boolean getShowCallerIdSettings() {
		// The caller-id setting counts as on until a false value is saved.
		return _settings.getBoolean(CALLER_ID_INDEX, true);
	}
	
	public boolean isUserRegistered() {
		return _settings.getBoolean(IS_USER_REGISTER, false) ;
	}

	public String getUserId() {
		// User id is stored as a String; "0" is both the default and what setting an unregistered
		// user writes.
		return _settings.getString(USER_ID, "0");
	}

	public void setUserRegistered(boolean isUserRegister, int userId) {
		Editor editor = _settings.edit();
		editor.putBoolean(IS_USER_REGISTER, isUserRegister);
		// Registering stores the decimal id, e.g. 42 becomes "42"; unregistering writes "0", so
		// getUserId matches the never-registered default.
		if (isUserRegister) {
			editor.putString(USER_ID, Integer.toString(userId));
		} else {
			editor.putString(USER_ID, Integer.toString(0));
		}
		editor.commit();
	}
	
	public long getNotificationsLastUpdateTime() {
		return _settings
				.getLong(NOTIFICATIONS_LAST_UPDATE_TIME, 0);
	}
	
	public void saveNotificationsLastUpdateTime(long notificationsLastUpdateTime) {
		Editor editor = _settings.edit();
		editor.putLong(NOTIFICATIONS_LAST_UPDATE_TIME, notificationsLastUpdateTime);
		editor.commit();
	}
	
	public long getBoardsLastUpdateTime() {
		return _settings
				.getLong(BOARDS_LAST_UPDATE_TIME, 0);
	}
	
	public void saveBoardsLastUpdateTime(long boardsLastUpdateTime) {
		Editor editor = _settings.edit();
		editor.putLong(BOARDS_LAST_UPDATE_TIME, boardsLastUpdateTime);
		editor.commit();
	}
	
	/**
	 * The LOR, config, caller id, camera and ad values live in the WelnonexSharedPreffs file. The
	 * other update times are kept in the main settings file.
	 */
	public long getLorLastUpdateTime() {
		// Reads from the WelnonexSharedPreffs file, unlike the user, boards and notifications
		// times in the main settings file.
		return _otherPrefs
				.getLong(LOR_LAST_UPDATE_TIME_KEY, 0);
	}

	public void saveLorLastUpdateTime(long lorLastUpdateTime) {
		Editor editor = _otherPrefs.edit();
		editor.putLong(LOR_LAST_UPDATE_TIME_KEY, lorLastUpdateTime);
		editor.commit();
	}
	
	public long getUserLastUpdateTime() {
		return _settings
				.getLong(USER_LAST_UPDATE_TIME, 0);
	}

	public void saveUserLastUpdateTime(long userLastUpdateTime) {
		Editor editor = _settings.edit();
		editor.putLong(USER_LAST_UPDATE_TIME, userLastUpdateTime);
		editor.commit();
	}
	
//for user behavior
	
	public int getSharingProposalsTimesProposed(int ringId) {
		return _tipsPrefs.getInt(SHARING_PROPOSAL_TIMES_PROPOSED + "-" + ringId, 0);
	}
	
	public long getSharingProposalsLastTimeShown(int ringId) {
		return _tipsPrefs.getLong(SHARING_PROPOSAL_LAST_TIME_SHOWN + "-" + ringId, 0);
	}

	public int getSharingProposalsFrequencyCount(int ringId) {
		return _tipsPrefs.getInt(SHARING_PROPOSAL_FREQUENCY_COUNT + "-" + ringId, 0);
	}
	
	public void saveSharingProposalsTimesProposed(int ringId, int times) {
		Editor editor = _tipsPrefs.edit();
		editor.putInt(SHARING_PROPOSAL_TIMES_PROPOSED + "-" + ringId, times);
		editor.commit();
	}
	
	public void saveSharingProposalsLastTimeShown(int ringId, long time) {
		Editor editor = _tipsPrefs.edit();
		editor.putLong(SHARING_PROPOSAL_LAST_TIME_SHOWN + "-" + ringId, time);
		editor.commit();
	}

	public void saveSharingProposalsFrequencyCount(int ringId, int frequencyCount) {
		Editor editor = _tipsPrefs.edit();
		editor.putInt(SHARING_PROPOSAL_FREQUENCY_COUNT + "-" + ringId, frequencyCount);
		editor.commit();
	}

	// ==Stats==
	public String getSessionId() {
		// Each call increments and persists the counter, so it both creates and returns a new id:
		// the first call gives "1", the next "2". The int wraps to negative after
		// Integer.MAX_VALUE.
		int sessionId = _settings.getInt(STATS_SESSION_ID, 0);
		sessionId++;
		Editor editor = _settings.edit();
		editor.putInt(STATS_SESSION_ID, sessionId);
		editor.commit();
		return Integer.toString(sessionId);
	}

	public void saveDeviceUniqueId(String deviceUniqueId) {
		Editor editor = _settings.edit();
		editor.putString(DEVICE_ID, deviceUniqueId);
		editor.commit();
	}
	
	public String getDeviceUniqueId() {
		// null until a device id has been saved.
		return _settings.getString(DEVICE_ID, null);
	}

	public void saveGAReferrer(String referrer) {
		Editor editor = _settings.edit();
		editor.putString(GA_REFERRER, referrer);
		editor.commit();
	}
	
	public String getGAReferrer() {
		return _settings.getString(GA_REFERRER, null);
	}

	public void saveConfigLastUpdateTime(long lastupdateTime) {
		Editor editor = _otherPrefs.edit();
		editor.putLong(CONFIG_LAST_UPDATE_TIME_KEY, lastupdateTime);
		editor.commit();
	}
	
	public void saveConfigLastUpdateTime(Context context, long lastupdateTime) {
		// Writes the same key and file as the one-argument overload.
		Editor editor = _otherPrefs.edit();
		editor.putLong(CONFIG_LAST_UPDATE_TIME_KEY, lastupdateTime);
		editor.commit();
	}
	
	public long getConfigLastUpdateTime() {
		long lastUpdateTime = _otherPrefs
				.getLong(CONFIG_LAST_UPDATE_TIME_KEY, 0);
		return lastUpdateTime;
	}
	
	public void saveCallerIdY(int callerId) {
		Editor editor = _otherPrefs.edit();
		editor.putInt(CONFIG_CALLER_ID_Y_KEY, callerId);
		editor.commit();
	}
	
	public void saveCallerId_Height(int callerIdHeight) {
		Editor editor = _otherPrefs.edit();
		editor.putInt(CONFIG_CALLER_ID_HEIGHT_KEY, callerIdHeight);
		editor.commit();
	}
	
	public void saveCameraCompression(int cameraCompression) {
		Editor editor = _otherPrefs.edit();
		editor.putInt(CONFIG_CAMERA_COMPRESSION_KEY, cameraCompression);
		editor.commit();
	}
	
	public void saveCameraMaxWidth(int cameraMaxWidth) {
		Editor editor = _otherPrefs.edit();
		editor.putInt(CONFIG_CAMERA_MAX_WIDTH_KEY, cameraMaxWidth);
		editor.commit();
	}
	
	public void saveCameraMaxHeight(int cameraMaxHeight) {
		Editor editor = _otherPrefs.edit();
		editor.putInt(CONFIG_CAMERA_MAX_HEIGHT_KEY, cameraMaxHeight);
		editor.commit();
	}
	
	public int getCallerIdY() {
		// Caller-id and camera values default to 0 when the config has not been saved yet.
		int callerIdY = _otherPrefs.getInt(CONFIG_CALLER_ID_Y_KEY, 0);
		return callerIdY;
	}
	
	public int getCallerIdHeight() {
		int callerIdHeight = _otherPrefs.getInt(CONFIG_CALLER_ID_HEIGHT_KEY, 0);
		return callerIdHeight;
	}
	
	public int getCameraCompression() {
		int cameraCompression = _otherPrefs.getInt(CONFIG_CAMERA_COMPRESSION_KEY, 0);
		return cameraCompression;
	}
	
	public int getCameraMaxWidth() {
		int cameraMaxWidth = _otherPrefs.getInt(CONFIG_CAMERA_MAX_WIDTH_KEY, 0);
		return cameraMaxWidth;
	}
	
	public int getCameraMaxHeight() {
		int cameraMaxHeight = _otherPrefs.getInt(CONFIG_CAMERA_MAX_HEIGHT_KEY, 0);
		return cameraMaxHeight;
	}
	
	public void saveInitialRingStatus(int initialRingStatus){
		Editor editor = _otherPrefs.edit();
		editor.putInt(CONFIG_INITIAL_RING_STATUS, initialRingStatus);
		editor.commit();
	}
	
	public int getInitialRingStatus(){
		// Until a status is saved, the ring status ALIVE is returned as its number.
		int initialRingStatus = _otherPrefs.getInt(CONFIG_INITIAL_RING_STATUS
				, RingMetadata.RingStatus.ALIVE.asNumber());
		return initialRingStatus;
	}

	public void saveNextTimeToShowAd(long nextTime) {
		Editor editor = _otherPrefs.edit();
		editor.putLong(NEXT_TIME_TO_SHOW_AD, nextTime);
		editor.commit();
	}
	
	public long getNextTimeToShowAd() {
		// Until a time is saved, AdsManager.NEXT_TIME_TO_SHOW_AD_NEVER is returned.
		return _otherPrefs.getLong(NEXT_TIME_TO_SHOW_AD, AdsManager.NEXT_TIME_TO_SHOW_AD_NEVER);
	}

	public void saveAdData(String adData) {
		Editor editor = _otherPrefs.edit();
		editor.putString(AD_DATA, adData);
		editor.commit();
	}
	
	public String getAdData() {
		// Returns the stored string exactly as saved, or null if no ad data was saved.
		return _otherPrefs.getString(AD_DATA, null);
	}
}
