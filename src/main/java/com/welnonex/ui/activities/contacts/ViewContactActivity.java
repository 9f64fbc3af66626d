/*
 * Shows one contact entry of a ring as one card per contact, and lets the user call, text, email,
 * chat, open addresses and web links, or share the ring from those cards. onCreate reads the
 * contact and ring ids from the intent. onServiceReady loads the entry from the service, puts the
 * opened contact first and the rest in role order, and builds each card through createView and
 * setCommButtons. The click handlers record a recent event, report a statistic and start an
 * external app, but only while notInPreviewMode lets them through. The options menu can open
 * EditContactActivity. A static helper inserts a name, mobile number and email into the device
 * contacts.
 */
package com.welnonex.ui.activities.contacts;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board.BoardType;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.recents.RecentItem.RecentEventType;
import com.welnonex.ring.Ring;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.FinishGroupCreationActivity;
import com.welnonex.ui.activities.ShareConfirmationActivity;
import com.welnonex.ui.activities.board.BoardActivity;
import com.welnonex.ui.components.Spinner;
import com.welnonex.ui.components.ViewContactsPropertyPhoneView;
import com.welnonex.ui.components.ViewContactsPropertyView;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.IntentsUtil;
import com.welnonex.utils.RoleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Intent extras fill the id and name fields in onCreate, and the service fields are filled in
 * onServiceReady. The card builders and click listeners then read the same fields, so they depend
 * on both steps having run.
 */
public class ViewContactActivity extends BaseSherlockActivity {

	/**
	 * Put in front of a web-address value that contains neither this prefix nor the https one
	 * before it is opened.
	 */
	protected static final String HTTP_PREFIX = "http://";
	/**
	 * Resource type given to getIdentifier, so that property labels resolve to string resources
	 * whose names are built from the property type codes.
	 */
	protected static final String STRING = "string";
	/**
	 * Used both as the id of the edit menu item and as the selector in loadNextActivity, so the
	 * two must keep the same value.
	 */
	protected static final int EDIT_CONTACT_ACTIVITY = 1;
	static final int EXPORT_CONTACT = 100;
	/**
	 * Text size for the rows of the chooser that opens when a contact has more than one phone
	 * number or email.
	 */
	private static final int CONTACT_DETAIL_SELECTION_FONT_SIZE = 16;
	/**
	 * Each contact card is added to this container. It is emptied at the start of every
	 * onServiceReady pass, so rebuilding does not duplicate cards.
	 */
	private LinearLayout _viewContactContainer;
	private String _ringContactName;
	/**
	 * Comes from the "contactID" extra. It is compared with String.valueOf of each contact's
	 * numeric id and parsed with Integer.valueOf for the editor, so it must hold a plain decimal
	 * number.
	 */
	private String _ringContactId;
	/**
	 * Copied from the loaded entry and passed to the editor as "entryID".
	 */
	private int _entryId;
	/**
	 * Ring id from the "ringID" extra. It is 0 when the extras exist but that key does not.
	 */
	private int _ringId;
	/**
	 * Null until the first onServiceReady. After that, later passes reload the entry by its own id
	 * instead of by contact id.
	 */
	private RingEntry _ringEntry;
	/**
	 * Shared by the chat button and its asynchronous callbacks. They dismiss it only if it is
	 * still showing.
	 */
	protected ProgressDialog _progressDialog;
	private WelnonexService _welnonexService;
	/**
	 * Value of the "opened_from" extra. When it is non-null it is reported as "From" with the view
	 * statistic.
	 */
	String _from = null;
	/**
	 * Set at the end of onServiceReady. While it is null, notInPreviewMode lets every action
	 * through.
	 */
	private Ring _ring;

	/**
	 * Top padding, in pixels, of the separator drawn below a contact card.
	 */
	protected static final int CONTACTS_divider_TOP_PADDING = 10;

	

	/**
	 * Adds the edit item only when the ring can be edited. Any exception, such as getRing giving
	 * null before the service is bound, is logged and the menu is returned without the item.
	 * Returning true keeps the menu shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			Ring ring = getWelnonexService().ringsManager().getRing(_ringId);
			if (ring.canEdit()) {
				MenuItem editItem = menu.add(0, EDIT_CONTACT_ACTIVITY, 0, getString(R.string.edit_contact));
				editItem.setIcon(R.drawable.edit_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		} catch (Exception e) {
			Logger.catchAll(e);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A null item returns true and does nothing. Unknown ids are handed to the superclass.
		boolean result = true;
		
		if (item != null) {
			int itemId = item.getItemId();
			switch (itemId) {
			case EDIT_CONTACT_ACTIVITY:
				loadNextActivity(EDIT_CONTACT_ACTIVITY);
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}


	/**
	 * Builds one batch. Operation 0 inserts a raw contact with null account type and name. Every
	 * later insert takes its raw contact id from operation 0 through withValueBackReference(...,
	 * 0), so that operation must stay first. A null argument skips its row, so with all three null
	 * only the bare raw contact is inserted.
	 */
	public static void addAsContactAutomatic(Context ctx, String displayName, String mobileNumber, String email) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());

		if (displayName != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, displayName) // Name of the contact
					.build());
		}

		if (mobileNumber != null) {

			// Mobile Number
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, mobileNumber) // Number of the contact
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		}

		if (email != null) {

			// Email
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Phone.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, email) // Email of the contact
					.withValue(Email.TYPE, Email.TYPE_WORK).build());
		}

		// If the batch fails, the exception is only printed. The toast below is shown either way,
		// and a null name appears in it as the text "null".
		try {
			ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, (ArrayList<ContentProviderOperation>) ops);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Toast.makeText(ctx, "Contact " + displayName + " added.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the views the base activity creates pick
		// it up.
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		setContentViewWithNavigationDrawer(R.layout.view_contact_layout);
		_viewContactContainer = (LinearLayout) findViewById(R.id.view_contacts_container);

		getActionBarBackground();

		// get extra
		Bundle extras = getIntent().getExtras();
		// Without extras, _ringContactId stays null and _ringId stays 0, and those are the values
		// used for the lookup in onServiceReady.
		if (extras != null) {
			_ringContactId = extras.getString("contactID");
			_ringId = extras.getInt("ringID");
			_ringContactName = extras.getString("contact_name_key");
			_from = extras.getString("opened_from");
		}

		// This title is temporary. onServiceReady replaces it with the title of the first card.
		getSupportActionBar().setTitle(_ringContactName);

		connectToService();
	}
	


	@Override
	protected void onResume() {

		// Every resume reports a "View Contact" event with the ring id and, when it is known, the
		// screen the contact was opened from.
		StatsParams params = new StatsParams();
		params.put("RingId", String.valueOf(_ringId));
		if (_from != null)
			params.put("From", _from);
		Stats.reportStatisticsEvent("View Contact", params);

		super.onResume();
	}

	/**
	 * Looks up the entry, rebuilds every card from scratch and finishes the activity if the entry
	 * is gone. The ring is fetched last, so preview-mode gating applies only after this runs.
	 */
	@Override
	protected void onServiceReady() {
		_welnonexService = getWelnonexService();
		if (isBoundToWelnonexService()) {
			// Try to get contact by Id
			if (_ringEntry != null) {
				// On a later pass the entry is re-read by its stored id rather than by the contact
				// id from the intent.
				_ringEntry = _welnonexService.getRingEntry(_ringEntry.id);
			} else {
				_ringEntry = _welnonexService.getRingEntryByContactId(_ringContactId);
			}

			// If no entry is found, the activity ends with RESULT_OK and an empty intent, and
			// nothing is drawn.
			if (_ringEntry != null) {

				_entryId = _ringEntry.id;

				boolean isLastContact = true;
				RingEntryContact[] ringEntryContacts = _ringEntry.contacts;
				if (_viewContactContainer != null)
					_viewContactContainer.removeAllViews();

				ArrayList<RingEntryContact> listContacts = new ArrayList<RingEntryContact>();

				ArrayList<RingEntryContact> listContactsForSorting = new ArrayList<RingEntryContact>();

				// Contacts whose id matches the opened contact go into listContacts first. All the
				// others are collected for sorting.
				for (int i = 0; i < ringEntryContacts.length; i++) {
					if (String.valueOf(ringEntryContacts[i].id).equals(this._ringContactId)) {
						listContacts.add(ringEntryContacts[i]);
					} else {
						listContactsForSorting.add(ringEntryContacts[i]);
					}
				}

				// Sorts by RoleType.getRoleId, lowest first. Collections.sort is stable, so
				// contacts with equal roles keep their array order. For example, role ids 2, 1, 2
				// become 1, 2, 2, with the two 2s in their original order.
				Collections.sort(listContactsForSorting, new Comparator<RingEntryContact>() {
					@Override
					public int compare(RingEntryContact entry1, RingEntryContact entry2) {
						int role1 = RoleType.getRoleId(entry1.roleInRing);
						int role2 = RoleType.getRoleId(entry2.roleInRing);

						if (role1 < role2) {
							return -1;
						} else if (role1 == role2) {
							return 0;
						}

						return 1;
					}
				});

				listContacts.addAll(listContactsForSorting);

				// The flag is false only at the final index. So createView adds the card separator
				// to every card except the last, and a single contact gets none.
				for (int i = 0; i < listContacts.size(); i++) {

					isLastContact = true;
					if (i == listContacts.size() - 1) {
						isLastContact = false;
					}

					createView(listContacts.get(i), isLastContact);
				}

				// The title comes from the first card, which is the opened contact whenever its id
				// matched.
				getSupportActionBar().setTitle(listContacts.get(0).title);

			} else {

				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		// Fetched outside the bound check, after the cards are built. From here on
		// notInPreviewMode can block actions.
		_ring = getWelnonexService().ringsManager().getRing(_ringId);

		super.onServiceReady();
	}

	/**
	 * Picks the badge and whether to offer sharing, testing in this order. The current user gets
	 * the "you" badge and no share button. A contact with neither Welnonex nor a ring who can be
	 * shared with gets only the share button. A contact with Welnonex but no ring gets the default
	 * badge plus the share button. A contact with a ring gets the ring badge. Any other
	 * combination shows nothing, and the share button stays hidden in contact-box mode.
	 */
	public void addHasRingOrWelnonexIndications(View view, final RingEntryContact ringEntryContact) {
		// ring sharing
		ImageView shareRingImage = (ImageView) view.findViewById(R.id.share_ring_image);

		boolean shouldSetShareImageOnclick = false;
		ImageView onWelnonexImg = (ImageView) view.findViewById(R.id.on_welnonex_image);

		// You
		if (ringEntryContact.userId == WelnonexApplication.getCurrentUserId()) {
			Drawable draw = getResources().getDrawable(R.drawable.ring_contacts_you);
			onWelnonexImg.setImageDrawable(draw);
			onWelnonexImg.setVisibility(View.VISIBLE);
		} else if (!ringEntryContact.hasWelnonex() && !ringEntryContact.hasRing() && ringEntryContact.canBeSharedWith()) {
			shouldSetShareImageOnclick = true;
		} else if (ringEntryContact.hasWelnonex() && !ringEntryContact.hasRing()) {
			onWelnonexImg.setVisibility(View.VISIBLE);
			shouldSetShareImageOnclick = true;
		} else if (ringEntryContact.hasRing()) {
			Drawable draw = getResources().getDrawable(R.drawable.view_contact_uses_ring);
			onWelnonexImg.setImageDrawable(draw);
			onWelnonexImg.setVisibility(View.VISIBLE);
		}

		if (shouldSetShareImageOnclick) {
			if (!WelnonexApplication.isContactBox()) {
				shareRingImage.setVisibility(View.VISIBLE);

				// The contact id is stored on the view as a one-element int array. The click
				// handler reads it back from the clicked view's tag.
				int[] moiTags = new int[1];
				moiTags[0] = ringEntryContact.id;
				shareRingImage.setTag(moiTags);
				shareRingImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (notInPreviewMode()) {
							int[] moiTag = (int[]) v.getTag();
							Intent intentShare = new Intent(ViewContactActivity.this, ShareConfirmationActivity.class);
							intentShare.putExtra("ringID", _ringId);
							intentShare.putExtra("sharing_sharing_mode_key", ShareConfirmationActivity.SharingMode.CONTACT);

							// Builds an invitee set for this ring holding just this contact id,
							// serialized into the extra. The confirmation screen opens in CONTACT
							// sharing mode.
							ContactsFromRings inviteesFromRings = new ContactsFromRings();
							inviteesFromRings.SetSingleRing(_ringId, moiTag);
							intentShare.putExtra("sharing_invitees_ring_key", inviteesFromRings.serialize());

							intentShare.putExtra("share started from", "contact button");
							startActivity(intentShare);
						}

					}
				});
			}
		}

	}

	/**
	 * Builds one contact card. A null contact finishes the activity and adds nothing. Otherwise it
	 * sorts the properties, fills the title and subtitle, adds badges and renders the property
	 * rows with dividers. The card is appended to the container even if row rendering stopped
	 * early.
	 */
	public void createView(final RingEntryContact ringEntryContact, boolean isLastContact) {

		if (ringEntryContact == null) {
			finish();
		} else {

			try {
				// Sorts the contact's property array in place: by type ignoring case, then by id
				// ascending. Types that differ only in letter case compare as equal and their ids
				// are not consulted. Any exception, for example from a null type, is logged and
				// the existing order is kept.
				Arrays.sort(ringEntryContact.properties, new java.util.Comparator<Property>() {
					@Override
					public int compare(Property p1, Property p2) {

						if (!p1.type.equals(p2.type)) {
							return p1.type.compareToIgnoreCase(p2.type);
						}

						if (p1.id < p2.id) {
							return -1;
						} else if (p1.id == p2.id) {
							return 0;
						}

						return 1;
					}

				});
			} catch (Exception e) {
				Logger.e(e, "Error sorting properties array");
			}

			LinearLayout viewContactPhoneNumbersContainer;
			LinearLayout viewContactSeparatorContainer;
			// Inflates the card and wires the call, text, email and chat buttons before the text
			// fields are filled.
			View view = setCommButtons(ringEntryContact);
			String contactName = ringEntryContact.title;
			try {
				TextView title = ((TextView) view.findViewById(R.id.view_contact_title_text_view));
				title.setText(contactName.trim());
			} catch (Exception e) {
				Logger.w(e, "Failed on set contact title");
			}

			try {
				if (ringEntryContact.subtitle != null) {
					// Each ", " becomes a line break, so "Acme, Sales" shows on two lines.
					String subTitle = ringEntryContact.subtitle.replaceAll(", ", "\n");
					((TextView) view.findViewById(R.id.view_contact_sub_title_text_view)).setText(subTitle);
				}
			} catch (Exception e) {
				Logger.w(e, "Failed on set contact subtitle");
			}

			// Badges and sharing are shown only for rings that are not public. This line requires
			// the activity intent to carry extras.
			if (getIntent().getExtras().getInt("sharingStatus") != RingMetadata.RingSharingStatus.PUBLIC.getStatusId()) {
				addHasRingOrWelnonexIndications(view, ringEntryContact);
			}

			viewContactPhoneNumbersContainer = (LinearLayout) view
					.findViewById(R.id.view_contact_communication_container);
			viewContactSeparatorContainer = (LinearLayout) view.findViewById(R.id.view_contact_separator_container);

			try {

				boolean isAddGroupdivider = false;
				boolean isAddPropertiesdivider = false;
				String gender = null;

				// Three values carry state across iterations. Once any row is added,
				// isAddPropertiesdivider is true and a thin divider goes before the next rendered
				// property. isAddGroupdivider is set after a phone or link row when the next type
				// starts at '6' or later, and a thick divider then replaces the thin one. gender
				// holds a pending value until it can be placed. An exception ends the loop, and
				// the card keeps the rows drawn so far.
				for (int i = 0; (ringEntryContact.properties != null && i < ringEntryContact.properties.length); i++) {

					String firstType = String.valueOf(ringEntryContact.properties[i].type.charAt(0));

					// property type "12" is skipped
					if (!firstType.equals("1") || !ringEntryContact.properties[i].type.equals("12")) {

						// The title separator appears once the first property that is not skipped
						// is found. It stays hidden for contacts that have none.
						ImageView titleSeparator = (ImageView) view.findViewById(R.id.view_contact_title_separator);
						if (titleSeparator != null && (titleSeparator.getVisibility() != View.VISIBLE)) {
							titleSeparator.setVisibility(View.VISIBLE);
						}

						if (isAddPropertiesdivider && !isAddGroupdivider) {
							View divider = addDivider(R.drawable.grey_line_thin, 0);

							if (divider != null) {
								viewContactPhoneNumbersContainer.addView(divider);
							}
						}

						// The characters at index 3 and 4 pick the rendering. For example, "14512"
						// yields "12", which is gender. A type shorter than five characters throws
						// here, and the outer catch then stops rendering the remaining properties.
						String format = ringEntryContact.properties[i].type.substring(3, 5);

						// Phone row. Its label is the string resource named "idfull" plus the full
						// type. If that resource is missing, getString throws and the loop ends.
						if (format != null && format.equals("13")) {
							isAddPropertiesdivider = true;
							final String phoneNumber = ringEntryContact.properties[i].value;

							ViewContactsPropertyPhoneView viewContactsPhoneView = new ViewContactsPropertyPhoneView(
									getApplicationContext());
							viewContactsPhoneView.setPhoneNumber(phoneNumber);
							viewContactsPhoneView.setPropertyName(getString(getResources()
									.getIdentifier("idfull" + ringEntryContact.properties[i].type, STRING, getPackageName())));
							// The SMS icon records a recent event only when bound, reports "Send
							// SMS", saves the message-sent flag and starts the SMS intent if
							// IntentsUtil returns one. Recents and stats are recorded even when no
							// intent is returned.
							viewContactsPhoneView.setOnIconClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (notInPreviewMode()) {
										// handles recents
										if (isBoundToWelnonexService() && _welnonexService != null) {
											_welnonexService.recentsManager().addRecentEvent(RecentEventType.OUTGOING_SMS,
													_welnonexService.getRingInfo(_ringId), ringEntryContact, phoneNumber);
										}

										// report
										StatsParams params = new StatsParams();
										params.put("RingId", String.valueOf(_ringId));
										params.put("From", "Contact");
										Stats.reportStatisticsEvent("Send SMS", params);

										Intent smsIntent = IntentsUtil.sendSMS(phoneNumber);
										SharedPreffsManager sharedPreffsManager = WelnonexApplication.getPreferneces();
										sharedPreffsManager.saveSingleMessageSent();
										if (smsIntent != null) {
											Stats.longExternalActivityIsAboutToStart();
											startActivity(smsIntent);
										}
									}
								}
							});

							// Tapping the number records the recent call first. The statistic is
							// reported only when a call intent exists, and any exception is
							// logged.
							viewContactsPhoneView.setOnPhoneNumberClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (notInPreviewMode()) {
										try {

											// handles recents
											if (isBoundToWelnonexService() && _welnonexService != null) {
												_welnonexService.recentsManager().addRecentEvent(RecentEventType.OUTGOING_CALL,
														_welnonexService.getRingInfo(_ringId), ringEntryContact, phoneNumber);
											}

											Intent callIntent = IntentsUtil.call(phoneNumber);

											if (callIntent != null) {
												// report
												StatsParams params = new StatsParams();
												params.put("RingId", String.valueOf(_ringId));
												params.put("From", "Contact");
												Stats.reportStatisticsEvent("Initiate Call", params);

												Stats.longExternalActivityIsAboutToStart();

												startActivity(callIntent);
											}
										} catch (Exception e) {
											Logger.catchAll(e);
										}
									}
								}
							});

							if (viewContactPhoneNumbersContainer != null) {

								try {
									// Looks ahead one property: a thick group divider is pending
									// when the next type starts with '6' or any later character.
									// For the last property it is cleared. A next type starting
									// with '7' sets it; one starting with '4' does not.
									if (ringEntryContact.properties.length > i + 1) {
										char nextFirstKeyType = ringEntryContact.properties[i + 1].type.charAt(0);

										// String.valueOf(6).charAt(0) is the character '6', so the
										// comparison is between characters.
										char firstKeyTypeTocompae = String.valueOf(6).charAt(0);
										isAddGroupdivider = (nextFirstKeyType >= firstKeyTypeTocompae);
									} else {
										isAddGroupdivider = false;
									}
								} catch (Exception e) {
									Logger.w(e, "Failed on set value to group divider");
								}

								viewContactPhoneNumbersContainer.addView(viewContactsPhoneView);
							}
						}

						else if ((format != null)
								&& (format.equals("20") || format.equals("15") || format.equals("14"))) {
							isAddPropertiesdivider = true;
							final String communicationProperty = ringEntryContact.properties[i].value;
							ViewContactsPropertyView contactsPropertyView = new ViewContactsPropertyView(
									getApplicationContext());
							contactsPropertyView.setOnPropertyValue(communicationProperty);
							// Addresses get the multiline layout with extra padding. The other two
							// formats use the fixed field height.
							if (format.equals("15")) { // need more space
								contactsPropertyView.setValueViewHeight(false, 0,
										(int) getResources().getDimension(R.dimen.view_contact_multiline_address_field_padding),
										(int) getResources()
												.getDimension(R.dimen.view_contact_multiline_address_field_kay_top_padding));
							} else {
								contactsPropertyView.setValueViewHeight(
										true,
										(int) getResources().getDimension(R.dimen.view_contact_field_heght),
										0,
										0);
							}
							contactsPropertyView.setPropertyName(getString(getResources().getIdentifier(
									"idfull" + ringEntryContact.properties[i].type, STRING, getPackageName())));

							if (format.equals("20")) {
								contactsPropertyView.setOnPropertyClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (notInPreviewMode()) {
											// handles recents
											if (isBoundToWelnonexService() && _welnonexService != null) {
												_welnonexService.recentsManager().addRecentEvent(RecentEventType.OUTGOING_EMAIL,
														_welnonexService.getRingInfo(_ringId), ringEntryContact, communicationProperty);
											}

											// report
											StatsParams params = new StatsParams();
											params.put("RingId", String.valueOf(_ringId));
											params.put("From", "Contact");
											Stats.reportStatisticsEvent("Send Email", params);
											SharedPreffsManager sharedPreffsManager = WelnonexApplication.getPreferneces();
											sharedPreffsManager.saveSingleMessageSent();
											Intent emailIntent = IntentsUtil.sendMail(communicationProperty, null,
													getString(R.string.sent_via_welnonex), 0);
											if (emailIntent != null) {
												Stats.longExternalActivityIsAboutToStart();
												startActivity(emailIntent);
											}
										}
									}
								});
							} else if (format.equals("15")) {
								contactsPropertyView.setOnPropertyClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (notInPreviewMode()) {
											// Builds a geo URI with a 0,0 position and the raw
											// address as the query, so the map app searches for
											// the address. The address is not encoded before
											// Uri.parse.
											Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="
													+ communicationProperty));
											Stats.longExternalActivityIsAboutToStart();
											startActivity(i);
										}
									}
								});
							} else if (format.equals("14")) {
								contactsPropertyView.setOnPropertyClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (notInPreviewMode()) {

											String url = communicationProperty;

											if (!url.contains(HTTP_PREFIX) && !url.contains("https://")) {
												url = HTTP_PREFIX + url;
											}

											Intent i = new Intent(android.content.Intent.ACTION_VIEW);
											i.setData(Uri.parse(url));
											Stats.longExternalActivityIsAboutToStart();
											startActivity(i);
										}
									}
								});
							}

							if (viewContactPhoneNumbersContainer != null) {

								try {
									if (ringEntryContact.properties.length > i + 1) {
										char nextFirstKeyType = ringEntryContact.properties[i + 1].type.charAt(0);

										char firstKeyTypeTocompae = String.valueOf(6).charAt(0);
										isAddGroupdivider = (nextFirstKeyType >= firstKeyTypeTocompae);
									} else {
										isAddGroupdivider = false;
									}
								} catch (Exception e) {
									Logger.w(e, "Failed on set value to group divider");
								}

								viewContactPhoneNumbersContainer.addView(contactsPropertyView);
							}

						} else if (format != null && format.equals("12")) {
							// gender received
							gender = ringEntryContact.properties[i].value;
						}

						if (format != null) {

							String propertyValue = ringEntryContact.properties[i].value;
							String type = ringEntryContact.properties[i].type;
							// Second dispatch, on the first character of the type. Types starting
							// 1 to 5 are used only to place a pending gender row at the final
							// property. Types starting 6 to 8 are rendered through
							// addViewByProperty after any pending thick divider and gender row.
							// Other first characters add nothing here.
							switch (type.charAt(0)) {
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
								int size = ringEntryContact.properties.length;
								// Gender is placed here only when this is the last property in the
								// array. Otherwise it stays pending for a later property whose
								// type starts 6 to 8.
								if ((i + 1) == size && gender != null) {

									if (isAddGroupdivider) {
										isAddGroupdivider = false;
										View divider = addDivider(R.drawable.grey_line_thick, 0);

										if (divider != null) {
											viewContactPhoneNumbersContainer.addView(divider);
										}
									}
									// The gender row always uses the fixed code "14512", so its
									// label comes from the resource "id14512".
									View genderView = addViewByProperty(gender, "14512");
									if (genderView != null) {
										viewContactPhoneNumbersContainer.addView(genderView);
										isAddPropertiesdivider = true;
									}

									gender = null;
								}
								break;

							case '6':
							case '7':
							case '8':
								if (isAddGroupdivider) {
									isAddGroupdivider = false;
									View divider = addDivider(R.drawable.grey_line_thick, 0);

									if (divider != null) {
										viewContactPhoneNumbersContainer.addView(divider);
									}
								}
								// A pending gender is placed before the first property whose type
								// starts 6 to 8, followed by a thin divider.
								if (gender != null) {
									View genderView = addViewByProperty(gender, "14512");
									if (genderView != null) {
										viewContactPhoneNumbersContainer.addView(genderView);
										isAddPropertiesdivider = true;
									}
									View divider = addDivider(R.drawable.grey_line_thin, 0);

									if (divider != null) {
										viewContactPhoneNumbersContainer.addView(divider);
									}

									gender = null;
								}
								// The label resource here is "id" plus the full type, not the
								// "idfull" form used for communication rows.
								View viewToAdd = addViewByProperty(propertyValue, ringEntryContact.properties[i].type);
								if (viewToAdd != null) {
									viewContactPhoneNumbersContainer.addView(viewToAdd);
									isAddPropertiesdivider = true;
								}
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.w(e, "Failed on create contact view ");
			}

			// The caller's flag decides whether this card gets the separator in its own separator
			// container.
			if (isLastContact) {
				View divider = addDivider(R.drawable.contacts_seperator, CONTACTS_divider_TOP_PADDING);

				if (divider != null) {
					viewContactSeparatorContainer.addView(divider);
				}
			}

			_viewContactContainer.addView(view);
		}
	}

	/**
	 * Inflates a card. For each of call, text and email: a null list greys out the icon and text
	 * and adds no listener. One entry acts at once. Otherwise a Spinner chooser lists the display
	 * strings, and the chosen position indexes back into the same list. These handlers use
	 * _welnonexService without a null check, so they rely on onServiceReady having set it.
	 */
	private View setCommButtons(final RingEntryContact ringEntryContact) {
		LayoutInflater infalInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = infalInflater.inflate(R.layout.view_contact, null);
		FrameLayout call = (FrameLayout) view.findViewById(R.id.call_layout);
		FrameLayout email = (FrameLayout) view.findViewById(R.id.email_layout);
		FrameLayout text = (FrameLayout) view.findViewById(R.id.text_layout);
		FrameLayout chat = (FrameLayout) view.findViewById(R.id.chat_layout);

		// The call button uses all phones, while the text button uses only mobile phones.
		final ArrayList<Property> phoneNumbers = ringEntryContact.getAllPhones();
		final ArrayList<Property> emails = ringEntryContact.getAllEmails();
		final ArrayList<Property> textNumbers = ringEntryContact.getAllMobilePhones();

		if (phoneNumbers != null) {
			call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (notInPreviewMode()) {
						// A non-null list that is empty also takes the else branch and opens a
						// chooser with no rows.
						if (phoneNumbers.size() == 1) {

							// handles recents

							_welnonexService.recentsManager().addRecentEvent(RecentEventType.OUTGOING_CALL,
									_welnonexService.getRingInfo(_ringId), ringEntryContact, phoneNumbers.get(0).value);
							StatsParams params = new StatsParams();
							params.put("RingId", String.valueOf(_ringId));
							params.put("From", "contact comm button");
							Stats.reportStatisticsEvent("Initiate Call", params);
							IntentsUtil.doCall(ViewContactActivity.this, phoneNumbers.get(0).value);
						} else {
							// create the dialog...
							final String[] phonesAsTexts = RingEntryContact.propertiesAsDisplayStrings(phoneNumbers);
							Spinner spinner = new Spinner(ViewContactActivity.this, getResources().getString(R.string.view_contact_call), phonesAsTexts, null, -1,
									new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
											// handle recents
											_welnonexService.recentsManager().addRecentEvent(RecentEventType.OUTGOING_CALL,
													_welnonexService.getRingInfo(_ringId), ringEntryContact, phoneNumbers.get(pos).value);
											// report
											StatsParams params = new StatsParams();
											params.put("RingId", String.valueOf(_ringId));
											params.put("From", "contact comm button");
											Stats.reportStatisticsEvent("Initiate Call", params);
											// call
											IntentsUtil.doCall(ViewContactActivity.this, phoneNumbers.get(pos).value);
										}
									}, null);

							spinner.setItemTextSize(CONTACT_DETAIL_SELECTION_FONT_SIZE);
							spinner.show();
						}
					}
				}
			});
		} else {
			ImageView iconField = (ImageView) call.findViewById(R.id.call_icon);
			Drawable draw = getResources().getDrawable(R.drawable.contact_call_dis);
			iconField.setImageDrawable(draw);

			TextView textField = (TextView) call.findViewById(R.id.call_text);
			textField.setTextColor(getResources().getColor(R.color.view_contact_disabled_text));
		}

		if (textNumbers != null) {
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (notInPreviewMode()) {
						// The message-sent flag is saved on every tap, before the number is
						// chosen, and saved again on each send path.
						SharedPreffsManager sharedPreffsManager = WelnonexApplication.getPreferneces();
						sharedPreffsManager.saveSingleMessageSent();
						if (textNumbers.size() == 1) {
							// handles recents

							_welnonexService.recentsManager().addRecentEvent(RecentEventType.OUTGOING_SMS,
									_welnonexService.getRingInfo(_ringId), ringEntryContact, textNumbers.get(0).value);
							// report
							StatsParams params = new StatsParams();
							params.put("RingId", String.valueOf(_ringId));
							params.put("From", "contact comm button");
							Stats.reportStatisticsEvent("Send SMS", params);

							SharedPreffsManager spm = WelnonexApplication.getPreferneces();
							spm.saveSingleMessageSent();
							IntentsUtil.doSendSMS(ViewContactActivity.this, textNumbers.get(0).value);
						} else {
							// create the dialog...
							final String[] phonesAsTexts = RingEntryContact.propertiesAsDisplayStrings(textNumbers);
							Spinner spinner = new Spinner(ViewContactActivity.this, getResources().getString(R.string.view_contact_text), phonesAsTexts, null, -1,
									new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
											// handle recents
											_welnonexService.recentsManager().addRecentEvent(RecentEventType.OUTGOING_SMS,
													_welnonexService.getRingInfo(_ringId), ringEntryContact, textNumbers.get(pos).value);
											// report
                                            SharedPreffsManager sharedPreffsManager = WelnonexApplication.getPreferneces();
                                            sharedPreffsManager.saveSingleMessageSent();
                                            StatsParams params = new StatsParams();
											params.put("RingId", String.valueOf(_ringId));
											params.put("From", "contact comm button");
											Stats.reportStatisticsEvent("Send SMS", params);
											// text
											IntentsUtil.doSendSMS(ViewContactActivity.this, textNumbers.get(pos).value);
										}
									}, null);

							spinner.setItemTextSize(CONTACT_DETAIL_SELECTION_FONT_SIZE);
							spinner.show();
						}
					}
				}
			});
		} else {
			ImageView iconField = (ImageView) text.findViewById(R.id.text_icon);
			Drawable draw = getResources().getDrawable(R.drawable.contact_text_dis);
			iconField.setImageDrawable(draw);

			TextView textField = (TextView) text.findViewById(R.id.text_text);
			textField.setTextColor(getResources().getColor(R.color.view_contact_disabled_text));
		}

		if (emails != null) {
			email.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (notInPreviewMode()) {
						SharedPreffsManager sharedPreffsManager = WelnonexApplication.getPreferneces();
						sharedPreffsManager.saveSingleMessageSent();
						if (emails.size() == 1) {
							// handles recents
							_welnonexService.recentsManager().addRecentEvent(RecentEventType.OUTGOING_EMAIL,
									_welnonexService.getRingInfo(_ringId), ringEntryContact, emails.get(0).value);
							// report
							StatsParams params = new StatsParams();
							params.put("RingId", String.valueOf(_ringId));
							params.put("From", "contact comm button");
							Stats.reportStatisticsEvent("Send Email", params);
							// email
							IntentsUtil.doSendMail(ViewContactActivity.this, emails.get(0).value);
						} else {
							// create the dialog...
							final String[] emailsAsText = RingEntryContact.propertiesAsDisplayStrings(emails);
							Spinner spinner = new Spinner(ViewContactActivity.this, getResources().getString(R.string.view_contact_email), emailsAsText, null, -1,
									new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
											// handles recents
											_welnonexService.recentsManager().addRecentEvent(RecentEventType.OUTGOING_EMAIL,
													_welnonexService.getRingInfo(_ringId), ringEntryContact, emails.get(pos).value);
											// report
											StatsParams params = new StatsParams();
											params.put("RingId", String.valueOf(_ringId));
											params.put("From", "contact comm button");
											Stats.reportStatisticsEvent("Send Email", params);
											// email
											IntentsUtil.doSendMail(ViewContactActivity.this, emails.get(pos).value);
										}
									}, null);

							spinner.setItemTextSize(CONTACT_DETAIL_SELECTION_FONT_SIZE);
							spinner.show();
						}
					}
				}
			});
		} else {
			ImageView iconField = (ImageView) email.findViewById(R.id.email_icon);
			Drawable draw = getResources().getDrawable(R.drawable.contact_email_dis);
			iconField.setImageDrawable(draw);

			TextView textField = (TextView) email.findViewById(R.id.email_text);
			textField.setTextColor(getResources().getColor(R.color.view_contact_disabled_text));
		}

		// Chat is disabled when the contact has no Welnonex, is the current user, or has user id 0.
		if (!ringEntryContact.hasWelnonex() || ringEntryContact.userId == WelnonexApplication.getCurrentUserId() || ringEntryContact.userId == 0) {
			ImageView iconField = (ImageView) chat.findViewById(R.id.chat_icon);
			Drawable draw = getResources().getDrawable(R.drawable.contact_chat_dis);
			iconField.setImageDrawable(draw);

			TextView textField = (TextView) chat.findViewById(R.id.chat_text);
			textField.setTextColor(getResources().getColor(R.color.view_contact_disabled_text));
		} else {
			chat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (notInPreviewMode()) {
						// A positive board id means a chat already exists and is opened. Otherwise
						// a new chat is created through the service.
						long boardId = _welnonexService.boardsManager().getChatForUser(ringEntryContact.userId);
						StatsParams params = new StatsParams();
						params.put("RingId", String.valueOf(_ringId));
						params.put("other party has chat", "yes");
						Stats.reportStatisticsEvent("Initiate Chat", params);
						if (boardId > 0) {
							// open board
							BoardActivity.start(ViewContactActivity.this, boardId, BoardType.CHAT, "contact chat button");
						} else {
							// create chat
							_progressDialog = ProgressDialog.show(ViewContactActivity.this, getString(R.string.initiating_chat), getString(R.string.please_wait), true);
							// The dialog cannot be cancelled, so the user waits until createChat
							// answers through one of the two callbacks.
							_progressDialog.setCancelable(false);
							_welnonexService.createChat(ringEntryContact.userId, ringEntryContact.id, new IOnDataObjectReady() {

								@Override
								public void onDataObjectReady(Pojo dataObject) {

									if (_progressDialog != null && _progressDialog.isShowing()) {
										_progressDialog.dismiss();
									}

									// The response's ringId is used as the board id of the new
									// chat.
									GetBoardInfoResponse boardInfoRes = (GetBoardInfoResponse) dataObject;
									long boardId = boardInfoRes.ringId;
									BoardActivity.start(ViewContactActivity.this, boardId, BoardType.CHAT, "contact chat button");
								}

								@Override
								public void onErrorResponse(final ErrorData errorData) {
									// The error path posts to the UI thread before touching the
									// dialog. Connection errors show the internet message, and any
									// other error, including a null errorData, shows the default
									// dialog.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (_progressDialog != null && _progressDialog.isShowing()) {
												_progressDialog.dismiss();
											}

											if ((errorData != null)) {
												if (errorData.isConnectionError()) {
													showInternetConnectionError();
												} else {
													showDefaultErrorDialog();
												}
											} else {
												showDefaultErrorDialog();
											}
										}
									});
								}
							});
						}
					}
				}
			});
		}

		return view;
	}

	/**
	 * Builds a labelled row whose label resource is "id" plus the code. Code "81010" gets the
	 * multiline note padding, and every other code gets the fixed field height. Any failure, such
	 * as a missing resource, is logged and null is returned; the callers skip null.
	 */
	private View addViewByProperty(String propertyValue, String format) {
		ViewContactsPropertyView contactsPropertyView;
		try {
			contactsPropertyView = new ViewContactsPropertyView(getApplicationContext());
			contactsPropertyView.setOnPropertyValue(propertyValue);
			contactsPropertyView.setPropertyName(getString(getResources().getIdentifier("id" + format, STRING, getPackageName())));

			if (format.equals("81010")) { // need more space
				contactsPropertyView.setValueViewHeight(false, 0,
						(int) getResources().getDimension(R.dimen.view_contact_multiline_note_field_padding),
						(int) getResources()
								.getDimension(R.dimen.view_contact_multiline_note_field_kay_top_padding));
			} else {
				contactsPropertyView.setValueViewHeight(true, (int) getResources()
						.getDimension(R.dimen.view_contact_field_heght), 0, 0);
			}

		} catch (Exception e) {
			Logger.e("Text", e, "Failed adding view.");
			contactsPropertyView = null;
		}

		return contactsPropertyView;
	}

	/**
	 * Returns a new full-width ImageView that shows the drawable as its background, with the given
	 * top padding in pixels.
	 */
	private View addDivider(int drawableId, int contactsdividerTopPadding) {

		ImageView dividerView = new ImageView(getApplicationContext());
		dividerView.setPadding(0, contactsdividerTopPadding, 0, 0);
		dividerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		dividerView.setBackgroundResource(drawableId);
		return dividerView;
	}

	/**
	 * Opens the editor with the contact id as an Integer (a non-numeric id throws
	 * NumberFormatException), the ring id, the entry id and the sharing status copied from this
	 * activity's own intent. Other codes do nothing.
	 */
	private void loadNextActivity(int activity) {
		switch (activity) {
		case EDIT_CONTACT_ACTIVITY:
			Intent intent = new Intent(this, EditContactActivity.class);
			if (_ringContactId != null) {
				intent.putExtra("contactID", Integer.valueOf(_ringContactId));
			}
			intent.putExtra("ringID", _ringId);
			intent.putExtra("sharingStatus", getIntent().getExtras().getInt("sharingStatus"));
			intent.putExtra("entryID", _entryId);
			intent.putExtra("ringID", _ringId);
			startActivity(intent);
			break;
		default:
			break;

		}
	}
	
	/**
	 * Returns true unless the ring is loaded and in preview mode. In preview mode it returns false
	 * and shows the group-creation proposal, so every click it guards shows that proposal instead
	 * of acting.
	 */
	private boolean notInPreviewMode() {
		boolean res = true;

		if (_ring != null && _ring.inPreviewMode()) {
			res = false;

			// propose group creation
			FinishGroupCreationActivity.blockCommunicationAndProposeGroupCreation(ViewContactActivity.this, _ringId);
		}

		return res;
	}

}
