package kr.co.callalin.mdev.android.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.callalin.example.ExampleGameActivity;
import com.callalin.example.ExampleHost;
import com.callalin.test.SdkReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.web.jsinterface.NXPToyGalleryJsInterface;
import kr.co.callalin.toy.android.ui.permission.NXPPermissionDialogTest;

@RunWith(RobolectricTestRunner.class)
public class NXPFileChooserTest {

    private final List<String> results = new ArrayList<>();

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    @Test
    public void chooserAsksForPermissionsThenReturnsThePickedFileThroughTheGamesActivityResult() {
        Activity activity = (game = ExampleHost.startGame()).get();
        NXPFileChooser.show(activity, "Attach", results::add);
        // Runs the posted permission prompt so it can be answered.
        shadowOf(getMainLooper()).idle();
        // The permissions are settled before the chooser starts, so the next started activity
        // after this is the chooser.
        grantAll(activity);

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The pick comes back as a result to the game's activity, and the callback gets the uri as
        // a string.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("[content://media/external/images/media/7]", results.toString());
    }

    @Test
    public void galleryBridgeReportsNullWithItsTagOnCancelAndOnDenial() {
        Activity activity = (game = ExampleHost.startGame()).get();
        // The callback gets the picked path and the tag of the call that asked for it.
        NXPToyGalleryJsInterface bridge = new NXPToyGalleryJsInterface(activity, "Attach", (path, tag) -> results.add(path + " " + tag));
        assertEquals("toyGalleryJS", bridge.getName());
        bridge.callGallery("profile");
        shadowOf(getMainLooper()).idle();
        grantAll(activity);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled chooser answers a null path with the "profile" tag.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);

        bridge.callGallery("banner");
        shadowOf(getMainLooper()).idle();
        NXPPermissionDialogTest.confirm(activity);
        // Denying one of the two permissions is enough for a null answer with the "banner" tag.
        NXPPermissionDialogTest.answer(activity, shadowOf(activity).getNextStartedActivityForResult(),
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals("[null profile, null banner]", results.toString());
    }

    /**
     * Confirms the rationale dialog, then grants both permissions the request asks for.
     */
    private static void grantAll(Activity activity) {
        NXPPermissionDialogTest.confirm(activity);
        NXPPermissionDialogTest.answer(activity, shadowOf(activity).getNextStartedActivityForResult(),
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
    }
}
