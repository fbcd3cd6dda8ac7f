/*
 * Maps an integer login type to the drawables, localized strings and sort weights that the login
 * screens use. Every method first converts the int with
 * NXToyLoginType.convertIntLoginTypeToEnumLoginType and then switches on the enum, so a new login
 * type must be added to each switch that should know about it. An unmapped type gets a fallback
 * that depends on the return type: -1 for drawable ids, an empty string for text, and 100 for
 * priorities. sortDisplayPriority reorders a list of type ints in place using the weights from
 * getDisplayPriorityForIntegrationAccount. The class holds no state, so its methods can be called
 * in any order.
 */
package kr.co.callalin.toy.android.ui.auth.util;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NPLoginUIUtil {
    /**
     * Login type에 해당하는 로고 리소스를 반환한다.
     *
     * @param loginType login type
     * @return 로고 리소스, 없으면 -1
     */
    public static int loginIconType(int loginType) {
        // NXCom, NXNet and NXArena share one icon, and Naver and NaverChannel share another.
        // Kakao, MapleId and PlayPark have no case here, so they fall to the -1 default. Callers
        // must check for -1 before handing the value to a resource API.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest:
                return R.drawable.btn_account_guest;
            case LoginTypeEmail:
                return R.drawable.btn_account_email;
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                return R.drawable.btn_account_nexon;
            case LoginTypeFaceBook:
                return R.drawable.btn_account_facebook;
            case LoginTypeGoogle:
                return R.drawable.btn_account_google;
            case LoginTypeTwitter:
                return R.drawable.btn_account_twitter;
            case LoginTypeGameCenter:
                return R.drawable.btn_account_playgame_white;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                return R.drawable.btn_account_naver;
            case LoginTypeVKontakte:
                return R.drawable.btn_account_vkontakte;
            case LoginTypeApple:
                return R.drawable.btn_account_apple;

            default:
                return -1;
        }
    }

    /**
     * Login type에 해당하는 로그인 유형 이름을 반환한다.
     * <p>
     * LoginTypeNXCom, LoginTypeNXNet, LoginTypeNXArena는 같은 이름을 사용한다.
     *
     * @param loginType login type
     * @return login type이 변환된 문자열, 해당 없으면 빈 문자열
     */
    public static String getNameFromLoginType(int loginType) {
        String loginTypeName = "";
        // Text is read from the shared NXToyLocaleManager instance, and the lookup runs on every
        // call. The returned name follows whatever locale that manager holds at the moment of the
        // call.
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        // Google maps to the gplus string. getLoginTypeButtonDisplayText has the same cases and
        // strings, except that GameCenter uses nplogin_type_gamecenter_btn2 there. Any type not
        // listed keeps the empty string set above.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest:
                loginTypeName = localeManager.getString(R.string.nplogin_type_guest_btn);
                break;
            case LoginTypeEmail:
                loginTypeName = localeManager.getString(R.string.nplogin_type_email_btn);
                break;
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                loginTypeName = localeManager.getString(R.string.nplogin_type_nexon_btn);
                break;
            case LoginTypeFaceBook:
                loginTypeName = localeManager.getString(R.string.nplogin_type_facebook_btn);
                break;
            case LoginTypeGoogle:
                loginTypeName = localeManager.getString(R.string.nplogin_type_gplus_btn);
                break;
            case LoginTypeTwitter:
                loginTypeName = localeManager.getString(R.string.nplogin_type_twitter_btn);
                break;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                loginTypeName = localeManager.getString(R.string.nplogin_type_naver_btn);
                break;
            case LoginTypeGameCenter:
                loginTypeName = localeManager.getString(R.string.nplogin_type_gamecenter_btn);
                break;
            case LoginTypeKakao:
                loginTypeName = localeManager.getString(R.string.nplogin_type_kakao_btn);
                break;
            case LoginTypeVKontakte:
                loginTypeName = localeManager.getString(R.string.nplogin_type_vkontakte_btn);
                break;
            case LoginTypeMapleId:
                loginTypeName = localeManager.getString(R.string.nplogin_type_mapleid_btn);
                break;
            case LoginTypePlayPark:
                loginTypeName = localeManager.getString(R.string.nplogin_type_playpark_btn);
                break;
            case LoginTypeApple:
                loginTypeName = localeManager.getString(R.string.nplogin_type_apple_signin_btn);
                break;
            default:
                break;
        }
        return loginTypeName;
    }

    /**
     * TPA계정 로그인 유형에 따른 버튼 selector 리소스 아이디를 반환한다.
     *
     * @param loginType login type
     * @return 버튼별 selector 리소스 아이디, 없으면 -1
     */
    public static int getTPALoginSelectorResourceId(int loginType) {

        // Only five types have a TPA selector. Email, the NX types, NaverChannel, Twitter,
        // GameCenter and VKontakte all return -1 here, even though getLoginSelectorResourceId has
        // drawables for them.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest:
                return R.drawable.btn_guest_login_tpa_selector;
            case LoginTypeFaceBook:
                return R.drawable.btn_facebook_login_tpa_selector;
            case LoginTypeGoogle:
                return R.drawable.btn_google_login_tpa_selector;
            case LoginTypeNaver:
                return R.drawable.btn_naver_login_tpa_selector;
            case LoginTypeApple:
                return R.drawable.btn_apple_signin_tpa_selector;

            default:
                return -1;
        }
    }

    /**
     * 계정 로그인 유형에 따른 버튼 selector 리소스 아이디를 반환한다.
     *
     * @param loginType login type
     * @return 버튼별 selector 리소스 아이디, 없으면 -1
     */
    public static int getLoginSelectorResourceId(int loginType) {

        // NXPLoginSelectView.createLoginButton uses a -1 result to skip a type entirely. So Kakao,
        // MapleId and PlayPark get no button on that screen, even though getLoginButtonDisplayText
        // has text for them. Adding a selector case here is what makes a type appear there.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest:
                return R.drawable.btn_guest_signin_selector;
            case LoginTypeEmail:
                return R.drawable.btn_email_signin_selector;
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                return R.drawable.btn_nexon_signin_selector;
            case LoginTypeFaceBook:
                return R.drawable.btn_facebook_signin_selector;
            case LoginTypeGoogle:
                return R.drawable.btn_google_signin_selector;
            case LoginTypeTwitter:
                return R.drawable.btn_twitter_signin_selector;
            case LoginTypeGameCenter:
                return R.drawable.btn_gamecenter_signin_selector;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                return R.drawable.btn_naver_signin_selector;
            case LoginTypeVKontakte:
                return R.drawable.btn_vkontakte_signin_selector;
            case LoginTypeApple:
                return R.drawable.btn_apple_signin_selector;

            default:
                return -1;
        }
    }

    /**
     * 로그인 유형에 따른 버튼 텍스트를 반환한다.
     *
     * @param loginType 로그인 유형
     * @return 버튼 텍스트
     */
    public static String getLoginButtonDisplayText(int loginType) {

        // Kakao, MapleId and PlayPark reuse the nplogin_type_* names rather than npres_sign_in_*
        // strings. Types without a case return the empty string.
        String buttonText = "";
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                buttonText = localeManager.getString(R.string.npres_sign_in_facebook);
                break;
            case LoginTypeGoogle:
                buttonText = localeManager.getString(R.string.npres_sign_in_google);
                break;
            case LoginTypeTwitter:
                buttonText = localeManager.getString(R.string.npres_sign_in_twitter);
                break;
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                buttonText = localeManager.getString(R.string.npres_sign_in_nexon);
                break;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                buttonText = localeManager.getString(R.string.npres_sign_in_naver);
                break;
            case LoginTypeEmail:
                buttonText = localeManager.getString(R.string.npres_sign_in_email);
                break;
            case LoginTypeGuest:
                buttonText = localeManager.getString(R.string.npres_sign_in_guest);
                break;
            case LoginTypeGameCenter:
                buttonText = localeManager.getString(R.string.npres_sign_in_gamecenter);
                break;
            case LoginTypeVKontakte:
                buttonText = localeManager.getString(R.string.npres_sign_in_vkontakte);
                break;
            case LoginTypeApple:
                buttonText = localeManager.getString(R.string.npres_sign_in_apple);
                break;
            case LoginTypeKakao:
                buttonText = localeManager.getString(R.string.nplogin_type_kakao_btn);
                break;

            case LoginTypeMapleId:
                buttonText = localeManager.getString(R.string.nplogin_type_mapleid_btn);
                break;
            case LoginTypePlayPark:
                buttonText = localeManager.getString(R.string.nplogin_type_playpark_btn);
                break;
            default:
                break;
        }

        return buttonText;
    }

    /**
     * 로그인 유형에 따른 버튼 텍스트를 반환한다.
     *
     * @param loginType login type
     * @return 버튼용 로그인 유형 이름
     */
    public static String getLoginTypeButtonDisplayText(int loginType) {
        String loginTypeName = "";
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGuest:
                loginTypeName = localeManager.getString(R.string.nplogin_type_guest_btn);
                break;
            case LoginTypeEmail:
                loginTypeName = localeManager.getString(R.string.nplogin_type_email_btn);
                break;
            case LoginTypeNXCom:
            case LoginTypeNXNet:
            case LoginTypeNXArena:
                loginTypeName = localeManager.getString(R.string.nplogin_type_nexon_btn);
                break;
            case LoginTypeFaceBook:
                loginTypeName = localeManager.getString(R.string.nplogin_type_facebook_btn);
                break;
            case LoginTypeGoogle:
                loginTypeName = localeManager.getString(R.string.nplogin_type_gplus_btn);
                break;
            case LoginTypeTwitter:
                loginTypeName = localeManager.getString(R.string.nplogin_type_twitter_btn);
                break;
            case LoginTypeNaver:
            case LoginTypeNaverChannel:
                loginTypeName = localeManager.getString(R.string.nplogin_type_naver_btn);
                break;
            case LoginTypeGameCenter:
                loginTypeName = localeManager.getString(R.string.nplogin_type_gamecenter_btn2);
                break;
            case LoginTypeKakao:
                loginTypeName = localeManager.getString(R.string.nplogin_type_kakao_btn);
                break;
            case LoginTypeVKontakte:
                loginTypeName = localeManager.getString(R.string.nplogin_type_vkontakte_btn);
                break;
            case LoginTypeMapleId:
                loginTypeName = localeManager.getString(R.string.nplogin_type_mapleid_btn);
                break;
            case LoginTypePlayPark:
                loginTypeName = localeManager.getString(R.string.nplogin_type_playpark_btn);
                break;
            case LoginTypeApple:
                loginTypeName = localeManager.getString(R.string.nplogin_type_apple_signin_btn);
                break;

            default:
                break;
        }
        return loginTypeName;
    }

    /**
     * 로그인 버튼 표시 우선순위를 반환한다. 값이 작을수록 앞에 표시된다.
     *
     * @param loginType login type
     * @return 로그인 버튼 우선순위
     */
    public static int getDisplayPriority(int loginType) {

        // There is no default branch, so unlisted types such as NXNet, Kakao, MapleId and PlayPark
        // leave the switch and get 100. That places them after VKontakte (11) and before Apple
        // (9000), GameCenter (9998) and Guest (9999). For example, Google 0, Kakao 100 and Guest
        // 9999 order as Google, Kakao, Guest.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeGoogle:
                return 0;
            case LoginTypeFaceBook:
                return 1;
            case LoginTypeTwitter:
                return 2;
            case LoginTypeNXCom:
                return 3;
            case LoginTypeNXArena:
                return 4;
            case LoginTypeNaverChannel:
                return 5;
            case LoginTypeEmail:
                return 6;
            case LoginTypeNaver:
                return 10;
            case LoginTypeVKontakte:
                return 11;
            case LoginTypeGameCenter:
                return 9998;
            case LoginTypeGuest:
                return 9999;
            case LoginTypeApple:
                return 9000;
        }

        // This is the shared weight for every type the switch does not list.
        return 100;
    }

    /**
     * 통합계정의 로그인 버튼 표시 우선순위를 반환한다. 값이 작을수록 앞에 표시된다.
     *
     * @param loginType login type
     * @return 로그인 버튼 우선순위
     */
    public static int getDisplayPriorityForIntegrationAccount(int loginType) {

        // This order differs from getDisplayPriority: Facebook 0, Google 1, Naver 2, Apple 3,
        // NXCom 4, NXArena 5, Twitter 6, then NaverChannel 10 and Email 11, with VKontakte moved
        // to 9000. Unlisted types, including NXNet, again fall through to 100, which puts them
        // between Email and VKontakte.
        switch (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            case LoginTypeFaceBook:
                return 0;
            case LoginTypeGoogle:
                return 1;
            case LoginTypeNaver:
                return 2;
            case LoginTypeTwitter:
                return 6;
            case LoginTypeNXArena:
                return 5;
            case LoginTypeNXCom:
                return 4;
            case LoginTypeApple:
                return 3;
            case LoginTypeNaverChannel:
                return 10;
            case LoginTypeEmail:
                return 11;
            case LoginTypeVKontakte:
                return 9000;
            case LoginTypeGameCenter:
                return 9998;
            case LoginTypeGuest:
                return 9999;
        }

        return 100;
    }

    /**
     * Sorts the given list in place by getDisplayPriorityForIntegrationAccount, lowest weight
     * first.
     */
    public static void sortDisplayPriority(List<Integer> membershipList) {
        ToyLog.d("setMembershipList :" + membershipList);

        // The list is logged before this check, so a null list is logged once as null and then
        // ignored without throwing.
        if (membershipList == null) {
            ToyLog.d("membershipList is null");
            return;
        }

        // Lists of zero or one element are already ordered, so the sort is skipped.
        // Collections.sort is stable, so types with equal weight, such as two unmapped types both
        // at 100, keep their input order.
        if (membershipList.size() >= 2) {
            Collections.sort(membershipList, new Comparator<Integer>() {
                @Override
                public int compare(Integer integer, Integer t1) {
                    // The subtraction cannot overflow an int, because every weight lies between 0
                    // and 9999. Example: Guest (9999) against Facebook (0) gives 9999, which is
                    // positive, so Facebook goes first. A list of Guest, Google, Facebook becomes
                    // Facebook, Google, Guest.
                    return getDisplayPriorityForIntegrationAccount(integer) - getDisplayPriorityForIntegrationAccount(t1);
                }
            });
        }

    }
}
