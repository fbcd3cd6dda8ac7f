/*
 * A list panel that hides its back button and shows a title above a ListView. Once initView has
 * found the child views, it passes an adapter to the ListView and forwards close-button clicks to
 * whichever listener is registered at the time of the click.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * 리스트를 보여주기 위한 기본 뷰
 * 타이틀, 닫기버튼, 리스트 뷰가 있음 
 */
public class NXPSimpleListView extends NXPLinearLayout {

	private TextView titleTextView;
	private ListView listView;
	private View closeButton;
	private View.OnClickListener closeButtonClickListener;
	
	public NXPSimpleListView(Context context) {
		super(context);
	}
	
	public NXPSimpleListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NXPSimpleListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    @Override
    protected void initView() {
        View backButton = findViewById(R.id.backBtn);
        // INVISIBLE keeps the back button's space in the layout, unlike GONE.
        if (backButton != null) { backButton.setVisibility(INVISIBLE); }
        listView = (ListView)findViewById(R.id.simple_list_view);
        titleTextView = (TextView)findViewById(R.id.title);
        closeButton = findViewById(R.id.closeBtn);
        if(closeButton != null) {
        	// The click listener is installed once and reads closeButtonClickListener on every
        	// click. So setOnCloseButtonClickListener takes effect whether it is called before or
        	// after initView. With no listener set, a click does nothing.
        	closeButton.setOnClickListener(new NXClickListener() {
				@Override
				protected void onSwallowClick(View view) {
					if(closeButtonClickListener != null) {
						closeButtonClickListener.onClick(view);
					}
				}
			});
        }
    }

    public void setTitle(String title) {
        if (titleTextView != null) { titleTextView.setText(title); }
    }

    public void setListAdapter(ListAdapter listAdapter) {
    	// A null adapter is only logged and ignored, so any adapter already on the list stays;
    	// this method cannot clear the list.
    	if (listAdapter == null) {
    		ToyLog.d("BasePlatView Adapter is null");
    		return;
    	}

    	if (listView != null) { 
    		listView.setAdapter(listAdapter); 
    	}
    }
    
    public void setOnCloseButtonClickListener(View.OnClickListener closeButtonClickListener) {
    	this.closeButtonClickListener = closeButtonClickListener;
    }
}
