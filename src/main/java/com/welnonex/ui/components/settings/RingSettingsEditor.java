/*
 * Builds a ring's permission toggles into a settings container: restricted editing always, and
 * restricted sharing only when WelnonexApplication.isContactBox() is false. createSettings must
 * run first; it creates the toggles, fills them from the RingInfo, and wires clicks that show a
 * blocking saving dialog and send an update request through the activity's WelnonexService. One
 * shared listener then dismisses the dialog, refills the toggles from _ringInfo and, on success,
 * reports an Edit Ring Details statistics event.
 */
package com.welnonex.ui.components.settings;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.settings.RingSettingsTabActivity;
import com.welnonex.ui.dialogs.ErrorDialogs;

public class RingSettingsEditor {
	private RingInfo _ringInfo;
	private RingSettingsTabActivity _activity;
	private ToggleSetting _restrictedEditing;
	private ToggleSetting _restrictedSharing;

	private ProgressDialog _progressDialog;
	private IOnDataObjectReady _updateDoneListener;

	public RingSettingsEditor(RingSettingsTabActivity activity, RingInfo ring) {
		_activity = activity;
		_ringInfo = ring;
	}

	public void updateSettingsOnScreen() {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				dismissProgressDialog();
				if (_restrictedEditing != null) {
					// Checked means only the admin may edit; sharing is read the same way against
					// RING_SETTINGS_SHARE_ONLY_ADMIN.
					_restrictedEditing.setChecked(_ringInfo.ringEditPermission == RingInfo.RING_SETTINGS_EDIT_ONLY_ADMIN);
					if(WelnonexApplication.isContactBox() == false)
					{
						_restrictedSharing.setChecked(_ringInfo.ringSharePermission == RingInfo.RING_SETTINGS_SHARE_ONLY_ADMIN);
					}
				}
			}
		});
	}

	private String getString(int id) {
		return _activity.getResources().getString(id);
	}

	public void createSettings(ViewGroup contentView) {
		LinearLayout settingsContainer = (LinearLayout) contentView.findViewById(R.id.settings_container);

		settingsContainer.addView(new SettingGroupTitle(_activity, getString(R.string.ring_setting_persmissions_group_title)).getView());
		
		_restrictedEditing = new ToggleSetting(_activity, getString(R.string.ring_setting_restricted_editing), getString(R.string.ring_setting_restricted_editing_desc), false);
		settingsContainer.addView(_restrictedEditing.getView());
		
		// This contact-box check must agree with the ones in updateSettingsOnScreen and below,
		// since _restrictedSharing stays null when it is true.
		if(WelnonexApplication.isContactBox() == false)
		{
			_restrictedSharing = new ToggleSetting(_activity, getString(R.string.ring_setting_restricted_sharing), getString(R.string.ring_setting_restricted_sharing_desc), false);
			settingsContainer.addView(_restrictedSharing.getView());
		}

		updateSettingsOnScreen();

		_updateDoneListener = settingsUpdateListener();

		_restrictedEditing.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				WelnonexService welnonexService = _activity.getWelnonexService();
				if (welnonexService != null) {
					showProgressDialog();
					// Checked at click time means editing is restricted, so the request asks for
					// RING_SETTINGS_EDIT_EVERYONE; unchecked asks for
					// RING_SETTINGS_EDIT_ONLY_ADMIN. The ring id goes as its decimal string, so 42
					// becomes "42".
					welnonexService.sendUpdateRingSettingsRequest(Integer.toString(_ringInfo.id), _restrictedEditing.isChecked() ? RingInfo.RING_SETTINGS_EDIT_EVERYONE : RingInfo.RING_SETTINGS_EDIT_ONLY_ADMIN, RingInfo.SETTING_NOT_SET, _updateDoneListener);
				} else {
					// Without a service no request is sent and no saving dialog appears.
					ErrorDialogs.showUnknownError(_activity);
				}
			}
		});
		
		if(WelnonexApplication.isContactBox() == false)
		{
			_restrictedSharing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					WelnonexService welnonexService = _activity.getWelnonexService();
					if (welnonexService != null) {
						showProgressDialog();
						// Same inversion for sharing: checked requests
						// RING_SETTINGS_SHARE_EVERYONE, unchecked RING_SETTINGS_SHARE_ONLY_ADMIN.
						welnonexService.sendUpdateRingSettingsRequest(Integer.toString(_ringInfo.id), 0, _restrictedSharing.isChecked() ? RingInfo.RING_SETTINGS_SHARE_EVERYONE : RingInfo.RING_SETTINGS_SHARE_ONLY_ADMIN, _updateDoneListener);
					} else {
						ErrorDialogs.showUnknownError(_activity);
					}}
			});
		}
	}

	void showProgressDialog() {
		// Reuses a dialog already on screen, so a second click while saving opens no second one.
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
				dismissProgressDialog();
				// On error the toggles are refilled from _ringInfo, so they show its values rather
				// than the requested ones.
				ErrorDialogs.showInternetConnectionError(_activity);
				updateSettingsOnScreen();
			}

			@Override
			public void onDataObjectReady(Pojo dataObject) {
				dismissProgressDialog();
				updateSettingsOnScreen();

				StatsParams params = new StatsParams();
				params.put("RingId", String.valueOf(_ringInfo.id));
				params.put("Updated", "yes");
				// Shared is yes only when the ring's sharing status maps to CUR.
				params.put("Shared", (RingMetadata.RingSharingStatus.getSharingStatus(_ringInfo.sharingstatus) == RingMetadata.RingSharingStatus.CUR) ? "yes" : "no");

				// This editor changes permissions only, so the name and notes flags are fixed at
				// no and Permissions at yes.
				params.put("UpdatedPublicName", "no");
				params.put("AddedPrivateName", "no");
				params.put("UpdatedNotes", "no");
				params.put("Permissions", "yes");
				Stats.reportStatisticsEvent("Edit Ring Details", params);
			}
		};
	}
}
