/*
 * Runs one of three account-removal flows, chosen by the deactivate_or_forget_key intent extra.
 * The deactivate and forget-me screens share one layout setup: their confirm button shows a
 * progress dialog, reports statistics, closes the statistics session and asks the bound service to
 * deactivate the device or the user, passing the shared _listener. Forced deactivation sends no
 * request; its notice dialog calls the listener's success path directly. On success the listener
 * cleans up through the service, ends the other activities and calls reboot, which stops the
 * service, marks the user unregistered and opens the splash screen. The _deactivate and _forgetMe
 * flags decide whether onPause reports the screen as abandoned.
 */
package com.welnonex.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * The DeactivateOrForgetActivity is responsible to initialize the forget me /
 * deactivate screen
 *
 * @ingroup Activity
 */
public class DeactivateOrForgetActivity extends BaseSherlockActivity {

    /**
     * Values read from the deactivate_or_forget_key extra; any other value makes onCreate finish
     * the activity at once.
     */
    public static final int DEACTIVATE_MODE = 1;
    public static final int FORGET_ME_MODE = 2;
    public static final int FORCE_DEACTIVATE = 3;

    /**
     * Used for both service requests and for the forced path. It is built in initListener before
     * any screen or dialog can call it.
     */
    private IOnDataObjectReady _listener;
    protected ProgressDialog _progressDialog;

    /**
     * Set when the user confirms. After that, onPause no longer sends the "Performed: no" event,
     * so a confirmed action is reported only by its click handler.
     */
    private boolean _deactivate = false;
    private boolean _forgetMe = false;
    /**
     * Success text for the final dialog. It stays null in FORCE_DEACTIVATE mode, which never shows
     * that dialog.
     */
    private String _deactivateSuccessMsg = null;
    /**
     * Read once in onCreate. onPause and the success callback use it later to choose their branch.
     */
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.WelnonexTheme);
        super.onCreate(savedInstanceState);
        // Binding starts before the screen is built. The confirm handlers check
        // isBoundToWelnonexService and ignore the click until the binding is ready.
        connectToService();

        // Must run before the switch, because the forceDeactivate dialog calls _listener as soon
        // as its button is pressed.
        initListener();

        Bundle extras = getIntent().getExtras();
        mode = extras.getInt("deactivate_or_forget_key");

        switch (mode) {
            case DEACTIVATE_MODE:
                deactivate();
                break;

            case FORGET_ME_MODE:
                forget();
                break;

            case FORCE_DEACTIVATE:
                forceDeactivate();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Reports only a screen left without confirming, with the elapsed time. FORCE_DEACTIVATE
        // has no case here, so it never reports from this method.
        if (!_deactivate && !_forgetMe) {
            switch (mode) {
                case DEACTIVATE_MODE: {
                    StatsParams paramsD = new StatsParams();
                    paramsD.put("Performed", "no");
                    paramsD.put("Duration", String.valueOf(getDuration(System.currentTimeMillis())));
                    Stats.reportStatisticsEvent("Deactivate device", paramsD);
                    break;
                }
                case FORGET_ME_MODE: {
                    StatsParams paramF = new StatsParams();
                    paramF.put("Performed", "no");
                    paramF.put("Duration", String.valueOf(getDuration(System.currentTimeMillis())));
                    Stats.reportStatisticsEvent("Forget Me", paramF);
                    break;
                }
            }
        }
        super.onPause();
    }

    /**
     * Initialize the views of the deactivate screen
     */
    private void deactivate() {
        setContentView(R.layout.deactivate_layout);
        getSupportActionBar().setTitle(R.string.deactivate_action_bar_title);
        _deactivateSuccessMsg = getResources().getString(
                R.string.deactive_device_successful);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the service is not bound, nothing happens and _deactivate stays false, so a
                // later pause still counts the screen as abandoned.
                if (isBoundToWelnonexService()) {
                    // The progress dialog cannot be cancelled. It stays on screen until the
                    // listener dismisses it on success or on error.
                    _progressDialog = ProgressDialog.show(DeactivateOrForgetActivity.this, getString(R.string.deactivating), getString(R.string.please_wait), true);
                    _progressDialog.setCancelable(false);
                    _progressDialog.show();
                    // The flag is set before the request is sent, so a pause while the request
                    // runs does not add a "Performed: no" event.
                    _deactivate = true;
                    StatsParams paramsD = new StatsParams();
                    paramsD.put("Performed", "yes");
                    paramsD.put("Duration", String.valueOf(getDuration(System.currentTimeMillis())));
                    Stats.reportStatisticsEvent("Deactivate device", paramsD);
                    // The statistics session is closed before the request. Both modes close it
                    // under the same name, "Deactivate".
                    getWelnonexService().closeStatsSession("Deactivate");
                    getWelnonexService().deactivateDevice(_listener);

                }
            }
        };
        initContentView(R.layout.deactivate_layout,
                R.string.deactivate_action_bar_title, listener);
    }

    /**
     * Force deactivation: notify the user, then deactivate
     */
    private void forceDeactivate() {
        // No server call is made in this mode. OK passes null into onDataObjectReady, which skips
        // the success dialog because mode is FORCE_DEACTIVATE and goes straight to cleanup and
        // reboot.
        final NotificationDialog forceDeactivateDialog = new NotificationDialog(
                DeactivateOrForgetActivity.this, 0,
                getString(R.string.welnonex),
                getString(R.string.force_deactivate_message),
                getString(R.string.ok), DialogTheme.DARK);
        forceDeactivateDialog
                .setOnButtonClickListener(new IOnButtonClickListener() {

                    @Override
                    public void onButtonClick() {
                        forceDeactivateDialog.dismiss();
                        _listener.onDataObjectReady(null);
                    }
                });
        forceDeactivateDialog.show();
    }

    /**
     * Initialize the views of the Forget Me screen
     */
    private void forget() {
        setContentView(R.layout.forget_me_layout);
        getSupportActionBar().setTitle(R.string.forget_action_bar_title);
        _deactivateSuccessMsg = getResources().getString(
                R.string.deactive_user_successful);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isBoundToWelnonexService()) {
                    _progressDialog = ProgressDialog.show(DeactivateOrForgetActivity.this, getString(R.string.deactivating), getString(R.string.please_wait), true);
                    _progressDialog.setCancelable(false);
                    _progressDialog.show();
                    _forgetMe = true;
                    StatsParams paramF = new StatsParams();
                    paramF.put("Performed", "yes");
                    paramF.put("Duration", String.valueOf(getDuration(System.currentTimeMillis())));
                    Stats.reportStatisticsEvent("Forget Me", paramF);
                    // This uses the same "Deactivate" session name as the device flow, although
                    // the request sent next is deactivateUser.
                    getWelnonexService().closeStatsSession("Deactivate");
                    getWelnonexService().deactivateUser(_listener);
                } else {
                    // The flag stays false when the service is not bound, so leaving the screen
                    // still reports "Performed: no".
                    _forgetMe = false;
                }
            }
        };
        initContentView(R.layout.forget_me_layout,
                R.string.forget_action_bar_title, listener);
    }

    /**
     * Initialize the general content view and listeners
     *
     * @param layoutId      - the view resource layout id
     * @param actionBarText - the action bar text resource
     * @param listener      - the deactivate button's listener
     */
    private void initContentView(int layoutId, int actionBarText,
                                 View.OnClickListener listener) {
        // Both layouts must contain forget_me_button and forget_me_cancel_button, since the same
        // ids are looked up in either mode.
        setContentView(layoutId);
        getSupportActionBar().setTitle(actionBarText);

        Button forget = (Button) findViewById(R.id.forget_me_button);
        forget.setOnClickListener(listener);

        Button cancel = (Button) findViewById(R.id.forget_me_cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel only finishes the activity. The flags are still false, so onPause reports
                // "Performed: no".
                finish();
            }
        });
    }

    /**
     * Initialize the request listener. This listener will be used for all the
     * Rings Requests
     */
    private void initListener() {
        _listener = new IOnDataObjectReady() {

            @Override
            public void onErrorResponse(final ErrorData errorData) {
                // The dialog work is posted with runOnUiThread, so it runs on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (_progressDialog != null && _progressDialog.isShowing()) {
                            _progressDialog.dismiss();
                        }

                        // The internet connection dialog appears only for a connection error while
                        // isNetworkAvailable is false. Every other case, including null error data
                        // or a null error code, gets the default error dialog.
                        if (errorData != null) {
                            if (errorData.getErrorCode() != null) {
                                if (errorData.isConnectionError()) {
                                    if (!isNetworkAvailable()) {
                                        showInternetConnectionError();
                                    } else {
                                        showDefaultErrorDialog();
                                    }
                                } else {
                                    showDefaultErrorDialog();
                                }
                            } else {
                                showDefaultErrorDialog();
                            }
                        } else {
                            showDefaultErrorDialog();
                        }
                    }
                });

            }

            @Override
            public void onDataObjectReady(Pojo dataObject) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Cleanup through the service must come before reboot, because reboot
                        // unbinds and stops that service.
                        getWelnonexService().cleanupAfterDeactivate();

                        if (_progressDialog != null && _progressDialog.isShowing()) {
                            _progressDialog.dismiss();
                        }

                        // The normal modes wait for the user to acknowledge the success message
                        // before ending. The forced mode has already shown its notice, so it ends
                        // at once.
                        if (mode != FORCE_DEACTIVATE) {
                            final NotificationDialog notificationDialog = new NotificationDialog(
                                    DeactivateOrForgetActivity.this, 0,
                                    getString(R.string.welnonex),
                                    _deactivateSuccessMsg,
                                    getString(R.string.ok), DialogTheme.DARK);
                            notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {

                                @Override
                                public void onButtonClick() {
                                    notificationDialog.dismiss();
                                    // The same three steps run in the else branch below. First the
                                    // force-end receiver is unregistered, then the other
                                    // activities are ended, and last reboot runs.
                                    unregisterForceEndReceiver();
                                    forceEndActivities();
                                    reboot();
                                }
                            });
                            notificationDialog.show();
                        } else {
                            unregisterForceEndReceiver();
                            forceEndActivities();
                            reboot();
                        }
                    }
                });
                // This runs on the callback's own thread, so it can be logged before the posted UI
                // work has run.
                Logger.d("DeactivateOrForgetActivity", "deactivate was successful ");
            }
        };
    }

    /**
     * Reboot the Client. Account has been deleted.
     */
    private void reboot() {

        // Unbinds first, then stops the service through getWelnonexService. Next it marks the user
        // as not registered, and only then starts the splash screen and finishes this activity.
        forceUnBind();
        getWelnonexService().forceStop();
        SharedPreffsManager preffsManager = WelnonexApplication
                .getPreferneces();
        preffsManager.setUserRegistered(false, 0);
        Intent intent = new Intent(
                getApplicationContext(), SplashScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, reboot runs only when the preferences report that data must be cleared.
        // In either case the event still goes on to super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                SharedPreffsManager sharedPreffsManager = WelnonexApplication.getPreferneces();
                if (sharedPreffsManager.getNeedClearData()) {
                    reboot();
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
