/*
 * Settings screen for flashing the camera light on incoming SMS. It loads the stored options from
 * the "FlashOnCall" preferences into the views and writes each change straight back with commit(),
 * so other components that read that file see it. onCreate first seeds defaults on a first run,
 * then reads the power flag, the mode checkboxes and the three seekbar values into the views, and
 * only then attaches listeners. A banner ad loads at start. One interstitial ad object is reused:
 * it is shown when power is switched on or on the first back press, and reloaded after each
 * showing.
 */
package com.norvetra.flasht.led.sms.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;

public class MainActivity extends Activity {
	private Button buttonPower;
	CheckBox CheckBoxNormal;
	CheckBox CheckBoxVibrate;
	CheckBox CheckBoxSilent;
	CheckBox CheckBoxSMS;
	private TextView textViewNor, textViewVib, textViewSilent;
	private TextView txtFlashAmount, txtBlinkInterval, txtFlashPerSMS;
	private SeekBar seekBarFlashAmount, seekBarBlinkInterval, seekBarFlashPerSMS;
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor prefEditor;
	private AdView adView;
	/**
	 * Counts back presses. It is only ever incremented in this class, so after the first press
	 * every later press goes to the default back handling.
	 */
	int BackPressed = 0;
	/**
	 * Single interstitial shared by the power button and the back handling. requestNewInterstitial
	 * reloads it after each showing, or right away when it was not ready.
	 */
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		adView = findViewById(R.id.adView);
		AdRequest bannerAdRequest = new AdRequest.Builder()
		.build();
		adView.loadAd(bannerAdRequest);

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.inters_adid));
		requestNewInterstitial();

		// Same private preferences file that SMSReceiver and Sms_flash read, so every key written
		// here drives their behaviour.
		sharedPref = getSharedPreferences("FlashOnCall", MODE_PRIVATE);

		// Must run before the power state and seekbar values are read below. A first launch then
		// shows the seeded defaults (power on, 5 flashes, 20 ms, 3 per SMS) instead of the
		// fallbacks used in those reads.
		initializeSeekbarValues();

		buttonPower = findViewById(R.id.buttonPower);
		CheckBoxNormal = findViewById(R.id.checkBox_Normal_Mode);
		CheckBoxVibrate = findViewById(R.id.checkBox_Vibrate_Mode);
		CheckBoxSilent = findViewById(R.id.checkBox_Slient_Mode);
		textViewNor = findViewById(R.id.textViewNor);
		textViewVib = findViewById(R.id.textViewVib);
		textViewSilent = findViewById(R.id.textViewSilent);
		CheckBoxSMS = findViewById(R.id.checkBoxSMS);
		seekBarFlashAmount = findViewById(R.id.seekBar1);
		txtFlashAmount = findViewById(R.id.textView5);
		seekBarBlinkInterval = findViewById(R.id.seekBar2);
		txtBlinkInterval = findViewById(R.id.textView6);
		seekBarFlashPerSMS = findViewById(R.id.seekBar3);
		txtFlashPerSMS = findViewById(R.id.textView10);

		// Initialize Power Button Txt as well as BackColor

		if (sharedPref.getBoolean("Power", false) == false) {
			buttonPower.setBackgroundColor(Color.parseColor("#080df4"));
			buttonPower.setText(R.string.flash_off);
			prefEditor = sharedPref.edit();
			prefEditor.putBoolean("Power", false);
			prefEditor.commit();
		} else {
			buttonPower.setBackgroundColor(Color.parseColor("#228B22"));
			buttonPower.setText(R.string.flash_on);
			prefEditor = sharedPref.edit();
			prefEditor.putBoolean("Power", true);
			prefEditor.commit();
		}

		// Set the State of Checkboxes according to the stored values

		CheckBoxNormal.setChecked(sharedPref.getBoolean("NormalMode", true));
		CheckBoxVibrate.setChecked(sharedPref.getBoolean("VibrateMode", true));
		CheckBoxSilent.setChecked(sharedPref.getBoolean("SilentMode", true));
		CheckBoxSMS.setChecked(sharedPref.getBoolean("SMSMode", true));

		CheckBoxNormal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("NormalMode", true);
					prefEditor.commit();
				} else {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("NormalMode", false);
					prefEditor.commit();
				}
			}
		});

		CheckBoxVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("VibrateMode", true);
					prefEditor.commit();
				} else {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("VibrateMode", false);
					prefEditor.commit();
				}
			}
		});

		CheckBoxSilent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("SilentMode", true);
					prefEditor.commit();
				} else {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("SilentMode", false);
					prefEditor.commit();
				}
			}
		});

		// Tapping the label flips the stored flag and then the checkbox. setChecked fires the
		// checkbox listener, which commits the same value a second time.
		textViewNor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("NormalMode", true)) {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("NormalMode", false);
					prefEditor.commit();
					CheckBoxNormal.setChecked(false);
				} else {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("NormalMode", true);
					prefEditor.commit();
					CheckBoxNormal.setChecked(true);
				}
			}
		});

		textViewVib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("VibrateMode", true)) {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("VibrateMode", false);
					prefEditor.commit();
					CheckBoxVibrate.setChecked(false);
				} else {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("VibrateMode", true);
					prefEditor.commit();
					CheckBoxVibrate.setChecked(true);
				}
			}
		});

		textViewSilent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("SilentMode", true)) {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("SilentMode", false);
					prefEditor.commit();
					CheckBoxSilent.setChecked(false);
				} else {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("SilentMode", true);
					prefEditor.commit();
					CheckBoxSilent.setChecked(true);
				}
			}
		});

		CheckBoxSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("SMSMode", true);
					prefEditor.commit();
				} else {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("SMSMode", false);
					prefEditor.commit();
				}
			}
		});

		buttonPower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sharedPref.getBoolean("Power", false) == false) {

					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("Power", true);
					prefEditor.commit();

					// Shows the interstitial only if one has finished loading, and reloads it
					// after it closes so the next showing has a fresh ad. Otherwise a load starts
					// now.
					if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
						mInterstitialAd.show();
						mInterstitialAd.setAdListener(new AdListener() {

							@Override
							public void onAdClosed() {
								requestNewInterstitial();
							}
						});
					} else {
						requestNewInterstitial();
					}

					buttonPower.setText(R.string.flash_on);
					buttonPower.setBackgroundColor(Color.parseColor("#228B22"));
				} else if (sharedPref.getBoolean("Power", true)) {
					prefEditor = sharedPref.edit();
					prefEditor.putBoolean("Power", false);
					prefEditor.commit();
					buttonPower.setText(R.string.flash_off);
					buttonPower.setBackgroundColor(Color.parseColor("#080df4"));
				}
			}
		});

		// Turns stored values into seekbar positions before the listeners are attached, so these
		// setProgress calls save nothing. For example, 5 flashes gives progress (int) 16.65 = 16,
		// 20 ms gives 2 and 3 per SMS gives 30.
		seekBarFlashAmount.setProgress((int) (sharedPref.getInt("RepeatFlashCallCount", 0) * 3.33));
		seekBarBlinkInterval.setProgress(sharedPref.getInt("DelayInMilliSeconds", 0) / 10);
		seekBarFlashPerSMS.setProgress(sharedPref.getInt("RepeatFlashSMSCount", 0) * 10);
		txtFlashAmount.setText(String.valueOf(sharedPref.getInt("RepeatFlashCallCount", 0)));
		// Divides by 1000F so the seconds keep a fraction; with integer division only whole
		// seconds would show.
		txtBlinkInterval.setText(new DecimalFormat("#.#").format(sharedPref.getInt("DelayInMilliSeconds", 0) / 1000F) + " Sec");
		txtFlashPerSMS.setText(String.valueOf(sharedPref.getInt("RepeatFlashSMSCount", 0)));

		SeekBarFlashAmount();
		SeekBarBlinkInterval();
		SeekBarFlashPerSMS();

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		BackPressed++;
		// The first press shows the interstitial if it is loaded and opens the back dialog after
		// it closes, or opens the dialog at once. Later presses fall through to super, which
		// closes the activity.
		if (BackPressed < 2) {
			if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
				mInterstitialAd.show();
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						requestNewInterstitial();
						showBackDialog();
					}
				});
			} else {
				requestNewInterstitial();
				showBackDialog();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void initializeSeekbarValues() {
		// The first-run flag lives in the default preferences file, apart from "FlashOnCall". The
		// defaults below are written only while that flag is unset, so they never overwrite later
		// user changes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean("firstTime", false) == false) {
			prefEditor = sharedPref.edit();
			prefEditor.putInt("RepeatFlashCallCount", 5);
			prefEditor.commit();
			prefEditor = sharedPref.edit();
			prefEditor.putInt("DelayInMilliSeconds", 20);
			prefEditor.commit();
			prefEditor = sharedPref.edit();
			prefEditor.putInt("RepeatFlashSMSCount", 3);
			prefEditor.commit();
			prefEditor = sharedPref.edit();
			prefEditor.putBoolean("Power", true);
			prefEditor.commit();

			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("firstTime", true);
			editor.commit();

			prefEditor = sharedPref.edit();
			prefEditor.putBoolean("SMSMode", true);
			prefEditor.commit();

		}
	}

	private void SeekBarFlashAmount() {
		seekBarFlashAmount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the latest position so that onStopTrackingTouch saves once per drag, not on
			// every change.
			int progress = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				progress = progressValue;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Divides by 3.333 and truncates. For example, progress 50 stores 15 flashes.
				txtFlashAmount.setText("" + (int) (progress / 3.333));
				prefEditor = sharedPref.edit();
				prefEditor.putInt("RepeatFlashCallCount", (int) (progress / 3.333));
				prefEditor.commit();
			}
		});
	}
	
	private void SeekBarBlinkInterval() {
		seekBarBlinkInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				progress = progressValue;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Each progress step is 10 ms. For example, progress 30 stores 300 ms and shows
				// "0.3 Sec".
				txtBlinkInterval.setText(new DecimalFormat("#.#").format((progress * 10F) / 1000) + " Sec");
				prefEditor = sharedPref.edit();
				prefEditor.putInt("DelayInMilliSeconds", progress * 10);
				prefEditor.commit();
			}
		});
	}

	private void SeekBarFlashPerSMS() {
		seekBarFlashPerSMS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				progress = progressValue;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Ten progress steps per flash, truncated: progress 35 stores 3.
				txtFlashPerSMS.setText("" + progress / 10);
				prefEditor = sharedPref.edit();
				prefEditor.putInt("RepeatFlashSMSCount", progress / 10);
				prefEditor.commit();
			}
		});
	}
	
	private void showBackDialog() {
		final Resources res = getResources();

		// Lists the entries of the backdialog string array; the click handler maps positions 0, 1
		// and 2 to actions.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
		builder.setTitle(R.string.app_name);
		builder.setItems(res.getStringArray(R.array.backdialog), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					String appPackageName = getPackageName();
					try {
						// Opens the store page for this package through the market scheme. When no
						// app handles that, the same page opens through a web address.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id="
										+ appPackageName)));
					}
				} else if (item == 1) {
					
					try {
						startActivity(new Intent(
								Intent.ACTION_VIEW,Uri.parse("https://policy.example/app/")));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://policy.example/app/")));
					}
										
				} else if (item == 2) {
					// The third item closes the activity.
					finish();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
