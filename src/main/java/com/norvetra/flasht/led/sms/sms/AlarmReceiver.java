/*
 * Restarts the Call_flash service on each firing of the repeating call alarm, so the torch goes
 * off and back on. It does this only while the switch for the current ringer mode is on in
 * "FlashOnCall" and the shared counter has not passed "RepeatFlashCallCount". After that it only
 * stops the service.
 */
package com.norvetra.flasht.led.sms.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class AlarmReceiver extends BroadcastReceiver {

    private SharedPreferences sharedPref;
    Intent service_intent;
    AudioManager am;

    @Override
    public void onReceive(Context context, Intent intent) {

        sharedPref = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        service_intent = new Intent(context, Call_flash.class);
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Each of the three ringer modes has its own switch, and all three default to true; any
        // other mode value does nothing.
        switch (am.getRingerMode()) {

            case AudioManager.RINGER_MODE_SILENT:
                if (sharedPref.getBoolean("SilentMode", true)) {


                    // The <= lets the counter reach the limit: CallReceiver resets it to 1, so
                    // with the default of 5 the values 1 to 5 each restart the service, and the
                    // next firing, at 6, only stops it.
                    if (CallReceiver.countRepeatFlash <= sharedPref.getInt("RepeatFlashCallCount", 5)) {

                        CallReceiver.countRepeatFlash++;
                        // Stopping first destroys the running service, which releases the camera,
                        // so the start creates a fresh instance whose onCreate lights the torch
                        // again while callflashrpt is set.
                        context.stopService(service_intent);
                        context.startService(service_intent);

                    } else {
                        context.stopService(service_intent);

                    }

                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (sharedPref.getBoolean("VibrateMode", true)) {


                    if (CallReceiver.countRepeatFlash <= sharedPref.getInt("RepeatFlashCallCount", 5)) {

                        CallReceiver.countRepeatFlash++;
                        context.stopService(service_intent);
                        context.startService(service_intent);

                    } else {
                        context.stopService(service_intent);

                    }
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (sharedPref.getBoolean("NormalMode", true)) {


                    if (CallReceiver.countRepeatFlash <= sharedPref.getInt("RepeatFlashCallCount", 5)) {

                        CallReceiver.countRepeatFlash++;
                        context.stopService(service_intent);
                        context.startService(service_intent);
                    } else {
                        context.stopService(service_intent);

                    }
                }
                break;
        }

    }

}
