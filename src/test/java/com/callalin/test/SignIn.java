package com.callalin.test;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.standin.ToyRoutes;

/**
 * A signed-in session, as a sign-in leaves it, of a new user of the game server (stand-in).
 */
public final class SignIn {

    private SignIn() {}

    /** The new user's npsn. */
    public static long newUser() {
        ToyRoutes.User user = ToyRoutes.createUser();
        // Unlike Accounts.signIn, this puts a new session in the manager's place, with an NX.com
        // login type, and calls no saveSession.
        NXToySession session = new NXToySession();
        session.setNpsn(user.npsn);
        session.setNPToken(user.npToken());
        session.setType(NXToyLoginType.LoginTypeNXCom.getValue());
        NXToySessionManager.getInstance().setSession(session);
        return user.npsn;
    }
}
