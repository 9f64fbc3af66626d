/*
 * Runs the registration screen where the user enters a phone number and an email address, picks a
 * country, and submits them to the background service. The country comes from saved preferences,
 * then from PhoneUtils, then from the device locale. It is mapped through three parallel resource
 * arrays to a display name, a dialing code and an index. startSignUp validates the input,
 * normalizes the number and sends the request. SendClientDetailsListener receives the answer and
 * either opens PinCodeActivity or shows an error. A button lock stops double submission until a
 * dialog is dismissed, an error arrives or the screen resumes.
 */
package com.welnonex.ui.activities.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.WelnonexWebViewActivity;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.DeviceUtils;
import com.welnonex.utils.ExternalURL;
import com.welnonex.utils.PhoneUtil;
import com.welnonex.utils.PhoneUtils;
import com.welnonex.utils.TextUtil;
import com.welnonex.utils.ViewUtil;

import java.util.Arrays;
import java.util.List;

public class SignUpActivity extends BaseSherlockActivity {

    public static final String CLOSE_THIS_ACTIVITY_EXTRA = "close_this_activity_extra";
    public static final String EMAIL_ADDRESS = "email_address";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String PHONE_INDEX = "phone_index";
    public static final String SELECTED_COUNTRY = "selected_country";
    public static final String ONLY_DIGITS_REGULAR_EXPRESSION = "(\\d+)";
    protected static final String PLUS = "+";
    protected static final String RIGHT_PARENTHESIS = ")";
    protected static final String LEFT_PARENTHESIS = "(";
    /**
     * Checked against the trimmed, digits-only text before any normalization, so "1234567" (7
     * digits) is rejected and "12345678" passes.
     */
    protected static final int MIN_PHONE_NUMBER_LENGTH = 8;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the country picker
     * (0) from the PIN screen (1) by these values.
     */
    private static final int SIGN_UP_CHOOSE_COUNTRY_ACTIVITY = 0;
    private static final int SIGN_UP_PIN_CODE_ACTIVITY = 1;
    private EditText _emailEditText;
    private EditText _phoneNumberEditText;
    private TextView _selectedCountryTextView;
    private TextView _selectedItucodeTextView;
    private String _selectedCountry;
    /**
     * Dialing code as shown in the UI; startSignUp strips "+", "(" and ")" from it before sending.
     */
    private String _selectedItucode;
    /**
     * Set by startSignUp and read later by SendClientDetailsListener, so the PIN screen gets the
     * same number that was sent.
     */
    private String _normalizedPhoneNumber;
    /**
     * Same position in country_fullname, country_itucode and country_ianacode; onPause saves the
     * IANA code at this index.
     */
    private int _selectedCountryArrayIndex;
    /**
     * Total registration time carried in from the previous screen; it is added to this screen's
     * time when the PIN screen starts.
     */
    private long _duration;
    protected ProgressDialog _progressDialog;

    private SendClientDetailsListener _sendClientDetailsListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //connect to welnonex service
        connectToService();

        //init content view
        setContentView(R.layout.sign_up_layout);

        //get bundle
        SharedPreffsManager sharedPreffsManager = WelnonexApplication.getPreferneces();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            _duration = bundle.getLong("reg_all_duration");
        }

        //get country
        String locale;
        // Lookup order: a previously saved code wins, then PhoneUtils, and only if that returns
        // null the device locale's country.
        if (sharedPreffsManager.getCountryCode() != null) {
            locale = sharedPreffsManager.getCountryCode();
        } else {
            locale = PhoneUtils.countryCode(this);
            if (locale == null) {
                locale = getResources().getConfiguration().locale.getCountry();
            }
        }

        //set country
        if (locale != null && !locale.equals("")) {
            try {
                String[] countryNames = getResources().getStringArray(R.array.country_fullname);
                String[] countryItucode = getResources().getStringArray(R.array.country_itucode);
                String[] countryIanacode = getResources().getStringArray(R.array.country_ianacode);
                List<String> countryIanacodeList = Arrays.asList(countryIanacode);
                // indexOf returns -1 for a code absent from the list, so the array access below
                // throws and the catch falls back to the default country.
                int index = countryIanacodeList.indexOf(locale);
                _selectedCountry = countryNames[index];
                _selectedItucode = countryItucode[index];
                _selectedCountryArrayIndex = index;
            } catch (Exception e) {
                // Any failure in the lookup, including an unknown code or mismatched array
                // lengths, lands here and uses the default country, code and index.
                _selectedCountry = getString(R.string.default_country);
                _selectedItucode = getString(R.string.default_itucode);
                _selectedCountryArrayIndex = getResources().getInteger(R.integer.selected_country);
            }
        } else {
            _selectedCountry = getString(R.string.default_country);
            _selectedItucode = getString(R.string.default_itucode);
            _selectedCountryArrayIndex = getResources().getInteger(R.integer.selected_country);
        }

        //get phone number view, and set laste phone number if exist
        _phoneNumberEditText = (EditText) findViewById(R.id.sign_up_phone_edit_text);
        try {
            // Restores the phone number that onPause saved, so a user who leaves and returns keeps
            // the input.
            if (sharedPreffsManager.getUserPhone() != null && !sharedPreffsManager.getUserPhone().equals("")) {
                _phoneNumberEditText.setText(sharedPreffsManager.getUserPhone());
            }
        } catch (Exception e) {
            Logger.catchAll(e);
        }
        _selectedCountryTextView = (TextView) findViewById(R.id.sign_up_country_name_text_view);
        _selectedItucodeTextView = (TextView) findViewById(R.id.sign_up_country_code_text_view);
        _selectedCountryTextView.setText(_selectedCountry);
        _selectedItucodeTextView.setText(_selectedItucode);
        //set editTextFilter
        _phoneNumberEditText.setFilters(new InputFilter[]{new PinCodeActivity.EditTextInputFilter(ONLY_DIGITS_REGULAR_EXPRESSION)});
        _phoneNumberEditText.clearFocus();

        //get email view, and set laste email if exist
        _emailEditText = (EditText) findViewById(R.id.sign_up_email_edit_text);
        try {
            if (sharedPreffsManager.getUserEmail() != null && !sharedPreffsManager.getUserEmail().equals("")) {
                _emailEditText.setText(sharedPreffsManager.getUserEmail());
            }
        } catch (Exception e) {
            Logger.w(e, "failed to set default user email");
        }
        //get country background view
        ImageView countryCodeBackgroundImageView = (ImageView) findViewById(R.id.sign_up_country_code_background_image_view);

        //listen on done action in keyboard
        _emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the email field submits; returning false lets the
                // keyboard's own handling of the action continue.
                startSignUp();
                return false;
            }
        });

        //set click to move to ChooseCountryActivity
        countryCodeBackgroundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUpActivity.this, ChooseCountryActivity.class);
                // Passes the current index so the picker can show the current choice; the reply
                // comes back in onActivityResult.
                intent.putExtra(SELECTED_COUNTRY, _selectedCountryArrayIndex);
                startActivityForResult(intent, SIGN_UP_CHOOSE_COUNTRY_ACTIVITY);
            }
        });

        //if view is draw finish update phone number editText width
        ViewUtil.whatToRunJustAfterViewIsDrawn(_phoneNumberEditText, new Runnable() {
            @Override
            public void run() {
                // After the first layout the measured width is fixed with setWidth, so the field
                // keeps that size instead of resizing as text is typed.
                int width = _phoneNumberEditText.getMeasuredWidth();
                _phoneNumberEditText.setWidth(width);
            }
        });

        //if view is draw finish update email editText width
        ViewUtil.whatToRunJustAfterViewIsDrawn(_emailEditText, new Runnable() {
            @Override
            public void run() {
                int width = _emailEditText.getMeasuredWidth();
                _emailEditText.setWidth(width);
            }
        });

        //create listener for send client detailes to server
        _sendClientDetailsListener = new SendClientDetailsListener();

        if (WelnonexApplication.isContactBox()) {
            TextView privacyText = (TextView) findViewById(R.id.sign_up_your_email);
            privacyText.setText(R.string.sign_up_your_email);

            String tos = getString(R.string.sign_up_your_email_tos);

            // The terms-of-service text is underlined, made clickable and colored across its full
            // length, then appended after a space to the privacy text.
            SpannableString termOfServiceLink = TextUtil.makeLinkSpan(TextUtil.getUnderlineText(tos), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    WelnonexWebViewActivity.start(SignUpActivity.this, ExternalURL.TOS.getUrl(), getResources().getString(R.string.terms_of_service_title), "EULA");
                }
            });
            termOfServiceLink.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.welnonex_link)), 0, termOfServiceLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacyText.append(" ");
            privacyText.append(termOfServiceLink);

            // Without LinkMovementMethod the clickable span would render but not receive clicks.
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            privacyText.setFocusable(true);
            privacyText.setFocusableInTouchMode(true);

        }

    }

    @Override
    protected void onServiceReady() {
        // Registration waits until the service is bound, because getWelnonexService is only used
        // once the service is ready.
        getWelnonexService().registerForSendClientDetailsCallBack(_sendClientDetailsListener);
        super.onServiceReady();
    }

    @Override
    protected void beforeServiceDetached() {
        // Unregistered before detaching so the service no longer holds this activity's listener.
        getWelnonexService().unregisterForSendClientDetailsCallBack(_sendClientDetailsListener);
        super.beforeServiceDetached();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item.getItemId() == R.id.menu_next_item) {

                final View menuNextItemView = item.getActionView();

                if (menuNextItemView != null)
                    menuNextItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (isNetworkAvailable()) {
                                // The view is disabled only while startSignUp runs on this thread;
                                // repeat taps are actually blocked by the button lock inside
                                // startSignUp.
                                menuNextItemView.setEnabled(false);
                                startSignUp();
                                menuNextItemView.setEnabled(true);
                            } else
                                showInternetConnectionError();
                        }
                    });

            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Clears the lock before anything else so a user returning from the PIN or country screen
        // can submit again.
        releaseButton();

        Stats.reportStatisticsEvent("Reg Phone Number", null);

        SharedPreffsManager preffsManager = WelnonexApplication.getPreferneces();

        boolean isUserRegister = preffsManager.isUserRegistered();

        // A user who finished registering elsewhere is sent back with RESULT_OK and the close flag
        // set on the result intent, instead of being shown the form again.
        if (isUserRegister) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            intent.putExtra(CLOSE_THIS_ACTIVITY_EXTRA, true);
            finish();
        }

        super.onResume();
    }

    private boolean button_pressed = false;

    /**
     * Test-and-set under the activity monitor: the first caller gets true and every later caller
     * gets false until releaseButton runs.
     */
    private boolean lockButton() {
        synchronized (this) {
            if (button_pressed)
                return false;
            else {
                button_pressed = true;
                return true;
            }
        }
    }

    private void releaseButton() {
        synchronized (this) {
            button_pressed = false;
        }
    }

    /**
     * Validates in this order: phone present, phone at least MIN_PHONE_NUMBER_LENGTH digits, email
     * present, email valid; only then is the request sent. Each failure shows a dialog whose
     * button releases the lock. On a successful send the lock stays held until an error response
     * or the next onResume.
     */
    protected synchronized void startSignUp() {

        if (lockButton()) {

            if (_emailEditText != null && _phoneNumberEditText != null) {

                final String email = _emailEditText.getText().toString().trim();
                String phoneNumber = _phoneNumberEditText.getText().toString().trim();

                if (phoneNumber != null && phoneNumber.length() != 0) {

                    if (phoneNumber.length() < MIN_PHONE_NUMBER_LENGTH) {
                        final NotificationDialog mailErroErrorNotificationDialog = new NotificationDialog(SignUpActivity.this, 0, getString(R.string.wrong_number_title), getString(R.string.wrong_number_msg), getString(R.string.ok), DialogTheme.DARK);
                        mailErroErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
                            @Override
                            public void onButtonClick() {
                                mailErroErrorNotificationDialog.dismiss();
                                releaseButton();
                            }
                        });
                        mailErroErrorNotificationDialog.show();
                    } else if (email != null && email.length() != 0) {

                        if (!isMailValid(email)) {
                            final NotificationDialog mailErroErrorNotificationDialog = new NotificationDialog(SignUpActivity.this, 0, getString(R.string.wrong_email_address_title), getString(R.string.wrong_email_addressr_msg), getString(R.string.ok), DialogTheme.DARK);
                            mailErroErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
                                @Override
                                public void onButtonClick() {
                                    mailErroErrorNotificationDialog.dismiss();
                                    releaseButton();
                                }
                            });
                            mailErroErrorNotificationDialog.show();
                        } else {

                            final String deviceId = DeviceUtils.getDeviceUniqueId();
                            final String OSVersion = Integer.toString(Build.VERSION.SDK_INT);

                            String itucode = null;

                            if (_selectedItucode != null) {
                                // Example: "+(44)" becomes "44", the form the request and the
                                // fallback number below expect.
                                itucode = _selectedItucode.replace(PLUS, "").replace(LEFT_PARENTHESIS, "").replace(RIGHT_PARENTHESIS, "");
                            }

                            final String itucodeFinal = itucode;
                            final String emailFinal = email;

                            String[] countryIanacode = getResources().getStringArray(R.array.country_ianacode);

                            // The country's IANA code at the selected index is passed to
                            // PhoneUtil.getNormalizedNumber; a null result triggers the manual
                            // fallback below.
                            _normalizedPhoneNumber = PhoneUtil.getNormalizedNumber(phoneNumber, countryIanacode[_selectedCountryArrayIndex]);

                            // Fallback: drop one leading zero, then prefix "+" and the stripped
                            // dialing code, e.g. "07123456789" with "44" gives "+447123456789".
                            if (_normalizedPhoneNumber == null) {
                                if (phoneNumber.charAt(0) == '0')
                                    //erase phone frist digital if is 0
                                    phoneNumber = phoneNumber.substring(1, phoneNumber.length());

                                _normalizedPhoneNumber = phoneNumber;

                                _normalizedPhoneNumber = PLUS + itucodeFinal + _normalizedPhoneNumber;
                            }

                            final String phoneNumberFinal = _normalizedPhoneNumber;

                            //send client detailes through the service and wait for response

                            getWelnonexService().sendClientDetailsRequest(itucodeFinal, phoneNumberFinal, deviceId, getString(R.string.android_os_type), OSVersion, emailFinal);

                            // Shown with indeterminate progress and not cancelable by the user; it
                            // is closed by the listener or in onStop.
                            _progressDialog = ProgressDialog.show(SignUpActivity.this, getString(R.string.ragistaring_your_device), getString(R.string.please_wait), true, false);

                        }
                    } else {
                        final NotificationDialog mailErroErrorNotificationDialog = new NotificationDialog(SignUpActivity.this, 0, getString(R.string.no_email_address_title), getString(R.string.no_email_address_msg), getString(R.string.ok), DialogTheme.DARK);
                        mailErroErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
                            @Override
                            public void onButtonClick() {
                                mailErroErrorNotificationDialog.dismiss();
                                releaseButton();
                            }
                        });
                        mailErroErrorNotificationDialog.show();
                    }
                } else {
                    final NotificationDialog phoneErrorNotificationDialog = new NotificationDialog(SignUpActivity.this, 0, getString(R.string.no_phone_title), getString(R.string.no_phone_msg), getString(R.string.ok), DialogTheme.DARK);
                    phoneErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            phoneErrorNotificationDialog.dismiss();
                            releaseButton();
                        }
                    });
                    phoneErrorNotificationDialog.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == SIGN_UP_CHOOSE_COUNTRY_ACTIVITY) {

                if (data != null) {


                    _selectedCountry = data.getStringExtra("selected_country_extra");
                    _selectedItucode = data.getStringExtra("selected_itucode_extra");
                    // If the picker omits the index, the current one is kept, so the name and code
                    // can change while the index stays the same.
                    _selectedCountryArrayIndex = data.getIntExtra(SELECTED_COUNTRY, _selectedCountryArrayIndex);

                    // The labels are updated only when a country name came back, so a reply
                    // without one leaves the previous text on screen.
                    if(_selectedCountry!=null) {

                        _selectedItucodeTextView.setText(_selectedItucode);
                        _selectedCountryTextView.setText(_selectedCountry);

                    }

                    // Keeps the keyboard up on return from the picker so the user can go on typing
                    // the number.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }

            } else if (requestCode == SIGN_UP_PIN_CODE_ACTIVITY) {

                // PIN entry finished successfully, so this screen closes and passes RESULT_OK with
                // the close flag to its caller.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                intent.putExtra(CLOSE_THIS_ACTIVITY_EXTRA, true);
                finish();

            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        SharedPreffsManager sharedPreffsManager = WelnonexApplication.getPreferneces();

        String[] countryIanacode = getResources().getStringArray(R.array.country_ianacode);

        try {
            // Saves the IANA code so the next onCreate takes the first branch of the country
            // lookup; a bad index is logged instead of crashing the pause.
            sharedPreffsManager.saveCountryCode(countryIanacode[_selectedCountryArrayIndex]);
        } catch (Exception e) {
            Logger.w(e, "failed on gettting country code by selected index");
        }
        // Email and phone are saved as typed, before trimming, and are restored in onCreate.
        if (_emailEditText != null)
            sharedPreffsManager.saveUserEmail(_emailEditText.getEditableText().toString());

        if (_phoneNumberEditText != null)
            sharedPreffsManager.saveUserPhone(_phoneNumberEditText.getEditableText().toString());
    }

    @Override
    protected void onStop() {

        // Dismissed here so the dialog does not outlive the visible activity; the listener checks
        // for null and isShowing before cancelling it again.
        if (_progressDialog != null)
            _progressDialog.dismiss();


        super.onStop();
    }

    /**
     * Receives the service's answer to sendClientDetailsRequest. Success moves to PIN entry;
     * failure shows a dialog chosen by the error code.
     */
    public class SendClientDetailsListener extends IOnDataObjectReady {

        @Override
        public void onDataObjectReady(Pojo dataObject) {

            // Dialog work is posted to the UI thread because this callback may come from the
            // service on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (_progressDialog != null && _progressDialog.isShowing()) {
                        _progressDialog.cancel();
                    }

                }
            });

            Intent intent = new Intent(SignUpActivity.this, PinCodeActivity.class);

            intent.putExtra(EMAIL_ADDRESS, _emailEditText.getText().toString());
            intent.putExtra(PHONE_NUMBER, _normalizedPhoneNumber);
            // The extra named PHONE_INDEX carries the dialing code as displayed, with any "+" and
            // parentheses still in it.
            intent.putExtra(PHONE_INDEX, _selectedItucode);

            long duration = getDuration(System.currentTimeMillis());
            intent.putExtra("reg_pic_code_duration", duration);
            // Running total: e.g. 4000 ms carried in plus 6000 ms measured here gives 10000 ms for
            // the PIN screen.
            intent.putExtra("reg_all_duration", _duration + duration);

            startActivityForResult(intent, SIGN_UP_PIN_CODE_ACTIVITY);
        }

        @Override
        public void onErrorResponse(final ErrorData errorData) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Released on every error so the user can correct the input and submit again;
                    // the dialogs below therefore do not release it.
                    releaseButton();

                    if (_progressDialog != null && _progressDialog.isShowing()) {
                        _progressDialog.cancel();
                    }

                    try {

                        if (errorData != null) {
                            //check if i have some error code from server
                            if (errorData.getErrorCode() != null) {
                                //wrong phone number
                                if (errorData.getErrorCode().equals(ErrorData.ErrorCode.SEND_CLIENT_DETAILS_110_CODE)) {
                                    //create wrong number msg dialog
                                    final NotificationDialog mailErroErrorNotificationDialog = new NotificationDialog(SignUpActivity.this, 0, getString(R.string.wrong_number_title), getString(R.string.wrong_number_msg), getString(R.string.ok), DialogTheme.DARK);
                                    mailErroErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
                                        @Override
                                        public void onButtonClick() {
                                            mailErroErrorNotificationDialog.dismiss();
                                        }
                                    });
                                    mailErroErrorNotificationDialog.show();
                                    Stats.reportStatisticsEvent("Reg Error Phone Number", "PhoneNumber Time", String.valueOf(getDuration(System.currentTimeMillis())));
                                    Logger.d("Text", "Dev: SendClientDetailsListener: onErrorResponse: message: " + errorData.getMessage() + " errorCode: " + errorData.getErrorCode());
                                }
                                //user is block
                                else if (errorData.getErrorCode().equals(ErrorData.ErrorCode.SEND_CLIENT_DETAILS_111_CODE)) {
                                    Stats.reportStatisticsEvent("Reg User Blocked", null);
                                    if (errorData.getMessage() != null) {
                                        showErrorMessage(errorData.getMessage());
                                    }
                                }
                                //the error  is from connection
                                else if (errorData.isConnectionError()) {
                                    if (!isNetworkAvailable())
                                        showInternetConnectionError();
                                    else
                                        showDefaultErrorDialog();
                                }
                                //other error
                                else {
                                    showDefaultErrorDialog();
                                }
                            }
                            //other error
                            else {
                                showDefaultErrorDialog();
                            }
                        }
                        //other error
                        else {
                            showDefaultErrorDialog();
                        }
                    } catch (Exception e) {
                        // Any failure while building or showing the dialogs is logged so the
                        // callback does not crash the UI thread.
                        Logger.e(e, "Error");
                    }
                }
            });

        }
    }

}
