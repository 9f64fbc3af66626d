package com.welnonex.ui.components.pagers;

/**
 * Interface for OnRingThumbnailSetListener event
 * 
 */
public interface IOnRingThumbnailSetListener {
	
	/**
	 * Called by setImage with the index it just loaded, after the page load has been requested.
	 */
	void onThumbnailSet(int imageIndex);

}
