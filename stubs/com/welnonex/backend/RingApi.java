// Stand-in replacement for the app's backend server, which can't be had: ring/*, ringInput/* and the ring list (rings, contacts, sharing, ringify photos).
package com.welnonex.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class RingApi
{
	private static final int THUMBNAIL_SIZE = 160;

	private final Store _s;
	private final AccountApi _accounts;

	public RingApi(Store store, AccountApi accounts)
	{
		_s = store;
		_accounts = accounts;
	}

	private static ObjectNode status(String field, String value)
	{
		ObjectNode o = Store.JSON.createObjectNode();
		o.put(field, value);
		return o;
	}

	/**
	 * user/getListOfRings (POST, no body; Q: lastupdate). With 0 every ring of the user ("full");
	 * otherwise only the rings changed since, and the ones the user lost since as status 1.
	 */
	public Reply getListOfRings(Call c)
	{
		long since = c.longParam("lastupdate", 0);
		Store.User user = c.user();
		ObjectNode o = Store.JSON.createObjectNode();
		o.put("listmode", since <= 0 ? "full" : "partial");
		ArrayNode rings = Store.JSON.createArrayNode();
		long latest = Math.max(since, 0);
		for(Store.Ring ring : _s.ringsOf(user._uid))
		{
			if(since <= 0 || ring._lastupdate > since)
				rings.add(_s.ringMeta(ring, user._uid));
			latest = Math.max(latest, ring._lastupdate);
		}
		for(Map.Entry<Integer, Long> gone : user._leftRings.entrySet())
		{
			if(since > 0 && gone.getValue() > since)
				rings.add(Store.goneRing(gone.getKey(), gone.getValue()));
			latest = Math.max(latest, gone.getValue());
		}
		o.put("lastupdate", latest);
		o.set("rings", rings);
		return Reply.json(o);
	}

	/** ring/getRingInfo (POST, no body; Q: ringid, lastupdate): the whole ring, always "full". */
	public Reply getRingInfo(Call c)
	{
		Store.Ring ring = _s.memberRing(c.intParam("ringid"), c.user()._uid, ApiError.NO_PERMISSION);
		return Reply.json(_s.ringInfo(ring, c.user()._uid));
	}

	/** ring/addRing (POST {sharekey}): joins the ring behind a share link. */
	public Reply addRing(Call c)
	{
		Store.User user = c.user();
		String key = Store.text(c.json(), "sharekey");
		if(key == null || key.trim().isEmpty())
			throw new ApiError(ApiError.MISSING_PARAM, "Missing share key");
		Store.Ring ring = _s.ringByShareKey(key.trim());
		if(ring == null)
			throw new ApiError(ApiError.INVALID_SHARE_LINK, "This link is not valid anymore");
		boolean joined = _s.addMember(ring, user._uid, true);
		if(joined)
		{
			ring._shared = true;
			ObjectNode join = Store.JSON.createObjectNode();
			join.put("uid", user._uid);
			join.put("time", ring._lastupdate);
			ring._linkJoins.add(join);
			for(Store.Member member : ring._members.values())
				if(member._uid != user._uid)
					_s.notify(member._uid, ring._id, 0, Store.displayName(user) + " joined \"" + Store.ringName(ring) + "\"", "ringjoined");
		}
		ObjectNode o = status("result", "OK");
		o.put("ringid", (long) ring._id);
		o.put("newring", joined);
		o.put("title", ring._title);
		return Reply.json(o);
	}

	/** ring/deleteRing (POST, no body; Q: ringid): the user leaves the ring (already gone is fine). */
	public Reply deleteRing(Call c)
	{
		Store.Ring ring = _s.liveRing(c.intParam("ringid"));
		if(ring != null)
			_s.removeMember(ring, c.user()._uid);
		return Reply.json(status("status", "OK"));
	}

	/**
	 * ring/updateRing (POST UpdateRingToSend, values as strings). Names and notes need the edit
	 * right, settings and removing members need the ring's admin, the private name is the user's own.
	 */
	public Reply updateRing(Call c)
	{
		JsonNode body = c.json();
		long uid = c.user()._uid;
		Store.Ring ring = _s.memberRing(number(Store.text(body, "ringid"), "ringid"), uid, ApiError.NO_PERMISSION);
		String publicName = Store.text(body, "publicname");
		String privateName = Store.text(body, "privatename");
		String notes = Store.text(body, "notes");
		String statusText = Store.text(body, "status");
		String share = Store.text(body, "ringSharePermission");
		String edit = Store.text(body, "ringEditPermission");
		JsonNode remove = body.get("removeUsers");
		boolean settings = share != null || edit != null || (remove != null && remove.size() > 0);
		if(settings && !Store.isOwner(ring, uid))
			throw new ApiError(ApiError.NO_PERMISSION, "Only the ring's admin can change its settings");
		int status = statusText == null ? ring._status : (int) number(statusText, "status");
		// the app sends every name and the notes, changed or not: only real changes need the right
		boolean edits = (publicName != null && !publicName.equals(ring._title)) || (notes != null && !notes.equals(ring._info)) || status != ring._status;
		if(edits && !Store.canEdit(ring, uid))
			throw new ApiError(ApiError.NO_PERMISSION, "Only the ring's admin can edit this ring");
		if(status == Store.STATUS_DELETED || Arrays.asList(0, 2, 3, 4, 6, 7).indexOf(status) < 0)
			throw new ApiError(ApiError.MISSING_PARAM, "Invalid status " + statusText);
		int sharePermission = share == null ? ring._ringSharePermission : permission(share);
		int editPermission = edit == null ? ring._ringEditPermission : permission(edit);

		if(publicName != null)
			ring._title = publicName;
		if(privateName != null)
			ring._members.get(uid)._privateTitle = privateName;
		if(notes != null)
			ring._info = notes;
		ring._status = status;
		ring._ringSharePermission = sharePermission;
		ring._ringEditPermission = editPermission;
		ring._lastupdate = _s.tick();
		if(remove != null)
			for(JsonNode member : remove)
				if(member.asLong() != uid)
					_s.removeMember(ring, member.asLong());
		return Reply.json(status("status", "OK"));
	}

	private static long number(String text, String name)
	{
		try
		{
			return Long.parseLong(text.trim());
		}
		catch(RuntimeException e)
		{
			throw new ApiError(ApiError.MISSING_PARAM, "Missing or invalid " + name);
		}
	}

	private static int permission(String text)
	{
		int value = (int) number(text, "permission");
		if(value < 0 || value > 2)
			throw new ApiError(ApiError.MISSING_PARAM, "Invalid permission " + text);
		return value;
	}

	// ---------------------------------------------------------------- contacts

	/** Checked first, applied after: a refused request changes nothing. */
	private class Plan
	{
		final long _now = _s.tick();
		final Store.Ring _ring;
		final List<Runnable> _steps = new ArrayList<>();
		final List<Store.Entry> _added = new ArrayList<>();
		final List<Store.Rec> _newRecs = new ArrayList<>();
		Store.Entry _modent;

		Plan(Store.Ring ring)
		{
			_ring = ring;
		}

		void commit()
		{
			for(Runnable step : _steps)
				step.run();
			_ring._lastupdate = _now;
		}
	}

	/** A ring the user is in and may edit. */
	private Store.Ring editableRing(Store.Ring ring, long uid)
	{
		if(ring == null || ring._deleted || !ring._members.containsKey(uid))
			throw new ApiError(ApiError.ENTITY_NO_PERMISSION, "No permission");
		if(!Store.canEdit(ring, uid))
			throw new ApiError(ApiError.ENTITY_NO_PERMISSION, "Only the ring's admin can edit its contacts");
		if(ring._status == Store.STATUS_BEING_RINGIFIED)
			throw new ApiError(ApiError.ENTITY_READ_ONLY, "Read only");
		return ring;
	}

	private static int entityId(JsonNode node)
	{
		String id = Store.text(node, "id");
		if(id == null)
			throw new ApiError(ApiError.ENTITY_MISSING_DATA, "MIssing Data");
		try
		{
			return Integer.parseInt(id.trim());
		}
		catch(NumberFormatException e)
		{
			throw new ApiError(ApiError.ENTITY_INVALID_DATA, "Invalid data");
		}
	}

	/**
	 * ring/updateContact (POST): one operation tree, by "ent" and "op": a Ring "U" with entries to
	 * add (A), change (U) or delete (D); a RingEntry "U" (RECs A/U/D) or "D"; a REC "U" (its
	 * properties A/U/D and its role) or "D". Added entries come back in modents, a changed or
	 * deleted one in modent.
	 */
	public Reply updateContact(Call c)
	{
		JsonNode body = c.json(ApiError.ENTITY_MISSING_DATA);
		long uid = c.user()._uid;
		String ent = Store.text(body, "ent");
		String op = Store.text(body, "op");
		if(ent == null || op == null)
			throw new ApiError(ApiError.ENTITY_MISSING_DATA, "MIssing Data");
		Plan plan;
		if(ent.equals("Ring"))
		{
			if(!op.equals("U"))
				throw new ApiError(ApiError.ENTITY_INVALID_DATA, "A ring's contacts are changed with op U");
			plan = new Plan(editableRing(_s._rings.get(entityId(body)), uid));
			JsonNode changes = body.get("changes");
			if(changes == null || !changes.isArray())
				throw new ApiError(ApiError.ENTITY_MISSING_DATA, "MIssing Data");
			for(JsonNode change : changes)
			{
				if(change == null || change.isNull())
					continue;
				if(!"RingEntry".equals(Store.text(change, "ent")))
					throw new ApiError(ApiError.ENTITY_INVALID_DATA, "A ring holds RingEntry changes");
				String entryOp = Store.text(change, "op");
				if("A".equals(entryOp))
				{
					planNewEntry(plan, change.get("changes"));
					continue;
				}
				Store.Entry entry = _s._entries.get(entityId(change));
				if(entry == null || entry._ring != plan._ring)
					throw new ApiError(ApiError.ENTITY_UNMATCHED, "Unmatched data");
				if("U".equals(entryOp))
					planEntryUpdate(plan, entry, change.get("changes"));
				else if("D".equals(entryOp))
					planEntryDelete(plan, entry);
				else
					throw new ApiError(ApiError.ENTITY_INVALID_DATA, "Unknown op " + entryOp);
			}
		}
		else if(ent.equals("RingEntry"))
		{
			Store.Entry entry = _s._entries.get(entityId(body));
			if(entry == null)
				throw new ApiError(ApiError.ENTITY_UNMATCHED, "Unmatched data");
			plan = new Plan(editableRing(entry._ring, uid));
			if(op.equals("U"))
				planEntryUpdate(plan, entry, body.get("changes"));
			else if(op.equals("D"))
				planEntryDelete(plan, entry);
			else
				throw new ApiError(ApiError.ENTITY_INVALID_DATA, "Unknown op " + op);
		}
		else if(ent.equals("REC"))
		{
			Store.Rec rec = _s._recs.get(entityId(body));
			if(rec == null)
				throw new ApiError(ApiError.ENTITY_UNMATCHED, "Unmatched data");
			plan = new Plan(editableRing(rec._entry._ring, uid));
			if(op.equals("U"))
			{
				if(rec._deleted)
					throw new ApiError(ApiError.ENTITY_MODIFIED, "Data modified");
				planRecUpdate(plan, rec, body.get("changes"));
				touchEntry(plan, rec._entry);
			}
			else if(op.equals("D"))
			{
				if(!rec._deleted)
					planRecDelete(plan, rec);
				// no modent once the entry is gone: the app then leaves its copy to the entry delete
				final Store.Entry entry = rec._entry;
				plan._steps.add(() -> plan._modent = entry._deleted ? null : entry);
			}
			else
				throw new ApiError(ApiError.ENTITY_INVALID_DATA, "Unknown op " + op);
		}
		else
			throw new ApiError(ApiError.ENTITY_INVALID_DATA, "Unknown entity " + ent);
		plan.commit();
		return Reply.json(entityResponse(plan, uid));
	}

	/**
	 * ring/copyFromRings (POST {ringid, fromrings:[{ringid, recs}]}): each listed contact of a ring
	 * the user is in is copied (new ids, no role) into a new entry of the target ring.
	 */
	public Reply copyFromRings(Call c)
	{
		JsonNode body = c.json(ApiError.ENTITY_MISSING_DATA);
		long uid = c.user()._uid;
		if(!body.path("ringid").canConvertToInt())
			throw new ApiError(ApiError.ENTITY_MISSING_DATA, "MIssing Data");
		Plan plan = new Plan(editableRing(_s._rings.get(body.get("ringid").asInt()), uid));
		for(JsonNode from : body.path("fromrings"))
		{
			Store.Ring source = _s.memberRing(from.path("ringid").asLong(), uid, ApiError.ENTITY_NO_PERMISSION);
			for(JsonNode recId : from.path("recs"))
			{
				Store.Rec original = _s._recs.get(recId.asInt());
				if(original == null || original._deleted || original._entry._ring != source)
					throw new ApiError(ApiError.ENTITY_UNMATCHED, "Unmatched data");
				Store.Entry entry = newEntry(plan);
				Store.Rec copy = newRec(plan, entry);
				copy._relation = original._relation;
				for(Store.Prop prop : original._props)
					copy._props.add(newProp(prop._type, prop._value));
				copy._userId = _s.linkedUserId(copy);
				entry._recs.add(copy);
				registerEntry(plan, entry);
			}
		}
		if(plan._added.isEmpty())
			throw new ApiError(ApiError.ENTITY_MISSING_DATA, "Nothing to copy");
		plan.commit();
		return Reply.json(entityResponse(plan, uid));
	}

	/** UpdateEntityResponse: modents only when entries were added (the app reads modents[0]). */
	private ObjectNode entityResponse(Plan plan, long uid)
	{
		ObjectNode o = status("status", "OK");
		if(!plan._added.isEmpty())
		{
			ArrayNode modents = o.putArray("modents");
			for(Store.Entry entry : plan._added)
				modents.add(_s.entryJson(entry));
		}
		if(plan._modent != null)
			o.set("modent", _s.entryJson(plan._modent));
		ArrayNode invite = o.putArray("inviteents");
		for(Store.Rec rec : plan._newRecs)
		{
			if(rec._deleted || rec._userId == uid || (rec._userId != 0 && plan._ring._members.containsKey(rec._userId)))
				continue;
			if(rec._userId != 0 || reachable(rec))
				invite.add(rec._id);
		}
		o.put("canshare", String.valueOf(Store.canshareFlag(plan._ring, uid)));
		return o;
	}

	private static boolean reachable(Store.Rec rec)
	{
		for(Store.Prop prop : rec._props)
			if(Store.isPhoneType(prop._type) || Store.isEmailType(prop._type))
				return true;
		return false;
	}

	private Store.Entry newEntry(Plan plan)
	{
		Store.Entry entry = new Store.Entry();
		entry._id = _s.nextId();
		entry._ring = plan._ring;
		entry._lastupdate = plan._now;
		return entry;
	}

	private void registerEntry(Plan plan, Store.Entry entry)
	{
		plan._added.add(entry);
		plan._steps.add(() -> {
			_s._entries.put(entry._id, entry);
			plan._ring._entries.add(entry);
			for(Store.Rec rec : entry._recs)
				_s._recs.put(rec._id, rec);
		});
	}

	private Store.Rec newRec(Plan plan, Store.Entry entry)
	{
		Store.Rec rec = new Store.Rec();
		rec._id = _s.nextId();
		rec._entry = entry;
		rec._lastupdate = plan._now;
		plan._newRecs.add(rec);
		return rec;
	}

	private Store.Prop newProp(String type, String value)
	{
		Store.Prop prop = new Store.Prop();
		prop._id = _s.nextId();
		prop._type = type;
		prop._value = value;
		return prop;
	}

	/** A ring entry "A": its changes are REC "A" operations (null ones are skipped). */
	private void planNewEntry(Plan plan, JsonNode recOps)
	{
		Store.Entry entry = newEntry(plan);
		if(recOps != null && recOps.isArray())
		{
			for(JsonNode recOp : recOps)
			{
				if(recOp == null || recOp.isNull())
					continue;
				if(!"REC".equals(Store.text(recOp, "ent")) || !"A".equals(Store.text(recOp, "op")))
					throw new ApiError(ApiError.ENTITY_INVALID_DATA, "A new entry holds new RECs only");
				entry._recs.add(buildRec(plan, entry, recOp.get("changes")));
			}
		}
		registerEntry(plan, entry);
	}

	/** A new REC with its properties and role, all checked. */
	private Store.Rec buildRec(Plan plan, Store.Entry entry, JsonNode ops)
	{
		Store.Rec rec = newRec(plan, entry);
		if(ops != null && ops.isArray())
		{
			for(JsonNode op : ops)
			{
				if(op == null || op.isNull())
					continue;
				if(isRoleOp(op))
					setRole(rec, op);
				else if("RECProperty".equals(Store.text(op, "ent")) && "A".equals(Store.text(op, "op")))
					rec._props.add(newProp(propertyType(op), propertyValue(op)));
				else
					throw new ApiError(ApiError.ENTITY_INVALID_DATA, "A new REC holds new properties only");
			}
		}
		rec._userId = _s.linkedUserId(rec);
		return rec;
	}

	private static boolean isRoleOp(JsonNode op)
	{
		String type = Store.text(op, "type");
		return !op.has("ent") && ("roleInRing".equals(type) || "relation".equals(type));
	}

	private static void setRole(Store.Rec rec, JsonNode op)
	{
		String value = Store.text(op, "value");
		if("relation".equals(Store.text(op, "type")))
			rec._relation = value == null ? "" : value;
		else
			rec._role = value == null ? "" : value;
	}

	/** The request sends the type as a number (21013); it is kept as the 5-digit string the app reads. */
	private static String propertyType(JsonNode op)
	{
		String type = Store.text(op.path("changes"), "type");
		if(type == null || !type.trim().matches("\\d{5}"))
			throw new ApiError(ApiError.ENTITY_INVALID_DATA, "Invalid property type " + type);
		return type.trim();
	}

	private static String propertyValue(JsonNode op)
	{
		String value = Store.text(op.path("changes"), "value");
		if(value == null)
			throw new ApiError(ApiError.ENTITY_MISSING_DATA, "MIssing Data");
		return value;
	}

	private void planEntryUpdate(Plan plan, Store.Entry entry, JsonNode recOps)
	{
		if(entry._deleted)
			throw new ApiError(ApiError.ENTITY_MODIFIED, "Data modified");
		if(recOps == null || !recOps.isArray())
			throw new ApiError(ApiError.ENTITY_MISSING_DATA, "MIssing Data");
		for(JsonNode recOp : recOps)
		{
			if(recOp == null || recOp.isNull())
				continue;
			if(!"REC".equals(Store.text(recOp, "ent")))
				throw new ApiError(ApiError.ENTITY_INVALID_DATA, "An entry holds REC changes");
			String op = Store.text(recOp, "op");
			if("A".equals(op))
			{
				Store.Rec rec = buildRec(plan, entry, recOp.get("changes"));
				plan._steps.add(() -> {
					entry._recs.add(rec);
					_s._recs.put(rec._id, rec);
				});
				continue;
			}
			Store.Rec rec = _s._recs.get(entityId(recOp));
			if(rec == null || rec._entry != entry)
				throw new ApiError(ApiError.ENTITY_UNMATCHED, "Unmatched data");
			if("D".equals(op))
			{
				if(!rec._deleted)
					planRecDelete(plan, rec);
			}
			else if("U".equals(op))
			{
				if(rec._deleted)
					throw new ApiError(ApiError.ENTITY_MODIFIED, "Data modified");
				planRecUpdate(plan, rec, recOp.get("changes"));
			}
			else
				throw new ApiError(ApiError.ENTITY_INVALID_DATA, "Unknown op " + op);
		}
		touchEntry(plan, entry);
		plan._modent = entry;
	}

	/** Stamps the entry, and deletes it once its last REC is gone. */
	private void touchEntry(Plan plan, Store.Entry entry)
	{
		plan._steps.add(() -> {
			entry._lastupdate = plan._now;
			if(Store.liveRecs(entry).isEmpty())
				entry._deleted = true;
			if(plan._modent == null)
				plan._modent = entry;
		});
	}

	private void planEntryDelete(Plan plan, Store.Entry entry)
	{
		plan._modent = entry;
		if(entry._deleted)
			return;
		plan._steps.add(() -> {
			entry._deleted = true;
			entry._lastupdate = plan._now;
			for(Store.Rec rec : entry._recs)
			{
				rec._deleted = true;
				rec._lastupdate = plan._now;
			}
		});
	}

	private void planRecDelete(Plan plan, Store.Rec rec)
	{
		plan._steps.add(() -> {
			rec._deleted = true;
			rec._lastupdate = plan._now;
			rec._entry._lastupdate = plan._now;
			if(Store.liveRecs(rec._entry).isEmpty())
				rec._entry._deleted = true;
		});
	}

	/** Property adds, changes and deletes by id, and role or relation changes, of one REC. */
	private void planRecUpdate(Plan plan, Store.Rec rec, JsonNode ops)
	{
		if(ops == null || !ops.isArray())
			throw new ApiError(ApiError.ENTITY_MISSING_DATA, "MIssing Data");
		for(JsonNode op : ops)
		{
			if(op == null || op.isNull())
				continue;
			if(isRoleOp(op))
			{
				plan._steps.add(() -> setRole(rec, op));
				continue;
			}
			if(!"RECProperty".equals(Store.text(op, "ent")))
				throw new ApiError(ApiError.ENTITY_INVALID_DATA, "A REC holds property and role changes");
			String kind = Store.text(op, "op");
			if("A".equals(kind))
			{
				Store.Prop prop = newProp(propertyType(op), propertyValue(op));
				plan._steps.add(() -> rec._props.add(prop));
				continue;
			}
			int id = entityId(op);
			Store.Prop prop = null;
			for(Store.Prop candidate : rec._props)
				if(candidate._id == id)
					prop = candidate;
			if(prop == null)
				throw new ApiError(ApiError.ENTITY_UNMATCHED, "Unmatched data");
			final Store.Prop target = prop;
			if("D".equals(kind))
				plan._steps.add(() -> rec._props.remove(target));
			else if("U".equals(kind))
			{
				String type = propertyType(op), value = propertyValue(op);
				plan._steps.add(() -> {
					target._type = type;
					target._value = value;
				});
			}
			else
				throw new ApiError(ApiError.ENTITY_INVALID_DATA, "Unknown op " + kind);
		}
		plan._steps.add(() -> {
			rec._lastupdate = plan._now;
			rec._userId = _s.linkedUserId(rec);
		});
	}

	// ---------------------------------------------------------------- sharing

	/**
	 * ring/shareAsCURJson (POST ShareCUR). Makes the ring shared with a link; "inviteall" makes
	 * every app user among its contacts a member, "invitefromrings"/"inviteother" the listed ones
	 * (app users join, others are sent the link).
	 */
	public Reply shareAsCUR(Call c)
	{
		JsonNode body = c.json();
		Store.User user = c.user();
		if(!body.path("ringid").canConvertToInt())
			throw new ApiError(ApiError.MISSING_PARAM, "Missing ringid");
		Store.Ring ring = _s.memberRing(body.get("ringid").asInt(), user._uid, ApiError.NO_PERMISSION);
		if(!Store.canShare(ring, user._uid))
			throw new ApiError(ApiError.NO_PERMISSION, "Only the ring's admin can share this ring");
		if(ring._status == Store.STATUS_PREVIEW)
			throw new ApiError(ApiError.NO_PERMISSION, "A ring in preview can't be shared");
		List<Store.Rec> fromRings = new ArrayList<>();
		for(JsonNode from : body.path("invitefromrings"))
		{
			Store.Ring source = _s.memberRing(from.path("ringid").asLong(), user._uid, ApiError.NO_PERMISSION);
			for(JsonNode recId : from.path("recs"))
			{
				Store.Rec rec = _s._recs.get(recId.asInt());
				if(rec != null && !rec._deleted && rec._entry._ring == source)
					fromRings.add(rec);
			}
		}

		String title = Store.text(body, "publictitle");
		if(title != null && !title.trim().isEmpty())
		{
			// a first share under a new public name keeps the sharer's old name as their own
			Store.Member sharer = ring._members.get(user._uid);
			if(!ring._shared && sharer._privateTitle.isEmpty() && !title.trim().equals(ring._title))
				sharer._privateTitle = ring._title;
			ring._title = title.trim();
		}
		_s.ensureShareKey(ring);
		ring._shared = true;
		Set<Long> members = new LinkedHashSet<>();
		if("all".equalsIgnoreCase(Store.text(body, "inviteall")))
		{
			ring._sharedWithAll = true;
			for(Store.Entry entry : Store.liveEntries(ring))
				for(Store.Rec rec : Store.liveRecs(entry))
					if(rec._userId != 0)
						members.add(rec._userId);
		}
		for(Store.Rec rec : fromRings)
		{
			if(rec._userId != 0)
				members.add(rec._userId);
			else
			{
				ObjectNode invitee = Store.JSON.createObjectNode();
				invitee.put("name", contactName(rec));
				ArrayNode emails = invitee.putArray("emails");
				ArrayNode phones = invitee.putArray("phones");
				for(Store.Prop prop : rec._props)
				{
					if(Store.isEmailType(prop._type))
						emails.add(prop._value);
					else if(Store.isPhoneType(prop._type))
						phones.add(prop._value);
				}
				_accounts.invite(user, invitee, ring);
			}
		}
		for(JsonNode invitee : body.path("inviteother"))
		{
			Store.User known = null;
			for(JsonNode phone : invitee.path("phones"))
				if(known == null && !phone.isNull())
					known = _s.userByPhone(phone.asText());
			for(JsonNode email : invitee.path("emails"))
				if(known == null && !email.isNull())
					known = _s.userByEmail(email.asText());
			if(known != null)
				members.add(known._uid);
			else
				_accounts.invite(user, invitee, ring);
		}
		for(long uid : members)
		{
			Store.User invited = _s.liveUser(uid);
			if(invited != null && _s.addMember(ring, uid, false))
				_s.notify(uid, ring._id, 0, Store.displayName(user) + " shared \"" + Store.ringName(ring) + "\" with you", "ringshared");
		}
		ring._lastupdate = _s.tick();
		ObjectNode o = status("status", "OK");
		o.put("sharelink", Store.shareLink(ring));
		return Reply.json(o);
	}

	private static String contactName(Store.Rec rec)
	{
		StringBuilder name = new StringBuilder();
		for(Store.Prop prop : rec._props)
			if(prop._type.equals("11510") || prop._type.equals("12010"))
				name.append(name.length() > 0 ? " " : "").append(prop._value);
		return name.toString();
	}

	/** user/requestLinkByEmail (POST {ringid}): mails the ring's share link to the user's verified address. */
	public Reply requestLinkByEmail(Call c)
	{
		JsonNode body = c.json();
		Store.User user = c.user();
		Store.Ring ring = _s.memberRing(body.path("ringid").asLong(), user._uid, ApiError.NO_PERMISSION);
		if(!Store.canShare(ring, user._uid))
			throw new ApiError(ApiError.NO_PERMISSION, "Only the ring's admin can share this ring");
		String to = null;
		for(Store.Email email : user._emails)
			if(email._verified && to == null)
				to = email._addr;
		if(to == null)
			throw new ApiError(ApiError.MISSING_PARAM, "No verified email address");
		if(ring._shareKey == null)
		{
			_s.ensureShareKey(ring);
			ring._lastupdate = _s.tick();
		}
		_s.send(to, "The link to \"" + Store.ringName(ring) + "\": " + Store.shareLink(ring));
		return Reply.json(status("result", "OK"));
	}

	// ---------------------------------------------------------------- ringify and ring images

	/**
	 * ringInput/setMetaDataJson (POST {ringifyopid, title, notes, imagesnum, hasicon}): a new ring
	 * of the user, waiting for imagesnum photos (status 2), or ready at once (initial_ring_status).
	 */
	public Reply setMetaData(Call c)
	{
		JsonNode body = c.json();
		Store.User user = c.user();
		String title = Store.text(body, "title");
		int imagesNum = body.path("imagesnum").asInt(-1);
		if(title == null || title.trim().isEmpty())
			throw new ApiError(ApiError.MISSING_PARAM, "Missing title");
		if(imagesNum < 0 || imagesNum > 100)
			throw new ApiError(ApiError.MISSING_PARAM, "Invalid imagesnum");
		int status = Store.STATUS_BEING_LOADED;
		if(imagesNum == 0)
		{
			try
			{
				status = Integer.parseInt(_s._config.getOrDefault("initial_ring_status", "0"));
			}
			catch(NumberFormatException e)
			{
				status = Store.STATUS_ALIVE;
			}
		}
		Store.Ring ring = _s.newRing(user._uid, title.trim(), Store.text(body, "notes"), status);
		ring._imagesNum = imagesNum;
		Store.RingInput input = new Store.RingInput();
		input._id = _s.nextId();
		input._ring = ring;
		input._uid = user._uid;
		input._imagesNum = imagesNum;
		input._opId = body.path("ringifyopid").asInt();
		input._hasIcon = body.path("hasicon").asInt();
		_s._inputs.put(input._id, input);
		ObjectNode o = Store.JSON.createObjectNode();
		o.put("ringid", ring._id);
		o.put("ringinputid", input._id);
		return Reply.json(o);
	}

	/**
	 * ringInput/uploadImage (POST raw JPEG; Q: imageformat, ringinputid, imageindex). Keeps photo
	 * #imageindex of the ring; the same photo again under another index is "Duplicate". With all
	 * photos in, the ring is "being ringified" (3): people turn them into contacts on the real server.
	 */
	public Reply uploadImage(Call c)
	{
		Store.User user = c.user();
		Store.RingInput input = _s._inputs.get(c.intParam("ringinputid"));
		if(input == null || input._uid != user._uid)
			throw new ApiError(ApiError.NO_PERMISSION, "Unknown ring input");
		int index = c.intParam("imageindex");
		if(index < 0 || index >= input._imagesNum)
			throw new ApiError(ApiError.MISSING_PARAM, "Invalid imageindex " + index);
		byte[] image = c.body();
		if(image.length == 0)
			throw new ApiError(ApiError.MISSING_PARAM, "The image is empty");
		String result = "OK";
		for(Map.Entry<Integer, byte[]> kept : input._images.entrySet())
			if(kept.getKey() != index && Arrays.equals(kept.getValue(), image))
				result = "Duplicate";
		if(result.equals("OK"))
		{
			input._images.put(index, image);
			input._ring._images.put(index, image);
		}
		input._received.add(index);
		Store.Ring ring = input._ring;
		if(input._received.size() >= input._imagesNum && ring._status == Store.STATUS_BEING_LOADED)
		{
			ring._status = Store.STATUS_BEING_RINGIFIED;
			ring._ringifyNote = "Your photos were received. The ring's contacts are being prepared.";
		}
		ring._lastupdate = _s.tick();
		return Reply.json(status("result", result));
	}

	/** user/requestRingifyInstructions (GET, Q: email). */
	public Reply requestRingifyInstructions(Call c)
	{
		String email = c.requiredParam("email");
		if(!Store.isEmail(email))
			throw new ApiError(ApiError.MISSING_PARAM, "Not an email address: " + email);
		_s.send(email, "How to make a ring from photos: send them as attachments to ringify@welnonex, one mail per ring");
		return Reply.json(status("result", "OK"));
	}

	/** ring/getRingImage (GET, Q: uid, devid, token, ringid, imageindex, imagesize): image bytes, 404 if none. */
	public Reply getRingImage(Call c)
	{
		Store.Ring ring = _s.liveRing(c.intParam("ringid"));
		if(ring == null || !ring._members.containsKey(c.user()._uid))
			return Reply.status(403);
		byte[] image = ring._images.get(c.intParam("imageindex"));
		if(image == null)
			return Reply.status(404);
		return Reply.image("thumbnail".equals(c.param("imagesize")) ? thumbnail(image) : image);
	}

	/** A copy at most THUMBNAIL_SIZE wide and high; the original when it can't be decoded. */
	static byte[] thumbnail(byte[] image)
	{
		try
		{
			BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
			if(source == null)
				return image;
			int largest = Math.max(source.getWidth(), source.getHeight());
			if(largest <= THUMBNAIL_SIZE)
				return image;
			int width = Math.max(1, source.getWidth() * THUMBNAIL_SIZE / largest);
			int height = Math.max(1, source.getHeight() * THUMBNAIL_SIZE / largest);
			BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.drawImage(source, 0, 0, width, height, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			return ImageIO.write(small, "jpg", out) ? out.toByteArray() : image;
		}
		catch(IOException | RuntimeException e)
		{
			return image;
		}
	}
}
