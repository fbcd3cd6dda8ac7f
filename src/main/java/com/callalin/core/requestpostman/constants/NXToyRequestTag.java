package com.callalin.core.requestpostman.constants;

/**
 * Tags that tell which call a result answers ({@code NXToyResult.requestTag}).
 */
public enum NXToyRequestTag {
    /**
     * A result's requestTag carries these numbers, not the ordinals, so each must stay fixed and
     * unique when constants are reordered or added.
     */
    GetAdId(1),
    EnterToy(2),
    AgreeTerms(3),
    GetPolicy(4),
    GetPushPolicy(5),
    SetPushPolicy(6),
    ShowAccountMenu(7),
    ShowCommunity(8),
    ShowEve(9),
    ShowOfferwall(10),
    InAppWebView(11),
    BillingPayment(12),
    BillingRestore(13),
    BillingFinish(14),
    BillingRequestProduct(15),
    VerifySecondPassword(16),
    SetupSecondPassword(17),
    GetKakaoFriends(18),
    GetKakaoInvitableFriends(19),
    SendKakaoInviteMessage(20),
    DisconnectKakao(21),
    OpenKakaoTalkChattingTab(22),
    NotifyTwitchPrimeReward(23);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
