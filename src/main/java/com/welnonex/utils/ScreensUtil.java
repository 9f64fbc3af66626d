/*
 * Static screen helpers that read display size and density, lock or unlock orientation on
 * normal-size screens, and make a TextView copy its text to the clipboard on long press. Each
 * helper takes the Activity or Context it acts on, and none keeps state.
 */
package com.welnonex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.TextView;
import android.widget.Toast;

public class ScreensUtil {
	public static final int SCREEN_HAIGHT_854 = 854;

	/**
	 * Returns the width of the default display in pixels. getScreenHeigth does the same for
	 * height.
	 */
	public static int getScreenWidth(final Activity activity) {
		final Display display = activity.getWindowManager().getDefaultDisplay(); 
		return display.getWidth();
	}

	public static int getScreenHeigth(final Activity activity) {
		final Display display = activity.getWindowManager().getDefaultDisplay(); 
		return display.getHeight();
	}

	/**
	 * Returns the density bucket in dots per inch (for example, 160 on a medium-density screen),
	 * not a scale factor.
	 */
	public static int getScreenDensity(final Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int dpiClassification = dm.densityDpi;
		return dpiClassification;
	}

	/**
	 * Acts only on normal-size screens. Disabling locks the current orientation, and enabling
	 * hands control back to the system. The context is cast to Activity, so any other Context
	 * throws ClassCastException.
	 */
	public static void enableOriantation(final Context context,boolean enable) {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if (enable == false) { 
            	int i = context.getResources().getConfiguration().orientation;
                // The sensor landscape and portrait modes, which still allow a 180-degree flip,
                // exist only from API 9, so older versions lock to fixed orientations. An
                // orientation that is neither landscape nor portrait leaves the request unchanged.
                if (Build.VERSION.SDK_INT < 9) {
                    if(i == Configuration.ORIENTATION_LANDSCAPE) {
                    	((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (i == Configuration.ORIENTATION_PORTRAIT) {
                    	((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    if (i == Configuration.ORIENTATION_LANDSCAPE) {
                    	((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else if (i == Configuration.ORIENTATION_PORTRAIT) {
                    	((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
            } else { 
            	((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }
	
    /**
     * Installs a long-click listener that copies the view's current text at the time of the press,
     * not its text when the listener was installed, and then shows the given toast.
     */
    public static void makeCopiable(final Context context, final TextView tv, final String toast) {
        tv.setOnLongClickListener(new OnLongClickListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                // ClipData and the content ClipboardManager exist from API 11, so older versions
                // use the text clipboard. The copied text also serves as the clip label.
                if (Build.VERSION.SDK_INT < 11) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(((TextView) v).getText());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(((TextView) v).getText(), ((TextView) v).getText());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                }
                // Returning true consumes the long click, so no other long-click handling runs for
                // it.
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }
}
