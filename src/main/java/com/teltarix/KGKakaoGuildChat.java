package com.teltarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.teltarix.core.PlatformApi;
import com.teltarix.util.json.JSONObject;

import java.util.Collections;

/**
 * KakaoTalk guild chats: the player's agreement to join them, and KakaoTalk's chat list.
 */
public final class KGKakaoGuildChat {

    private static final String KAKAOTALK_CHATS = "kakaotalk://chats";

    private KGKakaoGuildChat() {}

    /**
     * Asks the Kakao player to agree to the guild chats; the content is whether the player
     * agreed (kept by the platform).
     */
    public static void showGuildChatAgreementView(Activity activity, final KGResultCallback<Boolean> callback) {
        // An array so the listeners can set it; true once the request owns the callback, so the
        // dismiss listener does not answer a second time.
        final boolean[] answered = {false};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.kakao_game_sdk_guild_chat_agreement_title)
                .setMessage(R.string.kakao_game_sdk_guild_chat_agreement_message)
                .setPositiveButton(R.string.kakao_game_sdk_guild_chat_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        PlatformApi.requestAsync("POST", "/v1/guildchat/agreement", Collections.singletonMap("agree", "true"), true,
                                new PlatformApi.Reader<Boolean>() {
                                    @Override
                                    public Boolean read(JSONObject json) {
                                        // The platform's answer, not the button, decides the
                                        // content.
                                        return (Boolean) json.get("agreed");
                                    }
                                }, callback);
                    }
                })
                .setNegativeButton(R.string.kakao_game_sdk_guild_chat_disagree, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The negative button, the back key or a tap outside close without
                        // agreeing: the content is false and nothing is sent to the platform. This
                        // also runs after the positive button, hence the flag.
                        if (!answered[0]) {
                            callback.onResult(KGResult.getSuccessResult(false));
                        }
                    }
                })
                .show();
    }

    /** Opens KakaoTalk's chat list; 404 when KakaoTalk is not on the device. */
    public static void openKakaoTalkChattingTab(Activity activity, KGResultCallback<Void> callback) {
        try {
            // Needs an app that handles the kakaotalk scheme; otherwise startActivity throws
            // ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KAKAOTALK_CHATS)));
            // Success only means the chat list was opened.
            callback.onResult(KGResult.<Void>getSuccessResult());
        } catch (ActivityNotFoundException e) {
            callback.onResult(KGResult.<Void>getResult(KGResult.NOT_FOUND, "KakaoTalk is not installed: " + e));
        }
    }
}
