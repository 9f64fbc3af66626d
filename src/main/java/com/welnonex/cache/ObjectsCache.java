package com.welnonex.cache;

import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.PropertyTypes;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only one ring is held in memory at a time; the offline store stays the source of truth and is
 * written before the cache.
 */
public class ObjectsCache {
    private static final int MAX_ENTRIES = 1; //Keeps information of a single ring in the memory cache
	
	private LinkedHashMap<String, RingInfo> _cache;

	private OfflineDataManager _offlineDataManager; //Used to manage actions in DB, thus keeping the cache and DB parity
	
	//Used to manage grouping of categories, properties and recs
	private CategoriesLRUCache _groupedByCategoriesForRingCache = new CategoriesLRUCache();
	
	public ObjectsCache(final OfflineDataManager offlineDataManager) {
		_offlineDataManager = offlineDataManager;
		// The store is opened once here and is never closed by this class.
		_offlineDataManager.open();
		_cache = new LinkedHashMap<String, RingInfo>() {
			
			private static final long serialVersionUID = 1L;

			@Override
	        protected boolean removeEldestEntry(Map.Entry<String, RingInfo> eldest) {
	            final int size = size();
	            return size > MAX_ENTRIES;
	        }
		};		
	}

	/**
	 * 
	 * @param updatedRingEntryToUpdate			Ring entry (portion) to update
	 * @param containingRingId					Ring containing the entry (if given, if 0 then look for it)
	 * @return									True if entry was successfully updated in both DB and cache, false otherwise
	 */
	public boolean compareAndUpdateRingEntry(final RingEntry updatedRingEntryToUpdate, int containingRingId){
		
		boolean updateDBSuccessfully = true;
		// The stored entry is the baseline for the diff, so the cache is not consulted at this
		// point.
		RingEntry oldRingEntry = _offlineDataManager.getRingEntryBetterPerformances(updatedRingEntryToUpdate.id);		
		
		if(oldRingEntry == null){//This imply the ring entry is new => must add
			// A zero ring id means the caller did not know the ring, so a new entry cannot be
			// placed and the call fails.
			if(containingRingId != 0){
				updateDBSuccessfully = _offlineDataManager.saveRingEntry(updatedRingEntryToUpdate, containingRingId);
			}
			else{
				Logger.log(Logger.LogLevel.ERROR, "Got new entity where there should be only updated entity !");
				updateDBSuccessfully = false;
			}
		}
		else if(oldRingEntry.lastupdate == updatedRingEntryToUpdate.lastupdate){
			return true; //in case of the given ring entry is the same as the old one
		}
		else{//Going to update relevant information		
			List<RingEntryContact> recsToAdd = new ArrayList<RingEntryContact>();
			List<RingEntryContact> oldRecs = new ArrayList<RingEntryContact>();
			List<RingEntryContact> updatedRecs = new ArrayList<RingEntryContact>();
			List<RingEntryContact> shallowUpdatedChangedRecs = new ArrayList<RingEntryContact>();
			List<RingEntryContact> recsToRecalculateTitle = new ArrayList<RingEntryContact>();
			
			//In case updated entity has recs
			if(updatedRingEntryToUpdate.contacts != null && updatedRingEntryToUpdate.contacts.length > 0){
				if(oldRingEntry.contacts == null || oldRingEntry.contacts.length == 0){ //In case old entity has no recs
					//Add all recs (no more info needed as the oldRecs is null)
					for (RingEntryContact updatedRec : updatedRingEntryToUpdate.contacts) {
						recsToAdd.add(updatedRec);
					}
				}else{//In case old entity has recs (and new one also), then extract which should be added / updated / deleted
					for (RingEntryContact updatedRec : updatedRingEntryToUpdate.contacts) {
						boolean foundRec = false;
						for (RingEntryContact oldRec : oldRingEntry.contacts) {
							// Recs are matched by id with a nested scan, so the cost grows as old
							// count times new count.
							if(updatedRec.id == oldRec.id){//Old rec found so preparing for update if changed
								foundRec = true;
								oldRecs.add(oldRec);
								updatedRecs.add(updatedRec);
								if(!oldRec.equals(updatedRec)){//changes in basic (and central for the recs) information of the rec								
									shallowUpdatedChangedRecs.add(updatedRec);
									
									//No need to recalculate the rec title if roles and relations have not been changed
									if(!oldRec.roleInRing.equals(updatedRec.roleInRing) ||
											!oldRec.relation.equals(updatedRec.relation)){
										recsToRecalculateTitle.add(updatedRec);
									}
								}
								break;
							}						
						}
						if(!foundRec){ //Previously unknown rec found so preparing for insert
							recsToAdd.add(updatedRec);
						}
					}
				}				
			}

			//Preparing for delete which contains the old recs that are no more found in the new updated entity
			List<RingEntryContact> recsToDelete = new ArrayList<RingEntryContact>();
			if(oldRingEntry.contacts != null && oldRingEntry.contacts.length > 0){//In case old entity has recs
				if(updatedRingEntryToUpdate.contacts == null || updatedRingEntryToUpdate.contacts.length == 0){//In case there are no recs in the new info,
																											//then delete all recs (no need to compare anymore)
					for (RingEntryContact oldRecToDelet : oldRingEntry.contacts) {
						recsToDelete.add(oldRecToDelet);
					}
				}else{//In case there are recs in the new info, then delete all recs that are no more in the new info
					for (RingEntryContact oldRec : oldRingEntry.contacts) {
						boolean foundRec = false;
						for (RingEntryContact updatedRec : updatedRingEntryToUpdate.contacts) {
							if(updatedRec.id == oldRec.id){//New and old rec found so no need for deletion
								foundRec = true;
								break;
							}						
						}
						if(!foundRec){ //Old rec no more exists, so should be deleted
							recsToDelete.add(oldRec);
						}
					}
				}				
			}
			
			//Preparing properties for each rec
			Map<Integer, ArrayList<Property>> recsPropertiesToAdd = new HashMap<Integer, ArrayList<Property>>();
			Map<Integer, ArrayList<Property>> recsPropertiesToDelete = new HashMap<Integer, ArrayList<Property>>();
			Map<Integer, ArrayList<Property>> recsPropertiesToUpdate = new HashMap<Integer, ArrayList<Property>>();			
			if(oldRecs.size() > 0){
				for (int i = 0; i < oldRecs.size(); i++) {
					// oldRecs and updatedRecs are filled in pairs, so equal indexes always refer
					// to the same rec id.
					RingEntryContact oldRec = oldRecs.get(i); //Taking the corresponding recs in the same order they were collected
					RingEntryContact updatedRec = updatedRecs.get(i);
					boolean toRecalculateRecTitle;
					ArrayList<Property> propertiesToAdd = new ArrayList<Property>();
					ArrayList<Property> propertiesToUpdate = new ArrayList<Property>();
					ArrayList<Property> propertiesToDelete = new ArrayList<Property>();
					
					toRecalculateRecTitle = fillPropertiesOfRecs(oldRec, updatedRec, propertiesToAdd, propertiesToUpdate, propertiesToDelete);
					// contains() checks keep a rec from being listed twice when both its role and
					// its properties changed.
					if(toRecalculateRecTitle && !recsToRecalculateTitle.contains(updatedRec)){
						recsToRecalculateTitle.add(updatedRec);
					}
					recsPropertiesToAdd.put(updatedRec.id, propertiesToAdd);
					recsPropertiesToDelete.put(updatedRec.id, propertiesToDelete);
					recsPropertiesToUpdate.put(updatedRec.id, propertiesToUpdate);
				}
			}
			if(containingRingId == 0){
				// Looked up only now, because a new entry with a zero ring id has already
				// returned.
				containingRingId = _offlineDataManager.getRingIdOfRingEntry(String.valueOf(updatedRingEntryToUpdate.id));
			}
			updateDBSuccessfully = _offlineDataManager.updateAllChangesInRingEntry(containingRingId, updatedRingEntryToUpdate, recsToAdd, recsToDelete, shallowUpdatedChangedRecs,
					recsPropertiesToAdd, recsPropertiesToDelete, recsPropertiesToUpdate, recsToRecalculateTitle);
		}
		
		if(!updateDBSuccessfully){
			return false;			
		}
		else{ //Updating cache
			// The ring id is read again from the store rather than reused, so it reflects the row
			// just written.
			updateRingEntryToCache(updatedRingEntryToUpdate, _offlineDataManager.getRingIdOfRingEntry(String.valueOf(updatedRingEntryToUpdate.id)));
			return true;
		}
	}
	
	public RingInfo getRingFromCache(int ringId){
		RingInfo cachedRing = _cache.get(Integer.toString(ringId));
		return cachedRing;
	}
	
	/**
	 * Updates the given ring entry in the cache
	 * @param ringEntryToUpdate					Ring entry to update
	 * @param containingRingId					Ring containing the entry
	 */
	private void updateRingEntryToCache(RingEntry ringEntryToUpdate, int containingRingId){
		// If the ring is not the one currently cached, nothing is changed here and only the store
		// holds the update.
		RingInfo cachedRing = _cache.get(Integer.toString(containingRingId));
		boolean foundInCache = false;
		if(cachedRing != null){
			if(cachedRing.ringentries == null){
				RingEntry[] updatedRingEntries = new RingEntry[1];
				updatedRingEntries[0] = ringEntryToUpdate;
				cachedRing.ringentries = updatedRingEntries;
			}
			else if(cachedRing.ringentries != null && cachedRing.ringentries.length > 0){
				ArrayList<RingEntry> ringEntries = new ArrayList<RingEntry>();
				for (RingEntry ringEntry : cachedRing.ringentries) {
					if(ringEntry.id == ringEntryToUpdate.id){
						ringEntries.add(ringEntryToUpdate);
						foundInCache = true;
					}
					else{
						ringEntries.add(ringEntry);
					}						
				}
				if(!foundInCache){
					ringEntries.add(ringEntryToUpdate);
				}
				RingEntry[] updatedRingEntries = new RingEntry[ringEntries.size()];
				ringEntries.toArray(updatedRingEntries);
				cachedRing.ringentries = updatedRingEntries;
			}
		}
	}
    
    /**
     * Returns the ring information only with the ring group message properties
     * 
     * @param id of the ring information
     * @return RingInfo object only with the ring group message properties
     */
    public RingInfo getRingInfoGroupMessageProperties(String id) {
    	return _offlineDataManager.getRingInfoGroupMessageProperties(id);            
    }
	
    /**
     * Returns the ring info from the cache, loading it from the database when missing
     * 
     * @param id of the ring information
     * @return RingInfo object with the ring data
     */
    public RingInfo getRingInfo(String id) {
            // A miss loads the ring without properties, and because only one ring fits, caching it
            // evicts whichever ring was held.
            RingInfo ringInfo = _cache.get(id);
            if(ringInfo == null){
	            RingInfo ringReturned = _offlineDataManager.getRingInfoWithoutProperties(id);
	            if(ringReturned != null){
	            	_cache.put(id, ringReturned);
	            }
	            ringInfo =  ringReturned; 
            }
            return ringInfo;            
    }    
    
    /**
     * Returns RingEntry data from database
     * 
     * @param entryId of the requested Ring Entry
     * @return RingEntry object with data for the Ring Entry
     */
    public RingEntry getRingEntry(int entryId) {
            return _offlineDataManager.getRingEntryBetterPerformances(entryId);            
    }
    
    public List<Integer> getValidCategoriesForRing(int ringId){
    	return _offlineDataManager.getValidCategoriesForRing(ringId);
    }
    
    public Map<Category, Map<String, List<String>>> getCategoryToRecsMap(int ringId){
    	return _offlineDataManager.getCategoryToRecsMap(ringId);
    }
    
	public static class FailedSingleTransactionException extends Exception{
		private static final long serialVersionUID = 1L;
		
		public FailedSingleTransactionException(String msg){
			super(msg);
		}
		
		public FailedSingleTransactionException() {
			super("Failed to update DB and cache within a single transaction");
		}
	}
	
	/**
	 * Used to compare the properties of the given old Rec (that exists in the DB / cache) with those of the updated rec and fill the lists relevant for each handling.
	 * @param oldRec
	 * @param updatedRec
	 * @param propertiesToAdd
	 * @param propertiesToUpdate
	 * @param propertiesToDelete
	 * @return 								True if the first or second line of the given rec should be calculated again (if any of the properties that takes part in forming the recTitle has changed)
	 */
	private boolean fillPropertiesOfRecs(RingEntryContact oldRec, RingEntryContact updatedRec, ArrayList<Property> propertiesToAdd, ArrayList<Property> propertiesToUpdate,
			ArrayList<Property> propertiesToDelete) {
		Property [] oldProperties = oldRec.properties;
		Property [] updatedProperties = updatedRec.properties;
		boolean toRecalculateTitle = false;
		if(updatedProperties != null && updatedProperties.length > 0){//In case updated rec has properties
			for (Property updatedProperty : updatedProperties) {
				if(oldProperties == null || oldProperties.length == 0){//In case old rec has no properties
					propertiesToAdd.add(updatedProperty);
					if(PropertyTypes.isPropertyFormingFirstOrSecondLineOrSearchString(updatedProperty.type)){
						toRecalculateTitle = true;
					}
				}
				else{
					boolean toAddProperty = true;
					for (Property oldProperty : oldProperties) {
						// A property whose id matches but is unchanged leaves the loop without a
						// break and is neither added nor updated.
						if(oldProperty.id == updatedProperty.id){//If property found in the DB then it should be updated if changed
							toAddProperty = false;
							// Assumes value and type are never null on the old property.
							if(!oldProperty.value.equals(updatedProperty.value) ||
									!oldProperty.type.equals(updatedProperty.type)){
								propertiesToUpdate.add(updatedProperty);
								if(PropertyTypes.isPropertyFormingFirstOrSecondLineOrSearchString(updatedProperty.type)){
									toRecalculateTitle = true;
								}
								break;
							}
						}
					}
					if(toAddProperty){
						propertiesToAdd.add(updatedProperty);
						if(PropertyTypes.isPropertyFormingFirstOrSecondLineOrSearchString(updatedProperty.type)){
							toRecalculateTitle = true;
						}
					}
				}
			}
		}
		if(oldProperties != null && oldProperties.length > 0){//In case the old rec has properties
			for (Property oldProperty : oldProperties) {
				if(updatedProperties == null || updatedProperties.length == 0){//In case updated rec has no properties
					propertiesToDelete.add(oldProperty);
					if(PropertyTypes.isPropertyFormingFirstOrSecondLineOrSearchString(oldProperty.type)){
						toRecalculateTitle = true;
					}
				}
				else{
					boolean propertyDeleted = true;
					for (Property updatedProperty : updatedProperties) {
						if(oldProperty.id == updatedProperty.id){//If property found in the updated rec then no need for deletion
							propertyDeleted = false;
							break;
						}
					}
					if(propertyDeleted){//Otherwise delete it
						propertiesToDelete.add(oldProperty);
						if(PropertyTypes.isPropertyFormingFirstOrSecondLineOrSearchString(oldProperty.type)){
							toRecalculateTitle = true;
						}
					}
				}
			}
		}		
		return toRecalculateTitle;
	}

	/**
	 * 
	 * @param ringEntryIdToDelete				Ring's entry id to be deleted
	 * @return									True if deleted the entry (in DB and cache), false otherwise
	 */
	public boolean deleteRingEntry(String ringEntryIdToDelete){
		boolean deletedSuccessfully = false;
		if(ringEntryIdToDelete != null){ //Searching for the ring containing the entry that should be deleted
			// A zero result means the entry has no containing ring, and the delete is reported as
			// failed.
			int containingRingId = _offlineDataManager.getRingIdOfRingEntry(ringEntryIdToDelete);
			if(containingRingId != 0){
				boolean result = _offlineDataManager.deleteRingEntry(Integer.valueOf(ringEntryIdToDelete));
				if(result){//Going to delete the ring entry in cache
					RingInfo cachedRing = _cache.get(Integer.toString(containingRingId));
					if(cachedRing != null && cachedRing.ringentries != null && cachedRing.ringentries.length > 0){
						ArrayList<RingEntry> ringEntries = new ArrayList<RingEntry>();
						for (RingEntry ringEntry : cachedRing.ringentries) {
							// Integer.valueOf unboxes here for the compare, so a non-numeric id
							// would already have failed earlier with NumberFormatException.
							if(ringEntry.id != Integer.valueOf(ringEntryIdToDelete)){
								ringEntries.add(ringEntry);
							}						
						}
						// An empty result is stored as null, so callers must accept both null and
						// non-empty arrays.
						if(ringEntries.size() == 0){
							cachedRing.ringentries = null;
						}
						else{
							RingEntry[] updatedRingEntries = new RingEntry[ringEntries.size()];
							ringEntries.toArray(updatedRingEntries);
							cachedRing.ringentries = updatedRingEntries;
						}
						_cache.put(Integer.toString(containingRingId), cachedRing);
					}				
				}
				// Success follows the store delete result once a containing ring was found.
				deletedSuccessfully = result;
			}
		}
		return deletedSuccessfully;
	}

	/**
	 * 
	 * @param ringEntryToAdd					Ring entry to be added
	 * @param containingRingId					Ring to which to add the new ring entry
	 * @return									True if added the entry (in DB and cache), false otherwise
	 */
	public boolean addRingEntry(RingEntry ringEntryToAdd, String containingRingId){
		boolean addedSuccessfully = false;
		if(containingRingId != null && ringEntryToAdd != null){
			boolean result = _offlineDataManager.saveRingEntry(ringEntryToAdd, Integer.valueOf(containingRingId));
			if(result){//Going to add the ring entry in cache
				RingInfo cachedRing = _cache.get(containingRingId);
				if(cachedRing != null){
					
					if(cachedRing.ringentries == null){
						RingEntry[] updatedRingEntries = new RingEntry[1];
						updatedRingEntries[0] = ringEntryToAdd;
						cachedRing.ringentries = updatedRingEntries;
					}
					else if(cachedRing.ringentries != null && cachedRing.ringentries.length > 0){
						ArrayList<RingEntry> ringEntries = new ArrayList<RingEntry>();
						for (RingEntry ringEntry : cachedRing.ringentries) {
							ringEntries.add(ringEntry);						
						}
						ringEntries.add(ringEntryToAdd);
						RingEntry[] updatedRingEntries = new RingEntry[ringEntries.size()];
						ringEntries.toArray(updatedRingEntries);
						cachedRing.ringentries = updatedRingEntries;
						_cache.put(containingRingId, cachedRing);
					}				
				}
			}
			// Success follows the store save result when both arguments are non-null.
			addedSuccessfully = result;
		}
		return addedSuccessfully;
	}
	/**
	 * Updates the cache with the given categories, properties and recs information
	 * @param ringId
	 * @param groupedByCategoriesForRing
	 */
	public void saveRingCategories(Integer ringId, Map<Category, Map<String, List<String>>> groupedByCategoriesForRing) {
		// Null ring ids or maps are ignored silently, so a later read still returns the older
		// value or null.
		if(ringId != null && groupedByCategoriesForRing != null){
			_groupedByCategoriesForRingCache.putCategoriesMapForRing(ringId, groupedByCategoriesForRing);
		}
	}
	
	/**
	 * Returns the cached categories, properties and recs set for the given ring, or null if not cached.
	 * @param ringId
	 * @return
	 */
	public Map<Category, Map<String, List<String>>> getRingCategories(Integer ringId){
		Map<Category, Map<String, List<String>>> categoriesMap = null;
		if(ringId != null){
			// Reading moves the ring to most recently used in the two-ring cache.
			categoriesMap = _groupedByCategoriesForRingCache.getCategoriesMapForRing(ringId);
		}
		
		return categoriesMap;
	}
}
