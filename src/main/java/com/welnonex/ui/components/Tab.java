/*
 * Builds one tab from an inflated layout with a title, a selection indicator and a separator, and
 * reports clicks to its owning TabControl. TabControl toggles the separator and indicator through
 * setLast and setSelected, and reads the measuring methods before it calls setTextWidth to stretch
 * the titles.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.library.R;

public class Tab extends LinearLayout {

	private View view;
	private TextView _text;
	private Context _context;
	private ImageView _seperatorImage;
	private int _position;
	private View _tabIndicator;
	private TabControl _tabControl;
	
	public Tab(TabControl tabControl, Context context, String header, final int position){
		super(context,null);
		
		_tabControl = tabControl;
		_context = context;
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.tab_horizontal_item, this, true);
		_tabIndicator = view.findViewById(R.id.tab_indocator_view);
		_text = (TextView) view.findViewById(R.id.tab_title);
		_seperatorImage = (ImageView) view.findViewById(R.id.seperator_image);
		setPosition(position);
		setTabLabel(header);
		
		// The listener sends the position passed to this constructor, so a later setPosition does
		// not change what tabClicked receives.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_tabControl.tabClicked(position);
			}
		});
	}
	
	public int getTabLeftCorner(){
		view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return view.getLeft(); 
	}

	public int getPosition() {
		return _position;
	}
	
	public void setPosition(int position) {
		_position = position;
	}
	
	private View getTabIndicator(){
		return _tabIndicator;
	}
	
	private ImageView getSeperator(){
		return _seperatorImage;
	}
	
	public void setLast(boolean isLast){
		
		if(isLast){
			getSeperator().setVisibility(View.GONE);
		}else{
			getSeperator().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * INVISIBLE, unlike GONE, keeps the indicator's space, so the tab's size does not change as
	 * selection moves.
	 */
	@Override
	public void setSelected(boolean selected){
		
		if(selected){
			getTabIndicator().setVisibility(View.VISIBLE);
		}else{
			getTabIndicator().setVisibility(View.INVISIBLE);
		}
	}
	
	public void setTabLabel(String header){
		_text.setText(header);
		_text.setTextSize(16f);
	}
	
	/**
	 * Measuring without constraints gives the title's natural width, which TabControl caches
	 * before any stretching.
	 */
	public int getTextWidth(){
		//version when wrapping the content
		_text.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return _text.getMeasuredWidth();
	}
	
	public int getTabWidth(){
		
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return getMeasuredWidth();
	}
	
	/**
	 * Only the title's width changes. The cast requires the title's parent in the inflated layout
	 * to be a LinearLayout.
	 */
	public void setTextWidth(int width){
		LinearLayout.LayoutParams params = (LayoutParams) _text.getLayoutParams();
		params.width = width;
		_text.setLayoutParams(params);
	}
}
