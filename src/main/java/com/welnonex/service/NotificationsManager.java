/*
 * Keeps an in-memory list of notifications and its unread count in step with a SQLite
 * "Notification" table, and tells registered listeners when either changes. Server batches arrive
 * through updateNotifications, which stores them, puts them at the head of the list and records
 * their last-update time in shared preferences. On binding, the list is rebuilt from the table on
 * a background task, and read-marking also runs on background tasks, so listeners may be called
 * from those threads. readNotificationsFromDb and updateNotifications hold this object's monitor,
 * while read-marking works on a copy of the list and changes the atomic counter.
 */
package com.welnonex.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnonex.communication.pojos.notifications.Notification;
import com.welnonex.communication.pojos.notifications.Notifications;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.NotificationUpdateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationsManager
{
    public enum Change
    {
        ALL, COUNT;
    }
    /**
     * Passed as the query's row limit, so at most 99 of the newest rows are loaded into memory.
     */
    private static final String MAX_NO_OF_NOTIFICATIONS_TO_READ = "99";

    private ArrayList<NotificationUpdateListener> _notificationUpdateListeners =
            new ArrayList<NotificationUpdateListener>();
    private ArrayList<Notification> _notifications = new ArrayList<Notification>();
    /**
     * Atomic so background read-marking and the update path can change it without sharing a lock.
     */
    private AtomicInteger _unreadCount = new AtomicInteger(0);
    private SQLiteDatabase _database;
    private WelnonexService _welnonexService;
    /**
     * Values stored in the table's read column; a row counts as read only when it holds 1.
     */
    private static final int UNREAD = 0;
    private static final int READ = 1;

    public NotificationsManager (WelnonexService welnonexService)
    {
        // The database handle is taken once here and used for every later query, insert and
        // update.
        _database = welnonexService.offlineDataManager().getDatabase();
        _welnonexService = welnonexService;
    }

    /**
     * Clears only the in-memory state; the table and the saved last-update time stay, so a later
     * readNotificationsFromDb brings the rows back.
     */
    public void cleanup ()
    {
        _notifications = new ArrayList<Notification>();
        _unreadCount.set(0);
        notifyAllListeners();
    }

    public void initOnBinding()
    {
        // Runs with the service as task listener, so it is told when this read starts and ends;
        // listeners are notified only after the list is rebuilt.
        new WelnonexBackgroundTask(new Runnable()
        {
            @Override
            public void run() {
                readNotificationsFromDb();
                notifyAllListeners();
            }
        }, _welnonexService, "readNotificationfromDB").start();
    }

    /**
     * Getters
     */
    public int getUnreadCount ()
    {
        return _unreadCount.get();
    }
    public Notification[] getNotifications ()
    {
        // Returns a new array on each call, so callers can iterate it while the list changes,
        // though the Notification objects inside are the same ones the read-marking methods
        // change.
        Notification[] result = _notifications.toArray(new Notification[0]);
        return result;
    }


    /**
     * Replaces the current list and counter with what the database holds, which already has the
     * notifications any earlier update stored; a rebind reads them again.
     */
    public void readNotificationsFromDb()
    {
        synchronized (this)
        {
            ArrayList<Notification> notifications = dbReadAll();
            _notifications.clear();
            // The counter is rebuilt from each row's read flag: three rows with one marked read
            // give a list of three and a count of two.
            _unreadCount.set(0);
            for(Notification notif : notifications)
            {
                _notifications.add(notif);
                if(!notif.read)
                {
                    _unreadCount.incrementAndGet();
                }
            }
        }
    }


    public void updateNotifications (Notifications notifications)
    {
        synchronized (this)
        {
            // An equal time is accepted: with 1000 saved, batches stamped 1200 or 1000 are applied
            // and one stamped 900 is only logged.
            if (notifications.lastupdate >= getLastUpdateTime())
            {
                if (notifications.getNotifications().length > 0)
                {
                    // Each item is written to the table as unread, then the whole batch goes to
                    // the head of the list in the server's order and the count grows by the batch
                    // size, so two new items raise a count of 3 to 5.
                    ArrayList<Notification> newNotifs = new ArrayList<Notification>(Arrays.asList(notifications.getNotifications()));
                    for (Notification notif : notifications.getNotifications())
                    {
                        dbAddNotification(notif);
                    }
                    _notifications.addAll(0, newNotifs);
                    _unreadCount.getAndAdd(notifications.getNotifications().length);
                    notifyAllListeners();
                }
                // Saved even for an empty batch, so the stored time still moves to the server's
                // value.
                saveLastUpdateTime(notifications.lastupdate);
            }
            else
            {
                Logger.log(Logger.LogLevel.WARNING, "Got notifications from the server with last update (" + notifications.lastupdate +
                        ")smaller than I asked for (" + getLastUpdateTime() + "). Ignored ");
            }
        }
    }

    public void markAsRead(final int id)
    {
        new WelnonexBackgroundTask(new Runnable()
        {
            @Override
            public void run() {
                boolean updated = false;
                // Iterates a copy so changes to the list on other threads during the loop do not
                // disturb it.
                ArrayList<Notification> notifications = new ArrayList<Notification>(_notifications);
                for (Notification notification : notifications)
                {
                    // Only the first unread match is changed; an unknown id or one already read
                    // leaves count, table and listeners untouched.
                    if (notification.id == id)
                    {
                        if (!notification.read)
                        {
                            notification.read = true;
                            _unreadCount.decrementAndGet();
                            updated = true;
                            break;
                        }
                    }
                }
                if (updated)
                {
                    dbMarkNotificationAsRead(id);
                    notifyAllListeners();
                }
            }
        }, _welnonexService, "markNotificationAsRead").start();
    }

    public void markAllAsRead()
    {
        new WelnonexBackgroundTask(new Runnable()
        {
            @Override
            public void run() {
                ArrayList<Notification> notifications = new ArrayList<Notification>(_notifications);
                for (Notification notification : notifications)
                {
                    if (!notification.read)
                    {
                        notification.read = true;
                        // Each unread notification gets its own table update.
                        dbMarkNotificationAsRead(notification.id);
                    }
                }
                // The count is zeroed and listeners are told even when nothing was unread.
                _unreadCount.set(0);
                notifyAllListeners();

            }
        }, _welnonexService, "markAllNotificationAsRead").start();
    }

    public ArrayList<Notification> dbReadAll()
    {
        ArrayList<Notification> all = new ArrayList<Notification>();
        // The column order here fixes the indexes 0 to 6 read below, so changing one needs the
        // other changed too; rows come newest first.
        Cursor cursor = _database.query("Notification",
                new String[]{"time", "id", "ring_id", "rec_id", "text", "notif_type", "read"}, null, null, null, null,
                "time DESC ", MAX_NO_OF_NOTIFICATIONS_TO_READ);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    long time = cursor.getLong(0);
                    int id = cursor.getInt(1);
                    int ringid = cursor.getInt(2);
                    int recid = cursor.getInt(3);
                    String text = cursor.getString(4);
                    String notiftype = cursor.getString(5);
                    int read = cursor.getInt(6);
                    // Any read value other than 1 is taken as unread.
                    all.add(new Notification(time, id, ringid, recid, text, notiftype, read == READ));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return all;
    }
    public boolean dbAddNotification(Notification notification)
    {
        boolean inserted = false;
        try
        {
            ContentValues values = new ContentValues();
            values.put("id", notification.id);
            values.put("time", notification.time);
            values.put("ring_id", notification.ringid);
            values.put("rec_id", notification.recid);
            values.put("text", notification.text);
            values.put("notif_type", notification.notiftype);
            // Stored as unread whatever the notification's own flag says, which matches
            // updateNotifications counting every new item as unread.
            values.put("read", UNREAD);
            long returnedResponse = _database.insert("Notification", null, values);

            // Returns true when the insert did not return the manager's error marker; an exception
            // is logged and gives false.
            if (OfflineDataManager.ERROR_INSERT != returnedResponse)
            {
                inserted = true;
            }
        }
        catch (Exception e)
        {
            Logger.e(e, "Failed to insert notification into DB. Notification:" + notification.toString());
        }
        return inserted;
    }

    private void dbMarkNotificationAsRead(int id)
    {
        try
        {
            ContentValues values = new ContentValues();
            values.put("read", READ);
            // Updates every row with this id; failures are logged and not reported to the caller.
            _database.update("Notification", values, "id = " + Integer.toString(id), null);
        }
        catch (Exception e)
        {
            Logger.e(e, "Failed to mark notification as read notification id:" + id);
        }
    }

    public void saveLastUpdateTime(long lastUpdateTime)
    {
        // The time lives in shared preferences, so it outlasts cleanup and is the value
        // updateNotifications compares each batch against.
        _welnonexService.sharedPreferences().saveNotificationsLastUpdateTime(lastUpdateTime);
    }

    public long getLastUpdateTime()
    {
        return _welnonexService.sharedPreferences().getNotificationsLastUpdateTime();
    }

    /**
     * Add the new listener to our observer's list
     * @param listener - the listener to be added
     */
    public void addListener(NotificationUpdateListener listener)
    {
        synchronized (_notificationUpdateListeners)
        {
            // ArrayList allows duplicates, so a listener added twice is called twice per change
            // and needs two removals.
            _notificationUpdateListeners.add(listener);
        }
    }

    /**
     * Removes listener from our observer's list
     * @param listener - the listener to be removed
     */
    public void removeListener(NotificationUpdateListener listener)
    {
        synchronized (_notificationUpdateListeners)
        {
            _notificationUpdateListeners.remove(listener);
        }
    }

    /**
     * Notify every listener attached that a notification change occurred
     */
    public void notifyAllListeners()
    {
        synchronized (_notificationUpdateListeners)
        {
            // Listeners run on the caller's thread while the list lock is held, so add and remove
            // calls from other threads wait until every listener has returned.
            for (NotificationUpdateListener listener : _notificationUpdateListeners)
            {
                listener.onNotificationsChanged();
            }
        }
    }
}
