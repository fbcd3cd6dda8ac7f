package kr.co.callalin.mdev.android.view.listener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NXClickListenerTest {

    private int clicks;

    @Test
    public void clicksWithinTheDelayAreSwallowed() {
        // Counts only the clicks the listener lets through.
        NXClickListener listener = new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                clicks++;
            }
        };
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(listener);

        button.performClick();
        button.performClick();
        assertEquals(1, clicks);
        // With the default 500 ms delay, a click at 499 ms is swallowed and one at 500 ms passes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
        // The swallowed clicks do not restart the window: it still runs from the click at 0 ms, so
        // the click at 500 ms passes.
        button.performClick();
        assertEquals(1, clicks);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        button.performClick();
        assertEquals(2, clicks);

        // The new delay counts from the last passed click: 1000 ms later is swallowed, 2000 ms
        // later passes.
        listener.setClickEventDelayTime(2000L);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        button.performClick();
        assertEquals(2, clicks);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        button.performClick();
        assertEquals(3, clicks);
    }
}
