/*
 * Shows one localized sentence in which the terms-of-use and privacy-policy phrases are tappable,
 * underlined and black. show builds one ClickableSpan per phrase. On a tap, the span stores its
 * phrase in the tapped view's tag and forwards the view to the listener set through
 * setButtonClickListener. The listener tells the two links apart by comparing that tag with the
 * localized phrases. makeSpannable finds each phrase by searching the full sentence.
 */
package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXPTermsPrivacyPolicyView extends NXPRelativeLayout {

    private NXToyLocaleManager localeManager;
    private OnClickListener linkClickListener;
    private TextView termsAndPrivacyPolicyTextView;

    public NXPTermsPrivacyPolicyView(Context context) {
        super(context);
    }

    public NXPTermsPrivacyPolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsPrivacyPolicyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        localeManager = NXToyLocaleManager.getInstance(getContext());
        termsAndPrivacyPolicyTextView = (TextView) findViewById(R.id.tvTermsAndPrivacyPolicyLink);
    }

    public void show(){
        // isShown is true only when this view and every ancestor are visible and attached. When it
        // is true, the text and spans are not rebuilt.
        if (isShown()) {
            return;
        }

        List<NXClickableSpan> clickableSpanList = new ArrayList<>();
        final String termsOfUseLinkText = localeManager.getString(R.string.npres_auth_arena_terms_of_use_link);
        final String privacyPolicyLinkText = localeManager.getString(R.string.npres_auth_arena_privacy_policy_link);

        clickableSpanList.add(new NXClickableSpan(termsOfUseLinkText, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The view passed in is the TextView itself, so its tag is overwritten on every
                // tap with the phrase of the link that was hit.
                view.setTag(termsOfUseLinkText);
                linkClickListener.onClick(view);
            }
        }));

        clickableSpanList.add(new NXClickableSpan(privacyPolicyLinkText, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                view.setTag(privacyPolicyLinkText);
                linkClickListener.onClick(view);
            }
        }));

        termsAndPrivacyPolicyTextView.setClickable(true);
        // The transparent highlight hides the selection color a tap on a span would otherwise
        // leave behind.
        termsAndPrivacyPolicyTextView.setHighlightColor(Color.TRANSPARENT);

        final String text = localeManager.getString(R.string.npres_auth_arena_terms_privacy_policy_text);
        Spannable spannable = makeSpannable(text, clickableSpanList);

        termsAndPrivacyPolicyTextView.setText(spannable);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the spans receive no
        // clicks.
        termsAndPrivacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        setVisibility(View.VISIBLE);
    }

    /**
     * 텍스트 중 지정한 문구마다 클릭 Span, 밑줄, 글자색을 적용한다.
     *
     * @param text      - TextView에 표시할 string
     * @param clickList - 텍스트 별로 추가할 onClick함수 정보
     * @return spannable - onClick함수가 추가된 TextView에 적용할 클래스
     */
    public static Spannable makeSpannable(String text, List<NXClickableSpan> clickList) {
        Spannable spannable = new SpannableString(text);

        for (NXClickableSpan clickSpan : clickList) {
            String content = clickSpan.getContent();
            // indexOf finds only the first occurrence. Each phrase must appear in text, because a
            // missing phrase gives a start of -1, a range setSpan rejects. Example: in "Agree to
            // Terms" with content "Terms", start is 9 and end is 14.
            int start = text.indexOf(content);
            int end = start + content.length();
            // With INCLUSIVE_EXCLUSIVE, text inserted at the start would join the span, while text
            // inserted at the end would not.
            spannable.setSpan(clickSpan.getClickableSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Pairs a phrase to search for in the sentence with the click span to attach to it.
     */
    public static class NXClickableSpan {
        String content;
        ClickableSpan clickableSpan;

        public NXClickableSpan(@NonNull String content, @NonNull ClickableSpan clickableSpan) {
            this.content = content;
            this.clickableSpan = clickableSpan;
        }

        public String getContent() {
            return content;
        }

        public ClickableSpan getClickableSpan() {
            return clickableSpan;
        }
    }

    public void setButtonClickListener(OnClickListener linkTouchListener) {
        this.linkClickListener = linkTouchListener;
    }

}
