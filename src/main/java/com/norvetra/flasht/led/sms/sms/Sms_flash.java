package com.norvetra.flasht.led.sms.sms;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;

public class Sms_flash extends Service {
	Camera cam;
	private SharedPreferences sharedPref;

	/**
	 * Toggles the torch: with a camera held it stops and releases it, otherwise it opens the
	 * camera and turns the torch on.
	 */
	void ledon() {
		if (cam != null) {
			cam.stopPreview();
			cam.release();
		} else {
			// Open throws while another app holds the camera and returns null without a back
			// camera; either way the torch stays off.
			try {
				cam = Camera.open();
			} catch (RuntimeException e) {
				return;
			}
			if (cam == null) {
				return;
			}
			Camera.Parameters params = cam.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			cam.setParameters(params);
			cam.startPreview();

		}
	}

	public void onCreate() {
		sharedPref = getSharedPreferences("FlashOnCall", MODE_PRIVATE);
		// The torch is lit only while SMSReceiver has the repeat flag set, so a start that comes
		// after the flag is cleared leaves it off.
		if (sharedPref.getBoolean("smsflashrpt", false)) {
			ledon();
		}
	}

	public void onDestroy() {
		// Releases the camera on stop so other apps can open it.
		if (cam != null) {
			cam.stopPreview();
			cam.release();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
