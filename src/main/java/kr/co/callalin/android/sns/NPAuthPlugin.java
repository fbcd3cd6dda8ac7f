/*
 * Provides the shared base for social sign-in providers. Subclasses implement login, logout, user
 * info, friends, token and connection checks, and report results through listener callbacks keyed
 * by the string constants below. The base keeps the application context, which is used for
 * preferences and the package name, plus an optional extra data string set by callers.
 * getFriendsAll builds on the subclass's paged getFriends: it requests pages until none remain and
 * then delivers one combined list. Preferences are opened lazily, once per instance, under a fixed
 * file name and are shared by getPref and getEditor.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import java.util.ArrayList;
import java.util.List;

public abstract class NPAuthPlugin {

    //오류코드
    public static final int CODE_NOT_SUPPORT = 90200; //지원안되는 Operation
    public static final int CODE_USER_CANCEL = 90201; //사용자가 실행을 취소 함
    public static final int CODE_UNKNOWN_ERROR = 90202; //알 수 없는 오류
    public static final int CODE_INVITE_FAIL = 90203; //초대 실패

    //성별 값
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_OTHER = 2;
    public static final int GENDER_NONE = 3;

    //결과 값
    public static final String KEY_ACCESSTOKEN 	= "KEY_ACCESSTOKEN";
    public static final String KEY_ID 			= "KEY_ID";
    /**
     * The stored key string differs from the constant's name, so readers must go through the
     * constant rather than guess the literal from the name.
     */
    public static final String KEY_NAME = "KEY_PERSON_NAME";	// 사용자 이름
    // User Info
    public static final String KEY_EMAIL 		= "KEY_EMAIL";
    public static final String KEY_PICTURE_URL  = "KEY_PICTURE_URL";

    public static final String KEY_FIRSTNAME = "KEY_FIRSTNAME";
    public static final String KEY_MIDDLENAME = "KEY_MIDDLENAME";
    public static final String KEY_LASTNAME = "KEY_LASTNAME";
    public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    public static final String KEY_GENDER = "KEY_GENDER";
    public static final String KEY_AGERANGE_MIN = "KEY_AGERANGE_MIN";
    public static final String KEY_AGERANGE_MAX = "KEY_AGERANGE_MAX";
    public static final String KEY_SECRETTOKEN = "KEY_SECRETTOKEN";

    // 유저 친구 요청 시 Key
    public static final String KEY_FRIENDS_JSON = "KEY_FRIENDS_JSON";
    public static final String KEY_FRIENDS_IDS_JSON = "KEY_FRIENDS_IDS_JSON";

    public static final String KEY_ACCOUNTNAME  = "KEY_ACCOUNTNAME";
    public static final String KEY_SNS_NAME     = "KEY_SNS_NAME";

    //Toy  응답 값 키
    public static final String KEY_TOY_SESSION = "toysession";
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_FB_BIZ_TOKEN = "KEY_FB_BIZ_TOKEN";

    // 업적 KEY
    public static final String KEY_ACH_LIST = "KEY_ACH_LIST";
    public static final String KEY_HAS_NEXT = "KEY_HAS_NEXT";
    public static final String KEY_ACH_ID = "KEY_ACH_ID";
    public static final String KEY_ACH_TYPE = "KEY_ACH_TYPE";
    public static final String KEY_ACH_NAME = "KEY_ACH_NAME";
    public static final String KEY_ACH_STATE = "KEY_ACH_STATE";
    public static final String KEY_ACH_CUR_STEP = "KEY_ACH_CUR_STEP";
    public static final String KEY_ACH_TOTAL_STEP = "KEY_ACH_TOTAL_STEP";

    //게임스코어 초대, 랭킹점수, 랭킹용 점수 스탯(score, d。,idp 등 임의의 텍스트 가능)
    public static final String KEY_PLAYER_SCORE = "KEY_PLAYER_SCORE";
    public static final String KEY_PLAYER_STATS = "KEY_PLAYER_STATS";

    //페이스북 sharer
    public static final String KEY_POST_ID = "KEY_POST_ID";

    //context
    protected Context applicationContext=null;
    /**
     * Stays null until setExtraData is called; this class only stores it, and any use of it is
     * left to subclasses.
     */
    protected String extraData = null;


    public NPAuthPlugin(Context applicationContext){
        this.applicationContext = applicationContext;
    }

    public void setExtraData(final String extraData){
        this.extraData = extraData;
    }

    //Service(SNS)이름을 반환
    public abstract String getServiceName();

    //SNS 로그인
    public abstract void login(Activity activity, NPAuthListener authCallback);

    //SNS 로그아웃
    public abstract void logout(Context activity, NPAuthListener authCallback);

    //User 정보
    public abstract void getUserInfo(Context activity, NPAuthListener authCallback);

    //친구 정보(toy 성공 시)
    public abstract void getFriends(Context activity, boolean hasNext, NPAuthFriendsListener authCallback);

    //accessToken
    public abstract void getAccessToken(Context activity, NPAuthListener authCallback);

    //SNS 연결 여부 확인 (동기 함수)
    public abstract boolean isConnected();

    //SNS 연결 여부 확인 (비동기 토큰 유효성 검증)
    public abstract void isConnect(Context activity, NPAuthListener authCallback);

    //로그인 타입 (NXToyLoginType 값); 지정하지 않은 provider는 LoginTypeNotLogined
    public int getProviderCode(){
        return NXToyLoginType.LoginTypeNotLogined.getValue();
    }

    //NPSN에 연결할 때 서버에 memId 연결이 필요한지
    public boolean needToLinkMemIdToNpsn(){
        return false;
    }

    //게스트 계정에도 SNS 연결을 허용하는지
    public boolean supportSocialConnectWithGuest(){
        return false;
    }


    /**
     * Collects every page of friends by calling getFriends with hasNext false for the first page.
     * Whenever a page reports more, it re-issues getFriends with hasNext true and the same
     * anonymous listener. Pages accumulate in userList, which is shared across the whole chain.
     * Any non-success page ends the chain and reports that error with a null list, so friends
     * gathered before the failure are dropped.
     */
    public void getFriendsAll(final Context applicationContext, final NPAuthFriendsListener listener) {

        final List<NPAuthUser> userList = new ArrayList<>();

        getFriends(applicationContext, false, new NPAuthFriendsListener(){

            @Override
            public void onResult(int _errorCode, String _errorMessage, boolean _hasNext, List<NPAuthUser> _friends) {
                if(_errorCode != NXToyErrorCode.SUCCESS.getCode()){
                    listener.onResult(_errorCode, _errorMessage, false, null);
                    return;
                }

                // Null or empty pages add nothing but do not stop paging; only the hasNext flag
                // decides whether another request is made.
                if(_friends != null && _friends.size() > 0){
                    userList.addAll(_friends);
                }

                if(_hasNext){
                    // Passing this reuses the same listener and therefore the same userList; for
                    // example, pages of 100, 100 and 40 end with a single list of 240.
                    getFriends(applicationContext, true, this);
                }else {
                    //마지막까지 success
                    listener.onResult(0, "", false, userList);
                }
            }
        });



    }

    /**
     * Cached per instance and filled on the first getPref call.
     */
    private SharedPreferences pref;
    private static final String PREFERENCE_NAME = "NPSNSPref";

    protected SharedPreferences getPref(){

        // Double-checked locking on the class object: the outer test skips the lock once pref is
        // set, and the inner test keeps two threads that both saw null from opening it twice.
        if(pref == null){
            synchronized (NPAuthPlugin.class){
                if(pref==null){
                    pref = applicationContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                }
            }
        }

        return pref;
    }

    /**
     * Each call returns a new editor, and callers must commit or apply it themselves for changes
     * to be written.
     */
    protected SharedPreferences.Editor getEditor(){
        return getPref().edit();
    }

    /**
     * Only the package com.callalin.platform.sdk.sample gets a limit of 10. Every other package gets
     * 100.
     */
    protected int getFriendLimitCount() {
        if ("com.callalin.platform.sdk.sample".equals(applicationContext.getPackageName())) {
            return 10;
        } else {
            return 100;
        }
    }
}
