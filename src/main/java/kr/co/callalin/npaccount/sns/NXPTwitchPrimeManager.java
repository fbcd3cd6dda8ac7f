/*
 * Singleton entry point for three account operations that rely on the provider returned by
 * NXPProviderManager.getAmazonProvider: fetching offers, verifying membership and notifying a
 * reward. Each method first checks that the provider exists and otherwise reports UNSUPPORTED to
 * the listener. The rest is a chain of asynchronous callbacks in which each step starts only after
 * the previous one succeeds. Every failure branch makes one listener call and returns. The
 * listener may be null, and the manager keeps no fields between calls.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.amazon.NXPAmazon;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetTwitchPrimeOffersRequest;
import kr.co.callalin.npaccount.auth.request.NXToyNotifyTwitchPrimeRewardRequest;
import kr.co.callalin.npaccount.auth.request.NXToyVerifyTwitchPrimeMembershipRequest;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeMembershipListener;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeOffersListener;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTwitchPrimeManager {
	
	// Singleton class
	private static class Singleton {
		private static final NXPTwitchPrimeManager instance = new NXPTwitchPrimeManager();
	}
	public static NXPTwitchPrimeManager getInstance() {
		return Singleton.instance;
	}
	private NXPTwitchPrimeManager() {
		// do nothing
	}

	
	/**
	 * Asks the server for offers tied to the game id that the provider reports. The server result
	 * is cast to NXPToyTwitchPrimeOffersResult, so the request must produce a result of that
	 * class.
	 */
	public void getTwitchPrimeOffers(final NXPTwitchPrimeOffersListener listener) {
		NXPAmazon amazonProvider = NXPProviderManager.getInstance().getAmazonProvider();
		if (amazonProvider == null) {
			ToyLog.d("Amazon Provider is not supported.");

			if (listener != null) {
				NXPToyTwitchPrimeOffersResult result = new NXPToyTwitchPrimeOffersResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type");
				listener.onResult(result);
			}
			return;
		}

		String amazonGameId = amazonProvider.getAmazonGameId();

		NXToyGetTwitchPrimeOffersRequest getOffersRequest = new NXToyGetTwitchPrimeOffersRequest(amazonGameId);

		NXToyRequestPostman.getInstance().postRequest(getOffersRequest, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult result) {
				ToyLog.d("getTwitchPrimeOffers", "resultJsonStr", result);

				if (listener != null) {
					listener.onResult((NXPToyTwitchPrimeOffersResult)result);
				}
			}
		});
	}

	/**
	 * Runs three steps in order: connectToNpsn with the Amazon SNS type, then
	 * provider.getUserInfo, then a server verify request built from the user's access token and
	 * the provider's client id. A failure at any step stops the chain.
	 */
	public void verifyTwitchPrimeMembership(final Activity activity, final NXPTwitchPrimeMembershipListener listener) {		
		final NXPAmazon amazonProvider = NXPProviderManager.getInstance().getAmazonProvider();
		if (amazonProvider == null) {			
			ToyLog.d("Amazon Provider is not supported.");

			if (listener != null) {
				NXPToyTwitchPrimeMembershipResult result = new NXPToyTwitchPrimeMembershipResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type");
				listener.onResult(result);
			}
			return;
		}
		
		NXPSNSManager.getInstance().connectToNpsn(activity, NPAccount.SnsTypeAmazon, new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				// On a failed connect, the original error code, text and detail are passed through
				// unchanged.
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					ToyLog.i("Failed verifyTwitchPrimeMembership. (connectAmazon)",
							"errorCode", result.errorCode,
							"errorText", result.errorText,
							"errorDetail", result.errorDetail);

					if (listener != null) {
						NXPToyTwitchPrimeMembershipResult primeMembershipResult = new NXPToyTwitchPrimeMembershipResult(result.errorCode, result.errorText, result.errorDetail);
						listener.onResult(primeMembershipResult);
					}
					return;
				}
				

				// The application context is passed rather than the activity, so this step does
				// not hold on to the activity itself.
				amazonProvider.getUserInfo(activity.getApplicationContext(), new NPAuthListener() {
					@Override
					public void onResult(int errorCode, String errorDetail, Bundle data) {
						if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
							ToyLog.i("Failed verifyTwitchPrimeMembership. (getUserInfo)",
									"errorCode", errorCode,
									"errorDetail", errorDetail);

							if (listener != null) {
								// A getUserInfo failure is reported as AMAZON_LOGIN_FAILED with a
								// localized login-failed text; only the provider's detail string
								// is kept.
								NXPToyTwitchPrimeMembershipResult primeMembershipResult = new NXPToyTwitchPrimeMembershipResult();
								primeMembershipResult.errorCode = NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode();
								primeMembershipResult.errorText = NXToyLocaleManager.getInstance(activity).getString(R.string.npres_loginfailed);
								primeMembershipResult.errorDetail = errorDetail;

								listener.onResult(primeMembershipResult);
							}
							return;
						}

						// These are the keys the provider's user-info Bundle uses; a missing key
						// yields null from Bundle.getString.
						String amazonAccessToken = data.getString("KEY_ACCESSTOKEN");
						String amazonClientId = amazonProvider.getAmazonClientId();
						// The id, email and name are not sent to the server; they are used only in
						// the log line of the verify callback.
						final String amazonUserId = data.getString("KEY_ID");
						final String amazonUserEmail = data.getString("KEY_EMAIL");
						final String amazonUserName = data.getString("KEY_PERSON_NAME");

						NXToyVerifyTwitchPrimeMembershipRequest verifyRequest = new NXToyVerifyTwitchPrimeMembershipRequest(amazonAccessToken, amazonClientId);

						NXToyRequestPostman.getInstance().postRequest(verifyRequest, new NXToyRequestListener() {
							@Override
							public void onComplete(NXToyResult result) {
								// The server result is logged as success or failure together with
								// the user fields and the isPrimeMember flag, then handed to the
								// listener unchanged.
								NXPToyTwitchPrimeMembershipResult primeMembershipResult = (NXPToyTwitchPrimeMembershipResult)result;
								ToyLog.i(result.errorCode != NXToyErrorCode.SUCCESS.getCode() ? "Failed verifyTwitchPrimeMembership. (verifyMembership.nx)" : "Succeeded verifyTwitchPrimeMembership. (verifyMembership.nx)",
										"errorCode", result.errorCode,
										"errorText", result.errorText,
										"errorDetail", result.errorDetail,
										"amazonUserId", amazonUserId,
										"amazonUserEmail", amazonUserEmail,
										"amazonUserName", amazonUserName,
										"isPrimeMember", primeMembershipResult.result.isPrimeMember);

								if (listener != null) {
									listener.onResult(primeMembershipResult);
								}
							}
						});
					}
				});
			}
		});
		
	}
	
	/**
	 * Unlike verifyTwitchPrimeMembership, this does not connect the account first. It requires a
	 * valid session login type, fetches an access token from the provider, and then posts the
	 * reward notice for offerId.
	 */
	public void notifyTwitchPrimeReward(final Activity activity, final String offerId, final NPListener listener) {
		 
		final NXPAmazon amazonProvider = NXPProviderManager.getInstance().getAmazonProvider();
		if (amazonProvider == null) {			
			ToyLog.d("Amazon Provider is not supported.");

			if (listener != null) {
				NXToyResult result = new NXToyResult(
						NXToyErrorCode.UNSUPPORTED.getCode(),
						"Unsupported type",
						"Unsupported type",
						NXToyRequestTag.NotifyTwitchPrimeReward.getValue());

				listener.onResult(result);
			}
			return;
		}

		// Fetched before the callbacks so both the session check and the token failure branch can
		// build localized messages.
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

		// When the current session's type is not a valid login type, the call ends with
		// TOYSERVER_AUTH_NOT_VALID, and the same localized text is used as both errorText and
		// errorDetail.
		if (!NXToyLoginType.isValidLoginType(NXToySessionManager.getInstance().getSession().getType())) {
			if (listener != null) {
				String errorMessage = localeManager.getString(R.string.npres_get_userinfo_fail);

				NXToyResult result = new NXToyResult();
				result.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
				result.errorText = errorMessage;
				result.errorDetail = errorMessage;
				result.requestTag = NXToyRequestTag.NotifyTwitchPrimeReward.getValue();

				listener.onResult(result);
			}
			return;
		}

		
		amazonProvider.getAccessToken(new NPAuthListener() {
			@Override
			public void onResult(int errorCode, String errorDetail, Bundle data) {
				// A token failure keeps the provider's errorCode but replaces the text with a
				// localized message and keeps the provider's detail.
				if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					if (listener != null) {
						NXToyResult result = new NXToyResult();
						result.errorCode = errorCode;
						result.errorText = localeManager.getString(R.string.npres_amazon_getting_access_token_failed);
						result.errorDetail = errorDetail;
						result.requestTag = NXToyRequestTag.NotifyTwitchPrimeReward.getValue();

						listener.onResult(result);
					}

					return;
				}
				
				// 아마존 액세스 토큰과 offerId로 트위치 프라임 보상 지급을 알리는 Request
				String accessToken = data.getString("KEY_ACCESSTOKEN");
				
				NXToyNotifyTwitchPrimeRewardRequest request = new NXToyNotifyTwitchPrimeRewardRequest(accessToken, offerId);
				
				NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
					@Override
					public void onComplete(NXToyResult nxToyResult) {
						ToyLog.d("notifyTwitchPrimeReward", "resultJsonStr", nxToyResult);

						if (listener != null) {
							// Every result from this method carries the NotifyTwitchPrimeReward
							// tag, so a shared NPListener can tell which request answered.
							nxToyResult.requestTag = NXToyRequestTag.NotifyTwitchPrimeReward.getValue();

							listener.onResult(nxToyResult);
						}
					}
				});
				
			}
		});
	}
	
}
