package kr.co.callalin.mdev.android.web;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings for one web view. Flags start false, and every other field stays null until set.
 */
public class NXPWebInfo {
	
	private String url;
	private boolean fullScreen = false;
	private String title;
	private String postData;
	private boolean eventWeb = false;
	private Map<String, String> headers;
	private List<NXPSchemeAction> schemeActions;
	private String completionUrl;


	public NXPWebInfo() {	
	}
	
	public NXPWebInfo(String url) {
		this();
		this.url = url;
	}
	
	/**
	 * Set url for initial loading.
	 *
	 * @param url An url for initial loading.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Get url for initial loading.
	 *
	 * @return An url which is set for loading initially.
	 */
	public String getUrl() {
		return url;
	}
    
    /**
     * Sets whether the web interface supports fullscreen.
     * 전체화면 표시 여부를 설정합니다. 
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
    
    /**
     * Gets whether the web interface supports fullscreen.
     *
     * @return {@code true} if the web interface supports fullscreen.
     */
    public boolean isFullScreen() {
        return this.fullScreen;
    }
	
    /**
     * Sets initial title.
     * 초기 타이틀을 설정합니다.
     *
     * @param title a title string.
     */
	public void setTitle(@Nullable String title) {
		this.title = title;
	}
	
	/**
	 * Get title string.
	 *
	 * @return a title string which is set before.
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * <p>Sets post data.</p>
	 *
	 * @param postData post data string. format : EventID=1234&NickName=sampleuser&DeviceID=DeviceId&IpHash=12123123
	 */
	public void setPostData(@Nullable String postData) {
		this.postData = postData;
	}
	
	/**
	 * Gets post data.
	 *
	 * @return post data string which is set before.
	 */
	public String getPostData() {
		return this.postData;
	}

	public void setEventWeb(boolean isEventWeb) {
		this.eventWeb = isEventWeb;
	}
	
	public boolean isEventWeb() {
		return this.eventWeb;
	}

	/**
	 * Keeps the caller's map itself, not a copy. A later setHeader writes into that same map.
	 */
	public void setHeaders(@NonNull Map<String, String> headers) {
		this.headers = headers;
	}
	
	/**
	 * Creates an insertion-ordered map on first use. Setting an existing key replaces its value.
	 */
	public void setHeader(@NonNull String key, String value) {
		if(this.headers == null) {
			this.headers = new LinkedHashMap<String, String>();
		}
		
		this.headers.put(key, value);
	}
	
	/**
	 * Null when no header was ever set.
	 */
	public Map<String, String> getHeaders() {
		return this.headers;
	}

	/**
	 * This is to add custom scheme and listener
	 *
	 * @param scheme the string for scheme and host starts with "whatever://whatever"
	 * @param listener a listener to be called when the address starts with scheme.
	 */
	public void addSchemeAction(@NonNull String scheme, @Nullable NXPWebSchemeActionListener listener) {
		// Created on first use. Entries keep insertion order, and a repeated scheme is added
		// again.
		if(this.schemeActions == null) {
			this.schemeActions = new ArrayList<NXPSchemeAction>();
		}
		
		this.schemeActions.add(new NXPSchemeAction(scheme, listener));
	}

	/**
	 * The address at which the page's flow is done and its web view may close.
	 */
	public void setCompletionUrl(@Nullable String completionUrl) {
		this.completionUrl = completionUrl;
	}

	public String getCompletionUrl() {
		return completionUrl;
	}

	/**
	 * Null when no scheme action was added.
	 */
	public List<NXPSchemeAction> getSchemeActions() {
		return this.schemeActions;
	}
	

	@Override
	public String toString() {
		// The output includes postData and headers verbatim.
		return "url:" + url + " fullScreen:" + fullScreen + " title:" + title + " eventWeb:" + eventWeb + " postData:" + postData + " headers:" + headers + " schemeActions:" + schemeActions;
	}
}
