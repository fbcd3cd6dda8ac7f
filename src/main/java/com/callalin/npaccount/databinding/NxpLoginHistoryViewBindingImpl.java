/*
 * Binds a login-history dialog layout to four variables: an email-info flag, a click listener, the
 * current child view and an orientation value. Each setter ORs a bit into mDirtyFlags and requests
 * a rebind, and changes inside the two observable variables set the same bits through
 * onFieldChange. executeBindings takes and clears those bits under the lock, then recomputes only
 * the view properties whose inputs changed: fixed localized texts, back and positive button
 * visibility, negative button text, and orientation-dependent dialog sizes. Clicks on the back,
 * negative and positive buttons and the progress frame go through numbered callbacks into
 * _internalCallbackOnClick, which hands the clicked view to the current listener.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;
import com.callalin.npaccount.generated.callback.OnClickListener;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginHistoryGuideView;
import kr.co.callalin.toy.android.ui.auth.view.NXPLoginHistoryListView;
import kr.co.callalin.toy.android.ui.util.NXToyUIBindingAdapter;

/**
 * Implements OnClickListener.Listener so the four callback objects built in the constructor can
 * call back into _internalCallbackOnClick with their source id.
 */
public class NxpLoginHistoryViewBindingImpl extends NxpLoginHistoryViewBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // flHistory and llButton carry no bound expressions, so they are found by view id and
        // given fixed slots 7 and 8 in the bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.flHistory, 7);
        sViewsWithIds.put(R.id.llButton, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @NonNull
    private final android.view.View.OnClickListener mCallback6;
    @NonNull
    private final android.view.View.OnClickListener mCallback5;
    @NonNull
    private final android.view.View.OnClickListener mCallback8;
    @NonNull
    private final android.view.View.OnClickListener mCallback7;
    // dirty flag
    private long mDirtyFlags = -1L;

    public NxpLoginHistoryViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root hierarchy into a 9-slot array, indices 0 to 8, and the
        // private constructor casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private NxpLoginHistoryViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of observable local fields: slot 0 is isEmailInfoShown and slot 1 is
        // orientation, matching the updateRegistration calls and the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.btBack.setTag(null);
        this.btNegative.setTag(null);
        this.btPositive.setTag(null);
        this.flProgress.setTag(null);
        this.llDialog.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvTitle.setTag(null);
        // setRootTag stores this binding on the root view so a later bind on the same view can
        // find it.
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 2);
        // Source ids are 1 for back, 2 for negative, 3 for positive and 4 for the progress frame;
        // the field number does not match the id, e.g. mCallback5 carries id 1.
        mCallback5 = new OnClickListener(this, 1);
        mCallback8 = new OnClickListener(this, 4);
        mCallback7 = new OnClickListener(this, 3);
        // Must run after the callbacks are created, because the first full bind attaches them to
        // the views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x10 is part of every mask tested in
                // executeBindings (0x10, 0x19, 0x18, 0x12), so it alone forces every property to
                // be recomputed.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a change has been recorded that executeBindings has not
            // applied yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for a variable id this layout does not declare; a value of the wrong type
        // for a known id fails at the cast.
        if (BR.isEmailInfoShown == variableId) {
            setIsEmailInfoShown((androidx.databinding.ObservableBoolean) variable);
        }
        else if (BR.onClickListener == variableId) {
            setOnClickListener((kr.co.callalin.mdev.android.view.listener.NXClickListener) variable);
        }
        else if (BR.currentChildView == variableId) {
            setCurrentChildView((android.view.View) variable);
        }
        else if (BR.orientation == variableId) {
            setOrientation((androidx.databinding.ObservableInt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsEmailInfoShown(@Nullable androidx.databinding.ObservableBoolean IsEmailInfoShown) {
        // Moves observation to the new object in slot 0, so later set() calls on it reach
        // onFieldChange case 0 and mark bit 0x1.
        updateRegistration(0, IsEmailInfoShown);
        this.mIsEmailInfoShown = IsEmailInfoShown;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isEmailInfoShown);
        super.requestRebind();
    }
    @Override
    public void setOnClickListener(@Nullable kr.co.callalin.mdev.android.view.listener.NXClickListener OnClickListener) {
        // The listener is not observed, and its bit 0x4 is tested by no mask in executeBindings:
        // the click callbacks read mOnClickListener at click time, so a new listener works without
        // a rebind.
        this.mOnClickListener = OnClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.onClickListener);
        super.requestRebind();
    }
    @Override
    public void setCurrentChildView(@Nullable android.view.View CurrentChildView) {
        this.mCurrentChildView = CurrentChildView;
        synchronized(this) {
            // Bit 0x8 falls in both the 0x19 and 0x18 masks, so a new child view refreshes back
            // visibility, negative text and positive visibility.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.currentChildView);
        super.requestRebind();
    }
    @Override
    public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
        // Registers in slot 1, so changes to the ObservableInt reach onFieldChange case 1 and mark
        // bit 0x2.
        updateRegistration(1, Orientation);
        this.mOrientation = Orientation;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.orientation);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any other slot number returns false, which requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeIsEmailInfoShown((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsEmailInfoShown(androidx.databinding.ObservableBoolean IsEmailInfoShown, int fieldId) {
        // Only a BR._all notification marks the flag dirty; any other field id returns false and
        // no rebind follows.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeOrientation(androidx.databinding.ObservableInt Orientation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the same lock the setters use, so a bit set while this pass
        // runs survives for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Variables are copied to locals so the whole pass works from one consistent set of
        // values.
        androidx.databinding.ObservableBoolean isEmailInfoShown = mIsEmailInfoShown;
        kr.co.callalin.mdev.android.view.listener.NXClickListener onClickListener = mOnClickListener;
        android.view.View currentChildView = mCurrentChildView;
        androidx.databinding.ObservableInt orientation = mOrientation;
        java.lang.String btPositiveText = null;
        java.lang.String tvTitleText = null;
        java.lang.String btNegativeText = null;
        boolean currentChildViewIsListView = false;
        boolean currentChildViewIsGuideView = false;
        int btPositiveVisibility = 0;
        int btBackVisibility = 0;
        int orientationGet = 0;
        boolean orientationIsPortrait = false;
        float tvTitleTopMargin = 0;
        float llDialogMaxHeight = 0;
        float llDialogMaxWidth = 0;
        float tvTitleMinWidth = 0;
        int closeBtnTextId = 0;
        int cancelTextId = 0;
        boolean isEmailInfoShownGet = false;
        boolean btBackShown = false;

        // These texts depend on no variable, so they are read only on full invalidation.
        if ((dirtyFlags & 0x10L) != 0) {
                // read localized confirm and login history check texts
                btPositiveText = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.confirm);
                tvTitleText = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_check);
        }
        // Example: setCurrentChildView with a list view sets 0x8; since 0x8 & 0x19 is nonzero the
        // type test runs, 0x10000 then selects the close text, and 0x40000 makes the email flag be
        // read.
        if ((dirtyFlags & 0x19L) != 0) {
                // read currentChildView instanceof NXPLoginHistoryListView
                currentChildViewIsListView = (currentChildView) instanceof NXPLoginHistoryListView;
            // Bits 0x8000 and 0x10000 record whether the cancel or the close string id is needed,
            // so only the chosen id is loaded below.
            if ((dirtyFlags & 0x18L) != 0) {
                if(currentChildViewIsListView) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if(currentChildViewIsListView) {
                        dirtyFlags |= 0x40000L;
                }
                else {
                        dirtyFlags |= 0x20000L;
                }
            }

            // A change to the email flag alone (0x1) skips this block, since the positive button
            // depends only on the child view.
            if ((dirtyFlags & 0x18L) != 0) {
                    // read currentChildView instanceof NXPLoginHistoryGuideView
                    currentChildViewIsGuideView = (currentChildView) instanceof NXPLoginHistoryGuideView;
                if((dirtyFlags & 0x18L) != 0) {
                    if(currentChildViewIsGuideView) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }
                    // read currentChildView instanceof NXPLoginHistoryGuideView ? View.VISIBLE : View.GONE
                    btPositiveVisibility = (currentChildViewIsGuideView) ? View.VISIBLE : View.GONE;
            }
        }
        if ((dirtyFlags & 0x12L) != 0) {
                // read orientation != null ? orientation.get() : 0
                orientationGet = (orientation != null) ? orientation.get() : 0;
                // Only the exact value 1 selects the portrait dimensions; any other value,
                // including the 0 used for null, selects landscape.
                orientationIsPortrait = (orientationGet) == (1);
            if((dirtyFlags & 0x12L) != 0) {
                if(orientationIsPortrait) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x2000L;
                }
            }
            // getDimension returns the size in pixels for the current display.
            tvTitleTopMargin = this.tvTitle.getResources().getDimension((orientationIsPortrait) ? R.dimen.np_login_history_dialog_title_top_margin_portrait : R.dimen.np_login_history_dialog_title_top_margin_landscape);
            llDialogMaxHeight = this.llDialog.getResources().getDimension((orientationIsPortrait) ? R.dimen.np_login_history_dialog_max_height_portrait : R.dimen.np_login_history_dialog_max_height_landscape);
            llDialogMaxWidth = this.llDialog.getResources().getDimension((orientationIsPortrait) ? R.dimen.np_login_history_dialog_max_width_portrait : R.dimen.np_login_history_dialog_max_width_landscape);
            // The title's minimum width reuses the dialog's max-width dimension, not a
            // title-specific one.
            tvTitleMinWidth = this.tvTitle.getResources().getDimension((orientationIsPortrait) ? R.dimen.np_login_history_dialog_max_width_portrait : R.dimen.np_login_history_dialog_max_width_landscape);
        }
        if ((dirtyFlags & 0x10000L) != 0) {
                closeBtnTextId = R.string.nplogin_searchidpw_close_btn;
        }
        if ((dirtyFlags & 0x8000L) != 0) {
                cancelTextId = R.string.npres_cancel;
        }
        if ((dirtyFlags & 0x40000L) != 0) {
            // With a null ObservableBoolean the flag stays false, so the back button stays hidden.
            if (isEmailInfoShown != null) {
                // read isEmailInfoShown.get()
                isEmailInfoShownGet = isEmailInfoShown.get();
            }
        }
        // Only one of closeBtnTextId and cancelTextId was set above; the other stays 0 and this
        // ternary never selects it.
        if ((dirtyFlags & 0x18L) != 0) {
                // read currentChildView instanceof NXPLoginHistoryListView ? close : cancel
                btNegativeText = NXToyLocaleManager.getInstance(getRoot().getContext()).getString((currentChildViewIsListView) ? closeBtnTextId : cancelTextId);
        }
        if ((dirtyFlags & 0x19L) != 0) {
                // back button is shown only for the list view with the email info
                btBackShown = (currentChildViewIsListView) ? isEmailInfoShownGet : false;
            if((dirtyFlags & 0x19L) != 0) {
                if(btBackShown) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
                btBackVisibility = (btBackShown) ? View.VISIBLE : View.GONE;
        }

        // Listeners and fixed texts are attached only on full invalidation, since the callbacks
        // never change and read the current listener themselves.
        if ((dirtyFlags & 0x10L) != 0) {
            this.btBack.setOnClickListener(mCallback5);
            this.btNegative.setOnClickListener(mCallback6);
            this.btPositive.setOnClickListener(mCallback7);
            TextViewBindingAdapter.setText(this.btPositive, btPositiveText);
            this.flProgress.setOnClickListener(mCallback8);
            TextViewBindingAdapter.setText(this.tvTitle, tvTitleText);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            this.btBack.setVisibility(btBackVisibility);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            TextViewBindingAdapter.setText(this.btNegative, btNegativeText);
            this.btPositive.setVisibility(btPositiveVisibility);
        }
        // The three size values go to NXToyUIBindingAdapter together, so the dialog caps and title
        // sizes always match one orientation.
        if ((dirtyFlags & 0x12L) != 0) {
            NXToyUIBindingAdapter.setFlexibleConstraintMaxSize(this.llDialog, llDialogMaxWidth, llDialogMaxHeight);
            NXToyUIBindingAdapter.setFlexibleConstraintTopMargin(this.tvTitle, tvTitleTopMargin);
            NXToyUIBindingAdapter.setFlexibleMinWidth(this.tvTitle, tvTitleMinWidth);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
                // sourceId is the id given to each OnClickListener in the constructor; each case
                // reads mOnClickListener once into a final local, skips the call when it is null,
                // and passes the bound view field rather than callbackArg_0.
                switch(sourceId) {
                    case 1: {

                                final kr.co.callalin.mdev.android.view.listener.NXClickListener callbackJavaLangObjectNull = mOnClickListener;
                                final boolean callbackJavaLangObjectNull1 = (callbackJavaLangObjectNull) != (null);

                                    {
                                        if (callbackJavaLangObjectNull1) {
                                                callbackJavaLangObjectNull.onClick(btBack);
                                        }
                                    }
                        break;
                    }
                    case 2: {

                                final kr.co.callalin.mdev.android.view.listener.NXClickListener callbackJavaLangObjectNull = mOnClickListener;
                                final boolean callbackJavaLangObjectNull1 = (callbackJavaLangObjectNull) != (null);

                                    {
                                        if (callbackJavaLangObjectNull1) {
                                                callbackJavaLangObjectNull.onClick(btNegative);
                                        }
                                    }
                        break;
                    }
                    case 3: {

                                final kr.co.callalin.mdev.android.view.listener.NXClickListener callbackJavaLangObjectNull = mOnClickListener;
                                final boolean callbackJavaLangObjectNull1 = (callbackJavaLangObjectNull) != (null);

                                    {
                                        if (callbackJavaLangObjectNull1) {
                                                callbackJavaLangObjectNull.onClick(btPositive);
                                        }
                                    }
                        break;
                    }
                    case 4: {

                                final kr.co.callalin.mdev.android.view.listener.NXClickListener callbackJavaLangObjectNullJavaLangObject = mOnClickListener;
                                final boolean callbackJavaLangObjectNullJavaLangObject1 = (callbackJavaLangObjectNullJavaLangObject) != (null);

                                    {
                                        if (callbackJavaLangObjectNullJavaLangObject1) {
                                                // Id 4 forwards clicks on the progress frame to the
                                                // same listener as the buttons, so the listener must
                                                // tell them apart by the view it receives.
                                                callbackJavaLangObjectNullJavaLangObject.onClick(flProgress);
                                        }
                                    }
                        break;
                    }
                }
    }
}
