package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

public class NXPBannerView extends NXPRelativeLayout implements NXPWebViewClientInterface {

    /**
     * 버튼을 눌렀을 때
     */
    public static final int CLICK_BUTTON = 0;
    /**
     * 이미지를 눌렀을 때
     */
    public static final int CLICK_IMAGE = 1;

    /**
     * Child views looked up in initView; each one stays null if the layout has no view with that
     * id, so every method below checks for null first and does nothing when the view is missing.
     */
    private RelativeLayout webviewContainer;
    private ProgressBar progressBar;
    private CheckBox dontShowTodayCheckBox;
    private TextView dontshowTodayText;
    private TextView workOnButtonTextView;
    private View workOnButtonLayout;

    /**
     * The WebView currently attached to webviewContainer; it is null before addBannerWebView and
     * after removeBannerWebView, and loadUrl needs it set.
     */
    private WebView bannerWebView;

    private static final String MIME_TYPE = "text/html";
    private static final String ENCODING_TYPE = "UTF8";
    private static final String formattedHtml = "<html>" +
            "<head>" +
            "<meta name=\"viewport\" content=\"initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0\">" +
            "</head>" +
            "<body style='margin:0;padding:0; background-color:#454545;'>" +
            "<script>function c(){document.location.href='npbanner://clickimg';}</script>" +
            "<style type='text/css'>img { width: 100%% ; height: auto; }</style>" +
            "<img onclick='c()' src=\"%s\"/>" +
            "</body></html>";

    public NXPBannerView(Context context) {
        super(context);
    }

    public NXPBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View.OnClickListener closeButtonClickListener;
    private NXPBannerClickListener bannerClickListener;
    private NXPBannerCheckBoxChangeListener checkBoxChangeListener;

    /**
     * 이 뷰에 대한 모든 클릭 리스너는 이 것만 사용해야합니다.
     * 모든 클릭에 대해 이곳을 거칩니다.
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            // Dispatches by id: the close button goes to the plain View listener, the action
            // button reports CLICK_BUTTON with the current bannerKey, and the checkbox row flips
            // the checkbox; taps on any other id are ignored.
            int viewId = view.getId();
            if(viewId == R.id.closeBtn) {
                if(closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            } else if(viewId == R.id.bannerWorkOnButtonLayout){
                if(bannerClickListener != null) {
                    bannerClickListener.onClick(bannerKey, CLICK_BUTTON);
                }
            } else if(viewId == R.id.dontShowTodayLayout) {
                toggleCheckBox();
            }
        }
    };

    /**
     * Flips the checkbox and then reports the new state, so tapping a checked box reports false;
     * unlike setChecked, this path notifies checkBoxChangeListener.
     */
    private void toggleCheckBox(){
        if(dontShowTodayCheckBox != null) {
            boolean isCheck = !dontShowTodayCheckBox.isChecked();
            dontShowTodayCheckBox.setChecked(isCheck);
            if(checkBoxChangeListener != null) {
                checkBoxChangeListener.onChangeCheckBox(isCheck);
            }
        }
    }
    /**
     * Sets the state without calling checkBoxChangeListener, so changes made from code are not
     * reported back to the listener.
     */
    public void setChecked(boolean isCheck) {
        if(dontShowTodayCheckBox != null) {
            dontShowTodayCheckBox.setChecked(isCheck);
        }
    }

    /**
     * Returns the ids of five child views, leaving out the web view container and the close
     * button; Arrays.asList gives a fixed-size list, so entries cannot be added or removed.
     */
    public List<Integer> getBackupResouceIdList() {
        Integer[] resourceArray = new Integer[]{
                R.id.bannerProgressBar,
                R.id.dontShowTodayCheckBox,
                R.id.dontShowTodayText,
                R.id.bannerWorkOnButtonTextView,
                R.id.bannerWorkOnButtonLayout,
        };
        return Arrays.asList(resourceArray);
    }

    @Override
    protected void initView() {
        webviewContainer = (RelativeLayout)findViewById(R.id.bannerWebviewContainer);
        progressBar = (ProgressBar)findViewById(R.id.bannerProgressBar);
        dontShowTodayCheckBox = (CheckBox)findViewById(R.id.dontShowTodayCheckBox);
        dontshowTodayText = (TextView)findViewById(R.id.dontShowTodayText);
        workOnButtonTextView = (TextView)findViewById(R.id.bannerWorkOnButtonTextView);
        workOnButtonLayout = findViewById(R.id.bannerWorkOnButtonLayout);
        if(workOnButtonLayout != null) {
            workOnButtonLayout.setOnClickListener(onSwallowClickListener);
        }
        View closeBtn = findViewById(R.id.closeBtn);
        if(closeBtn != null) {
            closeBtn.setOnClickListener(onSwallowClickListener);
        }
        View dontShowTodayLayout = findViewById(R.id.dontShowTodayLayout);
        if(dontShowTodayLayout != null) {
            dontShowTodayLayout.setOnClickListener(onSwallowClickListener);
        }
        // One NXClickListener instance serves all three views, so this single delay setting covers
        // all of them.
        onSwallowClickListener.setClickEventDelayTime(300L);
    }

    /**
     * A null argument is ignored, and the view is stored only when the container exists; without a
     * container, bannerWebView keeps its previous value.
     */
    public void addBannerWebView(WebView webView) {
        if(webView == null) {return;}
        if(webviewContainer != null) {
            bannerWebView = webView;
            webviewContainer.addView(bannerWebView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Detaches the current web view, hands it back to the caller and clears the field, so later
     * loadUrl calls log and return; returns null and changes nothing when there is no container.
     */
    @Nullable
    public WebView removeBannerWebView() {
        if(webviewContainer == null) {return null;}
        webviewContainer.removeView(bannerWebView);
        WebView rst = bannerWebView;
        bannerWebView = null;
        return rst;
    }

    /**
     * Sent with every CLICK_BUTTON and CLICK_IMAGE callback; it stays -1017 until setBannerKey or
     * loadUrl replaces it.
     */
    private int bannerKey = -1017;

    public void setBannerKey(int bannerKey) {
        this.bannerKey = bannerKey;
    }

    /**
     * Needs addBannerWebView first, otherwise it only logs. The key is stored before loading, so
     * taps on the new image report it.
     */
    public void loadUrl(String url, int bannerKey) {
        if(bannerWebView == null) {
            ToyLog.d("In loadBanner, bannerWebView is null");
            return;
        }
        this.bannerKey = bannerKey;
        bannerWebView.loadDataWithBaseURL(null, String.format(formattedHtml, url), MIME_TYPE, ENCODING_TYPE, null);
    }

    public void showProgrees() {
        if(progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }
    public void stopProgress() {
        if(progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void setTag(Object data) {
        super.setTag(data);
    }

    public void setOnCloseButtonClickListener(View.OnClickListener onClickListener) {
        closeButtonClickListener = onClickListener;
    }
    public void setOnBannerClickListener(NXPBannerClickListener onClickListener) {
        bannerClickListener = onClickListener;
    }

    public void setOnCheckBoxChangeListener(NXPBannerCheckBoxChangeListener onChangeListener) {
        checkBoxChangeListener = onChangeListener;
    }

    public interface NXPBannerClickListener {
        void onClick(int bannerKey, int clickType);
    }
    public interface NXPBannerCheckBoxChangeListener {
        void onChangeCheckBox(boolean check);
    }


    public void setWorkOnButtonText(CharSequence text) {
        if(workOnButtonTextView != null) {
            workOnButtonTextView.setText(text);
        }
    }

    /**
     * Returns empty text instead of null when the text view is missing.
     */
    public CharSequence getWorkOnButtonText() {
        if(workOnButtonTextView == null) {
            return "";
        }
        return workOnButtonTextView.getText();
    }
    /**
     * Applies a View visibility constant to the whole button layout, not only to its text.
     */
    public void setWorkOnButtonVisibility(int value){
        if(workOnButtonLayout == null) {
            return;
        }
        workOnButtonLayout.setVisibility(value);
    }

    public void setCheckBoxButtonText(CharSequence text) {
        if(dontshowTodayText != null) {
            dontshowTodayText.setText(text);
        }
    }
    /**
     * Reports false when the checkbox is missing, the same result as an unchecked box.
     */
    public boolean isCheckedDontShowToday() {
        if(dontShowTodayCheckBox == null) {
            ToyLog.d("dontShowTodyCheckBox is null.");
            return false;
        }
        return dontShowTodayCheckBox.isChecked();
    }

    /**
     * The progress bar is shown when the banner page starts loading and hidden again in
     * onPageFinished.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if(progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if(progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * Catches the navigation made by the page's c() function, matching by prefix. It reports
     * CLICK_IMAGE with the current bannerKey and returns true so the WebView does not try to load
     * the npbanner scheme; any other URL returns false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(url.startsWith("npbanner://clickimg")) {
            if(bannerClickListener != null) {
                bannerClickListener.onClick(bannerKey, CLICK_IMAGE);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ToyLog.e("onReceivedError, errorCode " + errorCode + " description " + description + " url " + failingUrl);
    }
}
