/*
 * Relays new-mail events to native code: each non-null NXPMailboxEventSet is serialized to JSON
 * and passed to OnNewMail with the native pointer from construction. This class has no one-shot
 * flag, so the pointer stays set across any number of events. It is handed to native Finalize only
 * when the object is finalized.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventObserver;
import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;

public class NXPMailboxEventObserverJNISupport implements NXPMailboxEventObserver{
    private long nativePtr;

    public NXPMailboxEventObserverJNISupport(long ptr) {
        nativePtr = ptr;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if(nativePtr != 0) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onNewMail(NXPMailboxEventSet eventSet) {
        if (eventSet == null) {
            return;
        }
        if (nativePtr == 0) {
            return;
        }

        // Kept if serialization throws, so native still receives an empty JSON object for that
        // event.
        String result = "{}";

        try {
            result = NXJsonUtil.toJsonString(eventSet);
        } catch (Exception e) {
			ToyLog.d("Failed to convert result to json string : " + eventSet);
            e.printStackTrace();
        }

        OnNewMail(nativePtr, result);

    }

    static public native void OnNewMail (long ptr, String result);
    static public native void Finalize (long ptr);
}
