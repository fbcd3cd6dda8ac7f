/*
 * Full-screen layout for the permission consent screen, with an app image, header, permission
 * list, footer and confirm button. initView looks up the widgets. Each setter checks its widget
 * for null, so a call made before initView, or on a layout without that id, does nothing. Confirm
 * clicks go through an NXClickListener's onSwallowClick to the NXPPermissionConfirmListener given
 * through setOnConfirmButtonClickListener. The dialog calls exactly one of the three image
 * methods, depending on whether the image is wanted and whether one was found.
 */
package kr.co.callalin.toy.android.ui.permission.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * 개별권한 동의창 뷰
 */
public class NXPPermissionConfirmFullScreenView extends NXPLinearLayout
{
	private ImageView permissionAppImage;
	private TextView permissionHeaderTextView;
	private TextView permissionContentsTextView;
	private TextView permissionFooterTextView;
	private Button confirmButton;

	private NXPPermissionConfirmListener confirmButtonClickListener;

	public NXPPermissionConfirmFullScreenView(Context context) {
		super(context);
	}

	public NXPPermissionConfirmFullScreenView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPPermissionConfirmFullScreenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnConfirmButtonClickListener(NXPPermissionConfirmListener confirmButtonClickListener) {
		this.confirmButtonClickListener = confirmButtonClickListener;
	}

	/**
	 * Puts a white background behind the given drawable; a null drawable leaves only that
	 * background.
	 */
	public void setAppImageResource(@Nullable Drawable drawable) {
		if(this.permissionAppImage != null)
		{
			this.permissionAppImage.setBackground(NXResourcesUtil.getDrawableByResId(getContext(), R.drawable.nxp_drawable_white));
			this.permissionAppImage.setImageDrawable(drawable);
		}
	}

	/**
	 * Shows a bundled logo on its own background. CENTER places it in the middle without scaling.
	 */
	public void setDefaultImageResource()
	{
		if(this.permissionAppImage != null)
		{
			this.permissionAppImage.setBackground(NXResourcesUtil.getDrawableByResId(getContext(), R.drawable.permission_default_image_view_background));
			this.permissionAppImage.setImageResource(R.drawable.nexon_logo);
			this.permissionAppImage.setScaleType(ImageView.ScaleType.CENTER);
		}
	}

	/**
	 * Takes a View visibility constant; the dialog passes View.GONE when the image should be
	 * hidden.
	 */
	public void setVisibilityImageResource(int visibleMode) {
		if(this.permissionAppImage != null)
		{
			this.permissionAppImage.setVisibility(visibleMode);
		}
	}

	@Override
	protected void initView() {
		this.permissionAppImage = (ImageView) findViewById(R.id.permission_app_image);
		this.permissionHeaderTextView = (TextView) findViewById(R.id.permission_header);
		this.permissionContentsTextView = (TextView) findViewById(R.id.permission_contents);
		this.permissionFooterTextView = (TextView) findViewById(R.id.permission_footer);
		this.confirmButton = (Button) findViewById(R.id.permission_confirm);
		// The button is wired to the relay listener, not to the confirm listener itself. This lets
		// setOnConfirmButtonClickListener be called before or after initView.
		this.confirmButton.setOnClickListener(this.onSwallowClickListener);
	}

	/**
	 * 개별권한 동의창 타이틀을 설정하는 함수
	 *
	 * @param text 설정할 타이틀 문자열
     */
	public void setTitle(String text){
		if(this.permissionHeaderTextView != null)
			this.permissionHeaderTextView.setText(text);
	}

	/**
	 * 푸터 문자열을 설정하는 함수
	 *
	 * @param text 푸터 문자열
     */
	public void setFooterText(String text) {
		if(this.permissionFooterTextView != null)
			this.permissionFooterTextView.setText(text);
	}

	/**
	 * 개별권한 목록 문자열을 설정하는 함수
	 *
	 * @param text 개별권한 목록 문자열
     */
	public void setPermissionContentsText(String text) {
		if(this.permissionContentsTextView != null)
			this.permissionContentsTextView.setText(text);
	}

	/**
	 * 확인 버튼 문자열을 설정하는 함수
	 *
	 * @param text 버튼 문자열
	 */
	public void setConfirmButtonText(String text) {
		if(this.confirmButton != null)
			this.confirmButton.setText(text);
	}

	/**
	 * Field initializer. It runs in the constructor, so it is already set when onFinishInflate
	 * calls initView.
	 */
	private NXClickListener onSwallowClickListener =  new NXClickListener() {
		@Override
		protected void onSwallowClick(View v) {

			// The listener is read when the click happens, so a click with no listener registered
			// is only logged.
			if(confirmButtonClickListener == null)
			{
				ToyLog.d("NXPermissionConfirmListener is null");
				return;
			}

			confirmButtonClickListener.onConfirm(v);
		}
	};

	/**
	 * 개별권한 동의창 확인 버튼 이벤트 전달을 위한 Listener 인터페이스
	 */
	public interface NXPPermissionConfirmListener
	{
		/**
		 * 확인 버튼이 클릭된 경우 호출
		 *
		 * @param view 확인 버튼
		 */
		void onConfirm(View view);
	}
}
