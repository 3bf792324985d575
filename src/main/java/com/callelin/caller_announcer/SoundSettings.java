/*
 * Preference screen over the SpeakCallerName preferences file that adjusts the phone's ring stream
 * volume. Tapping one preference opens a seekbar dialog, and its OK button applies the chosen
 * level. Tapping another opens a confirm dialog that resets the ring volume to half with the
 * lowering box checked. Between onCreate and onDestroy the activity listens for preference changes
 * and sets half volume whenever lowerringtonevolume turns true.
 */
package com.callelin.caller_announcer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import me.drakeet.materialdialog.MaterialDialog;

public class SoundSettings extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	int level;
	AudioManager audioManager;
	AlertDialog.Builder builderVolume;
	AlertDialog.Builder builderreset;
	boolean v;
	Dialog dialog;
	Typeface typeface;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before addPreferencesFromResource so the XML preferences read and write the
		// SpeakCallerName file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("SpeakCallerName");
		addPreferencesFromResource(R.xml.general_settings);
		setContentView(R.layout.preference_layout);
		 
		TextView title = (TextView) findViewById(R.id.title);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/fonttypeface.ttf");
		title.setTypeface(typeface);
		title.setText("Sound Settings");
		
		// Registered here and unregistered in onDestroy, so onSharedPreferenceChanged runs only
		// while the activity exists.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		Preference volumePreference = findPreference("customizeringtonevolumeseekbar");
		volumePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showVolumeDialog();
				// Returning false leaves the click unconsumed, so the preference's default
				// handling still runs after the dialog opens.
				return false;
			}
		});

		Preference resetPreference = findPreference("resetgeneralsettings");
		resetPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				resetDialog();
				return false;
			}
		});

	}
	
	public void resetDialog() {
		final MaterialDialog materialDialog = new MaterialDialog(this);
		materialDialog.setTitle("Reset Settings").setMessage("Do you want to reset Sound Settings?")
		 .setNegativeButton("Cancel       ", new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            materialDialog.dismiss();
		         }
		})
		.setPositiveButton("    OK", new View.OnClickListener() {
		@Override
			public void onClick(View v) {
					resetSettings(getApplicationContext());
					materialDialog.dismiss();
				}

			})
		.setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
		    @Override
		    public void onDismiss( DialogInterface dialog ) {
		    }
		  }).show();
	}
			
	/**
	 * Both branches end with lowerringtonevolume checked and the ring volume at half its maximum,
	 * using integer division: a maximum of 7 gives 3.
	 */
	protected void resetSettings(Context applicationContext) {
		findPreference("lowerringtonevolume").getEditor().putBoolean("lowerringtonevolume", true);
		CheckBoxPreference lowerVolume = (CheckBoxPreference) findPreference("lowerringtonevolume");
		if(!lowerVolume.isChecked()){
			audioManager=(AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_RING,(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)/2),0);
			// Flipping the box from off to on persists true, which also fires
			// onSharedPreferenceChanged and sets the same half volume again.
			lowerVolume.setChecked(!lowerVolume.isChecked()); 
		}else{
			audioManager=(AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_RING,(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)/2),0);
			lowerVolume.setChecked(true);
		}
		Toast.makeText(getApplicationContext()," Sound Settings Reset Successfully", Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("InflateParams")
	protected void showVolumeDialog() {
		
		dialog = new Dialog(SoundSettings.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_volume_seekbar);
		dialog.setCanceledOnTouchOutside(false);

		TextView showVolume = (TextView) dialog
				.findViewById(R.id.showCustomVolumeValue);
		SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.volumeSeekbar);

		// Makes the hardware volume keys adjust the ring stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_RING);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The seekbar steps match the ring stream's own index range, so progress can go straight
		// to setStreamVolume.
		seekbar.setMax(audioManager
				.getStreamMaxVolume(AudioManager.STREAM_RING));
		// init volume set to volume control stream
		level = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		seekbar.setProgress(level);
		showVolume.setText("Customize Caller Talker volume");

		seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags update level, so the initial setProgress leaves it at the
				// stream's current volume. Cancel discards level without touching the volume.
				if (fromUser) {
					level = progress;
				}
			}
		});

		Button dialogOKButton = (Button) dialog.findViewById(R.id.buttonSeekbarOK);
		dialogOKButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag 0 sets the volume without showing the system volume UI or playing a sound.
				audioManager.setStreamVolume(AudioManager.STREAM_RING, level, 0);
				dialog.dismiss();
			}
		});

		Button dialogCancelButton = (Button) dialog
				.findViewById(R.id.buttonSeekBarCancel);
		dialogCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View cancel) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Only this key is handled. Turning it off leaves the volume as it is, and turning it on
		// sets the ring volume to half its maximum, rounded down.
		if (key.equalsIgnoreCase("lowerringtonevolume")) {

			if (sharedPreferences.getBoolean("lowerringtonevolume", false)) {
				audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				audioManager.setStreamVolume(AudioManager.STREAM_RING,
						(audioManager
								.getStreamMaxVolume(AudioManager.STREAM_RING) / 2),
						0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed has finished the activity, so the fade pair applies to
		// the exit transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	
}
