/*
 * Keeps the member lists of rings and chats in the SQLite table Ring_User, keyed by ring_id plus
 * entity_type, with an in-memory map of EntityUsers per combined key. Reads go through the map and
 * load from the database on a miss. Server updates write each user to the database and also patch
 * the cached list when one is loaded, wiping both first for a full list. The constructor stores
 * the service statically, so getInstance works only after one instance exists.
 */
package com.welnonex.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnonex.board.Board;
import com.welnonex.communication.pojos.EntityUser;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.ring.EntityUsers;
import com.welnonex.service.WelnonexService;

import java.util.HashMap;

public class EntityUsersManager  
{
	/**
	 * Numeric codes stored in the entity_type column: RING is 0, CHAT is 1.
	 */
	public enum EntityType
	{
		CHAT(1),
		RING(0);

		private int _type;

		EntityType(int type)
		{
			_type = type;
		}

		public int asNumber()
		{
			return _type;
		}

		/**
		 * Returns null for any number other than 0 or 1.
		 */
		public static EntityType fromNumber(int type)
		{
			for(EntityType possibleType : EntityType.values())
			{
				if(possibleType._type == type)
				{
					return possibleType;
				}
			}

			return null;
		}
	}

	/**
	 * List mode meaning the server sent the whole membership, so existing rows are replaced rather
	 * than merged.
	 */
	public final static String LISTMODE_FULL = "full";

	/**
	 * Static so getInstance can reach the manager through the service; each new instance replaces
	 * it.
	 */
	private static WelnonexService _welnonexService;
	/**
	 * Cached lists keyed by calcCombinedEntityKey; nothing in this class removes entries.
	 */
	private HashMap<String, EntityUsers> _entitiesUsersCache = new HashMap<>();

	public EntityUsersManager(WelnonexService welnonexService)
	{
		_welnonexService = welnonexService;

		_database = _welnonexService.offlineDataManager().getDatabase();
	}

	/* DB */
	final String[] ENTITY_USER_TABLE_FIELDS =
			{
					"user_id",
					"user_name_first",
					"user_name_second",
					"has_welnonex",
					"last_update",
					"status",
					"in_ring"
			};

	private SQLiteDatabase _database;






	/**
	 * A cache miss reads the database and caches the result even when empty, since
	 * dbReadEntityUsers never returns null; later reads for that key skip the database.
	 */
	public EntityUsers getUsersForEntity(long ringId, EntityType entityType)
	{
		EntityUsers users = getEntityUsersFromCache(ringId, entityType);
		
		if(users == null)
		{
			users = dbReadEntityUsers(ringId, entityType);
			insertEntityUsersIntoCache(ringId, entityType, users);
		}

		return users;
	}

	private EntityUsers getEntityUsersFromCache(long ringId, EntityType entityType)
	{
		return _entitiesUsersCache.get(calcCombinedEntityKey(ringId, entityType));
	}
	
	private void insertEntityUsersIntoCache(long ringId, EntityType entityType, EntityUsers users)
	{
		_entitiesUsersCache.put(calcCombinedEntityKey(ringId, entityType), users);
	}
	
	public static String calcCombinedEntityKey(long ringId, EntityType entityType)
	{
		// Ring 42 gives "42-0" and chat 42 gives "42-1", so a ring and a chat with the same id do
		// not collide.
		return ringId + "-" + entityType.asNumber();
	}

	/**
	 * Returns 0 when no row matches or the database cannot be read.
	 */
	public long getEntityWithUser(int userId, EntityType entityType)
	{
		return dbGetEntityWithUser(userId, entityType);
	}

	public static EntityUsersManager getInstance()
	{
		return _welnonexService.entityUsersManager();
	}

	
	
	
	
	public void updateRingUsersFromServer(RingInfo ri)
	{
		if(ri.users != null)
		{
			updateEntityUsersFromServer(ri.id, EntityType.RING, ri.usersListmode, ri.users);
		}
	}

	
	public void updateBoardUsersFromServer(GetBoardInfoResponse boardResponse)
	{
		if(boardResponse.users != null)
		{
			// Only a RING board maps to RING; every other board type is treated as a chat.
			updateEntityUsersFromServer(boardResponse.ringId, 
					Board.BoardType.fromNumber(boardResponse.type) == Board.BoardType.RING ? EntityType.RING : EntityType.CHAT, 
					boardResponse.usersListmode, 
					boardResponse.users);
		}
	}

	
	private void updateEntityUsersFromServer(long entityId, EntityType entityType, String usersListmode, EntityUser[] serverUsers)
	{
		EntityUsers usersFromCache = getEntityUsersFromCache(entityId, entityType);
		// Full mode, compared case-insensitively, deletes stored rows and clears the cached list
		// before re-adding; null or any other mode merges into what exists.
		if(usersListmode != null && usersListmode.equalsIgnoreCase(LISTMODE_FULL))
		{
			dbDeleteAllEntityUsers(entityId, entityType);
			if(usersFromCache != null)
			{
				usersFromCache.removeAll();
			}
		}

		for(EntityUser ru : serverUsers)
		{
			// The database row follows the lastupdate rule in dbInsertOrUpdateEntityUser, while a
			// loaded cached list is updated through addOrUpdate; when nothing is cached the next
			// getUsersForEntity reads the fresh rows.
			dbInsertOrUpdateEntityUser(entityId, entityType, ru);
			
			if(usersFromCache != null)
			{
				usersFromCache.addOrUpdate(ru);
			}
		}
	}
	
	
	
	
	
	
	/**
	 * Reads columns by position, so the order must match ENTITY_USER_TABLE_FIELDS: user_id, two
	 * name parts, has_welnonex, last_update, status, in_ring. Integer flags become true for any
	 * non-zero value.
	 */
	private EntityUser dbCursorToEntityUser(Cursor c) {
		int index = 0;
		EntityUser ru;
		ru = new EntityUser();
		long userId = c.getLong(index++);
		String userNameFirst = c.getString(index++);
		String userNameSecond = c.getString(index++);
		int hasWelnonex = c.getInt(index++);
		long lastupdate = c.getLong(index++);
		int status = c.getInt(index++);
		int inRing = c.getInt(index++);
		ru.userId=userId;
		ru.userNameFirst=userNameFirst;
		ru.userNameSecond=userNameSecond;
		ru.hasWelnonex=(hasWelnonex != 0);
		ru.lastupdate=lastupdate;
		ru.status=status;
		ru.inRing=(inRing != 0);
		return ru;
	}

	/**
	 * Adds ring_id and entity_type, which are absent from the read field list, so the row lands
	 * under the right entity.
	 */
	private ContentValues entityUserToContentValues(long entityId, EntityType entityType, EntityUser ru)
	{
		ContentValues values = new ContentValues();
		values.put("user_id", ru.userId);
		values.put("ring_id", entityId);
		values.put("entity_type", entityType.asNumber());
		values.put("user_name_first", ru.userNameFirst);
		values.put("user_name_second", ru.userNameSecond);
		values.put("has_welnonex", ru.hasWelnonex);
		values.put("last_update", ru.lastupdate);
		values.put("status", ru.status);
		values.put("in_ring", ru.inRing);

		return values;
	}

	private EntityUser dbReadEntityUser(long entityId, EntityType entityType, long userId) {
		EntityUser ru = null;
		// Returns null both when the user has no row and when the database is unavailable.
		if (_database != null && _database.isOpen()) {
			Cursor c = _database.query("Ring_User", ENTITY_USER_TABLE_FIELDS,
					"ring_id = ? " +
							" AND user_id = ? " +
							" AND entity_type = ? ",new String[] { Long.toString(entityId), Long.toString(userId), Long.toString(entityType.asNumber())},
					null, null, null, null);
			if (c != null && c.moveToFirst()) {
				ru = dbCursorToEntityUser(c);
			}
			c.close();
		} else {
			ru = null;
			Logger.log(Logger.LogLevel.ERROR, "This should not happen !!! no DB !");
			return null;
		}
		return ru;
	}

	/**
	 * An existing row is rewritten only when the incoming lastupdate is strictly newer: stored 100
	 * and incoming 100 leaves it and still returns true.
	 */
	private boolean dbInsertOrUpdateEntityUser(long entityId, EntityType entityType, EntityUser ru)
	{
		boolean status = true;
		EntityUser ruExist = dbReadEntityUser(entityId, entityType, ru.userId);
		if(ruExist != null)
		{
			if(ruExist.lastupdate < ru.lastupdate)
			{
				status = dbUpdateEntityUser(entityId, entityType, ru);
			}
		}
		else
		{
			status = dbInsertEntityUser(entityId, entityType, ru);
		}

		return status;
	}

	// Insert a user into the DB
	private boolean dbInsertEntityUser(long entityId, EntityType entityType, EntityUser ru) {
		boolean status = false;
		if (_database != null && _database.isOpen()) {
			try
			{
				ContentValues values = entityUserToContentValues(entityId, entityType, ru);
				long indexId = _database.insert("Ring_User", null, values);
				// Failure is detected by comparing the returned row id with
				// OfflineDataManager.ERROR_INSERT; an exception also gives false.
				if (OfflineDataManager.ERROR_INSERT == indexId)
				{
					status = false;
					Logger.log(Logger.LogLevel.ERROR, "Failed to insert User into DB (ERROR_INSERT). User :" + ru.userId);
					return false;
				}
				else
				{
					status = true;
				}
			}
			catch(Exception e)
			{
				status =false;
				Logger.e(e, "Failed to insert User into DB (ERROR_INSERT). User :" + ru.userId);
				return false;
			}
		} else {
			status = false;
			Logger.log(Logger.LogLevel.ERROR, "This should not happen !!! no DB !");
			return false;
		}
		return status;
	}

	// Update a user in the DB
	private boolean dbUpdateEntityUser(long entityId, EntityType entityType, EntityUser ru) {
		boolean status = true;
		if (_database != null && _database.isOpen()) {
			try
			{
				ContentValues values = entityUserToContentValues(entityId, entityType, ru);

				long indexId = _database.update("Ring_User", values,
						"ring_id = ? " +
								" AND entity_type = ? " +
								" AND user_id = ? ",new String[] { Long.toString(entityId), Long.toString(entityType.asNumber()), Long.toString(ru.userId)});
				// Exactly one row must change; zero rows or several count as failure and are
				// logged.
				if (indexId != 1)
				{
					status = false;
					Logger.log(Logger.LogLevel.ERROR, "Failed to update User into DB (affected rows = "+indexId+"). User :" + ru.userId + " " + entityType.name() + " " + entityId);
				}

			}
			catch(Exception e)
			{
				status =false;
				Logger.e(e, "Failed to update User into DB. User :" + ru.userId + " " + entityType.name() + " " + entityId);
			}

		} else {
			status = false;
			Logger.log(Logger.LogLevel.ERROR, "This should not happen !!! no DB !");
		}
		return status;
	}

	// Read all Users for an entity.
	private EntityUsers dbReadEntityUsers(long entityId, EntityType entityType)
	{
		EntityUsers entityUsers;

		// Without an open database an empty list is returned, which getUsersForEntity caches like
		// a real result.
		if (_database != null && _database.isOpen()) {
			entityUsers = new EntityUsers();
			Cursor c = _database.query("Ring_User", ENTITY_USER_TABLE_FIELDS,
					"ring_id = ? " + " AND entity_type = ? ", new String[] { Long.toString(entityId), Long.toString(entityType.asNumber())},
					null, null, null, null);
			if (c != null && c.moveToFirst()) {
				do {
					EntityUser ru = dbCursorToEntityUser(c);
					entityUsers.addOrUpdate(ru);
				} while (c.moveToNext());
			}
			c.close();
		} else {
			entityUsers = new EntityUsers();
			Logger.log(Logger.LogLevel.ERROR, "This should not happen !!! no DB !");
			return entityUsers;
		}

        return entityUsers;
	}

	private boolean dbDeleteAllEntityUsers(long entityId, EntityType entityType)
	{
		boolean status = true;

		if (_database != null && _database.isOpen())
		{
			try
			{
				// The count of deleted rows is only logged; an exception gives false.
				long affectedRows = _database.delete("Ring_User", "ring_id = ? " + " AND entity_type = ? ", new String[] {Long.toString(entityId), Long.toString(entityType.asNumber())});
				Logger.log(Logger.LogLevel.DEBUG, "Deleted users for " +entityType.name() + " " + entityId + "- for Full - (deleted "+affectedRows+")");
			}
			catch(Exception ex)
			{
				Logger.log(Logger.LogLevel.ERROR, "Failed to delete users for Entity " + entityType.name() + " " + entityId);
				status = false;
			}
		}
		else
		{
			Logger.log(Logger.LogLevel.ERROR, "This should not happen !!! no DB !");
			status = false;
		}

		return status;
	}


	private long dbGetEntityWithUser(int otherUserId, EntityType entityType)
	{
		if (_database != null && _database.isOpen())
		{
			try
			{
				// No ordering is given, so with several matches the ring_id is whichever row the
				// query returns first.
				Cursor c = _database.query("Ring_User", new String[]{"ring_id"},
						"user_id = ? " + " AND entity_type = ? ", new String[] { Long.toString(otherUserId), Long.toString(entityType.asNumber())},
						null, null, null, null);
				if (c != null && c.moveToFirst())
				{
					long entityId = c.getLong(0);
					c.close();
					return entityId;
				}	
				c.close();

				return 0;
			}
			catch(Exception e)
			{
				Logger.e(e, "Failed to find an " + entityType.name() + " with user " + otherUserId);
				// 0 doubles as the not-found value for errors and a missing database.
				return 0;
			}
		}
		else
		{
			Logger.log(Logger.LogLevel.ERROR, "This should not happen !!! no DB !");
			return 0;
		}
	}
}
