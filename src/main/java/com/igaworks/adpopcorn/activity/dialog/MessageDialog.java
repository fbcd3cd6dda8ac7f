/*
 * Dimmed dialog with a title bar, a scrollable message and one, two or three buttons; the
 * constructor used decides the count through buttonCount. The constructors only store texts and
 * listeners. onCreate runs initDrawables, which initializes the Campaign helper, picks the colors,
 * reads the scale factors and builds the drawables, and then buildLayout, which needs all of them.
 * A non-null link listener turns the bracketed part of the message into a clickable
 * MessageLinkSpan. After layout, MessageScrollResizer caps the height of the message area.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ActivityUtil;
import com.igaworks.adpopcorn.cores.common.Campaign;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;

public class MessageDialog extends Dialog {

	/**
	 * Package-visible so MessageScrollResizer can read them; both stay 0.0 until initDrawables
	 * runs.
	 */
	double widthScale;
	double heightScale;
	private String title;
	private String message;
	private boolean cancelable;
	private String strokeColorHex;
	private String pressedColorHex;
	private int titleColor;
	private int positiveColor;
	private int negativeColor;

	/**
	 * When non-null, buildLayout makes the bracketed part of the message a clickable span; when
	 * null, the message is plain text.
	 */
	View.OnClickListener linkListener = null;

	private GradientDrawable titleBackground;
	private GradientDrawable contentBackground;
	private GradientDrawable normalButtonBackground;
	private GradientDrawable pressedButtonBackground;

	private GradientDrawable neutralButtonBackground;
	private GradientDrawable neutralPressedBackground;


	private StateListDrawable positiveButtonState;
	private StateListDrawable neutralButtonState;
	private StateListDrawable negativeButtonState;

	/**
	 * Set to 1, 2 or 3 by the constructor used; buildLayout reads it to size the first button and
	 * choose which buttons are added.
	 */
	private int buttonCount;
	private String firstButtonText;
	private String secondButtonText;
	private String thirdButtonText;

	private View.OnClickListener firstButtonListener;
	private View.OnClickListener secondButtonListener;
	private View.OnClickListener thirdButtonListener;

	private Context context;

	private Campaign commonHelper;

    /**
     * Three-button form: first, second and third texts with their listeners.
     */
    public MessageDialog(Context context, int theme, String title, String message, String firstButtonText, View.OnClickListener firstButtonListener, String secondButtonText, View.OnClickListener secondButtonListener, String thirdButtonText, View.OnClickListener thirdButtonListener, boolean cancelable, View.OnClickListener linkListener){
    	super(context, theme);
WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);

    	this.context = context;

    	this.firstButtonListener = firstButtonListener;
    	this.secondButtonListener = secondButtonListener;
    	this.thirdButtonListener = thirdButtonListener;

    	this.cancelable = cancelable;
        this.title = title;
        this.message = message;
    	this.firstButtonText = firstButtonText;
    	this.secondButtonText = secondButtonText;
    	this.thirdButtonText = thirdButtonText;
    	this.buttonCount = 3;
    	this.linkListener = linkListener;
    }


    /**
     * Two-button form; the third text and listener stay null.
     */
    public MessageDialog(Context context, int theme, String title, String message, String firstButtonText, View.OnClickListener firstButtonListener, String secondButtonText, View.OnClickListener secondButtonListener, boolean cancelable, View.OnClickListener linkListener){
    	super(context, theme);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				params.dimAmount = 0.4f;
				getWindow().setAttributes(params);

		this.context = context;

    	this.firstButtonListener = firstButtonListener;
    	this.secondButtonListener = secondButtonListener;

    	this.cancelable = cancelable;
        this.title = title;
        this.message = message;
    	this.firstButtonText = firstButtonText;
    	this.secondButtonText = secondButtonText;
    	this.buttonCount = 2;
    	this.linkListener = linkListener;
    }

    /**
     * One-button form; the second and third texts and listeners stay null.
     */
    public MessageDialog(Context context, int theme, String title, String message, String firstButtonText, View.OnClickListener firstButtonListener, boolean cancelable, View.OnClickListener linkListener){
    	super(context, theme);
				   WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					   params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
					   params.dimAmount = 0.4f;
					   getWindow().setAttributes(params);

    	this.context = context;

    	this.firstButtonListener = firstButtonListener;

    	this.cancelable = cancelable;
        this.title = title;
        this.message = message;
    	this.firstButtonText = firstButtonText;
    	this.buttonCount = 1;
    	this.linkListener = linkListener;
    }

    private void initDrawables(){

    	// The Campaign singleton is fetched and initialized each time the dialog is created,
    	// before any colors are picked.
    	commonHelper = Campaign.getInstance(this.context);
		commonHelper.initialize();

    	// A custom theme puts its one color on the title, the normal and pressed buttons and their
    	// strokes, so a pressed button looks the same as an unpressed one. The default theme uses
    	// separate normal and pressed shades.
    	if(AdPOPcornStyler.themeStyle.themeColor != AdPOPcornStyler.themeStyle.DEFAULT_THEME){
    		titleColor = AdPOPcornStyler.themeStyle.themeColor;
    		positiveColor = AdPOPcornStyler.themeStyle.themeColor;
    		negativeColor = AdPOPcornStyler.themeStyle.themeColor;
    		// toHexString writes the ARGB value as hex, e.g. 0xff112233 becomes "#ff112233", which
    		// parseColor reads as #AARRGGBB.
    		strokeColorHex = "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.themeColor);
    		pressedColorHex = "#" + Integer.toHexString(AdPOPcornStyler.themeStyle.themeColor);
    	}else{
    		titleColor = 0xff59c079;
    		positiveColor = 0xff00a681;
    		negativeColor = 0xff008d6e;
    		strokeColorHex = "#00a681";
    		pressedColorHex = "#008d6e";

    	}


    	widthScale = ActivityUtil.getWidthScale();
    	heightScale = ActivityUtil.getHeightScale();

    	// Same scaling as the list dialog: widthScale 2.0 gives a 24 px radius.
    	int rad = (int) (12 * widthScale);

    	titleBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{titleColor, titleColor});
    	titleBackground.setShape(GradientDrawable.RECTANGLE);
    	// Only the top corners are rounded; the button row below uses contentBackground, which
    	// rounds only the bottom corners.
    	titleBackground.setCornerRadii(new float[]{rad, rad, rad, rad, 0, 0, 0, 0});
    	titleBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    	contentBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
    	contentBackground.setShape(GradientDrawable.RECTANGLE);
    	contentBackground.setCornerRadii(new float[]{0, 0, 0, 0, rad, rad, rad, rad});
    	contentBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

    	normalButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{positiveColor, positiveColor});
    	normalButtonBackground.setShape(GradientDrawable.RECTANGLE);
    	normalButtonBackground.setCornerRadii(new float[]{rad, rad, rad, rad, rad, rad, rad, rad});
    	normalButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    	// A 1 px border, not scaled, drawn in the stroke color.
    	normalButtonBackground.setStroke(1, Color.parseColor(strokeColorHex));

    	pressedButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{negativeColor, negativeColor});
    	pressedButtonBackground.setShape(GradientDrawable.RECTANGLE);
    	pressedButtonBackground.setCornerRadii(new float[]{rad, rad, rad, rad, rad, rad, rad, rad});
    	pressedButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    	pressedButtonBackground.setStroke(1, Color.parseColor(pressedColorHex));

    	neutralButtonBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xff646669, 0xff646669});
    	neutralButtonBackground.setShape(GradientDrawable.RECTANGLE);
    	neutralButtonBackground.setCornerRadii(new float[]{rad, rad, rad, rad, rad, rad, rad, rad});
    	neutralButtonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    	neutralButtonBackground.setStroke(1, Color.parseColor("#646669"));

    	neutralPressedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xff555759, 0xff555759});
    	neutralPressedBackground.setShape(GradientDrawable.RECTANGLE);
    	neutralPressedBackground.setCornerRadii(new float[]{rad, rad, rad, rad, rad, rad, rad, rad});
    	neutralPressedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    	neutralPressedBackground.setStroke(1, Color.parseColor("#555759"));


    	positiveButtonState = new StateListDrawable();
    	// The pressed entry comes first because StateListDrawable takes the first matching entry
    	// and WILD_CARD matches all states.
    	positiveButtonState.addState(new int[]{android.R.attr.state_pressed}, pressedButtonBackground);
    	positiveButtonState.addState(StateSet.WILD_CARD, normalButtonBackground);

    	neutralButtonState = new StateListDrawable();
    	neutralButtonState.addState(new int[]{android.R.attr.state_pressed}, neutralPressedBackground);
    	neutralButtonState.addState(StateSet.WILD_CARD, neutralButtonBackground);

    	// Built from the same two drawables as positiveButtonState, so the first and third buttons
    	// look alike; only the second button's state list uses the grey drawables.
    	negativeButtonState = new StateListDrawable();
    	negativeButtonState.addState(new int[]{android.R.attr.state_pressed}, pressedButtonBackground);
    	negativeButtonState.addState(StateSet.WILD_CARD, normalButtonBackground);
    }

    /**
     * Text size is the given pixel size times heightScale, truncated (e.g. 40 * 1.5 = 60 px). A
     * maxWidth of 0 means no limit, a null typeface means Typeface.DEFAULT, and bold adds the
     * fake-bold paint flag.
     */
    private void styleText(TextView targetView, String text, int pixelSize, int maxWidth, int color, Typeface typeface, int style, boolean singleLine, TruncateAt truncate, boolean bold){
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
    	TextView temp;

    	LinearLayout contentLayout = new LinearLayout(context);
    	contentLayout.setOrientation(LinearLayout.VERTICAL);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (658 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT);
    	contentLayout.setLayoutParams(lp);
    	contentLayout.setGravity(Gravity.CENTER);

/**
 * Title
 */
    	TextView title = new TextView(context);
    	LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams((int) (640 * widthScale), (int) (90 * heightScale));
    	title.setLayoutParams(tlp);
    	title.setBackgroundDrawable(titleBackground);
    	title.setGravity(Gravity.CENTER);
    	// The title uses 40-unit bold white text, ellipsized at the end.
    	styleText(title, this.title, 40, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TruncateAt.END, true);

    	contentLayout.addView(title);

    	// Wrapping the message in a ScrollView lets text past the cap scroll once
    	// MessageScrollResizer fixes its height.
    	ScrollView messageLayout = new ScrollView(context);
    	messageLayout.setBackgroundColor(Color.parseColor("#ffffff"));

    	LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams((int) (640 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT);
    	messageLayout.setLayoutParams(mlp);

    	temp = new TextView(context);

    	LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams((int) (640 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT);
    	temp.setLayoutParams(elp);
    	// Padding of 30 units above and 6 below, with 24 on each side.
    	temp.setPadding((int) (24 * widthScale), (int) (30 * heightScale), (int) (24 * widthScale), (int) (6 * heightScale));
    	temp.setBackgroundColor(Color.parseColor("#ffffff"));

		if(linkListener != null){
			// styleText is still called first so that size, color and typeface are set on the
			// view; the setText below then swaps in the spannable copy and keeps that styling.
			styleText(temp, this.message, 30, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, false, null, false);
			final SpannableString s = new SpannableString(this.message);
			// the clickable part is the text between the first "[" and the last "]"
			int start = s.toString().indexOf("[");
			int end = s.toString().lastIndexOf("]");
			// The brackets themselves stay outside the span and remain visible. A message without
			// a bracketed part shows with no link.
			if (start >= 0 && end > start) {
				// Example: for "Read [terms] now", "[" is at 5 and "]" at 11, so the span covers
				// indexes 6 to 10, i.e. "terms".
				s.setSpan(new MessageLinkSpan(this),start + 1, end,  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			temp.setText(s,TextView.BufferType.SPANNABLE);
			// Without LinkMovementMethod the TextView would not pass taps to the span's click
			// handler.
			temp.setMovementMethod(LinkMovementMethod.getInstance());
    	}else{

    		styleText(temp, this.message, 30, 0, Color.parseColor("#000000"), null, Typeface.NORMAL, false, null, false);
    	}
    	messageLayout.addView(temp);

    	// Posted so the check runs after layout, when the message TextView has its measured
    	// height.
    	messageLayout.post(new MessageScrollResizer(this, temp, messageLayout));

    	contentLayout.addView(messageLayout);


    	LinearLayout buttonLayout = new LinearLayout(context);
    	LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams((int) (640 * widthScale), LinearLayout.LayoutParams.WRAP_CONTENT);
    	buttonLayout.setPadding(0, (int) (24 * heightScale), 0, (int) (24 * heightScale));
    	buttonLayout.setLayoutParams(blp);
    	buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

    	buttonLayout.setBackgroundDrawable(contentBackground);
    	buttonLayout.setGravity(Gravity.CENTER);

    	TextView fBtn = new TextView(context);
    	fBtn.setGravity(Gravity.CENTER);
    	LinearLayout.LayoutParams flp;
    	// A lone button gets a fixed half of the 640-unit width. With several buttons, each gets
    	// weight 1 and zero width, so they share the row equally.
    	if(buttonCount == 1)
    		flp = new LinearLayout.LayoutParams((int) (640 * widthScale) / 2, (int) (80 * heightScale));
    	else
    		flp = new LinearLayout.LayoutParams(0, (int) (80 * heightScale), 1);

    	flp.gravity = Gravity.CENTER;
    	// Only the first button has a left margin and every button has a right margin, so the
    	// outer edges and the gaps between buttons are all 20 scaled units.
    	flp.rightMargin = (int) (20 * widthScale);
    	flp.leftMargin = (int) (20 * widthScale);

    	fBtn.setLayoutParams(flp);
    	styleText(fBtn, this.firstButtonText, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TruncateAt.END, true);
    	fBtn.setBackgroundDrawable(positiveButtonState);
    	fBtn.setOnClickListener(this.firstButtonListener);

    	// The second and third buttons are always built, but they are added only when buttonCount
    	// needs them.
    	TextView midBtn;
		midBtn = new TextView(context);
    	midBtn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams mlpMid;
		mlpMid = new LinearLayout.LayoutParams(0, (int) (80 * heightScale), 1);

		mlpMid.gravity = Gravity.CENTER;
		mlpMid.rightMargin = (int) (20 * widthScale);

		midBtn.setLayoutParams(mlpMid);
		styleText(midBtn, this.secondButtonText, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TruncateAt.END, true);
		midBtn.setBackgroundDrawable(neutralButtonState);
		midBtn.setOnClickListener(this.secondButtonListener);

    	TextView lBtn = new TextView(context);
    	lBtn.setGravity(Gravity.CENTER);
    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, (int) (80 * heightScale), 1);
    	llp.gravity = Gravity.CENTER;
    	llp.rightMargin = (int) (20 * widthScale);

    	lBtn.setLayoutParams(llp);
    	styleText(lBtn, this.thirdButtonText, 34, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TruncateAt.END, true);
    	lBtn.setBackgroundDrawable(negativeButtonState);
    	lBtn.setOnClickListener(this.thirdButtonListener);

    	// Add order sets the left-to-right position. Two buttons give first then second. Three
    	// buttons give first, third, second, so the grey second button is always last.
    	if(buttonCount == 1)
    		buttonLayout.addView(fBtn);
    	else{
    		if(buttonCount == 2){
				buttonLayout.addView(fBtn);
			}
			else{
				buttonLayout.addView(fBtn);
				buttonLayout.addView(lBtn);
			}

			buttonLayout.addView(midBtn);
    	}

    	contentLayout.addView(buttonLayout);

    	return contentLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
       initDrawables();
        // initDrawables must precede buildLayout, since the layout uses the drawables, colors and
        // scale factors it sets.
        setContentView(buildLayout());
    }
}
