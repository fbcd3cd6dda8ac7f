package com.callalin.test;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.standin.KakaoRoutes;
import com.teltarix.KGKakaoAuthType;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.KGSession;
import com.teltarix.KGSessionForCustomUI;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The game's calls into the game platform as tests make them: its start and a Kakao sign-in,
 * asynchronous calls awaited, and blocking calls made off the main thread (as the platform
 * requires) while the main looper runs.
 */
public final class KakaoGame {

    private KakaoGame() {}

    /** The game starts the platform; the account (signed in to KakaoTalk) signs in with Kakao. */
    public static void signIn(Activity game, KakaoRoutes.Account account) {
        KakaoRoutes.signInKakaoTalk(account);
        // The Void result is discarded; what matters is that the callback came.
        KakaoGame.<Void>call("the session start", callback -> KGSession.start(game, callback));
        KGResult<Void> login = call("the Kakao sign-in", callback -> KGSessionForCustomUI.loginKakao(game, KGKakaoAuthType.KakaoAllType, callback));
        assertTrue(String.valueOf(login), login.isSuccess());
    }

    public static <T> KGResult<T> call(String what, Consumer<KGResultCallback<T>> call) {
        AtomicReference<KGResult<T>> result = new AtomicReference<>();
        // The callback may run on any thread, so the result goes into an AtomicReference. If it
        // never comes, Await fails after ten seconds.
        call.accept(result::set);
        Await.until(what, () -> result.get() != null);
        return result.get();
    }

    public static <T> T offMain(String what, Callable<T> call) throws Exception {
        // The call runs on a new thread while this one keeps idling the main looper, which the
        // blocking call may wait on. future.get rethrows the call's failure wrapped in an
        // ExecutionException.
        Future<T> future = Executors.newSingleThreadExecutor().submit(call);
        Await.until(what, future::isDone);
        return future.get();
    }
}
