package kr.co.callalin.toy.android.ui.baseplate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * NPGameInfoDialog built straight from a JSON string, with no server involved.
 */
@RunWith(RobolectricTestRunner.class)
public class NPGameInfoDialogTest {

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void showsTheRatingInfoOfItsJson() {
        Activity activity = (game = ExampleHost.startGame()).get();
        String json = "{\"title\":\"Example Game\",\"grbRating\":\"15\",\"grbField\":[\"폭력성\",\"공포\",\"기타\"],"
                + "\"company\":\"Example Company\",\"companyNo\":\"2024-0001\"}";
        // The JSON text goes to newInstance as it is. The looper is idled so the fragment is added
        // before the lookup.
        NPGameInfoDialog.newInstance(activity, json).showDialog(activity, NPGameInfoDialog.TAG);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ((NPGameInfoDialog) activity.getFragmentManager().findFragmentByTag(NPGameInfoDialog.TAG)).getDialog();

        assertEquals("Example Game", text(dialog, R.id.title));
        // The grbRating "15" is shown with the suffix: "15세이용가".
        assertEquals("15세이용가", text(dialog, R.id.ageRating));
        assertEquals("Example Company", text(dialog, R.id.companyName));
        assertEquals("2024-0001", text(dialog, R.id.companyNo));
        // The age icon, then one icon for each known content field.
        assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.gameGrbInfo)).getChildCount());

        dialog.findViewById(R.id.closeBtn).performClick();
        shadowOf(getMainLooper()).idle();
        // The close button removes the fragment once the looper has run.
        assertNull(activity.getFragmentManager().findFragmentByTag(NPGameInfoDialog.TAG));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
