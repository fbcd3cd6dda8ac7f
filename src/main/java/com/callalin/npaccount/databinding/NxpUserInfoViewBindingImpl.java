/*
 * Binds a user-info screen layout to six variables (display name, click listener, login type,
 * login-history exposure state, title and orientation) and keeps its views in step with them. Each
 * setter stores its value, sets one bit in mDirtyFlags and asks for a rebind. The two observable
 * variables are also registered, so their later changes set the same bits through onFieldChange.
 * executeBindings takes and clears the bits under the object lock and updates only the views whose
 * inputs are marked, while bit 0x40 forces every view, click listeners and localized strings
 * included. Clicks on four views come back through _internalCallbackOnClick, which hands them to
 * whatever click listener is current at that moment.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;
import com.callalin.npaccount.generated.callback.OnClickListener;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;

public class NxpUserInfoViewBindingImpl extends NxpUserInfoViewBinding implements OnClickListener.Listener {

    /**
     * No included layouts are used, so mapBindings gets null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that carry an id but no bound expression go to slots 11 to 14 of the 15-slot array
        // that mapBindings fills, and the constructor reads them back at exactly those indexes.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.backBtn, 11);
        sViewsWithIds.put(R.id.divider1, 12);
        sViewsWithIds.put(R.id.divider3, 13);
        sViewsWithIds.put(R.id.divider4, 14);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Kept in this class only as a field, because it receives a localized string during
     * executeBindings.
     */
    @NonNull
    private final android.widget.TextView mboundView9;
    // listeners
    private final View.OnClickListener mCallback26;
    /**
     * Each callback wraps this binding with a source id, and the field suffix does not match that
     * id: mCallback26 carries 4 (delete history button), mCallback27 carries 2 (hint button),
     * mCallback29 carries 3 (switch) and mCallback28 carries 1 (close button).
     */
    private final View.OnClickListener mCallback27;
    private final View.OnClickListener mCallback29;
    private final View.OnClickListener mCallback28;

    public NxpUserInfoViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills one array slot per bound or id-bearing view,
        // 15 in all, indexed as the private constructor expects.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private NxpUserInfoViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable variables tracked, matching the local field ids 0 and
        // 1 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageButton) bindings[2]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.Switch) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            );
        // Each bound view's tag is cleared once it has been taken from the bindings array.
        this.btHint.setTag(null);
        this.btnDeleteLoginHistory.setTag(null);
        this.closeBtn.setTag(null);
        this.divider2.setTag(null);
        this.loginText.setTag(null);
        this.loginTypeIcon.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.switchLoginHistoryExposure.setTag(null);
        this.tvDeleteLoginHistory.setTag(null);
        this.tvTitle.setTag(null);
        // Ties this binding to the root view so it can be found again from that view.
        setRootTag(root);
        // listeners
        mCallback26 = new OnClickListener(this, 4);
        mCallback27 = new OnClickListener(this, 2);
        mCallback29 = new OnClickListener(this, 3);
        mCallback28 = new OnClickListener(this, 1);
        // Called last, so the first rebind runs only after every view field and listener has been
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x40 alone is enough, since every branch mask in
                // executeBindings includes 0x40.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from a setter, an observable change or invalidateAll, counts as
            // pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for a variable id this layout does not declare. A value of the wrong type
        // throws ClassCastException at the cast.
        boolean variableSet = true;
        if (BR.displayName == variableId) {
            setDisplayName((java.lang.String) variable);
        }
        else if (BR.onClickListener == variableId) {
            setOnClickListener((kr.co.callalin.mdev.android.view.listener.NXClickListener) variable);
        }
        else if (BR.loginType == variableId) {
            // The Integer is unboxed into setLoginType(int), so passing null here throws
            // NullPointerException.
            setLoginType((java.lang.Integer) variable);
        }
        else if (BR.loginHistoryExposureState == variableId) {
            setLoginHistoryExposureState((androidx.databinding.ObservableBoolean) variable);
        }
        else if (BR.title == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (BR.orientation == variableId) {
            setOrientation((androidx.databinding.ObservableInt) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Every setter follows the same order: store the field, set its bit under the lock, notify
     * observers of the property, then request a rebind. For example, a call here sets bit 0x4,
     * which the 0x54 mask in executeBindings picks up.
     */
    public void setDisplayName(@Nullable java.lang.String DisplayName) {
        this.mDisplayName = DisplayName;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.displayName);
        super.requestRebind();
    }
    /**
     * No branch of executeBindings tests bit 0x8 alone, because the listener is read at click time
     * in _internalCallbackOnClick. A new listener therefore takes effect on the next click without
     * any view update.
     */
    public void setOnClickListener(@Nullable kr.co.callalin.mdev.android.view.listener.NXClickListener OnClickListener) {
        this.mOnClickListener = OnClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.onClickListener);
        super.requestRebind();
    }
    public void setLoginType(int LoginType) {
        this.mLoginType = LoginType;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.loginType);
        super.requestRebind();
    }
    public void setLoginHistoryExposureState(@Nullable androidx.databinding.ObservableBoolean LoginHistoryExposureState) {
        // Registers the observable under local field id 0, so its later changes reach
        // onFieldChange case 0 and set bit 0x1.
        updateRegistration(0, LoginHistoryExposureState);
        this.mLoginHistoryExposureState = LoginHistoryExposureState;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.loginHistoryExposureState);
        super.requestRebind();
    }
    public void setTitle(@Nullable java.lang.String title) {
        this.mTitle = title;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }
    public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
        // Registered under local field id 1, which onFieldChange routes to onChangeOrientation and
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
        // A local field id without a case returns false, so no rebind follows.
        switch (localFieldId) {
            case 0 :
                return onChangeLoginHistoryExposureState((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoginHistoryExposureState(androidx.databinding.ObservableBoolean LoginHistoryExposureState, int fieldId) {
        // Only a whole-object change notification (BR._all) marks the bit. Returning true tells
        // the base binding that the change matters.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeOrientation(androidx.databinding.ObservableInt Orientation, int fieldId) {
        // Same rule as the exposure state: only BR._all sets bit 0x2 and reports a change.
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
        synchronized(this) {
            // Copying and clearing under the lock means a setter running during this pass sets
            // bits for the next pass instead of having them lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied into locals so a single pass works from one consistent snapshot.
        java.lang.String displayName = mDisplayName;
        kr.co.callalin.mdev.android.view.listener.NXClickListener onClickListener = mOnClickListener;
        java.lang.String privateLoginHistoryString1 = null;
        int isPortrait = 0;
        java.lang.String privateLoginHistoryString2 = null;
        androidx.databinding.ObservableBoolean loginHistoryExposureState = mLoginHistoryExposureState;
        int loginType = mLoginType;
        java.lang.String title = mTitle;
        float myAccountInfoLoginTypeBottomMarginLandscapeLoginTypeIconDimenTopMargin = 0;
        android.graphics.drawable.Drawable loginTypeIconImageSourceGetResourcesGetDrawableGetLoginIconTypeLoginTypeRootHandlerDrawable = null;
        androidx.databinding.ObservableInt orientation = mOrientation;
        float myAccountInfoLoginTypeBottomMarginLandscapeDivider2DimenTopMargin = 0;
        boolean loginHistoryExposureStateGet = false;

        // 0x54 covers displayName, loginType and all, but the drawable is loaded only under 0x50
        // (loginType or all), so a display-name change alone does not reload the icon.
        if ((dirtyFlags & 0x54L) != 0) {
                if ((dirtyFlags & 0x50L) != 0) {
                    loginTypeIconImageSourceGetResourcesGetDrawableGetLoginIconTypeLoginTypeRootHandlerDrawable = getRoot().getContext().getResources().getDrawable(NPLoginUIUtil.loginIconType(loginType));
                }
        }
        if ((dirtyFlags & 0x40L) != 0) {
                // Both localized strings are looked up only on a full invalidation, not on any
                // single variable change.
                privateLoginHistoryString1 = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_check);
                privateLoginHistoryString2 = NXToyLocaleManager.getInstance(getRoot().getContext()).getString(R.string.npres_login_history_delete);
        }
        if ((dirtyFlags & 0x41L) != 0) {
            // A null exposure state leaves the value false, so the switch is shown unchecked.
            if(loginHistoryExposureState != null) {
                loginHistoryExposureStateGet = loginHistoryExposureState.get();
            }
        }
        if ((dirtyFlags & 0x42L) != 0) {
            if(orientation != null) {
                // A null orientation leaves isPortrait at 0, which selects the landscape
                // dimensions below.
                isPortrait = orientation.get();
            }

                if ((dirtyFlags & 0x42L) != 0) {
                    if(isPortrait == 1) {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                }

            // Only the value 1 selects the portrait dimensions. For example, get() returning 2, or
            // 0 from a null observable, gives the landscape top margin for the icon and the
            // landscape bottom margin for divider2.
            myAccountInfoLoginTypeBottomMarginLandscapeLoginTypeIconDimenTopMargin = isPortrait == 1 ? loginTypeIcon.getResources().getDimension(R.dimen.np_my_account_info_login_type_top_margin_portrait) : loginTypeIcon.getResources().getDimension(R.dimen.np_my_account_info_login_type_top_margin_landscape);
            myAccountInfoLoginTypeBottomMarginLandscapeDivider2DimenTopMargin = isPortrait == 1 ? divider2.getResources().getDimension(R.dimen.np_my_account_info_login_type_bottom_margin_portrait) : divider2.getResources().getDimension(R.dimen.np_my_account_info_login_type_bottom_margin_landscape);
        }
        if ((dirtyFlags & 0x40L) != 0) {

            // Click listeners are attached only under bit 0x40, that is, on the first pass and
            // after invalidateAll.
            this.btHint.setOnClickListener(mCallback27);
            this.btnDeleteLoginHistory.setOnClickListener(mCallback26);
            this.closeBtn.setOnClickListener(mCallback28);
            // mboundView9 receives the delete-history string and tvDeleteLoginHistory receives the
            // check string, both taken from the locale manager above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView9, privateLoginHistoryString2);
            this.switchLoginHistoryExposure.setOnClickListener(mCallback29);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDeleteLoginHistory, privateLoginHistoryString1);
        }
        if ((dirtyFlags & 0x42L) != 0) {

            // Both margins are reapplied whenever orientation changes or everything is
            // invalidated.
            kr.co.callalin.toy.android.ui.util.NXToyUIBindingAdapter.setFlexibleConstraintTopMargin(this.divider2, myAccountInfoLoginTypeBottomMarginLandscapeDivider2DimenTopMargin);
            kr.co.callalin.toy.android.ui.util.NXToyUIBindingAdapter.setFlexibleConstraintTopMargin(this.loginTypeIcon, myAccountInfoLoginTypeBottomMarginLandscapeLoginTypeIconDimenTopMargin);
        }
        if ((dirtyFlags & 0x54L) != 0) {

            // The login text depends on both loginType and displayName, so either bit (or 0x40)
            // triggers it.
            kr.co.callalin.toy.android.ui.util.NXToyUIBindingAdapter.setTextWithLoginType(this.loginText, loginType, displayName);
        }
        if ((dirtyFlags & 0x50L) != 0) {

            // Uses the drawable computed under the same 0x50 mask, so it is never applied while
            // still null from a skipped load.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.loginTypeIcon, loginTypeIconImageSourceGetResourcesGetDrawableGetLoginIconTypeLoginTypeRootHandlerDrawable);
        }
        if ((dirtyFlags & 0x41L) != 0) {

            // The switch state follows the observable, and a user toggle reaches the app only
            // through the click callback with source id 3.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchLoginHistoryExposure, loginHistoryExposureStateGet);
        }
        if ((dirtyFlags & 0x60L) != 0) {

            // For example, setTitle sets 0x20, and 0x20 & 0x60 is nonzero, so only tvTitle is
            // updated, while 0x20 & 0x54 is zero and loginText is left alone.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, title);
        }
    }
    // callbacks
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mOnClickListener once into a local, skips the call when it is null, and
        // passes the view field rather than callbackArg_0. An unknown source id does nothing.
        switch(sourceId) {
            case 4: {
                // localize variables for thread safety
                // onClickListener
                kr.co.callalin.mdev.android.view.listener.NXClickListener onClickListener = mOnClickListener;
                // onClickListener != null
                boolean onClickListenerJavaLangObjectNull = false;



                onClickListenerJavaLangObjectNull = (onClickListener) != (null);
                if (onClickListenerJavaLangObjectNull) {


                    onClickListener.onClick(btnDeleteLoginHistory);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // onClickListener
                kr.co.callalin.mdev.android.view.listener.NXClickListener onClickListener = mOnClickListener;
                // onClickListener != null
                boolean onClickListenerJavaLangObjectNull = false;



                onClickListenerJavaLangObjectNull = (onClickListener) != (null);
                if (onClickListenerJavaLangObjectNull) {


                    onClickListener.onClick(btHint);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // onClickListener
                kr.co.callalin.mdev.android.view.listener.NXClickListener onClickListener = mOnClickListener;
                // onClickListener != null
                boolean onClickListenerJavaLangObjectNull = false;



                onClickListenerJavaLangObjectNull = (onClickListener) != (null);
                if (onClickListenerJavaLangObjectNull) {


                    onClickListener.onClick(switchLoginHistoryExposure);
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // onClickListener
                kr.co.callalin.mdev.android.view.listener.NXClickListener onClickListener = mOnClickListener;
                // onClickListener != null
                boolean onClickListenerJavaLangObjectNull = false;



                onClickListenerJavaLangObjectNull = (onClickListener) != (null);
                if (onClickListenerJavaLangObjectNull) {


                    onClickListener.onClick(closeBtn);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: loginHistoryExposureState
        0x2L: orientation
        0x4L: displayName
        0x8L: onClickListener
        0x10L: loginType
        0x20L: title
        0x40L: all (invalidateAll)
        0x80L - 0x400L: orientation-dependent margin dimensions
    flag mapping end*/
}
