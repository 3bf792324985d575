/*
 * Keeps a launch count in the "SpeakCallerName" preferences and uses it to decide whether to show
 * a rating dialog. app_launched is the only entry point. It returns at once when "dontshowagain"
 * is set; otherwise it bumps "launch_count" and passes the same preferences to showRateDialog,
 * whose two buttons are the only places the flag is written.
 */
package com.callelin.caller_announcer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Counts app launches and, once LAUNCHES_UNTIL_PROMPT is reached, asks a single time to rate the
 * app. Either answer ends the prompting for good.
 */
public class AppRater {
	/**
	 * Compared with >=, so the dialog comes up on the third launch and again on each later one
	 * until a button sets "dontshowagain".
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 3;

	public static void app_launched(Context context) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences(
				"SpeakCallerName", Context.MODE_PRIVATE);
		// Checked before counting, so after either answer launch_count stops growing.
		if (sharedPreferences.getBoolean("dontshowagain", false)) {
			return;
		}
		int launchCount = sharedPreferences.getInt("launch_count", 0) + 1;
		sharedPreferences.edit().putInt("launch_count", launchCount).commit();
		if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog(context, sharedPreferences);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences sharedPreferences) {
		final MaterialDialog materialDialog = new MaterialDialog(context);
		materialDialog.setTitle("Rate " + context.getString(R.string.app_name))
				.setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
				.setNegativeButton("No, thanks     ", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sharedPreferences.edit().putBoolean("dontshowagain", true).commit();
						materialDialog.dismiss();
					}
				}).setPositiveButton("    OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Written before the store is opened, so the flag holds even when no app
						// handles the link and only the toast is shown.
						sharedPreferences.edit().putBoolean("dontshowagain", true).commit();
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=com.callelin.caller_announcer")));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, "No app store found", Toast.LENGTH_SHORT).show();
						}
						materialDialog.dismiss();
					}
				}).setCanceledOnTouchOutside(false).show();
	}
}
