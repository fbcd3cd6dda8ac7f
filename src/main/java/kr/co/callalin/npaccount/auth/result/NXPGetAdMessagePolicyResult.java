package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The ad message policy's answer, as NXPGetAdMessagePolicyListener gets it.
 */
public class NXPGetAdMessagePolicyResult extends NXToyResult {
}
