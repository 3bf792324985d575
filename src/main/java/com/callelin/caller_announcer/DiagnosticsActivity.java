/*
 * Troubleshooting screen: a diagnostics button leads to a full reset of app settings, and five
 * text rows open the individual settings screens. The reset path runs through two dialogs.
 * Confirming the second stops the shake, SMS shake, battery and notification-reading services,
 * rewrites call, SMS and battery keys in the "SpeakCallerName" file to fixed defaults, sets the
 * ringer to half volume and closes the screen. Going back relaunches MainActivity instead of
 * returning to whatever screen lies below.
 */
package com.callelin.caller_announcer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import me.drakeet.materialdialog.MaterialDialog;

import com.callelin.caller_announcer.ui.MainActivity;

public class DiagnosticsActivity extends Activity implements OnClickListener {
	Button diagButton;
	TextView callAlertTextView, smsalertTextView, setlanguageTextView,
			generalDiagTextView, otherAlertDiagTextView;
	AudioManager audioManager;
	/**
	 * Same file the settings screens store their preferences in, so values committed here are what
	 * those screens show next.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	Typeface typeface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnostics);
		typeface = Typeface.createFromAsset(getAssets(),
				"fonts/fonttypeface.ttf");
		TextView textView = (TextView) findViewById(R.id.troubleshootingtitle);
		textView.setTypeface(typeface);

		sharedPreferences = this.getSharedPreferences(
				"SpeakCallerName", Context.MODE_PRIVATE);

		diagButton = (Button) findViewById(R.id.buttonStartDiag);
		callAlertTextView = (TextView) findViewById(R.id.callTextViewDiag);
		smsalertTextView = (TextView) findViewById(R.id.smsTextViewDiag);
		setlanguageTextView = (TextView) findViewById(R.id.setlaguagediag);
		generalDiagTextView = (TextView) findViewById(R.id.generalTextViewDiag);
		otherAlertDiagTextView = (TextView) findViewById(R.id.otherTextViewDiag);

		diagButton.setOnClickListener(this);
		callAlertTextView.setOnClickListener(this);
		smsalertTextView.setOnClickListener(this);
		setlanguageTextView.setOnClickListener(this);
		generalDiagTextView.setOnClickListener(this);
		otherAlertDiagTextView.setOnClickListener(this);

	}

	/**
	 * One handler for all six views, chosen by view id. Each navigation case fades into the chosen
	 * settings screen.
	 */
	@Override
	public void onClick(View view) {


		switch (view.getId()) {
			case R.id.buttonStartDiag:
				// Reset leads to resetSettingsDialog, which asks again before anything changes.
				final MaterialDialog materialDialog = new MaterialDialog(this);
				materialDialog.setTitle("Reset Settings !").setMessage("App Settings are normal.If you are still facing issues, then tap on reset button to reload Default Settings.")
						.setNegativeButton("No I'm fine         ", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								materialDialog.dismiss();
							}
						}).setPositiveButton("              Reset", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								resetSettingsDialog();
								materialDialog.dismiss();
							}
						}).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {

							}
						}).show();


				break;

			case R.id.callTextViewDiag:
				Intent callintent = new Intent(getApplicationContext(),
						CallSettings.class);
				startActivity(callintent);
				// Called right after startActivity so the new screen opens with a fade instead of
				// the default transition.
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

				break;

			case R.id.smsTextViewDiag:
				Intent smsintent = new Intent(getApplicationContext(),
						SMSSettings.class);
				startActivity(smsintent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;

			case R.id.setlaguagediag:
				Intent voiceintent = new Intent(getApplicationContext(),
						VoiceSettings.class);
				startActivity(voiceintent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;

			case R.id.generalTextViewDiag:
				Intent generalintent = new Intent(getApplicationContext(),
						SoundSettings.class);
				startActivity(generalintent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;

			case R.id.otherTextViewDiag:
				Intent otherintent = new Intent(getApplicationContext(),
						BatteryInfoandOtherInfo.class);
				startActivity(otherintent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			default:
				break;

		}
	}

	/**
	 * Second confirmation before the full reset. Cancel closes it with nothing changed; OK does
	 * all the work in the listener below.
	 */
	protected void resetSettingsDialog() {

		final MaterialDialog materialDialog = new MaterialDialog(this);
		materialDialog.setTitle("Warning !").setMessage("All Settings will be cleared. Please Restart the App for the changes to take effect !")
				.setNegativeButton("Cancel     ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				}).setPositiveButton("    OK   ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The flags are read before the editor commits, so they still show whether
						// each shake service was enabled. The battery and notification services
						// are stopped without any check.
						if (sharedPreferences.getBoolean("shakecallalert", false)) {
							Intent intent = new Intent(getApplicationContext(),
									ShakeDetectionServices.class);
							getApplicationContext().stopService(intent);

						}

						if (sharedPreferences.getBoolean("shakesmsalert", false)) {
							Intent intent = new Intent(getApplicationContext(),
									SMSShakeDetectionService.class);
							getApplicationContext().stopService(intent);
						}

						Intent intentBattery = new Intent(
								getApplicationContext(),
								BatteryAlertService.class);
						getApplicationContext().stopService(intentBattery);

						Intent intentAccessiblity = new Intent(
								getApplicationContext(),
								SystemBarNotificationReadService.class);
						getApplicationContext().stopService(intentAccessiblity);

						// reset call settings
						editor = sharedPreferences.edit();

						// Call defaults: alerts on for incoming calls and in silent and vibrate
						// modes, while shake, SMS shake and enableforcontacts are off.
						editor.putString("initialdelayincall", "1");
						editor.putString("msgbeforecallername", "Sir");
						editor.putString("msgaftercallername", " is calling you");
						editor.putString("DelaySpeakingOption", "5");
						editor.putString("RepeatSpeakCount", "3");
						editor.putBoolean("incomingcallalert", true);
						editor.putBoolean("shakecallalert", false);
						editor.putBoolean("shakesmsalert", false);
						editor.putBoolean("silentmode", true);
						editor.putBoolean("vibratemode", true);
						editor.putBoolean("enableforcontacts", false);
						editor.putBoolean("lowerringtonevolume", true);
						// The ring volume changes at once rather than on commit. It is set to half
						// the maximum using integer division, so a maximum of 7 gives 3. Flag 0
						// shows no volume panel.
						audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamVolume(AudioManager.STREAM_RING,
								(audioManager
										.getStreamMaxVolume(AudioManager.STREAM_RING)) / 2,
								0);

						// SMS and battery defaults go into the same editor, and the single commit
						// below saves them together with the call values.
						editor.putString("initialsmsdelay", "1");
						editor.putString("msgbeforesendername", "Hello Sir you have a new message from ");
						editor.putString("msgaftersendername", " Thanks");
						editor.putBoolean("incomingsmsalert", true);
						editor.putBoolean("smsContent", true);
						editor.putBoolean("silentmodesms", false);
						editor.putBoolean("vibratmodesms", false);
						editor.putBoolean("allnotifyCheckbox", false);
						editor.putBoolean("alertBatteryflag", false);

						// commit writes synchronously, so the new values are stored before finish
						// closes the screen.
						editor.commit();

						Toast.makeText(getApplicationContext(),
								" Reset settings Successfully", Toast.LENGTH_SHORT)
								.show();
						materialDialog.dismiss();
						finish();
						overridePendingTransition(R.anim.fade_in,
								R.anim.fade_out);

					}
				}).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

					}
				}).show();


	}

	/**
	 * Starts MainActivity after the normal back handling. The intent is launched from the
	 * application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is required.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

}
