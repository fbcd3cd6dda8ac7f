package kr.co.callalin.npaccount.plate;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.NXPFinalizer;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.request.NXToyGetGameInfoRequest;
import kr.co.callalin.npaccount.plate.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.npaccount.plate.result.NXToyMigrationResult;
import kr.co.callalin.npaccount.plate.result.NXToyPlateResult;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPBasePlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPlateCodes;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The plate (settings screen): shows the items the game server gave at enter-toy, runs the game
 * info, backup and restore items itself, and hands every other item, and the plate's close, to the game's
 * listener (the JNI bridge is such a listener).
 */
public class NXToyPlateManager {

    private static NXToyPlateManager instance;

    /**
     * Run on the SDK's reset. Dropping the instance also drops the stored plate listener.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NPPlateListener plateListener;

    private NXToyPlateManager() {
    }

    /**
     * Synchronized so two threads cannot create two instances.
     */
    public static synchronized NXToyPlateManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToyPlateManager();
        }
        return instance;
    }

    /** Shows the plate of the player's locale. */
    public void showBasePlate(Activity activity, NPPlateListener listener) {
        // Kept for every later result: item actions, a restore and the close all go to the latest
        // listener given here.
        plateListener = listener;
        String localeCode = NXToyLocaleManager.getInstance(activity).getLocale().getLocaleCode();
        // The plate stored for this locale at enter-toy.
        String basePlate = NXToyCommonPreferenceController.getInstance().getBasePlate(localeCode);
        NPBasePlateDialog.newInstance(activity, basePlate).showDialog(activity, NPBasePlateDialog.TAG);
    }

    /**
     * Codes compare ignoring case. Backup and game info report only after the server answers.
     * Restore reports nothing here; it only opens its dialog. Any other code is reported at once.
     */
    public void performAction(final Activity activity, NXToyPlateInfo info) {
        if (NPPlateCodes.CODE_DATA_BACKUP.equalsIgnoreCase(info.code)) {
            NXToyRequestPostman.getInstance().postRequest(new NXToyMigrationRequest(NXToyMigrationRequest.PATH_CODE, null), new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {
                    // On failure no dialog shows, but the error result is still reported.
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        String code = ((NXToyMigrationResult) result).result.code;
                        NPDataBackupDialog.newInstance(activity, code).showDialog(activity, NPDataBackupDialog.TAG);
                    }
                    report(result);
                }
            });
        } else if (NPPlateCodes.CODE_GAMEINFO.equalsIgnoreCase(info.code)) {
            NXToyRequestPostman.getInstance().postRequest(new NXToyGetGameInfoRequest(), new NXToyRequestListener() {
                @Override
                public void onComplete(NXToyResult result) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        String gameInfo = NXJsonUtil.toJsonString(((NXToyGameInfoResult) result).result);
                        NPGameInfoDialog.newInstance(activity, gameInfo).showDialog(activity, NPGameInfoDialog.TAG);
                    }
                    report(result);
                }
            });
        } else if (NPPlateCodes.CODE_DATA_RESTORE.equalsIgnoreCase(info.code)) {
            NPDataRestoreDialog.newInstance(activity).showDialog(activity, NPDataRestoreDialog.TAG);
        } else {
            // Only the code is filled; the game acts on the item itself.
            NXToyPlateResult result = new NXToyPlateResult();
            result.result.code = info.code;
            report(result);
        }
    }

    /**
     * Moves the game data of a backup code here: the session becomes the code's account.
     */
    public void restore(String code, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyMigrationRequest(NXToyMigrationRequest.PATH_RESTORE, code), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Only a successful restore replaces the session and reaches the plate listener.
                // The caller's listener gets every result and must not be null, since it is called
                // without a check.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyMigrationResult.ResultSet account = ((NXToyMigrationResult) result).result;
                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    // npsn and token are both set before saveSession, so the stored session is the
                    // restored account as a whole.
                    sessionManager.getSession().setNpsn(account.npsn);
                    sessionManager.getSession().setNPToken(account.npToken);
                    sessionManager.saveSession();
                    report(result);
                }
                listener.onResult(result);
            }
        });
    }

    /** The player closed the plate. */
    public void closePlate() {
        NXToyPlateResult result = new NXToyPlateResult();
        // Reported as USER_CANCEL, so the game can tell a close from an item action.
        result.errorCode = NXToyErrorCode.USER_CANCEL.getCode();
        report(result);
    }

    private void report(NXToyResult result) {
        // Results are dropped while no plate listener is set, that is, before showBasePlate.
        if (plateListener != null) {
            plateListener.onActionPerformedResult(result);
        }
    }
}
