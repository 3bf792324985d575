/*
 * Receives incoming SMS broadcasts and, when SMS alerts and the "onoff" flag are on, schedules a
 * spoken announcement. Each message part is decoded, the sender is looked up in contacts, and the
 * ringer mode decides whether smsRunnable is posted on smsHandler after the configured delay. The
 * runnable reads the name, number, text and contact flag from the shared fields when it runs and
 * passes them to TTSSMSService.
 */
package com.callelin.caller_announcer;

import android.app.Service;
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
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

public class IncomingSMS extends BroadcastReceiver {
	Context context;
	AudioManager audioManager;
	SharedPreferences sharedPref;
	final SmsManager sms = SmsManager.getDefault();
	String name = null;
	String senderNum = null;
	String message = null;
	/**
	 * True when the sender matched a contact; sent to the service as "flagcontact".
	 */
	boolean flag = false;

	Handler smsHandler = new Handler();
	/**
	 * Delay in milliseconds before the announcement, taken from the "initialsmsdelay" setting in
	 * seconds.
	 */
	long initialDelaySMS = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		sharedPref = context.getSharedPreferences(
				"SpeakCallerName", Context.MODE_PRIVATE);

		// Both settings default to true, so when no values are stored yet, messages are still
		// announced.
		if (sharedPref.getBoolean("incomingsmsalert", true)
				&& sharedPref.getBoolean("onoff", true)) {

			// Seconds are converted to milliseconds: "3" gives 3000. An empty string falls back to
			// one second.
			if (sharedPref.getString("initialsmsdelay", "1").length() != 0) {
				initialDelaySMS = Integer.parseInt(sharedPref.getString(
						"initialsmsdelay", "1")) * 1000;
			} else {
				initialDelaySMS = 1000L;
			}

			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				{
					try {
						// One SMS can arrive split over several PDUs. Each PDU is handled in turn
						// and adds its part to the message; only the last part's runnable stays
						// posted, so the whole message is announced once.
						Object[] pdusObj = (Object[]) bundle.get("pdus");
						for (int i = 0; i < pdusObj.length; i++) {
							smsHandler.removeCallbacks(smsRunnable);
							SmsMessage currentMessage = SmsMessage
									.createFromPdu((byte[]) pdusObj[i]);
							senderNum = currentMessage
									.getDisplayOriginatingAddress();
							message = (i == 0 ? "" : message) + currentMessage.getDisplayMessageBody();
							Log.i("SmsReceiver", "senderNum: " + senderNum);

							Uri uri = Uri.withAppendedPath(
									ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
									Uri.encode(senderNum));
							final String[] projection = { ContactsContract.PhoneLookup.DISPLAY_NAME };
							Cursor cursor = context.getContentResolver().query(
									uri, projection, null, null, null);
							// With no contact match the cursor is empty and name stays null.
							name = null;
							if (cursor.moveToFirst()) {
								name = cursor.getString(0);

							}
							cursor.close();
							// Unmatched senders are announced with this label, and the service
							// receives flag false for them.
							if (name == null) {
								flag = false;
								name = "unknown number";
							} else {
								flag = true;

							}

							// Silent and vibrate modes post the announcement only when their own
							// SMS options are on; otherwise a toast explains why nothing is
							// spoken. Normal mode always posts, and any other mode only shows a
							// toast.
							if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {

								if (sharedPref.getBoolean("silentmodesms", true)) {

									smsHandler.postDelayed(smsRunnable,
											initialDelaySMS);

								} else {
									Toast.makeText(
											context,
											" Alerts for Silent Mode is OFF, Turn it ON",
											Toast.LENGTH_SHORT).show();
								}

							} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
								if (sharedPref.getBoolean("vibratmodesms", true)) {

									smsHandler.postDelayed(smsRunnable,
											initialDelaySMS);

								} else {
									Toast.makeText(
											context,
											" Alerts for Vibrate Mode is OFF, Turn it ON",
											Toast.LENGTH_SHORT).show();
								}

							} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {

								smsHandler.postDelayed(smsRunnable,
										initialDelaySMS);

							} else {

								Toast.makeText(context,
										" Please Check Profile Settings ",
										Toast.LENGTH_SHORT).show();
							}

						} // end for loop
					} // end try
					catch (Exception e) {
						// Any failure while decoding or looking up a part is logged, and the
						// remaining parts are skipped.
						Log.e("SmsReceiver", "Exception smsReceiver" + e);

					}
				} // end bundle scope
			} // end bundle null
		} // end on off
	}// closing onReceive()

	/**
	 * Builds the service intent when it runs, so it carries the field values left by the last
	 * handled part, not the values at posting time.
	 */
	Runnable smsRunnable = new Runnable() {
		@Override
		public void run() {
			Intent ttsSMS = new Intent(context, TTSSMSService.class);
			ttsSMS.setFlags(Service.START_STICKY);
			Bundle bundleSMS = new Bundle();
			bundleSMS.putBoolean("flagcontact", flag);
			bundleSMS.putString("namesms", name);
			bundleSMS.putString("numbersms", senderNum);
			bundleSMS.putString("msg", message);
			ttsSMS.putExtras(bundleSMS);
			context.startService(ttsSMS);

		}
	};

}
