/*
 * Robolectric tests that seed the in-process backend with a user, rings and contacts, sign the
 * device in, and then drive the Me, edit-profile, share and invite screens as a user would, by
 * tapping shown texts. Every tap and text check goes to the screen on top, found with the host's
 * follow, or to the latest dialog. Each tap is preceded by one pump, so a screen redrawn by a late
 * server answer is laid out first. The results are checked on three outputs: what the screens
 * show, the server's user state and outbox, and the intents the app starts. Two tests switch on
 * the contact box through a system property.
 */
package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welnonex.backend.BackendServer;
import com.welnonex.library.R;
import com.welnonex.ui.activities.MeActivity;
import com.welnonex.ui.activities.ShareConfirmationActivity;
import com.welnonex.ui.activities.ShareViaLinkActivity;
import com.welnonex.ui.activities.me.EditMeActivity;
import com.welnonex.ui.addressbook.InviteFromAddressBookActivity;
import com.welnonex.ui.addressbook.ShareWithLinkFromAddressBookActivity;
import com.welnonex.ui.components.RingContactsSelectorActivity;
import com.welnonex.ui.components.RingSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The user's profile (the Me screen, verifying an email, editing names and emails), sharing a ring
 * (with all its members, with members of other rings, by a link, with phone contacts, and the
 * contact box's link to phone contacts) and inviting friends to the app, each from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MeAndSharingTest {

	@Rule
	public final AppHost _host = new AppHost();
	private final BackendServer _server = AppHost.server();

	/**
	 * Dana (the user of the phone, before she signs in there) and her ring "Choir", where she and
	 * the given contacts (first name, last name, mobile) are members; returns her id.
	 */
	private long danaWithChoir(String phone, String... contacts) {
		// Dana is also added as a contact of her own ring, so she appears among its members as
		// "Dana Fox"; the contact box test waits for that text.
		long uid = _server.addUser("+1" + phone, "Dana", "Fox");
		int ringId = _server.addRing(uid, "Choir");
		_server.addContact(ringId, "Dana", "Fox", "+1" + phone, "");
		// The contacts come in triples of first name, last name and mobile, so their count must be
		// a multiple of three. For example, ("Ann", "Lee", "+12025554112") adds one contact and
		// the loop ends at i = 3.
		for (int i = 0; i < contacts.length; i += 3) {
			_server.addContact(ringId, contacts[i], contacts[i + 1], contacts[i + 2], "");
		}
		return uid;
	}

	private Activity top() {
		return _host.follow();
	}

	/**
	 * A tap once the screen is drawn: a screen redrawn by a late answer (the Me screen's emails)
	 * is laid out again before the user sees, and taps, it.
	 */
	private void tap(String text) {
		_host.pumpOnce();
		// The text is looked up in the decor view of whichever activity is on top at the moment of
		// the tap; texts in dialogs go through tapInDialog instead.
		AppHost.tap(top().getWindow().getDecorView(), text);
	}

	private void tapInDialog(String text) {
		// Targets the dialog Robolectric recorded last, after a pump so that a dialog shown just
		// now is laid out before it is searched.
		_host.pumpOnce();
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private List<String> texts() {
		return AppHost.texts(top());
	}

	/**
	 * The user opens the drawer of the screen on top and picks the item, scrolling down to it.
	 */
	private Activity fromDrawer(String item) {
		Activity screen = top();
		// Simulates the action bar's home button, which opens the drawer; the pump lets the
		// drawer's rows be drawn before they are searched.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		_host.pumpOnce();
		ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
		// When the item is not among the rows drawn so far, selecting the last row brings the
		// lower rows into view.
		if (!AppHost.texts(drawer).contains(item)) {
			drawer.setSelection(drawer.getCount() - 1);
			_host.pumpOnce();
		}
		AppHost.tap(drawer, item);
		return top();
	}

	/**
	 * From the app's start: the ring list, the ring's members and its Share action.
	 */
	private void openShareMenu(String ring) {
		_host.launch();
		// The ring list fills in after the sync that follows sign-in, so the test waits for the
		// ring's title before tapping it.
		_host.waitFor("the ring " + ring, () -> texts().contains(ring));
		tap(ring);
		// The Share action being shown marks the members screen as ready.
		_host.waitFor("the members", () -> texts().contains("Share"));
		tap("Share");
	}

	private String latestToast() {
		// The toast's texts come back as a List, so its toString wraps them in brackets, e.g.
		// ["Choir" is now shared with Zoe Hart.], which the assertions match exactly.
		return AppHost.texts(ShadowToast.getLatestToast().getView()).toString();
	}

	@Test
	public void myProfileShowsMyDetailsAndVerifiesAnEmail() {
		_server.addUser("+12025554010", "Dana", "Fox");
		_host.signIn("2025554010", "dana10@example.com");
		_host.launch();
		assertTrue(fromDrawer("Me") instanceof MeActivity);
		// The number is shown formatted as +1 202-555-4010 although signIn took bare digits.
		// Verify is offered because the address is not yet confirmed.
		_host.waitFor("my details", () -> texts().containsAll(List.of("+1 202-555-4010", "Dana", "Fox", "dana10@example.com", "Verify")));

		tap("Verify");
		_host.waitFor("the sent dialog", () -> ShadowDialog.getLatestDialog() != null
				&& AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Check your inbox"));
		// Tapping Verify makes the server queue a confirmation mail; the outbox is searched as
		// text of the form address: subject.
		assertTrue(_server.getOutbox().toString().contains("dana10@example.com: Please confirm this address"));

		// Once the mail is opened, the Me screen shows the address verified.
		tapInDialog("Close");
		// Confirms the address on the server side, as opening the mail would; reopening Me through
		// the drawer then reloads it without Verify.
		assertTrue(_server.verifyEmail("dana10@example.com"));
		_host.back();
		fromDrawer("Me");
		_host.waitFor("the address verified", () -> texts().contains("dana10@example.com") && !texts().contains("Verify"));
	}

	@Test
	public void editMyNamesAndEmails() {
		_server.addUser("+12025554011", "Dana", "Fox");
		long uid = _host.signIn("2025554011", "old@example.com");
		_host.launch();
		fromDrawer("Me");
		_host.waitFor("my email", () -> texts().contains("old@example.com"));
		tap("Edit my details");
		Activity edit = top();
		assertTrue(edit instanceof EditMeActivity);
		ViewGroup emails = (ViewGroup) edit.findViewById(R.id.edit_me_emails_container);
		// The existing address row must be loaded first, so that the row added next is the second
		// child at index 1.
		_host.waitFor("my email row", () -> emails.getChildCount() == 1);

		((EditText) edit.findViewById(R.id.edit_me_first_name_edit_text)).setText("Dina");
		((EditText) edit.findViewById(R.id.edit_me_last_name_edit_text)).setText("Fuchs");
		tap("Add an email address");
		EditText added = (EditText) emails.getChildAt(1).findViewById(R.id.userEditEmailText);

		// An address that is not one is refused with the invalid email dialog.
		added.setText("dina@");
		tap("Save");
		// The invalid-address dialog is checked right after Save, with no wait, so the check runs
		// before anything is sent.
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invalid email address"));
		tapInDialog("OK");
		// Dismissing the dialog with OK leaves the editor open with its entries in place.
		assertTrue(top() instanceof EditMeActivity);

		// The old address is deleted and a new one added; the Me screen shows the result.
		added.setText("dina@example.com");
		// Deletes the first row, the old address, by clicking its delete button directly rather
		// than by tapping a text.
		emails.getChildAt(0).findViewById(R.id.delete_email_button).performClick();
		tap("Save");
		_host.waitFor("the Me screen with the changes", () -> top() instanceof MeActivity
				&& texts().containsAll(List.of("Dina", "Fuchs", "dina@example.com")) && !texts().contains("old@example.com"));
		String user = _server.getUserState(uid).path("user").toString();
		// The user node is checked as raw JSON text, so the new first name is matched with its
		// quotes, "Dina", and a longer name containing it does not count.
		assertTrue(user, user.contains("\"Dina\"") && user.contains("dina@example.com") && !user.contains("old@example.com"));
	}

	@Test
	public void shareARingWithAllItsMembers() {
		// Ann is both a registered user and a contact of Choir under the same number, so sharing
		// with all members adds Choir to her own rings.
		long ann = _server.addUser("+12025554112", "Ann", "Lee");
		danaWithChoir("2025554012", "Ann", "Lee", "+12025554112");
		_host.signIn("2025554012", null);
		openShareMenu("Choir");
		tap("All ring members");
		_host.waitFor("the confirmation", () -> texts().contains("Share Choir with all ring members"));
		tap("Share");

		// Waiting until the confirmation screen is no longer on top shows the share was answered
		// before the toast is read.
		_host.waitFor("the ring's members again", () -> !(top() instanceof ShareConfirmationActivity));
		assertEquals("[\"Choir\" is now shared with all ring members.]", latestToast());
		assertTrue(_server.getUserState(ann).path("rings").toString().contains("\"Choir\""));
	}

	@Test
	public void shareWithContactsOfAnotherRing() {
		long dana = danaWithChoir("2025554013");
		_server.addRing(dana, "Alumni");
		_server.addContact(_server.addRing(dana, "Neighbours"), "Eve", "Stone", "+12025554113", "");
		_host.signIn("2025554013", null);
		openShareMenu("Choir");
		// The menu counts the rings once the ring list is read; until then it finds no other ring.
		_host.waitFor("the ring selector", () -> {
			// The tap is repeated on every poll until the ring selector is the screen on top.
			tap("Members of other rings");
			return top() instanceof RingSelectorActivity;
		});

		ListView rings = (ListView) top().findViewById(R.id.ring_selector_list_view);
		// Exactly two rings are expected, Alumni and Neighbours; Choir, the ring being shared, is
		// not offered.
		_host.waitFor("the other rings", () -> rings.getAdapter().getCount() == 2);
		// The first two texts on screen are the ring names, in this order.
		assertEquals(List.of("Alumni", "Neighbours"), texts().subList(0, 2));
		tap("Neighbours");
		assertTrue(top() instanceof RingContactsSelectorActivity);
		_host.waitFor("Eve", () -> texts().contains("Eve Stone"));
		tap("Select all");
		tap("Share");

		_host.waitFor("the confirmation", () -> top() instanceof ShareConfirmationActivity && texts().contains("Share Choir with Eve Stone"));
		tap("Share");
		_host.waitFor("the ring's members again", () -> !(top() instanceof ShareConfirmationActivity));
		assertEquals("[\"Choir\" is now shared with Eve Stone.]", latestToast());
		// Eve is a contact but not a user, so the server sends the share as a message to her
		// number, which appears in the outbox.
		assertTrue(_server.getOutbox().toString().contains("+12025554113: Dana Fox shares the ring \"Choir\""));
	}

	@Test
	public void shareByLinkAndEmailIt() {
		danaWithChoir("2025554014");
		_host.signIn("2025554014", "dana14@example.com");
		// The link is mailed only to a verified address; the Me screen reads the verification.
		assertTrue(_server.verifyEmail("dana14@example.com"));
		_host.launch();
		fromDrawer("Me");
		_host.waitFor("the address verified", () -> texts().contains("dana14@example.com") && !texts().contains("Verify"));
		_host.back();

		openShareMenu("Choir");
		// A link may lie below the visible part of the share menu, so it is scrolled into view
		// before the tap.
		AppHost.scrollTo(top().getWindow().getDecorView(), "A link");
		tap("A link");
		tap("Create link");
		_host.waitFor("the link", () -> top() instanceof ShareViaLinkActivity && texts().toString().contains("welnonex:addRing-"));
		// The link is taken from the screen's texts by its prefix; the waitFor above ensures that
		// one exists, so get() finds it.
		String link = texts().stream().filter(t -> t.startsWith("welnonex:addRing-")).findFirst().get();
		tap("Email me the link");
		assertEquals("[The link was sent to your email address.]", latestToast());
		// The mail must carry the exact link shown on screen, so a link the server made
		// differently would not match.
		_host.waitFor("the mail", () -> _server.getOutbox().contains("dana14@example.com: The link to \"Choir\": " + link));
	}

	@Test
	public void shareWithPhoneContacts() {
		// Installs fake phone contacts for the address-book screens; Yael has an email address,
		// Zoe has only a mobile number.
		PhoneContacts phone = PhoneContacts.install();
		phone.add("Zoe", "Hart", "+12025554115", null);
		phone.add("Yael", "Dor", "+12025554116", "yael15@example.com");
		danaWithChoir("2025554015");
		_host.signIn("2025554015", null);
		openShareMenu("Choir");
		AppHost.scrollTo(top().getWindow().getDecorView(), "Phone contacts");
		tap("Phone contacts");
		_host.waitFor("the phone contacts", () -> texts().containsAll(List.of("Yael Dor", "Zoe Hart")));
		tap("Zoe Hart");
		tap("Share");

		_host.waitFor("the confirmation", () -> top() instanceof ShareConfirmationActivity && texts().contains("Share Choir with Zoe Hart"));
		tap("Share");
		_host.waitFor("the ring's members again", () -> !(top() instanceof ShareConfirmationActivity));
		assertEquals("[\"Choir\" is now shared with Zoe Hart.]", latestToast());
		assertTrue(_server.getOutbox().toString().contains("+12025554115: Dana Fox shares the ring \"Choir\""));
		// Only Zoe was selected, so no message may go to Yael's number.
		assertFalse(_server.getOutbox().toString().contains("+12025554116"));
	}

	@Test
	public void contactBoxTextsTheRingLinkToPhoneContacts() {
		// The property switches on the contact box; the finally clears it even when an assertion
		// fails.
		System.setProperty(WelnonexApplication.CONTACT_BOX_PROPERTY, "true");
		try {
			PhoneContacts.install().add("Zoe", "Hart", "+12025554117", null);
			danaWithChoir("2025554016");
			_host.signIn("2025554016", null);
			_host.launch();
			_host.waitFor("the ring", () -> texts().contains("Choir"));
			tap("Choir");
			_host.waitFor("the members", () -> texts().contains("Dana Fox"));

			// Leaving the ring proposes to share it, here with phone contacts by a link.
			_host.back();
			tapInDialog("Share");
			tapInDialog("By text message");
			assertTrue(top() instanceof ShareWithLinkFromAddressBookActivity);
			_host.waitFor("the phone contacts", () -> texts().contains("Zoe Hart"));
			tap("Zoe Hart");
			tap("Next");

			// Polls until the app has started an activity through the application, here the SMS
			// intent.
			_host.waitFor("the SMS app", () -> shadowOf(_host.app).peekNextStartedActivity() != null);
			Intent sms = shadowOf(_host.app).getNextStartedActivity();
			// The expected link is read from the server's state of Dana's first ring and must
			// appear verbatim in the message body.
			String link = _server.getUserState(_server.getUid("+12025554016")).path("rings").get(0).path("sharelink").asText();
			assertEquals("smsto:+12025554117", sms.getDataString());
			assertEquals("Join my ring \"Choir\" on Welnonex: " + link, sms.getStringExtra("sms_body"));
			// Besides the SMS, the server records an invitation to Zoe's number in its outbox.
			_host.waitFor("the invitation", () -> _server.getOutbox().toString().contains("+12025554117: Dana Fox invites you"));
		} finally {
			System.clearProperty(WelnonexApplication.CONTACT_BOX_PROPERTY);
		}
	}

	@Test
	public void inviteFriendsFromPhoneContacts() {
		PhoneContacts.install().add("Zoe", "Hart", "+12025554119", null);
		_server.addUser("+12025554017", "Dana", "Fox");
		long uid = _host.signIn("2025554017", null);
		_host.launch();
		fromDrawer("Spread the word");
		// The invite entry may lie below the visible part of the screen, so it is scrolled into
		// view before the tap.
		AppHost.scrollTo(top().getWindow().getDecorView(), "Invite by text message");
		tap("Invite by text message");
		assertTrue(top() instanceof InviteFromAddressBookActivity);
		_host.waitFor("the phone contacts", () -> texts().contains("Zoe Hart"));
		tap("Zoe Hart");
		tap("Next");

		_host.waitFor("the SMS app", () -> shadowOf(_host.app).peekNextStartedActivity() != null);
		Intent sms = shadowOf(_host.app).getNextStartedActivity();
		assertEquals("smsto:+12025554119", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("I use Welnonex"));
		_host.waitFor("the invitation", () -> _server.getOutbox().contains("+12025554119: Dana Fox invites you to Welnonex"));
		// Inviting one contact raises the invitation count stored in the user's metadata to 1.
		assertEquals(1, _server.getUserState(uid).path("user").path("metadata").path("invitationsnumber").asInt());
	}
}
