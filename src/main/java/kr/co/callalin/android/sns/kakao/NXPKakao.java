/*
 * Wraps the Kakao game SDK (KGSession, KGLocalPlayer, KGKakaoInvitation and related classes) as an
 * NPAuthPlugin. Each asynchronous SDK callback is turned into an NPAuthListener result made of an
 * NXToyErrorCode and a Bundle of user data. User info, friends, invitable friends and login first
 * go through refreshLocalPlayer. It checks the local session, refreshes the IdP profile, and logs
 * out when the refresh returns -401 or 4010. Invitable friends are loaded page by page and cached
 * in memory by member key, so sendInviteMessage can later find the full SDK profile. A private
 * SharedPreferences file records whether a Kakao login has succeeded and which npsn/player pairs
 * agreed to nickname usage.
 */
package kr.co.callalin.android.sns.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltarix.KGIdpProfile;
import com.teltarix.KGKakaoAuthType;
import com.teltarix.KGKakaoGuildChat;
import com.teltarix.KGKakaoInvitation;
import com.teltarix.KGKakaoProfile;
import com.teltarix.KGKakaoTalkMessage;
import com.teltarix.KGLocalPlayer;
import com.teltarix.KGPlayer;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * 카카오톡 연동 플러그인.
 */
public class NXPKakao extends NPAuthPlugin {
    /**
     * Returned by getServiceName as this plugin's identifier.
     */
    public static final String SERVICE_NAME = "kakao";

    /**
     * These keys are added to result Bundles next to the shared string keys "KEY_ID",
     * "KEY_PERSON_NAME", "KEY_PICTURE_URL" and "KEY_ACCESSTOKEN"; callers read profile and friend
     * fields with them.
     */
    public static final String KEY_MEMBER_KEY = "KEY_MEMBER_KEY";
    public static final String KEY_PROFILE_IMAGE_URL = "KEY_PROFILE_IMAGE_URL";
    public static final String KEY_IS_ALLOWED_MESSAGE = "KEY_IS_ALLOWED_MESSAGE";
    public static final String KEY_REMAINING_INVITE_COUNT = "KEY_REMAINING_INVITE_COUNT";
    public static final String KEY_REMAINING_GROUP_MESSAGE_COUNT = "KEY_REMAINING_GROUP_MESSAGE_COUNT";
    /**
     * Holds an ArrayList of per-friend Bundles in both getFriends and getInvitableFriends results.
     */
    public static final String KEY_FRIEND_LIST = "KEY_FRIEND_LIST";
    /**
     * Holds the total count from the invitable friends response, not the number of entries in the
     * current page.
     */
    public static final String KEY_INVITABLE_FRIENDS_COUNT = "KEY_INVITABLE_FRIENDS_COUNT";

    /**
     * Private to this plugin and never touched by logout, so both stored values outlive a Kakao
     * logout.
     */
    private static final String KAKAO_PREF_NAME = "nxpKakaoPreferences";
    /**
     * Set to true by a successful loginKakao and never reset in this class, so
     * isConnectionSupported keeps returning true on this install afterwards.
     */
    private static final String PREF_KEY_HAS_LOGGED_IN = "PREF_KEY_HAS_LOGGED_IN";
    /**
     * Holds a string set of npsn/player pairs written by setNicknameUsageAgreed.
     */
    private static final String PREF_KEY_NICKNAME_AGREEMENTS = "PREF_KEY_NICKNAME_AGREEMENTS";

    /**
     * Set only inside the KGSession.start callback, so it stays false until the SDK answers and a
     * second initialize before then calls start again.
     */
    private boolean initialized = false;
    private final SharedPreferences preferences;
    /**
     * Member key to SDK profile for the invitable friends loaded so far. loadInvitableFriends
     * fills it, an offset-0 load and logout empty it, and sendInviteMessage reads it because the
     * SDK invite call needs the profile object, not just the key.
     */
    private final HashMap<String, KGKakaoProfile> invitableFriends = new HashMap<>();

    /**
     * The preferences file is opened from the context given here, in private mode.
     */
    public NXPKakao(Context applicationContext) {
        super(applicationContext);

        preferences = applicationContext.getSharedPreferences(KAKAO_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fixed answers to the NPAuthPlugin capability queries: memId-to-npsn linking is required and
     * social connect with a guest is not offered.
     */
    @Override
    public boolean needToLinkMemIdToNpsn() {
        return true;
    }

    @Override
    public boolean supportSocialConnectWithGuest() { return false; }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        // The provider code comes from the shared login type enum, not from the SDK.
        return NXToyLoginType.LoginTypeKakao.getValue();
    }

    /**
     * Kakao is offered when the app locale, the device default locale or the configured country is
     * Korean, or when a Kakao login has succeeded here before. Example: app locale EN_US, device
     * default "ko_KR", country US gives true through the device locale. A user who logged in once
     * keeps the option after changing locale.
     */
    public boolean isConnectionSupported() {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXLocale.LOCALE locale = localeManager.getLocale();
        // Locale.toString() yields forms such as "ko_KR", which NXLocale.getLocaleCode maps to its
        // own LOCALE values.
        NXLocale.LOCALE deviceLocale = NXLocale.getLocaleCode(Locale.getDefault().toString());
        NXLocale.COUNTRY country = localeManager.getCountry();
        boolean hasLoggedIn = preferences.getBoolean(PREF_KEY_HAS_LOGGED_IN, false);
        ToyLog.d("NXPKakao.isConnectionSupported", "locale", locale.name(),
                "deviceLocale", deviceLocale.name(), "country", country.name(), "hasLoggedIn", hasLoggedIn + "");

        return locale == NXLocale.LOCALE.KO_KR ||
                deviceLocale == NXLocale.LOCALE.KO_KR ||
                country == NXLocale.COUNTRY.Korea ||
                hasLoggedIn;
    }

    /**
     * Starts the SDK session once per instance; any later call reports SUCCESS at once without
     * calling the SDK.
     */
    public void initialize(Activity activity,
                           final NPAuthListener listener) {
        if (initialized) {
            ToyLog.d("NXPKakao.initialize - Already initialized");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            }
            return;
        }

        // The start result is only logged. The listener gets SUCCESS and initialized becomes true
        // whatever result.getCode() is.
        KGSession.start(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                ToyLog.d("NXPKakao.initialize ",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());

                initialized = true;

                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                }
            }
        });
    }

    /**
     * A session is reused when refreshLocalPlayer succeeds, and its Bundle (player id, member key,
     * token) is passed on without showing UI. Any refresh failure (not connected, rejected
     * session, profile error) falls through to the interactive loginKakao.
     */
    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        refreshLocalPlayer(activity.getApplicationContext(), new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle userData) {
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // Read only for the log line; the same Bundle goes to the caller unchanged.
                    String playerId = userData.getString("KEY_ID");
                    ToyLog.d("NXPKakao.login - Already logged in", "playerId", playerId);

                    if (listener != null) {
                        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", userData);
                    }
                } else {
                    loginKakao(activity, listener);
                }
            }
        });
    }

    /**
     * Runs the SDK login flow with KakaoAllType and converts the outcome into plugin codes and the
     * standard user data Bundle.
     */
    private void loginKakao(Activity activity, final NPAuthListener listener) {
        KGSessionForCustomUI.loginKakao(activity, KGKakaoAuthType.KakaoAllType, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (!result.isSuccess()) {
                    ToyLog.d("NXPKakao.loginKakao - Failed",
                            "resultCode", result.getCode(),
                            "resultDesc", result.getDescription(),
                            "resultMessage", result.getMessage());

                    if (listener == null) {
                        return;
                    }

                    // Only the listed SDK codes get specific plugin codes. Every other failure,
                    // including codes the switch does not know, becomes KAKAO_LOGIN_FAILED, and
                    // the SDK description is kept as the detail in all cases.
                    switch (result.getCode()) {
                        case 1001:
                        case 2001:
                        case 2004:
                            listener.onResult(NXToyErrorCode.KAKAO_NETWORK_ERROR.getCode(), result.getDescription(), null);
                            break;
                        case 403:
                            listener.onResult(NXToyErrorCode.KAKAO_FORBIDDEN.getCode(), result.getDescription(), null);
                            break;
                        case 9001:
                            listener.onResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), result.getDescription(), null);
                            break;
                        default:
                            listener.onResult(NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode(), result.getDescription(), null);
                    }
                } else {
                    KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();

                    // A login the SDK reports as successful but with no current player is still
                    // reported as KAKAO_LOGIN_FAILED, and the logged-in flag is not written.
                    if (player == null) {
                        int errorCode = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
                        String errorDetail = "Player Id is null or empty.";
                        ToyLog.d("NXPKakao.loginKakao - Failed", "errorCode", errorCode, "errorDetail", errorDetail);

                        if (listener != null) {
                            listener.onResult(errorCode, errorDetail, null);
                        }
                        return;
                    }

                    final String playerId = player.getPlayerId();
                    final String memberKey = player.getMemberKey();
                    ToyLog.d("NXPKakao.loginKakao - Success", "playerId", playerId, "memberKey", memberKey);

                    // Written before the listener check, so the flag is stored even when no
                    // listener was given.
                    preferences.edit().putBoolean(PREF_KEY_HAS_LOGGED_IN, true).apply();

                    if (listener != null) {
                        // Uses the same three keys as refreshLocalPlayer's success Bundle, so
                        // login callers get one shape whether the session was reused or newly
                        // created.
                        Bundle userData = new Bundle();
                        userData.putString("KEY_ID", playerId);
                        userData.putString(KEY_MEMBER_KEY, memberKey);
                        userData.putString("KEY_ACCESSTOKEN", KGSession.getAccessToken());
                        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", userData);
                    }
                }
            }
        });
    }

    /**
     * The SDK logout takes an Activity, so this uses the NPAccount singleton's current activity;
     * the applicationContext parameter is not used here.
     */
    @Override
    public void logout(Context applicationContext, final NPAuthListener listener) {
        if (NPAccount.getInstance() == null) {
            int errorCode = NXToyErrorCode.KAKAO_LOGOUT_FAILED.getCode();
            String errorDetail = "NPAccount is null.";
            ToyLog.d("NXPKakao.logout - Failed", "errorCode", errorCode, "errorDetail", errorDetail);

            if (listener != null) {
                listener.onResult(errorCode, errorDetail, null);
            }
            return;
        }

        Activity activity = NPAccount.getInstance().getActivity();

        // Both precondition failures return KAKAO_LOGOUT_FAILED without calling the SDK and
        // without clearing the invitable cache.
        if (NXActivityUtil.isNotRunningActivity(activity)) {
            int errorCode = NXToyErrorCode.KAKAO_LOGOUT_FAILED.getCode();
            String errorDetail = "Activity is not running";
            ToyLog.d("NXPKakao.logout - Failed", "errorCode", errorCode, "errorDetail", errorDetail);

            if (listener != null) {
                listener.onResult(errorCode, errorDetail, null);
            }
            return;
        }

        // Cleared before the SDK call, so the cache is empty afterwards whatever the SDK logout
        // reports.
        clearInvitableFriends();

        // Every SDK result is reported as SUCCESS; the result code only reaches the log.
        KGSessionForCustomUI.logout(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                ToyLog.d("NXPKakao.logout",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());
                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                }
            }
        });
    }

    /**
     * Returns null when the SDK has no current player, otherwise its player id.
     */
    public String getCurrentPlayerId() {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();

        if (player == null) {
            ToyLog.d("NXPKakao.getCurrentPlayerId - currentPlayer is null");
            return null;
        }

        String playerId = player.getPlayerId();
        ToyLog.d("NXPKakao.getCurrentPlayerId", "playerId", playerId);
        return playerId;
    }

    /**
     * Returns null when the SDK has no current player, otherwise its member key.
     */
    public String getCurrentMemberKey() {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();

        if (player == null) {
            ToyLog.d("NXPKakao.getCurrentMemberKey - currentPlayer is null");
            return null;
        }

        String memberKey = player.getMemberKey();
        ToyLog.d("NXPKakao.getCurrentMemberKey", "memberKey", memberKey);
        return memberKey;
    }

    /**
     * Reads the token directly from KGSession and returns it synchronously.
     */
    public String getAccessToken() {
        return KGSession.getAccessToken();
    }

    @Override
    public void getAccessToken(Context applicationContext, NPAuthListener listener) {
    }

    /**
     * Shared gate for login, getUserInfo, getFriends and getInvitableFriends. Without a session it
     * answers KAKAO_NOT_CONNECTED at once. Otherwise it refreshes the IdP profile and, on success,
     * returns KEY_ID, KEY_MEMBER_KEY and KEY_ACCESSTOKEN.
     */
    public void refreshLocalPlayer(final Context applicationContext, final NPAuthListener listener) {
        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
            }
            return;
        }

        KGIdpProfile.refreshLocalIdpProfile(new KGResultCallback<KGIdpProfile>() {
            @Override
            public void onResult(KGResult<KGIdpProfile> result) {
                ToyLog.d("NXPKakao.reloadUserInfo - refreshLocalIdpProfile",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());

                if (!result.isSuccess()) {
                    int code = result.getCode();

                    // The session is treated as lost: log out and report not connected
                    if (code == -401 || code == 4010) {
                        // The logout result is ignored. The caller always gets
                        // KAKAO_NOT_CONNECTED, even when logout itself fails, for example because
                        // NPAccount's activity is not running.
                        logout(applicationContext, new NPAuthListener() {
                            @Override
                            public void onResult(int errorCode, String errorDetail, Bundle userData) {
                                if (listener != null) {
                                    listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
                                }
                            }
                        });
                        return;
                    }

                    // Any other refresh failure keeps the session and reports
                    // KAKAO_GET_USERINFO_FAILED with the SDK description.
                    if (listener != null) {
                        listener.onResult(NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode(), result.getDescription(), null);
                    }
                    return;
                }

                // Without a listener nothing remains to report, so the player lookup is skipped.
                if (listener == null) {
                    return;
                }

                KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();

                // The refresh can succeed while the SDK has no current player; this is reported
                // like a missing session.
                if (player == null) {
                    listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
                    return;
                }

                Bundle userData = new Bundle();
                userData.putString("KEY_ID", player.getPlayerId());
                userData.putString(KEY_MEMBER_KEY, player.getMemberKey());
                userData.putString("KEY_ACCESSTOKEN", KGSession.getAccessToken());
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", userData);
            }
        });
    }

    /**
     * Builds a fuller Bundle than refreshLocalPlayer. It adds nickname, image URLs, the message
     * permission and the remaining invite and group message counts from the player's
     * KGKakaoProfile.
     */
    @Override
    public void getUserInfo(Context applicationContext, final NPAuthListener listener) {
        refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle userData) {
                // Errors from refreshLocalPlayer pass through with their own code, detail and
                // Bundle, so callers see KAKAO_NOT_CONNECTED or KAKAO_GET_USERINFO_FAILED
                // directly.
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(errorCode, errorDetail, userData);
                    }
                    return;
                }

                KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
                String playerId = player.getPlayerId();
                String memberKey = player.getMemberKey();
                ToyLog.d("NXPKakao.getUserInfo - Success", "playerId", playerId, "memberKey", memberKey);

                if (listener != null) {
                    // The cast to KGKakaoProfile gives access to the Kakao-specific profile fields
                    // below.
                    KGKakaoProfile kakaoProfile = (KGKakaoProfile) player.getIdpProfile();

                    Bundle playerInfo = new Bundle();
                    playerInfo.putString("KEY_ID", playerId);
                    playerInfo.putString(KEY_MEMBER_KEY, memberKey);
                    playerInfo.putString("KEY_PERSON_NAME", kakaoProfile.getNickname());
                    playerInfo.putString(KEY_PROFILE_IMAGE_URL, kakaoProfile.getProfileImageUrl());
                    // KEY_PICTURE_URL carries the thumbnail URL, while KEY_PROFILE_IMAGE_URL
                    // carries the full profile image URL.
                    playerInfo.putString("KEY_PICTURE_URL", kakaoProfile.getThumbnailImageUrl());
                    playerInfo.putBoolean(KEY_IS_ALLOWED_MESSAGE, kakaoProfile.isAllowedMessage());
                    playerInfo.putInt(KEY_REMAINING_INVITE_COUNT, kakaoProfile.getRemainingInviteCount());
                    playerInfo.putInt(KEY_REMAINING_GROUP_MESSAGE_COUNT, kakaoProfile.getRemainingGroupMessageCount());
                    playerInfo.putString("KEY_ACCESSTOKEN", KGSession.getAccessToken());
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", playerInfo);
                }
            }
        });
    }

    /**
     * Listener form of isConnected. With a null listener it returns without even checking the
     * session.
     */
    @Override
    public void isConnect(Context applicationContext, NPAuthListener listener) {
        if (listener == null) {
            return;
        }
        if (isConnected()) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        } else {
            listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected.", null);
        }
    }

    @Override
    public boolean isConnected() {
        // Reflects only KGSession's local login state; a session rejected during a profile refresh
        // is logged out in refreshLocalPlayer.
        boolean isLoggedIn = KGSession.isLoggedIn();
        ToyLog.d("NXPKakao.isConnected", "isLoggedIn", isLoggedIn);
        return isLoggedIn;
    }

    @Override
    public void getFriends(Context applicationContext, boolean nextPage, NPAuthFriendsListener listener) {
    }

    /**
     * Refreshes the session before loading friend players. A refresh error is forwarded as is, and
     * no friend request is made then.
     */
    public void getFriends(Context applicationContext, final NPAuthListener listener) {
        refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle userData) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(errorCode, errorDetail, userData);
                    }
                    return;
                }

                loadFriends(listener);
            }
        });
    }

    /**
     * Friends are not cached the way invitable friends are; each call builds a new list of Bundles
     * from the SDK result.
     */
    private void loadFriends(final NPAuthListener listener) {
        KGPlayer.loadFriendPlayers(new KGResultCallback<List<KGPlayer>>() {
            @Override
            public void onResult(KGResult<List<KGPlayer>> result) {
                if (!result.isSuccess()) {
                    ToyLog.d("NXPKakao.getFriends - Failed loadFriendPlayers",
                            "resultCode", result.getCode(),
                            "resultDesc", result.getDescription(),
                            "resultMessage", result.getMessage());

                    if (listener == null) {
                        return;
                    }

                    // SDK code 7202 becomes KAKAO_NOT_KAKAOTALK_USER, as it also does in the
                    // invitable friends, message settings and invite paths. Any other code here
                    // becomes KAKAO_GET_FRIENDS_FAILED.
                    if (result.getCode() == 7202) {
                        listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), result.getDescription(), null);
                    } else {
                        listener.onResult(NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode(), result.getDescription(), null);
                    }
                    return;
                }

                Bundle userData = new Bundle();
                ArrayList<Bundle> friendList = new ArrayList<>();
                ArrayList<String> playerIds = new ArrayList<>();
                userData.putParcelableArrayList(KEY_FRIEND_LIST, friendList);

                List<KGPlayer> list = result.getContent();

                // A null content list gives SUCCESS with an empty friend list, not an error.
                if (list != null) {
                    for (KGPlayer player : list) {
                        // Each entry takes KEY_ID from the player and every other field, including
                        // the member key, from the friend's Kakao profile.
                        KGKakaoProfile kakaoProfile = (KGKakaoProfile) player.getIdpProfile();

                        final String playerId = player.getPlayerId();
                        Bundle playerInfo = new Bundle();
                        playerInfo.putString("KEY_ID", playerId);
                        playerInfo.putString(KEY_MEMBER_KEY, kakaoProfile.getMemberKey());
                        playerInfo.putString("KEY_PERSON_NAME", kakaoProfile.getNickname());
                        playerInfo.putString(KEY_PROFILE_IMAGE_URL, kakaoProfile.getProfileImageUrl());
                        playerInfo.putString("KEY_PICTURE_URL", kakaoProfile.getThumbnailImageUrl());
                        playerInfo.putBoolean(KEY_IS_ALLOWED_MESSAGE, kakaoProfile.isAllowedMessage());
                        playerInfo.putInt(KEY_REMAINING_INVITE_COUNT, kakaoProfile.getRemainingInviteCount());
                        playerInfo.putInt(KEY_REMAINING_GROUP_MESSAGE_COUNT, kakaoProfile.getRemainingGroupMessageCount());
                        friendList.add(playerInfo);

                        playerIds.add(playerId);
                    }
                }

                // The ids are joined for the log as "[a, b]"; an empty result logs "[]".
                ToyLog.d("NXPKakao.getFriends - Success",
                        "count", friendList.size(),
                        "playerIds", "[" + TextUtils.join(", ", playerIds) + "]");

                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", userData);
                }
            }
        });
    }

    /**
     * Paged loading: offset and limit go to the SDK unchanged. Example: offset 0, limit 50 clears
     * the cache and stores up to 50 profiles; offset 50, limit 50 then adds the next page, so
     * members of both pages can receive invites.
     */
    public void getInvitableFriends(Context applicationContext, final int offset, final int limit, final NPAuthListener listener) {
        refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle userData) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(errorCode, errorDetail, userData);
                    }
                    return;
                }

                loadInvitableFriends(offset, limit, listener);
            }
        });
    }

    private void loadInvitableFriends(final int offset, final int limit, final NPAuthListener listener) {
        // Cleared before the request, so a failed first page leaves the cache empty.
        if (offset == 0) {
            clearInvitableFriends();
        }

        KGKakaoInvitation.loadInvitableFriendProfiles(0, offset, limit, new KGResultCallback<KGKakaoProfile.KGKakaoFriendsResponse>() {
            @Override
            public void onResult(KGResult<KGKakaoProfile.KGKakaoFriendsResponse> result) {
                if (!result.isSuccess()) {
                    ToyLog.d("NXPKakao.getInvitableFriends - Failed loadInvitableFriendProfiles",
                            "resultCode", result.getCode(),
                            "resultDesc", result.getDescription(),
                            "resultMessage", result.getMessage());

                    if (listener == null) {
                        return;
                    }

                    if (result.getCode() == 7202) {
                        listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), result.getDescription(), null);
                    } else {
                        listener.onResult(NXToyErrorCode.KAKAO_GET_INVITABLE_FRIENDS_FAILED.getCode(), result.getDescription(), null);
                    }
                    return;
                }

                KGKakaoProfile.KGKakaoFriendsResponse response = result.getContent();

                // A success whose content is null is reported as
                // KAKAO_GET_INVITABLE_FRIENDS_FAILED, unlike loadFriends, where null content gives
                // an empty list.
                if (response == null) {
                    int errorCode = NXToyErrorCode.KAKAO_GET_INVITABLE_FRIENDS_FAILED.getCode();
                    String errorDetail = "KGKakaoFriendsResponse is null";
                    ToyLog.d("NXPKakao.getInvitableFriends - Failed", "errorCode", errorCode, "errorDetail", errorDetail);

                    if (listener != null) {
                        listener.onResult(errorCode, errorDetail, null);
                    }
                    return;
                }

                List<KGKakaoProfile> list = response.getFriendList();
                Bundle userData = new Bundle();
                ArrayList<Bundle> friendList = new ArrayList<>();
                userData.putParcelableArrayList(KEY_FRIEND_LIST, friendList);
                // Comparing this total with offset plus the page size tells a caller whether more
                // pages remain.
                userData.putInt(KEY_INVITABLE_FRIENDS_COUNT, response.getTotalCount());

                if (list != null) {
                    for (KGKakaoProfile kakaoProfile : list) {
                        // Invitable entries carry no KEY_ID and no remaining counts; the member
                        // key is what sendInviteMessage takes to find the friend.
                        Bundle playerInfo = new Bundle();
                        playerInfo.putString(KEY_MEMBER_KEY, kakaoProfile.getMemberKey());
                        playerInfo.putString("KEY_PERSON_NAME", kakaoProfile.getNickname());
                        playerInfo.putString(KEY_PROFILE_IMAGE_URL, kakaoProfile.getProfileImageUrl());
                        playerInfo.putString("KEY_PICTURE_URL", kakaoProfile.getThumbnailImageUrl());
                        playerInfo.putBoolean(KEY_IS_ALLOWED_MESSAGE, kakaoProfile.isAllowedMessage());
                        friendList.add(playerInfo);

                        // A profile without a member key is still returned to the caller but not
                        // cached, so sendInviteMessage cannot reach it.
                        saveInvitableFriend(kakaoProfile);
                    }
                }

                ToyLog.d("NXPKakao.getInvitableFriends - Success",
                        "count", friendList.size());

                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", userData);
                }
            }
        });
    }

    /**
     * Opens the SDK view for the message permission. On success the view's Boolean result is
     * returned as KEY_IS_ALLOWED_MESSAGE.
     */
    public void showKakaoMessageSettings(Activity activity, final NPAuthListener listener) {
        KGKakaoTalkMessage.showAllowMessageSettingView(activity, new KGResultCallback<Boolean>() {
            @Override
            public void onResult(KGResult<Boolean> result) {
                ToyLog.d("NXPKakao.showKakaoMessageSettings",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());

                if (listener == null) {
                    return;
                }

                if (!result.isSuccess()) {
                    if (result.getCode() == 7202) {
                        listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), result.getDescription(), null);
                    } else {
                        listener.onResult(NXToyErrorCode.KAKAO_MESSAGE_SETTINGS_FAILED.getCode(), result.getDescription(), null);
                    }
                    return;
                }

                Bundle userData = new Bundle();
                userData.putBoolean(KEY_IS_ALLOWED_MESSAGE, result.getContent());
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", userData);
            }
        });
    }

    /**
     * Works only for member keys cached by a getInvitableFriends page since the last offset-0 load
     * or logout. An unknown, null or empty key fails with KAKAO_NOT_FOUND_INVITABLE_FRIEND before
     * any SDK call.
     */
    public void sendInviteMessage(String memberKey, String templateId, Map<String, String> templateArgs, final NPAuthListener listener) {
        final KGKakaoProfile kakaoProfile = getInvitableFriend(memberKey);

        if (kakaoProfile == null) {
            int errorCode = NXToyErrorCode.KAKAO_NOT_FOUND_INVITABLE_FRIEND.getCode();
            String errorDetail = "Failed getInvitableFriend with memberKey.";
            ToyLog.d("NXPKakao.sendInviteMessage - Failed", "errorCode", errorCode, "errorDetail", errorDetail);

            if (listener != null) {
                listener.onResult(errorCode, errorDetail, null);
            }
            return;
        }

        KGKakaoInvitation.sendInviteMessage(0, kakaoProfile, templateId, templateArgs, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                int errorCode;

                if (result.isSuccess()) {
                    ToyLog.d("NXPKakao.sendInviteMessage - Success");
                    errorCode = NXToyErrorCode.SUCCESS.getCode();
                } else {
                    ToyLog.d("NXPKakao.sendInviteMessage - Failed",
                            "resultCode", result.getCode(),
                            "resultDesc", result.getDescription(),
                            "resultMessage", result.getMessage());

                    // The listed usage-limit, message-setting and non-KakaoTalk codes get their
                    // own plugin codes; every other failure becomes
                    // KAKAO_SEND_INVITE_MESSAGE_FAILED.
                    switch (result.getCode()) {
                        case 7002:
                            errorCode = NXToyErrorCode.KAKAO_EXCEED_DAILY_USAGE.getCode();
                            break;
                        case 7001:
                            errorCode = NXToyErrorCode.KAKAO_EXCEED_MONTHLY_USAGE.getCode();
                            break;
                        case 7101:
                            errorCode = NXToyErrorCode.KAKAO_MESSAGE_SETTING_DISABLE.getCode();
                            break;
                        case 7202:
                            errorCode = NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode();
                            break;
                        default:
                            errorCode = NXToyErrorCode.KAKAO_SEND_INVITE_MESSAGE_FAILED.getCode();
                            break;
                    }
                }

                // Success and failure both carry the friend's nickname as KEY_PERSON_NAME, and the
                // detail is always empty, so callers must branch on the code alone.
                if (listener != null) {
                    Bundle userData = new Bundle();
                    userData.putString("KEY_PERSON_NAME", kakaoProfile.getNickname());
                    listener.onResult(errorCode, "", userData);
                }
            }
        });
    }

    // Agreements are stored as "npsn-playerId" entries
    public boolean isNicknameUsageAgreed(long npsn, String playerId) {
        // A missing preference means no agreement is stored yet. Example: npsn 12 with playerId
        // "p1" is looked up as "12-p1".
        Set<String> set = preferences.getStringSet(PREF_KEY_NICKNAME_AGREEMENTS, null);
        return set != null && set.contains(npsn + "-" + playerId);
    }

    public void setNicknameUsageAgreed(long npsn, String playerId) {
        // The stored set is copied before adding, because a set returned by getStringSet must not
        // be modified in place. Writing a new instance also makes the change persist. Adding a
        // pair that is already stored leaves the set unchanged.
        Set<String> set = new HashSet<String>(preferences.getStringSet(PREF_KEY_NICKNAME_AGREEMENTS, new HashSet<String>()));
        set.add(npsn + "-" + playerId);
        preferences.edit().putStringSet(PREF_KEY_NICKNAME_AGREEMENTS, set).apply();
    }

    /**
     * An SDK failure and an explicit false answer are both reported as
     * KAKAO_GUILD_CHAT_AGREEMENT_CANCELED and differ only in the detail text.
     */
    public void showGuildChatAgreement(Activity activity, final NPAuthListener listener) {
        KGKakaoGuildChat.showGuildChatAgreementView(activity, new KGResultCallback<Boolean>() {
            @Override
            public void onResult(KGResult<Boolean> result) {
                ToyLog.d("NXPKakao.showGuildChatAgreement ",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());

                if (listener == null) {
                    return;
                }

                if (!result.isSuccess()) {
                    listener.onResult(NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode(), result.getDescription(), null);
                    return;
                }

                if (result.getContent()) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                } else {
                    listener.onResult(NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode(), "User disagrees with the agreement", null);
                }
            }
        });
    }

    /**
     * Reports SUCCESS or KAKAO_OPEN_CHATTING_TAB_FAILED; unlike the friends and message paths,
     * code 7202 gets no separate mapping here.
     */
    public void openKakaoTalkChattingTab(Activity activity, final NPAuthListener listener) {
        KGKakaoGuildChat.openKakaoTalkChattingTab(activity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                ToyLog.d("NXPKakao.openKakaoTalkChattingTab ",
                        "resultCode", result.getCode(),
                        "resultDesc", result.getDescription(),
                        "resultMessage", result.getMessage());

                if (listener == null) {
                    return;
                }

                if (result.isSuccess()) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                } else {
                    listener.onResult(NXToyErrorCode.KAKAO_OPEN_CHATTING_TAB_FAILED.getCode(), result.getDescription(), null);
                }
            }
        });
    }

    private void clearInvitableFriends() {
        invitableFriends.clear();
    }

    /**
     * A later page that holds the same member key replaces the earlier profile, so the newest copy
     * is the one used for invites.
     */
    private void saveInvitableFriend(KGKakaoProfile friendProfile) {
        String memberKey = friendProfile.getMemberKey();

        if (NXStringUtil.isNullOrEmpty(memberKey)) {
            return;
        }

        invitableFriends.put(memberKey, friendProfile);
    }

    private KGKakaoProfile getInvitableFriend(String memberKey) {
        // Null or empty keys return null without a map lookup; saveInvitableFriend never stores
        // such keys.
        if (NXStringUtil.isNullOrEmpty(memberKey)) {
            return null;
        }
        return invitableFriends.get(memberKey);
    }
}
