/*
 * Drives MainActivity as a user would and checks what it stores in the FlashOnCall shared
 * preferences and shows in its views. launch() starts a fresh activity from the launcher intent
 * each time, so a second launch in a test shows only what the first one stored. Slider tests call
 * the stop-tracking callback by hand after setting progress. The back-press tests open the options
 * dialog and click its items, then check which activity each item starts or whether the screen
 * finishes.
 */
package com.norvetra.flasht.led.sms.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Robolectric gives each test a fresh application, so shared preferences start empty and every
 * test's first launch() is a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the screen as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
    private MainActivity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher entry names another activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views are bound and
        // filled from stored settings before the test reads them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private SharedPreferences stored() {
        return context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchSeedsAndShowsTheSettings() {
        MainActivity activity = launch();

        // A first launch with empty storage writes these defaults: Power and SMSMode on, 5 flashes
        // per call, 20 ms between blinks and 3 flashes per SMS.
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
        // Slider positions use their own scales: a stored call count of 5 shows at 16, a 20 ms
        // interval at 2 and an SMS count of 3 at 30.
        assertEquals(16, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
        assertEquals("5", ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.seekBar2)).getProgress());
        assertEquals("0 Sec", ((TextView) activity.findViewById(R.id.textView6)).getText().toString());
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.seekBar3)).getProgress());
        assertEquals("3", ((TextView) activity.findViewById(R.id.textView10)).getText().toString());
        // The banner view must be laid out and visible on the screen.
        assertTrue(activity.findViewById(R.id.adView).isShown());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves the slider as a user does and lets go of it. */
    private static void slide(MainActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // setProgress is not a touch, so the release that ends a user's drag is sent to the
        // listener by hand.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void powerTapFlipsStoredPowerAndButton() {
        MainActivity activity = launch();
        Button power = activity.findViewById(R.id.buttonPower);

        power.performClick();
        // The default of true means the assert fails unless the tap wrote false.
        assertFalse(stored().getBoolean("Power", true));
        assertEquals(activity.getString(R.string.flash_off), power.getText().toString());
        assertEquals(0xFF080DF4, ((ColorDrawable) power.getBackground()).getColor());

        // A relaunch must rebuild the off label and colour from storage alone.
        Button reopened = launch().findViewById(R.id.buttonPower);
        assertEquals(activity.getString(R.string.flash_off), reopened.getText().toString());
        assertEquals(0xFF080DF4, ((ColorDrawable) reopened.getBackground()).getColor());

        // Tapping the relaunched button turns power back on and restores the first-launch label
        // and colour.
        reopened.performClick();
        assertTrue(stored().getBoolean("Power", false));
        assertEquals(activity.getString(R.string.flash_on), reopened.getText().toString());
        assertEquals(0xFF228B22, ((ColorDrawable) reopened.getBackground()).getColor());
    }

    @Test
    public void ringerModeCheckboxesStoreTheirFlags() {
        MainActivity activity = launch();

        ((CheckBox) activity.findViewById(R.id.checkBox_Normal_Mode)).performClick();
        ((CheckBox) activity.findViewById(R.id.checkBox_Vibrate_Mode)).performClick();
        ((CheckBox) activity.findViewById(R.id.checkBox_Slient_Mode)).performClick();
        // Each box starts checked, so one click clears it and stores false; the true defaults make
        // an unwritten key fail.
        assertFalse(stored().getBoolean("NormalMode", true));
        assertFalse(stored().getBoolean("VibrateMode", true));
        assertFalse(stored().getBoolean("SilentMode", true));

        // A relaunch reads the stored flag back into the box.
        assertFalse(((CheckBox) launch().findViewById(R.id.checkBox_Normal_Mode)).isChecked());
    }

    @Test
    public void modeLabelTapFlipsFlagAndCheckbox() {
        MainActivity activity = launch();
        // Each row pairs a label with its checkbox, in the same order as flags.
        int[][] labels = {
                {R.id.textViewNor, R.id.checkBox_Normal_Mode},
                {R.id.textViewVib, R.id.checkBox_Vibrate_Mode},
                {R.id.textViewSilent, R.id.checkBox_Slient_Mode}};
        String[] flags = {"NormalMode", "VibrateMode", "SilentMode"};

        for (int i = 0; i < flags.length; i++) {
            CheckBox box = activity.findViewById(labels[i][1]);
            // Tapping the label, not the box, must flip both the stored flag and the box; two taps
            // return to the checked start.
            activity.findViewById(labels[i][0]).performClick();
            assertFalse(flags[i], stored().getBoolean(flags[i], true));
            assertFalse(flags[i], box.isChecked());
            activity.findViewById(labels[i][0]).performClick();
            assertTrue(flags[i], stored().getBoolean(flags[i], false));
            assertTrue(flags[i], box.isChecked());
        }
    }

    @Test
    public void smsCheckboxStoresSmsMode() {
        MainActivity activity = launch();
        CheckBox sms = activity.findViewById(R.id.checkBoxSMS);

        // Clearing the box stores SMSMode false, which a relaunch shows unchecked; a second click
        // stores it true again.
        sms.performClick();
        assertFalse(stored().getBoolean("SMSMode", true));
        assertFalse(((CheckBox) launch().findViewById(R.id.checkBoxSMS)).isChecked());
        sms.performClick();
        assertTrue(stored().getBoolean("SMSMode", false));
    }

    @Test
    public void flashesPerCallSliderStoresCount() {
        // Position 50 stores 15 flashes, and 15 reopens at position 49, so the round trip is not
        // exact.
        slide(launch(), R.id.seekBar1, 50);
        assertEquals(15, stored().getInt("RepeatFlashCallCount", 0));

        MainActivity reopened = launch();
        assertEquals("15", text(reopened, R.id.textView5));
        assertEquals(49, ((SeekBar) reopened.findViewById(R.id.seekBar1)).getProgress());
    }

    @Test
    public void blinkIntervalSliderStoresMillisecondsAndShowsSeconds() {
        MainActivity activity = launch();
        // Position 50 stores 500 ms, shown as 0.5 Sec, and reopens at 50, matching the default's
        // position 2 for 20 ms.
        slide(activity, R.id.seekBar2, 50);
        assertEquals(500, stored().getInt("DelayInMilliSeconds", 0));
        assertEquals("0.5 Sec", text(activity, R.id.textView6));

        MainActivity reopened = launch();
        assertEquals("0.5 Sec", text(reopened, R.id.textView6));
        assertEquals(50, ((SeekBar) reopened.findViewById(R.id.seekBar2)).getProgress());
    }

    @Test
    public void flashesPerSmsSliderStoresCount() {
        MainActivity activity = launch();
        // Position 37 stores and shows 3, the same count as the default position 30.
        slide(activity, R.id.seekBar3, 37);
        assertEquals(3, stored().getInt("RepeatFlashSMSCount", 0));
        assertEquals("3", text(activity, R.id.textView10));

        slide(activity, R.id.seekBar3, 80);
        // Unlike the call slider, position 80 reopens exactly at 80.
        assertEquals(80, ((SeekBar) launch().findViewById(R.id.seekBar3)).getProgress());
    }

    private static AlertDialog openOptions(MainActivity activity) {
        // The first back press shows the options dialog instead of leaving the screen.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstBackPressOpensOptionsWhoseFirstItemOpensTheStore() {
        MainActivity activity = launch();
        AlertDialog dialog = openOptions(activity);
        // Three items: store page, policy page and close, in that order.
        assertEquals(3, shadowOf(dialog).getItems().length);

        // Without checkActivities, Robolectric records the started intent whether or not an app
        // can handle it, so the store URI is seen here.
        shadowOf(dialog).clickOnItem(0);
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void storeItemFallsBackToWebPageWithoutStoreApp() {
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page has a resolver registered.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the store intent fails and the test expects the activity
        // to start the web intent instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = launch();

        shadowOf(openOptions(activity)).clickOnItem(0);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void optionsOpenPolicyOrCloseAndSecondBackPressLeaves() {
        MainActivity activity = launch();
        // The second item opens a web page but leaves the activity running.
        shadowOf(openOptions(activity)).clickOnItem(1);
        assertEquals(Uri.parse("https://policy.example/app/"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(activity.isFinishing());
        // After the options have been shown once, the next back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        MainActivity other = launch();
        // The third item finishes the activity directly.
        shadowOf(openOptions(other)).clickOnItem(2);
        assertTrue(other.isFinishing());
    }
}
