/*
 * Runs a background check about every 90 seconds and, once per Saturday from 7:00 on, posts a
 * notification in French, Russian or English that opens the game activity. A one-table SQLite
 * store holds a "notif" row whose balance acts as the sent-this-Saturday flag. The timed runnable
 * opens that store on its first pass, reads the flag, clears it on any other day, sets it before
 * notifying, and then reposts itself on the Handler. The query and update helpers depend on that
 * first pass, because it is the only place mStoreDB is assigned. onDestroy removes pending posts
 * and closes the database.
 */
package org.brasato.wf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Date;
import java.util.Locale;

import org.brasato.wf_free.R;

public class bbr_notif extends Service {

    /**
     * Created while the service is constructed on the main thread, so every pass of timedTask runs
     * on that thread's Looper.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until timedTask's first pass, so the query and update methods must not run before
     * it.
     */
    private SQLiteDatabase mStoreDB;
    /**
     * Context passed to DatabaseHelper from inside the anonymous runnable; assigned in onCreate
     * and onStart.
     */
    private bbr_notif me = null;
    /**
     * Also marks whether the database is open: timedTask opens it only while this is null, and
     * onDestroy closes it only when it is set.
     */
    private DatabaseHelper mDatabaseHelper = null;
    /** Contains the stored amount of each virtual currency. */
    public static final String VIRTUAL_CURRENCY_COLUMN_BALANCE = "balance";
    /** Contain the unique identifier of the virtual currency. */
    public static final String VIRTUAL_CURRENCY_COLUMN_ITEM_ID = "item_id";
    private static final String VIRTUAL_CURRENCY_TABLE_NAME = "virtual_currency";
    /**
     * Projection shared by both query methods, with item_id first and balance second.
     */
    private static final String[] VIRTUAL_CURRENCY_COLUMNS = new String[] {
        VIRTUAL_CURRENCY_COLUMN_ITEM_ID,
        VIRTUAL_CURRENCY_COLUMN_BALANCE
    };
    /**
     * Raising this makes SQLite call onUpgrade, which only reruns the IF NOT EXISTS creation, so
     * existing rows are kept.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "store.db";

    private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Creates a new object to help create or open the database used by this service.
         * @param context The context for the database.
         */
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            if (!sqLiteDatabase.isReadOnly()) {
                // Enable foreign key constraints
                sqLiteDatabase.execSQL("PRAGMA foreign_keys=ON");
            }
            createDatabaseTables(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // The CREATE uses IF NOT EXISTS, so an upgrade leaves an existing table and its rows
            // as they are.
            createDatabaseTables(sqLiteDatabase);
        }
    }

    /**
     * Cancelling and then notifying with the same id 0 means only one notification from this
     * service is on screen, and each new one replaces the last.
     */
    public void createInfoNotification(String msg) {
        // Prepare intent which is triggered if the
        // notification is selected
        Intent notificationIntent = new Intent(this, wild_fresh.class);
        // Tapping the notification opens the wild_fresh activity in a new task.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and flags 0 are passed, so repeated calls build the same PendingIntent
        // for this activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        notificationIntent, 0);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.icon)
        .setAutoCancel(true)
        .setContentText(msg)
        .setContentIntent(contentIntent)
        .setContentTitle("Bumblebee Race");

        Notification notification = nb.build();


        // Get notification manager
        NotificationManager notificationManager = (NotificationManager) getSystemService(bbr_notif.NOTIFICATION_SERVICE);
        // Publish the notification
        notificationManager.cancel(0);
        notificationManager.notify(0, notification);
    }


    private Runnable timedTask = new Runnable() {

        @Override
        public void run() {
            // Lazy open on the first pass, using the service as context.
            if (mDatabaseHelper == null) {
                mDatabaseHelper = new DatabaseHelper(me);
                mStoreDB = mDatabaseHelper.getWritableDatabase();
            }

            boolean have_notif = false;
            // If there is no "notif" row, have_notif stays false, so the first Saturday pass sends
            // a notification.
            Cursor storedBalance = getVirtualCurrency("notif");
            if (storedBalance != null) {
                int balanceColumn = storedBalance.getColumnIndex(VIRTUAL_CURRENCY_COLUMN_BALANCE);
                // item_id is the primary key, so this reads at most one row.
                if(storedBalance.moveToNext()) {
                    int balance = storedBalance.getInt(balanceColumn);
                    have_notif = (balance > 0);
                }
                storedBalance.close();
            }


            // getDay uses local time with 0 for Sunday through 6 for Saturday, and getHours runs
            // from 0 to 23.
            Date tm = new Date();
            int day = tm.getDay();
            int hours = tm.getHours();


            // if it's no more Saturday -> reset notification
            if (day != 6 && have_notif)
            {
                // Clearing the flag on any other day rearms the check for the next Saturday.
                updateVirtualCurrencyBalance("notif", 0);
                have_notif = false;
            }

            // Example: on Saturday at 07:01 with the flag at 0, the flag is set to 1 and a message
            // is posted; later passes that day read 1 and skip; on Sunday the flag goes back to 0.
            if (day == 6 && hours >=7 && !have_notif)
            {
                // The flag is written before the notification is built, so the next pass 90
                // seconds later does not send again.
                updateVirtualCurrencyBalance("notif", 1);

                String lang = Locale.getDefault().getLanguage();

                final String[] notif_msg_fr = {
                        "Êtes-vous prêt? Envolons-nous!",
                        "Envolons-nous?",
                        "Ces vols dangereux vous donneront de l'adrénaline",
                        "Beaucoup de différentes missions à venir",
                        "Même les échecs vous feront sourire :)",
                        "Du coucher au lever du soleil..."
                };

                final String[] notif_msg_ru = {
                        "Вы готовы? Полетели!",
                        "Полетаем?",
                        "Вас ждут опасные полеты и адреналин",
                        "Много разнообразных миссий",
                        "Даже неудачи рассмешат Вас :)",
                        "От заката до рассвета..."
                };

                final String[] notif_msg_en = {
                        "Are you ready? Let's fly!",
                        "Let's fly?",
                        "Dangerous flights will give you adrenalin rush",
                        "Lots of different missions ahead",
                        "Even failures will make you smile :)",
                        "From sunset to sunrise..."
                };

                // Milliseconds since the epoch modulo 6 picks a pseudo-random index from 0 to 5.
                // For example, 1000000000003 % 6 = 1 selects the second message. All three arrays
                // hold six entries, so the same index is valid for each.
                int msg_id = (int)(tm.getTime() % notif_msg_en.length);
                if (lang.equals("fr"))
                {
                    createInfoNotification(notif_msg_fr[msg_id]);
                }
                else if (lang.equals("ru"))
                {
                    createInfoNotification(notif_msg_ru[msg_id]);
                }
                else if (lang.equals("en"))
                {
                    createInfoNotification(notif_msg_en[msg_id]);
                }
                else
                {
                    // Any language other than fr or ru falls back to English; after any branch the
                    // runnable reposts itself 90,000 ms later.
                    createInfoNotification(notif_msg_en[msg_id]);
                }

                // restart timed piece of code.
                handler.postDelayed(timedTask, 1 * 90 * 1000L);
            }
            else
            {
                // restart timed piece of code.
                handler.postDelayed(timedTask, 1 * 90 * 1000L);
            }
        }
    };

    /**
     * item_id is the primary key, so each id has one row, and balance holds an integer.
     */
    private void createDatabaseTables(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS virtual_currency" +
                               "(item_id TEXT PRIMARY KEY, balance INT)");
    }

    /**
     * Works as an upsert: it updates the row for currencyId first, and adds the id and writes a
     * new row only when no existing row matched.
     */
    public synchronized void updateVirtualCurrencyBalance(String currencyId, int balance) {
        ContentValues values = new ContentValues();
        values.put(VIRTUAL_CURRENCY_COLUMN_BALANCE, balance);
        final int updated = mStoreDB.update(VIRTUAL_CURRENCY_TABLE_NAME, values, VIRTUAL_CURRENCY_COLUMN_ITEM_ID + "=?",
                new String[]{currencyId});
        // Zero rows updated means the id is not stored yet.
        if (updated == 0) {
            values.put(VIRTUAL_CURRENCY_COLUMN_ITEM_ID, currencyId);
            mStoreDB.replace(VIRTUAL_CURRENCY_TABLE_NAME, null, values);
        }
    }

    /**
     * Returns every row with both columns; the caller owns the cursor and must close it.
     */
    public synchronized Cursor getVirtualCurrencies() {
        return mStoreDB.query(VIRTUAL_CURRENCY_TABLE_NAME, VIRTUAL_CURRENCY_COLUMNS, null, null, null, null, null);
    }

    /**
     * Cursor with at most one row for itemId; timedTask closes it after reading.
     */
    public synchronized Cursor getVirtualCurrency(final String itemId) {
        return mStoreDB.query(VIRTUAL_CURRENCY_TABLE_NAME, VIRTUAL_CURRENCY_COLUMNS, VIRTUAL_CURRENCY_COLUMN_ITEM_ID + " = ?", new String[]{itemId}, null, null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding starts a check pass, but returning null means no client gets an interface.
        handler.post(timedTask);

        return null;
    }

    @Override
    public void onCreate()
    {
        me = this;

        // Starts the first pass at once; the runnable itself schedules every later pass.
        handler.post(timedTask);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        me = this;
        // Each startService call reaches this method and posts another pass.
        handler.post(timedTask);
    }

    @Override
    public void onDestroy()
    {
        // Ends the checks that onCreate, onStart and onBind posted, and closes store.db.
        handler.removeCallbacks(timedTask);
        // Null when no pass has run yet, so there is nothing to close.
        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }
        super.onDestroy();
    }
}
