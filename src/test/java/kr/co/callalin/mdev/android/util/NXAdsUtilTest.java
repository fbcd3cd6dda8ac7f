package kr.co.callalin.mdev.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyAdIdResult;

@RunWith(RobolectricTestRunner.class)
public class NXAdsUtilTest {

    @After
    public void tearDown() {
        SdkReset.afterTest();
    }

    @Test
    public void withoutPlayServicesTheLookupFailsOnTheMainThreadAndCachesNothing() throws Exception {
        // A cached id from before, so the test can show that a failed lookup leaves it in place.
        NXToyCommonPreferenceController.getInstance().setAdvertisingId("earlier-id");
        AtomicReference<NXToyResult> received = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();

        NXAdsUtil.getAdvertisingIdAfterCaching(RuntimeEnvironment.getApplication(), result -> {
            thread.set(Thread.currentThread());
            received.set(result);
        });
        // Runs posted main-looper work until the callback fires, giving up after 10 seconds; the
        // sleep gives other threads time to post.
        for (long end = System.currentTimeMillis() + 10000; received.get() == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
        }

        NXToyAdIdResult result = (NXToyAdIdResult) received.get();
        // The answer must come on the main looper's thread.
        assertEquals(getMainLooper().getThread(), thread.get());
        assertEquals(NXToyErrorCode.GOOGLE_GET_ADVERTISING_FAILED.getCode(), result.errorCode);
        assertEquals(NXToyRequestTag.GetAdId.getValue(), result.requestTag);
        assertEquals("google play service not available!!", result.errorText);
        assertNull(result.result.adId);
        // On failure the result has no id and reports limited ad tracking as on.
        assertTrue(result.result.isLimitAdTrackingEnabled);
        assertEquals("earlier-id", NXAdsUtil.getCachedAdvertisingId());
    }
}
