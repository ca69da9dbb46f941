/*
 * Follows phone state broadcasts to drive the call flash. When the phone rings with a non-empty
 * number, it sets the flag in Call_flash and schedules AlarmReceiver to fire repeatedly. When the
 * call goes idle or off-hook, it cancels that alarm, clears the flag and stops the service.
 * Nothing happens while the "Power" preference is off. AlarmReceiver reads and advances the
 * counter that is reset here.
 */
package com.norvetra.flasht.led.sms.sms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {


    static String incomingNumber;
    private SharedPreferences sharedPref;

    Intent service_intent;
    /**
     * Shared with AlarmReceiver, which increments it on each alarm firing; every broadcast handled
     * here resets it to 1.
     */
    static int countRepeatFlash = 5;

    @Override
    public void onReceive(Context context, Intent intent) {

        service_intent = new Intent(context, Call_flash.class);
        sharedPref = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);



        if (sharedPref.getBoolean("Power", true)) {
            countRepeatFlash = 1;
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                // An empty number only stops the service; a null number fails this check and so
                // takes the flashing branch.
                if ("".equals(incomingNumber)) {

                    context.stopService(service_intent);

                } else {

                    Call_flash.callflashrpt = true;
                    Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // The preference default of 0 is passed unchanged as the repeat interval.
                    int interval = sharedPref.getInt("DelayInMilliSeconds", 0);


                    // The first trigger is the current time, so AlarmReceiver fires at once, and
                    // RTC_WAKEUP wakes the device for each firing. The idle and off-hook branches
                    // rebuild this same PendingIntent, AlarmReceiver with request code 0, so that
                    // cancel can match it.
                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                            interval, pendingIntent);

                }
            } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                if ("".equals(incomingNumber)) {

                    context.stopService(service_intent);

                } else {

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent(context, AlarmReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);

                    alarmManager.cancel(pendingIntent);

                    // Cleared so that any Call_flash instance created afterwards leaves the torch
                    // off.
                    Call_flash.callflashrpt = false;
                    context.stopService(service_intent);

                }
            } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                if ("".equals(incomingNumber)) {

                    context.stopService(service_intent);

                } else {

                    Call_flash.callflashrpt = false;
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent i = new Intent(context, AlarmReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);

                    alarmManager.cancel(pendingIntent);

                    context.stopService(service_intent);

                }

            } else {

                // Any other state forgets the stored number.
                incomingNumber = "";
                context.stopService(service_intent);

            }
        }
    }
}
