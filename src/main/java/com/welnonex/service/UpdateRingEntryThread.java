/*
 * Background task that sends one batched update for a ring entry. The constructor stores the
 * records to add, the ids to delete, the old and updated record arrays, and a flag for unchanged
 * old records. doRun forwards them with listener, cache and user to
 * EntitiesUpdateController.sendUpdateRingEntryRequest.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.EntitiesUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class UpdateRingEntryThread extends WelnonexBackgroundTask 
{
	private User _user;
	private String _ringEntryId;
	private final IOnDataObjectReady _listener;
	private ObjectsCache _objectsCache;
	private EntitiesUpdateController _recController;
	private RingEntryContact[] _recsToAdd;
	private String[] _recsToDelete;
	/**
	 * This array goes to the controller directly before _updatedRecs, in the same call and in that
	 * order.
	 */
	private RingEntryContact[] _oldRecsToUpdate;
	private RingEntryContact[] _updatedRecs;
 	private boolean _hasOldRecsUnchanged;
	
	public UpdateRingEntryThread(String ringEntryId, RingEntryContact[] recsToAdd, String[] recsToDelete, RingEntryContact[] oldRecsToUpdate, RingEntryContact[] updatedRecs, boolean hasOldRecsUnchanged, IOnDataObjectReady listener, EntitiesUpdateController recController, ObjectsCache objectsCache,User user) {
		_user=user;
		_ringEntryId=ringEntryId;
		_listener=listener;
		_objectsCache=objectsCache;
		_recController=recController;
		_recsToAdd=recsToAdd;
		_recsToDelete=recsToDelete;
		_oldRecsToUpdate=oldRecsToUpdate;
		_updatedRecs=updatedRecs;
		_hasOldRecsUnchanged=hasOldRecsUnchanged;
		setThreadName("UpdateRingEntryThread");
	}

	@Override
	public void doRun() 
	{
		// Without a controller nothing is sent and the listener is not called.
		if(_recController!=null)
		{
			_recController.sendUpdateRingEntryRequest(_ringEntryId, _recsToAdd, _recsToDelete, _oldRecsToUpdate, _updatedRecs, _hasOldRecsUnchanged, _listener, _objectsCache,_user);
		}
	}

}
