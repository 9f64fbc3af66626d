package com.welnonex.ring;

import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.library.R;
import com.welnonex.ui.activities.contacts.RingContactsActivity;

/**
 * Encapsules an application Ring
 * <p>
 * The Ring contains:
 * <ul>
 * <li> The Ring ID
 * <li> The Ring's Users
 * <li> The Ring's Info
 * <li> Utility methods for Ring logic (which can be used from the UI)
 * <li> Last Update Date - both Server and Local
 * </ul>
 * 
 */
public class Ring
{
	/**
	 * Marks a ring that has never been updated; existsInDb relies on lastupdate still holding this
	 * value.
	 */
	public static final long	NEVER		= -1;
	// implies that we do not put any restriction
	public static final int		YES_YOU_CAN	= 0;
	private RingsManager		_ringsManager;
	private RingInfo			_ringInfo;
	private EntityUsers			_ringUsers	= null;
	private int					_ringId;
	private long				_lastUpdateLocal;
	private boolean				_loading	= false;

	/**
	 * Starts with an empty RingInfo whose lastupdate is NEVER, so existsInDb stays false until
	 * real data arrives.
	 */
	public Ring(int ringId, RingsManager ringsManager)
	{
		this._lastUpdateLocal = NEVER;
		_ringId = ringId;
		_ringsManager = ringsManager;
		_ringInfo = new RingInfo();
		_ringInfo.id = ringId;
		_ringInfo.lastupdate = NEVER;
	}

	public Ring(int ringId, RingsManager ringsManager, RingInfo ri)
	{
		this._lastUpdateLocal = NEVER;
		_ringId = ringId;
		_ringsManager = ringsManager;
		// The given info is used as is, so existsInDb depends on its lastupdate.
		_ringInfo = ri;
	}

	/**
	 * True once setRingUsers has been called, even when it was given null? No: only when a
	 * non-null value was set.
	 */
	public boolean hasLoadedUsers()
	{
		return (_ringUsers != null);
	}

	protected boolean existsInDb()
	{
		return (_ringInfo.lastupdate != NEVER);
	}

	public int getId()
	{
		return _ringId;
	}

	/**
	 * Goes through the manager rather than returning the local field, so the users may be loaded
	 * there.
	 */
	public EntityUsers getRingUsers()
	{
		return _ringsManager.getUsersForRing(this);
	}

	public void setRingUsers(EntityUsers ringUsers)
	{
		this._ringUsers = ringUsers;
	}

	public RingInfo ringInfo()
	{
		return _ringInfo;
	}

	public long getLastUpdateServer()
	{
		return _ringInfo.lastupdate;
	}

	public long getLastUpdateLocal()
	{
		return _lastUpdateLocal;
	}

	void setLastUpdateLocal(long lastUpdateLocal)
	{
		this._lastUpdateLocal = lastUpdateLocal;
	}

	public String toString()
	{
		return (_ringInfo != null) ? _ringInfo.toString() : ("Ring " + getId() + "[no content]");
	}

	public void listenToContactsChanges(RingContactsActivity.RingContactsListener listener)
	{
		_ringsManager.addRingContactsListener(listener);
	}

	public void unListenToContactsChanges(RingContactsActivity.RingContactsListener listener)
	{
		_ringsManager.removeRingContactsListener(listener);
	}

	protected void setLoading(boolean loading)
	{
		this._loading = loading;
	}

	public boolean isLoading()
	{
		return _loading;
	}

	// sharing business rules

	private static boolean canEdit(RingMetadata.RingSharingStatus sharingStatus)
	{
		return sharingStatus != RingMetadata.RingSharingStatus.PUBLIC;
	}

	/**
	 * Determines if the user is allowed to edit the Ring (add contacts, etc.)<br>
	 * A PUBLIC Ring cannot be edited.
	 * 
	 * @return true if you can edit
	 */
	public boolean canEdit()
	{
		// Editing needs a non-public ring and an edit permission that is either granted or not
		// set.
		return canEdit(RingMetadata.RingSharingStatus.getSharingStatus(ringInfo().sharingstatus))
				&& ((ringInfo().editPermission == RingInfo.EDIT_PERMISSION_CAN_EDIT)
						|| (ringInfo().editPermission == RingInfo.SETTING_NOT_SET));
	}

	public boolean canChangeSettings()
	{
		// An unset permission counts as allowed, the same as in canEdit.
		return (ringInfo().settingsPermission == RingInfo.EDIT_PERMISSION_CAN_EDIT)
				|| (ringInfo().settingsPermission == RingInfo.SETTING_NOT_SET);
	}

	/**
	 * Determines whether the Ring in question can be shared with all (other application users), or is it prevented due
	 * to sharing policies.
	 * 
	 * 
	 * @return <ul>
	 *         <li>0 (YES_YOU_CAN) - if you can share</li>
	 *         <li>A {@link R} .string resource of a message to be shown to the enduser explaining why cannot share</li>
	 *         </ul>
	 */
	public int canShareWithAll()
	{
		// Checks run in a fixed order and the first that fails decides the message: public ring,
		// sharing forbidden (permission 2), already shared with all, then not in ring.
		return (RingMetadata.RingSharingStatus.getSharingStatus(ringInfo().sharingstatus) == RingMetadata.RingSharingStatus.PUBLIC) ? R.string.can_not_share_ring_with_all_public
				: ((ringInfo().sharePermission == 2) ? R.string.can_not_share_ring_permission_at_all
						: (ringInfo().wassharedwithall == RingInfo.WAS_SHARE_WITH_ALL) ? R.string.can_not_share_ring_with_all_already_shared_with_all
								: (ringInfo().canshare == RingInfo.NOT_IN_RING) ? R.string.can_not_share_ring_with_all_not_in_ring
										: YES_YOU_CAN);
	}

	/**
	 * Determines if the Ring can be shared with the CONTACTS (users on your phonebook)
	 * 
	 * 
	 * @return <ul>
	 *         <li>0 (YES_YOU_CAN) - if you can share</li>
	 *         <li>A {@link R} .string resource of a message to be shown to the enduser explaining why cannot share</li>
	 *         </ul>
	 */
	public int canShareWithOthers()
	{
		// Permission 2 forbids sharing entirely and 3 allows it only inside the ring; any other
		// value allows it.
		return (ringInfo().sharePermission == 2) ? R.string.can_not_share_ring_permission_at_all
				: (ringInfo().sharePermission == 3) ? R.string.can_not_share_ring_permission_only_with_ring
						: YES_YOU_CAN;
	}

	/**
	 * Checks if you are allowed to share the Ring with other mmebers of the Ring (either as a whole Ring, or Ring
	 * entry)
	 * 
	 * @return See {@link #canShareWithOthers()}
	 */
	public int canShareWithMembers()
	{
		// A public ring blocks this before the permission check does.
		return ((RingMetadata.RingSharingStatus.getSharingStatus(ringInfo().sharingstatus) == RingMetadata.RingSharingStatus.PUBLIC) ? R.string.can_not_share_ring_with_some_public
				: ((ringInfo().sharePermission == 2) ? R.string.can_not_share_ring_permission_at_all
						: YES_YOU_CAN));
	}

	/**
	 * Determines whether sharing the ring should be encouraged in the UI (does not mean you're allowed to, just that we
	 * would like the end user to be reminded that he has this option)
	 * 
	 * 
	 * @return true if we should encourage sharing with all
	 */
	public boolean shouldEncourageSharingWithAll()
	{
		// Both checks reject permission 2, so it only matters for preview mode and the other
		// canShareWithAll reasons.
		return canBeSharedAtAll() && canShareWithAll() == 0;
	}

	/**
	 * Determines whether the end-user should be reminded that there are contacts in the Ring with whom the user could
	 * share the Ring - but currently does not.
	 * 
	 * @return true if the system should remind the user that there are contacts that has not received the Ring.
	 */
	public boolean shouldProposeToShareWithNewContacts()
	{
		return RingMetadata.RingSharingStatus
				.getSharingStatus(ringInfo().sharingstatus) != RingMetadata.RingSharingStatus.PUBLIC
				&& canShareWithMembers() == 0 && ringInfo().canshare == RingInfo.USER_IN_RING;
	}

	/**
	 * Determines that you are allowed to share the Ring with somebody (but not on what Ring entries - not necessarily
	 * with all)
	 * 
	 * @return True if you are allowed to share
	 */
	public boolean canBeSharedAtAll()
	{
		// A ring in preview mode can never be shared, whatever its permission.
		return (ringInfo().sharePermission != 2) && !inPreviewMode();
	}

	/**
	 * Determines whether the end=-user should be prompted from the UI that it is possible and even encouraged to share
	 * the Ring
	 * 
	 * @return true if should encourage sharing.
	 */
	public boolean shouldEncourageSharing()
	{
		return canBeSharedAtAll()
				&& (RingMetadata.RingSharingStatus
						.getSharingStatus(ringInfo().sharingstatus) != RingMetadata.RingSharingStatus.PUBLIC)
				&& ringInfo().wassharedwithall == RingInfo.NOT_WAS_SHARE_WITH_ALL;
	}

	/**
	 * Determines if this Ring is public
	 * 
	 * @return see {@link RingMetadata.RingSharingStatus#PUBLIC}
	 */
	public boolean isPublic()
	{
		return RingMetadata.RingSharingStatus
				.getSharingStatus(ringInfo().sharingstatus) == RingMetadata.RingSharingStatus.PUBLIC;
	}

	/**
	 * Determines if this ring is private
	 * 
	 * @return see {@link RingMetadata.RingSharingStatus#PRIVATE_RING}
	 */
	public boolean isPrivate()
	{
		return RingMetadata.RingSharingStatus
				.getSharingStatus(ringInfo().sharingstatus) == RingMetadata.RingSharingStatus.PRIVATE_RING;
	}

	/**
	 * Is this Ring shared.
	 * 
	 * @return see {@link RingMetadata.RingSharingStatus#CUR}
	 */
	public boolean isShared()
	{
		return RingMetadata.RingSharingStatus
				.getSharingStatus(ringInfo().sharingstatus) == RingMetadata.RingSharingStatus.CUR;
	}

	public boolean inPreviewMode()
	{
		return ringInfo().status == RingMetadata.RingStatus.PREVIEW.asNumber();
	}
}
