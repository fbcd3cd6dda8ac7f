package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of a sign-in (its fields come with the sign-in providers).
 */
public class NXToyLoginResult extends NXToyResult {
}
