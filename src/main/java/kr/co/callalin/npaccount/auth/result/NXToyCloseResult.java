package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of a closed SDK screen, naming the screen.
 */
public class NXToyCloseResult extends NXToyResult {
    /**
     * Which screen closed; null until the code reporting the close sets it.
     */
    public String screenName;

    public NXToyCloseResult() {
        super();
    }

    public NXToyCloseResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }
}
