/*
 * Decides, for one incoming call number, whether to show a caller-ID popup built from offline ring
 * data, and reports each outcome to statistics. doRun rejects blank numbers, then checks the
 * device address book and, through findCallerIdInRings, the offline rings; an address-book match
 * suppresses the popup. On a ring match it folds the ring, entry and contact records into one main
 * title and one context line per ring. It copies these and the stored position settings into the
 * shared CallerIdDialog, then posts the dialog's show() through the given Handler.
 */
package com.welnonex.service;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.welnonex.caller.CallerIdDialog;
import com.welnonex.communication.pojos.CallerIDdata;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.utils.AddressBookUtils;
import com.welnonex.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CallerIDthread extends WelnonexBackgroundTask
{
	/**
	 * Shared-preference key for the popup's vertical position; baseY below is used when the key is
	 * missing.
	 */
	private static final String CONFIG_CALLER_ID_Y_KEY = "callerId";
	private final int baseY = 0;
	/**
	 * Shared-preference key for the popup height; baseHeight below, 50, is used when the key is
	 * missing.
	 */
	private static final String CONFIG_CALLER_ID_HEIGHT_KEY = "callerIdHeight";
	private final int baseHeight = 50;
	private String _number;
	private CallerIdDialog _dialog;
	private Handler _handler;
	private WelnonexService _welnonexService;
	private OfflineDataManager _dataManager = null;

	public CallerIDthread(String contactNumber, CallerIdDialog callerDialog,
	                      Handler handler,
	                      OfflineDataManager offlineDataManager,
	                      WelnonexService context)
	{
		_number = contactNumber;
		_dialog = callerDialog;
		_handler = handler;
		_welnonexService = context;
		_dataManager = offlineDataManager;
	}

	/**
	 * Returns ring ID to entry ID to contact records, or null when no country code is stored or
	 * the number cannot be normalized with it; the lookup uses the normalized number, not the raw
	 * one.
	 */
	private HashMap<Integer, HashMap<Integer, ArrayList<CallerIDdata>>> findCallerIdInRings()
	{
		HashMap<Integer, HashMap<Integer, ArrayList<CallerIDdata>>> map = null;
		SharedPreffsManager _prefs = new SharedPreffsManager(_welnonexService);
		String countryCode = _prefs.getCountryCode();
		if (countryCode != null)
		{
			String normalizedNumber = PhoneUtil.getNormalizedNumber(_number, countryCode);
			if (normalizedNumber == null)
			{
				Logger.log(Logger.LogLevel.INFO, "Caller ID number [" + _number + "] could not be normalized, and therefore not found");
			}
			else
			{
				map = _dataManager.getCallerID(normalizedNumber);
			}
		}
		return map;
	}

	@Override
	public void doRun()
	{
		// A null, empty or whitespace-only number is reported as unknown and no popup is shown.
		if ((_number == null) || (_number.trim().equals("")))
		{
			Logger.log(Logger.LogLevel.INFO, "Caller ID Number [" + _number + "] is not a legal number");
			reportToStats("unknown", "no");
		}
		else
		{
			Logger.log(Logger.LogLevel.INFO, "Caller ID searching for Number [" + _number + "]");

			String callerNameFromAB = AddressBookUtils.checkNumberIsInAddressBook(_welnonexService, _number);
			// The ring lookup runs even when the address book matches, so the statistics can tell
			// an address-book-only caller from one also found in rings.
			HashMap<Integer, HashMap<Integer, ArrayList<CallerIDdata>>> rings = findCallerIdInRings();
			if (callerNameFromAB != null)
			{
				Logger.log(Logger.LogLevel.INFO, "Caller ID Number [" + _number + "] in address book - not showing caller ID");
				if (rings != null && rings.size() != 0)
				{
					reportToStats("addressbook&Welnonex", "no");
				}
				else
				{
					reportToStats("addressbook", "no");
				}
			}
			else if (rings != null && rings.size() != 0)
			{
				reportToStats("Welnonex", "yes");
				try
				{
					// Overwritten for every contact visited, so it ends as the entity ID of the
					// last contact reached in map iteration order.
					int recentRecId = 0;
					String recentFirstLine = "";
					String recentSecondLine = "";
					// Holds the largest ring size seen so far, not a count of rings.
					int numOfRingsWithEntry = 0;

					String mainTitle = "";
					final HashMap<String, String> secondaryTitles = new HashMap<String, String>();
					Logger.log(Logger.LogLevel.INFO, "Caller ID number [" + _number + "] found in Welnonex");

					for (Integer ringID : rings.keySet())
					{

						HashMap<Integer, ArrayList<CallerIDdata>> ring = rings.get(ringID);
						String ringName = null;
						String ringTitle = null;
						String ringContext = null;
						// Counts contacts visited in this ring; a multi-member entry stops
						// counting at its first kid or student.
						int ringSize = 0;

						// Keyed by display name, so two entries with the same name collapse into
						// one and the later subtitle wins.
						HashMap<String, String> entryNames = new HashMap<String, String>();
						for (Integer entryID : ring.keySet())
						{
							ArrayList<CallerIDdata> entry = ring.get(entryID);
							String entryName = null;
							String entrySub = "";
							boolean kidFound = false;
							if (entry.size() == 1)
							{
								ringSize++;
								CallerIDdata contact = entry.get(0);
								entryNames.put(contact.title, contact.subtitle);
								if (ringName == null)
									ringName = contact.ringName;
								recentRecId = contact.entityID;
							}
							else
							{
								for (int i = 0; i < entry.size(); i++)
								{
									ringSize++;
									CallerIDdata contact = entry.get(i);
									if (ringName == null)
										ringName = contact.ringName;
									recentRecId = contact.entityID;

									try
									{
										// A kid, or a student with a title, names the whole entry,
										// e.g. title A gives "A Family", and the member loop stops
										// there.
										if (contact.role.equals("Kid") || (contact.role.equals("Student") && contact.title != null))
										{
											entryName = contact.title + " Family";
											kidFound = true;
											break;
										}
									}
									catch (Exception e)
									{
										// A null role throws here; the exception is logged and the
										// contact still goes on to supply its title and subtitle.
										Logger.w(e, "Failed on ");
									}

									// Titles without a kid or student are joined, e.g. A then B
									// gives "A or B".
									if (contact.title != null)
									{
										if (entryName == null)
										{
											entryName = contact.title;
										}
										else
										{
											entryName += " or " + contact.title;
										}
									}
									// The entry takes the first non-null subtitle among its
									// members.
									if ((entrySub.length() == 0) && (contact.subtitle != null))
									{
										entrySub = contact.subtitle;
									}
								}

								// A multi-member entry without a kid is named after the entry's kid, if known
								if (entry.size() > 1 && !kidFound)
								{
									// Only a non-null kid name replaces the joined title;
									// otherwise a name such as "A or B" stays.
									String sons = _dataManager.getKidNameForEntry(entryID);
									if (sons != null)
									{
										entryName = sons + " Family";
									}
								}

								// An entry with no members reaches here with a null name and an
								// empty subtitle.
								entryNames.put(entryName, entrySub);
							}
						}
						for (String entryTitle : entryNames.keySet())
						{
							String entrySubtitle = entryNames.get(entryTitle);

							// Entry names are joined with " or " into the ring title, in map
							// iteration order.
							if (ringTitle == null)
							{
								ringTitle = entryTitle;
							}
							else
							{
								ringTitle += " or " + entryTitle;
							}

							// The context stays null until the first non-null subtitle, then later
							// non-null subtitles are appended with no separator, e.g. x then y
							// gives "xy".
							if (ringContext == null)
							{
								ringContext = entrySubtitle;
							}
							else if (entrySubtitle != null)
							{
								ringContext += entrySubtitle;
							}
						}
						// The ring with the most matching members supplies the main title
						if (ringSize > numOfRingsWithEntry)
						{
							// Strictly greater, so on equal sizes the ring iterated first keeps
							// the main title; sizes 2 then 3 give the second ring's title.
							numOfRingsWithEntry = ringSize;
							mainTitle = ringTitle;
						}
						// Keyed by ring name, so two rings with the same name keep only the later
						// one's context.
						secondaryTitles.put(ringName, ringContext);


					}
					// Stored position and height override the defaults 0 and 50.
					SharedPreferences settings = _welnonexService.getSharedPreferences("WelnonexSharedPreffs", WelnonexService.MODE_PRIVATE);
					_dialog.callerY = settings.getInt(CONFIG_CALLER_ID_Y_KEY, baseY);
					_dialog.callerHeight = settings.getInt(CONFIG_CALLER_ID_HEIGHT_KEY, baseHeight);
					_dialog._phone = _number;
					_dialog.title = mainTitle;
					_dialog.secondaryTitles = secondaryTitles;
					recentFirstLine = mainTitle;
					// Picks whichever ring name the HashMap yields first; the map is non-empty
					// because rings was checked to be non-empty.
					String ringName = (String) secondaryTitles.keySet().toArray()[0];
					String context = secondaryTitles.get(ringName);
					recentSecondLine = ringName;
					// With context C and ring R the second line becomes "C, R"; without context it
					// is just R.
					if (context != null)
					{
						recentSecondLine = context + ", " + ringName;
					}
					_dialog._recentFirstLine = recentFirstLine;
					_dialog._recentSecondLine = recentSecondLine;
					_dialog._recentRecId = recentRecId;
					_dialog._recentNumber = _number;
					Logger.d("CALLER_ID", "starting running caller ID");
					Looper.prepare();
					// show() runs on the thread that owns the handler, after every dialog field
					// above has been set.
					_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							_dialog.show();
							Logger.d("CALLER_ID", "showing caller ID");
						}
					});
				}
				catch (Exception e)
				{
					Logger.e(e, "Error in CallerIDThread");
				}
			}
			else
			{
				reportToStats("unknown", "no");
			}
		}
	}

	/**
	 * Sends a silent "Incoming Call" event with the contact origin and whether the popup was
	 * shown; static, so it needs no instance.
	 */
	public static void reportToStats(String contactOrigin, String shown)
	{
		StatsParams params = new StatsParams();
		params.put("Contact Origin", contactOrigin);
		params.put("CallerID Shown", shown);
		Stats.reportSilentStatisticsEvent("Incoming Call", params);
	}
}
