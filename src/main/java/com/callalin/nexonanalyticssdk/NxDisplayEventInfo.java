/*
 * Holds one shared record of screen size, density and orientation plus a buffer of sampled touch
 * events, and turns them into the body of an input-event-sequence log. Callers load display values
 * from an Activity, or reload them from a Display and Configuration after a change, and pass each
 * MotionEvent to addTouchEvent. getInputEventSequeceBody drains the buffer under touchLock, so
 * each recorded event is handed out once. getInstance must run first, because it also creates the
 * lock that the add and drain paths take.
 */
package com.callalin.nexonanalyticssdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NxDisplayEventInfo {
	private static NxDisplayEventInfo instance = null;
	/**
	 * Guards swaps of and appends to touchEvents; it is created together with the instance in
	 * getInstance, and the private constructor leaves getInstance as the only way to get an
	 * instance.
	 */
	public static Lock touchLock;
	public static boolean touchEventCollectionOn = false;

	public static final String KEY_INPUT_EVENT_SEQUENCE_TYPE = "NXLog_InputEventSequenceM";

	public static final String KEY_DISPLAY_RESOLUTION = "deviceresolution";
	public static final String KEY_DISPLAY_ORIENTATION = "deviceorientation";
	public static final String KEY_TOUCH_EVENT_HEADER = "toucheventheader";
	public static final String KEY_TOUCH_EVENTS = "touchevents";

	public static final String META_KEY_TOUCH_EVENT_ON =
			"com.callalin.platform.AnalyticsTouchEventOn";
	/**
	 * Width in milliseconds of the time buckets that addTouchEvent uses to thin out move events.
	 */
	public static final long MOVE_SAMPLING_TIME = 100L;

	private float screenDensity;
	private int displayWidth;
	private int displayHeight;
	private String displayOrientation;

	/**
	 * Each entry is one row in the form 'time,x,y,event'. getEvents replaces this list rather than
	 * clearing it, so a list already handed out is not changed here again.
	 */
	private List<String> touchEvents;

	/**
	 * With these defaults only down events are recorded; moves and ups return before any string is
	 * built.
	 */
	private boolean collectMoveEvent = false;
	private boolean collectDownEvent = true;
	private boolean collectUpEvent = false;

	private NxDisplayEventInfo() {
		touchEvents = new ArrayList<String>();
	}

	public static NxDisplayEventInfo getInstance() {
		if (instance == null) {
			instance = new NxDisplayEventInfo();
			touchLock = new ReentrantLock();
		}
		return instance;

	}

	public void loadDisplayInfo(Activity activity) {
		loadResolution(activity.getWindowManager().getDefaultDisplay());
		loadScreenDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
		loadOrientation(activity.getRequestedOrientation());
	}

	public void reloadDisplayInfo(Display display, Configuration newConfiguration) {
		loadResolution(display);
		loadScreenDensity(Resources.getSystem().getDisplayMetrics().densityDpi);

		// Without a configuration the orientation is taken from the size just loaded, so
		// loadResolution must come first; e.g. 2400x1080 gives landscape, and a square screen
		// counts as portrait.
		if (newConfiguration != null) {
			loadOrientation(newConfiguration.orientation);
		} else {
			if (displayWidth > displayHeight) {
				loadOrientation(Configuration.ORIENTATION_LANDSCAPE);
			} else {
				loadOrientation(Configuration.ORIENTATION_PORTRAIT);
			}
		}
	}

	public void loadResolution(Display display) {
		DisplayMetrics metrics = new DisplayMetrics();
		try {
			// API 17 and later read the real metrics; earlier releases reach getRawWidth and
			// getRawHeight by reflection. On failure the error is only logged and the previous
			// width and height stay, which are 0 before any load succeeds.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				display.getRealMetrics(metrics);
				displayWidth = metrics.widthPixels;
				displayHeight = metrics.heightPixels;
			} else {
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				try {
					displayWidth = (Integer) mGetRawW.invoke(display);
					displayHeight = (Integer) mGetRawH.invoke(display);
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

		NxLogcat.i("Resolution width: " + displayWidth + ", height : " + displayHeight);
	}

	/**
	 * Only an exact match with ORIENTATION_PORTRAIT gives PORTRAIT; every other value, undefined
	 * included, is stored as LANDSCAPE.
	 */
	public void loadOrientation(int type) {
		if (type == Configuration.ORIENTATION_PORTRAIT)
			displayOrientation = "PORTRAIT";
		else
			displayOrientation = "LANDSCAPE";
	}

	public void loadScreenDensity(float screenDensity) {
		// Converts dots per inch to a scale factor relative to 160, e.g. 480 becomes 3.0.
		this.screenDensity = (screenDensity / 160);
	}

	/**
	 * Drains the buffer first and returns null when nothing was recorded, so an empty interval
	 * yields no body; otherwise resolution is written as width x height, e.g. '1080x2400'.
	 */
	public Map<String, Object> getInputEventSequeceBody() {
		List<String> touchEvents = getEvents();
		if (touchEvents.isEmpty()) {
			return null;
		}
		Map<String, Object> keyEventsSequeceBody = new HashMap<String, Object>();
		keyEventsSequeceBody
				.put(KEY_DISPLAY_RESOLUTION, getDisplayWidth() + "x" + getDisplayHeight());
		keyEventsSequeceBody.put(KEY_DISPLAY_ORIENTATION, getOrientation());
		keyEventsSequeceBody.put(KEY_TOUCH_EVENT_HEADER, "time,x,y,event");
		keyEventsSequeceBody.put(KEY_TOUCH_EVENTS, touchEvents);
		return keyEventsSequeceBody;
	}

	public void addTouchEvent(MotionEvent event) {
		String touchActionType = null;

		// Only the exact down, move and up actions are considered; cancel and multi-pointer
		// actions return without recording.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!collectDownEvent)
				return;
			touchActionType = "DN"; // down
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!collectMoveEvent)
				return;
			// Keeps moves only in even 100 ms buckets since the press began: 250 ms after down
			// gives 2 and is kept, 150 ms gives 1 and is dropped.
			int sampling = (int) ((event.getEventTime() - event.getDownTime()) / MOVE_SAMPLING_TIME);
			if (sampling % 2 != 0)
				return;

			touchActionType = "MV"; // Move
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!collectUpEvent)
				return;
			touchActionType = "UP"; // up
		} else {
			return;
		}

		// Builds a row matching the 'time,x,y,event' header with screen-absolute coordinates, e.g.
		// '12345,540.0,960.0,DN'.
		String time = NxLogInfo.getInstance().getCurrentTime() + ",";
		String rawX = time + event.getRawX() + ",";
		String rawY = rawX + event.getRawY() + ",";
		String touchEventData = rawY + touchActionType;

		NxLogcat.i("Insert touch Event Data : " + touchEventData);

		// Only the append is locked; if getEvents swapped the list just before, the row lands in
		// the new list and is not lost.
		touchLock.lock();
		try {
			touchEvents.add(touchEventData);
		} finally {
			touchLock.unlock();
		}
	}

	public List<String> getEvents() {
		touchLock.lock();
		try {
			// Swaps in a fresh list instead of copying, so the returned list belongs to the caller
			// and later adds go to the new one.
			List<String> tempList = this.touchEvents;
			this.touchEvents = new ArrayList<String>();
			return tempList;
		} finally {
			touchLock.unlock();
		}
	}

	public String getOrientation() {
		return displayOrientation;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}
}
