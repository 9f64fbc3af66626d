/*
 * Shows one ring's details and acts on it through the service of the hosting activity. Only the
 * ring id is taken from the arguments. refresh re-reads the Ring from the rings manager and
 * redraws every text, the member list and the buttons; it runs once both the view and the service
 * exist, from whichever of onActivityCreated and onServiceReady comes last. Photos load
 * asynchronously: each index first gets an empty page, then a device lookup whose listener asks
 * the server once on a miss. Leaving, deleting and removing a member each go through a
 * confirmation dialog, a progress dialog and a service request whose callbacks return to the UI
 * thread.
 */
package com.welnonex.ui.activities.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.EntityUser;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.requests.GetRingImageRequest;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ring.Ring;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.service.callbacks.RingsRequestListener;
import com.welnonex.ui.activities.LorActivity;
import com.welnonex.ui.activities.ShareMenuActivity;
import com.welnonex.ui.activities.ring.EditRingActivity;
import com.welnonex.ui.components.pagers.ImageViewPager;
import com.welnonex.ui.components.scrollers.HorisontalImageScrollerView;
import com.welnonex.ui.components.scrollers.IOnListItemClickListener;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.ErrorDialogs;
import com.welnonex.ui.infrastructure.BaseSherlockFragmentActivity;
import com.welnonex.utils.WelnonexIntentExtrasKeys;

import java.util.ArrayList;

/**
 * The details tab of RingSettingsTabActivity: the ring's photos (for rings made from photos), its
 * names, notes, sharing state and members on Welnonex, with the actions the ring allows: edit its
 * name and notes, share it, remove a member (ring admins), and leave it (or delete it, when it is
 * private).
 */
public class RingDetailsFragment extends Fragment {

	/**
	 * Request code for EditRingActivity; onActivityResult uses it to pick out that screen's
	 * result.
	 */
	private static final int EDIT_RING_REQUEST = 1;

	/**
	 * One page of the ring's photos in the image scroller. The bitmap stays null until the
	 * thumbnail is loaded.
	 */
	public static class HorisontalScrollerImage {
		private Bitmap _bitmap;

		public HorisontalScrollerImage(Bitmap bitmap) {
			_bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return _bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			_bitmap = bitmap;
		}
	}

	private int _ringId;
	/**
	 * Replaced on each refresh, so the click handlers act on the latest ring; null until the first
	 * refresh.
	 */
	private Ring _ring;

	private ImageViewPager _imagePager;
	private HorisontalImageScrollerView _imageScroller;
	/**
	 * Parallel to _fullImagePaths: index i in both lists is photo i. It stays null until
	 * loadImages runs, which is what makes the photos load only once.
	 */
	private ArrayList<HorisontalScrollerImage> _scrollerImages;
	/**
	 * Entries stay null until that photo's full-size file has been fetched.
	 */
	private ArrayList<String> _fullImagePaths;
	private TextView _nameTextView;
	private View _publicNameContainer;
	private TextView _publicNameTextView;
	private TextView _notesTextView;
	private TextView _sharingTextView;
	private TextView _usedByTextView;
	private View _membersSection;
	private View _membersRemoveHint;
	private LinearLayout _membersContainer;
	private Button _editButton;
	private Button _shareButton;
	private Button _leaveButton;
	/**
	 * Shared by the leave and remove requests, and closed in onDestroy if still showing.
	 */
	private ProgressDialog _progressDialog;

	/**
	 * The RingInfo goes into the fragment arguments, which Android restores when it recreates the
	 * fragment.
	 */
	public static RingDetailsFragment newInstance(RingInfo ringInfo) {
		RingDetailsFragment fragment = new RingDetailsFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable(WelnonexIntentExtrasKeys.RING_EXTRA_KEY, ringInfo);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RingInfo ringInfo = getArguments().getParcelable(WelnonexIntentExtrasKeys.RING_EXTRA_KEY);
		// Only the id is kept; refresh reads everything else from the rings manager.
		_ringId = ringInfo.id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ring_details_fragment_layout, container, false);

		_imagePager = (ImageViewPager) view.findViewById(R.id.ring_details_image_pager);
		_imageScroller = (HorisontalImageScrollerView) view.findViewById(R.id.ring_details_image_scroller);
		_nameTextView = (TextView) view.findViewById(R.id.ring_details_name_text_view);
		_publicNameContainer = view.findViewById(R.id.ring_details_public_name_container);
		_publicNameTextView = (TextView) view.findViewById(R.id.ring_details_public_name_text_view);
		_notesTextView = (TextView) view.findViewById(R.id.ring_details_notes_text_view);
		_sharingTextView = (TextView) view.findViewById(R.id.ring_details_sharing_text_view);
		_usedByTextView = (TextView) view.findViewById(R.id.ring_details_used_by_text_view);
		_membersSection = view.findViewById(R.id.ring_details_members_section);
		_membersRemoveHint = view.findViewById(R.id.ring_details_members_remove_hint);
		_membersContainer = (LinearLayout) view.findViewById(R.id.ring_details_members_container);
		_editButton = (Button) view.findViewById(R.id.ring_details_edit_button);
		_shareButton = (Button) view.findViewById(R.id.ring_details_share_button);
		_leaveButton = (Button) view.findViewById(R.id.ring_details_leave_button);

		_imageScroller.setOnListItemClickListener(new IOnListItemClickListener() {
			@Override
			public void onClick(int imageIndex) {
				showFullImage(imageIndex);
			}
		});

		_editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EditRingActivity.class);
				intent.putExtra(WelnonexIntentExtrasKeys.RING_INFO_KEY, _ring.ringInfo());
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, EDIT_RING_REQUEST);
			}
		});

		_shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareMenuActivity.class);
				intent.putExtra(WelnonexIntentExtrasKeys.RING_EXTRA_KEY, _ring.ringInfo());
				intent.putExtra(WelnonexIntentExtrasKeys.SHARE_STARTED_FROM, "ring details");
				startActivity(intent);
			}
		});

		_leaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmLeavingRing();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The service may have connected before this view existed; otherwise the activity calls
		// onServiceReady when it does.
		if (getWelnonexService() != null) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		// A request may still be running when the fragment is destroyed; its dialog is closed here
		// so it does not stay over the activity.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Called by the hosting activity each time its service is ready, including after a restart.
	 */
	public void onServiceReady() {
		// The views that refresh writes to exist only after onCreateView; until then
		// onActivityCreated does the first refresh.
		if (getView() != null) {
			refresh();
		}
	}

	private WelnonexService getWelnonexService() {
		// The host must be a BaseSherlockFragmentActivity; before it connects this returns null,
		// which onActivityCreated checks for.
		return ((BaseSherlockFragmentActivity) getActivity()).getWelnonexService();
	}

	/**
	 * Shows the ring as the rings manager holds it now, so edits made elsewhere appear.
	 */
	private void refresh() {
		_ring = getWelnonexService().ringsManager().getRing(_ringId);
		RingInfo ringInfo = _ring.ringInfo();

		String titleForUser = ringInfo.getTitleForUser();
		_nameTextView.setText(titleForUser);
		// A personal name over a shared ring's public one shows both.
		if (ringInfo.title != null && !ringInfo.title.equals(titleForUser)) {
			_publicNameTextView.setText(ringInfo.title);
			_publicNameContainer.setVisibility(View.VISIBLE);
		} else {
			_publicNameContainer.setVisibility(View.GONE);
		}

		// Notes that are null, empty or only whitespace show the placeholder text.
		if (ringInfo.info != null && ringInfo.info.trim().length() > 0) {
			_notesTextView.setText(ringInfo.info);
		} else {
			_notesTextView.setText(R.string.ring_details_no_notes);
		}

		_sharingTextView.setText(sharingStatusText(ringInfo));
		// For example, usedbynum 3 formats "3" into the used-by string; zero hides the line.
		if (ringInfo.usedbynum > 0) {
			_usedByTextView.setText(String.format(getString(R.string.ring_details_used_by), String.valueOf(ringInfo.usedbynum)));
			_usedByTextView.setVisibility(View.VISIBLE);
		} else {
			_usedByTextView.setVisibility(View.GONE);
		}

		showMembers();

		_editButton.setVisibility(_ring.canEdit() ? View.VISIBLE : View.GONE);
		_shareButton.setVisibility(_ring.canBeSharedAtAll() ? View.VISIBLE : View.GONE);
		// Only the user has a private ring, so leaving it deletes it.
		_leaveButton.setText(_ring.isPrivate() ? R.string.ring_details_delete_button : R.string.ring_details_leave_button);

		// The photos do not change, so they are loaded once.
		if (_scrollerImages == null) {
			// imagesnum is read only on the first refresh.
			loadImages(ringInfo.imagesnum);
		}
	}

	private String sharingStatusText(RingInfo ringInfo) {
		// Preview mode wins over the sharing status code, whatever that code is.
		if (_ring.inPreviewMode()) {
			return getString(R.string.ring_details_status_preview);
		}
		RingMetadata.RingSharingStatus sharingStatus = RingMetadata.RingSharingStatus.getSharingStatus(ringInfo.sharingstatus);
		// A status code the enum does not recognise leaves the text empty.
		if (sharingStatus == null) {
			return "";
		}
		switch (sharingStatus) {
		case PRIVATE_RING:
			return getString(R.string.ring_details_status_private);
		case RING_SHARED_WITH_USER:
			return getString(R.string.ring_details_status_shared_with_user);
		case RING_SHARED_BY_THE_USER:
			return getString(R.string.ring_details_status_shared_by_user);
		case CUR:
			return getString(R.string.ring_details_status_cur);
		case PUBLIC:
			return getString(R.string.ring_details_status_public);
		default:
			return getString(R.string.ring_details_status_empty);
		}
	}

	/**
	 * Lists the ring's users still in it. Those allowed to change the ring's settings may remove
	 * anyone but themselves.
	 */
	private void showMembers() {
		_membersContainer.removeAllViews();
		// Even a user allowed to change settings cannot remove members of a private ring.
		final boolean canRemove = _ring.canChangeSettings() && !_ring.isPrivate();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		int shown = 0;
		for (final EntityUser user : _ring.getRingUsers().getRingUsersList()) {
			// A removed user keeps its place in the cached list with the deleted status.
			if (user.status == EntityUser.STATUS_DELETED) {
				continue;
			}
			boolean isMe = user.userId == WelnonexApplication.getCurrentUserId();
			TextView memberTextView = (TextView) inflater.inflate(R.layout.ring_details_member_item, _membersContainer, false);
			// The current user is shown as "me" and never gets a click handler, so no one can
			// remove themselves here.
			memberTextView.setText(isMe ? getString(R.string.me) : userName(user));
			if (canRemove && !isMe) {
				memberTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmRemovingMember(user);
					}
				});
			}
			_membersContainer.addView(memberTextView);
			// Counts only users not marked deleted, for the visibility checks below.
			shown++;
		}
		// The section is hidden for private rings and when nobody is shown. The remove hint needs
		// at least two shown users, since the current user cannot be removed; with one shown user,
		// for example only the user, it stays hidden.
		_membersSection.setVisibility(shown > 0 && !_ring.isPrivate() ? View.VISIBLE : View.GONE);
		_membersRemoveHint.setVisibility(canRemove && shown > 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null first name becomes empty, and the second name is added with a space only when it is
	 * non-empty: first "A" with second null gives "A", first null with second "B" gives " B".
	 */
	private static String userName(EntityUser user) {
		String name = user.userNameFirst != null ? user.userNameFirst : "";
		if (user.userNameSecond != null && user.userNameSecond.length() > 0) {
			name += " " + user.userNameSecond;
		}
		return name;
	}

	/**
	 * Fills the scroller with one empty page per photo, then each thumbnail from the device, or
	 * from the server when it is not on the device yet.
	 */
	private void loadImages(int imagesCount) {
		// The lists are created before the count check, so a ring with no photos still gets a
		// non-null list and is not loaded again.
		_scrollerImages = new ArrayList<HorisontalScrollerImage>();
		_fullImagePaths = new ArrayList<String>();
		for (int i = 0; i < imagesCount; i++) {
			_scrollerImages.add(new HorisontalScrollerImage(null));
			_fullImagePaths.add(null);
		}
		// With no photos the scroller keeps the visibility it has in the layout.
		if (imagesCount <= 0) {
			return;
		}
		// The empty pages are shown first; each ThumbnailListener redraws only its own index when
		// its bitmap arrives.
		_imageScroller.setListContent(_scrollerImages);
		_imageScroller.setVisibility(View.VISIBLE);
		for (int i = 0; i < imagesCount; i++) {
			// fromServer false, so a miss on the device leads to one server request.
			getWelnonexService().getRingImageFromCache(_ringId, i, GetRingImageRequest.ImageSize.thumbnail, new ThumbnailListener(i, false));
		}
	}

	/**
	 * Shows a photo in full size, from the device or else from the server.
	 */
	private void showFullImage(int imageIndex) {
		// Asks for the file path of the full-size image rather than a bitmap, because the pager
		// takes paths.
		getWelnonexService().getRingImagePathFromCache(_ringId, imageIndex, GetRingImageRequest.ImageSize.full, new FullImageListener(imageIndex, false));
	}

	/**
	 * Runs on the UI thread unless the fragment has left its activity meanwhile.
	 */
	private void runOnUiThread(Runnable runnable) {
		Activity activity = getActivity();
		// Callbacks can arrive after the fragment has left its activity; their work is then
		// dropped.
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}

	/**
	 * Puts one loaded thumbnail into the scroller; on a miss on the device it asks the server once.
	 */
	private class ThumbnailListener implements RingsRequestListener {
		private final int _imageIndex;
		private final boolean _fromServer;

		ThumbnailListener(int imageIndex, boolean fromServer) {
			_imageIndex = imageIndex;
			_fromServer = fromServer;
		}

		@Override
		public void onRingRequestSuccess(Bitmap ringImage, String filePath, int imageIndex) {
			// The bitmap is stored on the callback's thread, and only the redraw is posted. The
			// index comes from the constructor, not from the callback's argument.
			_scrollerImages.get(_imageIndex).setBitmap(ringImage);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_imageScroller.refreshImageScrollerView(_imageIndex);
				}
			});
		}

		@Override
		public void onRingRequestError(ErrorData errorData) {
			// The first failure, from the device, goes on to the server with fromServer true; a
			// failure from the server is only logged, so each index gets at most two tries. The
			// activity check is needed because getWelnonexService casts getActivity.
			if (!_fromServer && getActivity() != null) {
				getWelnonexService().sendGetRingImageRequest(_ringId, _imageIndex, GetRingImageRequest.ImageSize.thumbnail, new ThumbnailListener(_imageIndex, true));
			} else {
				Logger.log(Logger.LogLevel.WARNING, "Failed to get thumbnail " + _imageIndex + " of ring " + _ringId + ": " + errorData.getErrorCode());
			}
		}
	}

	/**
	 * Shows one full-size photo in the image pager once its file is on the device.
	 */
	private class FullImageListener implements RingsRequestListener {
		private final int _imageIndex;
		private final boolean _fromServer;

		FullImageListener(int imageIndex, boolean fromServer) {
			_imageIndex = imageIndex;
			_fromServer = fromServer;
		}

		@Override
		public void onRingRequestSuccess(Bitmap ringImage, final String filePath, int imageIndex) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Paths are written on the UI thread. The pager gets the whole list, so photos
					// not yet opened are passed as null paths.
					_fullImagePaths.set(_imageIndex, filePath);
					_imagePager.setVisibility(View.VISIBLE);
					_imagePager.setPagerContent(_imageIndex, _fullImagePaths, _fullImagePaths.size());
				}
			});
		}

		@Override
		public void onRingRequestError(ErrorData errorData) {
			if (!_fromServer && getActivity() != null) {
				getWelnonexService().sendGetRingImageRequest(_ringId, _imageIndex, GetRingImageRequest.ImageSize.full, new FullImageListener(_imageIndex, true));
			} else {
				Logger.log(Logger.LogLevel.WARNING, "Failed to get full image " + _imageIndex + " of ring " + _ringId + ": " + errorData.getErrorCode());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if (requestCode == EDIT_RING_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
			// The close flag is checked first, so a result carrying both flags leaves the screen.
			if (data.getBooleanExtra(WelnonexIntentExtrasKeys.CLOSE_THIS_ACTIVITY_KEY, false)) {
				// The ring was deleted there.
				returnToRings();
			} else if (data.getBooleanExtra(WelnonexIntentExtrasKeys.UPDATE_SCREEN_CONTENT_KEY, false)) {
				refresh();
			}
		}
	}

	private void confirmLeavingRing() {
		// Read once, so the title, message and button of the dialog all describe the same action.
		final boolean isPrivate = _ring.isPrivate();
		String ringTitle = _ring.ringInfo().getTitleForUser();
		final ConfirmationDialog confirmationDialog = new ConfirmationDialog(getActivity(), 0,
				getString(isPrivate ? R.string.ring_details_delete_title : R.string.ring_details_leave_title),
				String.format(getString(isPrivate ? R.string.ring_details_delete_msg : R.string.ring_details_leave_msg), ringTitle),
				getString(R.string.cancel),
				getString(isPrivate ? R.string.ring_details_delete_button : R.string.ring_details_leave_button),
				DialogTheme.LIGHT);
		// The left button cancels and the right button confirms.
		confirmationDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
			}
		});
		confirmationDialog.setOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				// The dialog is closed before the request starts, so only the progress dialog
				// shows during the request.
				leaveRing();
			}
		});
		confirmationDialog.show();
	}

	/**
	 * The server takes the ring away from this user only (its other members keep it); on success
	 * the ring and its board are gone from the device too, so the screen returns to the rings.
	 */
	private void leaveRing() {
		// Not cancelable, so the user cannot dismiss it while the request runs.
		_progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait), true, false);
		// Taken before the request, so the statistics describe the ring as it was before it was
		// deleted.
		final RingInfo ringInfo = _ring.ringInfo();
		getWelnonexService().sendDeleteRingRequest(String.valueOf(_ringId), new IOnDataObjectReady() {
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();

						StatsParams params = new StatsParams();
						params.put("RingId", String.valueOf(ringInfo.id));
						// "yes" only when the ring's sharing status is CUR.
						params.put("Updated", RingMetadata.RingSharingStatus.getSharingStatus(ringInfo.sharingstatus) == RingMetadata.RingSharingStatus.CUR ? "yes" : "no");
						Stats.reportStatisticsEvent("Delete Ring", params);

						returnToRings();
					}
				});
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// Any error from the server is shown as a connection error.
						ErrorDialogs.showInternetConnectionError(getActivity());
					}
				});
			}
		});
	}

	private void confirmRemovingMember(final EntityUser user) {
		final ConfirmationDialog confirmationDialog = new ConfirmationDialog(getActivity(), 0,
				getString(R.string.ring_details_remove_member_title),
				String.format(getString(R.string.ring_details_remove_member_msg), userName(user), _ring.ringInfo().getTitleForUser()),
				getString(R.string.cancel), getString(R.string.ring_details_remove_member_button), DialogTheme.LIGHT);
		confirmationDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
			}
		});
		confirmationDialog.setOnRightButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.dismiss();
				removeMember(user);
			}
		});
		confirmationDialog.show();
	}

	/**
	 * On success the service marks the user as removed, and the list is drawn again without them.
	 */
	private void removeMember(EntityUser user) {
		// Same non-cancelable progress dialog as for leaving.
		_progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait), true, false);
		getWelnonexService().sendUpdateRingRemoveUser(String.valueOf(_ringId), user.userId, new IOnDataObjectReady() {
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// showMembers reads the same cached user list, so the ring itself is not
						// refreshed here.
						showMembers();
					}
				});
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						ErrorDialogs.showInternetConnectionError(getActivity());
					}
				});
			}
		});
	}

	private void dismissProgressDialog() {
		// Null when no request has been started yet.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}

	/**
	 * The ring is gone, and so is its board behind this screen: back to the list of rings.
	 */
	private void returnToRings() {
		Activity activity = getActivity();
		Intent intent = new Intent(activity, LorActivity.class);
		// If LorActivity is already in the back stack, the activities above it are finished and
		// that instance gets the intent instead of a new one being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		// The host is finished as well, because its ring no longer exists.
		activity.finish();
	}
}
