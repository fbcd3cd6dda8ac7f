/*
 * Supplies list rows for plain banner offers. getView takes a BannerModel from the list, builds or
 * reuses a row from PlainOfferItemView, and fills in its title, description, reward and action
 * button. The status string decides whether the button shows the default or the highlighted text,
 * and which of two shared background drawables it gets. Theme colors and density are resolved once
 * in the constructor.
 */
package com.igaworks.adpopcorn.activity.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.style.AdPOPcornStyler;
import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.cores.model.BannerModel;

import java.util.List;

public class PlainOfferAdapter
  extends BaseAdapter
{
  private Context context;
  private List items;
  /**
   * A single drawable instance set on every non-highlighted button in the list.
   */
  private GradientDrawable normalBackground;
  /**
   * A single drawable instance set on every highlighted button.
   */
  private GradientDrawable selectedBackground;
  private Campaign strings;
  private boolean compact;
  private String rewardColor;
  private String textColor;
  private double density;

  public PlainOfferAdapter(Context context, List items, Campaign languagePack, boolean compact)
  {
    this.context = context;
    this.items = items;
    this.strings = languagePack;
    this.compact = compact;

    // Each theme color is used as '#' plus its hex value only when it differs from its default
    // constant, so 0xff3366cc gives '#ff3366cc'.
    this.textColor = AdPOPcornStyler.themeStyle.textThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_TEXT_THEME ? "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.textThemeColor) : "#ff262626";
    this.rewardColor = AdPOPcornStyler.themeStyle.rewardThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_REWARD_THEME ? "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.rewardThemeColor) : "#ffeb4f23";

    // White at both ends, so the gradient is flat white. The 2 px stroke is grey here and blue in
    // the selected drawable.
    this.normalBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
    this.normalBackground.setShape(GradientDrawable.RECTANGLE);
    this.normalBackground.setCornerRadius(5.0F);
    this.normalBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    this.normalBackground.setStroke(2, Color.parseColor("#939394"));
    this.selectedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
    this.selectedBackground.setShape(GradientDrawable.RECTANGLE);
    this.selectedBackground.setCornerRadius(5.0F);
    this.selectedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    this.selectedBackground.setStroke(2, Color.parseColor("#007aff"));
    // density is read last, and applyTextStyle multiplies every font size by it.
    this.density = ActivityUtil.getDensity();
  }
  /**
   * Size is set in pixels as fontSize times density, truncated. For example, 32 at
   * density 1.5 gives 48 px. Fake bold is ORed into the paint flags, so
   * other paint flags are kept.
   */
  private void applyTextStyle(TextView textview, String text, int fontSize, int color, Typeface typeface, int style, boolean singleLine, TextUtils.TruncateAt truncateAt, boolean fakeBold)
  {
    textview.setText(text);
    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) ((double)fontSize * this.density));
    textview.setTextColor(color);
    if (typeface == null)
      textview.setTypeface(Typeface.DEFAULT, style);
    else
      textview.setTypeface(typeface, style);
    textview.setSingleLine(singleLine);
    textview.setEllipsize(truncateAt);
    if (fakeBold) {
      textview.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG | textview.getPaintFlags());
    }
  }
  public int getCount() {
    // A null list counts as empty.
    if (this.items == null) {
      return 0;
    }
    return this.items.size(); 
  }

  public Object getItem(int position)
  {
    // Returns null for every position; getView reads the list directly.
    return null;
  }

  public long getItemId(int position)
  {
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = null;
    PlainViewHolder plainviewholder = null;
    // The cast means the list must hold only BannerModel objects, and getStatus must not return
    // null because equals is called on it below.
    BannerModel bannersmodel = (BannerModel)this.items.get(position);
    String title = bannersmodel.getTitle();
    String description = bannersmodel.getDescription();
    String reward = bannersmodel.getReward();
    String status = bannersmodel.getStatus();
    // Ids 0, 2, 3, 4 and 5 match those set in PlainOfferItemView: row, title, description, reward
    // and button. The text column, id 1, is not looked up.
    if (convertView == null) {
      plainviewholder = new PlainViewHolder(this); 
      view = PlainOfferItemView.createItem(this.context, this.compact);
      plainviewholder.container = (LinearLayout)view.findViewById(0);
      plainviewholder.titleView = (TextView)view.findViewById(2);
      plainviewholder.descriptionView = (TextView)view.findViewById(3);
      plainviewholder.rewardView = (TextView)view.findViewById(4);
      plainviewholder.actionView = (TextView)view.findViewById(5);
      plainviewholder.itemView = view;
      plainviewholder.position = position;
      view.setTag(plainviewholder);
    }
    else {
      view = convertView;
      // A reused row still shows the previous banner, so every view below is styled again.
      plainviewholder = (PlainViewHolder)convertView.getTag();
    }
    plainviewholder.container.setBackgroundColor(Color.parseColor("#ffffff"));
    this.applyTextStyle(plainviewholder.titleView, title, 32, Color.parseColor(this.textColor), null, 0, true, TextUtils.TruncateAt.END, true);
    // Status '1' shows the highlighted button text on the selected background; any other value,
    // such as '0' or an empty string, shows the default text on the normal background. The
    // description and reward are styled the same way in both branches, so reward '50' shows '+
    // 50'.
    if (!status.equals("1")) {
      this.applyTextStyle(plainviewholder.descriptionView, description, 24, Color.parseColor("#222c23"), null, 0, true, TextUtils.TruncateAt.END, false);
      this.applyTextStyle(plainviewholder.rewardView, "+ " + reward, 26, Color.parseColor(this.rewardColor), null, 0, true, TextUtils.TruncateAt.END, true);
      this.applyTextStyle(plainviewholder.actionView, this.strings.defaultButtonText, 26, Color.parseColor("#939394"), null, 0, true, TextUtils.TruncateAt.END, true);
      // The drawable is shared by every such button, not copied per row.
      plainviewholder.actionView.setBackgroundDrawable(this.normalBackground);
    }
    else {
      this.applyTextStyle(plainviewholder.descriptionView, description, 24, Color.parseColor("#222c23"), null, 0, true, TextUtils.TruncateAt.END, false);
      this.applyTextStyle(plainviewholder.rewardView, "+ " + reward, 26, Color.parseColor(this.rewardColor), null, 0, true, TextUtils.TruncateAt.END, true);
      this.applyTextStyle(plainviewholder.actionView, this.strings.highlightedButtonText, 26, Color.parseColor("#007aff"), null, 0, true, TextUtils.TruncateAt.END, true);
      plainviewholder.actionView.setBackgroundDrawable(this.selectedBackground);
    }
    return view;
  }
}
