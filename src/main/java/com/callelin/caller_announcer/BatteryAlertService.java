/*
 * Speaks battery and notification alerts aloud through one text-to-speech engine while the service
 * runs. Receivers registered on each start feed the battery level, power plug events and local
 * "Msg" broadcasts into two speak paths. Power events speak every time. Low, full and notification
 * messages go through a counter stored in the "SpeakCallerName" preferences, which caps repeats
 * until the level returns to 11–99 or the service is destroyed. The language is reread from the
 * stored "languageid" before each utterance.
 */
package com.callelin.caller_announcer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class BatteryAlertService extends Service {
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor prefEditor;
	/**
	 * Static, but speakBatteryAlerts reloads it from preferences before each check, so the stored
	 * value is what governs repeats.
	 */
	static int repeatCount = 0;
	TextToSpeech resultToSpeech;
	/**
	 * Set only in the engine's init callback; speakBatteryAlerts stays silent until then.
	 */
	boolean ttsReady;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		sharedPref = getApplicationContext().getSharedPreferences(
				"SpeakCallerName", MODE_PRIVATE);
		repeatCount = sharedPref.getInt("counter", 0);

	}
	@Override
	public void onDestroy() {
		unregisterReceiver(mBatInfoReceiver);
		unregisterReceiver(onNotice);
		// Clearing the stored counter lets the next start of the service speak alerts again from
		// zero.
		repeatCount = 0;
		prefEditor = sharedPref.edit();
		prefEditor.putInt("counter", repeatCount);
		prefEditor.commit();
		if (resultToSpeech != null) {
			resultToSpeech.stop();
			resultToSpeech.shutdown();
		}

		super.onDestroy();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right after registering.
		registerReceiver(mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(mBatInfoReceiver, new IntentFilter(
				"android.intent.action.ACTION_POWER_CONNECTED"));
		registerReceiver(mBatInfoReceiver, new IntentFilter(
				"android.intent.action.ACTION_POWER_DISCONNECTED"));
		// From Android 13 on, the not-exported flag is passed, so only this app's own "Msg"
		// broadcasts reach the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(onNotice, new IntentFilter("Msg"),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onNotice, new IntentFilter("Msg"));
		}
		// One engine serves every start.
		if (resultToSpeech == null) resultToSpeech = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {

					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR) {
							// Stored tags use an underscore, such as "en_US", which forLanguageTag
							// reads as en-US only after the replace.
							Locale locale = Locale.forLanguageTag(sharedPref.getString(
									"languageid", "en_US").replace('_', '-'));
							resultToSpeech.setLanguage(locale);
							ttsReady = true;
						}
					}
				});

	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart, which does all the setup; START_STICKY asks the
		// system to restart the service after it is killed.
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 when the extra is absent. A level of 10 speaks the low message, 100 the full
			// message, and 50 resets the counter.
			int level = intent.getIntExtra("level", -1);
			if (level < 0) {
				// Power connected and disconnected broadcasts carry no level.
			} else if (level <= 10) {
				speakBatteryAlerts(sharedPref.getString("batterylowmessage",
						"Battery Low"));

			} else if (level > 99) {
				speakBatteryAlerts("Battery is Fully Charged Please unplug the charger");
			} else {
				// Battery is in the normal range again: reset the alert counter
				repeatCount = 0;
				prefEditor = sharedPref.edit();
				prefEditor.putInt("counter", repeatCount);
				prefEditor.commit();
			}
			// Plug events reach this after the level check, which finds no level for them and does
			// nothing.
			if (intent.getAction().equals(
					"android.intent.action.ACTION_POWER_CONNECTED")) {
				speakPowerAlerts("Power connected ");
			}

			else if (intent.getAction().equals(
					"android.intent.action.ACTION_POWER_DISCONNECTED")) {
				speakPowerAlerts("Power disconnected ");
			}
		}
	};

	private BroadcastReceiver onNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String pack = intent.getStringExtra("package");
			String title = intent.getStringExtra("title");
			String text = intent.getStringExtra("text");
			// The fields are joined with no separator, and the result goes through the same repeat
			// counter as the battery alerts.
			String msg = pack + title + text;
			speakBatteryAlerts(msg);
		}
	};

	// Speaks the message only while the stored counter allows further repeats
	protected void speakBatteryAlerts(String msg) {
		// The counter is reread from preferences and shared by battery and notification messages;
		// stored values 0 to 3 speak, so at most four alerts play until a reset. Nothing is
		// spoken or counted before the engine is ready.
		repeatCount = sharedPref.getInt("counter", 0);
		if (ttsReady && repeatCount <= 3) {
			repeatCount = repeatCount + 1;
			prefEditor = sharedPref.edit();
			prefEditor.putInt("counter", repeatCount);
			prefEditor.commit();
			speakPowerAlerts(msg);
		}
	}
	protected void speakPowerAlerts(String msg) {
		// The language is reread on every call so a changed setting applies to the next utterance;
		// QUEUE_FLUSH drops anything still being spoken.
		Locale locale = Locale.forLanguageTag(sharedPref.getString("languageid", "en_US").replace('_', '-'));
		resultToSpeech.setLanguage(locale);
		resultToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
	}
}
