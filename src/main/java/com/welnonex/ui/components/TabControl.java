/*
 * Lays out a horizontally scrolling row of Tab views from an array of titles, tracks the selected
 * one and forwards clicks to an optional listener. createTabs builds the tabs, marks the last one,
 * selects the first and widens the titles to fill the display, and that widening runs again on
 * configuration changes. Natural tab and text widths are measured once per set of titles and
 * cached in two arrays, which reuseTabControl clears.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welnonex.library.R;
import com.welnonex.utils.DeviceUtils;

import java.util.ArrayList;

public class TabControl extends HorizontalScrollView {

	public interface OnTabSelectedListener{
		void onTabSelected(int tabPosition);
	}
	
	private ArrayList<Tab> _tabs = null;
	private int[] _requiredTabsTextWidths = null;
	private int[] _requiredTabsWidths = null;
	private LinearLayout _tabsContainer;
	private Context _context;
	private int _selectedTab = 0;
	private OnTabSelectedListener _listener;
	
	public TabControl(Context context, AttributeSet attrs) {
		super(context,attrs);
		_context = context;
		
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tab_control_layout, this, true);
		_tabsContainer = (LinearLayout) findViewById(R.id.tab_container);
		
		setHorizontalScrollBarEnabled(false);
		
	}
	
	/**
	 * Expects at least one title, since the last tab is looked up at index size - 1.
	 */
	public void createTabs(String[] tabsTitle){
		
		if(_tabs != null){
			reuseTabControl();
		}
	
		setVisibility(View.VISIBLE);
		_tabs = new ArrayList<Tab>();
		int i = 0;
		
		for (String title : tabsTitle) {
			Tab t = new Tab(this,_context, title,i++);
			_tabs.add(t);
			_tabsContainer.addView(t);
		}
		
		_tabs.get(_tabs.size() - 1).setLast(true);
		
		setSelectedTab(0);
		
		//stretching the tabs to fill the display width
		matchTabsSize();
		
	}

	/**
	 * Resetting _selectedTab to 0 keeps setSelectedTab(0) from indexing the new list with a
	 * position from the old one.
	 */
	private void reuseTabControl() {
		
		_tabsContainer.removeAllViews();
		_requiredTabsTextWidths = null;
		_requiredTabsWidths = null;
		_selectedTab = 0;		
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		
		if(_tabs != null) {
			matchTabsSize();
		}
	}
	
	/**
	 * Widths are measured on the first call and then kept, so a later matchTabsSize, such as after
	 * a configuration change, starts from the widths measured before any setTextWidth rather than
	 * from the stretched ones.
	 */
	private int[] getTabsTextWidth(){
		if(_requiredTabsTextWidths == null){
			_requiredTabsTextWidths = new int[_tabs.size()];
			
			int i = 0;
			for (Tab t : _tabs) {
				_requiredTabsTextWidths[i++] = t.getTextWidth();
			}
		}
		return _requiredTabsTextWidths;
	}
	
	private int[] getTabsWidth(){
		if(_requiredTabsWidths == null){
			_requiredTabsWidths = new int[_tabs.size()];
			
			int i = 0;
			for (Tab t : _tabs) {
				_requiredTabsWidths[i++] = t.getTabWidth();
			}
		}
		return _requiredTabsWidths;
	}

	private void matchTabsSize() {
		
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		
		//getting current tab control width 
		int[] tabsWidth = getTabsWidth();
		int totalWidthOfTabs = 0;
		for (int i : tabsWidth) {
			totalWidthOfTabs += i;
		}
		
		//available display width
		int currentDisplayWidth = DeviceUtils.getCurrentDisplayWidth();
		// When the tabs already fill or exceed the display, extraWidth is zero or negative and
		// nothing is resized, so the row scrolls instead.
		int extraWidth = currentDisplayWidth - totalWidthOfTabs;
		
		//the tabs don't fill the display width
		if(extraWidth > 0){
			int[] tabsTextWidths = getTabsTextWidth();
			int eachTabTextMaxWidth = 0;
			int totalTextWidth = 0;
			for (int i : tabsTextWidths) {
				eachTabTextMaxWidth = Math.max(eachTabTextMaxWidth, i);
				totalTextWidth += i;
			}
			
			//average text width when the extra width is spread over all tabs
			int maximaumPossibleAvgTextSize = (extraWidth + totalTextWidth) / _tabs.size();
			
			//all tabs average text size is bigger than the longest text 
			if(eachTabTextMaxWidth <= maximaumPossibleAvgTextSize){
				
				// Integer division leaves a remainder. With display 1001, tabs 200+300 and texts
				// 100+150, extra is 501 and the average is 751/2 = 375, leaving spare 1, so the
				// first title gets 375 and the last gets 376.
				int spareItems = extraWidth + totalTextWidth - maximaumPossibleAvgTextSize * _tabs.size();
				for (int i = 0; i < _tabs.size() - 1; i++) {
					_tabs.get(i).setTextWidth(maximaumPossibleAvgTextSize);
				}
				
				//last tab get the spare items
				_tabs.get(_tabs.size() - 1).setTextWidth(maximaumPossibleAvgTextSize + spareItems);
				
			}else{
				//each tab gets the same extra width
				int addToEachTab = extraWidth / _tabs.size();
				// With extra 101 and texts 100 and 700, the average is 450, which is below 700.
				// Each title then gets 50 more and the last also gets the spare 1, giving 150 and
				// 751, so the longest title is never narrowed.
				int spareItems = extraWidth  - addToEachTab * _tabs.size();
				
				for (int i = 0; i < _tabs.size() - 1; i++) {
					_tabs.get(i).setTextWidth(_requiredTabsTextWidths[i] + addToEachTab);
				}
				
				//last tab get the spare items
				_tabs.get(_tabs.size() - 1).setTextWidth(_requiredTabsTextWidths[_tabs.size() - 1] + addToEachTab + spareItems);
			}
		}
		
	}
	
	public void tabClicked(int clickedTabPosition){
		setSelectedTab(clickedTabPosition);
		if(_listener != null){
			_listener.onTabSelected(clickedTabPosition);
		}
	}
	
	/**
	 * The old tab is cleared only when the position changes. The new one is always marked, so
	 * reselecting the current tab just marks it again.
	 */
	public void setSelectedTab(int newSelectedTabPosition){
		
		if(newSelectedTabPosition != _selectedTab){
			_tabs.get(_selectedTab).setSelected(false);
			_selectedTab = newSelectedTabPosition;
		}
			
		_tabs.get(newSelectedTabPosition).setSelected(true);
	}
	
	/**
	 * This passes the tab's left edge as the horizontal scroll position, while the vertical
	 * position is always 0.
	 */
	public void ensureVisible(int tabPosition){
		
		scrollTo(_tabs.get(tabPosition).getTabLeftCorner(), 0);
	}
	
	public void setOnTabSelectedListener(OnTabSelectedListener listener){
		_listener = listener;
	}

}
