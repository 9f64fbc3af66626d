package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welnonex.backend.BackendServer;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.library.R;
import com.welnonex.recents.RecentItem;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.DeactivateOrForgetActivity;
import com.welnonex.ui.activities.NotificationActivity;
import com.welnonex.ui.activities.PrivacyActivity;
import com.welnonex.ui.activities.RecentsActivity;
import com.welnonex.ui.activities.contacts.RingContactsActivity;
import com.welnonex.ui.activities.ringify.CreateNewRingActivity;
import com.welnonex.ui.activities.ringify.RingifyManuallyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The screens the drawer opens (recents, notifications, privacy) and the ring creation screens
 * (ringify from a photo or by email, and by hand) against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

	/**
	 * The backend replacement lives for the whole run, so each test registers its own phone.
	 */
	private static int _phoneCounter = 0;

	private AppHost _host;
	private BackendServer _server;
	private long _myUid;
	private int _ringId;

	private void registerAndSeed() {
		_host = new AppHost();
		_server = AppHost.server();
		final String phone = "20255502" + (10 + _phoneCounter++);

		// Registration as SignUpActivity and PinCodeActivity do it.
		_host.service.sendClientDetailsRequest("1", phone, "device-drawer-" + phone, "Android", "15", null);
		_host.waitFor("a PIN", () -> _server.getPin("+1" + phone) != null && _host.service.getUser_2() != null
				&& _host.service.getUser_2().devID != null);
		final AtomicReference<Object> validated = new AtomicReference<Object>();
		_host.service.sendValidatePinRequest(_server.getPin("+1" + phone), null, new IOnDataObjectReady() {
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				validated.set(dataObject);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				validated.set(errorData);
			}
		});
		_host.waitFor("the PIN check", () -> validated.get() != null);
		_myUid = _server.getUid("+1" + phone);
		WelnonexApplication.getPreferneces().setUserRegistered(true, (int) _myUid);

		_ringId = _server.addRing(_myUid, "Chess club");
		_server.addNotification(_myUid, _ringId, "Welcome to Chess club");
		_host.service.sendGetLORRequest();
		_host.service.sendGetAllChangesRequest(null, null);
		_host.waitFor("the ring and the notification", () -> _host.service.ringsManager().getRingInfo(_ringId).title != null
				&& _host.service.notificationsManager().getNotifications().length > 0);
	}

	private boolean hasLocalRing(String title, int status) {
		for (RingMetadata ring : _host.service.ringsManager().getLor().ringsMetadata) {
			if (title.equals(ring.title) && (status < 0 || ring.status == status)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void recentsFollowTheRecentEvents() {
		registerAndSeed();

		final Activity recents = _host.start(new Intent(_host.app, RecentsActivity.class));
		assertEquals(RecentsActivity.class, recents.getClass());
		assertTrue(AppHost.texts(recents).contains(recents.getString(R.string.dr_recents_empty)));

		_host.service.recentsManager().setLastBoardEvent(RecentItem.RecentEventType.BOARD, _ringId, "Chess club",
				"Game tonight", System.currentTimeMillis(), 2);
		_host.waitFor("the board's row", () -> AppHost.texts(recents).contains("Game tonight"));
		assertEquals(1, ((ListView) recents.findViewById(R.id.recents_list_view)).getAdapter().getCount());
	}

	@Test
	public void notificationOpensItsRingAndIsRead() {
		registerAndSeed();

		final Activity notifications = _host.start(new Intent(_host.app, NotificationActivity.class));
		_host.waitFor("the notification", () -> AppHost.texts(notifications).contains("Welcome to Chess club"));
		assertTrue(_host.service.notificationsManager().getUnreadCount() > 0);

		ListView list = (ListView) notifications.findViewById(R.id.notifications_list_view);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent opened = shadowOf(notifications).peekNextStartedActivity();
		assertEquals(RingContactsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Chess club", opened.getStringExtra("ringName"));
		assertEquals(_ringId, ((RingMetadata) opened.getParcelableExtra("ring_extra_key")).id);

		Activity ring = _host.follow();
		assertEquals(RingContactsActivity.class, ring.getClass());
		ring.finish();
		Activity back = _host.follow();
		assertEquals(NotificationActivity.class, back.getClass());

		// Leaving the feed marks everything read.
		back.finish();
		_host.follow();
		_host.waitFor("all read", () -> _host.service.notificationsManager().getUnreadCount() == 0);
	}

	@Test
	public void privacyOpensDeactivateAndForgetMe() {
		registerAndSeed();

		Activity privacy = _host.start(new Intent(_host.app, PrivacyActivity.class));
		assertTrue(AppHost.texts(privacy).toString().contains("privacy policy and our terms of service"));

		privacy.findViewById(R.id.privacy_deactivate_button).performClick();
		Intent deactivate = shadowOf(privacy).getNextStartedActivity();
		assertEquals(DeactivateOrForgetActivity.class.getName(), deactivate.getComponent().getClassName());
		assertEquals(DeactivateOrForgetActivity.DEACTIVATE_MODE, deactivate.getIntExtra("deactivate_or_forget_key", 0));

		privacy.findViewById(R.id.privacy_forget_me_button).performClick();
		Intent forget = shadowOf(privacy).peekNextStartedActivity();
		assertEquals(DeactivateOrForgetActivity.FORGET_ME_MODE, forget.getIntExtra("deactivate_or_forget_key", 0));
		Activity top = _host.follow();
		assertEquals(DeactivateOrForgetActivity.class, top.getClass());
	}

	@Test
	public void ringifyFromAPhotoAndByEmail() throws Exception {
		registerAndSeed();

		Intent intent = new Intent(_host.app, CreateNewRingActivity.class);
		intent.putExtra("opened_from", "lor_button");
		final Activity create = _host.start(intent);

		// The camera app writes its photo to the capture file and answers OK (Robolectric has no
		// media provider to start the capture itself).
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF336699);
		try (FileOutputStream out = new FileOutputStream(new File(create.getExternalFilesDir(null), "ringify_capture.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ReflectionHelpers.callInstanceMethod(create, "onActivityResult", ClassParameter.from(int.class, 30),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		assertTrue(AppHost.texts(create).contains("Photos: 1"));

		((EditText) create.findViewById(R.id.create_ring_title_edit_text)).setText("Class of 2024");
		create.findViewById(R.id.create_ring_button).performClick();
		assertTrue(create.isFinishing());

		_host.waitFor("the photo on the server", () -> {
			for (JsonNode ring : _server.getUserState(_myUid).path("rings")) {
				if (ring.path("title").asText().equals("Class of 2024") && ring.path("imagesReceived").asInt() == 1) {
					return true;
				}
			}
			return false;
		});
		_host.waitFor("the ring being ringified", () -> hasLocalRing("Class of 2024", RingMetadata.RingStatus.BEING_RINGIFIED.asNumber()));

		final Activity byEmail = _host.start(new Intent(_host.app, CreateNewRingActivity.class));
		((EditText) byEmail.findViewById(R.id.create_ring_email_edit_text)).setText("me@example.com");
		byEmail.findViewById(R.id.create_ring_send_instructions_button).performClick();
		_host.waitFor("the instructions mail", () -> _server.getOutbox().toString().contains("me@example.com: How to make a ring"));
	}

	@Test
	public void ringifyWithoutEnoughCoinsOffersMoreCoins() {
		registerAndSeed();
		_server.setUserMetadata(_myUid, "payperringmode", "1");
		_server.setUserMetadata(_myUid, "ringify_mail_cost", "5");
		_host.service.sendGetAllChangesRequest(null, null);
		_host.waitFor("charging", () -> _host.service.getUser_2().withCharging());

		final Activity create = _host.start(new Intent(_host.app, CreateNewRingActivity.class));
		((EditText) create.findViewById(R.id.create_ring_email_edit_text)).setText("me@example.com");
		create.findViewById(R.id.create_ring_send_instructions_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(create.getString(R.string.dr_no_credit_title),
				((TextView) dialog.findViewById(R.id.message_title_text_view)).getText().toString());
		assertTrue(!_server.getOutbox().toString().contains("me@example.com"));
	}

	@Test
	public void ringCreatedByHand() {
		registerAndSeed();

		final Activity manual = _host.start(new Intent(_host.app, RingifyManuallyActivity.class));
		((EditText) manual.findViewById(R.id.ringify_manually_title_edit_text)).setText("Neighbours");
		manual.findViewById(R.id.ringify_manually_create_button).performClick();
		_host.waitFor("the screen to close", () -> manual.isFinishing());
		assertTrue(hasLocalRing("Neighbours", -1));
	}
}
