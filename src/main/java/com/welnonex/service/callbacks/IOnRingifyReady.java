/*
 * Extends the data callback with metadata-ready, image-uploaded and duplicate-image events, the
 * image ones keyed by id.
 */
package com.welnonex.service.callbacks;

public abstract class IOnRingifyReady extends IOnDataObjectReady{

	public abstract void onMetaDataReady();
	public abstract void onImageUploaded(int id);
	public abstract void onDuplicatedImage(int id);
	
}
