package kr.co.callalin.android.sns.apple;

import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * The answer of a sign-in with Apple: the user id, id token and email, or an error.
 */
public interface SignInCallback {
    void onSignIn(@NonNull Bundle data);

    /**
     * Both arguments are annotated non-null, so implementers may read them without checks.
     */
    void onFailed(int errorCode, @NonNull String errorMessage);
}
