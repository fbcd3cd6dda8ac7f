package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.content.res.Configuration;
import android.widget.EditText;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXPSecondPasswordVerifyViewTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    /** A layout without PIN dots (a game's own layout, say) still shows the typed PIN's screen. */
    @Test
    public void theDisplayIsSetWithTypedDigitsAndNoDots() throws ReflectiveOperationException {
        NXPSecondPasswordVerifyView view = (NXPSecondPasswordVerifyView) NXPSecondPasswordVerifyView.createView((game = ExampleHost.startGame()).get());
        // Empties the private dot list by name; renaming the field breaks this test.
        Field dots = NXPSecondPasswordVerifyView.class.getDeclaredField("passwordViewList");
        dots.setAccessible(true);
        ((List<?>) dots.get(view)).clear();
        ((EditText) view.findViewById(R.id.nxp_second_password_verify_password_edit_text)).setText("12");

        // Nothing is asserted: the test passes if setting the display doesn't throw with no dots
        // and two typed digits.
        view.setDefaultDisplayUI(Configuration.ORIENTATION_PORTRAIT, 0);
    }
}
