package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and swallows the clicks that follow it within the
 * delay time (500 ms unless set), so a double tap runs the action once.
 */
public abstract class NXClickListener implements View.OnClickListener {

    private long clickEventDelayTime = 500L;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        // Uptime is monotonic, so changing the wall clock does not open or close the window.
        long now = SystemClock.uptimeMillis();
        // A value of 0 means no click yet. With 500 ms, clicks at 1000, 1300 and 1600 run, swallow
        // and run: swallowed clicks do not restart the window.
        if (lastClickTime != 0 && now - lastClickTime < clickEventDelayTime) {
            return;
        }
        lastClickTime = now;
        onSwallowClick(v);
    }

    /**
     * A delay of 0 or less lets every click through.
     */
    public void setClickEventDelayTime(long clickEventDelayTime) {
        this.clickEventDelayTime = clickEventDelayTime;
    }

    protected abstract void onSwallowClick(View v);
}
