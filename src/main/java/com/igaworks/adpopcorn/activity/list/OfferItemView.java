/*
 * Builds in code the view tree for one featured-offer row, which OfferAdapter then fills in. The
 * constructor nests layouts into a row 152 times density tall above a divider 10 times density
 * tall. It tags the parts the adapter needs with ids 0 to 9, each used once, and the adapter finds
 * them with findViewById. Widths and side margins mostly scale with widthScale, and heights with
 * density. createItem wraps the tree in list-view layout params.
 */
package com.igaworks.adpopcorn.activity.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ActivityUtil;

public class OfferItemView
  extends LinearLayout
{
  private Context context;
  private double density;
  private double widthScale;

  public OfferItemView(Context context)
  {
    super(context);
    LinearLayout linearlayout = null;
    LinearLayout linearlayout2 = null;
    FrameLayout framelayout = null;
    ImageView imageview = null;
    ImageView imageview2 = null;
    LinearLayout linearlayout3 = null;
    TextView textview2 = null;
    LinearLayout linearlayout5 = null;
    LinearLayout linearlayout6 = null;
    TextView textview3 = null;  
    LinearLayout linearlayout7 = null;
    TextView textview4 = null;

    ImageView imageview5 = null;
  
    this.context = context;
    // The context is cast to Activity for initScreenScale, so any other context throws
    // ClassCastException. Both scale values are read only after this call.
    ActivityUtil.initScreenScale((Activity)this.context);
    this.widthScale = ActivityUtil.getWidthScale();
    this.density = ActivityUtil.getDensity();
    linearlayout = new LinearLayout(this.context);
    // The outer column is 162 times density tall, which is the 152 row plus the 10 divider; at
    // density 2.0 that is 324 px, or 304 plus 20.
    linearlayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(162.0D * this.density)));
    linearlayout.setOrientation(LinearLayout.VERTICAL);
    linearlayout2 = new LinearLayout(this.context);
    linearlayout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(152.0D * this.density)));
    linearlayout2.setOrientation(LinearLayout.HORIZONTAL);
    linearlayout2.setGravity(Gravity.CENTER_VERTICAL);
    // Id 0 is the row that OfferAdapter sets to white on each bind.
    linearlayout2.setId(0);
    // API 11 and later get a left padding of 14 times widthScale and earlier versions get 26; the
    // right padding is 26 either way.
    if (Build.VERSION.SDK_INT >= 11)
    	linearlayout2.setPadding((int)(14.0D * this.widthScale), 0, (int)(26.0D * this.widthScale), 0);
    else {
    	linearlayout2.setPadding((int)(26.0D * this.widthScale), 0, (int)(26.0D * this.widthScale), 0);
    }
    framelayout = new FrameLayout(this.context);
    LayoutParams layoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutparams.rightMargin = (int)(12.0D * this.widthScale);
    framelayout.setLayoutParams(layoutparams);
    // The thumbnail has id 1; OfferAdapter replaces its 18 left margin and its top margin on every
    // bind.
    imageview = new ImageView(this.context);
    android.widget.FrameLayout.LayoutParams layoutparams1 = new android.widget.FrameLayout.LayoutParams((int)(128.0D * this.widthScale), (int)(128.0D * this.widthScale));
    layoutparams1.leftMargin = (int)(18.0D * this.widthScale);
    layoutparams1.topMargin = (int)(6.0D * this.density);
    imageview.setLayoutParams(layoutparams1);
    imageview.setId(1);
    framelayout.addView(imageview);
    // The badge has id 2 and is added after the thumbnail, so it draws on top at the frame's
    // top-left. FIT_XY stretches the bitmap to 56 times widthScale wide by 40 times density tall.
    imageview2 = new ImageView(this.context);
    FrameLayout.LayoutParams framelayoutparams = new FrameLayout.LayoutParams((int)(56.0D * this.widthScale), (int)(40.0D * this.density));
    imageview2.setLayoutParams(framelayoutparams);
    imageview2.setScaleType(ImageView.ScaleType.FIT_XY);
    imageview2.setId(2);    
    framelayout.addView(imageview2);
    linearlayout2.addView(framelayout);
    linearlayout3 = new LinearLayout(this.context);
    // A zero width with weight 1 gives the text column all the width left after the thumbnail
    // frame.
    linearlayout3.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F));
    linearlayout3.setOrientation(LinearLayout.VERTICAL);
    linearlayout3.setGravity(Gravity.CENTER_VERTICAL);
    linearlayout3.setId(3);
    linearlayout5 = new LinearLayout(this.context);
    linearlayout5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    linearlayout5.setOrientation(LinearLayout.HORIZONTAL);
    linearlayout5.setGravity(Gravity.CENTER_VERTICAL);
            
    // The title has id 4 and takes the width left on its line beside the ribbon; textScaleX 0.9
    // draws glyphs at 90% width.
    textview2 = new TextView(this.context);
    textview2.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
    textview2.setId(4);
    textview2.setSingleLine();
    textview2.setTextScaleX(0.9F);    
    linearlayout5.addView(textview2);
   
    // The ribbon has id 8 and wraps its text; OfferAdapter hides it with GONE when a campaign
    // shows no ribbon.
    textview3 = new TextView(this.context);
    textview3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    textview3.setId(8);
    textview3.setPadding((int)(8.0D * this.widthScale), (int)(4.0D * this.density), (int)(8.0D * this.widthScale), (int)(4.0D * this.density));
    textview3.setGravity(Gravity.RIGHT);   
    linearlayout5.addView(textview3);
    linearlayout3.addView(linearlayout5);    
    linearlayout6 = new LinearLayout(this.context);
    linearlayout6.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    linearlayout6.setOrientation(LinearLayout.HORIZONTAL);
    linearlayout6.setGravity(Gravity.CENTER_VERTICAL);
    
    // This column holds the description (id 5) and the label (id 6) and is weighted to fill the
    // space left of the reward column.
    linearlayout7 = new LinearLayout(this.context);
    linearlayout7.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
    linearlayout7.setOrientation(LinearLayout.VERTICAL);
    linearlayout7.setGravity(Gravity.CENTER_VERTICAL);
            textview4 = new TextView(this.context);
    textview4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    textview4.setId(5);
    textview4.setSingleLine();
    textview4.setTextScaleX(0.9F);
    linearlayout7.addView(textview4);
    TextView textview5 = new TextView(this.context);
    textview5.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    textview5.setId(6);
    textview5.setSingleLine();
    linearlayout7.addView(textview5);
    linearlayout6.addView(linearlayout7);
    // The reward column has id 7 and is right-aligned; it holds the reward text (id 9), which is
    // fixed at 64 times density tall.
    LinearLayout linearlayout8 = new LinearLayout(this.context);
    LayoutParams layoutparams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutparams2.leftMargin = (int)(12.0D * this.widthScale);
    linearlayout8.setLayoutParams(layoutparams2);
    linearlayout8.setOrientation(LinearLayout.VERTICAL);
    linearlayout8.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    linearlayout8.setId(7);
    TextView textview6 = new TextView(this.context);
    LayoutParams layoutparams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(64.0D * this.density));
    textview6.setLayoutParams(layoutparams3);
    textview6.setId(9);
    textview6.setGravity(Gravity.RIGHT);
    linearlayout8.addView(textview6);
    linearlayout6.addView(linearlayout8);
    linearlayout3.addView(linearlayout6);
    linearlayout2.addView(linearlayout3);
    linearlayout.addView(linearlayout2);
    // A divider strip 10 times density tall, placed below the row.
    imageview5 = new ImageView(this.context);
    LayoutParams layoutparams4 = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(10.0D * this.density));
    imageview5.setLayoutParams(layoutparams4);
    imageview5.setBackgroundColor(Color.parseColor("#e5e8eb"));
    linearlayout.addView(imageview5);
    // The whole tree becomes the single child of this LinearLayout.
    addView(linearlayout);
  }

  /**
   * compact is not passed to the constructor, and both branches set MATCH_PARENT, so it has
   * no effect on the result.
   */
  public static OfferItemView createItem(Context context, boolean compact)
  {
    OfferItemView offeritemview = new OfferItemView(context);
    android.widget.AbsListView.LayoutParams layoutParams = null;
    if (compact){
      layoutParams = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }else
    {
      layoutParams = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    // Rows get AbsListView.LayoutParams, the params type that list views use for their children.
    offeritemview.setLayoutParams(layoutParams);
    return offeritemview;
  }  
}
