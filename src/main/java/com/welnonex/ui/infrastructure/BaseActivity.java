/*
 * Deprecated base activity that logs lifecycle steps, tracks stats for each activity and registers
 * crash reporting on every start. It can also bind to WelnonexService. A subclass opts in by
 * calling connectToService, which only creates the connection: the bind itself happens in onStart
 * or onResume, after which onServiceReady is called back. onStop releases the binding, running
 * beforeServiceDetached first.
 */
package com.welnonex.ui.infrastructure;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.service.WelnonexService;
import com.welnonex.utils.Crasher;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Binds to WelnonexService only after connectToService has created the connection.
 */
@Deprecated
public class BaseActivity extends Activity {

    private WelnonexService _welnonexService = null;
    private ServiceConnection _serviceConnection = null;
    /**
     * True from onServiceConnected until onStop unbinds or the service disconnects. It guards the
     * unbind so that unbindService is only called while a binding is recorded.
     */
    private boolean _bound = false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		Logger.log(LogLevel.DEBUG, getClass().getName());

		super.onCreate(savedInstanceState);
    }

    protected WelnonexService getWelnonexService() {
        return _welnonexService;
    }

    protected boolean isBoundToWelnonexService() {
        return _bound;
    }

    /**
     * Only stores the connection. Binding waits until the next onStart or onResume finds it
     * non-null, so calling this in onCreate binds on the first start.
     */
    protected void connectToService() {
        _serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // The binder is cast to the service's local binder type to get the service
                // instance directly.
                WelnonexService.WelnonexBinder binder = (WelnonexService.WelnonexBinder) service;
                _welnonexService = binder.getService();
                _bound = true;

                onServiceReady();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // The service reference is left in place, so callers should check
                // isBoundToWelnonexService rather than test the reference for null.
                _bound = false;
            };
        };
    }

    protected void onServiceReady() {}

    protected void beforeServiceDetached() {}

	@Override
	protected void onStart() {
		super.onStart();
		
		Logger.log(LogLevel.DEBUG, getClass().getName());

		Stats.startStatsForActivity(this);

		if (_serviceConnection != null) {
        	Intent intent = new Intent(this, WelnonexService.class);
            bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE);
		}

        // Registered on every start. At report time, the crash-report description is filled with
        // the log that Crasher collects.
        CrashManager.register(this, Logger.HOCKEY_APP_APP_ID, new CrashManagerListener() {
            @Override
            public String getDescription () {
                String log = Crasher.collectLog();
                return log;
            }
        });
	}

    @Override
    protected void onStop() {
        super.onStop();

        Logger.log(LogLevel.DEBUG, getClass().getName());

        Stats.endStatsForActivity(this);

        // Unbinding errors are logged rather than thrown, so stopping the activity does not fail
        // on them.
        try {
            if (_bound) {
                beforeServiceDetached();

                unbindService(_serviceConnection);
                _bound = false;
            }
        } catch (Exception e) {
            Logger.w(e, "Error unbinding from service");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_serviceConnection != null) {
            if (!isBoundToWelnonexService()) {
                Intent intent = new Intent(this, WelnonexService.class);
                bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
}
