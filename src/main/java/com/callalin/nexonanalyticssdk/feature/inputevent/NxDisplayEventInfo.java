/*
 * Singleton that records display geometry and buffers touch events as text rows for an analytics
 * log. Callers set the current Activity and turn touchEventOn on; loadDisplayInfo then reads the
 * real screen size, the layout size, density and orientation. addTouchEvent turns each collected
 * down, move or up MotionEvent into a "time,x,y,event" row. Rows build up in a list guarded by the
 * static touchLock, and getEvents swaps that list for an empty one and splits the taken rows into
 * batches of at most TOUCH_EVENT_LIMIT_SIZE. getInstance must run before addTouchEvent or
 * getEvents, because the lock is created there.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NxDisplayEventInfo {

	public static final String 		META_KEY_TOUCH_EVENT_ON             = "com.callalin.platform.AnalyticsTouchEventOn";
	
	public static final String		VALUE_ORIENTATION_PORTRAIT			= "PORTRAIT";
	public static final String		VALUE_ORIENTATION_LANDSCAPE			= "LANDSCAPE";

	public static final String 		KEY_INPUT_EVENT_SEQUENCE_TYPE = "NXLog_InputEventSequenceM";
	public static final String		KEY_TOUCH_EVENT_HEADER		 		= "toucheventheader";
	public static final String		KEY_TOUCH_EVENTS			 				= "touchevents";

	public static final String		KEY_DISPLAY_ORIENTATION				= "deviceorientation";
	public static final String		KEY_DISPLAY_RESOLUTION				= "deviceresolution";
	public static final String		KEY_DISPLAY_APP_RESOLUTION		= "appresolution";
	
	/**
	 * Column order of each row built in addTouchEvent: the time from NxTimeManager, x, y, then the
	 * event code DN, MV or UP.
	 */
	public static final String VALUE_TOUCH_EVENT_HEADER	= "time,x,y,event";
	
	/**
	 * Width in milliseconds of one move sampling window. addTouchEvent keeps moves only in
	 * even-numbered windows.
	 */
	public static final long   MOVE_SAMPLING_TIME 				= 100L;
	/**
	 * Largest number of rows in one batch returned by getEvents.
	 */
	public static final int    TOUCH_EVENT_LIMIT_SIZE 			= 20;
	
	/**
	 * Stays null until the first getInstance call creates it along with the instance.
	 */
	public static Lock touchLock;
	
	private static NxDisplayEventInfo instance;
	
	private float screenDensity;
	private String displayOrientation;
	private int deviceWindowWidth;
	private int deviceWindowHeight;
	private int adjustWindowWidth;
	private int adjustWindowHeight;
	private boolean touchEventOn;
	private String adjustWindowResolution;
	private String deviceWindowResolution;
	private Activity currentActivity;
	private NxLayoutConfiguration prevLayoutConfiguration;
	
	/**
	 * With these defaults only ACTION_DOWN rows are recorded; addTouchEvent drops moves and ups
	 * while their flags are false.
	 */
	private boolean collectMoveEvent = false;
	private boolean collectDownEvent = true;
	private boolean collectUpEvent = false;

	private List<String> touchEvents;
	
	private NxDisplayEventInfo() {
		touchEvents = new ArrayList<String>();
	}

	/**
	 * Creates the instance and touchLock on the first call; later calls return that same instance.
	 */
	public static NxDisplayEventInfo getInstance() {
		if(instance == null) {
			instance = new NxDisplayEventInfo();
			touchLock = new ReentrantLock();
		}
		return instance;
	}
	
	/**
	 * Does nothing unless touch collection is on and an Activity has been set. The device size is
	 * loaded before the orientation because loadOrientation ends in validateOrientation, which
	 * corrects the orientation from that size.
	 */
	public void loadDisplayInfo(NxLayoutConfiguration changedLayout) {
		if(!isTouchEventOn()) {
			NxLogcat.w("Touch Event is Off, in loadDisplayInfo()");
			return;
		}
		
		// activity가 null인 경우 loadDisplayInfo()를 진행하지 않는다.(방어 로직)
		if(currentActivity == null) {
			NxLogcat.w("loadDisplayInfo(), Activity is null");
    		return;
		}
		
		loadDeviceWindowResolution(currentActivity.getWindowManager().getDefaultDisplay());
		loadAdjustWindowResolution(changedLayout);
		loadScreenDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
		
		//로드된 디바이스의 초기 orientation 설정
		loadOrientation(currentActivity.getRequestedOrientation());
	}
	
	/**
	 * Uses the layout's right and bottom edges as its width and height, so right 1080 and bottom
	 * 1920 give "1080x1920".
	 */
	public void loadAdjustWindowResolution(NxLayoutConfiguration changedLayout) {
		adjustWindowWidth = changedLayout.getRight();
		adjustWindowHeight = changedLayout.getBottom();
		adjustWindowResolution = adjustWindowWidth+"x"+adjustWindowHeight;
		NxLogcat.i("Adjust Window Resolution width: "+adjustWindowWidth+", height : "+adjustWindowHeight);
	}
	
	/**
	 * On API 17 and later the real metrics give the full display size; older versions call
	 * getRawWidth and getRawHeight by reflection. A reflection failure is only logged and leaves
	 * the fields that were not yet set at their previous values (0 on the first load). The
	 * resolution string is still rebuilt from whatever values the fields hold.
	 */
	public void loadDeviceWindowResolution(Display display) {
		DisplayMetrics realMetrics = new DisplayMetrics();
		
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealMetrics(realMetrics);
				deviceWindowWidth = realMetrics.widthPixels;
				deviceWindowHeight = realMetrics.heightPixels;
			} else {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				
				try {
					deviceWindowWidth = (Integer) mGetRawW.invoke(display);
					deviceWindowHeight = (Integer) mGetRawH.invoke(display);
				} catch (IllegalArgumentException e) {
					NxLogcat.e(e.getMessage());
				} catch (IllegalAccessException e) {
					NxLogcat.e(e.getMessage());
				} catch (InvocationTargetException e) {
					NxLogcat.e(e.getMessage());
				}
			}
		} catch (NoSuchMethodException e) {
			NxLogcat.e(e.getMessage());
		}
		
		deviceWindowResolution = deviceWindowWidth+"x"+deviceWindowHeight;
		NxLogcat.i("Device Window Resolution width: "+deviceWindowWidth+", height : "+deviceWindowHeight);
	}
	
	/**
	 * Any value other than Configuration.ORIENTATION_PORTRAIT maps to LANDSCAPE, and
	 * validateOrientation may then override it from the device size.
	 */
	public void loadOrientation(int rotation) {
		if(rotation == Configuration.ORIENTATION_PORTRAIT) {
			displayOrientation = VALUE_ORIENTATION_PORTRAIT;
		} else {
			displayOrientation = VALUE_ORIENTATION_LANDSCAPE;
		}
		
		validateOrientation();
		
		NxLogcat.i("This device orientation : " + displayOrientation);
	}

	/**
	 * The device size wins whenever width and height differ: 1920x1080 forces LANDSCAPE and
	 * 1080x1920 forces PORTRAIT. A square or still-zero size keeps the current value.
	 * displayOrientation must be non-null whenever width and height differ, because equals is
	 * called on it.
	 */
	public void validateOrientation() {
		if(deviceWindowWidth > deviceWindowHeight) {
			if(!displayOrientation.equals(VALUE_ORIENTATION_LANDSCAPE)) {
				displayOrientation = VALUE_ORIENTATION_LANDSCAPE;
			}
		} else if(deviceWindowWidth < deviceWindowHeight) {
			if(!displayOrientation.equals(VALUE_ORIENTATION_PORTRAIT)) {
				displayOrientation = VALUE_ORIENTATION_PORTRAIT;
			}
		}
	}
	
	/**
	 * Turns a dpi value into a scale relative to 160 dpi: 480 gives 3.0 and 160 gives 1.0.
	 */
	public void loadScreenDensity(float density) {
		screenDensity = density / 160.0f;
	}
	
	/**
	 * Drops the event when collection is off, when its action is not down, move or up, or when the
	 * flag for that action is false. The row's time comes from NxTimeManager, not from the
	 * MotionEvent. x and y are printed with two decimals in Locale.US, so the decimal separator is
	 * a dot.
	 */
	public void addTouchEvent(MotionEvent event) {
		if(!isTouchEventOn()) {
			NxLogcat.w("Touch Event is Off, in addTouchEvent()");
			return;
		}
		
		String eventName;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			if(!collectDownEvent) {
				return;
			}
			
		    eventName = "DN";

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			if(!collectMoveEvent) {
				return;
			}

			long startTime = event.getDownTime();
			long currentTime = event.getEventTime();
			// Counts 100 ms windows since the gesture's down. A move 250 ms in gives div 2 and is
			// kept, while one 150 ms in gives div 1 and is dropped.
			int div = (int) ((currentTime - startTime) / MOVE_SAMPLING_TIME);
			
			// only moves in every other sampling interval are kept
			if(div % 2 != 0) {
				return;
			}
			
			eventName = "MV";
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			
			if(!collectUpEvent) {
				return;
			}
			
			eventName = "UP";
		} else {
			return;
		}
		
		NxLogInfo.getInstance();
		String value = String.format(Locale.US, "%d,%.2f,%.2f,%s", NxTimeManager.getInstance().getCurrentTime(),
				event.getX(), event.getY(), eventName);
		
		NxLogcat.i("Insert touch Event Data : " + value);
		
		// The list field is read inside the lock, so each row lands either in the list that
		// getEvents takes or in its replacement.
		touchLock.lock();
		try {
			touchEvents.add(value);
		} finally {
			touchLock.unlock();
		}
		
	}


	/**
	 * Takes every buffered row by replacing the list with a new one under the lock, then splits
	 * the rows outside the lock. Returns null, not an empty list, when no rows were buffered.
	 */
	protected List<List<String>> getEvents() {
		
		List<String> newTouchEvents;

		touchLock.lock();
		try {
			newTouchEvents = touchEvents;
			touchEvents = new ArrayList<String>();
		} finally {
			touchLock.unlock();
		}

		if(newTouchEvents.isEmpty()) {
			return null;
		}

		return divideEvents(newTouchEvents);
	}

	/**
	 * Groups rows in order into lists of TOUCH_EVENT_LIMIT_SIZE, with any remainder last: 45 rows
	 * give batches of 20, 20 and 5. Expects a non-empty list, because the log line reads
	 * eventList, which stays null for empty input.
	 */
	private List<List<String>> divideEvents(List<String> newTouchEvents) {

		List<List<String>> dividedTouchEvents = new ArrayList<List<String>>();

		int eventCounter = 0;
		List<String> eventList = null;

		for(String eventData : newTouchEvents){

			if(eventCounter == 0){
				eventList = new ArrayList<String>();
			}

			eventList.add(eventData);

			if(++eventCounter == TOUCH_EVENT_LIMIT_SIZE){
				dividedTouchEvents.add(eventList);
				eventCounter = 0;
			}
		}

		if(eventCounter > 0) {
			dividedTouchEvents.add(eventList);
		}
		NxLogcat.i("Divided Touch Event Limit Size : " + TOUCH_EVENT_LIMIT_SIZE +
        ", Remain Events : " + eventList.size() +
        ", Divided Event Set : " + dividedTouchEvents.size());

		return dividedTouchEvents;
	}

	/**
	 * Re-checks against the stored device size before returning, so a size loaded after the
	 * orientation still decides the result.
	 */
	public String getOrientation() {
		validateOrientation();
		return displayOrientation;
	}
	
	public int getdeviceWindowWidth() {
		return deviceWindowWidth;
	}
	
	public int getdeviceWindowHeight() {
		return deviceWindowHeight;
	}
	
	public boolean isTouchEventOn() {
		return touchEventOn;
	}

	/**
	 * Gates loadDisplayInfo and addTouchEvent; while this is false, both only log a warning and
	 * return.
	 */
	public void setTouchEventOn(boolean touchEventOn) {
		this.touchEventOn = touchEventOn;
	}
	
	public String getAdjustWindowResolution() {
		return adjustWindowResolution;
	}
	
	public void setAdjustWindowResolution(String adjustWindowResolution) {
		this.adjustWindowResolution = adjustWindowResolution;
	}
	/**
	 * loadDeviceWindowResolution builds this as width "x" height. The setter replaces the string
	 * without touching deviceWindowWidth or deviceWindowHeight, so the two can then disagree.
	 */
	public String getDeviceWindowResolution() {
		return deviceWindowResolution;
	}
	
	public void setDeviceWindowResolution(String deviceWindowResolution) {
		this.deviceWindowResolution = deviceWindowResolution;
	}
	
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * loadDisplayInfo reads this Activity's default display and requested orientation, and returns
	 * without loading anything while it is null.
	 */
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
	
	public NxLayoutConfiguration getPrevLayoutConfiguration() {
		return prevLayoutConfiguration;
	}

	public void setPrevLayoutConfiguration(NxLayoutConfiguration prevLayoutConfiguration) {
		this.prevLayoutConfiguration = prevLayoutConfiguration;
	}
}
