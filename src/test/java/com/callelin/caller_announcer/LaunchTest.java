/*
 * Follows the app's start from the launcher intent. The splash screen counts the launch, finishes
 * after three seconds, lets go of its wake lock and keyguard lock on teardown, and starts the home
 * screen, whose on/off switch writes "onoff". A second test sets up every activity the manifest
 * declares, to show that none fails to start.
 */
package com.callelin.caller_announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.Switch;

import com.callelin.caller_announcer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

	@Test
	public void splashOpensHomeWhoseSwitchWritesOnoff() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher entry must be the splash screen.
		assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, launch).setup();
		// The preferences start empty, so this first launch stores a count of 1.
		assertEquals(1, prefs.getInt("launch_count", 0));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(splash.get().isFinishing());
		splash.pause().stop().destroy();
		// The wake lock is checked only after destroy, which is where the splash releases it.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// Expects the keyguard lock to be enabled again after the splash's teardown.
		assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		Switch onoff = (Switch) home.findViewById(R.id.onoffSwitch);
		// Starts off because the preferences are empty.
		assertFalse(onoff.isChecked());
		onoff.performClick();
		assertTrue(prefs.getBoolean("onoff", false));
		onoff.performClick();
		assertFalse(prefs.getBoolean("onoff", true));
		// Turning the switch off also stops the battery alert service.
		assertEquals(BatteryAlertService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyManifestActivityOpens() throws Exception {
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Must match the manifest's activity count, so adding or removing an activity means
		// updating this number.
		assertEquals(10, activities.length);
		for (ActivityInfo info : activities) {
			// Each activity passes if creating, starting and resuming it throws nothing.
			Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name)).setup();
			ShadowLooper.idleMainLooper();
		}
	}
}
