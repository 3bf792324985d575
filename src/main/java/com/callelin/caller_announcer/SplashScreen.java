/*
 * Shows a rotating splash image for three seconds with the screen woken and the keyguard disabled,
 * then opens MainActivity and finishes. The wake lock and keyguard lock are held in fields from
 * onCreate until onDestroy releases them. The back key is ignored, so the delayed launch is the
 * way out.
 */
package com.callelin.caller_announcer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.callelin.caller_announcer.ui.MainActivity;

public class SplashScreen extends Activity {

	Animation animation;
	ImageView imageView;
	WakeLock mWakeLock;
	KeyguardLock kl;

	@SuppressLint("Wakelock")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		AppRater.app_launched(this);

		PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, so the splash appears even when
		// the display was off. onDestroy releases it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK| PowerManager.FULL_WAKE_LOCK| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		mWakeLock.acquire();  

		KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("TAG");
		// Disables the keyguard while the splash shows; onDestroy enables it again.
		kl.disableKeyguard();
		
		imageView = (ImageView) findViewById(R.id.splashImageView);

		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_round);
		imageView.startAnimation(animation);

		// The Handler is created on the main thread, so the runnable runs there after 3000 ms. It
		// starts the next screen and finishes this one.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				imageView.clearAnimation();

				Intent iMainActivity = new Intent(getApplicationContext(),
						MainActivity.class);
				// Needed because the start goes through the application context, which is not an
				// activity.
				iMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(iMainActivity);
				finish();

				// Called right after finish so MainActivity fades in while the splash fades out.
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

		}, 3000);
	}

	@Override
	public void onBackPressed() {
		//do nothing, user has to wait
	}

	@Override
	protected void onDestroy() {
		mWakeLock.release();
		kl.reenableKeyguard();
		super.onDestroy();
	}
	
}
