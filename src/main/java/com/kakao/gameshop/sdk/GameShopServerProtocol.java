package com.kakao.gameshop.sdk;

import com.kakao.common.KakaoContextService;
import com.kakao.common.KakaoPhase;
import com.teltarix.Logger;

/**
 * Server hosts and request paths for the game shop, each host chosen once by the deploy phase name
 * when the class loads.
 */
public class GameShopServerProtocol {
    private static final String TAG = "GameShopServerProtocol";
    /**
     * Must stay declared above the host fields, because static initializers run in textual order
     * and the init methods below read this field.
     */
    private static final KakaoPhase DEPLOY_PHASE = KakaoContextService.getInstance().phaseInfo().phase();
    public static final String Alpha = "dev";
    public static final String Beta = "cbt";
    public static final String Release = "production";
    public static final String Sandbox = "sandbox";

    /**
     * Null when the phase name is not one of the three cases, for example the sandbox phase.
     */
    public static final String GAME_SHOP_API_AUTHORITY = initGameShopAPIAuthority();
    public static final String GAME_COMMON_API_AUTHORITY = initCommonGameApiServerUrl();
    /**
     * Empty string, not null, for phase names other than the three cases.
     */
    public static final String PAYMENT_SERVER = getPaymentServerUrl();

    public static final String GET_PAYMENT_INTRO = "/v3/payment_intro";
    public static final String GET_INCOMPLETE_ORDERS = "/v2/payments/get_orders";
    public static final String GET_COMPLETE_ORDER = "/v2/payments/complete_order";
    public static final String COMPLETE_PAYMENT_REQUEST = "/v1/payments/complete_payment_request";

    /**
     * Ends with a query separator, so callers append the query parameters directly.
     */
    public static final String PURCHASE_RESULT = "/v1/payment/kakaopay_lgcns/purchase_result?";
    /**
     * Ends with the order number parameter name, so the caller appends only the order number
     * value.
     */
    public static final String BANK_PURCHASE_RESULT = "/v1/payment/bankwallet_kftc/purchase_result?bw_order_no=";
    public static final String PURCHASE_CANCEL_RESULT = "/v1/payment/bankwallet_kftc/cancel_result?bw_order_no=";

    public static final String GET_SHOW_COIN_BALANCE = "/v1/payments/show_coin_balance";
    public static final String GET_SHOW_PAYMENT_LIST = "/v1/payments/show_payment_list";

    private static String initGameShopAPIAuthority() {
        KakaoPhase phase = DEPLOY_PHASE;
        Logger.d(TAG, "initGameShopAPIAuthority: " + phase.phaseName());

        // Switching on a null phase name throws NullPointerException during class initialization.
        switch (phase.phaseName()) {
            case Alpha:
                return "alpha-d.kakao.com";
            case Beta:
                return "beta-d.kakao.com";
            case Release:
                return "g.kakao.com";
        }

        return null;
    }

    private static String initCommonGameApiServerUrl() {
        switch (DEPLOY_PHASE.phaseName()) {
            case Alpha:
                return "alpha-game-api.kakao.com";
            case Beta:
                return "beta-game-api.kakao.com";
            case Release:
                return "game-api.kakao.com";
            case Sandbox:
                return "sandbox-game-api.kakao.com";
            default:
                // Unknown phases fall back to the production host, unlike the other two lookups.
                return "game-api.kakao.com";
        }
    }

    private static String getPaymentServerUrl() {
        String paymentServer = "";
        switch (DEPLOY_PHASE.phaseName()) {
            case Alpha:
                paymentServer = "sandbox-web.payments.kakao.com";
                break;
            case Beta:
                paymentServer = "beta-web.payments.kakao.com";
                break;
            case Release:
                paymentServer = "web.payments.kakao.com";
                break;
        }
        return paymentServer;
    }
}
