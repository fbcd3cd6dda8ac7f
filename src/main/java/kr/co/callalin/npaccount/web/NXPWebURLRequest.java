package kr.co.callalin.npaccount.web;

import android.support.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;

/**
 * 웹 URL을 로딩할 때 사용할 정보를 정의한 클래스.
 * 로딩할 웹 URL, 웹 URL 요청에 사용될 헤더, 스킴액션 처리, 웹링크 URL 등의 정보를 포함한다.
 */
public class NXPWebURLRequest {
    /**
     * Lists and maps start as null and are made only on first add, so the getters return null when
     * nothing was added.
     */
    private String url;
    private Map<String, String> requestHeader;
    private Map<String, NXPSchemeAction> schemeActions;
    private List<String> webLinkURLs;
    private List<String> inAppWebLinkURLs;

    /**
     * 로딩할 웹 URL 정보를 생성한다.
     * @param url 로딩할 웹 URL
     */
    public NXPWebURLRequest(@NonNull String url) {
        this.url = url;
    }

    /**
     * 로딩할 웹 URL을 반환한다.
     * @return 웹 URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * 웹 URL 로딩을 위한 URL을 설정한다.
     * @param url 로딩할 웹 URL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 요청 헤더 정보를 반환한다.
     * @return 요청 헤더 정보
     */
    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    /**
     * 웹 URL을 로딩할 때 사용할 요청 헤더 정보를 설정한다.
     * @param requestHeader 요청 헤더 정보
     */
    public void setRequestHeader(Map<String, String> requestHeader) {
        this.requestHeader = requestHeader;
    }

    /**
     * 특정 스킴액션 처리 리스너를 설정한다.
     * 이전에 등록된 같은 스킴액션 정보가 존재하는 경우 이전 리스너를 대체한다.
     * @param scheme 스킴액션 이름
     * @param listener 스킴액션 처리를 담당할 리스너
     */
    public void setSchemeAction(@NonNull String scheme, @NonNull NXPWebSchemeActionListener listener) {
        // An empty or null scheme is ignored without notice, despite the NonNull annotation.
        if(NXStringUtil.isNull(scheme)) {
            return;
        }

        if(schemeActions == null) {
            schemeActions = new HashMap<>();
        }
        // A later call for the same scheme replaces the earlier action, as the map key is the
        // scheme name.
        schemeActions.put(scheme, new NXPSchemeAction(scheme, listener));
    }

    /**
     * 설정된 스킴액션 리스너를 등록된 스킴액션별로 반환한다.
     * @return 스킴액션 맵
     */
    public Map<String, NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }

    /**
     * 웹링크 URL을 추가한다.
     * @param url 추가할 웹링크 URL
     */
    public void addWebLinkURL(@NonNull String url) {
        // Empty or null URLs are skipped; duplicates are kept, as the list does not check for
        // them.
        if (NXStringUtil.isNull(url)) {
            return;
        }

        if(webLinkURLs == null) {
            webLinkURLs = new ArrayList<>();
        }
        webLinkURLs.add(url);
    }

    /**
     * 인앱웹 링크 URL을 추가한다.
     * @param inAppWebLinkURL 추가할 인앱웹 링크 URL
     */
    public void addInAppWebLinkURL(@NonNull String inAppWebLinkURL) {
        if (NXStringUtil.isNull(inAppWebLinkURL)) {
            return;
        }

        if(inAppWebLinkURLs == null) {
            inAppWebLinkURLs = new ArrayList<>();
        }
        inAppWebLinkURLs.add(inAppWebLinkURL);
    }

    /**
     * 등록된 웹링크 URL 리스트를 반환한다.
     * @return 웹링크 URL 리스트
     */
    public List<String> getWebLinkURLs() {
        return webLinkURLs;
    }

    /**
     * 등록된 인앱웹 링크 URL 리스트를 반환한다.
     * @return 인앱웹 링크 URL 리스트
     */
    public List<String> getInAppWebLinkURLs() {
        return inAppWebLinkURLs;
    }

    /**
     * URLRequest를 JSON 형태의 문자열로 반환한다.
     * @return 객체정보를 JSON형태로 변환한 문자열
     */
    @Override
    public String toString() {
        // Serializes the whole object to JSON, so every field is included in log output that uses
        // toString.
        return NXJsonUtil.toJsonString(this);
    }
}
