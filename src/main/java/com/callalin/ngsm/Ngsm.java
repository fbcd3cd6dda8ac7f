/*
 * Wraps a native security library behind a process-wide singleton. The constructor loads the
 * library, and ngsmInit and ngsmRun check their arguments before handing off to native calls.
 * Results come back through the public onInitComplete, onRunComplete and onAbuseDetect methods.
 * The listeners given to ngsmInit and ngsmRun are kept in fields so those later callbacks can
 * reach them. An abuse report goes to the activity's own public onAbuseDetected(int, String) if it
 * has one; otherwise it goes to a dialog that can send the user home and end the process.
 */
package com.callalin.ngsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Ngsm {

	static final String VERSION = "2.4.4";
	
	/**
	 * Created during class initialization, so the native library is loaded the first time the
	 * class is used; getInst returns this object.
	 */
	private static Ngsm m_Instance = new Ngsm();
	/**
	 * Taken by tryLock just before the abuse dialog is shown, and released in the dialog's OK
	 * handler.
	 */
	private Lock m_Lock = new ReentrantLock();
	private Activity m_Activity;
	private Context m_Context;
	private OnInitListener m_initListener;
	private OnRunListener m_runListener;
	
	/**
	 * Read only when OK is pressed, so the exit flag from the most recent ShowMsgBox call decides
	 * whether the game is finished.
	 */
	private boolean m_bExit = false;
	
	public Ngsm()
	{
		System.loadLibrary("ngsm");
	}
	
	public static Ngsm getInst() {
        return m_Instance;
    }

	public native boolean ngsmNativeAddSecuData(long key, long val);
	public native boolean ngsmNativeAddSecuDataFloat(long key, float val);
	public native boolean ngsmNativeAddSecuDataDouble(long key, double val);
	public native long ngsmNativeGetSecuData(long key);
	public native float ngsmNativeGetSecuDataFloat(long key);
	public native double ngsmNativeGetSecuDataDouble(long key);
	public native boolean ngsmNativeSetSecuData(long key, long val);
	public native boolean ngsmNativeSetSecuDataFloat(long key, float val);
	public native boolean ngsmNativeSetSecuDataDouble(long key, double val);
	public native boolean ngsmNativeSubSecuData(long key, long val);
	public native boolean ngsmNativeSubSecuDataFloat(long key, float val);
	public native boolean ngsmNativeSubSecuDataDouble(long key, double val);
	public native void ngsmNativeReleaseSecuData(long key);
	public native void ngsmNativeReleaseSecuDataAll();
	public native long ngsmNativeCreateSecuData(int init);
	
	private native String ngsmNativeVersion();
	private native void ngsmNativeInit(Activity activity, Context context, Ngsm ngsm, int ngsmOpt);
	private native void ngsmNativeResume();
	private native void ngsmNativeRun(String gameSrvIp, String gameSrvName);
    private native void ngsmNativePause();

	public void ngsmLoad()
	{
		Log.i("NGSM", "NGSM_LOAD : Ngsm_AOS_v" + VERSION);
	}

    public String getVersion()
    {
        return Ngsm.VERSION;
    }


	/**
	 * Only a non-null activity with a nonzero option goes on; otherwise the listener, if any, gets
	 * result code 1 at once and no native call is made. The activity's base context, not the
	 * activity itself, is used for the toast and passed to native init.
	 */
	public void ngsmInit(Activity activity, int ngsmOpt, OnInitListener listener) {
		if (activity != null && ngsmOpt != 0)
		{
			m_Activity = activity;
			m_Context = activity.getBaseContext();
			m_initListener = listener;
			
			Log.i("NGSM", "NGSM_SDK_VERSION : Ngsm_AOS_v" + VERSION);
			final String nativeVerion = getNativeVersion();

			// A native version string containing "_dbg" triggers a long toast naming that version;
			// it is posted to the UI thread so it works whichever thread ngsmInit runs on.
			if (nativeVerion.contains("_dbg")) {
				m_Activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(m_Context, "protected by NGSM v" + nativeVerion, Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			
			// Passes the singleton rather than this, so native init always receives m_Instance
			// even if the method was called on another instance.
			ngsmNativeInit(m_Activity, m_Context, m_Instance, ngsmOpt);
		}
		else {
			if (listener != null)
			{
				listener.onInit(new NgsmResult(1, "invalid parameters."));
			}
		}
	}

	public void ngsmResume()
	{		
		ngsmNativeResume();
	}

	/**
	 * Both strings must be non-null and non-empty; for example, an empty server name reports code
	 * 1 to the listener and returns before the listener is stored or native code runs.
	 */
	public void ngsmRun(final String game_server_ip, final String game_server_name, OnRunListener listener) {

		if (game_server_ip == null || game_server_ip.isEmpty() || game_server_name == null || game_server_name.isEmpty())
		{
			if (listener != null)
			{
				listener.onRun(new NgsmResult(1, "invalid parameters."));
			}
			return ;
		}
		
		m_runListener = listener;
		ngsmNativeRun(game_server_ip, game_server_name);
	}

    public void ngsmPause()
    {
        ngsmNativePause();
    }

	/**
	 * gameExit matters only on the dialog path; when the activity's own handler is invoked
	 * successfully, the method returns and the exit flag is not used.
	 */
	public void onAbuseDetect(int abuseDetected, String abuseMSG, boolean gameExit)
	{
		// The interface check only decides whether to try the activity's handler; the call itself
		// is made by reflection on the activity's class.
		boolean success = (m_Activity instanceof OnAbuseListener);
		if(success) {
            if( ShowMsgBoxFromGame(abuseDetected, abuseMSG, "onAbuseDetected")){
                return;
            }
		}
		
		ShowMsgBox(abuseMSG, gameExit);
	}
	/**
	 * The message is the same whatever result code arrives, so listeners must judge success by the
	 * code.
	 */
	public void onInitComplete(int result)
	{
		if (m_initListener != null)
		{
			m_initListener.onInit(new NgsmResult(result, "ngsm initialize fail."));
		}
	}

	public void onRunComplete(int result)
	{
		if (m_runListener != null)
		{
			m_runListener.onRun(new NgsmResult(result, "ngsm running fail."));
		}
	}

    /*
    Show abuse messagebox by game implemented
     */
    private boolean ShowMsgBoxFromGame(int abuseDetected, String abuseMSG,String functionNameStr) {
        // getMethod finds only public methods, so a missing or non-public onAbuseDetected throws,
        // is logged and returns false. An exception thrown inside the handler does the same. In
        // both cases onAbuseDetect falls back to the built-in dialog.
        Class[] ctrArgsClass = new Class[] {int.class, String.class};
        Object[] ctrArgs = new Object[] {abuseDetected, abuseMSG};
        boolean isSuccess = false;

        try {
            Method method = m_Activity.getClass().getMethod(functionNameStr,ctrArgsClass);
            method.invoke(m_Activity, ctrArgs);
            isSuccess = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

	private void ShowMsgBox(final String strAbuseMsg, boolean exit)
	{
		// Stored before posting, so the OK handler can read it later on the UI thread.
		this.m_bExit = exit;
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// An empty message is shown as "SecurityEvent"; the dialog cannot be cancelled, so
				// OK is the only way to dismiss it.
				AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity)
				.setMessage(strAbuseMsg.length() == 0 ? "SecurityEvent" : strAbuseMsg)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (m_bExit) {
							finishGame();
						}
						
						// unlock throws if the current thread does not hold the lock; that
						// exception is caught and logged so the click still completes.
						try {
						    m_Lock.unlock();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				// tryLock fails only when another thread holds the lock; in that case this dialog
				// is dropped, not queued.
				boolean bLock = m_Lock.tryLock();
				if (false == bLock)
					return;
			
				builder.show();
			}
		});
	}
	
	private void finishGame()
	{
		// The user is sent to the home screen first, and then a background thread ends this
		// process, so the wait does not block the UI thread.
		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_Activity.startActivity(intent);
				
				
		// 0.3초 후에 Process 를 죽여 버린다
		Thread t = new Thread(new Runnable() {
		    @Override
		    public void run() {
				try {
					// An interrupt only cuts the wait short; the process is killed either way.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				android.os.Process.killProcess(android.os.Process.myPid());
		    }
		});
		t.start();
	}
	
	public String getNativeVersion()
	{
		return ngsmNativeVersion();
	}
	
	public interface OnInitListener {
		void onInit(NgsmResult result);
	}
	
	public interface OnRunListener {
		void onRun(NgsmResult result);
	}
	
	/**
	 * Activities implement this to handle abuse themselves; only the method's name and parameter
	 * types matter, because onAbuseDetect looks the method up by name.
	 */
	public interface OnAbuseListener {
		void onAbuseDetected(final int nAbuseType, final String strAbuseMSG);
	}
}
