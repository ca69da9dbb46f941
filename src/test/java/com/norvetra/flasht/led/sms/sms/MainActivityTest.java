package com.norvetra.flasht.led.sms.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the screen as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
    private MainActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private SharedPreferences stored() {
        return context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchSeedsAndShowsTheSettings() {
        MainActivity activity = launch();

        assertTrue(stored().getBoolean("Power", false));
        assertEquals(5, stored().getInt("RepeatFlashCallCount", 0));
        assertEquals(20, stored().getInt("DelayInMilliSeconds", 0));
        assertEquals(3, stored().getInt("RepeatFlashSMSCount", 0));
        assertTrue(stored().getBoolean("SMSMode", false));

        Button power = activity.findViewById(R.id.buttonPower);
        assertEquals(activity.getString(R.string.flash_on), power.getText().toString());
        assertEquals(0xFF228B22, ((ColorDrawable) power.getBackground()).getColor());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_Normal_Mode)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_Vibrate_Mode)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_Slient_Mode)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxSMS)).isChecked());
        assertEquals(activity.getString(R.string.normal_mode), ((TextView) activity.findViewById(R.id.textViewNor)).getText().toString());
        assertEquals(16, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
        assertEquals("5", ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.seekBar2)).getProgress());
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.seekBar3)).getProgress());
        assertEquals("3", ((TextView) activity.findViewById(R.id.textView10)).getText().toString());
        assertTrue(activity.findViewById(R.id.adView).isShown());
    }
}
