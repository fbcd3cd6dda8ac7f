/*
 * Connects the current game session to a Kakao account and runs Kakao social features for it:
 * connection status, user info, friend lists, message settings, invites and guild chats. Each
 * public method first rejects the call when no Kakao provider exists, when the device is below
 * Lollipop, or when the provider lacks connection support. It then chains asynchronous callbacks
 * from the provider, the request postman and confirmation dialogs. Connect, status, user info,
 * friend, message-setting and invite calls go through validateKakaoConnection, which asks the
 * server whether the Kakao player id is linked to the session's NPSN. Guild chat calls first
 * refresh the local player to get its id. The only mutable field is the options object on a
 * process-wide singleton; it is loaded from common preferences, saved back by setOptions, and
 * decides whether the connect and disconnect popups appear and what they say.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.store.billing.vendor.VendorHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkKakaoIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateNPSNtoLinkMemIDRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;
import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.sns.request.NXPCreateKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPDeleteKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPJoinKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPKickFromKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPLeaveKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendFeedMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendTemplateMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPUpdateKakaoGuildChatProfileRequest;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;
import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoFriendInfo;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Holds no per-call state: each public method looks up the Kakao provider again from
 * NXPProviderManager, so a provider registered after construction is still picked up, and all
 * results reach the caller only through the listener passed in.
 */
public class NXPKakaoSocialManager {

	/**
	 * Read by showConnectPopup and showDisconnectPopup on the UI thread when a popup is about to
	 * show, so a setOptions call made before that moment changes the popup that appears.
	 */
	private NXPKakaoOptions options;

	/**
	 * Event key and field names for the invite log entry that sendInviteLog builds as a JSON map.
	 */
	private final String NXLOG_KEY_KAKAO_INVITE = "TOY_KakaoInvite";
	private final String NXLOG_SENDER_MEMBER_KEY = "senderkakaomemberkey";
	private final String NXLOG_SENDER_PLAYER_ID = "senderkakaoplayerid";
	private final String NXLOG_RECEIVER_MEMBER_KEY = "receiverkakaomemberkey";
	private final String NXLOG_MARKET_ID = "marketid";
	/**
	 * Store codes returned by getMarketId and written under NXLOG_MARKET_ID; a store type with no
	 * code here leaves the market field out of the log.
	 */
	private final String NXLOG_STORE_TYPE_GOOGLE = "gps";
	private final String NXLOG_STORE_TYPE_SAMSUNG = "sgs";
	private final String NXLOG_STORE_TYPE_ONE = "one";

	/**
	 * Starts from default options, then replaces them with the JSON saved by setOptions when
	 * preferences hold a non-empty string. If parsing throws, the exception is printed and the
	 * defaults stay, so a bad stored value does not stop the singleton from being built.
	 */
	private NXPKakaoSocialManager() {

		this.options = new NXPKakaoOptions();

		final String jsonKakaoOption = NXToyCommonPreferenceController.getInstance()
			.getKakaoOptions();

		if (NXStringUtil.isNotEmpty(jsonKakaoOption)) {

			try {

				this.options = NXJsonUtil.fromObject(jsonKakaoOption, NXPKakaoOptions.class);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class, and JVM
	 * class initialization guarantees a single instance without explicit locking.
	 */
	private static class Singleton {

		private static final NXPKakaoSocialManager instance = new NXPKakaoSocialManager();
	}

	public static NXPKakaoSocialManager getInstance() {

		return Singleton.instance;
	}

	/**
	 * Initializes the provider with the activity, then checks any cached Kakao player against the
	 * server with no listener. No result is reported, but a server INVALID_NPSN answer makes
	 * validateKakaoConnection log Kakao out, so a stale link is cleared at startup.
	 */
	public void startKakao(final Activity activity) {

		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");
			return;
		}

		kakaoProvider.initialize(activity, new NPAuthListener() {

			@Override
			public void onResult(int code, String message, Bundle bundle) {

				// refreshLocalPlayer is false, so no network refresh of the Kakao player happens
				// here; the check uses the player id the provider already holds and sends nothing
				// to the server when that id is empty.
				validateKakaoConnection(activity.getApplicationContext(), kakaoProvider, false, null);
			}
		});
	}

	/**
	 * Returns the live object, not a copy; changing it affects the next popup but is not persisted
	 * until setOptions is called.
	 */
	public NXPKakaoOptions getOptions() {

		return this.options;
	}

	/**
	 * Replaces the in-memory options and persists them as JSON so the constructor can restore them
	 * on the next start.
	 */
	public void setOptions(NXPKakaoOptions options) {

		this.options = options;

		String jsonKakaoOptions = "";

		try {

			// On a serialization failure the exception is printed and the empty initial string is
			// what gets stored.
			jsonKakaoOptions = NXJsonUtil.toJsonString(options);
		} catch (Exception e) {

			e.printStackTrace();
		}

		ToyLog.d("setKakaoOptions", "options", jsonKakaoOptions);

		NXToyCommonPreferenceController.getInstance()
			.setKakaoOptions(jsonKakaoOptions);
	}

	/**
	 * Unlike the other entry points this does not check the Android version, so it can report true
	 * on a device where every other method returns UNSUPPORTED.
	 */
	public boolean isConnectionSupported() {

		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		return kakaoProvider != null && kakaoProvider.isConnectionSupported();
	}

	/**
	 * Plain connect with no game meta info, so the decorated listener skips the setMetaInfo step.
	 */
	public void connect(final Activity activity, final NXPKakaoConnectionListener listener) {

		this.connect(activity, null, null, null, null, listener);
	}

	/**
	 * Links a Kakao account to the logged-in session. Order: reject unsupported provider, reject
	 * invalid or guest logins, then validate any existing link. If that already succeeds the
	 * caller gets the link at once. Otherwise the connect popup asks for consent, Kakao login
	 * runs, the server checks the Kakao id, and linkKakaoIDtoNPSN writes the link. The optional
	 * world, character and meta values are saved through NXPGames only after a successful result.
	 */
	public void connect(final Activity activity, final String worldId, final String characterId,
		final Map<String, String> meta,
		final NXPGameMetaInfoListener metaListener,
		final NXPKakaoConnectionListener listener) {

		final Context applicationContext = activity.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPKakaoConnectionResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		// A provider can exist but not allow account connection; this path has its own error code,
		// though it shows the same not-supported text.
		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPKakaoConnectionResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		// The login type of the current session decides eligibility; no Kakao call is made for an
		// invalid login or a guest session.
		final int loginType = NXToySessionManager.getInstance()
			.getSession()
			.getType();

		if (NXToyLoginType.isValidLoginType(loginType) == false) {

			if (listener != null) {

				listener.onResult(
					new NXPKakaoConnectionResult(
						NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
						localeManager.getString(R.string.npres_kakao_connect_failed)));
			}

			return;
		} else if (loginType == NXToyLoginType.LoginTypeGuest.getValue()) {

			if (listener != null) {

				// Built field by field so the result can carry an English errorDetail alongside
				// the localized text.
				NXPKakaoConnectionResult kakaoConnectResult = new NXPKakaoConnectionResult();
				kakaoConnectResult.errorCode = NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode();
				kakaoConnectResult.errorText = localeManager.getString(R.string.npres_dont_connect_with_guest);
				kakaoConnectResult.errorDetail = "The guest account cannot use the SNS connection.";

				listener.onResult(kakaoConnectResult);
			}

			return;
		}

		// Wraps the caller's listener so every outcome of the flow passes through one place. The
		// caller is notified first; only on SUCCESS, and only when at least one meta argument is
		// non-null, is setMetaInfo started, whose own outcome goes to metaListener rather than to
		// listener.
		final NXPKakaoConnectionListener decoratedListener = new NXPKakaoConnectionListener() {

			@Override
			public void onResult(NXPKakaoConnectionResult result) {

				if (listener != null) {

					listener.onResult(result);
				}

				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					return;
				}

				// All four meta arguments null means the plain two-argument connect was used, so
				// there is nothing to save.
				if (worldId == null && characterId == null && meta == null && metaListener == null) {

					return;
				}

				NXPGames.getInstance()
					.setMetaInfo(activity, worldId, characterId, meta, metaListener);
			}
		};

		// Handles the Kakao login result. A cancel code gets the canceled text, any other failure
		// the failed text, and both keep the provider's message as detail. On success the bundle's
		// id, member key and access token are carried through the server checks into the final
		// result.
		final NPAuthListener kakaoLoginListener = new NPAuthListener() {

			@Override
			public void onResult(int code, String message, final Bundle bundle) {

				if (code != NXToyErrorCode.SUCCESS.getCode()) {

					if (code == NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode()) {

						decoratedListener.onResult(
							new NXPKakaoConnectionResult(
								code,
								localeManager.getString(R.string.npres_kakao_connect_canceled),
								message));
					} else {

						decoratedListener.onResult(
							new NXPKakaoConnectionResult(
								code,
								localeManager.getString(R.string.npres_kakao_connect_failed),
								message));
					}

					return;
				}

				final String playerId = bundle.getString("KEY_ID");
				final String memberKey = bundle.getString("KEY_MEMBER_KEY");
				final String accessToken = bundle.getString("KEY_ACCESSTOKEN");

				// Asks the server whether this Kakao player id can be linked to the current
				// session before linking it.
				NXToyValidateLinkMemIDtoNPSNRequest request = new NXToyValidateLinkMemIDtoNPSNRequest(
					NXToyLoginType.LoginTypeKakao.getValue(), playerId);

				NXToyRequestPostman.getInstance()
					.postRequest(request, new NXToyRequestListener() {

						@Override
						public void onComplete(NXToyResult result) {

							ToyLog.d("/sdk/validateLinkMemIDtoNPSN.nx Kakao", "result", result.toString());

							// INVALID_NPSN from this check leads to the reconnect popup rather
							// than a plain error; confirming continues to the link request, and
							// canceling logs Kakao out so the just-made Kakao login does not
							// linger unlinked.
							if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {

								showReconnectPopup(activity, new NPListener() {

									@Override
									public void onResult(NXToyResult result) {

										if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

											// The Kakao login succeeded but no link will be made,
											// so the provider session is dropped.
											kakaoProvider.logout(activity, null);

											NXPKakaoConnectionResult kakaoConnectResult = new NXPKakaoConnectionResult();
											kakaoConnectResult.errorCode = result.errorCode;
											kakaoConnectResult.errorText = result.errorText;
											kakaoConnectResult.errorDetail = result.errorDetail;

											decoratedListener.onResult(kakaoConnectResult);

											return;
										}

										linkKakaoIDtoNPSN(activity, kakaoProvider, playerId, memberKey, accessToken, decoratedListener);
									}
								});
							} else if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

								// Any other server error also ends the Kakao login before
								// reporting, matching the failure handling in linkKakaoIDtoNPSN.
								kakaoProvider.logout(activity, null);

								NXPKakaoConnectionResult kakaoConnectResult = new NXPKakaoConnectionResult();
								kakaoConnectResult.errorCode = result.errorCode;
								kakaoConnectResult.errorText = result.errorText;
								kakaoConnectResult.errorDetail = result.errorDetail;

								decoratedListener.onResult(kakaoConnectResult);
							} else {

								linkKakaoIDtoNPSN(activity, kakaoProvider, playerId, memberKey, accessToken, decoratedListener);
							}
						}
					});
			}
		};

		// First step of the flow. A successful validation means the account is already linked, so
		// no popup or login happens. Any failure, including KAKAO_NOT_CONNECTED for a provider
		// with no player, is treated as "not linked yet" and leads to the connect popup.
		NXPKakaoConnectionListener validateListener = new NXPKakaoConnectionListener() {

			@Override
			public void onResult(NXPKakaoConnectionResult result) {

				if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

					decoratedListener.onResult(result);
				} else {

					showConnectPopup(activity, new NPListener() {

						@Override
						public void onResult(NXToyResult result) {

							// A non-success here comes from the popup's cancel button, so login is
							// never started.
							if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

								NXPKakaoConnectionResult kakaoConnectResult = new NXPKakaoConnectionResult();
								kakaoConnectResult.errorCode = result.errorCode;
								kakaoConnectResult.errorText = result.errorText;
								kakaoConnectResult.errorDetail = result.errorDetail;

								decoratedListener.onResult(kakaoConnectResult);
							} else {

								kakaoProvider.login(activity, kakaoLoginListener);
							}
						}
					});
				}
			}
		};

		// refreshLocalPlayer is true, so the provider's player is refreshed from Kakao before the
		// server check instead of relying on the cached id.
		validateKakaoConnection(applicationContext, kakaoProvider, true, validateListener);
	}

	/**
	 * Posts the link request for the Kakao ids gathered at login. On failure the Kakao session is
	 * logged out and the server's code and texts are passed on. On success a toast is shown and
	 * the result carries the session's NPSN together with the player id, member key and access
	 * token from the login bundle.
	 */
	private void linkKakaoIDtoNPSN(final Activity activity, final NXPKakao kakaoProvider,
		final String playerId, final String memberKey, final String accessToken,
		final NXPKakaoConnectionListener listener) {

		NXToyLinkKakaoIDtoNPSNRequest linkKakaoIDtoNPSNRequest =
			new NXToyLinkKakaoIDtoNPSNRequest(
				NXToyLoginType.LoginTypeKakao.getValue()
				, playerId
				, memberKey
			);

		NXToyRequestPostman.getInstance()
			.postRequest(linkKakaoIDtoNPSNRequest, new NXToyRequestListener() {

				@Override
				public void onComplete(NXToyResult result) {

					ToyLog.d("/sdk/linkKakaoIDtoNPSN.nx", "result", result.toString());

					if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

						kakaoProvider.logout(activity, null);

						if (listener != null) {

							NXPKakaoConnectionResult kakaoConnectResult = new NXPKakaoConnectionResult();
							kakaoConnectResult.errorCode = result.errorCode;
							kakaoConnectResult.errorText = result.errorText;
							kakaoConnectResult.errorDetail = result.errorDetail;

							listener.onResult(kakaoConnectResult);
						}

						return;
					}

					Context applicationContext = activity.getApplicationContext();
					NXToastUtil.show(
						applicationContext,
						NXToyLocaleManager.getInstance(applicationContext)
							.getString(R.string.npres_kakao_connect_success),
						Toast.LENGTH_SHORT);

					if (listener != null) {

						NXPKakaoConnectionResult kakaoConnectResult = new NXPKakaoConnectionResult();
						// The NPSN is read from the session at callback time rather than from the
						// server response.
						kakaoConnectResult.result.npsn = NXToySessionManager.getInstance()
							.getSession()
							.getNpsn();
						kakaoConnectResult.result.playerId = playerId;
						kakaoConnectResult.result.memberKey = memberKey;
						kakaoConnectResult.result.accessToken = accessToken;

						listener.onResult(kakaoConnectResult);
					}
				}
			});
	}

	/**
	 * Asks the user to confirm connecting, on the UI thread. When the options disable this popup
	 * the listener gets SUCCESS at once, so login proceeds without a prompt. Blank title or
	 * message options fall back to the localized defaults; cancel answers KAKAO_LOGIN_CANCELED.
	 */
	private void showConnectPopup(final Activity activity, final NPListener listener) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				NXPKakaoOptions.PopupOptions connectPopupOptions =
					NXPKakaoSocialManager.this.options.getConnectPopupOptions();

				// Options are read inside the runnable, so the value in force when the UI thread
				// runs this is the one used.
				if (connectPopupOptions.isEnabled() == false) {

					listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
					return;
				}

				final NXToyLocaleManager localeManager =
					NXToyLocaleManager.getInstance(activity.getApplicationContext());
				String title = connectPopupOptions.getTitle();
				String message = connectPopupOptions.getMessage();

				// Null or blank strings both fall back, so a whitespace-only option text is never
				// shown.
				if (NXStringUtil.isNullOrBlank(title)) {

					title = localeManager.getString(R.string.npres_kakao_connect_popup_title);
				}

				if (NXStringUtil.isNullOrBlank(message)) {

					message = localeManager.getString(R.string.npres_kakao_connect_popup_message);
				}

				NXClickListener negativeClickListener = new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {

						listener.onResult(
							new NXToyResult(
								NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(),
								localeManager.getString(R.string.npres_kakao_connect_canceled)));
					}
				};

				NXClickListener positiveClickListener = new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {

						listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
					}
				};

				new NXPAlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(
						localeManager.getString(R.string.npres_cancel), negativeClickListener)
					.setPositiveButton(
						localeManager.getString(R.string.confirm), positiveClickListener)
					.show();
			}
		});
	}

	/**
	 * Shown when the server rejects the Kakao id with INVALID_NPSN. Unlike the connect popup it
	 * ignores the options and always appears with the fixed localized title and reconnect message;
	 * cancel answers KAKAO_LOGIN_CANCELED and confirm SUCCESS.
	 */
	private void showReconnectPopup(final Activity activity, final NPListener listener) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				final NXToyLocaleManager localeManager =
					NXToyLocaleManager.getInstance(activity.getApplicationContext());
				String title = localeManager.getString(R.string.npres_kakao_connect_popup_title);
				String message = localeManager.getString(R.string.npres_kakao_reconnect_popup_message);

				NXClickListener negativeClickListener = new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {

						listener.onResult(
							new NXToyResult(
								NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(),
								localeManager.getString(R.string.npres_kakao_connect_canceled)));
					}
				};

				NXClickListener positiveClickListener = new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {

						listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
					}
				};

				new NXPAlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(
						localeManager.getString(R.string.npres_cancel), negativeClickListener)
					.setPositiveButton(
						localeManager.getString(R.string.confirm), positiveClickListener)
					.show();
			}
		});
	}

	/**
	 * Unlinks Kakao from the session after a confirmation popup. When Kakao is not connected the
	 * call succeeds at once without a popup or request. Otherwise, after confirmation, Kakao is
	 * logged out and the unlink request is posted with the member key held before logout. Every
	 * result carries the DisconnectKakao request tag.
	 */
	public void disconnect(Activity activity, final NPListener listener) {

		final Context applicationContext = activity.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXToyResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error),
						"",
						NXToyRequestTag.DisconnectKakao.getValue()));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXToyResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error),
						"",
						NXToyRequestTag.DisconnectKakao.getValue()));
			}

			return;
		}

		// Nothing to unlink, so this is reported as SUCCESS rather than as an error.
		if (kakaoProvider.isConnected() == false) {

			if (listener != null) {

				listener.onResult(
					new NXToyResult(
						NXToyErrorCode.SUCCESS.getCode(),
						"",
						"",
						NXToyRequestTag.DisconnectKakao.getValue()));
			}

			return;
		}

		showDisconnectPopup(activity, new NPListener() {

			@Override
			public void onResult(NXToyResult result) {

				// A non-success here is the popup's cancel result, KAKAO_LOGOUT_CANCELED, passed
				// on unchanged.
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						listener.onResult(result);
					}

					return;
				}

				// Read before logout is requested, so the key sent to the server is the one held
				// while still logged in.
				final String memberKey = kakaoProvider.getCurrentMemberKey();

				kakaoProvider.logout(applicationContext, new NPAuthListener() {

					@Override
					public void onResult(int code, String message, Bundle bundle) {

						// The unlink request is sent whatever code the logout callback reports.
						NXToyUnlinkMemIDtoNPSNRequest request = new NXToyUnlinkMemIDtoNPSNRequest(
							NXToyLoginType.LoginTypeKakao.getValue(), memberKey);

						NXToyRequestPostman.getInstance()
							.postRequest(request, new NXToyRequestListener() {

								@Override
								public void onComplete(NXToyResult result) {

									ToyLog.d("/sdk/unlinkMemIDtoNPSN.nx Kakao", "result", result.toString());

									if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

										if (listener != null) {

											listener.onResult(
												new NXToyResult(
													result.errorCode,
													result.errorText,
													result.errorDetail,
													NXToyRequestTag.DisconnectKakao.getValue()));
										}

										return;
									}

									// The success toast appears only after the server confirms the
									// unlink, not after the local logout.
									NXToastUtil.show(
										applicationContext, localeManager.getString(
											R.string.npres_kakao_disconnect_success),
										Toast.LENGTH_SHORT);

									if (listener != null) {

										listener.onResult(
											new NXToyResult(
												NXToyErrorCode.SUCCESS.getCode(),
												"",
												"",
												NXToyRequestTag.DisconnectKakao.getValue()));
									}
								}
							});
					}
				});
			}
		});
	}

	/**
	 * Same pattern as showConnectPopup but driven by the disconnect popup options: disabled means
	 * immediate SUCCESS, blank texts fall back to localized defaults, and cancel answers
	 * KAKAO_LOGOUT_CANCELED. Both results carry the DisconnectKakao tag so the caller can pass
	 * them through unchanged.
	 */
	private void showDisconnectPopup(final Activity activity, final NPListener listener) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				NXPKakaoOptions.PopupOptions disconnectPopupOptions =
					NXPKakaoSocialManager.this.options.getDisconnectPopupOptions();

				if (disconnectPopupOptions.isEnabled() == false) {

					listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
					return;
				}

				final NXToyLocaleManager localeManager =
					NXToyLocaleManager.getInstance(activity.getApplicationContext());
				String title = disconnectPopupOptions.getTitle();
				String message = disconnectPopupOptions.getMessage();

				if (NXStringUtil.isNullOrBlank(title)) {

					title = localeManager.getString(R.string.npres_kakao_disconnect_popup_title);
				}

				if (NXStringUtil.isNullOrBlank(message)) {

					message = localeManager.getString(R.string.npres_kakao_disconnect_popup_message);
				}

				NXClickListener negativeClickListener = new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {

						listener.onResult(
							new NXToyResult(
								NXToyErrorCode.KAKAO_LOGOUT_CANCELED.getCode(),
								localeManager.getString(R.string.npres_kakao_disconnect_canceled),
								"",
								NXToyRequestTag.DisconnectKakao.getValue()));
					}
				};

				NXClickListener positiveClickListener = new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {

						listener.onResult(
							new NXToyResult(
								NXToyErrorCode.SUCCESS.getCode(),
								"",
								"",
								NXToyRequestTag.DisconnectKakao.getValue()));
					}
				};

				new NXPAlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(
						localeManager.getString(R.string.npres_cancel), negativeClickListener)
					.setPositiveButton(
						localeManager.getString(R.string.confirm), positiveClickListener)
					.show();
			}
		});
	}

	/**
	 * Reports whether Kakao is linked for this session. It refreshes the local player, then
	 * validates with the server using the fresh id. "Not connected" outcomes are returned as a
	 * non-error result, while other failures carry their code and texts. This method calls
	 * listener without a null check.
	 */
	public void getConnectionStatus(Context context, final NXPKakaoConnectionStatusListener listener) {

		final Context applicationContext = context.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			listener.onResult(
				new NXPKakaoConnectionStatusResult(
					NXToyErrorCode.UNSUPPORTED.getCode(),
					localeManager.getString(R.string.npres_kakao_not_supported_error)));

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			listener.onResult(
				new NXPKakaoConnectionStatusResult(
					NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
					localeManager.getString(R.string.npres_kakao_not_supported_error)));

			return;
		}

		kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					// A provider that has no Kakao player yields a fresh status result instead of
					// an error, so callers see "not connected" rather than a failure.
					if (errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {

						listener.onResult(new NXPKakaoConnectionStatusResult());
					} else {

						listener.onResult(
							new NXPKakaoConnectionStatusResult(
								errorCode, localeManager.getString(R.string.npres_get_userinfo_fail), errorDetail));
					}

					return;
				}

				// refreshLocalPlayer is false because the player was just refreshed above;
				// validation uses that refreshed player id directly.
				NXPKakaoSocialManager.this.validateKakaoConnection(applicationContext
					, kakaoProvider
					, false
					, new NXPKakaoConnectionListener() {

						@Override
						public void onResult(NXPKakaoConnectionResult result) {

							final NXPKakaoConnectionStatusResult statusResult = new NXPKakaoConnectionStatusResult();

							// SUCCESS sets isConnected. KAKAO_NOT_CONNECTED and INVALID_NPSN leave
							// the fresh result as built, so an unlinked or no-longer-valid link
							// reads as "not connected" rather than as an error. Any other code
							// copies the code and texts across.
							switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {

							case SUCCESS:

								statusResult.result.isConnected = true;
								break;

							case KAKAO_NOT_CONNECTED:

								// DO NOTHING.
								break;

							case INVALID_NPSN:

								// DO NOTHING.
								break;

							default:

								statusResult.errorCode = result.errorCode;
								statusResult.errorText = result.errorText;
								statusResult.errorDetail = result.errorDetail;

								break;
							}

							listener.onResult(statusResult);
						}
					});
			}
		});
	}

	/**
	 * Returns the Kakao profile of the current player. The provider's user-info bundle is fetched
	 * first and kept; the server link is then validated from the cached player id, and only on
	 * success is the bundle turned into an NXPKakaoUserInfo carrying the session's NPSN.
	 */
	public void getUserInfo(Activity activity, final NXPKakaoUserInfoListener listener) {

		final Context applicationContext = activity.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			listener.onResult(
				new NXPKakaoUserInfoResult(
					NXToyErrorCode.UNSUPPORTED.getCode(),
					localeManager.getString(R.string.npres_kakao_not_supported_error)));

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			listener.onResult(
				new NXPKakaoUserInfoResult(
					NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
					localeManager.getString(R.string.npres_kakao_not_supported_error)));

			return;
		}

		kakaoProvider.getUserInfo(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle userInfoBundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					listener.onResult(
						new NXPKakaoUserInfoResult(
							errorCode, localeManager.getString(R.string.npres_get_userinfo_fail), errorDetail));

					return;
				}

				NXPKakaoSocialManager.this.validateKakaoConnection(applicationContext
					, kakaoProvider
					, false
					, new NXPKakaoConnectionListener() {

						@Override
						public void onResult(NXPKakaoConnectionResult result) {

							if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

								NXPKakaoUserInfoResult failResult = new NXPKakaoUserInfoResult();
								failResult.errorCode = result.errorCode;
								failResult.errorText = result.errorText;
								failResult.errorDetail = result.errorDetail;

								listener.onResult(failResult);
								return;
							}

							// The bundle captured from the first callback is used here, after
							// validation has finished.
							NXPKakaoUserInfoResult userInfoResult = new NXPKakaoUserInfoResult();
							userInfoResult.result = NXPKakaoSocialManager.this
								.makeKakaoUserInfo(userInfoBundle, NXToySessionManager.getInstance().getSession().getNpsn());

							listener.onResult(userInfoResult);
						}
					});
			}
		});
	}

	/**
	 * Lists Kakao friends who are linked to game accounts. Kakao friends come from the provider,
	 * the link is validated, their Kakao ids are sent to the server to get linked NPSNs, and
	 * processFriendsResult turns those into friend infos with game meta info attached. Results
	 * carry the GetKakaoFriends tag.
	 */
	public void getFriends(Context context, final NXPKakaoFriendsListener listener) {

		final Context applicationContext = context.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			listener.onResult(
				new NXPKakaoFriendsResult(
					NXToyErrorCode.UNSUPPORTED.getCode(),
					localeManager.getString(R.string.npres_kakao_not_supported_error),
					"",
					NXToyRequestTag.GetKakaoFriends.getValue()));

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			listener.onResult(
				new NXPKakaoFriendsResult(
					NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
					localeManager.getString(R.string.npres_kakao_not_supported_error),
					"",
					NXToyRequestTag.GetKakaoFriends.getValue()));

			return;
		}

		kakaoProvider.getFriends(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					String errorText;

					// A Kakao account that is not a KakaoTalk user gets its own localized text;
					// every other provider failure gets the generic friend failure text.
					if (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {

						errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
					} else {

						errorText = localeManager.getString(R.string.npres_get_friend_failed);
					}

					listener.onResult(
						new NXPKakaoFriendsResult(errorCode, errorText, errorDetail,
							NXToyRequestTag.GetKakaoFriends.getValue()));

					return;
				}

				NXPKakaoSocialManager.this.validateKakaoConnection(applicationContext
					, kakaoProvider
					, false
					, new NXPKakaoConnectionListener() {

						@Override
						public void onResult(NXPKakaoConnectionResult result) {

							if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

								NXPKakaoFriendsResult failResult = new NXPKakaoFriendsResult();
								failResult.errorCode = result.errorCode;
								failResult.errorDetail = result.errorDetail;
								failResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();

								// KAKAO_NOT_CONNECTED from validation is shown with the friend
								// failure text; other validation errors keep the server's own
								// text.
								if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {

									failResult.errorText = localeManager.getString(R.string.npres_get_friend_failed);
								} else {

									failResult.errorText = result.errorText;
								}

								listener.onResult(failResult);
								return;
							}

							// Taken from the bundle given by getFriends, not from the validation
							// callback, whose result holds no friend data.
							final ArrayList<Bundle> friends = bundle.getParcelableArrayList("KEY_FRIEND_LIST");

							// No friends means no server lookup: a success result with an empty
							// list is returned directly.
							if (friends == null || friends.isEmpty()) {

								NXPKakaoFriendsResult successResult = new NXPKakaoFriendsResult();
								successResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
								successResult.result.friends = new ArrayList<>();

								listener.onResult(successResult);
								return;
							}

							// The ids are collected in the same order as the friend bundles, one
							// entry per friend, including a null id if a bundle lacks KEY_ID.
							List<String> playerIds = new ArrayList<>();

							for (Bundle friend : friends) {

								playerIds.add(friend.getString("KEY_ID"));
							}

							NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(
								NXToyLoginType.LoginTypeKakao.getValue(), playerIds);

							NXToyRequestPostman.getInstance()
								.postRequest(request, new NXToyRequestListener() {

									@Override
									public void onComplete(NXToyResult result) {

										ToyLog.d("/sdk/getNPSNs.nx Kakao", "result", result.toString());

										if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

											listener.onResult(
												new NXPKakaoFriendsResult(result.errorCode, result.errorText, result.errorDetail,
													NXToyRequestTag.GetKakaoFriends.getValue()));

											return;
										}

										// The cast assumes the postman returns an NXToyNPSNsResult
										// for a getNPSNs request; any other result type would
										// throw here.
										NXPKakaoSocialManager.this.processFriendsResult(applicationContext
											, friends
											, (NXToyNPSNsResult) result
											, listener);
									}
								});
						}
					});
			}
		});
	}

	/**
	 * Joins Kakao friends with their linked NPSNs and then with game meta info. Friends with no
	 * linked NPSN are dropped. For example, friends a, b and c where only a maps to [1001, 1002]
	 * give one friend info with npsn 1001, and meta info is then requested for "1001". Missing
	 * maps or a count mismatch end with KAKAO_GET_FRIENDS_FAILED.
	 */
	private void processFriendsResult(Context applicationContext
		, List<Bundle> friends
		, NXToyNPSNsResult npsnsResult
		, final NXPKakaoFriendsListener listener) {

		Map<String, List<Long>> linkWithSNS = npsnsResult.result.linkWithSNS;
		List<Long> npSNs = npsnsResult.result.npSNs;

		final NXPKakaoFriendsResult result = new NXPKakaoFriendsResult();
		result.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();

		// Either map missing means the server answer cannot be matched to friends, so the call
		// fails without touching friend data.
		if (linkWithSNS == null || npSNs == null) {

			result.errorCode = NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode();
			result.errorText = NXToyLocaleManager.getInstance(applicationContext)
				.getString(R.string.npres_mismatch_friend_size);

			listener.onResult(result);
			return;
		}

		// The server must return one npSNs entry per Kakao id sent; a different count, for example
		// 3 ids with 2 entries, is reported as a size mismatch.
		if (npSNs.size() != friends.size()) {

			result.errorCode = NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode();
			result.errorText = NXToyLocaleManager.getInstance(applicationContext)
				.getString(R.string.npres_mismatch_friend_size);

			listener.onResult(result);
			return;
		}

		final List<NXPKakaoFriendInfo> friendList = new ArrayList<>();
		final List<String> npsnList = new ArrayList<>();

		// Lookup is by Kakao id in linkWithSNS, so the order of npSNs is not used here, only its
		// size above.
		for (Bundle friendBundle : friends) {

			List<Long> npsns = linkWithSNS.get(friendBundle.getString("KEY_ID"));

			// Friends not linked to any game account are skipped rather than reported with a zero
			// NPSN.
			if (npsns == null || npsns.isEmpty()) {

				continue;
			}

			// Only the first linked NPSN is used.
			long subACSNPSN = npsns.get(0);

			// npsnList gets the same value as a string in the same order, which is the key form
			// the meta info map uses below.
			friendList.add(this.makeKakaoFriendInfo(friendBundle, subACSNPSN));
			npsnList.add(String.valueOf(subACSNPSN));
		}

		// No linked friends means no meta request; an empty success result with totalCount 0 is
		// returned.
		if (friendList.isEmpty()) {

			result.result.friends = friendList;
			result.result.totalCount = friendList.size();
			result.result.hasNext = false;

			listener.onResult(result);
			return;
		}

		// Friend infos are built before this call but assigned to the result only inside its
		// callback, so a meta failure returns a result with an error code and no friend list.
		NXPGames.getInstance()
			.getMetaInfoListByNpsns(applicationContext, npsnList, new NXPGameMetaInfoListListener() {

				@Override
				public void onResult(NXPGameMetaInfoListResult metaInfoListResult) {

					if (metaInfoListResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

						result.errorCode = metaInfoListResult.errorCode;
						result.errorText = metaInfoListResult.errorText;
						result.errorDetail = metaInfoListResult.errorDetail;

						listener.onResult(result);
						return;
					}

					result.result.friends = friendList;
					result.result.totalCount = friendList.size();
					result.result.hasNext = false;

					// A null contents map still returns the friends, just without meta lists
					// attached.
					Map<String, List<NXPGameMetaInfo>> metaInfoListResultMap = metaInfoListResult.result.contents;

					if (metaInfoListResultMap == null) {

						listener.onResult(result);
						return;
					}

					// Matches each friend to its meta list by the string form of its NPSN, for
					// example npsn 1001 looks up "1001"; a friend with no entry gets a null
					// metaList.
					for (NXPKakaoFriendInfo friendInfo : result.result.friends) {

						List<NXPGameMetaInfo> metaList = metaInfoListResultMap.get(String.valueOf(friendInfo.npsn));

						friendInfo.metaList = metaList;
					}

					listener.onResult(result);
				}
			});
	}

	/**
	 * Pages through Kakao friends who can be invited, using offset and limit from the caller. No
	 * server NPSN lookup is made, so each friend info gets npsn 0. After link validation, the
	 * provider's total count drives hasNext. Results carry the GetKakaoInvitableFriends tag.
	 */
	public void getInvitableFriends(Context context, final int offset, final int limit,
		final NXPKakaoFriendsListener listener) {

		final Context applicationContext = context.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			listener.onResult(
				new NXPKakaoFriendsResult(
					NXToyErrorCode.UNSUPPORTED.getCode(),
					localeManager.getString(R.string.npres_kakao_not_supported_error),
					"",
					NXToyRequestTag.GetKakaoInvitableFriends.getValue()));

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			listener.onResult(
				new NXPKakaoFriendsResult(
					NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
					localeManager.getString(R.string.npres_kakao_not_supported_error),
					"",
					NXToyRequestTag.GetKakaoInvitableFriends.getValue()));

			return;
		}

		kakaoProvider.getInvitableFriends(applicationContext, offset, limit, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					String errorText;

					if (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {

						errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
					} else {

						errorText = localeManager.getString(R.string.npres_get_friend_failed);
					}

					listener.onResult(
						new NXPKakaoFriendsResult(errorCode, errorText, errorDetail,
							NXToyRequestTag.GetKakaoInvitableFriends.getValue()));

					return;
				}

				NXPKakaoSocialManager.this.validateKakaoConnection(applicationContext
					, kakaoProvider
					, false
					, new NXPKakaoConnectionListener() {

						@Override
						public void onResult(NXPKakaoConnectionResult result) {

							if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

								NXPKakaoFriendsResult failResult = new NXPKakaoFriendsResult();
								failResult.errorCode = result.errorCode;
								failResult.errorDetail = result.errorDetail;
								failResult.requestTag = NXToyRequestTag.GetKakaoInvitableFriends.getValue();

								if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {

									failResult.errorText = localeManager.getString(R.string.npres_get_friend_failed);
								} else {

									failResult.errorText = result.errorText;
								}

								listener.onResult(failResult);
								return;
							}

							// The bundle from getInvitableFriends is used here, after validation,
							// as in getFriends.
							final ArrayList<Bundle> friends = bundle.getParcelableArrayList("KEY_FRIEND_LIST");

							NXPKakaoFriendsResult successResult = new NXPKakaoFriendsResult();
							successResult.requestTag = NXToyRequestTag.GetKakaoInvitableFriends.getValue();
							// A missing count falls back to 0, which makes hasNext false for any
							// non-negative offset and limit.
							successResult.result.totalCount = bundle.getInt("KEY_INVITABLE_FRIENDS_COUNT", 0);
							// There is a next page when this page's end falls short of the total:
							// offset 0, limit 20, total 45 gives 20 < 45, true; offset 40, limit
							// 20 gives 60 < 45, false.
							successResult.result.hasNext = offset + limit < successResult.result.totalCount;
							successResult.result.friends = new ArrayList<>();

							if (friends == null || friends.isEmpty()) {

								listener.onResult(successResult);
								return;
							}

							// Every returned friend is kept, in provider order, with npsn 0 since
							// invitable friends are not looked up on the server.
							for (Bundle friend : friends) {

								successResult.result.friends.add(
									NXPKakaoSocialManager.this.makeKakaoFriendInfo(friend, 0));
							}

							listener.onResult(successResult);
						}
					});
			}
		});
	}

	/**
	 * Opens Kakao's message settings screen for the current player after validating the link with
	 * a fresh player refresh. On success it reports whether messages are allowed. With a null
	 * listener the screen is still shown but no result is delivered.
	 */
	public void showKakaoMessageSettings(final Activity activity, final NXPKakaoMessageSettingsListener listener) {

		final Context applicationContext = activity.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPKakaoMessageSettingsResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPKakaoMessageSettingsResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		NXPKakaoSocialManager.this.validateKakaoConnection(applicationContext
			, kakaoProvider
			, true
			, new NXPKakaoConnectionListener() {

				@Override
				public void onResult(NXPKakaoConnectionResult result) {

					if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

						if (listener == null) {

							return;
						}

						String errorText;

						// Both not-connected and user-info failures from validation are shown with
						// the message settings failure text; other codes keep the server's text.
						if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()
							|| result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {

							errorText = localeManager.getString(R.string.npres_kakao_message_settings_failed);
						} else {

							errorText = result.errorText;
						}

						NXPKakaoMessageSettingsResult failResult = new NXPKakaoMessageSettingsResult();
						failResult.errorCode = result.errorCode;
						failResult.errorText = errorText;
						failResult.errorDetail = result.errorDetail;

						listener.onResult(failResult);
						return;
					}

					kakaoProvider.showKakaoMessageSettings(activity, new NPAuthListener() {

						@Override
						public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

							if (listener == null) {

								return;
							}

							if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

								String errorText;

								if (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {

									errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
								} else {

									errorText = localeManager.getString(R.string.npres_kakao_message_settings_failed);
								}

								listener.onResult(new NXPKakaoMessageSettingsResult(errorCode, errorText, errorDetail));
								return;
							}

							NXPKakaoMessageSettingsResult successResult = new NXPKakaoMessageSettingsResult();
							// A missing key reads as false, so an absent flag reports messages as
							// not allowed.
							successResult.result.isAllowedMessage = bundle.getBoolean("KEY_IS_ALLOWED_MESSAGE");

							listener.onResult(successResult);
						}
					});
				}
			});
	}

	/**
	 * Sends a Kakao invite to receiverMemberKey using a message template and its arguments, after
	 * validating the link with a fresh player refresh. Success logs the invite and shows a toast
	 * with the receiver's name. Failure shows an alert chosen by error code and, once it is
	 * confirmed, returns a shorter message chosen by the same code. Results carry the
	 * SendKakaoInviteMessage tag.
	 */
	public void sendInviteMessage(final Activity activity
		, final String receiverMemberKey
		, final String templateId
		, final Map<String, String> templateArgs
		, final NPListener listener) {

		final Context applicationContext = activity.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXToyResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error),
						"",
						NXToyRequestTag.SendKakaoInviteMessage.getValue()));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXToyResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error),
						"",
						NXToyRequestTag.SendKakaoInviteMessage.getValue()));
			}

			return;
		}

		NXPKakaoSocialManager.this.validateKakaoConnection(applicationContext
			, kakaoProvider
			, true
			, new NXPKakaoConnectionListener() {

				@Override
				public void onResult(NXPKakaoConnectionResult result) {

					if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

						if (listener == null) {

							return;
						}

						// Not-connected and user-info failures get the invite failure text with no
						// detail; other validation errors pass the validation result itself
						// through after setting its request tag.
						if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()
							|| result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {

							listener.onResult(
								new NXToyResult(
									result.errorCode,
									localeManager.getString(R.string.npres_kakao_send_invite_message_failed),
									"",
									NXToyRequestTag.SendKakaoInviteMessage.getValue()));
						} else {

							// The connection result is handed to an NPListener as is, so it keeps
							// its own error texts and only its tag is changed.
							result.requestTag = NXToyRequestTag.SendKakaoInviteMessage.getValue();
							listener.onResult(result);
						}

						return;
					}

					kakaoProvider.sendInviteMessage(receiverMemberKey, templateId, templateArgs, new NPAuthListener() {
						@Override
						public void onResult(int errorCode, final String errorDetail, final Bundle bundle) {

							// The receiver's name comes from the send callback's bundle and is
							// used in both the success toast and the message-setting-disabled
							// alert.
							String personName = "";

							if (bundle != null) {

								personName = bundle.getString("KEY_PERSON_NAME");
							}

							if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {

								// The invite is logged only after a successful send, before the
								// toast and the listener call.
								NXPKakaoSocialManager.this.sendInviteLog(kakaoProvider, receiverMemberKey);

								String message = String.format(
									localeManager.getString(R.string.npres_kakao_send_invite_message_success), personName);

								NXToastUtil.show(applicationContext, message, Toast.LENGTH_SHORT);

								if (listener != null) {

									listener.onResult(new NXToyResult(errorCode, "", "",
										NXToyRequestTag.SendKakaoInviteMessage.getValue()));
								}

								return;
							}

							String alertTitle;
							String alertMessage;
							NXToyErrorCode errorCodeEnum;

							// The enum form of the code is kept in errorCodeEnum so the dialog
							// callback below can pick its result text from the same case.
							switch (errorCodeEnum = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {

							case KAKAO_EXCEED_DAILY_USAGE:

								alertTitle = localeManager.getString(R.string.npres_kakao_exceed_daily_usage_title);
								alertMessage = localeManager.getString(R.string.npres_kakao_exceed_daily_usage_message);

								break;

							case KAKAO_EXCEED_MONTHLY_USAGE:

								alertTitle = localeManager.getString(R.string.npres_kakao_exceed_monthly_usage_title);
								alertMessage = localeManager.getString(R.string.npres_kakao_exceed_monthly_usage_message);

								break;

							// Only this case puts the receiver's name into the alert message
							// through its format string.
							case KAKAO_MESSAGE_SETTING_DISABLE:

								alertTitle = localeManager.getString(R.string.npres_kakao_message_setting_disable_title);
								alertMessage = String.format(localeManager.getString(R.string.npres_kakao_message_setting_disable_message),
									personName);

								break;

							default:

								alertTitle = localeManager.getString(R.string.npres_kakao_send_invite_message_failed_title);
								alertMessage = localeManager.getString(R.string.npres_kakao_send_invite_message_failed_message);

								break;
							}

							// The listener is called only after the user confirms the alert, so
							// the caller is not notified while the dialog is still showing.
							NXPKakaoSocialManager.this.showAlertDialog(activity, alertTitle, alertMessage, new NPListener() {
								@Override
								public void onResult(NXToyResult result) {

									String alertMessage;

									// Daily and monthly limits share one result text.
									// KAKAO_NOT_KAKAOTALK_USER gets the default alert above but
									// its own result text here.
									switch (errorCodeEnum) {

									case KAKAO_EXCEED_DAILY_USAGE:

									case KAKAO_EXCEED_MONTHLY_USAGE:

										alertMessage = localeManager.getString(R.string.npres_kakao_exceed_invite_usage);
										break;

									case KAKAO_MESSAGE_SETTING_DISABLE:

										alertMessage = localeManager.getString(R.string.npres_kakao_message_setting_disable);
										break;

									case KAKAO_NOT_KAKAOTALK_USER:

										alertMessage = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
										break;

									default:
										alertMessage = localeManager.getString(R.string.npres_kakao_send_invite_message_failed);
										break;
									}

									if (listener != null) {

										listener.onResult(new NXToyResult(errorCode, alertMessage, errorDetail,
											NXToyRequestTag.SendKakaoInviteMessage.getValue()));
									}

									return;
								}
							});
						}
					});
				}
			});
	}

	/**
	 * Builds the invite log entry from the provider's current player id and member key, the
	 * receiver's member key and, when the store is known, the market code, and sends it as JSON
	 * under the invite event key.
	 */
	private void sendInviteLog(NXPKakao kakaoProvider, String receiverMemberKey) {

		String playerId = kakaoProvider.getCurrentPlayerId();
		String memberKey = kakaoProvider.getCurrentMemberKey();

		Map<String, String> map = new HashMap<>();
		map.put(NXLOG_RECEIVER_MEMBER_KEY, receiverMemberKey);
		map.put(NXLOG_SENDER_MEMBER_KEY, memberKey);
		map.put(NXLOG_SENDER_PLAYER_ID, playerId);

		// Added only when non-null, so an unknown store leaves the market field out of the entry
		// instead of writing a null value.
		String marketId = this.getMarketId();

		if (marketId != null) {

			map.put(NXLOG_MARKET_ID, marketId);
		}

		NXLog.getInstance()
			.sendNXLog(NXLOG_KEY_KAKAO_INVITE, NXJsonUtil.toJsonString(map));
	}

	/**
	 * Maps the billing vendor type to its store code. Both Google vendor types share one code, and
	 * a null type or any vendor not listed gives null, which makes sendInviteLog omit the field.
	 */
	private String getMarketId() {

		VendorHolder.VendorType vendorType = VendorHolder.getType();

		if (vendorType == null) {

			return null;
		}

		switch (vendorType) {

		case GOOGLE:
		case GOOGLE_LEGACY:

			return NXLOG_STORE_TYPE_GOOGLE;

		case SAMSUNG:

			return NXLOG_STORE_TYPE_SAMSUNG;

		case ONE:

			return NXLOG_STORE_TYPE_ONE;
		}

		return null;
	}

	/**
	 * Shows an information dialog with a single confirm button on the UI thread. Confirm always
	 * answers SUCCESS, so callers use the callback only to know that the user has closed the
	 * dialog.
	 */
	private void showAlertDialog(final Activity activity, final String title, final String message, final NPListener listener) {

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				final NXToyLocaleManager localeManager =
					NXToyLocaleManager.getInstance(activity.getApplicationContext());

				NXClickListener positiveClickListener = new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {

						listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
					}
				};

				new NXPAlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(
						localeManager.getString(R.string.confirm), positiveClickListener)
					.show();
			}
		});
	}

	/**
	 * Asks once per NPSN and Kakao player pair for consent to use the nickname in guild chats. If
	 * consent is already recorded for the pair, the listener gets SUCCESS synchronously on the
	 * calling thread and no dialog is shown. Otherwise the dialog's confirm button records the
	 * consent and answers SUCCESS, while cancel answers KAKAO_NICKNAME_AGREEMENT_CANCELED.
	 */
	private void showNicknameAgreementPopup(final Activity activity, final NXPKakao kakaoProvider,
		final String playerId, final NPAuthListener listener) {

		final long npsn = NXToySessionManager.getInstance().getSession().getNpsn();

		if (kakaoProvider.isNicknameUsageAgreed(npsn, playerId)) {

			listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
			return;
		}

		// Only the dialog itself needs the UI thread; the already-agreed check above runs on
		// whatever thread called this method.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				final NXToyLocaleManager localeManager =
					NXToyLocaleManager.getInstance(activity.getApplicationContext());

				final String title = localeManager.getString(R.string.npres_kakao_nickname_agreement_title);
				final String message = localeManager.getString(R.string.npres_kakao_nickname_agreement_message);
				final String confirm = localeManager.getString(R.string.npres_kakao_nickname_agreement_confirm);
				final String cancel = localeManager.getString(R.string.npres_cancel);

				NXClickListener negativeClickListener = new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {

						listener.onResult(NXToyErrorCode.KAKAO_NICKNAME_AGREEMENT_CANCELED.getCode(), "", null);
					}
				};

				NXClickListener positiveClickListener = new NXClickListener() {

					@Override
					protected void onSwallowClick(View view) {

						// Consent is saved before the listener runs, so a later call for the same
						// pair skips the dialog.
						kakaoProvider.setNicknameUsageAgreed(npsn, playerId);
						listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
					}
				};

				new NXPAlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setNegativeButton(cancel, negativeClickListener)
					.setPositiveButton(confirm, positiveClickListener)
					.show();
			}
		});
	}

	/**
	 * Creates a Kakao guild chat for the given guild. The local player is refreshed to get its
	 * Kakao id, then the nickname agreement must succeed before the private overload posts the
	 * request. A canceled or failed agreement is reported with the agreement-canceled text.
	 */
	public void createGuildChat(final Activity activity, final String guildId, final String guildName,
		final String nickname, final String worldId, final String guildImageUrl, final String guildDesc, final String profileImageUrl,
		final NXPCreateKakaoGuildChatListener listener) {

		final Context applicationContext = activity.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPCreateKakaoGuildChatResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPCreateKakaoGuildChatResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));

			}

			return;
		}

		kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						listener.onResult(new NXPCreateKakaoGuildChatResult(errorCode,
							localeManager.getString(R.string.npres_kakao_create_guild_chat_failed), errorDetail));
					}

					return;
				}

				// The player id comes from the refresh result, not from a cached value, so the
				// request uses the current Kakao player.
				final String playerId = bundle.getString("KEY_ID");

				showNicknameAgreementPopup(activity, kakaoProvider, playerId, new NPAuthListener() {

					@Override
					public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

						if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

							if (listener != null) {

								listener.onResult(new NXPCreateKakaoGuildChatResult(errorCode,
									localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled), errorDetail));
							}

							return;
						}

						// True only for the first attempt, so the guild chat agreement can be
						// shown at most once per call.
						final boolean showGuildChatAgreement = true;

						createGuildChat(activity, kakaoProvider, guildId, playerId, guildName, nickname, worldId, guildImageUrl, guildDesc,
							profileImageUrl, showGuildChatAgreement, listener);
					}
				});
			}
		});
	}

	/**
	 * Posts the create request. If the server answers KAKAO_SERVER_NO_PERMISSION and the agreement
	 * is still allowed, the provider's guild chat agreement is shown and, on success, the request
	 * is retried once with the flag false. A second NO_PERMISSION therefore falls through to the
	 * error popup. INVALID_NPSN passes straight through, other errors show an alert with the
	 * server text first, and success clears errorText and errorDetail.
	 */
	private void createGuildChat(final Activity activity, final NXPKakao kakaoProvider, final String guildId, final String playerId,
		final String guildName, final String nickname, final String worldId, final String guildImageUrl, final String guildDesc,
		final String profileImageUrl,
		final boolean showGuildChatAgreement, final NXPCreateKakaoGuildChatListener listener) {

		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

		NXPCreateKakaoGuildChatRequest request = new NXPCreateKakaoGuildChatRequest(guildId, guildName, playerId, nickname, worldId,
			guildImageUrl, guildDesc, profileImageUrl);

		NXToyRequestPostman.getInstance()
			.postRequest(request, new NXToyRequestListener() {

				@Override
				public void onComplete(NXToyResult queryResult) {

					ToyLog.d("/sdk/createKakaoGuildChat.nx", "result", queryResult.toString());

					// This check runs before the result is cast, so the agreement branch works
					// with the plain query result.
					if (showGuildChatAgreement && queryResult.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {

						kakaoProvider.showGuildChatAgreement(activity, new NPAuthListener() {

							@Override
							public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

								if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

									if (listener == null) {

										return;
									}

									String errorText;

									// Canceling the agreement gets its own text; any other
									// agreement failure gets the create failure text.
									if (errorCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) {

										errorText = localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled);
									} else {

										errorText = localeManager.getString(R.string.npres_kakao_create_guild_chat_failed);
									}

									NXPCreateKakaoGuildChatResult result = new NXPCreateKakaoGuildChatResult();
									result.errorCode = errorCode;
									result.errorText = errorText;
									result.errorDetail = errorDetail;

									listener.onResult(result);
									return;
								}

								// Retry with the flag false, so a repeated permission error cannot
								// show the agreement again.
								createGuildChat(activity, kakaoProvider, guildId, playerId, guildName, nickname, worldId, guildImageUrl,
									guildDesc, profileImageUrl, false, listener);
							}
						});

						return;
					}

					// The cast assumes the postman returns an NXPCreateKakaoGuildChatResult for
					// this request; the same object is later passed to the listener.
					final NXPCreateKakaoGuildChatResult result = (NXPCreateKakaoGuildChatResult)queryResult;

					// An invalid NPSN is passed through without an error popup.
					if (queryResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {

						if (listener != null) {

							listener.onResult(result);
						}
						return;
					}

					// The alert shows the server's errorText, and the unchanged result goes to the
					// listener only after the user confirms.
					if (queryResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

						String title = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
						String message = queryResult.errorText;

						NXPKakaoSocialManager.this.showAlertDialog(activity, title, message, new NPListener() {

							@Override
							public void onResult(NXToyResult dialogResult) {

								if (listener != null) {

									listener.onResult(result);
								}
							}
						});
					} else {

						// Success clears both texts so the caller never sees server messages on a
						// successful result.
						if (listener != null) {

							result.errorText = "";
							result.errorDetail = "";

							listener.onResult(result);
						}
					}
				}
			});
	}

	/**
	 * Joins the guild chat for the given guild, with the same steps as createGuildChat: refresh
	 * the local player for its Kakao id, require the nickname agreement, then post the join
	 * request through the private overload, which may show the guild chat agreement once.
	 */
	public void joinGuildChat(final Activity activity, final String guildId, final String nickname,
		final String worldId, final String profileImageUrl,
		final NPListener listener) {

		final Context applicationContext = activity.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPJoinKakaoGuildChatResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPJoinKakaoGuildChatResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));

			}

			return;
		}

		kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						listener.onResult(new NXPJoinKakaoGuildChatResult(errorCode,
							localeManager.getString(R.string.npres_kakao_join_guild_chat_failed), errorDetail));
					}

					return;
				}

				// The refreshed player's Kakao id is sent with the join request and reused if the
				// request is retried after the agreement.
				final String playerId = bundle.getString("KEY_ID");

				showNicknameAgreementPopup(activity, kakaoProvider, playerId, new NPAuthListener() {

					@Override
					public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

						if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

							if (listener != null) {

								listener.onResult(new NXPJoinKakaoGuildChatResult(errorCode,
									localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled), errorDetail));
							}

							return;
						}

						// True on the first attempt only; the retry after the guild chat agreement
						// passes false.
						final boolean showGuildChatAgreement = true;

						joinGuildChat(activity, kakaoProvider, guildId, playerId, nickname, worldId, profileImageUrl, showGuildChatAgreement,
							listener);
					}
				});
			}
		});
	}

	/**
	 * Posts the join request and handles its answer as the create overload does: one agreement
	 * prompt and one retry on KAKAO_SERVER_NO_PERMISSION, INVALID_NPSN passed through without a
	 * popup, other errors shown in an alert before the listener runs, and texts cleared on
	 * success. Results here stay NXToyResult with no cast.
	 */
	private void joinGuildChat(final Activity activity, final NXPKakao kakaoProvider, final String guildId, final String playerId,
		final String nickname, final String worldId, final String profileImageUrl,
		final boolean showGuildChatAgreement, final NPListener listener) {

		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

		NXPJoinKakaoGuildChatRequest request = new NXPJoinKakaoGuildChatRequest(playerId, guildId, nickname, worldId, profileImageUrl);

		NXToyRequestPostman.getInstance()
			.postRequest(request, new NXToyRequestListener() {

				@Override
				public void onComplete(final NXToyResult queryResult) {

					ToyLog.d("/sdk/joinKakaoGuildChat.nx", "result", queryResult.toString());

					// Only the first attempt may prompt; a permission error on the retry goes to
					// the alert branch below.
					if (showGuildChatAgreement && queryResult.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {

						kakaoProvider.showGuildChatAgreement(activity, new NPAuthListener() {

							@Override
							public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

								if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

									if (listener == null) {

										return;
									}

									String errorText;

									if (errorCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) {

										errorText = localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled);
									} else {

										errorText = localeManager.getString(R.string.npres_kakao_join_guild_chat_failed);
									}

									NXPJoinKakaoGuildChatResult result = new NXPJoinKakaoGuildChatResult();
									result.errorCode = errorCode;
									result.errorText = errorText;
									result.errorDetail = errorDetail;

									listener.onResult(result);
									return;
								}

								// Retry with the same arguments and the flag false.
								joinGuildChat(activity, kakaoProvider, guildId, playerId, nickname, worldId, profileImageUrl, false, listener);
							}
						});

						return;
					}

					// An invalid NPSN is passed through without an error popup.
					if (queryResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {

						if (listener != null) {

							listener.onResult(queryResult);
						}
						return;
					}

					// The listener gets the query result only after the alert is confirmed, so the
					// caller waits on the user.
					if (queryResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

						String title = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
						String message = queryResult.errorText;

						NXPKakaoSocialManager.this.showAlertDialog(activity, title, message, new NPListener() {

							@Override
							public void onResult(NXToyResult result) {

								if (listener != null) {

									listener.onResult(queryResult);
								}
							}
						});
					} else {

						// Texts are cleared on the query result itself, which is the object handed
						// to the listener.
						if (listener != null) {

							queryResult.errorText = "";
							queryResult.errorDetail = "";

							listener.onResult(queryResult);
						}
					}
				}
			});
	}

	/**
	 * Leaves a guild chat. The local player is refreshed to get its Kakao id, then the leave
	 * request is posted. The server result goes to the listener with no popup; on success
	 * errorText and errorDetail are cleared. The delete, profile update, feed message, template
	 * message and kick methods below follow the same steps.
	 */
	public void leaveGuildChat(Context context, final String guildId, final String worldId, final NPListener listener) {

		final Context applicationContext = context.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPLeaveKakaoGuildChatResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPLeaveKakaoGuildChatResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));

			}

			return;
		}

		// A refresh failure is reported with the leave failure text and the provider's detail, and
		// no request is sent.
		kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						listener.onResult(new NXPLeaveKakaoGuildChatResult(errorCode,
							localeManager.getString(R.string.npres_kakao_leave_guild_chat_failed), errorDetail));
					}

					return;
				}

				// The refreshed Kakao player id identifies who is leaving.
				final String playerId = bundle.getString("KEY_ID");
				NXPLeaveKakaoGuildChatRequest request = new NXPLeaveKakaoGuildChatRequest(playerId, guildId, worldId);

				NXToyRequestPostman.getInstance()
					.postRequest(request, new NXToyRequestListener() {

						@Override
						public void onComplete(NXToyResult queryResult) {

							ToyLog.d("/sdk/leaveKakaoGuildChat.nx", "result", queryResult.toString());

							if (listener != null) {

								// Texts are cleared only on success, so server messages stay on
								// error results.
								if (queryResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

									queryResult.errorText = "";
									queryResult.errorDetail = "";
								}

								listener.onResult(queryResult);
							}
						}
					});
			}
		});
	}

	/**
	 * Deletes a guild chat: refreshes the local player for its Kakao id, posts the delete request,
	 * clears the texts on success and forwards the server result without a popup.
	 */
	public void deleteGuildChat(Context context, final String guildId, final String worldId, final NPListener listener) {

		final Context applicationContext = context.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPDeleteKakaoGuildChatResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPDeleteKakaoGuildChatResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));

			}

			return;
		}

		kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						listener.onResult(new NXPDeleteKakaoGuildChatResult(errorCode,
							localeManager.getString(R.string.npres_kakao_delete_guild_chat_failed), errorDetail));
					}

					return;
				}

				// The refreshed Kakao player id is sent as the requester of the delete.
				final String playerId = bundle.getString("KEY_ID");
				NXPDeleteKakaoGuildChatRequest request = new NXPDeleteKakaoGuildChatRequest(playerId, guildId, worldId);

				NXToyRequestPostman.getInstance()
					.postRequest(request, new NXToyRequestListener() {

						@Override
						public void onComplete(NXToyResult queryResult) {

							ToyLog.d("/sdk/deleteKakaoGuildChat.nx", "result", queryResult.toString());

							if (listener != null) {

								if (queryResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

									queryResult.errorText = "";
									queryResult.errorDetail = "";
								}

								listener.onResult(queryResult);
							}
						}
					});
			}
		});
	}

	/**
	 * Updates the player's guild chat nickname and profile image: refreshes the local player for
	 * its Kakao id, posts the update request, clears the texts on success and forwards the server
	 * result.
	 */
	public void updateGuildChatProfile(Context context, final String guildId, final String nickname, final String worldId,
		final String profileImageUrl, final NPListener listener) {

		final Context applicationContext = context.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPUpdateKakaoGuildChatProfileResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPUpdateKakaoGuildChatProfileResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));

			}

			return;
		}

		kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(errorCode,
							localeManager.getString(R.string.npres_kakao_update_guild_chat_profile_failed), errorDetail));
					}

					return;
				}

				// The refreshed Kakao player id identifies whose profile is updated, together with
				// the guild and world ids.
				final String playerId = bundle.getString("KEY_ID");
				NXPUpdateKakaoGuildChatProfileRequest request = new NXPUpdateKakaoGuildChatProfileRequest(playerId, guildId, nickname, worldId,
					profileImageUrl);

				NXToyRequestPostman.getInstance()
					.postRequest(request, new NXToyRequestListener() {

						@Override
						public void onComplete(NXToyResult queryResult) {

							ToyLog.d("/sdk/updateKakaoGuildChatProfile.nx", "result", queryResult.toString());

							if (listener != null) {

								if (queryResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

									queryResult.errorText = "";
									queryResult.errorDetail = "";
								}

								listener.onResult(queryResult);
							}
						}
					});
			}
		});
	}

	/**
	 * Posts a feed message with an icon image to the guild chat as the refreshed Kakao player,
	 * clearing the texts on success and forwarding the server result.
	 */
	public void sendGuildChatFeedMessage(Context context, final String guildId, final String message,
		final String iconImageUrl, final String worldId, final NPListener listener) {

		final Context applicationContext = context.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPSendKakaoGuildChatFeedMessageResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPSendKakaoGuildChatFeedMessageResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));

			}

			return;
		}

		kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(errorCode,
							localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed), errorDetail));
					}

					return;
				}

				// The player id is taken from the refresh bundle; a refresh failure is reported
				// with the send failure text instead.
				final String playerId = bundle.getString("KEY_ID");
				NXPSendFeedMessageToKakaoGuildChatRequest request = new NXPSendFeedMessageToKakaoGuildChatRequest(playerId, guildId, message,
					iconImageUrl, worldId);

				NXToyRequestPostman.getInstance()
					.postRequest(request, new NXToyRequestListener() {

						@Override
						public void onComplete(NXToyResult queryResult) {

							ToyLog.d("/sdk/sendFeedMessageToKakaoGuildChat.nx", "result", queryResult.toString());

							if (listener != null) {

								if (queryResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

									queryResult.errorText = "";
									queryResult.errorDetail = "";
								}

								listener.onResult(queryResult);
							}
						}
					});
			}
		});
	}

	/**
	 * Posts a template message with its arguments to the guild chat as the refreshed Kakao player.
	 * It shares the send failure text with the feed message method and clears the texts on
	 * success.
	 */
	public void sendGuildChatTemplateMessage(Context context, final String guildId, final String templateId,
		final Map<String, String> templateArgs, final String worldId, final NPListener listener) {

		final Context applicationContext = context.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPSendKakaoGuildChatTemplateMessageResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPSendKakaoGuildChatTemplateMessageResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));

			}

			return;
		}

		kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(errorCode,
							localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed), errorDetail));
					}

					return;
				}

				// The template id and arguments go to the server unchanged together with the
				// refreshed player id.
				final String playerId = bundle.getString("KEY_ID");
				NXPSendTemplateMessageToKakaoGuildChatRequest request = new NXPSendTemplateMessageToKakaoGuildChatRequest(playerId, guildId,
					templateId, templateArgs, worldId);

				NXToyRequestPostman.getInstance()
					.postRequest(request, new NXToyRequestListener() {

						@Override
						public void onComplete(NXToyResult queryResult) {

							ToyLog.d("/sdk/sendTemplateMessageToKakaoGuildChat.nx", "result", queryResult.toString());

							if (listener != null) {

								if (queryResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

									queryResult.errorText = "";
									queryResult.errorDetail = "";
								}

								listener.onResult(queryResult);
							}
						}
					});
			}
		});
	}

	/**
	 * Kicks the member with the given NPSN from the guild chat. The refreshed Kakao player id is
	 * sent as the requester, and the server result is forwarded with the texts cleared on success.
	 */
	public void removeGuildChatUser(Context context, final String npsn, final String guildId, final String worldId, final NPListener listener) {

		final Context applicationContext = context.getApplicationContext();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXPRemoveKakaoGuildChatUserResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXPRemoveKakaoGuildChatUserResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error)));

			}

			return;
		}

		kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, final Bundle bundle) {

				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						listener.onResult(new NXPRemoveKakaoGuildChatUserResult(errorCode,
							localeManager.getString(R.string.npres_kakao_remove_guild_chat_user_failed), errorDetail));
					}

					return;
				}

				final String playerId = bundle.getString("KEY_ID");
				// The requester's player id and the target's NPSN are both sent, so the server can
				// decide whether the requester may kick.
				NXPKickFromKakaoGuildChatRequest request = new NXPKickFromKakaoGuildChatRequest(playerId, npsn, guildId, worldId);

				NXToyRequestPostman.getInstance()
					.postRequest(request, new NXToyRequestListener() {

						@Override
						public void onComplete(NXToyResult queryResult) {

							ToyLog.d("/sdk/kickFromKakaoGuildChat.nx", "result", queryResult.toString());

							if (listener != null) {

								if (queryResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

									queryResult.errorText = "";
									queryResult.errorDetail = "";
								}

								listener.onResult(queryResult);
							}
						}
					});
			}
		});
	}

	/**
	 * Opens the KakaoTalk chatting tab. Unlike the validated calls it checks only the provider's
	 * local isConnected state and makes no server request; a disconnected provider answers
	 * KAKAO_NOT_CONNECTED. Results carry the OpenKakaoTalkChattingTab tag.
	 */
	public void openKakaoTalkChattingTab(Activity activity, final NPListener listener) {

		final NXToyLocaleManager localeManager =
			NXToyLocaleManager.getInstance(activity.getApplicationContext());
		final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

		if (this.isKakaoNotSupported(kakaoProvider)) {

			ToyLog.d("kakao is not supported.");

			if (listener != null) {

				listener.onResult(
					new NXToyResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error),
						"",
						NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
			}

			return;
		}

		if (kakaoProvider.isConnectionSupported() == false) {

			if (listener != null) {

				listener.onResult(
					new NXToyResult(
						NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
						localeManager.getString(R.string.npres_kakao_not_supported_error),
						"",
						NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
			}

			return;
		}

		if (kakaoProvider.isConnected() == false) {

			if (listener != null) {

				listener.onResult(
					new NXToyResult(
						NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(),
						localeManager.getString(R.string.npres_kakao_open_chatting_tab_failed),
						"",
						NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
			}

			return;
		}

		kakaoProvider.openKakaoTalkChattingTab(activity, new NPAuthListener() {

			@Override
			public void onResult(int i, String errorDetail, Bundle bundle) {

				if (listener == null) {

					return;
				}

				NXToyResult result = new NXToyResult();
				result.errorCode = i;
				result.errorDetail = errorDetail;
				result.requestTag = NXToyRequestTag.OpenKakaoTalkChattingTab.getValue();

				// errorText is set only for failures, so a successful result carries the
				// provider's detail and no text.
				if (i != NXToyErrorCode.SUCCESS.getCode()) {

					result.errorText = localeManager.getString(R.string.npres_kakao_open_chatting_tab_failed);
				}

				listener.onResult(result);
			}
		});
	}

	/**
	 * Confirms with the server that the current Kakao player is linked to the session, and reports
	 * the link details on success. With refreshLocalPlayer true the provider first refreshes its
	 * player. With false, an empty cached player id is treated as KAKAO_NOT_CONNECTED and any
	 * other id as SUCCESS, without a refresh. A null listener still runs the server check and any
	 * logout.
	 */
	private void validateKakaoConnection(final Context applicationContext
		, final NXPKakao kakaoProvider
		, boolean refreshLocalPlayer
		, final NXPKakaoConnectionListener listener) {

		NPAuthListener validateListener = new NPAuthListener() {

			@Override
			public void onResult(int errorCode, String errorDetail, Bundle bundle) {

				// A refresh failure, or an empty cached id, is reported with the user-info failure
				// text; no server request is made.
				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {

					if (listener != null) {

						NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

						listener.onResult(
							new NXPKakaoConnectionResult(
								errorCode, localeManager.getString(R.string.npres_get_userinfo_fail), errorDetail));
					}

					return;
				}

				// Ids are read from the provider after the refresh, not from the callback bundle,
				// which is null on the non-refresh path.
				final String playerId = kakaoProvider.getCurrentPlayerId();
				final String memberKey = kakaoProvider.getCurrentMemberKey();

				NXToyValidateNPSNtoLinkMemIDRequest request =
					new NXToyValidateNPSNtoLinkMemIDRequest(
						NXToyLoginType.LoginTypeKakao.getValue(), playerId);

				NXToyRequestPostman.getInstance()
					.postRequest(request, new NXToyRequestListener() {

						@Override
						public void onComplete(NXToyResult result) {

							ToyLog.d("/sdk/validateNPSNtoLinkMemID.nx Kakao", "result", result.toString());

							if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

								// Only INVALID_NPSN clears the local Kakao session; other server
								// errors leave it logged in and are just reported.
								if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {

									kakaoProvider.logout(applicationContext, null);
								}

								if (listener != null) {

									NXPKakaoConnectionResult kakaoConnectResult = new NXPKakaoConnectionResult();
									kakaoConnectResult.errorCode = result.errorCode;
									kakaoConnectResult.errorText = result.errorText;
									kakaoConnectResult.errorDetail = result.errorDetail;

									listener.onResult(kakaoConnectResult);
								}

								return;
							}

							// On success the result combines the session's NPSN with the
							// provider's current player id, member key and access token.
							if (listener != null) {

								NXPKakaoConnectionResult kakaoConnectResult = new NXPKakaoConnectionResult();
								kakaoConnectResult.result.npsn = NXToySessionManager.getInstance().getSession().getNpsn();
								kakaoConnectResult.result.playerId = playerId;
								kakaoConnectResult.result.memberKey = memberKey;
								kakaoConnectResult.result.accessToken = kakaoProvider.getAccessToken();

								listener.onResult(kakaoConnectResult);
							}
						}
					});
			}
		};

		// connect, message settings and invites pass true; status, user info, friend calls and
		// startKakao pass false after their own provider call.
		if (refreshLocalPlayer) {

			kakaoProvider.refreshLocalPlayer(applicationContext, validateListener);
		} else {

			if (NXStringUtil.isNullOrEmpty(kakaoProvider.getCurrentPlayerId())) {

				validateListener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "", null);
			} else {

				validateListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
			}
		}
	}

	/**
	 * Builds the user info with the session's NPSN; the fields come from the bundle through
	 * initKakaoUserInfo.
	 */
	private NXPKakaoUserInfo makeKakaoUserInfo(Bundle bundle, long npsn) {

		NXPKakaoUserInfo kakaoUserInfo = new NXPKakaoUserInfo();
		this.initKakaoUserInfo(kakaoUserInfo, bundle, npsn);

		return kakaoUserInfo;
	}

	/**
	 * Friend infos are filled by the same routine as user infos; the NPSN is the linked one for
	 * getFriends and 0 for invitable friends.
	 */
	private NXPKakaoFriendInfo makeKakaoFriendInfo(Bundle bundle, long subACSNPSN) {

		NXPKakaoFriendInfo friendInfo = new NXPKakaoFriendInfo();
		this.initKakaoUserInfo(friendInfo, bundle, subACSNPSN);

		return friendInfo;
	}

	/**
	 * Copies the bundle's profile keys onto the info object. Missing string keys become null,
	 * while missing boolean and int keys become false and 0, as Bundle getters return when no
	 * default is given.
	 */
	private void initKakaoUserInfo(NXPKakaoUserInfo kakaoUserInfo, Bundle bundle, long npsn) {

		kakaoUserInfo.npsn = npsn;
		kakaoUserInfo.playerId = bundle.getString("KEY_ID");
		kakaoUserInfo.memberKey = bundle.getString("KEY_MEMBER_KEY");
		kakaoUserInfo.nickname = bundle.getString("KEY_PERSON_NAME");
		kakaoUserInfo.profileImageUrl = bundle.getString("KEY_PROFILE_IMAGE_URL");
		kakaoUserInfo.thumbnailImageUrl = bundle.getString("KEY_PICTURE_URL");
		kakaoUserInfo.isAllowedMessage = bundle.getBoolean("KEY_IS_ALLOWED_MESSAGE");
		kakaoUserInfo.remainingInviteCount = bundle.getInt("KEY_REMAINING_INVITE_COUNT");
		kakaoUserInfo.remainingGroupMessageCount = bundle.getInt("KEY_REMAINING_GROUP_MESSAGE_COUNT");
		kakaoUserInfo.accessToken = bundle.getString("KEY_ACCESSTOKEN");
	}

	/**
	 * True when no Kakao provider is registered or the device runs below Android 5.0 (Lollipop);
	 * every public method except isConnectionSupported starts with this check.
	 */
	private boolean isKakaoNotSupported(NXPKakao kakaoProvider) {

		return kakaoProvider == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}
}
