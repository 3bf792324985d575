/*
 * Started service that speaks caught notifications and toasts aloud. onCreate registers a receiver
 * for the two broadcast actions named in NotificationAccessiblityService.Constants and creates the
 * speech engine. Each broadcast joins the package and message extras and speaks them, replacing
 * anything still being spoken. onDestroy unregisters the receiver and shuts the engine down.
 */
package com.callelin.caller_announcer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;

import java.util.Locale;

public class SystemBarNotificationReadService extends Service {
 
	SharedPreferences preferences;
	 TextToSpeech resultToSpeech;

	@Override
	public void onCreate() {
		super.onCreate();

		preferences = getApplicationContext().getSharedPreferences("SpeakCallerName",
				MODE_PRIVATE);

		IntentFilter mIntentFilter = new IntentFilter(
				NotificationAccessiblityService.Constants.ACTION_CATCH_NOTIFICATION);
		mIntentFilter
				.addAction(NotificationAccessiblityService.Constants.ACTION_CATCH_TOAST);
		registerReceiver(notificationCatcherReceiver, mIntentFilter);
		
		resultToSpeech=new TextToSpeech(getApplicationContext(), new OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status != TextToSpeech.ERROR)
                {
                    // Only a first language; speakText sets the language from preferences before
                    // each utterance.
                    resultToSpeech.setLanguage(Locale.UK);
                }               
            }
        });

	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(notificationCatcherReceiver);
		if (resultToSpeech != null) {
			resultToSpeech.stop();
			resultToSpeech.shutdown();
		}
		super.onDestroy();
	}

	private final BroadcastReceiver notificationCatcherReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			String source=intent.getStringExtra(NotificationAccessiblityService.Constants.EXTRA_PACKAGE);
			String title=intent.getStringExtra(NotificationAccessiblityService.Constants.EXTRA_MESSAGE);		
			// A missing extra becomes the text null in the joined string.
			final String finalmsg=source +" "+ title;
			speakText(finalmsg);
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	// speak notification
	public void speakText(String finalmsg) {
		// Stored ids use an underscore, as in the default en_US, but forLanguageTag expects a
		// hyphen, so en_US becomes en-US.
		Locale locale = Locale.forLanguageTag(preferences.getString("languageid", "en_US").replace('_', '-'));
		resultToSpeech.setPitch(1.0f);
		resultToSpeech.setSpeechRate(1.0f);
		resultToSpeech.setLanguage(locale);
		// QUEUE_FLUSH drops any text that is queued or playing.
		resultToSpeech.speak(finalmsg,TextToSpeech.QUEUE_FLUSH, null);
	}
}
