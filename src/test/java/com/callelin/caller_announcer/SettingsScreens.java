package com.callelin.caller_announcer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a user does on the preference screens: taps a row, types into its dialog, answers a
 * MaterialDialog.
 */
final class SettingsScreens {
	private SettingsScreens() {
	}

	@SuppressWarnings("deprecation")
	static void tap(PreferenceActivity screen, String key) {
		PreferenceScreen root = screen.getPreferenceScreen();
		for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
			if (root.getRootAdapter().getItem(i) == screen.findPreference(key)) {
				root.onItemClick(null, null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	@SuppressWarnings("deprecation")
	static void enter(PreferenceActivity screen, String key, String text) {
		tap(screen, key);
		((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The message of the MaterialDialog on top, or null when none is showing. */
	static String materialMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null || !dialog.isShowing() ? null
				: (TextView) dialog.findViewById(me.drakeet.materialdialog.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Presses the MaterialDialog's positive (true) or negative button. */
	static void answer(boolean positive) {
		ShadowDialog.getLatestDialog().findViewById(
				positive ? me.drakeet.materialdialog.R.id.btn_p : me.drakeet.materialdialog.R.id.btn_n).performClick();
		ShadowLooper.idleMainLooper();
	}
}
