/*
 * Links a Google Play Games player to the signed-in account for a reward event, and gives the
 * store billing layer the product ids of the active reward events. One shared instance caches the
 * event ids with the time they were fetched, plus a server client id and secret read lazily from
 * app config. The config check gates the id query, the sign-in flow and the token exchange. The
 * dialog flow runs in this order: count check, server lookup of an existing link, prompt, optional
 * disconnect, Play Games connect, OAuth token exchange, link request, then a result dialog before
 * the caller's listener. Every step is chained through callbacks and none of them blocks.
 */
package kr.co.callalin.npaccount.youtubereward;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXPackageUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.store.billing.vendor.interfaces.SkipProductInterface;
import com.callalin.platform.store.internal.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyGpgLoginResult;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.npaccount.listener.AsyncEmptyCallback;
import kr.co.callalin.npaccount.listener.NXPExchangeOAuthAccessTokenListener;
import kr.co.callalin.npaccount.listener.NXPGetGooglePlayerInfoListener;
import kr.co.callalin.npaccount.listener.NXPGooglePlayGameConnectListener;
import kr.co.callalin.npaccount.listener.NXPGooglePlayGameProfileInfoListener;
import kr.co.callalin.npaccount.listener.NXPYoutubeRewardEventListener;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.youtubereward.request.NXPGetGooglePlayerInfoRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPGetYoutubeRewardEventInfosRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPLinkGooglePlayerInfoRequest;
import kr.co.callalin.npaccount.youtubereward.request.NXPUnlinkGooglePlayerInfoRequest;
import kr.co.callalin.npaccount.youtubereward.result.NXPGetGooglePlayerInfoResult;
import kr.co.callalin.npaccount.youtubereward.result.NXPGetYoutubeRewardEventInfosResult;
import kr.co.callalin.npaccount.youtubereward.result.NXPLinkGooglePlayerInfoResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.common.NXPYoutubeRewardAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPYoutubeRewardManager implements SkipProductInterface.Get {

    /**
     * Holder idiom: the JVM builds the instance once, when getInstance first touches this class,
     * so no explicit locking is needed for the singleton itself.
     */
    private static class Singleton {
        private static final NXPYoutubeRewardManager instance = new NXPYoutubeRewardManager();
    }
    public static NXPYoutubeRewardManager getInstance() {
        return Singleton.instance;
    }

    private static final String GOOGLE_PLAY_GAME_PACKAGE_NAME = "com.google.android.play.games";

    /**
     * Zero means the events were never queried or the last query failed; isElapsedAnHour treats
     * zero as stale, which forces a fresh query.
     */
    private long lastQueriedTimeStamp = 0L;
    /**
     * Stays null until a query succeeds, then holds the product ids without duplicates; a failed
     * query sets it back to null.
     */
    private Set<String> eventPidSet = null;

    /**
     * Filled from app config by useYoutubeRewardEventWithMeta; the secret below is filled at the
     * same time, and both are sent to the OAuth token exchange.
     */
    private String serverClientId = null;

    private String serverClientSecret = null;


    /**
     * SkipProductInterface.Get's method override.
     * Returns the product ids of the current YouTube reward events, re-queried at most once an hour.
     */
    @Override
    public void getProductIds(final Context context, final SkipProductInterface.ResultListener resultListener) {

        // Without client id and secret, the filter is empty and no network request is made.
        if(!useYoutubeRewardEventWithMeta()){
            resultListener.onResult(Collections.<String>emptySet());
            return;
        }

        // A cache hit needs a non-zero timestamp, which is set only together with a non-null set,
        // so the cached set passed here is not null.
        if (isElapsedAnHour() == false) {
            ToyLog.d("getFilterProductIds isElapsedAnHour false, eventPidSet :" + eventPidSet);
            resultListener.onResult(eventPidSet);
        }
        else {
            final String packageName = context.getPackageName();
            getYoutubeRewardsEvent(packageName, new NXPYoutubeRewardEventListener() {
                        @Override
                        public void onResult(List<String> resultList) {
                            ToyLog.d("requestGetYoutubeRewardsEvent resultList :" + resultList);

                            // On failure the timestamp goes back to zero, so the next call queries
                            // again instead of waiting out the hour, and the billing layer gets an
                            // empty set in the meantime.
                            if (resultList == null) {
                                // event 조회 에러
                                eventPidSet = null;
                                lastQueriedTimeStamp = 0L;
                                resultListener.onResult(Collections.<String>emptySet());
                            } else {
                                // event 조회 성공
                                lastQueriedTimeStamp = System.currentTimeMillis();
                                // The HashSet merges ids that several events share: if two events
                                // both list the same id, the set holds it once.
                                eventPidSet = new HashSet<>(resultList);
                                resultListener.onResult(eventPidSet);
                            }
                        }
                    });
        }
    }

    /**
     * Signs in to Google Play Games and links the player to the account.
     * @param activity
     * @param linkType
     * @param shouldDisconnectGooglePlayGame
     * @param listener
     */
    public void signInGooglePlayGameAndLink(final Activity activity, final NXPYoutubeRewardLinkType linkType, final boolean shouldDisconnectGooglePlayGame, final NXPGooglePlayGameProfileInfoListener listener) {

        // Captured before any disconnect below, so the final cleanup decision reflects the
        // connection state at call time.
        final boolean isConnected = NXPGameCenterManager.getInstance().isConnected();

        // Every outcome passes through this wrapper: the result dialog appears first, and the
        // caller's listener runs only after the user presses its button. After that, Play Games is
        // disconnected only if it was not connected when the call started and the caller asked for
        // a disconnect.
        final NXPGooglePlayGameProfileInfoListener interceptListener = new NXPGooglePlayGameProfileInfoListener() {
            @Override
            public void onResult(final NXPGetGooglePlayerInfoResult result) {
                showRegistrationResultAlertDialog(activity, result.errorCode, new AsyncEmptyCallback() {
                    @Override
                    public void onComplete() {
                        // SDK 내부에서 처리할 거 처리하고
                        listener.onResult(result);

                        // 연결이 되어 있었던 게 아니고 연결 끊기가 요청된 경우 연결을 끊는다.
                        if (isConnected == false && shouldDisconnectGooglePlayGame) {
                            NXPGameCenterManager.getInstance().disconnect(null);
                        }
                    }
                });
            }
        };


        // Missing config is reported through the wrapper, so the user still sees the matching
        // no-meta-data failure dialog before the caller hears about it.
        if (useYoutubeRewardEventWithMeta() == false) {
            interceptListener.onResult(
                    new NXPGetGooglePlayerInfoResult(
                            NXToyErrorCode.GOOGLE_GAME_SERVER_CLIENT_ID_MISSING_ERROR.getCode(),
                            "Please set com.google.oauth.server_web_client_id or GOOGLE_OAUTH_CLIENT_SECRET"
                    )
            );

            return ;
        }

        // The install state is sampled here, before connecting, so deepLinkGooglePlayGame can tell
        // whether Play Games got installed during the connect attempt.
        Runnable signInAndLinkRunnable = new Runnable() {
            @Override
            public void run() {
                final boolean isGpgAppInstalled = NXPackageUtil.isAppInstalled(activity.getApplicationContext().getPackageManager(), GOOGLE_PLAY_GAME_PACKAGE_NAME);
                deepLinkGooglePlayGame(activity, isGpgAppInstalled, new NPListener() {
                    @Override
                    public void onResult(final NXToyResult result) {
                        // Any failed connect, whatever its code, is reported as a user cancel, so
                        // the cancel dialog text is shown.
                        if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXPGetGooglePlayerInfoResult cancelResult = new NXPGetGooglePlayerInfoResult(NXToyErrorCode.YOUTUBE_REWARD_USER_CANCEL.getCode(), "user cancel");

                            interceptListener.onResult(cancelResult);
                        } else {
                            // On success the connect result is cast to the Play Games login
                            // result, which carries the player id, auth code and id token used
                            // below.
                            final NXToyGpgLoginResult gpgLoginResult = (NXToyGpgLoginResult) result;

                            exchangeToGoogleOAuthAccessToken(gpgLoginResult, new NXPExchangeOAuthAccessTokenListener() {
                                @Override
                                public void onResult(String accessToken) {
                                    if (accessToken == null) {
                                        NXPGetGooglePlayerInfoResult tokenFailedResult = new NXPGetGooglePlayerInfoResult(NXToyErrorCode.GOOGLE_GET_OAUTH_ACCESS_TOKEN_FAILED.getCode(), "get oauth access token failed");
                                        interceptListener.onResult(tokenFailedResult);
                                    } else {
                                        // The link uses the player id from the login result, this
                                        // app's package name and the freshly exchanged token.
                                        linkGooglePlayGame(gpgLoginResult.result.playerId, activity.getPackageName(), accessToken, linkType, interceptListener);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };

        // When asked, the old Play Games session is dropped first; sign-in then runs whatever the
        // disconnect result was.
        if (shouldDisconnectGooglePlayGame) {
            NXPGameCenterManager.getInstance().disconnect(new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    signInAndLinkRunnable.run();
                }
            });
        } else {
            signInAndLinkRunnable.run();
        }

    }

    /**
     * Connects to Play Games and retries at most once: the retry passes true for the before-flag,
     * so the retry condition cannot hold again. Example: not installed at start, connect fails,
     * app now installed, so one more connect runs and its result goes straight to the listener.
     */
    public void deepLinkGooglePlayGame(final Activity activity, final boolean isGpgAppInstalledBefore, final NPListener listener) {
        NXPGameCenterManager.getInstance().connect(activity, new NXPGooglePlayGameConnectListener() {
                @Override
                public void onResult(NXToyResult result) {

                    // 다시 게임 계정설치 여부를 확인한다.
                    boolean isGpgAppInstalled = NXPackageUtil.isAppInstalled(activity.getApplicationContext().getPackageManager(), GOOGLE_PLAY_GAME_PACKAGE_NAME);

                    if(result.errorCode != NXToyErrorCode.SUCCESS.getCode() && isGpgAppInstalledBefore == false && isGpgAppInstalled) {
                        // deeplink 를 타고 이동한 상태로 다시 로그인을 시도한다.
                        deepLinkGooglePlayGame(activity, true, listener);
                    } else {
                        listener.onResult(result);
                    }

                }
            }
        );
    }



    public void linkGooglePlayGame(final String playerId, String pkgName, String accessToken, NXPYoutubeRewardLinkType linkType, final NXPGooglePlayGameProfileInfoListener listener){

        // The link type enum is sent as its raw value.
        NXPLinkGooglePlayerInfoRequest request = new NXPLinkGooglePlayerInfoRequest(playerId, pkgName, accessToken, linkType.rawValue);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                // Reshapes the link response into the player-info result the listener expects. The
                // error code and text come from the server, the display name from the link result,
                // and the player id from this method's argument.
                NXPGetGooglePlayerInfoResult playerInfoResult = new NXPGetGooglePlayerInfoResult(result.errorCode, result.errorText);

                NXPLinkGooglePlayerInfoResult linkResult = (NXPLinkGooglePlayerInfoResult) result;
                playerInfoResult.result.displayName = linkResult.result.displayName;
                playerInfoResult.result.playerId = playerId;

                listener.onResult(playerInfoResult);
            }
        });
    }

    /**
     * Sends an unlink request and hands the postman result to the listener unchanged.
     */
    public void unlinkGooglePlayGame(String playerId, String pkgName, final NPListener listener) {
        NXPUnlinkGooglePlayerInfoRequest request = new NXPUnlinkGooglePlayerInfoRequest(playerId, pkgName);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Asks the server for the Play Games player linked to the current account; the dialog flow
     * uses the NOT_LINKED_PLAYERID_TO_NPSN code it returns to decide whether to prompt.
     */
    public void getGooglePlayerInfo(final NXPGetGooglePlayerInfoListener listener) {
        NXPGetGooglePlayerInfoRequest getGooglePlayerInfoRequest = new NXPGetGooglePlayerInfoRequest();

        NXToyRequestPostman.getInstance().postRequest(getGooglePlayerInfoRequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The postman result is cast to the player-info result type before it reaches the
                // listener.
                listener.onResult((NXPGetGooglePlayerInfoResult)result);
            }
        });
    }

    private void getYoutubeRewardsEvent(String pkgName, final NXPYoutubeRewardEventListener listener) {
        NXPGetYoutubeRewardEventInfosRequest request = new NXPGetYoutubeRewardEventInfosRequest(pkgName);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Any non-success code becomes a null list, which getProductIds treats as a failed
                // query.
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                {
                    listener.onResult(null);
                } else {
                    NXPGetYoutubeRewardEventInfosResult response = (NXPGetYoutubeRewardEventInfosResult) result;
                    NXPGetYoutubeRewardEventInfosResult.ResultSet resultSet = response.result;
                    List<String> list = new ArrayList<>();

                    // Flattens the product ids of all events in order. Duplicates are kept here
                    // and removed by the caller's HashSet.
                    for (NXPGetYoutubeRewardEventInfosResult.NXYoutubeEvent event : resultSet.event)
                    {
                        list.addAll(event.pdIds);
                    }

                    listener.onResult(list);
                }
            }
        });
    }


    /**
     * Builds the invitation dialog from localized strings. Back or outside-tap cancellation is
     * routed to the negative callback, so a dismissal counts as a decline.
     */
    private void showYoutubeRewardAlert(final Activity activity, final AlertDialogCallback callback) {

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        NXPYoutubeRewardAlertDialog.Builder builder = new NXPYoutubeRewardAlertDialog.Builder(activity)
                .setTitle(localeManager.getString(R.string.npres_youtube_reward_take_part_in_event))
                .setMessage(localeManager.getString(R.string.npres_youtube_reward_register_gpg_info_immediately))
                .setDescription(localeManager.getString(R.string.npres_youtube_reward_register_gpg_info_description))
                .setImageResource(R.drawable.popup_youtube_reward)
                .setPositiveButton(localeManager.getString(R.string.npres_youtube_confirm), new NXClickListener() {
                    // NXClickListener's onSwallowClick is the override point used for both
                    // buttons.
                    @Override
                    protected void onSwallowClick(View v) {
                        callback.onClickPositiveButton();
                    }
                })
                .setNegativeButton(localeManager.getString(R.string.npres_youtube_cancel), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        callback.onClickNegativeButton();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onClickNegativeButton();
                    }
                });

        builder.create().show();
    }

    /**
     * Maps an error code to a title and one or two body strings; any code not listed falls through
     * to the generic login-failed text. Example: ALREADY_REGISTERED_GPGID shows the failed title
     * with the already-registered body.
     */
    private void showRegistrationResultAlertDialog(final Activity activity, final int errorCode, final AsyncEmptyCallback asyncEmptyCallback) {

        int titleResId;
        List<Integer> bodyResIdlist;

        if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
            titleResId = R.string.npres_registration_complete;
            bodyResIdlist = Arrays.asList(R.string.npres_youtube_reward_gpg_registration_complete, R.string.npres_youtube_reward_registered_info_change_guide);
        } else if (errorCode == NXToyErrorCode.GOOGLE_GAME_SERVER_CLIENT_ID_MISSING_ERROR.getCode()) {
            titleResId = R.string.npres_registration_failed;
            bodyResIdlist = Collections.singletonList(R.string.npres_youtube_reward_no_meta_data);
        } else if (errorCode == NXToyErrorCode.ALREADY_REGISTERED_GPGID.getCode()) {
            titleResId = R.string.npres_registration_failed;
            bodyResIdlist = Collections.singletonList(R.string.npres_youtube_reward_already_registered_gpg_to_npsn);
        }
        else if (errorCode == NXToyErrorCode.YOUTUBE_REWARD_USER_CANCEL.getCode()) {
            titleResId = R.string.npres_registration_cancel;
            bodyResIdlist = Arrays.asList(R.string.npres_youtube_reward_gpg_registration_canceled, R.string.npres_youtube_reward_reregister_guide);
        } else {
            titleResId = R.string.npres_registration_failed;
            bodyResIdlist = Collections.singletonList(R.string.npres_youtube_reward_gpg_login_failed);
        }

        // The callback fires only from the button click and may be null.
        NXPAlertDialog.show(activity, titleResId, bodyResIdlist, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (asyncEmptyCallback != null) {
                    asyncEmptyCallback.onComplete();
                }
            }
        });
    }

    public void showYoutubeRewardEventDialog(final Activity activity, final boolean shouldDisconnectGooglePlayGame, final NPListener listener) {

        // A server-supplied limit on how many times the prompt may appear; zero means no limit.
        final int youtubeRewardShowDialogCount = NXPService.getInstance().getYoutubeRewardDialogResponseCount();
        final NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        final int youtubeRewardEventCount = commonPreferenceController.getYoutubeRewardEventCount();

        // Past the limit check, the stored count is reset to zero when unlimited, or incremented
        // otherwise. The increment happens before the server lookup, so a call where the player
        // turns out to be already linked still uses up one showing. Math.max clamps a negative
        // stored count, e.g. -5 becomes 0.
        boolean isAlwaysActive = youtubeRewardShowDialogCount == 0;

        // Example: a limit of 3 and a stored count of 3 returns null with no dialog; stored counts
        // 0, 1 and 2 continue.
        if (isAlwaysActive == false){
            // 서버에서 팝업 횟수가 주어졌지만, 로컬의 카운트가 크면 더 이상 팝업을 띄우지 않는다.
            if (youtubeRewardEventCount >= youtubeRewardShowDialogCount) {
                listener.onResult(null);
                return;
            }
        }

        // update or reset
        commonPreferenceController.setYoutubeRewardEventCount(isAlwaysActive ? 0 :  Math.max(0, youtubeRewardEventCount + 1));

        // 플레이어 정보 체크
        getGooglePlayerInfo(new NXPGetGooglePlayerInfoListener() {
            @Override
            public void onResult(NXPGetGooglePlayerInfoResult result) {

                // Only the not-linked code leads to the prompt; success and every other error go
                // straight to the caller as the raw player-info result.
                if (result.errorCode != NXToyErrorCode.NOT_LINKED_PLAYERID_TO_NPSN.getCode()) {
                    listener.onResult(result);
                    return;
                }

                showYoutubeRewardAlert(activity, new AlertDialogCallback() {
                    @Override
                    public void onClickPositiveButton() {
                        // A link started from this prompt is always sent with the Auto link type.
                        signInGooglePlayGameAndLink(activity, NXPYoutubeRewardLinkType.Auto, shouldDisconnectGooglePlayGame, new NXPGooglePlayGameProfileInfoListener() {

                            @Override
                            public void onResult(final NXPGetGooglePlayerInfoResult result) {
                                // Reduces the player-info result to a plain result, so the caller
                                // gets only the code, text and detail.
                                NXToyResult nxResult = new NXToyResult(result.errorCode, result.errorText, result.errorDetail);
                                listener.onResult(nxResult);
                            }
                        });
                    }

                    @Override
                    public void onClickNegativeButton() {
                        // Declining shows the same cancel title and body that the result dialog
                        // uses for a user cancel, then reports the cancel code after the button
                        // click.
                        int titleResId = R.string.npres_registration_cancel;
                        List<Integer> titleBodyIdList = Arrays.asList(R.string.npres_youtube_reward_gpg_registration_canceled, R.string.npres_youtube_reward_reregister_guide);
                        NXPAlertDialog.show(activity, titleResId, titleBodyIdList, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NXToyResult userCancelResult = new NXToyResult(NXToyErrorCode.YOUTUBE_REWARD_USER_CANCEL.getCode(), "user cancel");

                                listener.onResult(userCancelResult);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Takes the auth code and id token from the Play Games login and exchanges them for an OAuth
     * access token. The config check runs again here, which also loads the client id and secret if
     * they are still unset.
     */
    public void exchangeToGoogleOAuthAccessToken(final NXToyGpgLoginResult gpgLoginResult, final NXPExchangeOAuthAccessTokenListener listener) {
        final String authCode = gpgLoginResult.result.authCode;
        String idToken = gpgLoginResult.result.idToken;

        if (useYoutubeRewardEventWithMeta() == false) {
            ToyLog.e("[YoutubeReward] meta(clientId, serverClientId, clientSecret) data missing error");
            listener.onResult(null);
            return;
        }

        requestOAuthAccessToken(serverClientId, serverClientSecret, authCode, idToken, listener);
    }


    private void requestOAuthAccessToken(String clientId, String clientSecret, String authCode, final String idToken, final NXPExchangeOAuthAccessTokenListener listener) {
        NXPExchangeToOAuthAccessTokenRequest exchangeToOAuthAccessTokenRequest = new NXPExchangeToOAuthAccessTokenRequest(clientId, clientSecret, authCode, idToken);

        // A missing access_token key throws JSONException, which is caught and leaves the token
        // null. An empty token is only logged and then passed on as-is, so the caller gets an
        // empty string rather than null.
        NXPToyJsonObjectRequest getExchangeOAuthAccessTokenRequest = new NXPToyJsonObjectRequest(exchangeToOAuthAccessTokenRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ToyLog.i("NXPExchangeToOAuthAccessTokenRequest NXPToyJsonObjectRequest onResponse");
                String accessToken = null;
                try {
                    accessToken = response.getString("access_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(Utility.isNullOrEmpty(accessToken)){
                    ToyLog.i("[YoutubeReward] NXPExchangeOAuthAccessTokenRequest accessToken is empty");
                }
                listener.onResult(accessToken);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors are reported as a null token, which
                // signInGooglePlayGameAndLink turns into the access-token-failed result.
                ToyLog.e("[YoutubeReward] NXPExchangeOAuthAccessTokenRequest getting accessToken is failed", "error", error);
                listener.onResult(null);
            }
        });

        NXToyRequestPostman.getInstance().postRequest(getExchangeOAuthAccessTokenRequest);
    }

    /**
     * Whole hours elapsed, by integer division of milliseconds by 3,600,000: 59 minutes (3,540,000
     * ms) gives 0, so false; 60 minutes gives 1, so true. If the clock moves backwards the elapsed
     * time is negative, so this returns false.
     */
    private boolean isElapsedAnHour() {

        if (lastQueriedTimeStamp == 0L) {
            return true;
        } else {
            return ((System.currentTimeMillis()-lastQueriedTimeStamp)/(1000*60*60)) >= 1;
        }
    }

    /**
     * 사용할 수 있는 메타 데이터가 있는지 확인한다.
     */
    public boolean useYoutubeRewardEventWithMeta(){

        // Config is re-read only while either value is null; once both are non-null, even if
        // empty, they stay cached and are not re-read.
        if(serverClientId == null || serverClientSecret == null) {
            serverClientId = NXPApplicationConfigManager.getInstance().getGoogleWebClientId();
            serverClientSecret = NXPApplicationConfigManager.getInstance().getGoogleServerClientSecret();
        }

        // Both values must be non-empty: a client id with an empty secret returns false, and every
        // gated feature then stays off.
        return Utility.isNotEmpty(serverClientId) && Utility.isNotEmpty(serverClientSecret);
    }

}
