/*
 * Reacts to an incoming SMS broadcast while Power is on. It resets the repeat counter, clears the
 * smsflashrpt flag and stops Sms_flash so any lit torch is released, then reads each message part
 * from the pdus extra. If a sender was found and SMSMode is on, it sets smsflashrpt again and
 * starts a repeating alarm aimed at AlarmSMSReceiver.
 */
package com.norvetra.flasht.led.sms.sms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

public class SMSReceiver extends BroadcastReceiver {

	/**
	 * Static, so the last message's sender and body outlive this receiver instance. With several
	 * parts, only the final part's values remain.
	 */
	static String sender_number = null;
	static String msg_contents = "";
	static int countRepeatFlash = 0;
	Intent service_intent;

	private SharedPreferences sharedPref;
	private SharedPreferences.Editor prefEditor;

	public void onReceive(Context context, Intent intent) {
		service_intent = new Intent(context, Sms_flash.class);
		Bundle bundle = intent.getExtras();
		sharedPref = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);

		// Power falls back to true here, while MainActivity falls back to false.
		if (sharedPref.getBoolean("Power", true)) {
			countRepeatFlash = 0;
			prefEditor = sharedPref.edit();
			prefEditor.putBoolean("smsflashrpt", false);
			prefEditor.commit();
			context.stopService(service_intent);
			try {
				if (bundle != null) {
					Object[] pdusObj = (Object[]) bundle.get("pdus");

					for (int i = 0; i < pdusObj.length; i++) {
						SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
						sender_number = currentMessage.getDisplayOriginatingAddress();
						// Store the phone number in the static string
						// sender_number.
						msg_contents = currentMessage.getDisplayMessageBody();
						prefEditor = sharedPref.edit();
						prefEditor.putBoolean("smsflashrpt", true);
						prefEditor.commit();
					}

					if (!TextUtils.isEmpty(sender_number) && sharedPref.getBoolean("SMSMode", false) == true) {
						prefEditor = sharedPref.edit();
						prefEditor.putBoolean("smsflashrpt", true);
						prefEditor.commit();

						Intent alarmIntent = new Intent(context, AlarmSMSReceiver.class);
						// Request code 0 with the same intent yields the same PendingIntent each
						// time, so a new SMS replaces the earlier repeating alarm instead of
						// adding another.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

						AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						int interval = 10;
						// The first alarm fires at once and wakes the device; the 10 ms repeat is
						// inexact, and the system may deliver repeats much later.
						manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
					}
				}
			} catch (Exception e) {

			}
		}

	}
}
