/*
 * Wraps Android's Log so that output, all under one tag, appears only when debug is on.
 * initLogcatLevel turns debug on only if the named package is installed on the device. Until it is
 * called the flag is false and every method prints nothing.
 */
package com.callalin.nexonanalyticssdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class NxLogcat {
	
	private static boolean DEBUG_FLAG;
    static final String TAG = "[NXAnalytics]";
    
    private static final String DEBUG_PACKAGE = "com.callalin.nexonanalyticsconfigcontroll";
    
    public static void initLogcatLevel(Context applicationContext) {
        // A null context turns debug off rather than failing.
        if(applicationContext != null && appInstalledOrNot(applicationContext, DEBUG_PACKAGE))
        	DEBUG_FLAG = true;
        else
        	DEBUG_FLAG = false;
    }
    
    /**
     * Returns true when getPackageInfo finds the package; NameNotFoundException means the package
     * is absent.
     */
    public static boolean appInstalledOrNot(Context context, String URI){
        PackageManager pm = context.getPackageManager();
        try{
            pm.getPackageInfo(URI,PackageManager.GET_ACTIVITIES);
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }
        return true;
    }

    public final static void e(String msg) {
        if(DEBUG_FLAG) {
            Log.e(TAG, msg);
        }
    }

    public final static void w(String msg) {
        if(DEBUG_FLAG) {
            Log.w(TAG, msg);
        }
    }

    public final static void i(String msg) {
        if(DEBUG_FLAG) {
            Log.i(TAG, msg);
        }
    }

    public final static void d(String msg) {
        if(DEBUG_FLAG) {
            Log.d(TAG, msg);
        }
    }

    public final static void v(String msg) {
        if(DEBUG_FLAG) {
            Log.v(TAG, msg);
        }
    }

    /**
     * Returns the message after a "[] " prefix, so "boot" becomes "[] boot".
     */
    public static String buildLogMsg(String msg) {
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        sb.append("]");
        sb.append(" ");
        sb.append(msg);

        return sb.toString();
    }    
}
