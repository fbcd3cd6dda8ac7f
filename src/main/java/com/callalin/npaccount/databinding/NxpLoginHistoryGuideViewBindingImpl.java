/*
 * Fills a scrolling guide page with three localized strings, the title and two description
 * paragraphs, read through NXToyLocaleManager for the root view's context. The layout has no
 * variables or observables, so the only dirty bit is 0x1, set by invalidateAll. The constructor's
 * call to invalidateAll makes executeBindings load the strings once, and they are reloaded only if
 * invalidateAll is called again.
 */
package com.callalin.npaccount.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NxpLoginHistoryGuideViewBindingImpl extends NxpLoginHistoryGuideViewBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps R.id.line to slot 4, so mapBindings also captures that view even though nothing is
        // bound to it, and passes it to the superclass as its second view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.line, 4);
    }
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public NxpLoginHistoryGuideViewBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: 0 the root ScrollView, 1 guide, 2 tvDesc1, 3 tvDesc2, 4 line.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private NxpLoginHistoryGuideViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.guide.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvDesc1.setTag(null);
        this.tvDesc2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // Returns true for any id even though nothing is stored, since this layout declares no
        // variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered (count 0 in the superclass call), so this always returns
        // false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String tvDesc1AndroidStringNpresLoginHistoryRequestPageDesc1String = null;
        java.lang.String tvDesc2AndroidStringNpresLoginHistoryRequestPageDesc2String = null;
        java.lang.String guideAndroidStringNpresLoginHistoryRequestPageTitleString = null;

        // Bit 0x1 is only ever set by invalidateAll, so these lookups happen on a full rebind and
        // at no other time.
        if ((dirtyFlags & 0x1L) != 0) {
                android.content.Context context = getRoot().getContext();
                tvDesc1AndroidStringNpresLoginHistoryRequestPageDesc1String = NXToyLocaleManager.getInstance(context).getString(R.string.npres_login_history_request_page_desc_1);
                android.content.Context context1 = getRoot().getContext();
                tvDesc2AndroidStringNpresLoginHistoryRequestPageDesc2String = NXToyLocaleManager.getInstance(context1).getString(R.string.npres_login_history_request_page_desc_2);
                android.content.Context context2 = getRoot().getContext();
                guideAndroidStringNpresLoginHistoryRequestPageTitleString = NXToyLocaleManager.getInstance(context2).getString(R.string.npres_login_history_request_page_title);
        }

        // Writes all three texts together, in the same pass that loaded them.
        if ((dirtyFlags & 0x1L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.guide, guideAndroidStringNpresLoginHistoryRequestPageTitleString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDesc1, tvDesc1AndroidStringNpresLoginHistoryRequestPageDesc1String);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDesc2, tvDesc2AndroidStringNpresLoginHistoryRequestPageDesc2String);
        }
    }
}
