/*
 * Keeps the user's profile and email list in a local SQLite database, in the "User" and "Email"
 * tables, and caches the User object in memory. getUser loads it lazily from the database.
 * Registration, verification, purchases and server responses change the cached object and then
 * write it back. The User table is treated as a single row: each full write deletes all rows
 * first, and credit updates touch every row. The service reference is static and set by the
 * constructor, and the last server update time lives in shared preferences rather than the
 * database.
 */
package com.welnonex.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.pojos.ClientDetails;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.getmetadata.GetUserChangesResponse;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;
import com.welnonex.communication.pojos.getuserdetails.UserEmail;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;
import com.welnonex.service.WelnonexService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserManager {

	/**
	 * This is static and overwritten by each constructor call; getInstance reads it.
	 */
	private static WelnonexService _welnonexService;
	private SQLiteDatabase _database;
	private User _user;

	/**
	 * The order must match createUserFromCursor, which reads by position, and dbUpdateUserData,
	 * which writes by index. For example, index 7 is "signed_in" and is read with getInt. Adding a
	 * column means changing all three places together.
	 */
	private static String[] userColumns = new String[] { "uid", "dev_token",
			"dev_id", "first_name", "last_name", "email", "phone_number",
			"signed_in", "pay_per_ring_mode", "available_products",
			"ringify_camera_cost", "credits_number", "ringify_mail_cost",
			"invitation_bonus", "invitations_number", "show_ads_plan",
			"show_ads", "ads_removed_until", "ads_removal_products",
			"seconds_between_ads" };

	/**
	 * These columns are read by name in createUserFromCursor, so their order here does not matter.
	 */
	private static String[] emailsColumns = new String[] { "id", "addr",
			"verified" };

	/**
	 * This throws NullPointerException until some UserManager has been constructed, because
	 * _welnonexService is still null.
	 */
	public static UserManager getInstance() {
		return _welnonexService.userManager();
	}

	public UserManager(WelnonexService WelnonexService) {
		_welnonexService = WelnonexService;
		_database = _welnonexService.offlineDataManager().getDatabase();
	}

	/**
	 * Only a non-null result is cached. A missing row, a closed database or a read error returns
	 * null, and the next call queries the database again.
	 */
	public User getUser() {
		if (_user == null) {
			_user = dbGetUserData();
		}
		return _user;
	}

	/**
	 * Clears the cache and deletes both tables; the delete's success result is discarded.
	 */
	public void forgetUser() {
		_user = null;
		dbDeleteUser();
	}

	public boolean isUserSignedIn() {
	    User user = getUser();
		// When no user is stored, this reports not signed in.
		return getUser() != null ? user.userSignedIn : false;
	}

	/**
	 * The cursor must be positioned on a row queried with userColumns in their declared order. Any
	 * exception yields null rather than a partly filled user.
	 */
	private User createUserFromCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}

		User user = null;
		try {
			user = new User();
			int i = 0;
			user.uid = cursor.getString(i++);
			user.devToken = cursor.getString(i++);
			user.devID = cursor.getString(i++);
			user.firstName = cursor.getString(i++);
			user.lastName = cursor.getString(i++);
			user.email = cursor.getString(i++);
			user.phoneNumber = cursor.getString(i++);
			int signedInService = cursor.getInt(i++);
			// Only the exact value 1 means signed in; any other stored value counts as signed out.
			user.userSignedIn = signedInService != 1 ? false : true;

			user.payPerRingMode = cursor.getInt(i++);
			user.availableProducts = cursor.getString(i++);
			user.ringifyCameraCost = cursor.getInt(i++);
			user.credit = cursor.getInt(i++);
			user.ringifyEmailCost = cursor.getInt(i++);
			user.invitationBonus = cursor.getInt(i++);
			user.invitationsNumber = cursor.getInt(i++);
			user.showAdsPlan = cursor.getInt(i++);
			user.showAds = cursor.getInt(i++);
			user.adsRemovedUntil = cursor.getLong(i++);
			user.adsRemovalProducts = cursor.getString(i++);
			user.secondsBetweenAds = cursor.getInt(i++);
		} catch (Exception ex) {
			Logger.e(ex, "Failed to read user from cursor");
			user = null;
		}

		return user;
	}

	private UserEmail createUserEmailFromCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		UserEmail email = null;
		try {
			email = new UserEmail();
			// These fields are looked up by column name, unlike the positional user read.
			email.id = cursor.getInt(cursor.getColumnIndex("id"));
			email.addr = cursor.getString(cursor.getColumnIndex("addr"));
			email.verified = cursor.getString(cursor.getColumnIndex("verified"));
		} catch (Exception ex) {
			Logger.e(ex, "Failed to read emails from cursor");
			email = null;
		}

		return email;
	}

	/**
	 * Replaces any cached user with a new one holding only the device, token, uid and phone
	 * fields. Every other field keeps its default and overwrites the stored row.
	 */
	public boolean registrationStarted(ClientDetails clientDetails, String phoneNumber) {
		_user = new User();
		_user.devID = clientDetails.devid;
		_user.devToken = clientDetails.token;
		_user.uid = clientDetails.uid;
		_user.phoneNumber = phoneNumber;
		return dbUpdateUserData(_user);
	}

	/**
	 * This needs a user already stored by registration. The uid and signed-in flag are set first,
	 * then the full server update persists them together with the rest.
	 */
	public boolean userVerified(GetUserDetailsResponse getUserDetailsResponse) {
		if (getUser() == null) {
			return false;
		}
		_user.uid = String.valueOf(getUserDetailsResponse.uid);
		_user.userSignedIn = true;

		return updateUserDataFromServer(getUserDetailsResponse);
	}

	/**
	 * getUser is not null-checked, so calling this with no stored user throws. adsRemovedUntil
	 * changes, and the ads manager is reinitialised, only when showAds differs. Only the credit
	 * column is written to the database; other changes stay in memory until the next full write.
	 */
	public boolean updateUserAfterPurchase(int updatedCredit, int showAds, long adsRemovedUntil) {
		final User user = getUser();
		user.setCredit(updatedCredit);
		if (showAds != user.showAds) {
		    user.showAds = showAds;
		    user.adsRemovedUntil = adsRemovedUntil;
		    
		    // update the ads mgr as well
		    WelnonexApplication.getApplication().getAdsManager().initialize(user);
		}
		return dbUpdateUserCredit(updatedCredit);
	}

	/**
	 * Changes are applied only when the server time is strictly newer than the saved one: with a
	 * saved 100 and a response of 100, nothing happens and true is returned. The time is saved
	 * only after a successful write, so a failed write is retried on the next response.
	 */
	public boolean updateUserDataFromServer(GetUserChangesResponse getUserChangesResponse) {
		boolean success = true;
		if (getUserChangesResponse.lastupdate > getLastUpdateTime()) {
			if (updateUserDataFromServer(getUserChangesResponse.user)) {
				saveLastUpdateTime(getUserChangesResponse.lastupdate);
			}
			else {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Without metadata, only the name, email and email list are refreshed, and the rest of the
	 * user stays as it was.
	 */
	public boolean updateUserDataFromServer(GetUserDetailsResponse getUserDetailsResponse) {
		if (getUserDetailsResponse.metadata != null) {
			Logger.log(LogLevel.DEBUG, "updateUserDataFromServer: showAds, showAdsPlan and " +
			        "adsRemovedUntil are" +
					getUserDetailsResponse.metadata.show_ads + " "
			        + getUserDetailsResponse.metadata.show_ads_plan + "  " +
			        getUserDetailsResponse.metadata.ads_removed_until);
		}
		
		if (getUser() == null) {
			return false;
		}
		_user.firstName = getUserDetailsResponse.firstname;
		_user.lastName = getUserDetailsResponse.lastname;
		_user.email = getUserDetailsResponse.email;
		if (getUserDetailsResponse.metadata != null) {
			_user.availableProducts = getUserDetailsResponse.metadata.available_products;
			// The charging manager is reinitialised only on a mode change, and the new mode is set
			// before the call that reads the user's products.
			if (_user.payPerRingMode != getUserDetailsResponse.metadata.payperringmode) {
				_user.payPerRingMode = getUserDetailsResponse.metadata.payperringmode;
				WelnonexApplication.getChargingManager().initializeOnAppStart(
							WelnonexApplication.getApplication(),
							_user.getAvailableCoinsProducts(),
							_user.getAdsRemovalProducts());
			}
			_user.invitationBonus = getUserDetailsResponse.metadata.invitation_bonus;
			_user.invitationsNumber = getUserDetailsResponse.metadata.invitationsnumber;
			_user.credit = getUserDetailsResponse.metadata.creditsnumber;
			_user.ringifyCameraCost = getUserDetailsResponse.metadata.ringify_camera_cost;
			_user.ringifyEmailCost = getUserDetailsResponse.metadata.ringify_mail_cost;
			
			// The comparison must happen before showAds is overwritten, because the values are
			// equal afterwards.
			boolean adsInfoChanged = false;
			if (_user.showAds != getUserDetailsResponse.metadata.show_ads) {
			    adsInfoChanged = true;
			}
			
			_user.showAds = getUserDetailsResponse.metadata.show_ads;
			_user.showAdsPlan = getUserDetailsResponse.metadata.show_ads_plan;
			_user.adsRemovedUntil = getUserDetailsResponse.metadata.ads_removed_until;
			_user.adsRemovalProducts = getUserDetailsResponse.metadata.ads_removal_products;
			_user.secondsBetweenAds = getUserDetailsResponse.metadata.seconds_between_ads;

			
			SharedPreffsManager sp = WelnonexApplication.getPreferneces();
			// The ads key is saved on every update that carries metadata, whether or not it
			// changed.
			sp.saveAdData(getUserDetailsResponse.metadata.ads_key);
			
			if (adsInfoChanged) {
			    WelnonexApplication.getApplication().getAdsManager().initialize(_user);
			}
		}
		// A null email array makes updateUserEmailsList log and return false, and that result is
		// ignored. The stored table and the in-memory list then both keep the old emails.
		updateUserEmailsList(getUserDetailsResponse.emails);
		if (getUserDetailsResponse.emails != null) {
			_user.setEmails(Arrays.asList(getUserDetailsResponse.emails));
		}


		return dbUpdateUserData(_user);
	}
	
	/**
	 * With no where clause, every row is updated. The method returns true even if the table is
	 * empty and no row changed.
	 */
	public boolean dbUpdateUserCredit(int credit) {
		boolean success = false;
		if (_database != null && _database.isOpen()) {
			try {
				ContentValues initialValues = new ContentValues();
				initialValues.put("credits_number", credit);
				_database.update("User", initialValues, null, null);
				success = true;
			} catch (Exception ex) {
				Logger.e(ex, "Failed to update user credit");
			}
		} else {
			Logger.log(LogLevel.ERROR, "This should not happen !!! no DB !");
		}

		return success;
	}

	public boolean dbUpdateUserData(User user) {
		boolean success = true;
		if (_database != null && _database.isOpen()) {
			try {
				// Delete and insert run in one transaction, so a failed insert rolls back the
				// delete and the previous row survives.
				_database.beginTransaction();
				_database.delete("User", null, null);

				ContentValues initialValues = new ContentValues();
				int i = 0;
				initialValues.put(userColumns[i++], user.uid);
				initialValues.put(userColumns[i++], user.devToken);
				initialValues.put(userColumns[i++], user.devID);
				initialValues.put(userColumns[i++], user.firstName);
				initialValues.put(userColumns[i++], user.lastName);
				initialValues.put(userColumns[i++], user.email);
				initialValues.put(userColumns[i++], user.phoneNumber);
				initialValues.put(userColumns[i++], user.userSignedIn ? 1 : 0);
				initialValues.put(userColumns[i++], user.payPerRingMode);
				initialValues.put(userColumns[i++], user.availableProducts);
				initialValues.put(userColumns[i++],
						user.ringifyCameraCost);
				initialValues.put(userColumns[i++], user.credit);
				initialValues.put(userColumns[i++], user.ringifyEmailCost);
				initialValues.put(userColumns[i++], user.invitationBonus);
				initialValues.put(userColumns[i++], user.invitationsNumber);
				initialValues.put(userColumns[i++], user.showAdsPlan);
				initialValues.put(userColumns[i++], user.showAds);
				initialValues.put(userColumns[i++], user.adsRemovedUntil);
				initialValues.put(userColumns[i++], user.adsRemovalProducts);
				initialValues.put(userColumns[i++], (long) user.secondsBetweenAds);
				
				long returnedResponse = _database.insert("User", null, initialValues);

				// The transaction is marked successful only when the insert did not return the
				// error value; otherwise endTransaction rolls it back.
				if (OfflineDataManager.ERROR_INSERT.longValue() == returnedResponse) {
					Logger.log(LogLevel.ERROR, "Failed to insert user with userid: " + user.uid);
					success = false;
				} else {
					_database.setTransactionSuccessful();
				}

			} catch (Exception ex) {
				Logger.e(ex, "Failed to save user with userid: " + user.uid);
				success = false;
			} finally {
				if (_database != null) {
					_database.endTransaction();
				}
			}
		} else {
			Logger.log(LogLevel.ERROR, "This should not happen !!! no DB !");
			success = false;
		}

		return success;
	}

	/**
	 * Returns null when the table is empty, the database is closed or the read fails, and only the
	 * first row is used. If reading the emails fails, the user gets a null list.
	 */
	public User dbGetUserData() {
		User user = null;
		if (_database != null && _database.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = _database.query("User", userColumns, null, null,
						null, null, null);
				int numberOfRows = cursor.getCount();
				if (numberOfRows > 0) {
					cursor.moveToFirst();
					user = createUserFromCursor(cursor);
				}
				if (user != null) {
				    user.setEmails(dbGetUserEmailsList());
				}
			} catch (Exception ex) {
				Logger.e(ex, "Failed to read User");
				user = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		} else {
			Logger.log(LogLevel.ERROR, "This should not happen !!! no DB !");
		}

		return user;
	}

	/**
	 * Replaces all Email rows in one transaction, and a single failed insert stops the loop and
	 * rolls back to the old list. An empty array clears the table and returns true. A null array
	 * returns false and leaves the table untouched.
	 */
	public boolean updateUserEmailsList(UserEmail[] allUserEmails) {
		boolean success = false;
		if (_database != null && _database.isOpen()) {
			if (allUserEmails == null) {
				Logger.log(LogLevel.ERROR, "This should not happen !!! no Emails !");
			} else {
				try {
					_database.beginTransaction();
					_database.delete("Email", null, null);

					success = true;
					for (int i = 0; i < allUserEmails.length; i++) {
						ContentValues initialValues = new ContentValues();
						initialValues.put("id", allUserEmails[i].id);
						initialValues.put("addr", allUserEmails[i].addr);
						initialValues.put("verified",
								allUserEmails[i].verified);

						long returnedResponse = _database.insert("Email", null, initialValues);
						if (OfflineDataManager.ERROR_INSERT.longValue() == returnedResponse) {
							success = false;
							break;
						}
					}

					if (success) {
						success = true;
						_database.setTransactionSuccessful();
					}
				} catch (Exception ex) {
					success = false;
					Logger.catchAll(ex);
				} finally {
					if (_database != null && _database.isOpen()) {
						_database.endTransaction();
					}
				}
			}
		} else {
			Logger.log(LogLevel.ERROR, "This should not happen !!! no DB !");
		}

		return success;
	}

	/**
	 * Emails and the user are deleted in one transaction, so neither table is cleared without the
	 * other.
	 */
	private boolean dbDeleteUser() {
		boolean success = false;
		if (_database != null && _database.isOpen()) {
			try {
				_database.beginTransaction();
				_database.delete("Email", null, null);
				_database.delete("User", null, null);

				_database.setTransactionSuccessful();
				success = true;

			} catch (Exception ex) {
				Logger.e(ex, "Failed to delete user");
			} finally {
				if (_database != null) {
					_database.endTransaction();
				}
			}
		} else {
			Logger.log(LogLevel.ERROR, "This should not happen !!! no DB !");
		}

		return success;
	}

	/**
	 * Returns an empty list when there are no rows, and null when the database is closed or the
	 * query fails. A row that fails to parse is added as a null entry.
	 */
	public List<UserEmail> dbGetUserEmailsList() {
		List<UserEmail> userEmails = null;
		if (_database != null && _database.isOpen()) {
			Cursor cursor = null; 
			try {
				userEmails = new ArrayList<UserEmail>();
				cursor = _database.query("Email", emailsColumns, null,
						null, null, null, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						UserEmail email = createUserEmailFromCursor(cursor);
						userEmails.add(email);
						cursor.moveToNext();
					}
				}
			} catch (Exception ex) {
				Logger.e(ex, "Failed to read user emails");
				userEmails = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			Logger.log(LogLevel.ERROR, "This should not happen !!! no DB !");
		}

		return userEmails;
	}

	/**
	 * The time is kept in shared preferences, so forgetUser does not reset it.
	 */
	public void saveLastUpdateTime(long timeStamp) {
		_welnonexService.sharedPreferences().saveUserLastUpdateTime(timeStamp);
	}

	public long getLastUpdateTime() {
		return _welnonexService.sharedPreferences().getUserLastUpdateTime();
	}
}
