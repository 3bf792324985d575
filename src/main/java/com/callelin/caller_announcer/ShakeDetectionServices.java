/*
 * Runs as a started service that listens to the default accelerometer and, when a reading jumps
 * sharply, stops TTSService and cancels any alarm holding a matching PendingIntent for it. Each
 * start registers the listener, and destroying the service unregisters it. The listener keeps the
 * previous and current squared magnitude in fields and tests a product of them against a fixed
 * threshold.
 */
package com.callelin.caller_announcer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

public class ShakeDetectionServices extends Service {

	/**
	 * Compared with the product from onSensorChanged, so it is in fourth-power units of m/s², not
	 * a plain acceleration.
	 */
	private static int ACCELERATION_THRESHOLD = 100000; 

	private float acceleration;
	private float currentAcceleration;
	private float lastAcceleration;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		acceleration = 0.0f;
		// Seeded with plain gravity rather than its square, so the first reading, about 9.81² ≈
		// 96.2, is compared against 9.81: 96.2 × 86.4 ≈ 8311, still below the threshold.
		currentAcceleration = SensorManager.GRAVITY_EARTH;
		lastAcceleration = SensorManager.GRAVITY_EARTH;

	}

	@Override
	public void onDestroy() {

		disableAccelerometerListening();
		super.onDestroy();
	}
	
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		enableAccelerometerListening();
	}

	public void enableAccelerometerListening() {
		SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(sensorEventListener, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	} 

	public void disableAccelerometerListening() {
		SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(sensorEventListener, 
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
	}

	private SensorEventListener sensorEventListener = 
			new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			lastAcceleration = currentAcceleration;

			currentAcceleration = x * x + y * y + z * z;
			// Weighs the rise in squared magnitude by its new value, so only rises count. Example:
			// going from 96 to 400 gives 400 × 304 = 121600, above 100000, and falling back from
			// 400 to 96 gives a negative value.
			acceleration = currentAcceleration * 
					(currentAcceleration - lastAcceleration);

			if (acceleration > ACCELERATION_THRESHOLD)
			{
				onShake();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	protected void onShake()
			{
				// Shake detected: stop the caller announcement and cancel its pending restart
				Intent intentStop=new Intent(getApplicationContext(),TTSService.class);
				getApplicationContext().stopService(intentStop);
				
				AlarmManager am=(AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				// Uses request code 2222 and the same intent, so it matches a PendingIntent built
				// with them. FLAG_CANCEL_CURRENT drops any existing match, am.cancel removes
				// matching alarms, and pi.cancel retires the new one.
				PendingIntent pi=PendingIntent.getService(getApplicationContext(), 2222, intentStop, PendingIntent.FLAG_CANCEL_CURRENT);
				am.cancel(pi);
				pi.cancel();
			
			}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY makes the system recreate the service after it is killed.
		// super.onStartCommand calls onStart, which registers the listener.
		return START_STICKY;
	}
	 
}
