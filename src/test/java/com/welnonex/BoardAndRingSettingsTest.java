package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welnonex.backend.BackendServer;
import com.welnonex.library.R;
import com.welnonex.ui.activities.FinishGroupCreationActivity;
import com.welnonex.ui.activities.LorActivity;
import com.welnonex.ui.activities.ShareConfirmationActivity;
import com.welnonex.ui.activities.board.BoardActivity;
import com.welnonex.ui.activities.contacts.ViewContactActivity;
import com.welnonex.ui.activities.ring.EditRingActivity;
import com.welnonex.ui.activities.settings.ChatSettingsActivity;
import com.welnonex.ui.activities.settings.RingSettingsTabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A ring's board and a 1:1 chat, and a ring's settings and details, reached from the ring list as a
 * user reaches them, against the backend replacement: posts and photos on a board, a chat with a
 * ring member and its settings, the ring's permissions and board settings, its photos, editing its
 * notes, leaving or deleting it, and finishing a ring in preview.
 */
@RunWith(RobolectricTestRunner.class)
// Real pictures: the photos are real JPEGs, decoded and scaled by the app and the server.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardAndRingSettingsTest {

	private static final String BOB_PHONE = "+12025553002";

	@Rule
	public final AppHost _host = new AppHost();
	private final BackendServer _server = AppHost.server();
	/**
	 * Field initialisers run for each test instance, so every test adds its own Bob with this
	 * phone.
	 */
	private final long _bob = _server.addUser(BOB_PHONE, "Bob", "Baker");

	/**
	 * Frames come with the time that passes, one per frame interval. (Otherwise each frame asks
	 * for the next at once, and the ring list's endless marquee, drawn for real here, holds up
	 * every wait.)
	 */
	/**
	 * Signs in with the phone (whose user the test has already given rings on the server), starts
	 * the app and opens the ring from the ring list.
	 */
	private Activity openRing(String phone, String ringName) {
		// The phone is given without "+1", as typed on the sign-up screen.
		_host.signIn(phone, null);
		final Activity rings = _host.launch();
		// The rings load after launch, so the list is waited on before the tap.
		_host.waitFor("the ring in the list", () -> AppHost.texts(rings).contains(ringName));
		AppHost.tap(rings.getWindow().getDecorView(), ringName);
		return _host.follow();
	}

	/**
	 * From a ring's members, its board (action bar "Board").
	 */
	private Activity openBoard(Activity members) {
		AppHost.tap(members.getWindow().getDecorView(), "Board");
		Activity board = _host.follow();
		assertTrue(board instanceof BoardActivity);
		return board;
	}

	/**
	 * The board's settings (its action bar settings item).
	 */
	private Activity openSettings(Activity board) {
		shadowOf(board).clickMenuItem(1);
		return _host.follow();
	}

	private void type(Activity activity, int editTextId, String text) {
		((EditText) activity.findViewById(editTextId)).setText(text);
	}

	/**
	 * Taps the on/off button of the settings row with this title.
	 */
	private static void toggle(Activity activity, String title) {
		View row = find(activity.getWindow().getDecorView(), title);
		// This climbs from the title to the nearest ancestor holding a toggle. The title must be
		// on screen: find gives null otherwise, and this throws.
		while (row.findViewById(R.id.toggle_btn) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.toggle_btn).performClick();
	}

	private static View find(View view, String text) {
		// The whole text must match, not just a part of it.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		// The search goes depth first in child order, so the first matching view wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The pictures shown in the board's rows of this sender.
	 */
	private static List<Bitmap> images(Activity board, String sender) {
		List<Bitmap> images = new ArrayList<Bitmap>();
		ViewGroup list = (ViewGroup) board.findViewById(R.id.board_list_view);
		// Only the list's current child views are searched. Every row must have a sender view, or
		// getText throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (sender.contentEquals(((TextView) row.findViewById(R.id.board_post_sender)).getText())) {
				images.addAll(pictures(row, R.id.board_post_image));
			}
		}
		return images;
	}

	/**
	 * The pictures shown in the image views with this id.
	 */
	private static List<Bitmap> pictures(View view, int imageViewId) {
		List<Bitmap> pictures = new ArrayList<Bitmap>();
		// Hidden views and drawables that are not bitmaps are left out.
		if (view.getId() == imageViewId && view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() != null) {
			pictures.add(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			pictures.addAll(pictures(((ViewGroup) view).getChildAt(i), imageViewId));
		}
		return pictures;
	}

	/**
	 * The picture's middle has this colour (give or take the JPEG's rounding).
	 */
	private static void assertColor(int expected, Bitmap picture) {
		// The middle pixel is read, away from the edges. Each channel may differ by up to 31: red
		// 230 passes for an expected 255.
		int actual = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(actual) - Color.red(expected)) < 32
				&& Math.abs(Color.green(actual) - Color.green(expected)) < 32 && Math.abs(Color.blue(actual) - Color.blue(expected)) < 32);
	}

	/**
	 * The ring as the server holds it for this user; null once the user no longer has it.
	 */
	private JsonNode serverRing(long uid, int ringId) {
		// path() on a missing field gives an empty node, so a state without rings yields null
		// rather than an error.
		for (JsonNode ring : _server.getUserState(uid).path("rings")) {
			if (ring.path("id").asInt() == ringId) {
				return ring;
			}
		}
		return null;
	}

	/**
	 * The board as the server holds it for this user (type 0 a ring's, 1 a chat), by its ring or
	 * chat id (0: the first of that type); null if none.
	 */
	private JsonNode serverBoard(long uid, int type, long id) {
		for (JsonNode board : _server.getUserState(uid).path("boards")) {
			// An id of 0 matches any board of the type. ringId is compared as a long.
			if (board.path("type").asInt() == type && (id == 0 || board.path("ringId").asLong() == id)) {
				return board;
			}
		}
		return null;
	}

	@Test
	public void aRingBoardShowsPostsAndTakesTextAndPhotos() throws Exception {
		long me = _server.addUser("+12025553001", "Dana", "Fox");
		int ring = _server.addRing(me, "Running club");
		_server.addMember(ring, _bob);
		_server.addPost(0, ring, _bob, "Training at six");
		final Activity board = openBoard(openRing("2025553001", "Running club"));
		_host.waitFor("Bob's post", () -> AppHost.texts(board).containsAll(Arrays.asList("Bob Baker", "Training at six")));

		// Blank text is not posted and stays in the box.
		type(board, R.id.post_edit_text, "   ");
		AppHost.tap(board.getWindow().getDecorView(), "Send");
		assertEquals("   ", ((EditText) board.findViewById(R.id.post_edit_text)).getText().toString());
		// The server still holds only Bob's post.
		assertEquals(1, serverBoard(me, 0, ring).path("posts").size());

		type(board, R.id.post_edit_text, "I will be there");
		AppHost.tap(board.getWindow().getDecorView(), "Send");
		_host.waitFor("the post on the server", () -> serverBoard(me, 0, ring).toString().contains("I will be there"));
		// Own posts carry the sender "Me". While "Sending…" shows, the post is not confirmed yet.
		_host.waitFor("the post shown as mine", () -> AppHost.texts(board).contains("Me") && !AppHost.texts(board).contains("Sending…"));

		// With no camera or gallery app on the phone, the choice still shows.
		board.findViewById(R.id.add_image_btn_layout).performClick();
		_host.pumpOnce();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Take a photo"));
		ShadowDialog.getLatestDialog().dismiss();

		// A photo from the camera: uploaded, and shown in my row.
		PhoneCamera.install(_host);
		board.findViewById(R.id.add_image_btn_layout).performClick();
		_host.pumpOnce();
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Take a photo");
		PhoneCamera.takePhoto(_host, board, Color.RED);
		// Index 2 is the third post: Bob's, my text, then this photo. contentBytes above 0 means
		// its bytes arrived.
		_host.waitFor("the photo on the server", () -> serverBoard(me, 0, ring).path("posts").path(2).path("contentBytes").asInt() > 0);
		// There must be exactly one picture in my rows, so the photo is not shown twice.
		_host.waitFor("the photo shown", () -> images(board, "Me").size() == 1);
		assertColor(Color.RED, images(board, "Me").get(0));

		// Bob's photo arrives by push and is fetched for his row.
		_server.addImagePost(0, ring, _bob, PhoneCamera.jpeg(Color.BLUE));
		_host.boardMessage(ring, "Bob posted a photo");
		_host.waitFor("Bob's photo shown", () -> images(board, "Bob Baker").size() == 1);
		assertColor(Color.BLUE, images(board, "Bob Baker").get(0));
	}

	@Test
	public void aPostThatFailsToSendIsSentAgain() {
		long me = _server.addUser("+12025553003", "Dana", "Fox");
		int ring = _server.addRing(me, "Garden");
		final Activity board = openBoard(openRing("2025553003", "Garden"));
		final String notSent = "Not sent. Tap to send it again or delete it.";
		// The address is kept so the finally block can restore it. The test relies on the app
		// reading this property when it sends, since the board is already open.
		String serverUrl = System.getProperty(WelnonexApplication.SERVER_PROPERTY);
		try {
			// No connection: nothing answers on port 9.
			System.setProperty(WelnonexApplication.SERVER_PROPERTY, "http://127.0.0.1:9/V0.4/");
			type(board, R.id.post_edit_text, "Seeds are in");
			AppHost.tap(board.getWindow().getDecorView(), "Send");
			_host.waitFor("the failed post", () -> AppHost.texts(board).contains(notSent));
		} finally {
			System.setProperty(WelnonexApplication.SERVER_PROPERTY, serverUrl);
		}
		// Tapping the failure text offers to send the post again or delete it.
		AppHost.tap(board.getWindow().getDecorView(), notSent);
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Send again");
		_host.waitFor("the post on the server", () -> serverBoard(me, 0, ring).toString().contains("Seeds are in"));
		_host.waitFor("the post shown as sent", () -> AppHost.texts(board).contains("Seeds are in") && !AppHost.texts(board).contains(notSent)
				&& !AppHost.texts(board).contains("Sending…"));
	}

	@Test
	public void aChatWithARingMemberAndItsSettings() {
		long me = _server.addUser("+12025553005", "Dana", "Fox");
		int ring = _server.addRing(me, "Chess club");
		_server.addMember(ring, _bob);
		_server.addContact(ring, "Bob", "Baker", BOB_PHONE, "");
		final Activity members = openRing("2025553005", "Chess club");
		_host.waitFor("Bob among the members", () -> AppHost.texts(members).contains("Bob Baker"));
		AppHost.tap(members.getWindow().getDecorView(), "Bob Baker");
		final Activity contact = _host.follow();
		assertTrue(contact instanceof ViewContactActivity);
		_host.waitFor("Bob's number", () -> AppHost.texts(contact).contains(BOB_PHONE));

		AppHost.tap(contact.getWindow().getDecorView(), "Chat");
		// follow() is asked on every check, because the chat opens only after the tap is handled.
		_host.waitFor("the chat", () -> _host.follow() instanceof BoardActivity);
		final Activity chat = _host.follow();
		assertTrue(AppHost.texts(chat).contains("Chat with Bob"));
		type(chat, R.id.post_edit_text, "Hi Bob");
		AppHost.tap(chat.getWindow().getDecorView(), "Send");
		// This is Bob's first chat board. It is null until the server has created it, hence the
		// check before toString.
		_host.waitFor("the message in Bob's chat", () -> serverBoard(_bob, 1, 0) != null && serverBoard(_bob, 1, 0).toString().contains("Hi Bob"));

		final Activity settings = openSettings(chat);
		assertTrue(settings instanceof ChatSettingsActivity);
		_host.waitFor("the chat's settings", () -> AppHost.texts(settings).contains("Chat with Bob") && AppHost.texts(settings).contains("Sound"));
		toggle(settings, "Notify me of new messages");
		_host.waitFor("no notifications, on the server", () -> !serverBoard(me, 1, 0).path("settings").path("notifyUserOnNewMessages").asBoolean());
		// Turning notifications off also hides the sound row.
		_host.waitFor("the sound setting gone", () -> !AppHost.texts(settings).contains("Sound"));
	}

	@Test
	public void aRingsOwnerRestrictsEditingAndSharingAndSetsItsBoard() {
		long me = _server.addUser("+12025553007", "Dana", "Fox");
		int ring = _server.addRing(me, "Tennis");
		_server.addMember(ring, _bob);
		final Activity settings = openSettings(openBoard(openRing("2025553007", "Tennis")));
		assertTrue(settings instanceof RingSettingsTabActivity);
		_host.waitFor("the settings", () -> AppHost.texts(settings).contains("Restrict editing"));

		toggle(settings, "Restrict editing");
		_host.waitFor("editing restricted", () -> serverRing(me, ring).path("ringEditPermission").asInt() == 1);
		// Bob's side is read from the member's own field, editPermission, not the owner's
		// ringEditPermission.
		assertEquals(2, serverRing(_bob, ring).path("editPermission").asInt());
		// Restricting sharing leaves editing as it is.
		toggle(settings, "Restrict sharing");
		_host.waitFor("sharing restricted", () -> serverRing(me, ring).path("ringSharePermission").asInt() == 1);
		assertEquals(1, serverRing(me, ring).path("ringEditPermission").asInt());
		assertEquals(2, serverRing(_bob, ring).path("sharePermission").asInt());

		toggle(settings, "Email posts to members without Welnonex");
		_host.waitFor("no posts by email", () -> !serverBoard(me, 0, ring).path("settings").path("sendByEmail").asBoolean());
	}

	@Test
	public void aMemberOfSomeoneElsesRingMayNotChangeItsPermissionsAndLeavesIt() {
		long me = _server.addUser("+12025553009", "Dana", "Fox");
		int ring = _server.addRing(_bob, "Choir");
		_server.addMember(ring, me);
		final Activity settings = openSettings(openBoard(openRing("2025553009", "Choir")));
		_host.waitFor("the settings", () -> AppHost.texts(settings).contains("Notify me of new posts"));
		// The owner-only rows are absent for a member.
		assertFalse(AppHost.texts(settings).contains("Restrict editing"));
		assertFalse(AppHost.texts(settings).contains("Email posts to members without Welnonex"));

		AppHost.tap(settings.getWindow().getDecorView(), "Details");
		_host.waitFor("the details", () -> AppHost.texts(settings).contains("Leave ring"));
		AppHost.scrollTo(settings.getWindow().getDecorView(), "Leave ring");
		AppHost.tap(settings.getWindow().getDecorView(), "Leave ring");
		// The confirmation dialog's button has the same label as the row.
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave ring");
		_host.waitFor("the ring list without the ring", () -> _host.follow() instanceof LorActivity && !AppHost.texts(_host.follow()).contains("Choir"));
		assertEquals(null, serverRing(me, ring));
		// Leaving removes the ring only for this user; the owner keeps it.
		assertTrue(serverRing(_bob, ring) != null);
		// The ring list came back in place of the gone ring's screens, so Back leaves the app.
		assertEquals(null, _host.back());
	}

	@Test
	public void aRingsPhotosAreShownItsNotesEditedAndItIsDeleted() throws Exception {
		long me = _server.addUser("+12025553011", "Dana", "Fox");
		int ring = _server.addRing(me, "Book club");
		_server.addRingImage(ring, PhoneCamera.jpeg(Color.GREEN));
		_server.addRingImage(ring, PhoneCamera.jpeg(Color.YELLOW));
		final Activity settings = openSettings(openBoard(openRing("2025553011", "Book club")));
		final View screen = settings.getWindow().getDecorView();
		AppHost.tap(screen, "Details");
		// The thumbnails come in the order the images were added: green, then yellow.
		_host.waitFor("the photos' thumbnails", () -> pictures(screen, R.id.horisontal_scroller_item_image_view).size() == 2);
		assertColor(Color.GREEN, pictures(screen, R.id.horisontal_scroller_item_image_view).get(0));
		assertColor(Color.YELLOW, pictures(screen, R.id.horisontal_scroller_item_image_view).get(1));

		// A thumbnail opens its photo in full size.
		AppHost.tap(screen, "Page 2");
		final WebView page = (WebView) ((ViewGroup) settings.findViewById(R.id.ring_details_image_pager)).getChildAt(0);
		_host.waitFor("the full photo", () -> page.isShown() && shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		String path = html.substring(html.indexOf("file://") + 7, html.indexOf("')"));
		Bitmap full = BitmapFactory.decodeFile(path);
		assertEquals(400, full.getWidth());
		assertColor(Color.YELLOW, full);

		AppHost.scrollTo(screen, "Edit name and notes");
		AppHost.tap(screen, "Edit name and notes");
		final Activity edit = _host.follow();
		assertTrue(edit instanceof EditRingActivity);
		assertEquals("Book club", ((EditText) edit.findViewById(R.id.edit_ring_first_line_edit_text)).getText().toString());
		type(edit, R.id.edit_ring_note_text, "Meets on Mondays");
		AppHost.tap(edit.getWindow().getDecorView(), "Save");
		// follow() being the settings again means the edit screen has closed.
		_host.waitFor("the new notes", () -> _host.follow() == settings && AppHost.texts(settings).contains("Meets on Mondays"));
		assertTrue(AppHost.texts(settings).contains("Book club"));
		assertEquals("Meets on Mondays", serverRing(me, ring).path("info").asText());
		// The title was not touched, so it stays as it was.
		assertEquals("Book club", serverRing(me, ring).path("title").asText());

		// Only the user has this ring, so it is deleted.
		AppHost.scrollTo(screen, "Delete ring");
		AppHost.tap(screen, "Delete ring");
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete ring");
		_host.waitFor("the ring list without the ring", () -> _host.follow() instanceof LorActivity && !AppHost.texts(_host.follow()).contains("Book club"));
		assertEquals(0, _server.getUserState(me).path("rings").size());
	}

	@Test
	public void aRingInPreviewIsFinishedAndThenCallingAndSharingAreOpen() {
		long me = _server.addUser("+12025553013", "Dana", "Fox");
		int ring = _server.addRing(me, "Chess team");
		_server.addContact(ring, "Ann", "Lee", "+12025553014", "");
		_server.setRingStatus(ring, 6, "");
		final Activity members = openRing("2025553013", "Chess team");
		_host.waitFor("Ann among the contacts", () -> AppHost.texts(members).contains("Ann Lee"));
		AppHost.tap(members.getWindow().getDecorView(), "Ann Lee");
		final Activity contact = _host.follow();
		_host.waitFor("Ann's number", () -> AppHost.texts(contact).contains("+12025553014"));

		// In preview a call is refused, with the offer to finish the ring.
		AppHost.tap(contact.getWindow().getDecorView(), "Call");
		View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(AppHost.texts(offer).contains("Preview mode"));
		// No activity was started, so no call went out.
		assertEquals(null, shadowOf(_host.app).peekNextStartedActivity());
		AppHost.tap(offer, "Yes");
		_host.waitFor("the finishing screen", () -> _host.follow() instanceof FinishGroupCreationActivity);
		final Activity finish = _host.follow();
		_host.waitFor("its button", () -> AppHost.texts(finish).contains("Create ring"));
		AppHost.tap(finish.getWindow().getDecorView(), "Create ring");
		_host.waitFor("back at Ann", () -> _host.follow() == contact);
		// Both the server's ring and the app's own copy must have left preview.
		_host.waitFor("the ring live", () -> serverRing(me, ring).path("status").asInt() == 0
				&& !_host.service.ringsManager().getRing(ring).inPreviewMode());

		AppHost.tap(contact.getWindow().getDecorView(), "Call");
		Intent call = shadowOf(_host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+12025553014", call.getDataString());
		contact.findViewById(R.id.share_ring_image).performClick();
		assertTrue(_host.follow() instanceof ShareConfirmationActivity);
	}
}
