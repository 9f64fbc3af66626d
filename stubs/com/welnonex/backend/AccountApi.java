// Stand-in replacement for the app's backend server, which can't be had: device/* and user/* calls (sign-in, profile, sync, purchases, uploads).
package com.welnonex.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountApi
{
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final Pattern ZIP_NAME = Pattern.compile("name=\"?([^\";]+)\"?");
	private static final Pattern TRAILING_NUMBER = Pattern.compile("(\\d+)\\D*$");

	private final Store _s;

	public AccountApi(Store store)
	{
		_s = store;
	}

	static ObjectNode object()
	{
		return Store.JSON.createObjectNode();
	}

	/**
	 * device/getDeviceIds (POST, no body; the query holds the client details instead of
	 * devid/uid/token). A new device with its token and a fresh PIN, printed as the SMS would be.
	 * The uid is the phone's user when it has one, else the one the user will get at validatePin.
	 */
	public Reply getDeviceIds(Call c)
	{
		String phone = Store.normalizePhone(c.param("phonenumber"));
		if(phone == null)
			throw new ApiError(ApiError.WRONG_PHONE, "Wrong phone number");
		for(String blocked : _s._blockedPhones.keySet())
			if(Store.samePhone(blocked, phone))
				throw new ApiError(ApiError.USER_BLOCKED, _s._blockedPhones.get(blocked));
		String uniqueId = c.param("uniqueid");
		for(Store.Device other : _s._devices.values())
			if(uniqueId != null && !uniqueId.isEmpty() && uniqueId.equals(other._uniqueId))
				other._active = false;

		Store.Device d = new Store.Device();
		d._devid = "d" + _s.nextId();
		d._token = _s.newToken(16);
		d._uniqueId = uniqueId;
		d._phone = phone;
		d._countryCode = c.param("countrycode");
		d._email = c.param("email");
		d._osType = c.param("ostype");
		d._osVersion = c.param("osver");
		d._locale = c.param("locale");
		d._model = c.param("model");
		d._clientVersion = c.param("clientversion");
		Store.User existing = _s.userByPhone(phone);
		d._uid = existing != null ? existing._uid : _s.nextUid();
		d._pin = _s.newPin();
		_s._devices.put(d._devid, d);
		System.out.println("[backend] PIN for " + phone + " (device " + d._devid + "): " + d._pin);
		_s.send(phone, "Your Welnonex PIN is " + d._pin);

		ObjectNode o = object();
		o.put("devid", d._devid);
		o.put("uid", String.valueOf(d._uid));
		o.put("token", d._token);
		return Reply.json(o);
	}

	/**
	 * device/validatePin (POST, no body; Q: pin, email). Only the device's current PIN passes
	 * (else 120; 121 once too many tries removed it). The device is then bound to the phone's user,
	 * made now if new, and the answer is that user's details.
	 */
	public Reply validatePin(Call c)
	{
		Store.Device d = c.device();
		String pin = c.param("pin");
		if(d._pin == null)
		{
			if(d._failedPins >= Store.MAX_PIN_ATTEMPTS)
				throw new ApiError(ApiError.TOO_MANY_ATTEMPTS, "There were too many failed attempts to enter this PIN. The PIN was removed.");
			throw new ApiError(ApiError.WRONG_PIN, "Wrong PIN");
		}
		if(pin == null || !d._pin.equals(pin.trim()))
		{
			d._failedPins++;
			if(d._failedPins >= Store.MAX_PIN_ATTEMPTS)
			{
				d._pin = null;
				throw new ApiError(ApiError.TOO_MANY_ATTEMPTS, "There were too many failed attempts to enter this PIN. The PIN was removed.");
			}
			throw new ApiError(ApiError.WRONG_PIN, "Wrong PIN");
		}
		d._pin = null;
		d._verified = true;
		Store.User user = _s.userByPhone(d._phone);
		if(user == null)
			user = _s.newUser(_s._users.containsKey(d._uid) ? _s.nextUid() : d._uid, d._phone, d._countryCode);
		d._uid = user._uid;
		String email = c.param("email");
		if(!Store.isEmail(email))
			email = d._email;
		if(Store.isEmail(email))
			_s.addEmail(user, email.trim());
		return Reply.json(_s.userDetails(user));
	}

	/** user/getUserDetails (POST, no body). */
	public Reply getUserDetails(Call c)
	{
		return Reply.json(_s.userDetails(c.user()));
	}

	/**
	 * user/updateUserInfo (POST {firstname, lastname, emails[]}). A null name leaves it as it is;
	 * an email item with id and value changes it, with id only removes it, with value only adds it.
	 */
	public Reply updateUserInfo(Call c)
	{
		JsonNode body = c.json(ApiError.INVALID_USER_DATA);
		Store.User user = c.user();
		String first = Store.text(body, "firstname");
		String last = Store.text(body, "lastname");
		if((first != null && first.length() > 100) || (last != null && last.length() > 100))
			throw new ApiError(ApiError.INVALID_USER_DATA, "Invalid Data");
		List<Runnable> changes = new ArrayList<>();
		JsonNode emails = body.get("emails");
		if(emails != null && emails.isArray())
		{
			for(JsonNode item : emails)
			{
				String op = Store.text(item, "op");
				boolean hasId = item.hasNonNull("id");
				String value = Store.text(item, "value");
				if(value != null && !Store.isEmail(value.trim()))
					throw new ApiError(ApiError.INVALID_USER_DATA, "Invalid email " + value);
				Store.Email target = null;
				if(hasId)
				{
					for(Store.Email email : user._emails)
						if(email._id == item.get("id").asInt())
							target = email;
					if(target == null)
						throw new ApiError(ApiError.INVALID_USER_DATA, "Unknown email id " + item.get("id").asText());
				}
				final Store.Email found = target;
				boolean delete = hasId && (value == null || "D".equalsIgnoreCase(op) || "delete".equalsIgnoreCase(op));
				if(delete)
					changes.add(() -> user._emails.remove(found));
				else if(hasId)
					changes.add(() -> {
						if(!found._addr.equalsIgnoreCase(value.trim()))
						{
							found._addr = value.trim();
							found._verified = false;
						}
					});
				else if(value != null)
					changes.add(() -> _s.addEmail(user, value.trim()));
				else
					throw new ApiError(ApiError.INVALID_USER_DATA, "An email change needs an id or a value");
			}
		}
		if(first != null)
			user._firstName = first.trim();
		if(last != null)
			user._lastName = last.trim();
		for(Runnable change : changes)
			change.run();
		long now = _s.tick();
		user._lastupdate = now;
		_s.relink(user);
		// the user's name is shown in the member lists of rings and boards
		for(Store.Ring ring : _s.ringsOf(user._uid))
		{
			ring._lastupdate = now;
			_s.touchRingBoard(ring, now);
		}
		for(Store.Board board : _s.boardsOf(user._uid))
			if(board._chatUsers != null)
				board._version = now;
		ObjectNode o = object();
		o.put("status", "OK");
		return Reply.json(o);
	}

	/**
	 * user/getAllChanges (POST {changerequest:[{lastupdate, infotype}], ...}). Each requested
	 * section (config, notifs, boards, user) holds what changed after its lastupdate, and a new one.
	 */
	public Reply getAllChanges(Call c)
	{
		JsonNode body = c.json();
		Store.User user = c.user();
		ObjectNode o = object();
		for(JsonNode request : body.path("changerequest"))
		{
			long since = request.path("lastupdate").asLong(0);
			String type = Store.text(request, "infotype");
			if("config".equalsIgnoreCase(type))
			{
				ObjectNode config = o.putObject("config");
				config.put("lastupdate", _s._configVersion);
				ArrayNode items = config.putArray("config");
				if(since < _s._configVersion)
					for(String key : _s._config.keySet())
						items.addObject().put("key", key).put("value", _s._config.get(key));
			}
			else if("notifs".equalsIgnoreCase(type))
			{
				ObjectNode notifs = o.putObject("notifs");
				ArrayNode items = notifs.putArray("notifs");
				long latest = since;
				for(Store.Notif notif : _s._notifs)
				{
					if(notif._uid != user._uid || notif._version <= since)
						continue;
					items.add(Store.notifJson(notif));
					latest = Math.max(latest, notif._version);
				}
				notifs.put("lastupdate", latest);
			}
			else if("boards".equalsIgnoreCase(type))
			{
				ObjectNode boards = o.putObject("boards");
				ArrayNode items = boards.putArray("boardsList");
				long latest = since;
				for(Store.Board board : _s.boardsOf(user._uid))
				{
					if(board._version <= since)
						continue;
					items.addObject().put("lastupdate", board._version).put("ringId", board._id).put("type", board._type);
					latest = Math.max(latest, board._version);
				}
				boards.put("lastupdate", latest);
			}
			else if("user".equalsIgnoreCase(type))
			{
				ObjectNode section = o.putObject("user");
				section.put("lastupdate", user._lastupdate);
				section.set("user", _s.userDetails(user));
			}
		}
		return Reply.json(o);
	}

	/**
	 * user/requestEmailVerification (GET, Q: email; also without a signed-in user). The address is
	 * added to the user if new, and the verification mail is printed; BackendServer.verifyEmail
	 * plays the user opening it.
	 */
	public Reply requestEmailVerification(Call c)
	{
		String addr = c.requiredParam("email");
		if(!Store.isEmail(addr))
			throw new ApiError(ApiError.MISSING_PARAM, "Not an email address: " + addr);
		if(c.user() != null)
			_s.addEmail(c.user(), addr);
		_s.send(addr, "Please confirm this address for Welnonex (code " + _s.newToken(4) + ")");
		ObjectNode o = object();
		o.put("status", "OK");
		return Reply.json(o);
	}

	/** user/deactivateDevice (GET): the device's token stops working. */
	public Reply deactivateDevice(Call c)
	{
		if(c.device() != null)
			c.device()._active = false;
		ObjectNode o = object();
		o.put("result", "OK");
		return Reply.json(o);
	}

	/** user/deactivateUser (GET): the user leaves every ring and chat and all their devices stop. */
	public Reply deactivateUser(Call c)
	{
		Store.User user = c.user();
		if(user != null)
		{
			for(Store.Ring ring : _s.ringsOf(user._uid))
				_s.removeMember(ring, user._uid);
			long now = _s.tick();
			for(Store.Board board : _s.boardsOf(user._uid))
				board._version = now;
			user._deleted = true;
			user._lastupdate = now;
			for(Store.Device device : _s._devices.values())
				if(device._uid == user._uid)
					device._active = false;
			_s.unlink(user._uid);
		}
		ObjectNode o = object();
		o.put("result", "OK");
		return Reply.json(o);
	}

	/** device/pushToken (GET, Q: pushtoken). */
	public Reply pushToken(Call c)
	{
		c.device()._pushToken = c.requiredParam("pushtoken");
		ObjectNode o = object();
		o.put("ok", "OK");
		return Reply.json(o);
	}

	/** device/uploadLogs (POST, raw zip). The answer must be exactly {"status":...}. */
	public Reply uploadLogs(Call c)
	{
		keepUpload(c, "logs");
		ObjectNode o = object();
		o.put("status", "OK");
		return Reply.json(o);
	}

	/** user/provideFeedback (POST, raw zip; Q: operation, eventid). */
	public Reply provideFeedback(Call c)
	{
		if(c.body().length == 0)
			throw new ApiError(ApiError.MISSING_PARAM, "The report is empty");
		keepUpload(c, "feedback");
		ObjectNode o = object();
		o.put("result", "OK");
		return Reply.json(o);
	}

	private void keepUpload(Call c, String kind)
	{
		Store.Upload upload = new Store.Upload();
		upload._kind = kind;
		upload._devid = c.param("devid");
		upload._uid = c.user() != null ? c.user()._uid : 0;
		upload._operation = c.param("operation");
		upload._eventId = c.param("eventid");
		upload._time = _s.tick();
		upload._bytes = c.body();
		if(c._contentType != null)
		{
			Matcher m = ZIP_NAME.matcher(c._contentType);
			if(m.find())
				upload._name = m.group(1);
		}
		_s._uploads.add(upload);
		System.out.println("[backend] kept " + kind + " upload " + upload._name + " (" + upload._bytes.length + " bytes) from " + upload._devid);
	}

	/**
	 * user/handlePurchasedCredits (POST {purchaseditem, transactionreceipt}). Only a token a test
	 * declared valid for that product counts, once: an "inapp.ads" product removes ads for 30 days,
	 * any other adds the number its id ends with (else 1) to the credits. A token already credited
	 * to this user answers the same totals again.
	 */
	public Reply handlePurchasedCredits(Call c)
	{
		JsonNode body = c.json();
		Store.User user = c.user();
		String product = Store.text(body, "purchaseditem");
		String token = Store.text(body, "transactionreceipt");
		if(product == null || product.isEmpty() || token == null || token.isEmpty())
			throw new ApiError(ApiError.MISSING_PARAM, "Missing purchase details");
		Long creditedTo = _s._creditedPurchases.get(token);
		if(creditedTo != null && creditedTo != user._uid)
			throw new ApiError(ApiError.NO_PERMISSION, "This purchase was already used");
		if(creditedTo == null)
		{
			if(!product.equals(_s._validPurchases.get(token)))
				throw new ApiError(ApiError.NO_PERMISSION, "The purchase could not be verified");
			ObjectNode m = user._metadata;
			long now = System.currentTimeMillis();
			if(product.contains("inapp.ads"))
			{
				m.put("show_ads", 0);
				m.put("ads_removed_until", Math.max(now, m.path("ads_removed_until").asLong()) + 30 * DAY);
			}
			else
			{
				Matcher number = TRAILING_NUMBER.matcher(product);
				int credits = number.find() ? Integer.parseInt(number.group(1)) : 1;
				m.put("creditsnumber", m.path("creditsnumber").asInt() + credits);
			}
			_s._validPurchases.remove(token);
			_s._creditedPurchases.put(token, user._uid);
			user._lastupdate = _s.tick();
			ObjectNode record = object();
			record.put("uid", user._uid);
			record.put("product", product);
			record.put("token", token);
			record.put("time", user._lastupdate);
			_s._purchases.add(record);
		}
		ObjectNode o = object();
		o.put("Status", "OK");
		o.put("ads_removed_until", user._metadata.path("ads_removed_until").asLong());
		o.put("show_ads", user._metadata.path("show_ads").asInt());
		o.put("creditsnumber", user._metadata.path("creditsnumber").asInt());
		return Reply.json(o);
	}

	/**
	 * user/inviteUsers (POST {inviteother:[{name, emails, phones}]}). Each invitee is kept and sent
	 * an invitation; the user's invitationsnumber grows.
	 */
	public Reply inviteUsers(Call c)
	{
		JsonNode body = c.json();
		Store.User user = c.user();
		JsonNode invitees = body.get("inviteother");
		if(invitees == null || !invitees.isArray() || invitees.size() == 0)
			throw new ApiError(ApiError.MISSING_PARAM, "Nobody to invite");
		int count = 0;
		for(JsonNode invitee : invitees)
			if(invite(user, invitee, null))
				count++;
		ObjectNode m = user._metadata;
		m.put("invitationsnumber", m.path("invitationsnumber").asInt() + count);
		user._lastupdate = _s.tick();
		ObjectNode o = object();
		o.put("status", "OK");
		return Reply.json(o);
	}

	/** Keeps one invitee {name, emails, phones} and sends them the app (or ring) link; false if unreachable. */
	boolean invite(Store.User by, JsonNode invitee, Store.Ring ring)
	{
		List<String> to = new ArrayList<>();
		for(JsonNode email : invitee.path("emails"))
			if(!email.isNull())
				to.add(email.asText());
		for(JsonNode phone : invitee.path("phones"))
			if(!phone.isNull())
				to.add(phone.asText());
		if(to.isEmpty())
			return false;
		ObjectNode record = object();
		record.put("by", by._uid);
		record.put("name", Store.text(invitee, "name"));
		record.set("emails", invitee.path("emails").isArray() ? invitee.get("emails").deepCopy() : Store.JSON.createArrayNode());
		record.set("phones", invitee.path("phones").isArray() ? invitee.get("phones").deepCopy() : Store.JSON.createArrayNode());
		if(ring != null)
			record.put("ringid", ring._id);
		record.put("time", _s.tick());
		_s._invites.add(record);
		String text = ring == null ? Store.displayName(by) + " invites you to Welnonex"
				: Store.displayName(by) + " shares the ring \"" + Store.ringName(ring) + "\" with you: " + Store.shareLink(ring);
		for(String address : to)
			_s.send(address, text);
		return true;
	}
}
