/*
 * Supplies list rows for featured campaigns. getView takes a FeaturedCampaign from the list,
 * builds or reuses a row made by OfferItemView, and fills in the row's thumbnail, badge, ribbon,
 * title, description, label and reward from the campaign and the Campaign text pack. Theme colors,
 * drawables and the screen scale are resolved once in the constructor and shared by every row.
 * Each returned row is remembered through a weak reference so recycle can release them all.
 * recycle sets that list to null, so getView must not run after it. setItems swaps the list
 * without calling notifyDataSetChanged, so the caller decides when the list refreshes.
 */
package com.igaworks.adpopcorn.activity.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.list.AssetBitmapLoader;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;
import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.cores.common.ImageLoader2;
import com.igaworks.adpopcorn.cores.model.FeaturedCampaign;
import com.igaworks.util.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfferAdapter
  extends BaseAdapter
{
  private GradientDrawable blueBorder;
  /**
   * Color string placed into the label's HTML font tag and never passed to Color.parseColor; it is
   * derived from the text theme color.
   */
  private String badgeColor;
  private Context context;
  private List items;
  /**
   * Hex string starting with '#', parsed with Color.parseColor for the label text, the reward text
   * and the theme border stroke.
   */
  private String rewardColor;
  private GradientDrawable roundedBackground;
  private Campaign strings;
  private GradientDrawable themeBorder;
  private String textColor;
  /**
   * Horizontal scale factor from ActivityUtil, captured once; it multiplies widths, left margins
   * and corner radii.
   */
  private double widthScale;
  /**
   * Weak references to every row returned by getView, so recycle can reach them without keeping
   * them alive; recycle sets this to null.
   */
  private List attachedViews = new ArrayList();
  private boolean compact;
  /**
   * Scale factor from ActivityUtil that multiplies font sizes, heights and top margins.
   */
  private double density;

  public OfferAdapter(Context context, int minWidth, List items, Campaign languagePack, boolean compact)
  {
    this.context = context;
    this.items = items;

    this.strings = languagePack;
    this.compact = compact;

    // Both scale values are read once here, so every row uses these values even if ActivityUtil
    // later reports others.
    this.widthScale = ActivityUtil.getWidthScale();
    this.density = ActivityUtil.getDensity();

    // The theme reward color is used only when it differs from the default constant; for an opaque
    // color such as 0xff3366cc, Integer.toHexString gives eight digits, so the result is
    // '#ff3366cc'.
    String tmpRewardColor = AdPOPcornStyler.themeStyle.rewardThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_REWARD_THEME ? "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.rewardThemeColor) : "#ffeb4f23";
    this.rewardColor = tmpRewardColor;
    if (AdPOPcornStyler.themeStyle.textThemeColor != AdPOPcornStyler.themeStyle.DEFAULT_TEXT_THEME) {
      this.textColor = ("#" + Integer.toHexString(AdPOPcornStyler.themeStyle.textThemeColor));
      this.badgeColor = ("#" + Integer.toHexString(AdPOPcornStyler.themeStyle.textThemeColor));
      // Replaces the '#ff' alpha prefix with '#00', so '#ff3366cc' becomes '#003366cc'; the result
      // only goes into the label's HTML and is never parsed by Color.parseColor.
      if (this.badgeColor.contains("#ff")) {
        this.badgeColor = this.badgeColor.replace("#ff", "#00");
      }
    }
    else {
      this.textColor = "#ff262626";
      // The default badge color has six digits and no alpha part, unlike the default text color.
      this.badgeColor = "#262626";
    }
    // Both gradient ends are white, so the fill is flat white; the 2 px stroke takes the reward
    // color.
    this.themeBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
    this.themeBorder.setShape(GradientDrawable.RECTANGLE);
    this.themeBorder.setCornerRadius(5.0F);
    this.themeBorder.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    this.themeBorder.setStroke(2, Color.parseColor(this.rewardColor));
    this.blueBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
    this.blueBorder.setShape(GradientDrawable.RECTANGLE);
    this.blueBorder.setCornerRadius(5.0F);
    this.blueBorder.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    this.blueBorder.setStroke(2, Color.parseColor("#007aff"));

    // Both gradient ends are the same color, so the ribbon background is a solid fill.
    this.roundedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { -11249833, -11249833 });
    this.roundedBackground.setShape(GradientDrawable.RECTANGLE);
    // The eight values are the x and y radii of the four corners, each 8 times widthScale,
    // truncated; at widthScale 1.5 each is 12 px.
    this.roundedBackground.setCornerRadii(new float[] { (int)(8.0D * this.widthScale), (int)(8.0D * this.widthScale), (int)(8.0D * this.widthScale), (int)(8.0D * this.widthScale), (int)(8.0D * this.widthScale), (int)(8.0D * this.widthScale), (int)(8.0D * this.widthScale), (int)(8.0D * this.widthScale) });

    this.roundedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

  }

  /**
   * The size in px is fontSize times density, truncated, so 24 at density 2.0 gives 48 px. A
   * maxWidth of 0 leaves the current maximum alone, and every caller here passes 0. A null
   * typeface falls back to Typeface.DEFAULT with the given style. Fake bold is only ORed in and
   * never cleared, so a reused TextView keeps it.
   */
  private void applyTextStyle(TextView textview, String text, int fontSize, int maxWidth, int color, Typeface typeface, int style, boolean singleLine, TextUtils.TruncateAt truncateAt, boolean fakeBold)
  {
    textview.setText(text);
    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) ((double)fontSize * this.density));
    if (maxWidth != 0) {
      textview.setMaxWidth(maxWidth);
    }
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
  /**
   * Walks the weak references and hands each row's view tree to RecycleUtils.recursiveRecycle,
   * then clears the list and sets it to null. Any exception is swallowed, and once the list is
   * null a second call does nothing.
   */
  public void recycle() {
    try {
      if (this.attachedViews != null) {
        Iterator iterator = attachedViews.iterator();
        while (iterator.hasNext()) {
          View imageview = (View)((WeakReference)iterator.next()).get();
          RecycleUtils.recursiveRecycle(imageview);
        }
        this.attachedViews.clear();
        this.attachedViews = null;
      }
    } catch (Exception ex) {
    }
  }

  public void setItems(List items) {
    this.items = items;
  }

  public int getCount()
  {
    // A null list counts as empty, so no rows are requested.
    if (this.items == null) {
      return 0;
    }
    return this.items.size();
  }

  public Object getItem(int position)
  {
    // Returns null for every position; getView reads the list directly instead.
    return null;
  }

  public long getItemId(int position)
  {
    // Every row reports id 0.
    return 0L;
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = null;
    OfferViewHolder offerviewholder = null;
    // The cast means the list must hold only FeaturedCampaign objects.
    FeaturedCampaign featuredCampaigns = (FeaturedCampaign)this.items.get(position);
    String iconUrl = featuredCampaigns.getIconUrl();
    String title = featuredCampaigns.getTitle();
    String description = featuredCampaigns.getDescription();
    String rewardText = featuredCampaigns.getRewardText();
    int badgeType = featuredCampaigns.getBadgeType();
    boolean ribbonShown = featuredCampaigns.isRibbonShown();
    int labelType = featuredCampaigns.getLabelType();
    String labelValue = featuredCampaigns.getLabelValue();
    int rewardType = featuredCampaigns.getRewardType();
    
    // New rows come from OfferItemView. Their children are found by the ids set there: 0 row, 1
    // thumbnail, 2 badge, 3 text column, 4 title, 5 description, 6 label, 7 reward column, 8
    // ribbon, 9 reward. The holder is stored as the tag so that reused rows skip these lookups.
    if (convertView == null) {
      offerviewholder = new OfferViewHolder(this);
      view = OfferItemView.createItem(this.context, this.compact);
      offerviewholder.container = (LinearLayout)view.findViewById(0);
      offerviewholder.thumbnail = (ImageView)view.findViewById(1);
      offerviewholder.badgeView = (ImageView)view.findViewById(2);
      offerviewholder.badgeContainer = (LinearLayout)view.findViewById(3);
      offerviewholder.titleView = (TextView)view.findViewById(4);
      offerviewholder.descriptionView = (TextView)view.findViewById(5);
      offerviewholder.labelView = (TextView)view.findViewById(6);
      offerviewholder.labelContainer = (LinearLayout)view.findViewById(7);
      offerviewholder.ribbonView = (TextView)view.findViewById(8);
      offerviewholder.rewardView = (TextView)view.findViewById(9);
      offerviewholder.itemView = view;
      // Set only when the row is first built, so a reused holder keeps the position it was created
      // for, not the current one.
      offerviewholder.position = position;
      view.setTag(offerviewholder);
    }
    else {
      view = convertView;
      // A reused row still shows the previous campaign, so every part below is set again on each
      // call.
      offerviewholder = (OfferViewHolder)convertView.getTag();
    }
    
    offerviewholder.container.setBackgroundColor(Color.WHITE);
    // Badge type 0 hides the badge with INVISIBLE, which still keeps its space, and drops the
    // top margin. Type 1 shows the "new" image and any other value shows the "hot" image.
    if (badgeType == 0) {
      // The thumbnail is a square 128 times widthScale with a left margin of 12 times widthScale,
      // replacing the 18 set in OfferItemView. At widthScale 1.5 that is 192 px with an 18 px
      // margin.
      android.widget.FrameLayout.LayoutParams layoutparams1 = new android.widget.FrameLayout.LayoutParams((int)(this.widthScale * 128.0D), (int)(this.widthScale * 128.0D));
      layoutparams1.leftMargin = (int)(this.widthScale * 12.0D);
      offerviewholder.thumbnail.setLayoutParams(layoutparams1);
      offerviewholder.badgeView.setVisibility(View.INVISIBLE);
    }
    else
    {
      android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams((int)(this.widthScale * 128.0D), (int)(128.0D * this.widthScale));
      layoutparams.leftMargin = (int)(12.0D * this.widthScale);
      // With a badge, the thumbnail moves down 6 times density, so the badge, which sits at the
      // frame's top-left, overlaps its corner.
      layoutparams.topMargin = (int)(6.0D * this.density);
      offerviewholder.thumbnail.setLayoutParams(layoutparams);
      offerviewholder.badgeView.setVisibility(View.VISIBLE);
      if (badgeType == 1)
      {
    	  // The bitmap is loaded from assets on every bind; this adapter keeps no copy.
    	  offerviewholder.badgeView.setImageBitmap(AssetBitmapLoader.loadBitmap(this.context, "igaworks/adpopcorn/res/ic_new.png"));
      }
      else {
    	  offerviewholder.badgeView.setImageBitmap(AssetBitmapLoader.loadBitmap(this.context, "igaworks/adpopcorn/res/ic_hot.png"));
      }
    }
    if (ribbonShown)
    {
      offerviewholder.ribbonView.setVisibility(View.VISIBLE);
      // The ribbon text comes from the text pack, and every ribbon shares the single
      // roundedBackground instance.
      this.applyTextStyle(offerviewholder.ribbonView, this.strings.ribbonText, 18, 0, Color.parseColor("#ffffff"), null, 0, false, TextUtils.TruncateAt.END, true);
      offerviewholder.ribbonView.setBackgroundDrawable(this.roundedBackground);
    }
    else {
      // GONE frees the ribbon's space, unlike the INVISIBLE badge.
      offerviewholder.ribbonView.setVisibility(View.GONE);
    }
    
    this.applyTextStyle(offerviewholder.titleView, title, 32, 0, Color.parseColor(this.textColor), null, 0, true, TextUtils.TruncateAt.END, true);
    
    this.applyTextStyle(offerviewholder.descriptionView, description, 24, 0, Color.parseColor("#444848"), null, 0, true, TextUtils.TruncateAt.END, false);
    // Only label types 1 and 2 show a label; other types clear it.
    if (labelType == 1)
    {
      // The style is applied with empty text first, then setText replaces it with HTML: the
      // prefix, a space, and labelValue in a font tag using badgeColor. For example, prefix 'Left'
      // and value '3' with the default color give 'Left <font color=#262626>3</font>'.
      // String.valueOf turns a null prefix into the text 'null'.
      this.applyTextStyle(offerviewholder.labelView, "", 24, 0, Color.parseColor(this.rewardColor), null, 0, true, TextUtils.TruncateAt.END, false);
      offerviewholder.labelView.setText(Html.fromHtml(new StringBuilder(String.valueOf(this.strings.firstLabelPrefix)).append(" ").append("<font color=").append(this.badgeColor).append(">").append(labelValue).append("</font>").toString()));
    }
    else if (labelType == 2)
    {
      this.applyTextStyle(offerviewholder.labelView, "", 24, 0, Color.parseColor(this.rewardColor), null, 0, true, TextUtils.TruncateAt.END, false);
      offerviewholder.labelView.setText(Html.fromHtml(new StringBuilder(String.valueOf(this.strings.secondLabelPrefix)).append(" ").append("<font color=").append(this.badgeColor).append(">").append(labelValue).append("</font>").toString()));

    }
    else {
      // Only the text is cleared; the style from an earlier bind stays on the view.
      offerviewholder.labelView.setText("");
    }

    // singleLine is false so the reward title and amount can sit on two lines.
    this.applyTextStyle(offerviewholder.rewardView, "", 24, 0, Color.parseColor(this.rewardColor), null, 0, false, TextUtils.TruncateAt.END, true);
    // Types 0 to 3 each pick a title from the text pack, and any other value gets the default
    // title, as type 0 does. For example, type 2 with rewardText '100P' shows rewardTitleTypeTwo,
    // a line break, then '100P'.
    if (rewardType == 0)
    {
      offerviewholder.rewardView.setText(new StringBuilder(String.valueOf(this.strings.rewardTitleDefault)).append("\n").toString() + rewardText);
    }
    else if (rewardType == 1)
    {
      offerviewholder.rewardView.setText(new StringBuilder(String.valueOf(this.strings.rewardTitleTypeOne)).append("\n").toString() + rewardText);
    }
    else if (rewardType == 2)
    {
      offerviewholder.rewardView.setText(new StringBuilder(String.valueOf(this.strings.rewardTitleTypeTwo)).append("\n").toString() + rewardText);
    }
    else if (rewardType == 3)
    {
      offerviewholder.rewardView.setText(new StringBuilder(String.valueOf(this.strings.rewardTitleTypeThree)).append("\n").toString() + rewardText);
    }
    else {
      offerviewholder.rewardView.setText(new StringBuilder(String.valueOf(this.strings.rewardTitleDefault)).append("\n").toString() + rewardText);
    }
    // Requests the icon at the thumbnail's scaled size, 128 times widthScale on each side.
    ImageLoader2.loadImage(iconUrl, offerviewholder.thumbnail, (int)(this.widthScale * 128.0D), (int)(128.0D * this.widthScale), false);
    // A reference is added on every call, including when a row is reused, so the same row can
    // appear in the list more than once.
    this.attachedViews.add(new WeakReference(view));
    return view;
  }
}
