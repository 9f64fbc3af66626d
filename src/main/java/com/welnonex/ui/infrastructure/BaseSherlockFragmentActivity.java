/*
 * Base AppCompat activity shared by screens. It logs lifecycle steps under a short class name,
 * records stats and registers crash reporting on start, and reports app activation for analytics
 * on resume. It also listens for a broadcast that finishes every activity registered for it. A
 * subclass may bind to WelnonexService through connectToService: onServiceReady fires on
 * connection and again on each restart while bound, and beforeServiceDetached runs just before the
 * unbind in onDestroy. The class also offers a network check, a connection-error dialog and a
 * tiled action-bar background.
 */
package com.welnonex.ui.infrastructure;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.service.WelnonexService;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.utils.Crasher;
import com.welnonex.utils.ScreensUtil;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class BaseSherlockFragmentActivity extends AppCompatActivity {

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so forceEndActivities only
     * works between those two calls.
     */
    ForceEndReceiver _forceEndReceiver;

    /**
     * Field initializers run during construction, and getClass returns the runtime subclass. This
     * field therefore holds the subclass's simple name: for example, a.b.MainActivity gives
     * MainActivity.
     */
    private String _className = calcClassName();

    private WelnonexService _welnonexService = null;
    private ServiceConnection _serviceConnection = null;
    private boolean _boundToWelnonexService = false;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        logLifeCycle("++ onCreate");

        _forceEndReceiver = new ForceEndReceiver();
        _forceEndReceiver.registerForceEndReceiver(this);
    }

    /**
     * Returns null for resource id 0. Otherwise it inflates the layout with no parent, so the
     * caller must attach the view, and the root's layout params are not applied.
     */
    protected View addLayoutOrViewInBaseWrapper(int viewResource) {
        LayoutInflater baseInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View baseWrapperView = null;

        if (viewResource != 0) {
            baseWrapperView = baseInflater.inflate(viewResource, null);
        }

        return baseWrapperView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
	protected void onStart() {
		super.onStart();

        logLifeCycle("+ onStart");

		Stats.startStatsForActivity(this);

        CrashManager.register(this, Logger.HOCKEY_APP_APP_ID, new CrashManagerListener() {
            @Override
            public String getDescription () {
                String log = Crasher.collectLog();
                return log;
            }
        });
	}

    @Override
    protected void onRestart() {
        logLifeCycle("+ onRestart");

        // A restarted activity that is still bound gets onServiceReady again, because
        // onServiceConnected does not repeat for an existing binding.
        if(_boundToWelnonexService) {
            onServiceReady();
        }

        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        logLifeCycle("- onStop");

        Stats.endStatsForActivity(this);
    }

    @Override
    protected void onResume() {

        // Log an app activation event for analytics.
        AppEventsLogger.activateApp(this, WelnonexApplication.FACEBOOK_APP_ID);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unbinding happens here rather than in onStop, so the binding lasts for the activity's
        // whole life.
        super.onDestroy();

        logLifeCycle("-- onDestroy");

        try {
            if (_boundToWelnonexService) {
                beforeServiceDetached();

                unbindService(_serviceConnection);
                _boundToWelnonexService = false;
            }
        } catch (Exception e) {
            Logger.w(e, "Error unbinding from service");
        }

        // Releases the receiver registered in onCreate. This also copes with a receiver whose
        // registration failed.
        _forceEndReceiver.unregisterForceEndReceiver();
    }

    /**
     * Sends the broadcast from the application context. Every activity of this type that is still
     * registered receives it and finishes, this one included.
     */
    protected void forceEndActivities() {
        _forceEndReceiver.forceEndActivities(getApplicationContext());
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever the system reports an active network. Its NetworkInfo is not inspected
        // further.
        return activeNetworkInfo != null;
    }

    /**
     * Unlike ErrorDialogs, this must be called on the UI thread, because it builds and shows the
     * dialog directly.
     */
    public void showInternetConnectionError() {
        try {
            final NotificationDialog notificationDialog = new NotificationDialog(
                    this,
                    0,
                    getString(R.string.no_internet_connection_title),
                    getString(R.string.no_internet_connection_msg),
                    getString(R.string.close),
                    DialogTheme.DARK);
            notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {

                @Override
                public void onButtonClick() {
                    notificationDialog.dismiss();
                }
            });
            notificationDialog.show();
        } catch (Exception e) {
            Logger.w(e, "Failed on show intenet connection error");
        }
    }

    /**
     * Draws the top-bar bitmap repeated horizontally across a screen-wide bitmap at the drawable's
     * own height, then installs that bitmap as the action bar background. The cast requires the
     * drawable resource to be a bitmap, and a missing action bar throws when the background is
     * set.
     */
    protected void getActionBarBackground() {
        ActionBar actionBar = getSupportActionBar();

        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.topbar_background);
        int width = ScreensUtil.getScreenWidth(this);
        int intrinsicHeight = bd.getIntrinsicHeight();
        Rect bounds = new Rect(0, 0, width, intrinsicHeight);
        // Repeating on X tiles the source across the full width instead of stretching it. For
        // example, a 100-pixel-wide tile on a 1080-pixel screen is drawn 10.8 times.
        bd.setTileModeX(Shader.TileMode.REPEAT);

        bd.setBounds(bounds);
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                bd.getBitmap().getConfig());
        Canvas canvas = new Canvas(bitmap);
        bd.draw(canvas);

        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

        actionBar.setBackgroundDrawable(bitmapDrawable);
    }

    public WelnonexService getWelnonexService() {
        return _welnonexService;
    }

    public boolean isBoundToWelnonexService() {
        return _boundToWelnonexService;
    }

    protected void connectToService() {
        _serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                WelnonexService.WelnonexBinder binder = (WelnonexService.WelnonexBinder) service;
                _welnonexService = binder.getService();
                _boundToWelnonexService = true;

                onServiceReady();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                _boundToWelnonexService = false;
            };
        };
        // Unlike BaseActivity, binding starts immediately, so onServiceReady may fire on the main
        // thread at any time after this call returns.
        Intent intent = new Intent(this, WelnonexService.class);
        BaseSherlockFragmentActivity.this.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void onServiceReady() {}

    protected void beforeServiceDetached() {}

    protected void logLifeCycle(String message) {
        Logger.log(LogLevel.DEBUG, "ALC", _className + " " + message);
    }

    private String calcClassName() {

        String fullClassName = getClass().getName();

        // lastIndexOf returns -1 for a name without a dot, so the + 1 then keeps the whole name.
        return fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
    }
}
