/*
 * Shows a panel of tiles, each opening a settings or help screen. A tap starts a zoom animation on
 * its tile and posts a runnable 300 ms later. That runnable clears the animation and starts the
 * matching activity with a fade transition, so the zoom plays before the new screen covers it. The
 * diagnostics tile also finishes the host activity.
 */
package com.callelin.caller_announcer.ui;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.callelin.caller_announcer.BatteryInfoandOtherInfo;
import com.callelin.caller_announcer.CallSettings;
import com.callelin.caller_announcer.DiagnosticsActivity;
import com.callelin.caller_announcer.R;
import com.callelin.caller_announcer.SMSSettings;
import com.callelin.caller_announcer.VoiceSettings;
import com.callelin.caller_announcer.contacts.ContactList;

import java.util.Random;

public class Fragment1 extends Fragment implements View.OnClickListener{
	LinearLayout voiceSettingsLayout,contactsLayout, smsSettingsLayout,
			callSettingsLayout, otherAlertsLayout,
			notWorkingLayout;

	AnimatorSet sety, setx, set;
	Animation animation;
	int fliptype;
	Random random = new Random();
	/**
	 * Runs the delayed tile actions. It is created with the fragment, so it posts to the looper of
	 * the thread that constructs the fragment.
	 */
	Handler handler = new Handler();
	/**
	 * Opened in initialize from the "SpeakCallerName" file, the same file the contact editor
	 * writes.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle
	 savedInstanceState) {
	
	 return inflater.inflate(R.layout.activity_fragment1,container,false);
	   }	
	 
	 @Override
	 public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 initialize(getActivity());
		 // A single Animation instance is shared by all six tiles.
		 animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_out);
		 contactsLayout.setOnClickListener(this);
		 callSettingsLayout.setOnClickListener(this);
		 smsSettingsLayout.setOnClickListener(this);
		 otherAlertsLayout.setOnClickListener(this);
		 voiceSettingsLayout.setOnClickListener(this);
		 notWorkingLayout.setOnClickListener(this);
	 }

	/**
	 * Looks up the tiles through the activity rather than the fragment's own view, so the inflated
	 * layout must already be in the activity's hierarchy. That is why it is called from
	 * onActivityCreated, which follows onCreateView.
	 */
	private void initialize(FragmentActivity activity) {
		sharedPreferences = activity.getSharedPreferences(
				"SpeakCallerName", Context.MODE_PRIVATE);
		contactsLayout = (LinearLayout) activity.findViewById(R.id.customize_contacts_settings);
		callSettingsLayout = (LinearLayout) activity.findViewById(R.id.call_settings);
		smsSettingsLayout = (LinearLayout) activity.findViewById(R.id.sms_alert_settings);
		otherAlertsLayout = (LinearLayout) activity.findViewById(R.id.other_settings);
		voiceSettingsLayout = (LinearLayout) activity.findViewById(R.id.voice_settings);
		notWorkingLayout = (LinearLayout) activity.findViewById(R.id.not_working_settings);
	}

	@Override
	public void onClick(View v) {
		// Taps on any view without one of these six ids do nothing.
		switch (v.getId()) {
		
		case R.id.call_settings:
			callSettingsLayout.startAnimation(animation);
			// The 300 ms delay gives the zoom animation time to show before the next screen opens.
			handler.postDelayed(callsettingsRunnable, 300L);
			break;
		case R.id.sms_alert_settings:
			smsSettingsLayout.startAnimation(animation);
			handler.postDelayed(smsSettingsRunnable, 300L);
			break;
		case R.id.other_settings:
			otherAlertsLayout.startAnimation(animation);
			handler.postDelayed(batteryRunnable, 300L);
			break;
			
		case R.id.customize_contacts_settings:
			contactsLayout.startAnimation(animation);
			handler.postDelayed(contactsRunnable, 300L);
			break;
		case R.id.voice_settings:
			voiceSettingsLayout.startAnimation(animation);
			handler.postDelayed(voiceRunnable, 300L);
			break;
		case R.id.not_working_settings:
			notWorkingLayout.startAnimation(animation);
			handler.postDelayed(diagnosticsRunnable, 300L);
			break;
		}
	}
	// A tap's runnable must not run once the fragment is gone: getActivity() is null then.
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	Runnable diagnosticsRunnable = new Runnable() {
		public void run() {
			notWorkingLayout.clearAnimation();
			// The runnable runs on the handler, so getActivity() is read when it fires, not at tap
			// time.
			Intent intent = new Intent(getActivity(), DiagnosticsActivity.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			// Because the host is finished, Back from the diagnostics screen does not return to
			// this panel, unlike the other tiles.
			getActivity().finish();
		}
	};
	Runnable voiceRunnable = new Runnable() {
		public void run() {
			voiceSettingsLayout.clearAnimation();
			Intent intent = new Intent(getActivity(), VoiceSettings.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
		}
	};

	Runnable contactsRunnable = new Runnable() {
		public void run() {
			contactsLayout.clearAnimation();
			Intent intent = new Intent(getActivity(), ContactList.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
		}
	};
	
	Runnable callsettingsRunnable = new Runnable() {
		public void run() {
			callSettingsLayout.clearAnimation();
			Intent intent = new Intent(getActivity(), CallSettings.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
		}
	};
	Runnable smsSettingsRunnable = new Runnable() {
		public void run() {
			smsSettingsLayout.clearAnimation();
			Intent intent = new Intent(getActivity(), SMSSettings.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
		}
	};
	Runnable batteryRunnable = new Runnable() {
		public void run() {
			otherAlertsLayout.clearAnimation();
			Intent intent = new Intent(getActivity(), BatteryInfoandOtherInfo.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
		}
	};
}
