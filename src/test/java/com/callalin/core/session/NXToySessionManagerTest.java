package com.callalin.core.session;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.model.NXToySession;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NXToySessionManagerTest {

    @After
    public void tearDown() {
        SdkReset.afterTest();
    }

    @Test
    public void aSavedSessionSurvivesARestartAndTheLastSessionIsRestored() {
        NXToySession session = new NXToySession();
        session.setNpsn(100042);
        session.setNPToken("token-a");
        session.setType(NXToyLoginType.LoginTypeNXCom.getValue());
        // setSession also stores the session; the restart below reads it back.
        NXToySessionManager.getInstance().setSession(session);

        // A new process: the manager is made anew and reads what was saved.
        SdkReset.runFinalizer(NXToySessionManager.class.getName());
        RuntimeEnvironment.getApplication().onCreate();
        NXToySessionManager manager = NXToySessionManager.getInstance();
        assertEquals(100042, manager.getSession().getNpsn());
        assertEquals("token-a", manager.getSession().getNptoken());
        assertEquals(NXToyLoginType.LoginTypeNXCom.getValue(), manager.getSession().getType());
        // The service id was never set on this session; it is filled from the config when the
        // session is loaded.
        assertEquals("1234", manager.getSession().getServiceId());

        // A sign-in with another account that is then given up.
        manager.backupToLastSession();
        NXToySession other = new NXToySession();
        other.setNpsn(100043);
        manager.setSession(other);
        assertEquals(100043, manager.getSession().getNpsn());

        manager.restoreLastSession();
        assertEquals(100042, manager.getSession().getNpsn());
        assertEquals("token-a", manager.getSession().getNptoken());
    }
}
