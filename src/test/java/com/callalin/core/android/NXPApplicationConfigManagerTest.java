package com.callalin.core.android;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Plain JVM: the Application never started here.
 */
public class NXPApplicationConfigManagerTest {

    @Test
    public void anAuthorizedGetInstanceBeforeTheBootstrapNamesTheApplicationToDeclare() {
        // Before any bootstrap the authorized form throws. Its message names the Application class
        // the manifest must declare.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> NXPApplicationConfigManager.getInstance(true));
        assertTrue(e.getMessage().contains("android:name=\"com.callalin.core.android.NXPToyApplication\""));
    }
}
