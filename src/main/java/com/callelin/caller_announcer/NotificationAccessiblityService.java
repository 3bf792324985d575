/*
 * Listens for notification-state accessibility events and picks the posting app by a substring
 * match on its package name. It then broadcasts a ready-to-speak prefix plus, for two apps, the
 * sender part of the notification text. Broadcasts use ACTION_CATCH_NOTIFICATION and are limited
 * to this app's own package. onServiceConnected narrows the event types at runtime, and the static
 * isAccessibilitySettingsOn lets other code check whether this service is enabled in system
 * settings.
 */
package com.callelin.caller_announcer;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

public class NotificationAccessiblityService extends AccessibilityService {
	/**
	 * Last notification text seen, overwritten on each event that has text.
	 */
	String notificationMsg;
	/**
	 * Last prefix sent; it stays set between events.
	 */
	String source = "";
	private static final String TAG = "MyAccessibilityService";
	private final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
	/**
	 * Action and extra names shared by the sender here and any receiver that registers for them.
	 */
	public static final class Constants {
		public static final String ACTION_CATCH_NOTIFICATION = "com.callelin.caller_announcer.CATCH_NOTIFICATION";
		public static final String EXTRA_PACKAGE = "extra_package";
		public static final String ACTION_CATCH_TOAST = "com.callelin.caller_announcer.accessibility.CATCH_TOAST";
		public static final String EXTRA_MESSAGE = "extra_message";
	}
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			String sourcePackageName = (String) event.getPackageName();
			Parcelable parcel = event.getParcelableData();
			// Events whose parcelable data is not a Notification object, including null, are
			// ignored.
			if (parcel instanceof Notification) {
				List<CharSequence> messages = event.getText();
				// Only the first text entry is used, and an event with no text sends nothing.
				if (messages.size() > 0) {
					notificationMsg = messages.get(0).toString();
					// Matching uses contains and is checked in order, so the first listed fragment
					// found anywhere in the package name wins. Any package not listed produces no
					// broadcast.
					if (sourcePackageName.contains("com.google.android.gm")) {
						source = "Hi you have a new message on Gmail ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.facebook")) {
						source = "Hi you have a new message on facebook ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.whatsapp")) {
						source = "Hi you have a new message on Whats App ";
						// Keeps the text from the first "from" to the end, so "New message from
						// the team" sends "from the team". Text without "from" sends an empty
						// message.
						int fromIndex = notificationMsg.indexOf("from");
						sendData(source, fromIndex >= 0 ? notificationMsg.substring(fromIndex) : "");
					} else if (sourcePackageName.contains("com.linkedin.android")) {
						source = "Hi you have a new message on Linked   ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.twitter.android")) {
						source = "Hi you have a new message on twitter  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.viber.voip")) {
						source = "Hi you have a new message on viber ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.tencent.mm")) {
						source = "Hi you have a new message on tencent  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("jp.naver.line.android")) {
						source = "Hi you have a new message on Line  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.google.android.talk")) {
						source = "Hi you have a new message on talk  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.skype.raider")) {
						source = "Hi you have a new message on skype  ";
						int fromIndex = notificationMsg.indexOf("from");
						sendData(source, fromIndex >= 0 ? notificationMsg.substring(fromIndex) : "");
					} else if (sourcePackageName.contains("com.tumblr")) {
						source = "Hi you have a new message on tumbler  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.imo.android.imoim")) {
						source = "Hi you have a new message on imo  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("org.telegram.messenger")) {
						source = "Hi you have a new message on telegram  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("kik.android")) {
						source = "Hi you have a new message on kik  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.bsb.hike")) {
						source = "Hi you have a new message on hike  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.kakao.talk")) {
						source = "Hi you have a new message on kakao  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.nimbuzz")) {
						source = "Hi you have a new message on nimbuzz  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.jiochat.jiochatapp")) {
						source = "Hi you have a new message on jio chat  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.jb.gosms")) {
						source = "Hi you have a new message on go sms pro  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.snapchat.android")) {
						source = "Hi you have a new message on snapchat  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.calea.echo")) {
						source = "Hi you have a new message on mood  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.sgiggle")) {
						source = "Hi you have a new message on tango  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.instanza.baba")) {
						source = "Hi you have a new message on soma  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.yahoo.mobile.client.android.im")) {
						source = "Hi you have a new message on yahoo  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.asus")) {
						source = "Hi you have a new message on asus  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.sec.chaton")) {
						source = "Hi you have a new message on chaton  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.rebelvox.voxer")) {
						source = "Hi you have a new message on voxer  ";
						sendData(source, "");
					} else if (sourcePackageName.contains("com.connectivityapps.hotmail")) {
						source = "Hi you have a new message on hotmail  ";
						sendData(source, "");
					}
				}
			}
 
		} else {
			Log.v(TAG, "Got un-handled Event");
		}
	}
	/**
	 * The first argument, the spoken prefix, travels in EXTRA_PACKAGE, and setPackage keeps the
	 * broadcast inside this app. Any failure is logged and swallowed so event handling continues.
	 */
	private void sendData(String pac, String msg) {
		try {
			Intent mIntent = new Intent(Constants.ACTION_CATCH_NOTIFICATION);
			mIntent.setPackage(getApplicationContext().getPackageName());
			mIntent.putExtra(Constants.EXTRA_PACKAGE, pac);
			mIntent.putExtra(Constants.EXTRA_MESSAGE, msg);
			getApplicationContext().sendBroadcast(mIntent);
		} catch (Exception e) {

			Log.e(TAG, e.toString());
		}
	}

	/**
	 * The service holds no ongoing feedback, so an interruption needs no handling here.
	 */
	@Override
	public void onInterrupt() {

	}

	@Override
	public void onServiceConnected() {
		// Set at runtime through setServiceInfo, this replaces the service's configuration. Only
		// notification changes are delivered, and notificationTimeout spaces events of the same
		// type at least 100 ms apart.
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		// FEEDBACK_ALL_MASK exists only from API 14, so older versions fall back to generic
		// feedback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
		else
			info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		info.notificationTimeout = 100;
		setServiceInfo(info);
	}

	public static boolean isAccessibilitySettingsOn(Context mContext) {
		int accessibilityEnabled = 0;
		// Component name in the "package/class" form that the system stores for enabled services.
		final String service = "com.callelin.caller_announcer/com.callelin.caller_announcer.NotificationAccessiblityService";
		boolean accessibilityFound = false;
		try {
			// A missing setting throws SettingNotFoundException, which is logged; the flag stays
			// 0, so the method returns false.
			accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(),
					android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
			Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAG, "Error finding settings, Default Accessibility not found " + e.getMessage());
		}
		// ENABLED_ACCESSIBILITY_SERVICES holds a colon-separated list of component names, which
		// this splitter walks one entry at a time.
		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
		if (accessibilityEnabled == 1) {
			Log.v(TAG, "***ACCESSIBILIY IS ENABLED*** -----------------");
			String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			// A null list leaves accessibilityFound false.
			if (settingValue != null) {
				mStringColonSplitter.setString(settingValue);
			while (mStringColonSplitter.hasNext()) {
		String accessibilityService = mStringColonSplitter.next();
		Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService);
		// Compared without regard to case; a match sets the flag, but the loop still walks the
		// remaining entries.
		if (accessibilityService.equalsIgnoreCase(service)) {
			accessibilityFound = true;
						}
					}
				}
			}
		return accessibilityFound;
	}
}
