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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TouchKeyboardTest {
    /**
     * JUnit makes a new instance per test, so each test starts its own game.
     */
    private final ActivityController<ExampleGameActivity> game = ExampleHost.startGame();

    @After
    public void tearDown() {
        // The controller is shut down directly rather than through ExampleHost.stopGame.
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
        // Text is typed through this connection, as an IME would type it.
        return field.onCreateInputConnection(new EditorInfo());
    }

    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first search that returns the first EditText, or null when there is none.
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
        // Done makes the typed text final and doesn't cancel.
        ime.performEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(TouchKeyboard.isDone());
        assertFalse(TouchKeyboard.isCanceled());
        assertEquals("hello", TouchKeyboard.getFinalText());

        TouchKeyboard.close();
        assertFalse(TouchKeyboard.isVisible());
    }

    @Test
    public void closingWithoutDoneCancels() {
        openField().commitText("draft", 1);

        // Closing before done counts as done and canceled, and the final text is null even though
        // "draft" was typed.
        TouchKeyboard.close();

        assertTrue(TouchKeyboard.isDone());
        assertTrue(TouchKeyboard.isCanceled());
        assertNull(TouchKeyboard.getFinalText());
    }
}
