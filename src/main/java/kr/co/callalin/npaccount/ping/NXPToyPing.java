package kr.co.callalin.npaccount.ping;

import android.app.Activity;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.toylog.ToyLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Measures how long the game server takes to answer this device, for the share of devices the
 * service samples, and logs the measure under the given key.
 */
public class NXPToyPing {

    private static final int TIMEOUT_MILLIS = 5000;

    /**
     * @param samplingRate the percentage of devices that measure (100: every device)
     */
    public static void reportNetworkCondition(Activity activity, float samplingRate, final NXLocale.COUNTRY country, final String key) {
        // nextFloat is in [0, 1), so this is in [0, 100). A rate of 25 lets about a quarter of
        // calls through; 100 lets every call through, 0 none.
        if (new Random().nextFloat() * 100f >= samplingRate) {
            return;
        }

        final String url = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl();
        // The request blocks, so it runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.nanoTime();
                int status;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    // HEAD asks only for headers, so no body is downloaded.
                    connection.setRequestMethod("HEAD");
                    status = connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // -1 marks no HTTP answer; millis then holds the time until the failure.
                    status = -1;
                }
                // nanoTime is not moved by clock changes. Division truncates: 123456789 ns gives
                // 123 ms.
                long millis = (System.nanoTime() - start) / 1000000;
                ToyLog.i("Network condition", "key", key, "country", country, "status", status, "millis", millis);
            }
        }, "toy-ping").start();
    }
}
