/*
 * Runs the app's server requests and local data work for the UI. Nearly every public method starts
 * a short-lived background thread and hands it a controller, the shared ObjectsCache or
 * OfflineDataManager, and the current user. onCreate builds the managers that the accessors hand
 * to clients bound through the binder. onStartCommand turns extras on start intents, set by the
 * static start helpers, into the same requests, and it also drives the caller-ID dialog from phone
 * state changes. Each thread reports its start and end to this service, which counts live threads
 * and stops itself once none remain, no activity is bound and no caller dialog is pending.
 */
package com.welnonex.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board;
import com.welnonex.board.BoardsManager;
import com.welnonex.board.Post;
import com.welnonex.board.media.MediaRepository;
import com.welnonex.cache.ObjectsCache;
import com.welnonex.caller.CallerIdDialog;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.ErrorData.ErrorCode;
import com.welnonex.communication.pojos.BoardSettings;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataToSend;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.communication.pojos.share.ShareOtherAllInvitees;
import com.welnonex.communication.pojos.share.ShareOtherInvitee;
import com.welnonex.communication.pojos.userupdate.UpdateUserInformationToSend;
import com.welnonex.communication.requests.GetRingImageRequest;
import com.welnonex.db.MySQLiteHelper;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.db.RingifyRepository;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.filesystem.FileProvider;
import com.welnonex.filesystem.FileSystemManager;
import com.welnonex.library.R;
import com.welnonex.logic.controllers.AddRingController;
import com.welnonex.logic.controllers.CreateChatController;
import com.welnonex.logic.controllers.DeactivationController;
import com.welnonex.logic.controllers.EntitiesUpdateController;
import com.welnonex.logic.controllers.GetAllChangesController;
import com.welnonex.logic.controllers.GetBoardInfoController;
import com.welnonex.logic.controllers.GetRingImageController;
import com.welnonex.logic.controllers.GetUserDetailsController;
import com.welnonex.logic.controllers.HandlePurchasedCreditController;
import com.welnonex.logic.controllers.InviteUsersController;
import com.welnonex.logic.controllers.LORController;
import com.welnonex.logic.controllers.RingUpdateController;
import com.welnonex.logic.controllers.RingifyController;
import com.welnonex.logic.controllers.RingsInfoController;
import com.welnonex.logic.controllers.SearchController;
import com.welnonex.logic.controllers.SendClientDetailsController;
import com.welnonex.logic.controllers.SendPostController;
import com.welnonex.logic.controllers.SendPostMediaController;
import com.welnonex.logic.controllers.SendPushTokenController;
import com.welnonex.logic.controllers.SendShareLinkByMailController;
import com.welnonex.logic.controllers.ShareCURController;
import com.welnonex.logic.controllers.StatisticsController;
import com.welnonex.logic.controllers.UpdateBoardSettingsController;
import com.welnonex.logic.controllers.UpdateUserInformationController;
import com.welnonex.logic.controllers.UserEmailVerificationController;
import com.welnonex.logic.controllers.UserReportController;
import com.welnonex.logic.controllers.ValidatePinController;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.managers.EntityUsersManager;
import com.welnonex.managers.ImageResourcesManager;
import com.welnonex.recents.RecentItem;
import com.welnonex.recents.RecentsManager;
import com.welnonex.ring.LorUpdateListener;
import com.welnonex.ring.Ring;
import com.welnonex.ring.RingContacts;
import com.welnonex.ring.RingContactsUpdateListener;
import com.welnonex.ring.RingsManager;
import com.welnonex.service.callbacks.ICategoryListener;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.service.callbacks.IOnPhoneContactReady;
import com.welnonex.service.callbacks.IOnRingifyReady;
import com.welnonex.service.callbacks.RingsRequestListener;
import com.welnonex.ui.activities.RecentsActivity;
import com.welnonex.user.UserManager;
import com.welnonex.utils.FeedbackModes;
import com.welnonex.utils.IntentsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the task listener of almost every thread it launches, so their start and finish
 * callbacks keep _threadsCount accurate. The service relies on that count to decide when it may
 * stop itself.
 */
public class WelnonexService extends Service implements IWelnonexTaskListener {

	private static final String SLC_TAG = "SERVICE";

	/**
	 * Used by sendGetAllChangesRequest whenever the caller passes null for the change types, so a
	 * null means all four ChangeType values are requested.
	 */
	private static ChangeType[] ALL_CHANGE_TYPES = new ChangeType[]{ChangeType.CONFIG, ChangeType.NOTIFS, ChangeType.BOARDS, ChangeType.USER};

	/**
	 * The categories of data a get-all-changes request can ask for. A caller can pass a subset to
	 * limit the request.
	 */
	public enum ChangeType
	{
		CONFIG, NOTIFS, BOARDS, USER
	}

	/**
	 * Non-null from a ringing call until the following idle state. threadFinishedRunning refuses
	 * to stop the service while it is set. Being static, it is shared by every instance of the
	 * service in the process, not tied to one instance.
	 */
	static CallerIdDialog _callerDialog = null;

	/**
	 * Created in onCreate, and its initOnBinding step runs again on every bind and rebind.
	 */
	private NotificationsManager _notificationsManager;
	
	/**
	 * Number of background threads currently running. The service stops itself
	 * when none are left and no activity is bound.
	 */
	private AtomicInteger _threadsCount;

	private static String THREADS_TAG = "THREADS";
	/**
	 * Holds only the most recent search. getContactsBySearch interrupts it if it is still alive
	 * before starting a new one.
	 */
	SearchThread _searchThread;
	/**
	 * Non-null while a report-sending thread is active. sendReportJobs starts no second sender
	 * until the thread's callback sets this back to null.
	 */
	SendUserReportsThread _sendUserReportsThread = null;

	/**
	 * The extra holds a board id as a long; onStartCommand treats 0, the default for a missing
	 * extra, as no board to update.
	 */
	private static final String UPDATE_BOARD_UPON_SERVICE_START = "updateBoard";
	/**
	 * Same scheme as the board key: a long chat id, where 0 means none.
	 */
	private static final String UPDATE_CHAT_UPON_SERVICE_START = "updateChat";

	private RingsManager _ringsManager;
	private BoardsManager _boardsManager;
	private RecentsManager _recentsManager;

	private ImageResourcesManager _imageResourcesManager;

	private FileSystemManager _fileSystemManager;

	private MediaRepository _mediaRepository;

	public static final String RINGS_SHARED_PREFFS_NAME = "Rings_Shared_Preffs";

	public static final String SHARED_PREFFS_IS_RING_PROCESSING = "ring_id_";

	private boolean _areThereAnyActivitiesBound = false;

	/**
	 * Listeners given to every LOR request thread. The register and unregister methods keep it
	 * free of nulls and duplicates.
	 */
	private List<IOnDataObjectReady> _ringInfoCallbacks = new ArrayList<IOnDataObjectReady>();
	private List<IOnDataObjectReady> _ringInfoUpdatesCallbacks = new ArrayList<IOnDataObjectReady>();

	private IBinder _welnonexBinder;

	private UserManager _userManager;

	private OfflineDataManager _offlineDataManager;

	/**
	 * One controller instance shared by every client-details thread.
	 */
	private SendClientDetailsController _sendClientDetailsController = new SendClientDetailsController();
	/**
	 * This same list object is passed to every client-details thread, and
	 * registerForSendClientDetailsCallBack and unregisterForSendClientDetailsCallBack add and
	 * remove its listeners.
	 */
	private List<IOnDataObjectReady> _sendClientDetailsCallbacks = new ArrayList<IOnDataObjectReady>();
	
	private UpdateUserInformationController _updateUserInformationController = new UpdateUserInformationController();
	
	/**
	 * Built in onCreate, not at its declaration, and shared by every LOR request and getLor
	 * thread.
	 */
	private LORController _lorController;
	
	/**
	 * This initializer runs when the service object is constructed, before onCreate has created
	 * any of the managers, so the controller receives a service whose managers are still null at
	 * that moment.
	 */
	private GetAllChangesController _getAllChangesController = new GetAllChangesController(this);
	
	private GetRingImageController _ringImageController = new GetRingImageController();
	
	/**
	 * Like the all-changes controller, it is built during object construction with this, before
	 * onCreate runs. Every ringify thread and the jobs master thread share it.
	 */
	private RingifyController _ringifyController = new RingifyController(this);
	
	/**
	 * At most one master thread at a time. It stays non-null while one runs, and the thread's
	 * finish listener in sendRingifyJobs sets it back to null.
	 */
	private RingifyJobsMasterThread _ringifyJobsMasterThread;

	private ObjectsCache _objectsCache;

	private SharedPreffsManager _sharedPreffsManager;

	/**
	 * The extra key for the phone number of a call state change. The call state travels under the
	 * key that follows, and the missed-call notification id comes after that.
	 */
	private static final String INTENT_EXTRA_CALLER_ID_NUMBER = "callerIDnumber";
	private static final String INTENT_EXTRA_CALL_STATUS = "callStatus";
	/**
	 * A fixed id, so each new missed-call notification replaces the previous one in the status bar
	 * instead of adding another.
	 */
	private static final int MISSED_CALL_NOTIFICATION_ID = 2;

	private static final String INTENT_EXTRA_SMS_CALLER_ID_NUMBER = "SMScallerIDnumber";

	
	private  EntityUsersManager _entityUsersManager;

	private SearchController _searchController = new SearchController();
	
	/**
	 * Starts the service with the sendLOR flag, so onStartCommand requests all changes, sends the
	 * LOR request and flushes pending ringify and report jobs.
	 */
	public static void startServiceForGenericNotification(Context context)
	{
		Intent sInt = new Intent(context,WelnonexService.class);
		sInt.putExtra(SEND_LOR_UPON_SERVICE_START, true);
		context.startService(sInt);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log(LogLevel.DEBUG, SLC_TAG, "onCreate");
		
		// A fresh counter for each service instance, so counts never carry over from a previously
		// destroyed instance.
		_threadsCount = new AtomicInteger(0);
		
		_welnonexBinder = new WelnonexBinder();

		_offlineDataManager = new OfflineDataManager(this);
		_objectsCache = new ObjectsCache(_offlineDataManager);
		_userManager = new UserManager(this);
		WelnonexApplication.setUser(getCurrentUser());
		// RingsManager is a process-wide singleton. If one already exists, it is kept with its
		// state and pointed at this new instance through setService instead of being rebuilt.
		_ringsManager = RingsManager.getInstance();
		if (_ringsManager == null) 
		{
			_ringsManager = new RingsManager(this);
		}
		else
		{
			_ringsManager.setService(this);
		}
		_lorController = new LORController(this);

		_sharedPreffsManager = new SharedPreffsManager(this);
		_imageResourcesManager = new ImageResourcesManager(this,true,false,false,true);
		_fileSystemManager = new FileSystemManager(this,true,false,false,true);
		_mediaRepository = new MediaRepository(this);
		_notificationsManager = new NotificationsManager(this);
		_boardsManager = new BoardsManager(this);
		_entityUsersManager = new EntityUsersManager(this);
		_recentsManager = new RecentsManager(this);

	}

	/**
	 * Called from both onBind and onRebind, so the notifications manager is re-initialised each
	 * time a client binds.
	 */
	private void initComponentsWhenBinding()
	{
		_notificationsManager.initOnBinding();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Logger.log(LogLevel.DEBUG, SLC_TAG, "onStartCommand " + IntentsUtil.dumpIntentExtras(intent));

		// A null intent or one without extras does nothing, and the method still returns
		// START_STICKY.
		if (intent == null || intent.getExtras() == null)
		{
			// onStartCommand can be called with null, just ignore it
		}
		else
		{
			// The FAKE extra only marks a start that keeps the service started; nothing to do for it
			intent.getStringExtra(FAKE_SERVICE_START);
			
			// The push token is forwarded to the server. The result is only logged, and nobody
			// outside is notified.
			String pushToken = intent.getStringExtra(PUSH_TOKEN);
			if(pushToken != null)
			{
				sendPushToken(pushToken, new IOnDataObjectReady()
				{	

					@Override
					public void onErrorResponse(ErrorData errorType)
					{
						Logger.log(Logger.LogLevel.ERROR, "Registration send error");
					}

					@Override
					public void onDataObjectReady(Pojo dataObject)
					{
						Logger.log(Logger.LogLevel.DEBUG, "Registration sent OK");
					}

				});
			}

			// Requests all change types with no listener, then the LOR, then starts any stored
			// ringify and report jobs.
			boolean sendLOR = intent.getBooleanExtra(SEND_LOR_UPON_SERVICE_START, false);
			if(sendLOR)
			{
				Logger.log(Logger.LogLevel.DEBUG, "WelnonexService: onStartCommand - with LOR");
				sendGetAllChangesRequest(null, null);
				sendGetLORRequest();
				sendPendingJobs();
			}
			
			// For example, an intent built by startServiceForBoardUpdate(ctx, 42) yields 42 here,
			// and the RING board with id 42 is fetched with no callback. An intent without this
			// extra yields 0 and is skipped.
			long boardToUpdate = intent.getLongExtra(UPDATE_BOARD_UPON_SERVICE_START, 0);
			if(boardToUpdate != 0)
			{
				Logger.log(LogLevel.DEBUG, "WelnonexService: onStartCommand - with Ring board to get");

				// Whatever _boardsManager.getBoard returns is passed to GetBoardInfoThread
				// unchanged.
				getBoardInfo(_boardsManager.getBoard(Board.BoardType.RING, boardToUpdate), null);
				sendPendingJobs();
				
			}		
			
			// Same as the board branch, but the id is looked up as a CHAT board.
			long chatToUpdate = intent.getLongExtra(UPDATE_CHAT_UPON_SERVICE_START, 0);
			if(chatToUpdate != 0)
			{
				Logger.log(LogLevel.DEBUG, "WelnonexService: onStartCommand - with chat to get");
				getBoardInfo(_boardsManager.getBoard(Board.BoardType.CHAT, chatToUpdate), null);
				sendPendingJobs();
			}

			// The call state defaults to 0 when missing, and 0 is the value of
			// TelephonyManager.CALL_STATE_IDLE, so a number sent without a state is treated as the
			// call ending.
			String phoneNumber = intent.getStringExtra(INTENT_EXTRA_CALLER_ID_NUMBER);
			if (phoneNumber != null)
			{
				Logger.log(LogLevel.DEBUG, "WelnonexService: onStartCommand - with caller ID, number=" + phoneNumber);
				int callStatus = intent.getIntExtra(INTENT_EXTRA_CALL_STATUS, 0);
				handleCallStateChange(phoneNumber, callStatus);
				sendPendingJobs();
			}
			// An incoming SMS number is passed to logIncomingSMS, which runs the SMS caller-ID
			// thread.
			String smsPhoneNumber = intent.getStringExtra(INTENT_EXTRA_SMS_CALLER_ID_NUMBER);
			if (smsPhoneNumber != null)
			{
				Logger.log(LogLevel.DEBUG, "WelnonexService: onStartCommand - with SMS caller ID");
				logIncomingSMS(smsPhoneNumber);
				sendPendingJobs();
			}
			
			// Closing the stats session also uploads the stats file; see closeStatsSession.
			boolean closeStatsSesison = intent.getBooleanExtra(CLOSE_STATS_SESSION, false);
			if(closeStatsSesison)
			{
				closeStatsSession("Other");
			}
		}

		Logger.log(LogLevel.DEBUG, SLC_TAG, "onStartCommand done");
		
		return START_STICKY;
	}
	
	/**
	 * Safe to call from several branches of one intent. Both methods return early while their
	 * master or sender thread field is set, so each starts at most one thread. The ringify master
	 * thread gets no listener here.
	 */
	private void sendPendingJobs()
	{
		sendRingifyJobs(null);
		sendReportJobs();
	}

	@Override
	public IBinder onBind(Intent intent) {
		_areThereAnyActivitiesBound = true;
		Logger.log(LogLevel.DEBUG, SLC_TAG, "onBind");
		
		if(WelnonexApplication.isUserRegistered()) {
			sendGetLORRequest();
			sendGetAllChangesRequest(null, null);
		}
		initComponentsWhenBinding();
		startServiceToKeepAsStarted();

		return _welnonexBinder;
	}

	@Override
	public void onDestroy() {
		Logger.log(LogLevel.DEBUG, SLC_TAG, "onDestroy");
		
		try
		{
			if (_offlineDataManager!=null){
				_offlineDataManager.close();
			}
		}
		catch (Exception e)
		{
			Logger.w(e,"Error closing offline data manager (Maybe its already closed?). This is not critical since the service is already dead.");
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log(LogLevel.DEBUG, SLC_TAG, "onUnbind");

		_areThereAnyActivitiesBound = false;
		closeStatsSession("Close App By Back");
		
		int numberOfThreadsAlive = _threadsCount.get();

		if (numberOfThreadsAlive <= 0 && !_areThereAnyActivitiesBound)
		{
			Logger.log(LogLevel.DEBUG, "WelnonexService: onUnbind: No more alive threads. Closing service. Thread name: " + (Thread.currentThread().getName()));
			Logger.log(LogLevel.DEBUG, "WelnonexService: STOPPING MYSELF");
			Logger.log(LogLevel.DEBUG, SLC_TAG, "onUnbind Stopping");
			stopSelf();
		}
		else
		{
			Logger.log(LogLevel.DEBUG, "WelnonexService: onUnbind - numberOfThreadsAlive=" + numberOfThreadsAlive + " not killing myself");
		}

		// Return true means we support rebinding
		return true;
	}
	
	/**
	 * Logs the session end with the given reason, then starts a statistics thread that uploads the
	 * Stat.txt file for the current user with no callback.
	 */
	public void closeStatsSession(String reason)
	{
		Stats.logSessionEnd(reason);
		sendStatisticsToServer(getApplicationContext(), new String[]{"Stat.txt"}, null, getCurrentUser());
	}

	@Override
	public void onRebind(Intent intent) {
		_areThereAnyActivitiesBound = true;
		Logger.log(LogLevel.DEBUG, SLC_TAG, "onRebind");
		initComponentsWhenBinding();
		if(WelnonexApplication.isUserRegistered()) {
			sendGetLORRequest();
			sendGetAllChangesRequest(null, null);
		}
		startServiceToKeepAsStarted();
	}

	/**
	 * Calls stopSelf whatever the thread count and bound state. Android destroys the service only
	 * after any bound clients have unbound.
	 */
	public void forceStop() {
		if (_areThereAnyActivitiesBound) {

		}
		Logger.log(LogLevel.DEBUG, SLC_TAG, "WelnonexService: STOPPING MYSELF");
		Logger.log(LogLevel.DEBUG, SLC_TAG, "forceStop");
		stopSelf();
		Logger.log(LogLevel.DEBUG, SLC_TAG, "After forceStop");
	}

	/**
	 * The user is read at call time, and the thread receives the shared _ringInfoCallbacks list,
	 * so the listeners registered through registerForRingInfoCallBack are the ones given the LOR
	 * result.
	 */
	public void sendGetLORRequest() {
		SendLORRequestThread getLorThread = new SendLORRequestThread(getCurrentUser(), _lorController, _ringInfoCallbacks);
		getLorThread.setListener(this);
		getLorThread.start();
	}

	/**
	 * Ignores null and any listener that is already registered, so each listener appears at most
	 * once.
	 */
	public void registerForRingInfoCallBack(IOnDataObjectReady onRingInfoCallBack) {
		if ((onRingInfoCallBack != null) && (!_ringInfoCallbacks.contains(onRingInfoCallBack))) 
		{
			_ringInfoCallbacks.add(onRingInfoCallBack);
		}
	}

	public void unregisterForRingInfoCallBack(IOnDataObjectReady onRingInfoCallBack) {
		if(onRingInfoCallBack != null)
		{
			_ringInfoCallbacks.remove(onRingInfoCallBack);
		}
	}
	
	/**
	 * Runs the categories-list query off the calling thread, with a new RingsInfoController over
	 * the shared objects cache. The listener receives the result.
	 */
	private class GetRingCategoriesListThread extends WelnonexBackgroundTask{
		int _ringId;
		ICategoryListener _listener;
		
		public GetRingCategoriesListThread(int ringId, ICategoryListener listener)
		{
			setThreadName("GetRingCategoriesListThread");
			_listener = listener;			
			_ringId = ringId;
		}

		@Override
		public void doRun() {
			// A new controller for each run, while the cache beneath it is shared by all of them.
			new RingsInfoController(_objectsCache).getRingCategoriesList(_ringId,_listener);
		}	
	}
	
	
	public void getRingCategories(int ringId, ICategoryListener listener) {
		GetRingCategoriesListThread getRingCategoriesListThread = new GetRingCategoriesListThread(ringId,listener);
		getRingCategoriesListThread.setListener(this);
		getRingCategoriesListThread.start();
		
	}
	
	/**
	 * Same pattern as GetRingCategoriesListThread, but it asks for the categories map of the ring.
	 */
	private class GetCategoriesMapForRingThread extends WelnonexBackgroundTask{
	
		private ICategoryListener _listener;
		private int _ringId;

		public GetCategoriesMapForRingThread(int ringId, ICategoryListener listener)
		{	
			setThreadName("GetCategoriesMapForRingThread");
			_listener = listener;
			_ringId = ringId;
		}

		@Override
		public void doRun() {
			new RingsInfoController(_objectsCache).getCategoriesMapForRing(_ringId,_listener);
		}	
	}
	
	
	public void getCategoriesMapForRing(int ringId, ICategoryListener listener) {
		GetCategoriesMapForRingThread getCategoriesMapForRingThread = new GetCategoriesMapForRingThread(ringId, listener);
		getCategoriesMapForRingThread.setListener(this);
		getCategoriesMapForRingThread.start();
	}
	
	/**
	 * Issues the same request as getCategoriesMapForRing with a null listener, so there is no one
	 * to receive the result.
	 */
	public void prepareCategoriesMapForRing(int ringId) {
		getCategoriesMapForRing(ringId, null);
	}
	
	/**
	 * Unlike registerForRingInfoCallBack, this adds the listener with no null or duplicate check.
	 */
	public void registerForRingInfoUpdateCallBack(IOnDataObjectReady onRingInfoUpdatedCallBack) {
		_ringInfoUpdatesCallbacks.add(onRingInfoUpdatedCallBack);
	}

	/**
	 * Each ring update request gets its own RingUpdateController and captures the current user at
	 * call time. The ring id is passed as a string.
	 */
	public void sendDeleteRingRequest(String ringId, IOnDataObjectReady listener) {
		DeleteRingThread deleteRingThread = new DeleteRingThread(ringId, listener, new RingUpdateController(this),
				_objectsCache, getCurrentUser());
		deleteRingThread.setListener(this);
		deleteRingThread.start();
	}

	/**
	 * Sends the ring's public and private names, notes and status together in one update thread.
	 */
	public void sendUpdateRingRequest(
			String ringId, String publicName, String privateName, String notes, String status, IOnDataObjectReady listener) {
		UpdateRingThread updateRingThread = new UpdateRingThread(ringId, publicName, privateName, notes, status, new RingUpdateController(this),
				_objectsCache, listener,getCurrentUser());
		updateRingThread.setListener(this);
		updateRingThread.start();
	}

	/**
	 * The edit and share permissions are passed as ints, unchanged, to the update thread.
	 */
	public void sendUpdateRingSettingsRequest(String ringId, int ringEditPermission, int ringSharePermission, IOnDataObjectReady listener) {
		UpdateRingSettingsThread updateRingSettingsThread = new UpdateRingSettingsThread(ringId, ringEditPermission, ringSharePermission, new RingUpdateController(this),
				_objectsCache, listener, getCurrentUser());
		updateRingSettingsThread.setListener(this);
		updateRingSettingsThread.start();
	}

	public void sendUpdateRingRemoveUser(String ringId, long userId, IOnDataObjectReady listener) {
		UpdateRingRemoveUserThread updateRingRemoveUserThread = new UpdateRingRemoveUserThread(ringId, userId, new RingUpdateController(this),
				_objectsCache, listener, getCurrentUser());
		updateRingRemoveUserThread.setListener(this);
		updateRingRemoveUserThread.start();
	}	
	
	/**
	 * The thread gets two listeners: the caller's, then an internal one. On success the internal
	 * one requests the LOR and all changes and refreshes WelnonexApplication's user; on error it
	 * does nothing. The user handed to the thread is the one current before validation.
	 */
	public void sendValidatePinRequest(String pin, String email,
			IOnDataObjectReady onValidatePinCallBack) {
		List<IOnDataObjectReady> validatePinCallbacks = new ArrayList<IOnDataObjectReady>();
		validatePinCallbacks.add(onValidatePinCallBack);
		IOnDataObjectReady serviceOnDataObjectReady = new IOnDataObjectReady() {
			
			@Override
			public void onErrorResponse(ErrorData errorType) {
				return;				
			}
			
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				sendGetLORRequest();
				sendGetAllChangesRequest(null, null);
				WelnonexApplication.setUser(getCurrentUser());
			}
		};
		validatePinCallbacks.add(serviceOnDataObjectReady);
		
		ValidatePinThread validatePinThread = new ValidatePinThread(getCurrentUser(),new ValidatePinController(), pin, email, validatePinCallbacks, _offlineDataManager);
		validatePinThread.setListener(this);
		validatePinThread.start();
	}

	/**
	 * Results reach only the listeners in _sendClientDetailsCallbacks, so callers must register
	 * before calling.
	 */
	public void sendClientDetailsRequest(String countryCode, String phoneNumber, String uniqueId,
			String ostype, String osver, String email) {
		SendClientDetailsThread sendClientDetailsThread = new SendClientDetailsThread(
				countryCode, phoneNumber, uniqueId, ostype, osver, email, _sendClientDetailsController, _sendClientDetailsCallbacks, _offlineDataManager);
		sendClientDetailsThread.setListener(this);
		sendClientDetailsThread.start();
	}
	
	/**
	 * Skips a listener that is already in the list.
	 */
	public void registerForSendClientDetailsCallBack(IOnDataObjectReady onSendClientDetailsCallBack) {
		if (!_sendClientDetailsCallbacks.contains(onSendClientDetailsCallBack)) {
			_sendClientDetailsCallbacks.add(onSendClientDetailsCallBack);
		}
	}

	public void unregisterForSendClientDetailsCallBack(IOnDataObjectReady onSendClientDetailsCallBack) {
		if (onSendClientDetailsCallBack != null) {
			_sendClientDetailsCallbacks.remove(onSendClientDetailsCallBack);
		} 
	}
	
	/**
	 * Wraps the single listener in a fixed-size list, because the thread takes a list of
	 * listeners.
	 */
	public void sendUpdateUserInformationRequest(UpdateUserInformationToSend updateUserInformation, IOnDataObjectReady updateDoneListener)
	{
		UpdateUserInformationThread updateUserInformationThread = new UpdateUserInformationThread(
				this.getCurrentUser(), updateUserInformation, _updateUserInformationController, _offlineDataManager, Arrays.asList(updateDoneListener));
		updateUserInformationThread.setListener(this);
		updateUserInformationThread.start();
	}

	
	/**
	 * Runs synchronously on the caller's thread with a new EntitiesUpdateController; no thread or
	 * counter is involved.
	 */
	public RingEntryContact copyRec(RingEntryContact recToCopy) {
		return new EntitiesUpdateController().copyRec(recToCopy);
	}
	
	/**
	 * Like the other Rec and ring-entry requests below, this uses a new EntitiesUpdateController,
	 * the shared cache and the user current at call time.
	 */
	public void sendDeleteRecRequest(String recId, RingEntry containingRingEntry, IOnDataObjectReady listener){
		DeleteRecThread deleteThread = new DeleteRecThread(recId, containingRingEntry, listener, new EntitiesUpdateController(), _objectsCache, getCurrentUser());
		deleteThread.setListener(this);
		deleteThread.start();
	}
	
	public void sendUpdateRecRequest(RingEntryContact oldRec, RingEntryContact updatedRec, IOnDataObjectReady listener){
		UpdateRecThread updateRecThread = new UpdateRecThread(oldRec, updatedRec, listener, new EntitiesUpdateController(), _objectsCache,getCurrentUser());
		updateRecThread.setListener(this);
		updateRecThread.start();
	}
	
	public void sendAddRecToRingEntryRequest(String ringEntryId, RingEntryContact recToAdd, IOnDataObjectReady listener){
		AddRecThread addRecThread = new AddRecThread(ringEntryId, recToAdd, listener, new EntitiesUpdateController(), _objectsCache, getCurrentUser());
		addRecThread.setListener(this);
		addRecThread.start();
	}
	
	/**
	 * oldRecsToUpdate and updatedRecs are parallel arrays, where index i pairs an old Rec with its
	 * updated form, as sendUpdateRingEntryRequestMap arranges them.
	 */
	public void sendUpdateRingEntryRequest(String ringEntryId, RingEntryContact[] recsToAdd, String[] recsIdsToDelete,
			RingEntryContact[] oldRecsToUpdate, RingEntryContact[] updatedRecs, boolean hasOldRecsUnchanged, IOnDataObjectReady listener){
		UpdateRingEntryThread updateRingEntryThread = new UpdateRingEntryThread(ringEntryId, recsToAdd, recsIdsToDelete,
				oldRecsToUpdate, updatedRecs, hasOldRecsUnchanged, listener, new EntitiesUpdateController(),
				_objectsCache, getCurrentUser());
		updateRingEntryThread.setListener(this);
		updateRingEntryThread.start();
	}
	
	/**
	 * Turns a map of old Recs, keyed by the string form of their ids, into an array aligned with
	 * updatedRecs, then delegates. For example, map {"7": a, "9": b} with updatedRecs [rec 9, rec
	 * 7] gives [b, a]. Any mismatch reports INVALID_GENERAL_INTERNAL_ERROR to the listener, when
	 * there is one, and sends nothing. oldRecsToUpdate itself must not be null, since keySet is
	 * called on it first.
	 */
	public void sendUpdateRingEntryRequestMap(String ringEntryId, RingEntryContact[] recsToAdd, String[] recsIdsToDelete,
			HashMap<String,RingEntryContact> oldRecsToUpdate, RingEntryContact[] updatedRecs, boolean hasOldRecsUnchanged, IOnDataObjectReady listener){
		
		Set<String> keysInOldRecs = oldRecsToUpdate.keySet();
		// An empty map sends no Rec updates at all, and any updatedRecs are dropped by passing
		// null for both arrays.
		if((updatedRecs == null && keysInOldRecs == null) || keysInOldRecs.size() == 0){
			this.sendUpdateRingEntryRequest(ringEntryId, recsToAdd, recsIdsToDelete, null, null, hasOldRecsUnchanged, listener);
		}
		else{
			if(keysInOldRecs != null && keysInOldRecs.size() != 0){
				// A non-empty map with no updated Recs cannot be paired, so it is rejected.
				if(updatedRecs == null){
					if(listener != null) {
						listener.onErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
					}
					return;
				}
				// The counts must match exactly. For example, three map entries and two updated
				// Recs are rejected.
				if(updatedRecs.length == oldRecsToUpdate.size())
				{
	
					RingEntryContact[] oldRecsArranged = new RingEntryContact[updatedRecs.length];
					for(int i=0; i<updatedRecs.length; i++){
						RingEntryContact updatedRec = updatedRecs[i];
						if(updatedRec == null){
							if(listener != null) {
								listener.onErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
							}
							return;
						}
						// The lookup uses String.valueOf(id), so map keys must be the plain
						// decimal id. For example, id 7 must be keyed as "7".
						RingEntryContact matchingOldRec = oldRecsToUpdate.get(String.valueOf(updatedRec.id));
						if(matchingOldRec == null){
							if(listener != null) {
								listener.onErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
							}
							return;
						}
						oldRecsArranged[i] = matchingOldRec;
					}
	
					this.sendUpdateRingEntryRequest(ringEntryId, recsToAdd, recsIdsToDelete, oldRecsArranged, updatedRecs, hasOldRecsUnchanged, listener);
				}
				else{
					if(listener != null) {
						listener.onErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
					}
				}
			}else{
				if(listener != null) {
					listener.onErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
				}
			}
		}
	}
	
	public void sendDeleteRingEntryRequest(String ringEntryId, IOnDataObjectReady listener) {
		DeleteRingEntryThread deleteRecThread = new DeleteRingEntryThread(ringEntryId, listener, new EntitiesUpdateController(), _objectsCache, getCurrentUser());
		deleteRecThread.setListener(this);
		deleteRecThread.start();
	}
	
	public void sendAddRingEntryRequest(String ringId, RingEntry[] ringEntryToAdd, IOnDataObjectReady listener) {
		AddRingEntryThread addRingEntryThread = new AddRingEntryThread(ringId, ringEntryToAdd, listener, new EntitiesUpdateController(), _objectsCache, getCurrentUser());
		addRingEntryThread.setListener(this);
		addRingEntryThread.start();
	}
	
	public void sendAddContactsFromOtherRingsRequest(String ringId, ContactsFromRings contactsToAdd, IOnDataObjectReady listener) {
		AddContactsFromOtherRingsThread thread = new AddContactsFromOtherRingsThread(ringId, contactsToAdd, listener, new EntitiesUpdateController(), _objectsCache, getCurrentUser()); 
		thread.setListener(this);
		thread.start();
	}
	
	
	/**
	 * Passing null for changeTypes requests all four types. The listener can be null, as
	 * onStartCommand and onBind pass it.
	 */
	public void sendGetAllChangesRequest(IOnDataObjectReady listener,ChangeType[] changeTypes)
	{
		ChangeType[] types = changeTypes == null ? ALL_CHANGE_TYPES : changeTypes;
		GetAllConfigThread getAllConfigThread = new GetAllConfigThread(listener,this._getAllChangesController, this.getCurrentUser(),types);
		getAllConfigThread.setListener(this);
		getAllConfigThread.start();
	}

	/**
	 * Fetches the ring image from the server and is the only image method given the current user.
	 * The two cache variants below do not take one.
	 */
	public void sendGetRingImageRequest(int ringId, int imageIndex, GetRingImageRequest.ImageSize imageSize, RingsRequestListener listener) {
		SendRingImageRequestThread sendRingImageThread = new SendRingImageRequestThread(ringId, imageIndex, imageSize,
				_ringImageController, listener, _imageResourcesManager, this.getCurrentUser());		
		sendRingImageThread.setListener(this);	
		sendRingImageThread.start();	
	}

	/**
	 * Reads the image through the image resources manager's cache, using the same ring id, index
	 * and size as the server request.
	 */
	public void getRingImageFromCache(int ringId, int imageIndex, GetRingImageRequest.ImageSize imageSize, RingsRequestListener listener) {
		GetRingImageThread getRingImageThread = new GetRingImageThread(ringId, imageIndex, imageSize,
				_ringImageController, listener, _imageResourcesManager);		
		getRingImageThread.setListener(this);	
		getRingImageThread.start();	
	}

	/**
	 * Like getRingImageFromCache, but the listener receives a path to the cached image.
	 */
	public void getRingImagePathFromCache(int ringId, int imageIndex, GetRingImageRequest.ImageSize imageSize, RingsRequestListener listener) {
		GetImagePathThread getRingImagePathThread = new GetImagePathThread(ringId, imageIndex, imageSize,
				_ringImageController, listener, _imageResourcesManager);		
		getRingImagePathThread.setListener(this);	
		getRingImagePathThread.start();	
	}
	
	
	/**
	 * Persists the job in RingifyRepository first, then makes sure the master thread runs. The
	 * listener must not be null. onMetaDataReady fires once the job is stored and the sender has
	 * been started, not when upload finishes. A failed store reports
	 * INVALID_GENERAL_INTERNAL_ERROR with a localized message.
	 */
	public void addRingifyJob(RingifySetMetaDataToSend ringifySetMetaDataToSend,
			String[] bitmapsPathsInInternalMemoryToUpload, IOnRingifyReady listener)
	{
		Logger.log(Logger.LogLevel.INFO,	"Got a new Ringify request (" + ringifySetMetaDataToSend.title + ")");
		
		if(ringifySetMetaDataToSend != null)
		{
			// Make sure notes is never null.
			if(ringifySetMetaDataToSend.notes == null)
			{
				ringifySetMetaDataToSend.notes = "";
			}
		}
			
		Logger.log(Logger.LogLevel.INFO,	"Adding new ringify job");
		
		RingifyRepository rep = new RingifyRepository(this.getApplicationContext());
		boolean result = rep.addRingifyJob(ringifySetMetaDataToSend, bitmapsPathsInInternalMemoryToUpload);
		if(result)
		{
			Logger.log(Logger.LogLevel.INFO, "Successfully added the new Ringify job");
			sendRingifyJobs(listener);
			listener.onMetaDataReady();
		}
		else
		{
			Logger.e(null, "ERROR! Failed to add ringify job to the repository");
			listener.onErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR, getString(R.string.unknown_error_while_trying_to_ringify)));
		}
		
	}

	
	/**
	 * Starts the jobs master thread only when none is recorded. Otherwise it does nothing, and the
	 * listener passed in is not attached to the thread that is already running.
	 */
	private void sendRingifyJobs(final IOnRingifyReady listener)
	{

		Logger.log(Logger.LogLevel.INFO,	"Send Rigify Jobs called");
		
		IWelnonexTaskListener ringifyListener = new IWelnonexTaskListener()
		{
			@Override
			public void threadFinishedRunning(Thread thread)
			{
				// Clears the field so the next call can start a fresh master thread, and forwards
				// the finish event so the service's thread count stays balanced.
				synchronized (_ringifyJobsMasterThread)
				{
					_ringifyJobsMasterThread = null;
					WelnonexService.this.threadFinishedRunning(thread);
				}
			}

			@Override
			public void threadStartedRunning(Thread thread)
			{
				// The start is forwarded too, so the master thread counts like any other thread.
				WelnonexService.this.threadStartedRunning(thread);
			}
		};

		if (_ringifyJobsMasterThread != null)
		{
			Logger.log(LogLevel.INFO,
						"Already have a ringify jobs master thread running. No need to run another one.");
		}
		else
		{
			_ringifyJobsMasterThread  = new RingifyJobsMasterThread(this, _ringifyController, _objectsCache, listener,getCurrentUser());
			Logger.log(LogLevel.INFO,  "About to start Ringify job master thread");
			_ringifyJobsMasterThread.setListener(ringifyListener);
			_ringifyJobsMasterThread.start();
		}
		
	}

	/**
	 * Unlike addRingifyJob, this runs a single RingifyThread at once, with JPEG compression and no
	 * bitmap paths, and stores nothing in the repository.
	 */
	public void ringify(RingifySetMetaDataToSend ringifySetMetaDataToSend, IOnRingifyReady listener)
	{
		
		if(ringifySetMetaDataToSend != null)
		{
			// Make sure notes is never null.
			if(ringifySetMetaDataToSend.notes == null)
			{
				ringifySetMetaDataToSend.notes = "";
			}
		}
		
		RingifyThread ringifyThread = new RingifyThread(ringifySetMetaDataToSend, null, Bitmap.CompressFormat.JPEG ,_ringifyController,_objectsCache, listener,getCurrentUser());

		ringifyThread.setListener(this);		
		ringifyThread.start();
	}

	public void ringifyInstructionsRequest(String email, IOnDataObjectReady listener) {
		RingifyInstructionsThread ringifyInstructionsThread = new RingifyInstructionsThread(email,_ringifyController,listener, getCurrentUser());
		ringifyInstructionsThread.setListener(this);	
		ringifyInstructionsThread.start();
	}

	/**
	 * Interrupting the previous search only asks it to stop; the old thread object is replaced
	 * right away. The search identifier is handed to the new thread together with the listener.
	 */
	public void getContactsBySearch(String searchData, SearchController.OnSearchReady listener,long searchIdentifier) {
		if(_searchThread != null && _searchThread.isAlive()) {
			_searchThread.interrupt();
		}
		_searchThread = new SearchThread(searchData,_offlineDataManager,listener,searchIdentifier,_searchController);
		_searchThread.setListener(this);
		_searchThread.start();

	}
	/**
	 * Runs synchronously on the caller's thread with a new SearchController. Any exception is
	 * logged and becomes a null result.
	 */
	public RingEntry getRingEntryByContactId(String contactID){
		RingEntry result;
		try
		{
			SearchController searchController = new SearchController();
			result = searchController.getRingEntryByContactId(contactID,_offlineDataManager);
		}
		catch (Exception e)
		{
			Logger.e(e,"Exception: WelnonexService: getRingEntryByContactId");
			result = null;
		}
		return result;
	}

	/**
	 * Fetches a ring entry by its int id through a new RingsInfoController over the shared cache,
	 * off the calling thread.
	 */
	private class GetRingEntryThread extends WelnonexBackgroundTask
	{
		private IOnDataObjectReady _listener;
		private int _ringEntryId;

		public GetRingEntryThread(int ringEntryId,
														 IOnDataObjectReady listener)
		{
			_listener = listener;
			_ringEntryId = ringEntryId;
			setThreadName("GetRingEntryThread");
		}

		@Override
		public void doRun()
		{
			new RingsInfoController(_objectsCache).getRingEntry(_ringEntryId, _listener);
		}
	}

	/**
	 * Before fetching, polls the RingsManager's ring once a second until it stops loading. The
	 * thread stays counted while it waits, which keeps the service alive.
	 */
	private class GetRingThread extends WelnonexBackgroundTask
	{
		private IOnDataObjectReady _listener;
		private String _ringId;

		public GetRingThread(String ringId,
												 IOnDataObjectReady listener)
		{
			_listener = listener;
			_ringId = ringId;
			setThreadName("GetRingThread");
		}

		@Override
		public void doRun()
		{
			RingsManager ringsManager = WelnonexService.this._ringsManager;
			// _ringId must be a decimal integer string such as "12", or Integer.parseInt throws.
			Ring ring = ringsManager.getRing(Integer.parseInt(_ringId));
			boolean isRingProcessing = ring.isLoading();
			
			// Wait until the ring has finished loading
			while(isRingProcessing) {
				try {
					Thread.sleep(1000);
					isRingProcessing = ring.isLoading();
				} catch (InterruptedException e) {
					Logger.catchAll(e);
				}
			}
			new RingsInfoController(_objectsCache).getRing(_ringId, _listener);
		}
	}
	
	/**
	 * Queries the LOR controller with a LorUpdateListener, unlike SendLORRequestThread, which
	 * posts the request with the shared ring-info callbacks.
	 */
	private class GetLorThread extends WelnonexBackgroundTask{
		LorUpdateListener _listener;
		
		public GetLorThread(LorUpdateListener listener)
		{
			setThreadName("GetLorThread");
			_listener = listener;
		}

		@Override
		public void doRun() {
			_lorController.getLor(_listener);
		}
	}
	
	private class GetRingEntryContactThread extends WelnonexBackgroundTask{
		private IOnDataObjectReady _listener;	
		private String  _recId;
		
		public GetRingEntryContactThread(String recId, IOnDataObjectReady listener)
		{
			_listener = listener;
			_recId = recId;
			setThreadName("GetRingEntryContactThread");
		}

		@Override
		public void doRun() {
			new EntitiesUpdateController().getRingEntryContact(_recId, _listener, _offlineDataManager);
		}
	}

	
	private class GetContactsByPhoneNumberThread extends WelnonexBackgroundTask{

		/**
		 * Its own field shadows the service's _offlineDataManager and is set from the constructor
		 * argument.
		 */
		OfflineDataManager _offlineDataManager;
		private IOnPhoneContactReady _listener;
		private String _number;	
	
		
		public  GetContactsByPhoneNumberThread(String number, IOnPhoneContactReady listener, OfflineDataManager offlineDataManager)
		{
			setThreadName("GetContactsByPhoneNumberThread");
			_number = number;
			_offlineDataManager = offlineDataManager;
			_listener = listener;
		}
			

		@Override
		public void doRun()
		{
			new GetUserDetailsController().getContactByPhoneNumber(_number, _listener, _offlineDataManager);
		}
		
	}
	
	/**
	 * Synchronous, on the caller's thread, through a new RingsInfoController over the shared
	 * cache.
	 */
	public RingEntry getRingEntry(int ringEntryId)
	{
		RingEntry re = new RingsInfoController(_objectsCache).getRingEntry(ringEntryId);
		return re;
	}
	
	
	public void getRingEntry(int ringEntryId, IOnDataObjectReady listener){
		GetRingEntryThread getRingEntryThread = new GetRingEntryThread(ringEntryId, listener);
		getRingEntryThread.setListener(this);
		getRingEntryThread.start();
	}
	
	/**
	 * When recId or the offline data manager is null, no thread starts and the listener is never
	 * called.
	 */
	public void getRingEntryContact(String recId, IOnDataObjectReady listener) {
		if(recId != null && _offlineDataManager != null)
		{
			GetRingEntryContactThread getRingEntryContactThread = new GetRingEntryContactThread(recId, listener);
			getRingEntryContactThread.setListener(this);
			getRingEntryContactThread.start();
		}
	}

	/**
	 * Reads the user from the user manager on every call, so each thread gets the user as it was
	 * when the request was made.
	 */
	public User getCurrentUser()
	{
		return _userManager.getUser();
	}
	
	public boolean isUserSignedIn()
	{
		return _userManager.isUserSignedIn();
	}

	/**
	 * Like getRingEntryContact, a null number or missing offline data manager means nothing
	 * happens and the listener is not called.
	 */
	public void getContactByPhoneNumber(String number,IOnPhoneContactReady listener) 
	{
		if(number != null && _offlineDataManager != null)
		{	
			GetContactsByPhoneNumberThread getContactsByPhoneNumberThread = new GetContactsByPhoneNumberThread(number, listener,_offlineDataManager);
			getContactsByPhoneNumberThread.setListener(this);
			getContactsByPhoneNumberThread.start();
		}
	}
	
	public void getLor(LorUpdateListener listener)
	{
		GetLorThread getLorThread = new GetLorThread(listener);
		getLorThread.setListener(this);
		getLorThread.start();
	}
	
	/**
	 * Synchronous lookup in the rings manager.
	 */
	public RingInfo getRingInfo(int ringId)
	{
		RingInfo re = _ringsManager.getRingInfo(ringId);
		return re;
	}
	
	
	/**
	 * GetRingThread waits until the ring has finished loading, then the result is treated as
	 * RingInfo and its ringentries are wrapped in RingContacts for the listener. Errors and null
	 * results are only logged, and the listener hears nothing.
	 */
	public void getRingContacts(String ringId, final RingContactsUpdateListener listener)
	{
		GetRingThread getRingThread = new GetRingThread(ringId, new IOnDataObjectReady(){

				@Override
				public void onErrorResponse(ErrorData errorType)
				{
					Logger.log(LogLevel.ERROR, "GOT ERROR when trying to get Ring contacts" + errorType.toString());
				}

				@Override
				public void onDataObjectReady(Pojo dataObject)
				{
					if (dataObject != null)
					{
						RingInfo ringInfo = (RingInfo) dataObject;
						RingContacts contacts = new RingContacts(ringInfo.ringentries);
						listener.onRingContactsChanged(contacts);
					}
					else
					{
						Logger.log(LogLevel.ERROR, "GOT NULL when trying to get Ring contacts");
					}
				}

		});
		getRingThread.setListener(this);
		getRingThread.start();
	}

	/**
	 * Fetches a ring's group message properties through a new RingsInfoController, off the calling
	 * thread.
	 */
	private class GetRingGroupMessagePropertiesThread extends WelnonexBackgroundTask{	
		private IOnDataObjectReady _listener;	
		private String  _ringId;
		
		public GetRingGroupMessagePropertiesThread(String ringId, IOnDataObjectReady listener)
		{
			_listener = listener;
			_ringId = ringId;
			setThreadName("GetRingGroupMessagePropertiesThread");
		}

		@Override
		public void doRun() {
			new RingsInfoController(_objectsCache).getRingGroupMessageProperties(_ringId, _listener);
		}
	}
	
	/**
	 * A null ringId returns at once without calling the listener. The result handling matches
	 * getRingContacts.
	 */
	public void getRingGroupMessageProperties(String ringId, final RingContactsUpdateListener listener)
	{
		if (ringId == null) 
		{
			return;
		}
	

		GetRingGroupMessagePropertiesThread getRingGroupMessagePropertiesThread = new GetRingGroupMessagePropertiesThread(ringId, new IOnDataObjectReady(){

				@Override
				public void onErrorResponse(ErrorData errorType)
				{
					Logger.log(LogLevel.ERROR, "GOT ERROR when trying to get Ring contacts" + errorType.toString());
				}

				@Override
				public void onDataObjectReady(Pojo dataObject)
				{
					if (dataObject != null)
					{
						RingInfo ringInfo = (RingInfo) dataObject;
						RingContacts contacts = new RingContacts(ringInfo.ringentries);
						listener.onRingContactsChanged(contacts);
					}
					else
					{
						Logger.log(LogLevel.ERROR, "GOT NULL when trying to get Ring contacts");
					}
				}
		});
		getRingGroupMessagePropertiesThread.setListener(this);
		getRingGroupMessagePropertiesThread.start();
		
	}
	
	/**
	 * The same request, but the listener receives the raw data object instead of RingContacts.
	 */
	public void getRingGroupMessageProperties(String ringId, final IOnDataObjectReady listener)
	{
		if (ringId == null) 
		{
			return;
		}

		GetRingGroupMessagePropertiesThread getRingGroupMessagePropertiesThread = new GetRingGroupMessagePropertiesThread(ringId, listener);
		getRingGroupMessagePropertiesThread.setListener(this);
		getRingGroupMessagePropertiesThread.start();
	}
	
	public void provideFeedback(FeedbackModes mode, String msg, boolean sendLog, final IOnDataObjectReady listener)
	{
		if (!mode.equals(4))
		{
			// On success it also starts sendReportJobs, so the report just stored gets sent. Both
			// outcomes are forwarded to the caller's listener when there is one.
			IOnDataObjectReady wrapperListener = new IOnDataObjectReady()
			{
				@Override
				public void onErrorResponse(ErrorData errorType)
				{
					if (listener != null)
					{
						listener.onErrorResponse(errorType);
					}
				}

				@Override
				public void onDataObjectReady(Pojo dataObject)
				{
					sendReportJobs();
					if (listener != null)
					{
						listener.onDataObjectReady(dataObject);
					}
				}
			};

			// This thread only adds the report as a job; SendUserReportsThread does the sending.
			AddReportJobThread addReportJobThread = new AddReportJobThread(this.getApplicationContext(), msg, mode, sendLog,
					new UserReportController(this, this.getApplicationContext()), wrapperListener);
			addReportJobThread.setListener(this);
			addReportJobThread.start();
		}
	}
	
	/**
	 * Allows only one sender at a time. While _sendUserReportsThread is set, the call only logs
	 * and starts nothing.
	 */
	public void sendReportJobs()
	{
		
		Logger.log(LogLevel.INFO,  "About to start sending reports jobs");
		
		if (_sendUserReportsThread != null)
		{
			Logger.log(LogLevel.INFO,  "SendUserReportsThread already exists and probably running. Stopping");
		}
		else
		{	
			// Success and error both clear the field, so a failed send does not block later calls
			// to sendReportJobs.
			IOnDataObjectReady dataReady = new IOnDataObjectReady()
			{
				@Override
				public void onErrorResponse(ErrorData errorType)
				{
					freeThread();
				}

				@Override
				public void onDataObjectReady(Pojo dataObject)
				{
					freeThread();
				}
				
				private void freeThread()
				{
					synchronized (_sendUserReportsThread)
					{
						Logger.log(LogLevel.INFO,  "Send User Reports Thread Ended");
						_sendUserReportsThread = null;
					}

				}
			};
			
			_sendUserReportsThread = new SendUserReportsThread(this.getApplicationContext(), this.getCurrentUser(),
					new UserReportController(WelnonexService.this, WelnonexService.this.getApplicationContext()), dataReady);
			Logger.log(LogLevel.INFO,  "Starting Send User Reports thread");
			_sendUserReportsThread.setListener(this);
			_sendUserReportsThread.start();
			
		}
	}

	/**
	 * The statistics controller is built with the given context, and the listed files are passed
	 * unzipped to the thread. The callback can be null, as closeStatsSession passes it.
	 */
	public void sendStatisticsToServer(Context context, String[] pathsToNonZippedFiles, final IOnDataObjectReady callback, User user){
		StatisticsThread thread = new StatisticsThread(pathsToNonZippedFiles, callback, new StatisticsController(context), user);
		thread.setListener(this);
		thread.start();
	}
	
	/**
	 * Verifies the email for the current user on a background thread, reporting to the listener.
	 */
	public void verifyUserEmail(String email, final IOnDataObjectReady listener){
		UserEmailVerificationThread userEmailThread = new UserEmailVerificationThread(this.getCurrentUser(), new UserEmailVerificationController(), email, listener);
		userEmailThread.setListener(this);
		userEmailThread.start();
	}
	
	/**
	 * Uses the user current at call time. onStartCommand calls this for the PUSH_TOKEN extra.
	 */
	public void sendPushToken(String token, IOnDataObjectReady listener)
	{
		SendPushTokenThread thread = new SendPushTokenThread(getCurrentUser(), new SendPushTokenController(),token,listener);
		thread.setListener(this);
		thread.start();
	}
	
	/**
	 * These accessors return the objects built in onCreate, which remain null before onCreate
	 * runs.
	 */
	public OfflineDataManager offlineDataManager() {
		
		return _offlineDataManager;
	}
	
	public NotificationsManager notificationsManager()
	{
		return _notificationsManager;
	}

	public SharedPreffsManager sharedPreferences() {
		return _sharedPreffsManager;
	}

	public ObjectsCache cache() {
		return _objectsCache;
	}

	public BoardsManager boardsManager() {
		return _boardsManager;
	}
	
	public RingsManager ringsManager() {
		return _ringsManager;
	}
	
	public MediaRepository mediaRepository()
	{
		return _mediaRepository;
	}

	public UserManager userManager() {
		return this._userManager;
	}
	
	public EntityUsersManager entityUsersManager() {
		return _entityUsersManager;
	}
	
	/**
	 * Drives the caller-ID dialog through RINGING, OFFHOOK and IDLE. For example, RINGING then
	 * IDLE with no OFFHOOK, while the dialog shows, records a MISSED_CALL and posts the
	 * notification; an OFFHOOK in between records INCOMING_CALL instead. Any exception inside the
	 * switch is logged, and _callerDialog keeps whatever value it had.
	 */
	public void handleCallStateChange(String number, int callStatus)
	{
		Logger.log(LogLevel.DEBUG, "Started showCallerId. callStatus=" + callStatus + " number = " + number);
		
		// With the caller-ID setting off, a ringing call only records a disabled stats entry, and
		// no state is changed.
		if (_sharedPreffsManager.getShowCallerIdSettings() == false)
		{
			Logger.log(LogLevel.DEBUG, "Caller ID not shown - user preference is off");
			if (callStatus == TelephonyManager.CALL_STATE_RINGING)
			{
				CallerIDthread.reportToStats("unknown", "disabled");
			}
			
			return;
		}
		
		try
		{ switch (callStatus)
		{
			case TelephonyManager.CALL_STATE_RINGING:
				// A second ringing state while a dialog is still pending, or while
				// CallerIdDialog.isUp is set, shows nothing new.
				if (_callerDialog == null)
				{
					if (CallerIdDialog.isUp)
					{
						Logger.log(LogLevel.DEBUG, "caller ID is already up - not showing");
						return;
					}
					_callerDialog = new CallerIdDialog(WelnonexService.this);
					// new Handler() binds to the calling thread's looper. When called from
					// onStartCommand that is the main thread, so the thread can post UI work back
					// to it.
					CallerIDthread thread = new CallerIDthread(number, _callerDialog, new Handler(),
							_offlineDataManager, WelnonexService.this);
					
					thread.setListener(this);
					
					thread.setName("callerIdThread");
					Logger.log(LogLevel.DEBUG, "Starting caller ID thread");
					thread.start();
				}
				break;
		
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// The call counts as answered only if the dialog is showing. An off-hook state
				// without one is taken as an outgoing call.
				if (_callerDialog != null && _callerDialog._isShowing)
				{
					Logger.log(LogLevel.DEBUG, "call answered");
					// call answered
					_callerDialog._callWasAnswered = true;
				}
				else
				{
					Logger.log(LogLevel.DEBUG, "most likely outgoing call - ignoring");	
					// most likely outgoing call - do nothing
				}
				break;
		
			case TelephonyManager.CALL_STATE_IDLE:
				// Every idle state clears the dialog field and isUp, whether or not a dialog was
				// showing, so the next ringing call starts clean.
				if (_callerDialog != null)
				{
					if (_callerDialog._isShowing)
					{
						Logger.log(LogLevel.DEBUG, "dismissing caller ID");
						// either a missed call or an ended call
						recentsManager().addIncomingEvent(_callerDialog._callWasAnswered ?
								RecentItem.RecentEventType.INCOMING_CALL : RecentItem.RecentEventType.MISSED_CALL,
								_callerDialog._recentFirstLine, _callerDialog._recentSecondLine, _callerDialog._recentRecId,
								_callerDialog._recentNumber);
						
						if(!_callerDialog._callWasAnswered)
						{
							showMissedCallNotification(_callerDialog._recentFirstLine, _callerDialog._recentSecondLine);
						}
						
						_callerDialog.dismiss();
					}
					_callerDialog = null;
				}
				
				CallerIdDialog.isUp = false;
				break;
		  }
		}
		catch (Exception e)
		{
			Logger.e(e,"Failed on caller id - callStatus = "+callStatus);
		}
	}

	/**
	 * The caller text joins both lines when the second one is not empty. For example, first "X"
	 * and second "home" give "X (home)", and an empty second line gives just "X". The tap intent
	 * launches RecentsActivity with opened_from set to notification.
	 */
	private void showMissedCallNotification(String recentFirstLine, String recentSecondLine)
	{
		Intent notifintent = new Intent(Intent.ACTION_MAIN);
		notifintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notifintent.addCategory(Intent.CATEGORY_LAUNCHER);
		notifintent.setClass(getApplicationContext(), RecentsActivity.class);
		notifintent.putExtra("opened_from", "notification");
			
		String caller = recentFirstLine;
		if (recentSecondLine != null && recentSecondLine.length() > 0)
		{
			caller = recentFirstLine + " (" + recentSecondLine + ")";
		}

		String ticker = String.format(getResources().getString(R.string.missed_call_notification_ticker), caller);
		String title = String.format(getResources().getString(R.string.missed_call_notification_title),getResources().getString(R.string.app_name));
			
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.notification_icon)
			.setContentTitle(title)
			.setContentText(caller).setAutoCancel(true)
			.setTicker(ticker)
			.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras each time.
		PendingIntent notificationIntent = PendingIntent.getActivity(this, 0, notifintent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(notificationIntent);
				
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(MISSED_CALL_NOTIFICATION_ID, builder.getNotification());
	}

	/**
	 * The FAKE extra matches no handler in onStartCommand. Its only effect is to put the service
	 * in the started state, so it outlives the unbinding of its clients.
	 */
	public void startServiceToKeepAsStarted() {
		Intent sInt = new Intent(WelnonexService.this,WelnonexService.class);
		sInt.putExtra(FAKE_SERVICE_START, "FAKE");
		startService(sInt);
	}
	
	/**
	 * deactivate receives action 1 for the user and 0, below, for the device.
	 */
	public void deactivateUser(IOnDataObjectReady listener) {
		deactivate(1, listener);
	}
	
	public void deactivateDevice(IOnDataObjectReady listener) {
		deactivate(0, listener);
	}
	
	/**
	 * The result goes to the listener. cleanupAfterDeactivate, which wipes local data, is a
	 * separate method.
	 */
	private void deactivate(int action, IOnDataObjectReady listener){
		DeactivationThread thread = new DeactivationThread(getApplicationContext(), action, getCurrentUser(),
				new DeactivationController(), listener);
		thread.setListener(this);
		thread.start();
	}

	/**
	 * Shares the ring using the ring-contact and other-invitee sets, the invite-all and link
	 * flags, the shared cache and the current user.
	 */
	public void shareAsCUR(int ringID, String ringPublicTitle, boolean inviteAll, boolean withLink, ContactsFromRings inviteesFromRings, ShareOtherAllInvitees inviteesOther, 
			IOnDataObjectReady callback) {
		ShareCURThread shareRingThread = new ShareCURThread(
				getCurrentUser(), ringID, ringPublicTitle, inviteAll, withLink, inviteesFromRings, inviteesOther,
				new ShareCURController(this), _objectsCache, callback);
		shareRingThread.setListener(this);
		shareRingThread.start();
	}

	/**
	 * Passes a null callback, so no one is told whether the mail was sent.
	 */
	public void sendShareLinkByMail(int ringID) {
		SendShareLinkByMailThread sendLinkByMailThread = new SendShareLinkByMailThread(
				getCurrentUser(), ringID, new SendShareLinkByMailController(), _objectsCache, null);
		sendLinkByMailThread.setListener(this);
		sendLinkByMailThread.start();
	}

	/**
	 * Adds a ring from a link for the current user, reporting to the callback.
	 */
	public void addRingByLink(String ringLink, IOnDataObjectReady callback) {
		AddRingThread addRingThread = new AddRingThread(getCurrentUser(), ringLink,
				new AddRingController(), _objectsCache, callback);
		addRingThread.setListener(this);
		addRingThread.start();
	}

	/**
	 * A new GetBoardInfoController for each call. onStartCommand passes a null callback.
	 */
	public void getBoardInfo(Board board, IOnDataObjectReady callback)
	{
		GetBoardInfoThread getBoardThread = new GetBoardInfoThread(board, new GetBoardInfoController(this), callback);
		getBoardThread.setListener(this);
		getBoardThread.start();
	}

	/**
	 * The thread starts only when hasSomethingToDo is true. Otherwise the callback is never
	 * called.
	 */
	public void updateBoards(ArrayList<Board> boards, IOnDataObjectReady callback)
	{
		GetBoardsThread thread = new GetBoardsThread(this, boards, callback);
		if (thread.hasSomethingToDo())
		{
			thread.setListener(this);
			thread.start();
		}
		else
		{
			Logger.log(LogLevel.DEBUG, "No boards to update");
		}
	}

	/**
	 * Runs on the caller's thread, with no background task and no thread counting. It issues one
	 * ring-info request per ring with the current user's device id, uid and device token, so the
	 * user must not be null.
	 */
	public void updateRings(ArrayList<Ring> rings) {
		RingsInfoController controller = new RingsInfoController(_objectsCache);
		User u = getCurrentUser();
		for (Ring ring : rings) {
			controller.sendGetRingInfoRequest(ring, u.devID, u.uid, u.devToken);
		}
	}
	
	public RecentsManager recentsManager()
	{
		return _recentsManager;
	}

	/**
	 * Text posts and their media go through separate threads and controllers.
	 */
	public void sendPost(Board board, Post post, IOnDataObjectReady callback)
	{
		SendPostThread thread = new SendPostThread(board, post, new SendPostController(this), callback);
		thread.setListener(this);
		thread.start();
	}
	
	public void sendPostMedia(Board board, Post post, IOnDataObjectReady callback)
	{
		SendPostMediaThread thread = new SendPostMediaThread(board, post, new SendPostMediaController(this), callback);
		thread.setListener(this);
		thread.start();
	}
	
	
	/**
	 * Settings are updated with the current user and the shared cache.
	 */
	public void updateBoardSettings(Board board, BoardSettings settings, IOnDataObjectReady callback)
	{
		UpdateBoardSettingsThread thread = new UpdateBoardSettingsThread(
				getCurrentUser(), board, settings, new UpdateBoardSettingsController(), _objectsCache, callback);
		thread.setListener(this);
		thread.start();
	}

	/**
	 * The product id and token are passed unchanged to the credit controller.
	 */
	public void handlePurchasedCredit(String productId, String token, IOnDataObjectReady callback) {
		HandlePurchasedCreditThread thread = new HandlePurchasedCreditThread(
				productId, token, new HandlePurchasedCreditController(this), callback);
		thread.setListener(this);
		thread.start();
	}

	public void inviteUsers(ShareOtherInvitee[] invitees, IOnDataObjectReady callback) {
		InviteUsersThread thread = new InviteUsersThread(invitees, new InviteUsersController(this), callback);
		thread.setListener(this);
		thread.start();
	}
	
	/**
	 * Both ids are ints, passed to a new CreateChatController built with this service.
	 */
	public void createChat(int otherUserId, int otherUserRecId, IOnDataObjectReady callback) {
		CreateChatThread thread = new CreateChatThread(otherUserId, otherUserRecId, new CreateChatController(this), callback);
		thread.setListener(this);
		thread.start();
	}

	/**
	 * Returns null unless the offline data manager returns exactly one Rec for the id. A null
	 * list, an empty one or several matches all give null.
	 */
	public RingEntryContact getContactById(int recId)
	{
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(recId);
		List<RingEntryContact> recs = _offlineDataManager.getRecsFromIds(ids);
		if (recs == null || recs.size() != 1)
		{
			return null;
		}

		return recs.get(0);
	}

	/**
	 * Runs synchronously on the caller's thread. It forgets the user, deletes the database, cleans
	 * each manager, then removes shared preferences, app files and media. It does not stop the
	 * service.
	 */
	public void cleanupAfterDeactivate()
	{
		userManager().forgetUser();
		MySQLiteHelper.deleteDatabase(this.getApplicationContext());
		_ringsManager.cleanup();
		_recentsManager.cleanup();
		_notificationsManager.cleanup();
		_boardsManager.cleanup();
		SharedPreffsManager.deleteApplicationSharedPrefs(this.getApplicationContext());
		FileProvider.clearApplicationData(this.getApplicationContext());
		MediaRepository.clearApplicationData();
	}

	@Override
	public void threadFinishedRunning(Thread thread)
	{
		int numberOfThreadsAlive = _threadsCount.decrementAndGet();

		String logText = "- Finished (now:" + numberOfThreadsAlive + "): " + thread.getName();
		Logger.log(LogLevel.DEBUG, THREADS_TAG, logText);

		if (numberOfThreadsAlive <= 0 && _areThereAnyActivitiesBound == false && _callerDialog == null)
		{
			Logger.log(LogLevel.DEBUG, "WelnonexService: threadFinishedRunning: Closing service ");
			Logger.log(LogLevel.DEBUG, "WelnonexService: STOPPING MYSELF");
			stopSelf();
		}
	}

	@Override
	public void threadStartedRunning(Thread thread)
	{
		int numberOfThreadsAlive = _threadsCount.incrementAndGet();

		String logText = "+ Started (now:" + numberOfThreadsAlive + "): " + thread.getName();
		Logger.log(LogLevel.DEBUG, THREADS_TAG, logText);
	}

	/**
	 * Bound clients in the same process call getService for direct access to this instance and its
	 * accessors.
	 */
	public class WelnonexBinder extends Binder
	{
		public WelnonexService getService()
		{
			return WelnonexService.this;
		}
	}
	
	/**
	 * The intent extra keys read by onStartCommand and written by the static start helpers.
	 */
	private static final String FAKE_SERVICE_START = "FAKE";
	private static final String SEND_LOR_UPON_SERVICE_START = "sendLOR";
	private static final String PUSH_TOKEN = "pushToken";
	private static final String CLOSE_STATS_SESSION = "closeStatsSession";
	
	/**
	 * Builds the same intent as startServiceForGenericNotification: a sync, the LOR request and
	 * the pending jobs.
	 */
	public static void startServiceFromSplashScreen(Context context)
	{
		Intent sInt = new Intent(context,WelnonexService.class);
		sInt.putExtra(SEND_LOR_UPON_SERVICE_START, true);
		context.startService(sInt);
	}
	
	/**
	 * Builds the same intent again, with only the sendLOR flag.
	 */
	public static void startServiceForRecievingARing(Context context)
	{
		Intent sInt = new Intent(context,WelnonexService.class);
		sInt.putExtra(SEND_LOR_UPON_SERVICE_START, true);
		context.startService(sInt);
	}
	
	/**
	 * A board id of 0 is ignored by onStartCommand.
	 */
	public static void startServiceForBoardUpdate(Context context, long iBoard)
	{
		Intent sInt = new Intent(context,WelnonexService.class);
		sInt.putExtra(UPDATE_BOARD_UPON_SERVICE_START, iBoard);
		context.startService(sInt);
	}

	/**
	 * A chat id of 0 is likewise ignored.
	 */
	public static void startServiceForChatUpdate(Context context, long sChat)
	{
		Intent sInt = new Intent(context,WelnonexService.class);
		sInt.putExtra(UPDATE_CHAT_UPON_SERVICE_START, sChat);
		context.startService(sInt);
	}

	/**
	 * startService can throw IllegalStateException when the app is not allowed to start services,
	 * for example from the background. Here it is caught and only logged, so the token is not
	 * sent.
	 */
	public static void startServiceForPushRegistration(Context context, String regId)
	{
		Intent sInt = new Intent(context,WelnonexService.class);
		sInt.putExtra(PUSH_TOKEN, regId);
		try
		{
			context.startService(sInt);
		}
		catch(IllegalStateException ex)
		{
			Logger.log(LogLevel.ERROR,"GOT Illegal State Exception on Start for Push!");
		}
	}
	
	/**
	 * The number and state are read back in onStartCommand and passed to handleCallStateChange.
	 */
	public static void startServiceForCallStateChange(Context context, String incomingNumber, int state)
	{
		Intent sInt = new Intent(context,WelnonexService.class);
		
		Logger.log(LogLevel.ERROR,"XXXXX IN CALL!!");
		
		sInt.putExtra(INTENT_EXTRA_CALLER_ID_NUMBER, incomingNumber);
		sInt.putExtra(INTENT_EXTRA_CALL_STATUS, state);
		
		Logger.log(LogLevel.ERROR,"XXXXX BEFORE SERVICE!!");
		context.startService(sInt);
		Logger.log(LogLevel.ERROR,"XXXXX AFTER SERVICE !!");
		
	}
	
	/**
	 * onStartCommand passes the number to logIncomingSMS.
	 */
	public static void startServiceForIncomingSMS(Context context, String phoneNumber)
	{
		
		Logger.log(LogLevel.ERROR,"XXXXX IN SMS !!");
	
		Intent sInt = new Intent(context,WelnonexService.class);
		sInt.putExtra(INTENT_EXTRA_SMS_CALLER_ID_NUMBER, phoneNumber);
		
		context.startService(sInt);
	
	}
	
	/**
	 * onStartCommand closes the session with the reason "Other".
	 */
	public static void startServiceForClosingStatsSession(Context context){
		Intent sInt = new Intent(context,WelnonexService.class);
		sInt.putExtra(CLOSE_STATS_SESSION, true);
		
		context.startService(sInt);
	}
	
	/**
	 * Runs SmsCallerIDthread, with the offline data manager, as a counted thread under the name
	 * SmsCallerIDthread.
	 */
	public void logIncomingSMS(String number)
	{	
		SmsCallerIDthread thread = new SmsCallerIDthread(number, _offlineDataManager,WelnonexService.this);
		
		thread.setName("SmsCallerIDthread");
		
		thread.setListener(this);
		
		thread.start();
		
	}
}
