package com.welnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonex.backend.BackendServer;
import com.welnonex.board.Board;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.library.R;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.LorActivity;
import com.welnonex.ui.activities.board.BoardActivity;
import com.welnonex.ui.activities.ring.EditRingActivity;
import com.welnonex.ui.activities.settings.ChatSettingsActivity;
import com.welnonex.ui.activities.settings.RingSettingsTabActivity;
import com.welnonex.ui.components.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A ring board and a chat against the backend replacement: the posts in the board's list, a new
 * post, the ring's settings and details tabs (permissions, editing the notes, leaving the ring)
 * and the chat's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardAndRingSettingsTest {

	private AppHost _host;
	private BackendServer _server;
	private long _myUid;
	private long _bobUid;
	private int _ringId;

	/**
	 * A new user of this device with its own phone (the backend replacement outlives a test), in a
	 * ring shared with Bob, whose post is on the ring's board.
	 */
	private void registerAndSeed(String myPhone) {
		_host = new AppHost();
		_server = AppHost.server();
		_bobUid = _server.addUser("+12025550199", "Bob", "Baker");

		// Registration as SignUpActivity and PinCodeActivity do it.
		_host.service.sendClientDetailsRequest("1", myPhone, "device-boards", "Android", "15", null);
		_host.waitFor("the device ids", () -> _host.service.getUser_2() != null && _host.service.getUser_2().devID != null);
		final AtomicReference<Object> validated = new AtomicReference<Object>();
		_host.service.sendValidatePinRequest(_server.getPin(_host.service.getUser_2().devID), null, listener(validated));
		_host.waitFor("the PIN check", () -> validated.get() != null);
		_myUid = ((GetUserDetailsResponse) validated.get()).uid;
		WelnonexApplication.getPreferneces().setUserRegistered(true, (int) _myUid);

		_ringId = _server.addRing(_myUid, "Running club");
		_server.addMember(_ringId, _bobUid);
		_server.addPost(0, _ringId, _bobUid, "Training at six");
		_host.service.sendGetLORRequest();
		_host.service.sendGetAllChangesRequest(null, null);
		_host.waitFor("the ring and its board", () -> _host.service.ringsManager().getRingInfo(_ringId).title != null
				&& _host.service.boardsManager().getBoard(Board.BoardType.RING, _ringId).getLastUpdateLocal() > 0);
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

	private Activity openBoard(Board.BoardType type, long boardId) {
		Intent intent = new Intent(_host.app, BoardActivity.class);
		intent.putExtra("board_id", boardId);
		intent.putExtra("board_type", type);
		intent.putExtra("opened_from", "test");
		return _host.start(intent);
	}

	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.isShown());
		view.performClick();
	}

	/**
	 * Taps the tab with this title.
	 */
	private static void clickTab(Activity activity, String title) {
		View tab = findText(activity.getWindow().getDecorView(), title);
		while (!(tab instanceof Tab)) {
			tab = (View) tab.getParent();
		}
		tab.performClick();
	}

	/**
	 * Taps the toggle of the settings row with this title.
	 */
	private static void clickToggle(Activity activity, String title) {
		View row = findText(activity.getWindow().getDecorView(), title);
		while (row.findViewById(R.id.toggle_btn) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.toggle_btn).performClick();
	}

	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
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
	public void ringBoardSettingsAndDetails() {
		registerAndSeed("2025550123");

		// The board lists Bob's post; a new post of mine is sent and listed as mine.
		final Activity board = openBoard(Board.BoardType.RING, _ringId);
		_host.waitFor("Bob's post", () -> AppHost.texts(board).contains("Training at six"));
		assertTrue(AppHost.texts(board).contains("Bob Baker"));
		((EditText) board.findViewById(R.id.post_edit_text)).setText("I will be there");
		click(board, R.id.send_btn);
		_host.waitFor("my post", () -> AppHost.texts(board).contains("I will be there"));
		assertTrue(AppHost.texts(board).contains("Me"));
		assertEquals(2, ((ListView) board.findViewById(R.id.board_list_view)).getAdapter().getCount());

		// Without the server a post fails; sent again, it goes through.
		String serverUrl = System.getProperty(WelnonexApplication.SERVER_PROPERTY);
		System.setProperty(WelnonexApplication.SERVER_PROPERTY, "http://127.0.0.1:9/V0.4/");
		((EditText) board.findViewById(R.id.post_edit_text)).setText("Sent later");
		click(board, R.id.send_btn);
		final String notSent = "Not sent. Tap to send it again or delete it.";
		_host.waitFor("the failed post", () -> AppHost.texts(board).contains(notSent));
		System.setProperty(WelnonexApplication.SERVER_PROPERTY, serverUrl);
		((View) findText(board.getWindow().getDecorView(), "Sent later").getParent()).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		_host.waitFor("the post sent again", () -> !AppHost.texts(board).contains(notSent) && !AppHost.texts(board).contains("Sending…"));
		assertTrue(AppHost.texts(board).contains("Sent later"));

		// Settings menu: the ring's settings tab, with the permissions the ring's admin may change.
		shadowOf(board).clickMenuItem(1);
		final Activity settings = _host.follow();
		assertTrue(settings instanceof RingSettingsTabActivity);
		_host.waitFor("the settings", () -> AppHost.texts(settings).contains("Restrict editing"));
		assertTrue(AppHost.texts(settings).contains("Notify me of new posts"));
		assertFalse(AppHost.texts(settings).contains("Ring name"));
		clickToggle(settings, "Restrict editing");
		_host.waitFor("the new permission", () -> _host.service.ringsManager().getRingInfo(_ringId).ringEditPermission == 1);

		// The details tab: names, members, and the actions.
		clickTab(settings, "Details");
		_host.waitFor("the details", () -> AppHost.texts(settings).contains("Ring name"));
		assertTrue(AppHost.texts(settings).contains("Running club"));
		assertTrue(AppHost.texts(settings).contains("Bob Baker"));
		assertTrue(AppHost.texts(settings).contains("Leave ring"));

		// Edit: a new note comes back to the details.
		click(settings, R.id.ring_details_edit_button);
		final Activity edit = _host.follow();
		assertTrue(edit instanceof EditRingActivity);
		((EditText) edit.findViewById(R.id.edit_ring_note_text)).setText("Tuesdays and Thursdays");
		click(edit, R.id.edit_ring_done_container);
		// The ring is shared, so its notes change only after a confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button_image_view).performClick();
		_host.waitFor("the edited notes", () -> _host.follow() == settings && AppHost.texts(settings).contains("Tuesdays and Thursdays"));

		// Leave the ring: after the confirmation the ring is gone and the rings list shows.
		click(settings, R.id.ring_details_leave_button);
		Dialog confirmation = ShadowDialog.getLatestDialog();
		confirmation.findViewById(R.id.right_button_image_view).performClick();
		_host.waitFor("the rings list without the ring", () -> _host.follow() instanceof LorActivity
				&& !AppHost.texts(_host.follow()).contains("Running club"));
	}

	@Test
	public void chatSettings() {
		registerAndSeed("2025550124");
		final AtomicReference<Object> created = new AtomicReference<Object>();
		_host.service.createChat((int) _bobUid, 0, listener(created));
		_host.waitFor("the chat", () -> created.get() != null);
		long chatId = ((GetBoardInfoResponse) created.get()).ringId;

		Activity chat = openBoard(Board.BoardType.CHAT, chatId);
		shadowOf(chat).clickMenuItem(1);
		final Activity settings = _host.follow();
		assertTrue(settings instanceof ChatSettingsActivity);
		_host.waitFor("the chat settings", () -> AppHost.texts(settings).contains("Chat with Bob"));
		assertTrue(AppHost.texts(settings).contains("Notify me of new messages"));
		final Board chatBoard = _host.service.boardsManager().getBoard(Board.BoardType.CHAT, chatId);
		final boolean notifying = chatBoard.getSettingNotifyOnNewMessages();
		clickToggle(settings, "Notify me of new messages");
		_host.waitFor("the new chat setting", () -> chatBoard.getSettingNotifyOnNewMessages() != notifying);
	}
}
