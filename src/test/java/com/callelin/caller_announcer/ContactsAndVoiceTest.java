/*
 * Robolectric tests of the contact screens and VoiceSettings. ContactList is checked for search
 * filtering and for opening EditContactName with the tapped name. EditContactName is checked for
 * saving a spoken name and mute under per-contact keys and for removing them on reset.
 * VoiceSettings is checked for listing the installed engine and its languages, storing language,
 * rate and pitch, testing the voice, and falling back when the stored language is missing. setUp
 * installs three contacts and two engine locales.
 */
package com.callelin.caller_announcer;

import static com.callelin.caller_announcer.SettingsScreens.answer;
import static com.callelin.caller_announcer.SettingsScreens.materialMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.callelin.caller_announcer.contacts.ContactList;
import com.callelin.caller_announcer.contacts.EditContactName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ContactsAndVoiceTest {
	private static final String ENGINE = "com.google.android.tts";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		PhoneContacts.install("Ann", "5551234", "Bob", "5559876", "bobby", "5550001");
		// The installed engine's voices: Robolectric reports a locale as country-available when
		// only its variant differs from an installed voice.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US", "voice"));
		ShadowTextToSpeech.addLanguageAvailability(new Locale("fr", "FR", "voice"));
	}

	@Test
	public void contactListFiltersByNameAndOpensTheTappedContact() {
		ContactList screen = Robolectric.buildActivity(ContactList.class).setup().get();
		ListView list = screen.findViewById(R.id.contactsListView);
		EditText search = screen.findViewById(R.id.searchContactEditText);
		assertEquals(3, list.getAdapter().getCount());
		// "BOB" matches both "Bob" and "bobby", so the filter ignores case and is not an exact
		// match; the empty text brings all three back.
		search.setText("BOB");
		assertEquals(2, list.getAdapter().getCount());
		search.setText("");
		assertEquals(3, list.getAdapter().getCount());
		search.setText("ann");
		assertEquals(1, list.getAdapter().getCount());
		// The single row left is Ann, and tapping it passes "Ann" as "edit_name".
		list.performItemClick(null, 0, 0);
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(EditContactName.class.getName(), edit.getComponent().getClassName());
		assertEquals("Ann", edit.getStringExtra("edit_name"));
	}

	private EditContactName editContact(String name) {
		// Sends the same extra ContactList sends, so the screen opens as if that contact were
		// tapped.
		Intent intent = new Intent(app, EditContactName.class).putExtra("edit_name", name);
		return Robolectric.buildActivity(EditContactName.class, intent).setup().get();
	}

	@Test
	public void editContactSavesNameAndMuteResetRemovesThemAndSpeakSpeaks() {
		EditContactName screen = editContact("Ann");
		EditText name = screen.findViewById(R.id.editContactNameEditText);
		assertEquals("Ann", name.getText().toString());
		screen.findViewById(R.id.toggleCustomizeContactName).performClick();
		name.setText("Mum");
		// The speak button speaks what is in the field, before anything is saved.
		screen.findViewById(R.id.speakContactName).performClick();
		assertEquals("Mum", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		screen.findViewById(R.id.toggleMuteContactName).performClick();
		assertEquals("Mute alert ON for this contact only",
				((TextView) screen.findViewById(R.id.muteTextView)).getText().toString());
		// Saving finishes the screen and writes "Ann", "Annmute" and "Annname", the keys the call
		// announcement reads.
		screen.findViewById(R.id.saveEditContact).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(prefs.getBoolean("Ann", false) && prefs.getBoolean("Annmute", false));
		assertEquals("Mum", prefs.getString("Annname", null));

		// Reopening shows the saved "Mum". The mute toggle now switches mute off, and reset
		// removes all three keys.
		screen = editContact("Ann");
		assertEquals("Mum", ((EditText) screen.findViewById(R.id.editContactNameEditText)).getText().toString());
		screen.findViewById(R.id.toggleMuteContactName).performClick();
		assertEquals("Mute alert OFF for this contact only",
				((TextView) screen.findViewById(R.id.muteTextView)).getText().toString());
		screen.findViewById(R.id.resetDefaultsContactsName).performClick();
		assertFalse(prefs.contains("Ann") || prefs.contains("Annmute") || prefs.contains("Annname"));
	}

	/** Opens the screen and plays the host's part: voice data checked, one engine installed and initialised. */
	private VoiceSettings openVoiceSettings() {
		ServiceInfo service = new ServiceInfo();
		service.packageName = ENGINE;
		service.name = ENGINE + ".Service";
		service.applicationInfo = new ApplicationInfo();
		// Marks the engine as a system app; nonLocalizedLabel is the name the engine spinner
		// shows.
		service.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		service.nonLocalizedLabel = "Speech Services";
		ResolveInfo resolve = new ResolveInfo();
		resolve.serviceInfo = service;
		// Registers the engine for the TTS service intent so engine lookups find it, then installs
		// its package.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), resolve);
		PackageInfo info = new PackageInfo();
		info.packageName = ENGINE;
		shadowOf(app.getPackageManager()).installPackage(info);
		// Makes this engine the default synthesiser.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, ENGINE);

		VoiceSettings screen = Robolectric.buildActivity(VoiceSettings.class).setup().get();
		// The screen first asks for ACTION_CHECK_TTS_DATA by starting an activity for result.
		// Replying RESULT_OK lets it create its engine, which is then reported ready.
		Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(screen).receiveResult(check, Activity.RESULT_OK, new Intent());
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowLooper.idleMainLooper();
		return screen;
	}

	@Test
	public void voiceSettingsListsEngineAndLanguagesStoresChoicesAndTestsTheVoice() {
		// A stored "fr_FR" is preselected in the language spinner, and no dialog appears since
		// French is installed.
		prefs.edit().putString("languageid", "fr_FR").commit();
		VoiceSettings screen = openVoiceSettings();
		assertNull(materialMessage());
		Spinner engines = screen.findViewById(R.id.setEngineSpinner);
		assertEquals("Speech Services", engines.getSelectedItem());
		Spinner languages = screen.findViewById(R.id.spinnerChooseLanguage);
		assertEquals(Locale.FRANCE.getDisplayName(), languages.getSelectedItem());

		// Spinner positions follow languageStrings, so the index of the US display name selects
		// English, which is stored as "en_US".
		int english = screen.languageStrings.indexOf(Locale.US.getDisplayName());
		languages.setSelection(english);
		ShadowLooper.idleMainLooper();
		assertEquals("en_US", prefs.getString("languageid", null));

		((SeekBar) screen.findViewById(R.id.setSpeedSeekbar)).setProgress(15);
		((SeekBar) screen.findViewById(R.id.setpitchSeekbar)).setProgress(1);
		// Speed progress 15 is stored as rate 1.5, and pitch progress 1 as pitch 0.2.
		assertEquals(1.5f, prefs.getFloat("rate", 0), 0.001f);
		assertEquals(0.2f, prefs.getFloat("pitch", 0), 0.001f);

		((EditText) screen.findViewById(R.id.editTextTestVoice)).setText("Testing one two");
		screen.findViewById(R.id.buttonTestVoice).performClick();
		// The test button speaks the field's text through the screen's own engine.
		assertEquals("Testing one two", shadowOf(screen.textToSpeech).getLastSpokenText());
	}

	@Test
	public void storedLanguageTheEngineLacksOpensMissingLanguageWhoseCancelStoresEnglish() {
		// German is not among the installed voices, so the test button opens the missing-language
		// dialog; cancelling stores "en_US", and nothing is spoken.
		prefs.edit().putString("languageid", "de_DE").commit();
		VoiceSettings screen = openVoiceSettings();
		screen.findViewById(R.id.buttonTestVoice).performClick();
		assertTrue(materialMessage().startsWith("Click OK to download supported Languages"));
		answer(false);
		assertEquals("en_US", prefs.getString("languageid", null));
		assertNull(shadowOf(screen.textToSpeech).getLastSpokenText());
	}
}
