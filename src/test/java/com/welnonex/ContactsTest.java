/*
 * Walks the contact screens as a user does: each test seeds a user, rings and contacts on the
 * shared BackendServer (and phone contacts through PhoneContacts), signs in, and opens screens
 * from the ring list by tapping shown text while AppHost follows the activity stack. The helpers
 * find views by text, hint, nearby label or content description, so the tests go by what the
 * screen shows, not by view ids. Intents handed to other apps are taken in order from the app
 * shadow's queue with started(). The server's JSON record of the user checks what the app
 * uploaded.
 */
package com.welnonex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnonex.backend.BackendServer;
import com.welnonex.library.R;
import com.welnonex.ui.activities.contacts.AddContactActivity;
import com.welnonex.ui.activities.contacts.EditContactActivity;
import com.welnonex.ui.activities.contacts.RingContactsActivity;
import com.welnonex.ui.activities.contacts.ViewContactActivity;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.addressbook.ABContactsListActivity;
import com.welnonex.ui.addressbook.ABGroupMessageActivity;
import com.welnonex.ui.addressbook.ABSearchActivity;
import com.welnonex.ui.components.RingContactsSelectorActivity;
import com.welnonex.ui.components.RingSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A ring's contacts (view, add by hand, from the phone's contacts or from other rings, edit and
 * delete), the phone's contacts, and group text and email, each reached from the ring list.
 */
@RunWith(RobolectricTestRunner.class)
// A tall phone, so a contact's last details are on screen to be tapped.
@Config(qualifiers = "h1000dp")
public class ContactsTest {

	@Rule
	public final AppHost _host = new AppHost();
	/**
	 * The same static server AppHost started, shared by every test in the JVM, hence one phone
	 * number per test.
	 */
	private final BackendServer _server = AppHost.server();
	/**
	 * The phone's contacts app, as the app queries it.
	 */
	private final PhoneContacts _phone = PhoneContacts.install();

	/**
	 * From the ring list, the user opens the ring and waits for its members.
	 */
	private Activity openRing(String title, String member) {
		// The ring list fills after the first sync, hence the wait for the title; members load
		// after RingContactsActivity opens, hence the second wait. The assertion message is the
		// screen's description, so a failure names what was shown.
		final Activity lor = _host.launch();
		_host.waitFor("the ring " + title, () -> AppHost.texts(lor).contains(title));
		AppHost.tap(lor.getWindow().getDecorView(), title);
		final Activity members = _host.follow();
		assertTrue(AppHost.describe(members), members instanceof RingContactsActivity);
		_host.waitFor(member, () -> AppHost.texts(members).contains(member));
		return members;
	}

	/**
	 * The user taps the text; returns the screen on top then.
	 */
	private Activity tap(Activity activity, String text) {
		// AppHost.tap settles first and opens nothing itself; follow opens what the tap started
		// and closes finished screens, so the result may be the same activity.
		AppHost.tap(activity.getWindow().getDecorView(), text);
		return _host.follow();
	}

	/**
	 * A choice in the dialog on top (an add contact choice, a To/Cc/Bcc choice, OK).
	 */
	private Activity tapInDialog(String text) {
		// getLatestDialog is the most recently created dialog; if an older dialog is latest, the
		// tap looks in the wrong window.
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		return _host.follow();
	}

	/**
	 * An action bar icon, by the description it shows on a long press.
	 */
	private static void tapIcon(View view, String description) {
		// A shown view with the description is clicked and its children are not searched;
		// otherwise the children are searched in order. Nothing is asserted when no view matches,
		// so a missing icon only shows up at the test's next check.
		if (description.equals(String.valueOf(view.getContentDescription())) && view.isShown()) {
			view.performClick();
			return;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			tapIcon(((ViewGroup) view).getChildAt(i), description);
		}
	}

	/**
	 * The user types into the field with that hint, or the one beside that label.
	 */
	private static void type(Activity activity, String field, String text) {
		EditText found = findField(activity.getWindow().getDecorView(), field);
		// The message is the screen's description, so a missing field names the texts that were
		// shown.
		assertTrue("no field " + field + " in " + AppHost.describe(activity), found != null);
		found.setText(text);
	}

	private static EditText findField(View view, String field) {
		// EditText is a TextView, so this check comes first: a field matches only by its hint, and
		// text typed into it never counts as a label.
		if (view instanceof EditText) {
			return field.equals(String.valueOf(((EditText) view).getHint())) ? (EditText) view : null;
		}
		if (view instanceof TextView && field.equals(String.valueOf(((TextView) view).getText()))) {
			// A label: the nearest field around it.
			for (View around = view; around.getParent() instanceof ViewGroup;) {
				around = (View) around.getParent();
				EditText found = firstField(around);
				if (found != null) {
					return found;
				}
			}
		}
		// Otherwise depth-first through the children; the first match in tree order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = findField(((ViewGroup) view).getChildAt(i), field);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static EditText firstField(View view) {
		// Depth-first: the first EditText in tree order, or null.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = firstField(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * What the app last handed to another app (dialer, messages, mail, maps, browser, contacts).
	 */
	private Intent started() {
		// Each call takes the next intent off the shadow's queue, so calls right after a tap read
		// what that tap started, in order; null when nothing was started.
		return shadowOf(_host.app).getNextStartedActivity();
	}

	private String ringState(long uid) {
		// The "rings" part of the server's JSON record of the user, as text for substring checks.
		return _server.getUserState(uid).path("rings").toString();
	}

	@Test
	public void viewARingContactAndReachHer() {
		long uid = _server.addUser("+12025552001", "Noa", "Tal");
		int ring = _server.addRing(uid, "Book club");
		int ann = _server.addContact(ring, "Ann", "Lee", "+12025552101", null);
		// Three more property values are added by code; the card shows each one, and each is
		// tapped below to check the intent it starts.
		_server.addProperty(ann, "31020", "ann@example.com");
		_server.addProperty(ann, "51015", "1 Main St, Springfield");
		_server.addProperty(ann, "41014", "ann.example.com");
		_host.signIn("2025552001", null);
		final Activity view = tap(openRing("Book club", "Ann Lee"), "Ann Lee");
		assertTrue(AppHost.describe(view), view instanceof ViewContactActivity);
		_host.waitFor("Ann's card", () -> AppHost.texts(view).contains("1 Main St, Springfield"));

		AppHost.tap(view.getWindow().getDecorView(), "+12025552101");
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+12025552101", call.getDataString());
		tapIcon(view.getWindow().getDecorView(), view.getString(R.string.view_contact_text));
		assertEquals("smsto:+12025552101", started().getDataString());
		AppHost.tap(view.getWindow().getDecorView(), "ann@example.com");
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "ann@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		AppHost.tap(view.getWindow().getDecorView(), "1 Main St, Springfield");
		assertEquals("geo:0,0?q=1 Main St, Springfield", started().getDataString());
		AppHost.tap(view.getWindow().getDecorView(), "ann.example.com");
		assertEquals("http://ann.example.com", started().getDataString());
	}

	@Test
	public void aRingInPreviewBlocksReachingItsContacts() {
		long uid = _server.addUser("+12025552002", "Noa", "Tal");
		int ring = _server.addRing(uid, "Team list");
		_server.addContact(ring, "Ben", "Kay", "+12025552102", null);
		// The ring's status is changed on the server before sign-in; tapping the number then
		// starts nothing and a dialog saying "Preview mode" shows.
		_server.setRingStatus(ring, 6, "");
		_host.signIn("2025552002", null);
		final Activity view = tap(openRing("Team list", "Ben Kay"), "Ben Kay");
		_host.waitFor("Ben's card", () -> AppHost.texts(view).contains("+12025552102"));

		AppHost.tap(view.getWindow().getDecorView(), "+12025552102");
		assertNull(started());
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Preview mode"));
	}

	@Test
	public void addAContactByHand() {
		long uid = _server.addUser("+12025552003", "Noa", "Tal");
		int ring = _server.addRing(uid, "Book club");
		_server.addContact(ring, "Ann", "Lee", "+12025552101", null);
		_host.signIn("2025552003", null);
		final Activity members = openRing("Book club", "Ann Lee");

		// A form left empty adds nobody.
		tap(members, "Add contact");
		Activity add = tapInDialog("New contact");
		assertTrue(AppHost.describe(add), add instanceof AddContactActivity);
		// Saving the empty form closes AddContactActivity, and follow is back at the same members
		// screen.
		assertEquals(members, tap(add, "Save"));

		tap(members, "Add contact");
		add = tapInDialog("New contact");
		type(add, "First name", "Dan");
		type(add, "Last name", "Roe");
		type(add, "Mobile", "+12025552103");
		// A second phone field, added and deleted again, leaves the first one to be saved.
		tap(add, "+ Add phone");
		ArrayList<View> deletes = new ArrayList<>();
		// The views whose content description is "Delete" come back in tree order; the second one
		// is clicked to remove the added phone field.
		add.getWindow().getDecorView().findViewsWithText(deletes, "Delete", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		deletes.get(1).performClick();
		tap(add, "Save");
		// follow in the condition closes the finished form on a later poll; the wait ends with
		// members on top showing Dan.
		_host.waitFor("Dan in the ring", () -> _host.follow() == members && AppHost.texts(members).contains("Dan Roe"));
		assertTrue(ringState(uid).contains("+12025552103"));
		// Ann and Dan only: the empty form added nobody.
		assertEquals(2, _server.getUserState(uid).path("rings").get(0).path("entities").size());
	}

	@Test
	public void addContactsFromThePhonesContacts() {
		long uid = _server.addUser("+12025552004", "Noa", "Tal");
		int ring = _server.addRing(uid, "Book club");
		_server.addContact(ring, "Ann", "Lee", "+12025552101", null);
		_phone.add("Dana", "Fox", "+12025552201", "dana@example.com");
		_phone.add("Eli", "Moss", "+12025552202", null);
		_phone.add("Gil", "Oren", "+12025552203", null);
		_host.signIn("2025552004", null);
		final Activity members = openRing("Book club", "Ann Lee");

		// One picked contact opens the new contact form, filled in from the phone.
		tap(members, "Add contact");
		final Activity chooser = tapInDialog("Add from phone contacts");
		// The chooser loads the phone's contacts after it opens; waiting for Gil, added last,
		// keeps the taps off a partial list.
		_host.waitFor("the phone's contacts", () -> AppHost.texts(chooser).contains("Gil Oren"));
		// A tap selects a name; Add with one selection opens AddContactActivity filled from the
		// phone, Dana's email included.
		tap(chooser, "Dana Fox");
		Activity add = tap(chooser, "Add");
		assertTrue(AppHost.describe(add), add instanceof AddContactActivity);
		assertTrue(AppHost.texts(add).toString(), AppHost.texts(add).containsAll(Arrays.asList("Dana", "Fox", "+12025552201", "dana@example.com")));
		tap(add, "Save");
		_host.waitFor("Dana in the ring", () -> _host.follow() == members && AppHost.texts(members).contains("Dana Fox"));

		// Several are added at once.
		tap(members, "Add contact");
		final Activity chooser2 = tapInDialog("Add from phone contacts");
		_host.waitFor("the phone's contacts", () -> AppHost.texts(chooser2).contains("Gil Oren"));
		tap(chooser2, "Eli Moss");
		tap(chooser2, "Gil Oren");
		// With two selections Add saves them straight to the ring, with no form.
		tap(chooser2, "Add");
		_host.waitFor("Eli and Gil in the ring", () -> _host.follow() == members
				&& AppHost.texts(members).containsAll(Arrays.asList("Eli Moss", "Gil Oren")));
		String state = ringState(uid);
		// Dana's email and Eli's and Gil's numbers in the server's ring record show each pick
		// reached the server with its details.
		assertTrue(state, state.contains("dana@example.com") && state.contains("+12025552202") && state.contains("+12025552203"));
	}

	@Test
	public void copyContactsFromAnotherRing() {
		long uid = _server.addUser("+12025552005", "Noa", "Tal");
		int bookClub = _server.addRing(uid, "Book club");
		_server.addContact(bookClub, "Ann", "Lee", "+12025552101", null);
		int choir = _server.addRing(uid, "Choir");
		// The Choir contacts get "none" or "Alto" under the same property code, the value the By
		// Group view groups them by.
		_server.addProperty(_server.addContact(choir, "Eve", "Stone", "+12025552104", null), "63310", "none");
		_server.addProperty(_server.addContact(choir, "Ivy", "Ross", "+12025552105", null), "63310", "none");
		_server.addProperty(_server.addContact(choir, "Gus", "Hale", "+12025552109", null), "63310", "Alto");
		_server.addProperty(_server.addContact(choir, "Joy", "Kim", "+12025552110", null), "63310", "Alto");
		_host.signIn("2025552005", null);
		final Activity members = openRing("Book club", "Ann Lee");

		tap(members, "Add contact");
		final Activity rings = tapInDialog("Add from other rings");
		assertTrue(AppHost.describe(rings), rings instanceof RingSelectorActivity);
		_host.waitFor("the other rings", () -> AppHost.texts(rings).contains("Choir"));
		// The ring being added to is not offered as a source.
		assertFalse(AppHost.texts(rings).contains("Book club"));
		final Activity contacts = tap(rings, "Choir");
		assertTrue(AppHost.describe(contacts), contacts instanceof RingContactsSelectorActivity);
		_host.waitFor("Choir's members", () -> AppHost.texts(contacts).contains("Eve Stone"));
		// By group, the group "none" is shown as Other, after Alto.
		tap(contacts, "By Group");
		// Tapping a group header expands it; Other is open and Alto stays a bare header, so Gus,
		// in Alto, is not shown.
		tap(contacts, "Other");
		_host.waitFor("Eve and Ivy under Other", () -> AppHost.texts(contacts).containsAll(Arrays.asList("Alto", "Eve Stone", "Ivy Ross")));
		assertFalse(AppHost.texts(contacts).contains("Gus Hale"));
		// Only Eve is picked, so Ivy, shown under the same header, does not reach Book club.
		tap(contacts, "Eve Stone");
		tap(contacts, "Add");
		_host.waitFor("Eve in Book club", () -> _host.follow() == members && AppHost.texts(members).contains("Eve Stone"));
		assertFalse(AppHost.texts(members).contains("Ivy Ross"));
		assertTrue(ringState(uid).contains("+12025552104"));
	}

	@Test
	public void editAndDeleteARingContact() {
		long uid = _server.addUser("+12025552006", "Noa", "Tal");
		int ring = _server.addRing(uid, "Book club");
		_server.addContact(ring, "Ann", "Lee", "+12025552101", null);
		int carl = _server.addContact(ring, "Carl", "Moss", "+12025552106", null);
		_host.signIn("2025552006", null);
		final Activity members = openRing("Book club", "Ann Lee");
		final Activity view = tap(members, "Ann Lee");
		_host.waitFor("Ann's card", () -> AppHost.texts(view).contains("+12025552101"));

		tapIcon(view.getWindow().getDecorView(), "Edit");
		Activity edit = _host.follow();
		assertTrue(AppHost.describe(edit), edit instanceof EditContactActivity);
		type(edit, "First name", "Anna");
		// A bad address is refused; Ann has no email, and none is needed.
		type(edit, "Personal", "not an email");
		// tap returns edit: Save with the bad address keeps the form open, and the dialog's first
		// text is the wrong_email_address_title string.
		assertEquals(edit, tap(edit, "Save"));
		assertEquals(edit.getString(R.string.wrong_email_address_title), AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
		tapInDialog("OK");
		// The field is emptied, since an empty address is accepted.
		type(edit, "Personal", "");
		tap(edit, "Save");
		_host.waitFor("the card with the edit", () -> _host.follow() == view && AppHost.texts(view).contains("Anna Lee"));
		// The quotes match the whole JSON string value, so "Anna" inside a longer name would not
		// count.
		assertTrue(ringState(uid).contains("\"Anna\""));

		tapIcon(view.getWindow().getDecorView(), "Edit");
		edit = _host.follow();
		// The delete button is labeled with the contact's current, edited name; OK confirms, then
		// Save applies it and the form and card both close, leaving the members.
		tap(edit, "Delete Anna Lee");
		tapInDialog("OK");
		tap(edit, "Save");
		_host.waitFor("back at the members", () -> _host.follow() == members && !AppHost.texts(members).contains("Anna Lee"));
		String state = ringState(uid);
		assertFalse(state, state.contains("\"Anna\""));
		assertTrue(state, state.contains("\"Carl\""));

		// Carl is deleted elsewhere; the ring's push takes him off the members too.
		_server.deleteContact(carl);
		_host.ringMessage();
		// No follow here: the members screen stays on top and updates its list after the push's
		// sync.
		_host.waitFor("Carl gone from the members", () -> !AppHost.texts(members).contains("Carl Moss"));
	}

	@Test
	public void browseThePhonesContactsAndTextSome() {
		_phone.add("Dana", "Fox", "+12025552201", "dana@example.com");
		_phone.add("Eli", "Moss", "+12025552202", null);
		_phone.add("Gil", "Oren", "+12025552203", null);
		_host.signIn("2025552007", null);
		final Activity lor = _host.launch();
		// "Phone contacts" on the ring list opens ABContactsListActivity, whose list is there at
		// once, so the check needs no wait.
		final Activity contacts = tap(lor, "Phone contacts");
		assertTrue(AppHost.describe(contacts), contacts instanceof ABContactsListActivity);
		assertTrue(AppHost.texts(contacts).containsAll(Arrays.asList("Dana Fox", "Eli Moss", "Gil Oren")));
		AppHost.tap(contacts.getWindow().getDecorView(), "Eli Moss");
		Intent open = started();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Tapping a phone contact asks the system's contacts app to show it, by a ContactsContract
		// content URI for that contact.
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/2", open.getDataString());

		tapIcon(contacts.getWindow().getDecorView(), "Search");
		final Activity search = _host.follow();
		assertTrue(AppHost.describe(search), search instanceof ABSearchActivity);
		((EditText) search.findViewById(R.id.search_text)).setText("ren");
		_host.waitFor("the matches", () -> !AppHost.texts(search).contains("Eli Moss") && AppHost.texts(search).contains("Gil Oren"));
		assertEquals(contacts, _host.back());

		// The group message popup: a touch outside closes it, a tap on a message type goes on.
		tap(contacts, "Group message");
		PopupWindow popup = shadowOf(_host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Dismissing stands in for a touch outside; the second "Group message" tap shows a new
		// popup, taken again as the latest.
		popup.dismiss();
		tap(contacts, "Group message");
		popup = shadowOf(_host.app).getLatestPopupWindow();
		AppHost.tap(popup.getContentView(), "Text message");
		assertFalse(popup.isShowing());
		final Activity group = _host.follow();
		assertTrue(AppHost.describe(group), group instanceof ABGroupMessageActivity);
		_host.waitFor("the phones", () -> AppHost.texts(group).contains("Gil Oren"));
		// Dana and Gil are picked, not Eli, so the SENDTO recipients hold their two numbers only.
		tap(group, "Dana Fox");
		tap(group, "Gil Oren");
		AppHost.tap(group.getWindow().getDecorView(), "Next");
		Intent text = started();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		String to = text.getData().getSchemeSpecificPart();
		assertTrue(to, to.contains("+12025552201") && to.contains("+12025552203") && !to.contains("+12025552202"));
	}

	@Test
	public void emailAndTextARingsMembers() {
		long uid = _server.addUser("+12025552008", "Noa", "Tal");
		int ring = _server.addRing(uid, "Book club");
		int ann = _server.addContact(ring, "Ann", "Lee", "+12025552101", null);
		int carl = _server.addContact(ring, "Carl", "Moss", "+12025552106", null);
		_server.addProperty(ann, "31020", "ann@example.com");
		_server.addProperty(carl, "31020", "carl@example.com");
		// A group and a department of "none", which sorts last among the groups and first among
		// the departments.
		int ben = _server.addContact(ring, "Ben", "Gold", "+12025552107", null);
		int dina = _server.addContact(ring, "Dina", "Roe", "+12025552108", null);
		// Ann and Ben share group Alpha and department Sales; Carl and Dina have "none" for both.
		for (int contact : new int[] { ann, ben, carl, dina }) {
			_server.addProperty(contact, "63310", contact == ann || contact == ben ? "Alpha" : "none");
			_server.addProperty(contact, "17010", contact == ann || contact == ben ? "Sales" : "none");
		}
		_host.signIn("2025552008", null);
		final Activity members = openRing("Book club", "Ann Lee");

		tap(members, "Group message");
		AppHost.tap(shadowOf(_host.app).getLatestPopupWindow().getContentView(), "Email");
		final Activity email = _host.follow();
		assertTrue(AppHost.describe(email), email instanceof GroupMessageActivity);
		_host.waitFor("the members", () -> AppHost.texts(email).contains("Carl Moss"));
		// Select all picks every member, and the To: button's dialog moves them to Cc, so the
		// intent has no EXTRA_EMAIL and the addresses are under EXTRA_CC in angle brackets.
		tap(email, "Select all");
		tap(email, "To:");
		tapInDialog("Cc");
		AppHost.tap(email.getWindow().getDecorView(), "Next");
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertNull(mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String cc = Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertTrue(cc, cc.contains("<ann@example.com>") && cc.contains("<carl@example.com>"));
		// After Next the email screen has finished, so follow is back at the members.
		assertEquals(members, _host.follow());

		tap(members, "Group message");
		AppHost.tap(shadowOf(_host.app).getLatestPopupWindow().getContentView(), "Text message");
		final Activity text = _host.follow();
		_host.waitFor("the members", () -> AppHost.texts(text).contains("Carl Moss"));
		// Next with nobody picked is refused; the screen then sends to those picked after.
		AppHost.tap(text.getWindow().getDecorView(), "Next");
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please select at least one contact."));
		tapInDialog("OK");
		// Ann is picked once the refusal is dismissed.
		tap(text, "Ann Lee");
		// The picks outlast leaving the screen and coming back to it (which reloads the members).
		assertEquals(text, _host.leaveAndReturn());
		// Grouped, the "none" contacts are under Other, and each group shows its own.
		tap(text, "By Group");
		tap(text, "Other");
		_host.waitFor("Carl and Dina under Other", () -> AppHost.texts(text).containsAll(Arrays.asList("Alpha", "Carl Moss", "Dina Roe")));
		// Switching to departments keeps the picks; opening Sales shows Ben but not Carl, whose
		// department is "none".
		tap(text, "By Department");
		tap(text, "Sales");
		_host.waitFor("Ben under Sales", () -> AppHost.texts(text).containsAll(Arrays.asList("Ben Gold", "Other")));
		assertFalse(AppHost.texts(text).contains("Carl Moss"));
		// Carl is picked under Other and Dina, also there, is not, so the recipients are Ann,
		// picked before leaving and returning, and Carl.
		tap(text, "Other");
		tap(text, "Carl Moss");
		AppHost.tap(text.getWindow().getDecorView(), "Next");
		String to = started().getData().getSchemeSpecificPart();
		assertTrue(to, to.contains("+12025552101") && to.contains("+12025552106") && !to.contains("+12025552108"));
	}
}
