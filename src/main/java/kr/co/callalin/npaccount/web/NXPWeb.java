package kr.co.callalin.npaccount.web;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;
import kr.co.callalin.toy.android.ui.web.INXPWeb;
import kr.co.callalin.toy.android.ui.web.NXPWebFragment;
import kr.co.callalin.toy.android.ui.web.NXPWebViewListener;

/**
 * 인앱웹을 관리하는 클래스.
 * 인앱웹 화면 리스너를 설정하고 웹뷰를 관리한다.
 */
public class NXPWeb {
    /**
     * Static, so every NXPWeb made by create stays reachable by ID until its close callback
     * removes it.
     */
    private static NXPWebCache webCache = new NXPWebCache();

    private int webId;
    private INXPWeb web;
    private NXPWebListener onStartedLoadingListener;
    private NXPWebListener onFinishedLoadingListener;
    private NXPWebListener onReceivedErrorListener;
    private NPCloseListener closeListener;

    /**
     * NXPWeb 객체를 생성하고 웹 설정을 한다.
     * 생성된 객체는 웹 캐시에 저장된다.
     * @param webSettings 웹 설정
     * @return NXPWeb 객체
     */
    public static NXPWeb create(@Nullable NXPWebSettings webSettings) {
        ToyLog.d("create webSettings : " + webSettings);
        NXPWeb web = new NXPWeb(webSettings);
        webCache.addToCache(web);
        return web;
    }

    /**
     * ID로 웹을 검색한다.
     * @param webId 웹 ID
     * @return 검색된 NXPWeb 객체
     */
    public static NXPWeb findWebById(int webId) {
        return webCache.get(webId);
    }

    /**
     * Private so that every instance goes through create and gets an ID and a cache entry.
     */
    private NXPWeb(NXPWebSettings webSettings) {
        INXPWeb web = NXPWebFragment.newInstance(webSettings);
        // Page events are routed through the dispatch methods, which read the listener fields when
        // the event fires, so listeners set later still apply.
        web.setWebViewListener(new NXPWebViewListener() {
            @Override
            public void onStartedLoading(String url) {
                ToyLog.d("onStartedLoading : " + url);
                dispatchStartedLoadingCallback(url);
            }

            @Override
            public void onFinishedLoading(String url) {
                ToyLog.d("onFinishedLoading : " + url);
                dispatchFinishedLoadingCallback(url);
            }

            @Override
            public void onReceivedError(NXPToyWebResult result) {
                ToyLog.d("onReceivedError : " + result);
                dispatchReceivedErrorCallback(result);
            }
        });

        web.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult result) {
                ToyLog.d("onClose : " + result);
                if(closeListener != null) {
                    // The request tag is set only when a listener exists, just before it is
                    // called.
                    result.requestTag = NXToyRequestTag.InAppWebView.getValue();
                    closeListener.onClose(result);
                }
                // The cache entry is removed on every close, even with no listener set, so
                // findWebById returns null afterwards.
                webCache.removeFromCache(webId);
            }
        });
        // Set last, so web is not null once construction ends; the null checks in other methods
        // only guard against that changing.
        this.web = web;
    }

    /**
     * 로딩 시작 리스너를 설정한다.
     * @param listener 로딩 시작 리스너
     */
    public void setOnStartedLoadingListener(NXPWebListener listener) {
        this.onStartedLoadingListener = listener;
    }

    /**
     * 로딩 완료 리스너를 설정한다.
     * @param listener 로딩 완료 리스너
     */
    public void setOnFinishedLoadingListener(NXPWebListener listener) {
        this.onFinishedLoadingListener = listener;
    }

    /**
     * 인앱웹 에러 리스너를 설정한다.
     * @param listener 인앱웹 에러 리스너
     */
    public void setOnReceivedErrorListener(NXPWebListener listener) {
        this.onReceivedErrorListener = listener;
    }

    /**
     * 인앱웹 닫기 리스너를 설정한다.
     * @param listener 인앱웹 닫기 리스너
     */
    public void setCloseListener(NPCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * url을 로딩하고 로딩한 화면을 보여준다.
     * @param activity 화면을 표시할 activity
     * @param url 로딩할 url
     */
    public void show(@NonNull Activity activity, String url) {
        if (web == null) {
            ToyLog.d("Cannot show web. Web is null");
            return;
        }
        ToyLog.d("show web, url : " + url);
        web.show(activity, url);
    }

    /**
     * 설정된 웹 URL 요청정보로 로딩하고 로딩한 화면을 표시한다.
     * @param activity 화면을 표시할 activity
     * @param webURLRequest 웹 URL을 로딩할 때 사용할 정보
     */
    public void show(@NonNull Activity activity, NXPWebURLRequest webURLRequest) {
        if (web == null) {
            ToyLog.d("Cannot show web. Web is null");
            return;
        }
        ToyLog.d("show web, request : " + webURLRequest);
        web.show(activity, webURLRequest);
    }

    /**
     * url을 로딩한다.
     * @param url 로드할 url
     */
    public void load(String url) {
        // An empty or null url is dropped with only a log entry, and the listener is not told.
        if (NXStringUtil.isNull(url)) {
            ToyLog.d("url is null or empty.");
            return;
        }

        if (web == null) {
            ToyLog.d("Web is null. Cannot load " + url);
            return;
        }

        ToyLog.d("NXPWeb load url. url : " + url);
        web.load(url);
    }

    /**
     * 설정된 웹 URL 요청정보로 url을 로딩한다.
     * @param webURLRequest 로드할 때 사용할 정보
     */
    public void load(NXPWebURLRequest webURLRequest) {
        if (webURLRequest == null) {
            ToyLog.d("request is null.");
            return;
        }

        if (web == null) {
            ToyLog.d("Web is null. Cannot load request : " + webURLRequest);
            return;
        }

        ToyLog.d("Load request : " + webURLRequest);
        web.load(webURLRequest);
    }

    /**
     * 화면을 닫는다.
     */
    public void close() {
        // Closing only asks the fragment to close; the cache entry is removed later, when its
        // close callback fires.
        if(web != null)
            web.close();
    }

    /**
     * 웹 설정을 변경한다.
     * @param webSettings 설정값
     */
    public void setWebSettings(NXPWebSettings webSettings) {
        if (webSettings == null) {
            ToyLog.d("Failed setWebSettings. webSettings is null");
            return;
        }

        if (web == null) {
            ToyLog.d("Cannot set webSettings. Web is null");
            return;
        }

        web.setWebSettings(webSettings);
    }

    /**
     * 웹 설정을 반환한다.
     * @return 웹 설정
     */
    public NXPWebSettings getWebSettings() {
        if (web == null) {
            ToyLog.d("Cannot get webSettings. Web is null");
            // Returns null instead of throwing, so callers must handle a missing settings object.
            return null;
        }

        return web.getWebSettings();
    }

    /**
     * 웹뷰에서 이전 화면으로 돌아갈 수 있는지 여부를 확인한다.
     * @return 이전 화면으로 돌아갈 수 있는 경우 true, 그렇지 않은 경우 false
     */
    public boolean canGoBack() {
        if (web == null) {
            ToyLog.d("Failed to check canGoBack. Web is null");
            return false;
        }

        boolean canGoBack = web.canGoBack();
        ToyLog.d("canGoBack : " + (canGoBack ? "true" : "false"));
        return canGoBack;
    }

    /**
     * 웹뷰에서 이전 화면으로 돌아간다.
     */
    public void goBack() {
        if (web == null) {
            ToyLog.d("Cannot go back. Web is null");
            return;
        }

        ToyLog.d("goBack");
        web.goBack();
    }

    /**
     * Each event gets a new result with the in-app web tag, so the listener can tell it apart from
     * other request results.
     */
    private void dispatchStartedLoadingCallback(String url) {
        if (onStartedLoadingListener == null)
            return;

        NXPToyWebResult result = new NXPToyWebResult();
        result.result.url = url;
        result.requestTag = NXToyRequestTag.InAppWebView.getValue();
        onStartedLoadingListener.onResult(result);
    }

    private void dispatchFinishedLoadingCallback(String url) {
        if (onFinishedLoadingListener == null)
            return;

        NXPToyWebResult result = new NXPToyWebResult();
        result.result.url = url;
        result.requestTag = NXToyRequestTag.InAppWebView.getValue();
        onFinishedLoadingListener.onResult(result);
    }

    private void dispatchReceivedErrorCallback(NXPToyWebResult result) {
        if (onReceivedErrorListener == null)
            return;

        // The error result from the fragment is passed on as is, with only its request tag
        // overwritten.
        result.requestTag = NXToyRequestTag.InAppWebView.getValue();
        onReceivedErrorListener.onResult(result);
    }

    /**
     * IDs start at 1 and grow by one for each create, so an ID is never reused while the process
     * lives.
     */
    private static class NXPWebCache {
        private int lastWebId = 0;
        private SparseArray<NXPWeb> cachedWebs = new SparseArray<>();

        private void addToCache(NXPWeb web) {
            // The ID is assigned before the put, since it is also the key.
            web.webId = ++lastWebId;
            cachedWebs.put(web.webId, web);
        }

        private void removeFromCache(int webId) {
            cachedWebs.remove(webId);
        }

        private NXPWeb get(int webId) {
            return cachedWebs.get(webId);
        }
    }
}
