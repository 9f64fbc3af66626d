package com.welnonex;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions in the "PERMISSIONS" extra that are not granted yet, then finishes. It
 * has no view of its own.
 */
public class PermissionsActivity extends Activity {

	private static final int PERMISSIONS_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> missing = new ArrayList<String>();
		String[] permissions = getIntent().getStringArrayExtra("PERMISSIONS");
		// Below API 23 permissions are granted at install, and a missing extra names none; either
		// way nothing is missing and the activity just finishes.
		if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		}
		if (missing.isEmpty()) {
			finish();
		} else {
			// Only the permissions not yet granted are asked for, so a granted one is never asked
			// for again.
			requestPermissions(missing.toArray(new String[missing.size()]), PERMISSIONS_REQUEST);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Finishes whatever the user chose; the results are not read here.
		finish();
	}
}
