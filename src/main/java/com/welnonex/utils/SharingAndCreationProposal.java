package com.welnonex.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board;
import com.welnonex.communication.pojos.RingMetadata.RingSharingStatus;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ring.Ring;
import com.welnonex.ui.activities.ShareConfirmationActivity;
import com.welnonex.ui.activities.ShareMenuActivity;
import com.welnonex.ui.activities.ringify.CreateNewRingActivity;
import com.welnonex.ui.addressbook.ShareWithLinkFromAddressBookActivity;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;

/**
 * Decides when to show share or create tips for a ring and records each showing per ring in shared
 * preferences, so the decision carries across launches.
 */
public class SharingAndCreationProposal {
	
	private Activity _context;
	private SharedPreffsManager _proposalHistory;
	
	/**
	 * Once a ring has been proposed this many times, proposalTimingIsGood always returns false for
	 * it.
	 */
	final int PROPOSE_MAX_X_TIMES = 5; // max times that we propose to share the same ring
	/**
	 * markProposed resets the frequency count to this value, so a ring becomes eligible again only
	 * after the count has been lowered this many more times.
	 */
	final int PROPOSE_EVERY_Y_TIMES = 3; // we will propose user to share the same ring every Y times
	final int PROPOSE_EVERY_MIN_Z_QUANTS = 24; // we will _tip_ the user no more than once per Z quants of ...
	/**
	 * 3,600,000 ms; multiplied by 24 quants gives 86,400,000 ms, a minimum gap of one day between
	 * tips for a ring.
	 */
	final int QAUNT_IN_MILLISECOND = 1000*60*60; // ... one hour
	
	private static String TAG = "SharingProposal";

	public SharingAndCreationProposal(Activity context) {
		_context = context;
		_proposalHistory = WelnonexApplication.getPreferneces();
	}
	
	
	/** 
	 * Propose to share a ring according to the following logic:
	 * if the ring is already shared - never propose
	 * else
	 *   if ring was never shared with all:
	 *      if this is a good timing according to the history, propose
	 * NOTE: the function returns before showing the tip. The proposal dialog will appear in its own pace. 
	 */
	public void proposeRingSharingOrCreationIfRequired(Ring ring, int numContacts, WhenDoneListener listener) {
		
		// With no contacts nothing is proposed and the listener is told at once.
		if(numContacts > 0) {
			
			// if this is the contact box, then we are trying to share others rings
			if(WelnonexApplication.isContactBox()) {
				
				// In contact box mode isShared and the share-with-all path are skipped; only the
				// "other" proposal can appear.
				if(ring.shouldEncourageSharing() && 
				   proposalTimingIsGood(ring) ) {
					doProposeSharingOther(ring, listener);
					return;
				}
				
			} else {
				// The evaluation order matters because proposalTimingIsGood decrements the stored
				// frequency count on each call that passes the max check. It is reached only after
				// the encourage checks pass, so rings that need no tip do not use up their count.
				if(!ring.isShared()) {
					if(ring.shouldEncourageSharingWithAll()) {
						if( proposalTimingIsGood(ring)) {
							doProposeSharingWithAll(ring, listener);
							return;
						}						
					} else {
						if(ring.shouldEncourageSharing() && 
						   proposalTimingIsGood(ring) ) {
							doProposeSharingOther(ring, listener);
							return;
						}
					}
				}
			}
		}
		
		// no proposal was made
		if(listener != null) listener.whenDone(true);
	}
	
	
	/**
	 * propose to share with 'all' (CUR)
	 * if the user chooses to share - sharing UI will appear
	 */
	private void doProposeSharingWithAll(final Ring ring, final WhenDoneListener listener) {
		
		final ConfirmationDialog shareTipDialog = new ConfirmationDialog(
				this._context, R.drawable.share_ring_icon,
				_context.getString(R.string.share_tip_title),
				_context.getString(R.string.share_tip_message_cur),
				_context.getString(R.string.share_tip_not_now_btn),
				_context.getString(R.string.share_tip_show_how_btn),
				DialogTheme.LIGHT);
		
		// Left button is "not now": it is recorded as a declined proposal and the caller
		// continues.
		shareTipDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ring.getId(),"SharingProposed", "ring contacts", false);				
				if(listener != null) listener.whenDone(true);
			}
		});
		
		// The listener is called right after the share activity starts, not when sharing finishes.
		shareTipDialog.setOnRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ring.getId(),"SharingProposed", "ring contacts",true);
				Intent intentShare = new Intent(_context,ShareConfirmationActivity.class);
				intentShare.putExtra("ring_extra_key", ring.ringInfo());
				intentShare.putExtra("sharing_sharing_mode_key",ShareConfirmationActivity.SharingMode.ALL);
				intentShare.putExtra("share started from","suggestion");

				_context.startActivity(intentShare);
				if(listener != null) listener.whenDone(true);
			}
		});

		shareTipDialog.setCancelable(false);
		shareTipDialog.show();
		// Recorded as soon as the dialog is shown, whatever the user picks, so declining still
		// counts toward the limits.
		this.markProposed(ring.getId()); // store that we showed it

	}

	/**
	 * propose to share with 'other' (Show how) 
	 * if the user chooses to share, we will lunch address book OR the quick menu
	 */
	private void doProposeSharingOther(final Ring ring,final WhenDoneListener listener) {
		final ConfirmationDialog shareTipDialog = new ConfirmationDialog(
				this._context, R.drawable.share_ring_icon,
				_context.getString(R.string.share_tip_title),
				_context.getString(R.string.share_tip_message_other),
				_context.getString(R.string.share_tip_not_now_btn),
				_context.getString(R.string.share_tip_show_how_btn),
				DialogTheme.LIGHT);
		
		shareTipDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ring.getId(),"SharingProposed", "ring contacts", false);
				if(listener != null) listener.whenDone(true);
			}
		});
		
		shareTipDialog.setOnRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ring.getId(),"SharingProposed", "ring contacts", true);
				//launch the address book within our app or show quick share
				if(WelnonexApplication.isContactBox()) {
					// In contact box mode the listener goes to the address book flow, which
					// decides when to call it. The else branch calls it itself.
					ShareWithLinkFromAddressBookActivity.share(_context, ring.getId(), "suggestion", listener);
				} else {
					Intent shareIntent = new Intent(_context, com.welnonex.ui.activities.ShareMenuActivity.class);
					shareIntent.putExtra("share started from", "suggestion");
					shareIntent.putExtra("ring_extra_key", ring.ringInfo());
					_context.startActivity(shareIntent);
					if(listener != null) listener.whenDone(true);
				}
			}
		});
		
		shareTipDialog.setCancelable(false);
		shareTipDialog.show();
		this.markProposed(ring.getId()); // store that we showed it
	}

	/**
	 * Propose user to create a ring from existing contacts. 
	 */
	private void doProposeCreatingNewRings(final Ring ring,final WhenDoneListener listener) {
			// propose to create a ring
			final ConfirmationDialog createTipDialog = new ConfirmationDialog(
					_context, R.drawable.create_ring_manually_icon,
					_context.getString(R.string.create_tip_title),
					_context.getString(R.string.create_tip_message),
					_context.getString(R.string.create_tip_not_now_btn),
					_context.getString(R.string.create_tip_show_how_btn),
					DialogTheme.LIGHT);

			createTipDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createTipDialog.dismiss();
					reportToStats(ring.getId(),"Create New Proposed", "ring contacts", false);
					listener.whenDone(true);
				}
			});
			
			createTipDialog.setOnRightButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					createTipDialog.dismiss();
					reportToStats(ring.getId(),"Create New Proposed", "ring contacts",true);
					Intent intent = new Intent(_context, CreateNewRingActivity.class);
					intent.putExtra("opened_from", "Ringify_Open_From_Ring_Tip");
					_context.startActivity(intent);
					listener.whenDone(true);
				}
			});

			createTipDialog.setCancelable(true);
			createTipDialog.show();
			this.markProposed(ring.getId()); // store that we showed it
		
	}
	
	/** 
	 * Propose to share a board either because it is private or not shared with 'all' yet 
	 */
	public void proposeBoardSharingIfRequired(Board board,final Ring ring) {
		// a private ring is proposed for sharing without checking the timing
		if(RingSharingStatus.getSharingStatus(ring.ringInfo().sharingstatus) == RingSharingStatus.PRIVATE_RING) {
			if(ring.shouldEncourageSharingWithAll()) {
				doProposeSharingBoardWithAll(ring);
				return;
			}
		
			if(ring.shouldEncourageSharing()) {
				doProposeSharingBoardOther(ring);
				return;
			}
				
				
		} else if (RingSharingStatus.getSharingStatus(ring.ringInfo().sharingstatus) == RingSharingStatus.CUR) {
			if (ring.shouldEncourageSharingWithAll()) {
				if( proposalTimingIsGood(ring)) {
					doProposeSharingBoardWithAll(ring);
				}
				return;
			}
			
			if(ring.shouldEncourageSharing()) {
				if( proposalTimingIsGood(ring)) {
					doProposeSharingBoardOther(ring);					
				}
				return;
			}
		}		
	}
	
	
	
	
	/**
	 * an internal call to make the boardTipDialog appear
	 */
	private void doProposeSharingBoardOther(final Ring ring) {
		// The message depends on whether the ring is private or already shared.
		int messageToShow;
		
		if (RingSharingStatus.getSharingStatus(ring.ringInfo().sharingstatus) == RingSharingStatus.PRIVATE_RING) {
			messageToShow = R.string.mb_sharing_private_not_cur_msg;
		} else {
			messageToShow = R.string.mb_sharing_shared_not_cur_msg;
		}
		
		final ConfirmationDialog shareTipDialog = new ConfirmationDialog(_context, R.drawable.share_ring_icon,
				_context.getString(R.string.mb_sharing_title),
				_context.getString(messageToShow),
				_context.getString(R.string.share_tip_not_now_btn),
				_context.getString(R.string.share_tip_show_how_btn),
				DialogTheme.LIGHT);

		// The board dialogs have no completion listener, so the caller is not told when the user
		// picks a button.
		shareTipDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ring.getId(),"SharingProposed", "mb post",false );

			}
		});
		
		shareTipDialog.setOnRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ring.getId(),"SharingProposed", "mb post",true );
				Intent shareIntent = new Intent(_context, com.welnonex.ui.activities.ShareMenuActivity.class);
				shareIntent.putExtra("ring_extra_key", ring.ringInfo());
				shareIntent.putExtra("share started from","suggestion");
				_context.startActivity(shareIntent);
			}
		});
		
		shareTipDialog.setCancelable(true);
		shareTipDialog.show();
		this.markProposed(ring.getId()); // store that we showed it

	}
	
	private void doProposeSharingBoardWithAll(final Ring ring) {
		int messageToShow;
		if (RingSharingStatus.getSharingStatus(ring.ringInfo().sharingstatus) == RingSharingStatus.PRIVATE_RING) {
			messageToShow = R.string.mb_sharing_private_cur_msg;
		} else {
			messageToShow = R.string.mb_sharing_shared_cur_msg;
		}
		final ConfirmationDialog shareTipDialog = new ConfirmationDialog(
				this._context, R.drawable.share_ring_icon,
				_context.getString(R.string.mb_sharing_title),
				_context.getString(messageToShow),
				_context.getString(R.string.share_tip_not_now_btn),
				_context.getString(R.string.share_tip_show_how_btn),
				DialogTheme.LIGHT);
		
		shareTipDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ring.getId(),"SharingProposed","mb post", false);
			}
		});
		
		shareTipDialog.setOnRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ring.getId(),"SharingProposed","mb post", true);
				Intent intentShare = new Intent(_context,ShareConfirmationActivity.class);
				intentShare.putExtra("share started from","suggestion");
				intentShare.putExtra("ring_extra_key", ring.ringInfo());
				intentShare.putExtra("sharing_sharing_mode_key",ShareConfirmationActivity.SharingMode.ALL);
				_context.startActivity(intentShare);
			}
		});
		
		shareTipDialog.setCancelable(true);
		shareTipDialog.show();
		this.markProposed(ring.getId());
	}
	
	
	
	/**
	 * Check if we should tip here
	 * the check is according to the last time we showed it and some configuration
	 */
	private boolean proposalTimingIsGood(Ring ring) {
		// This has a side effect: every call below the max lowers the stored frequency count, even
		// when the answer is false.
		boolean ans = false;
		Logger.d(TAG, "Ring " + ring.getId() + " - considering to propose");
		// check if number of proposals has exceeded the max
		int timesProposed = _proposalHistory.getSharingProposalsTimesProposed(ring.getId());
		if(  timesProposed >= PROPOSE_MAX_X_TIMES ) {
			Logger.d(TAG, "Ring " + ring.getId() + " - already proposed too much");
		} else {
			// check if this is a good time according to the frequency count
			int frequencyCount = _proposalHistory.getSharingProposalsFrequencyCount(ring.getId());
			// Example: after markProposed stores 3, calls leave 2, then 1, then 0. Only at 0 or
			// below is the time gap checked, so a tip can appear on the third call after the last
			// one.
			frequencyCount--;
			_proposalHistory.saveSharingProposalsFrequencyCount(ring.getId(), frequencyCount);
			
			if (frequencyCount > 0) {
				Logger.d(TAG, "Ring " + ring.getId() + " - frequency count is " + frequencyCount);
			} else {
				long lastTimeProposed = _proposalHistory.getSharingProposalsLastTimeShown(ring.getId());
				// The int product 86,400,000 fits within int range.
				if (System.currentTimeMillis() - lastTimeProposed > QAUNT_IN_MILLISECOND * PROPOSE_EVERY_MIN_Z_QUANTS) {
					Logger.d(TAG, "Ring " + ring.getId() + " - time is right - proposing");							
					ans = true;
				} else {
					Logger.d(TAG, "Ring " + ring.getId() + " - too often");
				}
			}				
		}
		
		return ans;
	}
	
	
	/**
	 * Propose to share a ring because a contact/s was/were added to it
	 */
	public void proposeSharingWithNewContactsIfRequired(final int ringId, final int ringSharingStatus, final int recs[], final WhenDoneListener listener) {
		// no proposal in contact box mode
		if(WelnonexApplication.isContactBox()) {
			listener.whenDone(true);
			return;
		}
		
		if(recs == null || recs.length == 0) {
			listener.whenDone(true);
			return;
		}

		// Only CUR rings get the new-contacts proposal.
		if ((RingSharingStatus.getSharingStatus(ringSharingStatus) != RingSharingStatus.CUR)) {
			listener.whenDone(true);
			return;
		}

		// ASK IF THEY WANT TO SHARE
		String proposalMsg; 
		if (recs.length > 1) {
			proposalMsg = _context.getString(R.string.share_new_contact_proposal_plural);
		} else {
			proposalMsg = _context.getString(R.string.share_new_contact_proposal_single);
		}
		
		final ConfirmationDialog shareTipDialog = new ConfirmationDialog(
				this._context, R.drawable.share_ring_icon,
				_context.getString(R.string.share_tip_title),
				proposalMsg,
				_context.getString(R.string.share_tip_not_now_btn),
				_context.getString(R.string.share_tip_show_how_btn),
				DialogTheme.LIGHT);
		
		shareTipDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ringId ,"SharingProposed", "add contact",false);
				listener.whenDone(true);
			}
		});
		
		shareTipDialog.setOnRightButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareTipDialog.dismiss();
				reportToStats(ringId,"SharingProposed","add contact",true);
				Intent intentShare = new Intent(_context, ShareConfirmationActivity.class);
				intentShare.putExtra("ringID", ringId);
				intentShare.putExtra("sharing_sharing_mode_key", ShareConfirmationActivity.SharingMode.CONTACT);
				ContactsFromRings inviteesFromRings = new ContactsFromRings();
				inviteesFromRings.SetSingleRing(ringId, recs);
				intentShare.putExtra("sharing_invitees_ring_key", inviteesFromRings.serialize());
				intentShare.putExtra("share started from","addcontacts");
				_context.startActivity(intentShare);
				
				listener.whenDone(true);
			}
		});
		
		// Cannot be cancelled, so one of the two buttons always runs and the listener is always
		// called.
		shareTipDialog.setCancelable(false);
		shareTipDialog.show();

	}
	
	/**
	 * Low level functions
	 * ===================
	 * increase number of tips,
	 * update lastTimeShown
	 * reset frequency count
	 */
	public void markProposed(int ringId) {
		//increase number of tips
		int timesProposed = _proposalHistory.getSharingProposalsTimesProposed(ringId);
		_proposalHistory.saveSharingProposalsTimesProposed(ringId, timesProposed + 1);
		//update last time proposed
		_proposalHistory.saveSharingProposalsLastTimeShown(ringId, System.currentTimeMillis());
		//reset propose-counter, will soon get to zero again... 
		_proposalHistory.saveSharingProposalsFrequencyCount(ringId, PROPOSE_EVERY_Y_TIMES);
	}
	
	
	
	private void reportToStats(int ringId, String event, String why, boolean isShare){
		// The "Why" key is left out when why is null.
		StatsParams p = new StatsParams();
		p.put("RingId", ringId);
		if (why != null)
			p.put("Why", why);
		p.put("Shared", (isShare?"yes":"no"));
		
		Stats.reportStatisticsEvent(event, p);
	}
	
	
}
