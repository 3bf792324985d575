/*
 * Robolectric tests of the BatteryInfoandOtherInfo screen and what it starts. They cover
 * BatteryAlertService speaking app messages, battery levels and power events; the messaging
 * checkbox gated on accessibility; the list of messaging apps; and NotificationAccessiblityService
 * passing notifications on to SystemBarNotificationReadService. setUp turns "onoff" on for every
 * test, so a test that needs it off writes false itself. Robolectric only records started
 * services, so the helpers build each one from the recorded intent and report its speech engine
 * ready by hand; spoken text is read from the most recently created engine.
 */
package com.callelin.caller_announcer;

import static com.callelin.caller_announcer.SettingsScreens.answer;
import static com.callelin.caller_announcer.SettingsScreens.materialMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.callelin.caller_announcer.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BatteryAndAppAlertsTest {
	/**
	 * Flattened component name, the package then the class after a slash, in the form listed under
	 * ENABLED_ACCESSIBILITY_SERVICES.
	 */
	private static final String OUR_SERVICE =
			"com.callelin.caller_announcer/com.callelin.caller_announcer.NotificationAccessiblityService";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		// Runs AsyncTask work on the calling thread so its results exist before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		prefs.edit().putBoolean("onoff", true).commit();
	}

	/**
	 * setup drives create, start and resume; idling the main looper then runs any work the screen
	 * posted.
	 */
	private ActivityController<BatteryInfoandOtherInfo> openScreen() {
		ActivityController<BatteryInfoandOtherInfo> screen = Robolectric.buildActivity(BatteryInfoandOtherInfo.class).setup();
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/**
	 * Only the "level" extra is set, so each call is a bare battery reading with that value.
	 */
	private void batteryLevel(int level) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level);
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	private List<String> spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private String lastSpoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	/**
	 * Clicking the box only records the start request. The service is then built from that exact
	 * intent so it sees the same extras, and its engine is told initialisation succeeded, after
	 * which it can speak.
	 */
	private ServiceController<BatteryAlertService> startBatteryServiceFromItsBox() {
		((CheckBox) openScreen().get().findViewById(R.id.alertbattery)).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BatteryAlertService.class.getName(), started.getComponent().getClassName());
		ServiceController<BatteryAlertService> service =
				Robolectric.buildService(BatteryAlertService.class, started).create().startCommand(0, 1);
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return service;
	}

	@Test
	public void batteryBoxStartsTheServiceThatSpeaksBatteryPowerAndAppMessages() {
		prefs.edit().putString("batterylowmessage", "Charge me").commit();
		ServiceController<BatteryAlertService> service = startBatteryServiceFromItsBox();
		assertTrue(prefs.getBoolean("alertBatteryflag", false) && prefs.getBoolean("batteryFlag", false));

		// The package restriction keeps the broadcast to this app's receivers. The expected text
		// is package, title and text joined as given, so the spaces come from the extras.
		app.sendBroadcast(new Intent("Msg").setPackage(app.getPackageName())
				.putExtra("package", "Mail ").putExtra("title", "from Bob ").putExtra("text", "hello"));
		ShadowLooper.idleMainLooper();
		assertEquals("Mail from Bob hello", lastSpoken());
		batteryLevel(10);
		assertEquals("Charge me", lastSpoken());
		batteryLevel(100);
		assertEquals("Battery is Fully Charged Please unplug the charger", lastSpoken());
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		ShadowLooper.idleMainLooper();
		assertEquals("Power connected ", lastSpoken());
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		ShadowLooper.idleMainLooper();
		assertEquals("Power disconnected ", lastSpoken());
		assertEquals(3, prefs.getInt("counter", 0)); // power events carry no level and use no alert
		// Destroying the service must also unregister its "Msg" receiver.
		service.destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("Msg")));
	}

	@Test
	public void lowBatteryIsSpokenAtMostFourTimesUntilTheLevelIsNormalAgain() {
		startBatteryServiceFromItsBox();
		// Six low readings in a row give only four utterances.
		for (int i = 0; i < 6; i++) {
			batteryLevel(5);
		}
		assertEquals(4, spoken().size());
		// A normal level clears the cap, so the next low reading is spoken again with the default
		// text "Battery Low".
		batteryLevel(50);
		batteryLevel(5);
		assertEquals(5, spoken().size());
		assertEquals("Battery Low", spoken().get(4));
	}

	@Test
	public void batteryBoxWithOnoffOffOffersHomeAndUncheckingStopsTheService() {
		prefs.edit().putBoolean("onoff", false).commit();
		CheckBox box = openScreen().get().findViewById(R.id.alertbattery);
		shadowOf(app).getNextStoppedService(); // the accessibility check's stop on resume
		// With "onoff" off the click shows the home-screen dialog instead of starting the service,
		// and answering OK opens MainActivity.
		box.performClick();
		assertTrue(materialMessage().startsWith("For Battery Alerts Press OK to go to the Home Screen"));
		answer(true);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The second click unchecks the box; reading with default true proves false was written,
		// and BatteryAlertService is stopped.
		box.performClick();
		assertFalse(prefs.getBoolean("alertBatteryflag", true));
		assertEquals(BatteryAlertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void editImageStoresTheLowBatteryMessage() {
		openScreen().get().findViewById(R.id.editimageView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText message = dialog.findViewById(R.id.alertMessageEditText);
		// With nothing stored, the dialog is prefilled with the default "Battery Low".
		assertEquals("Battery Low", message.getText().toString());
		message.setText("Plug me in");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Plug me in", prefs.getString("batterylowmessage", null));
	}

	private void install(String packageName, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		// A launchable package gets a MAIN/LAUNCHER activity so a launch intent resolves for it; a
		// non-launchable one is only installed.
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	@Test
	public void appListShowsLaunchableListedAppsAndOpensTheTappedOne() {
		install("com.whatsapp", true);
		install("com.example.notes", true);
		install("com.viber.voip", false);
		ListView list = openScreen().get().findViewById(R.id.otherappsListView);
		// Only WhatsApp shows: the notes package is not among the listed apps, and Viber has no
		// launcher activity.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void messagingBoxStartsTheReadServiceWithAccessibilityOnAndAsksForItOtherwise() {
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, OUR_SERVICE);
		ActivityController<BatteryInfoandOtherInfo> screen = openScreen();
		CheckBox box = screen.get().findViewById(R.id.alertappSwitch);
		box.performClick();
		assertEquals(SystemBarNotificationReadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Pausing and resuming re-runs the accessibility check, which keeps the box checked while
		// the service is enabled.
		screen.pause().resume();
		assertTrue(box.isChecked());

		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
		// With accessibility turned off, the same check unchecks the box, and a click then asks to
		// open the accessibility settings.
		screen.pause().resume();
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(materialMessage().startsWith("For Messaging Apps Notification Alerts"));
		answer(true);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void accessibilityCheckNeedsAccessibilityOnAndThisServiceListed() {
		// Our entry comes after another one, separated by a colon, and in upper case. With
		// ACCESSIBILITY_ENABLED still unset the check fails; after it is set to 1 the check
		// passes, so the match ignores case; it fails again once our entry is gone.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"other/other.Service:" + OUR_SERVICE.toUpperCase(Locale.ROOT));
		assertFalse(NotificationAccessiblityService.isAccessibilitySettingsOn(app));
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
		assertTrue(NotificationAccessiblityService.isAccessibilitySettingsOn(app));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other/other.Service");
		assertFalse(NotificationAccessiblityService.isAccessibilitySettingsOn(app));
	}

	/**
	 * Builds a notification-state event carrying the package, an empty Notification and the text,
	 * feeds it straight to the service, then idles so anything it posts or broadcasts is
	 * delivered.
	 */
	private void notify(NotificationAccessiblityService service, String packageName, String text) {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(packageName);
		event.setParcelableData(new Notification());
		event.getText().add(text);
		service.onAccessibilityEvent(event);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void notificationFromListedAppIsSpokenByTheReadService() {
		// The read service is set up first so its engine is the one captured as tts.
		Robolectric.setupService(SystemBarNotificationReadService.class);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		NotificationAccessiblityService service = Robolectric.setupService(NotificationAccessiblityService.class);
		notify(service, "com.whatsapp", "2 messages from Ann");
		notify(service, "com.example.notes", "from Bob");
		notify(service, "com.skype.raider", "Missed call");
		notify(service, "com.facebook.orca", "New message from Cy");
		// The notes package gives no line. Each of the other three starts with the same greeting
		// and the app's label, followed by what the service keeps from the text.
		assertEquals(List.of("Hi you have a new message on Whats App  from Ann",
				"Hi you have a new message on skype   ", "Hi you have a new message on facebook  "),
				shadowOf(tts).getSpokenTextList());
	}
}
