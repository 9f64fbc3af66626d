/*
 * Serves ring data that is already in the local object cache to callers, and refreshes one ring's
 * info from the server. The read methods use the inherited _objectsCache and hand their results
 * back either as a return value or through a listener, which is called synchronously on the
 * calling thread. sendGetRingInfoRequest makes a request whose reply comes back as a return value,
 * and passes any non-null reply to the RingsManager singleton. The private helpers flatten a
 * RingInfo into its contacts and properties, and build maps from Category to lower-cased value to
 * contact ids. Most read methods need the cache to be set first, through a constructor or
 * setObjectsCache.
 */
package com.welnonex.logic.controllers;

import android.annotation.SuppressLint;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.requests.GetRingInfoRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.ring.Ring;
import com.welnonex.ring.RingsManager;
import com.welnonex.service.Category;
import com.welnonex.service.callbacks.ICategoryListener;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingsInfoController extends SynchController {

    private static final int RING_META_DATA_STATUS_DELETED = 1;
    /**
     * Key of the bucket that addValidCategoriesToCategoryMap fills with contact ids for categories
     * it does not find in a contact's property type list.
     */
    public static final String CATEGORY_VALUE_OTHER_STRING = "";
    /**
     * Defaults to true; only the two-argument constructor can change it.
     */
    private boolean _updateLORLastUpdate = true;
    /**
     * Ring metadata list supplied through the four-argument constructor or setRings.
     */
    private List<RingMetadata> _ringsId;


    /**
     * Sets only the inherited cache field, so _callbacks and _ringsId stay unset.
     */
    public RingsInfoController(ObjectsCache objectsCache) {
        _objectsCache = objectsCache;
    }

    public RingsInfoController(ObjectsCache objectsCache, boolean updateLORLastUpdate) {
        _objectsCache = objectsCache;
        _updateLORLastUpdate = updateLORLastUpdate;
    }


    /**
     * Leaves the cache unset, so setObjectsCache must be called before the read methods are used.
     */
    public RingsInfoController() {

    }

    public RingsInfoController(List<RingMetadata> ringsId,
                               List<IOnDataObjectReady> onRingInfoCallbacks,
                               ObjectsCache objectsCache) {

        // Stores the list reference the caller passed in.
        _callbacks = onRingInfoCallbacks;
        _ringsId = ringsId;
        _objectsCache = objectsCache;
    }


    /**
     * Refreshes the given ring, but only when the ring's info says a refresh is needed; otherwise
     * it does nothing. The device id, uid and token go into the request.
     */
    public void sendGetRingInfoRequest(Ring ring,String deviceId, String uid, String token) {

        if (ring.ringInfo().shouldGetRingInfo()) {
            // The ring's local last-update timestamp is sent in the request, and the log pairs it
            // with the timestamp of the reply.
            long lastUpdate = ring.getLastUpdateLocal();
            RingInfo ringRecieved = null;
            GetRingInfoRequest ringInfoRequest = new GetRingInfoRequest(ring.getId(), lastUpdate, deviceId, uid, token);
            Logger.log(Logger.LogLevel.DEBUG, "RingsInfoController: asking for Ring " + ring.getId() + " with TS:" + lastUpdate);
            // The result comes back directly from the queue, so this call waits for it; a null
            // result means there was no usable reply.
            ringRecieved = RequestsQueue.getRingInfoReqeust(ringInfoRequest);
            // With no reply the ring is left as it was, and the only trace is a debug log line.
            if (ringRecieved == null)
                Logger.log(Logger.LogLevel.DEBUG, "LorProblem: RingsInfoController: ringRecieved: null");
            else {
                // A non-null reply is applied through the RingsManager singleton, not through this
                // controller's cache.
                RingsManager.getInstance().updateRingInfoFromServer(ringRecieved);
                Logger.log(Logger.LogLevel.DEBUG, "RingsInfoController: received Ring " + ring.getId() + " with TS:" + ringRecieved.lastupdate);
            }
        }

    }

    protected void setCallbacksListeners(List<IOnDataObjectReady> onRingInfoCallbacks) {
        _callbacks = onRingInfoCallbacks;
    }

    public void setRings(List<RingMetadata> ringsId) {
        _ringsId = ringsId;
    }

    protected void setObjectsCache(ObjectsCache objectsCache) {
        _objectsCache = objectsCache;
    }



    /**
     * A null ringId skips both the cache lookup and the listener, so the caller gets no callback
     * at all in that case.
     */
    public void getRing(String ringId, IOnDataObjectReady getRingListener) {
        if (ringId != null) {
            // The cache result is cast to RingInfo and passed on as it is; it can be null.
            RingInfo ringObject = (RingInfo) _objectsCache.getRingInfo(ringId);
            if (getRingListener != null)
                getRingListener.onDataObjectReady(ringObject);
        }
    }

    /**
     * Same pattern as getRing, but reads the ring's group message properties from the cache; a
     * null ringId means no callback.
     */
    public void getRingGroupMessageProperties(String ringId, IOnDataObjectReady getGroupMessagePropertiesListener) {
        if (ringId != null) {
            RingInfo ringInfo = (RingInfo) _objectsCache.getRingInfoGroupMessageProperties(ringId);
            if (getGroupMessagePropertiesListener != null)
                getGroupMessagePropertiesListener.onDataObjectReady(ringInfo);
        }
    }

    /**
     * Unlike getRing there is no guard on the id, so the listener is always called when it is
     * non-null.
     */
    public void getRingEntry(int ringEntryId, IOnDataObjectReady getRingEntryListener) {
        RingEntry entry = _objectsCache.getRingEntry(ringEntryId);
        if (getRingEntryListener != null)
            getRingEntryListener.onDataObjectReady(entry);
    }

    /**
     * Synchronous form of the method above; it returns the cache value directly.
     */
    public RingEntry getRingEntry(int ringEntryId) {
        return _objectsCache.getRingEntry(ringEntryId);
    }


    /**
     * extract the metadata we have for a ring from the cache and invoke the caller callback.
     *
     * @param categoryListener : The caller listener
     */
    public void getRingCategoriesList(int ringId, ICategoryListener categoryListener) {
        List<Category> validCategoriesToGroupBy;
        // With no cache set, the listener is never called.
        if (_objectsCache != null) {
            validCategoriesToGroupBy = new ArrayList<Category>();
            List<RingEntryContact> ringEntryContacts = new ArrayList<RingEntryContact>();
            List<Integer> validCategoriesToGroupByIntegers = _objectsCache.getValidCategoriesForRing(ringId);
            // A null or empty identifier list from the cache still produces a callback, with an
            // empty list.
            if (validCategoriesToGroupByIntegers != null && validCategoriesToGroupByIntegers.size() > 0) {
                for (Integer categoryToGroupBy : validCategoriesToGroupByIntegers) {
                    // Identifiers that do not map to a Category are dropped. For example, cache
                    // identifiers {a, b}, where only a maps to a category, produce a one-item
                    // list.
                    Category category = Category.getCategoryFromIdentifier(categoryToGroupBy);
                    if (category != null) {
                        validCategoriesToGroupBy.add(category);
                    }
                }
            }

            // Categories keep the order of the identifiers the cache returned.
            if (categoryListener != null)
                categoryListener.onReceivedCategoriesList(validCategoriesToGroupBy);
        }
    }


    /**
     * Extract the metadata we have for a ring from the cache and invoke the caller callback.
     *
     * @param categoryListener : The caller listener
     */

    public void getCategoriesMapForRing(int ringId, ICategoryListener categoryListener) {

        Map<Category, Map<String, List<String>>> categoriesMapNew = null;
        categoriesMapNew = new HashMap<Category, Map<String, List<String>>>();
        // The listener gets whatever map the cache returns for this ring.
        categoriesMapNew = _objectsCache.getCategoryToRecsMap(ringId);
        if (categoryListener != null)
            categoryListener.onReceivedCategories(categoriesMapNew);
    }


    /**
     * Returns true as soon as one role has been seen twice and at least two distinct roles exist;
     * roles are compared in lower case. For example, Parent, parent, Child: the second contact
     * sets the duplicate flag, but only one role is known yet; the third makes two roles, so the
     * result is true. A null or empty list returns false.
     */
    private boolean checkIsRoleACategory(List<RingEntryContact> ringEntryContacts) {//when there are 2 contacts with same role we want to know it.
        Boolean foundMoreThanOneRECForRole = false;
        List<String> rolesInRing = null;
        if (ringEntryContacts == null || ringEntryContacts.size() == 0) return false;
        rolesInRing = new ArrayList<String>();
        for (RingEntryContact ringEntryContact : ringEntryContacts) {
            if (ringEntryContact != null) {
                if (!rolesInRing.contains(ringEntryContact.roleInRing.toLowerCase())) {
                    rolesInRing.add(ringEntryContact.roleInRing.toLowerCase());
                } else {
                    if (rolesInRing.contains(ringEntryContact.roleInRing.toLowerCase())) {
                        // The flag stays set for the rest of the loop, so a later new role can
                        // trigger the true result.
                        foundMoreThanOneRECForRole = true;
                    }
                }
                if (foundMoreThanOneRECForRole) {
                    if (rolesInRing.size() > 1) return true;
                }
            }
        }
        return false;
    }

    /**
     * Groups contact ids by lower-cased role and stores the result under Category.Role, replacing
     * any Role entry already in the map. For example, contacts 5 Parent and 7 parent give {parent:
     * [5, 7]}. A null or empty list leaves the map untouched.
     */
    private void addRoleToCategoryMap(List<RingEntryContact> ringEntryContacts, Map<Category, Map<String, List<String>>> categoryToRecsMap) {
        if (ringEntryContacts == null || ringEntryContacts.size() == 0)
            return;
        Map<String, List<String>> roleValuesToRECIdMap = new HashMap<String, List<String>>();
        for (RingEntryContact ringEntryContact : ringEntryContacts) {
            if (ringEntryContact != null) {
                List<String> idsForValue = roleValuesToRECIdMap.get(ringEntryContact.roleInRing.toLowerCase());
                if (idsForValue == null) {
                    idsForValue = new ArrayList<String>();
                }
                if (!idsForValue.contains(ringEntryContact.id)) {
                    idsForValue.add(String.valueOf(ringEntryContact.id));
                    // The list is put back into the map only when an id was added, which also
                    // registers newly created lists.
                    roleValuesToRECIdMap.put(ringEntryContact.roleInRing.toLowerCase(), idsForValue);
                }

            }
        }
        categoryToRecsMap.put(Category.Role, roleValuesToRECIdMap);

    }


    @SuppressLint("UseSparseArrays")
    private List<Category> getAllValidCategoriesToGroupBy(List<Property> propertys) {
        List<Category> validCategoriesFoundToGroupBy = null;
        if (propertys == null || propertys.size() == 0) return validCategoriesFoundToGroupBy;
        // Distinct lower-cased values seen so far, keyed by numeric type.
        Map<Integer, List<String>> valuesForCategories = new HashMap<Integer, List<String>>();
        validCategoriesFoundToGroupBy = new ArrayList<Category>();
        // Marks the types for which a value has been seen more than once.
        Map<Integer, Boolean> foundMoreThanOneValueForCategoryMap = new HashMap<Integer, Boolean>();
        for (Property property : propertys) {
            if (property != null) {
                if (Category.getCategoryFromIdentifier(Integer.valueOf(property.type.toLowerCase())) != null) {//The group by is supported
                    // Once a category is accepted, later properties of that type are ignored.
                    if (!validCategoriesFoundToGroupBy.contains(Category.getCategoryFromIdentifier(Integer.valueOf(property.type.toLowerCase())))) {
                        List<String> valuesForCategory = valuesForCategories.get(Integer.valueOf(property.type.toLowerCase()));
                        if (valuesForCategory == null) {
                            valuesForCategory = new ArrayList<String>();
                        }
                        if (!valuesForCategory.contains(property.value.toLowerCase())) {
                            valuesForCategory.add(property.value.toLowerCase());
                            valuesForCategories.put(Integer.valueOf(property.type.toLowerCase()), valuesForCategory);
                        } else {
                            if (valuesForCategory.contains(property.value.toLowerCase())) {
                                foundMoreThanOneValueForCategoryMap.put(Integer.valueOf(property.type.toLowerCase()), true);
                            }
                        }
                        // A category is accepted only when it has both a repeated value and at
                        // least two distinct values. For example, values x, y, x for one type: the
                        // third property sets the flag while two distinct values exist, so the
                        // category is added.
                        if (foundMoreThanOneValueForCategoryMap.get(Integer.valueOf(property.type.toLowerCase())) != null
                                && foundMoreThanOneValueForCategoryMap.get(Integer.valueOf(property.type.toLowerCase()))) {
                            if (valuesForCategory.size() > 1) {
                                Category category = Category.getCategoryFromIdentifier(Integer.valueOf(property.type.toLowerCase()));
                                if (category != null)
                                    validCategoriesFoundToGroupBy.add(category);
                            }
                        }

                    }
                }

            }
        }
        return validCategoriesFoundToGroupBy;
    }


    /**
     * Adds every contact's id to categoryToRecsMap, keyed by category and then by lower-cased
     * property value. It reuses the inner maps and lists already present, so the map can be built
     * up over several calls. A null or empty contact list leaves the map unchanged.
     */
    private void addValidCategoriesToCategoryMap(List<RingEntryContact> ringEntryContacts, Map<Category, Map<String, List<String>>> categoryToRecsMap) {
        if (ringEntryContacts == null || ringEntryContacts.size() == 0) return;
        for (RingEntryContact ringEntryContact : ringEntryContacts) {
            if (ringEntryContact != null) {
                Property[] propertyList = ringEntryContact.properties;
                if (propertyList != null && propertyList.length > 0) {
                    // Numeric types of this contact's properties, checked in the second loop.
                    List<Integer> recPropertyTypesList = new ArrayList<Integer>();

                    for (Property property : propertyList) {
                        recPropertyTypesList.add(Integer.valueOf(property.type.toLowerCase()));
                        if (property != null) {
                            if (Category.getCategoryFromIdentifier(Integer.valueOf(property.type.toLowerCase())) != null) {
                                Map<String, List<String>> valueToRecIdsMap = categoryToRecsMap.get(Category.getCategoryFromIdentifier(Integer.valueOf(property.type.toLowerCase())));
                                if (valueToRecIdsMap == null) {
                                    valueToRecIdsMap = new HashMap<String, List<String>>();
                                }
                                List<String> idsListForValue;
                                if (!valueToRecIdsMap.containsKey(property.value.toLowerCase())) {
                                    idsListForValue = new ArrayList<String>();
                                } else {
                                    idsListForValue = valueToRecIdsMap.get(property.value.toLowerCase());
                                }
                                // Ids are appended with no duplicate check, so a contact with two
                                // properties of the same category and value is listed twice under
                                // that value.
                                idsListForValue.add(String.valueOf(ringEntryContact.id));
                                valueToRecIdsMap.put(property.value.toLowerCase(), idsListForValue);
                                // Putting the inner map back makes sure a newly created map
                                // becomes part of the outer map.
                                categoryToRecsMap.put(Category.getCategoryFromIdentifier(Integer.valueOf(property.type.toLowerCase())), valueToRecIdsMap);
                            }
                        }
                    }
                    // For each Category not found in the collected type list, the contact id is
                    // also added under the CATEGORY_VALUE_OTHER_STRING key of that category.
                    for (Category category : Category.values()) {
                        if (!recPropertyTypesList.contains(category)) {
                            Map<String, List<String>> valueToRecIdsMap = categoryToRecsMap.get(category);
                            if (valueToRecIdsMap == null) {
                                valueToRecIdsMap = new HashMap<String, List<String>>();
                            }
                            List<String> idsListForValue;
                            if (!valueToRecIdsMap.containsKey(CATEGORY_VALUE_OTHER_STRING)) {
                                idsListForValue = new ArrayList<String>();
                            } else {
                                idsListForValue = valueToRecIdsMap.get(CATEGORY_VALUE_OTHER_STRING);
                            }
                            idsListForValue.add(String.valueOf(ringEntryContact.id));
                            valueToRecIdsMap.put(CATEGORY_VALUE_OTHER_STRING, idsListForValue);
                            categoryToRecsMap.put(category, valueToRecIdsMap);

                        }
                    }
                }
            }
        }

    }

    /**
     * Flattens all non-null contacts of all entries into one list. It returns null for a null ring
     * or one with no entries, and an empty list when the entries hold no contacts.
     */
    private List<RingEntryContact> getAllRingEntryContact(RingInfo ring) {
        if (ring == null) return null;
        List<RingEntryContact> ringEntryContactList = new ArrayList<RingEntryContact>();
        RingEntry[] ringEntries = ring.ringentries;
        if (ringEntries == null || ringEntries.length == 0) return null;
        for (RingEntry ringEntry : ringEntries) {
            RingEntryContact[] ringEntryContacts = ringEntry.contacts;
            if (ringEntryContacts != null && ringEntryContacts.length > 0) {
                for (RingEntryContact ringEntryContact : ringEntryContacts) {
                    if (ringEntryContact != null) {
                        ringEntryContactList.add(ringEntryContact);
                    }
                }
            }
        }
        return ringEntryContactList;
    }


    /**
     * Flattens the properties of every contact into one list, in order, with no null filtering. It
     * returns null for a null or empty contact list.
     */
    private List<Property> getAllRingProperties(List<RingEntryContact> ringEntryConactList) {
        if (ringEntryConactList == null || ringEntryConactList.size() == 0) return null;
        List<Property> propertiesList = new ArrayList<Property>();
        for (RingEntryContact ringEntryContact : ringEntryConactList) {
            Property[] properties = ringEntryContact.properties;
            if (properties != null && properties.length >= 0) {
                for (Property property : properties) {
                    propertiesList.add(property);
                }
            }
        }
        return propertiesList;
    }


}
