/*
 * Persists rings, their entries, each entry's contacts and each contact's typed properties in a
 * local SQLite database, and rebuilds those object graphs for loading, caller lookup and search.
 * open() gets the writable database and hands the same handle to a CategoriesDataManager; until
 * then, and after close(), most methods return null, false, 0 or -1 instead of querying. Writes
 * cascade down Ring_entry, Ring_entry_contact and Properties while keeping the categories index
 * and the PhoneNorm table of normalized numbers in step, and updateAllChangesInRingEntry applies a
 * batch of writes in one transaction that rolls back on the first failure. Reads fetch a parent
 * row by id, then its children with bulk IN queries, and several cursor helpers depend on the
 * column order of the query arrays below.
 */
package com.welnonex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.pojos.CallerIDdata;
import com.welnonex.communication.pojos.LOR;
import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.PropertyTypes;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingIdentification;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.getuserdetails.UserEmail;
import com.welnonex.communication.pojos.recents.RecentContact;
import com.welnonex.communication.pojos.recents.RecentContact.ContactRecent;
import com.welnonex.communication.pojos.recents.RecentContactAggrigated;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.service.Category;
import com.welnonex.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * One instance owns one helper and at most one open database handle at a time. The handle is
 * shared with the CategoriesDataManager, so category writes run on the same database object and
 * fall inside any transaction begun here on the same thread.
 */
public class OfflineDataManager {
    
    /**
     * -1 is the value SQLiteDatabase.insert returns when a row can't be inserted.
     * executeInsertRingEntryQuery also returns it for a closed database or a thrown insert. The
     * update-based methods compare against it too, but update returns a count of changed rows, so
     * for them zero changed rows still counts as success.
     */
    public static final Long ERROR_INSERT = new Long(-1);
    
    //Column names
    public static final String COLUMN_RECENTS_CONTACT = "contact";
    /**
     * Public names of Recent table columns; createRecentContactFromCursor reads contact, type,
     * time, ring_title and title by these names, while the id column is not part of
     * _recentColumns.
     */
    public static final String COLUMN_RECENTS_TITLE = "title";
    public static final String COLUMN_RECENTS_RING_TITLE = "ring_title";
    public static final String COLUMN_RECENTS_TIME = "time";
    public static final String COLUMN_RECENTS_ID = "id";
    public static final String COLUMN_RECENTS_TYPE = "type";
    
    //Members
    private SQLiteDatabase _database;
    /**
     * Created once in the constructor and kept across open and close cycles; close() closes it but
     * keeps the reference, so a later open() can call getWritableDatabase on it again.
     */
    private MySQLiteHelper _dbHelper;
    
    /**
     * Order matters: createRingInfoFromCursor reads these columns by position 0 to 19, so
     * inserting, removing or reordering an entry shifts every later field. getLor and both
     * getRingInfo methods query the Ring table with this array, so a change here affects all
     * three.
     */
    private String[] _ringColumns =  {  "id",                
    "last_update",           
    "title",            
    "private_title",    
    "can_share",        
    "status",           
    "sharing_status",
    "generate_caller_id",
    "images_num",       
    "direction",        
    "info",             
    "share_url",        
    "ringify_note",     
    "used_by_num",      
    "was_shared_with_all",
    "share_permission",
    "edit_permission",
    "settings_permission",
    "ring_edit_permission",
    "ring_share_permission" };
    
    /**
     * createRingEntryFromCursor reads id, last_update and status at positions 0, 1 and 2, and
     * getRingEntryIdFromCursor takes position 0 as the id, so the first three names must keep this
     * order.
     */
    private String[] _ringEntryColumns = { "id", "last_update", "status", "ring_id" };
    
    /**
     * Position 0 must stay id, because getRingEntryContactIdFromCursor reads the contact id by
     * position; the other columns are read by name in createRingEntryContactWithTitleFromCursor.
     * The search column is fetched but not copied into the object.
     */
    private String[] _ringEntryContactColumns = { "id", 
    "last_update", 
    "relation",
    "role_in_ring",
    "ring_entry_id",
    "search",
    "title",
    "subtitle",
    "hasring",
    "hasringya",
    "user_id" };
    
    /**
     * Position 0 is read as the property id by getPropertyIdFromCursor; createPropertyFromCursor
     * reads by name and doesn't copy ring_entry_contact_id into the Property it builds.
     */
    private String[] _propertyColumns = { "id", 
    "type", 
    "value",
    "ring_entry_contact_id" };
    /**
     * Columns fetched by getRecentContactAggrigated; createRecentContactFromCursor reads each of
     * them by name, so their order here doesn't matter.
     */
    private String[] _recentColumns = { "contact",
                                        "type",
                                        "time",
                                        "ring_title",
                                        "title",
                                      
                                      };

    /**
     * The categories manager is created right away but gets no database here; open() supplies it,
     * so any category-backed call needs open() first.
     */
    public OfflineDataManager(Context context) {
        _dbHelper = new MySQLiteHelper(context);
        setCategoriesDataManager(new CategoriesDataManager());
    }

    /**
     * Until this runs, methods that check _database return their empty result (null, false, 0 or
     * -1). Passing the same handle to the categories manager lets its writes join the transactions
     * begun in this class.
     */
    public void open() throws SQLException {
        Logger.log(LogLevel.DEBUG, "DatabaseOpenBug: OfflineDataManager: open()");
        _database = _dbHelper.getWritableDatabase();
        getCategoriesDataManager().setDatabase(_database);
    }
    
    /**
     * Closes the helper and nulls both database references, so later calls return their empty
     * results instead of using a closed handle. A second call only repeats the helper close, since
     * the helper reference is kept.
     */
    public void close() { 
        Logger.log(LogLevel.DEBUG, "DatabaseOpenBug: OfflineDataManager: close()");
        if (_dbHelper != null) {
            _dbHelper.close();
        }
        
        _database = null;
        getCategoriesDataManager().setDatabase(null);
    }
    
    /**
     * Loads one ring entry with its contacts and only the properties whose type is in the fixed
     * list of four type codes in the query. It uses three queries: the entry row, all contact rows
     * for the entry, then one IN query for the properties of all those contacts together. Returns
     * null when the database is closed, the entry isn't stored, a contact id or row can't be read,
     * or the entry query throws.
     */
    private RingEntry getRingEntryBetterPerformancesGroupMessageProperties(int id) {
        RingEntry ringEntry = null;
        
        if (_database == null) return ringEntry;
        
        Cursor cursor = null;

        try {
            cursor = _database.query("Ring_entry", _ringEntryColumns,
                                      "id =  ? ",
                                      new String[] { Integer.toString(id) }, null, null, null);
            
            int numberOfRows = cursor.getCount();
            
            if (numberOfRows > 0) {
                cursor.moveToFirst();
                ringEntry = createRingEntryFromCursor(cursor);
                
                Cursor recsCursor = null;
                try {
                    recsCursor = _database.query("Ring_entry_contact", 
                                                 _ringEntryContactColumns,
                                                 "ring_entry_id =  ? ",
                                                 new String[] { Integer.toString(id) }, null, null, null);
                    
                    int numberOfRecs = recsCursor.getCount();
                    
                    if (numberOfRecs > 0) {
                        
                        // Each contact id gets an empty list up front, so the property loop can
                        // append without a null check; every property row belongs to a listed id
                        // because the IN clause selects only those ids.
                        HashMap<Integer,List<Property>> recIdToPropertiesListMap = new HashMap<Integer, List<Property>>();
                        HashMap<Integer,RingEntryContact> recIdToRecMap = new HashMap<Integer, RingEntryContact>();
                        List<Integer> recsIds = new ArrayList<Integer>();
                        
                        recsCursor.moveToFirst();
                        while (recsCursor.isAfterLast() == false) {
                            int ringEntryContactId = this.getRingEntryContactIdFromCursor(recsCursor);
                            // Returning here drops the whole entry; the enclosing finally blocks
                            // still close both open cursors.
                            if (ringEntryContactId == -1) return null;
                            
                            recsIds.add(ringEntryContactId);
                            recIdToPropertiesListMap.put(ringEntryContactId, new ArrayList<Property>());
                            
                            RingEntryContact ringEntryContact = createRingEntryContactWithTitleFromCursor(recsCursor);
                            if (ringEntryContact == null) return null;
                            
                            recIdToRecMap.put(ringEntryContactId, ringEntryContact);
                            recsCursor.moveToNext();
                        }
                        
                        // recsArray is filled before any property is attached, which still works
                        // because it holds the same RingEntryContact objects the loop below
                        // mutates. Its order follows HashMap iteration, not the order of the
                        // contact rows.
                        Collection<RingEntryContact> recs = recIdToRecMap.values();
                        RingEntryContact[] recsArray = new RingEntryContact[recs.size()];
                        recs.toArray(recsArray);
                        
                        String select = " SELECT Properties.id , Properties.type , Properties.value , Properties.ring_entry_contact_id";
                       
                        String from = " FROM Properties";
                        // Example: contacts 4 and 9 give WHERE ring_entry_contact_id IN (4,9) AND
                        // Properties.type IN (...). The ids are integers read from the database
                        // and are concatenated into the SQL text rather than bound as arguments.
                        String where = " WHERE ring_entry_contact_id IN " + RecsStatementsUtils.getInStatementFromList(recsIds) +
                                       " AND Properties.type IN (21013 , 31020 , 31520 , 32020)";
                        String query = select + from + where;
                                                  
                        Cursor propertiesCursor = null;
                        try {
                            propertiesCursor = _database.rawQuery(query, null);       
                            int numberOfProperties = propertiesCursor.getCount();
                            
                            if (numberOfProperties > 0) {
                                
                                propertiesCursor.moveToFirst();
                                
                                while (propertiesCursor.isAfterLast() == false) {
                                    Property property = this.createPropertyFromCursor(propertiesCursor);
                                    int belongingRecId = propertiesCursor.getInt(propertiesCursor.getColumnIndex("ring_entry_contact_id"));
                                    List<Property> existingPropertiesForBelongingRec = recIdToPropertiesListMap.get(belongingRecId);
                                    existingPropertiesForBelongingRec.add(property);
                                    recIdToPropertiesListMap.put(belongingRecId, existingPropertiesForBelongingRec);
                                    propertiesCursor.moveToNext();
                                }
                                
                                // Only contacts with at least one matching property get a
                                // properties array assigned; the others keep whatever value their
                                // properties field had after being built from the cursor.
                                for (int recId: recsIds) {
                                    List<Property> propertiesOfRec = recIdToPropertiesListMap.get(recId);
                                    if (propertiesOfRec.size() > 0){
                                        RingEntryContact belongingRec = recIdToRecMap.get(recId);
                                        Property[] propertiesOfRecArray = new Property[propertiesOfRec.size()];
                                        propertiesOfRec.toArray(propertiesOfRecArray);
                                        belongingRec.properties = propertiesOfRecArray;
                                        recIdToRecMap.put(recId, belongingRec);
                                    }
                                }
                                
                            }                            
                        }
                        catch (Exception e) {
                            // A failure in the property query is only logged: the entry is still
                            // returned with its contacts, some or all of them without properties.
                            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryBetterPerformances id: " + id + " propertiesCursor");
                            Logger.catchAll(e);
                        }
                        finally {
                            if (propertiesCursor != null) {
                                propertiesCursor.close();
                            }                                                           
                        }
                        
                        // Assigned after the property step, so the contacts are attached even when
                        // that step threw.
                        ringEntry.contacts = recsArray;
                    }
                }
                catch (Exception e) {
                    Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryBetterPerformances id: " + id + " recsCursor");
                    Logger.catchAll(e);
                    // If reading the contacts throws, the entry comes back without contacts rather
                    // than as null.
                    return ringEntry;
                }
                finally {
                    if (recsCursor != null) {
                        recsCursor.close();
                    }       
                }    
            }              
        }
        catch (Exception e) {
            // Only an exception on the entry query itself turns the result into null.
            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryBetterPerformances id: " + id + " cursor");
            Logger.catchAll(e);
            ringEntry = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }            
        }
        
        return ringEntry;
    }
    
    /**
     * Loads a ring row and, for each of its ring entries in cursor order, that entry with contacts
     * and the four listed property types through
     * getRingEntryBetterPerformancesGroupMessageProperties. One entry that fails to load makes the
     * whole call return null, so a returned array has no null slots. Elapsed times are logged per
     * entry for profiling.
     */
    public RingInfo getRingInfoGroupMessageProperties(String id) {
        RingInfo ringInfo = null;
        
        if (_database == null) return ringInfo;
        
        Cursor ringCursor = null;
        try {
            long startMillisecs = System.currentTimeMillis();
            Logger.log(LogLevel.DEBUG, "getRingInfo Performance Test:-----------------------------------------------------------");
            Logger.log(LogLevel.DEBUG, "getRingInfo Performance Test: Starts Currmillisecs: " + startMillisecs);
            
            ringCursor = _database.query("Ring", _ringColumns,
                                     "id =  ? ",
                                     new String[] { id }, null, null, null);
            
            int numberOfRings = ringCursor.getCount();
            if (numberOfRings > 0) {
                ringCursor.moveToFirst();
                ringInfo = this.createRingInfoFromCursor(ringCursor);
                
                Cursor ringEntryCursor = null;
                try {
                    ringEntryCursor = _database.query("Ring_entry", _ringEntryColumns,
                                                      "ring_id =  ? ",
                                                      new String[] { id }, null, null, null);
                    
                    int numberOfRingEntries = ringEntryCursor.getCount();
                    if (numberOfRingEntries > 0) {
                        
                        // Sized from getCount, and pos advances once per cursor row, so every slot
                        // is filled when the loop finishes.
                        RingEntry[] ringEntries = new RingEntry[numberOfRingEntries];
                        int pos = 0;
                        ringEntryCursor.moveToFirst();
                        
                        while (ringEntryCursor.isAfterLast() == false) {
                            
                            int ringEntryId = this.getRingEntryIdFromCursor(ringEntryCursor);

                            long currMillisecs = System.currentTimeMillis();
                            long passedTime = currMillisecs - startMillisecs;
                            Logger.log(LogLevel.DEBUG, "getRingInfo Performance Test: ringEntryId: " + ringEntryId + " Pos in Ring: " + pos + " Total time passed: " + passedTime);
                            
                            if (ringEntryId == -1) {
                                return null;
                            }                            

                            RingEntry ringEntryContact = this.getRingEntryBetterPerformancesGroupMessageProperties(ringEntryId);
                            if (ringEntryContact == null) {
                                return null;
                            }
                            
                            ringEntries[pos] = ringEntryContact;
                            pos++;
                            
                            ringEntryCursor.moveToNext();
                        }
                        
                        ringInfo.ringentries = ringEntries;
                    }
                }
                catch (Exception e) {
                    Logger.log(LogLevel.DEBUG, "DB: Exception: getRingInfo id: " + id + " Getting getRingEntries");
                    Logger.catchAll(e);
                    // An exception while walking the entries returns the ring without its entries;
                    // getRingInfoWithoutProperties instead continues to its timing log.
                    return ringInfo;
                }
                finally {
                    if (ringEntryCursor != null) {
                        ringEntryCursor.close();
                    }            
                }
            }
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingInfo id: " + id);
            Logger.catchAll(e);
            ringInfo = null;
        }
        finally {
            if (ringCursor != null) {
                ringCursor.close();
            }            
        }
        
        return ringInfo;
    }
    
    /**
     * Same ring loading as getRingInfoGroupMessageProperties, but each entry comes from
     * getRingEntryBetterPerformancesWithtoutProperties, so contacts carry their stored title and
     * subtitle but no properties. That costs one ring query, one entry query and two queries per
     * entry.
     */
    public RingInfo getRingInfoWithoutProperties(String id) {
        RingInfo ringInfo = null;
        
        if (_database == null) return ringInfo;
        
        Cursor ringCursor = null;
        try {
            long startMillisecs = System.currentTimeMillis();
            Logger.log(LogLevel.DEBUG, "Performance Test: getRingInfoWithoutProperties -----------------------------------------------------------");
            Logger.log(LogLevel.DEBUG, "Performance Test: getRingInfoWithoutProperties Starts Currmillisecs: " + startMillisecs);
            
            ringCursor = _database.query("Ring", _ringColumns,
                                     "id =  ? ",
                                     new String[] { id }, null, null, null);
            
            int numberOfRings = ringCursor.getCount();
            if (numberOfRings > 0) {
                ringCursor.moveToFirst();
                ringInfo = this.createRingInfoFromCursor(ringCursor);
                
                Cursor ringEntryCursor = null;
                try {
                    ringEntryCursor = _database.query("Ring_entry", _ringEntryColumns,
                                                      "ring_id =  ? ",
                                                      new String[] { id }, null, null, null);
                    
                    int numberOfRingEntries = ringEntryCursor.getCount();
                    if (numberOfRingEntries > 0) {
                        
                        RingEntry[] ringEntries = new RingEntry[numberOfRingEntries];
                        int pos = 0;
                        ringEntryCursor.moveToFirst();
                        
                        while (ringEntryCursor.isAfterLast() == false) {
                            
                            int ringEntryId = this.getRingEntryIdFromCursor(ringEntryCursor);                           
                            if (ringEntryId == -1) {
                                return null;
                            }                            

                            RingEntry ringEntryContact = this.getRingEntryBetterPerformancesWithtoutProperties(ringEntryId);
                            if (ringEntryContact == null) {
                                return null;
                            }
                            
                            ringEntries[pos] = ringEntryContact;
                            pos++;
                            
                            ringEntryCursor.moveToNext();
                        }
                        
                        ringInfo.ringentries = ringEntries;
                    }
                }
                catch (Exception e) {
                    // Unlike the group-message variant this falls through, so the ring is returned
                    // with ringentries not set by this call, because the field is only assigned
                    // after the loop completes.
                    Logger.log(LogLevel.DEBUG, "DB: Exception: getRingInfo id: " + id + " Getting getRingEntries");
                    Logger.catchAll(e);
                }
                finally {
                    if (ringEntryCursor != null) {
                        ringEntryCursor.close();
                    }            
                }
            }
            long currMillisecs = System.currentTimeMillis();
            long passedTime = currMillisecs - startMillisecs;                       
            Logger.log(LogLevel.DEBUG, "Performance Test: getRingInfoWithoutProperties: finished millisecs: " + passedTime);
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingInfo id: " + id);
            Logger.catchAll(e);
            ringInfo = null;
        }
        finally {
            if (ringCursor != null) {
                ringCursor.close();
            }            
        }
        
        return ringInfo;
    }

    /**
     * Two-query version of the entry loader: the entry row, then its contact rows, with no
     * property query. Returns null for a missing entry, an unreadable contact, or an exception in
     * the first query, and the bare entry when the contact query throws.
     */
    private RingEntry getRingEntryBetterPerformancesWithtoutProperties(int id) {
        RingEntry ringEntry = null;
        
        if (_database == null) return ringEntry;
        
        Cursor cursor = null;

        try {
            cursor = _database.query("Ring_entry", _ringEntryColumns,
                                      "id =  ? ",
                                      new String[] { Integer.toString(id) }, null, null, null);
            
            int numberOfRows = cursor.getCount();
            
            if (numberOfRows > 0) {
                cursor.moveToFirst();
                ringEntry = createRingEntryFromCursor(cursor);
                
                Cursor recsCursor = null;
                try {
                    recsCursor = _database.query("Ring_entry_contact", 
                                                 _ringEntryContactColumns,
                                                 "ring_entry_id =  ? ",
                                                 new String[] { Integer.toString(id) }, null, null, null);
                    
                    int numberOfRecs = recsCursor.getCount();
                    
                    if (numberOfRecs > 0) {

                        HashMap<Integer,RingEntryContact> recIdToRecMap = new HashMap<Integer, RingEntryContact>();
                        List<Integer> recsIds = new ArrayList<Integer>();
                        
                        recsCursor.moveToFirst();
                        while (recsCursor.isAfterLast() == false) {
                            int ringEntryContactId = this.getRingEntryContactIdFromCursor(recsCursor);
                            if (ringEntryContactId == -1) return null;
                            
                            recsIds.add(ringEntryContactId);                                                      
                            
                            RingEntryContact ringEntryContact = createRingEntryContactWithTitleFromCursor(recsCursor);
                            if (ringEntryContact == null) return null;
                            
                            recIdToRecMap.put(ringEntryContactId, ringEntryContact);
                            recsCursor.moveToNext();
                        }
                         
                        // Contact order follows HashMap iteration rather than row order, as in the
                        // other entry loaders.
                        Collection<RingEntryContact> recs = recIdToRecMap.values();
                        RingEntryContact[] recsArray = new RingEntryContact[recs.size()];
                        recs.toArray(recsArray);
                        ringEntry.contacts = recsArray;
                    }
                }
                catch (Exception e) {
                    Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryBetterPerformances id: " + id + " recsCursor");
                    Logger.catchAll(e);
                    return ringEntry;
                }
                finally {
                    if (recsCursor != null) {
                        recsCursor.close();
                    }       
                }    
            }              
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryBetterPerformances id: " + id + " cursor");
            Logger.catchAll(e);
            ringEntry = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }            
        }
        
        return ringEntry;
    }
    
    /**
     * Delegates to the categories manager, which works on the handle set in open().
     */
    public List<Integer> getValidCategoriesForRing(int ringId) {
        return this.getCategoriesDataManager().getValidCategoriesForRing(ringId);
    }
    
    /**
     * Timed wrapper around the categories manager's map; the result is returned unchanged and only
     * the elapsed milliseconds are logged.
     */
    public Map<Category,Map<String,List<String>>> getCategoryToRecsMap(int ringId) {
        long startMillisecs = System.currentTimeMillis();
        Logger.log(LogLevel.DEBUG, "Performance Test: getCategoryToRecsMap: started millisecs: " + startMillisecs);
        
        Map<Category,Map<String,List<String>>> result = this.getCategoriesDataManager().getCategoriesToRecsMap(ringId);
        
        long currMillisecs = System.currentTimeMillis();
        long passedTime = currMillisecs - startMillisecs;                       
        Logger.log(LogLevel.DEBUG, "Performance Test: getCategoryToRecsMap: finished millisecs: " + passedTime);
        
        return result;
    }
    
    /**
     * Thin wrappers for callers that group several public writes; each does nothing while the
     * database is closed. Each begin needs a matching endTransaction, and the writes are kept only
     * if setTransactionSuccessful ran before it.
     */
    public void setBeginTransaction() {
        if (this._database == null) return;
        this._database.beginTransaction();
    }
    
    public void setTransactionSuccessful() {
        if (this._database == null) return;
        this._database.setTransactionSuccessful();
    }
    
    public void endTransaction() {
        if (this._database == null) return;
        this._database.endTransaction();
    }
    
    /**
     * Applies one ring entry's changes as a single transaction in a fixed order: the entry row,
     * contacts to add, contacts to delete, contacts to shallow-update, then properties to add,
     * delete and update, and finally title recalculation. The first step that reports false
     * returns false, and the finally block ends the transaction without marking it successful, so
     * SQLite rolls back every row change made so far through this handle. Null lists and maps are
     * skipped.
     */
    public boolean updateAllChangesInRingEntry(int ringId, RingEntry updatedRingEntry, List<RingEntryContact> recsToAdd, List<RingEntryContact> recsToDelete,
                                               List<RingEntryContact> shallowUpdatedChangedRecs, Map<Integer,ArrayList<Property>> recsPropertiesToAdd,
                                               Map<Integer,ArrayList<Property>> recsPropertiesToDelete, Map<Integer,ArrayList<Property>> recsPropertiesToUpdate,
                                               List<RingEntryContact> recsToRecalculateTitle) {
        
        try {
           
            // None of this class's helpers called below begins a transaction of its own, so this
            // is the only one in play unless the caller began an outer one.
            this._database.beginTransaction();            
            boolean shallowUpdateRingEntryResult = this.shallowUpdateRingEntry(updatedRingEntry, ringId);
            if (shallowUpdateRingEntryResult == false) {
                Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: shallowUpdateRingEntryResult failed: " + 
                                 "updatedShallowRingEntry.id: " + updatedRingEntry.id + " ringId: " + ringId);
                return false;
            }
            
            if (recsToAdd != null) {
                for (RingEntryContact recToAdd: recsToAdd) {
                   // The private overload links each new contact to updatedRingEntry.id, so the
                   // contacts join this entry, not the one they may have carried before.
                   boolean result = this.saveRingEntryContact(recToAdd, updatedRingEntry.id, ringId, false);
                   if (result == false) {
                       Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: shallowUpdateRingEntryResult failed: " + 
                                        "updatedShallowRingEntry.id: " + updatedRingEntry.id + " ringId: " + ringId + " recToAdd: " + recToAdd.id);
                       return false;
                   }
                }
            }
            
            if (recsToDelete != null) {
                for (RingEntryContact recToDelete: recsToDelete) {
                    // deleteRingEntryContact also removes the contact from the categories and
                    // deletes its properties and normalized numbers.
                    boolean result = this.deleteRingEntryContact(recToDelete.id, ringId);
                    if (result == false) {
                        Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: deleteRingEntryContact failed: " + 
                                         "updatedShallowRingEntry.id: " + updatedRingEntry.id + " ringId: " + ringId + " recToDelete: " + recToDelete.id);
                        return false;
                    }
                }
            }
            
            if( shallowUpdatedChangedRecs != null) {
                for (RingEntryContact recsToShallowUpdate: shallowUpdatedChangedRecs) {
                    boolean result = this.shallowUpdateRingEntryContact(recsToShallowUpdate, updatedRingEntry.id, ringId);
                    if (result == false) {
                        Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: shallowUpdateRingEntryContact failed: " + 
                                         "updatedShallowRingEntry.id: " + updatedRingEntry.id + " ringId: " + ringId + " recToDelete: " + recsToShallowUpdate.id);
                        return false;
                    }
                }
            }
           
            // Map keys are the ids of the contacts that own the properties; each property is
            // inserted under that id and, when groupable, also filed in the ring's categories by
            // saveProperty.
            if (recsPropertiesToAdd != null) {
                
                Set<Entry<Integer, ArrayList<Property>>> containingRecIdEntries = recsPropertiesToAdd.entrySet();            
                if (containingRecIdEntries != null && containingRecIdEntries.size() > 0) {
                    for (Entry<Integer, ArrayList<Property>> entry: containingRecIdEntries) {
                        Integer containintRecId = entry.getKey();
                        ArrayList<Property> propertiesToAdd = entry.getValue();
                    
                        if (propertiesToAdd != null) {
                            for (Property propertyToAdd: propertiesToAdd) {
                               if (propertyToAdd == null) {
                                   Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: propertyToAdd");
                                   return false;
                               }
                               
                               boolean result = this.saveProperty(propertyToAdd, containintRecId, ringId, true); 
                               if (result == false) {
                                   Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: saveProperty failed: " + 
                                            "updatedShallowRingEntry.id: " + updatedRingEntry.id + " ringId: " + ringId + " containintRecId: " + containintRecId +
                                            " propertyToAdd: " + propertyToAdd.id);
                                   return false;
                                 }
                            }
                        }
                    }
                }
            }
        
            if (recsPropertiesToDelete != null) {
                Set<Entry<Integer, ArrayList<Property>>> containingRecIdEntries = recsPropertiesToDelete.entrySet();            
                if (containingRecIdEntries != null && containingRecIdEntries.size() > 0) {
                    for (Entry<Integer, ArrayList<Property>> entry: containingRecIdEntries) {
                        ArrayList<Property> propertiesToDelete = entry.getValue();
                    
                        if (propertiesToDelete != null) {
                            for (Property propertyToDelete: propertiesToDelete) {
                               if (propertyToDelete == null) {
                                   Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: propertyToDelete null: " + 
                                            "updatedShallowRingEntry.id: " + updatedRingEntry.id + " ringId: " + ringId);
                                   return false;
                               }
                               
                               // For deletions the owning contact comes from the stored property,
                               // not the map key; a property that is no longer stored gives -1 and
                               // is skipped instead of failing the batch.
                               int containingRecId = this.getRecIdOfProperty(propertyToDelete.id);
                               if (containingRecId == -1) continue;
                               
                               // true asks deleteProperty to also remove a groupable value from
                               // the categories.
                               boolean result = this.deleteProperty(propertyToDelete.id, ringId, containingRecId, true);
                               if (result == false) {
                                   Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: deleteProperty failed: " + 
                                            "updatedShallowRingEntry.id: " + updatedRingEntry.id + " ringId: " + ringId + " containintRecId: " + containingRecId +
                                            " propertyToDelete: " + propertyToDelete.id);
                                   return false;
                               }
                            }
                        }
                    }
                }
            }

            // updateProperty moves groupable values between categories and refreshes the
            // normalized number for the listed phone type codes.
            if (recsPropertiesToUpdate != null) {
                Set<Entry<Integer, ArrayList<Property>>> containingRecIdEntries = recsPropertiesToUpdate.entrySet();            
                if (containingRecIdEntries != null && containingRecIdEntries.size() > 0) {
                    for (Entry<Integer, ArrayList<Property>> entry: containingRecIdEntries) {
                        Integer containintRecId = entry.getKey();
                        ArrayList<Property> propertiesToUpdate = entry.getValue();
                    
                        if (propertiesToUpdate != null) {
                            for (Property propertyToUpdate: propertiesToUpdate) {
                               if (propertyToUpdate == null) {
                                   Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: propertyToUpdate: null");
                                   return false;
                               }
                               
                               boolean result = this.updateProperty(propertyToUpdate, containintRecId, ringId); 
                               if (result == false) {
                                   Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: updateProperty failed: " + 
                                                    "updatedShallowRingEntry.id: " + updatedRingEntry.id + " ringId: " + ringId + " containintRecId: " + containintRecId +
                                                    " propertyToUpdate: " + propertyToUpdate.id);
                                   return false;
                                 }
                            }
                        }
                    }
                }
            }
        
            
            // Runs last, after the property changes above. Null entries are skipped, but a contact
            // whose row can't be updated fails the whole batch because updateTitleForRec returns
            // false when no row changed.
            if (recsToRecalculateTitle != null) {
                if (recsToRecalculateTitle != null && recsToRecalculateTitle.size() > 0) {
                    for(RingEntryContact rec: recsToRecalculateTitle) {
                        if (rec == null) continue;
                        
                        boolean result = this.updateTitleForRec(rec);
                        if (result == false) {
                            Logger.d("Text", "FailedSingleTransactionException : offlineDataManager: updateTitleForRec failed: " + 
                                             "updatedShallowRingEntry.id: " + updatedRingEntry.id + " ringId: " + ringId + " containintRecId: " + rec.id);
                            return false;
                        }
                            
                    }
                }
            }
            
            // Marked successful only once every step has passed; the finally block then commits.
            this._database.setTransactionSuccessful();
            return true;
        }
        catch (Exception e) {
            // Any exception lands here, the transaction ends unmarked and is rolled back, and
            // false is returned.
            Logger.log(LogLevel.DEBUG, "DB: Exception: updateAllChangesInRingEntry: " + updatedRingEntry.id);
            Logger.catchAll(e);
        }
        finally {
            if (this._database != null) {
                this._database.endTransaction();
            }
        }
     
        return false;
    }
    
    /**
     * Rewrites the entry's last_update, status and ring_id from the object; its contacts are
     * handled by separate steps.
     */
    private boolean shallowUpdateRingEntry(RingEntry updatedRingEntry, int ringId) {
        if (this._database == null) return false;
        if (updatedRingEntry==null)  return false;
        
        try {           
            int id = updatedRingEntry.id;
            long lastUpdate = updatedRingEntry.lastupdate;
            int status = updatedRingEntry.status;
                      
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("last_update", lastUpdate);
            values.put("status", status);
            values.put("ring_id", ringId);
                   
            // update returns the number of rows changed, so an id with no stored row still yields
            // true here.
            long returnedResponse = this._database.update("Ring_entry", values, "id = ?", 
                                                          new String[] { String.valueOf(id) });
            
            return (ERROR_INSERT.longValue() == returnedResponse) ? false : true;
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: shallowUpdateRingEntry: inserting new ringEntry.id: " + updatedRingEntry.id);
            Logger.catchAll(e);
        }
     
        return false;    
    }
    
    /**
     * Rewrites a contact's own columns (last_update, relation, role_in_ring, hasring, hasringya,
     * user_id) and, when its role changed, moves it between role categories first. Title, subtitle
     * and search aren't touched; updateTitleForRec rewrites those.
     */
    private boolean shallowUpdateRingEntryContact(RingEntryContact updatedRingEntryContact, int updatedShallowRingEntryContactRingEntryId, int ringId) {
        if (this._database == null) return false;
        if (updatedRingEntryContact == null)  return false;
        
        try {  
            RingEntryContact savedRecInDB = this.shallowGetRingEntryContact(updatedRingEntryContact.id);

            // The category move runs when no stored contact exists, or when both the stored and
            // the new role are non-null and differ. If either role is null the category entry is
            // left as it is.
            if ((savedRecInDB != null && updatedRingEntryContact == null) || (savedRecInDB == null && updatedRingEntryContact != null) ||
                ((savedRecInDB.roleInRing != null && updatedRingEntryContact.roleInRing != null) && !savedRecInDB.roleInRing.equals(updatedRingEntryContact.roleInRing))) {
                
                // Empty roles count as Other, as in saveRingEntryContact. Example: a stored role
                // Kid changed to an empty role moves the contact from Kid to Other.
                String oldRoleInRing = "Other", updatedRoleInRing = "Other";
                
                if (savedRecInDB != null && !savedRecInDB.roleInRing.equals("")) {
                    oldRoleInRing = savedRecInDB.roleInRing;
                }
                
                if (updatedRingEntryContact != null && !updatedRingEntryContact.roleInRing.equals("")) {
                    updatedRoleInRing = updatedRingEntryContact.roleInRing;
                }
            
                // -9999 is the category key used for roles both here and in saveRingEntryContact,
                // so the two methods must keep using the same value.
                boolean updatedSuccessfully = this.getCategoriesDataManager().
                                              updateCategory(ringId, -9999, oldRoleInRing, updatedRingEntryContact.id, updatedRoleInRing);
                
                if (updatedSuccessfully == false) {
                    return false;
                }   
            }
                 
            int id = updatedRingEntryContact.id;
            long lastUpdate = updatedRingEntryContact.lastupdate;
            String relation= updatedRingEntryContact.relation;
            String roleInRing = updatedRingEntryContact.roleInRing;
            boolean hasRing = updatedRingEntryContact.hasring;
            boolean hasWelnonex = updatedRingEntryContact.hasringya;
            int userId = updatedRingEntryContact.userId;
                      
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("last_update", lastUpdate);
            values.put("relation", relation);
            values.put("role_in_ring", roleInRing);
            values.put("hasring", hasRing ? 1 : 0);
            values.put("hasringya", hasWelnonex ? 1 : 0);
            values.put("user_id", userId);
                   
            long returnedResponse = this._database.update("Ring_entry_contact", values,
                                                          "id = ?", 
                                                          new String[] { String.valueOf(id) });
            
            return (ERROR_INSERT.longValue() == returnedResponse) ? false : true;
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: shallowUpdateRingEntryContact: inserting new ringEntryContact.id: " + updatedRingEntryContact.id);
            Logger.catchAll(e);
        }
     
        return false;    
    }
    
    
    /**
     * For groupable types the stored value is read first, so the categories manager can move the
     * contact from the old value to the new one before the Properties row changes; a groupable
     * property missing from the table fails the update. The row is then rewritten, including its
     * owning contact id.
     */
    private boolean updateProperty(Property updatedProperty, int updatedPropertyContainingRecId, int ringId) {
        
        if (this._database == null) return false;
        if (updatedProperty == null)  return false;
        
        try {
            
            if (PropertyTypes.isPropertyGroupable(updatedProperty.type)) {
                Property propertyInDB = this.getProperty(updatedProperty.id);
                if (propertyInDB == null) return false;
                
                boolean updatedSuccessfully = this.getCategoriesDataManager().
                                              updateCategory(ringId, Integer.valueOf(propertyInDB.type), propertyInDB.value, updatedPropertyContainingRecId, updatedProperty.value);
                
                if (updatedSuccessfully == false) {
                    return false;
                }
            }     
            
            int id = updatedProperty.id;
            String type = updatedProperty.type;
            String value = updatedProperty.value;
                      
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("type", type);
            values.put("value", value);
            values.put("ring_entry_contact_id", updatedPropertyContainingRecId);
            
                   
            int updatedRows = this._database.update("Properties", values, "id = ?", new String[] { String.valueOf(id) });
            // When a row changed and the type is one of the six codes also handled in saveProperty
            // and deleteProperty, the PhoneNorm row is rebuilt from the new value. The method
            // returns true even when no row matched the id.
            if (updatedRows > 0 && (type.equalsIgnoreCase("21013") || type.equalsIgnoreCase("22013") || type.equalsIgnoreCase("22513") || type.equalsIgnoreCase("23513") || type.equalsIgnoreCase("24013") || type.equalsIgnoreCase("25113"))) {
                this.setNormalizedNumber(updatedPropertyContainingRecId, updatedProperty);
            }

            return true;
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: updateProperty: inserting new property.id: " + updatedProperty.id);
            Logger.catchAll(e);
        }
     
        return false; 
    }
    
    /**
     * Recomputes title and subtitle from the contact, stores them on the passed object, and
     * rebuilds the search text from title, relation and properties. Returns true only when a row
     * with rec.id was updated, so a contact that isn't stored yields false.
     */
    private boolean updateTitleForRec(RingEntryContact rec) {
        
        if (this._database == null) return false;
        if (rec == null)  return false;
        
        try {
            String[] titleAndSubtitle = PropertyTypes.calcContactTitles(rec);
            
            String title =  titleAndSubtitle[0];
            String subtitle = titleAndSubtitle[1];
            rec.title = title;
            rec.subtitle = subtitle;
            
            String searchData = getSearchString(rec);
                
            ContentValues values = new ContentValues();
            values.put("search", searchData);
            values.put("title", title);
            values.put("subtitle", subtitle);
                
            int updatedRows = this._database.update("Ring_entry_contact", values, 
                                                    "id = ? ", new String[] { String.valueOf(rec.id) });
             
            if (updatedRows > 0) {
                return true;
            }
        }
        catch (Exception e) {
            Logger.e(e, "Dana: Exception: OfflineDataManager: updateTitleForRec");
        }
        
        return false;
    }
    
    /**
     * Returns 0 when the database is closed, the ring isn't stored or the query throws, so a
     * result of 0 doesn't tell those cases apart from a stored last_update of 0.
     */
    public long getRingLastUpdate(int id) {
        
        long lastUpdate = 0;
        
        if (_database == null) return lastUpdate;
        
        Cursor ringCursor = null;
        try {
            ringCursor = _database.query("Ring", new String[]{ "last_update" },
                                         "id =  ? ",
                                         new String[] { Integer.toString(id) }, null, null, null, null);
            
            int numberOfRings = ringCursor.getCount();
            if (numberOfRings > 0) {
                ringCursor.moveToFirst();
                lastUpdate = ringCursor.getLong(ringCursor.getColumnIndex("last_update"));
            }
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingLastUpdate: id: " + id);
            Logger.catchAll(e);
        }
        finally {
            if (ringCursor != null) {
                ringCursor.close();
            }            
        }
        
        return lastUpdate;
    }
    
    /**
     * Reads only the last_update column to test presence; false also covers a closed database and
     * a failed query.
     */
    public boolean isRingInDB(int id) {
        boolean result = false;
        
        if (_database == null) return result;
        
        Cursor ringCursor = null;
        try {
            ringCursor = _database.query("Ring", new String[]{ "last_update" },
                                         "id =  ? ",
                                         new String[] { Integer.toString(id) }, null, null, null, null);
            
            int numberOfRings = ringCursor.getCount();
            if (numberOfRings > 0) {
                result = true;
            }
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: isRingInDB: id: " + id);
            Logger.catchAll(e);
        }
        finally {
            if (ringCursor != null) {
                ringCursor.close();
            }            
        }
        
        return result;
    }
    
    /**
     * Reads the stored entry's ring_id, deletes the entry with its contacts, properties and
     * category links, then saves the given entry under that stored ring id rather than the ringId
     * argument. Returns true whenever the lookup finishes without an exception, including when no
     * stored entry exists and nothing is rewritten; the results of the delete and the save don't
     * change it.
     */
    public boolean updateRingEntryByDeleteAndInsert(RingEntry ringEntry, int ringId) {
        
        boolean result = false;
        
        if (ringEntry == null) return result;
        if (_database == null) return result;
        
        Cursor cursor = null;

        try {
            cursor = _database.query("Ring_entry", new String[]{ "ring_id" },
                                      "id =  ? ",
                                      new String[] { Integer.toString(ringEntry.id) }, null, null, null);
            
            int numberOfRows = cursor.getCount();
            if (numberOfRows > 0) {
                cursor.moveToFirst();
                int ringInfoId = cursor.getInt(cursor.getColumnIndex("ring_id"));
                this.deleteRingEntry(ringEntry.id, ringId);
                this.saveRingEntry(ringEntry, ringInfoId);            
            }
            result = true;       
        }
        catch (Exception e) {
            Logger.e(e, "Dana: Exception: OfflineDataManager: updateRingEntry");
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            
        }
        
        return result;
    }
    
    /**
     * Public entry point; the private overload it calls wraps the entry and its contacts in a
     * transaction of its own.
     */
    public boolean saveRingEntry(RingEntry ringEntry, int ringId) {
        return this.saveRingEntry(ringEntry, ringId, true);
    }
    
    /**
     * Saves one contact with its properties and category links under the given entry and ring,
     * without a transaction of its own.
     */
    public boolean saveRingEntryContact(RingEntryContact ringEntryContact, int ringEntryid, int ringId) {
        return this.saveRingEntryContact(ringEntryContact, ringEntryid, ringId, true);
    }
    
    /**
     * A groupable property goes into the ring's categories before the row is inserted, so a
     * category failure stops before any Properties row is written. After a successful insert, the
     * six listed type codes also get a PhoneNorm row. Returns false for a closed database, a null
     * property, a category failure, an insert returning -1, or an exception.
     */
    public boolean saveProperty(Property property, int ringEntryContactId, int ringId, boolean isPropertyInExistingRec) {
        
        if (this._database == null) return false;
        if (property == null)  return false;
        
        try {
            
            if (PropertyTypes.isPropertyGroupable(property.type)) {
                boolean savePropertyToCategoriesSuccessful = this.getCategoriesDataManager().
                                                             insertCategoryDeletingOtherValue(Integer.valueOf(property.type), property.value, ringId, ringEntryContactId);
                
                if (savePropertyToCategoriesSuccessful == false) {
                    Logger.log(LogLevel.ERROR, "Failed to save property to categories manager!!!");
                    return false;
                }                 
            }
            
            int id = property.id;
            String type = property.type;
            String value = property.value;
                      
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("type", type);
            values.put("value", value);
            values.put("ring_entry_contact_id", ringEntryContactId);
            
            long returnedResponse = this._database.insert("Properties", null, values);
            if (ERROR_INSERT.longValue() == returnedResponse) {
               Logger.log(LogLevel.DEBUG, "DB: ERROR in inserting property: id: " + id);
               return false;
            } else {
               if (type.equalsIgnoreCase("21013") || type.equalsIgnoreCase("22013") || type.equalsIgnoreCase("22513") || type.equalsIgnoreCase("23513") || type.equalsIgnoreCase("24013") || type.equalsIgnoreCase("25113")) {
                  this.setNormalizedNumber(ringEntryContactId, property);
               }
               return true;
            }
        }
        catch (Exception e) {
            Logger.e(e, "Error inserting new property.id:" + property.id);
        }
     
        return false;     
    }
    
    /**
     * Replaces the PhoneNorm row for this contact and property: the old row is deleted first, so a
     * changed number doesn't leave its earlier normalized form matchable by getCallerID. Nothing
     * is inserted when the value is empty, the country code is null, or PhoneUtil returns null; in
     * the last two cases the old row is still gone.
     */
    private void setNormalizedNumber(int ringEntryContactId, Property property) {
        if (property == null) return;        
        String value = property.value;
        if (value == null || value.length() == 0) return;
        
        // First delete the current normalized contact from the normalized phone table
        deleteNormalizedNumber(ringEntryContactId, property);
  
        String countryCode = WelnonexApplication.getPreferneces().getCountryCode();
        if (countryCode != null) {
           String formattedNumber = PhoneUtil.getNormalizedNumber(value, countryCode);
           if (formattedNumber != null) {
              try {
                 ContentValues values = new ContentValues();
                 values.put("ring_entry_contact_id", ringEntryContactId);
                 values.put("prop_id", property.id);
                 values.put("value", formattedNumber);
                 
                 this._database.insert("PhoneNorm", null, values);
              }
              catch(Exception e) {
                 Logger.e(e, "Error adding normalized number for ring entry contact id " + ringEntryContactId + " for value " + (value!=null?value:""));
              }
           }
        }
    }
    
    /**
     * Deletes all PhoneNorm rows of a contact. Returns true only when at least one row was
     * removed; zero rows and an exception both give false.
     */
    public boolean deleteNormalizedNumbers(int ringEntryContactId) {
       boolean deletedSuccessfully = true;
       int numOfDeletedRows = 0;
       try {
          
          numOfDeletedRows = this._database.delete("PhoneNorm",
                                                   "ring_entry_contact_id=?",
                                                   new String[] { String.valueOf(ringEntryContactId) });
       }
       catch (Exception e) {
          Logger.e(e, "Error deleting normalized phone number for ring entry contact id " + ringEntryContactId);
       }
       return numOfDeletedRows <= 0 ? false : deletedSuccessfully;
    }
    
    /**
     * Same as deleteNormalizedNumbers but limited to one property's row through prop_id, with the
     * same true-only-if-deleted result.
     */
    private boolean deleteNormalizedNumber(int ringEntryContactId, Property property) {
       boolean deletedSuccessfully = true;
       int numOfDeletedRows = 0;
       try {
          
          numOfDeletedRows = this._database.delete("PhoneNorm",
                                                   "ring_entry_contact_id=? AND prop_id=?",
                                                   new String[] { String.valueOf(ringEntryContactId), String.valueOf(property.id) });
       }
       catch (Exception e) {
          Logger.e(e,  "Error deleting normalized phone number for ring entry contact id " + ringEntryContactId);
       }
       return numOfDeletedRows <= 0 ? false : deletedSuccessfully;
    }
    
    /**
     * Inserts the entry row and each of its contacts inside a transaction of its own; a failed
     * insert or contact returns false, and the finally block rolls the transaction back. If the
     * caller already holds a transaction this one nests inside it, and ending it unmarked makes
     * the outer transaction fail as well.
     */
    private boolean saveRingEntry(RingEntry ringEntry, int ringId, boolean startTransaction) {
        
        if (this._database == null) return false;
        if (ringEntry == null)  {
            return false;
        }
        
        try {    
            this._database.beginTransaction();
            
            int id = ringEntry.id;
            long lastUpdate = ringEntry.lastupdate;
            int status = ringEntry.status;
                      
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("last_update", lastUpdate);
            values.put("status", status);
            values.put("ring_id", ringId);
            
            long returnedResponse = this.executeInsertRingEntryQuery(values);
            if (ERROR_INSERT.longValue() == returnedResponse) {
                Logger.log(LogLevel.DEBUG, "DB: ERROR in inserting RingEntry: id: " + id);
                return false;
            }
            else {
                Logger.log(LogLevel.DEBUG, "DB: inserted new RingEntry: id: " + id);
                
                RingEntryContact[] ringEntryContacts = ringEntry.contacts;
                if (ringEntryContacts != null && ringEntryContacts.length > 0) {                    
                    for (RingEntryContact ringEntryContact: ringEntryContacts) {
                        // Each contact also files its categories and saves its properties; the
                        // first failure ends the loop and rolls everything back.
                        boolean insertSuccessful = this.saveRingEntryContact(ringEntryContact, id, ringId, false);
                        if (insertSuccessful == false) {
                            return false;
                        }
                    }
                }                
            }
            
            this._database.setTransactionSuccessful();
            return true;
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: inserting new ringEntry.id: " + ringEntry.id);
        }
        finally {
            // Runs on every path after beginTransaction, committing only when
            // setTransactionSuccessful was reached.
            this._database.endTransaction();
        }
     
        return false;
    }
    
    /**
     * Files the contact under its role, inserts the contact row with computed title, subtitle and
     * search text, saves each property, then files the contact as Other in every groupable
     * category it has no property for. A null property or a failed property save returns false
     * with the contact row already inserted, leaving any undo to a surrounding transaction.
     */
    private boolean saveRingEntryContact(RingEntryContact ringEntryContact, int ringEntryid, int ringId, boolean startTransaction) {
        if (this._database == null) return false;
        if (ringEntryContact == null)  return false;
        
        try {   
            // Save the rec to Categories table
            String roleInRingString = ringEntryContact.roleInRing;
            // Example: null, empty and other in any letter case all become Other for the category;
            // the role_in_ring column is still written with the original value.
            if (roleInRingString == null || roleInRingString.equals("") || roleInRingString.equalsIgnoreCase("Other")) {
                roleInRingString = "Other";
            }
            boolean saveRecToCategoriesSuccessful = this.getCategoriesDataManager().
                                                         insertToCategory(-9999, roleInRingString, ringId, ringEntryContact.id);           
            if (saveRecToCategoriesSuccessful == false) {
                return false;
            }
                                 
            int id = ringEntryContact.id;
            long lastUpdate = ringEntryContact.lastupdate;
            String relation= ringEntryContact.relation;
            String roleInRing = ringEntryContact.roleInRing;
            boolean hasRing = ringEntryContact.hasring;
            boolean hasWelnonex = ringEntryContact.hasringya;
            int userId = ringEntryContact.userId;         
            
            // Titles are computed from the passed object before any of its properties is stored,
            // and the results are written back onto the object as well as into the row.
            String[] titleAndSubtitle = PropertyTypes.calcContactTitles(ringEntryContact);
            
            String title =  titleAndSubtitle[0];
            String subtitle = titleAndSubtitle[1];
            ringEntryContact.title = title;
            ringEntryContact.subtitle = subtitle;
            
            // getSearchString starts with the title, which is why it runs after the title is set
            // above.
            String searchData = getSearchString(ringEntryContact);
  
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("last_update", lastUpdate);
            values.put("relation", relation);
            values.put("role_in_ring", roleInRing);
            values.put("ring_entry_id", ringEntryid);
            values.put("search", searchData);
            values.put("title", title);
            values.put("subtitle", subtitle);
            values.put("hasring", hasRing ? 1 : 0);
            values.put("hasringya", hasWelnonex ? 1 : 0);
            values.put("user_id", userId);
                 
            long returnedResponse = this._database.insert("Ring_entry_contact", null, values);
            if (ERROR_INSERT.longValue() == returnedResponse) {
                return false;
            }
            
            Property[] properties = ringEntryContact.properties;
            // groupableCategoriesInTheRec collects the groupable types this contact has, so the
            // loop below can find the missing ones. Example: with groupable types A, B and C and a
            // property of type B, the contact is filed as Other under A and C.
            String[] groupableCategories = PropertyTypes.getGroupableProperties();
            List<String> groupableCategoriesInTheRec = new ArrayList<String>();
            List<String> groupableCategoriesNotInTheRec = new ArrayList<String>();
            if (properties != null && properties.length > 0) {
                for (Property property: properties) {
                    if (property == null) return false;
                    boolean insertSuccessful = this.saveProperty(property, id, ringId, false);
                    if (insertSuccessful == false) {
                        return false;
                    }
                    
                    if (PropertyTypes.isPropertyGroupable(property.type)) {
                        groupableCategoriesInTheRec.add(property.type);
                    }
                }
            }
            
            //Save free text label values 'Other' to all groupable categories that don't have values in the rec.  
            if (groupableCategories != null && groupableCategories.length > 0) {
                for (String groupableCategory : groupableCategories) {
                    if (!groupableCategoriesInTheRec.contains(groupableCategory)) {
                        groupableCategoriesNotInTheRec.add(groupableCategory);
                    }
                }
            }
            
            if (groupableCategoriesNotInTheRec != null && groupableCategoriesNotInTheRec.size() > 0) {
                for (String groupableCategoryNotInRec : groupableCategoriesNotInTheRec) {
                    // Integer.valueOf needs each groupable type string to be numeric; a
                    // NumberFormatException lands in the catch and returns false.
                    this.getCategoriesDataManager().
                         insertToCategory(Integer.valueOf(groupableCategoryNotInRec), "Other", ringId, ringEntryContact.id);
                }
            }
            
            return true;
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: inserting new ringEntryContact.id: " + ringEntryContact.id);
            Logger.catchAll(e);
        }
     
        return false; 
    }
    
    /**
     * Returns -1, the same value as a failed insert, when the database is closed or the insert
     * throws, so callers handle all three cases alike.
     */
    private long executeInsertRingEntryQuery(ContentValues values) {
        
        long insertedId = -1;
        
        if (_database == null) return insertedId;
        
        try {

            insertedId = _database.insert("Ring_entry", null, values);
        }
        catch (Exception e) {
            Logger.e(e, "Dana: Exception: OfflineDataManager: saveRecentContact");
        }
        
        return insertedId;
    }
    
    /**
     * Looks up the ring id first; for an unknown entry the lookup gives 0 and deletion still runs
     * with that value.
     */
    public boolean deleteRingEntry(int id) {
        int ringId = getRingIdOfRingEntry(String.valueOf(id));
        return deleteRingEntry(id, true, ringId);
    }
    
    public boolean deleteRingEntry(int id, int ringId) {
        return deleteRingEntry(id, true, ringId);
    }
    
    public boolean deleteRingEntryContact(int id, int ringId) {
        return deleteRingEntryContact(id, true, ringId);
    }
    
    /**
     * A property that is already gone counts as deleted and returns true. Groupable values leave
     * the categories first only when isToDeleteFromCategories is true; deleteRingEntryContact
     * passes false because it has already called deleteRecFromCategories for the whole contact.
     * For the six listed types the PhoneNorm row is removed using recId.
     */
    public boolean deleteProperty(int id, int ringId, int recId, boolean isToDeleteFromCategories) {
        if (_database == null) return false; 
        try {
               Property propertyInDB = this.getProperty(id);
               if (propertyInDB == null) return true;
               
               if (PropertyTypes.isPropertyGroupable(propertyInDB.type) && isToDeleteFromCategories) {
                
                    boolean deletedFromCategoriesSuccessfuly = this.getCategoriesDataManager().
                                                                    deletePropertyFromCategory(ringId, Integer.valueOf(propertyInDB.type), propertyInDB.value, recId);
                    
                    if (!deletedFromCategoriesSuccessfuly) {
                        return false;
                    }   
               }
        
               _database.delete("Properties", "id = " + id, null);
                   
               if (propertyInDB.type.equalsIgnoreCase("21013") || propertyInDB.type.equalsIgnoreCase("22013") || 
                   propertyInDB.type.equalsIgnoreCase("22513") || propertyInDB.type.equalsIgnoreCase("23513") || 
                   propertyInDB.type.equalsIgnoreCase("24013") || propertyInDB.type.equalsIgnoreCase("25113")) {
                   this.deleteNormalizedNumber(recId, propertyInDB);
               }
        
               return true;
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: deleteProperty id: " + id);
            Logger.catchAll(e);
        }
        
        return false;
    }
    
    /**
     * Deletes every Recent row; an exception is swallowed and reported only as false.
     */
    public boolean clearRecentContactTable() {
        if (_database == null) return false; 
        try {
            _database.delete("Recent", null, null);
            return true;
        }
        catch(Exception e){}
        return false;
    }
    
    
    /**
     * Deletes the entry row first, then each contact that pointed at it; the contacts are still
     * found afterwards because they are looked up by ring_entry_id, not through a join. Stops with
     * false at the first contact that fails, leaving earlier deletions in place unless a
     * surrounding transaction is rolled back.
     */
    private boolean deleteRingEntry(int id, boolean startTransaction, int ringId) {
        
        if (_database == null) return false; 
            
        Cursor cursor = null;
            
        try {
            this.executeDeleteRingEntry(id);
            cursor = this.executeGetCursorOfRecsBelongingToRingEntry(id);
                    
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                    // Holds a contact id, since column 0 of the helper's query is
                    // Ring_entry_contact.id.
                    int ringEntryId = cursor.getInt(0);
                    boolean deleteSuccessful = this.deleteRingEntryContact(ringEntryId, false, ringId);
                    if (!deleteSuccessful) {
                        return false;
                    }

                    cursor.moveToNext();
            }
                               
            return true;
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: deleteRingEntry id: " + id);
            Logger.catchAll(e);
        }
        finally{
            if (cursor != null) {
                cursor.close();
            }
        }
         
        return false;
    }
    
    /**
     * Removes a contact from the categories, deletes its row and all its PhoneNorm rows, then
     * deletes each of its properties without touching the categories again. The property ids are
     * queried after the contact row is gone, which works because properties reference the contact
     * only by ring_entry_contact_id.
     */
    private boolean deleteRingEntryContact(int id, boolean startTransaction, int ringId) {
        if (_database == null) return false; 
       
        Cursor cursor = null;
        
        try {
           boolean deleteFromCategoriesSuccessful = this.getCategoriesDataManager().deleteRecFromCategories(id);
           if (!deleteFromCategoriesSuccessful) {
               return false;
           }
            
           _database.delete("Ring_entry_contact", "id = " + id, null);
                    
                
           cursor = _database.query("Properties", new String[]{ "id" },
                                         "ring_entry_contact_id =  ? ",
                                         new String[] { Integer.toString(id) }, null, null, null);
            // After this bulk removal each deleteProperty call below finds no PhoneNorm row to
            // delete; deleteProperty doesn't use that result, so the loop isn't affected.
            this.deleteNormalizedNumbers(id);
            
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                int propertyId = cursor.getInt(0);
                boolean deleteSuccessful = this.deleteProperty(propertyId, ringId, id, false);
                if (!deleteSuccessful) {
                    return false;
                }
                cursor.moveToNext();
            }
                           
            return true;
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: deleteRingEntryContact id: " + id);
            Logger.catchAll(e);
        }
        finally{
            if (cursor != null) {
                cursor.close();
            }
        }
     
        return false;
    }
    
    /**
     * Exceptions are logged and swallowed, so deleteRingEntry moves on to the contacts even when
     * this delete throws.
     */
    private void executeDeleteRingEntry(int id) {
        
        if (_database == null) return;
        
        try {
            _database.delete("Ring_entry", "id = " + id, null);
        }
        catch (Exception e) {
            Logger.e(e, "Dana: Exception: OfflineDataManager: saveRecentContact");
        }
    }
    
    /**
     * Returns null for a closed database or a failed query; deleteRingEntry then throws on
     * moveToFirst, catches it and returns false.
     */
    private Cursor executeGetCursorOfRecsBelongingToRingEntry(int id) {
        
        if (_database == null) return null;
        
        Cursor cursor = null;
        try {
            cursor = _database.query("Ring_entry_contact", new String[]{ "id" },
                                          "ring_entry_id =  ? ",
                                          new String[] { Integer.toString(id) }, null, null, null);
        }
        catch (Exception e) {
            Logger.e(e, "Dana: Exception: OfflineDataManager: saveRecentContact");
        }
        
        return cursor;
    }
    
    /**
     * Builds the rings summary from every Ring row, copying the metadata fields of a full
     * RingInfo; generatecallerid, imagesnum, direction and info are read but not copied. Returns
     * null when the database is closed, no ring is stored or the query throws, so callers get
     * either null or a non-empty array.
     */
    public LOR getLor() {
        LOR lor = null;
        
        if (_database == null) return lor;
        
        lor = new LOR();
        
        Cursor cursor = null;
        try {
            cursor = _database.query("Ring", _ringColumns,
                                     null,
                                     null, null, null, null);
            
            int numberOfRows = cursor.getCount();
            
            if (numberOfRows > 0) {
                RingMetadata[] lorRingMetaData = new RingMetadata[numberOfRows]; 
                cursor.moveToFirst();
                int index = 0;
                while (cursor.isAfterLast() == false) {
                    RingInfo ringInfo = this.createRingInfoFromCursor(cursor);              
                    RingMetadata ringMetaData = new RingMetadata();
                    ringMetaData.id = ringInfo.id;
                    ringMetaData.lastupdate = ringInfo.lastupdate;
                    ringMetaData.title = ringInfo.title;
                    ringMetaData.privatetitle = ringInfo.privatetitle;
                    ringMetaData.canshare = ringInfo.canshare;
                    ringMetaData.status = ringInfo.status;
                    ringMetaData.sharingstatus = ringInfo.sharingstatus;
                    ringMetaData.sharelink = ringInfo.sharelink;
                    ringMetaData.ringifynote = ringInfo.ringifynote;
                    ringMetaData.usedbynum= ringInfo.usedbynum;
                    ringMetaData.wassharedwithall= ringInfo.wassharedwithall;
                    ringMetaData.sharePermission = ringInfo.sharePermission;
                    ringMetaData.editPermission = ringInfo.editPermission;
                    ringMetaData.settingsPermission = ringInfo.settingsPermission;
                    ringMetaData.ringEditPermission = ringInfo.ringEditPermission;
                    ringMetaData.ringSharePermission = ringInfo.ringSharePermission;
                    lorRingMetaData[index] = ringMetaData;
                    cursor.moveToNext();
                    index++;
                }
                
                lor.ringsMetadata = lorRingMetaData;
            } else {
                return null;
            }
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "Exception: DB: getLor");
            Logger.catchAll(e);
            return null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        
        return lor;
    }
    
    /**
     * Public loader of one entry with its contacts and all their properties, in three queries; it
     * has the same structure and failure results as the group-message variant, without the
     * property type filter.
     */
    public RingEntry getRingEntryBetterPerformances(int id) {
        RingEntry ringEntry = null;
        
        if (_database == null) return ringEntry;
        
        Cursor cursor = null;

        try {
            cursor = _database.query("Ring_entry", _ringEntryColumns,
                                      "id =  ? ",
                                      new String[] { Integer.toString(id) }, null, null, null);
            
            int numberOfRows = cursor.getCount();
            
            if (numberOfRows > 0) {
                cursor.moveToFirst();
                ringEntry = createRingEntryFromCursor(cursor);
                
                Cursor recsCursor = null;
                try {
                    recsCursor = _database.query("Ring_entry_contact", 
                                                 _ringEntryContactColumns,
                                                 "ring_entry_id =  ? ",
                                                 new String[] { Integer.toString(id) }, null, null, null);
                    
                    int numberOfRecs = recsCursor.getCount();
                    
                    if (numberOfRecs > 0) {
                        
                        HashMap<Integer,List<Property>> recIdToPropertiesListMap = new HashMap<Integer, List<Property>>();
                        HashMap<Integer,RingEntryContact> recIdToRecMap = new HashMap<Integer, RingEntryContact>();
                        List<Integer> recsIds = new ArrayList<Integer>();
                        
                        recsCursor.moveToFirst();
                        while (recsCursor.isAfterLast() == false) {
                            int ringEntryContactId = this.getRingEntryContactIdFromCursor(recsCursor);
                            if (ringEntryContactId == -1) return null;
                            
                            recsIds.add(ringEntryContactId);
                            recIdToPropertiesListMap.put(ringEntryContactId, new ArrayList<Property>());
                            
                            RingEntryContact ringEntryContact = createRingEntryContactWithTitleFromCursor(recsCursor);
                            if (ringEntryContact == null) return null;
                            
                            recIdToRecMap.put(ringEntryContactId, ringEntryContact);
                            recsCursor.moveToNext();
                        }
                        
                        Collection<RingEntryContact> recs = recIdToRecMap.values();
                        RingEntryContact[] recsArray = new RingEntryContact[recs.size()];
                        recs.toArray(recsArray);
                        
                        String select = " SELECT Properties.id , Properties.type , Properties.value , Properties.ring_entry_contact_id";
                       
                        String from = " FROM Properties";
                        // Example: contacts 4 and 9 give WHERE ring_entry_contact_id IN (4,9),
                        // fetching every property of both in one query.
                        String where = " WHERE ring_entry_contact_id IN " + RecsStatementsUtils.getInStatementFromList(recsIds);
                        String query = select + from + where;
                                                  
                        Cursor propertiesCursor = null;
                        try {
                            propertiesCursor = _database.rawQuery(query, null);       
                            int numberOfProperties = propertiesCursor.getCount();
                            
                            if (numberOfProperties > 0) {
                                
                                propertiesCursor.moveToFirst();
                                
                                while (propertiesCursor.isAfterLast() == false) {
                                    Property property = this.createPropertyFromCursor(propertiesCursor);
                                    int belongingRecId = propertiesCursor.getInt(propertiesCursor.getColumnIndex("ring_entry_contact_id"));
                                    List<Property> existingPropertiesForBelongingRec = recIdToPropertiesListMap.get(belongingRecId);
                                    existingPropertiesForBelongingRec.add(property);
                                    recIdToPropertiesListMap.put(belongingRecId, existingPropertiesForBelongingRec);
                                    propertiesCursor.moveToNext();
                                }
                                
                                for (int recId: recsIds) {
                                    List<Property> propertiesOfRec = recIdToPropertiesListMap.get(recId);
                                    if (propertiesOfRec.size() > 0){
                                        RingEntryContact belongingRec = recIdToRecMap.get(recId);
                                        Property[] propertiesOfRecArray = new Property[propertiesOfRec.size()];
                                        propertiesOfRec.toArray(propertiesOfRecArray);
                                        belongingRec.properties = propertiesOfRecArray;
                                        recIdToRecMap.put(recId, belongingRec);
                                    }
                                }
                                
                            }                            
                        }
                        catch (Exception e) {
                            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryBetterPerformances id: " + id + " propertiesCursor");
                            Logger.catchAll(e);
                        }
                        finally {
                            if (propertiesCursor != null) {
                                propertiesCursor.close();
                            }                                                           
                        }
                        
                        ringEntry.contacts = recsArray;
                    }
                }
                catch (Exception e) {
                    Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryBetterPerformances id: " + id + " recsCursor");
                    Logger.catchAll(e);
                    return ringEntry;
                }
                finally {
                    if (recsCursor != null) {
                        recsCursor.close();
                    }       
                }    
            }              
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryBetterPerformances id: " + id + " cursor");
            Logger.catchAll(e);
            ringEntry = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }            
        }
        
        return ringEntry;
    }
    
    /**
     * Loads one contact with all its properties. Property ids come from one query, and each
     * Property is then reloaded through getProperty, one query per property. Returns the contact
     * without properties if that stage throws, and null if the contact query throws.
     */
    public RingEntryContact getRingEntryContact(int id) {
        RingEntryContact ringEntryContact = null;
        
        if (_database == null) return ringEntryContact;
        
        Cursor cursor = null;
        try {
            cursor = _database.query("Ring_entry_contact", _ringEntryContactColumns,
                                     "id =  ? ",
                                     new String[] { Integer.toString(id) }, null, null, null);
            
            int numberOfRows = cursor.getCount();
            if (numberOfRows > 0) {
                cursor.moveToFirst();
                ringEntryContact = this.createRingEntryContactWithTitleFromCursor(cursor);
                Cursor cursor2 = null;
                try {
                    cursor2 = _database.query("Properties", _propertyColumns,
                                              "ring_entry_contact_id =  ? ",
                                              new String[] { Integer.toString(id) }, null, null, null);
                    
                    int numberOfRows2 = cursor2.getCount();
                    if (numberOfRows2 > 0 ) {
                        
                        // Sized by the row count and filled in cursor order.
                        Property[] properties = new Property[numberOfRows2];
                        
                        int pos = 0;
                        cursor2.moveToFirst();
                        while (cursor2.isAfterLast() == false) {
                            int propertyId = this.getPropertyIdFromCursor(cursor2);
                            // -1 means the id couldn't be read, and the whole contact is dropped.
                            if (propertyId == -1) return null;
                            
                            Property property = this.getProperty(propertyId);
                            if (ringEntryContact == null) return null;
                            
                            properties[pos] = property;
                            pos++;
                            cursor2.moveToNext();
                        }
                        
                        ringEntryContact.properties = properties;
                    }
            
                }
                catch (Exception e) {
                    Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryContact id: " + id + " Getting properties");
                    Logger.catchAll(e);
                    return ringEntryContact;
                }
                finally {
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                }
            }
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryContact id: " + id);
            Logger.catchAll(e);
            ringEntryContact = null;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return ringEntryContact;
    }
    
    /**
     * Contact columns only, without properties; returns null when the contact isn't stored or the
     * query throws. shallowUpdateRingEntryContact uses it to read the stored role.
     */
    public RingEntryContact shallowGetRingEntryContact(int id) {
        RingEntryContact ringEntryContact = null;
        
        if (_database == null) return ringEntryContact;
        
        Cursor cursor = null;
        try {
            cursor = _database.query("Ring_entry_contact", _ringEntryContactColumns,
                                     "id =  ? ",
                                     new String[] { Integer.toString(id) }, null, null, null);
            
            int numberOfRows = cursor.getCount();
            if (numberOfRows > 0) {
                cursor.moveToFirst();
                ringEntryContact = this.createRingEntryContactWithTitleFromCursor(cursor);
                
            }
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: getRingEntryContact id: " + id);
            Logger.catchAll(e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
         
        return ringEntryContact;
    }
    
    
    /**
     * Returns null when the property isn't stored; updateProperty and deleteProperty rely on that
     * to detect a missing property.
     */
    public Property getProperty(int id){
        Property property = null;
        
        if (_database == null) return property;
        
        Cursor cursor = null;
        try {
            cursor = _database.query("Properties", _propertyColumns, 
                                     "id =  ? ",
                                     new String[] { Integer.toString(id) }, null, null, null);
            
            int numberOfRows = cursor.getCount();
            if (numberOfRows > 0) {
                cursor.moveToFirst();
                property = this.createPropertyFromCursor(cursor);
            }            
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: getProperty id: " + id);
            Logger.catchAll(e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
         
        return property;
    }

    /**
     * Finds the entry that owns a contact and loads it with all properties through
     * getRingEntryBetterPerformances.
     */
    public RingEntry getRingEntryByContactId(String contactID) {
       if (_database == null) return null;
        
       if (contactID == null) return null;
       
       Cursor cursor = null;
       RingEntry entry = null;
       try{
           String whereClause = "id=?";
           cursor = _database.query("Ring_entry_contact",
                                    new String[]{"ring_entry_id"}, 
                                    whereClause, new String[]{contactID}, null, null, null);
           // If the contact isn't stored, entryId stays 0 and entry 0 is looked up, which gives
           // null unless an entry with id 0 exists.
           int entryId = 0;
           if (cursor != null && cursor.moveToFirst()) {
              entryId = cursor.getInt(cursor.getColumnIndex("ring_entry_id"));
           }
           entry = getRingEntryBetterPerformances(entryId);
       }
       catch(Exception e) {
          Logger.catchAll(e);
       }
       finally {
          if (cursor != null)
             cursor.close();
       }
       
       return entry;
    }
    
    /**
     * Collapses Recent rows, newest first, into runs of consecutive rows with the same contact and
     * type, each paired with its length. Returns an empty list when there are no rows, and null
     * for a closed database, an unreadable row or an exception.
     */
    public List<RecentContactAggrigated> getRecentContactAggrigated() {
        
        if (_database == null) return null;
        
        List<RecentContactAggrigated> recentContactsAggrigatedList = new ArrayList<RecentContactAggrigated>();
        
        Cursor recentsCursor = null;
        try {
            recentsCursor = _database.query("Recent", 
                                            _recentColumns, null, null, null, null, "time DESC ");
            int numberOfRecents = recentsCursor.getCount();
            
            if (numberOfRecents > 0) {
               
               RecentContact[] recentContacts = new RecentContact[numberOfRecents];
                
               recentsCursor.moveToFirst();  
              
               int pos = 0;
               while (recentsCursor.isAfterLast() == false) {
                   RecentContact recentContact = this.createRecentContactFromCursor(recentsCursor);
                   if (recentContact == null) return null;
                   
                   recentContacts[pos] = recentContact;
                                                                 
                   recentsCursor.moveToNext();
                   pos++;
                }
                
                // Each run is reported with its last row, which under time DESC is its oldest.
                // Example: rows A/CALL, A/CALL, B/SMS give (A,2) then (B,1): at i=1 the counter
                // reaches 2; at i=2 the contact differs, so (A,2) is added with prev and the
                // counter resets to 1, and since i is the last index (B,1) is added.
                RecentContact prev = (recentContacts.length > 0) ? recentContacts[0] : null;
                
                // A single row never enters the loop, so it is added here; for two or more rows
                // the loop adds the final run itself.
                if (recentContacts.length == 1) { 
                   recentContactsAggrigatedList.add(new RecentContactAggrigated(prev, 1));
                }
                
                int counter = 1;
                for (int i = 1; i < recentContacts.length; i++) {
                    
                    RecentContact curr = recentContacts[i];
                    
                    // Contact and type are compared with equals, so a row whose contact or type
                    // stayed null throws here and the whole call returns null.
                    if (curr._contact.equals(prev._contact) && curr._type.equals(prev._type)) {
                        counter++;
                    }
                    else {
                      
                        recentContactsAggrigatedList.add(new RecentContactAggrigated(prev, counter));
                        counter = 1;
                    }
                    
                    if (i == recentContacts.length - 1) {
                       recentContactsAggrigatedList.add(new RecentContactAggrigated(curr,  counter));
                    }
                    
                    prev = curr;
                }
                
                
            }
        }
        catch (Exception e) {
            Logger.catchAll(e);
            return null;
        }
        finally {
            if (recentsCursor != null) {
                recentsCursor.close();
            }       
        }
           
        return recentContactsAggrigatedList;
    }
    
    
    /**
     * Reads columns by name, so it works with both the _propertyColumns query and the raw SELECT
     * of the entry loaders. The owning contact id isn't copied into the Property.
     */
    private Property createPropertyFromCursor(Cursor cursor){
        Property property = null;
        
        if (cursor == null) return property;
        
        try {
            property = new Property();
            property.id = cursor.getInt(cursor.getColumnIndex("id"));
            property.type = cursor.getString(cursor.getColumnIndex("type"));
            property.value = cursor.getString(cursor.getColumnIndex("value"));              
        }
           
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createPropertyFromCursor");
            Logger.catchAll(e);
            return null;
        }
        
        return property;
    }
    
    
    /**
     * Position 0 is the id in a _propertyColumns row; -1 tells the caller the read failed.
     */
    private int getPropertyIdFromCursor(Cursor cursor){
        
        int propertyId = -1;
        
        if (cursor == null) return propertyId;
        
        try {
            propertyId = cursor.getInt(0);              
        }
           
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createRingEntryFromCursor");
            Logger.catchAll(e);
        }
        
        return propertyId;
    }

    /**
     * Reads by column name, so any query holding these columns works, including the SELECT * in
     * getRecsFromIds. hasring and hasringya are stored as 1 or 0, and any positive value reads as
     * true.
     */
    private RingEntryContact createRingEntryContactWithTitleFromCursor(Cursor cursor) {
        
        RingEntryContact ringEntryContact = null;
        
        if (cursor == null) return ringEntryContact;
        
        try {
            ringEntryContact = new RingEntryContact();
             
            ringEntryContact.id = cursor.getInt(cursor.getColumnIndex("id"));              
            ringEntryContact.lastupdate = cursor.getLong(cursor.getColumnIndex("last_update"));
            ringEntryContact.relation = cursor.getString(cursor.getColumnIndex("relation"));
            ringEntryContact.roleInRing = cursor.getString(cursor.getColumnIndex("role_in_ring"));
            ringEntryContact.title = cursor.getString(cursor.getColumnIndex("title"));
            ringEntryContact.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            ringEntryContact.hasring = cursor.getInt(cursor.getColumnIndex("hasring")) > 0 ? true : false;
            ringEntryContact.hasringya = cursor.getInt(cursor.getColumnIndex("hasringya")) > 0 ? true : false;
            ringEntryContact.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        }
           
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createRingEntryContactFromCursor");
            Logger.catchAll(e);
            return null;
        }
        
        return ringEntryContact;
    }
    
    /**
     * -1 means the cursor was null or the read failed; every caller then drops the whole entry.
     */
    private int getRingEntryContactIdFromCursor(Cursor cursor) {
        
        int ringEntryContactId = -1;
        
        if (cursor == null) return ringEntryContactId;
        
        try {
            ringEntryContactId = cursor.getInt(0);
        }
           
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createRingEntryFromCursor");
            Logger.catchAll(e);
        }
        
        return ringEntryContactId;
    }
    
    /**
     * Positional: 0, 1 and 2 must be id, last_update and status, as listed in _ringEntryColumns.
     */
    private RingEntry createRingEntryFromCursor(Cursor cursor) {
        
        RingEntry ringEntry = null;
        
        if (cursor == null) return ringEntry;
        
        try {
            ringEntry = new RingEntry();
             
            ringEntry.id = cursor.getInt(0);              
            ringEntry.lastupdate = cursor.getLong(1);
            ringEntry.status = cursor.getInt(2);
        }
           
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createRingEntryFromCursor");
            Logger.catchAll(e);
            return null;
        }
        
        return ringEntry;
    }
    
    /**
     * Position 0 of a _ringEntryColumns row is the entry id; -1 reports a failed read and makes
     * the getRingInfo callers return null.
     */
    private int getRingEntryIdFromCursor(Cursor cursor) {
        
        int ringEntryId = -1;
        
        if (cursor == null) return ringEntryId;
        
        try {
            ringEntryId = cursor.getInt(0);
        }
           
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createRingEntryFromCursor");
            Logger.catchAll(e);
        }
        
        return ringEntryId;
    }
    
    
    /**
     * Every read is positional and follows _ringColumns. generate_caller_id reads as true only for
     * a stored 1; any other value reads as false.
     */
    private RingInfo createRingInfoFromCursor(Cursor cursor) {
        
        RingInfo ringInfo = null;
        
        if (cursor == null) return ringInfo;
        
        try {
            ringInfo = new RingInfo();
             
            ringInfo.id = cursor.getInt(0);              
            ringInfo.lastupdate = cursor.getLong(1);
            ringInfo.title = cursor.getString(2);
            ringInfo.privatetitle = cursor.getString(3);
            ringInfo.canshare = cursor.getInt(4);
            ringInfo.status = cursor.getInt(5);
            ringInfo.sharingstatus = cursor.getInt(6);
            ringInfo.generatecallerid = cursor.getInt(7) == 1 ? true : false;
            ringInfo.imagesnum = cursor.getInt(8);
            ringInfo.direction = cursor.getInt(9);
            ringInfo.info = cursor.getString(10);
            ringInfo.sharelink = cursor.getString(11);
            ringInfo.ringifynote = cursor.getString(12);
            ringInfo.usedbynum = cursor.getInt(13);
            ringInfo.wassharedwithall = cursor.getInt(14);
            ringInfo.sharePermission = cursor.getInt(15);
            ringInfo.editPermission = cursor.getInt(16);
            ringInfo.settingsPermission = cursor.getInt(17);
            ringInfo.ringEditPermission = cursor.getInt(18);
            ringInfo.ringSharePermission = cursor.getInt(19);
            
        }
           
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createRingInfoFromCursor");
            Logger.catchAll(e);
            return null;
        }
        
        return ringInfo;
    }
    
    private User createUserFromCursor(Cursor cursor){
        User user = null;
        
        if (cursor == null) return user;
        
        try {
            user = new User();
            
            
            user.uid = cursor.getString(0);   
            user.devToken = cursor.getString(1);
            user.devID = cursor.getString(2);
            user.firstName = cursor.getString(3);
            user.lastName = cursor.getString(4);
            user.email = cursor.getString(5);
            user.phoneNumber = cursor.getString(6);
            user.userSignedIn = cursor.getInt(7) == 1 ? true : false;

        }
           
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createPropertyFromCursor");
            Logger.catchAll(e);
            return null;
        }
        
        return user;
    }
    
    private UserEmail createUserEmailFromCursor(Cursor cursor){
        UserEmail userEmail = null;
        
        if (cursor == null) return userEmail;
        
        try {
            userEmail = new UserEmail();
            userEmail.id = cursor.getInt(cursor.getColumnIndex("id"));
            userEmail.addr = cursor.getString(cursor.getColumnIndex("addr"));
            userEmail.verified = cursor.getString(cursor.getColumnIndex("verified"));
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createUserEmailFromCursor");
            Logger.catchAll(e);
            return null;
        }
        
        return userEmail;
    }
    
    /**
     * Maps the stored type text back to the ContactRecent constant whose toString equals it; text
     * matching none of MESSAGE, SMS or CALL leaves _type unset. A null type column throws inside
     * the try and makes this return null.
     */
    private RecentContact createRecentContactFromCursor(Cursor cursor){
        RecentContact recentContact = null;
        
        if (cursor == null) return recentContact;
        
        try {
            recentContact = new RecentContact();
            recentContact._contact = cursor.getString(cursor.getColumnIndex("contact"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            
            if (type.equals(ContactRecent.MESSAGE.toString())) {
               recentContact._type = ContactRecent.MESSAGE;
            } 
            
            if (type.equals(ContactRecent.SMS.toString())) {
               recentContact._type = ContactRecent.SMS;
            }
            
            if (type.equals(ContactRecent.CALL.toString())) {
               recentContact._type = ContactRecent.CALL;
            }  
                        
            recentContact._time = cursor.getLong(cursor.getColumnIndex("time"));
            recentContact._ringTitle = cursor.getString(cursor.getColumnIndex("ring_title"));
            recentContact._title = cursor.getString(cursor.getColumnIndex("title"));
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: createUserEmailFromCursor");
            Logger.catchAll(e);
            return null;
        }
        
        return recentContact;
    }
    
    /**
     * Returns the ring id only when exactly one Ring_entry row matches; otherwise, and when the
     * query throws, including on a closed database, it returns 0.
     */
    public int getRingIdOfRingEntry(String ringEntryId) {
        int ringId = 0;
        
        Cursor cursor = null;
        
        try  {
            cursor = _database.query("Ring_entry", new String[] { "ring_id" }, 
                                              "id =  ? ",
                                              new String[] { ringEntryId }, null, null, null);  
          
            int numberOfRows = cursor.getCount();
            
            if (numberOfRows == 1) {
                cursor.moveToFirst();
                ringId = cursor.getInt(cursor.getColumnIndex("ring_id")); 
               
            }
        }
        catch(Exception e) {
            Logger.e(e, "OfflineDataManager: getRingEntryIdOfRingEntry");
        }
        finally  {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return ringId;
    }
    
    /**
     * Returns -1 when the property isn't stored, matches more than once, the database is closed,
     * or the query throws; updateAllChangesInRingEntry skips properties that give -1.
     */
    public int getRecIdOfProperty(int propertyId) {
        int recId = -1;
        
        if (_database == null) return recId;
        
        Cursor cursor = null;
        
        try  {
            cursor = _database.query("Properties", new String[] { "ring_entry_contact_id" }, 
                                     "id = ?",
                                     new String[] { String.valueOf(propertyId) }, null, null, null);  
          
            int numberOfRows = cursor.getCount();
            
            if (numberOfRows == 1) {
                cursor.moveToFirst();
                recId = cursor.getInt(cursor.getColumnIndex("ring_entry_contact_id")); 
               
            }
        }
        catch(Exception e) {
            Logger.e(e, "OfflineDataManager: getRingEntryIdOfRingEntry");
        }
        finally  {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return recId;
    }
    
    /**
     * Returns the title of one contact in the entry whose role is Kid or Student, or null.
     * SQLite's LIKE without wildcards compares ASCII letters case-insensitively, so kid or STUDENT
     * also match, and the limit of 1 keeps at most one row.
     */
    public String getKidNameForEntry(int entryID) {

       if (_database == null) return null;

       Cursor kidCursor = null;
       String kidName = null;
       try{

          String[] kidColumn = new String[1];
          kidColumn[0] = "title";
          
          StringBuilder kidCriteriaBuilder = new StringBuilder();
          kidCriteriaBuilder.append("ring_entry_id");
          kidCriteriaBuilder.append(" = ");
          kidCriteriaBuilder.append(" ? ");
          kidCriteriaBuilder.append(" AND ");
          kidCriteriaBuilder.append("(");
          kidCriteriaBuilder.append("role_in_ring");
          kidCriteriaBuilder.append(" LIKE ");
          kidCriteriaBuilder.append(" ? ");
          kidCriteriaBuilder.append(" OR ");
          kidCriteriaBuilder.append("role_in_ring");
          kidCriteriaBuilder.append(" LIKE ");
          kidCriteriaBuilder.append(" ? ");
          kidCriteriaBuilder.append(")");
          
          String[] kidCriteria = new String[3];
          kidCriteria[0] = Integer.toString(entryID);
          kidCriteria[1] = "Kid";
          kidCriteria[2] = "Student";
          
          kidCursor = _database.query("Ring_entry_contact", kidColumn, 
                                   kidCriteriaBuilder.toString(), 
                                   kidCriteria, null, null, null, "1");
          if(kidCursor != null) {
             // With the limit of 1 this loop runs at most once, so kidName is the first matching
             // title.
             while(kidCursor.moveToNext()){
                kidName = kidCursor.getString(0);
             }
          }
          
       }
       catch (Exception e){
          Logger.log(LogLevel.DEBUG, "DB: Exception: Getting kid for entry");
          Logger.catchAll(e);
       }
       finally{
          if (kidCursor != null) {
             kidCursor.close();
          }
       }
       
       return kidName;
    }
    
    //########## call ID implementation ########################
    public HashMap<Integer,HashMap<Integer,ArrayList<CallerIDdata>>> getCallerID(String number) {
        // Finds contacts whose normalized number equals number and groups them by ring id, then by
        // ring entry id. The value is compared with PhoneNorm.value exactly, so number must be in
        // the form PhoneUtil.getNormalizedNumber produced. GROUP BY Ring_entry_contact.id keeps
        // one row per contact even when several of its numbers match. Returns an empty map when
        // nothing matches, and null for a closed database or an exception.
        HashMap<Integer,HashMap<Integer,ArrayList<CallerIDdata>>> data = null;
        
        if (this._database == null) return data;
        
        Cursor cursor = null;
        
        try {
            
            String select = "SELECT Ring_entry_contact.title, Ring_entry_contact.subtitle, " + 
                            "Ring_entry_contact.role_in_ring, Ring_entry.id, Ring.id, " +
                            "Ring.title, Ring.private_title FROM Ring_entry_contact " +
                    "INNER JOIN Ring_entry ON Ring_entry.id=Ring_entry_contact.ring_entry_id " +
                    "INNER JOIN Ring ON Ring.id=Ring_entry.ring_id " +
                    "INNER JOIN PhoneNorm ON PhoneNorm.ring_entry_contact_id=Ring_entry_contact.id " +
                    "WHERE PhoneNorm.value = ? GROUP BY Ring_entry_contact.id";
            

            // run the select
            cursor =  _database.rawQuery(select, new String[] { String.valueOf(number) });
            
            data = new HashMap<Integer, HashMap<Integer, ArrayList<CallerIDdata>>>();
            while(cursor.moveToNext()) {
             CallerIDdata caller = this.createCallerIDdataFromcursor(cursor);
                if (caller != null) {
                   // Example: matches in ring 5 under entries 12 and 14 give a map with key 5
                   // holding a map with keys 12 and 14, each with its list of callers.
                   HashMap<Integer,ArrayList<CallerIDdata>> ring = data.get(caller.ringID);
                   if (ring == null) {
                      // New ring, creating it
                      ring = new HashMap<Integer, ArrayList<CallerIDdata>>();
                      data.put(caller.ringID, ring);
                   }
                   
                   ArrayList<CallerIDdata> entry = ring.get(caller.entityID);
                   if (entry == null) {
                      // New entry, creating it
                      entry = new ArrayList<CallerIDdata>();
                      ring.put(caller.entityID, entry);
                   }
                   entry.add(caller);
                }
            }
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: Getting caller ID");
            Logger.e(e, "Error getting or setting caller id");
            data = null; 
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
           
        return data;        
    }
    
    /**
     * Reads by position from the getCallerID select: 0 title, 1 subtitle, 2 role, 3 entry id, 4
     * ring id, 5 ring title, 6 private title. The ring name is the private title when it is
     * non-empty, otherwise the ring title.
     */
    private CallerIDdata createCallerIDdataFromcursor(Cursor cursor){
        CallerIDdata data = null;
        
        if (this._database == null) return data;
        if (cursor == null) return data;
        
        try {
            data = new CallerIDdata();
            data.title = cursor.getString(0);
            data.subtitle = cursor.getString(1);
            data.role = cursor.getString(2);
            data.entityID = cursor.getInt(3);
            data.ringID = cursor.getInt(4);            
            
            String privateTitle = cursor.getString(6);
            
            if (privateTitle == null || privateTitle.length() == 0) {
               data.ringName = cursor.getString(5);
            }
            else {
               data.ringName = privateTitle;
            }
       }
       catch (Exception e) {
           Logger.log(LogLevel.DEBUG, "DB: Exception: createPropertyFromCursor");
           Logger.catchAll(e);
           return null;
       }
       
       return data;
    }
    
    /**
     * Matches properties of type 21013 whose stored value equals number exactly, without
     * normalization, then loads their contacts without properties. Returns null when nothing
     * matches, and also for a closed database, a null number or an exception.
     */
    public List<RingEntryContact> getContactByPhoneNumber(String number) {
        
        if (_database == null) return null;
        if (number == null) return null;
        
        Cursor propertiesCursor = null;
        try {
            List<Integer> matchingRecsIds = new ArrayList<Integer>();
            
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("type");
            whereClause.append(" = ");
            whereClause.append(" ? ");
            whereClause.append(" AND ");
            whereClause.append("value");
            whereClause.append(" = ");
            whereClause.append(" ? ");
            
            propertiesCursor = _database.query("Properties", _propertyColumns, whereClause.toString(),
                                               new String[] { "21013", number }, null, null, null);
            
            int numberOfRows = propertiesCursor.getCount();
            if (numberOfRows > 0) {
                propertiesCursor.moveToFirst();
                while (propertiesCursor.isAfterLast() == false) {
                    Integer recId = propertiesCursor.getInt(propertiesCursor.getColumnIndex("ring_entry_contact_id"));
                    matchingRecsIds.add(recId);
                    propertiesCursor.moveToNext();
                }
                
                // A contact id listed twice only repeats inside the IN list, so each matching
                // contact row comes back once.
                return getRecsFromIds(matchingRecsIds);
            }
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: Saving getUserData");
            Logger.catchAll(e);
        }
        finally {
            if (propertiesCursor != null) {
                propertiesCursor.close();
            }
        }
        
        return null;
    }
    
    /**
     * Loads contact rows, without properties, for the given ids in one IN query. An empty id list
     * gives IN (), which SQLite accepts and which matches no row, so the result is null; rows that
     * can't be read are left out of the list.
     */
    public List<RingEntryContact> getRecsFromIds(List<Integer> recIds) {
        
        if (recIds == null) return null;
        if (_database == null) return null;
        
        Cursor recsCursor = null;
        try {
            String select = " SELECT  * ";
            String from = " FROM Ring_entry_contact";
            String where = " WHERE id IN " + RecsStatementsUtils.getInStatementFromList(recIds);
            String query = select + from + where;
            
            List<RingEntryContact> matchingRecs = new ArrayList<RingEntryContact>();
            recsCursor = _database.rawQuery(query, null);
            
            int numberOfRows = recsCursor.getCount();
            if (numberOfRows <= 0) return null;
            
            recsCursor.moveToFirst();
            while (recsCursor.isAfterLast() == false) {
                RingEntryContact rec = this.createRingEntryContactWithTitleFromCursor(recsCursor);
                if (rec != null) {
                    matchingRecs.add(rec);
                }
                recsCursor.moveToNext();
            }
            
            return matchingRecs;
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: Saving getUserData");
            Logger.catchAll(e);
        }
        finally {
            if (recsCursor != null) {
                recsCursor.close();
            }
        }
        
        return null;
    }
    
    // Lower-cased title followed by the relation and the searchable property values, comma separated
    private String getSearchString(RingEntryContact contact) {
        // Example: title Blue Team, relation Coach and one searchable property value 555 give blue
        // team,coach,555, with a trailing comma; without the relation it becomes blue team,555,.
        // Lower-casing everything lets getContactsBySearch compare it with a lower-cased query.
        String propertyBuilder = ",";
        if (contact.relation != null && !contact.relation.equals("")) {
            propertyBuilder = propertyBuilder + contact.relation + ",";
        }
        
        Property[] properties = contact.properties;
        if (properties != null && properties.length > 0) {
            for (Property property : properties) {
                if (PropertyTypes.isInSearchCriterias(property.type)) {
                    propertyBuilder = propertyBuilder + property.value + ",";
                }
            }
        }
        
        String searchData = (contact.title + propertyBuilder).toLowerCase();
        return searchData;
    }
    
    /**
     * Builds the parenthesised id list used by the IN clauses of the entry loaders and
     * getRecsFromIds.
     */
    public static class RecsStatementsUtils {
        
        private final static String COMMA = ",";
        private final static String LEFT_BRACKET = "(";
        private final static String RIGHT_BRACKET = ")";
        
        /**
         * Example: [3, 7, 9] becomes (3,7,9); an empty list becomes (), and null returns null.
         */
        public static String getInStatementFromList(List<Integer> recsIds) {
            if (recsIds == null) return null;
            
            StringBuilder statement = new StringBuilder();
            statement.append(LEFT_BRACKET);
            
            for (int i = 0; i < recsIds.size(); i++) {
                statement.append(recsIds.get(i));
                if (i + 1 < recsIds.size()) {
                    statement.append(COMMA);
                }
            }
            statement.append(RIGHT_BRACKET);
            
            return statement.toString();
        }
    }
    
    /**
     * Searches each ring's contacts and returns, for each ring with at least one hit, up to
     * MAX_RECS_FOR_RING contacts ordered by title, each holding only id, title and subtitle. The
     * search text is lower-cased and matched anywhere in the stored search column, which
     * getSearchString also lower-cases. Runs one query per ring; returns an empty map when no ring
     * matches, and null for a closed database or an exception.
     */
    public HashMap<RingIdentification, List<RingEntryContact>> getContactsBySearch(String searchData) {

        if (_database == null) return null;

        HashMap<RingIdentification, List<RingEntryContact>> resultSet = null;

        Cursor ringCusor = null;
        
        try {
            

            resultSet = new HashMap<RingIdentification, List<RingEntryContact>>();
            
            // First of all get all rings
            ringCusor = _database.query("Ring",
                                             new String[] { "id", "title", "private_title", "sharing_status" }, 
                                             null, 
                                             null, null, null, null);
           
           // Now for each ring Get match recs and save them in a map
           if (ringCusor != null && ringCusor.moveToFirst()) {
              do {
                 int ringId = ringCusor.getInt(ringCusor.getColumnIndex("id"));
                 
                 List<RingEntryContact> recsForRing = new ArrayList<RingEntryContact>();
                 String selectStr = " SELECT Ring_entry_contact.id , Ring_entry_contact.title , Ring_entry_contact.subtitle";
                          
                 String fromStr = " FROM Ring_entry_contact , Ring_entry";
                                                                                                         
                 String whereStr = " WHERE Ring_entry_contact.ring_entry_id = Ring_entry.id AND Ring_entry.ring_id = ?";
                 
                 String orderBy = ORDER_BY + "Ring_entry_contact.title";
                 // ORDER_BY and LIMIT carry their own spaces, so the tail reads ORDER BY
                 // Ring_entry_contact.title LIMIT 150, capping each ring at 150 contacts.
                 String limit = LIMIT + " " + MAX_RECS_FOR_RING; 
                 
                 String[] selectionArgs;
                 if (searchData != null && searchData != "") {
                     // Example: search text Ma becomes %ma%, matching any stored search string
                     // that contains ma.
                     selectionArgs = new String[] {Integer.toString(ringId), "%" + searchData.toLowerCase() + "%"};
                     whereStr += " AND search  LIKE ?";
                 }
                 else {
                     selectionArgs = new String[] { Integer.toString(ringId) };
                 }
                 
                 String sqlcmdStr = selectStr + fromStr + whereStr + orderBy + limit;
                 
                 @SuppressWarnings("resource")
                 Cursor matchingRecsForRingCursor = _database.rawQuery(sqlcmdStr, selectionArgs);
                 int numberOfMatchingRecsForRing = matchingRecsForRingCursor.getCount();
                 
                 if (numberOfMatchingRecsForRing > 0) {
                    
                    matchingRecsForRingCursor.moveToFirst();
                    
                    while (matchingRecsForRingCursor.isAfterLast() == false) {
                        
                        int recId = matchingRecsForRingCursor.getInt(matchingRecsForRingCursor.getColumnIndex("id"));
                        String title = matchingRecsForRingCursor.getString(matchingRecsForRingCursor.getColumnIndex("title"));
                        String subtitle = matchingRecsForRingCursor.getString(matchingRecsForRingCursor.getColumnIndex("subtitle"));
                        
                        RingEntryContact rec = new RingEntryContact();
                        
                        rec.id = recId;
                        rec.title = title;
                        rec.subtitle = subtitle;
                        
                        recsForRing.add(rec);
                      
                        matchingRecsForRingCursor.moveToNext();
                     }
                 }
                 
                 //Close cursor
                 matchingRecsForRingCursor.close();
                                  
                 //Put the recs and ring in resultSet, only if there are recs
                 if (recsForRing != null && recsForRing.size() > 0) {
                     // The key carries the private title when one is set, otherwise the ring
                     // title, plus the ring id and sharing status.
                     RingIdentification ring = new RingIdentification();
                     
                     String title = ringCusor.getString(ringCusor.getColumnIndex("private_title"));
                     
                     if (title == null || title.length() == 0) {
                        title = ringCusor.getString(ringCusor.getColumnIndex("title"));
                     }
                     
                     ring.title = title;
                     ring.id = ringCusor.getInt(ringCusor.getColumnIndex("id"));
                     ring.sharingstatus = ringCusor.getInt(ringCusor.getColumnIndex("sharing_status"));
                     resultSet.put(ring, recsForRing);
                 }
                 
              } while (ringCusor.moveToNext());
           }

           ringCusor.close();
           
           return resultSet;
        }
        
        catch (Exception e) {
            Logger.e(e, "Dana: Exception: OfflineDataManager: getContactsBySearch");
        }
        
        return null;
    }

    
    private Cursor getContactIdsByRing(String ring) {
        
        if (ring == null || ring.equals("")) {
            return null;
        }
        
        Cursor cursor = null;
        try {
            String q1 = " SELECT c.id , e.ring_id ";

            String q2 = " FROM Ring_entry  AS  e , Ring_entry_contact  AS  c ";
            
            String q3 = "JOIN Ring_entry  AS  entry  ON c.ring_entry_id = e.id ";

            String q4 = " WHERE e.ring_id =  ? ";

            String q5 = " ; ";
            
            String sqlcmd  = q1 + q2 + q3 + q4 + q5;
            
            cursor =  _database.rawQuery(sqlcmd,
                                                     new String[]{ring});
            
        }
        catch(Exception e) {
            Logger.e(e, "Dana: Exception: OfflineDataManager: getContactIdsByRing");
        }
        
        return cursor;
    }
  
    
    /**
     * Empties Ring, Ring_entry, Ring_entry_contact and Properties in one transaction; Recent and
     * PhoneNorm are not touched and no CategoriesDataManager call is made.
     */
    public void DBG_CLEAR_DB() {
        Cursor cursor = null;
        boolean isCursorCloseable = false;
        
        try {
            _database.beginTransaction();
            
            _database.delete("Ring", null, null);
            _database.delete("Ring_entry", null, null);
            _database.delete("Ring_entry_contact", null, null);
            _database.delete("Properties", null, null); 
            
            _database.setTransactionSuccessful();
        }
        catch (Exception e) {
            Logger.log(LogLevel.DEBUG, "DB: Exception: DBG_CLEAR_DB");
            Logger.catchAll(e);
        }
        finally{
            if (isCursorCloseable) {
                cursor.close();
            }
            
            if (this._database != null) {
                this._database.endTransaction();
            }
        }
    }
    
    /**
     * Returns null before open() and after close().
     */
    public SQLiteDatabase getDatabase() {
        return _database;
    }
    
    public MySQLiteHelper getDbHelper() {
        return _dbHelper;
    }
    
    /**
     * Space-padded SQL fragments for direct concatenation; getContactsBySearch builds its ORDER BY
     * and LIMIT tail from ORDER_BY and LIMIT.
     */
    static final String SELECT = " SELECT ";
    static final String FROM = " FROM ";
    static final String WHERE = " WHERE ";
    static final String COMMA = " , ";
    static final String DOT = ".";
    static final String LEFT_PARANTHESES = "(";
    static final String RIGHT_PARANTHESES = ")";
    static final String DESC = " DESC ";
    static final String QUESTION_MARK = " ? ";
    static final String ALL = " * ";
    static final String EQUALS = " = ";
    static final String AND = " AND ";
    static final String IN = " IN ";
    static final String DOT_COMMA = " ; ";
    static final String ORDER_BY = " ORDER BY ";
    static final String ON = " ON ";
    static final String LIMIT = " LIMIT ";
    static final String LIKE = " LIKE ";
    static final String OR = " OR ";;
    static final String AS = " AS ";
    static final String SPACE = " ";
    /**
     * Upper bound on the contacts getContactsBySearch returns per ring.
     */
    static final int MAX_RECS_FOR_RING = 150; 
    
    /**
     * Shares this class's database handle once open() has run; category-backed methods here all go
     * through this getter.
     */
    public CategoriesDataManager getCategoriesDataManager() {
        return _categoriesDataManager;
    }

    /**
     * The setter doesn't pass on a database, so a replacement manager has none until the next
     * open().
     */
    public void setCategoriesDataManager(CategoriesDataManager _categoriesDataManager) {
        this._categoriesDataManager = _categoriesDataManager;
    }
    
    /**
     * Set in the constructor, so it is non-null unless the setter is given null.
     */
    private CategoriesDataManager _categoriesDataManager;
}
