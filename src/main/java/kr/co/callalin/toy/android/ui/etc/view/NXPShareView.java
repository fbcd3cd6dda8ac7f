package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

/**
 * 플랫폼 SNS 공유 뷰
 *
 */
public class NXPShareView extends NXPLinearLayout
{
	private TextView shareTitleTextView;
	private ImageButton shareCloseButton;
	private TextView shareDescriptionTextView;
	private GridView shareTypeGridView;

	public NXPShareView(Context context) {
		super(context);
	}

	public NXPShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView() {
		shareTitleTextView = (TextView) findViewById(R.id.title);
		shareCloseButton = (ImageButton) findViewById(R.id.closeBtn);
		// The back button is hidden with INVISIBLE rather than GONE, so it keeps its space in the
		// header row; a layout without it is simply skipped.
		View shareBackButton = findViewById(R.id.backBtn);
		if(shareBackButton != null)
			shareBackButton.setVisibility(View.INVISIBLE);

		shareDescriptionTextView = (TextView) findViewById(R.id.npshare_title);
		shareTypeGridView = (GridView) findViewById(R.id.share_type_Info);
	}

	/**
	 * 닫기 버튼 클릭 리스너 설정하는 함수
	 * @param onClickListener 닫기 버튼 OnClickListener 객체
	 */
	public void setOnCloseButtonClickListener(OnClickListener onClickListener) {
		if(shareCloseButton != null)
			shareCloseButton.setOnClickListener(onClickListener);
	}

	/**
	 * 타이틀 텍스트를 설정하는 함수
	 * @param shareTitleText 타이틀 문자열
	 */
	public void setTitle(String shareTitleText){
		if(shareTitleTextView != null)
			shareTitleTextView.setText(shareTitleText);
	}

	/**
	 * 타이틀 하단 설명 텍스트 설정하는 함수
	 * @param shareDescriptionText 타이틀 하단 설명 문자열
	 */
	public void setDescriptionText(String shareDescriptionText){
		if(shareDescriptionTextView != null)
			shareDescriptionTextView.setText(shareDescriptionText);
	}

	/**
	 * 공유 타입 리스트 설정하는 함수
	 * @param shareTypeListAdapter 공유 타입 목록 어댑터
	 */
	public void setListAdapter(ListAdapter shareTypeListAdapter){
		// A null adapter is logged and ignored, so a grid that already has an adapter keeps it
		// instead of being cleared.
		if(shareTypeListAdapter == null)
		{
			ToyLog.d("NXPShareView Adapter is null");
			return;
		}

		if(shareTypeGridView != null)
			shareTypeGridView.setAdapter(shareTypeListAdapter);
	}
}
