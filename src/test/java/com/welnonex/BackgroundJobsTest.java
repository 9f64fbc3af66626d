/*
 * Drives the app's background paths end to end against the one BackendServer that AppHost starts
 * and keeps in a static field, so every test in the JVM shares it and each uses its own phone
 * numbers. Each test seeds a user, ring and contacts on the server and signs in through AppHost.
 * It then fakes what the system would deliver (PHONE_STATE and SMS broadcasts, push bundles
 * through GCMStandIn, an install-referrer broadcast). The effects are checked in dialogs,
 * notifications, files, preferences and the server's record of the user. The helpers keep the
 * seeded ids in fields, so a test calls userWithDanaInARing before it changes Dana or the ring.
 */
package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.GCMStandIn;
import com.welnonex.backend.BackendServer;
import com.welnonex.caller.CallerIdDialog;
import com.welnonex.communication.pojos.User;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.ui.activities.DeactivateOrForgetActivity;
import com.welnonex.ui.activities.RecentsActivity;
import com.welnonex.ui.activities.SettingActivity;
import com.welnonex.ui.activities.board.BoardActivity;
import com.welnonex.ui.activities.registration.WelcomeActivity;
import com.welnonex.utils.AppVersionsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * What runs in the background, reached the way the system reaches it: push messages, the caller-ID
 * popup and missed calls, SMS from ring members, the install referrer with the stats session, the
 * upgrade offer and the server's forced deactivation.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	@Rule
	public final AppHost _host = new AppHost();
	private final BackendServer _server = AppHost.server();
	private long _uid;
	private int _ringId;
	private int _dana;

	/**
	 * A user (from the US, as chosen on the sign-up screen) whose ring "Soccer team" holds Dana,
	 * the coach, with this mobile; returns the ring list once the ring's numbers are kept.
	 */
	private Activity userWithDanaInARing(String phone, String danaMobile) {
		// The ids the server hands back are kept in _uid, _ringId and _dana so a test can change
		// the same user, ring and contact on the server later.
		_uid = _server.addUser("+1" + phone, "Noa", "Bar");
		_ringId = _server.addRing(_uid, "Soccer team");
		_dana = _server.addContact(_ringId, "Dana", "Levi", danaMobile, null);
		_server.addProperty(_dana, "16510", "Coach");
		WelnonexApplication.getPreferneces().saveCountryCode("US");
		_host.signIn(phone, null);
		Activity lor = _host.launch();
		// getCallerID is checked for null and then for emptiness, so the wait ends only once the
		// launched app has pulled the ring and stored Dana's number offline; the caller-ID and SMS
		// checks then don't race the first sync.
		_host.waitFor("Dana's number kept", () -> _host.service.offlineDataManager().getCallerID(danaMobile) != null
				&& !_host.service.offlineDataManager().getCallerID(danaMobile).isEmpty());
		return lor;
	}

	/**
	 * The phone's call state changes and the system broadcasts PHONE_STATE.
	 */
	private void callState(int state, String extraState, String number) {
		TelephonyManager telephony = (TelephonyManager) _host.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(state, number);
		// The platform hands listeners "" for a state without a number; the shadow hands null.
		ReflectionHelpers.setField(shadowOf(telephony), "incomingPhoneNumber", number == null ? "" : number);
		// The broadcast carries the same state and number as the shadow, so receivers that read
		// the intent extras and listeners that query TelephonyManager agree; pumpOnce then
		// delivers it on the main looper.
		Intent broadcast = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		broadcast.putExtra(TelephonyManager.EXTRA_STATE, extraState);
		broadcast.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		_host.app.sendBroadcast(broadcast);
		_host.pumpOnce();
	}

	/**
	 * The user opens the drawer with the app icon, scrolls to the item if needed and taps it.
	 */
	static Activity fromDrawer(AppHost host, Activity screen, String item) {
		// android.R.id.home is the action bar's app icon, which opens the drawer; one pump lets
		// the drawer lay out before its texts are read.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		host.pumpOnce();
		if (!AppHost.texts(screen).contains(item)) {
			// The item is not among the shown texts, so the drawer list jumps to its last entry;
			// this only brings items near the end of the list into view.
			ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
			drawer.setSelection(drawer.getCount() - 1);
			host.pumpOnce();
		}
		// AppHost.tap settles the app first but opens nothing; follow then opens what the item
		// started and returns the screen on top.
		AppHost.tap(screen.getWindow().getDecorView(), item);
		return host.follow();
	}

	/**
	 * The file's text; empty while it doesn't exist.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// Any IOException, a missing file included, gives "", so a waitFor condition on read
			// keeps polling until the file appears.
			return "";
		}
	}

	private List<Notification> notifications() {
		// Every notification the shadow NotificationManager recorded; Robolectric gives each test
		// a fresh application, so get(0) is the first one this test caused.
		return shadowOf((NotificationManager) _host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aRingMemberCallingIsNamedAndTheMissedCallLeadsToRecents() throws Exception {
		userWithDanaInARing("2025555001", "+12025555901");

		// Dana's number is only in the ring, not in the phone's contacts, so ringing should raise
		// the caller-ID popup with her name, the ring's property value and the ring title.
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "+12025555901");
		_host.waitFor("the caller-ID popup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog popup = ShadowDialog.getLatestDialog();
		List<String> shown = AppHost.texts(popup.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(List.of("Dana Levi", "Coach", "Soccer team")));

		// Going idle ends the call unanswered: the popup closes and a missed-call notification
		// naming her is posted.
		callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
		_host.waitFor("the popup gone", () -> !popup.isShowing());
		Notification missed = notifications().get(0);
		assertEquals("Dana Levi (Coach, Soccer team)", shadowOf(missed).getContentText());

		// send queues the PendingIntent's activity start on the app shadow; follow opens it as the
		// system would.
		missed.contentIntent.send();
		Activity recents = _host.follow();
		assertEquals(RecentsActivity.class, recents.getClass());
		_host.waitFor("the missed call", () -> AppHost.texts(recents).contains("Dana Levi"));

		// Once Dana is in the phone's contacts, her call gets no popup.
		PhoneContacts.install().add("Dana", "Levi", "+12025555901", null);
		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "+12025555901");
		// The stats log is watched because an address-book match writes a line with that Contact
		// Origin, which proves the second call was handled at all.
		File stats = new File(_host.app.getFilesDir(), Stats.STATISTICS_LOG_FILE_NAME);
		_host.waitFor("the call found in the phone's contacts", () -> read(stats).contains("Contact Origin=addressbook&Welnonex"));
		// settle lets any popup work finish; the latest dialog still being the first popup shows
		// that no new one was made.
		_host.settle(2000);
		assertEquals(popup, ShadowDialog.getLatestDialog());
		callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
	}

	@Test
	public void anSmsFromARingMemberIsARecent() {
		Activity lor = userWithDanaInARing("2025555002", "+12025555902");

		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// One raw PDU under "pdus" with format "3gpp", the extras the platform's SMS_RECEIVED
		// broadcast carries, so the app's receiver parses it as if from a real radio.
		sms.putExtra("pdus", new Object[] { smsDeliverPdu("12025555902") });
		sms.putExtra("format", "3gpp");
		_host.app.sendBroadcast(sms);
		_host.pumpOnce();

		// Recents is reached from the ring list's drawer by the item's localized label.
		Activity recents = fromDrawer(_host, lor, lor.getString(R.string.recents));
		assertEquals(RecentsActivity.class, recents.getClass());
		_host.waitFor("the SMS's sender", () -> AppHost.texts(recents).contains("Dana Levi"));

		// Dana's number is changed elsewhere; after the ring's push only the new one is hers.
		_server.deleteProperty(_dana, "21013");
		_server.addProperty(_dana, "21013", "+12025555912");
		// The push makes the app sync the ring again; the old number then turning empty shows the
		// stored numbers are replaced, not added to.
		_host.ringMessage();
		_host.waitFor("Dana's new number kept", () -> !_host.service.offlineDataManager().getCallerID("+12025555912").isEmpty());
		assertTrue(_host.service.offlineDataManager().getCallerID("+12025555902").isEmpty());
	}

	/**
	 * An SMS-DELIVER PDU (no SMSC, international sender, 7-bit "Hi") as the radio hands it up.
	 */
	private static byte[] smsDeliverPdu(String senderDigits) {
		// Builds the PDU as hex text, then packs each pair of hex digits into a byte. The sender
		// part is the digit count in two hex digits, then 91, then the digits swapped in pairs
		// with an F pad when the count is odd. For "12025555902", 11 digits: "0B91", padded to
		// "12025555902F", swapped to "2120555509F2". The fixed tail makes 44 hex digits, so 22
		// bytes.
		StringBuilder hex = new StringBuilder("0004");
		hex.append(String.format("%02X91", senderDigits.length()));
		String digits = senderDigits.length() % 2 == 0 ? senderDigits : senderDigits + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair goes out second digit first: "12" becomes "21", and the pad ends up first
			// in the last pair ("2F" becomes "F2").
			hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
		}
		hex.append("0000").append("52301291000000").append("02C834");
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return pdu;
	}

	/**
	 * Google's servers deliver a push message about a new post on the ring's board.
	 */
	@Test
	public void pushRegistersAndABoardMessageOpensTheBoard() throws Exception {
		userWithDanaInARing("2025555003", "+12025555903");
		String registrationId = GCMRegistrar.getRegistrationId(_host.app);
		_host.waitFor("the push token on the server", () -> _server.getUserState(_uid).toString().contains(registrationId));

		// Dana becomes a server user and ring member, and her post is stored before the push, so
		// the board the notification opens has the post to load.
		long dana = _server.addUser("+12025555903", "Dana", "Levi");
		_server.addMember(_ringId, dana);
		_server.addPost(0, _ringId, dana, "Practice moved to six");
		_host.boardMessage(_ringId, "Dana: Practice moved to six");
		_host.waitFor("the notification", () -> !notifications().isEmpty());
		assertEquals("Dana: Practice moved to six", shadowOf(notifications().get(0)).getContentText());

		// The notification's PendingIntent starts BoardActivity; the post then arrives from the
		// server, hence the wait.
		notifications().get(0).contentIntent.send();
		Activity board = _host.follow();
		assertEquals(BoardActivity.class, board.getClass());
		_host.waitFor("the post", () -> AppHost.texts(board).contains("Practice moved to six"));
	}

	/**
	 * The stats files this user's device uploaded, as text.
	 */
	private String uploadedStats() {
		StringBuilder text = new StringBuilder();
		JsonNode uploads = _server.getUploads();
		for (int i = 0; i < uploads.size(); i++) {
			// Only "logs" uploads from this test's user count; the server is shared, so other
			// tests' uploads are in the list too. Each upload is a zip whose entries are joined in
			// order.
			if ("logs".equals(uploads.get(i).path("kind").asText()) && String.valueOf(_uid).equals(uploads.get(i).path("uid").asText())) {
				try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(_server.getUploadBytes(i)))) {
					while (zip.getNextEntry() != null) {
						text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return text.toString();
	}

	@Test
	public void theInstallReferrerGoesUpWithTheStatsWhenTheAppIsLeft() {
		Intent installed = new Intent("com.android.vending.INSTALL_REFERRER");
		installed.putExtra("referrer", "utm_source=ringsite");
		_host.app.sendBroadcast(installed);
		_host.pumpOnce();
		_uid = _host.signIn("2025555004", null);

		// Two visits, each left with back: the first may end a session opened before this test.
		for (int visit = 0; visit < 2; visit++) {
			// split with limit -1 keeps trailing empties, so the length is the number of "Close
			// App By Back" markers plus one: no ended session gives 1, one gives 2. The wait below
			// needs this count to grow.
			int ended = uploadedStats().split("SessionEndReason=Close App By Back", -1).length;
			if (visit == 0) {
				_host.launch();
			} else {
				// relaunch plays onRebind before launching, as the service expects after the
				// unbind of the visit before.
				_host.relaunch();
			}
			// Back on the only screen empties the stack, so follow returns null; deliverUnbind
			// then plays the system's onUnbind that follows the last screen.
			assertNull(_host.back());
			_host.deliverUnbind();
			// The app deletes its stats file once the server took it; a session opened before that loses its lines.
			_host.waitFor("the visit's stats uploaded", () -> uploadedStats().split("SessionEndReason=Close App By Back", -1).length > ended
					&& !new File(_host.app.getFilesDir(), Stats.STATISTICS_LOG_FILE_NAME).exists());
		}
		// The last "Device Info," starts the latest uploaded session. In the pattern, [^\n]* keeps
		// the referrer on that first line, and (?s) then lets .* cross lines to the end reason.
		String session = uploadedStats().substring(uploadedStats().lastIndexOf("Device Info,"));
		assertTrue(session, session.matches("Device Info,[^\n]*referrer=utm_source=ringsite(?s).*SessionEndReason=Close App By Back.*"));
	}

	@Test
	public void aNewerVersionNamedByTheServerIsOffered() {
		// latest_version is set on the shared server and cleared in finally, so a failed wait does
		// not leave later tests offered an upgrade.
		_server.setConfig("latest_version", "2");
		try {
			_host.signIn("2025555005", null);
			_host.waitFor("the newer version noted", () -> AppVersionsManager.getInstance().shouldPropose());
		} finally {
			_server.setConfig("latest_version", null);
		}

		// The offer is the latest dialog right after launch; the upgrade tap's intent is read
		// straight from the app shadow's queue, since follow is not called to consume it.
		Activity lor = _host.launch();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(offer.getWindow().getDecorView()).contains(lor.getString(R.string.upgrade_content)));
		AppHost.tap(offer.getWindow().getDecorView(), lor.getString(R.string.upgrade_now));
		Intent store = shadowOf(_host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + _host.app.getPackageName(), store.getDataString());
	}

	@Test
	public void aDeviceTheServerDeactivatedIsWipedAndRegistersAgain() throws Exception {
		_host.signIn("2025555006", null);
		Activity lor = _host.launch();
		User me = _host.service.getCurrentUser();
		// The device is deactivated elsewhere; its next call for changes is refused with 2.
		new URL(_server.getBaseUrl() + "user/deactivateDevice?devid=" + me.devID + "&uid=" + me.uid + "&token=" + me.devToken).openStream().close();
		// The push only has a "message" extra; handling it makes the app call the server for
		// changes, which the deactivated device gets refused.
		Bundle message = new Bundle();
		message.putString("message", "News");
		GCMStandIn.sendMessage(_host.app, message);
		// follow is called inside the condition, so each poll opens what the app started; the wait
		// ends once DeactivateOrForgetActivity is on top with its dialog showing.
		_host.waitFor("the deactivation notice", () -> _host.follow() instanceof DeactivateOrForgetActivity
				&& ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.texts(notice.getWindow().getDecorView()).contains(lor.getString(R.string.force_deactivate_message)));

		// After OK the app is wiped: WelcomeActivity is on top, the registered flag is false and
		// the welnonex.db database file is gone.
		AppHost.tap(notice.getWindow().getDecorView(), lor.getString(R.string.ok));
		assertEquals(WelcomeActivity.class, _host.follow().getClass());
		assertFalse(WelnonexApplication.getPreferneces().isUserRegistered());
		assertFalse(_host.app.getDatabasePath("welnonex.db").exists());
	}

	@Test
	public void settingsTurnCallerIdAndPushOffAndBringTheTipsBack() {
		Activity lor = userWithDanaInARing("2025555007", "+12025555907");
		Activity settings = fromDrawer(_host, lor, lor.getString(R.string.setting));
		assertEquals(SettingActivity.class, settings.getClass());
		// Each toggle is clicked once, turning caller ID and push notifications off; the tips are
		// reset by tapping their label.
		settings.findViewById(R.id.caller_id_toggle).performClick();
		settings.findViewById(R.id.notification_toggle).performClick();
		AppHost.tap(settings.getWindow().getDecorView(), settings.getString(R.string.lb_setting_reset_tips));

		callState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "+12025555907");
		// One second of wall-clock time, during which waitFor keeps pumping, gives the app time to
		// show a popup if it were going to.
		long end = System.currentTimeMillis() + 1000;
		_host.waitFor("a second of ringing", () -> System.currentTimeMillis() > end);
		assertFalse(ShadowDialog.getLatestDialog() instanceof CallerIdDialog);
		callState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);

		// boardMessage pumps once, so the push has been handled before the empty check.
		_host.boardMessage(_ringId, "Dana: Practice moved to six");
		assertTrue(notifications().isEmpty());

		// Opened again, the ring list shows the first tip again.
		assertEquals(lor, _host.back());
		// The first back closed settings and returned the ring list; this one empties the stack,
		// so relaunch starts a new ring list, whose latest dialog is the first tip.
		assertNull(_host.back());
		_host.deliverUnbind();
		Activity again = _host.relaunch();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(again.getString(R.string.lb_registration_tip_title)));
	}
}
