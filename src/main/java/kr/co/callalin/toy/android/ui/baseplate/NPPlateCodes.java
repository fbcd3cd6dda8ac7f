/*
 * Holds fixed string constants in two groups. The CODE_ values are short identifiers, and the
 * META_ values are key names. The class has no state or methods, so changing a value changes what
 * any exact string comparison against it will match.
 */
package kr.co.callalin.toy.android.ui.baseplate;

public class NPPlateCodes {
    public static final String CODE_ACCOUNT              = "account";
    public static final String CODE_FAQ                  = "faq";
    public static final String CODE_FORUM                = "forum";
    public static final String CODE_NOTICE               = "notice";
    public static final String CODE_TERMS                = "terms";
    /**
     * The value is "push_sms" rather than anything derived from the constant's name, so matching
     * depends on that exact text.
     */
    public static final String CODE_PUSH_SETTING         = "push_sms";
    /**
     * Backup and restore share the "game_data_migration_" prefix and differ only in the last word,
     * so a prefix test alone matches both.
     */
    public static final String CODE_DATA_BACKUP          = "game_data_migration_backup";
    public static final String CODE_DATA_RESTORE         = "game_data_migration_restore";
    public static final String CODE_TODAY                = "today";
    public static final String CODE_CUSTOMER_CENTER      = "cc"; // customer center.
    /**
     * The value "account_withdrawal" begins with the same text as CODE_ACCOUNT's "account", so a
     * prefix test for "account" would also match this code.
     */
    public static final String CODE_NEXON_UNREGISTER     = "account_withdrawal"; // 넥슨 계정 탈퇴 안내.
    public static final String CODE_URL_EXTERN           = "url_extern"; // 외부 URL.
    public static final String CODE_URL                  = "url"; // 외부 허용 url.

    public static final String CODE_GAMEINFO             = "gameinfo";
    public static final String CODE_PROBABILITY          = "probability";
    public static final String CODE_META                 = "meta_js";
    public static final String CODE_COMMUNITY            = "community";


    //--------------------------------------------------------------------------------------------------------------------------
    // meta code.
    //--------------------------------------------------------------------------------------------------------------------------
    public static final String META_QUERY                = "query";
    /**
     * This key has the same value "url" as CODE_URL, so a bare string check cannot tell which of
     * the two constants a value came from.
     */
    public static final String META_URL                  = "url";
    public static final String META_AUTH_TYPE            = "auth_type";
    public static final String META_EMAIL_LABEL          = "email_label";  // 이메일 문구 교체
    public static final String META_PHONE_LABEL          = "phone_label";  // 휴대폰 문구 교체
    public static final String META_PUSH_LABEL           = "push_label";   // 푸쉬 문구 교체
    public static final String META_NIGHT_PUSH_LABEL     = "night_push_label";   // 야간푸쉬 문구 교체
    /**
     * The other keys use snake_case, but this one is spelled "forumId", and a case-sensitive match
     * needs exactly that spelling.
     */
    public static final String META_FORUM_ID             = "forumId";
}
