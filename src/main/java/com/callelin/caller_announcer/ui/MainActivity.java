/*
 * Binds a switch to the "onoff" flag in the "SpeakCallerName" preferences and fills a two-page
 * pager with Fragment1 and Fragment2. The switch shows the stored value when the screen opens, and
 * each user change is committed at once. Turning it off also stops four services: battery alerts,
 * notification reading and both shake detectors. Turning it on starts nothing here.
 */
package com.callelin.caller_announcer.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.callelin.caller_announcer.BatteryAlertService;
import com.callelin.caller_announcer.R;
import com.callelin.caller_announcer.SMSShakeDetectionService;
import com.callelin.caller_announcer.ShakeDetectionServices;
import com.callelin.caller_announcer.SystemBarNotificationReadService;

/**
 * Home screen: the master switch stored as "onoff" and the two menu pages. Switching off stops
 * the services that the settings screens only let run while it is on.
 */
public class MainActivity extends FragmentActivity {
	SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sharedPreferences = getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);

		Switch onoffSwitch = (Switch) findViewById(R.id.onoffSwitch);
		// Set before the listener is attached, so restoring the stored state neither rewrites the
		// preference nor stops any service; the default false means a fresh install starts off.
		onoffSwitch.setChecked(sharedPreferences.getBoolean("onoff", false));
		onoffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sharedPreferences.edit().putBoolean("onoff", isChecked).commit();
				if (!isChecked) {
					stopService(new Intent(getApplicationContext(), BatteryAlertService.class));
					stopService(new Intent(getApplicationContext(), SystemBarNotificationReadService.class));
					stopService(new Intent(getApplicationContext(), ShakeDetectionServices.class));
					stopService(new Intent(getApplicationContext(), SMSShakeDetectionService.class));
				}
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 gives Fragment1 and any other position gives Fragment2; getCount
				// keeps positions to 0 and 1.
				return position == 0 ? new Fragment1() : new Fragment2();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}
}
