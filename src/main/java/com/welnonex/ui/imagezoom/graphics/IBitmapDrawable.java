package com.welnonex.ui.imagezoom.graphics;

import android.graphics.Bitmap;

/**
 * Interface for classes that are able to expose a reference to a Bitmap object.
 *
 */
public interface IBitmapDrawable {
	/**
	 * Get a reference to the bitmap.
	 *
	 * @return References bitmap and should not be manipulated or recycled.
	 */
	public Bitmap getBitmap();
}
