package kr.co.callalin.toy.android.ui.baseplate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.standin.AccountRoutes;
import com.callalin.standin.ScreenRoutes;
import com.callalin.standin.ToyRoutes;
import com.callalin.test.Await;
import com.callalin.test.SdkReset;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.plate.NXToyPlateManager;
import kr.co.callalin.npaccount.plate.result.NXToyPlateResult;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;

/**
 * The base plate from the start-up: its items reach the game's callback, show the rating, and a
 * backup code moves an account to another device.
 */
@RunWith(RobolectricTestRunner.class)
public class NPBasePlateDialogTest {

    private final List<String> seen = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;
    private Activity activity;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void plateItemsReachTheGameShowTheRatingAndABackupCodeMovesTheAccount() {
        activity = (game = ExampleHost.startGame()).get();
        // The start-up stores the service's plate.
        AccountRoutes.startUp().add("basePlate", JsonParser.parseString("{\"items\":["
                + "{\"title\":\"Notice\",\"code\":\"notice\"},"
                + "{\"title\":\"Backup\",\"code\":\"game_data_migration_backup\"},"
                + "{\"title\":\"Restore\",\"code\":\"game_data_migration_restore\"},"
                + "{\"title\":\"Rating\",\"code\":\"gameinfo\"}]}"));
        // The plate must be in the start-up before enterToy. Grid children 0 to 3 follow the item
        // order: notice, backup, restore, rating.
        ExampleHost.enterToy(activity);
        // Keeps the first user. The restore counts as done when the session's npsn returns to this
        // user's.
        ToyRoutes.User oldDevice = signIn();
        JsonObject gameInfo = new JsonObject();
        gameInfo.addProperty("title", "Example Game");
        gameInfo.addProperty("grbRating", "12");
        gameInfo.add("grbField", new JsonArray());
        ScreenRoutes.setGameInfo(gameInfo);
        // Plate results are recorded as "errorCode code", and other results as the errorCode
        // alone.
        NXToyPlateManager.getInstance(activity).showBasePlate(activity, result -> seen.add(result instanceof NXToyPlateResult
                ? result.errorCode + " " + ((NXToyPlateResult) result).result.code : result.errorCode + ""));
        ViewGroup grid = dialog(NPBasePlateDialog.TAG).findViewById(R.id.baseplate_container);
        assertEquals(4, grid.getChildCount());

        grid.getChildAt(0).performClick();
        tick();
        grid.getChildAt(1).performClick();
        String code = ((TextView) dialog(NPDataBackupDialog.TAG).findViewById(R.id.mgToken)).getText().toString();
        // The backup code is 16 characters, which type() splits into four boxes.
        assertEquals(16, code.length());

        // On the new device, another (guest) account types the code.
        signIn();
        tick();
        grid.getChildAt(2).performClick();
        Dialog restore = dialog(NPDataRestoreDialog.TAG);
        // A code the server does not know shows the error text and leaves the session as it is.
        type(restore, "ZZZZZZZZZZZZZZZZ");
        restore.findViewById(R.id.dataRestoreCodeLoginBtn).performClick();
        TextView error = restore.findViewById(R.id.dataRestoreErrorDescription);
        Await.until("the unknown code's message", () -> "Unknown backup code.".equals(error.getText().toString()));
        type(restore, code);
        tick();
        restore.findViewById(R.id.dataRestoreCodeLoginBtn).performClick();
        Await.until("the restore", () -> NXToySessionManager.getInstance().getSession().getNpsn() == oldDevice.npsn);

        tick();
        grid.getChildAt(3).performClick();
        // The grbRating "12" is shown with the suffix: "12세이용가".
        assertEquals("12세이용가", ((TextView) dialog(NPGameInfoDialog.TAG).findViewById(R.id.ageRating)).getText().toString());

        tick();
        dialog(NPBasePlateDialog.TAG).findViewById(R.id.closeBtn).performClick();
        // The notice item reports its code, while backup, restore and rating report only 0.
        // Closing reports 2202 with a null code.
        assertEquals("[0 notice, 0, 0, 0, 2202 null]", seen.toString());
    }

    private static ToyRoutes.User signIn() {
        ToyRoutes.User user = ToyRoutes.createUser();
        NXToySessionManager.getInstance().getSession().setNpsn(user.npsn);
        NXToySessionManager.getInstance().getSession().setNPToken(user.npToken());
        return user;
    }

    /**
     * Splits the code into four 4-character parts, for example "ZZZZZZZZZZZZZZZZ" into four
     * "ZZZZ". A code shorter than 16 throws in substring.
     */
    private static void type(Dialog restore, String code) {
        int[] boxes = {R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4};
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) restore.findViewById(boxes[i])).setText(code.substring(i * 4, i * 4 + 4));
        }
    }

    private Dialog dialog(String tag) {
        Await.until(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void tick() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
