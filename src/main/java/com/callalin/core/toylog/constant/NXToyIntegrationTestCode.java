/*
 * Lists named checkpoints, each holding a label string, and getName returns that label as text.
 * Every constant is built with a string equal to its own identifier. As a result getName gives the
 * same text as name() for all of them except NotDefine, which yields an empty string.
 */
package com.callalin.core.toylog.constant;

public enum NXToyIntegrationTestCode  {
    /**
     * The only constant whose getName() returns ""; its stored label is still "NotDefine", as
     * name() and the field show.
     */
    NotDefine("NotDefine"),
    /**
     * Each argument repeats the constant's identifier; a new constant whose string differed from
     * its identifier would make getName and name() disagree for it.
     */
    GetManifestOrPlist("GetManifestOrPlist"),
    ActivateToy("ActivateToy"),
    ActivateDaum("ActivateDaum"),
    ActivateFacebook("ActivateFacebook"),
    ActivateTwitter("ActivateTwitter"),
    ActivateGoogleSignIn("ActivateGoogleSignIn"),
    ActivateLine("ActivateLine"),
    ActivateNaverLogin("ActivateNaverLogin"),
    ActivateVkontakte("ActivateVkontakte"),
    EnterToy("EnterToy"),
    Maintenance("Maintenance"),
    UseNGSM("UseNGSM"),
    EnterToyCallback("EnterToyCallback"),
    GetUserInfo("GetUserInfo"),
    GetUserInfoCallback("GetUserInfoCallback"),
    SetNPOption("SetNPOption"),
    GetLocale("GetLocale"),
    GetCountry("GetCountry"),
    GetCountryLetterCode("GetCountryLetterCode"),
    LoadLocatedCountry("LoadLocatedCountry"),
    SetLocale("SetLocale"),
    SetCountry("SetCountry"),
    LoginBySelector("LoginBySelector"),
    LoginByType("LoginByType"),
    Logout("Logout"),
    LogoutUser("LogoutUser"),
    UnregisterAccount("UnregisterAccount"),
    UnregisterAccountCallback("UnregisterAccountCallback"),
    ShowAccount("ShowAccount"),
    ShowAccountButNotLoginUser("ShowAccountButNotLoginUser"),
    ChangeAccount("ChangeAccount"),
    AlertGuestAccount("AlertGuestAccount"),
    UseTPA("UseTPA"),
    RestoreAccount("RestoreAccount"),
    LoginCallback("LoginCallback"),
    ShowTerms("ShowTerms"),
    DismissAgreeToTerms("DismissAgreeToTerms"),
    BackupGuestData("BackupGuestData"),
    RestoreGuestData("RestoreGuestData"),
    ShowSecondPassword("ShowSecondPassword"),
    ShowSecondPasswordCallback("ShowSecondPasswordCallback"),
    GetBanner("GetBanner"),
    ShowBanner("ShowBanner"),
    ShowBannerCallback("ShowBannerCallback"),
    GetPromotionBanner("GetPromotionBanner"),
    GetPromotionBannerCallback("GetPromotionBannerCallback"),
    ShowPromotionBanner("ShowPromotionBanner"),
    ShowPromotionBannerCallback("ShowPromotionBannerCallback"),
    ShowEndingBanner("ShowEndingBanner"),
    ShowEve("ShowEve"),
    ShowToday("ShowToday"),
    UseADID("UseADID"),
    ShareToSNS("ShareToSNS"),
    ShowOfferwall("ShowOfferwall"),
    SetPushVersion("SetPushVersion"),
    RegisterPushToken("RegisterPushToken"),
    ReceivePushNotification("ReceivePushNotification"),
    DispatchLocalNotification("DispatchLocalNotification"),
    CancelLocalNotification("CancelLocalNotification"),
    CancelAllLocalNotification("CancelAllLocalNotification"),
    ShowBasePlate("ShowBasePlate"),
    ShowNotice("ShowNotice"),
    ShowFAQ("ShowFAQ"),
    ShowHelpCenter("ShowHelpCenter"),
    SetOrientationMaskInPlistForShowHelpCenter("SetOrientationMaskInPlistForShowHelpCenter"),
    ShowWebView("ShowWebView"),
    ShowForum("ShowForum"),
    ShowSettlementFund("ShowSettlementFund"),
    GetPushPolicy("GetPushPolicy"),
    SetPushPolicy("SetPushPolicy"),
    ShowPushPolicyMenu("ShowPushPolicyMenu"),
    ConnectSNS("ConnectSNS"),
    GetSNSConnectionStatus("GetSNSConnectionStatus"),
    GetSNSTokenList("GetSNSTokenList"),
    GetSNSUserInfo("GetSNSUserInfo"),
    GetSNSFriendList("GetSNSFriendList"),
    DisconnectSNS("DisconnectSNS"),
    RequestProducts("RequestProducts"),
    AddApplicationMethodToRequestPayment("AddApplicationMethodToRequestPayment"),
    RequestPayment("RequestPayment"),
    RestoreProduct("RestoreProduct"),
    ShowWebShop("ShowWebShop"),
    HandleURLForWebShop("HandleURLForWebShop"),
    UseOneStore("UseOneStore"),
    ConnectGamePlatform("ConnectGamePlatform"),
    DisconnectGamePlatform("DisconnectGamePlatform"),
    LogoutGamePlatform("LogoutGamePlatform"),
    IsEnableGamePlatform("IsEnableGamePlatform"),
    ShowLeaderBoard("ShowLeaderBoard"),
    ShowAllLeaderBoard("ShowAllLeaderBoard"),
    SubmitScore("SubmitScore"),
    LoadCurrentPlayerLeaderboardScore("LoadCurrentPlayerLeaderboardScore"),
    ShowAchievement("ShowAchievement"),
    LoadAchievementData("LoadAchievementData"),
    SetStepsAchievementImmediate("SetStepsAchievementImmediate"),
    IncrementAchievementImmediate("IncrementAchievementImmediate"),
    UnlockAchievementImmediate("UnlockAchievementImmediate"),
    CaptureScreen("CaptureScreen"),
    GetPlayerStats("GetPlayerStats"),
    ShowRuntimePermission("ShowRuntimePermission"),
    GetNexonSN("GetNexonSN"),
    /**
     * The semicolon after this constant closes the list; a constant appended below needs the
     * semicolon moved to it.
     */
    GetNexonSNByNaverChannel("GetNexonSNByNaverChannel");

    /**
     * Set once by the constructor and never changed, so each constant's label is fixed for the
     * program's lifetime.
     */
    private final String functionName;

    /**
     * Runs once per constant while the constants above are created; private is already what Java
     * applies to enum constructors.
     */
    private NXToyIntegrationTestCode(final String functionName) {
        this.functionName = functionName;
    }

    /**
     * Returns the stored label. For example, ShowBanner.getName() gives "ShowBanner" while
     * NotDefine.getName() gives "".
     */
    public String getName() {
        // Compares strings rather than identity. Because every label is distinct, only NotDefine
        // matches, but giving another constant the label "NotDefine" would blank it too.
        if(functionName.equals(NotDefine.functionName))
            return "";

        return functionName;
    }
}
