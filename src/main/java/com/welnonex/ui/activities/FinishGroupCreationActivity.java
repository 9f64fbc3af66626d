package com.welnonex.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ring.Ring;
import com.welnonex.ring.RingContacts;
import com.welnonex.ring.RingContactsUpdateListener;
import com.welnonex.ring.RingsManager;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.SharingAndCreationProposal;

/**
 * Activity to finish a group creation or to create a non-group sharing
 *
 * @ingroup UI
 */
public class FinishGroupCreationActivity extends BaseSherlockActivity
{

	/**
	 * These flags are public, static and not final, so other code can change them.
	 */
	public static int CAN_SHARE = 0;
	public static int CAN_NOT_SHARE = 1;

	private Ring _ring = null;
	private String _privateTitle;
	private String _publicTitle;
	private int _ringId = 0;
	/**
	 * The public title field exists only in group mode and stays null otherwise; doCreate reads it
	 * only when isGroup() is true.
	 */
	private EditText _ringPublicTitleField;//Note: Private title is never changed
	protected ProgressDialog _progressDialog;

	/**
	 * Reset on every resume so that each visit reports exactly one PreviewFinished event, either
	 * from doCreate or from onPause.
	 */
	private boolean _statsReported;

	public enum SharingMode
	{
		ALL,//To all (create new group)
		SOME,//containers (create new group)
		OTHER_RINGS,//Containers + all members at this moment
		ADDRESS_BOOK,//To address book contacts
		CONTACT, //To just one user (address book or new)
		LINK, //Copy link
		CREATE_GROUP //Only create a group and do sharing later.
	}

	private IOnDataObjectReady _listener = new IOnDataObjectReady()
	{
		@Override
		public void onErrorResponse(final ErrorData errorData)
		{
			FinishGroupCreationActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{

					//If we show a progress dialog
					if (_progressDialog != null && _progressDialog.isShowing())
					{

						//Dismiss the dialog
						_progressDialog.dismiss();
					}

					try
					{

						if (errorData != null && errorData.getErrorCode() != null)
						{
							// A permission error shows a toast and returns early, so the default
							// error dialog is not shown as well.
							if (errorData.getErrorCode().equals(ErrorData.ErrorCode.NO_PERMISSION))
							{
								String msg = errorData.getMessage();
								String title = FinishGroupCreationActivity.this.getResources().getString(R.string.group_creation_finish_title_cur);
								//The user has no permissions. Show toast.
								WelnonexToast.show(FinishGroupCreationActivity.this, title, null, msg, DialogTheme.DARK);
								return;
							}
							else if (errorData.isConnectionError())
							{

								//If we don't have network, show the network error dialog
								if (!isNetworkAvailable())
								{
									showInternetConnectionError();
									return;
								}
							}
						}

						// Reached by a null error, a missing code, a connection error while the
						// network is up, and any other error code.
						showDefaultErrorDialog();
					}
					catch (Exception e)
					{
						Logger.e(e, "Error");
					}

				}
			});

		}

		@Override
		public void onDataObjectReady(Pojo dataObject)
		{
			//Enforce sending a GetLOR request to the server, so that updated Participant counts will be returned
			getWelnonexService().sendGetLORRequest();

			//Mark the ring as proposed
			new SharingAndCreationProposal(FinishGroupCreationActivity.this).markProposed(_ringId);

			showConfirmationToast();
		}
	};

	/**
	 * New ring created - starts an activity of finish ring details properly
	 */
	public static void startForGroupCreation(final Activity context, final int ringId)
	{
		final Ring ring = RingsManager.getInstance().getRing(ringId);
		// Contacts load asynchronously, so the check runs in a callback and posts the dialog to
		// the UI thread. The activity itself opens straight from that callback.
		RingsManager.getInstance().getRingContacts(ringId, new RingContactsUpdateListener(ringId)
		{

			@Override
			public void onRingContactsChanged(RingContacts contacts)
			{
				int contactsCount = contacts.contactsCount();
				// Creation is refused when the ring has no contacts, or when it is a group ring
				// whose only contact is the user.
				if (contactsCount == 0 || (contactsCount == 1 && ring.ringInfo().canshare == RingMetadata.USER_IN_RING))
				{
					//Cannot continue to group creation
					final String s;
					if (contactsCount == 0)
					{
						s = context.getString(R.string.finish_cannot_finish_no_contacts_text);
					}
					else
					{
						s = context.getString(R.string.finish_cannot_finish_only_me_text);
					}

					context.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							final NotificationDialog cantFinishAlert = new NotificationDialog(context, 0,
									context.getString(R.string.finish_cannot_finish_title), s,
									context.getString(R.string.ok),
									DialogTheme.DARK);

							cantFinishAlert.setOnButtonClickListener(new IOnButtonClickListener()
							{

								@Override
								public void onButtonClick()
								{
									cantFinishAlert.dismiss();
								}
							});

							cantFinishAlert.show();
						}
					});
				}
				else
				{
					//Giving the user the ability to finish the group creation

					Intent intentShare = new Intent(context, FinishGroupCreationActivity.class);
					intentShare.putExtra("ringID", ringId);
					context.startActivity(intentShare);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// The theme is set after super.onCreate here, unlike DeactivateOrForgetActivity, which
		// sets it first.
		setTheme(R.style.WelnonexTheme);
		setContentView(R.layout.group_creation_finish_layout);

		Bundle extras = getIntent().getExtras();
		// The ring id must arrive as the "ringID" extra; a missing bundle fails here.
		_ringId = extras.getInt("ringID");

		_ring = RingsManager.getInstance().getRing(_ringId);

		connectToService();
	}

	@Override
	protected void onServiceReady()
	{

		super.onServiceReady();
		// Views are built only once the service is ready, because doCreate and the confirmation
		// path rely on getWelnonexService().
		initContentView();
	}

	@Override
	protected void onResume()
	{
		_statsReported = false;
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if (!_statsReported) {
			reportToStatistics(false);
		}

		super.onPause();
	}

	/**
	 * Draw the views of the activity.
	 */
	private void initContentView()
	{
		boolean isGroup = isGroup();
		ImageView icon = (ImageView) findViewById(R.id.create_group_icon);
		if (isGroup)
		{
			//Display GroupCurtain title and icon
			getSupportActionBar().setTitle(R.string.group_creation_finish_title_cur);
			icon.setBackgroundResource(R.drawable.share_ring_icon);
		}
		else
		{
			//Display Private title and icon
			getSupportActionBar().setTitle(R.string.group_creation_finish_title_other);
			icon.setBackgroundResource(R.drawable.ring_icon_big);
		}
		_privateTitle = _ring.ringInfo().title;
		_publicTitle = _privateTitle;


		if (isGroup)
		{
			//Show edit public title panel
			TextView ringPrivateTitle = (TextView) findViewById(R.id.create_group_name_explanation_label);

			//Set public title
			_ringPublicTitleField = (EditText) findViewById(R.id.ring_name_edit_text);
			_ringPublicTitleField = (EditText) findViewById(R.id.ring_name_edit_text);
			_ringPublicTitleField.setText(_publicTitle);

			//Set old private CurtainTitle label
			ringPrivateTitle.setText("(\"" + _privateTitle + "\" " +
					getResources().getString(R.string.share_ring_remain_name));
		}
		else
		{
			//Hide the title editing part
			findViewById(R.id.create_group_title_part).setVisibility(View.GONE);
		}


		//Initialize views
		TextView topTextField = (TextView) findViewById(R.id.create_group_title);
		Button shareButton = (Button) findViewById(R.id.create_group_button);
		TextView bottomTextField = (TextView) findViewById(R.id.create_group_bottom_desc);

		String topText, bottomText;
		if (isGroup)
		{
			//Display Group context
			topText = getString(R.string.group_creation_finish_msg1_group);
			bottomText = getString(R.string.group_creation_finish_msg2_group);
		}
		else
		{

			//Display Private context
			topText = String.format(getString(R.string.group_creation_finish_msg1_private), _privateTitle);
			bottomText = getString(R.string.group_creation_finish_msg2_private);

		}
		// Only the top text is rendered as HTML; the bottom text is shown as plain text.
		topTextField.setText(Html.fromHtml(topText));
		bottomTextField.setText(bottomText);

		shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				doCreate();
			}
		});
	}

	private boolean isGroup()
	{
		// A group here means canshare equals USER_IN_RING; every other value is handled as a
		// private ring.
		return _ring.ringInfo().canshare == RingMetadata.USER_IN_RING;
	}

	/**
	 * Make API call to create a sharing
	 */
	private void doCreate()
	{
		// Reported as sent before checking the binding, so a failed attempt still counts as sent.
		reportToStatistics(true);

		if (isBoundToWelnonexService())
		{
			_progressDialog =
					ProgressDialog.show(FinishGroupCreationActivity.this, getString(R.string.processing),
							getString(R.string.please_wait), true);
			_progressDialog.setCancelable(false);

			if (isGroup())
			{
				String privateTitle = _privateTitle;
				String publicTitle = _ringPublicTitleField.getText().toString().trim();
				// A title that is blank after trimming falls back to the private title, so a group
				// is never renamed to an empty name.
				if(publicTitle.equals("")) {
					//Assume private name
					publicTitle = privateTitle;
				}
				String notes = null;
				try {
					notes = getWelnonexService().ringsManager().getRingInfo(_ringId).info;
				}
				catch (Exception e) {
					Logger.e(e, "Failed to get the ring notes through the RingsManager");
				}
				// Notes go into the update request; a failed lookup sends an empty string instead
				// of null, which would otherwise leave the notes unsent.
				if (notes == null) {
					//If we failed to get the ring info we can live with an empty one
					notes = "";
				}

				//Update public title, private title, notes and status
				getWelnonexService().sendUpdateRingRequest(Integer.toString(_ringId),
						publicTitle, privateTitle, notes,
						Integer.toString(RingMetadata.RingStatus.ALIVE.asNumber()), _listener);
			}
			else
			{
				//Only update the status
				getWelnonexService().sendUpdateRingRequest(Integer.toString(_ringId),
						null, null, null,
						Integer.toString(RingMetadata.RingStatus.ALIVE.asNumber()), _listener);
			}

			SharedPreffsManager sp = WelnonexApplication.getPreferneces();//TODO Which function marks the changes that needs to be synced with the backend?
			// This flag is set as soon as the request is sent, before the server answers, and it
			// is set even if the request later fails.
			sp.saveEditedContactNeedsUpdate(true);
		}
		else
		{
			Logger.log(Logger.LogLevel.ERROR, "DoShare: Service is not bound, cannot share");
			showDefaultErrorDialog();
		}

	}

	/**
	 * Show the MessageAfterShareToast.
	 */
	private void showConfirmationToast()
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{

				// If we show a progress dialog
				if (_progressDialog != null && _progressDialog.isShowing())
				{

					//Dismiss the dialog
					_progressDialog.dismiss();
				}

				String msg;
				if (isGroup())
				{
					//Message for GroupCurtain case
					msg = String.format(
							getResources().getString(R.string.group_creation_confirmation_toast_cur),
							_privateTitle);
				}
				else
				{
					//Message for other case
					msg = String.format(
							getResources().getString(R.string.group_creation_confirmation_toast_other),
							_privateTitle);
				}

				WelnonexToast.show(FinishGroupCreationActivity.this, null, null, msg, DialogTheme.LIGHT);
				finish();

			}
		});

	}

	/**
	 * Tells the user that communication is blocked in preview mode and offers to finish the ring creation
	 */
	public static void blockCommunicationAndProposeGroupCreation(final Activity context, final int ringId)
	{
		final ConfirmationDialog dialog = new ConfirmationDialog(context, R.drawable.icon_preview, context.getString(
				R.string.preview_mode_cant_communicate_dialog_title),
				context.getString(R.string.preview_mode_cant_communicate_dialog_msg), context
				.getString(R.string.no), context.getString(R.string.yes),
				DialogTheme.LIGHT);
		dialog.setOnLeftButtonClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.setOnRightButtonClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// Goes through the same contact check as a normal creation, so a ring with no
				// usable contacts still shows the cannot-finish notice.
				startForGroupCreation(context, ringId);
			}
		});

		dialog.show();
	}

	private void reportToStatistics(boolean finished) {
		StatsParams params = new StatsParams();
		if (isGroup())
		{
			params.put("RingType", "Group");
		}
		else
		{
			params.put("RingType", "Private");
		}
		params.put("RingId", _ringId);
		params.put("WasSent", finished);
		Stats.reportStatisticsEvent("PreviewFinished", params);
		_statsReported = true;
	}
}
