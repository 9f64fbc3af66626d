/*
 * Presents the sharing options for one ring and sends the user to the screen that completes the
 * chosen kind of sharing. onCreate reads the ring metadata and an origin tag from the launching
 * intent, looks up the live Ring and wires one click handler per option. Each guarded handler asks
 * the Ring whether that mode is allowed, and either proceeds or shows the returned reason in a
 * dialog and logs a "notshareable" stats event. Modes that need a selection start a picker for a
 * result, onActivityResult packs what was picked, and shareConfirmation hands everything to
 * ShareConfirmationActivity and closes this screen. The live-ring count used by the other-rings
 * option arrives asynchronously once the service is ready.
 */
package com.welnonex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welnonex.communication.pojos.LOR;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.communication.pojos.share.ShareOtherAllInvitees;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ring.LorUpdateListener;
import com.welnonex.ring.Ring;
import com.welnonex.ring.RingsManager;
import com.welnonex.ui.adapters.ContactShareableChecker;
import com.welnonex.ui.components.RingContactsSelectorActivity;
import com.welnonex.ui.components.RingSelectorActivity;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ExternalURL;

public class ShareMenuActivity extends BaseSherlockActivity {
	
	/**
	 * Request codes that tell onActivityResult which picker produced the result, so it knows which
	 * extras to read and which sharing mode to use.
	 */
	public static final int SELECT_CONTACT_FROM_RING = 100;
	public static final int SELECT_CONTACT_FROM_AB = 101;
	public static final int SELECT_FROM_OTHER_RING = 102;
	
	/**
	 * Filled from the launching intent in onCreate, then read by every click handler, by the
	 * picker results and by onResume.
	 */
	private RingMetadata _ringMetadata = null;
	private Ring _ring = null;
	/**
	 * Origin tag carried into every downstream screen and stats event so the share can be
	 * attributed to where it started.
	 */
	private String _from = null;
	/**
	 * Written only by LORListener, so it stays 0 until the first update arrives, and until then
	 * the other-rings option shows the no-rings error.
	 */
	private int _lorLiveRingsNumber;
	/**
	 * Ring chosen in the ring selector; invitees picked there are packed against this id rather
	 * than the current ring's.
	 */
	private int _ringIdFromOtherRing;
	
	public static int CAN_SHARE = 0;
	public static int CAN_NOT_SHARE = 1;	
	
	public static int NOT_WAS_SHARE_WITH_ALL = 0;
	public static int WAS_SHARE_WITH_ALL = 1;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_menu_layout);
		getSupportActionBar().setTitle(R.string.share_ring_action_bar_title);
		
		// The metadata extra is parcelled under the same key that shareConfirmation uses when
		// passing the ring on.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_ringMetadata = extras.getParcelable("ring_extra_key");
			_from = extras.getString("share started from");
			
			// The live Ring, not the parcelled metadata, answers the canShareWith* checks used by
			// the click handlers.
			_ring = RingsManager.getInstance().getRing(_ringMetadata.id);
		}
		
		// The service connection is only requested here; onServiceReady fires later and starts the
		// LOR listener that feeds _lorLiveRingsNumber.
		connectToService();
		initButtons();
	}
	
	private void initButtons() {
		
		LinearLayout share_all = (LinearLayout) findViewById(R.id.share_all);
		share_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// 0 means sharing is allowed, otherwise the value is the string resource of the reason
				int canShareWithAllReason = _ring.canShareWithAll();
				
				if (canShareWithAllReason == 0) {			
					shareWithAll();
				}
				else {
					// The recipient count is 0 because nothing was shared; the same event shape is
					// used for cancelled pickers.
					reportSharingStats(_ringMetadata.id, "notshareable", ShareConfirmationActivity.SharingMode.ALL, _from, 0);
					// The non-zero check result is a string resource id, so it is resolved
					// directly as the dialog body.
					final NotificationDialog notificationDialog = new NotificationDialog(ShareMenuActivity.this,
							0,
							getResources().getString(R.string.share_ring_action_bar_title), 
							getResources().getString(canShareWithAllReason),
							getResources().getString(R.string.ok), DialogTheme.DARK);

					notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
						@Override
						public void onButtonClick() {
							notificationDialog.dismiss();
						}
					});   
					notificationDialog.show();   
				}
			}
		});
		
		LinearLayout share_some = (LinearLayout) findViewById(R.id.share_some);
		share_some.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Same rule as the share-with-all option: 0 opens the contact picker, anything
				// else is a string resource explaining the refusal.
				int canShareWithSomeReason = _ring.canShareWithMembers();
				
				if (canShareWithSomeReason == 0) {
					shareWithSomeSelectContacts();
				}
				else {
					reportSharingStats(_ringMetadata.id, "notshareable", ShareConfirmationActivity.SharingMode.SOME, _from, 0);
					final NotificationDialog notificationDialog = new NotificationDialog(ShareMenuActivity.this,
							0,
							getResources().getString(R.string.share_ring_action_bar_title), 
							getResources().getString(canShareWithSomeReason),
							getResources().getString(R.string.ok), DialogTheme.DARK);

					notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
						@Override
						public void onButtonClick() {
							notificationDialog.dismiss();
						}
					});   
					notificationDialog.show();   
				}
			}
		});
		
		LinearLayout share_other_rings = (LinearLayout) findViewById(R.id.share_other_rings);
		share_other_rings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Other-ring sharing is gated by the same canShareWithOthers check as address-book
				// sharing.
				int canShareWithOtherRingsReason = _ring.canShareWithOthers();
				
				if (canShareWithOtherRingsReason == 0) {
					// Proceeds only when the latest LOR update reported at least 2 live rings; a
					// count of 1, or 0 before any update, shows the no-rings dialog instead.
					if (_lorLiveRingsNumber <= 1) {
						showNoRingsError();
					} else  {
						shareWithOtherRings();
					}
				}
				else {
					reportSharingStats(_ringMetadata.id, "notshareable", ShareConfirmationActivity.SharingMode.OTHER_RINGS, _from, 0);
					final NotificationDialog notificationDialog = new NotificationDialog(ShareMenuActivity.this,
							0,
							getResources().getString(R.string.share_ring_action_bar_title), 
							getResources().getString(canShareWithOtherRingsReason),
							getResources().getString(R.string.ok), DialogTheme.DARK);

					notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
						@Override
						public void onButtonClick() {
							notificationDialog.dismiss();
						}
					});   
					notificationDialog.show();   
				}
			}
		});
		
		// Link sharing has no permission check on this screen; shareWithLink decides where to go.
		LinearLayout share_with_link = (LinearLayout) findViewById(R.id.share_with_link);
		share_with_link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareWithLink();
			}
		});

		LinearLayout share_address_book = (LinearLayout)findViewById(R.id.share_address_book);
		share_address_book.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				int canShareWithOthersReason = _ring.canShareWithOthers();
				
				if (canShareWithOthersReason == 0) {
					shareWithAddressBookSelectContacts();
				}
				else {
					reportSharingStats(_ringMetadata.id, "notshareable", ShareConfirmationActivity.SharingMode.ADDRESS_BOOK, _from, 0);
					final NotificationDialog notificationDialog = new NotificationDialog(ShareMenuActivity.this,
							0,
							getResources().getString(R.string.share_ring_action_bar_title), 
							getResources().getString(canShareWithOthersReason),
							getResources().getString(R.string.ok), DialogTheme.DARK);

					notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
						@Override
						public void onButtonClick() {
							notificationDialog.dismiss();
						}
					});   
					notificationDialog.show();   
				}
			}
		});
		
		// Opens the explanatory sharing page in the in-app web view, tagged "ShareReadMore".
		findViewById(R.id.learn_more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				WelnonexWebViewActivity.start(ShareMenuActivity.this, ExternalURL.ABOUT_SHARING.getUrl(),
						getResources().getString(R.string.sharing_rings_title), "ShareReadMore");
			}
		});
	}
	
	/**
	 * Shown when other-ring sharing is allowed but too few live rings are known; the OK button
	 * only dismisses it.
	 */
	public void showNoRingsError() {
		final NotificationDialog notificationDialog = new NotificationDialog(ShareMenuActivity.this,
				0,
				getString(R.string.share_ring_action_bar_title), 
				getString(R.string.no_other_ring_to_share_with),
				getString(R.string.ok), DialogTheme.DARK);

		notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
			@Override
			public void onButtonClick() {
				notificationDialog.dismiss();
			}
		});   
		notificationDialog.show();   
	}
		
	private void shareWithAll() {
		shareConfirmation(ShareConfirmationActivity.SharingMode.ALL, null, null);
	}
	
	/**
	 * The picker returns the chosen contact ids under "contact_selector_selected_contacts_key",
	 * read in the SELECT_CONTACT_FROM_RING case.
	 */
	private void shareWithSomeSelectContacts() {
		Intent intent = new Intent(this, RingContactsSelectorActivity.class);
		intent.putExtra("ring_id_extra_key", _ringMetadata.id);
		// The checker passed along lets the picker decide which contacts may be selected.
		intent.putExtra("selectable_checker", new ContactShareableChecker());
		intent.putExtra("contact_selector_prompt_key", getResources().getString(R.string.share_ring_selection_title));
		intent.putExtra("contact_selector_button_key", getResources().getString(R.string.share_ring_selection_done_button));
		startActivityForResult(intent, SELECT_CONTACT_FROM_RING);
	}
	
	/**
	 * The ring selector returns both the chosen ring id and that ring's selected contact ids, read
	 * in the SELECT_FROM_OTHER_RING case.
	 */
	private void shareWithOtherRings() {
		Intent intent = new Intent(this, RingSelectorActivity.class);
		intent.putExtra("ring_id_extra_key", _ringMetadata.id);
		intent.putExtra("selectable_checker", new ContactShareableChecker());
		intent.putExtra("contact_selector_prompt_key", getResources().getString(R.string.share_ring_selection_title));
		intent.putExtra("ring_selector_prompt_key", getResources().getString(R.string.share_ring_selection_title));
		intent.putExtra("contact_selector_button_key", getResources().getString(R.string.share_ring_selection_done_button));
		startActivityForResult(intent, SELECT_FROM_OTHER_RING);
	}
	
	private void shareWithAddressBookSelectContacts()
	{
		// Its result arrives as a serialized ShareOtherAllInvitees under
		// "sharing_invitees_other_key".
		Intent intent = new Intent(this,  ShareFromAddressBookActivity.class);
		startActivityForResult(intent, SELECT_CONTACT_FROM_AB);
	}
	
	private void shareWithLink() {
		Intent intent = null;
		
		// A ring that already has a share link goes straight to the link screen; otherwise
		// ShareConfirmationActivity runs in LINK mode first.
		if (_ringMetadata.sharelink!=null) {
			intent = new Intent(this, ShareViaLinkActivity.class);
		} else {
			intent = new Intent(this, ShareConfirmationActivity.class);
			intent.putExtra("sharing_sharing_mode_key", ShareConfirmationActivity.SharingMode.LINK);
		}
		
		// Both targets get the origin and ring id, and this screen finishes, so Back does not
		// return to the menu.
		intent.putExtra("share started from", _from);
		intent.putExtra("ringID", _ringMetadata.id);
		startActivity(intent);
		finish();	
	}
	
	private void shareWithSome(int[] ids, ShareConfirmationActivity.SharingMode sharingMode) {
		shareWithSome(_ringMetadata.id, ids, sharingMode);
	}
	
	/**
	 * Wraps the ids for a single ring, which is the current ring for SOME and the selected ring
	 * for OTHER_RINGS.
	 */
	private void shareWithSome(int ringId, int[] ids, ShareConfirmationActivity.SharingMode sharingMode) {
		ContactsFromRings contactsFromRings = new ContactsFromRings();
		contactsFromRings.SetSingleRing(ringId, ids);
		
		shareConfirmation(sharingMode, contactsFromRings, null);
	}
	
	private void shareWithAB(ShareOtherAllInvitees other) {

		shareConfirmation(ShareConfirmationActivity.SharingMode.ADDRESS_BOOK, null, other);
	}
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For each picker, a result other than RESULT_OK logs a "no" share event for that mode and
		// leaves this screen open.
		switch (requestCode) {
		case SELECT_CONTACT_FROM_RING:
			if (resultCode==RESULT_OK) {
				int[] selectedContacts = data.getExtras().getIntArray("contact_selector_selected_contacts_key");

				shareWithSome(selectedContacts, ShareConfirmationActivity.SharingMode.SOME);
			} else {
				reportSharingStats(_ringMetadata.id, "no", ShareConfirmationActivity.SharingMode.SOME, _from, 0);
			}
			break;
		case SELECT_CONTACT_FROM_AB:
			if (resultCode==RESULT_OK) {

				String shareStr = data.getExtras().getString("sharing_invitees_other_key");
				// A missing payload is only logged; no confirmation screen is opened and the menu
				// stays up.
				if (shareStr != null) {
					
					ShareOtherAllInvitees share = 
							(ShareOtherAllInvitees) ShareOtherAllInvitees.deserialize(shareStr, ShareOtherAllInvitees.class);
					
					shareWithAB(share);
				}
				else {
					Logger.log(Logger.LogLevel.ERROR, "Share from AB result is empty !");
				}					
		
			} else {
				reportSharingStats(_ringMetadata.id, "no", ShareConfirmationActivity.SharingMode.ADDRESS_BOOK, _from, 0);
			}
			break;
		case SELECT_FROM_OTHER_RING:
			if (resultCode==RESULT_OK) {
				
				int[] selectedContactsFromOtherRing = 
						data.getExtras().getIntArray("contact_selector_selected_contacts_key");
				
				// Kept so the invitees are attributed to the ring the user picked in the selector.
				_ringIdFromOtherRing = data.getExtras().getInt("ring_id_extra_key");
				
				shareWithSome(_ringIdFromOtherRing, selectedContactsFromOtherRing, ShareConfirmationActivity.SharingMode.OTHER_RINGS);
			} else {
				reportSharingStats(_ringMetadata.id, "no", ShareConfirmationActivity.SharingMode.OTHER_RINGS, _from, 0);
			}
			break;
		}
	}
	
	
	/**
	 * Which extras are required depends on the mode: ADDRESS_BOOK needs other, OTHER_RINGS and
	 * SOME need inviteesIds, and ALL passes neither, so callers send null for the unused argument.
	 */
	private void shareConfirmation(ShareConfirmationActivity.SharingMode sharingMode, ContactsFromRings inviteesIds, ShareOtherAllInvitees other) {
		Intent share = new Intent(this, ShareConfirmationActivity.class);
		share.putExtra("ring_extra_key", _ringMetadata);
		share.putExtra("sharing_sharing_mode_key", sharingMode);
		if (sharingMode == ShareConfirmationActivity.SharingMode.ADDRESS_BOOK) {
			share.putExtra("sharing_invitees_other_key", other.serialize());
		}
		else if (sharingMode == ShareConfirmationActivity.SharingMode.OTHER_RINGS || sharingMode == ShareConfirmationActivity.SharingMode.SOME) {
			share.putExtra("sharing_invitees_ring_key", inviteesIds.serialize());
		}
		share.putExtra("share started from", _from);
		startActivity(share);
		// The menu closes once confirmation starts, so Back from confirmation skips it.
		finish();
	}
	
	
	
	@Override
	protected void onServiceReady() {
		
		// Ring-list updates arrive through this listener and refresh _lorLiveRingsNumber; the
		// other-rings option depends on that value.
		LorUpdateListener lorListener = new LORListener();
		getWelnonexService().getLor(lorListener);
		
		super.onServiceReady();
	}
	
	private class LORListener extends LorUpdateListener {
		@Override
		public void onLorChanged(LOR lor) {
			
			_lorLiveRingsNumber = lor.getLorLiveRingsNumber();
		}
	};
	
	/**
	 * Reports a "Share Menu" view event each time the screen becomes visible, including on return
	 * from a picker.
	 */
	protected void onResume() {
		StatsParams params = new StatsParams();
		params.put("From", _from);
		params.put("RingId", _ringMetadata.id);
		Stats.reportStatisticsEvent("Share Menu", params);
		super.onResume();
	}
	
	/**
	 * Builds one "Share" stats event: "From" is added only when non-null, and the mode is mapped
	 * to a "With" label.
	 */
	static void reportSharingStats(int ringId, String shared, ShareConfirmationActivity.SharingMode sharingMode, String fromString, int recipientsNumber) {
		StatsParams params = new StatsParams();
		if (fromString!=null)
		params.put("From", fromString);
		params.put("RingId", ringId);
		params.put("Recipients", recipientsNumber);

		String with = null;
		// CONTACT and SOME both report "part"; a mode not listed here leaves "With" null.
		switch (sharingMode) {
		case ADDRESS_BOOK:
			with = "addressbook";
			break;
		case ALL:
			with = "all";
			break;
		case CONTACT:
			with = "part";
			break;
		case LINK:
			with = "vialink";
			break;
		case OTHER_RINGS:
			with = "otherrings";
			break;
		case SOME:
			with = "part";
			break;
		default:
			break;
		}
		
		params.put("With",with);
		
		params.put("Shared",shared);
		Stats.reportStatisticsEvent("Share", params);	
	}
}
