/*
 * Builds one list row entirely in code, sizing every child from base pixel values multiplied by
 * the screen scales that ActivityUtil holds. The static create method records tablet mode first
 * and then constructs the view, because the constructor reads that flag to choose between fixed
 * tablet widths and a full-width phone layout. The row stacks a content bar and a separator inside
 * a container, lays a hidden overlay over the same area, and in tablet mode adds a bar at the
 * right edge. RewardListAdapter builds rows through create and then finds each child by its
 * numeric id.
 */
package com.igaworks.adpopcorn.activity.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.ActivityUtil;

// Child views get the fixed ids 0-8 so that the list adapter can look them up.
public class ListItemView extends FrameLayout {

	/**
	 * Shared by every instance, and each create call overwrites it, so a row's layout follows
	 * whatever value the latest create set before that row's constructor ran.
	 */
	private static boolean tabletMode = false;
	
	private Context context;
	private double widthScale;
	private double heightScale;
	
	/**
	 * In tablet mode the row gets a fixed 630 by 162 base size: AbsListView.LayoutParams when
	 * hasListParam is true, LinearLayout.LayoutParams otherwise. On phones hasListParam is ignored
	 * and the row matches its parent.
	 */
	public static ListItemView create(Context context, boolean isTablet, boolean hasListParam) {
		// This must be set before the constructor on the next line runs, because the constructor
		// reads it to pick its sizes.
		tabletMode = isTablet;
		
		ListItemView liv = new ListItemView(context);
		liv.setLayoutParams(tabletMode ? (hasListParam ? new AbsListView.LayoutParams((int) (630 * ActivityUtil.getWidthScale()), (int) (162 * ActivityUtil.getHeightScale())) : new LinearLayout.LayoutParams((int) (630 * ActivityUtil.getWidthScale()), (int) (162 * ActivityUtil.getHeightScale()))) : new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		return liv;
	}
	
	public ListItemView(Context context) {
		super(context);
		
		this.context = context;
		
		// The context is cast to Activity, so rows can only be built from an Activity context. The
		// scales are initialised here, before the two reads below.
		ActivityUtil.initScreenScale((Activity) this.context);
		
		widthScale = ActivityUtil.getWidthScale();
		heightScale = ActivityUtil.getHeightScale();
		
		LinearLayout container = new LinearLayout(this.context);
		FrameLayout.LayoutParams containerParams;
		if(tabletMode){
			// Tablet rows have a fixed width pinned to the top, and phone rows span the parent.
			// Both are 162 base units tall, which is the 152-unit content bar plus the 10-unit
			// separator added below.
			containerParams = new LayoutParams((int) (630 * widthScale), (int) (162 * heightScale));
			containerParams.gravity = Gravity.TOP;
		}else{
			containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (162 * heightScale));
		}
		container.setLayoutParams(containerParams);
		container.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout totalLayout = new LinearLayout(this.context);
		totalLayout.setLayoutParams(tabletMode ? new LinearLayout.LayoutParams((int) (610 * widthScale), (int) (152 * heightScale)) : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (152 * heightScale)));
		
		totalLayout.setOrientation(LinearLayout.HORIZONTAL);
		totalLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		totalLayout.setId(0);
		if(tabletMode){
		    totalLayout.setPadding((int) (26 * widthScale), 0, 0, 0);
		}else{
		    totalLayout.setPadding((int) (26 * widthScale), 0, (int) (26 * widthScale), 0);
		}
			
		FrameLayout imageFrame = new FrameLayout(this.context);
		// The thumbnail frame is square and uses widthScale in both directions. With widthScale
		// 1.5 it is 192 by 192 px, whatever the height scale is.
		LinearLayout.LayoutParams imageFrameLayoutParams = new LinearLayout.LayoutParams((int) (128 * widthScale), (int) (128 * widthScale));
		imageFrameLayoutParams.rightMargin = (int) (12 * widthScale);
		imageFrame.setLayoutParams(imageFrameLayoutParams);
		
		ImageView thumbnail = new ImageView(this.context);
		thumbnail.setLayoutParams(new FrameLayout.LayoutParams((int) (128 * widthScale), (int) (128 * widthScale)));
		thumbnail.setId(1);
		
		imageFrame.addView(thumbnail);
		
		ImageView playIcon = new ImageView(this.context);
		// The 74-unit play icon is centred over the 128-unit thumbnail. It is always created here,
		// and the adapter decides whether it is shown.
		FrameLayout.LayoutParams viLayoutParams = new FrameLayout.LayoutParams((int) (74 * widthScale), (int) (74 * widthScale));
		viLayoutParams.gravity = Gravity.CENTER;
		playIcon.setLayoutParams(viLayoutParams);
		playIcon.setId(2);
		
		imageFrame.addView(playIcon);
		
		totalLayout.addView(imageFrame);
		
		LinearLayout textLayout = new LinearLayout(this.context);
		// A zero width with weight 1 gives the text column all the space left between the
		// thumbnail frame and the fixed 142-unit reward column.
		textLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_VERTICAL);
		textLayout.setId(3);
		
		TextView title = new TextView(this.context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.bottomMargin = (int) (8 * heightScale);
		title.setLayoutParams(titleParams);
		title.setId(4);
		title.setSingleLine();
		title.setTextScaleX((float) 0.9);
		
		textLayout.addView(title);
		
		TextView subtitle = new TextView(this.context);
		subtitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		subtitle.setId(5);
		subtitle.setTextScaleX((float) 0.9);
		subtitle.setSingleLine();
		
		textLayout.addView(subtitle);
		
		totalLayout.addView(textLayout);
		
		LinearLayout rewardLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams rewardLayoutParams = new LinearLayout.LayoutParams((int) (142 * widthScale), LayoutParams.WRAP_CONTENT);
		rewardLayoutParams.leftMargin = (int) (12 * widthScale);
		// In tablet mode totalLayout has no right padding, so this margin supplies the right-hand
		// gap instead.
		if(tabletMode) rewardLayoutParams.rightMargin = (int) (26 * widthScale);
		rewardLayout.setLayoutParams(rewardLayoutParams);
		rewardLayout.setOrientation(LinearLayout.VERTICAL);
		rewardLayout.setGravity(Gravity.CENTER_VERTICAL);
		rewardLayout.setId(6);
		
		TextView reward = new TextView(this.context);
		reward.setLayoutParams(new LinearLayout.LayoutParams((int) (142 * widthScale), (int) (64 * widthScale)));
		reward.setId(7);
		reward.setGravity(Gravity.CENTER);
		
		rewardLayout.addView(reward);
		
		totalLayout.addView(rewardLayout);
		container.addView(totalLayout);
	
		ImageView bottomLine = new ImageView(this.context);
		bottomLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (10 * heightScale)));
		bottomLine.setBackgroundColor(Color.parseColor("#e5e8eb"));
		
		container.addView(bottomLine);
		
		addView(container);
		
		// It reuses the container's LayoutParams, so it covers exactly the same area. It is added
		// after the container, so it draws on top, and it starts hidden.
		LinearLayout completedOverlay = new LinearLayout(this.context);
		completedOverlay.setLayoutParams(container.getLayoutParams());
		completedOverlay.setId(8);
		completedOverlay.setVisibility(View.GONE);
		
		addView(completedOverlay);
		
		if(tabletMode){
			// In tablet mode only, a 20-unit bar in the separator colour is drawn at the right
			// edge.
			ImageView rightBar = new ImageView(this.context);
			FrameLayout.LayoutParams rightBarLayoutParams = new LayoutParams((int) (20 * widthScale), (int) (162 * heightScale));
			rightBarLayoutParams.gravity = Gravity.RIGHT;
		
			rightBar.setLayoutParams(rightBarLayoutParams);
			rightBar.setBackgroundColor(Color.parseColor("#e5e8eb"));
			
			addView(rightBar);
		}
	}	

}
