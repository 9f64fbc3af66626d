// Stand-in replacement for the app's backend server, which can't be had: a small working server on loopback (JDK httpserver).
package com.welnonex.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Answers every call the app makes (gaps/api.md) under http://127.0.0.1:&lt;port&gt;/V0.4/, from state
 * kept in memory and built from what it was sent. Each call is checked against the devid, uid and
 * token the app sends in the query; refusals are HTTP 422 "&lt;code&gt; &lt;message&gt;" with the app's codes.
 * <p>
 * Sign-in is a plain stand-in: device/getDeviceIds makes a PIN and prints it, and tests read it
 * with {@link #getPin}. The other public methods let a test seed or read the state the way the
 * server side would (another user's rings, a valid purchase, an opened verification mail).
 * <p>
 * Started from code with {@link #start(int)}, or alone: {@code java com.welnonex.backend.BackendServer <port>}.
 */
public class BackendServer
{
	public static final String PREFIX = "/V0.4/";
	/** The placeholder credentials the app sends logs with when it has no user. */
	private static final String LOGS_DEVID = "0", LOGS_UID = "0", LOGS_TOKEN = "SPECIALTPKENFORLOGSONLY";

	/**
	 * Who may call: NONE anybody; DEVICE a registered device, PIN pending or not; USER a signed-in
	 * user's device; ANY no credentials at all or a registered device (with its user once signed
	 * in); LOGS the app's placeholder credentials or any registered device, even a deactivated one.
	 */
	private enum Auth
	{
		NONE, DEVICE, USER, ANY, LOGS
	}

	private static class Route
	{
		final String _method;
		final Auth _auth;
		final boolean _binary;
		final Function<Call, Reply> _handler;

		Route(String method, Auth auth, boolean binary, Function<Call, Reply> handler)
		{
			_method = method;
			_auth = auth;
			_binary = binary;
			_handler = handler;
		}
	}

	private final Store _store = new Store();
	private final Map<String, Route> _routes = new HashMap<>();
	private HttpServer _server;
	private ExecutorService _executor;

	private BackendServer()
	{
		AccountApi accounts = new AccountApi(_store);
		RingApi rings = new RingApi(_store, accounts);
		BoardApi boards = new BoardApi(_store);

		route("POST", "device/getDeviceIds", Auth.NONE, accounts::getDeviceIds);
		route("POST", "device/validatePin", Auth.DEVICE, accounts::validatePin);
		route("GET", "device/pushToken", Auth.USER, accounts::pushToken);
		route("POST", "device/uploadLogs", Auth.LOGS, accounts::uploadLogs);
		route("POST", "user/getUserDetails", Auth.USER, accounts::getUserDetails);
		route("POST", "user/updateUserInfo", Auth.USER, accounts::updateUserInfo);
		route("POST", "user/getAllChanges", Auth.USER, accounts::getAllChanges);
		route("GET", "user/requestEmailVerification", Auth.ANY, accounts::requestEmailVerification);
		route("GET", "user/deactivateDevice", Auth.ANY, accounts::deactivateDevice);
		route("GET", "user/deactivateUser", Auth.ANY, accounts::deactivateUser);
		route("POST", "user/provideFeedback", Auth.ANY, accounts::provideFeedback);
		route("POST", "user/handlePurchasedCredits", Auth.USER, accounts::handlePurchasedCredits);
		route("POST", "user/inviteUsers", Auth.USER, accounts::inviteUsers);

		route("POST", "user/getListOfRings", Auth.USER, rings::getListOfRings);
		route("POST", "ring/getRingInfo", Auth.USER, rings::getRingInfo);
		route("POST", "ring/addRing", Auth.USER, rings::addRing);
		route("POST", "ring/deleteRing", Auth.USER, rings::deleteRing);
		route("POST", "ring/updateRing", Auth.USER, rings::updateRing);
		route("POST", "ring/updateContact", Auth.USER, rings::updateContact);
		route("POST", "ring/copyFromRings", Auth.USER, rings::copyFromRings);
		route("POST", "ring/shareAsCURJson", Auth.USER, rings::shareAsCUR);
		route("POST", "user/requestLinkByEmail", Auth.USER, rings::requestLinkByEmail);
		route("POST", "ringInput/setMetaDataJson", Auth.USER, rings::setMetaData);
		route("POST", "ringInput/uploadImage", Auth.USER, rings::uploadImage);
		route("GET", "user/requestRingifyInstructions", Auth.USER, rings::requestRingifyInstructions);
		_routes.put("ring/getRingImage", new Route("GET", Auth.USER, true, rings::getRingImage));

		route("POST", "board/getBoardInfo", Auth.USER, boards::getBoardInfo);
		route("POST", "board/sendPost", Auth.USER, boards::sendPost);
		route("POST", "board/uploadContent", Auth.USER, boards::uploadContent);
		route("POST", "board/updateBoardSettings", Auth.USER, boards::updateBoardSettings);
		route("POST", "board/createChat", Auth.USER, boards::createChat);
		_routes.put("board/getPostContent", new Route("GET", Auth.USER, true, boards::getPostContent));
	}

	private void route(String method, String path, Auth auth, Function<Call, Reply> handler)
	{
		_routes.put(path, new Route(method, auth, false, handler));
	}

	/** Binds to 127.0.0.1 on the port (0 for any free one) and starts answering. */
	public static BackendServer start(int port) throws IOException
	{
		BackendServer backend = new BackendServer();
		backend._server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		backend._executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "backend-replacement");
			thread.setDaemon(true);
			return thread;
		});
		backend._server.setExecutor(backend._executor);
		backend._server.createContext(PREFIX, backend::serve);
		backend._server.start();
		return backend;
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	/** The app's server setting: "http://127.0.0.1:&lt;port&gt;/V0.4/" (ends with "/"). */
	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort() + PREFIX;
	}

	public void stop()
	{
		_server.stop(0);
		_executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		BackendServer backend = start(port);
		System.out.println("[backend] replacement server listening on " + backend.getBaseUrl());
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange exchange) throws IOException
	{
		Reply reply;
		String what = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath();
		try
		{
			Call call = Call.read(exchange, PREFIX);
			Route route = call._path == null ? null : _routes.get(call._path);
			if(route == null)
				reply = Reply.status(404);
			else if(!route._method.equals(call._method))
				reply = Reply.status(405);
			else
				reply = run(route, call);
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
			reply = Reply.status(500);
		}
		System.out.println("[backend] " + what + " -> " + reply._status + (reply._status == 422 ? " " + reply.text() : ""));
		exchange.getResponseHeaders().set("Content-Type", reply._contentType);
		exchange.sendResponseHeaders(reply._status, reply._body.length == 0 ? -1 : reply._body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(reply._body);
		}
		exchange.close();
	}

	private Reply run(Route route, Call call)
	{
		synchronized(_store)
		{
			try
			{
				authenticate(route._auth, call);
				return route._handler.apply(call);
			}
			catch(ApiError e)
			{
				if(route._binary)
					return Reply.status(e.getCode() == ApiError.DEACTIVATED ? 403 : 400);
				return Reply.error(e);
			}
		}
	}

	/** Sets the call's device and user from devid/uid/token, or refuses it with 2 (the app then signs out). */
	private void authenticate(Auth auth, Call call)
	{
		if(auth == Auth.NONE)
			return;
		String devid = call.param("devid"), uid = call.param("uid"), token = call.param("token");
		boolean none = isEmpty(devid) && isEmpty(uid) && isEmpty(token);
		if(auth == Auth.ANY && none)
			return;
		if(auth == Auth.LOGS && LOGS_DEVID.equals(devid) && LOGS_UID.equals(uid) && LOGS_TOKEN.equals(token))
			return;
		Store.Device device = devid == null ? null : _store._devices.get(devid);
		// logs are kept even from a device that was just deactivated
		boolean usable = device != null && (device._active || auth == Auth.LOGS);
		if(!usable || !device._token.equals(token) || !String.valueOf(device._uid).equals(uid))
			throw new ApiError(ApiError.DEACTIVATED, "This device is not registered or was deactivated");
		call._device = device;
		if(device._verified && device._active)
			call._user = _store.liveUser(device._uid);
		if(call._user == null && auth == Auth.USER)
			throw new ApiError(ApiError.DEACTIVATED, "No signed-in user for this device");
	}

	private static boolean isEmpty(String text)
	{
		return text == null || text.isEmpty();
	}

	// ---------------------------------------------------------------- test-facing calls

	/** The PIN waiting for the device (by devid) or for the newest device of that phone; null if none. */
	public String getPin(String phoneOrDevid)
	{
		synchronized(_store)
		{
			Store.Device device = _store._devices.get(phoneOrDevid);
			if(device != null)
				return device._pin;
			String pin = null;
			for(Store.Device candidate : _store._devices.values())
				if(Store.samePhone(candidate._phone, phoneOrDevid))
					pin = candidate._pin;
			return pin;
		}
	}

	/** A user registered on the server side (another person, with no device here); returns the uid. */
	public long addUser(String phone, String firstName, String lastName)
	{
		synchronized(_store)
		{
			String normalized = Store.normalizePhone(phone);
			if(normalized == null)
				throw new IllegalArgumentException("Not a phone number: " + phone);
			Store.User user = _store.userByPhone(normalized);
			if(user == null)
				user = _store.newUser(_store.nextUid(), normalized, null);
			user._firstName = firstName == null ? "" : firstName;
			user._lastName = lastName == null ? "" : lastName;
			user._lastupdate = _store.tick();
			return user._uid;
		}
	}

	/** The uid of the user with this phone, 0 if none. */
	public long getUid(String phone)
	{
		synchronized(_store)
		{
			Store.User user = _store.userByPhone(phone);
			return user == null ? 0 : user._uid;
		}
	}

	/** A live ring owned by the user, as if made elsewhere: it shows in their next ring list. */
	public int addRing(long ownerUid, String title)
	{
		synchronized(_store)
		{
			requireUser(ownerUid);
			return _store.newRing(ownerUid, title, "", Store.STATUS_ALIVE)._id;
		}
	}

	/** What the people who turn ringify photos into contacts do: sets the ring's status (e.g. 4 failed, 6 preview) and its note. */
	public void setRingStatus(int ringId, int status, String ringifyNote)
	{
		synchronized(_store)
		{
			Store.Ring ring = requireRing(ringId);
			ring._status = status;
			ring._ringifyNote = ringifyNote == null ? "" : ringifyNote;
			ring._lastupdate = _store.tick();
		}
	}

	/** The ring's share link, as its owner shares it by link (the link is made on first use). */
	public String shareByLink(int ringId)
	{
		synchronized(_store)
		{
			Store.Ring ring = requireRing(ringId);
			_store.ensureShareKey(ring);
			ring._shared = true;
			ring._lastupdate = _store.tick();
			return Store.shareLink(ring);
		}
	}

	/** Puts the user into the ring (shared with them). */
	public void addMember(int ringId, long uid)
	{
		synchronized(_store)
		{
			requireUser(uid);
			Store.Ring ring = requireRing(ringId);
			ring._shared = true;
			_store.addMember(ring, uid, false);
		}
	}

	/** A new entry of the ring with one contact (names, mobile, role may be null); returns the contact's (REC) id. */
	public int addContact(int ringId, String firstName, String lastName, String mobile, String role)
	{
		synchronized(_store)
		{
			Store.Ring ring = requireRing(ringId);
			long now = _store.tick();
			Store.Entry entry = new Store.Entry();
			entry._id = _store.nextId();
			entry._ring = ring;
			Store.Rec rec = new Store.Rec();
			rec._id = _store.nextId();
			rec._entry = entry;
			rec._role = role == null ? "" : role;
			String[][] props = { { "11510", firstName }, { "12010", lastName }, { "21013", mobile } };
			for(String[] prop : props)
			{
				if(prop[1] == null)
					continue;
				Store.Prop p = new Store.Prop();
				p._id = _store.nextId();
				p._type = prop[0];
				p._value = prop[1];
				rec._props.add(p);
			}
			rec._userId = _store.linkedUserId(rec);
			entry._recs.add(rec);
			ring._entries.add(entry);
			_store._entries.put(entry._id, entry);
			_store._recs.put(rec._id, rec);
			_store.touch(rec, now);
			return rec._id;
		}
	}

	/** A contact deleted elsewhere (by another member or phone); its entry goes with its last contact. */
	public void deleteContact(int recId)
	{
		synchronized(_store)
		{
			Store.Rec rec = requireRec(recId);
			rec._deleted = true;
			if(Store.liveRecs(rec._entry).isEmpty())
				rec._entry._deleted = true;
			_store.touch(rec, _store.tick());
		}
	}

	/** The fields of a contact of one type (e.g. "21013" mobile), deleted elsewhere. */
	public void deleteProperty(int recId, String type)
	{
		synchronized(_store)
		{
			Store.Rec rec = requireRec(recId);
			rec._props.removeIf(p -> p._type.equals(type));
			_store.touch(rec, _store.tick());
		}
	}

	/** One more field of a contact (type code as the app has it, e.g. "31020" email, "51015" home address, "41014" home page), as if typed in elsewhere. */
	public void addProperty(int recId, String type, String value)
	{
		synchronized(_store)
		{
			Store.Rec rec = requireRec(recId);
			Store.Prop p = new Store.Prop();
			p._id = _store.nextId();
			p._type = type;
			p._value = value;
			rec._props.add(p);
			_store.touch(rec, _store.tick());
		}
	}

	/** A text post by a user on a board (0 ring board with the ring id, 1 chat); returns the post id. */
	public long addPost(int boardType, long boardId, long senderUid, String text)
	{
		synchronized(_store)
		{
			Store.Board board = _store.boardFor(boardType, boardId, senderUid);
			long now = _store.tick();
			Store.Post post = new Store.Post();
			post._id = _store.nextId();
			post._board = board;
			post._sender = senderUid;
			post._created = now;
			post._clientTimestamp = now;
			post._type = 1;
			post._text = text;
			post._version = now;
			board._posts.add(post);
			_store._posts.put(post._id, post);
			board._version = now;
			return post._id;
		}
	}

	/** An image post (the image's bytes, e.g. a JPEG) by a user on a board, as addPost; returns the post id. */
	public long addImagePost(int boardType, long boardId, long senderUid, byte[] image)
	{
		synchronized(_store)
		{
			long id = addPost(boardType, boardId, senderUid, "");
			Store.Post post = _store._posts.get(id);
			post._type = 2;
			post._content = image.clone();
			return id;
		}
	}

	/** One more source photo of the ring (as ringInput/uploadImage keeps them), shown by ring/getRingImage. */
	public void addRingImage(int ringId, byte[] image)
	{
		synchronized(_store)
		{
			Store.Ring ring = requireRing(ringId);
			ring._images.put(ring._imagesNum++, image.clone());
			ring._lastupdate = _store.tick();
		}
	}

	public void addNotification(long uid, int ringId, String text)
	{
		synchronized(_store)
		{
			requireUser(uid);
			_store.notify(uid, ringId, 0, text, "general");
		}
	}

	/** A config key/value sent in the config section (e.g. initial_ring_status, latest_version). */
	public void setConfig(String key, String value)
	{
		synchronized(_store)
		{
			if(value == null)
				_store._config.remove(key);
			else
				_store._config.put(key, value);
			_store._configVersion = _store.tick();
		}
	}

	/** One field of a user's metadata (e.g. creditsnumber, payperringmode); whole numbers are stored as numbers. */
	public void setUserMetadata(long uid, String field, String value)
	{
		synchronized(_store)
		{
			Store.User user = requireUser(uid);
			if(value != null && value.matches("-?\\d{1,18}"))
				user._metadata.put(field, Long.parseLong(value));
			else
				user._metadata.put(field, value);
			user._lastupdate = _store.tick();
		}
	}

	/** Lets one purchase token of that product be credited once by user/handlePurchasedCredits. */
	public void allowPurchase(String productId, String purchaseToken)
	{
		synchronized(_store)
		{
			_store._validPurchases.put(purchaseToken, productId);
		}
	}

	/** device/getDeviceIds then refuses this phone with 111 and the message. */
	public void blockPhone(String phone, String message)
	{
		synchronized(_store)
		{
			_store._blockedPhones.put(phone, message);
		}
	}

	/** Plays the user opening the verification mail: the address becomes verified; false if nobody has it. */
	public boolean verifyEmail(String addr)
	{
		synchronized(_store)
		{
			boolean found = false;
			for(Store.User user : _store._users.values())
				for(Store.Email email : user._emails)
					if(email._addr.equalsIgnoreCase(addr) && !email._verified)
					{
						email._verified = true;
						user._lastupdate = _store.tick();
						found = true;
					}
			return found;
		}
	}

	/** Details, devices, rings (as the user sees them), boards with posts, notifications, invites, purchases; null if unknown. */
	public ObjectNode getUserState(long uid)
	{
		synchronized(_store)
		{
			return _store.userState(uid);
		}
	}

	/** Every SMS and mail the server would have sent, "to: text", oldest first. */
	public List<String> getOutbox()
	{
		synchronized(_store)
		{
			return new ArrayList<>(_store._outbox);
		}
	}

	/** The kept log and report zips: kind ("logs"/"feedback"), devid, uid, name, operation, eventid, size. */
	public ArrayNode getUploads()
	{
		synchronized(_store)
		{
			ArrayNode uploads = Store.JSON.createArrayNode();
			for(Store.Upload upload : _store._uploads)
			{
				ObjectNode o = uploads.addObject();
				o.put("kind", upload._kind);
				o.put("devid", upload._devid);
				o.put("uid", upload._uid);
				o.put("name", upload._name);
				o.put("operation", upload._operation);
				o.put("eventid", upload._eventId);
				o.put("size", upload._bytes.length);
			}
			return uploads;
		}
	}

	public byte[] getUploadBytes(int index)
	{
		synchronized(_store)
		{
			return _store._uploads.get(index)._bytes.clone();
		}
	}

	private Store.User requireUser(long uid)
	{
		Store.User user = _store.liveUser(uid);
		if(user == null)
			throw new IllegalArgumentException("No user " + uid);
		return user;
	}

	private Store.Ring requireRing(int ringId)
	{
		Store.Ring ring = _store.liveRing(ringId);
		if(ring == null)
			throw new IllegalArgumentException("No ring " + ringId);
		return ring;
	}

	private Store.Rec requireRec(int recId)
	{
		Store.Rec rec = _store._recs.get(recId);
		if(rec == null)
			throw new IllegalArgumentException("No contact " + recId);
		return rec;
	}
}
