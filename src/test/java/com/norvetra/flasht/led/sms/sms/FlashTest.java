/*
 * Runs the call and SMS flash paths end to end under Robolectric. Each test seeds settings in
 * shared preferences, sends a system broadcast to the app's receivers and idles the main looper so
 * they run. It then replays the scheduled alarm with fire() and checks which flash services
 * started or stopped. Torch state is read from the cam field of a service built with the service
 * controller, whose create() the tests expect to open the camera.
 */
package com.norvetra.flasht.led.sms.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Flash on call and on SMS: system broadcasts through the manifest's receivers, the alarms and the torch services. */
@RunWith(RobolectricTestRunner.class)
public class FlashTest {

    /** An SMS-DELIVER PDU from 5551234 with the 7-bit body "Hi". */
    private static final byte[] PDU = {
            0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x00,
            0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00, 0x02, (byte) 0xC8, 0x34};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow records each alarm the receivers set, and both fire() and the null checks on
     * peekNextScheduledAlarm read it.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** A device whose back camera another app holds, or that has none, as Camera.open() reports them. */
    @Implements(Camera.class)
    public static class UnavailableCamera {
        /**
         * Static because shadow methods are static; it is set before each service is built to
         * choose which failure open() reports.
         */
        static boolean inUse;

        @Implementation
        protected static Camera open() {
            // true throws like a camera held elsewhere; false returns null like a device with no
            // back camera.
            if (inUse) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return null;
        }
    }

    private SharedPreferences stored() {
        return app.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling runs the receivers now, so later assertions
        // see the alarms and services they set up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void call(String state, String number) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private void sms() {
        // The PDU sits in an Object array under pdus with format 3gpp, the shape the platform uses
        // for a received SMS.
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {PDU}).putExtra("format", "3gpp"));
    }

    /** Fires the scheduled alarm, as the system does, and checks that it reaches the given receiver. */
    private void fire(Class<?> receiver) throws Exception {
        // Peeking leaves the alarm scheduled, so repeated calls resend it until a receiver cancels
        // or replaces it; with none scheduled this is null and the next line throws.
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Checking the PendingIntent's target makes a call alarm routed to the SMS receiver, or
        // the reverse, fail here.
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Counts the services started since the last call, leaving the stopped ones behind. */
    private int started() {
        int count = 0;
        // Each call removes one queued entry, so the loop empties the queue and the next started()
        // counts only newer starts.
        while (shadowOf(app).getNextStartedService() != null) {
            count++;
        }
        return count;
    }

    private static void assertTorchLit(Camera cam) {
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        // A lit torch needs both torch flash mode and a running preview.
        assertTrue(shadowOf(cam).isPreviewing());
    }

    @Test
    public void ringingCallLightsTheTorch() throws Exception {
        call(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        fire(AlarmReceiver.class);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Call_flash.class.getName(), started.getComponent().getClassName());
        // Building the service from the intent the receiver started creates it as the system
        // would.
        assertTorchLit(Robolectric.buildService(Call_flash.class, started).create().get().cam);
    }

    @Test
    public void callAlarmRestartsTheFlashWhileCountIsWithinLimit() throws Exception {
        // With a count of 2, the first two fires each start Call_flash once; the third is past the
        // count, starts none and stops the service.
        stored().edit().putInt("RepeatFlashCallCount", 2).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING, "5551234");

        fire(AlarmReceiver.class);
        fire(AlarmReceiver.class);
        assertEquals(2, started());
        fire(AlarmReceiver.class);
        assertEquals(0, started());
        assertEquals(Call_flash.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void idleOrOffhookCancelsTheAlarmAndStopsTheFlash() {
        for (String state : new String[] {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK}) {
            call(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
            call(state, "5551234");
            // The state doubles as the assertion message, so a failure names the state that broke.
            assertNull(state, shadowOf(alarms).peekNextScheduledAlarm());
            assertFalse(state, Call_flash.callflashrpt);
            assertTrue(state, shadowOf(app).getNextStoppedService() != null);
            // Once callflashrpt is false, a newly created service is expected to leave cam null.
            assertNull(state, Robolectric.buildService(Call_flash.class).create().get().cam);
        }
    }

    @Test
    public void emptyNumberOnlyStopsAndPowerOffDoesNothing() {
        call(TelephonyManager.EXTRA_STATE_RINGING, "");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertTrue(shadowOf(app).getNextStoppedService() != null);

        // With Power off, even a real number schedules nothing.
        stored().edit().putBoolean("Power", false).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void ringerModeWithItsFlagOffStartsNoFlash() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // With vibrate on and its flag off, the fire starts nothing; after the switch to silent,
        // whose flag keeps its default, the same still-scheduled alarm starts one.
        stored().edit().putBoolean("VibrateMode", false).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING, "5551234");

        fire(AlarmReceiver.class);
        assertEquals(0, started());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        fire(AlarmReceiver.class);
        assertEquals(1, started());
    }

    @Test
    public void smsLightsTheTorch() throws Exception {
        stored().edit().putBoolean("SMSMode", true).commit();
        sms();
        // The receiver keeps the decoded sender and body in static fields, which is how decoding
        // of the PDU is checked.
        assertEquals("5551234", SMSReceiver.sender_number);
        assertEquals("Hi", SMSReceiver.msg_contents);
        fire(AlarmSMSReceiver.class);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Sms_flash.class.getName(), started.getComponent().getClassName());
        assertTorchLit(Robolectric.buildService(Sms_flash.class, started).create().get().cam);
    }

    @Test
    public void smsAlarmStopsAtCountThenClearsFlagAndCancels() throws Exception {
        // With a count of 2, two fires start Sms_flash twice; the third starts none, stores
        // smsflashrpt false and cancels the alarm.
        stored().edit().putBoolean("SMSMode", true).putInt("RepeatFlashSMSCount", 2).commit();
        sms();

        fire(AlarmSMSReceiver.class);
        fire(AlarmSMSReceiver.class);
        assertEquals(2, started());
        fire(AlarmSMSReceiver.class);
        assertEquals(0, started());
        // The default of true makes a missing key fail, so the flag must be written as false.
        assertFalse(stored().getBoolean("smsflashrpt", true));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertNull(Robolectric.buildService(Sms_flash.class).create().get().cam);
    }

    @Test
    public void smsModeOffOrPowerOffSetsNoAlarm() {
        stored().edit().putBoolean("SMSMode", false).commit();
        sms();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        stored().edit().putBoolean("SMSMode", true).putBoolean("Power", false).commit();
        sms();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    @Config(shadows = UnavailableCamera.class)
    public void busyOrMissingCameraLeavesBothFlashServicesDark() {
        stored().edit().putBoolean("SMSMode", true).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        sms();
        // One pass per failure mode: a busy camera, then no camera.
        for (boolean inUse : new boolean[] {true, false}) {
            UnavailableCamera.inUse = inUse;
            // destroy() after create() checks that teardown copes with a service that never got a
            // camera.
            assertNull(Robolectric.buildService(Call_flash.class).create().destroy().get().cam);
            assertNull(Robolectric.buildService(Sms_flash.class).create().destroy().get().cam);
        }
    }
}
