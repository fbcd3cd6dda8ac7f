/*
 * Takes one orientation reading per call. It registers accelerometer and magnetic-field listeners
 * on the SDK message handler and keeps the first value each sensor reports. Once both readings are
 * in, it turns them into azimuth, pitch and roll and offers the result to the orientation queue of
 * the sensor info passed in. run() makes this usable as a Runnable with the shared NxSensorInfo
 * instance. The register flags stop a later call from registering a sensor that is still waiting
 * for its reading, and the collection flags, shared by every listener this object creates, pair
 * one accelerometer reading with one magnetometer reading.
 */
package com.callalin.nexonanalyticssdk.feature.sensorevent;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.concurrent.TimeUnit;

public class NxSensorCollectionWorker implements Runnable {


	/**
	 * Buffers reused across callbacks: two three-axis raw readings, a rotation matrix held as nine
	 * floats (3x3), and three orientation angles.
	 */
	private final float[] accelerometerReading = new float[3];
	private final float[] magnetometerReading = new float[3];
	private final float[] rotationMatrix = new float[9];
	private final float[] orientationAngles = new float[3];
	/**
	 * Set when a reading has been stored and cleared after each orientation is built, so an angle
	 * set is only made once both sensors have reported since the last one.
	 */
	private boolean accelerCollectionFlag = false;
	private boolean magneticCollectionFlag = false;
	/**
	 * True from registration until that sensor's first reading unregisters it; when both are true,
	 * collectOrientationSensor refuses the call.
	 */
	private boolean accelerRegisterFlag = false;
	private boolean magneticRegisterFlag = false;
	/**
	 * Default of 300000 with the unit below is five minutes; this class itself only stores and
	 * returns these two values.
	 */
	private long sensorCollectionPeriod = 300000L;
	private TimeUnit sensorCollectionTimeType = TimeUnit.MILLISECONDS;

	public long getSensorCollectionPeriod() {
		return sensorCollectionPeriod;
	}

	public void setSensorCollectionPeriod(long sensorCollectionPeriod) {
		this.sensorCollectionPeriod = sensorCollectionPeriod;
	}

	public TimeUnit getSensorCollectionTimeType() {
		return sensorCollectionTimeType;
	}

	public void setSensorCollectionTimeType(TimeUnit sensorCollectionTimeType) {
		this.sensorCollectionTimeType = sensorCollectionTimeType;
	}

	public boolean collectOrientationSensor(NxSensorInfo sensorInfo) {
		// Returns false only when both sensors are still waiting; if just one is, a new listener
		// is registered for the other sensor alone.
		if(accelerRegisterFlag && magneticRegisterFlag){
			NxLogcat.w("Acceleration sensor and Magnetic sensor are already registered!");
			return false;
		}
		SensorManager sensorManager = (SensorManager) NxContextManager.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		SensorEventListener sensorListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent sensorEvent) {
				NxLogcat.i("Sensor callback, " +
						"onSensorChanged!, Thread : " + Thread.currentThread().getName() +
						", sensorEvent : " + sensorEvent.sensor.getName() +
						", timestamp : " + sensorEvent.timestamp +
						", accuracy : " + sensorEvent.accuracy +
						", sensor Type : " + (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? "Accelerator" : "Magnetic_field"));

				// each sensor delivers a single reading, then its listener is removed
				if(sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
					// Only the first three values, the x, y and z axes, are kept from the event.
					System.arraycopy(sensorEvent.values, 0, accelerometerReading, 0, accelerometerReading.length);
					NxLogcat.i("UnRegister Accelerator Sensor Listener!");
					accelerCollectionFlag = true;
					// Unregistering right after the first event limits each registration to one
					// sample, and clearing the flag lets the next call register this sensor again.
					sensorManager.unregisterListener(this, accelerSensor);
					accelerRegisterFlag = false;
				}else if(sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
					System.arraycopy(sensorEvent.values, 0, magnetometerReading, 0, magnetometerReading.length);
					NxLogcat.i("UnRegister Magnetic Sensor Listener!");
					magneticCollectionFlag = true;
					sensorManager.unregisterListener(this, magneticSensor);
					magneticRegisterFlag = false;
				}

				// sensor data conversion, accelerometer & magnetic vector => orientation angles => azimuth, pitch, roll
				if(accelerCollectionFlag && magneticCollectionFlag){
					// The inclination output is passed as null because it is not needed;
					// getOrientation then fills the angles in radians, with index 0 azimuth, 1
					// pitch and 2 roll.
					SensorManager.getRotationMatrix(rotationMatrix, null,
							accelerometerReading, magnetometerReading);
					SensorManager.getOrientation(rotationMatrix, orientationAngles);
					accelerCollectionFlag = false;
					magneticCollectionFlag = false;
					float[] collectedAnglesPitchRoll = orientationAngles.clone();
					NxOrientationSensorEventVo eventVo = new NxOrientationSensorEventVo();
					eventVo.setEventTime(NxTimeManager.getInstance().getCurrentTime());
					eventVo.setAzimuth(collectedAnglesPitchRoll[0]);
					eventVo.setPitch(collectedAnglesPitchRoll[1]);
					eventVo.setRoll(collectedAnglesPitchRoll[2]);
					// The state is "f" when an activity is visible and "b" otherwise, recorded at
					// the moment the angles are built.
					eventVo.setAppstate(NxStateManager.getInstance().isActivityVisible() ? "f" : "b");
					sensorInfo.getOrientationSensorQueue().offer(eventVo);

					NxLogcat.i("Collecting sensor event..." + eventVo.getValueToString());
				}
			}


			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		};

		// Passing this handler makes the sensor callbacks run on the handler's thread instead of
		// the caller's.
		Handler nxMsgHandler = NxMsgHandlerThread.getInstance().getNxMsgHandler();
		if(!accelerRegisterFlag) {
			boolean registerResult = sensorManager.registerListener(sensorListener, accelerSensor, SensorManager.SENSOR_DELAY_FASTEST, nxMsgHandler);
			accelerRegisterFlag = true;
			NxLogcat.i("Register Acceler Sensor Listener! On : " + registerResult + ", Thread : " + Thread.currentThread().getName());
		}
		if(!magneticRegisterFlag) {
			boolean registerResult = sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST, nxMsgHandler);
			magneticRegisterFlag = true;
			NxLogcat.i("Register Magnetic Sensor Listener! On : " + registerResult + ", Thread : " + Thread.currentThread().getName());
		}
		return true;
	}

	@Override
	public void run() {
		NxLogcat.i("Sensor event Collection Worker is Running and collecting!");
		// call collecting method
		collectOrientationSensor(NxSensorInfo.getInstance());
	}
	
}
