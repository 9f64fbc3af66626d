/*
 * Tracks the installed app version and the newest known version in a private SharedPreferences
 * file, and decides when to offer an upgrade dialog. checkAndUpdateCurrentVersion runs on a
 * background task; when the installed versionCode is above the stored one, it runs the migration
 * and stores the new code. updateLatestVersion records an announced version and raises a flag.
 * shouldPropose reads that flag against the installed version, and doPropose shows the dialog and
 * clears the flag through proposed. The single shared instance resolves its Context lazily from
 * the application.
 */
package com.welnonex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexBackgroundTask;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;

public class AppVersionsManager {

	public static AppVersionsManager getInstance() {

		return _single_instance;
	}

	/**
	 * Created eagerly when the class loads; getInstance returns this same object every time.
	 */
	private static AppVersionsManager _single_instance = new AppVersionsManager();

	private Context _context = null;

	/**
	 * The context is fetched from the application on first use and then cached.
	 */
	private Context getContext() {

		if (_context == null) {

			_context = WelnonexApplication.getApplication();
		}
		return _context;
	}

	/**
	 * Evaluated during class initialization, so the application object must already exist when
	 * this class is first used.
	 */
	private static final String MARKET_LINK = WelnonexApplication.getApplication().getPlayStoreLink();

	private static final String TAG = "UpgrageVersionManager";
	private static final String SP_LATEST_VERSION_INFO = "latest_version_info";
	private static final String SPP_LATEST_VERSION_IS_NEW = "latest_version_is_new";
	private static final String SPP_CURRENT_VERSION = "current_version";
	private static final String SPP_LATEST_VERSION = "latest_version";

	/**
	 * Returns at once. The task body synchronizes on this instance, so it cannot run at the same
	 * time as this method on the same manager.
	 */
	public synchronized void checkAndUpdateCurrentVersion() {

		new WelnonexBackgroundTask(new Runnable() {

			@Override
			public void run() {
				synchronized (AppVersionsManager.this) {
					SharedPreferences sp = getContext().getSharedPreferences(SP_LATEST_VERSION_INFO, Context.MODE_PRIVATE);
					// A missing entry reads as 0, so the first run after install counts as an
					// upgrade and runs the migration.
					int storedVersion = sp.getInt(SPP_CURRENT_VERSION, 0);
					final int currentVersion;
					try {
						currentVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						Logger.e(TAG, e, "Failed to get app current version");
						return;
					}

					// The new code is stored only after runVersionMigration returns, so if the
					// migration throws, the old value stays and the check repeats next time.
					if (currentVersion > storedVersion) {
						runVersionMigration(currentVersion, storedVersion);
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt(SPP_CURRENT_VERSION, currentVersion);
						editor.commit();
					}

				}

			}

		}, "checkAndUpdateCurrentVersion").start();

	}

	/**
	 * Resets the stored config last-update time to 0L for every version increase, whatever
	 * versions are passed in.
	 */
	private void runVersionMigration(final int currentVersion, final int storedVersion) {
		final int version = storedVersion / 1000;

		WelnonexApplication.getPreferneces().saveConfigLastUpdateTime(getContext(), 0L);
	}

	/**
	 * Any different number, even a lower one, overwrites the stored latest version and sets the
	 * is-new flag. Receiving the same number again changes nothing, so a proposal that was already
	 * shown is not raised again.
	 */
	public void updateLatestVersion(int version) {

		Logger.d(TAG, "Received a version " + version);
		SharedPreferences sp = getContext().getSharedPreferences(SP_LATEST_VERSION_INFO, Context.MODE_PRIVATE);

		int storedLatestVersion = sp.getInt(SPP_LATEST_VERSION, 0);

		if (storedLatestVersion != version) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(SPP_LATEST_VERSION, version);
			editor.putBoolean(SPP_LATEST_VERSION_IS_NEW, true);
			editor.commit();
		}
	}

	/**
	 * Returns true only when the flag is set and the installed versionCode is below the stored
	 * latest. With 40 installed, a stored latest of 42 gives true and 40 gives false. This method
	 * does not clear the flag.
	 */
	public boolean shouldPropose() {

		Logger.d(TAG, "Checking if should propose");
		SharedPreferences sp = getContext().getSharedPreferences(SP_LATEST_VERSION_INFO, Context.MODE_PRIVATE);
		boolean newVersionExists = sp.getBoolean(SPP_LATEST_VERSION_IS_NEW, false);
		boolean ret = false;
		if (newVersionExists) {
			int waitingVersion = sp.getInt(SPP_LATEST_VERSION, 0);
			try {
				final int currentVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
				ret = currentVersion < waitingVersion;
			} catch (PackageManager.NameNotFoundException e) {
				Logger.e(TAG, e, "Failed to get app current version");
				ret = false;
			}

		}
		return ret;
	}

	public void proposed() {
		SharedPreferences sp = getContext().getSharedPreferences(SP_LATEST_VERSION_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SPP_LATEST_VERSION_IS_NEW, false);
		editor.commit();
	}

	/**
	 * Shows the upgrade dialog and clears the flag at once through proposed, before either button
	 * is pressed. The right button opens the store link with ACTION_VIEW.
	 */
	public void doPropose(final Context context) {

		final ConfirmationDialog messageDialog = new ConfirmationDialog(context, R.drawable.icon, context.getString(R.string.upgrade_title), context.getString(R.string.upgrade_content),
				context.getString(R.string.upgrade_later), context.getString(R.string.upgrade_now), DialogTheme.LIGHT);

		messageDialog.setOnLeftButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				messageDialog.dismiss();
			}
		});
		messageDialog.setOnRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				messageDialog.dismiss();

				Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
				rateAppIntent.setData(Uri.parse(MARKET_LINK));
				context.startActivity(rateAppIntent);

			}
		});

		messageDialog.show();

		proposed();
	}

}
