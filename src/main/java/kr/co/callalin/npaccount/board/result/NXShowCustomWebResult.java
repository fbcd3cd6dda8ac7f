package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of showing the custom web view (NXPCustomWebViewManager).
 */
public class NXShowCustomWebResult extends NXToyResult {
}
