/*
 * Handles phone-state broadcasts. When the phone rings, it resolves the caller's name, checks the
 * ringer mode and the per-mode and per-contact settings, then schedules a repeating alarm that
 * starts TTSService with the name and number. When the call goes idle or off-hook, it cancels that
 * alarm and stops the service. All settings come from the "SpeakCallerName" preferences, where a
 * "launch" flag allows one alarm per ringing period until call end resets it.
 */
package com.callelin.caller_announcer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class MyBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Kept so the runnable can build its intent outside onReceive.
	 */
	Context contextApplication;
	AlarmManager alarmManager;
	AudioManager audioManager;
	int alarmid;
	SharedPreferences.Editor editor;
	String phone_number = null;
	String name = null;
	Handler handler = new Handler();
	long initialDelay, intervalsDelay;
	 private SharedPreferences sharedPref;
	
	@Override
	public void onReceive(Context maincontext, Intent intent) {
		alarmid = 123;
		contextApplication=maincontext;
		alarmManager = (AlarmManager) contextApplication.getSystemService(Context.ALARM_SERVICE);
		sharedPref = maincontext.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
		// Both the incoming-call option and the master switch count as on when never stored.
		if (sharedPref.getBoolean("incomingcallalert", true)&&sharedPref.getBoolean("onoff", true)) {
			 callAlertFunction(maincontext,intent);
		} else {
			Toast.makeText(maincontext, "Please Turn on ShoutMe: Caller Name Talker to get CALL and SMS Alerts",
					Toast.LENGTH_LONG).show();
		}
	}
	//call Alert Function
	private void callAlertFunction(Context context,Intent intent){
		// Reads seconds from a string preference, where empty falls back to 1 and values are
		// capped at 15 before converting to milliseconds, so "3" gives 3000 and "20" gives 15000.
		if (sharedPref.getString("initialdelayincall", "0").length() != 0) {
			initialDelay = Integer.parseInt(sharedPref.getString("initialdelayincall", "0"));
		} else {
			initialDelay = 1;
		}
		if (initialDelay > 15) {
			initialDelay = 15 * 1000;
		} else {
			initialDelay = initialDelay * 1000;
		}
		// Same rule for the gap between announcements: empty gives 5000 ms, "8" gives 8000 and
		// "40" gives 15000.
		if (sharedPref.getString("DelaySpeakingOption","5").length() != 0) {
			intervalsDelay = Integer.parseInt(sharedPref.getString("DelaySpeakingOption","5"));
		} else {
			intervalsDelay = 5;
		}
		if (intervalsDelay > 15) {
			intervalsDelay = 15 * 1000;
		} else {
			intervalsDelay = intervalsDelay * 1000;
		}
	audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	// Slower speech rates get a longer speaking allowance, which is added to the repeat interval;
	// a rate of 0.7 maps to 12000 ms.
	float speed = sharedPref.getFloat("rate",1.0f);
		if(speed<=.6f){
			speakingTime=15000;
		}else if(speed<=.8f){
			 speakingTime = 12000;
		}else if(speed<=1.0f){
		 speakingTime = 10000;
		}else {
			  speakingTime = 8000;
		 }
	if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
		Bundle bundle = intent.getExtras();
		phone_number = bundle.getString("incoming_number");
		name = bundle.getString("name");
	// Looks the number up in contacts; a match replaces the name from the intent extras, otherwise
	// that extra, possibly null, is kept.
	Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone_number));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, phone_number, null, null);
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		cursor.close();
// Silent and vibrate modes each need their own setting (default on) before announcing, while
// normal mode always announces.
if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
	if (sharedPref.getBoolean("silentmode", true)) {
		announceCaller(context);
		 } else {
			 Toast.makeText(context, "Alerts for Silent Mode is OFF, Turn it ON",Toast.LENGTH_SHORT).show();
		 }
	} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
		if (sharedPref.getBoolean("vibratemode", true)) {
			announceCaller(context);
		} else {
			 Toast.makeText(context, " Alerts for Vibrate Mode is OFF, Turn it ON",Toast.LENGTH_SHORT).show();
		}
	 } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
		 announceCaller(context);
	 } else {
		 Toast.makeText(context, " Please Check Profile Settings !",Toast.LENGTH_SHORT).show();
	 }
} else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)
	|| intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
		 // Cleanup uses request code 2222 and the TTSService component, matching the PendingIntent
		 // built in startServiceIntent, so the repeating alarm is cancelled.
		 handler.removeCallbacks(runnable);
		 Intent intentStop  = new Intent(context,TTSService.class);
		 context.stopService(intentStop);
		 PendingIntent pendingIntent = PendingIntent.getService(context,2222, intentStop, PendingIntent.FLAG_CANCEL_CURRENT);
		 alarmManager.cancel(pendingIntent);
		 pendingIntent.cancel(); 
		 context.stopService(intentStop);
		 if (alarmManager!= null) {
		     alarmManager.cancel(pendingIntent);
		 }
		 // Setting "launch" back to true lets the next ringing call schedule a new alarm.
		 editor = sharedPref.edit();
		 editor.putInt("counter", 0);
		 editor.putBoolean("launch", true);
		 editor.commit();
	       }
	    }

	private void announceCaller(Context context) {
		// With "enableforcontacts" on, only numbers that resolved to a name are announced;
		// otherwise unknown callers are announced as "unknown number".
		if (sharedPref.getBoolean("enableforcontacts", false)) {
			if (name != null) {
				applyContactSettings(context);
			} 
		} else {
			if (name == null) {
				name = "unknown number";
				startServiceIntent(context);
			} else {
				applyContactSettings(context);
			}
		}
	}
private void applyContactSettings(Context context) {
	// Per-contact settings are keyed by the display name. If key "Boss" is true, a true "Bossmute"
	// suppresses the announcement; otherwise the spoken name becomes the value stored under
	// "Bossname".
	if(sharedPref.getBoolean(name, false)) {
		if(sharedPref.getBoolean(name+"mute", false)) {
		}else{
		  name= sharedPref.getString(name+"name","");
		  startServiceIntent(context);
		}
	}else{
		startServiceIntent(context);
	}
} 

	private void startServiceIntent(Context context) {
		// Runs only while "launch" is true and then clears it, so repeated ringing broadcasts do
		// not reschedule. Example: 1000 ms initial delay and 5000 ms interval at rate 1.0 start 1
		// s from now and repeat every 15000 ms.
		if(sharedPref.getBoolean("launch", true)){
			Intent intent = new Intent(context, TTSService.class);
			Bundle bundle = new Bundle();
			bundle.putString("namecaller", name);
			bundle.putString("numbercaller", phone_number);
			intent.putExtras(bundle);
		    long firstTime = System.currentTimeMillis()+initialDelay;
			long repeatInterval=intervalsDelay+speakingTime;
			PendingIntent pendingIntent = PendingIntent.getService(context,2222, intent,PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,repeatInterval,pendingIntent);
			editor = sharedPref.edit();
			editor.putBoolean("launch", false);
			editor.commit();
		}
	}
	/**
	 * Starts TTSService once with the current name and number; onReceive removes it from the
	 * handler when the call ends.
	 */
	Runnable runnable = new Runnable() {
		@Override 
		public void run() {
			Intent intent = new Intent(contextApplication, TTSService.class);
			Bundle bundle = new Bundle();
			bundle.putString("namecaller", name);
			bundle.putString("numbercaller", phone_number);
			intent.putExtras(bundle);
			contextApplication.startService(intent);
}
    };
	static int speakingTime;
   }
