package kr.co.callalin.npaccount.billing;

/**
 * Told when purchases were made outside the game (a code redeemed in the market); the game then
 * restores them.
 */
public interface NXPBillingOutOfAppPurchasesObserver {
    /**
     * Carries no purchases; the game restores to find what was bought.
     */
    void onPurchasesUpdated();
}
