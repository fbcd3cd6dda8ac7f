/*
 * Shows a consent dialog listing the permissions an app requests. newInstance turns the request
 * info into a JSON string and stores it with a theme in the fragment arguments. createView parses
 * that string back on every call, fills the full-screen view's title, footer, permission list and
 * image, and registers this dialog as the view's confirm listener. A confirm click is passed to
 * the NXPPermissionDialogListener before the dialog dismisses, and a back press calls its onClose.
 * A configuration change rebuilds the content through createView, so the arguments must still hold
 * the JSON then.
 */
package kr.co.callalin.toy.android.ui.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Collection;
import java.util.Iterator;

import kr.co.callalin.mdev.android.permission.NXPPermission;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.util.NXResourcesUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.permission.view.NXPPermissionConfirmFullScreenView;

/**
 * 개별권한 동의창 Dialog
 */
public class NXPPermissionDialog extends NPDialogBase implements NXPPermissionConfirmFullScreenView.NXPPermissionConfirmListener
{
	public static final String TAG = "NXPPermissionDialog";

	private static final String KEY_PERMISSION_INFO = "permissionsInfo";

	private static final String PATH_IMAGE_RES_FOLDER = "toy/custom/res/drawable/";
	private static final String PATH_PERMISSION_APP_IMAGE_FILE = PATH_IMAGE_RES_FOLDER + "permission_confirm_dialog.png";

	private NXPRequestPermissionInfo permissionInfo;

	private NXPPermissionDialogListener permissionDialogListener;

	/**
	 * NXPPermissionDialog를 생성하여 반환하는 함수
	 *
	 * @param context context
	 * @param requestPermissionInfo 동의창 옵션과 개별권한 목록을 포함하고 있는 정보 객체
	 * @return NXPPermissionDialog
     */
	public static NXPPermissionDialog newInstance(Activity context, NXPRequestPermissionInfo requestPermissionInfo){
		ToyLog.d("NXPPermissionInfo: " + requestPermissionInfo);
		// The info is turned into a JSON string so it fits in the Bundle arguments; createView
		// parses the same string back with NXJsonUtil.fromObject.
		String jsonString = NXJsonUtil.toJsonString(requestPermissionInfo);

		NXPPermissionDialog dialogFragment = new NXPPermissionDialog();

		Bundle bundle = new Bundle();
		// The theme is stored in the same arguments Bundle as the permission info, under the
		// "android:theme" key.
		bundle.putInt("android:theme", getToyDefaultTheme(context));
		bundle.putString(KEY_PERMISSION_INFO, jsonString);
		dialogFragment.setArguments(bundle);

		return dialogFragment;
	}

    @Override
    public View createView ()
    {
        NXPPermissionConfirmFullScreenView systemView = (NXPPermissionConfirmFullScreenView) View.inflate(applicationContext, R.layout.nxp_permission_confirm_full_screen_view, null);

		// This runs on every createView call, including the rebuild in onConfigurationChanged, so
		// permissionInfo is freshly parsed each time.
		String jsonString = getArguments().getString(KEY_PERMISSION_INFO);
		permissionInfo = NXJsonUtil.fromObject(jsonString, NXPRequestPermissionInfo.class);

		// Widget 이벤트 설정
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		systemView.setConfirmButtonText(localeManager.getString(R.string.confirm));
		systemView.setOnConfirmButtonClickListener(this);

		// 타이틀 설정
		String title = permissionInfo.getTitle();
		// An empty title falls back to the localized default. A non-empty service title is then
		// added in front, so service "Game" with title "Access" gives "[Game] Access".
		if (NXStringUtil.isNull(title)){
			title = localeManager.getString(R.string.npres_runtime_permission_title);
		}

		String nxToyServiceTitle = NXToyCommonPreferenceController.getInstance().getServiceTitle();
		if(NXStringUtil.isNotNull(nxToyServiceTitle)){
			title = String.format("[%s] %s", nxToyServiceTitle, title);
		}
		systemView.setTitle(title);

		// 푸터(주의 문구) 설정
		String footerText = permissionInfo.getCautionText();
		// A missing caution text becomes an empty string, so the footer is set to "" rather than
		// null.
		if (NXStringUtil.isNull(footerText)) footerText = "";
		systemView.setFooterText(footerText);

		// 권한 목록 문자열 생성
		StringBuilder permissionContest = new StringBuilder();
		// Entries appear in the iteration order of the map's values.
		Collection<NXPPermission> permissions = permissionInfo.getRequestPermissionsHashMap().values();
		Iterator<NXPPermission> permissionIterator = permissions.iterator();
		while(permissionIterator.hasNext())
		{
			NXPPermission permission = permissionIterator.next();
			String permissionString = permission.getGroupName() + " : " + permission.getDescription();
			// 접두어 추가 설정인 경우 접두어를 붙임
			if(permissionInfo.getVisiblePrefix())
			{
				int resId = R.string.npres_permission_confirm_permission_optional_contents;
				// Option 1 picks the "necessary" template and any other value keeps the "optional"
				// one. The "group : description" text is inserted into that template through
				// String.format.
				if(permission.getOption() == 1)
				{
					resId = R.string.npres_permission_confirm_permission_necessary_contents;
				}
				permissionString = String.format(localeManager.getString(resId), permissionString);
			}

			permissionContest.append(permissionString);

			// A newline is added only between entries, so there is no trailing newline, and an
			// empty map gives an empty string.
			if(permissionIterator.hasNext()) permissionContest.append("\n");
		}

		systemView.setPermissionContentsText(permissionContest.toString());

		// 이미지 설정
		// 이미지 리소스가 설정되어 있는 경우 그 이미지 사용하고
		// 그게 아닌 경우는 custom 폴더에있는 이미지 사용하고
		// 그것도 아닌 경우 기본 이미지 사용
		Drawable appImage = null;
		// Looks for a drawable named permission_confirm_dialog in the host app's package;
		// getIdentifier returns 0 when none exists, which skips this branch.
		int appImageResId = this.getResources().getIdentifier("permission_confirm_dialog", "drawable", getActivity().getPackageName());
		if(appImageResId > 0)
		{
			try {
				appImage = NXResourcesUtil.getDrawableByResId(getActivity(), appImageResId);
			} catch (Resources.NotFoundException e) {
				// The exception only leaves appImage null, so the file fallback below still gets a
				// try.
				ToyLog.d("No matching id exists from screen orientation.");
			}
		}

		if(appImage == null)
		{
			appImage = NXGraphicUtil.getImageByFile(getActivity(), PATH_PERMISSION_APP_IMAGE_FILE);
		}

		// Three outcomes: the found image is shown; the image is wanted but none was found, so the
		// built-in default is used; or the image is not wanted and is hidden with GONE.
		if(permissionInfo.getVisibleImage() && appImage != null)
		{
			systemView.setAppImageResource(appImage);
		}
		else if(permissionInfo.getVisibleImage()  && appImage == null)
		{
			systemView.setDefaultImageResource();
		}
		else
		{
			systemView.setVisibilityImageResource(View.GONE);
		}

        return systemView;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Dialog dialog = getDialog();

		if ( dialog != null )
		{
			// The whole view is inflated again so resources for the new configuration apply; this
			// also re-reads the arguments and re-registers the confirm listener.
			View view = createView();
			dialog.setContentView(view);
		}
	}

	public void setPermissionDialogListener(NXPPermissionDialogListener permissionDialogListener) {
		this.permissionDialogListener = permissionDialogListener;
	}

	@Override
	public void onConfirm(View v)
	{
		// The listener is told before dismiss, so it runs while the dialog is still attached.
		if(this.permissionDialogListener != null) this.permissionDialogListener.onConfirm();

		this.dismiss();
	}

	@Override
	public void onBackPressed()
	{
		// onClose fires before the base class handles the back press.
		if(this.permissionDialogListener != null) this.permissionDialogListener.onClose();

		super.onBackPressed();
	}

	/**
	 * 개별권한 동의창 닫기 및 확인 이벤트 전달을 위한 Listener 인터페이스
     */
	public interface NXPPermissionDialogListener
	{
		/**
		 * 개별권한 동의창에서 확인 버튼을 클릭한 경우 호출
		 */
		void onConfirm();

		/**
		 * 개별권한 동의창에서 백버튼인 경우 호출
		 */
		void onClose();
	}
}
