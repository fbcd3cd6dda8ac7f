package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * A provider's answer: code 0 (SUCCESS) with its Bundle (KEY_ID, KEY_ACCESSTOKEN, ...), or an
 * error code and message.
 */
public interface NPAuthListener {
    /**
     * data can be null even on success, as logout answers show.
     */
    void onResult(int code, String message, Bundle data);
}
