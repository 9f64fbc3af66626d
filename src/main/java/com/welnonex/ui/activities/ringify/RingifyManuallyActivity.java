/*
 * Reads a ring name and notes from two text fields and sends them to the bound service's ringify
 * call as metadata with zero images, with the listener below. A modal progress dialog covers the
 * wait. The listener's callbacks switch to the UI thread, where they either close the screen with
 * a toast naming the new ring or show an error dialog. The name is kept in a field before sending
 * so that the success toast can show it later.
 */
package com.welnonex.ui.activities.ringify;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataToSend;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.service.callbacks.IOnRingifyReady;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * Creates a ring by hand (contact box): a name and notes are sent as a ringify with no images;
 * the new ring, still empty, then shows in the list of rings, where its contacts are added.
 */
public class RingifyManuallyActivity extends BaseSherlockActivity {

	private EditText _titleEditText;
	private EditText _notesEditText;
	/**
	 * The trimmed name of the last ring sent; read by the success callback for its toast.
	 */
	private String _title;

	/**
	 * All events come from the service's ringify thread. With no images the controller calls
	 * onMetaDataReady and then onDataObjectReady with the RingifySetMetaDataResponse.
	 */
	private IOnRingifyReady _ringifyListener = new IOnRingifyReady() {
		@Override
		public void onMetaDataReady() {
			Logger.log(Logger.LogLevel.DEBUG, "Manual ring metadata ready");
		}

		@Override
		public void onImageUploaded(int id) {
		}

		@Override
		public void onDuplicatedImage(int id) {
		}

		@Override
		public void onDataObjectReady(Pojo dataObject) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					Stats.reportRingCreationToFBStats("Manually");
					WelnonexToast.show(RingifyManuallyActivity.this, null, null,
							String.format(getString(R.string.dr_ringify_manually_created), _title), DialogTheme.LIGHT);
					finish();
				}
			});
		}

		@Override
		public void onErrorResponse(final ErrorData errorData) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					// The connection dialog needs both a connection error and no network on the
					// device; a connection error while the network is up gets the default dialog.
					if (errorData != null && errorData.isConnectionError() && !isNetworkAvailable()) {
						showInternetConnectionError();
					} else {
						showDefaultErrorDialog();
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringify_manually_layout);
		connectToService();
		getSupportActionBar().setTitle(R.string.create_new_ring);

		_titleEditText = (EditText) findViewById(R.id.ringify_manually_title_edit_text);
		_notesEditText = (EditText) findViewById(R.id.ringify_manually_notes_edit_text);

		findViewById(R.id.ringify_manually_create_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createRing();
			}
		});
	}

	private void createRing() {
		String title = _titleEditText.getText().toString().trim();
		// An empty or whitespace-only name stops here with a message, before anything is sent.
		if (title.length() == 0) {
			showErrorMessage(getString(R.string.dr_create_ring_no_name));
			return;
		}
		// With no service bound, the click does nothing and shows nothing.
		if (!isBoundToWelnonexService()) {
			return;
		}
		_title = title;

		RingifySetMetaDataToSend metaData = new RingifySetMetaDataToSend();
		metaData.title = title;
		metaData.notes = _notesEditText.getText().toString().trim();
		// Zero images, so no upload callbacks are expected and the ring is created empty.
		metaData.imagesnum = 0;

		// Indeterminate spinner; both callbacks close it through dismissProgress.
		_progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
		getWelnonexService().ringify(metaData, _ringifyListener);
	}

	private void dismissProgress() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}
}
