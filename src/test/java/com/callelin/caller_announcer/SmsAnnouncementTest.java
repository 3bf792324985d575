/*
 * Feeds the app's SMS receiver hand-built PDUs through an SMS_RECEIVED broadcast, then checks
 * whether TTSSMSService is started and what it speaks. receiveSms broadcasts and returns the next
 * started service; spokenBy runs that service against Robolectric's shadow text-to-speech and
 * reads back its last sentence. setUp installs one contact, Ann, and turns announcements on with
 * fixed opening and closing phrases. Further tests cover the ringer-mode gates, the shake service,
 * and the SMS settings' delay checks and reset.
 */
package com.callelin.caller_announcer;

import static com.callelin.caller_announcer.SettingsScreens.answer;
import static com.callelin.caller_announcer.SettingsScreens.enter;
import static com.callelin.caller_announcer.SettingsScreens.materialMessage;
import static com.callelin.caller_announcer.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmsAnnouncementTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		// Most tests send from this number so the sender resolves to Ann; any other number counts
		// as unknown.
		PhoneContacts.install("Ann", "5551234");
		// Makes the shadow engine report US English as available.
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		prefs.edit().putBoolean("onoff", true).putString("msgbeforesendername", "Message from")
				.putString("msgaftersendername", "Thanks").commit();
	}

	/** A GSM SMS-DELIVER PDU from a national number, body in the 7-bit default alphabet. */
	static byte[] pdu(String sender, String body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no SMSC
		out.write(0x04); // SMS-DELIVER
		// The sender's digit count, not its byte count: 7 for "5551234".
		out.write(sender.length());
		out.write(0x81);
		// An odd digit count is padded with F to fill the last byte.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is stored low digit first, so "5551234F" becomes 0x55, 0x15, 0x32, 0xF4.
			out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		out.write(0x00); // protocol id
		out.write(0x00); // 7-bit default alphabet
		// Seven fixed bytes fill the timestamp field.
		out.write(new byte[] {0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00}, 0, 7);
		// The length is counted in characters, each packed into 7 bits below. ASCII letters,
		// digits and spaces, as used here, share their codes with the default alphabet.
		out.write(body.length());
		int bits = 0, used = 0;
		for (char c : body.toCharArray()) {
			// Appends the character's 7 bits above those still pending and writes out each full
			// byte. For example, "Hi" (0x48, 0x69) packs to 0xC8, then the 6 leftover bits give
			// 0x34.
			bits |= c << used;
			used += 7;
			while (used >= 8) {
				out.write(bits & 0xFF);
				bits >>= 8;
				used -= 8;
			}
		}
		if (used > 0) {
			out.write(bits & 0xFF);
		}
		return out.toByteArray();
	}

	/** An SMS whose body comes in the given parts, one PDU each. */
	private Intent receiveSms(String sender, String... parts) {
		// All parts carry the same sender, each as a separate PDU in one broadcast.
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(sender, parts[i]);
		}
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", pdus);
		app.sendBroadcast(sms);
		// Gives the receiver one second for any delayed start; the result is null if it has
		// started nothing by then.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return shadowOf(app).getNextStartedService();
	}

	private String spokenBy(Intent service) {
		assertEquals(TTSSMSService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(TTSSMSService.class, service).create().startCommand(0, 1);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test fires the engine's init callback itself with SUCCESS, and the service's speech
		// then shows as the last spoken text.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getLastSpokenText();
	}

	@Test
	public void smsFromContactIsSpokenAfterTheInitialDelay() {
		// With a 3 s delay nothing has started after receiveSms's 1 s; 2 s more bring the total to
		// 3 and start the service.
		prefs.edit().putString("initialsmsdelay", "3").commit();
		assertNull(receiveSms("5551234", "See you at noon"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("Message from Ann and SMS is See you at noon Thanks",
				spokenBy(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void unknownSenderIsSpokenWithItsNumberAndNoBodyWithSmsContentOff() {
		// With the body turned off, an unknown sender is spoken by number only.
		prefs.edit().putBoolean("smsContent", false).commit();
		assertEquals("Message from unknown number 5550000 Thanks", spokenBy(receiveSms("5550000", "Hi")));
	}

	@Test
	public void smsInTwoPartsIsSpokenOnceWhole() {
		assertEquals("Message from Ann and SMS is See you at noon Thanks",
				spokenBy(receiveSms("5551234", "See you ", "at noon")));
		// Only one service start for both parts.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void ringerModesFollowTheirSmsSettings() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// In vibrate mode with its SMS setting off, no service starts and a toast asks to turn it
		// on.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		prefs.edit().putBoolean("vibratmodesms", false).commit();
		assertNull(receiveSms("5551234", "Hi"));
		assertEquals(" Alerts for Vibrate Mode is OFF, Turn it ON", ShadowToast.getTextOfLatestToast());

		// Silent mode announces by default, until its setting is turned off.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertTrue(spokenBy(receiveSms("5551234", "Hi")).contains("Ann"));
		prefs.edit().putBoolean("silentmodesms", false).commit();
		assertNull(receiveSms("5551234", "Hi"));
	}

	@Test
	public void shakeServiceFromTheSettingsStopsTheSmsAnnouncement() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer so the shake service has a sensor to listen to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		SMSSettings screen = Robolectric.buildActivity(SMSSettings.class).setup().get();
		tap(screen, "shakesmsalert");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SMSShakeDetectionService.class.getName(), started.getComponent().getClassName());
		// The service must be created and started so that it registers its sensor listener before
		// the event is sent.
		Robolectric.buildService(SMSShakeDetectionService.class, started).create().startCommand(0, 1);

		// A single strong reading along x counts as a shake and stops the SMS announcement
		// service.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {20f, 0f, 0f}).build());
		assertEquals(TTSSMSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void smsSettingsRefuseBadDelaysAndResetRestoresDefaults() {
		SMSSettings screen = Robolectric.buildActivity(SMSSettings.class).setup().get();
		// Zero, 16, blank and a number beyond int range are each refused with a dialog while the
		// stored value stays "1"; 15, entered afterwards, is kept.
		for (String bad : new String[] {"0", "16", " ", "99999999999"}) {
			enter(screen, "initialsmsdelay", bad);
			assertTrue(bad, materialMessage().contains("Please enter right time"));
			answer(true);
			assertEquals("1", prefs.getString("initialsmsdelay", null));
		}
		enter(screen, "initialsmsdelay", "15");
		assertEquals("15", prefs.getString("initialsmsdelay", null));

		// Turning shake alerts on first lets the reset show that it switches them off and stops
		// the shake service.
		tap(screen, "shakesmsalert");
		tap(screen, "resetsettings");
		answer(true);
		assertEquals("1", prefs.getString("initialsmsdelay", null));
		assertEquals("Hello Sir you have a new message from", prefs.getString("msgbeforesendername", null));
		assertFalse(prefs.getBoolean("shakesmsalert", true));
		assertFalse(prefs.getBoolean("silentmodesms", true));
		assertEquals(SMSShakeDetectionService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
