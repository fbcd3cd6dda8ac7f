package com.teltarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.teltarix.core.PlatformApi;
import com.teltarix.util.json.JSONObject;

import java.util.Collections;

/**
 * The Kakao player's setting for KakaoTalk messages from the game's friends.
 */
public final class KGKakaoTalkMessage {

    private KGKakaoTalkMessage() {}

    /**
     * Asks the player whether to receive the messages; the content is the setting after the
     * view closes (unchanged when the player closes it without choosing).
     */
    public static void showAllowMessageSettingView(Activity activity, final KGResultCallback<Boolean> callback) {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        // Only a signed-in Kakao player has the setting: no player gives NOT_AUTHORIZED, another
        // IDP gives IDP_MISMATCH, and no view is shown.
        if (player == null || !(player.getIdpProfile() instanceof KGKakaoProfile)) {
            callback.onResult(KGResult.<Boolean>getResult(player == null ? KGResult.NOT_AUTHORIZED : KGResult.IDP_MISMATCH));
            return;
        }
        // Read once, before the view shows; both the message and the unchanged answer use this
        // value.
        final boolean allowed = ((KGKakaoProfile) player.getIdpProfile()).isAllowedMessage();
        // Set by either button, since the dismiss listener also runs after a button and must not
        // answer a second time.
        final boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.kakao_game_sdk_message_setting_title)
                .setMessage(allowed ? R.string.kakao_game_sdk_message_setting_allowed : R.string.kakao_game_sdk_message_setting_blocked)
                .setPositiveButton(R.string.kakao_game_sdk_message_setting_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        save(true, callback);
                    }
                })
                .setNegativeButton(R.string.kakao_game_sdk_message_setting_block, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        save(false, callback);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            // Closed without choosing: the old setting comes back as success,
                            // without asking the platform.
                            callback.onResult(KGResult.getSuccessResult(allowed));
                        }
                    }
                })
                .show();
    }

    private static void save(boolean allow, KGResultCallback<Boolean> callback) {
        PlatformApi.requestAsync("POST", "/v1/talk/message_setting", Collections.singletonMap("allow", String.valueOf(allow)), true,
                new PlatformApi.Reader<Boolean>() {
                    @Override
                    public Boolean read(JSONObject json) {
                        // The content comes from the platform's answer, not from allow.
                        return (Boolean) json.get("allowedMessage");
                    }
                }, callback);
    }
}
