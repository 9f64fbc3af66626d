/*
 * Walks a new user through registration by clicking each screen's views and following to the next
 * activity, asserting its type before going on. The PIN is read from the test server under the
 * full number, so the sign-up number "2025550111" is looked up as "+12025550111". The second test
 * types a wrong PIN, checks the error dialog and that the user is still unregistered, then enters
 * the right PIN and goes on. signUp is shared by both tests and returns only once the PIN screen
 * is current.
 */
package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.ui.activities.LorActivity;
import com.welnonex.ui.activities.registration.PinCodeActivity;
import com.welnonex.ui.activities.registration.RegVerifyDetailsActivity;
import com.welnonex.ui.activities.registration.RegistrationPrivacyPolicyActivity;
import com.welnonex.ui.activities.registration.SignUpActivity;
import com.welnonex.ui.activities.registration.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new user registers from the app's start: welcome, privacy consent, phone and email, the PIN
 * the server sent, and their names; then the ring list.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aNewUserRegistersWithThePinAndReachesTheRingList() {
		Activity screen = host.launch();
		assertTrue(screen instanceof WelcomeActivity);

		screen.findViewById(R.id.welcome_continue_image_view).performClick();
		screen = host.follow();
		assertTrue(screen instanceof RegistrationPrivacyPolicyActivity);

		screen.findViewById(R.id.privacy_policy_accept_image_view).performClick();
		screen = host.follow();
		assertTrue(screen instanceof SignUpActivity);

		// signUp has already waited for the PIN screen, so the PIN is read only after the sign-up
		// step has run.
		screen = signUp(host, (SignUpActivity) screen, "2025550111", "dana@example.com");
		String pin = AppHost.server().getPin("+12025550111");
		((EditText) screen.findViewById(R.id.pin_code_edit_text)).setText(pin);
		screen.findViewById(R.id.pin_code_continue_button).performClick();
		// The names screen does not follow the click at once, so the test waits for it and only
		// then takes it with follow().
		host.waitFor("the names screen", () -> host.follow() instanceof RegVerifyDetailsActivity);
		screen = host.follow();

		((EditText) screen.findViewById(R.id.my_details_first_name_edit_text)).setText("Dana");
		((EditText) screen.findViewById(R.id.my_details_last_name_edit_text)).setText("Levi");
		screen.findViewById(R.id.my_details_last_done_image_view).performClick();
		host.waitFor("the ring list", () -> host.follow() instanceof LorActivity);

		// The registered flag and the stored user id must both match what the server assigned to
		// this number.
		assertTrue(WelnonexApplication.getPreferneces().isUserRegistered());
		long uid = AppHost.server().getUid("+12025550111");
		assertEquals(String.valueOf(uid), WelnonexApplication.getPreferneces().getUserId());
		// The names reach the server only after the ring list is up, so this check waits instead
		// of asserting at once.
		host.waitFor("the names on the server", () -> "Dana".equals(AppHost.server().getUserState(uid).path("user").path("firstname").asText()));
	}

	@Test
	public void aWrongPinShowsTheErrorAndKeepsTheUserUnregistered() {
		Activity screen = host.launch();
		screen.findViewById(R.id.welcome_continue_image_view).performClick();
		screen = host.follow();
		screen.findViewById(R.id.privacy_policy_accept_image_view).performClick();
		screen = signUp(host, (SignUpActivity) host.follow(), "2025550122", "omer@example.com");

		String pin = AppHost.server().getPin("+12025550122");
		// The typed PIN always differs from the real one: "2222" if the real PIN is "1111",
		// otherwise "1111".
		String wrong = pin.equals("1111") ? "2222" : "1111";
		((EditText) screen.findViewById(R.id.pin_code_edit_text)).setText(wrong);
		screen.findViewById(R.id.pin_code_continue_button).performClick();
		// The latest dialog must be showing and hold the message view, so the check below reads
		// the error dialog and not some earlier one.
		host.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message_text_view) != null);

		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text_view);
		assertEquals(screen.getString(R.string.pin_code_is_incorrect), message.getText().toString());
		// The user stays on the PIN screen after the error.
		assertTrue(host.follow() instanceof PinCodeActivity);
		assertFalse(WelnonexApplication.getPreferneces().isUserRegistered());

		// The right PIN, typed over the whole wrong one, goes on.
		ShadowDialog.getLatestDialog().dismiss();
		Editable typed = ((EditText) screen.findViewById(R.id.pin_code_edit_text)).getText();
		typed.replace(0, typed.length(), pin);
		screen.findViewById(R.id.pin_code_continue_button).performClick();
		host.waitFor("the names screen", () -> host.follow() instanceof RegVerifyDetailsActivity);
	}

	private static Activity signUp(AppHost host, SignUpActivity signUp, String phone, String email) {
		((EditText) signUp.findViewById(R.id.sign_up_phone_edit_text)).setText(phone);
		((EditText) signUp.findViewById(R.id.sign_up_email_edit_text)).setText(email);
		// Next is found by its text on the decor view, not by an id.
		AppHost.tap(signUp.getWindow().getDecorView(), signUp.getString(R.string.lb_next));
		// The caller gets a PinCodeActivity, because the PIN screen must be current before it is
		// returned.
		host.waitFor("the PIN screen", () -> host.follow() instanceof PinCodeActivity);
		return host.follow();
	}
}
