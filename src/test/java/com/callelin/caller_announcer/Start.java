package com.callelin.caller_announcer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start, as Android's launcher would do it, with Robolectric as the host: opens the
 * launcher activity, lets the splash's 3 s pass, opens the activity it started and prints the home
 * screen. Not part of the test run; README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(activityClass(launch), launch).setup();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		Intent next = shadowOf(app).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(activityClass(next), next).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Home screen (" + home.getClass().getSimpleName() + "):");
		print(home.findViewById(android.R.id.content));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private static void print(View view) {
		if (view instanceof Switch) {
			Switch s = (Switch) view;
			System.out.println("  switch: " + s.getText() + " [" + (s.isChecked() ? "on" : "off") + "]");
		} else if (view instanceof TextView) {
			System.out.println("  tile: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
