/*
 * Keeps the app's rings in a memory map keyed by id and mirrors each one to the Ring table in
 * SQLite, merging what the server sends into both. Server data arrives in two shapes. The first is
 * a list of ring metadata, which can delete rings missing from a full list and marks rings whose
 * details must be fetched. The second is a single full ring, whose entries go through the objects
 * cache and whose local timestamp is saved only when those succeed. Changes to the ring set are
 * followed by a snapshot sent to the registered LOR listeners, and the constructor loads the map
 * from the database once.
 */
package com.welnonex.ring;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.LOR;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.managers.EntityUsersManager;
import com.welnonex.service.WelnonexService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RingsManager
{
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static String TAG = "RingsManager";

	/**
	 * Handle to the offline database, taken from the service in the constructor and again in
	 * setService, and used by every Ring, Ring_entry and related query below.
	 */
	private SQLiteDatabase _database;
	/**
	 * Return value of insertWithOnConflict that dbSaveRing treats as a failed write.
	 */
	private static final long ERROR_INSERT = 0;
	/**
	 * Set by each constructor call, so the most recently built manager is the one getInstance
	 * returns; null until the first construction.
	 */
	private static RingsManager _thisInstance = null;

	/**
	 * Static, so a setService call on any instance changes the service seen by all of them.
	 */
	private static WelnonexService _welnonexService = null;

	/**
	 * Ring objects by id. Loaded from the database at construction, grown lazily by getRing, and
	 * replaced wholesale by cleanup and deleteAllRings; getLor and ringsToUpdate read it.
	 */
	private ConcurrentHashMap<Integer, Ring> _rings = new ConcurrentHashMap<Integer, Ring>();

	/**
	 * Column order here is the read order in dbCursorToRing, which takes values by position: index
	 * 0 is id and index 20 is last_update_local. Adding or moving a column means changing both
	 * together.
	 */
	private String[] RING_TABLE_FIELDS =
	{ "id", "last_update", "title", "private_title", "can_share", "status", "sharing_status", "generate_caller_id",
			"images_num", "direction", "info", "share_url", "ringify_note", "used_by_num", "was_shared_with_all",
			"share_permission", "edit_permission", "settings_permission", "ring_edit_permission",
			"ring_share_permission", "last_update_local" };

	/**
	 * Both listener lists are guarded by synchronizing on the list itself in every add, remove and
	 * notify.
	 */
	private ArrayList<RingContactsUpdateListener> _ringContactsListeners = new ArrayList<RingContactsUpdateListener>();
	private ArrayList<LorUpdateListener> _LorListeners = new ArrayList<LorUpdateListener>();

	public RingsManager(WelnonexService welnonexService)
	{
		// The service must be stored before the database is fetched from it, and the database
		// before dbGetRings queries it; reordering these lines would dereference null.
		_thisInstance = this;
		_welnonexService = welnonexService;

		_database = _welnonexService.offlineDataManager().getDatabase();
		_rings = dbGetRings();
	}

	static public RingsManager getInstance()
	{
		return _thisInstance;
	}

	public void cleanup()
	{
		// Only the memory map is emptied; the Ring table is left as it is, and listeners then
		// receive an empty LOR.
		_rings = new ConcurrentHashMap<Integer, Ring>();
		notifyLorListenersOnLorChange();
	}

	public void setService(WelnonexService service)
	{
		// The database is fetched again because it belongs to the new service.
		_welnonexService = service;
		_database = _welnonexService.offlineDataManager().getDatabase();
	}

	// ////////////////////////////////////////////////////////////////////
	// ////////// Ring Manipulation

	public Ring getRing(String ringId)
	{
		// parseInt throws NumberFormatException for null or non-numeric ids.
		return getRing(Integer.parseInt(ringId));
	}
	
	public Ring getRing(long ringId)
	{
		// Narrows the id to int before the lookup.
		return getRing((int) ringId);
	}

	public Ring getRing(final int id)
	{
		// A missing id yields a fresh Ring that is stored in the map, so later calls for the same
		// id return this same object; nothing is written to the database here.
		Ring ring = _rings.get(id);
		if (ring == null)
		{
			ring = new Ring(id, this);
			_rings.put(id, ring);
		}

		return ring;
	}

	public EntityUsers getUsersForRing(Ring ring)
	{
		// Ring users are kept by the entity users manager under the RING entity type, keyed by the
		// ring id.
		return _welnonexService.entityUsersManager().getUsersForEntity(ring.getId(), EntityUsersManager.EntityType.RING);
	}

	public void addRing(RingInfo ringRecieved)
	{
		// addRing and updateRing run the same steps: fetch or create the cached Ring, copy every
		// server field except id into its info, write the row, notify. Only the log text differs.
		Ring ring = getRing(ringRecieved.id);

		updateRingInfoFromRingInfo(ring.ringInfo(), ringRecieved);
		dbSaveRingInfo(ring);

		Logger.log(Logger.LogLevel.DEBUG, TAG, "NEW Ring " + ring.getId() + " added to the DB and cache");
		notifyLorListenersOnLorChange();
	}

	public void updateRing(RingInfo ringRecieved)
	{
		Ring ring = getRing(ringRecieved.id);

		updateRingInfoFromRingInfo(ring.ringInfo(), ringRecieved);
		dbSaveRingInfo(ring);

		Logger.log(Logger.LogLevel.DEBUG, TAG, "NEW Ring " + ring.getId() + " updated in the DB and cache");
		notifyLorListenersOnLorChange();
	}

	public void updateRingInfoFromServer(RingInfo ringRecieved)
	{
		Ring ring = getRing(ringRecieved.id);
		// The loading flag stays set until the contacts step ends, whether it ends normally or
		// through the catch below.
		ring.setLoading(true);

		Logger.log(Logger.LogLevel.DEBUG, TAG, "(GRI) Processing " + ringRecieved);

		// A missing row is only logged; the save below writes the row either way.
		boolean isRingInDb = ring.existsInDb();
		if (!isRingInDb)
		{
			Logger.log(Logger.LogLevel.ERROR, TAG, "Ring " + ringRecieved.id
					+ " should be in the DB and we do not find it. it will be processed in any case");
		}

		// But still save it
		updateRingInfoFromRingInfo(ring.ringInfo(), ringRecieved);
		dbSaveRingInfo(ring);
		Logger.log(Logger.LogLevel.DEBUG, TAG, "Ring " + ring.getId() + " updated");

		// A failure while updating contacts is logged and swallowed. The users update and the LOR
		// notification still run after it, but the local timestamp is saved only on success.
		boolean contactsUpdated = false;
		try
		{
			// "full" means the server's entries are the whole list, so local entries and their
			// contacts are removed first; otherwise the local rows stay and the received entries
			// are passed to the cache on top of them.
			if (ringRecieved.listmode != null && ringRecieved.listmode.equals("full"))
			{
				Logger.log(Logger.LogLevel.DEBUG, TAG, "Ring " + ringRecieved.id
						+ " recieved in FULL mode, deleting contacts");
				dbDeleteRingContacts(ringRecieved.id);
				// The cached entries go too, so that the server's list alone fills them again.
				RingInfo cachedRing = _welnonexService.cache().getRingFromCache(ringRecieved.id);
				if (cachedRing != null)
				{
					cachedRing.ringentries = null;
				}
			}

			// false when any entry fails in the cache; an exception here leaves it false as well.
			contactsUpdated = updateRingContactsFromServer(ringRecieved);
			Logger.log(Logger.LogLevel.DEBUG, TAG, "Ring " + ring.getId() + " updated contacts in DB");

			ring.setLoading(false);

			// Listeners get the entries held in the cache, read after the merge, rather than the
			// received array; with no cached ring nothing is sent.
			RingInfo ri = _welnonexService.cache().getRingFromCache(ring.getId());
			if (ri != null)
			{
				RingContacts rc;
				rc = new RingContacts(ri.ringentries);

				notifyRingContactsListenersOnRingInfoChange(ring, rc);
			}
		}
		catch (Exception e)
		{
			ring.setLoading(false);
			Logger.e(TAG, e, "Failed to update a Ring " + ringRecieved.id);
		}

		// Runs even when the contacts step failed.
		_welnonexService.entityUsersManager().updateRingUsersFromServer(ringRecieved);

		// save last updated local
		if (contactsUpdated)
		{
			dbUpdateRingLastUpdateLocal(ring, ringRecieved.lastupdate);
			ring.setLastUpdateLocal(ringRecieved.lastupdate);
		}

		notifyLorListenersOnLorChange();
	}

	private boolean updateRingContactsFromServer(RingInfo ringRecieved)
	{
		ObjectsCache oc = _welnonexService.cache();
		boolean updateRingEntrySuccess = false;
		// A ring with no entries counts as success, so the caller still saves its local timestamp.
		if (ringRecieved.ringentries != null && ringRecieved.ringentries.length > 0)
		{
			RingEntry[] ringEntriesRecieved = ringRecieved.ringentries;
			for (RingEntry ringEntryRecived : ringEntriesRecieved)
			{
				// Stops at the first failure: with three entries where the second fails, the first
				// stays applied, the third is never tried, and false is returned.
				updateRingEntrySuccess = oc.compareAndUpdateRingEntry(ringEntryRecived, ringRecieved.id);
				if (!updateRingEntrySuccess)
				{
					Logger.log(Logger.LogLevel.ERROR, TAG, "Failed to update Ring entry, dunno why");
					return false;
				}
			}
		}

		return true;
	}

	public RingInfo getRingInfo(long ringId)
	{
		// Unknown ids get an empty Ring through getRing.
		return getRing(ringId).ringInfo();
	}

	public boolean deleteRing(int ringId)
	{

		// delete Ring
		boolean success = dbDeleteRing(ringId);
		// Removed from the map whatever dbDeleteRing returned, then the ring's board is deleted as
		// well.
		_rings.remove(ringId);

		notifyLorListenersOnLorChange();
		_welnonexService.boardsManager().deleteRingBoard(ringId);

		return success;
	}

	private void deleteAllRings()
	{
		// deleteRing removes from _rings while this loop iterates; ConcurrentHashMap iterators
		// tolerate that without throwing.
		for (Ring ring : _rings.values())
		{
			deleteRing(ring.getId());
		}

		_rings = new ConcurrentHashMap<Integer, Ring>();
		notifyLorListenersOnLorChange();
	}

	public void updateRingsListFromServer(LOR lor)
	{
		// A null list changes nothing, including the saved last update time.
		if (lor == null)
		{
			Logger.log(Logger.LogLevel.DEBUG, TAG, "Got no rings in LOR");
			return;
		}

		HashMap<Integer, Ring> ringsToDelete = new HashMap<Integer, Ring>();

		if (lor.fullMode())
		{
			Logger.log(Logger.LogLevel.DEBUG, TAG, "Got LOR in FULL mode, deleting the Rings we did not recieve");
			// Starts from a copy of every cached ring and drops the ids the server sent, leaving
			// only the rings to delete: with local rings 1, 2, 3 and a list of 2, 3, 4, ring 1 is
			// deleted and the loop below creates ring 4.
			ringsToDelete = new HashMap<Integer, Ring>(_rings);

			for (RingMetadata rmd : lor.ringsMetadata)
			{
				ringsToDelete.remove(rmd.id);
			}

			if (ringsToDelete.size() > 0)
			{
				Logger.log(Logger.LogLevel.DEBUG, TAG, "FULL - Deleting " + ringsToDelete.size() + "Rings");
				for (Ring ring : ringsToDelete.values())
				{
					Logger.log(Logger.LogLevel.DEBUG, TAG, "FULL - Deleting Ring id:" + ring.getId());
					deleteRing(ring.getId());
				}
			}
			else
			{
				Logger.log(Logger.LogLevel.DEBUG, TAG, "FULL - No Rings to delete");
			}
		}

		Logger.log(Logger.LogLevel.DEBUG, TAG, "Lor " + lor.ringsMetadata.length + " Rings recieved");

		for (RingMetadata ringRecieved : lor.ringsMetadata)
		{
			// getRing runs before the status check, so a ring marked deleted is briefly created in
			// the map and then removed by deleteRing.
			Ring ring = getRing(ringRecieved.id);
			Logger.log(Logger.LogLevel.DEBUG, TAG, "Processing " + ringRecieved);

			// Ring was deleted on server
			if (ringRecieved.status == RingMetadata.RingStatus.DELETED.asNumber())
			{
				Logger.log(Logger.LogLevel.DEBUG, TAG, "Ring " + ring.getId() + " will be deleted");
				deleteRing(ringRecieved.id);
				continue;
			}

			if (ringRecieved.shouldGetRingInfo())
			{
				// Loading is shown when the server asks for details and the ring either has no row
				// yet or did not need details before this update.
				if (!ring.existsInDb() || !ring.ringInfo().shouldGetRingInfo())
				{
					ring.setLoading(true);
				}
			}

			// Only metadata fields are copied; generate_caller_id, images_num, direction and info
			// keep their current values, and last_update_local is written from memory.
			updateRingInfoFromRingMetaData(ring.ringInfo(), ringRecieved);
			dbSaveRingInfo(ring);

			Logger.log(Logger.LogLevel.DEBUG, TAG, "Ring " + ring.getId() + " updated in DB");
		}

		// Saved before listeners run and before the rings needing details are handed to the
		// service.
		saveLastUpdateTime(lor.lastupdate);

		notifyLorListenersOnLorChange();

		_welnonexService.updateRings(ringsToUpdate());
	}

	public ArrayList<Ring> ringsToUpdate()
	{
		ArrayList<Ring> toUpdate = new ArrayList<Ring>();

		for (Ring ring : _rings.values())
		{
			// A ring is due when its server stamp is newer than the last one whose contacts
			// merged: local 100 with server 150 qualifies, 150 with 150 does not. Its info must
			// also ask for details.
			if (ring.getLastUpdateLocal() < ring.getLastUpdateServer())
			{
				if (ring.ringInfo().shouldGetRingInfo())
				{
					toUpdate.add(ring);
				}
			}
		}

		return toUpdate;
	}

	public void saveLastUpdateTime(long time)
	{
		_welnonexService.sharedPreferences().saveLorLastUpdateTime(time);
	}

	public long getLastUpdateTime()
	{
		return _welnonexService.sharedPreferences().getLorLastUpdateTime();
	}

	public LOR getLor()
	{
		LOR lor = new LOR();

		// Each Ring's info is a RingInfo, stored here as its RingMetadata part.
		RingMetadata[] rings = new RingMetadata[_rings.size()];

		int i = 0;
		for (Ring ring : _rings.values())
		{
			rings[i] = ring.ringInfo();
			i++;
		}

		lor.ringsMetadata = rings;
		return lor;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// //////////// DB queries

	private ConcurrentHashMap<Integer, Ring> dbGetRings()
	{
		// Rows that fail to convert are skipped, and a query failure is logged and returns what
		// was read so far, possibly an empty map.
		ConcurrentHashMap<Integer, Ring> rings = new ConcurrentHashMap<Integer, Ring>();
		Cursor c = null;

		try
		{
			c = _database.query("Ring", RING_TABLE_FIELDS, null, null, null, null, null, null);

			if (c != null && c.moveToFirst())
			{
				do
				{
					Ring ring = dbCursorToRing(c);
					if (ring != null)
					{
						rings.put(ring.getId(), ring);
					}
				}
				while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			Logger.e(TAG, e, "Failed to dbGetRings");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return rings;
	}

	private Ring dbCursorToRing(Cursor c)
	{
		if (c == null)
		{
			return null;
		}

		Ring ring;

		try
		{
			RingInfo ringInfo = new RingInfo();

			int idx = 0;

			// Positions follow RING_TABLE_FIELDS; generate_caller_id is stored as 0 or 1 and read
			// back as true only for 1.
			ringInfo.id = c.getInt(idx++);

			ringInfo.lastupdate = c.getLong(idx++);
			ringInfo.title = c.getString(idx++);
			ringInfo.privatetitle = c.getString(idx++);

			ringInfo.canshare = c.getInt(idx++);
			ringInfo.status = c.getInt(idx++);
			ringInfo.sharingstatus = c.getInt(idx++);
			ringInfo.generatecallerid = c.getInt(idx++) == 1 ? true : false;
			ringInfo.imagesnum = c.getInt(idx++);
			ringInfo.direction = c.getInt(idx++);
			ringInfo.info = c.getString(idx++);
			ringInfo.sharelink = c.getString(idx++);
			ringInfo.ringifynote = c.getString(idx++);
			ringInfo.usedbynum = c.getInt(idx++);
			ringInfo.wassharedwithall = c.getInt(idx++);
			ringInfo.sharePermission = c.getInt(idx++);
			ringInfo.editPermission = c.getInt(idx++);
			ringInfo.settingsPermission = c.getInt(idx++);
			ringInfo.ringEditPermission = c.getInt(idx++);
			ringInfo.ringSharePermission = c.getInt(idx++);

			long lastUpdateLocal = c.getLong(idx++);

			// last_update_local is held on the Ring, not in RingInfo, so it is set after
			// construction.
			ring = new Ring(ringInfo.id, this, ringInfo);
			ring.setLastUpdateLocal(lastUpdateLocal);
		}
		catch (Exception e)
		{
			Logger.e(TAG, e, "Failed to  createRingInfoFromCursor");
			ring = null;
		}

		return ring;
	}

	public boolean dbUpdateRingLastUpdateLocal(Ring ring, long lastUpdateTime)
	{
		boolean success = false;
		try
		{
			ContentValues data = new ContentValues();
			data.put("last_update_local", lastUpdateTime);

			// Succeeds only when exactly one row changes; a ring whose row was never saved matches
			// zero rows and gives false.
			long affected = _database.update("Ring", data, "id =  ? ",
					new String[]
					{ Long.toString(ring.getId()) });

			if (affected != 1)
			{
				Logger.log(Logger.LogLevel.ERROR, TAG,
						"Updating lastUpdateLocal- should effect a single entry, but affected " + affected
								+ " on ring :" + ring.getId());
			}
			else
			{
				success = true;
			}
		}
		catch (Exception e)
		{
			Logger.e(TAG, e, "Failed to Update lastUpdateLocal - on ring :" + ring.getId());
		}

		return success;
	}

	private boolean dbSaveRingInfo(Ring ring)
	{

		ContentValues vals = contentValuesForRingInfo(ring.ringInfo());
		// insertWithOnConflict with REPLACE deletes and reinserts the whole row, so this column
		// must be supplied or the stored local timestamp would be lost.
		vals.put("last_update_local", ring.getLastUpdateLocal());

		return dbSaveRing(ring.getId(), vals);

	}

	private ContentValues contentValuesForRingInfo(RingInfo ringInfo)
	{
		ContentValues vals = contentValuesForRingMetadata(ringInfo);

		int imagesnum = 0;
		int direction = 0;
		// Booleans are stored as 0 or 1.
		int generatecallerid = ringInfo.generatecallerid == false ? 0 : 1;

		imagesnum = ringInfo.imagesnum;
		direction = ringInfo.direction;

		String info = ringInfo.info;

		vals.put("generate_caller_id", generatecallerid);
		vals.put("images_num", imagesnum);
		vals.put("direction", direction);
		vals.put("info", info);

		return vals;
	}

	private ContentValues contentValuesForRingMetadata(RingMetadata rmd)
	{
		// Covers only the columns shared with RingMetadata; dbSaveRingInfo adds last_update_local
		// and contentValuesForRingInfo adds the four info columns.
		int id = rmd.id;
		long lastupdate = rmd.lastupdate;
		String title = rmd.title;
		String privatetitle = rmd.privatetitle;
		int canshare = rmd.canshare;
		int status = rmd.status;
		int sharingstatus = rmd.sharingstatus;
		String ringifynote = rmd.ringifynote;
		String sharelink = rmd.sharelink;
		int usedbynum = rmd.usedbynum;
		int wassharedwithall = rmd.wassharedwithall;

		int sharePermission = rmd.sharePermission;
		int editPermission = rmd.editPermission;
		int settingsPermission = rmd.settingsPermission;
		int ringEditPermission = rmd.ringEditPermission;
		int ringSharePermission = rmd.ringSharePermission;

		ContentValues vals = new ContentValues();
		vals.put("id", id);
		vals.put("last_update", lastupdate);
		vals.put("title", title);
		vals.put("private_title", privatetitle);
		vals.put("can_share", canshare);
		vals.put("status", status);
		vals.put("sharing_status", sharingstatus);
		vals.put("ringify_note", ringifynote);
		vals.put("share_url", sharelink);
		vals.put("used_by_num", usedbynum);
		vals.put("was_shared_with_all", wassharedwithall);

		vals.put("share_permission", sharePermission);
		vals.put("edit_permission", editPermission);
		vals.put("settings_permission", settingsPermission);
		vals.put("ring_edit_permission", ringEditPermission);
		vals.put("ring_share_permission", ringSharePermission);

		return vals;
	}

	private boolean dbSaveRing(int ringId, ContentValues vals)
	{
		boolean success = false;
		try
		{
			// CONFLICT_REPLACE makes one call serve as both insert and update for the id.
			if (_database.insertWithOnConflict("Ring", null, vals, SQLiteDatabase.CONFLICT_REPLACE) == ERROR_INSERT)
			{
				Logger.log(Logger.LogLevel.ERROR, TAG, "DB: ERROR in inserting/updating Ring: id: " + ringId);
			}
			else
			{
				Logger.log(Logger.LogLevel.DEBUG, TAG, "DB: inserted/updated Ring: id: " + ringId);
				success = true;
			}
		}
		catch (Exception e)
		{
			Logger.e(TAG, e, "DB: Exception: inserting/updating new Ring: id: " + ringId);
		}

		return success;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ///////////// Single Ring helpers

	public static void updateRingInfoFromRingMetaData(RingInfo ri, RingMetadata rmd)
	{
		// id is not copied, since callers obtain ri from the Ring with that id; every other
		// metadata field is overwritten, nulls included.
		ri.lastupdate = rmd.lastupdate;
		ri.title = rmd.title;
		ri.privatetitle = rmd.privatetitle;
		ri.canshare = rmd.canshare;
		ri.status = rmd.status;
		ri.sharingstatus = rmd.sharingstatus;
		ri.ringifynote = rmd.ringifynote;
		ri.sharelink = rmd.sharelink;
		ri.usedbynum = rmd.usedbynum;
		ri.wassharedwithall = rmd.wassharedwithall;

		ri.sharePermission = rmd.sharePermission;
		ri.editPermission = rmd.editPermission;
		ri.settingsPermission = rmd.settingsPermission;
		ri.ringEditPermission = rmd.ringEditPermission;
		ri.ringSharePermission = rmd.ringSharePermission;
	}

	public static void updateRingInfoFromRingInfo(RingInfo ri, RingInfo updated)
	{
		// Copies the four fields that exist only on RingInfo, then the shared metadata.
		ri.generatecallerid = updated.generatecallerid;
		ri.imagesnum = updated.imagesnum;
		ri.direction = updated.direction;
		ri.info = updated.info;

		updateRingInfoFromRingMetaData(ri, updated);
	}

	public boolean dbDeleteRingContacts(int ringId)
	{
		boolean success = false;
		Cursor c = null;

		try
		{
			// Every step below runs inside this transaction; setTransactionSuccessful is reached
			// only when all succeed, so an early return makes endTransaction in finally roll back,
			// the category removal included.
			_database.beginTransaction();

			// delete from Categories
			boolean success_dbRings = _welnonexService.offlineDataManager().getCategoriesDataManager()
					.deleteRingFromCategories(ringId);
			if (!success_dbRings)
			{
				return false;
			}

			success = false;
			List<Integer> listOfIds = new ArrayList<Integer>();

			// get list of ring entries in ring

			c = _database.query("Ring_entry", new String[]
			{ "id" }, "ring_id =  ? ", new String[]
			{ Integer.toString(ringId) }, null, null, null);

			// Collects the ids of the ring's entries: for ring 7 with entries 10 and 11 the list
			// is 10, 11, and the contacts of those entries, say 20, 21 and 22, are gathered next.
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				int w = c.getInt(0);
				listOfIds.add(w);
				c.moveToNext();

			}

			// split SQL in statement
			String statement = OfflineDataManager.RecsStatementsUtils.getInStatementFromList(listOfIds);

			// get list of recs in ring entries
			List<Integer> listOfRecIds = new ArrayList<Integer>();

			// With no entries, only the category removal is committed.
			if (listOfIds != null && listOfIds.size() > 0)
			{
				String recQueryId = GET_RECS_OF_RING_ENTRY + statement;
				Cursor cursor = null;

				cursor = _database.rawQuery(recQueryId, null);

				int numOfRecs = cursor.getCount();
				if (numOfRecs > 0)
				{
					// Move to first row
					cursor.moveToFirst();

					while (!cursor.isAfterLast())
					{
						// The column is looked up by name because the query selects every column.
						int colIndex = cursor.getColumnIndex("id");
						int recId = cursor.getInt(colIndex);
						listOfRecIds.add(recId);
						cursor.moveToNext();
					}
				}

				cursor.close();
			}

			// Entries, their contacts, and the contacts' properties and numbers are removed together
			// inside the same transaction. A failure in any of them rolls all back through the inner
			// return.
			if (listOfIds != null && listOfIds.size() > 0)
			{
				try
				{

					// delete ringEntries
					String deleteRingEntry = DELETE_RING_ENTRIES + statement;
					// The contact ids were read before any delete, so deleting the entries first
					// does not change which contacts and properties are removed next.
					_database.execSQL(deleteRingEntry);

					// delete recs
					String statementRecsId = OfflineDataManager.RecsStatementsUtils.getInStatementFromList(listOfRecIds);
					String deleteRecs = DELETE_RECS + statementRecsId;
					_database.execSQL(deleteRecs);

					// delete properties
					String deleteProperties = DELETE_PROPERTIES_OF_RECS + statementRecsId;
					_database.execSQL(deleteProperties);

					// delete their normalized numbers, which caller ID looks up
					for (Integer recId : listOfRecIds)
					{
						// One call per contact id, outside the batched IN statements.
						_welnonexService.offlineDataManager().deleteNormalizedNumbers(recId);
					}
				}
				catch (Exception e)
				{
					Logger.e(e, "DB: Exception: deleteRingInfo: " + ringId);
					return false;
				}
			}

			_database.setTransactionSuccessful();
			success = true;

		}
		catch (Exception e)
		{
			// Exceptions from the category call or the queries also end without marking the
			// transaction successful.
			Logger.log(Logger.LogLevel.DEBUG, "DB: Exception: deleteRingInfo id: " + ringId);
			Logger.catchAll(e);
			success = false;
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}

			// Runs on every path after beginTransaction, committing only if marked successful.
			_database.endTransaction();
		}

		return success;
	}

	public boolean dbDeleteRing(int ringId)
	{
		// delete Ring
		_database.delete("Ring", "id = " + ringId, null);

		// delete Ring contacts
		dbDeleteRingContacts(ringId);

		// The Ring row is deleted outside the transaction used for its contacts.
		return true;
	}

	// ////////////////////////////////////////////////////////////////
	//////////// Actions
	public void updateRingData(String stringRingId, String publicname, String privatename,
			String notes, String status) throws ObjectsCache.FailedSingleTransactionException
	{
		// parseInt throws on a non-numeric id; each argument left null keeps its field.
		int ringId = Integer.parseInt(stringRingId);
		Ring ring = getRing(ringId);
		RingInfo ringToUpdate = ring.ringInfo();

		if (publicname != null)
		{
			// When both names are given, the private-name branch below runs last, so privatename
			// is what ends up in privatetitle.
			if (privatename != null && ringToUpdate.privatetitle != null && ringToUpdate.privatetitle.equals(ringToUpdate.title))
			{
				ringToUpdate.privatetitle = publicname;
			}
			
			ringToUpdate.title = publicname;
		}

		if (privatename != null)
		{
			ringToUpdate.privatetitle = privatename;
		}

		if (notes != null)
		{
			ringToUpdate.info = notes;
		}

		if (status != null)
		{
			ringToUpdate.status = 0;
		}

		dbSaveRingInfo(ring);
	}

	public void updateRingShareStatus(String stringRingId, RingMetadata.RingSharingStatus shareStatus, String shareUrl)
			throws ObjectsCache.FailedSingleTransactionException
	{
		// Null arguments leave their fields unchanged; the row is saved either way.
		int ringId = Integer.parseInt(stringRingId);
		Ring ring = getRing(ringId);
		RingInfo ringToUpdate = ring.ringInfo();

		if (shareStatus != null)
		{
			ringToUpdate.sharingstatus = shareStatus.getStatusId();
		}

		if (shareUrl != null)
		{
			ringToUpdate.sharelink = shareUrl;
		}

		dbSaveRingInfo(ring);
	}

	public void updateRingSettings(String stringRingId, String ringEditPermission, String ringSharePermission)
			throws ObjectsCache.FailedSingleTransactionException
	{
		int ringId = Integer.parseInt(stringRingId);
		Ring ring = getRing(ringId);
		RingInfo ringToUpdate = ring.ringInfo();

		if (ringEditPermission != null)
		{
			// new Integer parses decimal text and throws NumberFormatException on anything else.
			int ringEditPermissionInt = new Integer(ringEditPermission);
			ringToUpdate.ringEditPermission = ringEditPermissionInt;
		}

		if (ringSharePermission != null)
		{
			int ringSharePermissionInt = new Integer(ringSharePermission);
			ringToUpdate.ringSharePermission = ringSharePermissionInt;
		}

		dbSaveRingInfo(ring);
	}

	public void removeRingUsers(String stringRingId, long[] users)
			throws ObjectsCache.FailedSingleTransactionException
	{
		int ringId = Integer.parseInt(stringRingId);
		Ring ring = getRing(ringId);
		
		// marks each given user's status in memory
		for (long user : users)
		{
			ring.getRingUsers().getUserByUserId(user).status = 1;
		}
	}

	public void saveRingCanShareStatusByRingEntry(int ringEntryId, String canShareStatus)
	{
		// The owning ring is found from the entry's offline data.
		int ringId = _welnonexService.offlineDataManager().getRingIdOfRingEntry(String.valueOf(ringEntryId));
		Ring ring = getRing(ringId);
		RingInfo ringToUpdate = ring.ringInfo();

		if (canShareStatus != null)
		{
			// Integer.valueOf throws NumberFormatException on non-numeric text; the row is saved
			// even when the status is null.
			ringToUpdate.canshare = Integer.valueOf(canShareStatus);
		}

		dbSaveRingInfo(ring);

	}

	// //////////////////// Ring Contacts
	public void addRingContactsListener(RingContactsUpdateListener listener)
	{
		synchronized (_ringContactsListeners)
		{
			// A listener already present is not added twice, so one removal unregisters it.
			if (!_ringContactsListeners.contains(listener))
			{
				_ringContactsListeners.add(listener);
			}
		}
	}

	public void removeRingContactsListener(RingContactsUpdateListener listener)
	{
		synchronized (_ringContactsListeners)
		{
			_ringContactsListeners.remove(listener);
		}
	}

	public void notifyRingContactsListenersOnRingInfoChange(Ring ring, RingContacts rc)
	{

		synchronized (_ringContactsListeners)
		{
			// Callbacks run on the notifying thread while the list lock is held, so another thread
			// adding or removing a listener waits until all have run.
			for (RingContactsUpdateListener listener : _ringContactsListeners)
			{
				// Each listener chooses its rings through listensTo.
				if (listener.listensTo(ring.getId()))
				{
					listener.onRingContactsChanged(rc);
				}
			}
		}
	}

	// //////////////////// Infrastructure
	public void addLorListener(LorUpdateListener listener)
	{
		synchronized (_LorListeners)
		{
			if (!_LorListeners.contains(listener))
			{
				_LorListeners.add(listener);
			}
		}
	}

	public void removeLorListener(LorUpdateListener listener)
	{
		synchronized (_LorListeners)
		{
			_LorListeners.remove(listener);
		}
	}

	public void notifyLorListenersOnLorChange()
	{
		// The snapshot is built before taking the lock, and the same LOR object is handed to every
		// listener.
		LOR lor = getLor();

		synchronized (_LorListeners)
		{
			for (LorUpdateListener li : _LorListeners)
			{
				li.onLorChanged(lor);
			}
		}
	}

	public void getRingContacts(int ringId, RingContactsUpdateListener listener)
	{
		// The service fetches the contacts, and the listener receives them through its own
		// callback.
		_welnonexService.getRingContacts(Integer.toString(ringId), listener);
	}

	// ////////////////////////////////////////////////
	// ////////////////////////////////////////////////
	// /// SQL general constants

	private static final String DELETE_RECS = "DELETE FROM Ring_entry_contact WHERE id IN ";

	private static final String DELETE_RING_ENTRIES = "DELETE FROM Ring_entry WHERE id IN ";

	/**
	 * Selects every column, though dbDeleteRingContacts reads only id. All four prefixes end with
	 * IN and are completed with the list built by getInStatementFromList.
	 */
	private static final String GET_RECS_OF_RING_ENTRY = "SELECT * FROM Ring_entry_contact WHERE ring_entry_id IN ";

	private static final String DELETE_PROPERTIES_OF_RECS = "DELETE FROM Properties WHERE ring_entry_contact_id IN ";
}
