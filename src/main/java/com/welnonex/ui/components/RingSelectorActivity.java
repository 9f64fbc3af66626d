package com.welnonex.ui.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonex.communication.pojos.LOR;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.ring.LorUpdateListener;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ListViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screen for picking contacts from one of the user's other rings: it lists the live rings except
 * the one given in "ring_id_extra_key", opens RingContactsSelectorActivity on the picked ring and
 * passes that selector's RESULT_OK data back as its own result (the picked contacts and the ring
 * they came from).
 */
public class RingSelectorActivity extends BaseSherlockActivity {

	/**
	 * Matched in onActivityResult to recognise the contacts selector's answer.
	 */
	private static final int SELECT_CONTACTS_FROM_RING = 1;

	private int _excludedRingId;
	private String _ringPrompt;
	private String _contactPrompt;
	private String _contactButtonLabel;
	private Serializable _selectableChecker;
	private RingContactsSelectorCustomizer _customizer;
	private List<RingMetadata> _rings = new ArrayList<RingMetadata>();
	private RingsAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or it does not apply to
		// the inflated views.
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);

		connectToService();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt gives 0 when the key is absent, so then only a ring with id 0 is left out.
			_excludedRingId = bundle.getInt("ring_id_extra_key");
			_ringPrompt = bundle.getString("ring_selector_prompt_key");
			_contactPrompt = bundle.getString("contact_selector_prompt_key");
			_contactButtonLabel = bundle.getString("contact_selector_button_key");
			// Never read here. It is only passed on to RingContactsSelectorActivity.
			_selectableChecker = bundle.getSerializable("selectable_checker");
			_customizer = (RingContactsSelectorCustomizer) bundle.getSerializable("selector_customizer");
		}

		setContentView(R.layout.ring_selector_layout);
		if (_ringPrompt != null) {
			getSupportActionBar().setTitle(_ringPrompt);
		}

		ListView listView = (ListView) findViewById(R.id.ring_selector_list_view);
		// Shown both before the rings arrive and when no other live ring exists.
		ListViewUtils.setEmptyView(listView, getString(R.string.ring_selector_no_other_rings));
		_adapter = new RingsAdapter();
		listView.setAdapter(_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes _rings, the same list the adapter draws from.
				selectContactsFromRing(_rings.get(position).id);
			}
		});
	}

	@Override
	protected void onServiceReady() {
		// The list is replaced on the main thread, where the adapter reads it.
		getWelnonexService().getLor(new LorUpdateListener() {
			@Override
			public void onLorChanged(final LOR lor) {
				// A null LOR leaves the current list as it is.
				if (lor == null) {
					Logger.log(Logger.LogLevel.DEBUG, "RingSelectorActivity: got null lor");
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setRings(lor.ringsMetadata);
					}
				});
			}
		});

		super.onServiceReady();
	}

	/**
	 * Keeps the live rings other than the excluded one, sorted by the name shown, as the ring list
	 * does.
	 */
	private void setRings(RingMetadata[] ringsMetadata) {
		// Each call builds a new list and swaps it in whole, instead of editing the one the
		// adapter reads.
		List<RingMetadata> rings = new ArrayList<RingMetadata>();
		if (ringsMetadata != null) {
			for (RingMetadata ring : ringsMetadata) {
				if (ring != null && ring.id != _excludedRingId
						&& RingMetadata.RingStatus.getStatus(ring.status) == RingMetadata.RingStatus.ALIVE) {
					rings.add(ring);
				}
			}
		}

		Collections.sort(rings, new Comparator<RingMetadata>() {
			@Override
			public int compare(RingMetadata entry1, RingMetadata entry2) {
				// Case is ignored, so "alpha" sorts before "Beta". A ring with no name sorts as
				// "", ahead of all others.
				return getRingName(entry1).compareToIgnoreCase(getRingName(entry2));
			}
		});

		_rings = rings;
		_adapter.notifyDataSetChanged();
	}

	/**
	 * The private title, or the shared title when there is none, or an empty string.
	 */
	private static String getRingName(RingMetadata ring) {
		String name = ring.privatetitle;
		// An empty private title counts as none.
		if (name == null || name.equals("")) {
			name = ring.title;
		}
		return name == null ? "" : name;
	}

	private void selectContactsFromRing(int ringId) {
		Intent intent = new Intent(this, RingContactsSelectorActivity.class);
		intent.putExtra("ring_id_extra_key", ringId);
		// Null values are put as they are, so the selector reads null for them too.
		intent.putExtra("selectable_checker", _selectableChecker);
		intent.putExtra("contact_selector_prompt_key", _contactPrompt);
		intent.putExtra("contact_selector_button_key", _contactButtonLabel);
		// Without a customizer the key is left out of the intent altogether.
		if (_customizer != null) {
			intent.putExtra("selector_customizer", _customizer);
		}
		startActivityForResult(intent, SELECT_CONTACTS_FROM_RING);
	}

	/**
	 * The selector's RESULT_OK data (picked contacts and their ring) becomes this screen's result.
	 * Otherwise the ring list stays open for another pick, except with a customizer, which ends
	 * the flow itself when it finishes the selector.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_CONTACTS_FROM_RING) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			} else if (_customizer != null) {
				// Any other answer closes this screen as well when a customizer is set.
				finish();
			}
		}
	}

	/**
	 * Rows of the ring list, in the ring row layout of the list of rings.
	 */
	private class RingsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return _rings.size();
		}

		@Override
		public Object getItem(int position) {
			return _rings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return _rings.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.lor_item, parent, false);
			}

			RingMetadata ring = _rings.get(position);

			// The first row has no separator, as in the list of rings.
			convertView.findViewById(R.id.normal_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);

			String title = getRingName(ring);
			// The shared title is shown under a private one when it differs and the ring is not
			// private.
			String subTitle = null;
			// Example: private title "Mom" and shared title "Family" show "Mom" with "Family"
			// below it. With equal titles, or on a private ring, only the title shows.
			if (ring.privatetitle != null && !ring.privatetitle.equals("") && ring.title != null
					&& !ring.title.equals(ring.privatetitle)
					&& RingMetadata.RingSharingStatus.getSharingStatus(ring.sharingstatus) != RingMetadata.RingSharingStatus.PRIVATE_RING) {
				subTitle = ring.title;
			}

			((TextView) convertView.findViewById(R.id.lor_item_ring_title)).setText(title);
			TextView subTitleTextView = (TextView) convertView.findViewById(R.id.lor_item_ring_sub_title);
			if (subTitle != null && !subTitle.equals("")) {
				subTitleTextView.setText(subTitle);
				subTitleTextView.setVisibility(View.VISIBLE);
			} else {
				// Hidden explicitly, because a recycled row may have shown a subtitle.
				subTitleTextView.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
}
