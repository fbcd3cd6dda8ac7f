/*
 * A restore screen that collects a migration code across up to four input boxes of four characters
 * each and moves focus forward as each box fills. It enables the restore button when the walk
 * reaches the last box and the boxes together hold sixteen characters. initView gives every box it
 * finds the same filters and registers this view as its text watcher. afterTextChanged then either
 * disables the button and hides the error line, when a box is shorter than four, or calls
 * requestNextViewFocus, which skips full boxes by recursing. One shared click listener dispatches
 * by view id to the close callback, or to the restore callback with the joined code.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;
import com.callalin.core.util.NXStringUtil;

public class NXPDataRestoreView extends NXPLinearLayout implements NXPEditText.NXPTextWatcher{

    /**
     * Characters per box: it caps each box's input and is the length at which focus moves on.
     */
    private static final int LENGTH_FILTER_SIZE = 4;
    /**
     * Total length needed across all boxes before the restore button is enabled, 4 boxes × 4
     * characters = 16.
     */
    private static final int LENGTH_MAX_SIZE = 16;

    /**
     * Holds only the boxes actually found, in the order of mgTokenIdList; getMigrationCode and
     * focus movement both depend on this order.
     */
    private List<NXPEditText> mgTokenEditTextList;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private View.OnClickListener closeButtonClickListener;
    private Button restoreButton;
    private TextView errorDescriptionTextView;
    private List<Integer> mgTokenIdList = Arrays.asList(R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4);
    private RestoreButtonClickListener restoreButtonClickListener;

    public NXPDataRestoreView(Context context) {
        super(context);
    }

    public NXPDataRestoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDataRestoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // The list is created only here, so the methods that walk it need initView to have run
        // first.
        mgTokenEditTextList = new ArrayList<NXPEditText>();
        View backBtn = findViewById(R.id.backBtn);
        if(backBtn != null){
            backBtn.setVisibility(View.INVISIBLE);
        }

        View closeBtn = findViewById(R.id.closeBtn);
        if(closeBtn != null){
            closeBtn.setOnClickListener(onSwallowClickListener);
        }

        restoreButton = (Button) findViewById(R.id.dataRestoreCodeLoginBtn);
        if(restoreButton != null){
            restoreButton.setOnClickListener(onSwallowClickListener);
        }

        titleTextView = (TextView) findViewById(R.id.title);
        descriptionTextView = (TextView)findViewById(R.id.descCode);

        // One filter array is shared by all boxes: a four-character cap, upper-casing, and a
        // pattern filter built from an ASCII letters-and-digits regex.
        InputFilter[] filters = new InputFilter[3];
        filters[0] = new InputFilter.LengthFilter(LENGTH_FILTER_SIZE);
        filters[1] = new InputFilter.AllCaps();
        filters[2] = new NXPPatternFilter("^[a-zA-Z0-9]+$");

        for(int index = 0; index < mgTokenIdList.size(); index++){
            NXPEditText editText = (NXPEditText)findViewById(mgTokenIdList.get(index));
            // A missing box is logged and skipped, so the list can hold fewer than four boxes and
            // the joined code gets shorter.
            if(editText == null){
                ToyLog.d("mgToken TextView not found.");
                continue;
            }

            editText.setFilters(filters);
            editText.setTextWatcher(this);
            mgTokenEditTextList.add(editText);

            // Initial focus goes only to the box at index 0; if that id is missing, no box is
            // focused.
            if(index == 0){
                editText.requestFocus();
            }
        }

        errorDescriptionTextView = (TextView) findViewById(R.id.dataRestoreErrorDescription);
    }

    /**
     * Replaces every filter on every box, including the length cap, while the length that triggers
     * focus movement stays LENGTH_FILTER_SIZE.
     */
    public void setInputFilters(InputFilter[] filters){
        for(EditText editText : mgTokenEditTextList){
            editText.setFilters(filters);
        }
    }

    /**
     * Joins the boxes in list order; for example ABCD, EF12, 3456 and 7890 give ABCDEF1234567890,
     * and empty boxes add nothing.
     */
    public String getMigrationCode(){
        StringBuilder builder = new StringBuilder();

        for(EditText editText : mgTokenEditTextList){
            builder.append(editText.getText());
        }

        return builder.toString();
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {

        @Override
        protected void onSwallowClick(View v) {
            int id = v.getId();
            if (id == R.id.closeBtn) {
                if(closeButtonClickListener != null){
                    closeButtonClickListener.onClick(v);
                }
            } else if (id == R.id.dataRestoreCodeLoginBtn) {
                if(restoreButtonClickListener == null){
                    return;
                }

                // The error line is hidden before the callback runs, so an error the callback
                // shows through displayErrorText stays visible.
                setErrorDescriptionVisibility(GONE);
                restoreButtonClickListener.onClickRestoreButton(v, getMigrationCode());
            }
        }
    };

    public void setOnCloseButtonClickListener(View.OnClickListener closeButtonClickListener) {
        this.closeButtonClickListener = closeButtonClickListener;
    }

    public void setOnRestoreButtonClickListener(RestoreButtonClickListener restoreButtonClickListener){
        this.restoreButtonClickListener = restoreButtonClickListener;
    }

    public void setTitle(CharSequence text){
        if(titleTextView != null){
            titleTextView.setText(text);
        }
    }

    public void setDescriptionText(CharSequence text){
        if(descriptionTextView != null){
            descriptionTextView.setText(text);
        }
    }

    public void setRestoreButtonText(CharSequence text){
        if(restoreButton != null){
            restoreButton.setText(text);
        }
    }

    public void setRestoreButtonEnabled(boolean enabled){
        if(restoreButton != null){
            restoreButton.setEnabled(enabled);
        }
    }

    /**
     * Messages that NXStringUtil.isNull rejects are ignored, which leaves the error line as it
     * was.
     */
    public void displayErrorText(String errorMessage){
        if(NXStringUtil.isNull(errorMessage)){
            return;
        }
        
        if(errorDescriptionTextView != null){
            setErrorDescriptionVisibility(VISIBLE);
            errorDescriptionTextView.setText(errorMessage);
        }
    }
    
    public void setErrorDescriptionVisibility(int visibility){
        if(errorDescriptionTextView != null){
            errorDescriptionTextView.setVisibility(visibility);
        }
    }

    /**
     * If the given box is the last one and the total has reached sixteen, the button is enabled.
     * Otherwise the next box gets focus with the cursor at its end, or, if that box is already
     * full, the walk continues from it. For example, filling box 2 while boxes 3 and 4 are full
     * recurses to box 4 and then enables the button.
     */
    private void requestNextViewFocus(View view){
        int currentTextViewIndex = mgTokenEditTextList.indexOf(view);
        ToyLog.d("current TextView index:" + currentTextViewIndex);
        // A view that is not in the list (indexOf gives -1) is ignored.
        if(currentTextViewIndex == -1){
            return;
        }

        int nextIndex = currentTextViewIndex + 1;
        // When the last box is full but the total is under sixteen, the else branch runs with
        // nextIndex past the end; get throws, the catch logs it, and focus and button stay
        // unchanged.
        if(nextIndex >= mgTokenEditTextList.size() && getTokenLength() >= LENGTH_MAX_SIZE){
            setRestoreButtonEnabled(true);
        }else{
            try{
                NXPEditText nextView = mgTokenEditTextList.get(nextIndex);
                if(nextView.getText().length() == LENGTH_FILTER_SIZE){
                    requestNextViewFocus(nextView);
                }else{
                    nextView.requestFocus();
                    nextView.setSelection(nextView.getText().length());
                }
            }catch (IndexOutOfBoundsException e){
                ToyLog.e("exception:" + e.toString());
            }
        }
    }

    /**
     * Sums the current character count of every box.
     */
    private int getTokenLength(){
        int length = 0;
        for(int index = 0; index < mgTokenEditTextList.size(); index++){
            NXPEditText editText = mgTokenEditTextList.get(index);
            length += editText.length();
        }

        return length;
    }

    @Override
    public void afterTextChanged(View view, Editable s) {
        if(view instanceof TextView == false){
            return;
        }

        TextView textView = (TextView) view;

        //입력된 텍스트가 4글자보다 작으면 복원버튼 비활성화
        if(textView.getText().length() < LENGTH_FILTER_SIZE){
            setRestoreButtonEnabled(false);
            setErrorDescriptionVisibility(GONE);
            return;
        }

        // The button is enabled only through this path, so a full code whose last-filled box is an
        // earlier one still reaches the end of the walk.
        requestNextViewFocus(view);
    }

    @Override
    public void beforeTextChanged(View view, CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(View view, CharSequence s, int start, int before, int count) {

    }

    /**
     * Receives the tapped button and the code joined by getMigrationCode at the moment of the tap.
     */
    public interface RestoreButtonClickListener{
        public void onClickRestoreButton(View view, String migrationCode);
    }
}
