/*
 * Handles each repeating SMS alarm. While the counter kept in SMSReceiver is below
 * "RepeatFlashSMSCount" (default 5), it counts the firing and restarts the Sms_flash service;
 * otherwise it clears "smsflashrpt", stops the service and cancels the alarm.
 */
package com.norvetra.flasht.led.sms.sms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmSMSReceiver extends BroadcastReceiver {
    private SharedPreferences sharedPref;
    Intent service_intent;
    private SharedPreferences.Editor prefEditor;

    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPref = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        service_intent = new Intent(context, Sms_flash.class);


        // Strict <, so a counter already equal to the limit goes straight to the stop branch.
        if (SMSReceiver.countRepeatFlash < sharedPref.getInt("RepeatFlashSMSCount", 5)) {

            SMSReceiver.countRepeatFlash++;
            context.stopService(service_intent);
            context.startService(service_intent);

        } else {
            prefEditor = sharedPref.edit();
            prefEditor.putBoolean("smsflashrpt", false);
            prefEditor.commit();
            context.stopService(service_intent);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AlarmSMSReceiver.class);
            // cancel matches a pending broadcast whose intent targets this class with request code
            // 0, so the alarm must have been scheduled with an equal PendingIntent for it to stop.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);

            alarmManager.cancel(pendingIntent);

        }

    }
}
