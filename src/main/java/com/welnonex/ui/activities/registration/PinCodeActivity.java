/*
 * Collects a four-digit PIN and checks it through the service. An input filter keeps the field to
 * at most four digits, and the continue button checks network, enforces exactly four and then
 * sends sendValidatePinRequest with ValidatePinListener while a progress dialog shows. On success
 * the listener marks the user registered in shared preferences and opens RegVerifyDetailsActivity
 * with the accumulated registration duration. On failure it shows an incorrect-PIN, connection or
 * default error dialog. The "did not get the code" link opens NotGetCodeActivity for a result. A
 * RESULT_OK from it, or finding the user already registered in onResume, finishes this screen.
 */
package com.welnonex.ui.activities.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

import java.util.regex.Pattern;

public class PinCodeActivity extends BaseSherlockActivity {

	/**
	 * The exact PIN length the continue button requires; the input filter on its own only caps the
	 * length.
	 */
	protected final static int MAX_PIN_CODE_LANGTH = 4;
	/**
	 * Request code for NotGetCodeActivity; onActivityResult acts only on this code.
	 */
	private static final int PIN_CODE_ACTIVITY_ACTIVITY = 0;
	/**
	 * Request code for RegVerifyDetailsActivity; no branch in onActivityResult handles it.
	 */
	private static final int PIN_CODE_MY_DETAILS_ACTIVITY = 1;
	/**
	 * Matches zero to four digits, so partly typed PINs (including an empty field) pass the filter
	 * while a fifth digit or any non-digit is rejected.
	 */
	protected final static String FOUR_DIGITS_REGULAR_EXPRESSION = "\\d{0,4}";

	private EditText _pinCodeEditText;
	private ValidatePinListener _validatePinListener;
	/**
	 * Shown while a validation request is in flight, and cancelled by either listener callback.
	 */
	protected ProgressDialog _progressDialog;

	/**
	 * Registration time carried in from the previous step under "reg_all_duration"; the success
	 * path adds this screen's duration and forwards the sum.
	 */
	private long _duration;

	private String _emailAddress;
	private String _phoneNumber;
	private String _phoneIndex;
	/**
	 * Read from "reg_pic_code_duration" and reported as a statistics event on every onResume.
	 */
	private long _phoneNumberDuration;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		connectToService();

		setContentView(R.layout.pin_code_layout);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			_emailAddress = bundle.getString("email_address");
			_phoneNumber = bundle.getString("phone_number");
			_phoneIndex = bundle.getString("phone_index");
			_duration = bundle.getLong("reg_all_duration");
			_phoneNumberDuration = bundle.getLong("reg_pic_code_duration");
		}

		TextView pinCodeNotGetTextView = (TextView) findViewById(R.id.pin_code_not_get_text_view);
		String notGetCode = getString(R.string.did_not_get_the_code);
		SpannableString content = new SpannableString(notGetCode);

		// The span covers the whole string, so the entire link text is underlined.
		content.setSpan(new UnderlineSpan(), 0, notGetCode.length(), 0);
		pinCodeNotGetTextView.setText(content);

		pinCodeNotGetTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String minutes = String.valueOf(getDuration(System
						.currentTimeMillis()));
				Stats.reportStatisticsEvent("Reg No Code", "NoCodeTime",
						minutes);

				if (!isNetworkAvailable()) {
					showInternetConnectionError();
				} else {

					Intent intent = new Intent(PinCodeActivity.this,
							NotGetCodeActivity.class);
					intent.putExtra("email_address", _emailAddress);
					intent.putExtra("phone_number", _phoneNumber);

					// Parentheses are stripped from the country index, e.g. "(+1)" becomes "+1"; a
					// null index is passed on as null.
					String countryIndex = null;
					if (_phoneIndex != null) {
						countryIndex = _phoneIndex.replace("(", "")
								.replace(")", "");
					}
					intent.putExtra("phone_index", countryIndex);

					startActivityForResult(intent, PIN_CODE_ACTIVITY_ACTIVITY);
				}
			}
		});

		_pinCodeEditText = (EditText) findViewById(R.id.pin_code_edit_text);
		_pinCodeEditText.setFilters(new InputFilter[] { new EditTextInputFilter(
				FOUR_DIGITS_REGULAR_EXPRESSION) });

		View pinCodeContinueButton = findViewById(R.id.pin_code_continue_button);
		pinCodeContinueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String minutes = String.valueOf(getDuration(System
						.currentTimeMillis()));
				Stats.reportStatisticsEvent("Reg PIN Code entered", "PINTime",
						String.valueOf(minutes));
				if (!isNetworkAvailable()) {
					showInternetConnectionError();
				} else if (_pinCodeEditText.getText().length() < MAX_PIN_CODE_LANGTH) {
					Stats.reportStatisticsEvent("Reg Incorrect PIN Code", null);

					final NotificationDialog phoneErrorNotificationDialog = new NotificationDialog(
							PinCodeActivity.this,
							0,
							getString(R.string.welnonex),
							getString(R.string.please_enter_four_digits),
							getString(R.string.ok),
							DialogTheme.DARK);

					phoneErrorNotificationDialog
							.setOnButtonClickListener(new IOnButtonClickListener() {
								@Override
								public void onButtonClick() {
									phoneErrorNotificationDialog.cancel();
									getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

								}
							});
					phoneErrorNotificationDialog.show();
				} else {
					// The request is sent before the progress dialog is created; both listener
					// callbacks check _progressDialog for null and isShowing before cancelling it.
					getWelnonexService().sendValidatePinRequest(
							_pinCodeEditText.getText().toString(),
							_emailAddress, _validatePinListener);

					_progressDialog = ProgressDialog.show(PinCodeActivity.this,
							getString(R.string.validating_code),
							getString(R.string.please_wait), true);
				}
			}
		});

		// Assigned after the click listeners are registered, but clicks are dispatched only after
		// onCreate returns, so the continue button always passes a non-null listener.
		_validatePinListener = new ValidatePinListener();
	}

	/**
	 * Only RESULT_OK from NotGetCodeActivity (its "no" button) closes this screen; backing out of
	 * it leaves the user here to enter the PIN.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK
				&& requestCode == PIN_CODE_ACTIVITY_ACTIVITY) {
			finish();
		}
	}

	@Override
	public void finish() {
		Logger.log(Logger.LogLevel.DEBUG, "STATS", "in finish");
		super.finish();
	}

	/**
	 * Callback given to sendValidatePinRequest. Dialog work in both methods is posted to the UI
	 * thread with runOnUiThread.
	 */
	public class ValidatePinListener extends IOnDataObjectReady {

		@Override
		public void onDataObjectReady(Pojo dataObject) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_progressDialog != null && _progressDialog.isShowing()) {
						_progressDialog.cancel();
					}
				}
			});

			// The cast expects a successful validation to deliver a GetUserDetailsResponse. Every
			// step from here on runs on whichever thread called onDataObjectReady, not on the
			// posted runnable.
			final GetUserDetailsResponse validatedData = (GetUserDetailsResponse) dataObject;
			Logger.d("Text", "validatedData.firstName: "
					+ validatedData.firstname);

			Intent intent = new Intent(PinCodeActivity.this,
					RegVerifyDetailsActivity.class);

			SharedPreffsManager preferences = WelnonexApplication
					.getPreferneces();
			// Storing the registered flag with the returned uid is what makes onResume here and in
			// NotGetCodeActivity finish those screens when they return to the front.
			preferences.setUserRegistered(true, validatedData.uid);

			long currentDuration = getDuration(System.currentTimeMillis());
			// For example, 3 carried in plus 2 from getDuration puts 5 into "reg_all_duration".
			long registrationFullDuration = _duration + currentDuration;

			intent.putExtra("reg_all_duration", registrationFullDuration);

			startActivityForResult(intent, PIN_CODE_MY_DETAILS_ACTIVITY);
		}

		@Override
		public void onErrorResponse(final ErrorData errorData) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (_progressDialog != null && _progressDialog.isShowing()) {
						_progressDialog.cancel();
					}

					// Only VALIDATE_PIN_120_CODE is treated as a wrong PIN. A connection error
					// while the network is down shows the connection dialog. A null errorData, a
					// null code or any other code ends in the default error dialog.
					if (errorData != null) {
						if (errorData.getErrorCode() != null) {
							if (errorData.getErrorCode().equals(
									ErrorData.ErrorCode.VALIDATE_PIN_120_CODE)) {
								final NotificationDialog phoneErrorNotificationDialog = new NotificationDialog(
										PinCodeActivity.this,
										0,
										getString(R.string.welnonex),
										getString(R.string.pin_code_is_incorrect),
										getString(R.string.ok),
										DialogTheme.DARK);

								phoneErrorNotificationDialog
										.setOnButtonClickListener(new IOnButtonClickListener() {
											@Override
											public void onButtonClick() {
												// The soft keyboard is forced visible so the user
												// can retype the PIN right away.
												phoneErrorNotificationDialog
														.dismiss();
												getWindow()
														.setSoftInputMode(
																WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

											}
										});
								phoneErrorNotificationDialog.show();
								Stats.reportStatisticsEvent(
										"Reg Incorrect PIN Code", null);

								Logger.d("Text",
										"ValidatePinListener: onErrorResponse: message: "
												+ errorData.getMessage()
												+ " errorCode: "
												+ errorData.getErrorCode());
							} else {
								if (errorData.isConnectionError()) {

									if (!isNetworkAvailable()) {
										showInternetConnectionError();
									} else {
										showDefaultErrorDialog();
									}

								} else {
									showDefaultErrorDialog();
								}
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
	}

	/**
	 * Accepts an edit by returning null, which keeps the typed text, and rejects it by returning
	 * "", which drops it. With "123" in the field, typing "4" checks "1234", which matches; typing
	 * "5" next checks "12345", which fails, so the field stays unchanged.
	 */
	public static class EditTextInputFilter implements InputFilter {
		private String _regularExpression;

		private String getPattern() {
			return _regularExpression;
		}

		public EditTextInputFilter(String pattern) {
			_regularExpression = pattern;
		}

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// Builds the text that would result from replacing dest[dstart, dend) with
			// source[start, end), so replacements and insertions are checked in place.
			String checkedText = dest.subSequence(0, dstart).toString()
					+ source.subSequence(start, end).toString()
					+ dest.subSequence(dend, dest.length()).toString();
			String pattern = getPattern();
			return Pattern.matches(pattern, checkedText) ? null : "";
		}
	}

	@Override
	protected void onResume() {
		// Reported on every resume, including returns from the screens this one opens.
		Stats.reportStatisticsEvent("Reg PIN Code", "PhoneNumber Time",
				String.valueOf(_phoneNumberDuration));

		SharedPreffsManager preferences = WelnonexApplication.getPreferneces();
		boolean isUserRegistered = preferences.isUserRegistered();

		// After a successful validation the flag is set, so coming back here finishes this screen
		// with RESULT_OK.
		if (isUserRegistered) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			intent.putExtra("close_this_activity_extra", true);
			finish();
		}
		// super.onResume runs after the check, even when finish() has just been called.
		super.onResume();
	}
}
