/*
 * Started service that speaks a caller announcement, built from the intent's name and number
 * placed between stored prefix and suffix texts. It limits announcements with a counter kept in
 * the SpeakCallerName preferences, so the limit holds across service instances. Speaking happens
 * either in onStart, once the engine has reported ready, or in onInit for the sentence onStart
 * already built.
 */
package com.callelin.caller_announcer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class TTSService extends Service  {

	private static final String TAG = "TTSService";
	private TextToSpeech mTts;
	String name,number,beforeCallerNameMessage;
	String afterCallerNameMessage,str;
	String callingstring=null;
	SharedPreferences.Editor editor;
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor prefEditor;
	/**
	 * Static, and reloaded in each onCreate.
	 */
	static float speechrate = 1,pitch=1,repeatTime=0;
	static	int position=0; 
	int repeatCount=0;
	/**
	 * Set only by a successful onInit; onStart speaks only after it is true.
	 */
	boolean ttsReady;
	static boolean call;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sharedPref=getApplicationContext().getSharedPreferences("SpeakCallerName", MODE_PRIVATE);		
		speechrate=sharedPref.getFloat("rate", 1);
		pitch=sharedPref.getFloat("pitch", 1);
		// An empty RepeatSpeakCount falls back to 3, and any larger value is capped at 3.
		if(sharedPref.getString("RepeatSpeakCount", "3").length()!=0){
			repeatTime = Integer.parseInt(sharedPref.getString("RepeatSpeakCount", "3"));
			if(repeatTime>3){
				repeatTime=3;
			}
		} 
		else{
			repeatTime = 3;
		}
		call =sharedPref.getBoolean("call", true); 		

		mTts = new TextToSpeech(this, new OnInitListener() {
			@Override
			public void onInit(int status) {
				Log.v(TAG,"oninit"); 
				if (status == TextToSpeech.SUCCESS) {
					ttsReady = true;

					Locale locale = Locale.forLanguageTag(sharedPref.getString("languageid","en_US").replace('_', '-'));
					int result = mTts.setLanguage(locale);
					if (result == TextToSpeech.LANG_MISSING_DATA|| result == TextToSpeech.LANG_NOT_SUPPORTED) {

						editor = sharedPref.edit();
						editor.putString("languageid", "en_US");
						editor.commit();
						Toast.makeText(
								getApplicationContext(),"Your selected Language is not available, Default language has been set successfully.",Toast.LENGTH_SHORT).show();

					} else {
						repeatCount=sharedPref.getInt("counter",0);								
						// Speaks while the stored counter is at most repeatTime, raising it each
						// time. With repeatTime 3, counters 0 to 3 each speak once and a counter
						// of 4 stays silent.
						if (repeatCount<=repeatTime){

							repeatCount=repeatCount+1;
							prefEditor =  sharedPref.edit();  
							prefEditor.putInt("counter", repeatCount);
							prefEditor.commit();
							speakText(callingstring); 	
						}

					}

				}
			}
		});
	}
	@Override
	public void onDestroy() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		Log.v(TAG,"ondestroy_service"); 
		super.onDestroy();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);

		Bundle bundle=intent.getExtras();
		name=bundle.getString("namecaller");
		number=bundle.getString("numbercaller");
		
		beforeCallerNameMessage=sharedPref.getString("msgbeforecallername", "Sir ");
		afterCallerNameMessage=sharedPref.getString("msgaftercallername", " is calling you");
		// Joined with single spaces around name and number, on top of the spaces the default texts
		// already carry. Example: Sir, then the name, the number, and is calling you.
		callingstring=beforeCallerNameMessage+" "+name+" "+number+" "+afterCallerNameMessage;				
		// Read again on each start because onInit or an earlier start may have raised it.
		repeatCount=sharedPref.getInt("counter",0);								
		// Before the engine is ready onInit speaks instead, so a start uses one of the allowed
		// repeats.
		if (ttsReady && repeatCount<=repeatTime){
			repeatCount=repeatCount+1;
			prefEditor =  sharedPref.edit();  
			prefEditor.putInt("counter", repeatCount);
			prefEditor.commit();
			speakText(callingstring);
		}
		
	}
	
	private void speakText(String s) {
		Locale locale = Locale.forLanguageTag(sharedPref.getString("languageid","en_US").replace('_', '-'));
		mTts.setPitch(pitch); 
		mTts.setSpeechRate(speechrate);
		mTts.setLanguage(locale);
		// QUEUE_FLUSH replaces any text still being spoken, so a repeat starts the sentence over.
		mTts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
	}


}
