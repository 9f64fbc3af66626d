/*
 * Displays the user's rings as a list, followed by two fixed rows: one for phone contacts and one
 * for creating a new ring. When the base activity reports that the service is ready,
 * onServiceReady registers LORListener and requests the list. The listener then filters and sorts
 * the rings and appends the fixed rows on the UI thread. It stores the result in _lorData and
 * refreshes LorAdapter, which draws each row and lazily registers one boards listener to keep
 * new-message badges current. Row taps route by ring status or sentinel id to dialogs or other
 * screens, and the activity also runs the ad-removal banner and the purchase result that follows
 * it.
 */
package com.welnonex.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonex.PermissionsActivity;
import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board.BoardType;
import com.welnonex.board.BoardsManager;
import com.welnonex.board.BoardsUpdateListener;
import com.welnonex.charging.ChargingManager;
import com.welnonex.charging.Purchase;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.LOR;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.RingMetadata.RingSharingStatus;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.GCMIntentService;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ring.LorUpdateListener;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.board.BoardActivity;
import com.welnonex.ui.activities.contacts.RingContactsActivity;
import com.welnonex.ui.activities.contacts.SearchContactActivity;
import com.welnonex.ui.activities.ringify.CreateNewRingActivity;
import com.welnonex.ui.activities.ringify.RingifyManuallyActivity;
import com.welnonex.ui.addressbook.ABContactsListActivity;
import com.welnonex.ui.components.SwiperActivity;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.AppVersionsManager;
import com.welnonex.utils.ExternalURL;
import com.welnonex.utils.WhenDoneListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Relies on the base activity's service binding: connectToService in onCreate eventually leads to
 * onServiceReady, and beforeServiceDetached undoes the listener registration made there.
 */
public class LorActivity extends BaseSherlockActivity {

/**
 * Threshold on the total row count, the two fixed rows included. Above it, the tip area under the
 * list is hidden; at or below it, a tip layout is shown there.
 */
public static final int MAX_LOR_LIST_ITEMS = 4;
private ListView _lorListView;
/**
 * Rows currently shown, in display order. Only LORListener writes it, on the UI thread. The
 * adapter and the click handler read it by position, so a list position is also an index here.
 */
private RingMetadata[] _lorData;
private LORListener _lorListener;
private WelnonexService _welnonexService;
/**
 * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
 */
private final static int SEARCH = 2;
private final static int ADD_RING = 3;
private SharedPreffsManager _sPref;
private LinearLayout _lorListViewContainer;
private LinearLayout _lorBackgroundContainer;
/**
 * Created and registered at most once, lazily from getView, and removed in onDestroy.
 */
private BoardsUpdateListener _boardsUpdateListener;
/**
 * Sentinel ids for the synthetic rows appended after the real rings. The adapter and the click
 * handler tell these rows apart from rings only by comparing the id.
 */
private final static int PHONE_CONTACTS_SPECIAL_LOR_ENTRY = Integer.MAX_VALUE - 10;
private final static int CREATE_NEW_RING_SPECIAL_LOR_ENTRY = Integer.MAX_VALUE - 8;
private LorAdapter _lorAdapter = new LorAdapter();
private ChargingManager _chargingManager = null;
/**
 * Stays true until onActivityResult first runs. While it is true, each onResume with a bound
 * service asks the charging manager to consume past purchases.
 */
private boolean _handlePastPurchases = true;

@Override
public void onCreate(Bundle savedInstanceState) {
// The theme is set before super.onCreate so that views inflated from here on use it, and the zero
// transition suppresses the entry animation.
setTheme(R.style.WelnonexTheme);
overridePendingTransition(0, 0);
super.onCreate(savedInstanceState);
setContentViewWithNavigationDrawer(R.layout.lor_layout_new);
// Binding starts here, but the ring list is only requested later in onServiceReady. Until then
// getCount returns 0 because _lorData is still null.
connectToService();
getSupportActionBar().setTitle(R.string.my_rings);

_sPref = WelnonexApplication.getPreferneces();

// The stored flag is true while the tip is still due, and regitreationTip saves false to it.
if (_sPref.getDidShowRegistrationTip())
regitreationTip();

_lorListView = (ListView) findViewById(R.id.lor_list_view);
_lorListViewContainer = (LinearLayout) findViewById(R.id.lor_list_view_container);
_lorBackgroundContainer = (LinearLayout) findViewById(R.id.lor_background_container);

_lorListView.setAdapter(_lorAdapter);
_lorListener = new LORListener(); // create a listener for getLor
_lorListView.setDivider(null);
_lorListView.setDividerHeight(0);

// Taps are resolved in order. A ring that cannot be opened yet shows an info dialog, and a failed
// ring offers deletion or an explanation. The two sentinel ids open their own screens, and any
// other row opens the ring's contacts.
_lorListView.setOnItemClickListener(new OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Ignores taps when no data is loaded or when the position is outside the current array.
		if (_lorData != null && _lorData.length > index) {
			final RingMetadata selectedRing = _lorData[index];
			if (selectedRing != null && selectedRing.status == RingMetadata.RingStatus.BEING_RINGIFIED.asNumber()) {
				final NotificationDialog messageDialog = new NotificationDialog(LorActivity.this, R.drawable.icon_processing,
						LorActivity.this.getString(R.string.ring_creation_in_process_title),
						LorActivity.this.getString(R.string.ring_creation_in_process_msg), LorActivity.this.getString(R.string.ok),
						DialogTheme.LIGHT);
				messageDialog.setOnButtonClickListener(new IOnButtonClickListener(){
					@Override
					public void onButtonClick() {
						messageDialog.dismiss();
					}});
				messageDialog.show();
			} else if (selectedRing != null && selectedRing.status == RingMetadata.RingStatus.BEING_LOADED.asNumber()) {
				final NotificationDialog messageDialog = new NotificationDialog(LorActivity.this, R.drawable.icon_uploading,
						LorActivity.this.getString(R.string.ring_creation_uploading_title),
						LorActivity.this.getString(R.string.ring_creation_uploading_msg), LorActivity.this.getString(R.string.ok),
						DialogTheme.LIGHT);
				messageDialog.setOnButtonClickListener(new IOnButtonClickListener(){
					@Override
					public void onButtonClick() {
						messageDialog.dismiss();
					}});
				messageDialog.show();
			} else if (selectedRing != null
					&& selectedRing.status == RingMetadata.RingStatus.PENDING_EMAIL_VERIFICATION.asNumber()) {
				final NotificationDialog messageDialog = new NotificationDialog(LorActivity.this, R.drawable.ring_icon,
						LorActivity.this.getString(R.string.pending_ring_popup_title),
						LorActivity.this.getString(R.string.pending_ring_popup_text), LorActivity.this.getString(R.string.ok),
						DialogTheme.LIGHT);
				messageDialog.setOnButtonClickListener(new IOnButtonClickListener(){
					@Override
					public void onButtonClick() {
						messageDialog.dismiss();
					}});
				messageDialog.show();
			} else
				if (selectedRing != null && selectedRing.status == RingMetadata.RingStatus.PROCESSING_FAILED.asNumber()) {
					String failureReason  = selectedRing.getRignifyNotes();
					// Blank or whitespace-only notes fall back to the generic failure message, and
					// the footer string is appended in either case.
					if (failureReason== null || failureReason.trim().length()==0)
						failureReason =getResources().getString(R.string.ring_creation_failed_msg);
					final ConfirmationDialog confirmationDialog = new ConfirmationDialog(
							LorActivity.this,
							R.drawable.icon_failed,
							getResources().getString(R.string.ring_creation_failed_title),
							failureReason + getResources().getString(R.string.ring_creation_failed_msg_footer),
							getString(R.string.ok), getString(R.string.learn_more), DialogTheme.LIGHT);

					// When the service is bound, the left (ok) button asks the server to delete
					// the failed ring. The dialog closes on both success and error, and on success
					// the list is fetched again through the same listener so the ring's removal
					// shows. When the service is unbound, the click does nothing and the dialog
					// stays open.
					confirmationDialog.setOnLeftButtonClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isBoundToWelnonexService()) {
								try {

									_welnonexService.sendDeleteRingRequest(String.valueOf(selectedRing.id),
											new IOnDataObjectReady() {
												@Override
												public void onErrorResponse(ErrorData errorType) {
													confirmationDialog.dismiss();
												}

												@Override
												public void onDataObjectReady(Pojo dataObject) {
													confirmationDialog.dismiss();
													try {
														_welnonexService.getLor(_lorListener);
													} catch (Exception ex) {
														Logger.w(ex, "Failed on refreshing lor");
													}
												}
											});
								} catch (Exception ex) {
									Logger.w(ex, "Failed on send delete ring request");
								}
							}
						}
					});

					// The right button opens an in-app web page explaining ring failures and
					// leaves the dialog as it is.
					confirmationDialog.setOnRightButtonClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							WelnonexWebViewActivity.start(
									LorActivity.this,
									ExternalURL.RING_FAILURE_EXPLANATION.getUrl(),
									getString(R.string.ring_creation_failed_learn_more_title),
									null);
						}
					});

					confirmationDialog.show();
				}

				else if (selectedRing.id == PHONE_CONTACTS_SPECIAL_LOR_ENTRY) {
					Intent intent = new Intent(LorActivity.this, ABContactsListActivity.class);
					startActivity(intent);
					LorActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else if (selectedRing.id == CREATE_NEW_RING_SPECIAL_LOR_ENTRY) {
					// Same routing as the ADD_RING menu item: contact-box builds go to manual
					// creation, and other builds go to the creation screen tagged with where it
					// was opened from.
					if (WelnonexApplication.isContactBox()) {
						// for contact box case
						Intent intent = new Intent(LorActivity.this, RingifyManuallyActivity.class);
						startActivity(intent);
					} else {
					Intent intent = new Intent(LorActivity.this, CreateNewRingActivity.class);
					intent.putExtra("opened_from", "lor_button");
					startActivity(intent);
					}
					LorActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					// start the contacts activity
					Intent intent = new Intent(LorActivity.this, RingContactsActivity.class);
					// The name passed on prefers the private title and falls back to the public
					// title when the private one is null or empty, matching the display name used
					// for sorting.
					String ringName = _lorData[index].privatetitle;
					if (ringName == null || ringName.equals("")) {
						ringName = _lorData[index].title;
					}
					intent.putExtra("ringName", ringName);

					// The whole RingMetadata is passed as an extra, which requires it to be
					// Parcelable or Serializable.
					intent.putExtra("ring_extra_key", _lorData[index]);
					intent.putExtra("sharingStatus", selectedRing.sharingstatus);
					LorActivity.this.startActivity(intent);
					LorActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
		}
	}
});

if (AppVersionsManager.getInstance().shouldPropose()) {
	AppVersionsManager.getInstance().doPropose(this);
}

GCMIntentService.doWhateverNeededWhenOpenedUponNotificationIfApplicable(getIntent().getExtras());

// PermissionsActivity is started on top of this screen every time it is created, carrying the
// permission list taken from the application.
Intent permissions = new Intent(this, PermissionsActivity.class);
permissions.putExtra("PERMISSIONS", WelnonexApplication.getApplication().getPermissions());
startActivity(permissions);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
// Defaults to true so that both custom items report themselves handled; any other item is passed
// to the base class.
boolean handledHere = true;
switch (item.getItemId()) {

	case SEARCH:
		Intent intent = new Intent(LorActivity.this, SearchContactActivity.class);
		startActivity(intent);
		break;

	case ADD_RING:
		if (WelnonexApplication.isContactBox()) {
			// for contact box case
			Intent intent2 = new Intent(LorActivity.this, RingifyManuallyActivity.class);
			startActivity(intent2);
		} else {
			Intent intent2 = new Intent(LorActivity.this, CreateNewRingActivity.class);
			intent2.putExtra("opened_from", "lor_button");
			startActivity(intent2);
		}
		break;
	default:
		handledHere = super.onOptionsItemSelected(item);
}

return handledHere;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
if (menu != null) {
	// Cleared first so that repeated calls do not add the two items twice.
	menu.clear();

	menu.add(0, SEARCH, 0, getString(R.string.search)).setIcon(R.drawable.action_bar_search).setShowAsAction(2);
	menu.add(0, ADD_RING, 0, getString(R.string.create_new_ring)).setIcon(R.drawable.action_bar_add_ring).setShowAsAction(2);

}
return true;

}

/**
 * Receives list updates both from the direct getLor calls and from the rings manager it is
 * registered with in onServiceReady.
 */
private class LORListener extends LorUpdateListener {
	@Override
	public synchronized void onLorChanged(final LOR lor) {
		if (LorActivity.this != null) {
			// A null list is only logged, and the rows already shown stay as they are.
			if (lor == null)
				Logger.log(LogLevel.DEBUG, "LorProblem: LorFragment: getLor: got null lor");
			else if (lor != null) // data was fetched successfully
			LorActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RingMetadata[] ringMetadata = lor.ringsMetadata;
					ArrayList<RingMetadata> ringMetadataList = new ArrayList<RingMetadata>();
					if (ringMetadata != null) {
						for (int i=0; i<ringMetadata.length; i++) {
							// Entries whose status equals 1 are left out of the list.
							if (ringMetadata[i].status != 1)
								ringMetadataList.add(ringMetadata[i]);
						}
					}
					try {
						
						
						// Sorted case-insensitively by display name, which is the private title,
						// else the public title, else empty. Example: private titles "beta" and
						// null with public title "Alpha" compare as "beta" against "Alpha", so the
						// second ring comes first. An exception while sorting is only logged, and
						// the rows are still shown.
						Collections.sort(ringMetadataList, new Comparator<RingMetadata>() {
							@Override
							public int compare(RingMetadata entry1, RingMetadata entry2) {
								String entry1String = entry1.privatetitle;
								String entry2String = entry2.privatetitle;
								if (entry1String == null || entry1String.equals(""))
									entry1String = entry1.title;
								if (entry2String == null || entry2String.equals(""))
									entry2String = entry2.title;

								// Null names become empty strings, which compare below any
								// non-empty name, so unnamed rings sort first.
								if (entry1String == null)
									entry1String = "";
								if (entry2String == null)
									entry2String = "";

								return entry1String.compareToIgnoreCase(entry2String);
							}
						});
					} catch (Exception ex) {
						Logger.e(ex, "LORSort Failed");
					}

					if (ringMetadataList != null) {
						// The two synthetic rows are appended after sorting, so they always come
						// last: phone contacts, then create new ring. Only their sentinel id is
						// set.
						RingMetadata ringMeta = new RingMetadata();
						ringMeta.id = PHONE_CONTACTS_SPECIAL_LOR_ENTRY;
						ringMetadataList.add(ringMeta);
						RingMetadata ringMeta1 = new RingMetadata();
						ringMeta1.id = CREATE_NEW_RING_SPECIAL_LOR_ENTRY;
						ringMetadataList.add(ringMeta1);
					}

					if (ringMetadataList != null) {
						try {
							// The count includes the two synthetic rows. Example: three rings give
							// 5 rows, which is above 4, so only the list shows. Two rings give 4
							// rows, so the tip layout is inflated into the background container
							// under the list.
							if (ringMetadataList.size() > MAX_LOR_LIST_ITEMS) {
								if (_lorListViewContainer != null)
									_lorListViewContainer.setVisibility(View.VISIBLE);
								// else disaster
								_lorBackgroundContainer.setVisibility(View.GONE);
							} else if (ringMetadataList.size() == 0) {
								if (_lorListViewContainer != null)
									_lorListViewContainer.setVisibility(View.GONE);
								// else disaster

								LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
								View view = inflater.inflate(R.layout.no_ring_layout, null);
								if (_lorBackgroundContainer != null) {
									_lorBackgroundContainer.removeAllViews();
									_lorBackgroundContainer.addView(view);
								}
								// else disaster
								_lorBackgroundContainer.setVisibility(View.VISIBLE);
							} else {
								if (_lorListViewContainer != null)
									_lorListViewContainer.setVisibility(View.VISIBLE);
								// else disaster
								LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);
								View view = inflater.inflate(R.layout.ring_list_tip_layout, null);
								// Old content is removed first so that repeated updates replace
								// the inflated layout instead of stacking copies of it.
								if (_lorBackgroundContainer != null) {
									_lorBackgroundContainer.removeAllViews();
									_lorBackgroundContainer.addView(view);
								}
								// else disaster
								_lorBackgroundContainer.setVisibility(View.VISIBLE);
							}
						} catch (Exception ex) {
							Logger.e(ex, "");
						}
					}
					// The array is replaced only after the visibility work, and then the adapter
					// redraws from it.
					_lorData = ringMetadataList.toArray(new RingMetadata[ringMetadataList.size()]);
					if (_lorAdapter != null)
						_lorAdapter.notifyDataSetChanged();

				}
			});
		}
	}
}

/**
 * Draws straight from _lorData: the item id is the position and getItem returns null, so callers
 * work from _lorData by index.
 */
public class LorAdapter extends BaseAdapter {
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getCount() {

		return _lorData != null ? _lorData.length : 0;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		// Standard view recycling: a new row is inflated and its child views are cached in a
		// ViewHolder stored as the tag, and reused rows fetch that holder back.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lor_item, null);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.lor_item_ring_title);
			holder.subTitleTextView = (TextView) convertView.findViewById(R.id.lor_item_ring_sub_title);
			holder.statusImageView = (ImageView) convertView.findViewById(R.id.lor_item_ring_status_image_view);
			holder.boardLayout = (FrameLayout) convertView.findViewById(R.id.bard_layout);
			holder.boardCount = (TextView) convertView.findViewById(R.id.count_board_text);
			holder.lineSeparaor = (View) convertView.findViewById(R.id.normal_divider);
			holder.dashedSeparaor = (View) convertView.findViewById(R.id.dashed_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RingMetadata ringMetadata = _lorData[position];
		if (ringMetadata != null) {
			// The first row has no separator and later rows get a solid line. The create-new-ring
			// row swaps this for a dashed line further down.
			if (position == 0) {
				convertView.setOnTouchListener(null);
				removeSeparator(holder);
			} else {
				convertView.setOnTouchListener(null);
				setRingsSeparator(holder);
			}
			// Every property that some kind of row changes is reset here. A recycled view may last
			// have shown a different kind of row, such as the special background and marquee
			// subtitle of the create-new-ring row.
			convertView.setBackgroundResource(R.drawable.list_item_selector);
			holder.subTitleTextView.setTextColor(getResources().getColor(R.color.sub_title));
			holder.subTitleTextView.setEllipsize(TruncateAt.END);
			holder.subTitleTextView.setSelected(false);
			holder.boardLayout.setVisibility(View.GONE);

			if (ringMetadata.id != CREATE_NEW_RING_SPECIAL_LOR_ENTRY && ringMetadata.id != PHONE_CONTACTS_SPECIAL_LOR_ENTRY) {
				// When a private title exists, it becomes the main line and the public title
				// becomes the subtitle, unless the two are equal or the ring is PRIVATE_RING.
				// Example: private "Family" and public "Smiths" show "Family" over "Smiths". With
				// no private title, "Smiths" is the only line.
				String subTitle = ringMetadata.title;
				String title = ringMetadata.privatetitle;
				if (title == null || title.equals("")) {
					title = subTitle;
					subTitle = null;
				} else {
					if (title.equals(subTitle) || RingSharingStatus.getSharingStatus(ringMetadata.sharingstatus) == RingSharingStatus.PRIVATE_RING)
						subTitle = null;
				}
				// Pending email verification replaces any subtitle with a fixed notice in its own
				// color.
				if (RingMetadata.RingStatus.getStatus(ringMetadata.status) == RingMetadata.RingStatus.PENDING_EMAIL_VERIFICATION) {
					subTitle = LorActivity.this.getString(R.string.pending_ring_in_lor);
					holder.subTitleTextView.setTextColor(getResources().getColor(R.color.pending_ring_subtitle));
				}
				holder.titleTextView.setText(title);
				if (subTitle != null && !subTitle.equals("")) {
					holder.subTitleTextView.setText(subTitle);
					holder.subTitleTextView.setVisibility(View.VISIBLE);
				} else {
					holder.subTitleTextView.setVisibility(View.GONE);
				}

				// Uses _welnonexService, which onServiceReady assigns before registering the
				// listener that fills _lorData, so real ring rows only appear after it is set. The
				// boards listener is created on the first such row and never again, since
				// _boardsUpdateListener then stays non-null.
				BoardsManager _bm = _welnonexService.boardsManager();
				// a single boards listener is registered for the whole list
				if (_bm != null && _boardsUpdateListener == null) {
					_boardsUpdateListener = createListener(_bm);
					_bm.addBoardsListener(_boardsUpdateListener);
				}

				if (_bm != null && ringMetadata != null) {
					// A badge with the new-message count appears only for ALIVE rings that have a
					// positive count, outside contact-box builds, and tapping it opens that ring's
					// board. Rings in other states keep the badge hidden by the reset above.
					if (RingMetadata.RingStatus.getStatus(ringMetadata.status) == RingMetadata.RingStatus.ALIVE) {
						int count = _bm.getNewMessageCountForBoard(BoardType.RING, ringMetadata.id);
						if (count > 0 && !WelnonexApplication.isContactBox()) {
							final int ringId = ringMetadata.id;
							holder.boardLayout.setVisibility(View.VISIBLE);
							holder.boardCount.setText(String.valueOf(count));
							holder.boardLayout.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									BoardActivity.start(LorActivity.this, ringId, BoardType.RING, "lor");
								}
							});
						} else {
							holder.boardLayout.setVisibility(View.GONE);
						}
					}
				}

				// The synthetic rows hide the ring icon, so it is made visible again for every
				// real ring.
				convertView.findViewById(R.id.ring_icon).setVisibility(View.VISIBLE);
				holder.titleTextView.setTextColor(Color.BLACK);
				// For ALIVE and pending rings, the status icon depends on sharing status: a global
				// icon for PUBLIC or EMPTY, a group icon for CUR, and none otherwise. The other
				// ring states each have a fixed icon.
				switch (RingMetadata.RingStatus.getStatus(ringMetadata.status)) {
					case ALIVE:
					case PENDING_EMAIL_VERIFICATION:
						switch (RingMetadata.RingSharingStatus.getSharingStatus(ringMetadata.sharingstatus)) {
							case PUBLIC:
							case EMPTY:
								holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.status_global));
								break;
							case PRIVATE_RING:
							case RING_SHARED_WITH_USER:
							case RING_SHARED_BY_THE_USER:
								holder.statusImageView.setImageDrawable(null);
								break;
							case CUR:
								holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.status_shared_with_group));
								break;
							default:
								holder.statusImageView.setImageDrawable(null);
						}
						break;
					case BEING_LOADED:
						holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.status_uploading));
						break;
					case BEING_RINGIFIED:
						holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.status_in_process));
						break;
					case PROCESSING_FAILED:
						holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.status_processing_failed));
						break;
					case PREVIEW:
						holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.status_preview));
						break;
				}
			} else {

				// setSelected(true) is what lets the MARQUEE ellipsize scroll the subtitle; other
				// rows reset both settings above.
				if (ringMetadata.id == CREATE_NEW_RING_SPECIAL_LOR_ENTRY) {
					convertView.findViewById(R.id.ring_icon).setVisibility(View.GONE);
					holder.titleTextView.setText(getResources().getString(R.string.create_new_ring_as_lor_entry));
					holder.subTitleTextView.setText(getResources().getString(R.string.create_new_ring_as_lor_entry_second_line));
					holder.subTitleTextView.setVisibility(View.VISIBLE);
					convertView.setBackgroundResource(R.drawable.list_item_selector_special);
					holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.lor_add_ring_icon));
					holder.subTitleTextView.setEllipsize(TruncateAt.MARQUEE);
					holder.subTitleTextView.setSelected(true);
					holder.titleTextView.setTextColor(getResources().getColor(R.color.sub_title));
					setDashedSeparator(holder);
				} else {
					// The phone-contacts row has no subtitle and keeps the separator chosen by its
					// position.
					convertView.findViewById(R.id.ring_icon).setVisibility(View.GONE);
					holder.titleTextView.setText(getResources().getString(R.string.phone_contacts));
					holder.subTitleTextView.setVisibility(View.GONE);
					holder.statusImageView.setImageDrawable(getResources().getDrawable(R.drawable.phone_contacts_icon));
					holder.titleTextView.setTextColor(Color.parseColor("#77b2d4"));
				}
			}
		}

		return convertView;
	}
	
	/**
	 * The three separator helpers toggle the two divider views so that at most one of them shows.
	 */
	private void setDashedSeparator(ViewHolder holder){
		holder.dashedSeparaor.setVisibility(View.VISIBLE);
		holder.lineSeparaor.setVisibility(View.GONE);
	}
	
	private void setRingsSeparator(ViewHolder holder){
		holder.dashedSeparaor.setVisibility(View.GONE);
		holder.lineSeparaor.setVisibility(View.VISIBLE);
	}
	
	private void removeSeparator(ViewHolder holder){
		holder.dashedSeparaor.setVisibility(View.GONE);
		holder.lineSeparaor.setVisibility(View.GONE);
		
	}
}

private static class ViewHolder {
	TextView titleTextView;
	TextView subTitleTextView;
	ImageView statusImageView;
	FrameLayout boardLayout;
	TextView boardCount;
	View lineSeparaor;
	View dashedSeparaor;
}

/**
 * The listener ignores which board changed and redraws the whole list on the UI thread, because
 * getView reads the counts from the boards manager on every call.
 */
private BoardsUpdateListener createListener(BoardsManager bm) {
	BoardsUpdateListener listener = new BoardsUpdateListener() {
		@Override
		public void onBoardNewMessagesCountChanged(BoardType boardType, long boardId) {
			LorActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_lorAdapter.notifyDataSetChanged();
				}
			});
		}
	};
	return listener;
}

/**
 * Contact-box builds get a swipe-through of five intro images. Other builds get a dialog that
 * cannot be cancelled and closes only through its two buttons, one of which also opens the intro
 * video. In both cases false is saved to the preference before anything is shown.
 */
public void regitreationTip() {
	if (WelnonexApplication.isContactBox()) {
		int res[] = new int[] { R.drawable.swipe_intro_1, R.drawable.swipe_intro_2, R.drawable.swipe_intro_3,
				R.drawable.swipe_intro_4, R.drawable.swipe_intro_5 };
		SwiperActivity.start(this, res);
		_sPref.saveDidShowRegistrationTip(false); // set tip didn't show again
	} else {
		Dialog dialog = new Dialog(this, R.style.message_dialog_style);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.registration_tip, null, false);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		v.findViewById(R.id.registration_tip_tell_me_more_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(LorActivity.this, WelnonexVideoViewActivity.class);
				myIntent.putExtra("video_view_url_key", ExternalURL.WELNONEX_MOVIE.getUrl());
				myIntent.putExtra("came_from", "lor");

				myIntent.putExtra("video_view_event_id_key", "WelnoNex In A Glimpse");
				LorActivity.this.startActivity(myIntent);

				dialog.dismiss();

			}
		});
		v.findViewById(R.id.registration_tip_got_it_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		_sPref.saveDidShowRegistrationTip(false); // set tip didn't show again
		dialog.show();
	}

}

@Override
public void onResume() {
	// Work that needs the service is skipped while it is unbound, and the banner is then left as
	// it is.
	if (getWelnonexService() != null) {
		// past purchases are consumed here only until an activity result has been received
		if (_handlePastPurchases)
			WelnonexApplication.getChargingManager().consumePastPurchases(this, getWelnonexService());
		showAdRemovalBanner(WelnonexApplication.getApplication().getAdsManager().shouldShowAdRemovalBanner());
	}

	StatsParams params = null;
	// Reported with no extra parameters on every resume.
	Stats.reportStatisticsEvent("Main Screen", params);
	super.onResume();
}

@Override
public void onServiceReady() {

	// Registers for pushed list changes and also asks for the current list; both arrive at the
	// same LORListener.
	_welnonexService = getWelnonexService();
	_welnonexService.ringsManager().addLorListener(_lorListener);
	_welnonexService.getLor(_lorListener);
	WelnonexApplication.getApplication().sendPushRegistration();

}

@Override
protected void beforeServiceDetached() {

	// Undoes the registration made in onServiceReady.
	_welnonexService.ringsManager().removeLorListener(_lorListener);

}

@Override
public void onDestroy() {
	// _chargingManager is assigned only when the banner is shown visible, so it is only unbound in
	// that case.
	if (_chargingManager != null) {
		_chargingManager.unbind(this);
	}

	if (_welnonexService != null && _boardsUpdateListener != null) {
		_welnonexService.boardsManager().removeBoardsListener(_boardsUpdateListener);
	}

	super.onDestroy();
}

private void showAdRemovalBanner(boolean visible) {
	// Each call with visible set to true binds the charging manager and attaches the click handler
	// again. A call with false hides the banner and drops the handler.
	LinearLayout banner = (LinearLayout) findViewById(R.id.remove_ads_banner);

	banner.setVisibility(visible ? View.VISIBLE : View.GONE);

	if (visible) {
		_chargingManager = WelnonexApplication.getChargingManager();
		_chargingManager.bind(LorActivity.this);
		banner.setVisibility(View.VISIBLE);
		banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The product's display price is formatted into the dialog message each time the
				// banner is tapped.
				String msg = String.format(getString(R.string.remove_ads_dialog_text), WelnonexApplication.getChargingManager()
						.getAdsRemovalProduct().getDisplayPrice());
				final ConfirmationDialog removeAdsDialog = new ConfirmationDialog(LorActivity.this, 0, getString(R.string.remove_ads_dialog_title), msg,
						getString(R.string.remove_ads_dialog_title_remove_button), getString(R.string.remove_ads_dialog_title_no_button), DialogTheme.LIGHT);
				// Both buttons record that the banner was shown and recompute whether it stays
				// visible; only the left button starts the purchase. Both do nothing beyond
				// closing the dialog while the service is unbound.
				removeAdsDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeAdsDialog.dismiss();
						if (_welnonexService != null) {
							WelnonexApplication.getApplication().getAdsManager().adRemovalBannerWasShown();
							showAdRemovalBanner(WelnonexApplication.getApplication().getAdsManager().shouldShowAdRemovalBanner());
							WelnonexApplication.getChargingManager().buyAdsRemoval(LorActivity.this);
						}
					}
				});
				removeAdsDialog.setOnRightButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeAdsDialog.dismiss();
						if (_welnonexService != null) {
							WelnonexApplication.getApplication().getAdsManager().adRemovalBannerWasShown();
							showAdRemovalBanner(WelnonexApplication.getApplication().getAdsManager().shouldShowAdRemovalBanner());
						}
					}
				});
				removeAdsDialog.setCancelable(true);
				removeAdsDialog.show();
			}
		});
	} else {
		banner.setVisibility(View.GONE);
		banner.setOnClickListener(null);
	}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	// Cleared for any result, so onResume stops consuming past purchases once the first activity
	// result arrives.
	_handlePastPurchases = false; // all past purchases should be handled now.
	
	// Only request code 1001 is handled. A successful result is registered as a purchase and, if
	// that yields one, consumed behind a progress dialog that cannot be cancelled. Any other
	// result code shows the failure toast and reports a failure with no package.
	if (requestCode == 1001) {
		if (resultCode == RESULT_OK) {
			final Purchase purchase = WelnonexApplication.getChargingManager().registerPurchase(data);
			if (purchase != null) {
				_progressDialog = ProgressDialog.show(this, getResources().getString(R.string.remove_ads_dialog_title),
						getResources().getString(R.string.remove_ads_processing_text), true);
				_progressDialog.setCancelable(false);
				WelnonexApplication.getChargingManager().consumePurchase(getWelnonexService(), purchase, new WhenDoneListener() {

					@Override
					public void whenDone(boolean isSuccess) {
						if (_progressDialog != null && _progressDialog.isShowing())
							_progressDialog.dismiss();

						// The failure report and the toast are posted to the UI thread, while the
						// success report runs on whatever thread calls whenDone.
						if (!isSuccess)
							LorActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									reportOnPurchase(purchase.getProductId(), false);
									ChargingManager.showChargingFailureToast(LorActivity.this);
								}
							});
						else
							reportOnPurchase(purchase.getProductId(), true);
					}
				});
			}
		} else {
			ChargingManager.showChargingFailureToast(this);
			reportOnPurchase(null, false);
		}
	}
}

/**
 * A null packageName, as sent for a failed result, leaves out the Package key; Purchased is always
 * set.
 */
private void reportOnPurchase(String packageName, boolean isPurchasedSuccessfully) {
	StatsParams params = new StatsParams();
	params.put("Purchased", isPurchasedSuccessfully);
	if (packageName != null)
		params.put("Package", packageName);

	Stats.reportStatisticsEvent("Remove Ads", params);
}

}
