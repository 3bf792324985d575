package com.callelin.caller_announcer;

import android.content.Intent;

/**
 * ShakeDetectionServices' shake detection for SMS alerts: a shake stops the SMS announcement.
 */
public class SMSShakeDetectionService extends ShakeDetectionServices {

	@Override
	protected void onShake() {
		getApplicationContext().stopService(new Intent(getApplicationContext(), TTSSMSService.class));
	}
}
