/*
 * Robolectric tests of the CallSettings screen, driven through the SettingsScreens helpers. enter
 * types a value for a preference key, tap presses one, materialMessage reads the open dialog's
 * text and answer presses OK or cancel. Accepted entries are stored as strings; refused ones bring
 * up a dialog and leave the stored value as it was. The ranges shown are 1 to 15 for
 * initialdelayincall, 5 to 15 for DelaySpeakingOption and 1 to 3 for RepeatSpeakCount.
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
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

	private CallSettings open() {
		return Robolectric.buildActivity(CallSettings.class).setup().get();
	}

	/**
	 * kept is the value already stored, here the default the screen wrote when it opened; the
	 * entry labels a failing assert.
	 */
	private void assertRefused(CallSettings screen, String key, String entry, String kept) {
		enter(screen, key, entry);
		assertTrue(entry, materialMessage().contains("Please enter right time"));
		answer(true);
		assertEquals(kept, prefs.getString(key, null));
	}

	@Test
	public void valuesInRangeAreStoredAndResetRestoresDefaults() {
		CallSettings screen = open();
		enter(screen, "initialdelayincall", "15");
		enter(screen, "DelaySpeakingOption", "9");
		enter(screen, "RepeatSpeakCount", "2");
		enter(screen, "msgaftercallername", "rings");
		// A null message means none of the four entries opened a dialog.
		assertNull(materialMessage());
		assertEquals("15", prefs.getString("initialdelayincall", null));
		assertEquals("9", prefs.getString("DelaySpeakingOption", null));
		assertEquals("2", prefs.getString("RepeatSpeakCount", null));

		// Reset asks first; OK restores every default, including the int "callShake" of 5.
		tap(screen, "resetcallsettings");
		assertEquals("Do you want to reset Call Settings ?", materialMessage());
		answer(true);
		assertEquals("1", prefs.getString("initialdelayincall", null));
		assertEquals("5", prefs.getString("DelaySpeakingOption", null));
		assertEquals("3", prefs.getString("RepeatSpeakCount", null));
		assertEquals("is Calling You", prefs.getString("msgaftercallername", null));
		assertEquals(5, prefs.getInt("callShake", 0));
	}

	@Test
	public void outOfRangeOrEmptyEntriesAreRefused() {
		CallSettings screen = open();
		assertRefused(screen, "initialdelayincall", "0", "1");
		assertRefused(screen, "initialdelayincall", "16", "1");
		assertRefused(screen, "initialdelayincall", "", "1");
		assertRefused(screen, "DelaySpeakingOption", "4", "5");
		assertRefused(screen, "DelaySpeakingOption", "16", "5");
		assertRefused(screen, "RepeatSpeakCount", "0", "3");
		// numbers too long for an int
		assertRefused(screen, "initialdelayincall", "99999999999", "1");
		assertRefused(screen, "DelaySpeakingOption", "99999999999", "5");
		assertRefused(screen, "RepeatSpeakCount", "99999999999", "3");
		// Four gets its own message instead of the range text, and 3 stays stored.
		enter(screen, "RepeatSpeakCount", "4");
		assertEquals(" Repeat times can't be greater than 3 times.Please enter right time.", materialMessage());
		assertEquals("3", prefs.getString("RepeatSpeakCount", null));
	}

	@Test
	public void shakeBoxStartsItsServiceOnlyWhileOnoffIsOn() {
		CallSettings screen = open();
		// "onoff" is never set in this test, so the first tap turns the box off and stops
		// ShakeDetectionServices. With "onoff" on, the next tap turns it back on and starts the
		// service.
		tap(screen, "shakecallalert");
		assertFalse(prefs.getBoolean("shakecallalert", true));
		assertEquals(ShakeDetectionServices.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		prefs.edit().putBoolean("onoff", true).commit();
		tap(screen, "shakecallalert");
		assertTrue(prefs.getBoolean("shakecallalert", false));
		assertEquals(ShakeDetectionServices.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
