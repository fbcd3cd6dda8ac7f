package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of loading a URL in the custom web view (NXPCustomWebViewManager).
 */
public class NXPGoUrlCustomWebResult extends NXToyResult {
}
