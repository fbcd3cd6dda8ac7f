/*
 * Binds an alert dialog layout's title, message and two button labels. Each string setter stores
 * its value, ORs in its own dirty bit and requests a rebind. executeBindings then reads and clears
 * the bits in one synchronized step and updates only the views whose inputs changed. Each text
 * view or button is VISIBLE only when its string passes NXStringUtil.isNotEmpty and is GONE
 * otherwise. The divider under the title is VISIBLE only when both title and message are
 * non-empty. Bit 0x20, set by invalidateAll, stands for every input at once.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.BR;

import kr.co.callalin.toy.android.ui.common.view.NXPAlertDialogV2;

public class NxpAlertDialogV2BindingImpl extends NxpAlertDialogV2Binding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    /**
     * Bits: 0x2 message, 0x4 title, 0x8 negative label, 0x10 positive label, 0x20 full rebind. It
     * starts at -1, every bit set, until the constructor's invalidateAll narrows it to 0x20. Every
     * read and write in this class happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public NxpAlertDialogV2BindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the 6 views of root into an array indexed by slot, which the
        // private constructor hands to the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private NxpAlertDialogV2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields watched, which is why onFieldChange has nothing
        // to handle. Slots: 4 negative button, 5 positive button, 2 divider, 3 message, 1 title, 0
        // root.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            , (android.view.View) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.btNegative.setTag(null);
        this.btPositive.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleDivider.setTag(null);
        this.tvMessage.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // Schedules the first full bind, so every view gets its initial text and visibility even
        // if no setter is ever called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20 alone is enough: every mask tested in
                // executeBindings includes it.
                mDirtyFlags = 0x20L;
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
        // Dispatches by BR id. An unknown id returns false and stores nothing, and a value of the
        // wrong type throws ClassCastException from the cast.
        if (BR.dialog == variableId) {
            setDialog((NXPAlertDialogV2) variable);
        }
        else if (BR.message == variableId) {
            setMessage((java.lang.String) variable);
        }
        else if (BR.title == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (BR.negativeButtonName == variableId) {
            setNegativeButtonName((java.lang.String) variable);
        }
        else if (BR.positiveButtonName == variableId) {
            setPositiveButtonName((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDialog(@Nullable NXPAlertDialogV2 Dialog) {
        // Only stores the dialog: no dirty bit is set and no rebind is requested, and
        // executeBindings never reads mDialog.
        this.mDialog = Dialog;
    }
    @Override
    public void setMessage(@Nullable java.lang.String Message) {
        this.mMessage = Message;
        synchronized(this) {
            // Only the message bit is added, so the next executeBindings pass touches the message
            // view and the divider, not the buttons.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.message);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.title);
        super.requestRebind();
    }
    @Override
    public void setNegativeButtonName(@Nullable java.lang.String NegativeButtonName) {
        this.mNegativeButtonName = NegativeButtonName;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.negativeButtonName);
        super.requestRebind();
    }
    @Override
    public void setPositiveButtonName(@Nullable java.lang.String PositiveButtonName) {
        this.mPositiveButtonName = PositiveButtonName;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.positiveButtonName);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and the reset happen under one lock, so a setter that runs during binding
        // sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String message = mMessage;
        java.lang.String title = mTitle;
        java.lang.String negativeButtonName = mNegativeButtonName;
        java.lang.String positiveButtonName = mPositiveButtonName;
        boolean messageIsNotEmpty = false;
        int messageVisibility = 0;

        // 0x22 means the message or a full rebind. The high bits ORed in below only record which
        // branch was taken in the local copy and are discarded when the method returns.
        if ((dirtyFlags & 0x22L) != 0) {
            messageIsNotEmpty = NXStringUtil.isNotEmpty(message);
            if((dirtyFlags & 0x22L) != 0) {
                if(messageIsNotEmpty) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            messageVisibility = ((messageIsNotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        boolean titleIsNotEmpty = false;
        int titleVisibility = 0;
        // Mask 0x26 also covers a message change, because the divider depends on the title state
        // too. titleVisibility is computed only under 0x24, the only case in which the title view
        // is written.
        if ((dirtyFlags & 0x26L) != 0) {
            titleIsNotEmpty  = NXStringUtil.isNotEmpty(title);
            if((dirtyFlags & 0x24L) != 0) {
                if(titleIsNotEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0x26L) != 0) {
                if(titleIsNotEmpty) {
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                }
            }
            if((dirtyFlags & 0x24L) != 0) {
                titleVisibility = ((titleIsNotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        int negativeButtonVisibility = 0;
        // Each button is handled only on its own bit or a full rebind. An empty or null label
        // hides the button as well as clearing its text.
        if ((dirtyFlags & 0x28L) != 0) {
            boolean negativeButtonNameIsNotEmpty = NXStringUtil.isNotEmpty(negativeButtonName);
            if((dirtyFlags & 0x28L) != 0) {
                if(negativeButtonNameIsNotEmpty) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            negativeButtonVisibility = ((negativeButtonNameIsNotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        int positiveButtonVisibility = 0;
        if ((dirtyFlags & 0x30L) != 0) {
            boolean positiveButtonNameIsNotEmpty = NXStringUtil.isNotEmpty(positiveButtonName);
            if((dirtyFlags & 0x30L) != 0) {
                if(positiveButtonNameIsNotEmpty) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }
            positiveButtonVisibility = ((positiveButtonNameIsNotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        // the divider also needs the message state whenever the title is shown
        if ((dirtyFlags & 0x2000L) != 0) {
            // Needed because when only the title changed (dirtyFlags 0x4) the message block above
            // was skipped and messageIsNotEmpty is still false. For example, with message "Body"
            // set earlier and then setTitle("Hi"), bit 0x2000 is set, the message is re-read as
            // non-empty and the divider becomes VISIBLE.
            messageIsNotEmpty = NXStringUtil.isNotEmpty(message);
        if ((dirtyFlags & 0x22L) != 0) {
            if(messageIsNotEmpty) {
                    dirtyFlags |= 0x20000L;
            }
            else {
                    dirtyFlags |= 0x10000L;
            }
        }
        }
        int titleDividerVisibility = 0;
        if ((dirtyFlags & 0x26L) != 0) {
            // For example, title "Hi" with message "" gives false, so the divider is GONE even
            // though the title shows.
            boolean titleAndMessageNotEmpty = titleIsNotEmpty && messageIsNotEmpty;
            if((dirtyFlags & 0x26L) != 0) {
                if(titleAndMessageNotEmpty) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            titleDividerVisibility = ((titleAndMessageNotEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Each view is written only when its own mask matches, so views whose inputs did not
        // change are left as they are.
        if ((dirtyFlags & 0x28L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btNegative, negativeButtonName);
            this.btNegative.setVisibility(negativeButtonVisibility);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btPositive, positiveButtonName);
            this.btPositive.setVisibility(positiveButtonVisibility);
        }
        if ((dirtyFlags & 0x26L) != 0) {
                    this.titleDivider.setVisibility(titleDividerVisibility);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvMessage, message);
            this.tvMessage.setVisibility(messageVisibility);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, title);
            this.tvTitle.setVisibility(titleVisibility);
        }
    }
}
