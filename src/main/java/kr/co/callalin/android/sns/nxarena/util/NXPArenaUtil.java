/*
 * Builds the styled text, alert dialogs, toasts, web dialogs and legal or sign-up page addresses
 * used by the arena screens, all as static helpers with no shared state. makeSpannable pairs with
 * NXClickableSpan: each entry names a piece of the text and the click handler for it. getPolicyURL
 * and getTermURL both extend the per-country base built by getLegalURL, which reads the stored
 * country from the common preference controller. getSignUpURL instead starts from the server
 * address configured for the Arena server type.
 */
package kr.co.callalin.android.sns.nxarena.util;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.android.sns.nxarena.ui.NXPArenaWebDialog;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPArenaUtil {

    /**
     * Three distinct int mode codes, 0 to 2.
     */
    public static final int VERIFY_MODE_C = 0;
    public static final int VERIFY_MODE_N = 1;
    public static final int VERIFY_MODE_S = 2;

    /**
     * Pairs a substring of the text passed to makeSpannable with the click handler to attach to
     * it.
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

    /**
     * For every entry, styles the first occurrence of its content in text with the click handler,
     * an underline and a black foreground over the same range. Each content must occur in text for
     * the range to be valid. For example, content "Terms" in "Read Terms" gives start 5 and end
     * 10. INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span, but not text inserted
     * at the end.
     */
    public static Spannable makeSpannable(String text, List<NXClickableSpan> clickableSpans) {
        Spannable spannable = new SpannableString(text);

        for (NXClickableSpan clickableSpan : clickableSpans) {
            String content = clickableSpan.getContent();
            int start = text.indexOf(content);
            int end = start + content.length();
            spannable.setSpan(clickableSpan.getClickableSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            String color = "#000000";
            // The parsed color is wrapped in a ForegroundColorSpan and set with the same range as
            // the other spans.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    public static void showErrorAlert(Activity activity, String message, int errorCode) {
        String _message = message;
        // Only a non-success code is shown, appended in parentheses; for example "Failed" with
        // code 5 becomes "Failed(5)".
        if (errorCode != NXToyErrorCode.SUCCESS.getCode())
            _message += "(" + errorCode + ")";

        new NXPAlertDialog.Builder(activity)
                .setMessage(_message)
                .setPositiveButton(NXLocalizedString
                        .getText(activity, NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_error_alret_confirm), new NXClickListener() {
                    @Override
                    public void onSwallowClick(View v) {
                    }
                })
                .create().show();
    }


    public static void showToastMessage(final Activity activity, final String text) {
        // Posts to the UI thread so callers on any thread can show the toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXToastUtil.show(activity, text, Toast.LENGTH_LONG);
            }
        });
    }

    public static void showWeb(Activity activity, String url) {
        // The dialog is shown through the activity's fragment manager under a fixed tag.
        NXPArenaWebDialog.newInstance(activity, url).show(activity.getFragmentManager(), "NXPArenaWebDialog");
    }


    /**
     * Maps the stored country code to a host prefix and a language segment for the legal pages.
     * Only TW and TH change the host prefix; the other listed countries change only the language,
     * and any unlisted country keeps the defaults. For example, "TW" gives prefix "tw" with
     * language "zh", "DE" gives "www" with "de", and "KR" gives "www" with "en".
     */
    private static String getLegalURL() {
        String country = NXToyCommonPreferenceController.getInstance().getCountry();
        String domain = "www";
        String locale = "en";
        if (country.equals("TW")) {
            domain = "tw";
            locale = "zh";
        } else if (country.equals("TH")) {
            domain = "th";
            locale = "th";
        } else if (country.equals("RU")) {
            locale = "ru";
        } else if (country.equals("DE")) {
            locale = "de";
        } else if (country.equals("ES")) {
            locale = "es";
        } else if (country.equals("FR")) {
            locale = "fr";
        } else if (country.equals("IT")) {
            locale = "it";
        } else if (country.equals("TR")) {
            locale = "tr";
        } else if (country.equals("PT")) {
            locale = "pt";
        } else if (country.equals("NL")) {
            locale = "nl";
        } else if (country.equals("PL")) {
            locale = "pl";
        } else {
            locale = "en";
        }

        String url = "https://%s.callalin.com/main/%s/legal";
        // The first %s receives the host prefix and the second the language segment.
        return String.format(url, domain, locale);
    }

    public static String getPolicyURL() {
        return getLegalURL() + "/privacy";
    }

    public static String getTermURL() {
        return getLegalURL() + "/tou";
    }

    public static String getSignUpURL() {
        // Joins the configured Arena server address and the sign-up path with a single slash
        // between them.
        return String.format("%s/%s",
                NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Arena).getUrl(),
                "account/global/signup?app_type=toy");
    }
}
