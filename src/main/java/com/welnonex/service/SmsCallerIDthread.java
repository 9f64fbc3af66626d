/*
 * Identifies the sender of an incoming SMS. doRun checks the number against the address book,
 * looks up the normalized number in the offline ring data, and reports to Stats where the number
 * was found. Only a number that is outside the address book but known in rings turns the matches
 * into two display lines. Those lines go into an INCOMING_SMS recent event through the service's
 * recentsManager. Blank or null numbers are only logged and counted as unknown.
 */
package com.welnonex.service;

import com.welnonex.communication.pojos.CallerIDdata;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.recents.RecentItem;
import com.welnonex.utils.AddressBookUtils;
import com.welnonex.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SmsCallerIDthread extends WelnonexBackgroundTask 
{
	private OfflineDataManager _dataManager;
	private WelnonexService _welnonexService;
	private String _number;

	public SmsCallerIDthread(String contactNumber, OfflineDataManager offlineDataManager, WelnonexService context) 
	{
		_number=contactNumber;
		_welnonexService=context;
		_dataManager=offlineDataManager;
	}

	/**
	 * Returns ring id, then entity id, then caller-ID records. It returns null when no country
	 * code is stored or the number cannot be normalized with that code.
	 */
	private HashMap<Integer,HashMap<Integer,ArrayList<CallerIDdata>>> findCallerIdInRings() 
	{
		HashMap<Integer,HashMap<Integer,ArrayList<CallerIDdata>>> map=null;
		SharedPreffsManager _prefs = new SharedPreffsManager(_welnonexService);
		String countryCode = _prefs.getCountryCode();
		if (countryCode != null)
		{
			String normalizedNumber = PhoneUtil.getNormalizedNumber(_number,countryCode);
			if (normalizedNumber == null)
			{
				Logger.log(Logger.LogLevel.INFO, "Caller ID number ["+_number+"] could not be normalized, and therefore not found");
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
		if (_number!=null && !_number.trim().equals(""))
		{
			Logger.log(Logger.LogLevel.INFO, "SMS Caller ID searching for Number ["+_number+"]");
	
			String addressBookContactName = AddressBookUtils.checkNumberIsInAddressBook(_welnonexService, _number);
			HashMap<Integer, HashMap<Integer, ArrayList<CallerIDdata>>> map =findCallerIdInRings();
			// Address book contacts get no recents entry. The stats only record whether Welnonex
			// also knew the number.
			if (addressBookContactName!=null)
			{
				Logger.log(Logger.LogLevel.INFO, "SMS Caller ID Number ["+_number+"] in address book - not doint anything");
				if (map==null || map.size()==0)
					reportToStats("addressbook");
				else reportToStats("addressbook&Welnonex");
			}
			else
			{
				// not in address book - find ids in Welnonex
				if (map!=null && map.size()!=0)
				{
					reportToStats("Welnonex");
					try {
						String selectedTitle="";
						HashMap<String, String> lines = new HashMap<String, String>();
						Logger.log(Logger.LogLevel.INFO, "SMS Caller ID number ["+_number+"] found in Welnonex");
						// recRecId ends as the entityID of the last record visited in any ring,
						// and it is the id stored on the recent event.
						int recRecId = 0;
						int maxCountRecordsInRings=0;
						
						for(Integer ring : map.keySet())
						{
							HashMap<Integer, ArrayList<CallerIDdata>> bigcon = map.get(ring);
							Iterator<Integer> it = bigcon.keySet().iterator();
							HashMap<String,String> linesSecondary = new HashMap<String,String>();
							int countRecordsInRing=0;
							String selectedRingName=null;
							while(it.hasNext())
							{
								Integer entityID = it.next();
								ArrayList<CallerIDdata> entity = bigcon.get(entityID);
								
								// A lone record adds its title and subtitle directly. If two
								// entries share a title, the later one overwrites the earlier
								// subtitle.
								if (entity.size()==1)
								{
									countRecordsInRing++;
									CallerIDdata contact = entity.get(0);
									linesSecondary.put(contact.title, contact.subtitle);
									if(selectedRingName == null)
										selectedRingName=contact.ringName;
									recRecId = contact.entityID;
								}
								else
								{	//Family 
									String title_one_rec_from_entity = null;
									String subtitle_one_rec_from_entity = "";
									boolean isKid = false;
									for(int i=0;i<entity.size();i++)
									{
										countRecordsInRing++;
										CallerIDdata contact = entity.get(i);
										if(selectedRingName==null)
											selectedRingName = contact.ringName;
										recRecId = contact.entityID;
										try
										{
											// && binds tighter than ||, so the title check applies
											// only to Student. The first Kid or Student ends the
											// loop with "<title> Family". A null role throws, the
											// exception is logged, and the record then counts as
											// an ordinary member.
											if (contact.role.equals("Kid") || contact.role.equals("Student") && contact.title != null)  
											{
											   title_one_rec_from_entity = contact.title + " Family";
											   isKid = true;
											   break;
											}
										}
										catch (Exception e)
										{
											Logger.w(e, "Failed on ");
										}
										// Other titles are joined with " or ", so Dan and Ruth
										// give "Dan or Ruth", and only the first non-null subtitle
										// is kept.
										if (contact.title != null)
										{
											if (title_one_rec_from_entity==null)
												title_one_rec_from_entity=contact.title;
											else
												title_one_rec_from_entity = title_one_rec_from_entity+" or "+contact.title;
										}
										if (subtitle_one_rec_from_entity.length()==0 && contact.subtitle != null)
											subtitle_one_rec_from_entity = contact.subtitle;
									}
									// If no Kid or Student was found, a kid name stored for the
									// entity, if any, replaces the joined titles as "<name>
									// Family".
									if (entity.size()>1 && isKid==false)
									{
										String kid_name = _dataManager.getKidNameForEntry(entityID);
										if (kid_name!=null)
										{
											title_one_rec_from_entity = kid_name+" Family";
										}
									}
									linesSecondary.put(title_one_rec_from_entity, subtitle_one_rec_from_entity);
								}
							}
							// Titles are joined with " or " and subtitles are concatenated with no
							// separator, in HashMap order. For example, {A:x, B:y} gives "A or B"
							// and "xy".
							String first=null, second=null;
							Iterator<String> it2 = linesSecondary.keySet().iterator();
							while(it2.hasNext())
							{
								String recTitle =  it2.next();
								String recSecond = linesSecondary.get(recTitle);
								if (first==null)
									first=recTitle;
								else first=first+" or "+recTitle;
								if (second==null)
									second=recSecond;
								else if (recSecond != null) second=second+recSecond;
							}
							// the ring with the most records gives the main title
							if (countRecordsInRing>maxCountRecordsInRings)
							{
								// The comparison is strict, so on a tie the ring met first keeps
								// the title.
								maxCountRecordsInRings=countRecordsInRing;
								selectedTitle=first;
							}
							lines.put(selectedRingName, second);
						}
	
						String line1 = selectedTitle;
						// line2 uses whichever ring name the HashMap yields first, which need not
						// be the ring that supplied line1. For example, subtitle "Teacher" and
						// ring "Class 3" give "Teacher, Class 3".
						String ringName = (String) lines.keySet().toArray()[0];
						String context = lines.get(ringName);
						String line2 = ringName;
						if (context!=null)
						{
							line2 = context+", "+ringName;
						}
						_welnonexService.recentsManager().addIncomingEvent(RecentItem.RecentEventType.INCOMING_SMS, line1, line2, recRecId, _number);
					}
					catch (Exception e) {
						// If building the lines fails, no recent event is added, but the Welnonex
						// stat was already reported.
						Logger.e(e, "Error in SMSCallerIDThread");
					}
				}
				else
				{
					reportToStats("unknown");
				}
			}	
		
		}
		else
		{
			Logger.log(Logger.LogLevel.INFO, "SMS Caller ID Number ["+_number+"] is not a legal number");
			reportToStats("unknown");
		}
	}
	
	private void reportToStats(String contactOrigin)
	{
		// This sends a silent "Incoming SMS" event whose Contact Origin is addressbook,
		// addressbook&Welnonex, Welnonex or unknown.
		StatsParams params = new StatsParams();
		params.put("Contact Origin", contactOrigin);
		Stats.reportSilentStatisticsEvent("Incoming SMS", params);
	}
}
