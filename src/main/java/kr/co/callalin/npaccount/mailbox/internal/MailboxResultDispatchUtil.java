package kr.co.callalin.npaccount.mailbox.internal;

import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSettingListener;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;

/**
 * Hands a result to the game's listener, when it gave one.
 */
public class MailboxResultDispatchUtil {

    /**
     * A null listener means the game asked for no result, so the result is dropped without error.
     */
    public static void dispatchResult(NXPMailboxListener listener, NXToyMailboxResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Same rule for setting results: nothing is called when no listener was given.
     */
    public static void dispatchResult(NXPMailboxSettingListener listener, NXToyMailboxSettingResult result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
