/*
 * A ScrollView whose scrolling can be switched off and whose height can be capped. When scrolling
 * is off, it neither intercepts touches from its children nor accepts a gesture's ACTION_DOWN, so
 * that gesture is not scrolled. setMaxHeight bounds the height spec handed to ScrollView's own
 * measuring.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class NPScrollView extends ScrollView {

	private Integer maxHeight;
	
	private boolean scrollable;
	public void setScrollEnabled(boolean flag){
		this.scrollable = flag;
	}
	
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	public NPScrollView(Context context) {
		super(context);
		init();
	}

	public NPScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	public NPScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		setScrollEnabled(true);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Refusing the down event means the rest of that gesture is not sent here.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(scrollable){
				return super.onTouchEvent(ev);
			}else{
				return false;
			}
		}else
			return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(scrollable){
			return super.onInterceptTouchEvent(ev);
		}else{
			return false;
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {

		// Null means no cap was set; a cap of zero or below leaves the spec unchanged.
		if(maxHeight == null){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		int height = heightMeasureSpec;
		if(maxHeight > 0){
			int hSize = View.MeasureSpec.getSize(heightMeasureSpec);
			int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
			// With a 500 cap, AT_MOST 800 becomes AT_MOST 500, UNSPECIFIED becomes AT_MOST 500,
			// and EXACTLY 300 stays EXACTLY 300.
			switch (hMode) {
			case View.MeasureSpec.AT_MOST:
				height = View.MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), View.MeasureSpec.AT_MOST);
				break;
			case View.MeasureSpec.UNSPECIFIED:
				height = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
				break;
			case View.MeasureSpec.EXACTLY:
				height = View.MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), View.MeasureSpec.EXACTLY);
				break;
			}
		}
		super.onMeasure(widthMeasureSpec, height);
	}

}
