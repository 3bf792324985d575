/*
 * Shows a second panel of tiles for sound settings, sharing, store pages and a social page. Most
 * taps start an outside activity at once, then run the shared zoom animation and post a runnable
 * that clears it 300 ms later. Only the sound tile waits for its runnable before opening its
 * screen, SoundSettings. The store intents and the share chooser carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.callelin.caller_announcer.ui;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.callelin.caller_announcer.R;
import com.callelin.caller_announcer.SoundSettings;

import java.util.Random;

public class Fragment2 extends Fragment implements View.OnClickListener{
	LinearLayout soundLayout, moreAppsLayout, shareLayout,rate_us_layout;
	AnimatorSet sety, setx, set;
	Animation animation;
	int fliptype;
	LinearLayout fb_like_layout;
	Utility utils;
	Random random = new Random();
	Handler handler = new Handler();
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
	 savedInstanceState) {
	
	 return inflater.inflate(R.layout.activity_fragment2,container,false);
	   }	
	 
	 @Override
	 public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 initialize(getActivity());
		 animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_out);
		 shareLayout.setOnClickListener(this);
		 soundLayout.setOnClickListener(this);
		 moreAppsLayout.setOnClickListener(this);
		 rate_us_layout.setOnClickListener(this);
		 fb_like_layout.setOnClickListener(this);
	 }

	private void initialize(FragmentActivity activity) {

		// Views are found through the activity, which works only once this fragment's layout is
		// attached; hence the call from onActivityCreated.
		soundLayout = (LinearLayout) activity.findViewById(R.id.sound_settings);
		moreAppsLayout = (LinearLayout) activity.findViewById(R.id.rates_settings);
		shareLayout = (LinearLayout) activity.findViewById(R.id.share_settings);
		rate_us_layout=(LinearLayout) activity.findViewById(R.id.rate_us_layout);
		fb_like_layout=(LinearLayout) activity.findViewById(R.id.fb_like_layout);
		// The two flip animator sets are loaded here, but the taps below use only the zoom
		// animation.
		sety = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.flipimage_ydir);
		setx = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.flipimage_xdir);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.sound_settings:
			// Sound is the one tile whose screen opens after the delay, so its zoom plays first.
			soundLayout.startAnimation(animation);
			handler.postDelayed(runnableSound, 300L);
			break;

		case R.id.share_settings:
			// The app's name becomes the subject, and the store listing link becomes the
			// plain-text body shared.
			String appname = getResources().getString(R.string.app_name);
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appname);
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=com.callelin.caller_announcer");
			// The chooser asks each time which app to share with, even if the user has set a
			// default for plain text.
			Intent chooserIntent = Intent.createChooser(sharingIntent,
					"Share Using ..");
			chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooserIntent);
			shareLayout.startAnimation(animation);
			handler.postDelayed(shareRunnable, 300L);
			break;
		case R.id.rates_settings:
			// Opens a store search for the publisher's apps through the market scheme.
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:Sample Publisher"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With no app handling the market scheme, startActivity throws
			// ActivityNotFoundException; the user is told instead.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), "No app store found", Toast.LENGTH_SHORT).show();
			}
			moreAppsLayout.startAnimation(animation);
			handler.postDelayed(moreAppsRunnable, 300L);
			break;
		case R.id.rate_us_layout:
			// Opens this app's own store listing, found by package id, so the user can rate it.
			Intent rate_us_intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=com.callelin.caller_announcer"));
			try {
				startActivity(rate_us_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), "No app store found", Toast.LENGTH_SHORT).show();
			}
			rate_us_layout.startAnimation(animation);
			handler.postDelayed(rate_us_runnable, 300L);
			break;
		case R.id.fb_like_layout:
			// A plain https link, so a browser or an app that handles the link opens it.
			Intent fb_like_intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://social.example/sample-page/"));
			fb_like_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(fb_like_intent);
			fb_like_layout.startAnimation(animation);
			handler.postDelayed(fb_like_runnable, 300L);
			break;
		default:
			break;
		}
	}
	// A tap's runnable must not run once the fragment is gone: getActivity() is null then.
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Unlike the other runnables in this file, this one opens a screen. The rest only clear their
	 * tile's animation, because their target was started during the tap.
	 */
	Runnable runnableSound = new Runnable() {
		public void run() {
			soundLayout.clearAnimation();
			Intent intent = new Intent(getActivity(), SoundSettings.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in,
					R.anim.fade_out);
		}
	};

	Runnable shareRunnable = new Runnable() {
		public void run() {
			shareLayout.clearAnimation();
		}
	};
	Runnable moreAppsRunnable = new Runnable() {
		public void run() {

			moreAppsLayout.clearAnimation();
		}
	};
	Runnable rate_us_runnable = new Runnable() {
		public void run() {

			rate_us_layout.clearAnimation();
		}
	};
	Runnable fb_like_runnable = new Runnable() {
		public void run() {

			fb_like_layout.clearAnimation();
		}
	};
}
