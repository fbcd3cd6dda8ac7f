/*
 * Fetches the device advertising ID from Google Play services off the main thread and delivers it
 * to a listener as an NXToyAdIdResult on the main thread. getAdvertisingId does the blocking
 * lookup on a new thread and posts the result through a main-looper Handler.
 * getAdvertisingIdAfterCaching wraps it, storing a successful ID in the common preference
 * controller before passing the result on. getCachedAdvertisingId only reads that stored value and
 * never starts a lookup.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

import java.io.IOException;

import kr.co.callalin.npaccount.auth.result.NXToyAdIdResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXAdsUtil {

    public static void getAdvertisingId(final Context context, final NPListener listener) {

        // The Handler is created on the calling thread but bound to the main looper, so the
        // callback lands on the main thread whichever thread called this method.
        final Handler adIdHandler = new Handler(Looper.getMainLooper());

        // AdvertisingIdClient.getAdvertisingIdInfo blocks on a service connection and may not be
        // called on the main thread, so the lookup runs on this worker thread.
        Thread googleAdIdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // These are the failure defaults: unless the lookup succeeds, the result carries
                // this error code, a null ID and limit-tracking set to true.
                int errorCode = NXToyErrorCode.GOOGLE_GET_ADVERTISING_FAILED.getCode();
                String message = "Google Play Services is not installed, up-to-date, or enabled";
                String adId = null;
                boolean isLimitAdTrackingEnabled = true;

                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        adId = adInfo.getId();
                        isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                        errorCode = 0;
                        message = "success";

                        ToyLog.d("getAdvertisingId :" + adId);
                    } else {
                        // A null info keeps the failure code but replaces the message with an
                        // empty string.
                        message = "";
                    }

                } catch (IOException e) {
                    // Connection to Google Play Services failed
                    ToyLog.d("getAdvertisingId IOException:" + e.getMessage());
                    message = "getAdvertisingId IOException :" + e.getMessage();
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play Services is not available entirely.
                    ToyLog.d("google play service not available!!");
                    message = "google play service not available!!";
                } catch (GooglePlayServicesRepairableException e) {
                    // This case keeps the default message set above.
                    ToyLog.d("Google Play Services is not installed, up-to-date, or enabled");
                } catch (Exception e) {
                    ToyLog.d("getAdvertisingId Exception :" + e.getMessage());
                    message = "getAdvertisingId Exception :" + e.getMessage();
                }

                // With a null listener the lookup still runs, but its result is dropped.
                if (listener != null) {
                    final NXToyAdIdResult result = new NXToyAdIdResult();
                    result.requestTag = NXToyRequestTag.GetAdId.getValue();
                    result.errorCode = errorCode;
                    result.errorText = message;
                    result.errorDetail = message;
                    result.result.adId = adId;
                    result.result.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
                    // Posting at the front of the queue runs the callback before messages already
                    // waiting on the main thread.
                    adIdHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                }

            }
        });
        googleAdIdThread.setPriority(Thread.MAX_PRIORITY);
        googleAdIdThread.start();
    }

    public static void getAdvertisingIdAfterCaching(final Context context, final NPListener listener) {
        NXAdsUtil.getAdvertisingId(context, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                // Only results whose errorCode equals the SUCCESS code are cached, so a failure
                // leaves the previously stored ID as it was. The cast holds because
                // getAdvertisingId always builds an NXToyAdIdResult. This callback already runs on
                // the main thread, so the caller's listener does too.
                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyAdIdResult result = (NXToyAdIdResult) nxToyResult;
                    NXToyCommonPreferenceController.getInstance().setAdvertisingId(result.result.adId);
                }
                if (listener != null) {
                    listener.onResult(nxToyResult);
                }
            }
        });
    }

    public static String getCachedAdvertisingId() {
        return NXToyCommonPreferenceController.getInstance().getAdvertisingId();
    }
}
