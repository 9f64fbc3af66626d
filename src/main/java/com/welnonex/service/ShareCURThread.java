/*
 * Background task that shares a ring as CUR. It keeps the ring id, public title, invite-all and
 * with-link flags, the two invitee groups, cache, callback and user, and doRun forwards them all
 * in one call to ShareCURController.shareAsCUR.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.communication.pojos.share.ShareOtherAllInvitees;
import com.welnonex.logic.controllers.ShareCURController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class ShareCURThread extends WelnonexBackgroundTask 
{

	private int _ringID;
	private String _ringPublicTitle;
	private boolean _inviteAll;
	private ContactsFromRings _inviteesFromRings;
	private ShareOtherAllInvitees _inviteesOther;
	User _user;
	ShareCURController _controller;
	IOnDataObjectReady _callback;
	ObjectsCache _objectCache;
	/**
	 * This is set from the constructor's withLink argument, which comes right after inviteAll and
	 * not in field order.
	 */
	private boolean _withLink;
	
	public ShareCURThread(User user, int ringID, String ringPublicTitle,
			boolean inviteAll, boolean withLink, ContactsFromRings inviteesFromRings, ShareOtherAllInvitees inviteesOther, 
			ShareCURController controller, ObjectsCache objectCache, IOnDataObjectReady callback) 
	{
		_ringID = ringID;
		_ringPublicTitle = ringPublicTitle;
		_inviteAll = inviteAll;
		_inviteesFromRings = inviteesFromRings;
		_inviteesOther = inviteesOther;
		_user = user;
		_controller = controller;
		_callback = callback;
		_objectCache = objectCache;
		_withLink=withLink;
	}

	@Override
	public void doRun() 
	{
		if (_controller!=null)
		{
			_controller.shareAsCUR(_ringID, _ringPublicTitle, _inviteAll, _withLink, _inviteesFromRings, _inviteesOther,_objectCache,_callback, _user);
		}
		else
		{
			// Without a controller, the callback, if given, receives GOT_NULL_OBJECT_CODE so the
			// caller still gets a response.
			if (_callback!=null)
				_callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
		}
	}
}
