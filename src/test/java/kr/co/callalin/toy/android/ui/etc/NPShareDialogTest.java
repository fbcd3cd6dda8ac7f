package kr.co.callalin.toy.android.ui.etc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.npaccount.R;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyShareResult;

@RunWith(RobolectricTestRunner.class)
public class NPShareDialogTest {

    private final List<Integer> shared = new ArrayList<>();
    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void listsTheTargetsAndReportsTheChosenOneOrOpensTheMarket() {
        Activity activity = (game = ExampleHost.startGame()).get();
        GridView grid = show(activity).findViewById(R.id.share_type_Info);
        ListAdapter targets = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < targets.getCount(); i++) {
            names.add(targets.getItem(i).toString());
        }
        assertEquals("[FACEBOOK, TWITTER, LINE, BAND, SMS, EMAIL]", names.toString());

        // No LINE app here: its store page opens.
        targets.getView(2, null, grid).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=jp.naver.line.android", market.getDataString());

        grid = show(activity).findViewById(R.id.share_type_Info);
        grid.getAdapter().getView(4, null, grid).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(NPShareDialog.TAG));
        assertEquals("[3, 5]", shared.toString());
    }

    @Test
    public void smsOrEmailOnADeviceWithoutSuchAnAppIsStillReportedAndCloses() {
        Activity activity = (game = ExampleHost.startGame()).get();
        // A device without an SMS or mail app (a tablet, say): their intents find no activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        for (int target : new int[]{4, 5}) {
            GridView grid = show(activity).findViewById(R.id.share_type_Info);
            grid.getAdapter().getView(target, null, grid).performClick();
            shadowOf(getMainLooper()).idle();
            assertNull(activity.getFragmentManager().findFragmentByTag(NPShareDialog.TAG));
        }
        assertEquals("[5, 6]", shared.toString());
    }

    private Dialog show(Activity activity) {
        NPShareDialog dialog = NPShareDialog.newInstance(activity, "Game", "Play with me", "https://game.example/invite");
        dialog.setResultListener(result -> shared.add(((NXToyShareResult) result).result.shareAppNo));
        dialog.showDialog(activity, NPShareDialog.TAG);
        shadowOf(getMainLooper()).idle();
        return dialog.getDialog();
    }
}
