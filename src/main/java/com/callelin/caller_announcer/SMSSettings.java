/*
 * Preference screen for SMS alerts, backed by the same "SpeakCallerName" preferences file that the
 * call receiver reads. It loads the sms_settings XML, validates the initial SMS delay, offers a
 * reset to defaults, and reacts to changes of the shake and incoming-alert toggles. The activity
 * registers itself as a change listener in onCreate and removes itself in onDestroy. That listener
 * starts or stops SMSShakeDetectionService and unticks toggles while the master "onoff" switch is
 * off.
 */
package com.callelin.caller_announcer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.drakeet.materialdialog.MaterialDialog;

public class SMSSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	SharedPreferences sharedPreferences;
	Dialog dialog;
	AlertDialog.Builder builderreset;
	Typeface typeface;
	EditTextPreference initialdelay, beforeIncomingMessage, afterIncomingMessage;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the loaded preferences read and write the
		// named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("SpeakCallerName");
		addPreferencesFromResource(R.xml.sms_settings);
		setContentView(R.layout.preference_layout);
		TextView textView = (TextView) findViewById(R.id.title);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/fonttypeface.ttf");
		sharedPreferences = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
		textView.setTypeface(typeface);
		textView.setText("SMS Alerts");
		// Same file as sharedPreferences, so the listener also sees writes made by resetSettings.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		Preference resetPreference = findPreference("resetsettings");
		resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				resetDialog();
				// Returning false leaves the default click handling in place after the dialog
				// opens.
				return false;
			}
		});

		initialdelay = (EditTextPreference) findPreference("initialsmsdelay");
		beforeIncomingMessage = (EditTextPreference) findPreference("msgbeforesendername");
		afterIncomingMessage = (EditTextPreference) findPreference("msgaftersendername");
		// Returning false from this listener rejects the edit and keeps the stored value.
		initialdelay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean accepted=false;
			try {
				// Accepts whole seconds from 1 to 15: "" and "0" warn as wrong, "20" warns as too
				// long, and "7" is stored. The trim affects only the empty check.
				if(newValue.toString().trim().equals("")||Integer.parseInt(newValue.toString())<=0) {
				  warningDialog("Initial Delay is wrong.Please enter right time.");
				}else if(Integer.parseInt(newValue.toString())>15){
				  warningDialog("Initial delay can't be greater than 15 seconds.Please enter right time.");
				}else{
					accepted=true;
				}
			} catch (NumberFormatException e) {
			  // A decimal, spaces or a number too long for an int
			  warningDialog("Initial Delay is wrong.Please enter right time.");
			}
				return accepted;
			}
		});
	}
	public void resetDialog() {
		// Cancel only closes, while OK resets and then closes. Touching outside does not dismiss,
		// so a button must be chosen.
		final MaterialDialog materialDialog = new MaterialDialog(SMSSettings.this);
		materialDialog.setTitle("Reset Settings").setMessage("Do you want to reset SMS Settings ?").setNegativeButton("Cancel     ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				}).setPositiveButton("     OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetSettings(getApplicationContext());
						materialDialog.dismiss();
					}
				}).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				}).show();
}
	/**
	 * Both buttons only dismiss; the rejected value has already been discarded by returning false.
	 */
	public void warningDialog(String message) {
		final MaterialDialog materialDialog = new MaterialDialog(SMSSettings.this);
		materialDialog.setTitle("Warning ").setMessage(message).setNegativeButton("Cancel     ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				}).setPositiveButton("    OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						materialDialog.dismiss();
					}
				}).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				}).show();
	}
/**
 * Restores defaults: incoming alert and message content on; silent mode, shake and vibrate off.
 * setChecked stores each value and notifies the change listener, and only boxes not already at
 * their default are toggled.
 */
protected void resetSettings(Context applicationContext) {
		findPreference("incomingsmsalert").getEditor().putBoolean("incomingsmsalert", true);
		 CheckBoxPreference incomingsmsalert =(CheckBoxPreference)findPreference("incomingsmsalert");
		  if(!incomingsmsalert.isChecked()) {
			  incomingsmsalert.setChecked(!incomingsmsalert.isChecked());
		  }
		  findPreference("smsContent").getEditor().putBoolean("smsContent", true);
		  CheckBoxPreference smsContent =(CheckBoxPreference)findPreference("smsContent");
		  if(!smsContent.isChecked()) {
			  smsContent.setChecked(!smsContent.isChecked());
		  }
		  findPreference("silentmodesms").getEditor().putBoolean("silentmodesms", false);
		  CheckBoxPreference silentmodesms =(CheckBoxPreference)findPreference("silentmodesms");
		  if(silentmodesms.isChecked()) {
			  silentmodesms.setChecked(!silentmodesms.isChecked());
		  }
		  findPreference("shakesmsalert").getEditor().putBoolean("shakesmsalert", false);
			 CheckBoxPreference shakesmsalert =(CheckBoxPreference)findPreference("shakesmsalert");
			 // Unticking shake also stops the shake service here, alongside the stop the listener
			 // performs for the same change.
			 if(shakesmsalert.isChecked()) {
				 shakesmsalert.setChecked(!shakesmsalert.isChecked());
				 Intent intent = new Intent(getApplicationContext(),SMSShakeDetectionService.class);
				 getApplicationContext().stopService(intent);}
			 findPreference("vibratmodesms").getEditor().putBoolean("vibratmodesms", false);
			  CheckBoxPreference vibratmodesms =(CheckBoxPreference)findPreference("vibratmodesms");
		       if(vibratmodesms.isChecked()) {
		      vibratmodesms.setChecked(!vibratmodesms.isChecked());
		        }
		// setText stores each value: a 1 second delay, plus the default greeting and closing
		// spoken around the sender name.
		initialdelay.setText("1");
		beforeIncomingMessage.setText("Hello Sir you have a new message from");
		afterIncomingMessage.setText("Thanks");
		editor = sharedPreferences.edit();
		// smsShake has no widget on this screen, so it is written straight to the file with a
		// value of 5.
		editor.putInt("smsShake", 5);
		editor.commit();
		Toast.makeText(getApplicationContext(), "SMS Settings Reset Succesfully", Toast.LENGTH_SHORT).show();
 }
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so a destroyed activity no longer receives
		// changes.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default back transition with fades.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	int level = 0;


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Turning shake on starts the service only when "onoff" is true. Otherwise the box is
		// unticked, which stores false and re-enters this method to stop the service.
		if (key.equalsIgnoreCase("shakesmsalert")) {
			if (sharedPreferences.getBoolean("shakesmsalert", true)) {
				if (sharedPreferences.getBoolean("onoff", false)) {
					Intent intent = new Intent(getApplicationContext(), SMSShakeDetectionService.class);
					getApplicationContext().startService(intent);
				} else {
					findPreference("shakesmsalert").getEditor().putBoolean("shakesmsalert", false);
					CheckBoxPreference shakesmsalert =(CheckBoxPreference)findPreference("shakesmsalert");
					if(shakesmsalert.isChecked()) {
						shakesmsalert.setChecked(!shakesmsalert.isChecked());}
					}
			} else {
				Intent intent = new Intent(getApplicationContext(), SMSShakeDetectionService.class);
				getApplicationContext().stopService(intent);
			}
		}
		if (key.equalsIgnoreCase("incomingsmsalert")) {
			// Turning incoming alerts on while "onoff" is false unticks the box at once; with
			// "onoff" true the new value stands.
			if (sharedPreferences.getBoolean("incomingsmsalert", false)) {
				if (sharedPreferences.getBoolean("onoff", false)) {
				} else {
					
					CheckBoxPreference incomingsmsalert =(CheckBoxPreference)findPreference("incomingsmsalert");
					    incomingsmsalert.setChecked(false);
					    incomingsmsalert.getEditor().putBoolean("incomingsmsalert", false);
					
				}
				
			}
		}
	}
}
