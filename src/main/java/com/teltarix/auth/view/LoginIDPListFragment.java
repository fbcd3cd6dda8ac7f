/*
 * Shows a dialog that lists identity providers for login or account connect, and reports the
 * user's choice or cancel through LoginIDPListListener. A caller builds it with newInstance, sets
 * the listener and shows it. onCreateDialog inflates the layout through getLayoutView, which fills
 * the list with one row per recognized provider code via setIdpItemView. onResume and
 * onConfigurationChanged rebuild that layout and resize the window with calculateViewSize, so the
 * content follows the current orientation. Item clicks, the close button and a Back key release
 * report to the listener; item and close clicks also dismiss the dialog.
 */
package com.teltarix.auth.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltarix.KGIdpProfile;
import com.teltarix.Logger;
import com.teltarix.R;
import com.teltarix.core.CoreManager;
import com.teltarix.util.DisplayUtil;
import com.teltarix.util.ResourceUtil;

import java.util.List;

/**
 * The provider list and request type are set only through newInstance and held in fields on this
 * instance, not in the arguments Bundle; getLayoutView reads them again on every rebuild.
 */
public class LoginIDPListFragment extends DialogFragment {

    private static final String TAG = "LoginPopupFragment";

    /**
     * Last orientation recorded by onConfigurationChanged; -1 means none is recorded yet, which
     * makes the next configuration change rebuild the layout.
     */
    private int preOrientation = -1;
    /**
     * Provider codes in display order, matched case-insensitively against KGIdpCode values; null
     * makes getLayoutView return null, and onCreateDialog then reports a cancel.
     */
    private List<String> idpCodes;
    private LoginUIManager.RequestType requestType;
    /**
     * Set this before the dialog is shown so that item and close clicks have a target to report
     * to.
     */
    private LoginIDPListListener callbackListener;

    /**
     * Replaced on each getLayoutView call so the landscape branch can adjust the top margin of the
     * newest title.
     */
    TextView titleView;

    /**
     * The caller's list is stored by reference, so changes the caller makes to it later appear on
     * the next rebuild.
     */
    public static LoginIDPListFragment newInstance(List<String> idpCodes, LoginUIManager.RequestType requestType) {
        LoginIDPListFragment loginPopupFragment = new LoginIDPListFragment();
        loginPopupFragment.idpCodes = idpCodes;
        loginPopupFragment.requestType = requestType;
        return loginPopupFragment;
    }

    public void setCallbackListener(LoginIDPListListener listener) {
        this.callbackListener = listener;
    }

    /**
     * Inflates a fresh layout on every call, so each rebuild creates new item views and click
     * listeners. The title is set before the null check on idpCodes. A null list returns null.
     * Otherwise the method picks the portrait list or one of two landscape containers, depending
     * on how many codes there are.
     */
    @SuppressWarnings("ConstantConditions")
    private View getLayoutView() {
        View content = getActivity().getLayoutInflater().inflate(R.layout.kakao_game_sdk_login, null);
        titleView = content.findViewById(R.id.kakao_game_login_title);

        // CONNECT uses a fixed string resource; any other request type, including null, gets the
        // login title from CoreManager by resource name.
        if (requestType == LoginUIManager.RequestType.CONNECT) {
            titleView.setText(R.string.kakao_game_sdk_connect_title);
        } else {
            titleView.setText(CoreManager.getResourceString("kakao_game_sdk_login_title"));
        }

        if (this.idpCodes == null) {
            return null;
        }

        // Portrait fills the list in the root layout directly. Landscape has separate single- and
        // multi-provider containers, and the chosen one is set VISIBLE here. For example, two
        // codes choose kakao_game_login_land_multi_item.
        if (DisplayUtil.isScreenPortrait(getActivity())) {
            // 프로바이더가 1개일 경우에만 bottom margin 적용
            if (this.idpCodes.size() == 1) {
                content.findViewById(R.id.kakao_game_login_bottom).setVisibility(View.VISIBLE);
            }
            setIdpItemView((ViewGroup) content.findViewById(R.id.kakao_game_login_idp_list), this.requestType);
        } else {
            View resourceView;
            if (idpCodes.size() == 1) {
                resourceView = content.findViewById(R.id.kakao_game_login_land_single_item);
            } else {
                resourceView = content.findViewById(R.id.kakao_game_login_land_multi_item);
            }
            resourceView.setVisibility(View.VISIBLE);

            ViewGroup idpListView = (ViewGroup)resourceView.findViewById(R.id.kakao_game_login_idp_list);
            setIdpItemView(idpListView, this.requestType);

            // This runs only in landscape and only at the exact pixel sizes that isOptimusView
            // checks; there the title gets a top margin of sdk_login_exit_side_margin.
            if (isOptimusView()) {
                RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();

                titleLayoutParams.topMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_login_exit_side_margin);

                titleView.setLayoutParams(titleLayoutParams);

                // With more than one provider at those sizes, kakao_game_login_img is set GONE and
                // the list gets new params: full width, wrapped height,
                // sdk_login_land_multi_side_margin on both sides, and horizontal centering. These
                // new params replace any layout rules the list had from XML.
                if (idpCodes.size() > 1) {
                    View guestLoginImgView = resourceView.findViewById(R.id.kakao_game_login_img);
                    guestLoginImgView.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams guestLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    guestLayoutParams.leftMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_login_land_multi_side_margin);
                    guestLayoutParams.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_login_land_multi_side_margin);

                    guestLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    idpListView.setLayoutParams(guestLayoutParams);
                }
            }
        }

        // A close tap reports a cancel first and then dismisses.
        View closeView = content.findViewById(R.id.kakao_game_login_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackListener.onUserCanceled();
                LoginIDPListFragment.this.dismiss();
            }
        });

        return content;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = getLayoutView();

        // A null provider list reports a cancel when a listener is set; without one, only an error
        // is logged.
        if (content == null) {
            if (this.callbackListener != null) {
                this.callbackListener.onUserCanceled();
            } else {
                Logger.e(TAG, "callbackListener is null.");
            }

            return null;
        }

        // Reset prevOrientation
        preOrientation = -1;

        // Below API 21 the builder gets a ContextThemeWrapper with Theme_AppCompat_Dialog. From
        // API 21 on it uses the activity itself, after DisplayUtil.checkSystemFontSize runs. Both
        // paths wrap the same content view.
        Dialog dialog = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ContextThemeWrapper contextThemeWrapper =
                    new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Dialog);

            dialog = new AlertDialog.Builder(contextThemeWrapper).setView(content).create();
        } else {
            DisplayUtil.checkSystemFontSize(getActivity());
            dialog = new AlertDialog.Builder(getActivity()).setView(content).create();
        }

        return dialog;
    }

    /**
     * True only when the default display reports exactly 1024x768 or 1280x960 as width by height.
     * A 768x1024 report does not match.
     */
    private boolean isOptimusView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return ((height == 768 && width == 1024) || (height == 960 && width == 1280));
    }

    /**
     * Inflates kakao_game_sdk_login_item for each code and sets the background and icon for that
     * provider. A code that matches none of the six branches is logged and skipped, so the list
     * can hold fewer rows than there are codes. Rows are added in idpCodes order.
     */
    private void setIdpItemView(ViewGroup listView, LoginUIManager.RequestType requestType) {
        Activity activity = getActivity();
        for (final String idpCode : idpCodes) {
            View itemView = null;

            if (KGIdpProfile.KGIdpCode.Kakao.getCode().equalsIgnoreCase(idpCode)) {
                itemView = ResourceUtil.getLayout(activity, R.layout.kakao_game_sdk_login_item);
                itemView.setBackgroundResource(R.drawable.login_bg_popup_talk);

                ImageView iconView = itemView.findViewById(R.id.kakao_game_login_idp_item_icon);
                iconView.setImageResource(R.drawable.login_ico_talk_black);
            } else if (KGIdpProfile.KGIdpCode.Facebook.getCode().equalsIgnoreCase(idpCode)) {
                itemView = ResourceUtil.getLayout(activity, R.layout.kakao_game_sdk_login_item);
                itemView.setBackgroundResource(R.drawable.login_bg_popup_fb);

                ImageView iconView = itemView.findViewById(R.id.kakao_game_login_idp_item_icon);
                iconView.setImageResource(R.drawable.login_ico_fb_white);
            }
            else if (KGIdpProfile.KGIdpCode.Google.getCode().equalsIgnoreCase(idpCode))
            {
                itemView = ResourceUtil.getLayout(activity, R.layout.kakao_game_sdk_login_item);
                itemView.setBackgroundResource(R.drawable.login_bg_popup_google);

                ImageView iconView = itemView.findViewById(R.id.kakao_game_login_idp_item_icon);
                iconView.setImageResource(R.drawable.login_ico_google);
            }
            else if (KGIdpProfile.KGIdpCode.SigninWithApple.getCode().equalsIgnoreCase(idpCode))
            {
                itemView = ResourceUtil.getLayout(activity, R.layout.kakao_game_sdk_login_item);
                itemView.setBackgroundResource(R.drawable.login_bg_popup_google);

                ImageView iconView = itemView.findViewById(R.id.kakao_game_login_idp_item_icon);
                iconView.setImageResource(R.drawable.login_ico_siwa);
            }
            else if (KGIdpProfile.KGIdpCode.Gamania.getCode().equalsIgnoreCase(idpCode))
            {
                itemView = ResourceUtil.getLayout(activity, R.layout.kakao_game_sdk_login_item);
                itemView.setBackgroundResource(R.drawable.login_bg_popup_guest);

                ImageView iconView = itemView.findViewById(R.id.kakao_game_login_idp_item_icon);
                iconView.setImageResource(R.drawable.login_ico_guest);
            }
            else if (KGIdpProfile.KGIdpCode.Guest.getCode().equalsIgnoreCase(idpCode)) {
                itemView = ResourceUtil.getLayout(activity, R.layout.kakao_game_sdk_login_item);
                itemView.setBackgroundResource(R.drawable.login_bg_popup_guest);

                ImageView iconView = itemView.findViewById(R.id.kakao_game_login_idp_item_icon);
                iconView.setImageResource(R.drawable.login_ico_guest);
            }

            if (itemView != null) {
                // Looks up the display name by resource name, built from the prefix and the code
                // exactly as given. For example, code "X" looks up kakao_game_sdk_idp_X, so the
                // caller's spelling of the code matters here.
                String idpName = ResourceUtil.getString(activity, "kakao_game_sdk_idp_" + idpCode);
                TextView nameView = itemView.findViewById(R.id.kakao_game_login_idp_item_name);

                // Guest and Facebook rows get white text; the others keep the text color set in
                // the layout.
                if ( KGIdpProfile.KGIdpCode.Guest.getCode().equalsIgnoreCase(idpCode)
                        || KGIdpProfile.KGIdpCode.Facebook.getCode().equalsIgnoreCase(idpCode))
                    nameView.setTextColor(Color.WHITE);

                // In connect mode, Kakao has its own string and every other provider puts idpName
                // into kakao_game_sdk_connect_idp. In login mode, Kakao, SigninWithApple and Guest
                // have fixed strings; Facebook, Google and Gamania use the formatted
                // kakao_game_sdk_login_idp.
                if (requestType == LoginUIManager.RequestType.CONNECT) {
                    if (KGIdpProfile.KGIdpCode.Kakao.getCode().equalsIgnoreCase(idpCode)) {
                        nameView.setText(R.string.kakao_game_sdk_connect_idp_kakao);
                    } else {
                        nameView.setText(ResourceUtil.getString(activity, R.string.kakao_game_sdk_connect_idp, new Object[]{idpName}));
                    }
                } else {
                    if (KGIdpProfile.KGIdpCode.Kakao.getCode().equalsIgnoreCase(idpCode)) {
                        nameView.setText(R.string.kakao_game_sdk_login_idp_kakao);
                    }
                    else if (KGIdpProfile.KGIdpCode.SigninWithApple.getCode().equalsIgnoreCase(idpCode)) {
                        nameView.setText(R.string.kakao_game_sdk_login_idp_siwa);
                    } else if (KGIdpProfile.KGIdpCode.Guest.getCode().equalsIgnoreCase(idpCode)) {
                        nameView.setText(R.string.kakao_game_sdk_login_idp_guest);
                    } else {
                        nameView.setText(ResourceUtil.getString(activity, R.string.kakao_game_sdk_login_idp, new Object[]{idpName}));
                    }
                }

                listView.addView(itemView);
                // Each listener captures the final loop variable, so each row reports its own
                // code, unchanged from the list, and then dismisses.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbackListener.onSelectIdp(idpCode);
                        LoginIDPListFragment.this.dismiss();
                    }
                });
            } else {
                Logger.e(TAG, "Not Exist Idp View: " + idpCode);
            }
        }
    }

    /**
     * Sets the window width to the display width minus two side margins, capped at the default
     * width for the current orientation. For example, with a 1080 px display, 40 px margins and a
     * 900 px default, 1000 is at least 900, so the width is 900. With a 720 px display the result
     * is 640 instead. Height is left unchanged. getDialog must be non-null, which both callers
     * check first.
     */
    private void calculateViewSize() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        int width = DisplayUtil.getDisplayWidth(getActivity());

        int defaultWidth = 0, margin = 0;

        if (DisplayUtil.isScreenPortrait(getActivity())) {
            margin = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_login_port_side_margin);
            defaultWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_login_port_dialog_width);
        } else {
            defaultWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_login_land_dialog_width);
            margin = getActivity().getResources().getDimensionPixelSize(R.dimen.sdk_login_land_side_margin);
        }

        int widthWithMargin = width - margin * 2;

        if (widthWithMargin < defaultWidth) {
            params.width = widthWithMargin;
        } else {
            params.width = defaultWidth;
        }

        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onResume() {
        // Rebuilds the content each time the fragment resumes, which replaces the view built in
        // onCreateDialog. The width is set before the new view goes in.
        if (getDialog() != null) {
            View content = getLayoutView();

            calculateViewSize();
            getDialog().setContentView(content);
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window window = getDialog().getWindow();

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Darkens the screen behind the dialog to 0.88. FLAG_DIM_BEHIND is OR'd into the
            // existing flags so they are kept.
            layoutParams.dimAmount = 0.88f;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(layoutParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs after onCreateDialog and before the dialog is shown, which is late
        // enough to reach the dialog and early enough for requestWindowFeature. Touches outside
        // the dialog do not cancel it, so closing goes through the close button, Back or a row.
        // The transparent window background lets the layout's own backgrounds show.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A Back key release reports a cancel once for each press. Returning
                    // false lets the dialog still handle Back and close itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (callbackListener != null) {
                            callbackListener.onUserCanceled();
                        }
                    }

                    return false;
                }
            });
        }

        // Returns the base result; the dialog provides its own content view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The dialog is made when the transaction runs, after this call.
        if (getDialog() == null) {
            return;
        }
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getDialog().getWindow().getDecorView().getLayoutParams();

            if (layoutParams != null) {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                getDialog().getWindow().getDecorView().setLayoutParams(layoutParams);
            }
        } catch (IllegalStateException e) {
            Logger.d(TAG, "Show Exception", e);
        }
    }

    /**
     * Rebuilds when no orientation is recorded yet or the orientation has changed. For example, a
     * value of -1 always rebuilds. A later change that keeps the same orientation skips the
     * rebuild, because preOrientation is updated afterwards.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.d(TAG, "onConfigurationChanged!! : " + newConfig.orientation + "vs"+ preOrientation);

        boolean isRefresh = preOrientation < 0 || (newConfig.orientation != preOrientation);
        if (isRefresh && getDialog() != null) {
            View content = getLayoutView();

            calculateViewSize();
            getDialog().setContentView(content);
        }

        preOrientation = newConfig.orientation;
    }

    /**
     * Adds nothing to the base state: idpCodes, requestType and the listener are not written to
     * outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * onUserCanceled comes from the close button, a Back key release, or a null provider list;
     * onSelectIdp receives the code string exactly as it appears in idpCodes.
     */
    public interface LoginIDPListListener {

        void onUserCanceled();
        void onSelectIdp(String idpCode);
    }
}
