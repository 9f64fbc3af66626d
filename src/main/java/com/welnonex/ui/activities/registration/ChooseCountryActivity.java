/*
 * Shows a scrollable country list and returns the picked country's name, ITU code and index to the
 * calling activity. Two string-array resources are read in parallel, index for index: full names
 * and ITU codes. Names of exactly one character act as alphabet headers. They are drawn as titles
 * and cannot be picked. Scrolling drives the letter popup inherited from LetterPopupBaseActivity,
 * and the index passed in as "selected_country" marks and scrolls to the current choice.
 */
package com.welnonex.ui.activities.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.ui.infrastructure.LetterPopupBaseActivity;

public class ChooseCountryActivity extends LetterPopupBaseActivity {

	/**
	 * Result extra keys read by the caller; the index itself goes back under "selected_country",
	 * the same key it arrived under.
	 */
	public static final String SELECTED_COUNTRY_EXTRA = "selected_country_extra";
	public static final String SELECTED_ITUCODE_EXTRA = "selected_itucode_extra";
	
	/**
	 * Parallel to _countryItucode: position i in both arrays describes the same list row, so the
	 * arrays must stay aligned.
	 */
	String[] _countryNames;
	String[] _countryItucode;
	/**
	 * Index of the currently chosen row; it stays 0 when the intent carries no extras.
	 */
	private int _selectedCountry;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the layout is set, as part of the base activity's setup.
		connectToService();

		setContentView(R.layout.choose_country_layout);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		    _selectedCountry = extras.getInt("selected_country");
		}
		 
		_countryNames = getResources().getStringArray(R.array.country_fullname);
		_countryItucode	=  getResources().getStringArray(R.array.country_itucode);
		
	
		ListView chooseCountryListView = (ListView) findViewById(R.id.choose_country_list_view);
		
		chooseCountryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				try{
					if (mReady) {
						char l = _countryNames[firstVisibleItem].charAt(0);
				        // The popup is made visible only when it is hidden and the letter changed.
				        // Otherwise it only has its text updated and its timer extended.
				        if (!_letterDialogShowing && l != _prevLetter) {
				            // Nothing showing yet, show the popup with the new letter
				            _letterDialogShowing = true;
				            _listPositionContainer.setVisibility(View.VISIBLE);
				        }
				    	_letterPopupTextView.setText(Character.valueOf(l).toString().toUpperCase());
				        _letterPopupHandler.removeCallbacks(_letterPopupRemoveWindow);
				        _letterPopupHandler.postDelayed(_letterPopupRemoveWindow, 1000 /*letterPopupShowTime*/);
				        _prevLetter = l;
					}
			    } catch (Exception e) {
					// Any exception from the block above is logged and swallowed, so scrolling
					// continues.
					Logger.e(e, "Error when scrolling countries");
				}	
			}
		});	
		
		chooseCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int countryId, long id) {
				// Send back country result
				if (_countryNames[countryId].length()> 1){
					Intent resultIntent = new Intent();
					
					resultIntent.putExtra(SELECTED_COUNTRY_EXTRA, _countryNames[countryId]);
					resultIntent.putExtra(SELECTED_ITUCODE_EXTRA, _countryItucode[countryId]);
					resultIntent.putExtra("selected_country",countryId);
					
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}		 
			}
		});
		
		if (_countryNames != null){
			// Set adapter
			ChooseCountryAdapter chooseCountryAdapter = new ChooseCountryAdapter();				
			chooseCountryListView.setAdapter(chooseCountryAdapter);
			// Index 0 is also the default when no extra was given, so the list is only scrolled
			// for a positive index.
			if (_selectedCountry >0){
				chooseCountryListView.setSelection(_selectedCountry);
			}

		}
			
		
	}
	/**
	 * Adapter over the name array; a row's position is its array index, and getItemId returns that
	 * same position.
	 */
	public class ChooseCountryAdapter extends BaseAdapter {



		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return (_countryNames != null) ? _countryNames.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Both branches inflate the same layout and holder, so a view recycled from a header can
		 * serve a country row and the reverse. For this reason, each branch resets the divider,
		 * padding, text style and check sign.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			
			// One-character entries are section headers. They show only the letter, use title
			// style and padding, and draw an orange divider without a check sign.
			if (_countryNames[position].length()==1){
						
				CountryViewHolder holder;
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.choose_country_item, null);
			
					holder = new CountryViewHolder();
					holder.checkedSignImageView = (ImageView) view.findViewById(R.id.choose_country_list_item_selected_country_sign_image_view);
					holder.itemTextView = (TextView) view.findViewById(R.id.choose_country_list_item_country_name_text_view);
					holder.textContainerLinearLayout = (LinearLayout) view.findViewById(R.id.choose_country_list_item_country_name_text_view_container);
					holder.dividerView = view.findViewById(R.id.choose_country_list_item_divider_view);
					view.setTag(holder);
				} else {
					holder = (CountryViewHolder) view.getTag();
				}
				holder.dividerView.setVisibility(View.VISIBLE);
				
					
				
				// Set text
				String txt = _countryNames[position];
				holder.itemTextView.setTextAppearance(getApplicationContext(), R.style.list_item_title_text_style);
				holder.itemTextView.setText(txt);
				// Padding
				
				int pd = (int) getResources().getDimension(R.dimen.choose_country_item_title_padding);			
				holder.textContainerLinearLayout.setPadding(pd, pd, pd, pd);
				// Background & Divider
				
				holder.dividerView.setBackgroundResource(R.drawable.orange_line);
				
				// Check sign
				holder.checkedSignImageView.setVisibility(View.GONE);					
			}
			else{
				CountryViewHolder holder;
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.choose_country_item, null);

					holder = new CountryViewHolder();
					holder.checkedSignImageView = (ImageView) view.findViewById(R.id.choose_country_list_item_selected_country_sign_image_view);
					holder.itemTextView = (TextView) view.findViewById(R.id.choose_country_list_item_country_name_text_view);
					holder.textContainerLinearLayout = (LinearLayout) view.findViewById(R.id.choose_country_list_item_country_name_text_view_container);
					holder.dividerView = view.findViewById(R.id.choose_country_list_item_divider_view);
					view.setTag(holder);
				} else {
					holder = (CountryViewHolder) view.getTag();
				}



				// Set text
				String txt = _countryNames[position];
				String code = _countryItucode[position];				 
				if (txt != null) {									
					// Country rows show the name followed by its ITU code, separated by a space.
					holder.itemTextView.setText(txt+" "+code);					
				}

				holder.itemTextView.setTextAppearance(getApplicationContext(), R.style.list_item_text_style);	

				// Padding
				int pd = (int) getResources().getDimension(R.dimen.choose_country_item_text_padding);			

				holder.textContainerLinearLayout.setPadding(pd, pd, pd, pd);


				// Background & Divider
				if (_countryNames.length > position+1 && _countryNames[position+1].length()==1){
					holder.dividerView.setVisibility(View.GONE);
				}
				else{
					holder.dividerView.setBackgroundColor(Color.parseColor("#FFCFCFCF"));
					holder.dividerView.setVisibility(View.VISIBLE);
				}					


				// Only the row whose index equals _selectedCountry shows the check sign.
				if (position == _selectedCountry) {	
					holder.checkedSignImageView.setVisibility(View.VISIBLE);	
				} else {								
					holder.checkedSignImageView.setVisibility(View.GONE);										
				}
			}





			return view;			
		}				
	}

	/**
	 * Caches the row's child views in the view tag, so recycled rows skip the findViewById calls.
	 */
	private static class CountryViewHolder {
		ImageView checkedSignImageView;
		TextView itemTextView;
		LinearLayout textContainerLinearLayout;
		View dividerView;
	}
}
