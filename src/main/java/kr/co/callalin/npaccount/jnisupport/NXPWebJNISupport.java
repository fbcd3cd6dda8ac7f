/*
 * Static entry points that let native code drive an NXPWeb instance, taking settings and requests
 * as JSON strings. Every method ignores a null web, returning false or null where it must return
 * something. JSON that fails to parse is logged and treated as absent: create and showWithRequest
 * go on with null, while loadRequest and setWebSettings stop without changing anything. For
 * request strings, each scheme action key is bound to the supplied NXPWebSchemeActionListener
 * before the request is shown or loaded.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;
import java.util.Set;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWeb;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;

public class NXPWebJNISupport {

    public static NXPWeb create(String webSettingsString) {

        NXPWebSettings webSettings = null;
        // Parsing is attempted only when NXStringUtil.isNotNull accepts the string; otherwise
        // NXPWeb.create receives null.
        if (NXStringUtil.isNotNull(webSettingsString)) {
            try {
                webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);
            }catch (Exception e) {
                ToyLog.d("Failed parsing webSettingsString : " + webSettingsString);
                e.printStackTrace();
            }
        }

        return NXPWeb.create(webSettings);
    }

    /**
     * Like the other setters, this passes the listener through without checking it for null.
     */
    public static void setOnStartedLoadingListener(NXPWeb web, NXPWebListener listener) {
        if (web != null) {
            web.setOnStartedLoadingListener(listener);
        }
    }

    public static void setOnFinishedLoadingListener(NXPWeb web, NXPWebListener listener) {
        if (web != null) {
            web.setOnFinishedLoadingListener(listener);
        }
    }

    public static void setOnReceivedErrorListener(NXPWeb web, NXPWebListener listener) {
        if (web != null) {
            web.setOnReceivedErrorListener(listener);
        }
    }

    public static void setCloseListener(NXPWeb web, NPCloseListener listener) {
        if (web != null) {
            web.setCloseListener(listener);
        }
    }

    /**
     * There is no activity check here, so a null activity goes straight to NXPWeb.show.
     */
    public static void showWithUrl(NXPWeb web, Activity activity, String url) {
        if (web != null) {
            web.show(activity, url);
        }
    }

    public static void showWithRequest(NXPWeb web, Activity activity, String urlRequesetString, NXPWebSchemeActionListener actionListener) {
        // Unlike showWithUrl, this rejects a null activity before any parsing.
        if (web == null || activity == null) {
            return;
        }
        NXPWebURLRequest urlRequest = null;
        if (NXStringUtil.isNotNull(urlRequesetString)) {
            try {
                urlRequest = NXJsonUtil.fromObject(urlRequesetString, NXPWebURLRequest.class);
            }catch (Exception e) {
                ToyLog.d("Failed parsing requestString : " + urlRequesetString);
                e.printStackTrace();
            }
        }

        // Scheme actions are bound only when the request parsed, its action map exists and a
        // listener is given.
        if (urlRequest != null) {
            Map<String, NXPSchemeAction> actionMap = urlRequest.getSchemeActions();
            if (actionMap != null && actionListener != null) {
                Set<String> keys = actionMap.keySet();
                // Only the values of keys already present are replaced, so the key set being
                // iterated keeps its size. Whatever values the JSON supplied are dropped, and each
                // new NXPSchemeAction carries its own key plus the shared listener.
                for (String key : keys) {
                    NXPSchemeAction action = new NXPSchemeAction(key, actionListener);
                    actionMap.put(key, action);
                } 
            }
        }

        web.show(activity, urlRequest);
    }

    public static void loadUrl(NXPWeb web, String url) {
        // URLs that NXStringUtil.isNull rejects are ignored rather than loaded.
        if (web == null || NXStringUtil.isNull(url)) {
            return;
        }
        web.load(url);
    }

    public static void loadRequest(NXPWeb web, String urlRequesetString, NXPWebSchemeActionListener actionListener) {

        // Request strings that NXStringUtil.isNull rejects end the call before any parsing.
        if (web == null || NXStringUtil.isNull(urlRequesetString)) {
            return;
        }

        NXPWebURLRequest urlRequest = null;
        if (NXStringUtil.isNotNull(urlRequesetString)) {
            try {
                urlRequest = NXJsonUtil.fromObject(urlRequesetString, NXPWebURLRequest.class);
            }catch (Exception e) {
                ToyLog.d("Failed parsing requestString : " + urlRequesetString);
                e.printStackTrace();
            }
        }

        if (urlRequest == null) {
            return;
        }

        Map<String, NXPSchemeAction> actionMap = urlRequest.getSchemeActions();
        if (actionMap != null && actionListener != null) {
            Set<String> keys = actionMap.keySet();
            for (String key : keys) {
                NXPSchemeAction action = new NXPSchemeAction(key, actionListener);
                // This is the same binding as in showWithRequest; with a null listener, the parsed
                // actions stay untouched.
                actionMap.put(key, action);
            }
        }

        web.load(urlRequest);
    }

    public static void close(NXPWeb web) {
        if (web != null) {
            web.close();
        }
    }

    public static void setWebSettings(NXPWeb web, String webSettingsString) {
        if (web == null || NXStringUtil.isNull(webSettingsString)) {
            return;
        }
        NXPWebSettings webSettings = null;
        try {
            webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);
        }catch (Exception e) {
            ToyLog.d("Failed parsing webSettingsString : " + webSettingsString);
            e.printStackTrace();
        }

        if (webSettings != null) {
            web.setWebSettings(webSettings);
        }
    }

    /**
     * Returns null in three cases: no web, no settings on it, or a serialization failure. Callers
     * cannot tell these cases apart.
     */
    public static String getWebSettings(NXPWeb web) {

        if (web == null) {
            return null;
        }

        NXPWebSettings webSettings = web.getWebSettings();

        if (webSettings != null) {
            String webSettinsgString = null;
            try {
                webSettinsgString = NXJsonUtil.toJsonString(webSettings);
            } catch (Exception e) {
                ToyLog.d("Failed to convert webSettings to json string : " + webSettings);
                e.printStackTrace();
            }

            return webSettinsgString;
        }
        
        return null;
    }

    /**
     * A missing web reports that there is nothing to go back to.
     */
    public static boolean canGoBack(NXPWeb web) {
        if (web == null) {
            return false;
        }

        return web.canGoBack();
    }

    public static void goBack(NXPWeb web) {

        if (web != null) {
            web.goBack();
        }

    }
}
