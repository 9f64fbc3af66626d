/*
 * Stand-in for support-v4's DrawerLayout (absent from support-v4 r7): not served by any registry
 * here; only the members this app calls, plus the gravity forms of open/close/isDrawerOpen that the
 * ActionBarDrawerToggle stand-in uses. A FrameLayout whose children with layout_gravity start/left or
 * end/right are drawers: hidden (GONE) while closed, shown over the dimmed content when open, with the
 * shadow set by setDrawerShadow beside their edge. A tap outside an open drawer closes it. Opening
 * and closing are immediate (no drag or animation) and are reported to the DrawerListener.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_SETTLING = 2;

	private static final int SCRIM_COLOR = 0x99000000;

	private DrawerListener _listener;
	private Drawable _shadow;
	private int _shadowGravity;
	private boolean _closingByTouch;

	public DrawerLayout(Context context) {
		this(context, null);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setChildrenDrawingOrderEnabled(true);
		setWillNotDraw(false);
	}

	public void setDrawerListener(DrawerListener listener) {
		_listener = listener;
	}

	/** One shadow, drawn beside the edge of an open drawer on the given side. */
	public void setDrawerShadow(int resId, int gravity) {
		// One shadow serves both sides: a call for the other side replaces it, whereas support-v4
		// keeps a separate shadow per side.
		_shadow = getContext().getDrawable(resId);
		_shadowGravity = gravity;
		invalidate();
	}

	public void openDrawer(View drawerView) {
		checkDrawer(drawerView);
		if (drawerView.getVisibility() == View.VISIBLE) {
			return;
		}
		drawerView.setVisibility(View.VISIBLE);
		invalidate();
		if (_listener != null) {
			// support-v4 reports a slide for each animation frame; here only the end value is
			// reported.
			_listener.onDrawerStateChanged(STATE_SETTLING);
			_listener.onDrawerSlide(drawerView, 1f);
			_listener.onDrawerOpened(drawerView);
			_listener.onDrawerStateChanged(STATE_IDLE);
		}
	}

	public void closeDrawer(View drawerView) {
		checkDrawer(drawerView);
		if (drawerView.getVisibility() != View.VISIBLE) {
			return;
		}
		// Closed drawers are GONE here; support-v4 keeps them INVISIBLE and laid out off-screen.
		drawerView.setVisibility(View.GONE);
		invalidate();
		if (_listener != null) {
			_listener.onDrawerStateChanged(STATE_SETTLING);
			_listener.onDrawerSlide(drawerView, 0f);
			_listener.onDrawerClosed(drawerView);
			_listener.onDrawerStateChanged(STATE_IDLE);
		}
	}

	public boolean isDrawerOpen(View drawerView) {
		checkDrawer(drawerView);
		return drawerView.getVisibility() == View.VISIBLE;
	}

	public void openDrawer(int gravity) {
		openDrawer(findDrawerOrThrow(gravity));
	}

	public void closeDrawer(int gravity) {
		closeDrawer(findDrawerOrThrow(gravity));
	}

	public boolean isDrawerOpen(int gravity) {
		View drawer = findDrawer(gravity);
		return drawer != null && isDrawerOpen(drawer);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// A drawer starts closed.
		if (isDrawer(child)) {
			child.setVisibility(View.GONE);
		}
	}

	/** Content first, drawers last, so an open drawer is drawn (and touched) above the content. */
	@Override
	protected int getChildDrawingOrder(int childCount, int drawingPosition) {
		int position = 0;
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < childCount; i++) {
				boolean drawer = isDrawer(getChildAt(i));
				if (drawer == (pass == 1)) {
					if (position == drawingPosition) {
						return i;
					}
					position++;
				}
			}
		}
		return drawingPosition;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (isDrawer(child) && child.getVisibility() == View.VISIBLE) {
			canvas.drawColor(SCRIM_COLOR);
			boolean result = super.drawChild(canvas, child, drawingTime);
			drawShadow(canvas, child);
			return result;
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			_closingByTouch = false;
			View open = findOpenDrawer();
			if (open != null && !isInside(open, ev.getX(), ev.getY())) {
				_closingByTouch = true;
			}
		}
		return _closingByTouch || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!_closingByTouch) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			_closingByTouch = false;
			View open = findOpenDrawer();
			while (open != null) {
				closeDrawer(open);
				open = findOpenDrawer();
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			_closingByTouch = false;
		}
		return true;
	}

	private void drawShadow(Canvas canvas, View drawer) {
		if (_shadow == null) {
			return;
		}
		int side = absoluteSide(drawer);
		if (side != (Gravity.getAbsoluteGravity(_shadowGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK)) {
			return;
		}
		int width = _shadow.getIntrinsicWidth();
		if (width <= 0) {
			return;
		}
		if (side == Gravity.LEFT) {
			_shadow.setBounds(drawer.getRight(), drawer.getTop(), drawer.getRight() + width, drawer.getBottom());
		} else {
			_shadow.setBounds(drawer.getLeft() - width, drawer.getTop(), drawer.getLeft(), drawer.getBottom());
		}
		_shadow.draw(canvas);
	}

	private static boolean isInside(View view, float x, float y) {
		return x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom();
	}

	private View findOpenDrawer() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawer(child) && child.getVisibility() == View.VISIBLE) {
				return child;
			}
		}
		return null;
	}

	private View findDrawer(int gravity) {
		int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isDrawer(child) && absoluteSide(child) == side) {
				return child;
			}
		}
		return null;
	}

	private View findDrawerOrThrow(int gravity) {
		View drawer = findDrawer(gravity);
		if (drawer == null) {
			throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
		}
		return drawer;
	}

	private void checkDrawer(View view) {
		if (view == null || view.getParent() != this || !isDrawer(view)) {
			throw new IllegalArgumentException("View " + view + " is not a sliding drawer");
		}
	}

	private int absoluteSide(View child) {
		return Gravity.getAbsoluteGravity(gravityOf(child), getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	private static int gravityOf(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		return lp instanceof FrameLayout.LayoutParams ? ((FrameLayout.LayoutParams) lp).gravity : Gravity.NO_GRAVITY;
	}

	/** A drawer is a child laid out at the left or right edge (layout_gravity start, end, left or right). */
	private static boolean isDrawer(View child) {
		int gravity = gravityOf(child);
		if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
			return false;
		}
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT;
	}
}
