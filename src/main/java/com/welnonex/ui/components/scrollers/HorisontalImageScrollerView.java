package com.welnonex.ui.components.scrollers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.ui.activities.settings.RingDetailsFragment;
import com.welnonex.utils.ViewUtil;

import java.util.ArrayList;

/**
 * Horizontal scroll view which contains images with headers
 * 
 */
public class HorisontalImageScrollerView extends LinearLayout {

	/**
	 * Application context
	 */
	private Context _context;

	/**
	 * Data which is to be shown in items of this Horizontal scroller
	 */
	private ArrayList<RingDetailsFragment.HorisontalScrollerImage> _listItemsData;

	/**
	 * This is container for the items that will be added to the horisontal scroll view
	 */
	private LinearLayout _imagesContainer;

	/**
	 * Listener for item click event
	 */
	private IOnListItemClickListener _onListItemClickListener;
	/**
	 * Listener for view created event
	 */
	private IOnViewCreatedListener _onViewCreatedkListener;

	/**
	 * Custom horizontal scroll view, which implements event for changing the scroll
	 */
	private WelnonexHorisontalScrollerView _horizontalScrollView;

	/**
	 * Constructor
	 */
	public HorisontalImageScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		_context = context;
		// The weight 3 only matters when the parent is a LinearLayout sharing space with siblings.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3);

		this.setLayoutParams(params);

	}

	/**
	 * @return
	 * 				Total number of data items
	 */
	private int getItemCount() {
		return _listItemsData != null ? _listItemsData.size() : 0;
	}

	/**
	 * Creates the Horizontal scroller view
	 */
	private void createView() {
		// Earlier content is removed so repeated setListContent calls rebuild rather than stack
		// views.
		if (getChildCount() > 0) {
			try {
				this.removeAllViews();
			} catch (Exception e) {
				Logger.e(e, "Error creating view");
			}
		}
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View container = inflater.inflate(R.layout.horisontal_scroller_layout, null, false);

		_imagesContainer = (LinearLayout) container.findViewById(R.id.horisontal_scroller_image_container);
		_horizontalScrollView = (WelnonexHorisontalScrollerView) container.findViewById(R.id.horisontal_scroller_scroll_view);
		final ImageView leftArrowImageView = (ImageView) container.findViewById(R.id.horisontal_scroller_left_arrow_image_view);
		final ImageView rightArrowImageView = (ImageView) container.findViewById(R.id.horisontal_scroller_right_arrow_image_view);

		/**
		 * Run just after the view is drawn, to show or hide the right arrow
		 */
		ViewUtil.whatToRunJustAfterViewIsDrawn(_horizontalScrollView, new Runnable() {
			@Override
			public void run() {

				// Uses the scroll view's last child (its content); the gap between its right edge
				// and the visible right edge is zero only when scrolled fully right.
				View view = _horizontalScrollView.getChildAt(_horizontalScrollView.getChildCount() - 1);
				int diff = (view.getRight() - (_horizontalScrollView.getWidth() + _horizontalScrollView.getScrollX()));

				if (diff == 0) {
					rightArrowImageView.setVisibility(View.GONE);
				} else {
					rightArrowImageView.setVisibility(View.VISIBLE);
				}

			}
		});

		// At scroll position 0 only the left arrow is hidden; the right arrow state is left as it
		// was.
		_horizontalScrollView.setOnScrollChangedListener(new IOnScrollChanged() {

			@Override
			public void onScrollChanged(int l) {
				if (l == 0) {
					leftArrowImageView.setVisibility(View.GONE);
				} else {
					leftArrowImageView.setVisibility(View.VISIBLE);
					View view = _horizontalScrollView.getChildAt(_horizontalScrollView.getChildCount() - 1);
					// Example: content right 900, width 600, scrollX 300 gives 0, so the right
					// arrow hides.
					int diff = (view.getRight() - (_horizontalScrollView.getWidth() + _horizontalScrollView.getScrollX()));

					if (diff == 0) {
						rightArrowImageView.setVisibility(View.GONE);
					} else {
						rightArrowImageView.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		_imagesContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 3));
		this.addView(container);

		// for each data item in _listItemsData
		for (int i = 0; i < getItemCount(); i++) {
			// Copied to a final local so each click listener keeps its own index.
			final int imageIndex = i;

			// create row
			View rowView = LayoutInflater.from(_context).inflate(R.layout.horisontal_scroller_item, null);

			// populate row widget from data item
			ImageView iconImageView = (ImageView) rowView.findViewById(R.id.horisontal_scroller_item_image_view);
			iconImageView.setImageBitmap(_listItemsData.get(i).getBitmap());
			TextView imageTextView = (TextView) rowView.findViewById(R.id.horisontal_scroller_item_header_text_view);
			// Labels are 1-based, so the first item reads "page 1" with the page string.
			imageTextView.setText(_context.getString(R.string.page) + " " + (i + 1));

			// attach a click event listener to the row
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (_onListItemClickListener != null)
						_onListItemClickListener.onClick(imageIndex);

				}
			});
			// add the row to the images container
			_imagesContainer.addView(rowView);

			// Fires once per added item, not once after the whole list, and never for an empty
			// list.
			if (_onViewCreatedkListener != null)
				_onViewCreatedkListener.onCreated();
		}

	}

	/**
	 * Sets listener for onListItem event
	 * 
	 * @param onListItemClickListener
	 * 						Listener for onListItem event
	 */
	public void setOnListItemClickListener(IOnListItemClickListener onListItemClickListener) {
		_onListItemClickListener = onListItemClickListener;
	}

	/**
	 * Sets listener for ViewCreated event
	 * @param onViewCreatedkListener
	 * 						Listener for ViewCreated event
	 */
	public void setOnViewCreatedkListener(IOnViewCreatedListener onViewCreatedkListener) {
		_onViewCreatedkListener = onViewCreatedkListener;
	}

	/**
	 * Setter for ItemsContainerWidth; has no effect
	 */
	public void setItemsContainerWidth(int width) {

	}

	/**
	 * @see RingDetailsFragment
	 */
	public void setListContent(ArrayList<RingDetailsFragment.HorisontalScrollerImage> listItems) {
		// Passing null or an empty list still builds the frame with no items.
		_listItemsData = listItems;
		createView();
	}

	/**
	 * Used to update just visible item, without recreating the whole view
	 * @param imageIndex
	 * 							Image index, to be updated
	 */
	public void refreshImageScrollerView(int imageIndex) {

		try {
			// A bad index or a call before setListContent throws, and the exception is logged and
			// ignored.
			View rowView = _imagesContainer.getChildAt(imageIndex);
			ImageView iconImageView = (ImageView) rowView.findViewById(R.id.horisontal_scroller_item_image_view);
			iconImageView.setImageBitmap(_listItemsData.get(imageIndex).getBitmap());
			rowView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Logger.e(e, "Error refreshing image scroller view");
		}
	}
}
