/*
 * Stand-in for AppCompat v7's ActionBarDrawerToggle: not served by any registry here; only the
 * members this app calls. It ties the activity's platform action bar to the start drawer of a
 * DrawerLayout: syncState() shows a three-line drawer indicator as the bar's home-as-up icon, and the
 * home item (android.R.id.home) opens or closes the drawer. The toolbar argument is not used (the app
 * passes null and keeps the window action bar).
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity _activity;
	private final DrawerLayout _drawerLayout;
	private boolean _drawerOpen;
	private float _slideOffset;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		// The two content-description resources are ignored; AppCompat sets them on the home
		// button as the drawer opens and closes.
		_activity = activity;
		_drawerLayout = drawerLayout;
	}

	/** Reads the drawer's state and puts the drawer indicator on the action bar. */
	public void syncState() {
		_drawerOpen = _drawerLayout != null && _drawerLayout.isDrawerOpen(Gravity.START);
		_slideOffset = _drawerOpen ? 1f : 0f;
		android.app.ActionBar bar = _activity.getActionBar();
		if (bar != null) {
			bar.setHomeAsUpIndicator(new DrawerIndicator(indicatorColor(bar),
					_activity.getResources().getDisplayMetrics().density));
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	/** True when the item was the home item and the drawer was toggled. */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null || item.getItemId() != android.R.id.home || _drawerLayout == null) {
			return false;
		}
		if (_drawerLayout.isDrawerOpen(Gravity.START)) {
			_drawerLayout.closeDrawer(Gravity.START);
		} else {
			_drawerLayout.openDrawer(Gravity.START);
		}
		return true;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Only stored; AppCompat's indicator turns into an arrow as the offset grows, while this
		// one stays three bars.
		_slideOffset = slideOffset;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		_drawerOpen = true;
		_slideOffset = 1f;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		_drawerOpen = false;
		_slideOffset = 0f;
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	private static int indicatorColor(android.app.ActionBar bar) {
		int color = 0xff333333;
		try {
			TypedArray a = bar.getThemedContext().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
			try {
				color = a.getColor(0, color);
			} finally {
				a.recycle();
			}
		} catch (RuntimeException e) {
			// keep the default color
		}
		return color;
	}

	/** Three horizontal bars, the usual "there is a drawer" sign. */
	private static class DrawerIndicator extends Drawable {
		private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int _size;

		DrawerIndicator(int color, float density) {
			_paint.setColor(color);
			_paint.setStyle(Paint.Style.FILL);
			_size = Math.round(24 * density);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float unit = b.height() / 24f;
			float left = b.left + 3 * unit;
			float right = b.right - 3 * unit;
			for (int i = 0; i < 3; i++) {
				float top = b.top + (6 + 5 * i) * unit;
				canvas.drawRect(left, top, right, top + 2 * unit, _paint);
			}
		}

		@Override
		public int getIntrinsicWidth() {
			return _size;
		}

		@Override
		public int getIntrinsicHeight() {
			return _size;
		}

		@Override
		public void setAlpha(int alpha) {
			_paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			_paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
