/*
 * Builds in code the view tree for one plain-offer row: three stacked text lines beside a
 * fixed-size action button, in a row 152 times density tall above a divider 10 times density tall.
 * PlainOfferAdapter finds the parts by the ids set here. The scale values are read from
 * ActivityUtil without initializing it, so they are whatever was set before this runs.
 */
package com.igaworks.adpopcorn.activity.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ActivityUtil;

public class PlainOfferItemView
  extends LinearLayout
{
  private double density;
  private double widthScale;

  /**
   * compact is accepted but not read in this constructor.
   */
  public PlainOfferItemView(Context context, boolean compact)
  {
    super(context);
    LinearLayout linearlayout = null;
    ImageView imageview = null;
    LinearLayout linearlayout2 = null;

    TextView textview = null;

    TextView textview2 = null;
    TextView textview3 = null;

    this.widthScale = ActivityUtil.getWidthScale();
    this.density = ActivityUtil.getDensity();
    linearlayout = new LinearLayout(context);
    // The outer column is 162 times density tall, which is the 152 row plus the 10 divider.
    linearlayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(162.0D * this.density)));
    linearlayout.setOrientation(LinearLayout.VERTICAL);
    linearlayout2 = new LinearLayout(context);
    linearlayout2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)(152.0D * this.density)));
    linearlayout2.setOrientation(LinearLayout.HORIZONTAL);
    linearlayout2.setGravity(Gravity.CENTER_VERTICAL);
    // Id 0 is the row that the adapter sets to white on each bind.
    linearlayout2.setId(0);
    // Both sides get 26 times widthScale of padding, which is 39 px at widthScale 1.5.
    linearlayout2.setPadding((int)(26.0D * this.widthScale), 0, (int)(26.0D * this.widthScale), 0);
    LinearLayout linearlayout3 = new LinearLayout(context);
    // A zero width with weight 1 lets the text column take all the width the button leaves.
    linearlayout3.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F));
    linearlayout3.setOrientation(LinearLayout.VERTICAL);
    linearlayout3.setGravity(Gravity.CENTER_VERTICAL);
    linearlayout3.setId(1);
    // The title (id 2) and the description (id 3) each get a bottom margin of 6 times density; the
    // reward (id 4), the last line, has none.
    textview = new TextView(context);
    LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    layoutparams.bottomMargin = (int)(6.0D * this.density);
    textview.setLayoutParams(layoutparams);
    textview.setId(2);
    textview.setSingleLine();
    linearlayout3.addView(textview);
    textview2 = new TextView(context);
    LayoutParams layoutparams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    layoutparams1.bottomMargin = (int)(6.0D * this.density);
    textview2.setLayoutParams(layoutparams1);
    textview2.setId(3);
    textview2.setSingleLine();
    linearlayout3.addView(textview2);
    textview3 = new TextView(context);
    LayoutParams layoutparams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    textview3.setLayoutParams(layoutparams2);
    textview3.setId(4);
    textview3.setSingleLine();
    linearlayout3.addView(textview3);

    linearlayout2.addView(linearlayout3);
    // The action button has id 5 and is 142 times widthScale wide by 64 times density tall, with
    // its text centered; at widthScale 1.0 and density 2.0 it is 142 by 128 px.
    TextView textview4 = new TextView(context);
    LayoutParams layoutparams3 = new LayoutParams((int)(this.widthScale * 142.0D), (int)(64.0D * this.density));
    layoutparams3.leftMargin = (int)(12.0D * this.widthScale);
    textview4.setLayoutParams(layoutparams3);
    textview4.setId(5);
    textview4.setGravity(Gravity.CENTER);
    textview4.setPadding(0, 0, 0, 0);
    linearlayout2.addView(textview4);
   
    linearlayout.addView(linearlayout2);
    // A divider strip 10 times density tall, placed below the row.
    imageview = new ImageView(context);
    LayoutParams layoutparams4 = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(10.0D * this.density));
    imageview.setLayoutParams(layoutparams4);
    imageview.setBackgroundColor(Color.parseColor("#e5e8eb"));
    linearlayout.addView(imageview);
    
    addView(linearlayout);
  }

  /**
   * Both branches give MATCH_PARENT in both directions, so compact does not change the row size.
   */
  public static PlainOfferItemView createItem(Context context, boolean compact)
  {
    PlainOfferItemView plainofferitemview = new PlainOfferItemView(context, compact);
    android.widget.AbsListView.LayoutParams layoutparams = null;
    if (compact) {
      layoutparams = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    else {
      layoutparams = new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    // Rows get AbsListView.LayoutParams, the params type that list views use for their children.
    plainofferitemview.setLayoutParams(layoutparams);
    return plainofferitemview;
  }


}
