/*
 * Shows a dialog of share buttons and sends the title, content and url given to newInstance to the
 * chosen app or service. newInstance stores the three strings in the fragment arguments, and
 * createView reads them back into fields, builds a sorted list of share types and binds it to the
 * view through an adapter whose buttons all use one click listener. That listener reads the type
 * number from the button tag and routes to SMS, Email or share. Each of those reports the chosen
 * type to the result listener, if one is set, and then dismisses the dialog, so setResultListener
 * must be called before a button is pressed for a result to arrive.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyShareType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPShareView;
import kr.co.callalin.toy.listener.NPListener;

public class NPShareDialog extends NPDialogBase {
    public static final String TAG = "NPShareDialog";

    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_URL = "url";

    private NXPShareView shareView;
    private NPListener resultListener;
    private NXPShareTypeListAdapter shareListAdapter;
    private List<NXToyShareType> shareTypeButtonList;
    private String title;
    private String content;
    private String url;

    /**
     * Puts the arguments in a Bundle so they stay with the fragment and createView can read them
     * back; the theme from getToyDefaultTheme goes under the "android:theme" key.
     */
    public static NPShareDialog newInstance(Activity activity, String title, String content, String url) {
        NPShareDialog v = new NPShareDialog();
        Bundle params = new Bundle();
        params.putInt("android:theme", getToyDefaultTheme(activity));
        params.putString(KEY_TITLE, title);
        params.putString(KEY_CONTENT, content);
        params.putString(KEY_URL, url);
        v.setArguments(params);
        return v;
    }

    @Override
    public View createView() {
        NXPShareView shareView = (NXPShareView)View.inflate(applicationContext, R.layout.nxp_share_view, null);

        // Title and content are read from the arguments on every call, so a rebuild after a
        // configuration change shows the same strings.
        title = getArguments().getString(KEY_TITLE);
        content = getArguments().getString(KEY_CONTENT);

        // A new list is built on each call, so rebuilding the view does not add duplicate buttons.
        shareTypeButtonList = new ArrayList<NXToyShareType>();
        shareTypeButtonList.add(NXToyShareType.LINE);
        shareTypeButtonList.add(NXToyShareType.BAND);
        shareTypeButtonList.add(NXToyShareType.SMS);
        shareTypeButtonList.add(NXToyShareType.EMAIL);
        shareTypeButtonList.add(NXToyShareType.FACEBOOK);
        shareTypeButtonList.add(NXToyShareType.TWITTER);

        // Orders the buttons by ascending getType() value, not by the order they were added; for
        // example, types 5 and 2 give 5 - 2 = 3, a positive result, so the type with value 2 is
        // placed first.
        Collections.sort(shareTypeButtonList, new Comparator<NXToyShareType>() {
            @Override
            public int compare(NXToyShareType lhs, NXToyShareType rhs) {
                return lhs.getType() - rhs.getType();
            }
        });

        NXToyLocaleManager nxToyLocaleManager = NXToyLocaleManager.getInstance(applicationContext);

        url = getArguments().getString(KEY_URL);

        // The heading is the service title from the common preferences, and the description comes
        // from the locale manager, not from the title argument.
        shareView.setTitle(NXToyCommonPreferenceController.getInstance().getServiceTitle());
        shareView.setDescriptionText(nxToyLocaleManager.getString(R.string.npshare_text));

        // The adapter inflates nxp_share_button for each row, and getView casts the result to
        // Button, so that layout's root must be a Button.
        shareListAdapter = new NXPShareTypeListAdapter(getActivity(), R.layout.nxp_share_button, shareTypeButtonList);
        shareView.setListAdapter(shareListAdapter);
        shareView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                NPShareDialog.this.dismiss();
            }
        });

        return shareView;
    }

    /**
     * Builds and sets a new content view when the configuration changes, so the layout is inflated
     * again for the new configuration; if there is no dialog yet, nothing is rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Dialog dialog = getDialog();
        if (dialog != null) {
            shareView = (NXPShareView)createView();
            dialog.setContentView(shareView);
        }
    }

    /**
     * Every share button uses this one listener, and the adapter sets each button's tag to its
     * share type number, which is read back here.
     */
    private NXClickListener shareSnsClickListener = new NXClickListener() {

        @Override
        protected void onSwallowClick(View v) {
            String shareAppPackage = "";
            // The tag is the Integer set in getView, so toString followed by parseInt gives back
            // the same number.
            int shareAppNo = Integer.parseInt(v.getTag().toString());

            // SMS and email leave before share is reached because they use their own send intents
            // and need no app package.
            if (shareAppNo == NXToyShareType.SMS.getType()) {
                SMS(shareAppNo);
                return;
            }
            else if (shareAppNo == NXToyShareType.EMAIL.getType()) {
                Email(shareAppNo);
                return;
            }

            // A type that matches none of these branches leaves the package empty, and share is
            // still called with it.
            if (shareAppNo == NXToyShareType.BAND.getType()) {
                shareAppPackage = NXToyShareType.BAND.getPackageName();
            }
            else if (shareAppNo == NXToyShareType.LINE.getType()) {
                shareAppPackage = NXToyShareType.LINE.getPackageName();
            }
            else if (shareAppNo == NXToyShareType.TWITTER.getType()) {
                shareAppPackage = NXToyShareType.TWITTER.getPackageName();
            }
            else if (shareAppNo == NXToyShareType.FACEBOOK.getType()) {
                shareAppPackage = NXToyShareType.FACEBOOK.getPackageName();
            }

            share(shareAppNo, shareAppPackage);
        }
    };

    public void setResultListener(NPListener l) {
        resultListener = l;
    }

    /**
     * Sends the text through ACTION_SEND limited to the one package; when no activity can take it,
     * opens the market details page for that package instead.
     */
    private void share(int shareAppNo, String shareAppPackage) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        // The text has the form "[title]\ncontent\nurl"; title "A", content "B" and url "C" give
        // the three lines "[A]", "B" and "C". String concatenation turns a null field into the
        // text "null".
        i.putExtra(android.content.Intent.EXTRA_TEXT, "[" + title + "]\n" + content + "\n" + url);
        i.setPackage(shareAppPackage);
        if (NXActivityUtil.isIntentAvailable(getActivity(), i)) {
            // Facebook is passed to NPFacebook with the dialog's saved state instead of being
            // started by the intent, but only after the intent check finds the Facebook package.
            if (shareAppPackage.equals(NXToyShareType.FACEBOOK.getPackageName())) {
                NPFacebook npFacebook = new NPFacebook(getActivity());
                npFacebook.share(getActivity(), getDialog().onSaveInstanceState(), title, content, url);
            }
            else {
                startActivity(i);
            }
        } else {
            Uri uri = Uri.parse("market://details?id=" + shareAppPackage);
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_SINGLE_TOP reuses the market activity if it is already on top instead
            // of stacking a second copy.
            goMarket.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(goMarket);
        }

        // The result has code 0 and the chosen type on every path, including the market fallback,
        // so the listener learns which button was pressed, not whether the share went through.
        if (resultListener != null) {
            NXToyShareResult result = new NXToyShareResult(0, "", "");
            result.result.shareAppNo = shareAppNo;
            resultListener.onResult(result);
        }
        this.dismiss();
    }

    private void SMS(int shareAppNo) {
        // The "smsto:" scheme with no number leaves the recipient for the user to pick;
        // nothing is started if no SMS app exists.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // SMS apps read "sms_body" as the prefilled message; the text has the same format as in
        // share.
        i.putExtra("sms_body", "[" + title + "]\n" + content + "\n" + url);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            ToyLog.d(e.getMessage());
        }

        // Reports the type and dismisses even when no SMS app was found and only a debug log was
        // written.
        if (resultListener != null) {
            NXToyShareResult result = new NXToyShareResult(0, "", "");
            result.result.shareAppNo = shareAppNo;
            resultListener.onResult(result);
        }
        this.dismiss();
    }

    /**
     * Opens a mail composer through "mailto:" with no address and puts the shared text in
     * EXTRA_TEXT. If no mail app exists, only a debug log is written, and the type is still
     * reported and the dialog dismissed.
     */
    private void Email(int shareAppNo) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        i.putExtra(android.content.Intent.EXTRA_TEXT, "[" + title + "]\n" + content + "\n" + url);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            ToyLog.d(e.getMessage());
        }

        if (resultListener != null) {
            NXToyShareResult result = new NXToyShareResult(0, "", "");
            result.result.shareAppNo = shareAppNo;
            resultListener.onResult(result);
        }
        this.dismiss();
    }

    /**
     * Draws one Button for each share type, taking its background, tag, label and click listener
     * from its NXToyShareType.
     */
    private class NXPShareTypeListAdapter extends ArrayAdapter<NXToyShareType> {
        private int layoutResId;

        public NXPShareTypeListAdapter(Context context, int layoutResId, List<NXToyShareType> objects) {
            super(context, layoutResId, objects);
            this.layoutResId = layoutResId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NXToyShareType shareType = getItem(position);
            // A recycled row view is reused; otherwise the row is inflated with the parent for
            // layout params, but attachToRoot is false because the list adds the view itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            }

            Button button = (Button)convertView;
            if (button != null && shareType != null) {
                int resId = getShareResIdFromType(shareType);
                button.setBackgroundResource(resId);
                // The tag holds getType() as an Integer, which shareSnsClickListener parses back.
                button.setTag(shareType.getType());
                button.setOnClickListener(shareSnsClickListener);
                // The label is the enum constant's toString value.
                button.setText(shareType.toString());
            }
            return convertView;
        }

        /**
         * Maps each type to its button drawable. The default of 0 makes setBackgroundResource
         * clear the background.
         */
        private int getShareResIdFromType(NXToyShareType type) {
            switch (type) {
                case FACEBOOK:
                    return R.drawable.btn_share_fb_selector;
                case TWITTER:
                    return R.drawable.btn_share_tw_selector;
                case LINE:
                    return R.drawable.btn_share_line_selector;
                case BAND:
                    return R.drawable.btn_share_band_selector;
                case SMS:
                    return R.drawable.btn_share_sms_selector;
                case EMAIL:
                    return R.drawable.btn_share_email_selector;
                default:
                    return 0;
            }
        }
    }
}
