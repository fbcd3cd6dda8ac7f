package net.taldebex.nativekeyboard;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TouchKeyboardTest {
    private final ActivityController<ExampleGameActivity> game = ExampleHost.startGame();

    @After
    public void tearDown() {
        game.pause().stop().destroy();
        SdkReset.afterTest();
    }

    /** The keyboard's field, as the IME sees it. */
    private static InputConnection openField() {
        TouchKeyboard.open(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText field = find(dialog.getWindow().getDecorView());
        assertNotNull(field.getBackground());
        return field.onCreateInputConnection(new EditorInfo());
    }

    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText field = find(((ViewGroup) view).getChildAt(i));
            if (field != null) {
                return field;
            }
        }
        return null;
    }

    @Test
    public void typingThenDoneGivesTheTextAndCloseHidesTheKeyboard() {
        InputConnection ime = openField();
        assertTrue(TouchKeyboard.isVisible());
        assertFalse(TouchKeyboard.isDone());

        ime.commitText("hello", 1);
        assertEquals("hello", TouchKeyboard.getText());
        ime.performEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TouchKeyboard.isDone());
        assertFalse(TouchKeyboard.isCanceled());
        assertEquals("hello", TouchKeyboard.getFinalText());

        TouchKeyboard.close();
        assertFalse(TouchKeyboard.isVisible());
    }

    @Test
    public void theEngineOpensTheKeyboardFromItsOwnThread() throws Throwable {
        // Two quick opens: the second keyboard takes the first one's place and stays open.
        onEngineThread(() -> {
            TouchKeyboard.open(false);
            TouchKeyboard.open(false);
        });
        shadowOf(getMainLooper()).idle();
        assertTrue(TouchKeyboard.isVisible());
        assertFalse(TouchKeyboard.isDone());

        // Opening the open keyboard again only hides its field.
        onEngineThread(() -> TouchKeyboard.open(true));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, find(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getVisibility());

        TouchKeyboard.close();
        assertFalse(TouchKeyboard.isVisible());
    }

    private static void onEngineThread(Runnable call) throws Throwable {
        Throwable[] failure = {null};
        Thread engine = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        engine.start();
        engine.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    @Test
    public void closingWithoutDoneCancels() {
        openField().commitText("draft", 1);

        TouchKeyboard.close();

        assertTrue(TouchKeyboard.isDone());
        assertTrue(TouchKeyboard.isCanceled());
        assertNull(TouchKeyboard.getFinalText());
    }
}
