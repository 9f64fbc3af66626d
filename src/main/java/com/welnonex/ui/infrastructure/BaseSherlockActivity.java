/*
 * Supplies the shared behaviour of the app's activities: it sets the theme, draws a tiled
 * action-bar background, logs lifecycle events, reports stats and crashes, and offers error and
 * message dialogs. A subclass can build its screen inside a navigation drawer with
 * setContentViewWithNavigationDrawer, then call connectToService to bind to WelnonexService. Once
 * bound, baseOnServiceReady installs the drawer adapter and registers listeners on the
 * notifications and recents managers, and only then is the subclass hook onServiceReady called.
 * The drawer row views, the service reference and the bound flag are fields shared by the adapter,
 * the counter updates and teardown. onDestroy removes the listeners before it unbinds.
 */
package com.welnonex.ui.infrastructure;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.recents.RecentsUpdateListener;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.NotificationUpdateListener;
import com.welnonex.ui.activities.HelpActivity;
import com.welnonex.ui.activities.LorActivity;
import com.welnonex.ui.activities.MeActivity;
import com.welnonex.ui.activities.NotificationActivity;
import com.welnonex.ui.activities.PrivacyActivity;
import com.welnonex.ui.activities.RecentsActivity;
import com.welnonex.ui.activities.ReportActivity;
import com.welnonex.ui.activities.SettingActivity;
import com.welnonex.ui.activities.SpreadTheWordActivity;
import com.welnonex.ui.activities.contacts.SearchContactActivity;
import com.welnonex.ui.activities.ringify.CreateNewRingActivity;
import com.welnonex.ui.activities.ringify.RingifyManuallyActivity;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.utils.Crasher;
import com.welnonex.utils.ScreensUtil;

import java.util.concurrent.TimeUnit;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Subclasses get two extension points, onServiceReady and beforeServiceDetached, plus
 * onMenuButtonPressed. Overriders should call super so the keyboard still hides when the drawer
 * moves.
 */
public class BaseSherlockActivity extends AppCompatActivity {
    protected static final char ZERO_CHARACTER = '0';
    /**
     * Each of these three holds the most recent row view the adapter built for its item, so
     * updateCounters can refresh the bubbles later. Each stays null until the adapter has built
     * that row.
     */
    View _lorView;
    View _recentView;
    View _notificationView;
    /**
     * Both listeners are created in initCountersListeners and kept in fields so
     * removeCountersListeners can detach the same instances.
     */
    NotificationUpdateListener _notificationsListener;
    RecentsUpdateListener _recentsUpdateListener;
    /**
     * _startTime is set in every onStart, and getDuration turns it into _duration.
     */
    private long _duration;
    private long _startTime;
    /**
     * Resolved through getClass() at construction, so logs carry the concrete subclass's simple
     * name, e.g. "com.welnonex.ui.activities.MeActivity" becomes "MeActivity".
     */
    private String _className = calcClassName();
    /**
     * A subclass must set this to true before this class's onCreate runs, for example in a field
     * initializer, so that the popup-menu theme is not applied.
     */
    protected boolean _dontSetTheme = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every lifecycle line goes to one log tag, prefixed with the subclass's simple name.
        logLifeCycle("++ onCreate");

        // setTheme has to come before super.onCreate and before any view is inflated, or the theme
        // would not apply to this window.
        if (!_dontSetTheme) {
            setTheme(R.style.WelnonexPopupMenuTheme);
        }
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so the support action bar can be looked up. The method
        // does nothing when there is no action bar.
        getActionBarBackground();

        // The receiver is registered here and unregistered in onDestroy. Subclasses can also end
        // it early through unregisterForceEndReceiver.
        _forceEndReceiver = new ForceEndReceiver();
        _forceEndReceiver.registerForceEndReceiver(this);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

    }

    protected void logLifeCycle(String event) {
        Logger.log(Logger.LogLevel.DEBUG, "ALC", _className + " " + event);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Navigation Drawer Code !
    //
    /////////////////////////////////////////////////////////////////////////////////////////////////

    private View createNavigationItem(String title, int resurceID, int layoutColor) {
        // The row is inflated without a parent, so its layout params are supplied later by the
        // list that shows it. layoutColor is a background drawable resource, such as a selector.
        View view = getLayoutInflater().inflate(R.layout.slide_menu_list_view_item, null);
        TextView text = (TextView) view.findViewById(R.id.title);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        view.setBackgroundResource(layoutColor);
        text.setText(title);
        image.setBackgroundResource(resurceID);

        return view;
    }

    /**
     * Sets the red-bubble counter on a drawer row. Zero hides the bubble, and values above 99 are
     * capped. For example, 7 shows "7" and 150 shows "99".
     */
    private void setNavigationItemCounter(View navigationItem, int value) {
        if (navigationItem == null) {
            // A null row is logged as a caught exception instead of throwing, so a missing row
            // never crashes a counter refresh.
            Logger.catchAll(new Exception("no navigation items - should not be here !"));
            return;
        }

        TextView bubbleTextView = (TextView) navigationItem.findViewById(R.id.notification_bubble);

        if (value == 0) {
            bubbleTextView.setVisibility(View.GONE);
        } else {
            String stringValue;
            if (value > 99) {
                stringValue = "99";
            } else {
                stringValue = Integer.toString(value);
            }
            bubbleTextView.setVisibility(View.VISIBLE);
            bubbleTextView.setText(stringValue);
        }
    }

    /**
     * Inflates the subclass layout into the drawer wrapper's body container, filling it in both
     * directions. A resource id of 0 adds nothing and returns null.
     */
    private View addLayoutOrViewInBaseWrapper(int viewResource) {
        View v = null;
        LayoutInflater baseInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This lookup needs the wrapper to be the content view already. That is why
        // setContentViewWithNavigationDrawer calls setContentView first.
        LinearLayout slideContainer = (LinearLayout) this.findViewById(R.id.slide_view_body_container);
        if (viewResource != 0) {
            v = baseInflater.inflate(viewResource, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            slideContainer.addView(v, layoutParams);
        }

        return v;
    }

    /**
     * Order matters here. createSlideMenu builds the drawer wrapper, setContentView attaches it,
     * and only then can the subclass layout be found a home in its body container.
     */
    protected void setContentViewWithNavigationDrawer(int layoutResId) {
        setContentView(createSlideMenu());
        addLayoutOrViewInBaseWrapper(layoutResId);
    }

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView _slideLayout;
    private ActionBarHelper mActionBar;
    /**
     * Inflates the drawer wrapper and wires the listener, shadow, toggle and action-bar helper.
     * The list adapter is not set here; baseOnServiceReady sets it once the service is bound,
     * because the rows read counts from the service.
     */
    private View createSlideMenu() {
        View view = getLayoutInflater().inflate(R.layout.base_activity_nd_layout, null);
        _slideLayout = (ListView) view.findViewById(R.id.left_drawer);
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

        mDrawerLayout.setDrawerListener(new DemoDrawerListener());
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        updateDrawerToggle(false);

        mActionBar = createActionBarHelper();
        mActionBar.init();

        return view;
    }

    /**
     * Each call replaces the toggle with a new one that has no drawer-open or drawer-close
     * description strings, then syncs its indicator with the drawer's current state.
     */
    private void updateDrawerToggle(boolean hasMessages) {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, 0, 0);
        mDrawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle exists only in drawer-based activities, so plain activities skip this.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }


    /**
     * Passes drawer events on to the action-bar helper and the toggle. Each change of drag state
     * also calls onMenuButtonPressed, which by default hides the soft keyboard.
     */
    private class DemoDrawerListener implements DrawerLayout.DrawerListener {
        @Override public void onDrawerOpened(View drawerView) {
            mActionBar.onDrawerOpened();
            mDrawerToggle.onDrawerOpened(drawerView);
        }

        @Override public void onDrawerClosed(View drawerView) {
            mActionBar.onDrawerClosed();
            mDrawerToggle.onDrawerClosed(drawerView);
        }

        @Override public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override public void onDrawerStateChanged(int newState) {
            // This fires on every change of drag state, not only on opening, so the keyboard is
            // dismissed as soon as the drawer starts moving.
            onMenuButtonPressed();
            mDrawerToggle.onDrawerStateChanged(newState);
        }
    }




    /**
     * Returns null until the drawer has been created.
     */
    public ActionBarDrawerToggle getToggleNavigation() {
        return mDrawerToggle;
    }

    /**
     * && binds tighter than ||. The toggle gets the first chance when it exists, and the super
     * implementation runs only if the toggle did not handle the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }

    protected void onMenuButtonPressed() {
        closeKeyboard();
    }



    /**
     * Builds the twelve drawer rows straight from DrawerItem, using position as the item number.
     * Every getView call inflates a fresh row instead of reusing convertView. Rows carry their own
     * click listeners, so getItem and getItemId hold no data.
     */
    private class NavigationDrawerAdapter extends BaseAdapter {
        Activity thisActivity;

        public NavigationDrawerAdapter(Activity thisActivity) {
            this.thisActivity = thisActivity;
        }

        @Override
        public int getCount() {
            return DrawerItem.values().length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View createView;
            // fromNumber maps the list position to an item. For example, position 3 gives CHATS
            // and position 11 gives SETTINGS.
            switch (DrawerItem.fromNumber(position)) {
                case SEARCH:
                    LayoutInflater inflater = (LayoutInflater) thisActivity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    createView = inflater.inflate(R.layout.nd_search, null);
                    createView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(BaseSherlockActivity.this, SearchContactActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;


                case CREATE:
                    LayoutInflater inflater2 = (LayoutInflater) thisActivity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    createView = inflater2.inflate(R.layout.nd_create, null);
                    // Only the inner create-ring layout is clickable, not the whole row. The
                    // target screen depends on whether the app is running in contact-box mode.
                    createView.findViewById(R.id.create_new_ring_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (WelnonexApplication.isContactBox()) {
                                Intent intent = new Intent(BaseSherlockActivity.this, RingifyManuallyActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(BaseSherlockActivity.this, CreateNewRingActivity.class);
                                intent.putExtra("opened_from", "navigation_drawer");
                                startActivity(intent);
                            }

                            closeDrawer();
                        }
                    });
                    break;


                case RINGS:
                    _lorView = createNavigationItem(getString(R.string.my_rings), R.drawable.rings, R.drawable.nd_navigation_item_selector);
                    _lorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDrawer();
                            // Tapping the row for the screen already shown just closes the drawer,
                            // with no duplicate activity started. The other navigation rows follow
                            // the same pattern.
                            if (!(thisActivity instanceof LorActivity)) {
                                Intent intent = new Intent(BaseSherlockActivity.this, LorActivity.class);
                                BaseSherlockActivity.this.startActivity(intent);
                            }
                        }
                    });
                    createView = _lorView;
                    break;


                case CHATS:
                    _recentView = createNavigationItem(getString(R.string.recents), R.drawable.chats, R.drawable.nd_navigation_item_selector);
                    _recentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDrawer();
                            if (!(thisActivity instanceof RecentsActivity)) {
                                Intent intent = new Intent(BaseSherlockActivity.this, RecentsActivity.class);
                                BaseSherlockActivity.this.startActivity(intent);
                            }
                        }
                    });
                    // This adapter is only installed from baseOnServiceReady, so
                    // getWelnonexService() is set by the time rows are built.
                    setNavigationItemCounter(_recentView, getWelnonexService().recentsManager().getAggregatedRecentsCount());
                    createView = _recentView;
                    break;


                case ME:
                    createView = createNavigationItem(getString(R.string.me), R.drawable.me, R.drawable.nd_navigation_item_selector);
                    createView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDrawer();
                            if (!(thisActivity instanceof MeActivity)) {
                                Intent intent = new Intent(BaseSherlockActivity.this, MeActivity.class);
                                BaseSherlockActivity.this.startActivity(intent);
                            }
                        }
                    });
                    break;


                case NOTIFICATIONS:
                    _notificationView = createNavigationItem(getString(R.string.notifications_feed_title), R.drawable.notification_icon_action_bar, R.drawable.nd_navigation_item_selector);
                    _notificationView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            closeDrawer();
                            if (!(thisActivity instanceof NotificationActivity)) {
                                Intent intent = new Intent(BaseSherlockActivity.this, NotificationActivity.class);
                                BaseSherlockActivity.this.startActivity(intent);
                            }
                        }
                    });
                    // Sets the unread count as the row is built. Later changes arrive through
                    // updateCounters.
                    setNavigationItemCounter(_notificationView, getWelnonexService().notificationsManager().getUnreadCount());
                    createView = _notificationView;
                    break;


                case TELL_US:
                    createView = createNavigationItem(getString(R.string.tell_us_title), R.drawable.feedback, R.drawable.nd_item_selector);

                    createView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDrawer();

                            // ReportActivity serves more than one mode, picked by the report_mode
                            // extra. A new one is started unless the current activity is already a
                            // ReportActivity in mode 1, so switching from mode 3 to mode 1 still
                            // opens a new screen.
                            if ((!(thisActivity instanceof ReportActivity)) ||
                                    getIntent().getIntExtra("report_mode", 0) != 1) {
                                Intent intent = new Intent(BaseSherlockActivity.this, ReportActivity.class);
                                intent.putExtra("report_mode", 1);
                                BaseSherlockActivity.this.startActivity(intent);
                            }
                        }
                    });

                    break;


                case REPORT_PROBLEM:
                    createView = createNavigationItem(getString(R.string.report_problem_title), R.drawable.problem, R.drawable.nd_item_selector);

                    createView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDrawer();

                            // The same check as the tell-us row, but for report mode 3.
                            if ((!(thisActivity instanceof ReportActivity)) ||
                                    getIntent().getIntExtra("report_mode", 0) != 3) {
                                Intent intent = new Intent(BaseSherlockActivity.this, ReportActivity.class);
                                intent.putExtra("report_mode", 3);
                                BaseSherlockActivity.this.startActivity(intent);
                            }
                        }
                    });

                    break;


                case SPREAD_THE_WORD:
                    createView = createNavigationItem(getString(R.string.spread_action_bar_title), R.drawable.word, R.drawable.nd_item_selector);

                    createView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            closeDrawer();
                            if (!(thisActivity instanceof SpreadTheWordActivity)) {
                                Intent intent = new Intent(BaseSherlockActivity.this, SpreadTheWordActivity.class);
                                BaseSherlockActivity.this.startActivity(intent);
                            }
                        }
                    });

                    break;


                case PRIVACY:
                    createView = createNavigationItem(getString(R.string.privacy_action_bar_title), R.drawable.privacy, R.drawable.nd_item_selector);

                    createView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            closeDrawer();
                            if (!(thisActivity instanceof PrivacyActivity)) {
                                Intent intent = new Intent(BaseSherlockActivity.this, PrivacyActivity.class);
                                BaseSherlockActivity.this.startActivity(intent);
                            }

                        }
                    });
                    break;


                case HELP:
                    createView = createNavigationItem(getString(R.string.help_title), R.drawable.help, R.drawable.nd_item_selector);

                    createView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            closeDrawer();
                            if (!(thisActivity instanceof HelpActivity)) {
                                Intent intent = new Intent(BaseSherlockActivity.this, HelpActivity.class);
                                BaseSherlockActivity.this.startActivity(intent);
                            }
                        }
                    });
                    break;


                case SETTINGS:
                    createView = createNavigationItem(getString(R.string.setting), R.drawable.settings, R.drawable.nd_item_selector);

                    createView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            closeDrawer();
                            if (!(thisActivity instanceof SettingActivity)) {
                                Intent intent = new Intent(BaseSherlockActivity.this, SettingActivity.class);
                                BaseSherlockActivity.this.startActivity(intent);
                            }
                        }
                    });
                    break;

                // Reached only when a position has no DrawerItem or a new item has no case here.
                // The row comes back null.
                default:
                    Logger.log(Logger.LogLevel.ERROR, "In ND adapter, got option that I do not know how to show !" + position);
                    createView = null;
            }

            return createView;
        }

    }

    /**
     * The dialog is cancelled and cleared in onDestroy if it is still showing.
     */
    protected ProgressDialog _progressDialog;
    ForceEndReceiver _forceEndReceiver;

    @Override
    protected void onStart() {
        super.onStart();

        // Each onStart lets the ads manager decide whether to show an ad, before stats and crash
        // reporting start.
        WelnonexApplication.getApplication().getAdsManager().considerShowingAd();

        logLifeCycle("+ onStart");
        Stats.startStatsForActivity(this);
        // The visible session is timed from this point, and getDuration measures against it.
        _startTime = System.currentTimeMillis();

        // Registering on every start lets the crash reporter check for pending reports.
        // getDescription attaches the log collected by Crasher to each report.
        CrashManager.register(this, Logger.HOCKEY_APP_APP_ID, new CrashManagerListener() {
            public String getDescription() {
                String log = Crasher.collectLog();
                return log;
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        logLifeCycle("- onStop");
        // Pairs with startStatsForActivity in onStart.
        Stats.endStatsForActivity(this);
    }

    @Override
    protected void onResume() {
        logLifeCycle("onResume");
        super.onResume();
    }

    /**
     * Returns whole seconds from the last onStart to endTime, truncated. For example, a start of
     * 10000 ms and an end of 75500 ms give 65500 ms, which is 65 s. If onStart has not run, the
     * previous _duration, starting at 0, is returned.
     */
    public long getDuration(long endTime) {
        if (_startTime > 0) {
            _duration = endTime - _startTime;
        }
        return TimeUnit.MILLISECONDS.toSeconds(_duration);
    }

    protected void unregisterForceEndReceiver() {
        _forceEndReceiver.unregisterForceEndReceiver();
    }

    @Override
    protected void onRestart() {
        logLifeCycle("++ onRestart");
        // On returning from the stopped state with the service still bound, the subclass hook runs
        // again so it can refresh its data. The drawer adapter is not rebuilt.
        if (_boundToWelnonexService) {
            onServiceReady();
        }
        super.onRestart();

    }

    /**
     * Clearing the flag keeps onDestroy from unbinding a second time.
     */
    protected void forceUnBind() {
        unbindService(_serviceConnection);
        _boundToWelnonexService = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logLifeCycle("-- onDestroy");

        // The listeners are removed before unbinding, while the service reference is still usable.
        // Any exception during detach is logged so the rest of teardown still runs.
        try {
            if (_boundToWelnonexService) {
                baseBeforeServiceDetached();
                beforeServiceDetached();
                unbindService(_serviceConnection);
                _boundToWelnonexService = false;
            }
        } catch (Exception e) {
            Logger.w(e, "Error unbinding from service");
        }

        // Cancelling a dialog that is still showing before the activity goes away keeps its window
        // from outliving the activity.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.cancel();
        }
        _progressDialog = null;

        _forceEndReceiver.unregisterForceEndReceiver();
    }

    protected void forceEndActivities() {
        _forceEndReceiver.forceEndActivities(getApplicationContext());
    }

    /**
     * Replaces every display option with DISPLAY_SHOW_CUSTOM, which drops the default title and
     * home flags. logoVisible is a View visibility constant such as View.VISIBLE or View.GONE,
     * because it is passed straight to setVisibility.
     */
    protected void setCustomTitle(String title, int logoVisible) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_title_layout);

        TextView titleTextView = (TextView) findViewById(R.id.title_text_view);
        titleTextView.setText(title);

        ImageView logoImageView = (ImageView) findViewById(R.id.logo_image_view);
        logoImageView.setVisibility(logoVisible);
    }

    /**
     * Returns true whenever the system reports an active network, without checking whether it is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public void showDefaultErrorDialog() {
        // The button's listener only dismisses the dialog. No other action follows the error.
        final NotificationDialog phoneErrorNotificationDialog = new NotificationDialog(this, 0, getString(R.string.welnonex), getString(R.string.failed_to_connect_to_server), getString(R.string.ok), DialogTheme.DARK);

        phoneErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
            @Override
            public void onButtonClick() {
                phoneErrorNotificationDialog.dismiss();
            }
        });
        phoneErrorNotificationDialog.show();
    }

    public void showInternetConnectionError() {
        // Any exception while building or showing the dialog is logged instead of thrown, so
        // callers need no handling of their own.
        try {

            final NotificationDialog notificationDialog = new NotificationDialog(this, 0,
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

    protected void showErrorMessage(String message) {
        final NotificationDialog errorNotificationDialog = new NotificationDialog(this, 0, getString(R.string.welnonex), message, getString(R.string.ok), DialogTheme.DARK);

        errorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
            @Override
            public void onButtonClick() {
                errorNotificationDialog.dismiss();
            }
        });
        errorNotificationDialog.show();
    }

    public void showDialog(String msg, String title) {
        showDialog(msg, title, null);
    }

    /**
     * The message sits in a ScrollView so long text can scroll. A null title leaves the dialog
     * untitled. A null listener still lets the positive button dismiss the dialog, which is the
     * standard AlertDialog behaviour.
     */
    public void showDialog(String msg, String title, android.content.DialogInterface.OnClickListener clickListener) {
        ScrollView scrollView = new ScrollView(this);
        TextView _dialogMsg = new TextView(this);
        _dialogMsg.setText(msg);
        _dialogMsg.setTextSize(18);

        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        scrollView.addView(_dialogMsg);
        dialog.setView(scrollView);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setPositiveButton(getText(R.string.ok), clickListener);
        dialog.show();
    }


    /**
     * A null email makes the matcher throw a NullPointerException, which is caught here, so null
     * gives false just as a malformed address does.
     */
    protected boolean isMailValid(String email) {
        boolean isValid = false;
        try {
            isValid = android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } catch (NullPointerException e) {

        }
        return isValid;
    }

    protected void hideActionBar() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Pre-renders the top-bar image into a bitmap the width of the screen. It tiles horizontally
     * and keeps its own height, so a screen 1080 px wide and an image 96 px tall give a 1080x96
     * background. The cast requires the resource to be a bitmap drawable.
     */
    protected void getActionBarBackground() {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.topbar_background);
            int width = ScreensUtil.getScreenWidth(this);
            int height = bd.getIntrinsicHeight();
            Rect bounds = new Rect(0, 0, width, height);
            bd.setTileModeX(Shader.TileMode.REPEAT);
            bd.setBounds(bounds);

            Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), bd.getBitmap().getConfig());
            Canvas canvas = new Canvas(bitmap);
            bd.draw(canvas);
            final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            actionBar.setBackgroundDrawable(bitmapDrawable);
        }
    }

    /**
     * This is the same rendering as getActionBarBackground, but with no null check on the action
     * bar, so it needs an action bar to be present.
     */
    protected void getActionBarBackgroundTransparent() {
        ActionBar actionBar = this.getSupportActionBar();
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.topbar_background);
        int width = ScreensUtil.getScreenWidth(this);
        int height = bd.getIntrinsicHeight();
        Rect bounds = new Rect(0, 0, width, height);
        bd.setTileModeX(Shader.TileMode.REPEAT);
        bd.setBounds(bounds);

        // Alpha runs from 0 to 255, so 80 draws the tiles at about 31% opacity.
        bd.setAlpha(80);

        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), bd.getBitmap().getConfig());
        Canvas canvas = new Canvas(bitmap);
        bd.draw(canvas);
        final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

        actionBar.setBackgroundDrawable(bitmapDrawable);
    }


    /*****************************************
     *
     *
     *  Welnonex Service Features
     *
     *
     *****************************************/

    private WelnonexService _welnonexService = null;
    private ServiceConnection _serviceConnection = null;
    private boolean _boundToWelnonexService = false;

    protected WelnonexService getWelnonexService() {
        return _welnonexService;
    }

    protected boolean isBoundToWelnonexService() {
        return _boundToWelnonexService;
    }

    /**
     * Binds with BIND_AUTO_CREATE, which creates the service if it is not running. Everything that
     * needs the service, including the drawer adapter, waits for onServiceConnected.
     */
    protected void connectToService() {
        _serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // We've bound to WelnonexService, cast the IBinder and get the WelnonexService instance
                WelnonexService.WelnonexBinder binder = (WelnonexService.WelnonexBinder) service;
                // The binder cast only works for a service running in this process, whose binder
                // is a WelnonexService.WelnonexBinder.
                _welnonexService = binder.getService();
                // The flag is set before both hooks run, because they, and updateCounters after
                // them, check isBoundToWelnonexService.
                _boundToWelnonexService = true;

                // The base hook runs first, so the drawer and counter listeners are in place
                // before the subclass reacts.
                baseOnServiceReady();
                onServiceReady();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only the flag is cleared, and the service reference is kept. updateCounters
                // checks this flag and skips its work while disconnected.
                _boundToWelnonexService = false;
            }
        };

        // Bind to WelnonexService
        Intent intent = new Intent(this, WelnonexService.class);
        this.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE);


    }

    /*
    *   Someone has right to extend us
    * */
    protected void onServiceReady() {

    }

    /**
     * This works only when the drawer list exists, that is, after
     * setContentViewWithNavigationDrawer. The adapter's rows call getWelnonexService, so they are
     * built only from here.
     */
    protected void baseOnServiceReady() {
        if (_slideLayout != null) {
            _adapter = new NavigationDrawerAdapter(this);
            _slideLayout.setAdapter(_adapter);
            initCountersListeners();
            updateCounters();
        }
    }

    /**
     * Posts the refresh to the UI thread so listener callbacks can call it; runOnUiThread runs it
     * at once when already on that thread. The bound check is repeated inside because the service
     * may disconnect before the runnable runs.
     */
    private void updateCounters() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBoundToWelnonexService()) {
                    updateDrawerToggle(hasNotifications());

                    if (_notificationView != null) {
                        setNavigationItemCounter(_notificationView, getWelnonexService().notificationsManager().getUnreadCount());
                    }

                    if (_recentView != null) {
                        setNavigationItemCounter(_recentView, getWelnonexService().recentsManager().getAggregatedRecentsCount());
                    }
                }
            }

        });
    }

    /**
     * True when unread notifications and aggregated recents together are above zero. For example,
     * 0 + 2 gives true.
     */
    private boolean hasNotifications() {
        return ((getWelnonexService().notificationsManager().getUnreadCount() + getWelnonexService().recentsManager().getAggregatedRecentsCount()) > 0);
    }

    /*
    *   Someone has right to extend us
    * */
    protected void beforeServiceDetached() {

    }

    protected void baseBeforeServiceDetached() {
        removeCountersListeners();
    }

    /**
     * Both managers call back into updateCounters, so the drawer bubbles follow changes in the
     * service while this activity is bound.
     */
    private void initCountersListeners() {
        _notificationsListener = new NotificationUpdateListener() {
            @Override
            public void onNotificationsChanged() {
                updateCounters();
            }
        };
        getWelnonexService().notificationsManager().addListener(_notificationsListener);

        _recentsUpdateListener = new RecentsUpdateListener() {
            @Override
            public void onRecentsUpdated() {
                updateCounters();
            }
        };
        getWelnonexService().recentsManager().addRecentsUpdateListener(_recentsUpdateListener);
    }

    /**
     * Each manager is checked for null before its listener is removed.
     */
    private void removeCountersListeners() {
        if(getWelnonexService().recentsManager() != null) {
            getWelnonexService().recentsManager().removeRecentsUpdateListener(_recentsUpdateListener);
        }

        if(getWelnonexService().notificationsManager() != null) {
            getWelnonexService().notificationsManager().removeListener(_notificationsListener);
        }
    }

    private ActionBarHelper createActionBarHelper() {
        return new ActionBarHelper();
    }

    /**
     * Activities without a drawer have no DrawerLayout, so this and openDrawer do nothing for
     * them.
     */
    private void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(_slideLayout);
        }
    }

    private void openDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(_slideLayout);
        }
    }

    private boolean isDrawerOpened() {
        if (mDrawerLayout != null) {
            return mDrawerLayout.isDrawerOpen(_slideLayout);
        }

        return false;
    }

    /**
     * On a menu key-up, the drawer toggles open or closed and the event counts as handled even
     * when there is no drawer. Every other key, and any non-up action, goes to the super
     * implementation.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU: {
                    if (isDrawerOpened()) {
                        closeDrawer();
                    } else {
                        openDrawer();
                    }
                    break;
                }

                default:
                    handled = super.onKeyUp(keyCode, event);
            }

        } else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    /**
     * Each number matches its position in the drawer list and its declaration order. getCount
     * returns values().length, which is 12, and fromNumber maps a position back to its item.
     */
    public enum DrawerItem {
        SEARCH(0),
        CREATE(1),
        RINGS(2),
        CHATS(3),
        ME(4),
        NOTIFICATIONS(5),
        TELL_US(6),
        REPORT_PROBLEM(7),
        SPREAD_THE_WORD(8),
        PRIVACY(9),
        HELP(10),
        SETTINGS(11);


        private int _type;

        DrawerItem(int type) {
            _type = type;
        }

        public int asNumber() {
            return _type;
        }

        /**
         * A linear search over the twelve values. A number with no match returns null.
         */
        public static DrawerItem fromNumber(int number) {
            for (DrawerItem t : DrawerItem.values()) {
                if (t._type == number) {
                    return t;
                }
            }

            return null;
        }
    }

    /**
     * Captures the support action bar once, when the drawer is built. init and the drawer
     * callbacks then require that bar to be non-null.
     */
    private class ActionBarHelper {
        private final ActionBar mActionBar;

        private ActionBarHelper() {
            mActionBar = getSupportActionBar();
        }

        public void init() {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
        }

        /** Called when a drawer has settled in a completely closed state. */
        public void onDrawerClosed() {
            mActionBar.setTitle(getSupportActionBar().getTitle());
        }

        /** Called when a drawer has settled in a completely open state. */
        public void onDrawerOpened() {
            mActionBar.setTitle(getSupportActionBar().getTitle());
            // The counts are refreshed each time the drawer finishes opening, so the bubbles are
            // up to date when seen.
            updateCounters();
        }
    }


    /**
     * Set in baseOnServiceReady and replaced if that runs again.
     */
    private NavigationDrawerAdapter _adapter;
    private String calcClassName() {
        String fullClassName = this.getClass().getName();
        return fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
    }

    private  void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard of this window; with no view in focus (touch mode) getCurrentFocus()
        // is null, so the window's own token is used.
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }
}
