/*
 * Shows the second-password verification screen: a password edit text capped at six characters and
 * a row of image dots in passwordLayout that mirror how many characters have been typed. Each text
 * change recolors the dots and clears or restores the message line. Reaching six characters hands
 * the text to the presenter's onVerifySecondPassword. setDefaultDisplayUI, rerun on configuration
 * changes with the stored viewType, sets the margin for the orientation and picks the colors the
 * dots and messages use. The presenter drives titles, errors, resets and keyboard visibility
 * through the View contract, and clicks and back presses are forwarded to it.
 */
package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordVerifyContract;

/**
 * The view registers itself as the TextWatcher of passwordEditText, so the three watcher methods
 * below run for every edit of that field.
 */
public class NXPSecondPasswordVerifyView extends NXPLinearLayout implements NXPSecondPasswordVerifyContract.View, TextWatcher {

    private static final int PASSWORD_MAX_LENGTH = 6;


    /**
     * Selects the black-on-white scheme in setDefaultDisplayUI; any other viewType uses the white
     * dot colors and leaves backgrounds unchanged.
     */
    private static final int VIEW_TYPE_UNREGISTER = 1;

    private TextView titleTextView;
    private TextView errorTextView;
    /**
     * Kept so onTextChanged can restore the sub-description after an error replaced it on the
     * shared message view.
     */
    private String subDescriptionText = null;
    private TextView changePasswordButton;
    private ImageButton closeImageButton;
    private LinearLayout passwordLayout;
    private NXPPasswordEditText passwordEditText;

    private List<ImageView> passwordViewList;

    private NXPSecondPasswordVerifyContract.Presenter verifyPresenter;
    private NXPSecondPasswordDialog secondPasswordDialog;

    /**
     * These four color fields stay 0 until setDefaultDisplayUI assigns them, so message and dot
     * colors depend on it running first.
     */
    private int subDescriptionTextColor;
    private int errorTextColor;
    private int passwordViewEnabledColor;
    private int passwordViewDisabledColor;

    /**
     * Kept from the last setDefaultDisplayUI call so onConfigurationChanged can reapply the same
     * scheme.
     */
    private int viewType;

    public NXPSecondPasswordVerifyView(Context context) {
        super(context);
    }

    public NXPSecondPasswordVerifyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSecondPasswordVerifyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public static View createView(Activity activity){
        return  View.inflate(activity, R.layout.nxp_second_password_verify_view, null);
    }
    @Override
    protected void initView() {

        this.passwordViewList =  new ArrayList<ImageView>();

        titleTextView = (TextView) findViewById(R.id.nxp_second_password_verify_title);
        errorTextView = (TextView) findViewById(R.id.nxp_second_password_verify_description_or_error);
        closeImageButton = (ImageButton) findViewById(R.id.nxp_second_password_verify_close);
        closeImageButton.setOnClickListener(onClickListener);

        changePasswordButton = (TextView) findViewById(R.id.nxp_second_password_verify_change_password);
        changePasswordButton.setOnClickListener(onClickListener);

        passwordLayout = (LinearLayout) findViewById(R.id.nxp_second_password_password_view);
        passwordLayout.setOnClickListener(onClickListener);

        passwordEditText = (NXPPasswordEditText) findViewById(R.id.nxp_second_password_verify_password_edit_text);
        passwordEditText.addTextChangedListener(this);

        passwordEditText.setOnBackPressListener(new NXPPasswordEditText.OnBackPressListener() {
            @Override
            public void onBackPress() {
                onBackPressed();
            }
        });

        // enter key is only logged; the soft keyboard stays open
        passwordEditText.setOnEnterKeyEventListener(new NXPPasswordEditText.OnEnterKeyEventListener() {
            @Override
            public void onEnterKeyEvent() {
                ToyLog.d("Enter key event : user action - not dismiss soft keyboard");
            }
        });

        // Caps the field at six characters, matching the six-character trigger in
        // afterTextChanged.
        passwordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_MAX_LENGTH)});
        passwordEditText.requestFocus();
        // Fills passwordViewList from passwordLayout's children. It must run after the list is
        // created above, since onTextChanged returns early while the list is empty.
        setPasswordView();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;

        setDefaultDisplayUI(orientation, viewType);
    }

    private NXClickListener onClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {

            int id = v.getId();
            // The hide is posted for every click, including the password row. There the show is
            // posted afterwards with the same 100 ms delay, so it runs after the hide.
            hideSoftKeyboard();

            if (id == R.id.nxp_second_password_verify_change_password) {
                verifyPresenter.showChangePasswordView();
            } else if (id == R.id.nxp_second_password_verify_close) {
                verifyPresenter.onCancel();
            } else if(id == R.id.nxp_second_password_password_view){
                passwordEditText.requestFocus();
                showSoftKeyboard();
            }
        }
    };

    @Override
    public void setPresenter(NXPSecondPasswordVerifyContract.Presenter presenter) {
        this.verifyPresenter = presenter;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setFragment(Fragment fragment) {
        this.secondPasswordDialog = (NXPSecondPasswordDialog) fragment;
    }

    @Override
    public void onDismiss() {
        secondPasswordDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        verifyPresenter.onCancel();
    }

    @Override
    public void setDefaultDisplayUI(int orientationNumber, int viewType) {

        this.viewType = viewType;

        switch (orientationNumber) {
            case Configuration.ORIENTATION_PORTRAIT:
                // A new LayoutParams copied from the current ones carries the margin change.
                // Portrait gets a 40 dp bottom margin and landscape none; other orientation values
                // leave the layout as it is.
                LinearLayout.LayoutParams parames = new LinearLayout.LayoutParams(passwordLayout.getLayoutParams());
                parames.bottomMargin = NXGraphicUtil.dipToPix(getContext(), 40.0);
                passwordLayout.setLayoutParams(parames);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                LinearLayout.LayoutParams parameLandscape = new LinearLayout.LayoutParams(passwordLayout.getLayoutParams());
                parameLandscape.bottomMargin = 0;
                passwordLayout.setLayoutParams(parameLandscape);
                break;
        }

        subDescriptionTextColor = getColor(R.color.nxp_color_black_normal);
        errorTextColor = getColor(R.color.nxp_color_red_normal);

        // The unregister type switches the view to a white background with a black title, button
        // text and close icon, and uses the black dot colors.
        if(viewType == VIEW_TYPE_UNREGISTER){
            setBackgroundColor(getColor(R.color.nxp_color_white_normal));
            titleTextView.setTextColor(getColor(R.color.nxp_color_black_normal));

            changePasswordButton.setTextColor(getColorStateList(R.color.common_text_button_black_selector));
            changePasswordButton.setBackgroundColor(getColor(R.color.nxp_color_white_normal));

            closeImageButton.setBackgroundColor(getColor(R.color.nxp_color_white_normal));
            closeImageButton.setImageDrawable(getDrawable(R.drawable.common_titlebar_close_btn_selector));

            passwordViewEnabledColor = getColor(R.color.second_password_verify_black_view_enabled);
            passwordViewDisabledColor =  getColor(R.color.second_password_verify_black_view_disabled);
        }else{
            passwordViewEnabledColor = getColor(R.color.second_password_verify_white_view_enabled);
            passwordViewDisabledColor =  getColor(R.color.second_password_verify_white_view_disabled);
        }

        // Repaints every dot as disabled, then re-enables one per typed character. With four
        // characters typed, dots 0 to 3 take the enabled color.
        setAllPasswordViewColor(this.passwordViewDisabledColor);
        if(this.passwordViewList !=null && !this.passwordViewList.isEmpty()){
            for(int i = 0 ; i <passwordEditText.length(); i ++){
                setTargetPasswordViewColor(this.passwordViewList.get(i), this.passwordViewEnabledColor);
            }
        }

        // Ends by posting the keyboard show, so each call, including the one after an orientation
        // change, reopens the keyboard.
        showSoftKeyboard();
    }

    @Override
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void setErrorText(String errorText) {

        // An error that NXStringUtil.isNull treats as empty clears and hides the shared message
        // view. Otherwise the text is shown in the error color.
        if (NXStringUtil.isNull(errorText)) {
            errorTextView.setText("");
            errorTextView.setVisibility(View.GONE);
        } else {
            errorTextView.setTextColor(errorTextColor);
            errorTextView.setText(errorText);
            errorTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSubDescriptionText(String subDescriptionText) {
        // Stored before display so later edits can restore it. It uses the same view as errors,
        // only in the sub-description color.
        this.subDescriptionText = subDescriptionText;

        errorTextView.setTextColor(subDescriptionTextColor);
        errorTextView.setText(subDescriptionText);
        errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setChangePasswordButtonText(String text) {
        changePasswordButton.setText(text);
    }

    @Override
    public void showSoftKeyboard() {
        // Posted to passwordEditText's queue with a 100 ms delay instead of running at once.
        // hideSoftKeyboard uses the same delay, so both run in the order they were called.
        this.passwordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordEditText, 0);

            }
        }, 100);
    }

    @Override
    public void hideSoftKeyboard() {
        this.passwordEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100);
    }

    @Override
    public void resetInputPassword() {
        // Clearing the text fires onTextChanged with length zero, which disables only the first
        // dot; the next line disables all of them.
        passwordEditText.setText("");
        setAllPasswordViewColor(passwordViewDisabledColor);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Returns without coloring while the dot list is missing or empty.
        if (this.passwordViewList == null || this.passwordViewList.isEmpty()){
            return ;
        }

        int passwordLength = s.length();

        // Empty text disables dot 0, which covers deleting the last remaining character.
        if (passwordLength == 0) {
            setTargetPasswordViewColor(this.passwordViewList.get(passwordLength), passwordViewDisabledColor);
            return;
        }

        // Below six characters the message line is reset. It is hidden when no sub-description was
        // set, or the sub-description is restored, so an error disappears once the user edits
        // again.
        if (passwordLength <= 5) {
            if (NXStringUtil.isNull(subDescriptionText)) {
                setErrorText("");
                errorTextView.setVisibility(View.GONE);
            } else {
                setSubDescriptionText(subDescriptionText);
            }
        }
        // Lights the dot for the last typed character and dims the next one, which covers both
        // typing and deleting; this assumes passwordLayout holds at least six dots. Example: going
        // from 4 to 3 characters enables dot 2 and disables dot 3. At six only dot 5 is touched,
        // since the check below skips dot 6.
        setTargetPasswordViewColor(this.passwordViewList.get(passwordLength - 1), passwordViewEnabledColor);

        if (passwordLength < 6) {
            setTargetPasswordViewColor(this.passwordViewList.get(passwordLength), passwordViewDisabledColor);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Verification fires only when the text reaches exactly six characters, the filter's
        // maximum, so shorter input never reaches the presenter.
        if (s.length() == PASSWORD_MAX_LENGTH) {
            verifyPresenter.onVerifySecondPassword(s.toString());
        }
    }

    private void setPasswordView() {
        ImageView passwordView;
        // Each child of passwordLayout must be an ImageView whose background is a
        // GradientDrawable, because both color helpers cast to those types.
        for (int i = 0; i < this.passwordLayout.getChildCount(); i++) {
            passwordView = (ImageView)this.passwordLayout.getChildAt(i);
            this.passwordViewList.add(passwordView);
        }
    }
    private void setTargetPasswordViewColor(ImageView passwordView, int color) {

        ((GradientDrawable) passwordView.getBackground()).setColor(color);
    }

    private void setAllPasswordViewColor(int color) {
        for(ImageView passwordView : this.passwordViewList){
            ((GradientDrawable) passwordView.getBackground()).setColor(color);
        }
    }

    /**
     * Color, color-state-list and drawable lookups all go through NXResourcesUtil with this view's
     * context.
     */
    private int getColor(int resourceId){
        return NXResourcesUtil.getColorByResId(getContext(), resourceId);
    }

    private ColorStateList getColorStateList(int resourceId){
        return NXResourcesUtil.getColorStateListByResId(getContext(), resourceId);
    }

    private Drawable getDrawable(int resourceId){
        return NXResourcesUtil.getDrawableByResId(getContext(), resourceId);
    }

}
