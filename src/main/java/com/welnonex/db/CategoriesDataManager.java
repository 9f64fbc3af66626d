/*
 * Keeps per-ring tallies of category values in the SQLite table Categories_Count, with one row per
 * ring, category and value plus a count, and links each tallied row to rec ids through
 * Categories_To_recs. Adding a rec looks up the matching count row and either bumps its count or
 * creates a row numbered one past the table's highest row_id, then adds a link row. Removing one
 * deletes a single link and then either decrements the count or drops the count row once its count
 * reaches one; deletePropertyFromCategory also re-files the rec under "Other" when its last link
 * to a value goes. All methods share one database handle set by the constructor or setDatabase,
 * and most of them return null, false, 0 or -1 instead of querying when it is missing. The two
 * ring-wide lookups return only categories that hold at least two distinct non-"Other" values in
 * the ring.
 */
package com.welnonex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnonex.communication.pojos.category.CategoryCount;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CategoriesDataManager {

	/**
	 * Value a rec is filed under after its last specific value in a category is removed; the
	 * grouping queries leave it out when choosing categories.
	 */
	public final static String CATEGORY_VALUE_OTHER = "Other";

	/**
	 * Takes the highest row_id over the whole table, not per ring, because row ids are assigned
	 * here and must be unique across rings.
	 */
	private final static String MAX_ROW_QUERY =  "SELECT MAX(row_id) FROM Categories_Count";
	/**
	 * Incomplete on purpose: deleteAllRowsInCategoriesToRecs appends the parenthesised id list
	 * before running it.
	 */
	private final static String DELETE_ROWS_FROM_CATEGORIES_TO_RECS = "DELETE FROM Categories_To_Recs WHERE category_row_id IN ";
	/**
	 * All three placeholders take the ring id. A category qualifies when the ring has at least two
	 * distinct non-"Other" value rows for it and one of them has count above one. For example,
	 * values "Red" count 2 and "Blue" count 1 qualify, while a lone "Red" with count 5 does not.
	 * The outer row is not filtered by value, so links to the "Other" row of a qualifying category
	 * are returned too.
	 */
	private final static String GET_ALL_CATEGORY_MAPS_DATA = "SELECT rec_id, category, value FROM Categories_To_recs, Categories_Count WHERE category_row_id IN (SELECT row_id FROM Categories_Count WHERE ring_id = ?) AND category_row_id = row_id AND category IN ( SELECT DISTINCT category FROM Categories_Count WHERE count > 1  AND value != 'Other' AND category IN  \t( SELECT category \tFROM Categories_Count \tWHERE value != 'Other' \tAND ring_id = ? \tGROUP BY category \tHAVING COUNT(category) > 1 \t)  AND ring_id = ? )";
	/**
	 * Applies the same category filter as the map query but returns only the distinct category
	 * ids; both placeholders take the ring id.
	 */
	private final static String GET_VALID_CATEGORIES_FOR_RING = "SELECT DISTINCT category FROM Categories_Count WHERE count > 1 AND value != 'Other'AND category IN ( SELECT category FROM Categories_Count WHERE value != 'Other' AND ring_id = ? GROUP BY category HAVING COUNT(category) > 1 ) AND ring_id = ?";

	private SQLiteDatabase _database;

	/**
	 * Column names that createCategoryCountFromCursor and the count lookups read by name.
	 */
	private String[] _CategoriesCountColumns = new String[] {
			"row_id", "ring_id", "category", "value", "count" };

	private String[] _CategoriesToRecColumns = new String[] {
			"rec_id", "category_row_id" };

	public CategoriesDataManager(SQLiteDatabase database) {
		_database = database;
	}

	/**
	 * Leaves the handle null until setDatabase is called; until then the guarded methods return
	 * their empty results.
	 */
	public CategoriesDataManager() {
	}

	void setDatabase(SQLiteDatabase database) {
		_database = database;
	}

	/**
	 * Links are removed before count rows because the link rows are found through the count row
	 * ids; deleting the count rows first would leave nothing to find them by. A ring with no count
	 * rows counts as success.
	 */
	public boolean deleteRingFromCategories(int ringId) {
		boolean succeeded = false;
		
		List<Integer> rows = getRowIdsForRing(ringId);
		
		if(rows == null || rows.size() == 0) {
			succeeded = true;
		} else {
			boolean categoriesToRecsresult = deleteAllRowsInCategoriesToRecs(rows);

			if (categoriesToRecsresult) {
				boolean categoriesCountDeleteResult = deleteRingFromCategories_Count(ringId);
				
				if (categoriesCountDeleteResult) {
					succeeded = true;
				}
			}
		}

		return succeeded;
	}

	
	/**
	 * Returns the category ids as ints; null when there is no handle or the query throws, and an
	 * empty list when no category qualifies.
	 */
	List<Integer> getValidCategoriesForRing(int ringId) {
		List<Integer> validCategoriesToGroupBy;

		if (_database == null) {
			validCategoriesToGroupBy = null;
		} else {
			Cursor cursor = null;

			validCategoriesToGroupBy = new ArrayList<>();

			try {
				cursor = _database
						.rawQuery(GET_VALID_CATEGORIES_FOR_RING, new String[] {
								String.valueOf(ringId),
								String.valueOf(ringId) });

				int numberOfRows = cursor.getCount();

				if (numberOfRows > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						int validCategory = cursor.getInt(cursor
								.getColumnIndex("category"));

						validCategoriesToGroupBy.add(validCategory);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: getValidCategoriesForRing: ringId: "
						+ ringId);
				validCategoriesToGroupBy = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return validCategoriesToGroupBy;
	}

	/**
	 * Builds category, then value, then the list of rec ids as strings, for the ring's qualifying
	 * categories. Returns null when there is no handle or on any exception, in which case any
	 * partly built map is discarded.
	 */
	Map<Category, Map<String, List<String>>> getCategoriesToRecsMap(int ringId) {
		Map<Category, Map<String, List<String>>> categoriesToRecsMap;

		if (_database == null) {
			categoriesToRecsMap = null;
		} else {
			categoriesToRecsMap = new HashMap<>();

			Cursor cursor = null;

			try {
				cursor = _database
						.rawQuery(
								GET_ALL_CATEGORY_MAPS_DATA,
								new String[] { String.valueOf(ringId),
										String.valueOf(ringId),
										String.valueOf(ringId) });

				int numberOfRows = cursor.getCount();

				if (numberOfRows > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {

						int recId = cursor.getInt(cursor
								.getColumnIndex("rec_id"));
						int category = cursor
								.getInt(cursor
										.getColumnIndex("category"));
						String value = cursor
								.getString(cursor
										.getColumnIndex("value"));

						// Turns the stored int id into the Category key of the outer map.
						Category categoryObj = Category
								.getCategoryFromIdentifier(category);

						Map<String, List<String>> mapForCategory = categoriesToRecsMap
								.get(categoryObj);

						// A category seen for the first time gets its inner map, seeded with the
						// current value, so the lookup below always finds a list.
						if (mapForCategory == null) {
							// Case-insensitive ordering makes "red" and "Red" share one list and
							// keeps values in alphabetical order.
							mapForCategory = new TreeMap<>(
									String.CASE_INSENSITIVE_ORDER);
							List<String> recsList = new ArrayList<>();

							mapForCategory.put(value, recsList);
							categoriesToRecsMap.put(categoryObj, mapForCategory);
						}

						List<String> recsList = mapForCategory.get(value);
						if (recsList == null) {
							recsList = new ArrayList<>();
							mapForCategory.put(value, recsList);
						}
						String recIdAsString = String.valueOf(recId);
						// Skips a rec already in the list. Count rows differing only in case merge
						// into one list, so rec 7 linked to both "Red" and "red" appears once as
						// "7".
						if (recsList.indexOf(recIdAsString) == -1) {
							recsList.add(recIdAsString);
						} else {
							Logger.log(Logger.LogLevel.DEBUG,
									"yes !" + recIdAsString);
						}

						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: getCategoryToRecsMap ringId: "
						+ ringId);

				categoriesToRecsMap = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return categoriesToRecsMap;
	}

	/**
	 * Adds recId under the ring, category and value. If an exact count row exists, its count goes
	 * up by one; otherwise a row is created with row_id one above the current maximum and count 1.
	 * For example, with a maximum of 41 the new row is 42, and a second rec with the same value
	 * then raises row 42's count to 2. Either way, a link row to that row id is added last.
	 */
	boolean insertToCategory(int category, String value, int ringId, int recId) {
		boolean succeeded = false;

		// Empty values are not stored and count as success.
		if (value != null && !value.equals("")) {

			CategoryCount categoryCount = getCategoryCount(ringId, category,
					value);

			int row;
			if (categoryCount == null) {
				int maxCategoryCount = getMaxCategoryRowId();

				// -1 comes back when there is no handle, or when the max query throws or does not
				// return exactly one row.
				if (maxCategoryCount == -1) {
					return succeeded;
				} else {
					boolean result = insertNewCategoryValueToCategoriesCountTable(
							maxCategoryCount + 1, ringId, category, value);

					if (!result) {
						return succeeded;
					}

					row = maxCategoryCount + 1;
				}
			} else {
				// Uses the count read just before, so this is a read-then-write on the row, not an
				// in-database increment.
				setCountForCategoryRowId(categoryCount.count + 1,
						categoryCount.rowId);
				row = categoryCount.rowId;
			}

			boolean result = insertNewRowToCategoryToRecTable(row, recId);
			if (!result) {
				return succeeded;
			}
		}

		succeeded = true;

		return succeeded;
	}
	
	/**
	 * Reports success whenever the delete does not throw, including when the ring had no rows.
	 */
	private boolean deleteRingFromCategories_Count(int ringId) {
		boolean succeeded = false;
		List<Integer> ints = new ArrayList<>();
		
		if (_database != null) {
			try {
				_database.delete("Categories_Count", "ring_id"
						+ " = ?", new String[] { String.valueOf(ringId) });
				
				succeeded = true;
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: getRowIdsForRing ringId: " + ringId);
			}
		}
		
		return succeeded;
	}

	/**
	 * Removes one link between recId and the exact count row, then decrements that count, or
	 * deletes the row when the count is 1. It fails when there is not exactly one matching count
	 * row or no matching link. Unlike deletePropertyFromCategory, it never files the rec under
	 * "Other".
	 */
	boolean deletePropertyFromCategoryWithtoutInsertingOther(int ringId,
			int category, String value, int recId) {
		boolean succeeded;

		if (_database == null) {
			succeeded = false;
		} else {
			Cursor cursor = null;

			try {
				cursor = _database.query("Categories_Count",
						_CategoriesCountColumns, "ring_id"
								+ " = ? AND " + "category"
								+ " = ? AND " + "value"
								+ " = ?", new String[] {
								String.valueOf(ringId),
								String.valueOf(category), value }, null, null,
						null);

				int numberOfRows = cursor.getCount();
				// Zero or several matching count rows leave everything unchanged and return false.
				if (numberOfRows == 1) {
					cursor.moveToFirst();
					int categoryRow = cursor
							.getInt(cursor
									.getColumnIndex("row_id"));
					int categoryCount = cursor
							.getInt(cursor
									.getColumnIndex("count"));

					// A count of 1 means this rec is the last holder, so the row is removed
					// instead of being stored with count 0.
					if (categoryCount == 1) {
						int recsBeforeDeletion = deleteMatchingRowFromCategoriesToRec(
								categoryRow, recId);

						// No link means the rec was never under this value, so the count is left
						// alone to keep the tally matching the links.
						if (recsBeforeDeletion == 0) {
							succeeded = false;
						} else {
							boolean deletedRowFromCategoriesCountTable = deleteRowFromCategoriesCount(categoryRow);

							if (!deletedRowFromCategoriesCountTable) {
								succeeded = false;
							} else {
								succeeded = true;
							}
						}
					} else {
						int recsBeforeDeletion = deleteMatchingRowFromCategoriesToRec(
								categoryRow, recId);

						if (recsBeforeDeletion == 0) {
							succeeded = false;
						} else {
							boolean setCountSuccessfuly = setCountForCategoryRowId(
									categoryCount - 1, categoryRow);

							if (!setCountSuccessfuly) {
								succeeded = false;
							} else {
								succeeded = true;
							}
						}
					}
				} else {
					succeeded = false;
				}
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: deletePropertyFromCategory ringId: "
						+ ringId + " category: " + category + " value: "
						+ value);
				Logger.catchAll(e);
				succeeded = false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return succeeded;
	}

	/**
	 * Works like deletePropertyFromCategoryWithtoutInsertingOther, but when the removed link was
	 * the rec's only link to that row, the rec is re-inserted under "Other" in the same category.
	 * For example, rec 7 linked once to "Red" with count 3 leaves "Red" at 2 and adds rec 7 to the
	 * "Other" row, which is created or incremented.
	 */
	boolean deletePropertyFromCategory(int ringId, int category, String value,
			int recId) {
		boolean succeeded;

		if (_database == null) {
			succeeded = false;
		} else {
			Cursor cursor = null;

			try {
				cursor = _database.query("Categories_Count",
						_CategoriesCountColumns, "ring_id"
								+ " = ? AND " + "category"
								+ " = ? AND " + "value"
								+ " = ?", new String[] {
								String.valueOf(ringId),
								String.valueOf(category), value }, null, null,
						null);

				int numberOfRows = cursor.getCount();
				if (numberOfRows == 1) {
					cursor.moveToFirst();
					int categoryRow = cursor
							.getInt(cursor
									.getColumnIndex("row_id"));
					int categoryCount = cursor
							.getInt(cursor
									.getColumnIndex("count"));

					if (categoryCount == 1) {
						int recsBeforeDeletion = deleteMatchingRowFromCategoriesToRec(
								categoryRow, recId);

						if (recsBeforeDeletion == 0) {
							succeeded = false;
						} else {
							boolean deletedRowFromCategoriesCountTable = deleteRowFromCategoriesCount(categoryRow);

							if (!deletedRowFromCategoriesCountTable) {
								succeeded = false;
							} else {
								// recsBeforeDeletion is counted before one link is deleted; 1
								// means no link remains, while a larger value means a duplicate
								// link still keeps the rec under this value.
								if (recsBeforeDeletion == 1) {
									boolean insertedSuccessful = insertToCategory(
											category, CATEGORY_VALUE_OTHER,
											ringId, recId);

									if (!insertedSuccessful) {
										succeeded = false;
									} else {
										succeeded = true;
									}
								} else {
									succeeded = true;
								}
							}
						}
					} else {
						int recsBeforeDeletion = deleteMatchingRowFromCategoriesToRec(
								categoryRow, recId);

						if (recsBeforeDeletion == 0) {
							succeeded = false;
						} else {
							boolean setCountSuccessfuly = setCountForCategoryRowId(
									categoryCount - 1, categoryRow);

							if (!setCountSuccessfuly) {
								succeeded = false;
							} else {
								if (recsBeforeDeletion == 1) {
									boolean insertedSuccessful = insertToCategory(
											category, CATEGORY_VALUE_OTHER,
											ringId, recId);

									if (!insertedSuccessful) {
										succeeded = false;
									} else {
										succeeded = true;
									}
								} else {
									succeeded = true;
								}
							}
						}
					}
				} else {
					succeeded = false;
				}
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: deletePropertyFromCategory ringId: "
						+ ringId + " category: " + category + " value: "
						+ value);
				Logger.catchAll(e);
				succeeded = false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return succeeded;
	}

	boolean insertCategoryDeletingOtherValue(int category, String value,
			int ringId, int recId) {
		boolean succeeded;

		// The result is ignored: a rec with no "Other" entry makes this call return false, and the
		// real value must still be inserted.
		deletePropertyFromCategoryWithtoutInsertingOther(ringId, category, CATEGORY_VALUE_OTHER, recId);
		succeeded = insertToCategory(category, value, ringId, recId);

		return succeeded;
	}

	/**
	 * Removes the old value without filing the rec under "Other", then inserts the new value. If
	 * the old value is not found, nothing is inserted and false is returned. If the insert fails,
	 * the removal is not undone.
	 */
	boolean updateCategory(int ringId, int category, String oldValue,
			int recId, String updatedValue) {
		boolean succeeded;
		boolean deletedSucccessfully = deletePropertyFromCategoryWithtoutInsertingOther(
				ringId, category, oldValue, recId);
		if (!deletedSucccessfully) {
			succeeded = false;
		} else {
			succeeded = insertToCategory(category, updatedValue, ringId, recId);
		}

		return succeeded;
	}

	/**
	 * Count row ids linked to the rec; a row id appears once per link row, so duplicate links give
	 * repeated ids. Null when there is no handle or the query throws.
	 */
	private List<Integer> getCategoryRowIdsForRec(int recId) {
		List<Integer> categoryRowIds;
		if (_database == null) {
			categoryRowIds = null;
		} else {
			categoryRowIds = new ArrayList<>();
			Cursor cursor = null;
			try {
				cursor = _database.query("Categories_To_recs",
						_CategoriesToRecColumns, "rec_id"
								+ " = ?", new String[] { String.valueOf(recId) },
						null, null, null);

				int numberOfRows = cursor.getCount();

				if (numberOfRows > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						int categoryRowId = cursor
								.getInt(cursor
										.getColumnIndex("category_row_id"));

						categoryRowIds.add(categoryRowId);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: getCategoryRowIdsForRec id: " + recId);
				categoryRowIds = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return categoryRowIds;
	}
	
	/**
	 * Returns an empty list when there is no handle, when the query throws, or when the ring has
	 * no rows, so callers cannot tell these cases apart.
	 */
	private List<Integer> getRowIdsForRing(int ringId) {
		List<Integer> rowIds = new ArrayList<>();
		
		if (_database != null) {
			Cursor cursor = null;
			
			try {
				cursor = _database.query("Categories_Count",
						_CategoriesCountColumns, "ring_id" + " = ?", new String[] { String.valueOf(ringId)	}, null, null, null);
				
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					int categoryRowId = cursor
							.getInt(cursor
									.getColumnIndex("row_id"));
					
					rowIds.add(categoryRowId);
					
					cursor.moveToNext();
				}
				
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: getRowIdsForRing ringId: " + ringId);
				
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return rowIds;
	}
	


	/**
	 * Removes every link of the rec in one statement; success does not depend on how many rows
	 * matched.
	 */
	private boolean deleteAllCategoriesToRecsByRecId(int recId) {
		boolean succeeded = false;
		if (_database != null) {
			try {
				_database.delete("Categories_To_recs",
						"rec_id" + " = ?",
						new String[] { String.valueOf(recId) });
				succeeded = true;
			} catch (Exception e) {
				Logger.e(e,
						"DB: Exception: deleteAllCategoriesToRecsByRecId recId: "
								+ recId);
			}
		}
		return succeeded;
	}
	
	/**
	 * A null or empty list runs nothing and returns true; otherwise the int ids are joined into an
	 * IN list by the shared helper and run with execSQL. False without a handle.
	 */
	private boolean deleteAllRowsInCategoriesToRecs(List<Integer> rows) {
		boolean succeeded = false;
		
		if(rows == null || rows.size() == 0) {
			succeeded = true;
		} else {
			String inStatement = OfflineDataManager.RecsStatementsUtils.getInStatementFromList(rows);
			
			String deleteString = DELETE_ROWS_FROM_CATEGORIES_TO_RECS + inStatement;
			
			if (_database != null) {
				try {
					_database.execSQL(deleteString);
					succeeded = true;
				} catch (Exception e) {
					Logger.e(e,
							"DB: Exception: deleteAllRowsInCategoriesToRecs rows: "
									+ rows);
				}
			}
		}
		
		return succeeded;
	}

	/**
	 * Rec ids linked to one count row, one entry per link row; null when there is no handle or the
	 * query throws.
	 */
	private List<Integer> getRecIdsMatchingTheRowId(int rowId) {
		List<Integer> recIds;
		if (_database == null) {
			recIds = null;
		} else {
			recIds = new ArrayList<>();
			Cursor cursor = null;
			try {
				cursor = _database.query("Categories_To_recs",
						_CategoriesToRecColumns, "category_row_id"
								+ " = ?", new String[] { String.valueOf(rowId) },
						null, null, null);

				int numberOfRows = cursor.getCount();

				if (numberOfRows > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						int recId = cursor
								.getInt(cursor
										.getColumnIndex("rec_id"));

						recIds.add(recId);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: getRecIdsMatchingTheRowId rowId: "
						+ rowId);
				recIds = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return recIds;
	}

	/**
	 * Gives one RowIdAndValue entry per count row of the ring and category, so the list length
	 * equals the number of such rows; null when there is no handle or on error.
	 */
	private List<RowIdAndValue> getRowIdsAndValuesForCategoryFromCategoriesCount(
			int ringId, int category) {
		List<RowIdAndValue> categoryRowIds;
		if (_database == null) {
			categoryRowIds = null;
		} else {
			categoryRowIds = new ArrayList<>();
			Cursor cursor = null;
			try {
				cursor = _database.query("Categories_Count",
						_CategoriesCountColumns, "ring_id"
								+ " = ? AND " + "category"
								+ " = ?", new String[] {
								String.valueOf(ringId),
								String.valueOf(category) }, null, null, null);

				int numberOfRows = cursor.getCount();

				if (numberOfRows > 0) {
					cursor.moveToFirst();

					while (!cursor.isAfterLast()) {
						int rowId = cursor.getInt(cursor
								.getColumnIndex("row_id"));

						String value = cursor
								.getString(cursor
										.getColumnIndex("value"));

						RowIdAndValue categoryAndGroup = new RowIdAndValue();
						categoryRowIds.add(categoryAndGroup);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				Logger.e(
						e,
						"DB: Exception: getRowIdsForCategoryFromCategoriesCount ringId: "
								+ ringId + " category: " + category);
				categoryRowIds = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return categoryRowIds;
	}

	/**
	 * Deletes a count row by id and reports success unless the delete throws.
	 */
	private boolean deleteRowFromCategoriesCount(int categoryRowId) {
		boolean succeeded = false;

		if (_database != null) {
			try {
				_database.delete("Categories_Count", "row_id"
						+ " = ?", new String[] { String.valueOf(categoryRowId) });

				succeeded = true;
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: deleteRowInCategoryRow rowId: "
						+ categoryRowId);
			}
		}

		return succeeded;
	}
	
	/**
	 * For each count row the rec links to, it deletes the row when the count is 1 or decrements it
	 * when the count is higher, and skips rows already gone (count 0). Then it removes all of the
	 * rec's links. For example, links to row 5 with count 1 and row 9 with count 4 delete row 5,
	 * set row 9 to 3, then drop both links. The first failure returns false and leaves changes
	 * already made in place.
	 */
	boolean deleteRecFromCategories(int recId) {
		boolean succeeded = false;

		List<Integer> categoryRowIds = getCategoryRowIdsForRec(recId);

		for (Integer rowId : categoryRowIds) {
			int count = getCountForCategoryRowId(rowId);

			if (count == 1) {
				boolean success = deleteRowFromCategoriesCount(rowId);

				if (!success) {
					return succeeded;
				}
				
			} else if (count > 0) {
				boolean success = setCountForCategoryRowId(count - 1, rowId);
				
				if (!success) {
					return succeeded;
				}
				
			} else if (count == -1) {
				return succeeded;
			}
		}

		boolean result = deleteAllCategoriesToRecsByRecId(recId);

		if (!result) {
			return succeeded;
		}
		
		succeeded = true;
		
		return succeeded;
	}

	/**
	 * Reads the row the cursor is already positioned on; the caller must move it there first.
	 * Returns null for a null cursor or when any column read throws.
	 */
	private CategoryCount createCategoryCountFromCursor(Cursor cursor) {
		CategoryCount categoryCount;

		if (cursor == null) {
			categoryCount = null;
		} else {
			try {
				categoryCount = new CategoryCount();
				categoryCount.rowId = cursor.getInt(cursor
						.getColumnIndex("row_id"));
				categoryCount.ringId = cursor.getInt(cursor
						.getColumnIndex("ring_id"));
				categoryCount.category = cursor.getInt(cursor
						.getColumnIndex("category"));
				categoryCount.value = cursor.getString(cursor
						.getColumnIndex("value"));
				categoryCount.count = cursor.getInt(cursor
						.getColumnIndex("count"));

			} catch (Exception e) {
				categoryCount = null;
				Logger.e(e, "DB: Exception: createPropertyFromCursor");
			}
		}

		return categoryCount;
	}

	/**
	 * Succeeds only when at least one row with that id was updated, so an unknown row id gives
	 * false.
	 */
	private boolean setCountForCategoryRowId(int count, int categoryRowId) {
		boolean succeeded = false;

		if (_database != null) {
			ContentValues values = new ContentValues();
			values.put("count", count);

			int numberOfRowsEffected = _database.update(
					"Categories_Count", values, "row_id"
							+ " = ?", new String[] { String.valueOf(categoryRowId) });

			if (numberOfRowsEffected > 0) {
				succeeded = true;
			}
		}

		return succeeded;
	}

	// Returns 0 when the row does not exist and -1 on error or ambiguous match.
	private int getCountForCategoryRowId(int rowId) {
		// Stays -1 when there is no handle, when the query throws, or when more than one row
		// shares the id.
		int count = -1;
		if (_database != null) {
			Cursor cursor = null;
			try {
				cursor = _database.query("Categories_Count",
						_CategoriesCountColumns, "row_id" + " = ?",
						new String[] { String.valueOf(rowId) }, null, null, null);

				int numberOfRows = cursor.getCount();

				if (numberOfRows == 1) {
					cursor.moveToFirst();
					count = cursor.getInt(cursor
							.getColumnIndex("count"));
				} else {
					if (numberOfRows == 0) {
						count = 0;
					}
				}
			} catch (Exception e) {
				Logger.e(e,
						"DB: Exception: getValueCountForCategoryRowId id: "
								+ rowId);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return count;
	}

	/**
	 * Writes the row_id given by the caller instead of letting SQLite assign one, so
	 * insertToCategory can link to it without reading it back; the count always starts at 1.
	 */
	private boolean insertNewCategoryValueToCategoriesCountTable(int rowId,
			int ringId, int category, String value) {
		boolean succeeded = false;

		try {
			ContentValues values = new ContentValues();
			values.put("row_id", rowId);
			values.put("ring_id", ringId);
			values.put("category", category);
			values.put("value", value);
			values.put("count", 1);

			long returnedResponse = _database.insert(
					"Categories_Count", null, values);

			if (OfflineDataManager.ERROR_INSERT != returnedResponse) {
				succeeded = true;
			}
		} catch (Exception e) {
			Logger.e(e, "DB: Exception: insenrtNewCategoryValue: rowId: "
					+ rowId + " ringId: " + ringId + " category: " + category
					+ " value: " + value);
		}

		return succeeded;
	}

	/**
	 * Adds one link row; nothing stops the same rec and row pair from being inserted twice.
	 */
	private boolean insertNewRowToCategoryToRecTable(int rowId, int recId) {
		boolean succeeded = false;

		try {
			ContentValues values = new ContentValues();
			values.put("rec_id", recId);
			values.put("category_row_id", rowId);

			long returnedResponse = _database.insert(
					"Categories_To_recs", null, values);

			if (OfflineDataManager.ERROR_INSERT != returnedResponse) {
				succeeded = true;
			}
		} catch (Exception e) {
			Logger.e(e, "DB: Exception: insenrtNewCategoryValue: rowId: "
					+ rowId + " recId: " + recId);
		}

		return succeeded;
	}

	private int getMaxCategoryRowId() {
		int maxRowId;
		if (_database == null) {
			maxRowId = -1;
		} else {
			maxRowId = -1;
			Cursor cursor = null;
			try {
				cursor = _database.rawQuery(MAX_ROW_QUERY, null);

				// An aggregate MAX query yields a single row, so -1 is left only when there is no
				// handle or the query throws.
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					maxRowId = cursor.getInt(0);
				}
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: getCategoryCount");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return maxRowId;
	}

	/**
	 * Matches ring, category and value exactly; returns null unless exactly one row matches, so
	 * duplicate rows make insertToCategory create yet another row.
	 */
	private CategoryCount getCategoryCount(int ringId, int category, String value) {
		CategoryCount categoryCount;
		if (_database == null) {
			categoryCount = null;
		} else {
			categoryCount = null;
			Cursor cursor = null;

			try {
				cursor = _database.query("Categories_Count",
						_CategoriesCountColumns,
						"ring_id" + " = ?"
								+ " AND " + "category" + " = ?"
								+ " AND " + "value" + " = ?",
						new String[] { String.valueOf(ringId),
								String.valueOf(category), value }, null, null,
						null);

				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					categoryCount = createCategoryCountFromCursor(cursor);
				}
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: getCategoryCount: ringId: "
						+ ringId + " category: " + category + " value: " + value);
				categoryCount = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return categoryCount;
	}

	// Returns the number of matching rows found; one of them is deleted.
	private int deleteMatchingRowFromCategoriesToRec(int rowId, int recId) {
		int rowCount;
		
		if (_database == null) {
			rowCount = 0;
		}
		else {
			Cursor cursor = null;
			try {
				// Selects SQLite's implicit rowid so that only one of several identical link rows
				// is deleted, namely the first the cursor returns.
				cursor = _database.query("Categories_To_recs", new String[] {"rowid"},
						"category_row_id" + " = ? AND " + "rec_id" + " = ?",  
						new String[] { String.valueOf(rowId), String.valueOf(recId)},
						null, null, null);
				
				rowCount = cursor.getCount();
				if (rowCount > 0) {
					cursor.moveToFirst();
					long rowToDelete = cursor.getLong(0);
					
					int deleted = _database.delete("Categories_To_recs", "rowid = ?",
							new String[] {String.valueOf(rowToDelete)});
					
					Logger.log(Logger.LogLevel.DEBUG, "Deleted" + " rowId:" + rowId + "recId:" + recId + " " + deleted + " rows");
				}
			} catch (Exception e) {
				Logger.e(e, "DB: Exception: deleteRowInCategoryRow rowId: " + rowId);
				rowCount = 0;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return rowCount;
	}

	private static class RowIdAndValue {

	}

}
