/*
 * Connects an Android game to Google Play Games and carries sign-in, sign-out, player info,
 * achievements, leaderboards, screen-capture and player-stats requests for it, each answering
 * through an NPAuthListener. Every call shares one GoogleApiClient, created in the constructor and
 * rebuilt unconnected by onExecutionError whenever a Games call throws. Sign-in runs in a loop:
 * login registers an RC_SIGN_IN handler and calls connect, the client answers through onConnected
 * or onConnectionFailed, and onConnectionFailed starts a resolution screen whose result comes back
 * through NPActivityResultManager to that handler, which connects again or reports the error.
 * Screens such as achievements, leaderboards and the capture overlay follow the same pattern: a
 * handler is registered under a request code before the activity starts. Most features first
 * require a non-empty Games app ID read from the manifest.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.stats.Stats;
import com.google.android.gms.games.video.Videos;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * Plugin registered under the name "googlegame"; it is its own connection and failure listener, so
 * the client's callbacks land in onConnected, onConnectionSuspended and onConnectionFailed below.
 */
public  class NPGoogleGame extends NPAuthPlugin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	public static final String SERVICE_NAME = "googlegame";
	
	/**
	 * SUCCESS is 0, which is also the status code the Games API uses for success, so the Immediate
	 * methods pass a raw Games status straight to listeners and 0 still reads as success.
	 */
	public static final int SERVICE_MISSING = 1;
    public static final int SUCCESS = 0;
    
    /**
     * Request codes for the activities this class starts; each one is the key its result handler
     * is registered under in NPActivityResultManager, so they must stay distinct from each other.
     */
    public static final int RC_SIGN_IN = 9011;
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;
    public static final int REQUEST_ACHIEVEMENTS = 9013;
    public static final int REQUEST_LEADERBOARD = 9014;
    public static final int REQUEST_SCREEN_CAPTURE = 9015;

    public static final String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";
    public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";
    public static final String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";
    public static final String STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE = "Google screen capture function is already running.";
    /**
     * Activity result codes that the Games screens can return, compared against responseCode in
     * the RC_SIGN_IN handler; 10001 also triggers a logout from the achievement and leaderboard
     * screens.
     */
    public static final int CODE_GOOGLEGAME_RECONNECT_REQUIRED = 10001;
    public static final int CODE_GOOGLEGAME_SIGN_IN_FAILED = 10002;
    public static final int CODE_GOOGLEGAME_LICENSE_FAILED = 10003;
    public static final int CODE_GOOGLEGAME_APP_MISCONFIGURED = 10004;
    public static final int CODE_GOOGLEGAME_LEFT_ROOM = 10005;
    public static final int CODE_GOOGLEGAME_NETWORK_FAILURE = 10006;
    public static final int CODE_GOOGLEGAME_SEND_REQUEST_FAILED = 10007;
    public static final int CODE_GOOGLEGAME_INVALID_ROOM = 10008;
    /**
     * Plugin error codes passed to listeners; they lie in a separate 906xx range so they cannot be
     * confused with the 10001–10008 activity results.
     */
    public static final int CODE_GOOGLEGAME_GET_PERSON_FAILED = 90601;
    public static final int CODE_GOOGLEGAME_GET_TOKEN_FAILED = 90602;
    public static final int CODE_GOOGLEGAME_GET_USERINFO_CONNECT_FAILED = 90603;
    public static final int CODE_GOOGLEGAME_GET_FRIENDS_CONNECT_FAILED = 90604;
    public static final int CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL = 90605;
    public static final int CODE_GOOGLEGAME_GET_FRIENDS_LOAD_DATA_FAILED = 90606;
    public static final int CODE_GOOGLEGAME_EXPIRE_TOKEN = 90607;
    public static final int CODE_GOOGLEGAME_LOGIN_GET_USERINFO_FAIL = 90608;
    public static final int CODE_GOOGLEGAME_GET_USERINFO_FAIL = 90609;
    public static final int CODE_GOOGLEGAME_LOGIN_FAIL = 90610;
    public static final int CODE_GOOGLEGAME_NOT_CONNECTED = 90611;
    public static final int CODE_GOOGLEGAME_RECOVERABLE_ERROR = 90612;
    public static final int CODE_GOOGLEGAME_NOT_SUPPORT_DEVICE = 90613;
    public static final int CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL = 90614;
    public static final int CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START = 90615;
    public static final int CODE_GOOGLEGAME_PLAYER_STATS_FAIL = 90616;
    public static final int CODE_GOOGLEGAME_PLAYER_STATS_NULL = 90617;
    public static final int CODE_GOOGLEGAME_LOGIN_USER_CANCEL = 90618;

    private static final String KEY_CONNECTION_RESULT = "connectionResult";

    private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp`";

    /**
     * Games app ID from the manifest meta-data; null or empty means every feature guarded by
     * hasGplusAppID is unavailable.
     */
    private String gplusAppID;
	
	/**
	 * Listener from the most recent login; onConnected and the unresolvable branch of
	 * onConnectionFailed report to it.
	 */
	private NPAuthListener loginListener;

	private GoogleApiClient mGoogleApiClient;

    /**
     * Set while a resolution screen is open so further onConnectionFailed calls do nothing until
     * the RC_SIGN_IN result clears it.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Starts true so the very first connection failure launches sign-in even without a login call;
     * onConnectionFailed turns it off after that first attempt.
     */
    private boolean mAutoStartSignInflow = true;
    /**
     * Set by login and cleared by logout, the RC_SIGN_IN handler and onConnectionFailed; it lets a
     * failure after an explicit login start a resolution.
     */
    private boolean mSignInClicked = false;

    /**
     * Activity used as the parent of resolution screens and for rebuilding the client; login
     * replaces it with the caller's activity.
     */
    private Activity activity;

    private NPActivityResultManager onActivityResultManager;
	
	/**
	 * Reads the app ID from the application's manifest and builds the client, but does not
	 * connect; connecting happens only in login, the RC_SIGN_IN handler and the reconnect paths.
	 */
	public NPGoogleGame(Activity activity){
        super(activity.getApplicationContext());

        this.activity = activity;

        this.onActivityResultManager = NPActivityResultManager.getInstance();

        if(this.gplusAppID == null ){
            try{
                ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                // Looks up the meta-data key com.google.android.gms.games.APP_ID; if the package
                // lookup fails the ID stays null and login answers CODE_NOT_SUPPORT.
                this.gplusAppID = ai.metaData.getString("com.google.android.gms.games.APP_ID");

                ToyLog.it(NXToyIntegrationTestCode.ActivateGoogleSignIn, "Save google game key.", "gplusAppID", this.gplusAppID);
            }catch(PackageManager.NameNotFoundException e){
                this.gplusAppID = null;
            }
        }

        // Builds the client right away, so mGoogleApiClient is non-null in every later method and
        // isConnected can call it without a check.
        this.createApiClient(activity);

	}

    /**
     * Builds a fresh, unconnected client with the Games API and games scope, and sends Games
     * popups to the activity's content view; calling it again throws the old client away, so a
     * connected session is lost.
     */
    private void createApiClient(Activity activity) {
        mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .build();
    }

    /**
     * True only when the ID is neither null nor the empty string; for example a manifest entry set
     * to "" counts as missing.
     */
    private boolean hasGplusAppID(){
        if(gplusAppID != null && !"".equals(gplusAppID)){
            return true;
        }
        return false;
    }

	/**
	 * Starts sign-in; the listener hears once here when the ID is missing or the client is already
	 * connected, otherwise later from onConnected, onConnectionFailed or the RC_SIGN_IN handler.
	 */
	@Override
	public void login(@NonNull Activity activity, NPAuthListener listener) {

        // Without an app ID the call ends with CODE_NOT_SUPPORT and never touches the client.
        if(!hasGplusAppID()){
            if(listener != null){
                listener.onResult(CODE_NOT_SUPPORT, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

		if (isConnected()){
            if(listener != null){
                ToyLog.d("googleGame isConnected :"+isConnected());

                listener.onResult(SUCCESS, "success", null);
            }

			return;
		}

        // The activity and listener are stored before connecting because onConnectionFailed needs
        // the activity to start the resolution and reports to loginListener.
        this.activity = activity;
        this.loginListener = listener;

        // Marks this as a requested sign-in so onConnectionFailed launches a resolution even after
        // the automatic first attempt has been used up.
        this.mSignInClicked = true;
        // The handler must be registered before connect, since the connect below can fail at once
        // and start a resolution that returns under RC_SIGN_IN.
        this.onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int responseCode, Intent data) {
                if (requestCode == RC_SIGN_IN) {
                // If the error resolution was not successful we should not resolve further.

                    mSignInClicked = false;
                    // Clearing the flag here lets the next onConnectionFailed act again; without
                    // it every later failure would be ignored.
                    mResolvingConnectionFailure = false;

                    // RESULT_OK (-1) means the user finished the resolution, so the client
                    // connects again and onConnected is expected to report success.
                    if (responseCode == Activity.RESULT_OK) {
                        mGoogleApiClient.connect();
                        // Puts this same handler back under RC_SIGN_IN so that a further
                        // resolution started by onConnectionFailed with that code still has a
                        // handler.
                        onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, this);
                    } else if(responseCode >= 10001){

                        if(listener != null){
                            // Starts as CODE_UNKNOWN_ERROR so a response such as 10050, which
                            // matches no case, reaches the listener with that code and the message
                            // "unknown error. google error code:10050".
                            int code = CODE_UNKNOWN_ERROR;
                            String msg;

                            // Maps each Games activity result to the matching NXToyErrorCode and a
                            // readable message; for example 10003 becomes
                            // GOOGLE_GAME_LICENSE_FAILED with "the game is not licensed to the
                            // user."
                            switch (responseCode){
                                case CODE_GOOGLEGAME_RECONNECT_REQUIRED:
                                    code = NXToyErrorCode.GOOGLE_GAME_RECONNECT_REQUIRED.getCode();
                                    msg = "The GoogleApiClient is in an inconsistent state and must reconnect to the service to resolve the issue.";
                                    break;
                                case CODE_GOOGLEGAME_SIGN_IN_FAILED:
                                    code = NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode();
                                    msg = "The attempt to sign in to the Games service failed.";
                                    break;
                                case CODE_GOOGLEGAME_LICENSE_FAILED:
                                    code = NXToyErrorCode.GOOGLE_GAME_LICENSE_FAILED.getCode();
                                    msg = "the game is not licensed to the user.";
                                    break;
                                case CODE_GOOGLEGAME_APP_MISCONFIGURED:
                                    code = NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode();
                                    msg = "the game is not properly configured to access the Games service.";
                                    break;
                                case CODE_GOOGLEGAME_LEFT_ROOM:
                                    code = NXToyErrorCode.GOOGLE_GAME_LEFT_ROOM.getCode();
                                    msg = "the user explicitly chose to \"leave the room\" from the real-time multiplayer \"waiting room\" screen.";
                                    break;
                                case CODE_GOOGLEGAME_NETWORK_FAILURE:
                                    code = NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.getCode();
                                    msg = "the server request resulted in a network error.";
                                    break;
                                case CODE_GOOGLEGAME_SEND_REQUEST_FAILED:
                                    code = NXToyErrorCode.GOOGLE_GAME_SEND_REQUEST_FAILED.getCode();
                                    msg = "sending a request from the \"send request\" screen failed.";
                                    break;
                                case CODE_GOOGLEGAME_INVALID_ROOM:
                                    code = NXToyErrorCode.GOOGLE_GAME_INVALID_ROOM.getCode();
                                    msg = "a RealTimeWaitingRoom cannot be displayed because the room does not exist.";
                                    break;
                                default:
                                    msg = "unknown error. google error code:"+responseCode;
                                    break;
                            }

                            listener.onResult(code, msg, null);
                        }


                    }else {

                        // Any other response below 10001, such as RESULT_CANCELED (0), is reported
                        // as a user cancel.
                        if(listener != null){
                            listener.onResult(CODE_USER_CANCEL, "user cancel", null);
                        }

                    }
                }
            }

        });

        // Triggers the first attempt; the outcome arrives asynchronously through onConnected or
        // onConnectionFailed.
        this.mGoogleApiClient.connect();

	}

	/**
	 * Signs out of Games and then disconnects; when not connected it answers
	 * CODE_GOOGLEGAME_NOT_CONNECTED and does nothing else.
	 */
	@Override
	public void logout(Context context, NPAuthListener listener) {

        // Cleared first so a failure after logout does not start the sign-in flow again;
        // mAutoStartSignInflow is not restored, so only a new login can do that.
        this.mSignInClicked = false;

		if (isConnected()) {

            ToyLog.d("Logout Google Game. has Connectd Games.API :"+mGoogleApiClient.hasConnectedApi(Games.API)+", getAppid :"+Games.getAppId(mGoogleApiClient));

            try{
                Games.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {

                    @Override
                    public void onResult(@NonNull Status status) {
                        // Disconnect runs inside the sign-out callback, after the sign-out
                        // finished; the listener gets SUCCESS whatever the returned status was.
                        mGoogleApiClient.disconnect();

                        if (listener != null) {
                            listener.onResult(SUCCESS, "", null);
                        }
                    }
                });
            }catch (Exception e){
                ToyLog.d(e.toString());

                // If the sign-out call throws, the client is replaced with a new unconnected one,
                // which also leaves the plugin logged out, and the listener is still told SUCCESS.
                this.createApiClient(this.activity);

                if(listener != null){
                    listener.onResult(SUCCESS, "", null);
                }
            }

		} else {

            ToyLog.d("not connected. listener:"+listener);

            if( listener != null ){
                listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
            }

        }
	}
	
	/**
	 * Drops the connection without signing out; with no app ID it returns without calling the
	 * listener at all.
	 */
	public void disconnect(NPAuthListener listener){

        if( !hasGplusAppID() ){
            return;
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            if(listener != null) {
                listener.onResult(SUCCESS, "", null);
            }
        }else {
            ToyLog.d("mGoogleApiClient null");

            if(listener != null ){
                listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
        }
	}
	
	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}
		
	/**
	 * Returns the current player's ID, or "" when not connected.
	 */
	public String getGcId(){
		if (isConnected()) {
			return Games.Players.getCurrentPlayerId(mGoogleApiClient);
		}else {	
			return "";
		}
	}
	

	/**
	 * Returns the player's display name, or "" when not connected or when NXStringUtil.isNull
	 * judges the name null.
	 */
	public String getName() {
		
		if (isConnected()) {					
			Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
			String displayName = p.getDisplayName();
			
			if(NXStringUtil.isNull(displayName)){				
				return "";
			}else{					
				return displayName;
			}			
		}else{			
			return "";			
		}		
	}

	/**
	 * Fills a Bundle with the player's ID, name, icon URL and last-played-with timestamp; the
	 * listener must not be null because it is called without a check.
	 */
	@Override
	public void getUserInfo(Context context, NPAuthListener listener) {
		
		if (isConnected()) {		
			Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);										
																								
			Bundle bdl = new Bundle();																										
			bdl.putString("KEY_ID", Games.Players.getCurrentPlayerId(mGoogleApiClient));
			bdl.putString("KEY_PERSON_NAME", this.getName());

            // A player without an icon gets "" rather than null under KEY_PICTURE_URL.
            bdl.putString("KEY_PICTURE_URL", p.getIconImageUri() == null ? "" : p.getIconImageUri().toString());

			// The long timestamp is turned into its decimal string form, so callers must parse it
			// back.
			bdl.putString(LAST_PLAYED_WITH_TIMESTAMP, p.getLastPlayedWithTimestamp()+"" );

			listener.onResult(SUCCESS, "", bdl);
			
			ToyLog.d("getUserInfo "+Games.Players.getCurrentPlayerId(mGoogleApiClient));										
		}else {
			listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "api client not connected", null);
		}
		
	}

    /**
     * Friend lists are not offered by this plugin; the listener always gets CODE_NOT_SUPPORT with
     * the flag false and no data.
     */
    @Override
    public void getFriends(Context context, boolean forceReload, NPAuthFriendsListener listener) {

        listener.onResult(CODE_NOT_SUPPORT, "not supported", false, null);
    }

	/**
	 * Does not contact the service: it returns the service name and the fixed string
	 * GoogleGame_Token, so a real server credential has to come from getServerAuthCode.
	 */
	@Override
	public void getAccessToken(Context context, NPAuthListener listener) {
		
		Bundle bdl = new Bundle();
		bdl.putString("KEY_SNS_NAME", SERVICE_NAME);
		bdl.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");
		listener.onResult(SUCCESS, "", bdl);
	}

    /**
     * A one-time code of the signed-in player for the game's server (serverClientId is the game's
     * OAuth web client id), under KEY_ACCESSTOKEN.
     */
    public void getServerAuthCode(String serverClientId, final NPAuthListener listener) {
        // The code arrives asynchronously; a failed status gives CODE_GOOGLEGAME_GET_TOKEN_FAILED
        // with the status message, and a thrown exception goes to onExecutionError. The listener
        // is used without a null check.
        try {
            Games.getGamesServerAuthCode(mGoogleApiClient, serverClientId).setResultCallback(new ResultCallback<Games.GetServerAuthCodeResult>() {
                @Override
                public void onResult(@NonNull Games.GetServerAuthCodeResult result) {
                    if (result.getStatus().isSuccess()) {
                        Bundle bdl = new Bundle();
                        bdl.putString(KEY_ACCESSTOKEN, result.getCode());
                        listener.onResult(SUCCESS, "", bdl);
                    } else {
                        listener.onResult(CODE_GOOGLEGAME_GET_TOKEN_FAILED, result.getStatus().getStatusMessage(), null);
                    }
                }
            });
        } catch (Exception e) {
            onExecutionError(e, listener);
        }
    }

	/**
	 * Same test as isConnected, but answered through the listener; the listener must not be null.
	 */
	@Override
	public void isConnect(Context context, NPAuthListener listener) {

		if( this.isConnected() ){	
			listener.onResult(SUCCESS, "", null);
        }else{
        	listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, "not connected", null);
        }

	}

    /**
     * Depends on the constructor having built the client, which it always does.
     */
    @Override
    public boolean isConnected() {
        return this.mGoogleApiClient.isConnected();
    }

    //업적 달성.
    //achievementID  - 업적 id.
    public void unlockAchievement(@NonNull Activity activity, String achievementID){
        ToyLog.d("achievementID " + achievementID);

        try {

            // Points Games popups at the caller's content view so the unlock banner shows over the
            // current screen rather than over the activity the client was built with.
            Games.setViewForPopups(mGoogleApiClient, activity.getWindow().getDecorView().findViewById(android.R.id.content));
            // Fire and forget: no result is returned; only an exception thrown right away is
            // handled, by rebuilding the client.
            Games.Achievements.unlock(mGoogleApiClient, achievementID);

        }catch (Exception e){
            onExecutionError(e, null);
        }
    }

    //업적 달성.
    //achievementID  - 업적 id.
    public void unlockAchievementImmediate(@NonNull Activity activity, String achievementID, final NPAuthListener listener){
        ToyLog.d("achievementID " + achievementID);
        try {
            Games.setViewForPopups(mGoogleApiClient, activity.getWindow().getDecorView().findViewById(android.R.id.content));
            // The listener gets the raw Games status code and GamesStatusCodes text, not a plugin
            // code; success arrives as 0, which equals SUCCESS.
            Games.Achievements.unlockImmediate(mGoogleApiClient, achievementID).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                    if(listener != null){
                        listener.onResult(updateAchievementResult.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(updateAchievementResult.getStatus().getStatusCode()), null);
                    }
                }
            });

        }catch (Exception e){
            onExecutionError(e, listener);
        }
    }
	
    //업적 증가.
	//achievementID - 업적 id.
	//inscrementCount - 증가 count.
	public void incrementAchievement (Activity activity, String achievementID, int inscrementCount){
		ToyLog.d("achievementID "+achievementID);
		try {
            // Adds inscrementCount steps to an incremental achievement without waiting for a
            // result; the activity argument is not used.
            Games.Achievements.increment(mGoogleApiClient, achievementID, inscrementCount);
        }catch (Exception e){
            onExecutionError(e, null);
        }
		
	}

    //업적 증가.
    //achievementID - 업적 id.
    //inscrementCount - 증가 count.
    public void incrementAchievementImmediate (Activity activity, String achievementID, int inscrementCount, final  NPAuthListener listener){
        ToyLog.d("achieveMentID "+achievementID);
        try{
            // Same reporting as unlockAchievementImmediate: the Games status code and its text are
            // passed through, or onExecutionError runs if the call throws.
            Games.Achievements.incrementImmediate(mGoogleApiClient, achievementID, inscrementCount).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                    if(listener != null){
                        listener.onResult(updateAchievementResult.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(updateAchievementResult.getStatus().getStatusCode()), null);
                    }
                }
            });
        }catch (Exception e){
            onExecutionError(e, listener);
        }
    }
	
	//업적 갯수 설정.
	//achievementID - 업적 id.
	//steps - 업적 갯수 셋팅.
	public void setStepsAchievement (Activity activity, String achievementID, int steps){
		ToyLog.d("achievementID "+achievementID);

        try {
            // Sets the step count directly instead of adding to it; no result is delivered to the
            // caller.
            Games.Achievements.setSteps(mGoogleApiClient, achievementID, steps);
        }catch (Exception e){
            onExecutionError(e, null);
        }
	}

    //업적 갯수 설정.
    //achievementID - 업적 id.
    //steps - 업적 갯수 셋팅.
    public void setStepsAchievementImmediate (Activity activity, String achievementID, int steps, final NPAuthListener listener){
        ToyLog.d("achievementID "+achievementID);

        try {
            // Reports the Games status code and text once the server has answered.
            Games.Achievements.setStepsImmediate(mGoogleApiClient, achievementID, steps).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                @Override
                public void onResult(@NonNull Achievements.UpdateAchievementResult updateAchievementResult) {
                    if(listener != null){
                        listener.onResult(updateAchievementResult.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(updateAchievementResult.getStatus().getStatusCode()), null);
                    }
                }
            });
        }catch (Exception e){
            onExecutionError(e, listener);
        }
    }
	
	/**
	 * Runs on every successful connect, including reconnections after onConnectionSuspended and
	 * the RC_SIGN_IN retry; loginListener is never cleared, so each of those calls it again.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {

        ToyLog.d("NPGoogleGame, onConnected");

		if( this.loginListener != null ){
			this.loginListener.onResult(SUCCESS, "", null);
		}
	}
	
	
	@Override
	public void onConnectionSuspended(int i) {

		ToyLog.d("NPGoogleGame, onConnectionSuspended");

        // Reconnects at once on any suspension; the cause code i is only logged, not used.
        mGoogleApiClient.connect();
	}
	
	/**
	 * Decides whether a failed connect should open a sign-in resolution; it acts only for the
	 * automatic first attempt or after login, and only one resolution at a time.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        ToyLog.d("NPGoogleGame, onConnectionFailed, mResolvingConnetionFailure:"+this.mResolvingConnectionFailure);

        // A resolution screen is already open, so this failure is left for the RC_SIGN_IN handler
        // to settle.
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }
  
        ToyLog.d("signinClicked :"+this.mSignInClicked+"  autoStartSigninFlow:"+this.mAutoStartSignInflow);
        
        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (this.mSignInClicked || this.mAutoStartSignInflow) {
        	// Both triggers are cleared before resolving, so a later failure needs another login
        	// to open another screen.
        	this.mAutoStartSignInflow = false;
        	this.mSignInClicked = false;
        	this.mResolvingConnectionFailure = true;

           // A resolvable failure opens the Play services screen under RC_SIGN_IN, and its result
           // reaches the handler registered in login.
           if(connectionResult.hasResolution()) {
        	   
        	   try {
                   ToyLog.d("connectionResult.startResolutionForResult");
        		    connectionResult.startResolutionForResult(this.activity, RC_SIGN_IN);
        	   } catch (IntentSender.SendIntentException e) {
        		// Try connecting again       		   
        		   ToyLog.d("IntentSender.SendIntentException e:"+e.toString());
        		   // If the screen cannot be started, the client tries to connect again and the
        		   // flag is cleared so the next failure is handled.
        		   mGoogleApiClient.connect(); 
        		   mResolvingConnectionFailure = false;
        	   }
           } else {
        	   // not resolvable... so show an error message
        	   
        	   ToyLog.d("not resolvable... so show an error message loginListener:"+this.loginListener);
        	   
        	   // An unresolvable failure goes to loginListener with the ConnectionResult error
        	   // code and message, not a plugin code.
        	   if( this.loginListener != null ){
            	   this.loginListener.onResult(connectionResult.getErrorCode(), connectionResult.getErrorMessage(), null);
               }
        	   
        	   mResolvingConnectionFailure = false;
           }
        }
		
	}
	
	/**
	 * Loads every achievement, copies it into NPGoogleGameAchievement objects, and returns them as
	 * a JSON string under KEY_ACH_LIST; a failed status gives
	 * CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL. forceReload is passed to Games and decides whether
	 * cached data may be used.
	 */
	public void loadAchievementData(Activity activity, boolean forceReload,final  NPAuthListener listener ){

		try {
			Games.Achievements.load(mGoogleApiClient, forceReload).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                @Override
                public void onResult(@NonNull Achievements.LoadAchievementsResult loadAchievementsResult) {
                    if(loadAchievementsResult.getStatus().isSuccess()){

                        AchievementBuffer achievementBuffer = loadAchievementsResult.getAchievements();
                        Iterator<Achievement> it = achievementBuffer.iterator();

                        NPGPlusAcheivementResult acheivementResult = new NPGPlusAcheivementResult();
                        List<NPGoogleGameAchievement> list = new ArrayList<NPGoogleGameAchievement>();

                        while(it.hasNext()){
                            Achievement ac = it.next();

                            NPGoogleGameAchievement acTemp = new NPGoogleGameAchievement();

                            acTemp.achievementID = ac.getAchievementId();
                            acTemp.name = ac.getName();
                            acTemp.type = ac.getType();
                            acTemp.state = ac.getState();

                            // Only incremental achievements carry step counts; for standard ones
                            // currentSteps and totalSteps are left unset.
                            if(ac.getType() == Achievement.TYPE_INCREMENTAL){
                                acTemp.currentSteps = ac.getCurrentSteps();
                                acTemp.totalSteps = ac.getTotalSteps();
                            }

                            list.add(acTemp);
                        }

                        // The buffer is closed only after each field has been copied, because the
                        // Achievement objects read from it are not valid once it is released.
                        achievementBuffer.close();

                        acheivementResult.achievements = list;

                        // NXJsonUtil serializes the wrapper, so the JSON holds the list under the
                        // field name achievements.
                        String achievData = NXJsonUtil.toJsonString(acheivementResult);
                        ToyLog.d(achievData);

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_ACH_LIST", achievData);

                        listener.onResult(SUCCESS, "", bundle);

                    } else {
                        ToyLog.d("loadAchievementData error message:"+loadAchievementsResult.getStatus().getStatusMessage());
                        listener.onResult(CODE_GOOGLEGAME_GAME_LOAD_ACHEIVE_FAIL, loadAchievementsResult.getStatus().getStatusMessage(), null);
                    }
                }
            });

		}catch (Exception e){
            onExecutionError(e, listener);
		}
	}
	
	/**
	 * Opens the Games achievements screen; with no app ID it returns without calling the listener.
	 */
	public void showAchievement(@NonNull final Activity activity, final NPAuthListener listener){

        if( !hasGplusAppID() ){
            return;
        }

		try{

            // The handler is registered before the activity starts so its result, keyed by
            // REQUEST_ACHIEVEMENTS, has a receiver.
            this.onActivityResultManager.registerActivityResultCallback(REQUEST_ACHIEVEMENTS, new NPActivityResultManager.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int responseCode, Intent data) {

                    // Codes below 10001, including a normal close, report SUCCESS; 10001 logs out
                    // and reports that code; other codes at or above 10001 call no listener.
                    if (responseCode >= 10001) {
                        if (responseCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                            // Reconnect-required means the client state is unusable, so the plugin
                            // signs out before telling the listener.
                            logout(activity, null);

                            if (listener != null) {
                                listener.onResult(responseCode, "You have been logged out of Google.", null);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(SUCCESS, "", null);
                        }
                    }
                }
            });

            // getAchievementsIntent needs a connected client; if it throws, the catch rebuilds the
            // client and reports not connected.
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);

		}catch (Exception e){
            onExecutionError(e, listener);
		}		
	}

    //score - 해당리더보드 아이디에 점수 등록.
    public void submitScore(Activity activity, String leaderBoardID, long score){
        ToyLog.d("leaderBoardID "+leaderBoardID+" "+score);

        // With no app ID the score is dropped silently.
        if( !hasGplusAppID() ){
            return;
        }

        try {
            // Queues the score without waiting; the caller learns nothing about success.
            Games.Leaderboards.submitScore(mGoogleApiClient, leaderBoardID, score);
        }catch (Exception e){
            onExecutionError(e, null);
        }

    }
	
	//리더보드 아이디에 현재유저 점수를 바로 등록
    //leaderBoardID - 리더보드 아이디.
    //score - 랭킹 점수.
	public void submitScoreImmediate(Activity activity,  String leaderBoardID, long score, final NPAuthListener listener){
        ToyLog.d("leaderBoardID "+leaderBoardID+" "+score);

        if( !hasGplusAppID() ){
            return;
        }

        try {
            // With no app ID this returns without calling the listener; otherwise the listener
            // gets the Games status code and text when the server answers.
            Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, leaderBoardID, score).setResultCallback( new ResultCallback<Leaderboards.SubmitScoreResult>() {
                @Override
                public void onResult(@NonNull Leaderboards.SubmitScoreResult submitScoreResult) {

                    if(listener != null){
                        listener.onResult( submitScoreResult.getStatus().getStatusCode(), GamesStatusCodes.getStatusString(submitScoreResult.getStatus().getStatusCode()), null);
                    }

                }
            });
        }catch (Exception e){
            onExecutionError(e, listener);
        }
    }
	
	//화면에 리더보드 표시.
    //leaderBoardID - 리더보드 아이디-  nullable(표시하고자 하는 리더보드 id가 null인 경우.  모든 리더보드 표시.)
    public void showLeaderBoard(@NonNull final Activity activity,  String leaderBoardID, final NPAuthListener listener){
        ToyLog.d("leaderBoardID "+leaderBoardID);

        // As in the other screens, a missing app ID ends the call with no listener callback.
        if( !hasGplusAppID() ){
            return;
        }


        try {

            // Same result handling as showAchievement: below 10001 means SUCCESS, 10001 logs out,
            // and other high codes stay silent.
            this.onActivityResultManager.registerActivityResultCallback(REQUEST_LEADERBOARD, new NPActivityResultManager.ActivityResultCallback() {
                @Override
                public void onActivityResult(int requestCode, int responseCode, Intent data) {

                    if (responseCode >= 10001) {
                        if (responseCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                            logout(activity, null);

                            if (listener != null) {
                                listener.onResult(responseCode, "You have been logged out of Google.", null);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(SUCCESS, "", null);
                        }
                    }
                }
            });

            // A non-empty ID opens that single leaderboard; null or "" opens the list of all
            // leaderboards.
            if(NXStringUtil.isNotNull(leaderBoardID)){
                activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderBoardID), REQUEST_LEADERBOARD);
            }else {

                activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD);
            }
        }catch (Exception e){
            onExecutionError(e, listener);
        }
    }

    //리더보드 선택창 표시.
    public void showAllLeaderBoard(@NonNull final Activity activity, final NPAuthListener listener){
        // Passes "" so showLeaderBoard takes the all-leaderboards branch.
        this.showLeaderBoard(activity, "", listener);
    }

    /**
     * Loads the signed-in player's score on one leaderboard; span and leaderBoardCollection are
     * passed through to Games and choose the time window and the player collection.
     */
    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderBoardID, int span, int leaderBoardCollection, final NPAuthListener listener)
    {

        if( !hasGplusAppID() ){
            return;
        }

        try {
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, leaderBoardID, span, leaderBoardCollection).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                @Override
                public void onResult(@NonNull Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                    if (loadPlayerScoreResult.getStatus().isSuccess()) {
                        NPGPlusLeaderboardScoreResult scoreResult = new NPGPlusLeaderboardScoreResult();

                        // A successful load can still have no score, for a player who never
                        // submitted one on that board.
                        LeaderboardScore lbScore = loadPlayerScoreResult.getScore();
                        if(lbScore != null){
                            ToyLog.d("current score:"+lbScore.toString());

                            NPGoogleGameLeaderboardScore gameLbScore = new NPGoogleGameLeaderboardScore();
                            gameLbScore.displayRank = lbScore.getDisplayRank();
                            gameLbScore.displayScore = lbScore.getDisplayScore();
                            gameLbScore.rank = lbScore.getRank();
                            gameLbScore.rawScore = lbScore.getRawScore();
                            gameLbScore.scoreHolderDisplayName = lbScore.getScoreHolderDisplayName();
                            // Missing image URIs become "", so the JSON never holds a null URL.
                            Uri hiResImageUri = lbScore.getScoreHolder().getHiResImageUri();
                            gameLbScore.scoreHolderHiResImageUrl = hiResImageUri == null ? "" : hiResImageUri.toString();
                            Uri iconImageUri = lbScore.getScoreHolder().getIconImageUri();
                            gameLbScore.scoreHolderIconImageUrl = iconImageUri == null ? "" : iconImageUri.toString();
                            gameLbScore.scoreTag = lbScore.getScoreTag();
                            gameLbScore.timestampMillis = lbScore.getTimestampMillis();

                            scoreResult.score = gameLbScore;

                            String lbData = NXJsonUtil.toJsonString(scoreResult);
                            ToyLog.d(""+lbData);

                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PLAYER_SCORE", lbData);

                            listener.onResult(SUCCESS, "", bundle);

                        }else {
                            ToyLog.d("current score null");

                            // No score is still reported as SUCCESS, but with "" under
                            // KEY_PLAYER_SCORE, so callers can tell "no score yet" apart from a
                            // failed load.
                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PLAYER_SCORE", "");

                            listener.onResult(SUCCESS, "", bundle);
                        }
                    } else {
                        // A failed status gives CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL
                        // with the Games status message.
                        ToyLog.d("loadCurrentPlayerLeaderboardScore error message:"+loadPlayerScoreResult.getStatus().getStatusMessage());
                        listener.onResult(CODE_GOOGLEGAME_LOAD_CURRENT_PLAYER_SCORE_FAIL, loadPlayerScoreResult.getStatus().getStatusMessage(), null);
                    }
                }
            });
        }catch (Exception e){
            onExecutionError(e, listener);
        }
    }


    /**
     * Opens the Games screen-recording overlay unless it is already visible, checking the capture
     * state first.
     */
    public void screenCapture(@NonNull final Activity activity, final NPAuthListener listener){

        if( !hasGplusAppID() ){
            return;
        }

        // Check for a previous capture in this game session.
        try
        {
            Games.Videos.getCaptureState(mGoogleApiClient).setResultCallback(new ResultCallback<Videos.CaptureStateResult>() {
                @Override
                public void onResult(@NonNull Videos.CaptureStateResult captureStateResult) {
                    // Compares the status code with SUCCESS (0); any other status is passed to the
                    // listener as its code and message.
                    if(captureStateResult.getStatus().getStatusCode() == SUCCESS){
                        // Opens the overlay only when it is not visible yet; a visible overlay
                        // ends in CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START.
                        if ( captureStateResult.getStatus().isSuccess() &&
                                !captureStateResult.getCaptureState().isOverlayVisible() ) {

                            Activity activityFromFragment = activity;
                            Intent intent = Games.Videos.getCaptureOverlayIntent(mGoogleApiClient);

                            // Any result from the overlay activity, whatever its response code, is
                            // reported as SUCCESS.
                            onActivityResultManager.registerActivityResultCallback(REQUEST_SCREEN_CAPTURE, new NPActivityResultManager.ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int requestCode, int responseCode, Intent data) {
                                    if(listener != null){
                                        listener.onResult(SUCCESS, "", null);
                                    }
                                }
                            });


                            activityFromFragment.startActivityForResult( intent, REQUEST_SCREEN_CAPTURE );
                        }else {
                            if(listener != null){
                                listener.onResult(CODE_GOOGLEGAME_CAPTURE_STATE_ALREADY_START, STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE, null);
                            }
                        }

                    }else {
                        if(listener != null){
                            listener.onResult(captureStateResult.getStatus().getStatusCode(), ""+captureStateResult.getStatus().getStatusMessage(), null);
                        }
                    }
                }
            });
        }catch (Exception e){
            onExecutionError(e, listener);
        }

    }

    /**
     * Loads Games player statistics and returns them as JSON under KEY_PLAYER_STATS; a missing app
     * ID returns without a callback.
     */
    public void getPlayerStats( boolean forceReload, final NPAuthListener listener)
    {

        if( !hasGplusAppID() ){
            return;
        }

        try {
            Games.Stats.loadPlayerStats(mGoogleApiClient, forceReload).setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
                @Override
                public void onResult(@NonNull Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
                    if (loadPlayerStatsResult.getStatus().isSuccess()) {
                        PlayerStats stats = loadPlayerStatsResult.getPlayerStats();
                        // A successful load with no stats object gives
                        // CODE_GOOGLEGAME_PLAYER_STATS_NULL rather than success.
                        if (stats != null) {

                            ToyLog.d("player stats is not null");

                            // Copies each statistic into NPGooglePlayerStats so it can be
                            // serialized with NXJsonUtil.
                            NPGooglePlayerStats npStats = new NPGooglePlayerStats();
                            npStats.averageSessionLength = stats.getAverageSessionLength();
                            npStats.churnProbability = stats.getChurnProbability();
                            npStats.daysSinceLastPlayed = stats.getDaysSinceLastPlayed();
                            npStats.highSpenderProbability = stats.getHighSpenderProbability();
                            npStats.numberOfPurchases = stats.getNumberOfPurchases();
                            npStats.numberOfSessions = stats.getNumberOfSessions();
                            npStats.sessionPercentile = stats.getSessionPercentile();
                            npStats.spendPercentile = stats.getSpendPercentile();
                            npStats.spendProbability = stats.getSpendProbability();
                            npStats.totalSpendNext28Days = stats.getTotalSpendNext28Days();

                            String statsData = NXJsonUtil.toJsonString(npStats);
                            ToyLog.d(""+statsData);

                            Bundle bundle = new Bundle();
                            bundle.putString("KEY_PLAYER_STATS", statsData);

                            if (listener != null) {
                                listener.onResult(SUCCESS, "", bundle);
                            }
                        }else {
                            ToyLog.d("player stats is null");

                            if(listener != null){
                                listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_NULL, STR_GOOGLEGAME_PLAYER_STATS_NULL, null);
                            }
                        }
                    }else {
                        ToyLog.d("get player stats error message:"+loadPlayerStatsResult.getStatus().getStatusMessage());

                        if (listener != null) {
                            // A failed status gives CODE_GOOGLEGAME_PLAYER_STATS_FAIL with the
                            // Games status message.
                            listener.onResult(CODE_GOOGLEGAME_PLAYER_STATS_FAIL, loadPlayerStatsResult.getStatus().getStatusMessage(), null);
                        }
                    }
                }
            });
        }catch (Exception e){
            onExecutionError(e, listener);
        }

    }

    /**
     * Shared handler for exceptions thrown by Games calls: it rebuilds the client, so the plugin
     * is disconnected afterwards, and tells the listener, if any, that it is not connected.
     */
    private void onExecutionError(Exception e, NPAuthListener listener){
        ToyLog.d(e.toString());
        // Uses the activity stored by the constructor or the last login, not the activity passed
        // to the failing call.
        this.createApiClient(this.activity);

        if(listener != null){
            listener.onResult(CODE_GOOGLEGAME_NOT_CONNECTED, STR_GOOGLEGAME_NOT_CONNECTED, null);
        }
    }

    /**
     * Wrapper that gives the serialized achievements JSON a named achievements field; it is an
     * inner class, so each instance is tied to a plugin instance.
     */
    public class NPGPlusAcheivementResult{
        public List<NPGoogleGameAchievement> achievements;
    }

    /**
     * Wrapper that puts the player's score under a score field in the JSON sent back by
     * loadCurrentPlayerLeaderboardScore.
     */
    public class NPGPlusLeaderboardScoreResult{
        public NPGoogleGameLeaderboardScore score;
    }
}
