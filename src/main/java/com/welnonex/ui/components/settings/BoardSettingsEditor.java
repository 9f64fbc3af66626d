/*
 * Builds a Board's notification toggles, plus an email-sharing toggle for editable ring boards,
 * into a settings container and keeps them matched to the board's stored settings. createSettings
 * must run first: it creates the toggles, fills them from the board, and wires each click to show
 * a blocking saving dialog and ask the Board to flip one setting. All three clicks share one
 * listener that, on success or error, dismisses the dialog and calls updateSettingsOnScreen, which
 * rereads the board into the toggles. Before createSettings, updateSettingsOnScreen only dismisses
 * a dialog, as the toggle fields are still null.
 */
package com.welnonex.ui.components.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnonex.board.Board;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.library.R;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.dialogs.ErrorDialogs;

public class BoardSettingsEditor {
	private Board _board;
	private Activity _activity;

	private ToggleSetting _notifyOnNewMessages;
	private ToggleSetting _playSoundOnNewMessages;
	private ToggleSetting _sendByEmail;

	private boolean _editable;
	private ProgressDialog _progressDialog;
	private IOnDataObjectReady _updateDoneListener;

	public BoardSettingsEditor(Activity activity, Board board, boolean editable) {
		_activity = activity;
		_board = board;
		_editable = editable;
	}

	/**
	 * Posts to the UI thread so the update listener can call it from any thread; the null check on
	 * _notifyOnNewMessages skips the widget work until createSettings has set the toggles.
	 */
	public void updateSettingsOnScreen() {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				dismissProgressDialog();
				if (_notifyOnNewMessages != null) {
					_notifyOnNewMessages.setChecked(_board.getSettingNotifyOnNewMessages());
					_playSoundOnNewMessages.setChecked(_board.getSettingPlaySoundOnNewMessages());

					// The sound toggle is visible only while notifications are on:
					// getSettingNotifyOnNewMessages() false hides it with GONE, true shows it.
					if (_board.getSettingNotifyOnNewMessages())
						_playSoundOnNewMessages.getView().setVisibility(View.VISIBLE);
					else
						_playSoundOnNewMessages.getView().setVisibility(View.GONE);

					if (_sendByEmail != null)
						_sendByEmail.setChecked(_board.getSettingSendByEmail());
				}
			}
		});
	}

	private String getString(int id) {
		return _activity.getResources().getString(id);
	}

	@SuppressWarnings("deprecation")
	public void createSettings(ViewGroup contentView) {
		LinearLayout settingsContainer = (LinearLayout) contentView.findViewById(R.id.settings_container);

		String titleGroupTitle, notifyOnNewMessagesTitle, notifyOnNewMessagesDesc, playSoundOnNewMessagesTitle, playSoundOnNewMessagesDesc;

		if (_board.getBoardType() == Board.BoardType.RING) {
			titleGroupTitle = getString(R.string.ring_setting_board_settings);
			notifyOnNewMessagesTitle = getString(R.string.ring_setting_notify_on_new_messages);
			notifyOnNewMessagesDesc = getString(R.string.ring_setting_notify_on_new_messages_desc);
			playSoundOnNewMessagesTitle = getString(R.string.ring_setting_play_sound_on_new_messages);
			playSoundOnNewMessagesDesc = getString(R.string.ring_setting_play_sound_on_new_messages_desc);
		} else {
			titleGroupTitle = getString(R.string.chat_setting_title);
			notifyOnNewMessagesTitle = getString(R.string.chat_setting_notify_on_new_messages);
			notifyOnNewMessagesDesc = getString(R.string.chat_setting_notify_on_new_messages_desc);
			playSoundOnNewMessagesTitle = getString(R.string.chat_setting_play_sound_on_new_messages);
			playSoundOnNewMessagesDesc = getString(R.string.chat_setting_play_sound_on_new_messages_desc);
		}
		// The email option needs both editing rights and a ring board; a chat board with editable
		// true gives false.
		boolean sendByMailEditable = _editable && _board.getBoardType() == Board.BoardType.RING;

		settingsContainer.addView(new SettingGroupTitle(_activity, titleGroupTitle).getView());

		_notifyOnNewMessages = new ToggleSetting(_activity, notifyOnNewMessagesTitle, notifyOnNewMessagesDesc, false);
		settingsContainer.addView(_notifyOnNewMessages.getView());

		_playSoundOnNewMessages = new ToggleSetting(_activity, playSoundOnNewMessagesTitle, playSoundOnNewMessagesDesc, true);
		settingsContainer.addView(_playSoundOnNewMessages.getView());

		// Built even when it is not added, so the sync in updateSettingsOnScreen and the click
		// wiring below always have a toggle.
		_sendByEmail = new ToggleSetting(_activity, getString(R.string.ring_setting_send_email_to_non_welnonex_users), getString(R.string.ring_setting_send_email_to_non_welnonex_users_desc), true);

		if (sendByMailEditable) {
			settingsContainer.addView(new SettingGroupTitle(_activity, getString(R.string.ring_setting_shared_board_settings)).getView());
			settingsContainer.addView(_sendByEmail.getView());
		}

		updateSettingsOnScreen();

		_updateDoneListener = settingsUpdateListener();

		// Each click sends the opposite of what isChecked() reports at click time; the toggles are
		// then refreshed from the board once the listener fires.
		_notifyOnNewMessages.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showProgressDialog();
				_board.setSettingNotifyOnNewMessages(!_notifyOnNewMessages.isChecked(), _updateDoneListener);
			}
		});

		_playSoundOnNewMessages.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showProgressDialog();
				_board.setSettingPlaySoundOnNewMessages(!_playSoundOnNewMessages.isChecked(), _updateDoneListener);
			}
		});

		_sendByEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showProgressDialog();
				_board.setSettingSendByEmail(!_sendByEmail.isChecked(), _updateDoneListener);
			}
		});
	}

	void showProgressDialog() {
		// Shows a new dialog only when none is showing, so rapid clicks share one; it is
		// indeterminate and not cancelable.
		if (_progressDialog == null || !_progressDialog.isShowing()) {
			_progressDialog = ProgressDialog.show(_activity, _activity.getString(R.string.saving), _activity.getString(R.string.please_wait), true, false, null);
		}
	}

	void dismissProgressDialog() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}

	private IOnDataObjectReady settingsUpdateListener() {
		return new IOnDataObjectReady() {

			@Override
			public void onErrorResponse(ErrorData errorType) {
				// After an error the toggles are reread from the board, so they show its stored
				// values rather than the requested change.
				dismissProgressDialog();
				ErrorDialogs.showInternetConnectionError(_activity);
				updateSettingsOnScreen();
			}

			@Override
			public void onDataObjectReady(Pojo dataObject) {
				dismissProgressDialog();
				updateSettingsOnScreen();
			}
		};
	}
}
