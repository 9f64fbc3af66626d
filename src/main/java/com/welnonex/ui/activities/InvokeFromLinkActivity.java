/*
 * Handles a link that opens the app. It stores the link URI, connects to the service and brings up
 * the splash screen, then parses the link once the service is ready. Only an addRing- command with
 * a non-empty ring link leads to work: addRing sends it to the service, and the listener shows a
 * toast for the result and finishes the activity. Any other link, or no link at all, makes
 * onServiceReady finish the activity straight away. The activity therefore finishes in each case,
 * either in onServiceReady or in one of the listener's two callbacks.
 */
package com.welnonex.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.AddRingResponse;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * An Activity which is invoked from a link: it opens the Splash Screen and, once the service is ready,
 * runs the command given in the link (adding a Ring), then finishes.
 */
public class InvokeFromLinkActivity extends BaseSherlockActivity {
	
	// Constants Region
	private static final String TAG = "InvokeFromLink";
	/**
	 * A link command is this word plus the separator followed by the ring link, as in addRing-abc.
	 */
	private static final String ADD_RING_COMMAND = "addRing";
	private static final String ADD_RING_COMMAND_SEPARATOR = "-";
		
	// Members Region
	private Uri _link = null;
	/**
	 * Set by addRing to the listener that is passed along with the request.
	 */
	private IOnDataObjectReady _addRingListener;
	// Members Region - end
		
	// Methods Region
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the launching intent carries no data URI; onServiceReady then logs and
		// finishes.
		_link = getIntent().getData();
				
		connectToService();
		// Redirect to the Splash Screen; the link itself is handled once the service is ready.
		Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
		startActivity(intent);
	}
	
	private void addRing(String ringLink) {
		// Both callbacks post to the UI thread before reading resources or showing toasts, and
		// both end with finish().
		_addRingListener = new IOnDataObjectReady() {
			
			@Override
			public void onErrorResponse(final ErrorData errorData) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The try block makes sure finish() below still runs if building or
						// showing the toast throws.
						try {
							if (errorData != null) {
								Logger.d(TAG, "In ERROR");
								
								Logger.e(errorData);
								String text;
								String title;
								// Known error codes are checked before isConnectionError, so a
								// connection error is recognised only when its code matches none
								// of them.
								if (errorData.getErrorCode() != null) {
									if (errorData.getErrorCode().equals(ErrorData.ErrorCode.MISSING_PARAM_100_CODE)) {
										text = getResources().getString(R.string.share_with_link_failure);
										title = getResources().getString(R.string.share_with_link_join_title);
										WelnonexToast.show(InvokeFromLinkActivity.this, title, null, text, DialogTheme.DARK);
									} else if (errorData.getErrorCode().equals(ErrorData.ErrorCode.NO_PERMISSION)) {
										// For a missing permission, the server's own message is
										// shown instead of a local string.
										text = errorData.getMessage();
										title = getResources().getString(R.string.share_with_link_join_title);
										WelnonexToast.show(InvokeFromLinkActivity.this, title, null, text, DialogTheme.DARK);
									} else if (errorData.getErrorCode().equals(ErrorData.ErrorCode.NO_USER)) {
										text = getResources().getString(R.string.share_with_link_not_registered);
										title = getResources().getString(R.string.share_with_link_join_title);
										// Only this not-registered case and the success toast use
										// the light theme.
										WelnonexToast.show(InvokeFromLinkActivity.this, title, null, text, DialogTheme.LIGHT);
									} else if (errorData.getErrorCode().equals(ErrorData.ErrorCode.INVALID_SHARE_LINK)) {
										text = getResources().getString(R.string.share_with_link_failure);
										title = getResources().getString(R.string.share_with_link_join_title);
										WelnonexToast.show(InvokeFromLinkActivity.this, title, null, text, DialogTheme.DARK);
									} else if (errorData.isConnectionError()) {
										text = getResources().getString(R.string.failed_to_connect_to_server);
										title = getResources().getString(R.string.share_with_link_join_title);
										WelnonexToast.show(InvokeFromLinkActivity.this, title, null, text, DialogTheme.DARK);
										Logger.d(TAG, "SHOW DEFAULT CONNECTION ERROR");
									} else {
										text = getResources().getString(R.string.failed_to_connect_to_server);
										title = getResources().getString(R.string.share_with_link_join_title);
										WelnonexToast.show(InvokeFromLinkActivity.this, title, null, text, DialogTheme.DARK);
										Logger.d(TAG, "NONE OF THE ABOVE SHOW DEFAULT CONNECTION ERROR");
									} 
								} else {
									text = getResources().getString(R.string.failed_to_connect_to_server);
									title = getResources().getString(R.string.share_with_link_join_title);
									WelnonexToast.show(InvokeFromLinkActivity.this, title, null, text, DialogTheme.DARK);
									Logger.d(TAG, "NO ERROR CODE SHOW DEFAULT CONNECTION ERROR");
								}
							} else {
								String text = getResources().getString(R.string.failed_to_connect_to_server);
								String title = getResources().getString(R.string.share_with_link_join_title);
								WelnonexToast.show(InvokeFromLinkActivity.this, title, null, text, DialogTheme.DARK);
								Logger.d(TAG, "NO ERROR DATA SHOW DEFAULT CONNECTION ERROR");
							}
						} catch (Exception e) {
							Logger.e(e, "Error");						
						}
						finish();
					}
				});
			}
			
			@Override
			public void onDataObjectReady(final Pojo dataObject) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						 AddRingResponse resultResponse = (AddRingResponse)dataObject;
						 // newring tells a fresh join from a ring the user already had, and picks
						 // between the confirmation text and the already-has text.
						 Boolean newRing = resultResponse.newring;
						 String ringTitle = resultResponse.title;
						 getWelnonexService().sendGetLORRequest();
						StatsParams params = new StatsParams();
						params.put("RingId", resultResponse.ringid.longValue());
						Stats.reportStatisticsEvent("Add Ring from URL", params);
						String text;
						String title = getResources().getString(R.string.share_with_link_join_title);
						 if (newRing) {
							 text = String.format(getResources().getString(R.string.share_with_link_confirmation), ringTitle);
						} else {
							text = String.format(getResources().getString(R.string.share_with_link_already_has), ringTitle);
						}
						 // The title shown is the join-title string formatted with the ring title,
						 // replacing the plain one set above.
						 title = String.format(getResources().getString(R.string.share_with_link_join_title), ringTitle);
						WelnonexToast.show(InvokeFromLinkActivity.this, title, null, text, DialogTheme.LIGHT);
						finish();
					}
				});				
			}
			
		};
		// The result arrives later through the listener, which finishes the activity;
		// onServiceReady therefore leaves the activity open.
		getWelnonexService().addRingByLink(ringLink, _addRingListener);		
	}
	
	@Override
	protected void onServiceReady() {
		// Stays false unless addRing is called; when false, the activity finishes before this
		// method returns.
		boolean hasSomethingToDo = false;
		if (_link != null) {
			String uriAsString = _link.toString();
			Logger.d(TAG, "Invoked with " + uriAsString);
			// Everything after the first colon is the command, e.g. "welnonex:addRing-abc" gives
			// "addRing-abc".
			String command = uriAsString.substring(uriAsString.indexOf(":") + 1).trim();
			// A URI with no colon gives indexOf -1, so the whole string becomes the command;
			// "welnonex:" gives an empty command and ends with the no-command log.
			if (command.length() > 0) {
				if (command.startsWith(ADD_RING_COMMAND + ADD_RING_COMMAND_SEPARATOR)) {
					// Cut after the first "-" in the whole URI, not in the command; for
					// "welnonex:addRing-abc" this gives "abc".
					String ringLink = uriAsString.substring(uriAsString.indexOf(ADD_RING_COMMAND_SEPARATOR) + 1).trim();
					// For "welnonex:addRing-" the ring link is empty, so nothing is sent and the
					// activity finishes.
					if (ringLink.length() > 0) {
						hasSomethingToDo = true;
						addRing(ringLink);
					} else {
						Logger.d(TAG, "Invoked with " + uriAsString + " ERROR: no Ring link found");
					}
				} else {
					Logger.d(TAG, "Invoked with " + uriAsString + " ERROR:  unknown command");
				}
			} else {
				Logger.d(TAG, "Invoked with " + uriAsString + " ERROR: no command");
			}
		} else {
			Logger.d(TAG, "ERROR: no uri");						
		}
		if (!hasSomethingToDo) {
			finish();
		}
		// super.onServiceReady runs last, after any finish() call and after addRing has sent its
		// request.
		super.onServiceReady();
	}
}
