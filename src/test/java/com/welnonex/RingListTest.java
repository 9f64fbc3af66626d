/*
 * Each test seeds the test server with users and rings, signs the phone in, launches the app and
 * checks the ring list against what the server holds. Screen text is read with AppHost.texts
 * inside waitFor, because the list may fill only after the launch returns. Server changes made
 * through the app, such as a deletion or a join, are checked on the server as well as on screen.
 */
package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welnonex.backend.BackendServer;
import com.welnonex.library.R;
import com.welnonex.ui.activities.LorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ring list: a registered user's start, the rings the server holds for them, a failed ring
 * deleted, and a ring joined by its link.
 */
@RunWith(RobolectricTestRunner.class)
public class RingListTest {

	@Rule
	public final AppHost _host = new AppHost();
	private final BackendServer _server = AppHost.server();

	@Test
	public void aRegisteredUserStartsAtTheRingListWithTheirRings() {
		long uid = _server.addUser("+12025550131", "Noa", "Bar");
		_server.addRing(uid, "Family");
		long other = _server.addUser("+12025550132", "Gil", "Oren");
		// The second ring is owned by another user, and the signed-in user is only a member, so
		// the list must show joined rings as well as owned ones.
		_server.addMember(_server.addRing(other, "Choir"), uid);
		_host.signIn("2025550131", "noa@example.com");

		Activity screen = _host.launch();
		assertTrue(screen instanceof LorActivity);
		_host.waitFor("both rings", () -> AppHost.texts(screen).contains("Family") && AppHost.texts(screen).contains("Choir"));
	}

	@Test
	public void aFailedRingIsExplainedAndDeleted() {
		long uid = _server.addUser("+12025550133", "Ido", "Ben");
		// The ring gets status 4 and a reason text; the reason is what the dialog below must show.
		_server.setRingStatus(_server.addRing(uid, "Team photo"), 4, "The photo was too dark.");
		_host.signIn("2025550133", null);
		Activity screen = _host.launch();
		_host.waitFor("the failed ring", () -> AppHost.texts(screen).contains("Team photo"));

		AppHost.tap(screen.getWindow().getDecorView(), "Team photo");
		// One pump lets the dialog open before it is read.
		_host.pumpOnce();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("The photo was too dark."));
		AppHost.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok));

		// Confirming with OK must remove the ring both on the server and from the list; each is
		// waited for on its own.
		_host.waitFor("the ring gone on the server", () -> _server.getUserState(uid).path("rings").size() == 0);
		_host.waitFor("the ring gone from the list", () -> !AppHost.texts(screen).contains("Team photo"));
	}

	@Test
	public void aRingIsJoinedByItsLink() {
		long owner = _server.addUser("+12025550134", "Rina", "Tal");
		String link = _server.shareByLink(_server.addRing(owner, "Book club"));
		// The joining user has no rings yet; the uid that signIn returns is used to check the
		// server afterwards.
		long uid = _host.signIn("2025550135", null);
		_host.launch();

		// The link arrives as a VIEW intent.
		_host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		_host.waitFor("the ring list with the ring", () -> _host.follow() instanceof LorActivity && AppHost.texts(_host.follow()).contains("Book club"));
		assertTrue(_server.getUserState(uid).path("rings").toString().contains("Book club"));
		// The link is handled once: one toast, and it tells of the join.
		_host.settle(5000);
		assertEquals(1, shadowOf(_host.app).getShownToasts().size());
		assertTrue(AppHost.texts(ShadowToast.getLatestToast().getView()).toString().contains("You joined \"Book club\""));
	}
}
