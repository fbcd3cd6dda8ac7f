/*
 * Connects nine layout resources with their binding classes for Android Data Binding.
 * getDataBinder turns a layout resource id into a local constant from 1 to 9 through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the tag string expected
 * for that layout and builds the matching binding. getLayoutId goes the other way, from tag to
 * resource id, through InnerLayoutIdLookup, and convertBrIdToString turns binding variable ids
 * into names. Each layout must appear with the same tag string in the lookup, the switch and the
 * tag map, or binding throws or is skipped.
 */
package com.callalin.npaccount;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.callalin.npaccount.databinding.NxpAlertDialogV2BindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryDataRowBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryEmptyRowBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryFooterRowBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryGuideViewBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryHeaderRowBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryListViewBindingImpl;
import com.callalin.npaccount.databinding.NxpLoginHistoryViewBindingImpl;
import com.callalin.npaccount.databinding.NxpUserInfoViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * means the layout is not one of these nine.
   */
  private static final int LAYOUT_NXPALERTDIALOGV2 = 1;

  private static final int LAYOUT_NXPLOGINHISTORYDATAROW = 2;

  private static final int LAYOUT_NXPLOGINHISTORYEMPTYROW = 3;

  private static final int LAYOUT_NXPLOGINHISTORYFOOTERROW = 4;

  private static final int LAYOUT_NXPLOGINHISTORYGUIDEVIEW = 5;

  private static final int LAYOUT_NXPLOGINHISTORYHEADERROW = 6;

  private static final int LAYOUT_NXPLOGINHISTORYLISTVIEW = 7;

  private static final int LAYOUT_NXPLOGINHISTORYVIEW = 8;

  private static final int LAYOUT_NXPUSERINFOVIEW = 9;

  /**
   * Keys are R.layout resource ids and values are the local constants; the capacity of 9 matches
   * the nine entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(9);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_alert_dialog_v2, LAYOUT_NXPALERTDIALOGV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_data_row, LAYOUT_NXPLOGINHISTORYDATAROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_empty_row, LAYOUT_NXPLOGINHISTORYEMPTYROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_footer_row, LAYOUT_NXPLOGINHISTORYFOOTERROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_guide_view, LAYOUT_NXPLOGINHISTORYGUIDEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_header_row, LAYOUT_NXPLOGINHISTORYHEADERROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_list_view, LAYOUT_NXPLOGINHISTORYLISTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_login_history_view, LAYOUT_NXPLOGINHISTORYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nxp_user_info_view, LAYOUT_NXPUSERINFOVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0, skips the switch and ends in the null return below.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A null tag throws RuntimeException, and a tag that differs from the expected string throws
      // IllegalArgumentException. For example, R.layout.nxp_user_info_view maps to 9, so the tag
      // must equal "layout/nxp_user_info_view_0".
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_NXPALERTDIALOGV2: {
          // equals is called on the literal, so the comparison works for any tag type and needs an
          // exact string match.
          if ("layout/nxp_alert_dialog_v2_0".equals(tag)) {
            return new NxpAlertDialogV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_alert_dialog_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYDATAROW: {
          if ("layout/nxp_login_history_data_row_0".equals(tag)) {
            return new NxpLoginHistoryDataRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_data_row is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYEMPTYROW: {
          if ("layout/nxp_login_history_empty_row_0".equals(tag)) {
            return new NxpLoginHistoryEmptyRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_empty_row is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYFOOTERROW: {
          if ("layout/nxp_login_history_footer_row_0".equals(tag)) {
            return new NxpLoginHistoryFooterRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_footer_row is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYGUIDEVIEW: {
          if ("layout/nxp_login_history_guide_view_0".equals(tag)) {
            return new NxpLoginHistoryGuideViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_guide_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYHEADERROW: {
          if ("layout/nxp_login_history_header_row_0".equals(tag)) {
            return new NxpLoginHistoryHeaderRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_header_row is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYLISTVIEW: {
          if ("layout/nxp_login_history_list_view_0".equals(tag)) {
            return new NxpLoginHistoryListViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_list_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPLOGINHISTORYVIEW: {
          if ("layout/nxp_login_history_view_0".equals(tag)) {
            return new NxpLoginHistoryViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_login_history_view is invalid. Received: " + tag);
        }
        case  LAYOUT_NXPUSERINFOVIEW: {
          if ("layout/nxp_user_info_view_0".equals(tag)) {
            return new NxpUserInfoViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nxp_user_info_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Checks for null before unboxing, because HashMap.get returns null for a missing key.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The table sits in a nested holder class, so Java fills it on the first call to getLayoutId
   * rather than when the outer class loads.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(9);

    static {
      sKeys.put("layout/nxp_alert_dialog_v2_0", R.layout.nxp_alert_dialog_v2);
      sKeys.put("layout/nxp_login_history_data_row_0", R.layout.nxp_login_history_data_row);
      sKeys.put("layout/nxp_login_history_empty_row_0", R.layout.nxp_login_history_empty_row);
      sKeys.put("layout/nxp_login_history_footer_row_0", R.layout.nxp_login_history_footer_row);
      sKeys.put("layout/nxp_login_history_guide_view_0", R.layout.nxp_login_history_guide_view);
      sKeys.put("layout/nxp_login_history_header_row_0", R.layout.nxp_login_history_header_row);
      sKeys.put("layout/nxp_login_history_list_view_0", R.layout.nxp_login_history_list_view);
      sKeys.put("layout/nxp_login_history_view_0", R.layout.nxp_login_history_view);
      sKeys.put("layout/nxp_user_info_view_0", R.layout.nxp_user_info_view);
    }
  }

  private static class InnerBrLookup {
    /**
     * The capacity of 17 matches ids 0 to 16; id 0 maps to "_all".
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(17);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "currentChildView");
      sKeys.put(2, "dialog");
      sKeys.put(3, "displayName");
      sKeys.put(4, "isEmailInfoShown");
      sKeys.put(5, "isEmailShown");
      sKeys.put(6, "isNoData");
      sKeys.put(7, "loginHistory");
      sKeys.put(8, "loginHistoryExposureState");
      sKeys.put(9, "loginType");
      sKeys.put(10, "message");
      sKeys.put(11, "negativeButtonName");
      sKeys.put(12, "onClickListener");
      sKeys.put(13, "onClickShowAccountEmailInfo");
      sKeys.put(14, "orientation");
      sKeys.put(15, "positiveButtonName");
      sKeys.put(16, "title");
    }
  }
}
