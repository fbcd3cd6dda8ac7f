package kr.co.callalin.toy.android.ui.auth.otp;

import android.app.Activity;

import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

/**
 * A second step of a sign-in: the member proves the sign-in with an OTP when they set one; the
 * credentials come back for the game server's sign-in, updated with what the OTP check gave.
 */
public interface OtpProvider {
    /**
     * The OTP step's outcome, with the updated credentials, comes back through listener.
     */
    void authenticateWithOtp(Activity activity, NXPProviderAuthenticationInfo providerAuthenticationInfo, NXPProviderAuthenticationListener listener);
}
