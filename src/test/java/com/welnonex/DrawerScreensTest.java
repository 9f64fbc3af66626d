package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.welnonex.backend.BackendServer;
import com.welnonex.library.R;
import com.welnonex.ui.activities.DeactivateOrForgetActivity;
import com.welnonex.ui.activities.HelpActivity;
import com.welnonex.ui.activities.LorActivity;
import com.welnonex.ui.activities.NotificationActivity;
import com.welnonex.ui.activities.PrivacyActivity;
import com.welnonex.ui.activities.RecentsActivity;
import com.welnonex.ui.activities.ShareMenuActivity;
import com.welnonex.ui.activities.board.BoardActivity;
import com.welnonex.ui.activities.contacts.AddContactActivity;
import com.welnonex.ui.activities.contacts.AddFromAddressBookActivity;
import com.welnonex.ui.activities.contacts.RingContactsActivity;
import com.welnonex.ui.activities.contacts.SearchContactActivity;
import com.welnonex.ui.activities.contacts.ViewContactActivity;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.activities.registration.WelcomeActivity;
import com.welnonex.ui.activities.ringify.CreateNewRingActivity;
import com.welnonex.ui.activities.ringify.RingifyManuallyActivity;
import com.welnonex.ui.components.RingSelectorActivity;
import com.welnonex.ui.components.SwiperActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * The screens the drawer and the ring list open: a ring's members and what they lead to, search,
 * recents, notifications, deactivating the device and forgetting the user, creating a ring, and
 * the contact box's intro swiper and ring made by hand. Each test starts at the app's start as a
 * registered user whose rings the server already holds.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

	/**
	 * JUnit makes a new test class instance for each test, so each test gets its own host.
	 */
	@Rule
	public final AppHost _host = new AppHost();
	private final BackendServer _server = AppHost.server();

	@After
	public void leaveContactBox() {
		// System properties are shared by the whole JVM. A test that turns the contact box on
		// would leave it on for later tests, so it is cleared after every test, including a failed
		// one.
		System.clearProperty(WelnonexApplication.CONTACT_BOX_PROPERTY);
	}

	/**
	 * The user of this device, known to the server before the device signs in, so what the test
	 * seeds arrives with the sync that follows sign-in.
	 */
	private long user(String phone) {
		// The server stores the number with "+1"; start and signIn take the same ten digits
		// without it.
		return _server.addUser("+1" + phone, "Maya", "Stern");
	}

	/**
	 * Signs the device in and starts the app: the ring list.
	 */
	private Activity start(String phone) {
		_host.signIn(phone, null);
		Activity lor = _host.launch();
		assertTrue(lor instanceof LorActivity);
		return lor;
	}

	/**
	 * The user's ring with this title as the server holds it (a missing node if none).
	 */
	private JsonNode ring(long uid, String title) {
		// A user with no rings gives a missing "rings" node, which iterates as empty. If two rings
		// share a title, the first one wins.
		for (JsonNode ring : _server.getUserState(uid).path("rings")) {
			if (title.equals(ring.path("title").asText())) {
				return ring;
			}
		}
		return MissingNode.getInstance();
	}

	/**
	 * Waits until the screen shows all the texts.
	 */
	private void see(final Activity screen, final String... texts) {
		// All texts must show in the same check. The joined texts, such as "Anna Adler, Ben
		// Brook", name the wait when it fails.
		_host.waitFor(String.join(", ", texts), () -> {
			for (String text : texts) {
				if (!AppHost.texts(screen).contains(text)) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * The topmost window showing the text (the screen, a dialog or a popup), or null.
	 */
	private static View window(String text) {
		String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
		// Windows are walked from the last one added, so a dialog or popup is found before the
		// screen beneath it.
		for (int i = windows.length - 1; i >= 0; i--) {
			View root = WindowManagerGlobal.getInstance().getRootView(windows[i]);
			// A window that is not shown is skipped even if its views hold the text.
			if (root.isShown() && AppHost.texts(root).contains(text)) {
				return root;
			}
		}
		return null;
	}

	/**
	 * The user taps the text in the topmost window showing it, scrolled into view first, and gets
	 * the screen on top afterwards.
	 */
	private Activity tap(String text) {
		View root = window(text);
		if (root == null) {
			// The failure names the screen on top, which is usually where the user really is.
			throw new AssertionError("No \"" + text + "\" shown; on top: " + AppHost.describe(_host.follow()));
		}
		// A row below the fold has to be scrolled into view before it can be tapped.
		AppHost.scrollTo(root, text);
		AppHost.tap(root, text);
		return _host.follow();
	}

	/**
	 * Opens the drawer with the action bar's home button and taps the row.
	 */
	private Activity drawer(Activity screen, String row) {
		shadowOf(screen).clickMenuItem(android.R.id.home);
		// Lets the drawer lay out its rows before they are read.
		_host.pumpOnce();
		ListView rows = (ListView) screen.findViewById(R.id.left_drawer);
		if (!AppHost.texts(rows).contains(row)) {
			// The user scrolls down to the drawer's last rows.
			rows.setSelection(rows.getCount() - 1);
			// Lets the list lay out the rows it scrolled to before the tap looks for them.
			_host.pumpOnce();
		}
		AppHost.tap(rows, row);
		return _host.follow();
	}

	/**
	 * Taps the action bar item with this title (an item showing only its icon has the title as
	 * its description).
	 */
	private Activity menu(Activity screen, String title) {
		// The whole window is searched, so action bar items are found whether they show their
		// title or only their icon.
		described(screen.getWindow().getDecorView(), title).performClick();
		return _host.follow();
	}

	/**
	 * Depth first, in child order. Returns the first shown view whose description equals the text,
	 * or null. A view with no description reads as "null" here.
	 */
	private static View described(View view, String description) {
		if (view.isShown() && description.contentEquals(String.valueOf(view.getContentDescription()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = described(((ViewGroup) view).getChildAt(i), description);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the text, checks the screen it opens, and comes back.
	 */
	private void opens(Activity from, String text, Class<? extends Activity> screen) {
		Activity opened = tap(text);
		// The tapped text is the failure message, so a mismatch names the row that opened the
		// wrong screen.
		assertEquals(text, screen, opened.getClass());
		_host.back();
		// Back must return to the same screen instance, not a new one.
		assertEquals(from, _host.follow());
	}

	@Test
	public void aRingShowsItsMembersGroupedAndLeadsToTheirScreens() {
		long me = user("2025551101");
		int ring = _server.addRing(me, "Chess club");
		_server.addContact(ring, "Anna", "Adler", "2025551111", "teacher");
		_server.addContact(ring, "Ben", "Brook", "2025551112", "student");
		_server.addContact(ring, "Carl", "Cohen", "2025551113", "student");
		_server.addContact(ring, "Dina", "Dor", "2025551114", null);
		_server.addContact(_server.addRing(me, "Debate club"), "Eve", "Ezra", "2025551115", null);
		Activity lor = start("2025551101");
		see(lor, "Chess club");

		final Activity members = tap("Chess club");
		assertTrue(members instanceof RingContactsActivity);
		see(members, "Anna Adler", "Ben Brook", "Carl Cohen", "Dina Dor");

		// Grouped by role in the action bar: one closed group per role, the rest under Other.
		final Spinner grouping = (Spinner) members.findViewById(R.id.ring_contacts_grouping_spinner);
		// The grouping spinner starts at "All", which lists every member.
		see(members, "All");
		// Position 1 is "By Role".
		grouping.setSelection(1);
		see(members, "By Role", "Teachers", "Students", "Other");
		// Groups open closed, so no member is listed until a group is tapped.
		assertFalse(AppHost.texts(members).contains("Ben Brook"));
		tap("Students");
		see(members, "Ben Brook", "Carl Cohen");
		// Only the tapped group opens; Teachers stays closed.
		assertFalse(AppHost.texts(members).contains("Anna Adler"));

		Activity contact = tap("Carl Cohen");
		assertTrue(contact instanceof ViewContactActivity);
		see(contact, "Carl Cohen");
		_host.back();

		opens(members, "Board", BoardActivity.class);
		opens(members, "Share", ShareMenuActivity.class);
		tap("Group message");
		opens(members, "Text message", GroupMessageActivity.class);
		// Choosing an item closes the Add contact menu, so it is opened again before each item.
		tap("Add contact");
		opens(members, "New contact", AddContactActivity.class);
		tap("Add contact");
		opens(members, "Add from phone contacts", AddFromAddressBookActivity.class);
		tap("Add contact");
		Activity rings = tap("Add from other rings");
		assertTrue(rings instanceof RingSelectorActivity);
		see(rings, "Debate club");
		// The selector leaves out the ring being added to.
		assertFalse(AppHost.texts(rings).contains("Chess club"));
		see(tap("Debate club"), "Eve Ezra");
		tap("Eve Ezra");
		tap("Add");
		// Adding returns to the members only after the add is done, so the test waits for it.
		_host.waitFor("back at the members", () -> _host.follow() == members);
		// Eve has no role, so she joins Dina under Other.
		tap("Other");
		see(members, "Dina Dor", "Eve Ezra");
		// The contact added from another ring has reached this ring on the server.
		assertTrue(ring(me, "Chess club").path("entities").toString().contains("Eve"));

		// Leaving the ring proposes sharing it first; Back leaves the tip up, as its answer ends the screen.
		_host.back();
		ShadowDialog.getLatestDialog().onBackPressed();
		// Not now ends the members screen and returns to the ring list.
		assertEquals(lor, tap("Not now"));
	}

	@Test
	public void searchFindsMembersOfAllRings() {
		long me = user("2025551102");
		_server.addContact(_server.addRing(me, "Chess club"), "Anna", "Adler", "2025551121", null);
		int choir = _server.addRing(me, "Choir");
		_server.addContact(choir, "Anat", "Bar", "2025551122", null);
		_server.addContact(choir, "Ben", "Brook", "2025551123", null);
		Activity lor = start("2025551102");
		see(lor, "Chess club", "Choir");

		Activity search = menu(lor, "Search");
		assertTrue(search instanceof SearchContactActivity);
		((EditText) search.findViewById(R.id.search_text)).setText("an");
		// "an" matches Anna and Anat only through their capital A, so the search ignores case. Ben
		// Brook matches in no way, so his leaving shows the filter has run.
		_host.waitFor("only the matches", () -> !AppHost.texts(search).contains("Ben Brook"));
		// Matches are listed under the titles of their rings.
		see(search, "Chess club", "Anna Adler", "Choir", "Anat Bar");

		Activity contact = tap("Anat Bar");
		assertTrue(contact instanceof ViewContactActivity);
		see(contact, "Anat Bar");
	}

	@Test
	public void recentsShowTheLatestPostAndOpenItsBoard() {
		long me = user("2025551103");
		long bob = _server.addUser("+12025551131", "Bob", "Baker");
		int ring = _server.addRing(me, "Running club");
		_server.addMember(ring, bob);
		Activity lor = start("2025551103");
		see(lor, "Running club");
		// Bob's post comes once the ring list is in: the first sync fetches boards and the ring list
		// side by side, and a board fetched first is named after a ring not yet known.
		_server.addPost(0, ring, bob, "Training at six");
		_host.boardMessage(ring, "Bob posted");

		Activity recents = drawer(lor, "Recents");
		assertTrue(recents instanceof RecentsActivity);
		see(recents, "Running club board");
		// The post's text sits inside a longer row, so a substring is checked.
		assertTrue(AppHost.texts(recents).toString().contains("Training at six"));

		Activity board = tap("Running club board");
		assertTrue(board instanceof BoardActivity);
		see(board, "Training at six", "Bob Baker");
	}

	@Test
	public void aNotificationOpensItsRingAndLeavingTheFeedMarksItRead() {
		long me = user("2025551104");
		_server.addNotification(me, _server.addRing(me, "Chess club"), "Welcome to Chess club");
		Activity lor = start("2025551104");
		see(lor, "Chess club");

		Activity notifications = drawer(lor, "Notifications");
		assertTrue(notifications instanceof NotificationActivity);
		see(notifications, "Welcome to Chess club");
		// While the feed is open, the notification still counts as unread.
		assertEquals(1, _host.service.notificationsManager().getUnreadCount());

		Activity ring = tap("Welcome to Chess club");
		assertTrue(ring instanceof RingContactsActivity);
		see(ring, "Chess club");
		_host.back();
		assertEquals(notifications, _host.follow());
		_host.back();
		// Leaving the feed is what marks it read.
		_host.waitFor("all read", () -> _host.service.notificationsManager().getUnreadCount() == 0);

		// Leaving the app and coming back, the feed still lists it once.
		assertEquals(null, _host.back());
		_host.deliverUnbind();
		notifications = drawer(_host.relaunch(), "Notifications");
		see(notifications, "Welcome to Chess club");
		// A count of exactly 1 shows the sync after relaunch did not add the notification again.
		assertEquals(1, ((ListView) notifications.findViewById(R.id.notifications_list_view)).getAdapter().getCount());
	}

	/**
	 * From the drawer's privacy screen, deactivate or forget me, confirmed with the same words;
	 * the app restarts at registration.
	 */
	private void leaveFromPrivacy(String phone, String action, String done) {
		Activity privacy = drawer(start(phone), "Privacy");
		assertTrue(privacy instanceof PrivacyActivity);
		Activity confirm = tap(action);
		assertTrue(confirm instanceof DeactivateOrForgetActivity);
		// The confirming screen's button carries the same words as the privacy screen's.
		tap(action);
		// The done message shows in a dialog, so every window is searched, not only the screen.
		_host.waitFor(done, () -> window(done) != null);
		tap("OK");
		_host.waitFor("registration", () -> _host.follow() instanceof WelcomeActivity);
		// The app no longer takes the device for a registered one.
		assertFalse(WelnonexApplication.getPreferneces().isUserRegistered());
	}

	@Test
	public void deactivatingTheDeviceSignsItOutAndKeepsTheAccount() {
		long me = user("2025551105");
		_server.addRing(me, "Chess club");
		leaveFromPrivacy("2025551105", "Deactivate", "Welnonex has been deactivated on this device.");

		JsonNode state = _server.getUserState(me);
		assertFalse(state.path("deleted").asBoolean());
		assertFalse(state.path("devices").get(0).path("active").asBoolean());
		// Deactivating keeps the account's rings.
		assertEquals(1, state.path("rings").size());
	}

	@Test
	public void forgetMeDeletesTheAccount() {
		long me = user("2025551106");
		long bob = _server.addUser("+12025551161", "Bob", "Baker");
		_server.addMember(_server.addRing(bob, "Running club"), me);
		leaveFromPrivacy("2025551106", "Forget me", "Your details have been removed from Welnonex.");

		JsonNode state = _server.getUserState(me);
		assertTrue(state.path("deleted").asBoolean());
		assertFalse(state.path("devices").get(0).path("active").asBoolean());
		// The user was only a member of Bob's ring, and forgetting her removes her from it.
		assertEquals(0, state.path("rings").size());
	}

	@Test
	public void aRingIsCreatedFromAPhotoOrByEmail() throws Exception {
		long me = user("2025551107");
		PhoneCamera.install(_host);
		Activity lor = start("2025551107");

		Activity create = menu(lor, "Create a new ring");
		assertTrue(create instanceof CreateNewRingActivity);
		tap("Take a photo");
		// Taking a photo starts the camera for a result.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(create).peekNextStartedActivityForResult().intent.getAction());
		PhoneCamera.takePhoto(_host, create, 0xFF336699);
		see(create, "Photos: 1");
		// Turning the device recreates the screen; the photo taken before must survive it.
		create = _host.turn();
		see(create, "Photos: 1");
		tap("Choose from gallery");
		PhoneCamera.pickPhoto(_host, 0xFF996633);
		see(create, "Photos: 2");

		((EditText) create.findViewById(R.id.create_ring_title_edit_text)).setText("Class of 2024");
		// Creating the ring ends the screen and returns to the ring list.
		assertEquals(lor, tap("Create ring"));
		see(lor, "Class of 2024");
		// Both photos, the one taken and the one picked, must reach the server, which happens
		// after the ring shows.
		_host.waitFor("the photo on the server", () -> ring(me, "Class of 2024").path("imagesReceived").asInt() == 2);

		// By email, from the drawer: the server mails the instructions.
		create = drawer(lor, "Create a new ring");
		((EditText) create.findViewById(R.id.create_ring_email_edit_text)).setText("maya@example.com");
		tap("Send me instructions");
		_host.waitFor("the instructions mail", () -> _server.getOutbox().toString().contains("maya@example.com: How to make a ring"));
	}

	@Test
	public void theContactBoxIntroSwipesThroughItsPages() {
		// Set before the app starts, so it starts in contact box mode. Cleared by leaveContactBox.
		System.setProperty(WelnonexApplication.CONTACT_BOX_PROPERTY, "true");
		user("2025551109");
		Activity lor = start("2025551109");

		Activity help = drawer(lor, "Help");
		assertTrue(help instanceof HelpActivity);
		Activity swiper = tap("FAQ");
		assertTrue(swiper instanceof SwiperActivity);
		ViewPager pages = (ViewPager) swiper.findViewById(R.id.swiper_view_pager);
		// The contact box intro has five pages.
		assertEquals(5, pages.getAdapter().getCount());
		pages.arrowScroll(View.FOCUS_RIGHT);
		_host.pumpOnce();
		// One arrow scroll moves one page, from 0 to 1.
		assertEquals(1, pages.getCurrentItem());
		assertEquals(help, _host.back());
	}

	@Test
	public void inTheContactBoxARingIsMadeByHand() {
		System.setProperty(WelnonexApplication.CONTACT_BOX_PROPERTY, "true");
		long me = user("2025551110");
		Activity lor = start("2025551110");

		// In contact box mode, the same menu item opens the screen for making a ring by hand.
		Activity manual = menu(lor, "Create a new ring");
		assertTrue(manual instanceof RingifyManuallyActivity);
		((EditText) manual.findViewById(R.id.ringify_manually_title_edit_text)).setText("Neighbours");
		tap("Create ring");
		_host.waitFor("back at the ring list", () -> _host.follow() == lor);
		see(lor, "Neighbours");
		// The ring was created on the server, not only shown in the list.
		assertFalse(ring(me, "Neighbours").isMissingNode());
	}
}
