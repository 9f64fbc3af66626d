/*
 * Shares a ring in CUR mode and records the outcome locally. shareAsCUR checks the ring id, builds
 * a ShareCUR payload with one invitation mode, saves the ring id and title in fields, registers
 * the caller's callback and queues an asynchronous request with the user's credentials. When the
 * response arrives, dataReady reads those saved fields. On an "OK" status it updates the ring's
 * title and sets its sharing status to CUR with the returned share link, then hands the response
 * to the base class. An instance therefore tracks only one share at a time.
 */
package com.welnonex.logic.controllers;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.communication.pojos.share.ShareCUR;
import com.welnonex.communication.pojos.share.ShareCURResponse;
import com.welnonex.communication.pojos.share.ShareOtherAllInvitees;
import com.welnonex.communication.requests.ShareCURRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class ShareCURController extends AsynchController
{
	/**
	 * Holds the ring id from the latest accepted shareAsCUR call; it stays 0 until then.
	 */
	private int _ringID = 0;
	private String _ringPublicTitle = null;
	private static final String OK_RESPONSE = "OK"; 
	
	public ShareCURController(WelnonexService welnonexService)
	{
		_welnonexService = welnonexService;
	}
	
	@Override
	public void dataReady(Pojo pojo)
	{
		if (pojo != null && _objectsCache != null)
		{
			try
			{
				ShareCURResponse resultResponse = (ShareCURResponse) pojo;
				// The match ignores case, so "ok" or "Ok" also counts as success; any other status
				// leaves the ring unchanged.
				if (resultResponse.status.equalsIgnoreCase(OK_RESPONSE))
				{
					// Blank titles such as "   " skip the title update, so the ring keeps its
					// current title.
					if (_ringPublicTitle != null && _ringPublicTitle.trim().length() > 0)
						_welnonexService.ringsManager().updateRingData(String.valueOf(_ringID),_ringPublicTitle,null,null,null);
					_welnonexService.ringsManager().updateRingShareStatus(String.valueOf(_ringID), RingMetadata.RingSharingStatus.CUR, resultResponse.sharelink);
					
				}
			}
			catch (Exception e)
			{
				// A response of another type or a failing ring update is only logged; the base
				// dataReady below still runs.
				Logger.catchAll(e);
			}
		}

		super.dataReady(pojo);
	}
	
	public void shareAsCUR(int ringID, String title, boolean inviteAll, boolean withLink, ContactsFromRings inviteesFromRings,
			ShareOtherAllInvitees inviteesOther, ObjectsCache objectCache, IOnDataObjectReady callback, User user)
	{
		// The cache is stored before validation; dataReady skips every ring update while it is
		// null.
		_objectsCache = objectCache;
		// Zero or negative ids are rejected through the callback with GOT_NULL_OBJECT_CODE, and no
		// request is queued.
		if (ringID <=0)
		{
			if (callback != null)
				callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
		}
		else
		{
			_ringID = ringID;
			ShareCUR sp = new ShareCUR();
			sp.publictitle = title;
			_ringPublicTitle = title;
			sp.ringid = ringID;
			
			// Modes are chosen by precedence: inviteAll beats withLink, and withLink beats the
			// explicit invitee lists. For example, with inviteAll and withLink both true, only
			// inviteall is set.
			if (inviteAll)
				sp.inviteall = "all";
			
			else if (withLink)
				sp.withlink = "true";
			
			else
			{
				if (inviteesFromRings != null)
				{
					// A null or empty list leaves invitefromrings unset instead of sending an
					// empty array.
					if (inviteesFromRings.getAll() != null && inviteesFromRings.getAll().length > 0)
						sp.invitefromrings = inviteesFromRings.getAll();
				}
				if (inviteesOther != null)
				{
					if (inviteesOther.getAll().length > 0 && inviteesOther.getAll().length > 0)
						sp.inviteother = inviteesOther.getAll();
				}
			}
			
			// A fresh list replaces any earlier callbacks, so only this call's callback is
			// registered.
			_callbacks = new ArrayList<IOnDataObjectReady>();
			synchronized (_callbacks)
			{
				_callbacks.add(callback);
			}
			if (user != null)
			{
				ShareCURRequest request = new ShareCURRequest(sp, user.devID, user.uid, user.devToken);
				RequestsQueue.sendAsynchPojoRequest(request, this);
			}
			else
				callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
		}
	}
}
