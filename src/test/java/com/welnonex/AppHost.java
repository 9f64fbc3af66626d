package com.welnonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.android.gcm.GCMStandIn;
import com.welnonex.backend.BackendServer;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.logic.infrastructure.GCMIntentService;
import com.welnonex.service.WelnonexBackgroundTask;
import com.welnonex.service.WelnonexService;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves to its caller: the backend replacement the app is pointed
 * at, the real WelnonexService handed to bindService, the services the app starts, and the
 * activities it opens (with their results). As a test's rule, it lets the app finish the work it
 * started before the next test begins.
 */
public class AppHost implements TestRule {

	private static BackendServer _server;
	private static AppHost _current;

	public final Application app;
	public final WelnonexService service;
	private final List<ActivityController<? extends Activity>> _stack = new ArrayList<ActivityController<? extends Activity>>();
	private int _startId;
	private boolean _bound;

	/**
	 * The backend replacement, started once, with the app pointed at it.
	 */
	public static synchronized BackendServer server() {
		if (_server == null) {
			try {
				_server = BackendServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty(WelnonexApplication.SERVER_PROPERTY, _server.getBaseUrl());
		return _server;
	}

	public AppHost() {
		_current = this;
		server();
		app = RuntimeEnvironment.getApplication();
		// The user says yes to the app's permission requests.
		shadowOf(app).grantPermissions(WelnonexApplication.getApplication().getPermissions());
		// Frames come as time passes, as on a screen; an endless marquee can't then hold the main thread.
		ShadowChoreographer.setPaused(true);
		service = Robolectric.buildService(WelnonexService.class).create().get();
		// A device's Play Store answers the in-app billing bind (unpaid unless a test lets a purchase through).
		Intent billing = new Intent(InAppBillingStandIn.ACTION_BIND).setPackage(InAppBillingStandIn.PLAY_STORE_PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName(InAppBillingStandIn.PLAY_STORE_PACKAGE, "InAppBillingService"),
				InAppBillingStandIn.newBinder(app));
	}

	/**
	 * The first client's bind reaches the service's onBind; later binds get the same binder.
	 */
	private void bind() {
		if (!_bound) {
			_bound = true;
			Intent bind = new Intent(app, WelnonexService.class);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, WelnonexService.class), service.onBind(bind));
		}
	}

	/**
	 * Registers the phone (US number, digits only) as SignUpActivity and PinCodeActivity do, with
	 * the PIN the server sent, and returns the user's id; the service then holds what the server had
	 * for the user. Tests of the jobs behind registration start here, then launch().
	 */
	public long signIn(String phone, String email) {
		BackendServer server = server();
		bind();
		service.sendClientDetailsRequest("1", "+1" + phone, "device-" + phone, "Android", "35", email);
		waitFor("a PIN", () -> server.getPin("+1" + phone) != null && service.getCurrentUser() != null && service.getCurrentUser().devID != null);
		final Object[] validated = new Object[1];
		service.sendValidatePinRequest(server.getPin("+1" + phone), email, new IOnDataObjectReady() {
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				validated[0] = dataObject;
			}

			@Override
			public void onErrorResponse(ErrorData errorData) {
				validated[0] = errorData;
			}
		});
		waitFor("the PIN check", () -> validated[0] != null);
		if (!(validated[0] instanceof GetUserDetailsResponse)) {
			throw new AssertionError("PIN refused: " + validated[0]);
		}
		long uid = server.getUid("+1" + phone);
		WelnonexApplication.getPreferneces().setUserRegistered(true, (int) uid);
		return uid;
	}

	/**
	 * Starts the manifest's launcher activity and follows what it opens.
	 */
	public Activity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(launcher);
	}

	/**
	 * Opens the activity the system picks for the intent (explicit, or by the manifest's filters).
	 */
	public Activity start(Intent intent) {
		bind();
		if (intent.getComponent() == null) {
			intent.setComponent(intent.resolveActivity(app.getPackageManager()));
		}
		open(intent);
		return follow();
	}

	/**
	 * Opens the intent's activity on top. With FLAG_ACTIVITY_CLEAR_TOP, where that activity is
	 * already in the stack, the ones above it finish, and it gets the intent (SINGLE_TOP) or
	 * finishes too and is opened anew.
	 */
	private void open(Intent intent) {
		for (int i = _stack.size() - 1; i >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
			Activity found = _stack.get(i).get();
			if (found.getClass().getName().equals(intent.getComponent().getClassName()) && !found.isFinishing()) {
				for (int above = i + 1; above < _stack.size(); above++) {
					_stack.get(above).get().finish();
				}
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
					_stack.get(i).newIntent(intent);
					return;
				}
				found.finish();
				break;
			}
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!_stack.isEmpty()) {
				top().pause().stop();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
			_stack.add(controller);
			controller.setup();
			pumpOnce();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> top() {
		return _stack.get(_stack.size() - 1);
	}

	/**
	 * The activity on top, after the activities the app started are opened and then the finished
	 * ones closed (handing their results to the activity below), so a finishing activity's
	 * successor replaces it without the one below coming back in between.
	 */
	public Activity follow() {
		boolean moved = true;
		while (moved) {
			moved = false;
			pumpOnce();
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (next.getComponent() != null) {
					open(next);
					moved = true;
				}
			}
			for (int i = _stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> controller = _stack.get(i);
				if (controller.get().isFinishing()) {
					close(i);
					moved = true;
				}
			}
		}
		return _stack.isEmpty() ? null : top().get();
	}

	private void close(int index) {
		ActivityController<? extends Activity> closing = _stack.remove(index);
		boolean wasTop = index == _stack.size();
		closing.pause().stop().destroy();
		if (wasTop && !_stack.isEmpty() && !top().get().isFinishing()) {
			Activity below = top().get();
			ShadowActivity belowShadow = shadowOf(below);
			ShadowActivity.IntentForResult request = belowShadow.getNextStartedActivityForResult();
			// Robolectric records plain startActivity calls with request code -1; those get no result.
			if (request != null && request.requestCode >= 0) {
				ShadowActivity closingShadow = shadowOf(closing.get());
				belowShadow.receiveResult(request.intent, closingShadow.getResultCode(), closingShadow.getResultIntent());
			}
			top().restart().start().resume();
		}
	}

	/**
	 * The phone is turned: the top activity is made again from the state it saved.
	 */
	public Activity turn() {
		Activity turned = top().get();
		Bundle state = new Bundle();
		top().pause().saveInstanceState(state).stop().destroy();
		_stack.set(_stack.size() - 1, Robolectric.buildActivity(turned.getClass(), turned.getIntent()).setup(state));
		return follow();
	}

	/**
	 * The user leaves the top activity (Home) and comes back to it.
	 */
	public Activity leaveAndReturn() {
		top().pause().stop().restart().start().resume();
		return follow();
	}

	/**
	 * The user presses back on the top activity.
	 */
	public Activity back() {
		top().get().onBackPressed();
		return follow();
	}

	/**
	 * An app outside this one (a camera, a gallery) answers what the top activity started for a
	 * result: the top activity is stopped while it shows, gets the result, then comes back (the
	 * order for the manifest's targetSdkVersion 25).
	 */
	public Activity answerFromOutside(int resultCode, Intent data) {
		ActivityController<? extends Activity> controller = top();
		ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
		controller.pause().stop();
		shadowOf(controller.get()).receiveResult(request.intent, resultCode, data);
		controller.restart().start().resume();
		return follow();
	}

	/**
	 * The system's part once the last screen has unbound from WelnonexService (every screen
	 * closed): its onUnbind.
	 */
	public void deliverUnbind() {
		service.onUnbind(new Intent(app, WelnonexService.class));
	}

	/**
	 * The user starts the app again after leaving it (deliverUnbind): the first screen's bind
	 * reaches the service's onRebind, which its onUnbind asked for.
	 */
	public Activity relaunch() {
		service.onRebind(new Intent(app, WelnonexService.class));
		return launch();
	}

	/**
	 * Lets a frame's time pass on the main thread, runs what is due, and hands the services the app
	 * started to them.
	 */
	public void pumpOnce() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String serviceClass = started.getComponent() == null ? "" : started.getComponent().getClassName();
			if (serviceClass.equals(WelnonexService.class.getName())) {
				service.onStartCommand(started, 0, ++_startId);
			} else if (serviceClass.equals(GCMIntentService.class.getName())) {
				GCMStandIn.deliver(Robolectric.buildService(GCMIntentService.class, started).create().get(), started);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Override
	public Statement apply(final Statement test, Description description) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				test.evaluate();
				settle(20000);
			}
		};
	}

	/**
	 * Lets the app run until its service has no task running and the main thread nothing due, as a
	 * user waits for the screen to settle; gives up quietly after the time given.
	 */
	public void settle(long millis) {
		AtomicInteger tasks = ReflectionHelpers.getField(service, "_threadsCount");
		long end = System.nanoTime() + millis * 1000000L;
		// A task counts itself once its thread runs (one started is alive before that), and the quiet
		// has to last a little while.
		int quietRounds = 0;
		while (quietRounds < 5 && System.nanoTime() < end) {
			pumpOnce();
			quietRounds = tasks.get() > 0 || tasksAlive() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quietRounds + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A push that a ring changed arrives.
	 */
	public void ringMessage() {
		Bundle message = new Bundle();
		message.putString(GCMIntentService.MESSAGE_TYPE, GCMIntentService.TYPE_RING);
		GCMStandIn.sendMessage(app, message);
		pumpOnce();
	}

	/**
	 * A push for the ring's board arrives, with the message shown in its notification.
	 */
	public void boardMessage(int ringId, String text) {
		Bundle message = new Bundle();
		message.putString(GCMIntentService.MESSAGE_TYPE, GCMIntentService.TYPE_BOARD);
		message.putString(GCMIntentService.MESSAGE_ID, String.valueOf(ringId));
		message.putString(GCMIntentService.MESSAGE_TEXT, text);
		GCMStandIn.sendMessage(app, message);
		pumpOnce();
	}

	/**
	 * Whether a task that reports to a listener is alive, also one started but not yet counted.
	 */
	private static boolean tasksAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof WelnonexBackgroundTask && thread.isAlive() && ReflectionHelpers.getField(thread, "_listener") != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets the app's threads and the main thread run until the condition holds; fails after 20s.
	 */
	public void waitFor(String what, BooleanSupplier condition) {
		long end = System.nanoTime() + 20000000000L;
		while (true) {
			pumpOnce();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("Timed out waiting for " + what + "; on screen: " + describe(_stack.isEmpty() ? null : top().get()));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The user taps the shown text: a touch at its middle, dispatched from the window's root as the
	 * screen would.
	 */
	public static void tap(View root, String text) {
		_current.settle(10000);
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("No \"" + text + "\" on screen: " + texts(root));
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = view.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Lists answer a tap after the pressed state has shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The user scrolls until the shown text is on screen (as before a tap on it).
	 */
	public static void scrollTo(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			throw new AssertionError("No \"" + text + "\" on screen: " + texts(root));
		}
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * The texts the activity shows, in view order.
	 */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	public static String describe(Activity activity) {
		return activity == null ? "nothing" : activity.getClass().getSimpleName() + " " + texts(activity);
	}
}
