/*
 * Dimmed dialog that holds only a large indeterminate progress spinner, centered in a padded
 * horizontal bar. onCreate calls buildLayout, which reads the screen scale factors and then sizes
 * the bar and the spinner from them.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.igaworks.adpopcorn.cores.common.ActivityUtil;

public class LoadingDialog extends Dialog {

	private double widthScale;
	private double heightScale;


	private Context context;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Replaces the window attributes with a fresh set that dims the content behind the dialog
        // to 40 percent.
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);
		this.context = context;
	}

	private View buildLayout() {

		widthScale = ActivityUtil.getWidthScale();
		heightScale = ActivityUtil.getHeightScale();

		LinearLayout lr = new LinearLayout(context);
		// Uses the same 658-unit width as the list and message dialogs.
		lr.setLayoutParams(new LinearLayout.LayoutParams((int)(658 * this.widthScale), LinearLayout.LayoutParams.WRAP_CONTENT));
		// Vertical padding of 20 units above and below the spinner, scaled by heightScale.
		lr.setPadding(0, (int) (20 * heightScale), 0, (int) (20 * heightScale));
		lr.setOrientation(LinearLayout.HORIZONTAL);
		lr.setGravity(Gravity.CENTER);

		ProgressBar pre = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		// Both sides use widthScale, so the spinner stays square even when the width and height
		// scales differ.
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int)(100 * this.widthScale), (int)(100 * this.widthScale));



		pre.setLayoutParams(l);

		lr.addView(pre);

		return lr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(buildLayout());
	}

}
