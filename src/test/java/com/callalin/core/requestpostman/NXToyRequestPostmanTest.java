package com.callalin.core.requestpostman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.example.ExampleConfig;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NXToyRequestPostmanTest {

    /** A game-server request as other areas write them; the route answers what it decrypted. */
    public static class EchoRequest extends NXToyBoltRequest {
        static final String PATH = "/test/echo";

        EchoRequest(String text, long cryptoKey) {
            setHttpPath(PATH);
            setResultClass(EchoResult.class);
            setEncryptType(NXToyCryptoType.AES);
            setDecryptType(NXToyCryptoType.AES);
            setCryptoKey(cryptoKey);
            setRequestHeader();
            setMessageBody(Collections.singletonMap("text", text));
        }
    }

    public static class EchoResult extends NXToyResult {
        public Echo result;

        public static class Echo {
            public String text;
            public long npsn;
        }
    }

    private static final String STALE_PATH = "/test/stale";

    static {
        ToyRoutes.bolt(EchoRequest.PATH, NXToyCryptoType.AES, true, (user, body) -> {
            JsonObject echo = new JsonObject();
            echo.addProperty("text", body.get("text").getAsString());
            echo.addProperty("npsn", user.npsn);
            JsonObject answer = new JsonObject();
            answer.add("result", echo);
            return answer;
        });
        // A route whose answer stays "token expired", however often the token is renewed.
        ToyRoutes.bolt(STALE_PATH, NXToyCryptoType.AES, false, (user, body) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("errorCode", NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode());
            answer.addProperty("errorText", "Token expired.");
            answer.addProperty("errorDetail", "");
            return answer;
        });
    }

    private ActivityController<ExampleGameActivity> game;
    private ToyRoutes.User user;

    @Before
    public void setUp() {
        game = ExampleHost.startGame();
        user = ToyRoutes.createUser();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        session.setNpsn(user.npsn);
        session.setNPToken(user.npToken());
        NXToySessionManager.getInstance().saveSession();
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    private static NXToyResult post(NXToyRequest request) {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyRequestPostman.getInstance().postRequest(request, result::set);
        Await.until("the answer", () -> result.get() != null);
        return result.get();
    }

    @Test
    public void aBoltRequestIsReadByTheServerAndAnExpiredTokenIsRefreshedOnce() {
        user.expireToken();

        NXToyResult result = post(new EchoRequest("hello", 0));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals("hello", ((EchoResult) result).result.text);
        assertEquals(user.npsn, ((EchoResult) result).result.npsn);
        assertEquals(2, user.tokensIssued());
        assertEquals(user.npToken(), NXToySessionManager.getInstance().getSession().getNptoken());
    }

    @Test
    public void aTokenStillExpiredAfterItsRefreshEndsTheRequestAfterOneRefresh() {
        NXToyResult result = post(new EchoRequest("hello", 0) {{ setHttpPath(STALE_PATH); }});

        assertEquals(NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode(), result.errorCode);
        assertEquals(2, user.tokensIssued());
    }

    @Test
    public void aServerErrorComesBackWithTheTextInTheUsersLocale() {
        NXToyCommonPreferenceController.getInstance().setLocale("ko_KR");

        // A body enciphered with another key cannot be read by the server.
        NXToyResult result = post(new EchoRequest("hello", user.npsn + 1));

        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), result.errorCode);
        assertEquals("일시적인 서버 오류가 발생했습니다. 잠시 후 다시 시도해 주세요.", result.errorText);
        assertTrue(result instanceof EchoResult);
    }

    @Test
    public void theServersErrorJsonKeepsItsCodeAndText() {
        NXToySessionManager.getInstance().getSession().setNPToken("not-a-token");

        NXToyResult result = post(new EchoRequest("hello", 0));

        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), result.errorCode);
        assertEquals("Invalid token.", result.errorText);
    }

    @Test
    public void anErrorBodyThatIsNoJsonIsAParseError() {
        // The route fails on a body without "text"; the server then answers plain text.
        NXToyResult result = post(new EchoRequest(null, 0));

        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), result.errorCode);
        assertEquals("The server's answer could not be read. Please try again.", result.errorText);
    }

    @Test
    public void anUnreachableServerIsALostConnection() {
        NXPApplicationConfigManager.getInstance().setApplicationConfig(new ExampleConfig("http://127.0.0.1:1", "ws://127.0.0.1:1/"));

        NXToyResult result = post(new EchoRequest("hello", 0));

        assertEquals(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), result.errorCode);
        assertEquals("Could not reach the server. Please check your network connection and try again.", result.errorText);
    }
}
