/*
 * A dialog that asks for a birth year and month before a purchase of the named item, with every
 * text fetched for the ja-JP locale. Tapping the birthday field opens a date picker. Its confirm
 * stores the year and month in shared fields and enables the confirm button. Confirm then asks a
 * yes/no question, and yes sends the birthday through NXPPolicyManager. The returned
 * isSubscription value decides the next dialog: the consent dialog for 0 or 2, the item confirm
 * dialog for 1. Each ending goes through handleResult, which gives a result to resultListener and
 * dismisses. Close and back report a user-cancel code.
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
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;
import kr.co.callalin.toy.android.ui.etc.view.NXPSettlementFundView;
import kr.co.callalin.toy.listener.NPListener;

public class NPFundsSettlementDialog extends NPDialogBase {
    public static final String TAG = "NPFundsSettlementDialog";

    public static final String KEY_ITEM_NAME = "itemName";
    public static final String KEY_ITEM_PRICE = "itemPrice";

    private String itemName;
    private String itemPrice;
    private String localeCode;

    /**
     * -1 means no date has been picked yet; onConfirm does nothing until both fields are above
     * zero.
     */
    private int currentYear = -1;
    private int currentMonth = -1;

    private NXToyLocaleManager localeManager;
    private NPListener resultListener;
    private List<NXToyTerm> policyTerms;

    /**
     * The item name and price travel in the arguments bundle and are read back in createView. The
     * theme comes from the owner activity.
     */
    public static NPFundsSettlementDialog newInsatnce(Activity ownerActivity, String itemName, String itemPrice) {

        NPFundsSettlementDialog dialog = new NPFundsSettlementDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(ownerActivity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView() {
        NXPSettlementFundView settlementFundView = (NXPSettlementFundView) View.inflate(applicationContext, R.layout.nxp_settlement_fund_view, null);

        itemName = getArguments().getString(KEY_ITEM_NAME);
        itemPrice = getArguments().getString(KEY_ITEM_PRICE);


        // Strings use this fixed ja-JP code, not the device locale.
        localeCode = NXLocale.LOCALE.JA_JP.getLocaleCode();
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        //setTitle
        settlementFundView.setTitle(localeManager.getString(R.string.npsettlementfund_title, localeCode));

        //setDesc
        String descriptionText = String.format(localeManager.getString(R.string.npsettlementfund_desc, localeCode), itemName);
        settlementFundView.setDescriptionText(descriptionText);

        // The birthday click listener captures this picker listener. Its onConfirm writes
        // currentYear and currentMonth, which onConfirm() and validatePolicy() read later.
        // onCancel leaves the previous values and the button state as they are.
        NXPDatePickerView.NXPDatePcikerListener pcikerListener = new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                currentYear = year;
                currentMonth = month;

                String date = String.format(localeManager.getString(R.string.npsettlementfund_birthday, localeCode), currentYear, currentMonth);
                settlementFundView.setBirthDay(date);
                // The confirm button is enabled here, once a date has been chosen.
                settlementFundView.setConfirmButtonEnabled(true);
            }

            @Override
            public void onCancel() {
            }
        };

        //setConfirmBtn
        settlementFundView.setConfirmButton(localeManager.getString(R.string.confirm, localeCode), new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                onConfirm();
            }
        });

        settlementFundView.setOnBirthDayEditTextClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View v) {
                Activity activity = getActivity();
                // If the dialog has no activity, the tap is ignored.
                if (activity == null) {
                    return;
                }
                NXPDatePickerDialog datePickerDialog = NXPDatePickerDialog.newInstance(activity);
                datePickerDialog.setDatePickerListener(pcikerListener);
                datePickerDialog.showDialog(activity, "NXPDatePickerDialog");
            }
        });


        settlementFundView.setOnCloseButtonClickListener(new NXClickListener() {
            @Override
            public void onSwallowClick(View view) {
                onClose();
            }
        });



        return settlementFundView;
    }


    @Override
    public void onBackPressed() {
        // Back is handled like the close button: it reports a user cancel instead of only
        // dismissing.
        onClose();
    }

    public void setResultListener(NPListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Null becomes an empty list, so once this is called the terms passed to later dialogs are
     * never null. If it is never called, the field stays null.
     */
    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
        if (policyTerms != null) {
            this.policyTerms = policyTerms;
        } else {
            this.policyTerms = new ArrayList<>();
        }
    }


    private void onConfirm() {
        // The guard stops the flow until the picker has set both a positive year and a positive
        // month.
        if (currentYear < 1 || currentMonth < 1) {
            return;
        }

        String confirmMessage = String.format(localeManager.getString(R.string.npsettlementfund_birthday_confirm_desc, localeCode), currentYear, currentMonth);

        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(getActivity());
        builder.setMessage(confirmMessage).setPositiveButton(localeManager.getString(R.string.yes, localeCode), new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                validatePolicy();
            }
        }).setNegativeButton(localeManager.getString(R.string.no, localeCode), null);
        builder.show();
    }

    private void validatePolicy() {

        // Year and month are joined with %s and no padding. For example, 2005 and 3 give "20053",
        // while 2005 and 11 give "200511".
        String birthday = String.format("%s%s", currentYear, currentMonth);
        // The progress dialog is shown before the request and dismissed first in the callback,
        // whatever the outcome.
        showProgressDialog();
        NXPPolicyManager.getInstance().putFundsSettlementPolicy(getActivity(), birthday, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                dismissProgressDialog();
                // On success, the result is cast to NXToyFundsSettlementPolicyResult. An
                // isSubscription of 0 or 2 leads to the consent dialog and 1 leads to the item
                // confirm dialog. Any other value leaves this dialog open with nothing further
                // done.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyFundsSettlementPolicyResult policyResult = (NXToyFundsSettlementPolicyResult) result;
                    int isSubscription = policyResult.result.isSubscription;
                    if (isSubscription == 0 || isSubscription == 2) {
                        NPSettlementFundConfirmDialog settlementFundConfirmDialog = NPSettlementFundConfirmDialog.newInstance(getActivity(), itemName, itemPrice);
                        settlementFundConfirmDialog.setPolicyTerms(policyTerms);
                        // The consent dialog's onComplete ends this dialog with that result. Its
                        // onClose reports a cancel through this dialog's onClose. Its onCancel
                        // only logs and leaves this dialog open.
                        settlementFundConfirmDialog.setResultListener(new NPSettlementFundConfirmDialog.NPSettlementFundConfirmListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                handleResult(result);
                            }

                            @Override
                            public void onClose() {
                                NPFundsSettlementDialog.this.onClose();
                            }

                            @Override
                            public void onCancel() {
                                ToyLog.d("On click back button - " + NPSettlementFundConfirmDialog.TAG);
                            }
                        });
                        settlementFundConfirmDialog.showDialog(getActivity(), NPSettlementFundConfirmDialog.TAG);
                    } else if (isSubscription == 1) {
                        showSettlementFundItemConfirm();
                    }
                } else {
                    //show Toast message
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NXToastUtil.show(applicationContext, result.errorText, 0);
                        }
                    });
                }
            }
        });
    }


    private void showSettlementFundItemConfirm() {
        NPFundsSettlementItemConfirmDialog confirmDialog = NPFundsSettlementItemConfirmDialog.newInstance(getActivity(), itemName, itemPrice, true);

        // Both onConfirm and onClose forward the item dialog's result and dismiss this dialog;
        // onCancel does nothing.
        confirmDialog.setResultListener(new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
            @Override
            public void onConfirm(NXToyResult result) {
                handleResult(result);
            }

            @Override
            public void onClose(NXToyResult result) {
                handleResult(result);
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.setPolicyTerms(policyTerms);

        confirmDialog.showDialog(getActivity(), "NPFundsSettlementItemConfirmDialog");
    }

    private void onClose() {
        // The cancellation result uses SETTLEMENT_FUND_USER_CANCELED, "user cancel" as both text
        // and detail, and the GetPolicy request tag.
        NXToyResult result = new NXToyResult();
        result.errorCode = NXToyErrorCode.SETTLEMENT_FUND_USER_CANCELED.getCode();
        result.errorText = "user cancel";
        result.errorDetail = "user cancel";
        result.requestTag = NXToyRequestTag.GetPolicy.getValue();
        handleResult(result);

    }

    /**
     * The listener is called before dismissal, and the dialog is dismissed even when no listener
     * is set.
     */
    private void handleResult(NXToyResult result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
        dismiss();
    }
}
