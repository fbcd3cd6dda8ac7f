/*
 * Runs an OAuth 2.0 authorization-code login through the AppAuth library, with subclasses
 * supplying the client ID, secret, redirect URL, fallback token endpoint and the user-info step.
 * performAuthorizationRequest stores the activity and listener, builds the AuthorizationService
 * and client credentials, then starts issuer discovery. Discovery builds an "openid" code request,
 * registers a result callback under RC_OAUTH and launches the authorization intent. The callback
 * turns the returned code into a token request, and the token response is handed to the subclass's
 * fetchUserInfo. Every failure path ends in onFailure, which reports to the listener at most once.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

public abstract class NXPOAuthProvider {

    protected final int                 providerType;
    /**
     * Only scope requested, which makes the request an OpenID Connect sign-in.
     */
    private final String                SCOPE = "openid";
    private final String                issuerEndpoint;
    /**
     * Request code shared by the launched intent and the registered result callback, which ignores
     * results carrying any other code.
     */
    private final int                   RC_OAUTH = 6938;
    /**
     * Created anew on each performAuthorizationRequest call and used later for the token exchange,
     * so that call must come first.
     */
    private AuthorizationService        authService;
    private ClientAuthentication        clientAuth;

    protected Activity                  currentActivity;
    /**
     * Nulled after the first failure is delivered, so later failures in the same attempt are
     * dropped.
     */
    protected OAuthResultListener       resultListener;
    /**
     * Built in the discovery callback before the intent is launched, and read again when the
     * intent is created.
     */
    protected AuthorizationRequest      authorizationRequest;

    protected abstract String getSecretID();
    protected abstract String getClientID();
    protected abstract String getRedirectUrl();
    protected abstract String getTokenEndpoint();
    /**
     * Receives the token response after a successful exchange; this class never calls onSuccess,
     * so reporting success is left to this method in the subclass.
     */
    protected abstract void   fetchUserInfo(TokenResponse tokenResponse);

    public interface OAuthResultListener{
        void onSuccess(NXPProviderAuthenticationInfo providerAuthenticationInfo);
        void onFailure(String message);
    }

    protected NXPOAuthProvider(int providerType, String issuerEndpoint){
        this.providerType = providerType;
        this.issuerEndpoint = issuerEndpoint;
    }

    /**
     * Entry point; the whole flow continues asynchronously from here, and results arrive only
     * through the listener.
     */
    public void performAuthorizationRequest(Activity activity, OAuthResultListener listener) {
        currentActivity = activity;
        resultListener = listener;
        authService = new AuthorizationService(activity);
        // Client secret sent with HTTP Basic authentication on the token request.
        clientAuth = new ClientSecretBasic(getSecretID());
        fetchFromIssuer( activity );
    }

    /**
     * The callback is registered before the intent is launched so the result cannot arrive with
     * nothing listening for it.
     */
    private void startActivityForResult( Activity activity ){
        registerActivityResult( activity );
        Intent intent = authService.getAuthorizationRequestIntent( authorizationRequest );
        activity.startActivityForResult( intent, RC_OAUTH );
    }

    /**
     * Both required values are checked before any network work; a blank one ends the attempt with
     * the generic failure message.
     */
    private void fetchFromIssuer(final Activity activity){

        final String clientID = getClientID();

        if(NXStringUtil.isNullOrBlank( clientID )){
            ToyLog.d("Failed to fetchFromIssuer request : clientID is Null");
            onFailure("internal parsing error occurred.");
            return;
        }

        final String redirectEndpoint = getRedirectUrl();

        if(NXStringUtil.isNullOrBlank( redirectEndpoint )){
            ToyLog.d("Failed to fetchFromIssuer request : redirectEndpoint is Null");
            onFailure("internal parsing error occurred.");
            return;
        }

        Uri uriEndpoint = Uri.parse( issuerEndpoint );

        // AppAuth reads the issuer's OpenID discovery document and reports either a configuration
        // or an exception to the callback.
        AuthorizationServiceConfiguration.fetchFromIssuer(uriEndpoint,
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
                    @Override
                    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration, AuthorizationException ex) {
                        if( ex == null ) {
                            // When the discovery document has no token endpoint, the configuration
                            // is rebuilt from its authorization endpoint plus the subclass's fixed
                            // token endpoint, so the later code exchange has somewhere to go.
                            if(serviceConfiguration.tokenEndpoint == null){
                                serviceConfiguration = new AuthorizationServiceConfiguration(
                                        serviceConfiguration.authorizationEndpoint,
                                        Uri.parse(getTokenEndpoint())
                                );
                            }
                            // Response type "code" selects the authorization-code flow, whose code
                            // is exchanged for tokens later.
                            AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                                    serviceConfiguration,
                                    clientID,
                                    "code",
                                    Uri.parse(redirectEndpoint));
                            builder.setScope(SCOPE);
                            authorizationRequest = builder.build();
                            startActivityForResult(activity);
                        }else{
                            // fetch configuration error
                            ToyLog.d("Failed to fetchFromIssuer request : ", ex.errorDescription);
                            onFailure("internal parsing error occurred.");
                        }
                    }
                });
    }

    /**
     * Exchanges the returned code for tokens using the stored client credentials; errors thrown
     * while starting the request and errors reported by the callback both end in onFailure.
     */
    private void exchangeAuthorizationCodeToAccessToken(final TokenRequest tokenRequest){
        try {
            authService.performTokenRequest(tokenRequest, clientAuth, new AuthorizationService.TokenResponseCallback() {
                @Override
                public void onTokenRequestCompleted(final TokenResponse response, AuthorizationException exception) {
                    // Success, get userInfo
                    if( exception == null ){
                        fetchUserInfo( response );
                    }else{
                        // Failed
                        ToyLog.d("Failed to token request : ", exception.errorDescription);
                        onFailure("internal parsing error occurred.");
                    }
                }
            });
        }catch (Exception e){
            ToyLog.d("Failed to exchange authorizationCode to accessToken request : ", e.toString());
            onFailure("internal parsing error occurred.");
        }
    }

    private void registerActivityResult(final Activity activity) {
        final Context applicationContext = activity.getApplicationContext();
        // Registration goes through a shared manager keyed by RC_OAUTH, which routes the
        // activity's result back to this callback.
        NPActivityResultManager.getInstance().registerActivityResultCallback(RC_OAUTH, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
                if(RC_OAUTH != requestCode){
                    return;
                }
                // Authentication Cancel
                if(resultCode == Activity.RESULT_CANCELED){
                    final int code = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
                    String message = NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_logincancel);
                    onFailure(message + " (" + code +")");
                    return;
                }
                // Authentication OK or error
                try {
                    // An error carried by the returned intent is checked first; only when none is
                    // present is the intent read as a successful response.
                    AuthorizationException ex = AuthorizationException.fromIntent( intent );
                    if(ex != null){
                        // Failed
                        ToyLog.d("Failed to authorization request : ", ex.errorDescription);
                        onFailure("internal parsing error occurred.");
                    }else{
                        // Success, exchange authorizationCode to AccessToken
                        AuthorizationResponse resp = AuthorizationResponse.fromIntent( intent );
                        // The token request carries the code and redirect URI from the response,
                        // so it matches the original authorization request.
                        final TokenRequest tokenRequest = resp.createTokenExchangeRequest();
                        exchangeAuthorizationCodeToAccessToken( tokenRequest );
                    }
                } catch (Exception e) {
                    ToyLog.d("Failed to authorization request : ", e.toString());
                    onFailure("internal parsing error occurred.");
                }
            }
        });
    }

    /**
     * Posts to the UI thread of the stored activity and clears the listener after calling it, so
     * at most one failure reaches the caller.
     */
    protected void onFailure( final String message ){
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( resultListener != null ) {
                    resultListener.onFailure(message);
                    resultListener = null;
                }
            }
        });
    }
}
