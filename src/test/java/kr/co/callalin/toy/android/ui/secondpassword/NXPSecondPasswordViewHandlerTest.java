package kr.co.callalin.toy.android.ui.secondpassword;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.ScreenRoutes;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;

@RunWith(RobolectricTestRunner.class)
public class NXPSecondPasswordViewHandlerTest {

    /**
     * Holds the latest result. Tests set it back to null before waiting for the next one.
     */
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;
    private ToyRoutes.User user;

    @Before
    public void setUp() {
        activity = (game = ExampleHost.startGame()).get();
        user = ToyRoutes.createUser();
        // The second-password requests act for the session's user, so both its npsn and its token
        // are set.
        NXToySessionManager.getInstance().getSession().setNpsn(user.npsn);
        NXToySessionManager.getInstance().getSession().setNPToken(user.npToken());
    }

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void setupRegistersAPinThatTheMailConfirms() {
        NXPSecondPasswordManager.getInstance().showSecondPassword(activity, NXPSecondPasswordViewHandler.REQUEST_TYPE_SETUP, result::set);
        ((NXInputEditView) screen(R.id.nxp_second_password_register_input_email)).setText("player@game.example");
        ((NXInputEditView) screen(R.id.nxp_second_password_register_input_password)).setText("246810");
        ((NXInputEditView) screen(R.id.nxp_second_password_register_input_confirm_password)).setText("246810");
        // The terms box is ticked before confirm is tapped.
        click(R.id.nxp_second_password_register_agree_terms);
        click(R.id.nxp_second_password_register_confirm);

        // The server waits for the player's mail; the pending screen shows where it went.
        assertEquals("player@game.example", ((TextView) screen(R.id.nxp_second_password_pending_email)).getText().toString());
        // The mail is confirmed on the server first; otherwise the pending screen's confirm finds
        // it still waiting.
        ScreenRoutes.confirmMail(user.npsn);
        click(R.id.nxp_second_password_pending_confirm);

        Await.until("the setup result", () -> result.get() != null);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.get().errorCode);
        assertEquals(NXToyRequestTag.SetupSecondPassword.getValue(), result.get().requestTag);
        // authStatus must now read Registered.
        assertEquals(NXPSecondPasswordState.Registered.getValue(), ((NXToySecondPasswordResult) result.get()).result.authStatus);
    }

    @Test
    public void verifyKeepsTheScreenOnAWrongPinAndPassesTheRightOne() {
        // Registers without any screen, so only the verify screen is under test.
        NXPSecondPasswordManager.getInstance().registerSecondPassword("player@game.example", "135790", result::set);
        Await.until("the registration", () -> result.get() != null);
        // Clears the registration's result so the verify wait can't pass on it.
        result.set(null);
        ScreenRoutes.confirmMail(user.npsn);

        NXPSecondPasswordManager.getInstance().showSecondPassword(activity, NXPSecondPasswordViewHandler.REQUEST_TYPE_VERIFY, result::set);
        EditText pin = (EditText) screen(R.id.nxp_second_password_verify_password_edit_text);
        // Typing the digits alone submits the PIN; no button is tapped.
        pin.setText("000000");
        TextView message = (TextView) screen(R.id.nxp_second_password_verify_description_or_error);
        // A wrong PIN counts the attempt in the message and empties the field.
        Await.until("the wrong PIN's message", () -> message.getText().toString().startsWith("Wrong second password (1/"));
        assertEquals("", pin.getText().toString());

        pin.setText("135790");
        Await.until("the verify result", () -> result.get() != null);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.get().errorCode);
        assertEquals(NXToyRequestTag.VerifySecondPassword.getValue(), result.get().requestTag);
    }

    private void click(int id) {
        // Runs main-looper work posted up to a second ahead, so the screen is in place before the
        // tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen(id).performClick();
    }

    /** The view of the second-password screen now showing. */
    private View screen(int id) {
        AtomicReference<View> view = new AtomicReference<>();
        // Polls until a showing dialog holds the view. The entry name only labels the wait.
        Await.until("the screen with " + activity.getResources().getResourceEntryName(id), () -> {
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                // Dialogs that aren't showing are skipped, so a hidden earlier screen with the
                // same id is never used.
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                        && ((DialogFragment) fragment).getDialog().isShowing()) {
                    view.set(((DialogFragment) fragment).getDialog().findViewById(id));
                }
            }
            return view.get() != null;
        });
        return view.get();
    }
}
