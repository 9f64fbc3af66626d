/*
 * Holds one row of the recents list: an event type, two display lines, communication data, an
 * object id, new and repeated event counters, a timestamp and a database row id. RecentsManager
 * persists the type through its numeric code and matches rows on type plus communication data.
 * compareTo orders items by timestamp, clone copies the display fields into a fresh unsaved item,
 * and generateRandomRecentItem builds sample items from fixed word lists.
 */
package com.welnonex.recents;

import java.util.Random;

public class RecentItem implements Comparable<RecentItem> {

	public static enum RecentEventType {
		/**
		 * These numbers are what asNumber writes to the database and what fromNumber matches when
		 * reading, so changing one makes rows stored under the old code come back with a null
		 * type.
		 */
		INCOMING_CALL(11), OUTGOING_CALL(10), MISSED_CALL(12), INCOMING_SMS(21), OUTGOING_SMS(20), GROUP_SMS(29), INCOMING_EMAIL(31), OUTGOING_EMAIL(30), GROUP_EMAIL(39), CHAT(41), BOARD(51);

		private int _type;

		private RecentEventType(int type) {
			_type = type;
		}

		public int asNumber() {
			return _type;
		}

		/**
		 * Linear scan over all constants; a code with no match, such as 13, returns null rather
		 * than throwing.
		 */
		public static RecentEventType fromNumber(int number) {
			for(RecentEventType type : RecentEventType.values()) {
				if(type._type == number) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Database row id used by updates to find the row; items built with the shorter constructor
	 * carry 0.
	 */
	private long _id;

	private RecentEventType _type;

	private String _firstLine;

	private String _secondLine;

	/**
	 * Matching key used by RecentsManager to merge repeats or find a board row, holding a phone
	 * number, an address or a board id as text.
	 */
	private String _communicationData;

	private long _relevantObjectId;

	/**
	 * Count shown as unread; the aggregated recents count counts rows where this is above zero.
	 */
	private int _newEventsCount;

	/**
	 * How many times the same event repeated back to back and was folded into this one row.
	 */
	private int _repeatedEventsCount;

	private long _eventTimestamp;

	@Override
	public String toString() {
		return "RecentItem [_id=" + _id + " _type=" + _type + ", _firstLine=" + _firstLine + ", _secondLine=" + _secondLine + ", _communicationData=" + _communicationData + ", _relevantObjectId="
				+ _relevantObjectId + ", _newEventsCount=" + _newEventsCount + ", _repeatedEventsCount=" + _repeatedEventsCount + ", _eventTimestamp=" + _eventTimestamp + "]";
	}

	/**
	 * Sorts newest first. Returns 0 for equal timestamps.
	 */
	@Override
	public int compareTo(RecentItem another) {
		// Arguments are swapped to get descending order: with this at 100 and another at 200, the
		// result is positive, so the newer item (200) sorts first.
		return Long.compare(another._eventTimestamp, _eventTimestamp);
	}

	public String getFirstLine() {
		return _firstLine;
	}

	public String getSecondLine() {
		return _secondLine;
	}

	public int getNewEventsCount() {
		return _newEventsCount;
	}

	public int getRepeatedEventsCount() {
		return _repeatedEventsCount;
	}

	public String getCommunicationData() {
		return _communicationData;
	}

	public long getEventTimeStamp() {
		return _eventTimestamp;
	}

	public long getRelevantObjectId() {
		return _relevantObjectId;
	}

	public RecentEventType getType() {
		return _type;
	}

	public long getId() {
		return _id;
	}

	public void setType(RecentEventType type) {
		_type = type;
	}

	public void setTimeStamp(long timestamp) {
		_eventTimestamp = timestamp;
	}

	public void setNewEventsCount(int count) {
		_newEventsCount = count;
	}

	/**
	 * Sets the repeated events counter despite the spelling of its name.
	 */
	public void setRepatedEventsCount(int count) {
		_repeatedEventsCount = count;
	}

	public void setFirstLine(String firstLine) {
		_firstLine = firstLine;
	}

	public void setSecondLine(String secondLine) {
		_secondLine = secondLine;
	}

	public RecentItem(RecentEventType type, String firstLine, String secondLine, String communicationData, long relevantObjectId, int newEventsCount, int repeatedEventsCount,
			long eventTimestamp) {
		// Delegates with id 0, meaning the item does not yet correspond to a stored row.
		this(type, firstLine, secondLine, communicationData, relevantObjectId, newEventsCount, repeatedEventsCount, eventTimestamp, 0);
	}

	public RecentItem(RecentEventType type, String firstLine, String secondLine, String communicationData, long relevantObjectId, int newEventsCount, int repeatedEventsCount,
			long eventTimestamp, long id) {
		_type = type;
		_firstLine = firstLine;
		_secondLine = secondLine;
		_communicationData = communicationData;
		_relevantObjectId = relevantObjectId;
		_newEventsCount = newEventsCount;
		_repeatedEventsCount = repeatedEventsCount;
		_eventTimestamp = eventTimestamp;
		_id = id;
	}

	/**
	 * Builds a test item from random picks out of fixed name, message and group lists, with a
	 * random type, count and timestamp.
	 */
	public static RecentItem generateRandomRecentItem() {
		Random rand = new Random();
		int n;

		String[] names = new String[] { "Danny", "Moshe", "Efraim", "Efrat" };
		n = rand.nextInt(names.length);
		String firstName = names[n];

		names = new String[] { "Cohen", "Zedek", "Levy", "Musharag" };
		n = rand.nextInt(names.length);
		String lastName = names[n];

		names = new String[] { "Hello world", "Hakuna matata", "what a beautiful world... let's go to the beach? are you there?", "oi vey" };
		n = rand.nextInt(names.length);
		String message = names[n];

		names = new String[] { "The champions", "Gan Tiltan", "The antisemitic league for the care of nazis", "Romnians everywhere" };
		n = rand.nextInt(names.length);
		String ringOrBoard = names[n];

		RecentEventType[] types = RecentEventType.values();
		n = rand.nextInt(types.length);
		RecentEventType type = types[n];

		// Value from 0 to 4, used for both the new and the repeated counters below.
		int count = rand.nextInt(5);

		// Places the event at a random point up to 889032704 milliseconds before the current time.
		long timestamp = System.currentTimeMillis() - rand.nextInt(889032704);

		String firstLine;
		String secondLine;

		// Chat and board items put the conversation in the first line and the message in the
		// second; every other type shows the person and then the ring or board name.
		if(type == RecentEventType.CHAT) {
			firstLine = "Chat with " + firstName + " " + lastName;
			secondLine = message;
		} else if(type == RecentEventType.BOARD) {
			firstLine = "Board of " + ringOrBoard;
			secondLine = message;
		} else {
			firstLine = firstName + " " + lastName;
			secondLine = ringOrBoard;
		}

		// Communication data is left null and the object id 0 on these sample items.
		return new RecentItem(type, firstLine, secondLine, null, 0, count, count, timestamp);
	}

	@Override
	public RecentItem clone() {
		// Id is not passed, so the copy has id 0 and timestamp 0; it can only be inserted as a new
		// row, and callers set the timestamp themselves.
		RecentItem newItem = new RecentItem(getType(), getFirstLine(), getSecondLine(), getCommunicationData(), getRelevantObjectId(), 0, 0, 0); //copy everything for uniqueness, reset counts
		return newItem;
	}

}
