package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welnonex.backend.BackendServer;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;
import com.welnonex.library.R;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.MeActivity;
import com.welnonex.ui.activities.ShareConfirmationActivity;
import com.welnonex.ui.activities.ShareMenuActivity;
import com.welnonex.ui.activities.contacts.EditContactActivity;
import com.welnonex.ui.activities.contacts.ViewContactActivity;
import com.welnonex.ui.activities.me.EditMeActivity;
import com.welnonex.ui.addressbook.ABContactsListActivity;
import com.welnonex.ui.addressbook.ABGroupMessageActivity;
import com.welnonex.ui.components.RingContactsSelectorActivity;
import com.welnonex.ui.components.RingSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import java.util.concurrent.atomic.AtomicReference;

/**
 * The edit screens against the backend replacement: editing and deleting a ring contact, editing
 * the user's names and emails from the Me screen, picking contacts of another ring to share with,
 * and the group message popup of the phone contacts screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

	private AppHost _host;
	private BackendServer _server;
	private long _myUid;

	private void register(String phone, String device, String email) {
		_host = new AppHost();
		_server = AppHost.server();
		_host.service.sendClientDetailsRequest("1", phone, device, "Android", "15", null);
		_host.waitFor("the device ids", () -> _host.service.getUser_2() != null && _host.service.getUser_2().devID != null);
		final AtomicReference<Object> validated = new AtomicReference<Object>();
		_host.service.sendValidatePinRequest(_server.getPin(_host.service.getUser_2().devID), email, listener(validated));
		_host.waitFor("the PIN check", () -> validated.get() != null);
		_myUid = ((GetUserDetailsResponse) validated.get()).uid;
		WelnonexApplication.getPreferneces().setUserRegistered(true, (int) _myUid);
	}

	private void syncRings(final int ringId) {
		_host.service.sendGetLORRequest();
		_host.service.sendGetAllChangesRequest(null, null);
		_host.waitFor("the ring", () -> _host.service.ringsManager().getRingInfo(ringId) != null
				&& _host.service.ringsManager().getRingInfo(ringId).title != null);
	}

	private static IOnDataObjectReady listener(final AtomicReference<Object> result) {
		return new IOnDataObjectReady() {
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				result.set(dataObject);
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				result.set(errorData);
			}
		};
	}

	/**
	 * Clicks the action view of a menu item, as the editors wire their cancel and save buttons.
	 */
	private static void clickActionView(Activity activity, int itemId) {
		Menu menu;
		try {
			// The platform's menu, as the action bar builds it.
			menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
					.getConstructor(android.content.Context.class).newInstance(activity);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		activity.onCreateOptionsMenu(menu);
		View actionView = menu.findItem(itemId).getActionView();
		assertNotNull("no action view", actionView);
		actionView.performClick();
	}

	private static EditText identificationField(ViewGroup person, int index) {
		ViewGroup fields = (ViewGroup) person.findViewById(R.id.identification_properties_container);
		return (EditText) fields.getChildAt(index).findViewById(R.id.identification_property);
	}

	private static EditText firstCommunicationField(ViewGroup person, int groupLayoutId) {
		ViewGroup group = (ViewGroup) person.findViewById(groupLayoutId);
		return (EditText) group.getChildAt(0).findViewById(R.id.comm_property_text);
	}

	@Test
	public void editAndDeleteRingContact() {
		register("2025550141", "device-edit-contact", null);
		final int ringId = _server.addRing(_myUid, "Book club");
		final int annId = _server.addContact(ringId, "Ann", "Lee", "+12025550111", "");
		_server.addContact(ringId, "Carl", "Moss", "+12025550112", "");
		syncRings(ringId);
		_host.waitFor("the contacts", () -> _host.service.getRingEntryByContactId(String.valueOf(annId)) != null);

		Intent intent = new Intent(_host.app, ViewContactActivity.class);
		intent.putExtra("contactID", String.valueOf(annId));
		intent.putExtra("ringID", ringId);
		intent.putExtra("contact_name_key", "Ann Lee");
		intent.putExtra("sharingStatus", 0);
		final Activity view = _host.start(intent);
		_host.waitFor("the contact", () -> AppHost.texts(view).contains("+12025550111"));

		// Edit menu: the contact's form, first name first.
		shadowOf(view).clickMenuItem(1);
		final Activity edit = _host.follow();
		assertTrue(edit instanceof EditContactActivity);
		final ViewGroup container = (ViewGroup) edit.findViewById(R.id.edit_ring_contact_container);
		_host.waitFor("the form", () -> container.getChildCount() == 1);
		ViewGroup person = (ViewGroup) container.getChildAt(0);
		assertEquals("Ann", identificationField(person, 0).getText().toString());

		// A bad email stops the save with the invalid email dialog.
		EditText email = firstCommunicationField(person, R.id.group_3_Layout);
		email.setText("not an email");
		clickActionView(edit, R.id.menu_done_item);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(edit.isFinishing());
		dialog.dismiss();

		identificationField(person, 0).setText("Anna");
		email.setText("anna@example.com");
		clickActionView(edit, R.id.menu_done_item);
		_host.waitFor("the view with the edit", () -> _host.follow() == view && AppHost.texts(view).contains("Anna Lee")
				&& AppHost.texts(view).contains("anna@example.com"));
		String serverState = _server.getUserState(_myUid).toString();
		assertTrue(serverState, serverState.contains("\"Anna\""));
		assertTrue(serverState, serverState.contains("anna@example.com"));
		assertTrue(WelnonexApplication.getPreferneces().getEditedContactNeedsUpdate());

		// Edit again and delete the contact: its entry is gone and the view closes.
		shadowOf(view).clickMenuItem(1);
		final Activity edit2 = _host.follow();
		assertTrue(edit2 instanceof EditContactActivity);
		final ViewGroup container2 = (ViewGroup) edit2.findViewById(R.id.edit_ring_contact_container);
		_host.waitFor("the form", () -> container2.getChildCount() == 1);
		container2.getChildAt(0).findViewById(R.id.person_delete_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button_image_view).performClick();
		assertEquals(0, container2.getChildCount());
		clickActionView(edit2, R.id.menu_done_item);
		_host.waitFor("the entry deleted", () -> _host.service.getRingEntryByContactId(String.valueOf(annId)) == null);
		_host.waitFor("the view closed", () -> _host.follow() == null);
		serverState = _server.getUserState(_myUid).toString();
		assertFalse(serverState, serverState.contains("\"Anna\""));
		assertTrue(serverState, serverState.contains("\"Carl\""));
	}

	@Test
	public void editMyNamesAndEmails() {
		register("2025550142", "device-edit-me", "old@example.com");
		final Activity me = _host.start(new Intent(_host.app, MeActivity.class));
		_host.waitFor("my email", () -> AppHost.texts(me).contains("old@example.com"));

		me.findViewById(R.id.editMeButton).performClick();
		final Activity edit = _host.follow();
		assertTrue(edit instanceof EditMeActivity);
		final ViewGroup emails = (ViewGroup) edit.findViewById(R.id.edit_me_emails_container);
		_host.waitFor("the email rows", () -> emails.getChildCount() == 1);
		assertEquals("old@example.com", ((EditText) emails.getChildAt(0).findViewById(R.id.userEditEmailText)).getText().toString());

		((EditText) edit.findViewById(R.id.edit_me_first_name_edit_text)).setText("Dana");
		((EditText) edit.findViewById(R.id.edit_me_last_name_edit_text)).setText("Fox");
		edit.findViewById(R.id.edit_me_add_email_button).performClick();
		assertEquals(2, emails.getChildCount());
		EditText added = (EditText) emails.getChildAt(1).findViewById(R.id.userEditEmailText);

		// A bad address is refused with the invalid email dialog.
		added.setText("dana@");
		clickActionView(edit, R.id.menu_done_item);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(edit.isFinishing());
		ShadowDialog.getLatestDialog().dismiss();

		// The old address is deleted, a new one added; the Me screen shows the result.
		added.setText("dana@example.com");
		emails.getChildAt(0).findViewById(R.id.delete_email_button).performClick();
		assertEquals(1, emails.getChildCount());
		clickActionView(edit, R.id.menu_done_item);
		_host.waitFor("the Me screen with the changes", () -> _host.follow() == me
				&& AppHost.texts(me).contains("Dana") && AppHost.texts(me).contains("Fox")
				&& AppHost.texts(me).contains("dana@example.com") && !AppHost.texts(me).contains("old@example.com"));
		String serverState = _server.getUserState(_myUid).toString();
		assertTrue(serverState, serverState.contains("dana@example.com"));
		assertFalse(serverState, serverState.contains("old@example.com"));
	}

	@Test
	public void shareWithContactsOfAnotherRing() {
		register("2025550143", "device-ring-selector", null);
		final int ringId = _server.addRing(_myUid, "Choir");
		final int otherRingId = _server.addRing(_myUid, "Neighbours");
		final int thirdRingId = _server.addRing(_myUid, "Alumni");
		final int eveId = _server.addContact(otherRingId, "Eve", "Stone", "+12025550155", "");
		syncRings(ringId);
		syncRings(otherRingId);
		syncRings(thirdRingId);
		_host.waitFor("the other ring's contacts", () -> _host.service.getRingEntryByContactId(String.valueOf(eveId)) != null);

		Intent intent = new Intent(_host.app, ShareMenuActivity.class);
		intent.putExtra("ring_extra_key", (android.os.Parcelable) _host.service.ringsManager().getRingInfo(ringId));
		intent.putExtra("share started from", "test");
		final Activity menu = _host.start(intent);
		_host.waitFor("the rings count", () -> {
			menu.findViewById(R.id.share_other_rings).performClick();
			return _host.follow() instanceof RingSelectorActivity;
		});
		final Activity selector = _host.follow();
		final ListView list = (ListView) selector.findViewById(R.id.ring_selector_list_view);
		_host.waitFor("the other rings", () -> list.getAdapter().getCount() == 2);
		assertTrue(AppHost.texts(selector).contains("Neighbours"));
		assertTrue(AppHost.texts(selector).contains("Alumni"));
		assertFalse(AppHost.texts(selector).contains("Choir"));

		int neighbours = AppHost.texts(selector).indexOf("Neighbours") < AppHost.texts(selector).indexOf("Alumni") ? 0 : 1;
		list.performItemClick(list.getChildAt(neighbours), neighbours, list.getAdapter().getItemId(neighbours));
		final Activity contacts = _host.follow();
		assertTrue(contacts instanceof RingContactsSelectorActivity);
		_host.waitFor("Eve", () -> AppHost.texts(contacts).contains("Eve Stone"));
		contacts.findViewById(R.id.group_message_select_all_container).performClick();
		clickActionView(contacts, R.id.menu_next_item);
		final Activity confirmation = _host.follow();
		assertTrue(AppHost.describe(confirmation), confirmation instanceof ShareConfirmationActivity);
		assertEquals(ShareConfirmationActivity.SharingMode.OTHER_RINGS,
				confirmation.getIntent().getSerializableExtra("sharing_sharing_mode_key"));
		String invitees = confirmation.getIntent().getStringExtra("sharing_invitees_ring_key");
		assertTrue(invitees, invitees.contains(String.valueOf(otherRingId)) && invitees.contains(String.valueOf(eveId)));
	}

	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void groupMessagePopupOfPhoneContacts() {
		register("2025550144", "device-quick-action", null);
		final Activity contacts = _host.start(new Intent(_host.app, ABContactsListActivity.class));
		contacts.findViewById(R.id.group_message_image).performClick();
		PopupWindow popup = shadowOf(_host.app).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView().findViewById(R.id.text_message_layout));

		// A touch outside dismisses it; showing again works.
		popup.dismiss();
		assertFalse(popup.isShowing());
		contacts.findViewById(R.id.group_message_image).performClick();
		popup = shadowOf(_host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		popup.getContentView().findViewById(R.id.email_message_layout).performClick();
		assertFalse(popup.isShowing());
		Activity group = _host.follow();
		assertTrue(AppHost.describe(group), group instanceof ABGroupMessageActivity);
		assertNull(shadowOf(_host.app).getLatestPopupWindow() != null && shadowOf(_host.app).getLatestPopupWindow().isShowing() ? "still showing" : null);
	}
}
