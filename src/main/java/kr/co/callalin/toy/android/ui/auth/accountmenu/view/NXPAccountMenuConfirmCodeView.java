/*
 * Provides the screen where the user types a code from another device into four text fields, each
 * taking up to four letters or digits. Every field reports edits to afterTextChanged. A field that
 * is not full disables the confirm button and hides the error. A full field moves focus forward
 * through requestNextViewFocus, which enables the button once the last field is full. getLinkCode
 * joins the fields for the caller, and setErrorText shows the caller's error message.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.accountmenu.interfaces.NXPAccountMenuOnClickListener;
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;

/**
 * 확인 코드를 처리하는 클래스
 */
public class NXPAccountMenuConfirmCodeView extends NXPLinearLayout implements NXPAccountMenuOnClickListener, NXPEditText.NXPTextWatcher {

    /**
     * Holds only the fields actually found in the layout, in linkCodeIdList order; focus movement
     * and getLinkCode both depend on that order.
     */
    private List<NXPEditText> linkCodeEditTextList;
    // XML의 각 텍스트 id
    private List<Integer> linkCodeIdList = Arrays.asList(R.id.account_menu_link_code1,
        R.id.account_menu_link_code2,
        R.id.account_menu_link_code3,
        R.id.account_menu_link_code4);

    private TextView linkOtherDeviceCodeDescription; // 다른 디바이스로 연동 설명
    private TextView linkOtherDeviceErrorCdoe;      // 잘못된 코드 설명
    private Button linkOtherDeviceButton;      // 코드 입력 완료 버튼
    /**
     * Per-field character limit, and also the length at which a field counts as full and passes
     * focus on.
     */
    private static final int LENGTH_FILTER_SIZE = 4;

    private View.OnClickListener buttonClickListener;    // 버튼 클릭시 커스텀 클릭
    private View.OnClickListener closeButtonClickListener;    // 닫기 버튼 클릭시 커스텀 클릭

    public NXPAccountMenuConfirmCodeView(Context context) {
        super(context);
    }

    public NXPAccountMenuConfirmCodeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());
        TextView title = ((TextView) findViewById(R.id.title));

        if (title != null) {
            title.setText(localeManager.getString(R.string.npres_account_menu_add_device_btn));
        }

        linkOtherDeviceCodeDescription =
            (TextView) findViewById(R.id.account_menu_link_other_device_code_desc);

        if (linkOtherDeviceCodeDescription != null) {
            linkOtherDeviceCodeDescription.setText(localeManager.getString(R.string.npres_account_menu_receive_link_other_device_code_desc));
        }

        linkOtherDeviceErrorCdoe = (TextView) findViewById(R.id.account_menu_link_other_device_error_code);
        linkOtherDeviceButton = (Button) findViewById(R.id.account_menu_link_other_device_code_btn);

        if (linkOtherDeviceButton != null) {
            linkOtherDeviceButton.setText(localeManager.getString(R.string.confirm));
            // Confirm shares the back and close listener; it is disabled only by afterTextChanged,
            // when a field is not full.
            linkOtherDeviceButton.setOnClickListener(onSwallowClickListener);
        }

        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            backButton.setOnClickListener(onSwallowClickListener);
        }

        View closeButton = findViewById(R.id.closeBtn);
        if (closeButton != null) {
            closeButton.setOnClickListener(onSwallowClickListener);
        }

        // 숫자와 영문 만 입력할 수 있도록 filter 설정
        InputFilter[] inputFilters = new InputFilter[] {
            new NXPPatternFilter("^[a-zA-Z0-9]+$"),
            new InputFilter.LengthFilter(LENGTH_FILTER_SIZE),
            new InputFilter.AllCaps()
        };

        linkCodeEditTextList = new ArrayList<>();
        for (int i = 0; i < linkCodeIdList.size(); i++) {

            NXPEditText editText = (NXPEditText)findViewById(linkCodeIdList.get(i));
            // A missing id is logged and skipped, so the list may hold fewer than four fields; the
            // last field found then enables the button.
            if (editText == null) {
                ToyLog.d("linkCode TextView not found.");
                continue;
            }

            // All fields share one filter array: letters and digits only, at most four characters,
            // converted to upper case.
            editText.setFilters(inputFilters);
            editText.setTextWatcher(this);
            linkCodeEditTextList.add(editText);

            if (i == 0) {
                // Only the first field gets initial focus; later fields receive it through
                // requestNextViewFocus.
                editText.requestFocus();
            }
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public void setCloseButtonClickListener(View.OnClickListener listener) {
        this.closeButtonClickListener = listener;
    }

    public void setRestorelinkOtherDeviceButtonEnable(boolean enable) {
        if (linkOtherDeviceButton != null) linkOtherDeviceButton.setEnabled(enable);
    }

    /**
     * 버튼이 Enable됬을 때 Restore 요청에 쓰이는 LinkCode 리턴 메서드.
     */
    public String getLinkCode() {

        // Joins the field texts in list order with no separator. Four full fields "AB12", "CD34",
        // "EF56", "GH78" give the 16-character "AB12CD34EF56GH78"; short or empty fields make the
        // result shorter.
        StringBuilder sb = new StringBuilder();
        for (EditText editText : linkCodeEditTextList) {
            sb.append(editText.getText());
        }

        return sb.toString();
    }

    /**
     * @param errorText Restore 요청 후 예외 케이스 메시지 설정.
     */
    public void setErrorText(String errorText) {
        // When NXStringUtil.isNull reports the text as missing, the error area keeps its current
        // visibility and text.
        if (NXStringUtil.isNull(errorText)) {
            return;
        }
        if (linkOtherDeviceErrorCdoe != null) {
            setErrorDescriptionVisibility(View.VISIBLE);
            linkOtherDeviceErrorCdoe.setText(errorText);
        }
    }

    public void setErrorDescriptionVisibility(int visibility) {
        if (linkOtherDeviceErrorCdoe != null) {
            linkOtherDeviceErrorCdoe.setVisibility(visibility);
        }
    }

    /**
     * 포커스를 다음 EditText로 넘기고, 마지막 EditText이면 확인 버튼을 활성화한다.
     *
     * @param view 현재포커스를 넘길 뷰.
     */
    private void requestNextViewFocus(View view) {
        // indexOf matches the view against the tracked fields; a view not in the list gives -1 and
        // nothing happens.
        int currentTagNum = linkCodeEditTextList.indexOf(view);

        ToyLog.d("current TextView index:" + currentTagNum);

        if (currentTagNum == -1) {
            return;
        }

        if (currentTagNum + 1 < linkCodeEditTextList.size()) {

            try {

                EditText nextEditText = linkCodeEditTextList.get(currentTagNum +1);

                // If the next field is already full, the method recurses from it, so focus skips
                // filled fields; if every later field is full, the recursion reaches the last one
                // and enables the confirm button.
                if (nextEditText.getText().length() == LENGTH_FILTER_SIZE) {

                    // 다음 EditText가 이미 가득찬 상태인 경우 그 다음 EditText로 포커스 이동
                    requestNextViewFocus(nextEditText);
                } else {

                    // 다음 EditText로 focus를 전환
                    nextEditText.requestFocus();
                    // Puts the cursor after any partial text so that typing continues at the end.
                    nextEditText.setSelection(nextEditText.getText().length());
                }
            } catch (IndexOutOfBoundsException e) {
                ToyLog.e("exception:" + e.toString());
            }
        } else {
            setRestorelinkOtherDeviceButtonEnable(true);
        }
    }

    @Override
    public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(View v, CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(View v, Editable s) {

        // The watcher hands over a plain View, and anything that is not a TextView is ignored.
        if (!(v instanceof TextView)) {
            return;
        }

        TextView textView = (TextView) v;

        // Example: deleting one character from a full field leaves 3, which disables confirm and
        // hides the error; reaching 4 moves focus instead.
        if (textView.getText().length() < LENGTH_FILTER_SIZE) {
            setRestorelinkOtherDeviceButtonEnable(false);
            setErrorDescriptionVisibility(View.GONE);
        } else {
            requestNextViewFocus(v);
        }
    }

    /**
     * 리스너에서 클릭에 대한 처리를 부모에게 넘겨줌
     */
    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {

            // Each listener is null-checked here, so clicks that arrive before setup are dropped.
            if (v.getId() == R.id.closeBtn) {

                if (closeButtonClickListener != null) {
                    closeButtonClickListener.onClick(v);
                }
            } else {
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }

                // 키보드 숨김
                View focusView = NXPAccountMenuConfirmCodeView.this.getRootView();
                // The keyboard is hidden after back and confirm clicks, but not after close.
                if (focusView != null) {
                    InputMethodManager imm = (InputMethodManager) focusView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
        }
    };
}
