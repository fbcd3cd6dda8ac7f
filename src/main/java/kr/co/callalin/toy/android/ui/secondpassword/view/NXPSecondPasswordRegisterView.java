/*
 * Builds the second-password registration screen: an email field, two six-digit numeric password
 * fields, a terms agreement toggle, and confirm, terms and close buttons. Clicks and keyboard
 * actions go to the presenter set through setPresenter. That presenter drives the screen back
 * through the setters here, such as titles, hints, error messages and the terms state. Every email
 * edit, password edit, Done action and agreement toggle reruns one check. That check enables
 * confirm only when terms are agreed, the email is present and both passwords hold exactly six
 * characters. The agreement state lives in the agree button's tag as a Boolean, which initView
 * seeds so the later casts succeed.
 */
package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordRegisterContract;

public class NXPSecondPasswordRegisterView extends NXPLinearLayout implements NXPSecondPasswordRegisterContract.View {

    /**
     * Six is both the length filter cap on the two password fields and the exact length that
     * checkNextButtonEnabled and the password watcher test for.
     */
    private static final int INPUT_FILTER_MAX_LENGTH_PASSWORD = 6;

    private TextView titleTextView;
    private TextView termsTitleTextView;

    private NXInputEditView emailInputEditView;
    private NXInputEditView passwordInputEditView;
    private NXInputEditView confirmPasswordInputEditView;
    private Button confirmButton;

    private ImageButton backImageButton;
     private ImageButton closeImageButton;

    private LinearLayout termsLayout;
    private Button agreeTermsButton;
    private Button showTermsButton;

    /**
     * Must be set through setPresenter before any click or back press is handled, because the
     * click listener and onBackPressed call it without a null check.
     */
    private NXPSecondPasswordRegisterContract.Presenter registerPresenter;
    /**
     * Filled by setFragment, which casts the fragment, so a fragment that is not an
     * NXPSecondPasswordDialog throws ClassCastException; onDismiss needs it set.
     */
    private NXPSecondPasswordDialog secondPasswordDialog;

    public NXPSecondPasswordRegisterView(Context context) {
        super(context);
    }

    public NXPSecondPasswordRegisterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSecondPasswordRegisterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the registration layout with no parent, so the returned view is not attached to any
     * container.
     */
    public static View createView(Activity activity){
        return  View.inflate(activity, R.layout.nxp_second_password_register_view, null);
    }


    @Override
    protected void initView() {
        titleTextView = (TextView)findViewById(R.id.title);
        termsTitleTextView = (TextView)findViewById(R.id.nxp_second_password_register_terms_title);

        confirmButton = (Button)findViewById(R.id.nxp_second_password_register_confirm);
        confirmButton.setOnClickListener(onClickListener);


        agreeTermsButton = (Button)findViewById(R.id.nxp_second_password_register_agree_terms);
        // Seeding the tag with false matters: the toggle branch and checkNextButtonEnabled cast
        // the tag to boolean, and a null tag would throw NullPointerException on unboxing.
        agreeTermsButton.setTag(false);
        agreeTermsButton.setOnClickListener(onClickListener);

        showTermsButton = (Button)findViewById(R.id.nxp_second_password_register_show_terms);
        showTermsButton.setOnClickListener(onClickListener);

        backImageButton = (ImageButton)findViewById(R.id.backBtn);
        // The back button is hidden but still takes its space (INVISIBLE, not GONE), and it gets
        // no click listener here.
        backImageButton.setVisibility(INVISIBLE);

        closeImageButton = (ImageButton)findViewById(R.id.closeBtn);
        closeImageButton.setOnClickListener(onClickListener);

        termsLayout = (LinearLayout)findViewById(R.id.nxp_second_password_register_terms_layout);

        // The three edit views are looked up only in initEditText, so the text getters used by the
        // click listener and checkNextButtonEnabled depend on this call.
        initEditText();
    }

    private NXClickListener onClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            int id = view.getId();
            if (id == R.id.nxp_second_password_register_confirm) {
                // Passes the current text of all three fields to the presenter with no further
                // checks in this view.
                registerPresenter.onRegisterSecondPassword(
                        emailInputEditView.getText(),
                        passwordInputEditView.getText(),
                        confirmPasswordInputEditView.getText());

            } else if (id == R.id.nxp_second_password_register_agree_terms) {
                // Flips the Boolean in the tag. False becomes true and shows the agreement
                // drawable, true becomes false and shows the disagreement drawable, then the
                // confirm button state is recomputed.
                boolean isEnabled = ! ((boolean) view.getTag());

                view.setTag(isEnabled);
                if (isEnabled) {
                    view.setBackgroundResource(R.drawable.terms_agreement);
                } else {
                    view.setBackgroundResource(R.drawable.terms_disagreement);
                }

                checkNextButtonEnabled();

            } else if (id == R.id.nxp_second_password_register_show_terms) {
                registerPresenter.showTerms();

            } else if (id == R.id.closeBtn) {
                registerPresenter.onCancel();
            }
        }
    };

    @Override
    public void setPresenter(NXPSecondPasswordRegisterContract.Presenter presenter) {
        this.registerPresenter = presenter;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setFragment(Fragment fragment) {
        this.secondPasswordDialog = (NXPSecondPasswordDialog)fragment;
    }

    @Override
    public void onDismiss() {
        secondPasswordDialog.dismiss();
    }

    @Override
    public void onBackPressed() {

        // Back is handled like the close button: both end in the presenter's onCancel.
        registerPresenter.onCancel();
    }

    @Override
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void setConfirmButtonText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public void setConfirmButtonEnabled(boolean isEnabled) {
        confirmButton.setEnabled(isEnabled);
    }

    @Override
    public void setTermsAgreementStatus(boolean isAgreed) {
        // The tag, the background drawable and the confirm button state are updated together.
        agreeTermsButton.setTag(isAgreed);
        if (isAgreed) {
            agreeTermsButton.setBackgroundResource(R.drawable.terms_agreement);
        } else {
            agreeTermsButton.setBackgroundResource(R.drawable.terms_disagreement);
        }
        checkNextButtonEnabled();
    }

    @Override
    public void setEmailTextEditable(boolean isEditable) {
        emailInputEditView.setEditable(isEditable);
    }


    @Override
    public void setTermsLayoutVisibility(int visibility) {
        termsLayout.setVisibility(visibility);
    }


    @Override
    public void setTermsTitle(String title) {
        termsTitleTextView.setText(title);
    }

    @Override
    public void setEmailId(String emailId) {
        // The email is written only when a presenter is already attached and the value is not null
        // by NXStringUtil.isNull; otherwise the field keeps its current text.
        if(registerPresenter!=null && !NXStringUtil.isNull(emailId)){
            this.emailInputEditView.setText(emailId);
        }
    }

    @Override
    public void setEmailInputEditTextHint(String hint) {
        emailInputEditView.setHint(hint);
    }

    @Override
    public void setPasswordInputEditTextHint(String hint) {
        this.passwordInputEditView.setHint(hint);
    }

    @Override
    public void setConfirmPasswordInputEditTextHint(String hint) {
        confirmPasswordInputEditView.setHint(hint);
    }

    @Override
    public void setEmailInvalidErrorMessage(String errorMessage) {
        emailInputEditView.setMessageAreaTextViewVisibility(View.VISIBLE);
        emailInputEditView.setErrorMessage(errorMessage);
    }

    @Override
    public void setPasswordInvalidErrorMessage(String errorMessage) {
        // Password errors appear under the confirm field, not the first password field.
        // passwordTextListener hides this message again once either password field holds five
        // characters or fewer.
        confirmPasswordInputEditView.setMessageAreaTextViewVisibility(View.VISIBLE);
        confirmPasswordInputEditView.setErrorMessage(errorMessage);
    }


    /**
     * Attached to each password field with that field as target. When the text reaches six
     * characters the keyboard is hidden from that field, and every change reruns the confirm
     * button check.
     */
    public class NXPRegisterPasswordTextWatcher implements TextWatcher{
        private NXInputEditView editText;

        public NXPRegisterPasswordTextWatcher(NXInputEditView editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if(s.length() == INPUT_FILTER_MAX_LENGTH_PASSWORD) {
                hideSoftKeyboard(editText);
            }

            checkNextButtonEnabled();
        }
    }

    private void initEditText(){

        InputFilter[] filterArray = new InputFilter[1];
        // One filter array is shared by both password fields, capping each at six characters, so
        // the watcher's length-six test is also the maximum.
        filterArray[0] = new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_PASSWORD);

        NXInputEditView.NPTextChangedListener passwordTextListener = new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shared by both password fields, so a change in either that leaves five
                // characters or fewer clears and hides the confirm field's error. For example,
                // deleting from 6 to 5 clears it.
                if (s.length() <= 5) {
                    confirmPasswordInputEditView.setErrorMessage("");
                    confirmPasswordInputEditView.setMessageAreaTextViewVisibility(View.GONE);
                }
            }
        };

        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on any of the three fields rechecks the confirm button and hides the
                // keyboard. Returning true consumes the action; other actions return false and get
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkNextButtonEnabled();
                    hideSoftKeyboard(v);

                    return true;
                }


                return false;
            }
        };


        emailInputEditView = (NXInputEditView) findViewById(R.id.nxp_second_password_register_input_email);
        emailInputEditView.setMessageAreaTextViewVisibility(View.GONE);
        // The IME flags ask for an ASCII-capable keyboard, no fullscreen extract editor, and a
        // Done action that editorActionListener handles.
        emailInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        emailInputEditView.setEditorActionListener(editorActionListener);

        emailInputEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkNextButtonEnabled();
            }
        });
        InputFilter[] filterArrayEmail = new InputFilter[1];
        // Email input is capped at 100 characters.
        filterArrayEmail[0] = new InputFilter.LengthFilter(100);
        emailInputEditView.setFilter(filterArrayEmail);


        // Separate from the TextWatcher above: any email edit clears and hides an error set
        // through setEmailInvalidErrorMessage.
        emailInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailInputEditView.setErrorMessage("");
                emailInputEditView.setMessageAreaTextViewVisibility(View.GONE);
            }
        });


        passwordInputEditView = (NXInputEditView) findViewById(R.id.nxp_second_password_register_input_password);
        passwordInputEditView.setMessageAreaTextViewVisibility(View.GONE);
        // The numeric password input type gives both password fields a digit keypad with masked
        // characters.
        passwordInputEditView.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        passwordInputEditView.setFilter(filterArray);
        passwordInputEditView.setEditorActionListener(editorActionListener);
        passwordInputEditView.addTextChangedListener(new NXPRegisterPasswordTextWatcher(passwordInputEditView));
        passwordInputEditView.setListener(passwordTextListener);


        confirmPasswordInputEditView = (NXInputEditView) findViewById(R.id.nxp_second_password_register_input_confirm_password);
        confirmPasswordInputEditView.setMessageAreaTextViewVisibility(View.GONE);
        confirmPasswordInputEditView.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        confirmPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        confirmPasswordInputEditView.setFilter(filterArray);
        confirmPasswordInputEditView.setEditorActionListener(editorActionListener);
        confirmPasswordInputEditView.addTextChangedListener(new NXPRegisterPasswordTextWatcher(confirmPasswordInputEditView));
        confirmPasswordInputEditView.setListener(passwordTextListener);
    }


    /**
     * Enables confirm only when all of these hold: the tag is true, the email passes
     * NXStringUtil.isNotNull, and both password texts pass it with length exactly six. Example:
     * agreed, email entered, a six-digit password and a five-digit confirm give false; the sixth
     * confirm digit makes it true.
     */
    private void checkNextButtonEnabled() {

        String email = this.emailInputEditView.getText();
        String password = this.passwordInputEditView.getText();
        String confirmPassword = this.confirmPasswordInputEditView.getText();
        boolean isAgreed = (boolean)this.agreeTermsButton.getTag();

        if (isAgreed
                && NXStringUtil.isNotNull(email)
                && NXStringUtil.isNotNull(password) && (password.length() ==  INPUT_FILTER_MAX_LENGTH_PASSWORD)
                && NXStringUtil.isNotNull(confirmPassword) && (confirmPassword.length() ==   INPUT_FILTER_MAX_LENGTH_PASSWORD)) {
            setConfirmButtonEnabled(true);
        } else {
            setConfirmButtonEnabled(false);
        }
    }

    private void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInputFromWindow toggles the soft input for the view's application window, with
        // HIDE_NOT_ALWAYS as the hide flag and no show flags.
        imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }
}
