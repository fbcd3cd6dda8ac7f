package kr.co.callalin.npaccount.mailbox.internal;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxEventResult;

/**
 * Polls the push server for new mail of a player's character: at once, then every
 * POLLING_INTERVAL_MILLIS, on the main thread. Each answer goes to the receiver; a failed poll is
 * tried again at the next interval.
 */
public class NXPMailboxEventTracker {
    /**
     * Measured from the end of one answer to the next poll, so one tracking never has two polls in
     * flight.
     */
    static final long POLLING_INTERVAL_MILLIS = 30000L;

    private static final NXPMailboxEventTracker instance = new NXPMailboxEventTracker();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MailboxNewMessagePollingReceiver receiver;
    /** The running tracking; a poll's answer for an earlier one is dropped. */
    private Runnable task;

    public static NXPMailboxEventTracker getInstance() {
        return instance;
    }

    public void setMailBoxNewEventPollingReceiver(MailboxNewMessagePollingReceiver receiver) {
        this.receiver = receiver;
    }

    public boolean isRunningTask() {
        return task != null;
    }

    /**
     * Replaces any earlier tracking without removing its queued runnable. That runnable may still
     * poll once, but its answer is dropped because task no longer matches it, and it is never
     * rescheduled.
     */
    public void startEventTracking(final long npsn, final String npToken, final String characterId) {
        task = new Runnable() {
            @Override
            public void run() {
                poll(this, npsn, npToken, characterId);
            }
        };
        handler.post(task);
    }

    public void stopEventTracking() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }

    private void poll(final Runnable pollTask, long npsn, String npToken, String characterId) {
        Map<String, Object> body = new HashMap<>();
        body.put("characterId", characterId);
        NXToyMailboxRequest request = new NXToyMailboxRequest(NXToyMailboxRequest.PATH_EVENT, npsn, npToken, body, NXToyMailboxEventResult.class);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // A stopped or replaced tracking ends here: no delivery and no next poll.
                if (task != pollTask) {
                    return;
                }
                // A failed poll, an empty answer or a missing receiver is only logged. Polling
                // goes on in every case.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && ((NXToyMailboxEventResult) result).result != null && receiver != null) {
                    receiver.onReceiveEvent(((NXToyMailboxEventResult) result).result);
                } else {
                    ToyLog.d("Mailbox event poll failed: " + result.errorCode + " " + result.errorText);
                }
                // Checked again because the receiver may have stopped or restarted tracking while
                // handling the event.
                if (task == pollTask) {
                    handler.postDelayed(pollTask, POLLING_INTERVAL_MILLIS);
                }
            }
        });
    }
}
