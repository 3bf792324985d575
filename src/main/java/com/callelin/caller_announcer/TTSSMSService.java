/*
 * Started service that reads an incoming SMS aloud and stops itself when that utterance finishes.
 * onStart builds the spoken sentence into callstring from intent extras and stored prefix, suffix
 * and content settings. onInit and onStart both call speakText, which applies the stored pitch,
 * rate and language before speaking. Completion arrives through onUtteranceCompleted with the
 * start id that spoke the text.
 */
package com.callelin.caller_announcer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class TTSSMSService extends Service implements OnInitListener,OnUtteranceCompletedListener {

	private static final String TAG = "TTSService";
	private TextToSpeech mTts;
	String callstring,sender=null;
	String name,number,msg=null;
	String beforemsg,aftermsg;
	SharedPreferences.Editor editor;
	private SharedPreferences sharedPref;
	/**
	 * Static, so they are shared across instances and reloaded from preferences in each onCreate.
	 */
	static float speechrate = 1,pitch=1;
	int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// super.onStartCommand forwards to onStart, where the work happens. START_NOT_STICKY means
		// a killed service is not recreated without a new start.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {

		sharedPref=getApplicationContext().getSharedPreferences("SpeakCallerName", MODE_PRIVATE);		
		speechrate=sharedPref.getFloat("rate", 1);
		pitch=sharedPref.getFloat("pitch", 1);
		// onInit may arrive before or after onStart, so both of them call speakText.
		mTts = new TextToSpeech(this, this);
		mTts.setOnUtteranceCompletedListener(this);
		Log.v(TAG,"oncreate_service"); 
		super.onCreate();
		
	}

	@Override
	public void onDestroy() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		lastStartId=startId;

		// Only the START_STICKY flags that IncomingSMS sets build SMS text. Otherwise callstring
		// keeps its old value, which is null on a fresh instance.
		if(intent.getFlags()==START_STICKY){
			beforemsg=sharedPref.getString("msgbeforesendername", "Hello Sir you have a new message from  ");
			aftermsg=sharedPref.getString("msgaftersendername","Thanks");

			Bundle bundle=intent.getExtras();
			name=bundle.getString("namesms");
			number=bundle.getString("numbersms");
			msg=bundle.getString("msg");
			boolean flag = bundle.getBoolean("flagcontact");
			// When flagcontact is true the sender is spoken by name only; otherwise the number
			// follows the name.
			if(flag){
				sender=name;
			}
			else
			{
				sender=name +" "+number;
			}

			if(sharedPref.getBoolean("smsContent", true)){
				// With smsContent on, a sender A with number 12 gives beforemsg, then A 12 and SMS
				// is, the message, then aftermsg, each joined with single spaces.
				callstring=beforemsg+" "+ sender+" and SMS is "+msg+" "+aftermsg;
			}
			else
			{
				callstring=beforemsg+" "+ sender+" "+aftermsg;
			}

		}

		speakText(callstring);

		Log.v(TAG,"onstart_service"); 
		super.onStart(intent, startId);
	}

	@Override
	public void onInit(int status) {
		Log.v(TAG,"oninit"); 
		if (status == TextToSpeech.SUCCESS) {

			Locale locale = Locale.forLanguageTag(sharedPref.getString("languageid","en_US").replace('_', '-'));
			int result = mTts.setLanguage(locale);
			// On a missing or unsupported language the stored id falls back to en_US and nothing
			// is spoken; the next start uses the fallback.
			if (result == TextToSpeech.LANG_MISSING_DATA|| result == TextToSpeech.LANG_NOT_SUPPORTED) {

				editor = sharedPref.edit();
				editor.putString("languageid", "en_US");
				editor.commit();
				Toast.makeText(
						getApplicationContext(),"Your selected Language is not available, Default language has been set successfully.",Toast.LENGTH_SHORT).show();

			} else {

				speakText(callstring);

			}

		} else {

			Toast.makeText(getApplicationContext(),"Could not initialize Text To Speech",Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}


	private void speakText(String s) {

		Locale locale = Locale.forLanguageTag(sharedPref.getString("languageid","en_US").replace('_', '-'));
		mTts.setPitch(pitch); 
		mTts.setSpeechRate(speechrate);
		mTts.setLanguage(locale);
		// The utterance id is the start that spoke it, so a message cut off by a newer one does not
		// stop the service.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(lastStartId));
		mTts.speak(s, TextToSpeech.QUEUE_FLUSH, params);

	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// stopSelf with a start id stops the service only if that id belongs to the most recent
		// start.
		stopSelf(Integer.parseInt(utteranceId));

	}

}
