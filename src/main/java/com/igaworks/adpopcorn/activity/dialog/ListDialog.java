/*
 * Dimmed dialog that shows a theme-colored title bar above a list of strings and passes row clicks
 * to a listener supplied by the caller. The constructor only stores its arguments. onCreate must
 * run initDrawables before buildLayout, because the layout, ListItemAdapter and ListResizer all
 * read the drawables and the widthScale/heightScale factors that initDrawables sets. Rows are
 * built by ListItemAdapter, which calls back into styleText. After the first layout pass,
 * ListResizer caps the list height according to compactList.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

import java.util.ArrayList;

public class ListDialog extends Dialog {

	/**
	 * Package-visible so ListItemAdapter and ListResizer can size rows and the list; both stay 0.0
	 * until initDrawables runs.
	 */
	double widthScale;
	double heightScale;
	private String title;
	/**
	 * Selects the height cap ListResizer applies: 500 scaled px when true, 800 when false.
	 */
	boolean compactList;

	private GradientDrawable titleBackground;
	private GradientDrawable contentBackground;
	private GradientDrawable normalButtonBackground;
	private GradientDrawable pressedButtonBackground;

	private StateListDrawable buttonState;

	private int themeColor;

	private AdapterView.OnItemClickListener itemClickListener;
	private ArrayList items;

	private Context context;

	/**
	 * Replaces the window attributes with a fresh set whose only change is dimming the content
	 * behind the dialog to half.
	 */
	public ListDialog(Context context, int theme, String title, ArrayList items, boolean compactList, AdapterView.OnItemClickListener itemClickListener) {
		super(context, theme);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);

		this.context = context;
		this.items = items;
        this.title = title;
        this.itemClickListener = itemClickListener;
        this.compactList = compactList;
    }

	private void initDrawables(){

    	// A styler color equal to DEFAULT_THEME means no custom theme, so a fixed built-in color
    	// is used instead.
    	if(AdPOPcornStyler.themeStyle.themeColor != AdPOPcornStyler.themeStyle.DEFAULT_THEME){
    		this.themeColor = AdPOPcornStyler.themeStyle.themeColor;
    	}else{
    		themeColor = 0xff59c079;
    	}

    	widthScale = ActivityUtil.getWidthScale();
    	heightScale = ActivityUtil.getHeightScale();

    	// Corner radius follows the width scale; for example, widthScale 1.5 gives (int)(12 * 1.5)
    	// = 18 px.
    	int rad = (int) (12 * widthScale);

    	titleBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{this.themeColor, this.themeColor});
    	titleBackground.setShape(GradientDrawable.RECTANGLE);
    	// Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so the
    	// title rounds only its top corners and the list background (below) only its bottom ones,
    	// and the two stacked form one rounded card.
    	titleBackground.setCornerRadii(new float[]{rad, rad, rad, rad, 0, 0, 0, 0});
    	titleBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    	contentBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
    	contentBackground.setShape(GradientDrawable.RECTANGLE);
    	contentBackground.setCornerRadii(new float[]{0, 0, 0, 0, rad, rad, rad, rad});
    	contentBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    	normalButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
    	normalButtonBackground.setShape(GradientDrawable.RECTANGLE);
    	normalButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    	pressedButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{this.themeColor, this.themeColor});
    	pressedButtonBackground.setShape(GradientDrawable.RECTANGLE);
    	pressedButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    	// The pressed entry must be added before WILD_CARD, because StateListDrawable uses the
    	// first entry that matches and WILD_CARD matches every state.
    	buttonState = new StateListDrawable();
    	buttonState.addState(new int[]{android.R.attr.state_pressed}, pressedButtonBackground);
    	buttonState.addState(StateSet.WILD_CARD, normalButtonBackground);
    }

	/**
	 * Text size is scaled by heightScale and then truncated to whole pixels, e.g. 34 * 1.5 = 51
	 * px. A maxWidth of 0 leaves the width unlimited, a null typeface falls back to
	 * Typeface.DEFAULT with the given style, and bold sets the fake-bold paint flag on whatever
	 * typeface was chosen.
	 */
	final void styleText(TextView targetView, String text, int pixelSize, int maxWidth, int color, Typeface typeface, int style, boolean singleLine, TruncateAt truncate, boolean bold){
    	targetView.setText(text);
    	targetView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (pixelSize * heightScale));
    	if(maxWidth != 0)
    		targetView.setMaxWidth(maxWidth);
    	targetView.setTextColor(color);
    	if(typeface == null)
    		targetView.setTypeface(Typeface.DEFAULT,style);
    	else
    		targetView.setTypeface(typeface, style);
    	targetView.setEllipsize(truncate);
    	if(bold)
    		targetView.setPaintFlags(targetView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

    }

	private View buildLayout(){
    	LinearLayout contentLayout = new LinearLayout(context);
    	contentLayout.setOrientation(LinearLayout.VERTICAL);
    	// Sizes are base units multiplied by the scale factors; the outer box is 658 units wide
    	// while its children are 640.
    	AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) (658 * widthScale), AbsListView.LayoutParams.WRAP_CONTENT);
    	contentLayout.setLayoutParams(lp);
    	contentLayout.setGravity(Gravity.CENTER);

    	TextView title = new TextView(context);
    	LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams((int) (640 * widthScale), (int) (90 * heightScale));
    	title.setLayoutParams(tlp);
    	title.setBackgroundDrawable(titleBackground);
    	title.setGravity(Gravity.CENTER);
    	styleText(title, this.title, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TruncateAt.END, true);

    	contentLayout.addView(title);

    	ImageView seperator = new ImageView(context);
    	// The separator is a fixed 1 px high and is not scaled.
    	seperator.setLayoutParams(new LinearLayout.LayoutParams((int) (640 * widthScale), 1));
    	seperator.setBackgroundColor(Color.parseColor("#cdcdcd"));
    	contentLayout.addView(seperator);

    	ListView listView = new ListView(context);
    	listView.setLayoutParams(new LinearLayout.LayoutParams((int) (640 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT));
    	listView.setAdapter(new ListItemAdapter(this,context, items));
    	listView.setDivider(new ColorDrawable(0xffcdcdcd));
    	listView.setDividerHeight(1);
    	listView.setBackgroundDrawable(contentBackground);
    	// Using the pressed/normal state list as the selector makes a touched row show the theme
    	// color.
    	listView.setSelector(buttonState);

    	// Posting defers the height check until after layout, when getHeight reports the list's
    	// real measured height.
    	listView.post(new ListResizer(this,listView));
    	listView.setOnItemClickListener(this.itemClickListener);

    	contentLayout.addView(listView);

    	return contentLayout;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
       initDrawables();
        // initDrawables must come first; buildLayout uses the drawables and scale factors it sets.
        setContentView(buildLayout());
    }

}
