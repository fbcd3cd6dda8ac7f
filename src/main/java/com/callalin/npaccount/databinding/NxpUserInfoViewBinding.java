/*
 * Abstract base for the binding of the nxp_user_info_view layout, holding the layout's thirteen
 * views and six bindable variables. The constructor stores each view reference handed in by a
 * subclass, and the getters return the protected variable fields, which stay null or 0 until a
 * subclass setter assigns them. The static inflate and bind methods go through ViewDataBinding
 * with this layout's resource id and return the binding as this base type.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public abstract class NxpUserInfoViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final ImageView btHint;

  @NonNull
  public final ImageButton btnDeleteLoginHistory;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final TextView loginText;

  @NonNull
  public final ImageView loginTypeIcon;

  @NonNull
  public final Switch switchLoginHistoryExposure;

  @NonNull
  public final TextView tvDeleteLoginHistory;

  @NonNull
  public final TextView tvTitle;

  @Bindable
  protected String mTitle;

  @Bindable
  protected String mDisplayName;

  /**
   * Being a primitive, the login type reads 0 until setLoginType is called.
   */
  @Bindable
  protected int mLoginType;

  @Bindable
  protected ObservableInt mOrientation;

  @Bindable
  protected ObservableBoolean mLoginHistoryExposureState;

  @Bindable
  protected NXClickListener mOnClickListener;

  /**
   * _localFieldCount is the number of observable slots a subclass registers through
   * updateRegistration.
   */
  protected NxpUserInfoViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton backBtn, ImageView btHint, ImageButton btnDeleteLoginHistory,
      ImageButton closeBtn, View divider1, View divider2, View divider3, View divider4,
      TextView loginText, ImageView loginTypeIcon, Switch switchLoginHistoryExposure,
      TextView tvDeleteLoginHistory, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backBtn = backBtn;
    this.btHint = btHint;
    this.btnDeleteLoginHistory = btnDeleteLoginHistory;
    this.closeBtn = closeBtn;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.loginText = loginText;
    this.loginTypeIcon = loginTypeIcon;
    this.switchLoginHistoryExposure = switchLoginHistoryExposure;
    this.tvDeleteLoginHistory = tvDeleteLoginHistory;
    this.tvTitle = tvTitle;
  }

  public abstract void setTitle(@Nullable String Title);

  /**
   * Returns the last value a subclass setter stored, or null before any set.
   */
  @Nullable
  public String getTitle() {
    return mTitle;
  }

  public abstract void setDisplayName(@Nullable String DisplayName);

  @Nullable
  public String getDisplayName() {
    return mDisplayName;
  }

  public abstract void setLoginType(int LoginType);

  public int getLoginType() {
    return mLoginType;
  }

  public abstract void setOrientation(@Nullable ObservableInt Orientation);

  @Nullable
  public ObservableInt getOrientation() {
    return mOrientation;
  }

  public abstract void setLoginHistoryExposureState(
      @Nullable ObservableBoolean LoginHistoryExposureState);

  @Nullable
  public ObservableBoolean getLoginHistoryExposureState() {
    return mLoginHistoryExposureState;
  }

  public abstract void setOnClickListener(@Nullable NXClickListener OnClickListener);

  @Nullable
  public NXClickListener getOnClickListener() {
    return mOnClickListener;
  }

  /**
   * attachToRoot decides whether the inflated layout is added to root or only sized against it.
   */
  @NonNull
  public static NxpUserInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NxpUserInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates by this layout's resource id and returns the binding the component creates for it.
    return ViewDataBinding.<NxpUserInfoViewBinding>inflateInternal(inflater, R.layout.nxp_user_info_view, root, attachToRoot, component);
  }

  @NonNull
  public static NxpUserInfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so layout parameters come only from the layout
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NxpUserInfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<NxpUserInfoViewBinding>inflateInternal(inflater, R.layout.nxp_user_info_view, null, false, component);
  }

  /**
   * Binds to a view already inflated from nxp_user_info_view, using the default binding component.
   */
  public static NxpUserInfoViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NxpUserInfoViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects a view inflated from nxp_user_info_view.
    return (NxpUserInfoViewBinding)bind(component, view, R.layout.nxp_user_info_view);
  }
}
