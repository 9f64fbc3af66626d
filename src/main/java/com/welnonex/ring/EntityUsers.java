package com.welnonex.ring;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.pojos.EntityUser;
import com.welnonex.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a ring's users by user ID, plus a lazily built sorted list of those still in the ring.
 */
public class EntityUsers
{
	private HashMap<Long, EntityUser>	_users;
	/**
	 * Null means stale; every mutator resets it so the next getRingUsersList call rebuilds it.
	 */
	private ArrayList<EntityUser>		_sortedVersion	= null;
	/** The UNKNOWN user object, representing an unknown user in the application */
	public static EntityUser UNKNOWN;

	/** The SYSTEM user object, representing the system user */
	public static EntityUser SYSTEM;

	/**
	 * Needs the application object to exist, since the unknown user's display name is read from
	 * resources when the class loads.
	 */
	static
	{
		UNKNOWN = new EntityUser();
		UNKNOWN.hasWelnonex = false;
		UNKNOWN.userNameFirst = WelnonexApplication.getApplication().getResources()
				.getString(R.string.board_post_unknown_user);

		SYSTEM = new EntityUser();
		SYSTEM.userNameFirst = "";
	}

	public EntityUsers()
	{
		_users = new HashMap<Long, EntityUser>();
	}

	/**
	 * Gets the list valid Ring users (filters users who have left the Ring).<br>
	 * Sorts the users and caches within the object.
	 * 
	 * @return the sorted list of users still in the Ring
	 */
	public List<EntityUser> getRingUsersList()
	{
		if (_sortedVersion == null)
		{
			_sortedVersion = new ArrayList<EntityUser>(_users.values());
			// remove all who are not in ring anymore
			Iterator<EntityUser> iter = _sortedVersion.iterator();
			while (iter.hasNext())
			{
				// Users whose status is 1 are dropped from the cached list but remain reachable by
				// ID.
				if (iter.next().status == 1)
				{
					iter.remove();
				}
			}
		}

		// (re)sort
		Collections.sort(_sortedVersion);
		// The cached list itself is returned, so callers share it until the next add, remove or
		// clear.
		return _sortedVersion;
	}

	public EntityUser getUserByUserId(long userId)
	{
		// Returns null when the ID is not present.
		return _users.get(userId);
	}

	/**
	 * Inserts or update the user to the hashmap
	 * 
	 * @param user
	 *            the user to insert
	 * @return the old version, if exists
	 */
	public EntityUser addOrUpdate(EntityUser user)
	{
		_sortedVersion = null; // invalidate
		return _users.put(user.userId, user);
	}

	/**
	 * Removes a user from the hashmap
	 * 
	 * @param userId
	 *            the user ID to remove
	 * @return the deleted user, or null if not found
	 */
	public EntityUser remove(long userId)
	{
		_sortedVersion = null; // invalidate
		return _users.remove(userId);
	}

	public void removeAll()
	{
		_sortedVersion = null; // invalidate
		_users.clear();
	}
}
