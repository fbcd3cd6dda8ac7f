/*
 * Opens the eve web dialog for a placement. showEve first validates the info, and if it is
 * unusable it reports a failure through the listener and stops. Otherwise it builds the page URL
 * from the stored eve domain and the placement ID, logs it, and hands the URL, listener and info
 * to an NXPEveDialog that it shows. The manager keeps no state of its own and is reached through a
 * lazily created singleton.
 */
package kr.co.callalin.npaccount.eve;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;

public class NXPEveManager{

    private NXPEveManager(){
    }

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this class, and
     * class initialization guarantees that creation happens once.
     */
    private static class LazyHolder{
        private static final NXPEveManager INSTANCE = new NXPEveManager();
    }

    public static NXPEveManager getInstance(){
        return NXPEveManager.LazyHolder.INSTANCE;
    }

    public void showEve(Activity activity, NXPEveInfo eveInfo, NXPEveListener eveLisner){

        // A null info, or a null or empty placement or character ID, ends the call without showing
        // any dialog.
        if(eveInfo == null || NXStringUtil.isNullOrEmpty(eveInfo.getPlacementID()) || NXStringUtil.isNullOrEmpty(eveInfo.getCharacterID()))
        {
            // With no listener the failure is dropped silently; the message text comes from the
            // locale manager's request-failed string.
            if(eveLisner != null)
            {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                eveLisner.onResult(new NXPEveResult(NXToyErrorCode.EVE_INVALID_EVE_INFO.getCode(), localeManager.getString(R.string.npres_request_failed)));
            }

            return;
        }

        String requestUrl = requestUrl(eveInfo.getPlacementID());

        ToyLog.it(NXToyIntegrationTestCode.ShowEve, "ShowEve. ", "url", requestUrl);

        NXPEveDialog dialog = NXPEveDialog.newInstance(activity, new NXPWebInfo(requestUrl));
        dialog.setEveListener(eveLisner);
        dialog.setEveInfo(eveInfo);
        dialog.showDialog(activity, "NXPEveDialog");
    }

    private String requestUrl(String placementID) {
        StringBuilder res = new StringBuilder();
        String eveDomain = NXToyCommonPreferenceController.getInstance().getEveDomain();
        // A null or blank stored domain falls back to the built-in host.
        if (NXStringUtil.isNullOrBlank(eveDomain)) {
            res.append("https://eve.callalin.com");
        } else {
            res.append(eveDomain);
        }
        res.append("/eve/ui/placements/");
        res.append(placementID);
        res.append("/index.html");
        return res.toString();
    }
}
