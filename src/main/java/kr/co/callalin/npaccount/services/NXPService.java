/*
 * Runs the startup handshake with the toy server and keeps the service settings it returns.
 * enterToy makes sure an advertising id is cached, then requestEnterToy either replays a stored
 * maintenance result or posts an enter request built from the SIM's network codes. The server
 * response is saved into the singleton and into common preferences. It then passes through a chain
 * of NPListener decorators: third-party account prep, NGSM init, network ping, OTP check,
 * reward-event dialog, result handling and ban handling. Only after that chain does it reach the
 * caller's listener. Other components read the saved service through the singleton's query
 * methods.
 */
package kr.co.callalin.npaccount.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.preference.model.NXToyMaintenanceEnterToyResultInfo;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.ngsm.Ngsm;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPAuthenticationEnvironment;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEnterResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import kr.co.callalin.npaccount.auth.util.NXPIdentifierUtil;
import kr.co.callalin.npaccount.ping.NXPToyPing;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.npaccount.youtubereward.NXPYoutubeRewardManager;
import kr.co.callalin.toy.listener.NPListener;

public class NXPService {

    /**
     * Resets only the singleton's service, context and auth manager; the stored listener, locale
     * manager, reward flag and cycle string keep their values.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            LazyHolder.INSTANCE.currentService = null;
            LazyHolder.INSTANCE.applicationContext = null;
            LazyHolder.INSTANCE.authManager = null;
        }
    };
    
    private Context applicationContext;
    private NXToyAuthManager authManager;
    /**
     * Non-null once an enter response that carried a result set has been saved; isLoaded and every
     * service query key off it.
     */
    private NXToyService currentService;
    /**
     * Raw cycle string from the last saved enter response; it may be null when the server sent
     * none.
     */
    private String gpgCycle;
    /**
     * Caller's listener for the enter request in flight; the dispatcher reads and clears it when
     * the result comes back.
     */
    private NPListener enterToyListener;
    private boolean useYoutubeRewardEvent;
    private NXToyLocaleManager localeManager;

    /**
     * Final hop of every enter flow, including the maintenance replay. It hands the result to
     * whatever listener is stored at that moment, so a later enterToy call replaces the target of
     * an earlier request still in flight.
     */
    private final NPListener enterToyCallbackDispatcher = new NPListener() {
        @Override
        public void onResult(NXToyResult result) {
            final NPListener listener = enterToyListener;
            // Cleared before the call so each stored listener gets at most one result; a second
            // result with no stored listener is dropped silently.
            enterToyListener = null;

            if (listener != null) {
                ToyLog.it(NXToyIntegrationTestCode.EnterToyCallback, "Callback to EnterToy. result:" + result);
                listener.onResult(result);
            }
        }
    };

    /**
     * Lazy-holder singleton: the instance is created on the first call, through class
     * initialisation of LazyHolder.
     */
    public static NXPService getInstance() {
        return LazyHolder.INSTANCE;
    }

    private NXPService() {
    }

    /**
     * 토이의 모든 초기화가 끝났는지 여부
     */
    public boolean isLoaded() {
        return this.currentService != null;
    }

    /**
     * 토이 서버에 청구한다.
     *
     * @param enterToyListener : 청구 진행 중의 콜백
     */
    public void enterToy(final Activity activity, final NPListener enterToyListener) {
        // The caller's listener is kept in a field, and the dispatcher, not this listener, is
        // handed down the chain.
        this.enterToyListener = enterToyListener;
        // The application context is stored so later calls do not keep the activity alive; the
        // locale manager is built from it on the next line.
        this.applicationContext = activity.getApplicationContext();

        this.authManager = NXToyAuthManager.getInstance();
        this.localeManager = NXToyLocaleManager.getInstance(this.applicationContext);

        // If no advertising id has been cached yet, fetch it before calling enterToy
        String cachedAdsId = NXAdsUtil.getCachedAdvertisingId();
        if (NXStringUtil.isNotEmpty(cachedAdsId)) {
            requestEnterToy(activity, this.enterToyCallbackDispatcher);
        } else {
            NXAdsUtil.getAdvertisingIdAfterCaching(this.applicationContext,
                    result -> requestEnterToy(activity, NXPService.this.enterToyCallbackDispatcher));
        }
    }

    /**
     * The listener passed here is always the dispatcher. Every branch ends by calling it once,
     * either directly with a cached result or at the end of the decorator chain.
     */
    private void requestEnterToy(final Activity activity, final NPListener enterToyListenerLocal) {

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        NXToyMaintenanceEnterToyResultInfo enterToyMaintenance = commonPreferenceController.getMaintenanceEnterToyResultInfo();
        // A maintenance result is cached only by EnterToyResultHandler when the server reports
        // console maintenance; while it is fresh, no request is sent.
        if(enterToyMaintenance != null && enterToyMaintenance.getEnterToyResult() != null) {
            long nextSendingTime = enterToyMaintenance.getNextSendingTime();
            // Example: if nextSendingTime is now plus 30000 ms, the log shows 30000 remaining and
            // the cached result goes straight to the listener.
            if(nextSendingTime > System.currentTimeMillis()){
                long remainCacheExpireTime = nextSendingTime - System.currentTimeMillis();
                ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Remain response cache expire millisecond time is " + remainCacheExpireTime +
                        ", country is " + NXToyCommonPreferenceController.getInstance().getCountry());

                enterToyListenerLocal.onResult(enterToyMaintenance.getEnterToyResult());
                return;
            }
            // Once the cache time has passed, the stale entry is removed and a normal request
            // follows.
            commonPreferenceController.removeMaintenanceEnterToyResultInfo();
        }

        int mnc = 0;
        int mcc = 0;
        String mncStr = NXTelephonyUtil.getMnc(this.applicationContext);
        String mccStr = NXTelephonyUtil.getMcc(this.applicationContext);
        // Both codes parse in one try, so a bad value in either resets both to 0. For example, mcc
        // "450" with a non-numeric mnc still sends mcc 0.
        try {
            mnc = (mncStr != null) ? Integer.parseInt(mncStr) : 0;
            mcc = (mccStr != null) ? Integer.parseInt(mccStr) : 0;
        } catch (Exception e) {
            mnc = 0;
            mcc = 0;
        }
        // The raw strings are stored, not the parsed ints, so preferences keep null or non-numeric
        // values exactly as read.
        commonPreferenceController.setMNC(mncStr);
        commonPreferenceController.setMCC(mccStr);
        NXPKakaoSocialManager.getInstance().startKakao(activity);

        NXToyEnterToyRequest request = new NXToyEnterToyRequest(mnc, mcc);

        // Runs when the server answers. The response is saved first so that the decorators below,
        // which call back into this singleton for the OTP and reward flags, see the new service
        // settings.
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            NXToyEnterResult enterToyResult = (NXToyEnterResult) result;
            // An error response has no result set; nothing is saved, so currentService keeps any
            // value from an earlier call.
            if (enterToyResult.result != null) {
                saveToyBaseInfo(enterToyResult.result);
                // Log upload is changed only when a service block was saved; otherwise the earlier
                // setting stays.
                if (this.currentService != null) {
                    // buildVer 2 follows the server's plex logging flag, others always send
                    if (this.currentService.buildVer == 2) {
                        ToyLog.setSendToServer(enterToyResult.result.enablePlexLogging);
                    } else {
                        ToyLog.setSendToServer(true);
                    }
                }
            }

            // Session values are read after the response has been saved; loginType picks the
            // third-party step at the head of the chain.
            final int loginType = NXToySessionManager.getInstance().getSession().getType();
            final NXToyCommonPreferenceController commonPreference = NXToyCommonPreferenceController.getInstance();
            final NXToySession session = NXToySessionManager.getInstance().getSession();
            final String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

            // Last stage before the dispatcher. When the ban handler reports a banned user and the
            // ban dialog is in use, it logs out and reports auth-not-valid with the
            // user-info-failure message. Otherwise it forwards the result it was given.
            NXPBanUserHandler banUserHandler = new NXPBanUserHandler(activity, (isBannedUser, useBanDialog, originalResult) -> {
                if (isBannedUser && useBanDialog) {
                    NXToyAuthManager.getInstance().logout(activity, logoutResult -> {
                        String msg = localeManager.getString(R.string.npres_get_userinfo_fail);
                        int errCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                        enterToyListenerLocal.onResult(new NXToyEnterResult(errCode, msg, msg));
                    });
                } else {
                    enterToyListenerLocal.onResult(originalResult);
                }
            });

            // Order of the chain as built: third-party account prep, then NGSM init, then the
            // ping, then the OTP check, then the reward dialog, then EnterToyResultHandler, then
            // the ban handler. Each stage calls the next one only when its own async work
            // finishes.
            new ThirdPartyAccountPreProcess(activity, new NgsmInitializationDecorator(activity, new UserNetworkQualityMeasurementDecorator(
                    new NexonOTPDecorator(
                            new YoutubeRewardEventDecorator(
                                    activity,
                                    new EnterToyResultHandler(activity, banUserHandler)),
                            this.applicationContext,
                            this.authManager
                    ), activity, serviceId, commonPreference.getAdvertisingId(), session.getNpsn())

            ),
                    loginType).onResult(enterToyResult);
        });
    }

    /**
     * Nexon OTP 사용 가능한 상태인지 확인한다.
     *
     * @return 넥슨 OTP 사용 가능한 상태이면 true, 그렇지 않으면 false
     */
    public boolean isAvailableNexonOTP() {
        if (this.currentService == null)
            return false;
        NXPAuthenticationEnvironment authenticationType = this.getAuthenticationEnvironment();

        // True only when useNexonOTP is 1 and the environment is KRPC or TPA. Example: useNexonOTP
        // 1 with the ARENA environment returns false.
        return !(this.currentService.useNexonOTP != 1 ||
                !(authenticationType == NXPAuthenticationEnvironment.KRPC || authenticationType == NXPAuthenticationEnvironment.TPA));
    }

    /**
     * Nexon OTP 사용하도록 설정되어 있는지 확인한다.
     *
     * @return 넥슨 OTP 사용하도록 되어 있으면 true, 그렇지 않으면 false
     */
    public boolean useNexonOTP() {
        if (this.currentService == null)
            return false;

        return this.currentService.useNexonOTP == 1;
    }

    /**
     * Copies the response into the singleton fields and common preferences; requestEnterToy calls
     * it only when the response has a result set.
     */
    private void saveToyBaseInfo(NXToyEnterResult.ResultSet enterToyResult) {
        ToyLog.d("Save enterToyResult.");
        this.currentService = enterToyResult.service;

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        if (this.currentService != null) {
            commonPreferenceController.setServiceTitle(this.currentService.title);
            commonPreferenceController.setLoginUIType(this.currentService.loginUIType);
            commonPreferenceController.setNxkATL(this.currentService.nxkATL);
            commonPreferenceController.setServiceClientId(this.currentService.clientId);
            commonPreferenceController.setUseMemberships(NXJsonUtil.toJsonString(this.currentService.useMemberships));
            commonPreferenceController.setPolicyApiVer(this.currentService.policyApiVer);
            commonPreferenceController.setTermsApiVer(this.currentService.termsApiVer);
            // Integer flags from the server become booleans by comparing with 1, so any other
            // value, such as 2, is stored as false.
            commonPreferenceController.setUseTPA(this.currentService.useTPA == 1);
            commonPreferenceController.setGRBRating(this.currentService.grbRating);
            commonPreferenceController.setUseGbNpsn(this.currentService.useGbNpsn == 1);
            commonPreferenceController.setUseGbKrpc(this.currentService.useGbKrpc == 1);
            commonPreferenceController.setUseGbArena(this.currentService.useGbArena == 1);
            commonPreferenceController.setUseGbJppc(this.currentService.useGbJppc == 1);
            commonPreferenceController.setUseBanDialog(this.currentService.useToyBanDialog == 1);
            commonPreferenceController.setNkMemberAccessCode(this.currentService.nkMemberAccessCode);
            // Sets the GCID flag to true when any membership equals the game-center login type;
            // nothing here sets it back to false.
            for (Integer membership : this.currentService.useMemberships) {
                if (membership == NXToyLoginType.LoginTypeGameCenter.getValue()) {
                    commonPreferenceController.setUseGCID(true);
                }
            }
        }

        if (enterToyResult.endBanner != null) {
            commonPreferenceController.setEndingBanner(NXJsonUtil.toJsonString(enterToyResult.endBanner));
        }

        // The base plate is stored under the locale code current at save time, so a later locale
        // change reads a different key.
        if (enterToyResult.basePlate != null) {
            commonPreferenceController.setBasePlate(localeManager.getLocale().getLocaleCode(),
                    NXJsonUtil.toJsonString(enterToyResult.basePlate));
        }

        // 국가 코드가 내려오지 않으면, 국가 설정하지 않는다.
        String country = enterToyResult.country;
        if (NXStringUtil.isNotEmpty(country)) {
            // The country is written only while the stored init flag is empty. The flag is set to
            // the country afterwards, so later responses update only the flag and keep the first
            // stored country.
            if ("".equals(commonPreferenceController.getInitCountryFlag())) {
                commonPreferenceController.setCountry(country);
            }
            commonPreferenceController.setInitCountryFlag(country);
        }
        if (enterToyResult.offerwall != null) {
            commonPreferenceController.setOfferwall(NXJsonUtil.toJsonString(enterToyResult.offerwall));
        }

        // Written without a null check, unlike the optional blocks above, so a missing region
        // overwrites any earlier value.
        commonPreferenceController.setUserArenaRegion(enterToyResult.userArenaRegion);

        useYoutubeRewardEvent = enterToyResult.useYoutubeRewardEvent;
        // Reward settings are kept only in memory; YoutubeRewardEventDecorator and
        // getYoutubeRewardDialogResponseCount read them back from the singleton.
        gpgCycle = enterToyResult.gpgCycle;
        if (enterToyResult.eve != null) {
            commonPreferenceController.setEveDomain(enterToyResult.eve.domain);
        }
    }

    /**
     * Picks the authentication environment from the saved service flags and the locale manager's
     * country. It returns UNKNOWN before any service has been saved.
     */
    public NXPAuthenticationEnvironment getAuthenticationEnvironment() {
        if (this.currentService == null) {
            ToyLog.d("service information not found");
            return NXPAuthenticationEnvironment.UNKNOWN;
        }

        // Within the global-NPSN branch, KRPC is checked before JPPC and JPPC before ARENA.
        // Example: useGbKrpc 1 with useRegionLock 1 returns KRPC even for a user in Japan, because
        // the lock skips the country test.
        if (this.currentService.useGbNpsn == 1) {
            NXLocale.COUNTRY userCountry = this.localeManager.getCountry();

            if (this.currentService.useGbKrpc == 1 && (this.currentService.useRegionLock == 1 || userCountry == NXLocale.COUNTRY.Korea)) {
                return NXPAuthenticationEnvironment.KRPC;
            } else if (this.currentService.useGbJppc == 1 && (this.currentService.useRegionLock == 1 || userCountry == NXLocale.COUNTRY.Japan)) {
                return NXPAuthenticationEnvironment.JPPC;
            } else if (this.currentService.useGbArena == 1) {
                return NXPAuthenticationEnvironment.ARENA;
            } else {
                ToyLog.e("enterToy server response error",
                        "useGbKrpc", this.currentService.useGbKrpc,
                        "useGbJppc", this.currentService.useGbJppc,
                        "useGbArena", this.currentService.useGbArena,
                        "membershipList", this.currentService.useMemberships);
                // No global membership flag matched, so the error is logged and the code falls
                // back to TOYNPSN instead of failing.
                return NXPAuthenticationEnvironment.TOYNPSN;
            }
        } else if (this.currentService.useTPA == 1)
            return NXPAuthenticationEnvironment.TPA;
        else
            return NXPAuthenticationEnvironment.TOYNPSN;
    }

    // Returns -1 when the server sent no cycle value
    public int getYoutubeRewardDialogResponseCount() {
        if (gpgCycle == null)
            return -1;

        // Parses the stored string each time it is called; for example, "3" gives 3.
        return Integer.parseInt(gpgCycle);
    }

    public boolean getUseYoutubeReward() {
        return useYoutubeRewardEvent;
    }

    /**
     * Turns the chain's result into the enter result for the ban handler. It also resets the
     * phone-number flag once for matching service ids, and caches maintenance failures for the
     * replay in requestEnterToy.
     */
    private static class EnterToyResultHandler implements NPListener {
        private Activity activity;
        private NPListener listener;

        private EnterToyResultHandler(Activity activity, NPListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult enterToyResult) {
            final NXToyAuthManager authManager = NXToyAuthManager.getInstance();
            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(this.activity.getApplicationContext());
            final NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
            final NXToySession session = NXToySessionManager.getInstance().getSession();
            final String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

            // Only the first run for these service ids clears the has-phone-number flag; setting
            // the initialized flag stops it from being cleared again on later runs.
            if (serviceId != null) {
                if (serviceId.contains("1492") || serviceId.contains("1430") || serviceId.contains("1431")) {
                    if (!commonPreferenceController.getIsInitializedHasPhoneNumberFlag()) {
                        commonPreferenceController.removeHasPhoneNumberFlag();
                        commonPreferenceController.setIsInitializedHasPhoneNumberFlag();
                    }
                }
            }

            // A fresh result is built rather than forwarding the server's, so only the error
            // fields and the EnterToy request tag reach the listener.
            final NXToyResult result = new NXToyResult();

            if (enterToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {

                NXToyEnterResult enterToyResultCast = (NXToyEnterResult) enterToyResult;
                // A successful response with no logged-in session is turned into auth-not-valid
                // with the user-info-failure message.
                if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
                    ToyLog.d("Handle EnterToyResult. getLoginType() is LoginTypeNotLogined so set 5001 to errorCode.");
                    result.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                    result.errorDetail = localeManager.getString(R.string.npres_get_userinfo_fail);
                    result.errorText = localeManager.getString(R.string.npres_get_userinfo_fail);
                    result.requestTag = NXToyRequestTag.EnterToy.getValue();
                } else {
                    // Receives the terms-agreement outcome. On success it forwards a result that
                    // carries only the request tag. On failure it logs out first, then reports
                    // auth-not-valid with the login-cancel message.
                    NPListener nativeAgreeGameGuardCallback = new NPListener() {
                        @Override
                        public void onResult(NXToyResult xPResult) {
                            NXToyResult result = new NXToyResult();
                            result.requestTag = NXToyRequestTag.EnterToy.getValue();

                            if (xPResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                EnterToyResultHandler.this.listener.onResult(result);
                            } else {
                                authManager.logout(EnterToyResultHandler.this.activity, new NPListener() {
                                    @Override
                                    public void onResult(NXToyResult xpResult) {
                                        String msg = localeManager.getString(R.string.npres_logincancel);
                                        result.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                                        result.errorText = msg;
                                        result.errorDetail = msg;
                                        result.requestTag = NXToyRequestTag.EnterToy.getValue();
                                        EnterToyResultHandler.this.listener.onResult(result);
                                    }
                                });
                            }
                        }
                    };

                    // This path returns early, so a logged-in success never reaches the
                    // maintenance caching below.
                    NXToyEnterResult.ResultSet resultSet = enterToyResultCast.result;
                    authManager.agreeTermsIfHasAdditionalTerms(this.activity, resultSet.termsAgree, resultSet.isPrivacyConsigned, nativeAgreeGameGuardCallback);
                    return;
                }
            } else {
                result.errorCode = enterToyResult.errorCode;
                result.errorDetail = enterToyResult.errorDetail;
                result.errorText = enterToyResult.errorText;
                result.requestTag = NXToyRequestTag.EnterToy.getValue();
            }


            // Only the console-maintenance error is cached, with the current time, which makes
            // requestEnterToy replay it until its next sending time has passed.
            if (result.errorCode == NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode()) {
                commonPreferenceController.setMaintenanceEnterToyResultInfo(new NXToyMaintenanceEnterToyResultInfo(System.currentTimeMillis(), result));
                ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Set expire millisecond time is " + System.currentTimeMillis() +
                        ", country is " + commonPreferenceController.getCountry());
            }

            listener.onResult(result);
        }
    }

    /**
     * Acts only on a successful response while the session is still not logged in; every other
     * result passes through unchanged.
     */
    private static class NexonOTPDecorator implements NPListener {
        private NPListener listener;
        private Context context;
        private NXToyAuthManager authManager;

        private NexonOTPDecorator(NPListener listener, Context context, NXToyAuthManager authManager) {
            this.listener = listener;
            this.context = context;
            this.authManager = authManager;
        }

        @Override
        public void onResult(final NXToyResult toyResult) {
            final NXToySessionManager sessionManager = NXToySessionManager.getInstance();
            if (toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode() &&
                    sessionManager.getSession().getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
                // A member number of 0 means no pending OTP user, so the OTP lookup is skipped.
                long serviceMemberNo = sessionManager.getOtpUserSession().getMemberSNForAutoSignIn();
                if (NXPService.getInstance().useNexonOTP() && serviceMemberNo != 0L) {
                    authManager.getUserSecurityInfo(this.context, NXPIdentifierUtil.generateOtpAuthIdentifier(), serviceMemberNo, new NPListener() {
                        @Override
                        public void onResult(NXToyResult xPResult) {
                            xPResult.requestTag = NXToyRequestTag.EnterToy.getValue();
                            // An inactive account becomes auth-not-valid with the
                            // user-info-failure message. Other lookup errors are rewrapped as
                            // enter results that keep the error code and texts.
                            if (xPResult.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
                                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
                                String errRes = localeManager.getString(R.string.npres_get_userinfo_fail);
                                int errCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                                listener.onResult(new NXToyEnterResult(errCode, errRes, errRes));
                            } else if (xPResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                listener.onResult(new NXToyEnterResult(xPResult.errorCode, xPResult.errorText, xPResult.errorDetail));
                            } else if (((NXToyGetUserSecurityInfoResult) xPResult).result.securityState == 0) {
                                // No OTP security set: drop the pending OTP user and continue
                                NXPProviderManager providerManager = NXPProviderManager.getInstance();
                                // The provider is chosen from the pending OTP session's login
                                // type. The session user is cleared before the provider logout,
                                // and the original successful result is forwarded once that logout
                                // completes.
                                int loginType = NXToySessionManager.getInstance().getOtpUserSession().getType();
                                NPAuthPlugin authPlugin = providerManager.getProvider(loginType);
                                NXToySessionManager.getInstance().onUpdateUser(null);
                                authPlugin.logout(context, new NPAuthListener() {
                                    @Override
                                    public void onResult(int statusCode, String statusMessage, Bundle userData) {
                                        listener.onResult(toyResult);
                                    }
                                });
                            } else {
                                // Any non-zero security state stops the flow with
                                // NEED_OTP_AUTHENTICATION, so the caller must finish OTP before
                                // login continues.
                                listener.onResult(new NXToyEnterResult(NXToyErrorCode.NEED_OTP_AUTHENTICATION.getCode(), "Need to Nexon OTP Authentication", "Need to Nexon OTP Authentication"));
                            }
                        }
                    });

                } else {
                    this.listener.onResult(toyResult);
                }
            } else {
                this.listener.onResult(toyResult);
            }
        }
    }

    /**
     * First stage of the chain. For some login types it finishes a provider step before passing
     * the result on.
     */
    private static class ThirdPartyAccountPreProcess implements NPListener {
        private NPListener listener;
        private int currentLoginType;
        private Activity activity;

        private ThirdPartyAccountPreProcess(Activity activity, NPListener listener, int currentLoginType) {
            this.listener = listener;
            this.currentLoginType = currentLoginType;
            this.activity = activity;
        }

        @Override
        public void onResult(final NXToyResult enterToyResult) {
            final NXToyAuthManager authManager = NXToyAuthManager.getInstance();
            final NPListener listener = this.listener;
            // Game-center and fast-login types connect first; after connecting, the original enter
            // result is forwarded whatever the connect outcome was.
            if (this.currentLoginType == NXToyLoginType.LoginTypeGameCenter.getValue() || authManager.isFastLogin(this.currentLoginType)) {
                NXPGameCenterManager.getInstance().connect(activity, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        listener.onResult(enterToyResult);
                    }
                });
            } else if (this.currentLoginType == NXToyLoginType.LoginTypeFaceBook.getValue()) {
                // LoginTypeFaceBook re-requests data access, then forwards the original enter
                // result no matter what the reauthorization returned.
                authManager.reauthorizeDataAccessUsingFacebook(this.activity, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        listener.onResult(enterToyResult);
                    }
                });
            } else {
                this.listener.onResult(enterToyResult);
            }
        }
    }

    /**
     * Initializes NGSM before the rest of the chain when the option is on. The option being off,
     * or a non-numeric service id, skips init, and the same result is passed on.
     */
    private static class NgsmInitializationDecorator implements NPListener {
        private NPListener listener;
        private Activity activity;

        private NgsmInitializationDecorator(Activity activity, NPListener listener) {
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void onResult(final NXToyResult enterToyResult) {
            if (!NPOptionManager.getInstance().getOptions().isNgsmEnabled()) {
                listener.onResult(enterToyResult);
                return;
            }

            final NPListener listener = this.listener;
            int serviceId = 0;
            try {
                // If the service id is not numeric, the error is logged and NGSM init is skipped;
                // the chain goes on with the same enter result.
                serviceId = Integer.parseInt(NXPApplicationConfigManager.getInstance().getServiceId());
            } catch (NumberFormatException e) {
                ToyLog.e("NgsmInitializationDecorator exception message:" + e.getMessage());
                listener.onResult(enterToyResult);
                return;
            }

            String testLog = "initialize NGSM. version:" + Ngsm.getInst().getVersion() +
                    ", native version:" + Ngsm.getInst().getNativeVersion();
            ToyLog.it(NXToyIntegrationTestCode.UseNGSM, testLog);

            // The NGSM callback may arrive off the main thread, so the next stage is posted to the
            // activity's UI thread; the NGSM result itself is ignored.
            Ngsm.getInst().ngsmInit(activity, serviceId, ngsmResult -> activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(enterToyResult);
                }
            }));
        }
    }

    /**
     * Sends a network-condition ping for successful enter responses when sampling allows it, then
     * always forwards the result unchanged.
     */
    private static class UserNetworkQualityMeasurementDecorator implements NPListener {
        private NPListener listener;
        private Activity activity;
        private String serviceId;
        private String advertisingId;
        private long npsn;

        private UserNetworkQualityMeasurementDecorator(NPListener listener, Activity activity, String serviceId, String advertisingId, long npsn) {
            this.listener = listener;
            this.activity = activity;
            this.serviceId = serviceId;
            this.advertisingId = advertisingId;
            this.npsn = npsn;
        }

        @Override
        public void onResult(final NXToyResult enterToyResult) {
            // Results that are not enter results, or carry no result set (errors), pass straight
            // through without a ping.
            if (enterToyResult instanceof NXToyEnterResult == false || ((NXToyEnterResult) enterToyResult).result == null) {
                listener.onResult(enterToyResult);
                return;
            }

            NXToyEnterResult toyEnterResult = (NXToyEnterResult) enterToyResult;
            // The key joins the three values with underscores. Example: service id "100", ad id
            // "abc" and npsn 7 give "100_abc_7".
            String pingDataKey = serviceId + "_" + advertisingId + "_" + npsn;
            // A forced ping uses a rate of 100. Otherwise the service's sample rate is used, and a
            // missing service block leaves the rate at 0, so no ping is sent.
            float samplingRate = 0f;
            if (toyEnterResult.result.enableForcePingLogging == true)
                samplingRate = 100f;
            else if (toyEnterResult.result.service != null)
                samplingRate = toyEnterResult.result.service.networkCheckSampleRate;

            if (samplingRate > 0f) {
                NXPToyPing.reportNetworkCondition(this.activity, samplingRate, NXLocale.getCountryCode(toyEnterResult.result.country), pingDataKey);
            }

            listener.onResult(enterToyResult);
        }
    }

    /**
     * Shows the reward-event dialog after a successful logged-in entry when the saved reward flag
     * is set, then forwards the original result once the dialog reports back.
     */
    private static class YoutubeRewardEventDecorator implements NPListener {
        private Activity activity;
        private NPListener listener;

        private YoutubeRewardEventDecorator(Activity activity, NPListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onResult(final NXToyResult enterToyResult) {
            // This flag was stored by saveToyBaseInfo before the chain started, so it reflects the
            // current response; a response with no result set leaves the previous value.
            boolean useYoutubeReward = NXPService.getInstance().getUseYoutubeReward();
            NXToySessionManager sessionManager = NXToySessionManager.getInstance();
            if (enterToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode() &&
                    sessionManager.getSession().getType() != NXToyLoginType.LoginTypeNotLogined.getValue() && useYoutubeReward) {
                NXPYoutubeRewardManager.getInstance().showYoutubeRewardEventDialog(activity, true, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        if(listener != null) {
                            listener.onResult(enterToyResult);
                        }
                    }
                });
                return;
            }

            if(listener != null) {
                listener.onResult(enterToyResult);
            }
        }
    }


    /**
     * Holds the single instance; the JVM creates it when the class is first used, which makes
     * creation thread-safe without locking.
     */
    private static class LazyHolder {
        private static final NXPService INSTANCE = new NXPService();
    }
}
