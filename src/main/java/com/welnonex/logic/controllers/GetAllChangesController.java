/*
 * Builds one request that describes the device and asks, for each requested change type, for data
 * newer than the local last-update time, then sends it asynchronously through RequestsQueue with
 * this controller as receiver. When a GetAllChangesResponse arrives in dataReady, the config
 * timestamp and recognised settings go to shared preferences, and the notifications, boards and
 * user sections go to their managers before listeners are told. A DEACTIVATE_USER error opens the
 * deactivation activity at most once per controller instance, and every error is then forwarded to
 * listeners. sendGetAllChangesRequest must run first, because it is what copies the service's
 * managers into the fields dataReady relies on.
 */
package com.welnonex.logic.controllers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.BoardsManager;
import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ControllerRequestData;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.getmetadata.GetAllChangesResponse;
import com.welnonex.communication.pojos.getmetadata.GetAllChangesToSendType;
import com.welnonex.communication.pojos.getmetadata.GetAllConfigChangeResponseConfiguration;
import com.welnonex.communication.pojos.getmetadata.GetAllConfigChangesToSend;
import com.welnonex.communication.requests.GetAllConfigChangesRequest;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.NotificationsManager;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.DeactivateOrForgetActivity;
import com.welnonex.user.UserManager;
import com.welnonex.utils.AppVersionsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

public class GetAllChangesController extends AsynchController {
	private final String STRING_SEPERATOR = "+";
	/**
	 * Eight %s slots joined by "+", filled at the format call in this order: manufacturer, model,
	 * SDK level, operator, density bucket, resolution, brand, display build, e.g.
	 * "maker+model+19+carrier+xhdpi+1280x720+brand+build".
	 */
	private final String DEVICE_DATA_STRING_FORMAT =  "%s"+STRING_SEPERATOR +"%s"+STRING_SEPERATOR +"%s"+STRING_SEPERATOR +"%s"+STRING_SEPERATOR+"%s"+STRING_SEPERATOR+"%s"+STRING_SEPERATOR+"%s"+STRING_SEPERATOR+"%s";
	
	/**
	 * These five references stay null until populateServiceRelatedRepositories runs at the start
	 * of sendGetAllChangesRequest.
	 */
	private ObjectsCache _objectsCache;
	private SharedPreffsManager _sharedPreffsManager;
	private NotificationsManager _notificationsManager;
	private BoardsManager _boardsManager;
	private UserManager _userManager;
	
	// This will be initialized from the welnonex service as soon as the controller is instantiated
	private WelnonexService _welnonexService;
	
	/**
	 * Keys compared exactly against the config entries of a response in
	 * saveConfigurationToObjectCache; entries with any other key are ignored.
	 */
	private final String CALLER_ID_Y_KEY = "callerid_y";
	private final String CALLER_ID_HEIGHT_KEY = "callerid_height";
	private final String CAMERA_COMPRESSION_KEY = "camera_compression";
	private final String CAMERA_MAX_WIDTH_KEY = "camera_maxwidth";
	private final String CAMERA_MAX_HEIGHT_KEY = "camera_maxheight";
	private final String INITIAL_RING_STATUS = "initial_ring_status";
	
	/**
	 * Set under _reentrantLock the first time a DEACTIVATE_USER error arrives and never cleared
	 * here, so later such errors skip the activity launch.
	 */
	private boolean _alreadyDeactivatedUser = false;
	private ReentrantLock _reentrantLock = new ReentrantLock();
	
	private final String LATEST_VERSION = "latest_version";

	public GetAllChangesController(WelnonexService service) {
		_welnonexService = service;
	}

	/**
	 * A non-null callback replaces _callbacks with a one-element list, while a null one keeps
	 * whatever list was there before. A null user reports an internal error to listeners and sends
	 * nothing. changeType must not be null, since its length sizes the request array.
	 */
	public void sendGetAllChangesRequest(IOnDataObjectReady callback, User user, WelnonexService.ChangeType[] changeType) {
		populateServiceRelatedRepositories();
		
		if (callback != null) {
			List<IOnDataObjectReady> getMetaDataControllerCallback = new ArrayList<IOnDataObjectReady>();
			getMetaDataControllerCallback.add(callback);
			_callbacks = getMetaDataControllerCallback;	
		}
		
		if (user == null) {
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
		} else {
			
		String primaryLang = Locale.getDefault().getLanguage();
		// Integer division drops partial hours: a +5:30 offset (19,800,000 ms) becomes 5, and
		// -3:30 becomes -3.
		int timeZoneOffset =  (int)(TimeZone.getDefault().getOffset(new Date().getTime()) / DateUtils.HOUR_IN_MILLIS);
		
		// Negative offsets already carry their minus sign, so "+" is added only for zero or more:
		// 5 gives "gmt+5", 0 gives "gmt+0", -3 gives "gmt-3".
		String timeZone = "gmt"+(((timeZoneOffset >= 0) ? "+": "") +timeZoneOffset);
		String clientVersionString = "";
		PackageManager packageManager = _welnonexService.getPackageManager();
		// If the package lookup fails, the exception is logged and the version is sent as an empty
		// string.
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(_welnonexService.getPackageName(), 0);
			clientVersionString = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			 Logger.catchAll(e);
		}
		int osversion = android.os.Build.VERSION.SDK_INT;
		
		TelephonyManager manager = (TelephonyManager) _welnonexService.getSystemService(Context.TELEPHONY_SERVICE);
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String deviceName = Build.DISPLAY;
		String brand = Build.BRAND;
		String operatorName = manager.getNetworkOperatorName();
		int displayDpi = _welnonexService.getResources().getDisplayMetrics().densityDpi;

		String resolutionString = "";
		// Only the four listed density constants get their own name; any other value, such as 480,
		// is sent as "ndpi".
		switch (displayDpi)
		{
		case DisplayMetrics.DENSITY_LOW:
			resolutionString = "ldpi";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			resolutionString = "mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			resolutionString = "hdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			resolutionString = "xhdpi";
			break;
		default:
			resolutionString = "ndpi";
			break;
		}
		
		WindowManager wm = (WindowManager) _welnonexService.getSystemService(_welnonexService.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Height comes before width, so a 720-wide, 1280-tall portrait screen gives "1280x720".
		String resolution = String.valueOf(height)+"x"+String.valueOf(width);

		String formatedDeviceDataString = String.format(DEVICE_DATA_STRING_FORMAT,manufacturer,model,osversion,operatorName,resolutionString,resolution, brand, deviceName);

		final GetAllConfigChangesToSend getAllConfigChangesToSend = new GetAllConfigChangesToSend();
		getAllConfigChangesToSend.locale = primaryLang;
		getAllConfigChangesToSend.timezone = timeZone;
		getAllConfigChangesToSend.clientversion = clientVersionString;
		getAllConfigChangesToSend.osversion = String.valueOf(osversion);
		getAllConfigChangesToSend.model = formatedDeviceDataString;

		// One entry per requested change, in the caller's order; infotype is the lowercased enum
		// name, e.g. BOARDS gives "boards".
		GetAllChangesToSendType changeRequest[] = new GetAllChangesToSendType[changeType.length];
		int i = 0;
		
		for (WelnonexService.ChangeType change : changeType) {
			GetAllChangesToSendType currChange = new GetAllChangesToSendType();
			currChange.infotype = change.name().toLowerCase(Locale.US);
			
			switch (change) {	
			case BOARDS:
				long boardLastUpdate = _boardsManager.getLastUpdateTime();
				currChange.lastupdate = boardLastUpdate;
				break;
			case CONFIG:
				// The CONFIG timestamp is read from shared preferences only when the service cache
				// exists; otherwise 0 is sent.
				if (_objectsCache != null) {
					long configLastUpdate = _welnonexService.sharedPreferences().getConfigLastUpdateTime();
					currChange.lastupdate = configLastUpdate;
				} else {
					currChange.lastupdate = 0;
				}
				break;
			case NOTIFS:
				long notifsLastUpdate = _notificationsManager.getLastUpdateTime();
				currChange.lastupdate = notifsLastUpdate;
				break;
			case USER:
				long userLastUpdate = _userManager.getLastUpdateTime();
				currChange.lastupdate = userLastUpdate;
			break;
			// An unmatched type is still added to the array, with its lastupdate left unset.
			default:
				Logger.log(Logger.LogLevel.WARNING, "Unknown change type requested in getAllChanges:"+change.name());
				break;
			}
			changeRequest[i++] = currChange;
		}	
		getAllConfigChangesToSend.changerequest = changeRequest;		
		final GetAllConfigChangesRequest getAllConfigChangesRequest = new GetAllConfigChangesRequest(user.devID, user.uid, user.devToken, getAllConfigChangesToSend);
		
		// Request type ALL_CONFIG_DATA travels with the request; dataReady rejects a reply whose
		// request data or type is missing.
		GetAllChangesRequestData requestData = new GetAllChangesRequestData(ControllerRequestData.RequestType.ALL_CONFIG_DATA, getAllConfigChangesToSend);
		
		RequestsQueue.sendAsynchPojoRequest(getAllConfigChangesRequest, this, requestData);
		}
	}
	
	@Override
	public void dataReady(Pojo dataObj, ControllerRequestData requestDataSent) {
		
		if (requestDataSent == null) {
			onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;
		}
		
		ControllerRequestData.RequestType requestTypeSent = requestDataSent.getRequestType();
		
		if (requestTypeSent == null) {
			onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			return;
		}
		
		if (dataObj != null) {
			if (_sharedPreffsManager != null) {
				if (!GetAllChangesResponse.class.isAssignableFrom(dataObj.getClass())) {
					onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
					return;
				}
				
				final GetAllChangesResponse response = (GetAllChangesResponse) dataObj;
				
				// Each section is optional; a missing section leaves that kind of local data as it
				// was. The config timestamp is saved before the individual settings.
				if (response.config != null) {				
					_welnonexService.sharedPreferences().saveConfigLastUpdateTime(response.config.lastupdate);				
					saveConfigurationToObjectCache(response);
				}
				
				if (response.notifs != null) {
					_notificationsManager.updateNotifications(response.notifs);
				}
				
				if (response.boards != null) {
					_boardsManager.updateBoardsListFromServer(response.boards);
				}
				
				if (response.user != null) {
					_userManager.updateUserDataFromServer(response.user);
				}

			} else {
				Logger.log(Logger.LogLevel.ERROR, "Shared Preferences not avaialble for updating of config parameters");
			}
			super.dataReady(dataObj);
		}
	}
	
	@Override
	public void onErrorResponse(ErrorData errorData) {
		if (errorData != null) {
			ErrorData.ErrorCode errorCode = errorData.getErrorCode();
			if (errorCode != null && errorCode.equals(ErrorData.ErrorCode.DEACTIVATE_USER)) {
				try {
					// The lock makes the check and set of _alreadyDeactivatedUser one step, so two
					// concurrent deactivate errors launch the activity only once.
					_reentrantLock.lock();
					if (!_alreadyDeactivatedUser) {
						_alreadyDeactivatedUser = true;
		
						Intent intentForceDeactivation = new Intent(WelnonexApplication.getApplication(), DeactivateOrForgetActivity.class);
						Bundle bundle = new Bundle();
						int code = 3;
		
						bundle.putInt("deactivate_or_forget_key", code);
						intentForceDeactivation.putExtras(bundle);
		
						// We need to add the flag NEW_TASK since the service is
						// the caller.
						intentForceDeactivation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						WelnonexApplication.getApplication().startActivity(intentForceDeactivation);
					}
				} finally {
					_reentrantLock.unlock();
				}
			}
		}

		notifyListenersOfErrorResponse(errorData);
	}
	
	/**
	 * Walks the returned entries, skipping null ones, and stores each recognised key. Values are
	 * parsed as integers, and a parse failure is logged for that entry only, so the remaining
	 * entries are still processed.
	 */
	private void saveConfigurationToObjectCache(GetAllChangesResponse response) {
		SharedPreffsManager sharedPreferences = _welnonexService.sharedPreferences();
		if (response.config.config != null) {
			for (int i = 0; i < response.config.config.length; i++) {
				GetAllConfigChangeResponseConfiguration currConfig = response.config.config[i];
				if (currConfig != null) {
					if (currConfig.key.equals(CALLER_ID_Y_KEY)) {
						try {
							int value = Integer.valueOf(currConfig.value);
							sharedPreferences.saveCallerIdY(value);
						} catch (Exception e) {
							Logger.e("Text", e, "CALLER_ID_Y_KEY");
						}
					} else if (currConfig.key.equals(CALLER_ID_HEIGHT_KEY)) {
						try {
							int value = Integer.valueOf(currConfig.value);
							sharedPreferences.saveCallerId_Height(value);
						} catch (Exception e) {
							Logger.e("Text", e, "CALLER_ID_HEIGHT_KEY");
						}
					}
					else if ( currConfig.key.equals(CAMERA_COMPRESSION_KEY)) {
						try {
							int value = Integer.valueOf(currConfig.value);
							sharedPreferences.saveCameraCompression(value);
						} catch (Exception e) {
							Logger.e("Text", e, "CAMERA_COMPRESSION_KEY");
						}
					} else if (currConfig.key.equals(CAMERA_MAX_WIDTH_KEY)) {
						try {
							int value = Integer.valueOf(currConfig.value);
							sharedPreferences.saveCameraMaxWidth(value);
						} catch (Exception e) {
							Logger.e("Text", e, "CAMERA_MAX_WIDTH_KEY");
						}
					} else if (currConfig.key.equals(CAMERA_MAX_HEIGHT_KEY)) {
						try {
							int value = Integer.valueOf(currConfig.value);
							sharedPreferences.saveCameraMaxHeight(value);
						} catch (Exception e) {
							Logger.e("Text", e, "CAMERA_MAX_HEIGHT_KEY");
						}
					} else if (currConfig.key.equals(LATEST_VERSION)) {
						try {
							// The value may hold two comma-separated versions: "120,95" yields
							// 120, or 95 when WelnonexApplication.isContactBox() is true; a single
							// value is used for both.
							String [] splitLatestVersion = currConfig.value.split(",");
							String latestVersionFromServer = splitLatestVersion[0];
							if (splitLatestVersion.length > 1 && WelnonexApplication.isContactBox()) {
								latestVersionFromServer = splitLatestVersion[1];
							}
							int value = Integer.valueOf(latestVersionFromServer);
							AppVersionsManager.getInstance().updateLatestVersion(value);
						} catch (Exception e) {
							Logger.e(e, "Failed to parse LATEST_VERSION");
						}

					} else if (currConfig.key.equals(INITIAL_RING_STATUS)) {
						try {
							int value = Integer.valueOf(currConfig.value);
							sharedPreferences.saveInitialRingStatus(value);
						} catch (Exception e) {
							Logger.e("Failed to store config", e, "INITIAL_RING_STATUS");
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Fetched anew on every request, so each request uses whatever instances the service currently
	 * holds.
	 */
	private void populateServiceRelatedRepositories() {
		 _objectsCache  = _welnonexService.cache();
		 _sharedPreffsManager = _welnonexService.sharedPreferences();
		 _notificationsManager = _welnonexService.notificationsManager();
		 _boardsManager = _welnonexService.boardsManager();
		 _userManager = _welnonexService.userManager();
	}

	/**
	 * Carries only the request type for dataReady's checks; the constructor taking a
	 * GetAllConfigChangesToSend passes just the type on.
	 */
	public static class GetAllChangesRequestData extends ControllerRequestData {
		public GetAllChangesRequestData(ControllerRequestData.RequestType requestType) {
			super(requestType);
		}
	
		public GetAllChangesRequestData(ControllerRequestData.RequestType requestType, GetAllConfigChangesToSend getAllConfigChangesToSend) {
			super(requestType);
		}
	}

}
