package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundItemConfirmView;

/**
 * The last step of a funds-settlement purchase: the item, its price and the terms it is bought
 * under. Confirm reports success, close (or back) a user cancel, and the back button steps back
 * to the dialog that opened it. Each dismisses this dialog.
 */
public class NPFundsSettlementItemConfirmDialog extends NPDialogBase {
    public static final String TAG = "NPFundsSettlementItemConfirmDialog";

    private static final String KEY_ITEM_NAME = "itemName";
    private static final String KEY_ITEM_PRICE = "itemPrice";
    private static final String KEY_SHOW_BACK_BUTTON = "showBackButton";

    private NPSettlementFundItemConfirmListener resultListener;
    /**
     * This starts empty so createView can loop over it without a null check, and setPolicyTerms
     * keeps it non-null.
     */
    private List<NXToyTerm> policyTerms = new ArrayList<>();

    public interface NPSettlementFundItemConfirmListener {
        void onConfirm(NXToyResult result);

        void onClose(NXToyResult result);

        void onCancel();
    }

    public static NPFundsSettlementItemConfirmDialog newInstance(Activity ownerActivity, String itemName, String itemPrice, boolean showBackButton) {
        NPFundsSettlementItemConfirmDialog dialog = new NPFundsSettlementItemConfirmDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(ownerActivity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);
        args.putBoolean(KEY_SHOW_BACK_BUTTON, showBackButton);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        NXPSettlementFundItemConfirmView view = (NXPSettlementFundItemConfirmView) View.inflate(applicationContext, R.layout.nxp_settlement_fund_item_confirm_view, null);

        // Every text is taken in the JA_JP locale, whatever the device's language.
        String localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        view.setTitle(localeManager.getString(R.string.npsettlementfund_item_confirm_title, localeCode));
        view.setItemNameText(getArguments().getString(KEY_ITEM_NAME));
        view.setItemPriceText(getArguments().getString(KEY_ITEM_PRICE));
        // Each term adds one line of the format, filled with the term's ID. Terms set after
        // createView do not show.
        for (NXToyTerm term : policyTerms) {
            view.addTerm(String.format(localeManager.getString(R.string.npsettlementfund_terms, localeCode), term.termID), null);
        }
        // The back button is only switched on here; otherwise the layout's own setting stays.
        if (getArguments().getBoolean(KEY_SHOW_BACK_BUTTON)) {
            view.setBackButtonVisibility(View.VISIBLE);
        }

        view.setOnConfirmButton(localeManager.getString(R.string.confirm, localeCode), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                NXToyResult result = new NXToyResult();
                result.requestTag = NXToyRequestTag.GetPolicy.getValue();
                // The listener hears of the result before the dialog is dismissed.
                if (resultListener != null) {
                    resultListener.onConfirm(result);
                }
                dismiss();
            }
        });
        view.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Close takes the back key's path and reports a user cancel through onClose.
                onBackPressed();
            }
        });
        view.setOnBackButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (resultListener != null) {
                    // The back button only calls onCancel, with no result, while close sends an
                    // error result to onClose.
                    resultListener.onCancel();
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Back closes the purchase, as the close button does.
     */
    @Override
    public void onBackPressed() {
        // This error code tells the caller that the user closed the purchase.
        NXToyResult result = new NXToyResult(NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode(), "user cancel", "user cancel");
        result.requestTag = NXToyRequestTag.GetPolicy.getValue();
        if (resultListener != null) {
            resultListener.onClose(result);
        }
        dismiss();
    }

    public void setResultListener(NPSettlementFundItemConfirmListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
        // Null becomes an empty list. Any other list is kept as given, not copied.
        this.policyTerms = policyTerms != null ? policyTerms : new ArrayList<NXToyTerm>();
    }
}
