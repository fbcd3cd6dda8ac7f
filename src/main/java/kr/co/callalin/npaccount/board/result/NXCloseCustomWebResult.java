package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of closing the custom web view (NXPCustomWebViewManager).
 */
public class NXCloseCustomWebResult extends NXToyResult {
}
