package com.welnonex.board.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.media.item.MediaItem;
import com.welnonex.board.media.item.PostImage;
import com.welnonex.library.R;
import com.welnonex.logic.controllers.GetBoardPostContentController;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexBackgroundTask;
import com.welnonex.service.WelnonexService;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MediaRepository is the main class to handle storage and retrieval of images.
 */
public class MediaRepository {

	/**
	 * JPEG compression quality on the 0 to 100 scale used by Bitmap.compress.
	 */
	private static final int JPEG_QUALITY = 70;

	private static final String THUMBNAIL_IMGAE_SUFFIX = "_thumb.jpg";
	private static final String FULL_IMAGE_SUFFIX = ".jpg";

	/**
	 * Not final, because it is read from a resource in the constructor; it stays 0 until the first
	 * MediaRepository is built.
	 */
	private static int THUMBNAIL_IMAGE_LONGEST_AXIS;
	private static final int FULL_IMAGE_LONGEST_AXIS = 800;

	private static final String STORAGE_MEDIA_PATH = "/media/";
	private static final String STORAGE_IMAGE_PATH = STORAGE_MEDIA_PATH + "images/";

	private String _storageRootPath;
	private String _mediaFolderPath;
	private String _imageFolderPath;
	private MediaCache _mediaCache = new MediaCache();
	private WelnonexService _welnonexService;
	private ConcurrentHashMap<String, Boolean> _mediaBeingFetched = new ConcurrentHashMap<String, Boolean>();
	private Context _context = WelnonexApplication.getApplication();

	public MediaRepository(WelnonexService welnonexService) {
		_welnonexService = welnonexService;

		File storageRootFolder = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			storageRootFolder = _context.getExternalFilesDir(null);
		}

		// Falls back to internal storage when external storage is not mounted, or when
		// getExternalFilesDir returns null.
		if (storageRootFolder == null) {
			storageRootFolder = _context.getFilesDir();
			Logger.log(Logger.LogLevel.ERROR, "No exteranl storage, using internal storage.");
		}

		if (storageRootFolder != null) {
			_storageRootPath = storageRootFolder.getAbsolutePath();
		}
		else {
			// With no storage at all the root path becomes empty, so the media folders below
			// resolve to "/media/" and "/media/images/" at the filesystem root.
			_storageRootPath = "";
			final NotificationDialog noStorageDialog = new NotificationDialog(_context, 0,
					_context.getString(R.string.no_storage_error_title),
					_context.getString(R.string.no_storage_error_text), _context.getString(R.string.ok),
					DialogTheme.DARK);
			noStorageDialog.setOnButtonClickListener(new IOnButtonClickListener() {
				@Override
				public void onButtonClick() {
					noStorageDialog.dismiss();
				}
			});
			// The dialog is shown with a system alert window type because _context is the
			// application context, not an activity.
			noStorageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			noStorageDialog.show();
		}

		_mediaFolderPath = _storageRootPath + STORAGE_MEDIA_PATH;
		File mediaFolder = new File(_mediaFolderPath);
		// mkdirs returns false if the folder already exists; the result is ignored and any failure
		// only shows up later, when writing files.
		mediaFolder.mkdirs();

		_imageFolderPath = _storageRootPath + STORAGE_IMAGE_PATH;
		File imageFolder = new File(_imageFolderPath);
		imageFolder.mkdirs();

		THUMBNAIL_IMAGE_LONGEST_AXIS = (int) _context.getResources().getDimension(R.dimen.thumbnail_size);
	}

	/**
	 * Get a full filesystem path for a media item.
	 * <p>
	 * 
	 * @param item The item to get a path for.
	 * @return The path string.
	 */
	public String fullPathFor(MediaItem item, MediaSize mediaSize) {
		// Every MediaItem is cast to PostImage; any other subtype throws ClassCastException.
		return fullImagePathFor((PostImage) item, mediaSize);
	}

	/**
	 * Get a full filesystem path for a media item (in full resolution).
	 * <p>
	 * 
	 * @param item The item to get a path for.
	 * @return The path string.
	 */
	public String fullPathFor(MediaItem item) {
		return fullImagePathFor((PostImage) item);
	}

	/**
	 * Get the full path for an image depending on the desired size.
	 * <p>
	 * 
	 * @param image The image to get path for.
	 * @param mediaSize The {@link MediaSize} desired for the image: thumbnail or full.
	 * @return The path string.
	 */
	private String fullImagePathFor(PostImage image, MediaSize mediaSize) {
		String path = _imageFolderPath + image.key();
		// Anything other than FULL gets the thumbnail suffix.
		if (mediaSize == MediaSize.FULL) {
			path += FULL_IMAGE_SUFFIX;
		}
		else {
			path += THUMBNAIL_IMGAE_SUFFIX;
		}
		return path;
	}

	/**
	 * Get the full path for an image at full resolution.
	 * <p>
	 * 
	 * @param image The image to get path for.
	 * @return The path string.
	 */
	private String fullImagePathFor(PostImage image) {
		return fullImagePathFor(image, MediaSize.FULL);
	}

	/**
	 * Get a Android Uri for a {@link MediaItem}.
	 * <p>
	 * 
	 * @param item The item to create an Uri for.
	 * @return An Android Uri.
	 */
	public Uri uriFor(MediaItem item) {
		Uri uri = Uri.fromFile(new File(fullPathFor(item)));
		return uri;
	}

	public PostImage storeImage(String key, Bitmap bitmap) {
		PostImage item = null;
		if (bitmap != null) {
			item = new PostImage(key);

			// Full image sace
			Bitmap full = scaleForSize(bitmap, FULL_IMAGE_LONGEST_AXIS);
			String path = fullImagePathFor(item, MediaSize.FULL);
			fsStoreImage(path, full);
			// Only bitmaps created here are recycled; when scaleForSize returns the input itself,
			// recycling it would break the caller's bitmap.
			if (full != bitmap) {
				full.recycle();
			}

			// Thumbail also
			Bitmap thumb = scaleForSize(bitmap, THUMBNAIL_IMAGE_LONGEST_AXIS);
			path = fullImagePathFor(item, MediaSize.THUMBNAIL);
			fsStoreImage(path, thumb);
			if (thumb != bitmap) {
				thumb.recycle();
			}
		}

		return item;
	}

	private Bitmap scaleForSize(Bitmap image, int desiredLongestAxis) {
		Bitmap scaledImage;
		int w = image.getWidth();
		int h = image.getHeight();
		// The larger of the two ratios decides the scale, so the longest side ends up at the limit
		// and the aspect ratio is kept. Ratios at or below 1 keep the image as it is, so images
		// are never scaled up.
		float ratioX = (float) w / desiredLongestAxis;
		float ratioY = (float) h / desiredLongestAxis;
		float ratio = Math.max(ratioX, ratioY);
		if (ratio <= 1) {
			scaledImage = image;
		}
		else {
			int destWidth = (int) (w / ratio);
			int destHeight = (int) (h / ratio);
			scaledImage = Bitmap.createScaledBitmap(image, destWidth, destHeight, true);
		}
		return scaledImage;
	}

	public PostImage storeImage(String key, String imagePath) {
		PostImage item;

		try {
			// decodeFile returns null on failure; in that case storeImage returns null and
			// image.recycle() throws, which the catch below turns into a null result.
			Bitmap image = BitmapFactory.decodeFile(imagePath);
			int degrees = getImageRotationDegree(imagePath);
			if (degrees != 0) {
				image = rotateImage(image, degrees);
			}
			item = storeImage(key, image);
			// The caller's decoded bitmap is recycled here; storeImage only recycles the scaled
			// copies it creates.
			image.recycle();
		}
		catch (Exception e) {
			Logger.e(e, "Failed to store image recieved from path " + imagePath);
			item = null;
		}

		return item;
	}

	/**
	 * Get the requested image of a size of a {@link MediaItem}
	 * <p>
	 * 
	 * @param item The {@link MediaItem} to get the image of.
	 * @param mediaSize The desired size (full or thumbnail).
	 * @return The image as {@link Bitmap}.
	 */
	public Bitmap getImage(MediaItem item, MediaSize mediaSize) {
		Bitmap bitmap = (Bitmap) _mediaCache.get(item, mediaSize);

		if (bitmap == null) {
			String path = fullImagePathFor((PostImage) item, mediaSize);
			bitmap = BitmapFactory.decodeFile(path);
			// The result is cached even when decodeFile returned null. For FULL size, add does
			// nothing, so full images are read from disk on every call.
			_mediaCache.add(item, mediaSize, bitmap);
		}
		return bitmap;
	}

	/**
	 * 
	 * Ensure asynchronously that the image for the given MediaItem is in the file system.
	 * 
	 * @param item An item for which you want to ensure that the image is in the file system.
	 * @return true is the image has already been fetched to the file system.
	 */
	public boolean hasImage(final MediaItem item, MediaSize size) {
		boolean hasIt = false;

		// First check if it's in memory
		Bitmap bitmap = (Bitmap) _mediaCache.get(item, size);
		if (bitmap != null) {
			hasIt = true;
		}
		else {
			// If not in memory, Check if it's in filesystem
			String imagePath = fullImagePathFor((PostImage) item, size);
			File f = new File(imagePath);
			if (f.exists()) {
				hasIt = true;
			}
		}

		// Returns false right away and starts the download in the background; callers have to call
		// again later to find the image.
		if (!hasIt) {
			// Nope. It's only in the server
			Boolean beingBrought = _mediaBeingFetched.get(item.key());
			// Items are tracked by key, not by size, so a fetch already running for one size also
			// blocks a request for the other.
			if ((beingBrought != null && beingBrought == true)) {
				Logger.log(Logger.LogLevel.DEBUG, "Need Item " + item.key() + " Someone is already working on it");
			}
			else {
				Logger.log(Logger.LogLevel.DEBUG, "Need Item " + item.key() + " Getting it from server");
				// Nothing shown here ever removes the flag, so each key is fetched at most once
				// for the life of this repository.
				_mediaBeingFetched.put(item.key(), true);

				// Fetch the image from the server in a background task
				new WelnonexBackgroundTask(new Runnable() {
					@Override
					public void run() {
						GetBoardPostContentController controller = new GetBoardPostContentController(_welnonexService);
						controller.getBoardPostImage(item);
					}
				}, _welnonexService, "load media").start();
			}
		}

		return hasIt;

	}

	public MediaItem renameMedia(MediaItem from, String toKey) {
		MediaItem theImage = from.createAnotherOneLikeMe(toKey);
		// Move the cache
		_mediaCache.add(theImage, MediaSize.THUMBNAIL, _mediaCache.get(from, MediaSize.THUMBNAIL));
		_mediaCache.add(theImage, MediaSize.FULL, _mediaCache.get(from, MediaSize.FULL));
		fsRename(from, theImage);
		return theImage;
	}

	private boolean fsRename(MediaItem fromItem, MediaItem toItem) {

		File oldfile, newfile;
		oldfile = new File(fullPathFor(fromItem, MediaSize.FULL));
		newfile = new File(fullPathFor(toItem, MediaSize.FULL));
		boolean result = oldfile.renameTo(newfile);

		oldfile = new File(fullPathFor(fromItem, MediaSize.THUMBNAIL));
		newfile = new File(fullPathFor(toItem, MediaSize.THUMBNAIL));
		// Uses the non-short-circuit &, so the thumbnail is renamed even if renaming the full
		// image failed.
		result = result & oldfile.renameTo(newfile);

		return result;
	}

	private boolean fsStoreImage(String fullPath, Bitmap bitmap) {
		boolean result = false;

		if (bitmap != null) {
			File file = new File(fullPath);
			try {
				OutputStream fOut = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fOut);
				fOut.flush();
				fOut.close();
				result = true;
				Logger.log(Logger.LogLevel.DEBUG, "Save bitmap" + file.getAbsolutePath());

			}
			catch (IOException e) {
				Logger.e(e, "Failed to save bitmap");
				result = false;
			}
		}

		return result;
	}

	private int getImageRotationDegree(String imagePath) {
		int degrees = 0;

		ExifInterface exif;
		try {
			exif = new ExifInterface(imagePath);
			// A missing orientation tag gives -1, which no case matches, so degrees stays 0.
			// Mirrored or transposed orientations also fall through as 0.
			int attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (attribute) {
			case ExifInterface.ORIENTATION_NORMAL: {
				degrees = 0;
				break;
			}

			case ExifInterface.ORIENTATION_ROTATE_90: {
				degrees = 90;
				break;
			}

			case ExifInterface.ORIENTATION_ROTATE_180: {
				degrees = 180;
				break;
			}

			case ExifInterface.ORIENTATION_ROTATE_270: {
				degrees = 270;
				break;
			}

			case ExifInterface.ORIENTATION_UNDEFINED: {
				degrees = 0;
				break;
			}
			}
		}
		catch (IOException e) {
			Logger.e(e, "Failed to get orientatiom of an image");
		}
		return degrees;
	}

	public enum BoardContentMediaType {
		IMAGE, VIDEO
	}

	private Bitmap rotateImage(Bitmap b, int degrees) {

		Matrix m = new Matrix();

		m.preRotate(degrees);
		Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		// The source bitmap is recycled, so the caller must only use the returned bitmap
		// afterwards.
		b.recycle();

		return rotatedBitmap;
	}

	public static void clearApplicationData() {
		try {
			// Clears only the external files folder; data written to internal storage by the
			// fallback in the constructor is left in place.
			File storageRootFolder = WelnonexApplication.getApplication().getExternalFilesDir(null);
			deleteDir(storageRootFolder);
		}
		catch (Exception e) {
			Logger.e(e, "Failed to clear application data");
		}
	}

	/**
	 * Recursively delete a file or a directory with all its contents.
	 * 
	 * @param dir The file or directory to delete.
	 */
	private static void deleteDir(File dir) {
		if (dir.isDirectory()) {
			// list() returns null if the folder cannot be read; the resulting NullPointerException
			// is caught in clearApplicationData.
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}
		dir.delete();
	}

	public static enum MediaSize {
		THUMBNAIL, FULL;
	}

}
