package kr.co.callalin.npaccount.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NPOptionManagerTest {

    @After
    public void tearDown() {
        SdkReset.afterTest();
    }

    @Test
    public void optionsPersistAcrossARestart() {
        // Login type values 1 and 4 both survive the round trip, so these two alone show that the
        // stored list keeps its order.
        NPOptions options = new NPOptions(Arrays.asList(1, 4));
        options.setNgsmEnabled(true);
        options.setGoogleSignInInsteadOfGcidLogin(true);
        NPOptionManager.getInstance().setOptions(options);

        // Rerunning the application's onCreate and the manager's finalizer acts as the restart.
        // The reads below pass only if the options were stored and not just held by the instance.
        RuntimeEnvironment.getApplication().onCreate();
        SdkReset.runFinalizer("kr.co.callalin.npaccount.setting.NPOptionManager");

        NPOptions read = NPOptionManager.getInstance().getOptions();
        assertEquals(Arrays.asList(1, 4), read.getLoginTypeList());
        assertTrue(read.isNgsmEnabled());
        assertTrue(read.isGoogleSignInInsteadOfGcidLogin());
        // Never set, the CI option reads as on.
        assertTrue(read.useNexonCI());
    }

    @Test
    public void unsetOptionsKeepTheStoredValuesAndALoneDefaultTypeClearsTheList() {
        // Of these, only 1 is kept. -1 and 99 are dropped when the options are set.
        NPOptions options = new NPOptions(Arrays.asList(1, -1, 99));
        options.setNgsmEnabled(true);
        NPOptionManager.getInstance().setOptions(options);
        // Only the valid login type is kept.
        assertEquals(Collections.singletonList(1), NPOptionManager.getInstance().getOptions().getLoginTypeList());

        // No login types and an unset NGSM option change nothing.
        NPOptionManager.getInstance().setOptions(new NPOptions());
        assertEquals(Collections.singletonList(1), NPOptionManager.getInstance().getOptions().getLoginTypeList());
        assertTrue(NPOptionManager.getInstance().getOptions().isNgsmEnabled());

        // A list holding only 0 empties the stored list; it does not store [0].
        NPOptionManager.getInstance().setOptions(new NPOptions(Collections.singletonList(0)));
        assertTrue(NPOptionManager.getInstance().getOptions().getLoginTypeList().isEmpty());
    }
}
