/*
 * Drives the home screen, the sound settings, the diagnostics screen and the splash rating prompt
 * under Robolectric. It checks which activity or intent each tap starts, and what ends up in the
 * app's "SpeakCallerName" preferences and the ring volume. Taps on home tiles and diagnostics
 * links go through tapTile, which clicks, lets 300 ms of main-looper time pass so delayed starts
 * fire, and pops the next started activity. Preference rows and MaterialDialogs are worked through
 * the shared tap, answer and materialMessage helpers. Every test begins from Robolectric's fresh
 * per-test preferences and audio state.
 */
package com.callelin.caller_announcer;

import static com.callelin.caller_announcer.SettingsScreens.answer;
import static com.callelin.caller_announcer.SettingsScreens.materialMessage;
import static com.callelin.caller_announcer.SettingsScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.callelin.caller_announcer.contacts.ContactList;
import com.callelin.caller_announcer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSoundTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same preference file the app uses, so values written here are what the screens read and what
	 * their resets overwrite.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/**
	 * Returns null when nothing was started within the 300 ms, so callers that read its component
	 * fail with a NullPointerException.
	 */
	private Intent tapTile(Activity screen, int tile) {
		screen.findViewById(tile).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void everyHomeTileOpensItsScreenOrIntent() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs anything the home screen posted during setup before the first tap.
		ShadowLooper.idleMainLooper();
		// Tiles and screens pair by index, so both arrays must keep the same length and order.
		int[] tiles = {R.id.customize_contacts_settings, R.id.call_settings, R.id.sms_alert_settings,
				R.id.other_settings, R.id.voice_settings, R.id.sound_settings, R.id.not_working_settings};
		Class<?>[] screens = {ContactList.class, CallSettings.class, SMSSettings.class,
				BatteryInfoandOtherInfo.class, VoiceSettings.class, SoundSettings.class, DiagnosticsActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			assertEquals(screens[i].getName(), tapTile(home, tiles[i]).getComponent().getClassName());
		}
		// Checked only after the loop. Opening a settings screen from a tile finishes the home
		// screen, yet later taps on it still start intents.
		assertTrue(home.isFinishing());

		// The share tile starts a chooser whose wrapped intent carries the store link as
		// EXTRA_TEXT.
		Intent share = tapTile(home, R.id.share_settings);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.callelin.caller_announcer",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("market://search?q=pub:Sample Publisher", tapTile(home, R.id.rates_settings).getDataString());
		assertEquals("market://details?id=com.callelin.caller_announcer", tapTile(home, R.id.rate_us_layout).getDataString());
		assertEquals("https://social.example/sample-page/", tapTile(home, R.id.fb_like_layout).getDataString());
	}

	@Test
	public void storeTilesWithNoStoreSaySoAndTilesLeftWithinTheirDelayOpenNothing() {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		// Makes startActivity throw when no activity resolves the intent, as on a device with no
		// store app.
		shadowOf(app).checkActivities(true);
		for (int tile : new int[] {R.id.rates_settings, R.id.rate_us_layout}) {
			home.get().findViewById(tile).performClick();
			// Read without idling the looper, so the store tiles must show their toast at once
			// rather than after a delay.
			assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
			// Clears the first tile's toast so it cannot satisfy the check for the second.
			ShadowToast.reset();
		}
		home.get().findViewById(R.id.sound_settings).performClick();
		// The home screen is torn down before its 300 ms delay runs out, and the assertion below
		// expects the pending sound-screen start to have been dropped.
		home.pause().stop().destroy();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void volumeDialogOkSetsTheRingVolumeAndCancelLeavesIt() {
		SoundSettings screen = Robolectric.buildActivity(SoundSettings.class).setup().get();
		// Cancel runs before OK, so OK starts from the untouched 3 and one key step gives 4. In
		// the other order, OK would already have moved the volume before Cancel was checked.
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		for (int button : new int[] {R.id.buttonSeekBarCancel, R.id.buttonSeekbarOK}) {
			tap(screen, "customizeringtonevolumeseekbar");
			Dialog dialog = ShadowDialog.getLatestDialog();
			SeekBar bar = dialog.findViewById(R.id.volumeSeekbar);
			// One right-arrow key press moves the seek bar by one volume step.
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(button == R.id.buttonSeekbarOK ? 4 : 3, audio.getStreamVolume(AudioManager.STREAM_RING));
		}
	}

	@Test
	public void lowerRingtoneBoxAndResetSetTheRingVolumeToHalf() {
		// Integer division, so an odd maximum such as 7 gives 3.
		int half = audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2;
		SoundSettings screen = Robolectric.buildActivity(SoundSettings.class).setup().get();
		tap(screen, "lowerringtonevolume");
		assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_RING));

		// Raised above half so the reset's effect can be seen.
		audio.setStreamVolume(AudioManager.STREAM_RING, half + 2, 0);
		tap(screen, "resetgeneralsettings");
		answer(true);
		assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_RING));
		// The reset leaves the lower-ringtone box checked.
		assertTrue(prefs.getBoolean("lowerringtonevolume", false));
	}

	@Test
	public void diagnosticsLinksOpenScreensAndResetWritesDefaultsAndStopsServices() {
		DiagnosticsActivity screen = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();
		int[] links = {R.id.callTextViewDiag, R.id.smsTextViewDiag, R.id.setlaguagediag, R.id.generalTextViewDiag,
				R.id.otherTextViewDiag};
		Class<?>[] screens = {CallSettings.class, SMSSettings.class, VoiceSettings.class, SoundSettings.class,
				BatteryInfoandOtherInfo.class};
		for (int i = 0; i < links.length; i++) {
			assertEquals(screens[i].getName(), tapTile(screen, links[i]).getComponent().getClassName());
		}

		// Non-default values, so the reset's effect on each is visible.
		prefs.edit().putString("initialdelayincall", "9").putBoolean("shakecallalert", true)
				.putBoolean("vibratmodesms", true).commit();
		screen.findViewById(R.id.buttonStartDiag).performClick();
		// The reset takes two confirmations: the first press brings up a second dialog warning
		// that all settings will be cleared.
		answer(true);
		assertTrue(materialMessage().startsWith("All Settings will be cleared"));
		answer(true);
		assertEquals("1", prefs.getString("initialdelayincall", null));
		assertFalse(prefs.getBoolean("shakecallalert", true) || prefs.getBoolean("vibratmodesms", true));
		// The default closing phrase keeps its leading space.
		assertEquals(" Thanks", prefs.getString("msgaftersendername", null));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, audio.getStreamVolume(AudioManager.STREAM_RING));
		// Stopped services are popped in the order the app stopped them, shake detection before
		// the battery alert.
		assertEquals(ShakeDetectionServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(BatteryAlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void ratingPromptComesOnTheThirdLaunchAndNotAgainAfterOk() {
		// Each launch is counted in the preferences. No prompt may be up before any of the first
		// three launches, and the third brings it up.
		for (int launch = 1; launch <= 3; launch++) {
			assertNull(materialMessage());
			Robolectric.buildActivity(SplashScreen.class).setup();
		}
		assertTrue(materialMessage().startsWith("If you enjoy using this app"));
		answer(true);
		// Accepting the prompt opens the store's detail page.
		assertEquals("market://details?id=com.callelin.caller_announcer",
				shadowOf(app).getNextStartedActivity().getDataString());
		// After OK, a fourth launch shows no prompt.
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertNull(materialMessage());
	}
}
