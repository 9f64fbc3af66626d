package com.welnonex.ui.components.pagers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welnonex.library.R;

import java.util.ArrayList;

/**
 * Custom View, able to show image in web view
 * 
 */
public class ImageViewPager extends ViewPager {

	/**
	 * All the items (list of paths to images)
	 */
	private ArrayList<String> _imagePath;

	/**
	 * Application context
	 */
	private Context _context;

	/**
	 * Web view component for showing the image
	 */
	WebView _webView;

	/**
	 * Gives the scroller state of the ring images/thumbnails						
	 */
	private boolean _isBarsShowing = true;
	private IOnRingThumbnailSetListener _onRingThumbnailSetListener;
	private IOnWebViewClickListener _onWebViewClickListener;

	/**
	 * Constructor. Initializes and configure the WebView
	 * 
	 * @param context
	 * 							 Application Context
	 * @param attrs
	 * 							 Attributes
	 */
	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Setting members
		_context = context;

		// Always true here, since no field initializer sets the WebView before the constructor
		// runs.
		if (_webView == null) {

			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only the WebView is kept and added to this pager; the inflated container is
			// otherwise dropped.
			View container = inflater.inflate(R.layout.image_viewer_item, null);
			_webView = (WebView) container.findViewById(R.id.image_view_item_web_view);
			_webView.getSettings().setAllowFileAccess(true);
			_webView.setHorizontalScrollBarEnabled(false);
			_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			_webView.getSettings().setBuiltInZoomControls(true);
			// The touch listener reports every touch-down and toggles the bars flag each time.
			_webView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (_onWebViewClickListener != null) {
							_isBarsShowing = !_isBarsShowing;
							_onWebViewClickListener.onClick();
						}
					}
					// Returning false leaves the event to the WebView, so zoom and scroll still
					// work.
					return false;
				}
			});

			WebSettings settings = _webView.getSettings();
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.addView(_webView);
		}

	}

	/**
	 * ViewPager measures the web view but lays out only its adapter's pages, and this pager has no
	 * adapter, so the web view is placed here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		_webView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + _webView.getMeasuredWidth(), getPaddingTop() + _webView.getMeasuredHeight());
	}

	/**
	 * Public method for setting the ImageViewPager content.
	 * 
	 * @param selectedImage
	 * 						 Current image index
	 * @param imagePath
	 * 						 Path to the list with images
	 * @param noOfPages
	 * 						 Total count of images
	 * 						 
	 */
	public void setPagerContent(int selectedImage, ArrayList<String> imagePath, int noOfPages) {
		// The list is held by reference, not copied, so later changes by the caller show through;
		// noOfPages is not used.
		_imagePath = imagePath;
		setImage(selectedImage);
	}

	/**
	 * Method used to build the HTML to insert the image to the WebView component
	 * 
	 * @param index
	 * 						 Current image index
	 */
	public void setImage(int index) {
		String fullPathToImage = "file://" + _imagePath.get(index);
		String html = "<html><head></head><body style=\"background:url('" + fullPathToImage + "');background-repeat:no-repeat;background-size:100%;width:100%;height:100%;\"> </body></html>";
		_webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

		// The listener only hears about images shown through setImage, not updateRingImage.
		if (_onRingThumbnailSetListener != null)
			_onRingThumbnailSetListener.onThumbnailSet(index);

	}

	/**
	 * Sets listener for RingThumbnailSet event
	 * 
	 * @param onRingThumbnailSetListener
	 * 							Listener for RingThumbnailSet event
	 */
	public void setOnRingThumbnailSetListener(IOnRingThumbnailSetListener onRingThumbnailSetListener) {
		_onRingThumbnailSetListener = onRingThumbnailSetListener;
	}

	/**
	 * Updates the ring image
	 * 
	 * @param index
	 * 							Index of the image, which has to be updated
	 * @param imagePath
	 * 							Path to the new image
	 */
	public void updateRingImage(int index, String imagePath) {
		// The index is ignored; this reloads the view with the given image whatever is currently
		// shown, and fires no thumbnail event.
		String fullPathToImage = "file://" + imagePath;
		String html = "<html><head></head><body style=\"background:url('" + fullPathToImage + "');background-repeat:no-repeat;background-size:100%;width:100%;height:100%;\"> </body></html>";
		_webView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");

	}

}
