/*
 * A background service that purges old IMEI_DATA rows. onCreate cancels the restart alarm, opens
 * the database helper, deletes once, and starts a Timer that fires just after the next hour and
 * then hourly. Each tick posts to proHandler, which deletes at most once during the DelTime hour,
 * re-arms in other hours, and broadcasts DEL_TWO_WEEKS_AGO_BROADCAST after each delete. onDestroy
 * stops the timer and sets a repeating alarm aimed at RestartService.
 */
package com.sec.splus.act.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Toast;

import com.sec.splus.db.DBManager;
import com.sec.splus.receiver.RestartService;
import com.sec.splus.util.ConstantSplus;
import com.sec.splus.util.DebugLog;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/////////////////////////////////////////////////////////////////////////////////////
//
// Checks every hour and, at DelTime (3 AM by default), deletes DB data
// older than ConstantSplus.DEL_DATE_AGO days.
//
/////////////////////////////////////////////////////////////////////////////////////

public class splus_Service extends Service {
    /**
     * Set true in onCreate; nothing in this class clears it.
     */
    public static boolean AUTO_RESTART = false;

    /**
     * Hour of day (0–23) compared with Calendar.HOUR_OF_DAY.
     */
    public static int DelTime = 3;
    /**
     * Both starting values are overwritten in setTimerWork.
     */
    public static long TIMER_PERIOD = (10 * 60 * 1000L);
    public static long TIMER_DELAY = 1000L;
    private TimerTask mTask;
    private Timer mTimer;
    private DBManager mDB;
    private Context mContext;
    private SQLiteDatabase mSQLDb;
    private String TAG = "";
    /**
     * One-shot latch: cleared by the first delete in the DelTime hour and set again in any other
     * hour.
     */
    private boolean mIsDelEnable = true;
    /**
     * When true, the timer ticks every 10 s, every tick deletes and shows a toast, and the cutoff
     * is the current time.
     */
    private boolean mSTEST = false;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TAG = splus_Service.class.getSimpleName();
        DebugLog.d(TAG, "onCreate()");

        AUTO_RESTART = true;
        unregisterRestartAlarm();

        mContext = this;

        initDB();

        delTwoWeeks();

        setTimerWork();
    }

    private void initDB() {
        DebugLog.d(TAG, " ******* CREATE DB *******");
        mDB = new DBManager(mContext, null, null, 1);
        // The same helper is reused later; getWritableDatabase in delTwoWeeks opens it again.
        mDB.close();
    }

    private void setTimerWork() {
        DebugLog.d(TAG, "setTimerWork()");

        mIsDelEnable = true;

        Calendar cal = Calendar.getInstance();
        int cur_Min = cal.get(Calendar.MINUTE);
        int match_Min = 60;

        //Delay time + 10sec.........
        TIMER_DELAY = ((match_Min - cur_Min) * 60000) + 10000;
        TIMER_PERIOD = (60 * 60 * 1000L);

        DebugLog.d(TAG, "TIMER_DELAY:" + TIMER_DELAY / (60 * 1000) + " TIMER_PERIOD:" + TIMER_PERIOD / (60 * 1000));

        mTask = new TimerTask() {
            @Override
            public void run() {
                // The deletion runs on the handler's thread, not on the Timer thread.
                proHandler.sendEmptyMessage(1000);
            }
        };

        if (mSTEST == false) {
            mTimer = new Timer();
            mTimer.schedule(mTask, TIMER_DELAY, TIMER_PERIOD);
        } else {
            mTimer = new Timer();
            mTimer.schedule(mTask, 10000, 10000);
        }
    }

    /*************** HANDLER *****************************************************************************************/
    Handler proHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            DebugLog.d(TAG, "handleMessage ::" + msg.what);


            Calendar now = Calendar.getInstance();
            DebugLog.d(TAG, "DATE:" + now.get(Calendar.YEAR) + ":" + (now.get(Calendar.MONTH) + 1) + ":" + now.get(Calendar.DAY_OF_MONTH));
            DebugLog.d(TAG, "TIME:" + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND));

            int inHour = now.get(Calendar.HOUR_OF_DAY);

            if (mSTEST == false) {
                if (inHour == DelTime) {
                    if (mIsDelEnable) {
                        mIsDelEnable = false;
                        delTwoWeeks();

                        Intent i = new Intent();
                        i.setAction(ConstantSplus.DEL_TWO_WEEKS_AGO_BROADCAST);
                        sendBroadcast(i);
                    }
                } else if (inHour != DelTime) {
                    mIsDelEnable = true;
                }
            } else {
                showToast("2weeks del wroking");
                delTwoWeeks();

                Intent i = new Intent();
                i.setAction(ConstantSplus.DEL_TWO_WEEKS_AGO_BROADCAST);
                sendBroadcast(i);
            }
        }
    };

    private void showToast(String sMessage) {
        Toast toast = Toast.makeText(getApplicationContext(), sMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mTimer.cancel();
        registerRestartAlarm();

        DebugLog.d(TAG, "onDestroy()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Synchronized so a delete from onCreate and one from the handler cannot overlap on mSQLDb.
     */
    private synchronized void delTwoWeeks() {
        DebugLog.d(TAG, "[DELETE DB 2Weeks AGO START]");

        Calendar mCal = Calendar.getInstance();
        if (mSTEST == false) {
            // Cutoff is the end of the day DEL_DATE_AGO days back. For example, with 14 on the
            // 20th it is 23:59:59 on the 6th; milliseconds keep their current value.
            mCal.add(Calendar.DATE, -ConstantSplus.DEL_DATE_AGO);
            mCal.set(Calendar.HOUR_OF_DAY, 23);
            mCal.set(Calendar.MINUTE, 59);
            mCal.set(Calendar.SECOND, 59);
        }

        DebugLog.d(TAG, "DATE:" + mCal.get(Calendar.YEAR) + ":" + (mCal.get(Calendar.MONTH) + 1) + ":" + mCal.get(Calendar.DAY_OF_MONTH));
        DebugLog.d(TAG, "TIME:" + mCal.get(Calendar.HOUR_OF_DAY) + ":" + mCal.get(Calendar.MINUTE) + ":" + mCal.get(Calendar.SECOND));

        long DelDate = mCal.getTimeInMillis();

        try {
            // Compares DATE as epoch milliseconds; the two conditions together mean DATE <=
            // cutoff.
            String sql = "DELETE FROM IMEI_DATA WHERE DATE = " + DelDate + " OR DATE < " + DelDate;

            mSQLDb = mDB.getWritableDatabase();
            mSQLDb.beginTransaction();
            mSQLDb.execSQL(sql);
            mSQLDb.setTransactionSuccessful();
            mSQLDb.endTransaction();
        } catch (SQLiteException ex) {
            DebugLog.d(TAG, "ERR[" + ex.toString() + "]");
        } catch (Exception ex) {
            DebugLog.d(TAG, "ERR[" + ex.toString() + "]");
        } finally {
            // Closes both the database and the helper whether or not the delete succeeded, ending
            // a transaction that the delete left open.
            if (mSQLDb != null) {
                if (mSQLDb.isOpen() && mSQLDb.inTransaction()) mSQLDb.endTransaction();
                mSQLDb.close();
            }

            if (mDB != null) {
                mDB.close();
            }
        }


        DebugLog.d(TAG, "[DELETE DB 2Weeks AGO END]");
    }

    void registerRestartAlarm() {
        DebugLog.d(TAG, "registerRestartAlarm");

        Intent intent = new Intent(this, RestartService.class);
        intent.setAction("ACTION.Restart.PersistentService");
        // Request code 0 and the same action let unregisterRestartAlarm build a matching
        // PendingIntent, so cancel finds this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1 * 10 * 1000;
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // First fires 10 s from now and then every 10 s, waking the device, until onCreate cancels
        // it.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 10 * 1000, sender);
    }

    void unregisterRestartAlarm() {
        DebugLog.d(TAG, "unregisterRestartAlarm");

        Intent intent = new Intent(this, RestartService.class);
        intent.setAction("ACTION.Restart.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
}
