package kr.co.callalin.toy.android.ui.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;

/**
 * The terms screen: a title, a description, one NXPTermsItem per term, and two buttons (left:
 * disagree, right: agree). What a tap does is up to the screen's listeners.
 */
public class NXPTermsView extends NXPLinearLayout {

    /**
     * This receives the tapped term and its row. The view never changes agreement state itself, so
     * the listener must update the term and redraw the row's box.
     */
    public interface NXPTermsAgreementStateChangeListener {
        void onCheckBoxClick(NXToyTerm nxToyTerm, NXPTermsItem termsItem);
    }

    /**
     * Right is agree and left is disagree. With no listener set, a tap does nothing.
     */
    public interface NXPTermsAgreementButtonClickListener {
        void onRightButtonClick();

        void onLeftButtonClick();
    }

    /**
     * termType receives the term's termID.
     */
    public interface NXPTermsViewContentsButtonClickListener {
        void onShowTerms(String termsUrl, int termType);
    }

    private View closeButton;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private LinearLayout termsListLayout;
    private Button leftButton;
    private Button rightButton;

    private NXPTermsAgreementStateChangeListener stateChangeListener;
    private NXPTermsAgreementButtonClickListener buttonClickListener;
    private NXPTermsViewContentsButtonClickListener contentsButtonClickListener;

    public NXPTermsView(Context context) {
        super(context);
    }

    public NXPTermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPTermsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        closeButton = findViewById(R.id.nxp_terms_close_button);
        titleTextView = (TextView) findViewById(R.id.nxp_terms_title);
        descriptionTextView = (TextView) findViewById(R.id.nxp_terms_description);
        termsListLayout = (LinearLayout) findViewById(R.id.tvTermsListLayout);
        leftButton = (Button) findViewById(R.id.nxp_terms_left_button);
        rightButton = (Button) findViewById(R.id.nxp_terms_right_button);

        leftButton.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onLeftButtonClick();
                }
            }
        });
        rightButton.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onRightButtonClick();
                }
            }
        });
    }

    public void setCloseButtonVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    public void setCloseButtonClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setTermsAgreementStateChangeListener(NXPTermsAgreementStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setTermsAgreementButtonClickListener(NXPTermsAgreementButtonClickListener listener) {
        buttonClickListener = listener;
    }

    public void setTermsViewContentButtonClickListener(NXPTermsViewContentsButtonClickListener listener) {
        contentsButtonClickListener = listener;
    }

    public void setTitleText(String text) {
        titleTextView.setText(text);
    }

    public void setDescriptionTextView(String text) {
        descriptionTextView.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setLeftButtonEnabled(boolean enabled) {
        // Disabling the left button leaves agree as the only way on.
        leftButton.setEnabled(enabled);
    }

    /**
     * Lists termsList, each term with its agreement state. The terms of policyTermsList and the
     * optional terms are marked optional.
     */
    public void setTermsList(List<NXToyTerm> termsList, List<NXToyTerm> policyTermsList, NXLocale.COUNTRY country) {
        // Old rows are cleared first, so calling this again replaces the list rather than
        // appending to it.
        termsListLayout.removeAllViews();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final NXToyTerm term : termsList) {
            // The parent is given so the row gets its layout params. It is not attached until
            // addView below.
            final NXPTermsItem item = (NXPTermsItem) inflater.inflate(R.layout.nxp_terms_item, termsListLayout, false);
            // A term is optional unless isOptional is -1 and the term is not in policyTermsList.
            // For example, isOptional 0 counts as optional. A null policyTermsList counts as
            // empty, and contains relies on NXToyTerm.equals.
            boolean optional = term.isOptional != -1 || (policyTermsList != null && policyTermsList.contains(term));
            // The chosen format string takes the term's title as its one argument.
            item.setTitle(String.format(localeManager.getString(optional ? R.string.npterms_optional_term : R.string.npterms_required_term), term.title));
            // Only isAgree == 1 shows the agreed box. Any other value shows the disagreed one.
            item.setCheckBoxBackgroundResource(term.isAgree == 1 ? R.drawable.terms_agreement : R.drawable.terms_disagreement);
            item.setCheckBoxClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateChangeListener != null) {
                        stateChangeListener.onCheckBoxClick(term, item);
                    }
                }
            });
            item.setShowButtonClickListener(new NXClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    if (contentsButtonClickListener != null) {
                        // The detail URL is looked up from termID at tap time, not when the list
                        // is built.
                        contentsButtonClickListener.onShowTerms(NXPTermsManager.getInstance().getTermsDetailUrl(term.termID), term.termID);
                    }
                }
            });
            termsListLayout.addView(item);
        }
    }
}
