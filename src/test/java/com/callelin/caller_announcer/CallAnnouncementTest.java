/*
 * Robolectric tests of the incoming-call path. A PHONE_STATE broadcast with RINGING makes the app
 * schedule an alarm with request code 2222 whose PendingIntent holds a TTSService start. The tests
 * start that service themselves, report its engine ready and read back what it spoke. The cases
 * cover how the announced sentence is built, unknown numbers, per-contact names and mute, the
 * ringer-mode and "onoff" gates, the repeat counter, cleanup when the call leaves RINGING, and a
 * shake stopping it all.
 */
package com.callelin.caller_announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallAnnouncementTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
	/**
	 * Shadow of the app's alarm manager, used to see whether a ring scheduled the announcement and
	 * whether it was cancelled.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Kept from ringAndFireAlarm so a test can send the same service more start commands.
	 */
	private ServiceController<TTSService> announcer;

	@Before
	public void setUp() {
		// Every test has contact Ann at 5551234, so that number is known and any other is unknown.
		PhoneContacts.install("Ann", "5551234");
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		prefs.edit().putBoolean("onoff", true).commit();
	}

	private void phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(intent);
		// Idling delivers the broadcast to the app's receiver before the test looks at alarms.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Rings, then plays the alarm's part: starts the service the alarm holds, and the engine's:
	 * reports it ready; returns what the service spoke.
	 */
	private List<String> ringAndFireAlarm(String number) {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		// peek leaves the alarm scheduled, so later checks still see it until the app cancels it.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(2222, shadowOf(alarm.operation).getRequestCode());
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TTSService.class.getName(), service.getComponent().getClassName());
		// Flags 0 and start id 1, as for the first start of the service.
		announcer = Robolectric.buildService(TTSService.class, service).create().startCommand(0, 1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getSpokenTextList();
	}

	@Test
	public void ringingContactIsAnnouncedByTheAlarmsService() {
		prefs.edit().putString("msgbeforecallername", "Sir").putString("msgaftercallername", "is calling").commit();
		// The stored words surround the contact name and number, joined by single spaces.
		assertEquals("Sir Ann 5551234 is calling", ringAndFireAlarm("5551234").get(0));
		assertEquals(false, prefs.getBoolean("launch", true));
	}

	@Test
	public void unknownNumberIsAnnouncedAsUnknownUnlessContactsOnly() {
		assertEquals("Sir  unknown number 5550000  is calling you", ringAndFireAlarm("5550000").get(0));
		// Ending the call between rings resets state so the next ring starts fresh.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

		prefs.edit().putBoolean("enableforcontacts", true).commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
		// With contacts only set, an unknown number schedules nothing.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void savedContactNameIsSpokenAndMutedContactIsNot() {
		// "Ann" turns on that contact's saved settings, "Annname" replaces the spoken name and
		// "Annmute" silences the contact.
		prefs.edit().putBoolean("Ann", true).putBoolean("Annmute", false).putString("Annname", "Mum").commit();
		assertTrue(ringAndFireAlarm("5551234").get(0).contains(" Mum 5551234 "));
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

		prefs.edit().putBoolean("Annmute", true).commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void ringerModeAndMasterSwitchGateTheAlarm() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Silent mode with "silentmode" false blocks the announcement.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		prefs.edit().putBoolean("silentmode", false).commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		assertNull(alarms.peekNextScheduledAlarm());

		// Vibrate mode still schedules it.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		assertEquals(2222, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

		prefs.edit().putBoolean("onoff", false).commit();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		assertNull(alarms.peekNextScheduledAlarm());
		// With "onoff" off nothing is scheduled, and a toast asks to turn the app on.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please Turn on"));
	}

	@Test
	public void repeatsStopOnceCounterPassesRepeatCount() {
		// With a repeat count of 1, the first start speaks and sets counter to 1, the second
		// speaks again and sets it to 2, and the third is silent because 2 is past 1.
		prefs.edit().putString("RepeatSpeakCount", "1").commit();
		assertEquals(1, ringAndFireAlarm("5551234").size());
		assertEquals(1, prefs.getInt("counter", 0));

		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		announcer.startCommand(0, 2);
		assertEquals(2, shadowOf(tts).getSpokenTextList().size());
		assertEquals(2, prefs.getInt("counter", 0));
		announcer.startCommand(0, 3);
		assertEquals(2, shadowOf(tts).getSpokenTextList().size());
	}

	@Test
	public void idleCancelsTheAlarmStopsTheServiceAndResetsCounters() {
		ringAndFireAlarm("5551234");
		// OFFHOOK ends the announcement the same way: the alarm is cancelled, TTSService is
		// stopped, counter goes back to 0 and "launch" is set true.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(TTSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, prefs.getInt("counter", -1));
		assertTrue(prefs.getBoolean("launch", false));
	}

	@Test
	public void shakeStopsTheAnnouncementAndCancelsTheAlarm() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The accelerometer is added before the shake service is created, so the service has a
		// sensor to listen to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		ServiceController<ShakeDetectionServices> shake =
				Robolectric.buildService(ShakeDetectionServices.class).create().startCommand(0, 1);

		// Gravity alone on the z axis is not a shake, so the alarm stays.
		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.8f}).build());
		assertEquals(2222, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());

		// A strong reading on the x axis counts as a shake: the alarm is cancelled and TTSService
		// is stopped.
		shadowSensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {20f, 0f, 0f}).build());
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(TTSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		shake.destroy();
	}
}
