package com.welnonex.ui.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnonex.board.Board;
import com.welnonex.board.BoardUpdateListener;
import com.welnonex.board.BoardsManager;
import com.welnonex.communication.pojos.EntityUser;
import com.welnonex.library.R;
import com.welnonex.ui.components.settings.BoardSettingsEditor;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * Settings of one chat board: who the chat is with, and whether new messages notify and play a
 * sound. Opened from the settings menu of a chat in BoardActivity.
 */
public class ChatSettingsActivity extends BaseSherlockActivity {

	/**
	 * This is the only extra the screen reads, and start() is what sets it.
	 */
	private static final String BOARD_ID_KEY = "board_id";

	private long _boardId;
	private Board _board;
	private BoardSettingsEditor _boardSettingsEditor;
	private BoardUpdateListener _boardUpdateListener;

	public static void start(Context context, long boardId) {
		Intent intent = new Intent(context, ChatSettingsActivity.class);
		intent.putExtra(BOARD_ID_KEY, boardId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectToService();
		setContentView(R.layout.chat_settings_layout);
		getSupportActionBar().setTitle(R.string.chat_settings_title);

		Bundle bundle = getIntent().getExtras();
		// Without extras the id stays 0, and getLong also returns 0 when the key is missing.
		if (bundle != null) {
			_boardId = bundle.getLong(BOARD_ID_KEY);
		}
	}

	@Override
	protected void onServiceReady() {
		// Also called again on restart, so the board and its editor are taken only once.
		BoardsManager boardsManager = getWelnonexService().boardsManager();
		if (_board == null) {
			_board = boardsManager.getBoard(Board.BoardType.CHAT, _boardId);
		}

		EntityUser otherUser = boardsManager.otherUserForChat(_board);
		TextView withTextView = (TextView) findViewById(R.id.chat_settings_with_text_view);
		withTextView.setText(String.format(getString(R.string.chat_settings_with), otherUser.userNameFirst));

		// The listener is added only with the first editor, so a restart does not add it twice.
		// Later calls just redraw the settings, which may have changed while the screen was
		// stopped.
		if (_boardSettingsEditor == null) {
			_boardSettingsEditor = new BoardSettingsEditor(this, _board, false);
			_boardSettingsEditor.createSettings((ViewGroup) findViewById(R.id.chat_settings_scroll_view));

			// Settings that arrive from the server with the board's posts are shown at once.
			_boardUpdateListener = new BoardUpdateListener() {
				@Override
				public void onBoardChanged() {
					_boardSettingsEditor.updateSettingsOnScreen();
				}
			};
			_board.addBoardListener(_boardUpdateListener);
		} else {
			_boardSettingsEditor.updateSettingsOnScreen();
		}
	}

	@Override
	protected void beforeServiceDetached() {
		// Both stay null when the service detaches before it was ever ready.
		if (_board != null && _boardUpdateListener != null) {
			_board.removeBoardListener(_boardUpdateListener);
		}
	}
}
