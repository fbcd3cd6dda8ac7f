package kr.co.callalin.npaccount;

import android.app.Activity;

import com.callalin.platform.NXPFinalizer;

/**
 * The SDK's facade that the game calls. (Its first member only, for the screens' base class; the
 * facade's other members come with the start-up handshake.)
 */
public class NPAccount {

    private static NPAccount instance;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    public static synchronized NPAccount getInstance(Activity activity) {
        if (instance == null) {
            instance = new NPAccount();
        }
        return instance;
    }
}
