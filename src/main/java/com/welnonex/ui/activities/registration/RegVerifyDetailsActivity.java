/*
 * Shows the registration step where the user confirms a first and last name, which are prefilled
 * from the service's current user once the service is ready. Pressing done counts how many of the
 * two names differ from the stored user and reports timing stats. If something changed and the
 * service is bound, it sends an update request and waits on UpdateUserInformationListener before
 * opening LorActivity; otherwise it opens LorActivity at once. ContactBox builds skip the screen
 * and report it as skipped. The listener and _alreadyHadDetails are only set in onServiceReady, so
 * the update path depends on that callback having run with a current user.
 */
package com.welnonex.ui.activities.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.userupdate.UpdateUserInformationToSend;
import com.welnonex.communication.pojos.userupdate.email.UserInformationEmailAddToSend;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.LorActivity;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class RegVerifyDetailsActivity extends BaseSherlockActivity {

    private EditText _firstNameEditText;
    private EditText _lastNameEditText;
    /**
     * True when the stored user had a non-empty first or last name at service-ready time; it picks
     * "Already has data" over "New User" in the stats.
     */
    private boolean _alreadyHadDetails = false;
    /**
     * Registration time from earlier screens, read from the "reg_all_duration" extra, or 0 when
     * there are no extras; this screen's time is added to it for "Total Reg Time".
     */
    private long _duration;
    /**
     * Shown only while an update request is in flight; both listener callbacks cancel it.
     */
    protected ProgressDialog _progressDialog;
    /**
     * Stays null until onServiceReady finds a current user.
     */
    private UpdateUserInformationListener _updateUserInformationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_details_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _duration = extras.getLong("reg_all_duration");
        }

        // The skip happens before connecting to the service or looking up the edit texts, so those
        // fields stay null on this path.
        if (WelnonexApplication.isContactBox()) {
            skipScreen();
        } else {
            connectToService();

            _firstNameEditText = (EditText) findViewById(R.id.my_details_first_name_edit_text);
            _lastNameEditText = (EditText) findViewById(R.id.my_details_last_name_edit_text);

            findViewById(R.id.my_details_last_done_image_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNetworkAvailable()) {
                        showInternetConnectionError();
                    } else {
                        // Ends at 0 to 2. A null stored name counts as changed only when the field
                        // is non-empty; a non-null one counts when the text differs. Example:
                        // stored "Ann"/null, typed "Anna"/"" gives 1.
                        int changedFields = 0;
                        if (getWelnonexService() != null && getWelnonexService().getCurrentUser() != null) {
                            //user updated first name
                            if (getWelnonexService().getCurrentUser().firstName == null && !_firstNameEditText
                                    .getText().toString().equals("")) {
                                changedFields++;
                            } else if (getWelnonexService().getCurrentUser().firstName != null && !getWelnonexService()
                                    .getCurrentUser().firstName.equals(_firstNameEditText.getText().toString())) {
                                changedFields++;
                            }

                            //user updated last name
                            if (getWelnonexService().getCurrentUser().lastName == null && !_lastNameEditText
                                    .getText().toString().equals("")) {
                                changedFields++;
                            } else if (getWelnonexService().getCurrentUser().lastName != null && !getWelnonexService()
                                    .getCurrentUser().lastName.equals(_lastNameEditText.getText().toString())) {
                                changedFields++;
                            }
                        }

                        // Always non-negative here, so sendStats reports "New User" or "Already
                        // has data", never "Skipped".
                        long verifyDetailsTime = getDuration(System.currentTimeMillis());
                        sendStats(changedFields, verifyDetailsTime, _alreadyHadDetails);

                        // Without a change or a bound service, no request is sent and the user
                        // moves straight on.
                        if (isBoundToWelnonexService() && changedFields > 0) {
                            getWelnonexService().sendUpdateUserInformationRequest(new UpdateUserInformationToSend(_firstNameEditText.getText().toString(),
                                            _lastNameEditText.getText().toString(), new UserInformationEmailAddToSend[0]),
                                    _updateUserInformationListener);

                            _progressDialog = ProgressDialog.show(RegVerifyDetailsActivity.this,
                                    getString(R.string.update_details),
                                    getString(R.string.please_wait), true);

                            // The dialog is indeterminate and ignores outside touches, so the user
                            // waits for the listener to cancel it.
                            _progressDialog.setCanceledOnTouchOutside(false);
                        } else {
                            Logger.log(Logger.LogLevel.INFO, "Setting user as 'Registered'");
                            // Although the log says "Registered", the only preference written on
                            // this path is the registration-tip flag.
                            SharedPreffsManager preffs = WelnonexApplication.getPreferneces();

                            Logger.log(Logger.LogLevel.INFO, "Force closing all older activities");
                            forceEndActivities();

                            Intent registrationIntent = new Intent(RegVerifyDetailsActivity.this,
                                    LorActivity.class);

                            preffs.saveDidShowRegistrationTip(true);
                            startActivity(registrationIntent);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onServiceReady() {
        // With no current user the fields stay empty and no listener is created.
        User user = getWelnonexService().getCurrentUser();

        if (user != null) {
            // Example: firstName "" and lastName "Lee" gives true; both null or empty gives false.
            _alreadyHadDetails = (user.firstName != null && user.firstName.length() > 0)
                    || (user.lastName != null && user.lastName.length() > 0);

            _firstNameEditText.setText(user.firstName);
            _lastNameEditText.setText(user.lastName);

            // Focus goes to the first name only when it is missing.
            if (user.firstName == null || user.firstName.length() == 0) {
                _firstNameEditText.requestFocus();
            }

            _updateUserInformationListener = new UpdateUserInformationListener();
        }

        super.onServiceReady();
    }

    /**
     * Back is disabled, so the done button is the only way forward from here.
     */
    @Override
    public void onBackPressed() {
        //disable back button
    }

    @Override
    protected void onResume() {
        // Reports a view event on every resume, separate from the "Done" event.
        Stats.reportStatisticsEvent("Reg Verify Details", null);
        super.onResume();
    }

    @Override
    protected void beforeServiceDetached() {
        super.beforeServiceDetached();
    }

    private void skipScreen() {
        Logger.log(Logger.LogLevel.INFO, "Setting user as 'Registered'");
        SharedPreffsManager preffs = WelnonexApplication.getPreferneces();

        Logger.log(Logger.LogLevel.INFO, "Force closing all older activities");
        forceEndActivities();

        long verifyDetailsTime = -1; //negative time marks the screen as skipped
        // No fields changed and no details, but the negative time makes sendStats use "Skipped".
        sendStats(0, verifyDetailsTime, false);

        Intent intent = new Intent(RegVerifyDetailsActivity.this, LorActivity.class);
        preffs.saveDidShowRegistrationTip(true);
        startActivity(intent);
        // This screen is closed so it is not left behind LorActivity.
        finish();
    }

    /**
     * Picks the status in order: negative time means skipped, then no prior details, then had
     * details. Skipped time is clamped to 0. Example: _duration 40000 and -1 give a total of
     * 40000; with 15000 the total is 55000.
     */
    private void sendStats(int changedFields, long verifyDetailsTime, boolean hasDetails) {
        StatsParams params = new StatsParams();
        //compute using: (0) no details, skipped, (1) no details, done (2) had details, done
        if (verifyDetailsTime < 0) {
            params.put("User Status", "Skipped");
            verifyDetailsTime = 0;
        } else if (!hasDetails) {
            params.put("User Status", "New User");
        } else {
            params.put("User Status", "Already has data");
        }
        params.put("Data updated", String.valueOf(changedFields));
        params.put("Verify Details time", String.valueOf(verifyDetailsTime));
        params.put("Total Reg Time", String.valueOf(_duration + verifyDetailsTime));
        Stats.reportStatisticsEvent("Reg Verify Details Done", params);
    }

    /**
     * On success it moves the user on; on error it only cancels the dialog, so the user stays on
     * this screen and can press done again.
     */
    public class UpdateUserInformationListener extends IOnDataObjectReady {

        @Override
        public void onDataObjectReady(Pojo dataObject) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (_progressDialog != null && _progressDialog.isShowing()) {
                        _progressDialog.cancel();
                    }

                    SharedPreffsManager preffs = new SharedPreffsManager(getApplicationContext());
                    // Asks the service for the USER changes so the stored user picks up the
                    // updated names.
                    getWelnonexService().sendGetAllChangesRequest(null, new WelnonexService.ChangeType[]{
                            WelnonexService.ChangeType.USER});

                    forceEndActivities();

                    preffs.saveDidShowRegistrationTip(true);
                    Intent intent = new Intent(RegVerifyDetailsActivity.this, LorActivity.class);

                    startActivity(intent);
                }
            });
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (_progressDialog != null && _progressDialog.isShowing()) {
                        _progressDialog.cancel();
                    }
                }
            });

            // Only VALIDATE_PIN_120_CODE is logged; other errors pass silently. This check runs on
            // the calling thread, while the dialog cancel is posted to the UI thread.
            if (errorData != null && errorData.getErrorCode() != null) {
                if (errorData.getErrorCode().equals(ErrorData.ErrorCode.VALIDATE_PIN_120_CODE)) {
                    Logger.log(Logger.LogLevel.ERROR, "UpdateUserInformationListener: " +
                            "onErrorResponse: message: " + errorData.getMessage() + " errorCode: " +
                            errorData.getErrorCode());
                }
            }
        }
    }

}
