// Stand-in replacement for the app's backend server, which can't be had: the in-memory state and the JSON the app reads from it.
package com.welnonex.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Everything the server knows, built only from what it was sent (and from the test-facing calls of
 * BackendServer). Callers hold the store's monitor for a whole request, so nothing here locks.
 * Every change is stamped with tick(), a clock that rises on each call, and that stamp is the
 * "lastupdate" the app echoes back.
 */
public class Store
{
	static final ObjectMapper JSON = new ObjectMapper();
	/** The app opens "<scheme>:addRing-<key>" links and sends the part after the first "-". */
	static final String SHARE_LINK_PREFIX = "welnonex:addRing-";
	static final int MAX_PIN_ATTEMPTS = 5;

	static final int STATUS_ALIVE = 0;
	static final int STATUS_DELETED = 1;
	static final int STATUS_BEING_LOADED = 2;
	static final int STATUS_BEING_RINGIFIED = 3;
	static final int STATUS_PREVIEW = 6;
	static final int SHARING_PRIVATE = 0;
	static final int SHARING_CUR = 3;
	static final int BOARD_RING = 0;
	static final int BOARD_CHAT = 1;

	static class Device
	{
		String _devid, _token, _uniqueId, _phone, _countryCode, _email, _osType, _osVersion, _locale, _model, _clientVersion;
		String _pushToken, _pin;
		long _uid;
		int _failedPins;
		boolean _verified, _active = true;
	}

	static class User
	{
		long _uid;
		String _phone, _countryCode, _firstName = "", _lastName = "";
		final List<Email> _emails = new ArrayList<>();
		ObjectNode _metadata;
		long _lastupdate;
		boolean _deleted;
		/** Rings this user left (or lost), with when: reported as deleted by a partial ring list. */
		final Map<Integer, Long> _leftRings = new HashMap<>();
	}

	static class Email
	{
		int _id;
		String _addr;
		boolean _verified;
	}

	static class Ring
	{
		int _id;
		String _title = "", _info = "", _ringifyNote = "";
		int _status;
		long _owner;
		final LinkedHashMap<Long, Member> _members = new LinkedHashMap<>();
		int _ringSharePermission, _ringEditPermission;
		String _shareKey;
		boolean _shared, _sharedWithAll, _deleted;
		long _lastupdate;
		int _imagesNum;
		final Map<Integer, byte[]> _images = new TreeMap<>();
		final List<Entry> _entries = new ArrayList<>();
		/** Who joined by the share link, and when. */
		final List<ObjectNode> _linkJoins = new ArrayList<>();
	}

	static class Member
	{
		long _uid;
		String _privateTitle = "";
		long _since;
		boolean _viaLink;
	}

	static class Entry
	{
		int _id;
		Ring _ring;
		long _lastupdate;
		boolean _deleted;
		final List<Rec> _recs = new ArrayList<>();
	}

	/** One contact ("REC") of a ring entry. */
	static class Rec
	{
		int _id;
		Entry _entry;
		long _lastupdate, _userId;
		String _relation = "", _role = "";
		final List<Prop> _props = new ArrayList<>();
		boolean _deleted;
	}

	static class Prop
	{
		int _id;
		String _type, _value;
	}

	static class Board
	{
		int _type;
		long _id;
		long _version;
		final List<Post> _posts = new ArrayList<>();
		final Map<Long, ObjectNode> _settings = new HashMap<>();
		/** The two users of a chat; null for a ring's board, whose users are the ring's members. */
		long[] _chatUsers;
	}

	static class Post
	{
		long _id, _sender, _created, _clientTimestamp, _version;
		int _type, _status;
		String _text = "";
		byte[] _content;
		Board _board;
	}

	static class Notif
	{
		int _id, _ringId, _recId;
		long _uid, _time, _version;
		String _text, _type;
	}

	/** A ringify order: the photos expected for a new ring. */
	static class RingInput
	{
		int _id;
		Ring _ring;
		long _uid;
		int _imagesNum, _opId, _hasIcon;
		final Map<Integer, byte[]> _images = new TreeMap<>();
		final Set<Integer> _received = new TreeSet<>();
	}

	static class Upload
	{
		String _kind, _devid, _name, _operation, _eventId;
		long _uid, _time;
		byte[] _bytes;
	}

	final Map<String, Device> _devices = new LinkedHashMap<>();
	final Map<Long, User> _users = new LinkedHashMap<>();
	final Map<Integer, Ring> _rings = new LinkedHashMap<>();
	final Map<Integer, Entry> _entries = new HashMap<>();
	final Map<Integer, Rec> _recs = new HashMap<>();
	final Map<String, Board> _boards = new LinkedHashMap<>();
	final Map<Long, Post> _posts = new HashMap<>();
	final Map<Integer, RingInput> _inputs = new HashMap<>();
	final List<Notif> _notifs = new ArrayList<>();
	final List<Upload> _uploads = new ArrayList<>();
	final List<ObjectNode> _invites = new ArrayList<>();
	/** Purchase tokens a test declared valid, with their product id. */
	final Map<String, String> _validPurchases = new HashMap<>();
	/** Purchase tokens already credited, with the uid they went to. */
	final Map<String, Long> _creditedPurchases = new HashMap<>();
	final List<ObjectNode> _purchases = new ArrayList<>();
	final Map<String, String> _config = new LinkedHashMap<>();
	long _configVersion;
	final Map<String, String> _blockedPhones = new HashMap<>();
	final List<String> _outbox = new ArrayList<>();

	private long _clock;
	private int _nextId = 1000;
	private long _nextUid = 100;
	private final SecureRandom _random = new SecureRandom();

	Store()
	{
		_config.put("initial_ring_status", String.valueOf(STATUS_ALIVE));
		_configVersion = tick();
	}

	// ---------------------------------------------------------------- clock, ids, tokens

	/** Milliseconds since the epoch, but always above the previous value. */
	long tick()
	{
		_clock = Math.max(_clock + 1, System.currentTimeMillis());
		return _clock;
	}

	int nextId()
	{
		return _nextId++;
	}

	long nextUid()
	{
		return _nextUid++;
	}

	/** Hex only: the app pastes tokens unencoded into the image URLs. */
	String newToken(int bytes)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < bytes; i++)
			sb.append(String.format("%02x", _random.nextInt(256)));
		return sb.toString();
	}

	String newPin()
	{
		return String.format("%04d", _random.nextInt(10000));
	}

	/** Prints a message the real server would have sent by SMS or mail, and keeps it. */
	void send(String to, String text)
	{
		String line = to + ": " + text;
		_outbox.add(line);
		System.out.println("[backend] message to " + line);
	}

	// ---------------------------------------------------------------- phones, users

	/** "+972 50-123 4567" gives "+972501234567"; null when it is no phone number. */
	static String normalizePhone(String phone)
	{
		if(phone == null)
			return null;
		String trimmed = phone.trim();
		boolean plus = trimmed.startsWith("+");
		String digits = trimmed.replaceAll("[\\s\\-().]", "");
		if(plus)
			digits = digits.substring(1);
		if(!digits.matches("\\d{6,15}"))
			return null;
		return plus ? "+" + digits : digits;
	}

	/** Same number, allowing one side to be written locally: equal digits, or equal last 9. */
	static boolean samePhone(String a, String b)
	{
		if(a == null || b == null)
			return false;
		String da = a.replaceAll("\\D", ""), db = b.replaceAll("\\D", "");
		if(da.isEmpty() || db.isEmpty())
			return false;
		if(da.equals(db))
			return true;
		return da.length() >= 9 && db.length() >= 9 && da.substring(da.length() - 9).equals(db.substring(db.length() - 9));
	}

	User liveUser(long uid)
	{
		User user = _users.get(uid);
		return user == null || user._deleted ? null : user;
	}

	User userByPhone(String phone)
	{
		User close = null;
		for(User user : _users.values())
		{
			if(user._deleted || user._phone == null)
				continue;
			if(user._phone.equals(phone))
				return user;
			if(close == null && samePhone(user._phone, phone))
				close = user;
		}
		return close;
	}

	User userByEmail(String addr)
	{
		if(addr == null)
			return null;
		for(User user : _users.values())
			if(!user._deleted)
				for(Email email : user._emails)
					if(email._addr.equalsIgnoreCase(addr.trim()))
						return user;
		return null;
	}

	User newUser(long uid, String phone, String countryCode)
	{
		User user = new User();
		user._uid = uid;
		user._phone = phone;
		user._countryCode = countryCode;
		user._metadata = defaultMetadata();
		user._lastupdate = tick();
		_users.put(uid, user);
		relink(user);
		return user;
	}

	static ObjectNode defaultMetadata()
	{
		ObjectNode m = JSON.createObjectNode();
		m.put("payperringmode", 0);
		m.put("creditsnumber", 0);
		m.put("invitationsnumber", 0);
		m.put("showcallerid", 1);
		m.put("ringify_camera_cost", 0);
		m.put("ringify_mail_cost", 0);
		m.put("ads_removed_until", 0L);
		m.put("show_ads_plan", 0);
		m.put("show_ads", 0);
		m.put("ads_key", "");
		m.put("seconds_between_ads", 0L);
		m.put("ads_removal_products", "");
		m.put("available_products", "");
		m.put("invitation_bonus", 0);
		return m;
	}

	/** Adds an unverified address unless the user has it; true when added. */
	boolean addEmail(User user, String addr)
	{
		for(Email email : user._emails)
			if(email._addr.equalsIgnoreCase(addr))
				return false;
		Email email = new Email();
		email._id = nextId();
		email._addr = addr;
		user._emails.add(email);
		user._lastupdate = tick();
		relink(user);
		return true;
	}

	static boolean isEmail(String text)
	{
		return text != null && text.matches("[^@\\s]+@[^@\\s]+");
	}

	// ---------------------------------------------------------------- contacts linked to users

	static boolean isPhoneType(String type)
	{
		return type != null && type.length() == 5 && type.endsWith("13");
	}

	static boolean isEmailType(String type)
	{
		return type != null && type.length() == 5 && type.endsWith("20");
	}

	/** The registered user a contact is, found by its phones or emails; 0 when none. */
	long linkedUserId(Rec rec)
	{
		for(Prop prop : rec._props)
		{
			User user = isPhoneType(prop._type) ? userByPhone(prop._value) : isEmailType(prop._type) ? userByEmail(prop._value) : null;
			if(user != null)
				return user._uid;
		}
		return 0;
	}

	/** Links the contacts that are this (new or changed) user, so they show as app users. */
	void relink(User user)
	{
		long now = 0;
		for(Rec rec : _recs.values())
		{
			if(rec._deleted || rec._userId != 0 || linkedUserId(rec) != user._uid)
				continue;
			if(now == 0)
				now = tick();
			rec._userId = user._uid;
			touch(rec, now);
		}
	}

	void unlink(long uid)
	{
		long now = tick();
		for(Rec rec : _recs.values())
		{
			if(rec._userId == uid)
			{
				rec._userId = 0;
				if(!rec._deleted)
					touch(rec, now);
			}
		}
	}

	/** Stamps a contact, its entry and its ring. */
	void touch(Rec rec, long now)
	{
		rec._lastupdate = now;
		rec._entry._lastupdate = now;
		rec._entry._ring._lastupdate = now;
	}

	static List<Rec> liveRecs(Entry entry)
	{
		List<Rec> recs = new ArrayList<>();
		for(Rec rec : entry._recs)
			if(!rec._deleted)
				recs.add(rec);
		return recs;
	}

	static List<Entry> liveEntries(Ring ring)
	{
		List<Entry> entries = new ArrayList<>();
		for(Entry entry : ring._entries)
			if(!entry._deleted)
				entries.add(entry);
		return entries;
	}

	// ---------------------------------------------------------------- rings

	Ring liveRing(int id)
	{
		Ring ring = _rings.get(id);
		return ring == null || ring._deleted ? null : ring;
	}

	/** A live ring the user is in, else the given error. */
	Ring memberRing(long ringId, long uid, int errorCode)
	{
		Ring ring = ringId > Integer.MAX_VALUE ? null : liveRing((int) ringId);
		if(ring == null || !ring._members.containsKey(uid))
			throw new ApiError(errorCode, "You are not a member of ring " + ringId);
		return ring;
	}

	Ring newRing(long owner, String title, String notes, int status)
	{
		Ring ring = new Ring();
		ring._id = nextId();
		ring._owner = owner;
		ring._title = title == null ? "" : title;
		ring._info = notes == null ? "" : notes;
		ring._status = status;
		_rings.put(ring._id, ring);
		addMember(ring, owner, false);
		return ring;
	}

	static boolean isOwner(Ring ring, long uid)
	{
		return ring._owner == uid;
	}

	/** The ring's "edit" setting: 1 only its admin, else everyone. */
	static boolean canEdit(Ring ring, long uid)
	{
		return ring._ringEditPermission != 1 || isOwner(ring, uid);
	}

	static boolean canShare(Ring ring, long uid)
	{
		return ring._ringSharePermission != 1 || isOwner(ring, uid);
	}

	/** The app's "canshare": 0 when the user is one of the ring's contacts, else 1. */
	static int canshareFlag(Ring ring, long uid)
	{
		for(Entry entry : liveEntries(ring))
			for(Rec rec : liveRecs(entry))
				if(rec._userId == uid)
					return 0;
		return 1;
	}

	/** False when already a member. */
	boolean addMember(Ring ring, long uid, boolean viaLink)
	{
		if(ring._members.containsKey(uid))
			return false;
		long now = tick();
		Member member = new Member();
		member._uid = uid;
		member._since = now;
		member._viaLink = viaLink;
		ring._members.put(uid, member);
		ring._lastupdate = now;
		User user = _users.get(uid);
		if(user != null)
			user._leftRings.remove(ring._id);
		touchRingBoard(ring, now);
		return true;
	}

	/** The last one out deletes the ring; an admin leaving hands the ring to the next member. */
	void removeMember(Ring ring, long uid)
	{
		if(ring._members.remove(uid) == null)
			return;
		long now = tick();
		User user = _users.get(uid);
		if(user != null)
			user._leftRings.put(ring._id, now);
		ring._lastupdate = now;
		if(ring._members.isEmpty())
			ring._deleted = true;
		else if(ring._owner == uid)
			ring._owner = ring._members.keySet().iterator().next();
		touchRingBoard(ring, now);
	}

	/** A ring board's users are the ring's members, so membership changes are board changes. */
	void touchRingBoard(Ring ring, long now)
	{
		Board board = _boards.get(boardKey(BOARD_RING, ring._id));
		if(board != null)
			board._version = now;
	}

	String ensureShareKey(Ring ring)
	{
		if(ring._shareKey == null)
			ring._shareKey = newToken(8);
		return ring._shareKey;
	}

	static String shareLink(Ring ring)
	{
		return ring._shareKey == null ? null : SHARE_LINK_PREFIX + ring._shareKey;
	}

	Ring ringByShareKey(String key)
	{
		for(Ring ring : _rings.values())
			if(!ring._deleted && key.equals(ring._shareKey))
				return ring;
		return null;
	}

	List<Ring> ringsOf(long uid)
	{
		List<Ring> rings = new ArrayList<>();
		for(Ring ring : _rings.values())
			if(!ring._deleted && ring._members.containsKey(uid))
				rings.add(ring);
		return rings;
	}

	// ---------------------------------------------------------------- boards

	static String boardKey(int type, long id)
	{
		return type + "-" + id;
	}

	Board ringBoard(Ring ring)
	{
		Board board = _boards.get(boardKey(BOARD_RING, ring._id));
		if(board == null)
		{
			board = new Board();
			board._type = BOARD_RING;
			board._id = ring._id;
			_boards.put(boardKey(BOARD_RING, ring._id), board);
		}
		return board;
	}

	Board chatBetween(long a, long b)
	{
		for(Board board : _boards.values())
			if(board._chatUsers != null && ((board._chatUsers[0] == a && board._chatUsers[1] == b) || (board._chatUsers[0] == b && board._chatUsers[1] == a)))
				return board;
		return null;
	}

	boolean canAccess(Board board, long uid)
	{
		if(board._chatUsers != null)
			return board._chatUsers[0] == uid || board._chatUsers[1] == uid;
		Ring ring = liveRing((int) board._id);
		return ring != null && ring._members.containsKey(uid);
	}

	/** The board a user asks for by (type, id): a ring's board is made on first use. */
	Board boardFor(int type, long id, long uid)
	{
		if(type == BOARD_RING)
			return ringBoard(memberRing(id, uid, ApiError.NO_PERMISSION));
		if(type == BOARD_CHAT)
		{
			Board board = _boards.get(boardKey(BOARD_CHAT, id));
			if(board == null || !canAccess(board, uid))
				throw new ApiError(ApiError.NO_PERMISSION, "You are not in chat " + id);
			return board;
		}
		throw new ApiError(ApiError.MISSING_PARAM, "Unknown board type " + type);
	}

	List<Board> boardsOf(long uid)
	{
		List<Board> boards = new ArrayList<>();
		for(Board board : _boards.values())
			if(canAccess(board, uid))
				boards.add(board);
		return boards;
	}

	// ---------------------------------------------------------------- notifications

	void notify(long uid, int ringId, int recId, String text, String type)
	{
		Notif notif = new Notif();
		notif._id = nextId();
		notif._uid = uid;
		notif._time = tick();
		notif._version = notif._time;
		notif._ringId = ringId;
		notif._recId = recId;
		notif._text = text;
		notif._type = type;
		_notifs.add(notif);
	}

	static String displayName(User user)
	{
		String name = (user._firstName + " " + user._lastName).trim();
		return name.isEmpty() ? user._phone : name;
	}

	static String ringName(Ring ring)
	{
		return ring._title.isEmpty() ? "ring " + ring._id : ring._title;
	}

	// ---------------------------------------------------------------- JSON the app reads

	static String text(JsonNode node, String field)
	{
		JsonNode value = node == null ? null : node.get(field);
		return value == null || value.isNull() ? null : value.asText();
	}

	/** GetUserDetailsResponse: emails is never null, verified is "true"/"false". */
	ObjectNode userDetails(User user)
	{
		ObjectNode o = JSON.createObjectNode();
		o.put("uid", user._uid);
		o.put("firstname", user._firstName);
		o.put("lastname", user._lastName);
		String primary = null;
		ArrayNode emails = o.putArray("emails");
		for(Email email : user._emails)
		{
			ObjectNode e = emails.addObject();
			e.put("id", email._id);
			e.put("addr", email._addr);
			e.put("verified", String.valueOf(email._verified));
			if(primary == null || (email._verified && !isVerified(user, primary)))
				primary = email._addr;
		}
		o.put("email", primary);
		o.set("metadata", user._metadata.deepCopy());
		return o;
	}

	private static boolean isVerified(User user, String addr)
	{
		for(Email email : user._emails)
			if(email._addr.equals(addr))
				return email._verified;
		return false;
	}

	/** RingMetadata as this user sees it (status and sharingstatus always valid values). */
	ObjectNode ringMeta(Ring ring, long uid)
	{
		Member member = ring._members.get(uid);
		boolean owner = isOwner(ring, uid);
		ObjectNode o = JSON.createObjectNode();
		o.put("id", ring._id);
		o.put("title", ring._title);
		o.put("privatetitle", member == null ? "" : member._privateTitle);
		o.put("usedbynum", ring._members.size());
		o.put("lastupdate", ring._lastupdate);
		o.put("sharePermission", canShare(ring, uid) ? 0 : 2);
		o.put("wassharedwithall", ring._sharedWithAll ? 1 : 0);
		o.put("canshare", canshareFlag(ring, uid));
		o.put("status", ring._status);
		o.put("sharingstatus", ring._shared ? SHARING_CUR : SHARING_PRIVATE);
		o.put("ringifynote", ring._ringifyNote);
		o.put("editPermission", canEdit(ring, uid) ? 1 : 2);
		o.put("settingsPermission", owner ? 1 : 2);
		o.put("ringSharePermission", ring._ringSharePermission);
		o.put("ringEditPermission", ring._ringEditPermission);
		o.put("sharelink", shareLink(ring));
		return o;
	}

	/** A ring the user no longer has, as a partial ring list reports it. */
	static ObjectNode goneRing(int ringId, long when)
	{
		ObjectNode o = JSON.createObjectNode();
		o.put("id", ringId);
		o.put("lastupdate", when);
		o.put("status", STATUS_DELETED);
		o.put("sharingstatus", SHARING_PRIVATE);
		return o;
	}

	/** RingInfo: always the full list of entries and of users. */
	ObjectNode ringInfo(Ring ring, long uid)
	{
		ObjectNode o = ringMeta(ring, uid);
		o.put("listmode", "full");
		o.put("usersListmode", "full");
		ArrayNode entities = o.putArray("entities");
		for(Entry entry : liveEntries(ring))
			entities.add(entryJson(entry));
		o.put("imagesnum", ring._imagesNum);
		o.put("direction", 0);
		o.set("users", ringUsers(ring));
		o.put("info", ring._info);
		o.put("generatecallerid", true);
		return o;
	}

	ObjectNode entryJson(Entry entry)
	{
		ObjectNode o = JSON.createObjectNode();
		o.put("id", entry._id);
		o.put("status", entry._deleted ? STATUS_DELETED : STATUS_ALIVE);
		o.put("lastupdate", entry._lastupdate);
		ArrayNode recs = o.putArray("recs");
		if(!entry._deleted)
			for(Rec rec : liveRecs(entry))
				recs.add(recJson(rec));
		return o;
	}

	ObjectNode recJson(Rec rec)
	{
		ObjectNode o = JSON.createObjectNode();
		o.put("id", rec._id);
		o.put("lastupdate", rec._lastupdate);
		o.put("userId", rec._userId);
		o.put("hasringya", rec._userId != 0);
		o.put("hasring", rec._userId != 0 && rec._entry._ring._members.containsKey(rec._userId));
		o.put("relation", rec._relation);
		o.put("roleInRing", rec._role);
		ArrayNode props = o.putArray("properties");
		for(Prop prop : rec._props)
		{
			ObjectNode p = props.addObject();
			p.put("id", prop._id);
			p.put("type", prop._type);
			p.put("value", prop._value);
		}
		return o;
	}

	ObjectNode entityUser(long uid, long since, boolean inRing)
	{
		User user = _users.get(uid);
		ObjectNode o = JSON.createObjectNode();
		o.put("userNameFirst", user == null ? "" : user._firstName);
		o.put("userNameSecond", user == null ? "" : user._lastName);
		o.put("userId", uid);
		o.put("lastupdate", Math.max(since, user == null ? 0 : user._lastupdate));
		o.put("status", user == null || user._deleted ? 1 : 0);
		o.put("inRing", inRing);
		o.put("hasWelnonex", user != null && !user._deleted);
		return o;
	}

	ArrayNode ringUsers(Ring ring)
	{
		ArrayNode users = JSON.createArrayNode();
		for(Member member : ring._members.values())
			users.add(entityUser(member._uid, member._since, canshareFlag(ring, member._uid) == 0));
		return users;
	}

	ObjectNode boardSettings(Board board, long uid)
	{
		ObjectNode settings = board._settings.get(uid);
		if(settings == null)
		{
			settings = JSON.createObjectNode();
			settings.put("sendByEmail", true);
			settings.put("notifyUserOnNewMessages", true);
			settings.put("playSoundOnNotification", true);
		}
		return settings.deepCopy();
	}

	/** GetBoardInfoResponse: the posts changed after "since", the board's version, settings, users. */
	ObjectNode boardJson(Board board, long uid, long since)
	{
		ObjectNode o = JSON.createObjectNode();
		ArrayNode posts = o.putArray("posts");
		for(Post post : board._posts)
			if(post._version > since)
				posts.add(postJson(post));
		o.put("lastupdate", board._version);
		o.set("settings", boardSettings(board, uid));
		ArrayNode users;
		if(board._chatUsers != null)
		{
			users = JSON.createArrayNode();
			for(long member : board._chatUsers)
				users.add(entityUser(member, 0, true));
		}
		else
			users = ringUsers(_rings.get((int) board._id));
		o.set("users", users);
		o.put("usersListmode", "full");
		o.put("postsListMode", since == 0 ? "full" : "partial");
		o.put("type", board._type);
		o.put("ringId", board._id);
		return o;
	}

	static ObjectNode postJson(Post post)
	{
		ObjectNode o = JSON.createObjectNode();
		o.put("id", post._id);
		o.put("senderId", post._sender);
		o.put("createTimestamp", post._created);
		o.put("clientTimestamp", post._clientTimestamp);
		o.put("type", post._type);
		o.putObject("data").put("text", post._text);
		o.put("status", post._status);
		return o;
	}

	static ObjectNode notifJson(Notif notif)
	{
		ObjectNode o = JSON.createObjectNode();
		o.put("time", notif._time);
		o.put("id", notif._id);
		o.put("ringid", notif._ringId);
		o.put("recid", notif._recId);
		o.put("text", notif._text);
		o.put("notiftype", notif._type);
		return o;
	}

	/** What a user holds, for tests: details, rings as they see them, boards, notifications and more. */
	ObjectNode userState(long uid)
	{
		User user = _users.get(uid);
		if(user == null)
			return null;
		ObjectNode o = JSON.createObjectNode();
		o.set("user", userDetails(user));
		o.put("phone", user._phone);
		o.put("deleted", user._deleted);
		o.put("lastupdate", user._lastupdate);
		ArrayNode devices = o.putArray("devices");
		for(Device device : _devices.values())
		{
			if(device._uid != uid)
				continue;
			ObjectNode d = devices.addObject();
			d.put("devid", device._devid);
			d.put("verified", device._verified);
			d.put("active", device._active);
			d.put("pushtoken", device._pushToken);
		}
		ArrayNode rings = o.putArray("rings");
		for(Ring ring : ringsOf(uid))
		{
			ObjectNode r = ringInfo(ring, uid);
			r.put("owner", ring._owner);
			r.put("imagesReceived", ring._images.size());
			r.set("linkJoins", JSON.valueToTree(ring._linkJoins));
			rings.add(r);
		}
		ArrayNode boards = o.putArray("boards");
		for(Board board : boardsOf(uid))
		{
			ObjectNode b = boardJson(board, uid, 0);
			for(JsonNode post : b.withArray("posts"))
			{
				Post stored = _posts.get(post.get("id").asLong());
				((ObjectNode) post).put("contentBytes", stored._content == null ? 0 : stored._content.length);
			}
			boards.add(b);
		}
		ArrayNode notifs = o.putArray("notifs");
		for(Notif notif : _notifs)
			if(notif._uid == uid)
				notifs.add(notifJson(notif));
		ArrayNode invites = o.putArray("invites");
		for(ObjectNode invite : _invites)
			if(invite.path("by").asLong() == uid)
				invites.add(invite.deepCopy());
		ArrayNode purchases = o.putArray("purchases");
		for(ObjectNode purchase : _purchases)
			if(purchase.path("uid").asLong() == uid)
				purchases.add(purchase.deepCopy());
		return o;
	}
}
