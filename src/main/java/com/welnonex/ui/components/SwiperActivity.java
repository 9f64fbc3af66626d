/*
 * Opens full screen from the drawable ids that start puts in the intent and shows one image page
 * per id. onCreate reads the ids into _drawableResIds, and ImagesAdapter uses that array both for
 * the page count and to fill each page. DotsPageIndicator takes the pager's one page change
 * listener, keeps its own copy of the current page and redraws the dots on each change. It reads
 * the page count from the pager's adapter when it draws, so it needs the pager and adapter set
 * first.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnonex.library.R;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * Shows a series of images full screen, one per page, swiped sideways, with dots below telling
 * which page is shown. Used for the intro of the contact box variant. Back closes it.
 */
public class SwiperActivity extends BaseSherlockActivity {

	private static final String DRAWABLES_KEY = "swiper_drawables_key";

	/**
	 * The empty default keeps getCount at 0 when the extra is missing, so the pager shows no pages
	 * and the indicator draws no dots.
	 */
	private int[] _drawableResIds = new int[0];

	/**
	 * Opens the swiper on the given drawables, in that order.
	 */
	public static void start(Context context, int[] drawableResIds) {
		Intent intent = new Intent(context, SwiperActivity.class);
		intent.putExtra(DRAWABLES_KEY, drawableResIds);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these calls come before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		hideActionBar();

		setContentView(R.layout.swiper_layout);

		Bundle extras = getIntent().getExtras();
		// Both the bundle and the array are checked so _drawableResIds never becomes null.
		if (extras != null && extras.getIntArray(DRAWABLES_KEY) != null) {
			_drawableResIds = extras.getIntArray(DRAWABLES_KEY);
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.swiper_view_pager);
		viewPager.setAdapter(new ImagesAdapter());

		DotsPageIndicator indicator = new DotsPageIndicator(this);
		((FrameLayout) findViewById(R.id.swiper_indicator_container)).addView(indicator,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// The indicator becomes the pager's page change listener here; a listener set directly on
		// the pager afterwards would replace it and the dots would stop following.
		indicator.setViewPager(viewPager, 0);
	}

	/**
	 * One ImageView per drawable, made when the pager needs the page.
	 */
	private class ImagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return _drawableResIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(SwiperActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// getCount bounds position to 0 through length minus one.
			imageView.setImageResource(_drawableResIds[position]);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the ImageView that instantiateItem returned.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page's key is its view, so identity is enough.
			return view == object;
		}
	}

	/**
	 * A row of dots, one per page, the current page's filled. It follows the pager's page changes
	 * and passes them on to a listener of its own, since the pager takes a single listener.
	 */
	public static class DotsPageIndicator extends View implements PageIndicator {

		private ViewPager _viewPager;
		private ViewPager.OnPageChangeListener _listener;
		private int _currentPage = 0;
		private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float _radius;

		public DotsPageIndicator(Context context) {
			super(context);
			// Four density-independent pixels; at density 2 the radius is 8 px.
			_radius = 4 * context.getResources().getDisplayMetrics().density;
		}

		@Override
		public void setViewPager(ViewPager view) {
			_viewPager = view;
			// This replaces any listener the pager had, so other listeners go through the
			// indicator's own setOnPageChangeListener.
			_viewPager.setOnPageChangeListener(this);
			invalidate();
		}

		@Override
		public void setViewPager(ViewPager view, int initialPosition) {
			setViewPager(view);
			setCurrentItem(initialPosition);
		}

		@Override
		public void setCurrentItem(int item) {
			// _viewPager must already be set by setViewPager, or this throws a
			// NullPointerException.
			_viewPager.setCurrentItem(item);
			_currentPage = item;
			invalidate();
		}

		@Override
		public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
			_listener = listener;
		}

		@Override
		public void notifyDataSetChanged() {
			invalidate();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (_listener != null) {
				_listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			_currentPage = position;
			invalidate();
			if (_listener != null) {
				_listener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (_listener != null) {
				_listener.onPageScrollStateChanged(state);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The height is two dot diameters plus padding; with radius 8 that is 32 px plus the
			// top and bottom padding.
			int height = (int) (4 * _radius) + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
					resolveSize(height, heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (_viewPager == null || _viewPager.getAdapter() == null) {
				return;
			}
			int count = _viewPager.getAdapter().getCount();
			// Dots are 3 radii apart, centred as a row.
			float spacing = 3 * _radius;
			// With width 320, three pages and radius 8, spacing is 24, left is (320 - 48) / 2 =
			// 136, and the dots sit at 136, 160 and 184, centred on 160.
			float left = (getWidth() - (count - 1) * spacing) / 2;
			float y = getHeight() / 2f;
			for (int i = 0; i < count; i++) {
				// Only the current page's dot is filled orange; the others are white outlines.
				_paint.setStyle(i == _currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
				_paint.setColor(i == _currentPage ? getResources().getColor(R.color.welnonex_orange) : Color.WHITE);
				canvas.drawCircle(left + i * spacing, y, _radius, _paint);
			}
		}
	}
}
