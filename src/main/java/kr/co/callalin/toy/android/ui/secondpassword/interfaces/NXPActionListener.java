package kr.co.callalin.toy.android.ui.secondpassword.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * How a second-password screen ends: cancelled, done, or failed.
 */
public interface NXPActionListener {
    /**
     * Each outcome carries a result, cancel included.
     */
    void onCancel(NXToyResult result);

    void onSuccess(NXToyResult result);

    void onFail(NXToyResult result);
}
