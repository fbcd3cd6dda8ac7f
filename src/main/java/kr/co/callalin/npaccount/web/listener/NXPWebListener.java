package kr.co.callalin.npaccount.web.listener;

import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

/**
 * Gets the loading events of an in-app web: started, finished and errors.
 */
public interface NXPWebListener {
    /**
     * Called for each loading event; result.url names the page.
     */
    void onResult(NXPToyWebResult result);
}
