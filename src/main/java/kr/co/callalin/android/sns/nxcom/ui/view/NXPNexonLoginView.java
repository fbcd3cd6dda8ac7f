/*
 * A custom layout that holds ID and password inputs, a login button, sign-up and
 * find-ID/find-password links, a close button, and three third-party login buttons. initView looks
 * up the children and sets the input and keyboard options. It then calls initClickableView, which
 * attaches one shared click listener to each clickable child and builds the third-party buttons.
 * The shared listener dispatches by view ID to the listener the owner registered through the
 * matching setter. Any other clicked view is treated as a third-party button whose tag carries the
 * login type for tpaClickListener. The public setters and getters do nothing or return a default
 * when their child is absent. setMembershipList requires slot0, slot1 and slot2 to exist in the
 * layout.
 */
package kr.co.callalin.android.sns.nxcom.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NXPNexonLoginView extends NXPRelativeLayout {
    private NXInputEditView idInputView;
    private NXInputEditView passwordInputView;
    private Button loginButton;
    private View signUpLayout;
    private TextView signUpButtonTextView;
    private TextView searchIdButtonTextView;
    private TextView searchPwButtonTextView;
    private View bottomContainerLayout;


    private ImageButton closeButton;

    private TextView titleTextView;
    private View topContainer;
    private View midContainer;

    /**
     * These are stored here rather than attached to the buttons. onSwallowClickListener calls them
     * after matching the clicked view's ID.
     */
    private View.OnClickListener closeButtonClickListener;
    private View.OnClickListener loginButtonClickListener;
    private View.OnClickListener signUpButtonClickListener;
    private View.OnClickListener searchIdButtonClickListener;
    private View.OnClickListener searchPwButtonClickListener;

    /**
     * Receives the int login type read from the clicked third-party button's tag.
     */
    public interface NXPTAPButtonClickListener {
        void onClick(int loginType);
    }

    public NXPNexonLoginView(Context context) {
        super(context);
    }

    public  NXPNexonLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public  NXPNexonLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inputs are configured before initClickableView attaches listeners and fills the third-party
     * slots.
     */
    @Override
    protected void initView() {
        titleTextView = (TextView)findViewById(R.id.title);

        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);

        idInputView = (NXInputEditView)findViewById(R.id.etIdInput);
        // The ID field uses the Done action, no fullscreen extract UI and a forced ASCII keyboard.
        // Its input type is the email-address text variation.
        idInputView.setImeOption(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_FORCE_ASCII);
        idInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        idInputView.setFocus();

        passwordInputView = (NXInputEditView)findViewById(R.id.etPasswordInput);
        passwordInputView.setImeOption(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_FLAG_FORCE_ASCII);
        // Same keyboard options as the ID field, but with the password text variation.
        passwordInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputView.setTransformationMethod();

        signUpLayout = findViewById(R.id.signup_layout);
        bottomContainerLayout = findViewById(R.id.bottomContainer);

        // 뒤로가기 버튼 숨김
        View backButton = findViewById(R.id.backBtn);
        // The back button is optional in the layout. INVISIBLE hides it but keeps the space it
        // takes up.
        if (backButton != null) {
            backButton.setVisibility(View.INVISIBLE);
        }

        initClickableView();
    }

    /**
     * Each button present in the layout gets the same listener. Buttons missing from the layout
     * are skipped and keep no reference.
     */
    private void initClickableView() {
        closeButton = (ImageButton)findViewById(R.id.closeBtn);
        if(closeButton != null)
            closeButton.setOnClickListener(onSwallowClickListener);

        loginButton = (Button)findViewById(R.id.nplogin_login_btn);
        if(loginButton != null)
            loginButton.setOnClickListener(onSwallowClickListener);

        signUpButtonTextView = (TextView)findViewById(R.id.nplogin_join_btn);
        if(signUpButtonTextView != null)
            signUpButtonTextView.setOnClickListener(onSwallowClickListener);

        searchIdButtonTextView = (TextView)findViewById(R.id.nplogin_searchid_btn);
        if(searchIdButtonTextView != null)
            searchIdButtonTextView.setOnClickListener(onSwallowClickListener);

        searchPwButtonTextView = (TextView)findViewById(R.id.nplogin_searchpw_btn);
        if(searchPwButtonTextView != null)
            searchPwButtonTextView.setOnClickListener(onSwallowClickListener);

        // The third-party buttons are built last and are bound to the same shared listener inside
        // createLoginButton.
        setMembershipList();
    }

    public void setOnCloseButtonClickListener(View.OnClickListener listener) {
        closeButtonClickListener = listener;
    }

    private void setTopContainerVisibility(int visibility) {
        if(topContainer != null)
            topContainer.setVisibility(visibility);
    }

    private void setMidContainerVisibility(int visibility) {
        if(midContainer != null)
            midContainer.setVisibility(visibility);
    }

    public void setTitle(String title) {
        if(titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setIdText(String id) {
        if(idInputView != null) {
            idInputView.setText(id);
        }
    }

    /**
     * Returns "" instead of null when the view is missing, so callers can trim or test isEmpty
     * directly.
     */
    public String getIdText() {
        if(idInputView != null) {
            return idInputView.getText();
        }

        return "";
    }

    public void setIdErrorMessage(String message) {
        if(idInputView != null) {
            idInputView.setErrorMessage(message);
        }
    }

    public void setIdEditHint(String hint) {
        if(idInputView != null) {
            idInputView.setHint(hint);
        }
    }

    public void setIdEditorActionListener(TextView.OnEditorActionListener listener) {
        if(idInputView != null) {
            idInputView.setEditorActionListener(listener);
        }
    }

    public void setPasswordEditorActionListener(TextView.OnEditorActionListener listener) {
        if(passwordInputView != null) {
            passwordInputView.setEditorActionListener(listener);
        }
    }

    /**
     * Two Editable getters that delegate to different NXInputEditView methods. Both return null
     * without a password view, and the dialog checks for that.
     */
    public Editable getPasswordEditable() {
        if(passwordInputView != null) {
            return passwordInputView.getEditable();
        }

        return null;
    }

    public String getPasswordText() {
        if(passwordInputView != null) {
            return passwordInputView.getText();
        }

        return "";
    }

    public Editable getPasswordTextEditable() {
        if(passwordInputView != null) {
            return passwordInputView.getTextEditable();
        }

        return null;
    }

    public void clearPasswordText() {
        if(passwordInputView != null) {
            passwordInputView.clearText();
        }
    }

    /**
     * The message appears on the password input for every error, ID errors included. Passing ""
     * clears it.
     */
    public void setErrorMessage(String errorMessage){
        if(passwordInputView != null) {
            passwordInputView.setErrorMessage(errorMessage);
        }
    }

    public void setPasswordEditHint(String hint) {
        if(passwordInputView != null) {
            passwordInputView.setHint(hint);
        }
    }

    public void setIdTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
        if(idInputView != null)
            idInputView.setListener(listener);
    }

    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
        if(passwordInputView != null)
            passwordInputView.setListener(listener);
    }

    /**
     * The listener is kept only if the button exists. A click reaches it through the shared
     * dispatcher, not as the button's own listener.
     */
    public void setLoginButton(String text, View.OnClickListener listener) {
        if(loginButton != null) {
            loginButton.setText(text);
            loginButtonClickListener = listener;
        }
    }

    public void setLoginButtonEnabled(boolean isEnabled) {
        if(loginButton != null)
            loginButton.setEnabled(isEnabled);
    }

    public void setSignUpVisibility(int visibility) {
        if(signUpLayout != null) {
            signUpLayout.setVisibility(visibility);
        }
    }

    public void setSignUpButton(String text, View.OnClickListener listener) {
        if(signUpButtonTextView != null) {
            signUpButtonTextView.setText(text);
            signUpButtonClickListener = listener;
        }
    }

    public void setSearchIdButton(String text, View.OnClickListener listener) {
        if(searchIdButtonTextView != null) {
            searchIdButtonTextView.setText(text);
            searchIdButtonClickListener = listener;
        }
    }

    public void setSearchPwButton(String text, View.OnClickListener listener) {
        if(searchPwButtonTextView != null) {
            searchPwButtonTextView.setText(text);
            searchPwButtonClickListener = listener;
        }
    }

    /**
     * Toggles the bottom container's visibility.
     */
    public void setTPALoginVisibility(int visibility) {
        if(bottomContainerLayout != null)
            bottomContainerLayout.setVisibility(visibility);
    }

    /**
     * Picks the wide or normal button layout. Returns null when NPLoginUIUtil has no selector for
     * the type, which it signals with -1.
     */
    private Button createLoginButton(int loginType, boolean isWide) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Button button;

        if (isWide) {
            button = (Button) inflater.inflate(R.layout.nxp_tpa_login_select_button_wide, null);
        }
        else {

            button = (Button) inflater.inflate(R.layout.nxp_tpa_login_select_button, null);
        }
        // Padding is reset again after setBackgroundResource, because a drawable background can
        // apply its own padding to the view.
        button.setPadding(0, 0, 0, 0);

        int selectorId = NPLoginUIUtil.getTPALoginSelectorResourceId(loginType);
        if(selectorId == -1) {
            return null;
        }
        button.setBackgroundResource(selectorId);

        button.setPadding(0, 0, 0, 0);

        button.setText(NPLoginUIUtil.getLoginTypeButtonDisplayText(loginType));

        // The boxed login type stored here is read back by the shared listener when a third-party
        // button is clicked.
        button.setTag(Integer.valueOf(loginType));
        button.setOnClickListener(onSwallowClickListener);

        return button;
    }

    private void setMembershipList() {
        // Fixed order that maps index 0 to slot0 as the wide button and indexes 1 and 2 to slot1
        // and slot2 as normal buttons.
        List<Integer> membershipList = Arrays.asList(NXToyLoginType.LoginTypeFaceBook.getValue(),
                                                     NXToyLoginType.LoginTypeGoogle.getValue(),
                                                     NXToyLoginType.LoginTypeNaver.getValue());

        ToyLog.d("setMembershipList :" + membershipList);

        LinearLayout slot0 = (LinearLayout)findViewById(R.id.slot0);
        slot0.addView(createLoginButton(membershipList.get(0), true));

        LinearLayout slot1 = (LinearLayout)findViewById(R.id.slot1);
        slot1.addView(createLoginButton(membershipList.get(1), false));

        LinearLayout slot2 = (LinearLayout)findViewById(R.id.slot2);
        slot2.addView(createLoginButton(membershipList.get(2), false));
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            // Named controls are matched by resource ID first. Only views that match none of them
            // fall through to the tag-based third-party branch.
            int viewId = view.getId();
            ToyLog.d("onClick, id:" + viewId + ", class:" + view.getClass());

            if (viewId == R.id.closeBtn ) {
                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(view);
                }
            }
            else if (viewId == R.id.nplogin_login_btn) {
                if (loginButtonClickListener != null) {
                    loginButtonClickListener.onClick(view);
                }
            }
            else if (viewId == R.id.nplogin_join_btn) {
                if (signUpButtonClickListener != null) {
                    signUpButtonClickListener.onClick(view);
                }
            }
            else if (viewId == R.id.nplogin_searchid_btn) {
                if (searchIdButtonClickListener != null) {
                    searchIdButtonClickListener.onClick(view);
                }
            }
            else if (viewId == R.id.nplogin_searchpw_btn) {
                if (searchPwButtonClickListener != null) {
                    searchPwButtonClickListener.onClick(view);
                }
            }
            else { // TP 로그인
                // Views with no tag, or with a tag that is not a Number, are ignored. An Integer
                // tag of 3 from createLoginButton is passed on as loginType 3.
                Object tagObj = view.getTag();
                if (tagObj == null)
                    return;

                if (tagObj instanceof Number == false)
                    return;

                int loginType = ((Number) view.getTag()).intValue();
                if (tpaClickListener != null)
                    tpaClickListener.onClick(loginType);
            }
        }
    };

    /**
     * Read only when a click happens, so it can be set at any time after construction. Until it is
     * set, third-party clicks do nothing.
     */
    private NXPTAPButtonClickListener tpaClickListener;

    public void setLoginTPAButtonClickListener(NXPTAPButtonClickListener listener) {
        tpaClickListener = listener;
    }
}
