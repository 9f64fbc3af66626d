package com.welnonex.ui.activities.ringify;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataToSend;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.filesystem.FileProvider;
import com.welnonex.filesystem.FileSystemManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsConsts;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.service.callbacks.IOnRingifyReady;
import com.welnonex.ui.activities.GetMoreCoinsActivity;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.DeviceUtils;

import java.util.ArrayList;

/**
 * Creates a ring by "ringify": from photos of a printed list (taken with the camera or chosen
 * from the gallery, with a name and notes), sent as a ringify job that the service uploads in the
 * background; or by email, asking the server to email the instructions. With charging on, a ringify
 * needs enough coins, otherwise the user is offered GetMoreCoinsActivity.
 */
public class CreateNewRingActivity extends BaseSherlockActivity {

	/**
	 * These tell the camera and gallery results apart in onActivityResult.
	 */
	private static final int CAMERA_REQUEST = 30;
	private static final int GALLERY_REQUEST = 31;

	/**
	 * JPEG quality used while the server has not sent its camera_compression config (read as 0).
	 */
	private static final int DEFAULT_CAMERA_COMPRESSION = 100;

	private String _from;
	/**
	 * Every capture overwrites this one file, so each capture is copied into internal storage
	 * before the next.
	 */
	private String _tmpImagePath;

	/**
	 * Full paths of the prepared photos in internal storage, in the order they were added; the
	 * order is the image index the service uploads them with.
	 */
	private ArrayList<String> _imagePaths = new ArrayList<String>();

	private EditText _titleEditText;
	private EditText _notesEditText;
	private EditText _emailEditText;
	private TextView _photosCountTextView;

	/**
	 * Set once the service has stored the ringify job; from then on the photos belong to the job.
	 */
	private boolean _ringifyJobAdded = false;
	/**
	 * Set once the instructions were sent. Together with _ringifyJobAdded, it keeps onDestroy from
	 * reporting the camera flow as not completed.
	 */
	private boolean _instructionsSent = false;
	/**
	 * Limits the wizard event and the email prefill to one time per activity instance.
	 */
	private boolean _wizardReported = false;

	/**
	 * The service calls onMetaDataReady right after storing the job (on this thread), and the
	 * other events later from its ringify thread, when this screen is usually gone.
	 */
	private IOnRingifyReady _ringifyListener = new IOnRingifyReady() {
		@Override
		public void onMetaDataReady() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRingifyJobAdded();
				}
			});
		}

		@Override
		public void onImageUploaded(int id) {
			Logger.log(Logger.LogLevel.DEBUG, "Ringify image " + id + " uploaded");
		}

		@Override
		public void onDuplicatedImage(int id) {
			Logger.log(Logger.LogLevel.INFO, "Ringify image " + id + " is a duplicate");
		}

		@Override
		public void onDataObjectReady(Pojo dataObject) {
			Logger.log(Logger.LogLevel.INFO, "Ringify job sent");
		}

		@Override
		public void onErrorResponse(final ErrorData errorData) {
			// Once the job is stored, a failure is only logged; before that, the user sees the
			// message here.
			if (_ringifyJobAdded) {
				// The job stays stored and is sent again later; the ring list shows its state.
				Logger.log(Logger.LogLevel.WARNING, "Ringify job failed to send: " + errorData);
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Without a server message, the generic ringify error is shown.
					showErrorMessage(errorData != null && errorData.getMessage() != null ? errorData.getMessage()
							: getString(R.string.unknown_error_while_trying_to_ringify));
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_new_ring_layout);
		connectToService();
		getSupportActionBar().setTitle(R.string.create_new_ring);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_from = extras.getString("opened_from");
		}

		// The camera and gallery leave the app while ringify runs; this keeps the stats session
		// open until ringifyEnded in onDestroy.
		Stats.startingRingify();

		// Each capture is written to this one file and then copied, scaled, into internal storage.
		_tmpImagePath = getExternalFilesDir(null) + "/ringify_capture.jpg";

		_titleEditText = (EditText) findViewById(R.id.create_ring_title_edit_text);
		_notesEditText = (EditText) findViewById(R.id.create_ring_notes_edit_text);
		_emailEditText = (EditText) findViewById(R.id.create_ring_email_edit_text);
		_photosCountTextView = (TextView) findViewById(R.id.create_ring_photos_count_text_view);
		// After recreation, such as while the camera is open, the photos already prepared are
		// restored and the count is shown from them.
		if (savedInstanceState != null && savedInstanceState.getStringArrayList("image_paths") != null) {
			_imagePaths = savedInstanceState.getStringArrayList("image_paths");
		}
		updatePhotosCount();

		findViewById(R.id.create_ring_take_photo_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		findViewById(R.id.create_ring_choose_photo_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(galleryIntent, GALLERY_REQUEST);
			}
		});

		findViewById(R.id.create_ring_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createRing();
			}
		});

		findViewById(R.id.create_ring_send_instructions_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInstructions();
			}
		});
	}

	/**
	 * Also runs again on restart (after the camera or gallery), so the one-time work is guarded.
	 */
	@Override
	protected void onServiceReady() {
		if (!_wizardReported) {
			_wizardReported = true;
			User user = getWelnonexService().getCurrentUser();

			StatsParams params = new StatsParams();
			if (_from != null) {
				params.put(StatsConsts.NEW_RING_WIZARD_FROM_KEY, _from);
			}
			params.put(StatsConsts.NEW_RING_WIZARD_CREDIT_KEY, String.valueOf(user.credit()));
			Stats.reportStatisticsEvent(StatsConsts.NEW_RING_WIZARD_EVENT, params);

			// The instructions go to the user's verified email by default.
			if (user.getEmails() != null && _emailEditText.getText().length() == 0) {
				String email = user.getOneEmailAddress();
				if (email != null) {
					_emailEditText.setText(email);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("image_paths", _imagePaths);
	}

	@Override
	protected void onDestroy() {
		// The not-completed camera event is sent only when the screen is left for good with
		// neither a job nor instructions.
		if (isFinishing() && !_ringifyJobAdded && !_instructionsSent) {
			reportRingifyCamera(false);
		}
		// Photos that did not become part of a job are not needed any more.
		if (isFinishing() && !_ringifyJobAdded) {
			for (String path : _imagePaths) {
				FileProvider.removeFileFromFilesystem(this, path);
			}
		}
		// Passes whether the screen is being left for good.
		Stats.ringifyEnded(isFinishing());
		super.onDestroy();
	}

	private void takePhoto() {
		if (!DeviceUtils.hasCamera()) {
			WelnonexToast.show(this, null, null, getString(R.string.this_feature_requires_built_in_camera), DialogTheme.DARK);
			return;
		}
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// As in BoardActivity: a file:// output URI needs the default VM policy.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + _tmpImagePath));
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case CAMERA_REQUEST:
				// The result intent is not read for the camera; the capture is in the output file.
				addPhoto(_tmpImagePath);
				break;
			case GALLERY_REQUEST:
				String filePath = null;
				try {
					// The gallery path is read from the DATA column, as BoardActivity does.
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					// A failed query or a null cursor ends in the catch. filePath then stays null
					// and addPhoto shows the failure toast.
					Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					}
					cursor.close();
				} catch (Exception e) {
					Logger.e(e, "Failed to read the chosen image's path");
				}
				addPhoto(filePath);
				break;
			default:
				break;
		}
	}

	/**
	 * Scales the photo to the server's camera_maxwidth/camera_maxheight (when set), compresses it
	 * with camera_compression into a new internal file named by the ringify sequence, and adds the
	 * file to the photos of the ring.
	 */
	private void addPhoto(String sourcePath) {
		// Stays false on every failure path (no source, an undecodable file, a failed save or an
		// exception), and that shows the failure toast.
		boolean added = false;
		if (sourcePath != null) {
			try {
				SharedPreffsManager prefs = WelnonexApplication.getPreferneces();
				Bitmap photo = BitmapFactory.decodeFile(sourcePath);
				if (photo != null) {
					int maxWidth = prefs.getCameraMaxWidth();
					int maxHeight = prefs.getCameraMaxHeight();
					if (maxWidth > 0 && maxHeight > 0) {
						// Keeps the aspect ratio; photos inside the limits are not scaled up.
						float ratio = Math.max((float) photo.getWidth() / maxWidth, (float) photo.getHeight() / maxHeight);
						if (ratio > 1) {
							Bitmap scaled = Bitmap.createScaledBitmap(photo, (int) (photo.getWidth() / ratio),
									(int) (photo.getHeight() / ratio), true);
							// The unscaled bitmap is freed at once, so only one full photo is held
							// in memory.
							photo.recycle();
							photo = scaled;
						}
					}

					int compression = prefs.getCameraCompression();
					// 0 or a negative value falls back to full quality, 100.
					if (compression <= 0) {
						compression = DEFAULT_CAMERA_COMPRESSION;
					}

					String fileName = prefs.getRingifyUniquePrefix() + ".jpg";
					if (FileSystemManager.saveJpegImageToInternalStorage(this, fileName, photo, compression)) {
						// The absolute path is stored, because onDestroy deletes the file by this
						// path.
						_imagePaths.add(getFileStreamPath(fileName).getAbsolutePath());
						added = true;
					}
					// Freed whether or not the save succeeded.
					photo.recycle();
				}
			} catch (Exception e) {
				Logger.e(e, "Failed to prepare the ringify photo " + sourcePath);
			}
		}

		if (!added) {
			WelnonexToast.show(this, null, null, getString(R.string.dr_create_ring_photo_failed), DialogTheme.DARK);
		}
		// Runs on failure too, so the count always matches _imagePaths.
		updatePhotosCount();
	}

	private void updatePhotosCount() {
		_photosCountTextView.setText(String.format(getString(R.string.dr_create_ring_photos_count), _imagePaths.size()));
	}

	private void createRing() {
		String title = _titleEditText.getText().toString().trim();
		// Photos are checked before the name, so with neither, the photos message is shown.
		if (_imagePaths.isEmpty()) {
			showErrorMessage(getString(R.string.dr_create_ring_no_photos));
			return;
		}
		if (title.length() == 0) {
			showErrorMessage(getString(R.string.dr_create_ring_no_name));
			return;
		}
		// While unbound, the tap does nothing.
		if (!isBoundToWelnonexService()) {
			return;
		}
		User user = getWelnonexService().getCurrentUser();
		// If the credit dialog is shown, it does not retry; after getting coins the user taps
		// again.
		if (!hasEnoughCredit(user, user.ringifyCameraCost())) {
			return;
		}

		RingifySetMetaDataToSend metaData = new RingifySetMetaDataToSend();
		metaData.title = title;
		metaData.notes = _notesEditText.getText().toString().trim();
		// This must equal the number of paths passed below.
		metaData.imagesnum = _imagePaths.size();

		// The paths are not cleared here; they become the job's only when onMetaDataReady marks it
		// stored.
		getWelnonexService().addRingifyJob(metaData, _imagePaths.toArray(new String[_imagePaths.size()]), _ringifyListener);
	}

	/**
	 * The job is stored: the service uploads it in the background and the new ring shows in the
	 * list of rings as uploading, then as being ringified.
	 */
	private void onRingifyJobAdded() {
		// A second call is ignored, so the stats and the toast happen once.
		if (_ringifyJobAdded) {
			return;
		}
		_ringifyJobAdded = true;

		reportRingifyCamera(true);
		Stats.reportRingCreationToFBStats("Camera");

		WelnonexToast.show(this, null, null,
				String.format(getString(R.string.dr_create_ring_sent), _titleEditText.getText().toString().trim()), DialogTheme.LIGHT);
		// Finishing with _ringifyJobAdded set leaves the photos in place for the job.
		finish();
	}

	/**
	 * Reports the camera flow with the photo count, whether notes were entered and whether a job
	 * was stored.
	 */
	private void reportRingifyCamera(boolean completed) {
		StatsParams params = new StatsParams();
		params.put(StatsConsts.RINGIFY_CAMERA_IMG_NUM_KEY, String.valueOf(_imagePaths.size()));
		params.put(StatsConsts.RINGIFY_CAMERA_NOTES_ENTERED_KEY,
				_notesEditText.getText().toString().trim().length() > 0 ? StatsConsts.YES : StatsConsts.NO);
		params.put(StatsConsts.RINGIFY_CAMERA_COMPLETED_KEY, completed ? StatsConsts.YES : StatsConsts.NO);
		Stats.reportStatisticsEvent(StatsConsts.RINGIFY_CAMERA_EVENT, params);
	}

	private void sendInstructions() {
		final String email = _emailEditText.getText().toString().trim();
		if (!isMailValid(email)) {
			showErrorMessage(getString(R.string.dr_create_ring_invalid_email));
			return;
		}
		if (!isBoundToWelnonexService()) {
			return;
		}
		User user = getWelnonexService().getCurrentUser();
		if (!hasEnoughCredit(user, user.ringifyEmailCost())) {
			return;
		}

		_progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
		getWelnonexService().ringifyInstructionsRequest(email, new IOnDataObjectReady() {
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						// Set before the dialog shows, so closing the screen any other way still
						// counts as sent in onDestroy.
						_instructionsSent = true;

						StatsParams params = new StatsParams();
						params.put(StatsConsts.RINGIFY_EMAIL_SEND_INSTRUCTIONS_KEY, StatsConsts.YES);
						Stats.reportStatisticsEvent(StatsConsts.RINGIFY_EMAIL_EVENT, params);

						final NotificationDialog sentDialog = new NotificationDialog(CreateNewRingActivity.this, 0,
								getString(R.string.dr_create_ring_instructions_sent_title),
								String.format(getString(R.string.dr_create_ring_instructions_sent), email),
								getString(R.string.ok), DialogTheme.LIGHT);
						sentDialog.setOnButtonClickListener(new IOnButtonClickListener() {
							@Override
							public void onButtonClick() {
								sentDialog.dismiss();
								// The screen closes only after the dialog is confirmed.
								finish();
							}
						});
						sentDialog.show();
					}
				});
			}

			@Override
			public void onErrorResponse(final ErrorData errorData) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgress();
						// A null error shows the default dialog.
						if (errorData != null && errorData.isConnectionError() && !isNetworkAvailable()) {
							showInternetConnectionError();
						} else {
							showDefaultErrorDialog();
						}
					}
				});
			}
		});
	}

	/**
	 * Dismisses the progress dialog only when one is showing.
	 */
	private void dismissProgress() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}

	/**
	 * With charging on, a ringify costs coins. When the credit is short, tells the user so and
	 * offers GetMoreCoinsActivity; returns false in that case.
	 */
	private boolean hasEnoughCredit(User user, int cost) {
		// Without charging, any cost passes. With charging, a credit equal to the cost is enough,
		// for example a cost of 5 and a credit of 5.
		if (!user.withCharging() || user.credit() >= cost) {
			return true;
		}

		// The credit shown in the dialog is also the one reported for either button.
		final int credit = user.credit();
		final ConfirmationDialog noCreditDialog = new ConfirmationDialog(this, 0,
				getString(R.string.dr_no_credit_title),
				String.format(getString(R.string.dr_no_credit_msg), cost, credit),
				getString(R.string.cancel), getString(R.string.dr_no_credit_get_more), DialogTheme.LIGHT);

		noCreditDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noCreditDialog.dismiss();
				reportNoCredit(credit, StatsConsts.ACTION_CANCEL);
			}
		});

		noCreditDialog.setOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noCreditDialog.dismiss();
				reportNoCredit(credit, "Get Coins");
				Intent intent = new Intent(CreateNewRingActivity.this, GetMoreCoinsActivity.class);
				intent.putExtra("opened_from", "Ringify");
				startActivity(intent);
			}
		});

		noCreditDialog.show();
		// Returns at once, before any button is tapped; the dialog then acts on its own.
		return false;
	}

	private void reportNoCredit(int credit, String exitedUsing) {
		StatsParams params = new StatsParams();
		params.put(StatsConsts.NO_CREDIT_ALERT_CREDIT_KEY, String.valueOf(credit));
		params.put(StatsConsts.NO_CREDIT_ALERT_EXITED_USING_KEY, exitedUsing);
		Stats.reportStatisticsEvent(StatsConsts.NO_CREDIT_ALERT_EVENT, params);
	}
}
