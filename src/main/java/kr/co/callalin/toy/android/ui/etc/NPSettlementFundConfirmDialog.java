/*
 * A consent dialog opened after the birthday check, with its texts fetched for the ja-JP locale.
 * Yes opens the item confirm dialog and forwards what it reports. No reports
 * SETTLEMENT_FUND_DISAGREE and dismisses. The close button and system back call onClose, while the
 * back button calls onCancel and dismisses. The outcome reaches the caller only through
 * NPSettlementFundConfirmListener, which every path calls without a null check, so it has to be
 * set before the dialog is shown.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundConfirmView;

public class NPSettlementFundConfirmDialog extends NPDialogBase {
    public static final String TAG = "NPSettlementFundConfirmDialog";

    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";
    private NPSettlementFundConfirmListener resultListener;
    private String itemName;
    private String itemPrice;
    private List<NXToyTerm> policyTerms;

    public static NPSettlementFundConfirmDialog newInstance(Activity ownerActivity, String itemName, String itemPrice) {

        NPSettlementFundConfirmDialog dialog = new NPSettlementFundConfirmDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(ownerActivity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {

        NXPSettlementFundConfirmView settlementFundConfirmView = (NXPSettlementFundConfirmView)
                View.inflate(applicationContext, R.layout.nxp_settlement_fund_confirm_view, null);


        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);

        String localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        //set Title
        settlementFundConfirmView.setTitle(localeManager.getString(R.string.npsettlementfund_minor_agree_title, localeCode));

        //set desc
        String descriptionText = String.format(localeManager.getString(R.string.npsettlementfund_minor_agree_desc, localeCode), itemName, itemName);
        settlementFundConfirmView.setDescriptionText(descriptionText);

        //set yes- button
        settlementFundConfirmView.setYesButton(localeManager.getString(R.string.yes, localeCode), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                showSettlementFundItemConfirm();
            }
        });

        //set no button
        settlementFundConfirmView.setNoButton(localeManager.getString(R.string.no, localeCode), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                // The disagree result carries "Not agree" as both its texts and the GetPolicy tag,
                // and the listener gets it before dismissal.
                NXToyResult result = new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_DISAGREE.getCode(), "Not agree", "Not agree");
                result.requestTag = NXToyRequestTag.GetPolicy.getValue();
                resultListener.onComplete(result);
                dismiss();
            }
        });

        settlementFundConfirmView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                // The close button goes through onBackPressed, so it and the system back key share
                // one path that ends in onClose.
                onBackPressed();
            }
        });

        settlementFundConfirmView.setOnBackButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View view) {
                // Unlike close, this reports onCancel, which NPFundsSettlementDialog only logs,
                // leaving that dialog open.
                resultListener.onCancel();
                dismiss();
            }
        });


        return settlementFundConfirmView;


    }

    /**
     * A public entry that behaves exactly like the close button.
     */
    public void onCloseBtnClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, then onClose. In NPFundsSettlementDialog, onClose
        // produces the user-cancel result and dismisses that dialog.
        super.onBackPressed();
        resultListener.onClose();

    }

    public void setResultListener(NPSettlementFundConfirmListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Null becomes an empty list, so the item confirm dialog never receives null once this has
     * been called.
     */
    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
        if (policyTerms != null) {
            this.policyTerms = policyTerms;
        } else {
            this.policyTerms = new ArrayList<>();
        }
    }


    private void showSettlementFundItemConfirm() {
        NPFundsSettlementItemConfirmDialog confirmDialog = NPFundsSettlementItemConfirmDialog.newInstance(getActivity(), itemName, itemPrice, true);

        // The item dialog's confirm result is passed on through onComplete. Its close result is
        // dropped and onClose is called, so NPFundsSettlementDialog reports its own user cancel
        // instead. onCancel only logs.
        confirmDialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            @Override
            public void onConfirm(NXToyResult result) {
                resultListener.onComplete(result);
                dismiss();
            }

            @Override
            public void onClose(NXToyResult result) {
                resultListener.onClose();
                dismiss();
            }

            @Override
            public void onCancel() {
                ToyLog.d("On click back button - NPFundsSettlementItemConfirmDialog");
            }
        });
        confirmDialog.setPolicyTerms(policyTerms);
        confirmDialog.showDialog(getActivity(), "NPFundsSettlementItemConfirmDialog");
    }


    /**
     * onComplete carries a result, while onClose and onCancel carry none and leave the meaning to
     * the receiver.
     */
    public interface NPSettlementFundConfirmListener {
        void onComplete(NXToyResult result);

        void onClose();

        void onCancel();
    }

}
