package com.welnonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's camera app, gallery and media provider, for the tests: Android has the media provider
 * scan the app's file:// target of a photo, and the camera writes to the content Uri it gave for
 * that file; a photo picked in the gallery is a media Uri with its file's path.
 */
public class PhoneCamera extends ContentProvider {

	/**
	 * A path's position in this list is its id: the media Uri for it ends in that index, and paths
	 * are only ever appended, so an id keeps pointing at the same file for this provider's life.
	 */
	private final List<String> _files = new ArrayList<String>();

	/**
	 * Declares a camera and one app that answers both the capture and the pick intent, so the app
	 * finds a handler for either, then registers this class under the media authority.
	 */
	public static void install(AppHost host) {
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		for (Intent intent : new Intent[] { new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
				new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) }) {
			ResolveInfo app = new ResolveInfo();
			app.activityInfo = new ActivityInfo();
			app.activityInfo.packageName = "com.example.photos";
			app.activityInfo.name = "com.example.photos.Main";
			shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(intent, app);
		}
		Robolectric.setupContentProvider(PhoneCamera.class, MediaStore.AUTHORITY);
	}

	/**
	 * The user takes a photo of one colour with the camera the top activity opened, and the camera
	 * answers OK.
	 */
	public static Activity takePhoto(AppHost host, Activity asking, int color) throws IOException {
		// The camera writes where the app asked, through the content resolver, so the Uri must be
		// one this provider handed out: openFile reads its last segment as an index into _files.
		Uri output = shadowOf(asking).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream camera = host.app.getContentResolver().openOutputStream(output)) {
			camera.write(jpeg(color));
		}
		return host.answerFromOutside(Activity.RESULT_OK, null);
	}

	/**
	 * The user picks a photo of one colour in the gallery the top activity opened: the gallery
	 * answers OK with the photo's media Uri, whose DATA column holds the photo's path.
	 */
	public static Activity pickPhoto(AppHost host, int color) throws IOException {
		// The gallery's photo is a real file, registered through call() so that the returned Uri's
		// index leads back to its path.
		File photo = File.createTempFile("gallery", ".jpg");
		try (OutputStream out = new FileOutputStream(photo)) {
			out.write(jpeg(color));
		}
		Bundle scanned = host.app.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", photo.getPath(), null);
		return host.answerFromOutside(Activity.RESULT_OK, new Intent().setData((Uri) scanned.getParcelable(Intent.EXTRA_STREAM)));
	}

	public static byte[] jpeg(int color) {
		// A 400 x 300 bitmap of one colour, compressed at JPEG quality 90.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		_files.add(path);
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (_files.size() - 1)));
		return result;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// A non-numeric last segment throws NumberFormatException, and an index never handed out
		// throws IndexOutOfBoundsException.
		File file = new File(_files.get(Integer.parseInt(uri.getLastPathSegment())));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Always one row with only the DATA column, whatever projection, selection or order is
		// asked, so the app reads the photo's path from it.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		cursor.addRow(new Object[] { _files.get(Integer.parseInt(uri.getLastPathSegment())) });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is written through insert, update or delete; only call() adds files.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
