package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result of a member-number lookup (its fields come with the sign-in providers).
 */
public class NXToyNexonSNResult extends NXToyResult {
}
