/*
 * Builds entity-update requests for ring entries and their contact records, queues them on
 * RequestsQueue with this controller as the asynchronous receiver, and applies the server's answer
 * to a local ObjectsCache. Each public send method stores the cache and, when a listener is given,
 * replaces the callback list with that one listener. It then turns its input into nested operation
 * objects (ring, ring entry, record, role or property operations) and tags the request with an
 * UpdateEntityRequestData that carries the request type and, for some types, a ring or entry id.
 * When the response arrives, dataReady uses that tag to decide how the cache and the ring's
 * can-share status are updated before it passes the response to the base class. The cache and
 * callbacks are instance fields that every send overwrites, so a response is handled with whatever
 * the latest call stored, and record diffs match properties by id.
 */
package com.welnonex.logic.controllers;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ControllerRequestData;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.entityupdate.UpdateEntityResponse;
import com.welnonex.communication.pojos.entityupdate.contactupdate.AddRec;
import com.welnonex.communication.pojos.entityupdate.contactupdate.DeleteRec;
import com.welnonex.communication.pojos.entityupdate.contactupdate.RecOperation;
import com.welnonex.communication.pojos.entityupdate.contactupdate.UpdateRec;
import com.welnonex.communication.pojos.entityupdate.propertyupdate.AddProperty;
import com.welnonex.communication.pojos.entityupdate.propertyupdate.DeleteProperty;
import com.welnonex.communication.pojos.entityupdate.propertyupdate.PropertyChange;
import com.welnonex.communication.pojos.entityupdate.propertyupdate.RoleOperation;
import com.welnonex.communication.pojos.entityupdate.propertyupdate.RoleOrPropertyOperation;
import com.welnonex.communication.pojos.entityupdate.propertyupdate.UpdateProperty;
import com.welnonex.communication.pojos.entityupdate.ringentryupdate.AddContactsFromOtherRings;
import com.welnonex.communication.pojos.entityupdate.ringentryupdate.AddRingEntry;
import com.welnonex.communication.pojos.entityupdate.ringentryupdate.DeleteRingEntry;
import com.welnonex.communication.pojos.entityupdate.ringentryupdate.RingEntryOperation;
import com.welnonex.communication.pojos.entityupdate.ringentryupdate.UpdateRingEntry;
import com.welnonex.communication.pojos.entityupdate.ringupdate.UpdateRing;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.communication.requests.AddContactsFromOtherRingsRequest;
import com.welnonex.communication.requests.EntitiesUpdateRequest;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.ring.Ring;
import com.welnonex.ring.RingsManager;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on AddController-style plumbing from AsynchController: dataReady, onErrorResponse,
 * notifyListenersOfErrorResponse and the _callbacks list come from the base class, and this class
 * only fills them per call.
 */
public class EntitiesUpdateController extends AsynchController {

    // Use the cache to update the entities
    ObjectsCache _objectsCache;

    /**
     * Receives the parsed response together with the request data attached when the request was
     * queued. Without request data or a request type nothing can be matched, so it reports an
     * internal error through onErrorResponse and skips both the cache update and super.dataReady.
     */
    @Override
    public void dataReady(Pojo pojo, ControllerRequestData requestDataSent) {
        if (requestDataSent == null) {
            onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
            return;
        }
        ControllerRequestData.RequestType requestTypeSent = requestDataSent.getRequestType();
        if (requestTypeSent == null) {
            onErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
            return;
        }

        // The cast expects every request queued by this class to be answered with an
        // UpdateEntityResponse. The cache is touched only when both a response and a cache are
        // present; otherwise the response goes straight to the base class.
        UpdateEntityResponse updateResponseEntity = (UpdateEntityResponse) pojo;
        if (updateResponseEntity != null && _objectsCache != null) {
            // Update the cache with the updated entities when the service responds without an error
            if (requestTypeSent.equals((ControllerRequestData.RequestType.UPDATE_REC)) ||
                    requestTypeSent.equals((ControllerRequestData.RequestType.DELETE_REC)) ||
                     requestTypeSent.equals((ControllerRequestData.RequestType.ADD_REC_TO_RING_ENTRY)) ||
                      requestTypeSent.equals((ControllerRequestData.RequestType.UPDATE_RING_ENTRY)))
            {
                // Record-level changes and UPDATE_RING_ENTRY all come back as the single modified
                // entry in modent, which is merged into the cache. Both ADD_REC_TO_RING_ENTRY and
                // UPDATE_RING_ENTRY send an UpdateRingEntry payload, which is why they share this
                // branch.
                if (updateResponseEntity.modent != null) {
                    _objectsCache.compareAndUpdateRingEntry(updateResponseEntity.modent, 0);
                    // Save the canshare value returned from the server (It can change according to the type of combinations of contacts)
                    if (updateResponseEntity.modent != null) {
                        // The can-share flag is stored against the ring that owns the returned
                        // entry, which is found by the entry's id.
                        RingsManager.getInstance().saveRingCanShareStatusByRingEntry(updateResponseEntity.modent.id, updateResponseEntity.canshare);
                    }
                }
            } else if (requestTypeSent.equals(ControllerRequestData.RequestType.DELETE_RING_ENTRY)) {
                // The class check guards the cast below. The id of the deleted entry is not taken
                // from the response but from the request data, and only the three-argument
                // constructor that sendDeleteRingEntryRequest uses fills it.
                if (updateResponseEntity.modent != null && UpdateEntityRequestData.class.isAssignableFrom(requestDataSent.getClass())) {
                    // Save the canshare value returned from the server (It can change according to the type of combinations of contacts)
                    if (updateResponseEntity.modent != null) {
                        RingsManager.getInstance().saveRingCanShareStatusByRingEntry(updateResponseEntity.modent.id, updateResponseEntity.canshare);
                    }
                    // The can-share status is saved before the entry is removed from the cache.
                    // The removed id is the one that was sent: for example, "42" when
                    // sendDeleteRingEntryRequest was called with "42".
                    _objectsCache.deleteRingEntry(((UpdateEntityRequestData) requestDataSent)._ringEntryId);

                }
            } else if (requestTypeSent.equals(ControllerRequestData.RequestType.ADD_RING_ENTRY) ||
                    requestTypeSent.equals(ControllerRequestData.RequestType.ADD_CONTACTS_FROM_OTHER_RINGS)) {
                // Both add paths return the new entries in modents. Each entry is added to the
                // cache under the ring id that was stored in the request data when the request was
                // queued.
                if (updateResponseEntity.modents != null) {
                    for (RingEntry modent : updateResponseEntity.modents) {
                        _objectsCache.addRingEntry(modent, ((UpdateEntityRequestData) requestDataSent)._ringId);
                    }

                    // Save the canshare value returned from the server (It can change according to the type of combinations of contacts)
                    RingsManager.getInstance().saveRingCanShareStatusByRingEntry(updateResponseEntity.modents[0].id, updateResponseEntity.canshare);

                    // If the ring should not propose sharing with the new contacts, clear the contacts to invite
                    Ring ring = RingsManager.getInstance().getRing(((UpdateEntityRequestData) requestDataSent)._ringId);
                    // When the ring does not propose sharing, inviteents is replaced by an empty
                    // array before the response is forwarded, so listeners receive no contacts to
                    // invite.
                    if (!ring.shouldProposeToShareWithNewContacts()) {
                        updateResponseEntity.inviteents = new int[0];
                    }
                }
            }
        }
        // Forwards the response, with inviteents possibly emptied, to the base class. This runs
        // whether or not the cache was updated.
        super.dataReady(pojo);
    }

    /*
    Return copied record
     */
    public RingEntryContact copyRec(RingEntryContact recToCopy) {
        // Builds a new record with the same id, timestamp, relation and role, and a new Property
        // object for each source property. Replacing entries in the copy's property array, or
        // fields of its Property objects, leaves the source unchanged, while the field values
        // themselves are assigned as they are. A null property array stays null in the copy.
        RingEntryContact copiedRec = new RingEntryContact();
        copiedRec.id = recToCopy.id;
        copiedRec.lastupdate = recToCopy.lastupdate;
        copiedRec.relation = recToCopy.relation;
        copiedRec.roleInRing = recToCopy.roleInRing;
        if (recToCopy.properties != null) {
            Property[] properties = new Property[recToCopy.properties.length];
            for (int i = 0; i < properties.length; i++) {
                properties[i] = new Property();
                properties[i].id =  recToCopy.properties[i].id;
                properties[i].type =  recToCopy.properties[i].type;
                properties[i].value =  recToCopy.properties[i].value;
            }
            copiedRec.properties = properties;
        }
        return copiedRec;
    }

     /*
    Send request to delete @recId from @containingRingEntry and return the response to @listener
     */
    public void sendDeleteRecRequest(String recId, RingEntry containingRingEntry, IOnDataObjectReady listener, ObjectsCache objectsCache, User user) {
        // Stores the cache that dataReady will use. When a listener is given, it becomes the only
        // callback; with a null listener the callbacks from an earlier call are kept. Every send
        // method starts with this same setup.
        _objectsCache = objectsCache;
        if (listener != null) {
            List<IOnDataObjectReady> recControllerCallback = new ArrayList<>();
            recControllerCallback.add(listener);
            this._callbacks = recControllerCallback;
        }
        if (user == null) {
            // Without a user there is no device id, uid or token to build the request from, so the
            // error goes to the stored callbacks and nothing is queued.
            notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
            return;
        }

        // A null entry, or a null record array below, ends the call without queuing anything and
        // without notifying the listener.
        if (containingRingEntry == null) {
            return;
        }
        RingEntryContact[] recs = containingRingEntry.contacts;
        if (recs == null)
            return;

        // If the record to delete is the last record in the ring entry, delete the ring entry
        if (recs.length == 1 && String.valueOf(recs[0].id).equals(recId)) {
            // When the entry holds only this record, a delete request for the whole entry is
            // queued instead of a DELETE_REC for the record.
            sendDeleteRingEntryRequest(String.valueOf(containingRingEntry.id), listener, _objectsCache, user);
            // Returning here stops the record loop below from also queuing a DELETE_REC for the
            // same record.
            return;
        }
        // Delete the record
        for (int i = 0; i < recs.length; i++) {
            RingEntryContact rec = recs[i];
            // Ids are compared as strings, so a record with id 7 matches recId "7". A request is
            // queued for each matching record, and nothing is sent when none matches.
            if (String.valueOf(rec.id).equals(recId)) {
                EntitiesUpdateRequest recUpdateRequest = new EntitiesUpdateRequest(user.devID, user.uid, user.devToken);
                // Create a delete rec Object
                DeleteRec deleteRec = new DeleteRec(recId);
                // DELETE_REC carries no ids in its request data, so dataReady updates the cache
                // only from the modent the server returns.
                RequestsQueue.sendAsynchPojoRequest(recUpdateRequest, deleteRec, this, new UpdateEntityRequestData(ControllerRequestData.RequestType.DELETE_REC));
            }
        }
    }


     /*
    Send request to update record of @oldRec to record of @updatedRec and return the response to @listener
     */
    public void sendUpdateRecRequest(RingEntryContact oldRec, RingEntryContact updatedRec, IOnDataObjectReady listener, ObjectsCache objectsCache, User user) {
        // Same setup as the other send methods: the cache and the single callback are stored
        // before any validation.
        _objectsCache = objectsCache;
        if (listener != null) {
            List<IOnDataObjectReady> recControllerCallback = new ArrayList<>();
            recControllerCallback.add(listener);
            this._callbacks = recControllerCallback;
        }
        if (user == null) {
            notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
            return;
        }

        // Builds one UpdateRec from a property-by-property diff and sends it on its own as
        // UPDATE_REC. getUpdateRec runs a similar diff for batched updates but also counts a type
        // change as an update, and it accepts a role set where none existed before.
        if (oldRec != null && updatedRec != null) {
            Property[] oldProperties =  oldRec.properties;
            Property[] updatedProperties =  updatedRec.properties;
            ArrayList<AddProperty> propertiesToAdd = new ArrayList<>();
            ArrayList<UpdateProperty> propertiesToUpdate = new ArrayList<>();
            ArrayList<DeleteProperty> propertiesToDelete = new ArrayList<>();

            // Check which properties were added/updated
            if (updatedProperties != null) {
                // Example: old properties {1:"a", 2:"b"} and updated {2:"c", 3:"d"} give an update
                // for id 2 and an add for id 3 here, and the second pass adds a delete for id 1.
                // An AddProperty carries only the type and value, not the id.
                for (Property updatedProperty : updatedProperties) {
                    if (oldProperties != null) {
                        boolean toAddProperty = true;

                        // Check which properties were modified
                        for (Property oldProperty : oldProperties) {
                            // Only the value is compared, so a property whose type changed but
                            // whose value did not yields no operation. The break ends the search
                            // at the matching id once an update has been recorded.
                            if (oldProperty.id == updatedProperty.id) {
                                toAddProperty = false;
                                if (!oldProperty.value.equals(updatedProperty.value)) {
                                    // PropertyChange holds the new type and value, and the
                                    // property id travels separately in UpdateProperty as a
                                    // string.
                                    PropertyChange propertyChange = new PropertyChange(Integer.valueOf(updatedProperty.type), updatedProperty.value);
                                    UpdateProperty updateProperty = new UpdateProperty(String.valueOf(updatedProperty.id), propertyChange);
                                    propertiesToUpdate.add(updateProperty);
                                    break;
                                }
                            }
                        }

                        // A property without a matching old property is new
                        if (toAddProperty) {
                            PropertyChange propertyChange = new PropertyChange(Integer.valueOf(updatedProperty.type), updatedProperty.value);
                            AddProperty addProperty = new AddProperty(propertyChange);
                            propertiesToAdd.add(addProperty);
                        }
                    } else {
                        // Add all the new properties
                        PropertyChange propertyChange = new PropertyChange(Integer.valueOf(updatedProperty.type), updatedProperty.value);
                        AddProperty addProperty = new AddProperty(propertyChange);
                        propertiesToAdd.add(addProperty);
                    }

                }
            }

            // This second pass walks the old properties and collects the ids that are absent from
            // the updated record. When there is no updated array, every old property is deleted.
            if (oldProperties != null) {
                // Check which properties were deleted
                for (Property oldProperty : oldProperties) {
                    if (updatedProperties != null) {
                        boolean propertyDeleted = true;
                        for (Property updatedProperty : updatedProperties) {
                            if (oldProperty.id == updatedProperty.id) {
                                propertyDeleted = false;
                                break;
                            }
                        }
                        if (propertyDeleted) {
                            DeleteProperty deleteProperty = new DeleteProperty(String.valueOf(oldProperty.id));
                            propertiesToDelete.add(deleteProperty);
                        }
                    } else {
                        // Delete all old properties
                        DeleteProperty deleteProperty = new DeleteProperty(String.valueOf(oldProperty.id));
                        propertiesToDelete.add(deleteProperty);
                    }


                }
            }

            // Operations are ordered adds, then deletes, then updates, then the role change. The
            // example above therefore gives [add 3, delete 1, update 2].
            ArrayList<RoleOrPropertyOperation> roleOrPropertyOperationsArrayList = new ArrayList<>();

            // Check for properties that should be added
            if (propertiesToAdd != null) {
                roleOrPropertyOperationsArrayList.addAll(propertiesToAdd);
            }

            // Check for properties that should be deleted
            if (propertiesToDelete != null) {
                roleOrPropertyOperationsArrayList.addAll(propertiesToDelete);
            }

            // Check for properties that should be updated
            if (propertiesToUpdate != null) {
                roleOrPropertyOperationsArrayList.addAll(propertiesToUpdate);
            }

            // Check if the role of the record was changed
            if (updatedRec.roleInRing != null && oldRec.roleInRing != null && !updatedRec.roleInRing.equals(oldRec.roleInRing)) {
                // A role change is sent only when both roles are set and differ, so clearing a
                // role or setting one where none existed produces no RoleOperation here. The role
                // is sent in lower case: "Admin" becomes "admin".
                String roleInRing = updatedRec.roleInRing;
                if (roleInRing != null) {
                    roleInRing = roleInRing.toLowerCase();
                }
                RoleOperation roleOperation = new RoleOperation(roleInRing);
                roleOrPropertyOperationsArrayList.add(roleOperation);
            }

            // If changes exist send request
            if (roleOrPropertyOperationsArrayList.size() != 0) {
                // When the diff is empty, no request is queued and the listener is never called.
                RoleOrPropertyOperation[] roleOrPropertyOperations = new RoleOrPropertyOperation[roleOrPropertyOperationsArrayList.size()];
                roleOrPropertyOperationsArrayList.toArray(roleOrPropertyOperations);

                // Create an Update Rec Object
                UpdateRec updateRec = new UpdateRec(String.valueOf(updatedRec.id), roleOrPropertyOperations);
                EntitiesUpdateRequest recUpdateRequest = new EntitiesUpdateRequest(user.devID, user.uid, user.devToken);
                RequestsQueue.sendAsynchPojoRequest(recUpdateRequest, updateRec, this, new UpdateEntityRequestData(ControllerRequestData.RequestType.UPDATE_REC));
            }
        } else {
            // A null record on either side is reported directly to the listener argument, not
            // through the stored callback list.
            listener.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
        }
    }

    /*
    Send request to add recToAdd to ringEntry
     */
    public void sendAddRecToRingEntryRequest(String ringEntryId, RingEntryContact recToAdd, IOnDataObjectReady listener, ObjectsCache objectsCache, User user) {
        _objectsCache = objectsCache;
        if (listener != null) {
            List<IOnDataObjectReady> recControllerCallback = new ArrayList<>();
            recControllerCallback.add(listener);
            this._callbacks = recControllerCallback;
        }
        if (user == null) {
            notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
            return;
        }

        // A null record is reported to the listener argument. Otherwise one AddRec is wrapped in
        // an UpdateRingEntry, so the server's reply is handled by the first branch of dataReady as
        // a modified entry.
        if (recToAdd == null) {
            listener.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
        } else {
            String roleInRing = recToAdd.roleInRing;
            if (roleInRing != null) {
                roleInRing = roleInRing.toLowerCase();
            }
            // A RoleOperation always comes first, even when the record has no role, in which case
            // it carries null. getAddRec, by contrast, leaves out a null role and puts a set role
            // last.
            RoleOperation roleOperation = new RoleOperation(roleInRing);
            RoleOrPropertyOperation[] roleOrPropertyOperations;
            if (recToAdd.properties == null) {
                roleOrPropertyOperations = new RoleOrPropertyOperation[]{roleOperation};
            } else {
                // Example: a record with role "Member" and two properties gives [role "member",
                // add property 0, add property 1], which has length 3; hence the + 1 in the size
                // and the i + 1 offset.
                int numberOfProperties = recToAdd.properties.length;
                // + 1 for role
                roleOrPropertyOperations = new RoleOrPropertyOperation[numberOfProperties + 1];
                roleOrPropertyOperations[0] = roleOperation;
                PropertyChange propertyChange;
                AddProperty addProperty;
                for (int i = 0; i < numberOfProperties; i++) {
                    Property property = recToAdd.properties[i];
                    propertyChange = new PropertyChange(Integer.valueOf(property.type), property.value);
                    addProperty = new AddProperty(propertyChange);
                    roleOrPropertyOperations[i + 1] = addProperty;
                }
            }

            AddRec addRec = new AddRec(roleOrPropertyOperations);
            RecOperation[] recOperations = new RecOperation[]{addRec};

            // Create the update Ring entry object
            UpdateRingEntry addRingEntryRec = new UpdateRingEntry(ringEntryId, recOperations);
            EntitiesUpdateRequest recUpdateRequest = new EntitiesUpdateRequest(user.devID, user.uid, user.devToken);
            // No entry id is stored in the request data; dataReady takes the entry from the
            // response.
            RequestsQueue.sendAsynchPojoRequest(recUpdateRequest, addRingEntryRec, this, new UpdateEntityRequestData(ControllerRequestData.RequestType.ADD_REC_TO_RING_ENTRY));
        }
    }

    /*
    Send request to delete a ring entry
     */
    public void sendDeleteRingEntryRequest(String ringEntryId, IOnDataObjectReady listener, ObjectsCache objectsCache, User user) {
        _objectsCache = objectsCache;
        if (listener != null) {
            List<IOnDataObjectReady> recControllerCallback = new ArrayList<>();
            recControllerCallback.add(listener);
            this._callbacks = recControllerCallback;
        }
        if (user == null) {
            notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
            return;
        }

        // ringEntryId is sent without any check. It is also stored in the request data so that
        // dataReady can remove that entry from the cache when the server answers.
        EntitiesUpdateRequest recUpdateRequest = new EntitiesUpdateRequest(user.devID, user.uid, user.devToken);
        // Create delete ring entry request
        DeleteRingEntry deleteRingEntry = new DeleteRingEntry(ringEntryId);
        RequestsQueue.sendAsynchPojoRequest(recUpdateRequest, deleteRingEntry, this, new UpdateEntityRequestData(null, ringEntryId, ControllerRequestData.RequestType.DELETE_RING_ENTRY));
    }

    /*
    Send request to add contacts from other rings to a ring
     */
    public void sendAddContactsFromOtherRingsRequest(String ringId, ContactsFromRings contactsToAdd, IOnDataObjectReady listener, ObjectsCache objectsCache, User user) {
        _objectsCache = objectsCache;
        if (listener != null) {
            List<IOnDataObjectReady> recControllerCallback = new ArrayList<>();
            recControllerCallback.add(listener);
            this._callbacks = recControllerCallback;
        }
        if (user == null) {
            notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
            return;
        }
        if (contactsToAdd == null) {
            listener.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
        } else {
            AddContactsFromOtherRings addContactsFromOtherRings = new AddContactsFromOtherRings();
            // ringId must parse as a decimal int, or Integer.parseInt throws NumberFormatException
            // before anything is queued. Its string form is kept in the request data, and
            // dataReady adds each returned entry to that ring.
            addContactsFromOtherRings.ringid = Integer.parseInt(ringId);
            addContactsFromOtherRings.fromrings = contactsToAdd.getAll();
            // The same payload object is passed both to the request constructor and as the pojo
            // that is sent.
            AddContactsFromOtherRingsRequest request = new AddContactsFromOtherRingsRequest(user.devID, user.uid, user.devToken, addContactsFromOtherRings);
            RequestsQueue.sendAsynchPojoRequest(request, addContactsFromOtherRings, this, new UpdateEntityRequestData(ringId, null, ControllerRequestData.RequestType.ADD_CONTACTS_FROM_OTHER_RINGS));
        }
    }
     /*
    Send request to add ringEntries to ring
     */
    public void sendAddRingEntryRequest(String ringId, RingEntry[] ringEntriesToAdd, IOnDataObjectReady listener, ObjectsCache objectsCache, User user) {
        _objectsCache = objectsCache;
        if (listener != null) {
            List<IOnDataObjectReady> recControllerCallback = new ArrayList<>();
            recControllerCallback.add(listener);
            this._callbacks = recControllerCallback;
        }
        if (user == null) {
            notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
            return;
        }

        if (ringEntriesToAdd == null) {
            listener.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
        } else {
            // Creates one AddRingEntry per input entry, in input order, each holding one AddRec
            // per contact from getAddRec. An entry with null contacts gets a null operation array.
            // A contact with neither a role nor properties leaves a null slot, because getAddRec
            // returns null for it.
            RingEntryOperation[] ringEntriesOperations = new RingEntryOperation[ringEntriesToAdd.length];
            int ringEntryIdx = 0;

            RecOperation[] recOperations;
            AddRec addRec;
            AddRingEntry addRingEntry;
            for (RingEntry ringEntryToAdd : ringEntriesToAdd) {
                // Get the contacts of the ring entry
                recOperations = null;
                if (ringEntryToAdd.contacts != null) {
                    int numOfContact = ringEntryToAdd.contacts.length;
                    recOperations = new RecOperation[numOfContact];
                    for (int i = 0; i < numOfContact; i++) {
                        addRec = getAddRec(ringEntryToAdd.contacts[i]);
                        recOperations[i] = addRec;
                    }
                }
                // Create an Add ring entry Object
                addRingEntry = new AddRingEntry(recOperations);
                ringEntriesOperations[ringEntryIdx++] = addRingEntry;
            }

            // Create the ring Entry object
            UpdateRing updateRing = new UpdateRing(ringId, ringEntriesOperations);
            EntitiesUpdateRequest recUpdateRequest = new EntitiesUpdateRequest(user.devID, user.uid, user.devToken);
            // The ring id goes in the request data so that dataReady can file the returned entries
            // under that ring and look up its sharing setting.
            RequestsQueue.sendAsynchPojoRequest(recUpdateRequest, updateRing, this, new UpdateEntityRequestData(ringId, null, ControllerRequestData.RequestType.ADD_RING_ENTRY));
        }

    }

    /*
    Send request to update ringEntry with records to add, delete and update
     */
    public void sendUpdateRingEntryRequest(String ringEntryId,
                                           RingEntryContact[] recsToAdd,
                                           String[] recsToDelete,
                                           RingEntryContact[] oldRecsToUpdate,
                                           RingEntryContact[] updatedRecs,
                                           boolean hasOldRecsUnchanged,
                                           IOnDataObjectReady listener,
                                           ObjectsCache objectsCache,
                                           User user) {

        // If all records of the entry should be deleted, delete the entry instead
        if (recsToDelete != null && recsToDelete.length > 0 && recsToAdd == null && oldRecsToUpdate == null && updatedRecs == null && !hasOldRecsUnchanged) {
            // When the call only deletes, with no additions, no updates and no unchanged records
            // left, the entry would end up empty, so the whole entry is deleted instead.
            // sendDeleteRingEntryRequest does its own setup, which is why this check runs before
            // the fields are set. An empty recsToDelete array does not take this path.
            sendDeleteRingEntryRequest(ringEntryId, listener, objectsCache, user);
            return;
        }

        _objectsCache = objectsCache;
        if (listener != null) {
            List<IOnDataObjectReady> recControllerCallback = new ArrayList<>();
            recControllerCallback.add(listener);
            this._callbacks = recControllerCallback;
        }
        if (user == null) {
            notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
            return;
        }

        // Collect all the record operations
        ArrayList<RecOperation> allRecsOperations = new ArrayList<>();
        AddRec addRec;
        DeleteRec deleteRec;
        UpdateRec updateRec;

        // Check which records should be added
        if (recsToAdd != null) {
            // Operations are collected as adds first, then deletes, then updates. A null result
            // from a helper is dropped rather than sent: a contact with no role and no properties,
            // a null id, or an unchanged pair.
            for (RingEntryContact recToAdd : recsToAdd) {
                addRec = getAddRec(recToAdd);
                if (addRec != null) {
                    allRecsOperations.add(addRec);
                }
            }
        }

        // Check which records should be deleted
        if (recsToDelete != null) {
            for (String recToDelete : recsToDelete) {
                deleteRec = getDeleteRec(recToDelete);
                if (deleteRec != null) {
                    allRecsOperations.add(deleteRec);
                }
            }

        }

        // Check which records should be updated
        if (oldRecsToUpdate != null && updatedRecs != null && updatedRecs.length == oldRecsToUpdate.length) {
            // Old and updated records are paired by index, so oldRecsToUpdate[i] must describe the
            // same record as updatedRecs[i]. If either array is null, or their lengths differ, no
            // updates are sent at all.
            RingEntryContact oldRec;
            RingEntryContact updatedRec;
            for (int i = 0; i < oldRecsToUpdate.length; i++) {
                oldRec = oldRecsToUpdate[i];
                updatedRec = updatedRecs[i];

                // Check which properties were modified (Added/Updated/Deleted)
                updateRec = getUpdateRec(oldRec, updatedRec);
                if (updateRec != null) {
                    allRecsOperations.add(updateRec);
                }
            }
        }

        // When no input produced an operation, the listener is told GOT_NULL_OBJECT_CODE and no
        // request is queued. For example, recsToAdd holding only a contact with no role and no
        // properties, with every other array null, ends here.
        if (allRecsOperations.size() == 0) {
            listener.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
        } else {
            RecOperation[] recOperations = new RecOperation[allRecsOperations.size()];
            allRecsOperations.toArray(recOperations);

            // Create Update ring entry object
            UpdateRingEntry updateRingEntry = new UpdateRingEntry(ringEntryId, recOperations);
            EntitiesUpdateRequest recUpdateRequest = new EntitiesUpdateRequest(user.devID, user.uid, user.devToken);
            // Sent as UPDATE_RING_ENTRY, so dataReady merges the returned modent into the cache
            // just as it does for a single record change.
            RequestsQueue.sendAsynchPojoRequest(recUpdateRequest, updateRingEntry, this, new UpdateEntityRequestData(ControllerRequestData.RequestType.UPDATE_RING_ENTRY));
        }
    }

    /**
     * Returns null for a null id so the caller can skip it. String.valueOf of a String gives back
     * the same characters, so the id is sent as given.
     */
    private DeleteRec getDeleteRec(String recToDeleteId) {
        DeleteRec deleteRec = null;
        if (recToDeleteId != null) {
            // Create a delete Rec Object
            deleteRec = new DeleteRec(String.valueOf(recToDeleteId));
        }
        return deleteRec;
    }

    /*
    Return AddRec object
     */
    private AddRec getAddRec(RingEntryContact recToAdd) {
        // Returns null when the contact is null or has neither a role nor a property array, so
        // callers can leave it out. With properties, one AddProperty per property comes first and
        // the role, if set, is appended last in lower case. Role "Owner" with two properties gives
        // [add, add, role "owner"]; a role alone gives [role]; properties alone give only the
        // adds.
        AddRec rec = null;
        if (recToAdd != null && (recToAdd.roleInRing != null || recToAdd.properties != null)) {
            if (recToAdd.properties == null) {
                String roleInRing = recToAdd.roleInRing;
                if (roleInRing != null) {
                    roleInRing = roleInRing.toLowerCase();
                }
                RoleOperation roleOperation = new RoleOperation(roleInRing);
                RoleOrPropertyOperation[] roleOrPropertyOperations = new RoleOrPropertyOperation[]{roleOperation};
                // Create an Add Rec object
                rec = new AddRec(roleOrPropertyOperations);
            } else {
                int numberOfProperties = recToAdd.properties.length;
                AddProperty[] addProperties = new AddProperty[numberOfProperties];
                Property property;
                PropertyChange propertyChange;
                AddProperty addProperty;
                RoleOrPropertyOperation[] roleOrPropertyOperations;

                // Convert all properties to AddProperty objects
                for (int i = 0; i < numberOfProperties; i++) {
                    property = recToAdd.properties[i];
                    propertyChange = new PropertyChange(Integer.valueOf(property.type), property.value);
                    addProperty = new AddProperty(propertyChange);
                    addProperties[i] = addProperty;
                }

                if (recToAdd.roleInRing == null) {
                    roleOrPropertyOperations = new RoleOrPropertyOperation[numberOfProperties];
                    for (int i = 0; i < numberOfProperties; i++) {
                        roleOrPropertyOperations[i] = addProperties[i];
                    }
                } else {
                    roleOrPropertyOperations = new RoleOrPropertyOperation[numberOfProperties + 1];
                    int i;
                    String roleInRing = recToAdd.roleInRing;
                    if (roleInRing != null) {
                        roleInRing = roleInRing.toLowerCase();
                    }
                    RoleOperation roleOperation = new RoleOperation(roleInRing);

                    // After this loop i equals numberOfProperties, the index of the last slot,
                    // which the role then fills.
                    for (i = 0; i < numberOfProperties; i++) {
                        roleOrPropertyOperations[i] = addProperties[i];
                    }
                    // Add role operation
                    roleOrPropertyOperations[i] = roleOperation;

                }
                // Create an Add Rec object
                rec = new AddRec(roleOrPropertyOperations);

            }
        }
        return rec;
    }

    /*
    Return UpdateRec object
     */
    private UpdateRec getUpdateRec(RingEntryContact oldRec, RingEntryContact updatedRec) {

        // Returns null when either record is null or when the diff finds no change, which lets
        // sendUpdateRingEntryRequest skip unchanged pairs.
        UpdateRec rec = null;
        if (oldRec != null && updatedRec != null) {
            Property[] oldProperties = oldRec.properties;
            Property[] updatedProperties = updatedRec.properties;
            ArrayList<AddProperty> propertiesToAdd = new ArrayList<>();
            ArrayList<UpdateProperty> propertiesToUpdate = new ArrayList<>();
            ArrayList<DeleteProperty> propertiesToDelete = new ArrayList<>();
            if (updatedProperties != null) {
                for (Property updatedProperty : updatedProperties) {
                    if (oldProperties != null) {
                        boolean toAddProperty = true;

                        // Check which properties were modified
                        for (Property oldProperty : oldProperties) {
                            if (oldProperty.id == updatedProperty.id) {
                                toAddProperty = false;
                                // Unlike sendUpdateRecRequest, a change of type alone also counts
                                // as an update. For example, old id 5 with type 1 and value "x"
                                // against new id 5 with type 2 and value "x" gives an
                                // UpdateProperty for "5" with type 2 and value "x".
                                if (!oldProperty.value.equals(updatedProperty.value) || !oldProperty.type.equals(updatedProperty.type)) {
                                    PropertyChange propertyChange = new PropertyChange(Integer.valueOf(updatedProperty.type), updatedProperty.value);
                                    UpdateProperty updateProperty = new UpdateProperty(String.valueOf(updatedProperty.id), propertyChange);
                                    propertiesToUpdate.add(updateProperty);
                                    break;
                                }
                            }
                        }

                        // A property without a matching old property is new
                        if (toAddProperty) {
                            PropertyChange propertyChange = new PropertyChange(Integer.valueOf(updatedProperty.type), updatedProperty.value);
                            AddProperty addProperty = new AddProperty(propertyChange);
                            propertiesToAdd.add(addProperty);
                        }
                    } else {
                        // Add all the new properties
                        PropertyChange propertyChange = new PropertyChange(Integer.valueOf(updatedProperty.type), updatedProperty.value);
                        AddProperty addProperty = new AddProperty(propertyChange);
                        propertiesToAdd.add(addProperty);
                    }

                }
            }

            // Old ids that are missing from the updated array become DeleteProperty operations,
            // which carry only the id.
            if (oldProperties != null) {
                // Check which properties were deleted
                for (Property oldProperty : oldProperties) {
                    if (updatedProperties != null) {
                        boolean propertyDeleted = true;
                        for (Property updatedProperty : updatedProperties) {
                            if (oldProperty.id == updatedProperty.id) {
                                propertyDeleted = false;
                                break;
                            }
                        }
                        if (propertyDeleted) {
                            DeleteProperty deleteProperty = new DeleteProperty(String.valueOf(oldProperty.id));
                            propertiesToDelete.add(deleteProperty);
                        }
                    } else {
                        // Delete all old properties
                        DeleteProperty deleteProperty = new DeleteProperty(String.valueOf(oldProperty.id));
                        propertiesToDelete.add(deleteProperty);
                    }


                }
            }

            // Uses the same order as sendUpdateRecRequest: adds, deletes, updates, then the role.
            ArrayList<RoleOrPropertyOperation> roleOrPropertyOperationsArrayList = new ArrayList<>();

            // Check for properties that should be added
            if (propertiesToAdd != null) {
                roleOrPropertyOperationsArrayList.addAll(propertiesToAdd);
            }

            // Check for properties that should be deleted
            if (propertiesToDelete != null) {
                roleOrPropertyOperationsArrayList.addAll(propertiesToDelete);
            }

            // Check for properties that should be updated
            if (propertiesToUpdate != null) {
                roleOrPropertyOperationsArrayList.addAll(propertiesToUpdate);
            }

            // Check if the role of the record was changed
            if (updatedRec.roleInRing != null && !updatedRec.roleInRing.equals(oldRec.roleInRing)) {
                // Here the role is sent whenever the updated role is set and differs from the old
                // one, including when the old role is null. A role removed in the update, where
                // the updated role is null, is not sent.
                String roleInRing = updatedRec.roleInRing;
                if (roleInRing != null) {
                    roleInRing = roleInRing.toLowerCase();
                }
                RoleOperation roleOperation = new RoleOperation(roleInRing);
                roleOrPropertyOperationsArrayList.add(roleOperation);
            }

            // If no changes exist there is nothing to update
            if (roleOrPropertyOperationsArrayList.size() == 0)
                return null;
            RoleOrPropertyOperation[] roleOrPropertyOperations = new RoleOrPropertyOperation[roleOrPropertyOperationsArrayList.size()];
            roleOrPropertyOperationsArrayList.toArray(roleOrPropertyOperations);
            // The UpdateRec is keyed by the updated record's id; the old record's id is not
            // compared with it.
            rec = new UpdateRec(String.valueOf(updatedRec.id), roleOrPropertyOperations);

        }
        return rec;
    }

    /**
     * Reads one contact from the offline store and hands it to the listener synchronously, with no
     * network request and no use of the cache. A null id or a null store returns without notifying
     * the listener. The id must parse as a decimal integer, otherwise Integer.valueOf throws
     * NumberFormatException.
     */
    public void getRingEntryContact(String ringEntryContactId, IOnDataObjectReady listener, OfflineDataManager offlineDataManager) {
        if (ringEntryContactId == null || offlineDataManager == null) {
            return;
        }
        RingEntryContact ringEntryContact = offlineDataManager.getRingEntryContact(Integer.valueOf(ringEntryContactId));
        if (listener != null) {
            listener.onDataObjectReady(ringEntryContact);
        }
    }

    /**
     * Request tag that travels through RequestsQueue back to dataReady. Besides the type, it holds
     * the ring id for the add requests and the entry id for entry deletion. The fields are
     * private, but the enclosing class can read them because this class is nested.
     */
    public static class UpdateEntityRequestData extends ControllerRequestData {

        private String _ringId;
        private String _ringEntryId;

        /**
         * Leaves both ids null. Record requests and entry updates use it because their cache work
         * comes from the response alone.
         */
        public UpdateEntityRequestData(RequestType requestType) {
            super(requestType);
        }

        /**
         * Callers in this class pass one id and null for the other.
         */
        public UpdateEntityRequestData(String ringId, String ringEntryId, RequestType requestType) {
            super(requestType);
            _ringId =  ringId;
            _ringEntryId = ringEntryId;
        }
    }
}
