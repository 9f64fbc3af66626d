/*
 * Manages the recents list kept in the SQLite Recent table. Most add methods run on a background
 * task that reads the newest row and, when its type and communication data match, bumps its repeat
 * count and timestamp; otherwise they insert a new row. Board events are instead kept as one row
 * per type and board id, updated in place. Every successful write, delete or clear resets the
 * cached count of rows with new events and notifies the registered listeners, and the count is
 * recomputed on the next read.
 */
package com.welnonex.recents;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.db.MySQLiteHelper;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.recents.RecentItem.RecentEventType;
import com.welnonex.service.WelnonexBackgroundTask;
import com.welnonex.service.WelnonexService;

import java.util.ArrayList;

public class RecentsManager {

	/**
	 * Sentinel meaning the aggregated count must be recomputed from the database.
	 */
	private static int UNKNOWN = -1;

	/**
	 * Upper limit on rows returned by getCursor, and so by dbReadAll.
	 */
	private static final int MAX_NO_OF_RECENTS_TO_READ = 50;

	private static final String DELETE_RECENT_ENTRIES = "DELETE FROM recent;";

	/**
	 * Column order is fixed: dbCursorToRecentItem reads values by position in exactly this order,
	 * so adding or moving a column here needs the same change there.
	 */
	private static String[] columns = {
			"type", "first_line", "second_line", "communication_data", "object_id",
			"new_events_count",
			"repeated_events_count",
			"event_timestamp", "_id" };

	private WelnonexService _welnonexService;

	private SQLiteDatabase _database;

	private ArrayList<RecentsUpdateListener> _recentsUpdateListeners = new ArrayList<RecentsUpdateListener>();

	/**
	 * Cached result of dbCalculateAggregatedRecentsCount, reset to UNKNOWN by recentsChanged.
	 */
	private int _aggregatedRecentsCount = UNKNOWN;

	public RecentsManager(WelnonexService welnonexService) {
		_welnonexService = welnonexService;
		_database = _welnonexService.offlineDataManager().getDatabase();
		getAggregatedRecentsCount(); //fill _aggregatedRecentsCount value at creation
	}

	public void cleanup() {
		clearRecentsList();
	}

	private long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Lazy: queries the database only when the cache was reset, then serves the stored value until
	 * the next change.
	 */
	public int getAggregatedRecentsCount() {
		if(_aggregatedRecentsCount == UNKNOWN) {
			_aggregatedRecentsCount = dbCalculateAggregatedRecentsCount();
		}
		return _aggregatedRecentsCount;
	}

	/**
	 * Only the single newest row is compared, so two calls in a row to the same number make one
	 * row with a repeat count of 2, while calls to A, then B, then A give three rows.
	 */
	public void addRecentEvent(final RecentEventType type, final RingInfo ring, final RingEntryContact rec, final String phone) {
		new WelnonexBackgroundTask(new Runnable() {
			@Override
			public void run() {
				RecentItem existingItem = dbGetLastRecentEvent();
				if(existingItem != null && existingItem.getType() == type && existingItem.getCommunicationData().equals(phone)) {
					existingItem.setTimeStamp(now());
					existingItem.setRepatedEventsCount(existingItem.getRepeatedEventsCount() + 1);
					updateRecentEvent(existingItem);
				} else {
					// New row starts with no new events and one occurrence; the contact id becomes
					// the object id and the phone becomes the matching key.
					RecentItem item = new RecentItem(type, rec.title, recentSecondLine(ring, rec), phone, rec.id, 0, 1, now());
					addRecentEvent(item);
				}
			}
		}, _welnonexService, "addRecentEvent").start();
	}

	/**
	 * Same merge-or-insert rule as addRecentEvent, but the caller supplies both display lines and
	 * the object id directly.
	 */
	public void addIncomingEvent(final RecentEventType type, final String firstLine, final String secondLine, final int recId, final String phone) {
		new WelnonexBackgroundTask(new Runnable() {
			@Override
			public void run() {
				RecentItem existingItem = dbGetLastRecentEvent();
				if(existingItem != null && existingItem.getType() == type && existingItem.getCommunicationData().equals(phone)) {
					existingItem.setTimeStamp(now());
					existingItem.setRepatedEventsCount(existingItem.getRepeatedEventsCount() + 1);
					updateRecentEvent(existingItem);
				} else {
					RecentItem item = new RecentItem(type, firstLine, secondLine, phone, recId, 0, 1, now());
					addRecentEvent(item);
				}
			}
		}, _welnonexService, "addRecentEvent").start();
	}

	/**
	 * Used when no ringEntryContact exists; the ring title becomes the second line.
	 */
	public void addRecentEvent(final RecentEventType type, final RingInfo ring, final String title, final String communicationData) {
		new WelnonexBackgroundTask(new Runnable() {
			@Override
			public void run() {
				RecentItem existingItem = dbGetLastRecentEvent();
				if(existingItem != null && existingItem.getType() == type && existingItem.getCommunicationData().equals(communicationData)) {
					existingItem.setTimeStamp(now());
					existingItem.setRepatedEventsCount(existingItem.getRepeatedEventsCount() + 1);
					updateRecentEvent(existingItem);
				} else {
					// Object id is -1 because no contact is available on this path.
					RecentItem item = new RecentItem(type, title, ring.getTitleForUser(), communicationData, -1, 0, 1, now());
					addRecentEvent(item);
				}
			}
		}, _welnonexService, "addRecentEvent").start();
	}

	/**
	 * Board rows are looked up by type and board id anywhere in the table, not just at the top, so
	 * each board keeps one row whose lines, unread count and timestamp are replaced; the timestamp
	 * comes from the caller, not from now().
	 */
	public void setLastBoardEvent(final RecentEventType type, final long boardId, final String boardName, final String message, final long timeStamp, final int newMessages) {
		new WelnonexBackgroundTask(new Runnable() {
			@Override
			public void run() {
				// Board id as text must match the form written at insert below, where it is stored
				// as communication data.
				RecentItem existingItem = dbGetSpecificRecentIfExists(type, Long.toString(boardId));
				if(existingItem != null) {
					existingItem.setTimeStamp(timeStamp);
					existingItem.setNewEventsCount(newMessages);

					existingItem.setFirstLine(boardName);
					existingItem.setSecondLine(message);

					updateRecentEvent(existingItem);

				} else {
					// Repeated count starts at 0 for boards, since boards track unread messages
					// instead of repeats.
					RecentItem item = new RecentItem(type, boardName, message, Long.toString(boardId), boardId, newMessages, 0, timeStamp);
					addRecentEvent(item);
				}
			}
		}, _welnonexService, "setLastBoardEvent").start();
	}

	/**
	 * Runs on the calling thread, unlike the add methods, which use background tasks.
	 */
	public void removeBoardEvent(RecentEventType type, long boardId) {
		dbRemoveBoardEvent(type, boardId);
	}

	/**
	 * Maps incoming and missed events to their outgoing counterpart, for example MISSED_CALL to
	 * OUTGOING_CALL; any type not listed yields null.
	 */
	private static RecentEventType reciprocalEventType(RecentEventType event) {
		RecentEventType type = null;
		switch(event) {
			case INCOMING_CALL:
			case MISSED_CALL:
				type = RecentEventType.OUTGOING_CALL;
				break;
			case INCOMING_SMS:
				type = RecentEventType.OUTGOING_SMS;
				break;
			case INCOMING_EMAIL:
				type = RecentEventType.OUTGOING_EMAIL;
				break;
		}
		return type;
	}

	/**
	 * Builds the answering event for an item, such as an outgoing call after a missed one, and
	 * records it through the same merge-or-insert path.
	 */
	public void addReciprocalRecentEvent(RecentItem item) {
		RecentItem reciprocalEventItem = item.clone();
		reciprocalEventItem.setType(reciprocalEventType(item.getType()));
		recentItemRepeated(reciprocalEventItem);
	}

	public void recentItemRepeated(final RecentItem item) {
		new WelnonexBackgroundTask(new Runnable() {
			@Override
			public void run() {
				RecentItem existingItem = dbGetLastRecentEvent();
				if(existingItem != null && existingItem.getType() == item.getType() && existingItem.getCommunicationData().equals(item.getCommunicationData())) {
					existingItem.setTimeStamp(now());
					existingItem.setRepatedEventsCount(existingItem.getRepeatedEventsCount() + 1);
					updateRecentEvent(existingItem);
				} else {
					// The clone arrives with zero counts and timestamp, so the repeat count and
					// time are set before inserting.
					RecentItem newItem = item.clone();
					newItem.setRepatedEventsCount(1);
					newItem.setTimeStamp(now());
					addRecentEvent(newItem);
				}
			}
		}, _welnonexService, "recentItemRepeated").start();
	}

	/**
	 * Joins subtitle and ring title with a comma: subtitle "Work" and ring title "Team" give
	 * "Work,Team", a null ring gives "Work,", and a blank or null subtitle leaves only the ring
	 * title or "".
	 */
	private String recentSecondLine(RingInfo ring, RingEntryContact rec) {
		String ringName = "";
		if(ring != null) {
			ringName = ring.getTitleForUser();
		}
		if(rec.subtitle != null && rec.subtitle.trim().length() > 0) {
			ringName = rec.subtitle + "," + ringName;
		}
		return ringName;
	}

	private void addRecentEvent(RecentItem item) {
		dbAddRecentItem(item);
	}

	private void updateRecentEvent(RecentItem item) {
		dbUpdateRecentItem(item);
	}

	//----------------------------------------------------------------------------//
	//---------------- DB Methods ----------------------------------------//
	//----------------------------------------------------------------------------//

	public boolean dbUpdateRecentItem(RecentItem item) {
		// Updates by row id, so only items read back from the table work here; anything other than
		// exactly one changed row is logged, returns false and triggers no listener notification.
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("type", item.getType().asNumber());
			values.put("first_line", item.getFirstLine());
			values.put("second_line", item.getSecondLine());
			values.put("object_id", item.getRelevantObjectId());
			values.put("communication_data", item.getCommunicationData());
			values.put("new_events_count", item.getNewEventsCount());
			values.put("repeated_events_count", item.getRepeatedEventsCount());
			values.put("event_timestamp", item.getEventTimeStamp());

			long recordsUpdated = _database.update("Recent", values, "_id =  ? ", new String[] { Long.toString(item.getId()) });

			if(recordsUpdated != 1) {
				Logger.log(LogLevel.ERROR, "Updating recent - should effect a single entry, but affected " + recordsUpdated + " on recent:" + item.toString());
			} else {
				recentsChanged();
				result = true;
			}
		} catch(Exception e) {
			Logger.e(e, "Failed to Update recent item - :" + item.toString());
		}
		return result;
	}

	private void recentsChanged() {
		_aggregatedRecentsCount = UNKNOWN;
		notifyAllRecentsListeners();
	}

	/**
	 * Success is judged by comparing the insert result with OfflineDataManager.ERROR_INSERT; only
	 * then are the cache and listeners refreshed.
	 */
	public boolean dbAddRecentItem(RecentItem item) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("type", item.getType().asNumber());
			values.put("first_line", item.getFirstLine());
			values.put("second_line", item.getSecondLine());
			values.put("object_id", item.getRelevantObjectId());
			values.put("communication_data", item.getCommunicationData());
			values.put("new_events_count", item.getNewEventsCount());
			values.put("repeated_events_count", item.getRepeatedEventsCount());
			values.put("event_timestamp", item.getEventTimeStamp());

			long returnedResponse = _database.insert("Recent", null, values);
			if(OfflineDataManager.ERROR_INSERT.longValue() != returnedResponse) {
				recentsChanged();
				result = true;
			}
		} catch(Exception e) {
			Logger.e(e, "Failed to insert recent iten into DB. Item:" + item.toString());
		}
		return result;
	}

	/**
	 * Expects at most one row per type and key; if several match, the error is logged and the loop
	 * keeps the last row read.
	 */
	private RecentItem dbGetSpecificRecentIfExists(RecentEventType type, String uniquenessId) {
		RecentItem item = null;
		try {
			Cursor cursor = _database.query("Recent", columns, "type =  ?  AND communication_data =  ? ",
					new String[] { Integer.toString(type.asNumber()), uniquenessId }, null, null, null, null);
			if(cursor != null) {
				if(cursor.getCount() > 1) {
					Logger.log(LogLevel.ERROR, "dbGetSpecificRecentIfExists for recent " + type + " " + uniquenessId + " should find one entry but found:" + cursor.getCount());
				}

				if(cursor.moveToFirst()) {
					do {
						item = dbCursorToRecentItem(cursor);
					} while(cursor.moveToNext());
				}
			}
			cursor.close();
		} catch(Exception e) {
			Logger.e(e, "Failed to dbGetSpecificRecentIfExists for recent " + type + " " + uniquenessId);
		}
		return item;
	}

	/**
	 * Sorted by timestamp descending with limit 1, giving the newest row or null when the table is
	 * empty or the query fails.
	 */
	private RecentItem dbGetLastRecentEvent() {
		RecentItem item = null;
		try {
			Cursor c = _database.query("Recent", columns, null, null, null, null, "event_timestamp DESC ", "1");
			if(c != null && c.moveToFirst()) {
				do {
					item = dbCursorToRecentItem(c);
				} while(c.moveToNext());
			}
			c.close();
		} catch(Exception e) {
			Logger.e(e, "Failed to dbGetLastRecentEvent");
		}
		return item;
	}

	/**
	 * Reads by position, so the cursor must come from a query using the columns array; an unknown
	 * type code produces an item with a null type.
	 */
	public static RecentItem dbCursorToRecentItem(Cursor c) {
		int col = 0;
		RecentEventType type = RecentEventType.fromNumber(c.getInt(col++));
		String firstLine = c.getString(col++);
		String secondLine = c.getString(col++);
		String communicationData = c.getString(col++);
		long objectId = c.getLong(col++);
		int newEvents = c.getInt(col++);
		int repeatedEvents = c.getInt(col++);
		long timestamp = c.getLong(col++);
		long id = c.getLong(col++);
		RecentItem item = new RecentItem(type, firstLine, secondLine, communicationData, objectId, newEvents, repeatedEvents, timestamp, id);
		return item;
	}

	/**
	 * Returns the newest rows first, at most MAX_NO_OF_RECENTS_TO_READ of them; the caller owns
	 * the cursor and must close it.
	 */
	public Cursor getCursor() {
		Cursor c = _database.query("Recent", columns, null, null, null, null, "event_timestamp DESC ", Integer.toString(MAX_NO_OF_RECENTS_TO_READ));
		return c;
	}

	/**
	 * Deletes every row of that type whose communication data is the board id, then notifies
	 * listeners even if nothing was deleted.
	 */
	public void dbRemoveBoardEvent(RecentEventType type, long boardId) {
		_database.delete("Recent",
				"type =  ?  AND communication_data =  ? ", new String[] { Integer.toString(type.asNumber()), Long.toString(boardId) });

		recentsChanged();
	}

	private ArrayList<RecentItem> dbReadAll() {
		ArrayList<RecentItem> all = new ArrayList<RecentItem>();
		Cursor c = getCursor();

		if(c != null && c.moveToFirst()) {
			do {
				all.add(dbCursorToRecentItem(c));
			} while(c.moveToNext());
		}
		c.close();
		return all;
	}

	/**
	 * The database is cleared first so that listeners notified by recentsChanged see the empty
	 * table.
	 */
	public void clearRecentsList() {
		dbDeleteAllRecentItems();
		recentsChanged();
	}

	private void dbDeleteAllRecentItems() {
		try {
			_database.execSQL(DELETE_RECENT_ENTRIES);
		} catch(Exception e) {
			Logger.e(e, "Failed to delete all recents");
		}
	}

	/**
	 * Counts rows, not events: two rows with 3 and 1 new events give 2; a failed query yields 0,
	 * which is then cached like a real result.
	 */
	private int dbCalculateAggregatedRecentsCount() {
		int count = 0;
		try {
			Cursor cursor = _database.query("Recent", new String[] { MySQLiteHelper.COUNT("_id") }, "new_events_count> 0",
					null, null, null, null, null);
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch(Exception e) {
			Logger.e(e, "Failed to dbCalculateAggregatedRecentsCount");
		}
		return count;
	}

	//----------------------------------------------------------------------------//
	//---------------- Listeners ----------------------------------------//
	//----------------------------------------------------------------------------//

	public void addRecentsUpdateListener(RecentsUpdateListener listener) {
		// Locked because changes arrive from background tasks while listeners register from other
		// threads.
		synchronized(_recentsUpdateListeners) {
			_recentsUpdateListeners.add(listener);
		}
	}

	public void removeRecentsUpdateListener(RecentsUpdateListener listener) {
		synchronized(_recentsUpdateListeners) {
			_recentsUpdateListeners.remove(listener);
		}
	}

	public void notifyAllRecentsListeners() {
		synchronized(_recentsUpdateListeners) {
			// Listeners run on whichever thread made the change, while the list lock is held.
			for(RecentsUpdateListener listener : _recentsUpdateListeners) {
				listener.onRecentsUpdated();
			}
		}
	}

}
