/*
 * Copies the contacts picked in a ring selector from a source ring into a destination ring on the
 * server. whenDone asks for confirmation when needed and then calls addEntriesAndFinish. That
 * method shows a progress dialog, sends the request through WelnonexService and handles the reply
 * on the UI thread. On success it shows a toast, reports statistics and runs the sharing proposal
 * before closing the selector; on error it shows an error message.
 */
package com.welnonex.ui.components;

import android.app.ProgressDialog;
import android.view.View;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.entityupdate.UpdateEntityResponse;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.utils.ContactUtils;
import com.welnonex.utils.SharingAndCreationProposal;
import com.welnonex.utils.WhenDoneListener;

public class AddFromOtherRingsCustomization extends RingContactsSelectorCustomizer {
	/**
	 * Destination ring; the ringId passed to whenDone is the ring the contacts are copied from.
	 */
	private int _toRingId;
	/**
	 * Raw sharing status code, decoded with RingSharingStatus.getSharingStatus and passed on
	 * unchanged to the sharing proposal.
	 */
	private int _ringSharingStatus;

	private static final long serialVersionUID = -2770180813398088959L;

	public AddFromOtherRingsCustomization(int toRingId, int ringSharingStatus) {
		_toRingId = toRingId;
		_ringSharingStatus = ringSharingStatus;
	}

	/**
	 * Transient, so the dialog is left out of serialized state; it is shared between the runnable
	 * that opens it and the callbacks that close it.
	 */
	private transient ProgressDialog _progressDialog;

	@Override
	public void whenDone(final RingContactsSelectorActivity selector,
			final WelnonexService welnonexService, final int ringId,
			final int[] contacts) {
		// Only a CUR ring asks the user first: Cancel just dismisses the dialog and nothing is
		// sent, while OK sends the request. Any other status sends it at once.
		if (RingMetadata.RingSharingStatus.getSharingStatus(_ringSharingStatus) == RingMetadata.RingSharingStatus.CUR) {
			selector.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					final ConfirmationDialog confirmationDialog = new ConfirmationDialog(
							selector, 0, selector.getResources().getString(
									R.string.shared_ring_update_title),
							selector.getResources().getString(
									R.string.shared_ring_update_dialog),
							selector.getString(R.string.cancel), selector
									.getString(R.string.ok), DialogTheme.DARK);

					confirmationDialog
							.setOnLeftButtonClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									confirmationDialog.dismiss();

								}
							});

					confirmationDialog
							.setOnRightButtonClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									confirmationDialog.dismiss();
									addEntriesAndFinish(selector,
											welnonexService, _toRingId, ringId,
											contacts);
								}
							});
					confirmationDialog.show();
				}
			});
		}

		else {
			addEntriesAndFinish(selector,
					welnonexService, _toRingId, ringId,
					contacts);
		}
	}

	private void addEntriesAndFinish(
			final RingContactsSelectorActivity selector,
			final WelnonexService welnonexService, final int ringToAddTo,
			final int ringToCopyFrom, final int[] contacts) {
		try {
			// Opening the dialog is posted to the UI thread while the request is sent from the
			// calling thread, so both callbacks check it for null before cancelling.
			selector.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					_progressDialog = ProgressDialog.show(selector,
							selector.getString(R.string.save),
							selector.getString(R.string.please_wait), true);
					_progressDialog.setCanceledOnTouchOutside(false);
				}
			});

			ContactsFromRings contactsToAdd = new ContactsFromRings();
			// The request carries one source ring with the selected contact ids; the destination
			// ring id travels as a string.
			contactsToAdd.SetSingleRing(ringToCopyFrom, contacts);
			welnonexService.sendAddContactsFromOtherRingsRequest(String
					.valueOf(ringToAddTo), contactsToAdd,
					new IOnDataObjectReady() {

						@Override
						public void onDataObjectReady(Pojo dataObject) {
							final UpdateEntityResponse response = (UpdateEntityResponse) dataObject;
							selector.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (_progressDialog != null
											&& _progressDialog.isShowing()) {
										_progressDialog.cancel();
									}
									
									SharedPreffsManager sp = new SharedPreffsManager(selector.getApplicationContext());
									// Stores a flag in shared preferences that edited contacts
									// need updating.
									sp.saveEditedContactNeedsUpdate(true);

									String confirmationToastText;
									// More than one modified entity shows the count from
									// ContactUtils.countRecs before the plural text; one or zero
									// shows the single-contact text.
									if (response.modents.length > 1) {
										confirmationToastText = ContactUtils
												.countRecs(response.modents)
												+ " "
												+ selector
														.getString(R.string.add_from_address_book_toast);
									} else {
										confirmationToastText = selector
												.getString(R.string.add_from_address_book_single_toast);
									}
									
									WelnonexToast.show(selector, null, null, confirmationToastText,
											DialogTheme.LIGHT);
									
									StatsParams params = new StatsParams();
									params.put("RingId",
											ringToAddTo);
									params.put(
											"From",
											"otherring");
									params.put(
											"Created",
											true);
									// Count is the raw modents length, not the countRecs value.
									params.put(
											"Count",
											response.modents.length);

									Stats.reportStatisticsEvent(
											"Add Contact",
											params);

									// The selector is finished only when the proposal calls back,
									// so it stays open while any sharing prompt is shown.
									SharingAndCreationProposal proposer = new SharingAndCreationProposal(
											selector);
									proposer.proposeSharingWithNewContactsIfRequired(
											_toRingId,
											_ringSharingStatus,
											response.inviteents,
											new WhenDoneListener()
											{

												@Override
												public void whenDone(
														boolean shouldChangeRingIcon) {
													selector.finish();														
												}

											});
								}
							});
						}

						@Override
						public void onErrorResponse(final ErrorData errorData) {
							selector.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (_progressDialog != null
											&& _progressDialog.isShowing()) {
										_progressDialog.cancel();
									}
									// A null error, or one without a code, shows the default error
									// dialog. GOT_NULL_OBJECT_CODE finishes the selector and then
									// still reaches the network check and shows an error like any
									// other coded error.
									if (errorData != null) {
										if (errorData.getErrorCode() != null) {
											if (errorData
													.getErrorCode()
													.equals(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE)) {
												selector.finish();
											}
											if (!selector.isNetworkAvailable()) {
												selector.showInternetConnectionError();

											} else {
												selector.showDefaultErrorDialog();
											}
										} else {
											selector.showDefaultErrorDialog();
										}
									} else {
										selector.showDefaultErrorDialog();
									}
								}
							});

						}
					});

		} catch (Exception e) {
			// Failures while building or sending the request are only logged.
			Logger.e(e, "Error while adding contacts from other rings");
		}

	}

}
