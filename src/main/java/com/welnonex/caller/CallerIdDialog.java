/*
 * Shows caller information as a transparent, non-touchable system alert overlay anchored to the
 * top of the screen. The caller sets the public fields (_phone, title, secondaryTitles, callerY,
 * callerHeight) before calling show(). show() fills the layout and splits the screen into three
 * weighted bands. After the first draw it hides rows that do not fit. dismiss() disables any later
 * show(), and the static isUp flag tracks whether some instance was built and not yet stopped or
 * dismissed.
 */
package com.welnonex.caller;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnonex.library.R;
import com.welnonex.utils.ViewUtil;

import java.util.HashMap;
import java.util.Iterator;

public class CallerIdDialog extends Dialog {
	/**
	 * Weight of the middle band, out of a total of 100 that the three bands share; the bottom band
	 * gets what is left after callerY and this.
	 */
	public int callerHeight;
	/**
	 * Weight of the empty band above the content, e.g. callerY=20 and callerHeight=30 give bands
	 * of 20, 30 and 50.
	 */
	public int callerY;
	public String title;
	/**
	 * Each key is shown as a ring-name line and its value as the context line above it; only the
	 * first three entries in the map's own iteration order are used.
	 */
	public HashMap<String, String> secondaryTitles;
	/**
	 * Cleared by dismiss(), after which show() only sets _isShowing and never displays the dialog
	 * again.
	 */
	private boolean shouldShow = true;
	public String _phone = "";
	VideoView videoView = null;
	
	/**
	 * Titles longer than this many characters get the smaller text size, e.g. a 13-character title
	 * uses 30 and a 12-character one uses 39.
	 */
	private static final int SHORT_NAMES_DIGITS_COUNT = 12;
	private static final float SHORT_NAMES_TEXT_SIZE = 39;
	private static final float LONG_NAMES_TEXT_SIZE = 30;

	public boolean _callWasAnswered = false;
	public boolean _isShowing = false;
	
	public int _recentRecId;
	public String _recentNumber;
	public String _recentFirstLine;
	public String _recentSecondLine;
	/**
	 * Static, so it is shared by every instance: the constructor sets it, and onStop and dismiss
	 * clear it.
	 */
	public static boolean isUp = false;
	String _contactsName = "";

	public CallerIdDialog(Context context) {
		super(context);
		isUp = true;		
	}
	
	protected void onStop () {
		isUp = false;
	}

	@Override
	public void show() {
		_isShowing = true;
		
		// When this is false nothing below runs, including super.show(), so a dismissed dialog
		// stays hidden.
		if (shouldShow) {

			// The no-title feature must be requested before setContentView, otherwise the platform
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.incall_layout);
			Window window = getWindow();
			// A system alert window can draw above other apps' screens, such as the call screen,
			// which requires the overlay permission.
			window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			// Touches pass through to the windows underneath, so the overlay never blocks the call
			// controls.
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setFormat(PixelFormat.TRANSLUCENT); 

			//remove dim from behind the popup
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			window.setGravity(Gravity.TOP);

			// _phone starts as an empty string, so the number view is filled unless a caller
			// explicitly sets null.
			if (_phone != null) {
				TextView numTitle = (TextView) findViewById(R.id.caller_number);
				numTitle.setText(_phone);
			}

			if (title != null) {
				TextView textTitle = (TextView) findViewById(R.id.caller_main_title);
				if(title.length() > SHORT_NAMES_DIGITS_COUNT){
					textTitle.setTextSize(LONG_NAMES_TEXT_SIZE);
				}
				else{
					textTitle.setTextSize(SHORT_NAMES_TEXT_SIZE);					
				}
				textTitle.setText(title);

			}

			String rankValue1 = null, rankValue2 = null, rankValue3 = null;
			String seconderyTextValue1 = null, seconderyTextValue2 = null, seconderyTextValue3 = null;

			if (secondaryTitles != null) {
				Iterator<String> it = secondaryTitles.keySet().iterator();
				// Each case advances the iterator exactly once, and hasNext stops the loop early,
				// so a map with one entry fills only the first pair and leaves the others null.
				for (int i = 0; it.hasNext() && i<3;i++) {
					
					switch(i){
					case 0:
						seconderyTextValue1 = it.next();
						rankValue1 = secondaryTitles.get(seconderyTextValue1);
						break;
					case 1:
						seconderyTextValue2 = it.next();
						rankValue2 = secondaryTitles.get(seconderyTextValue2);
						break;
					case 2:
						seconderyTextValue3 = it.next();
						rankValue3 = secondaryTitles.get(seconderyTextValue3);
						break;
					}
				}
			}
			// Every pair whose text is missing is set to GONE rather than left empty, so it takes
			// no vertical space.
			if (rankValue1 != null) {
				TextView extraDataText = (TextView) findViewById(R.id.caller_context_1);
				extraDataText.setText(rankValue1);
			}
			else{
				findViewById(R.id.caller_context_1).setVisibility(View.GONE);
			}
			if (seconderyTextValue1 != null) {
				TextView extraDataText = (TextView) findViewById(R.id.caller_ringname_1);
				extraDataText.setText(seconderyTextValue1);
			}
			else{
				findViewById(R.id.caller_ringname_1).setVisibility(View.GONE);				
			}
			if (rankValue2 != null ) {
				TextView extraDataText = (TextView) findViewById(R.id.caller_context_2);
				extraDataText.setText(rankValue2);
			}
			else{
				findViewById(R.id.caller_context_2).setVisibility(View.GONE);				
			}	
			if(seconderyTextValue2 != null){
				TextView extraDataText = (TextView) findViewById(R.id.caller_ringname_2);
				extraDataText.setText(seconderyTextValue2);
			}
			else{
				findViewById(R.id.caller_ringname_2).setVisibility(View.GONE);
			}
			
			if (rankValue3 != null) {
				TextView extraDataText = (TextView) findViewById(R.id.caller_context_3);
				extraDataText.setText(rankValue3);
			}
			else{
			  	findViewById(R.id.caller_context_3).setVisibility(View.GONE);
			}
			
			if (seconderyTextValue3 != null) {
				TextView extraDataText = (TextView) findViewById(R.id.caller_ringname_3);
				extraDataText.setText(seconderyTextValue3);
			}
			else{
				findViewById(R.id.caller_ringname_3).setVisibility(View.GONE);
			}
			
			// The layout heights are 0 and the weights do the sizing, e.g. callerY=10 and
			// callerHeight=40 give the bottom band a weight of 100-(10+40)=50.
			findViewById(R.id.caller_id_top).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, callerY));
			findViewById(R.id.caller_id_center).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, callerHeight));
			findViewById(R.id.caller_id_bottom).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 100-(callerY+callerHeight) ));
			final LinearLayout container = (LinearLayout) findViewById(R.id.caller_content_container);
			
			if(container != null){
				// The heights and bottoms read below are only valid after layout, so this check
				// runs once the container has been drawn.
				ViewUtil.whatToRunJustAfterViewIsDrawn(container, new Runnable() { 
					public void run() { 

					    // Layout was not yet known when show() set the texts, so overflow can only
					    // be detected here.
					    int totalHeight = container.getHeight();
					    int containerHeight = totalHeight;
					    
					    int first_text_height = container.findViewById(R.id.caller_context_1).getHeight();
					    int second_text_height = container.findViewById(R.id.caller_ringname_1).getHeight();
					    
					    //if we can't even display the numbers, don't show. 
					    int atLeast = second_text_height;
					    
					    // Scans from the last child upward. Any child shorter than the first
					    // ring-name line (atLeast) is hidden, and so is any child that reaches the
					    // container's bottom or has zero height. Hiding a ring name also hides its
					    // paired context line.
					    for (int i = container.getChildCount() - 1; i >= 0; i--) {	       
					    	try{
					    		View child = container.getChildAt(i);
							      
							      //if we can't even display the numbers, don't show. 
							      if(atLeast > 0 && child.getHeight() < atLeast){
							    	  // Skips the overflow check for this child, since it is
							    	  // already hidden.
							    	  child.setVisibility(View.GONE);
							    	  
							    	  
							    	  //remove also the text above
							    	  if(child.getId() == R.id.caller_ringname_1){
							    		  container.findViewById(R.id.caller_context_1).setVisibility(View.GONE);
							    	  }
							    	  else if(child.getId() == R.id.caller_ringname_2){
							    		  container.findViewById(R.id.caller_context_2).setVisibility(View.GONE);
							    	  }
							    	  else if(child.getId() == R.id.caller_ringname_3){
							    		  container.findViewById(R.id.caller_context_3).setVisibility(View.GONE);
							    	  }
							    	  continue;
							      }
							      // A child whose bottom reaches the container height would be
							      // clipped, and a zero height means it was never laid out.
							      if(child.getBottom() >= containerHeight || child.getHeight() == 0){ //handle textviews being not yet shown
							    	  child.setVisibility(View.GONE);
							    	  
							    	  
							    	  //remove also the text above
							    	  if(child.getId() == R.id.caller_ringname_1){
							    		  container.findViewById(R.id.caller_context_1).setVisibility(View.GONE);
							    	  }
							    	  else if(child.getId() == R.id.caller_ringname_2){
							    		  container.findViewById(R.id.caller_context_2).setVisibility(View.GONE);
							    	  }
							    	  else if(child.getId() == R.id.caller_ringname_3){
							    		  container.findViewById(R.id.caller_context_3).setVisibility(View.GONE);
							    	  }

							      }
					    	}
					    	catch(Exception e){}
					    } 				
				    
				}});
			}

			// Called only after the window and views are configured, so the dialog first appears
			// in its final form.
			super.show();		
		}
	}
	
	/**
	 * Clears shouldShow before closing, so a later show() on this instance does nothing.
	 */
	@Override
	public void dismiss() {
		_isShowing = false;
		shouldShow = false;
		isUp = false;
		
		super.dismiss();
	}
}
