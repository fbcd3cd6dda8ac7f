package com.callalin.test;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;
import com.callalin.standin.ToyRoutes;

/**
 * A signed-in user of the stand-in game server, and the terms screen as a user works it.
 */
public final class Accounts {

    /**
     * Holds only static helpers.
     */
    private Accounts() {}

    /** A new user of the stand-in, signed in as a guest in the SDK's session. */
    public static ToyRoutes.User signIn() {
        ToyRoutes.User user = ToyRoutes.createUser();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        session.setNpsn(user.npsn);
        session.setNPToken(user.npToken());
        session.setType(NXToyLoginType.LoginTypeGuest.getValue());
        // The manager's own session is changed in place and then saved, so the stored session also
        // shows the new user as a guest.
        NXToySessionManager.getInstance().saveSession();
        return user;
    }

    /** The terms screen shown under the tag once it lists its terms, or null. */
    public static View termsScreen(Activity activity, String tag) {
        // Idling runs the pending fragment transaction and any posted work, so a dialog shown just
        // before can be found.
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getDialog() == null) {
            return null;
        }
        ViewGroup list = dialog.getDialog().findViewById(R.id.tvTermsListLayout);
        // The root view is returned so callers can reach the screen's buttons as well as its list.
        // It is null while the list is still empty, so callers can poll until the terms arrive.
        return list.getChildCount() > 0 ? list.getRootView() : null;
    }

    /** Ticks the terms at these positions of the screen's list, then taps a button. */
    public static void tickAndTap(View screen, int buttonId, int... positions) {
        ViewGroup list = screen.findViewById(R.id.tvTermsListLayout);
        for (int position : positions) {
            // Positions index the list's children. A position out of range gives a null child and
            // fails with a NullPointerException.
            list.getChildAt(position).findViewById(R.id.nxp_terms_item_check_box).performClick();
        }
        // A user's taps are further apart than the buttons' double-tap guard.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(buttonId).performClick();
        // Runs the work the button posted before returning.
        shadowOf(getMainLooper()).idle();
    }
}
