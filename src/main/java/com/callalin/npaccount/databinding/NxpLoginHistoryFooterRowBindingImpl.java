/*
 * Binds the login-history footer row. Two observables, isEmailShown and orientation, are
 * registered so their changes set dirty bits through onFieldChange, while the click listener and
 * isNoData setters set bits directly. executeBindings consumes the bits to update only the
 * affected views. Orientation picks the footer's top and bottom padding and the email-info link's
 * constraints. isEmailShown and isNoData together drive the description text and hide the link
 * when either is true. The link's localized HTML text and its click listener are set only on a
 * full rebind.
 */
package com.callalin.npaccount.databinding;

import android.text.Html;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.BR;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NxpLoginHistoryFooterRowBindingImpl extends NxpLoginHistoryFooterRowBinding implements com.callalin.npaccount.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 0x1 isEmailShown, 0x2 orientation, 0x4 click listener, 0x8 isNoData, 0x10 full rebind.
     * Bit 0x4 requests a rebind, but no mask in executeBindings tests it, because the listener is
     * read at click time instead.
     */
    private long mDirtyFlags = -1L;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public NxpLoginHistoryFooterRowBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private NxpLoginHistoryFooterRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable slots, matching ids 0 and 1 used in updateRegistration
        // and onFieldChange.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.clFooter.setTag(null);
        this.tvBottomDescription.setTag(null);
        this.tvShowAccountEmailInfo.setTag(null);
        setRootTag(root);
        // Created before invalidateAll, so the first full bind (0x10) can attach it.
        mCallback9 = new com.callalin.npaccount.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.isEmailShown == variableId) {
            setIsEmailShown((androidx.databinding.ObservableBoolean) variable);
        }
        else if (BR.onClickShowAccountEmailInfo == variableId) {
            setOnClickShowAccountEmailInfo((android.view.View.OnClickListener) variable);
        }
        else if (BR.orientation == variableId) {
            setOrientation((androidx.databinding.ObservableInt) variable);
        }
        else if (BR.isNoData == variableId) {
            // setIsNoData takes a primitive boolean, so passing a null Boolean here throws
            // NullPointerException on unboxing.
            setIsNoData((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsEmailShown(@Nullable androidx.databinding.ObservableBoolean IsEmailShown) {
        // Points observable slot 0 at the new ObservableBoolean, so its later changes reach
        // onFieldChange with localFieldId 0.
        updateRegistration(0, IsEmailShown);
        this.mIsEmailShown = IsEmailShown;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isEmailShown);
        super.requestRebind();
    }
    @Override
    public void setOnClickShowAccountEmailInfo(@Nullable android.view.View.OnClickListener OnClickShowAccountEmailInfo) {
        this.mOnClickShowAccountEmailInfo = OnClickShowAccountEmailInfo;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.onClickShowAccountEmailInfo);
        super.requestRebind();
    }
    @Override
    public void setOrientation(@Nullable androidx.databinding.ObservableInt Orientation) {
        // Slot 1 is used for orientation, matching case 1 in onFieldChange.
        updateRegistration(1, Orientation);
        this.mOrientation = Orientation;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.orientation);
        super.requestRebind();
    }
    @Override
    public void setIsNoData(boolean IsNoData) {
        this.mIsNoData = IsNoData;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.isNoData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration. Any other slot returns
        // false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeIsEmailShown((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeOrientation((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsEmailShown(androidx.databinding.ObservableBoolean IsEmailShown, int fieldId) {
        // Only a BR._all notification marks the field dirty. Any other fieldId returns false, so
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isEmailShownGet = false;
        androidx.databinding.ObservableBoolean isEmailShown = mIsEmailShown;
        android.view.View.OnClickListener onClickShowAccountEmailInfo = mOnClickShowAccountEmailInfo;
        int orientationGet = 0;
        androidx.databinding.ObservableInt orientation = mOrientation;
        boolean isNoData = mIsNoData;
        float paddingBottom = 0f;
        float paddingTop = 0f;
        android.text.Spanned tvShowAccountEmailInfoAndroidStringNpresLoginHistoryShowAccountEmailInfoString = null;
    int visibilityData;
    boolean isNoDataOrEmailShown;

        // 0x19 means isEmailShown, isNoData or a full rebind. The high bits set below only record
        // branches in the local copy.
        if ((dirtyFlags & 0x19L) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                if(isNoData) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            }

        if ((dirtyFlags & 0x10L) != 0) {
                android.content.Context context = getRoot().getContext();
                // Html.fromHtml renders the markup in the localized string. This runs only on a
                // full rebind, so a later locale change appears only after invalidateAll.
                tvShowAccountEmailInfoAndroidStringNpresLoginHistoryShowAccountEmailInfoString = Html.fromHtml(NXToyLocaleManager.getInstance(context).getString(R.string.npres_login_history_show_account_email_info));
            }

        if ((dirtyFlags & 0x12L) != 0) {
            // A null orientation leaves orientationGet at 0, which is not portrait, so the
            // landscape paddings are used.
            if(orientation != null) {
                // read orientation.get()
                orientationGet = orientation.get();
            }

            // 1 is the portrait orientation
            boolean orientationIsPortrait = (orientationGet) == (1);
            if ((dirtyFlags & 0x12L) != 0) {
                if(orientationIsPortrait) {
                        dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                }
            }

                // getDimension returns the dimension resource in pixels as a float. The padding
                // pair is applied to clFooter further down.
                paddingBottom = ((orientationIsPortrait) ? (clFooter.getResources().getDimension(R.dimen.np_login_history_footer_bottom_padding_portrait)) : (clFooter.getResources().getDimension(R.dimen.np_login_history_footer_bottom_padding_landscape)));

                paddingTop = ((orientationIsPortrait) ? (clFooter.getResources().getDimension(R.dimen.np_login_history_footer_top_padding_portrait)) : (clFooter.getResources().getDimension(R.dimen.np_login_history_footer_top_padding_landscape)));
            }
            visibilityData = 0;
        if ((dirtyFlags & 0x19L) != 0) {
            // A null isEmailShown reads as false.
            if(isEmailShown != null) {
                // read isEmailShown.get()
                isEmailShownGet = isEmailShown.get();
            }
            // read (isEmailShown.get()) || (isNoData)
            isNoDataOrEmailShown = (isEmailShownGet) || (isNoData);
            if ((dirtyFlags & 0x19L) != 0) {
                if(isNoDataOrEmailShown) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            // For example, isEmailShown false and isNoData true gives GONE, while both false gives
            // VISIBLE.
            visibilityData = ((isNoDataOrEmailShown) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }

        if ((dirtyFlags & 0x10L) != 0) {
            // Attached only on a full rebind. Replacing the listener later needs no rebind,
            // because mCallback9 reaches the current field on each click.
            this.tvShowAccountEmailInfo.setOnClickListener(mCallback9);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvShowAccountEmailInfo, tvShowAccountEmailInfoAndroidStringNpresLoginHistoryShowAccountEmailInfoString);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.clFooter, paddingTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.clFooter, paddingBottom);
            // Receives the raw orientation value, which is 0 when no ObservableInt was set.
            kr.co.callalin.toy.android.ui.util.NXToyUIBindingAdapter.setConstraintByOrientation(this.tvShowAccountEmailInfo, orientationGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {
                // Re-run whenever either flag changes. The last argument is always false here.
                kr.co.callalin.toy.android.ui.util.NXToyUIBindingAdapter.setLoginHistoryViewDescriptionText(this.tvBottomDescription, isEmailShownGet, isNoData, false);
            this.tvShowAccountEmailInfo.setVisibility(visibilityData);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        android.view.View.OnClickListener onClickShowAccountEmailInfo = mOnClickShowAccountEmailInfo;
        // onClickShowAccountEmailInfo != null
        boolean onClickShowAccountEmailInfoJavaLangObjectNull = false;

        // Does nothing when no listener has been set. sourceId and callbackArg_0 are not used, and
        // the listener always receives tvShowAccountEmailInfo as the clicked view.
        onClickShowAccountEmailInfoJavaLangObjectNull = (onClickShowAccountEmailInfo) != (null);
        if (onClickShowAccountEmailInfoJavaLangObjectNull) {
            onClickShowAccountEmailInfo.onClick(tvShowAccountEmailInfo);
        }
    }
}
