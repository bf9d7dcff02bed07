/*
 * Schedules and cancels the repeating broadcasts that drive AlaramReceiver. Each schedule method
 * builds an intent carrying an alarmType and uses FLAG_NO_CREATE to check whether a PendingIntent
 * under its request code already exists. Only if none does, it registers a wake-up alarm that
 * fires one hour from now and then daily. The two schedules are told apart by request code, since
 * extras do not count in PendingIntent matching.
 */
package com.vs2.wechateasyshare.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.vs2.wechateasyshare.utilities.Logcat;

import java.util.Calendar;

public class MainAlaramManager {

    public static final int REQUEST_CODE = 111777;
    public static final int ADVANCE_REQUEST_CODE = 111888;
    public static final int DAILY_REQUEST_CODE = 111778;
    /**
     * Millisecond spans: HOUR is 3,600,000, HALF_HOUR is 1,800,000 and MINUTE is 60,000.
     */
    public static final int HOUR = 60 * 60 * 1000;
    public static final int HALF_HOUR = 1800 * 1000;
    public static final int MINUTE = 60 * 1 * 1000;

    public static void setAdvanceAlaram(Context context) {

        Calendar cal = Calendar.getInstance();
        // The first trigger is one hour after now; for example, called at 21:15, it fires at 22:15
        // and then about every 24 hours.
        cal.add(Calendar.HOUR_OF_DAY, 1);

        Intent intent = new Intent(context, AlaramReceiver.class);
        intent.putExtra("alarmType", 0);
        // A non-null result means a matching PendingIntent still exists, which is taken to mean
        // the alarm is set; nothing changes then, so repeated calls do not move the schedule.
        boolean alarmUp = (PendingIntent.getBroadcast(context, ADVANCE_REQUEST_CODE,
                intent, PendingIntent.FLAG_NO_CREATE) != null);

        if (alarmUp) {
            Logcat.e("DeleteAlaramManger", "Alarm already set");
        } else {

            PendingIntent pending = PendingIntent.getBroadcast(context, ADVANCE_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
        }
    }

    /**
     * Same as setAdvanceAlaram, but with alarmType 1 and its own request code, so the summary
     * alarm and the cleanup alarm can both be active.
     */
    public static void setDailyNotificationAlaram(Context context) {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, 1);

        Intent intent = new Intent(context, AlaramReceiver.class);
        intent.putExtra("alarmType", 1);

        boolean alarmUp = (PendingIntent.getBroadcast(context, DAILY_REQUEST_CODE,
                intent, PendingIntent.FLAG_NO_CREATE) != null);

        if (alarmUp) {
            Logcat.e("DeleteAlaramManger", "Alarm already set");
        } else {

            PendingIntent pending = PendingIntent.getBroadcast(context, DAILY_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
        }
    }

    public static void cancelAdvanceAlaram(Context context) {
        // There is no alarmType extra here. PendingIntent matching ignores extras, so this still
        // matches the intent registered with ADVANCE_REQUEST_CODE. Cancelling the PendingIntent
        // too lets setAdvanceAlaram's lookup find none, so a new schedule is set.
        Intent intent = new Intent(context, AlaramReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, ADVANCE_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();
    }

}
