package com.norvetra.flasht.led.sms.sms;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

/**
 * Service whose creation turns the torch on; destroying it turns the torch off, so each stop/start
 * cycle gives one blink.
 */
public class Call_flash extends Service {


    Camera cam;
    static boolean callflashrpt = false;

    @Override
    public void onCreate() {


        // Only lights while a call is ringing; otherwise the service starts with the torch off.
        if (callflashrpt) {
            ledon();
        }
    }

    void ledon()
    {
        // A second call on the same instance switches the torch off and releases the camera, but
        // cam keeps pointing at the released object.
        if (cam != null) {
            cam.stopPreview();
            cam.release();
        } else {
            // Create an instance of Camera; open throws while another app holds the camera and
            // returns null without a back camera, and then this firing gives no blink.
            try {
                cam = Camera.open();
            } catch (RuntimeException e) {
                return;
            }
            if (cam == null) {
                return;
            }

            Camera.Parameters p = cam.getParameters();
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cam.setParameters(p);
            cam.startPreview();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onDestroy() {

        // Releases the camera so the next start can open it again.
        if (cam != null) {
            cam.stopPreview();
            cam.release();
        }
        super.onDestroy();
    }

}
