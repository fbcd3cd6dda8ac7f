package kr.co.callalin.toy.android.ui.permission;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;

@RunWith(RobolectricTestRunner.class)
public class NXPPermissionDialogTest {

    private final List<String> seen = new ArrayList<>();

    private ActivityController<ExampleGameActivity> game;

    @After
    public void tearDown() {
        ExampleHost.stopGame(game);
        SdkReset.afterTest();
    }

    private static NXPRequestPermissionInfo photoPermissions() {
        // Both permissions go through one request and are reported in this order.
        return new NXPRequestPermissionInfo.Builder().setTitle("Photos").setCautionText("You can change this later.")
                .addPermission(Manifest.permission.CAMERA, 0, "To take a photo")
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, "To attach a photo")
                .build();
    }

    @Test
    public void screenShowsThePermissionsAndReportsConfirmAndClose() {
        Activity activity = (game = ExampleHost.startGame()).get();
        Dialog dialog = show(activity, photoPermissions());
        assertEquals("Photos", text(dialog, R.id.permission_header));
        // Each permission takes one line, "(Optional) <group> : <reason>": CAMERA reads as Camera
        // and WRITE_EXTERNAL_STORAGE as Storage.
        assertEquals("(Optional) Camera : To take a photo\n(Optional) Storage : To attach a photo", text(dialog, R.id.permission_contents));
        assertEquals("You can change this later.", text(dialog, R.id.permission_footer));
        assertEquals("Confirm", text(dialog, R.id.permission_confirm));
        dialog.findViewById(R.id.permission_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPPermissionDialog.TAG));

        // The back key counts as close.
        show(activity, photoPermissions()).onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPPermissionDialog.TAG));
        assertEquals("[confirm, close]", seen.toString());
    }

    @Test
    public void managerAsksAfterTheScreenAndReportsTheUsersAnswer() {
        Activity activity = (game = ExampleHost.startGame()).get();
        // Request code 7 goes to the system request and comes back in the callback.
        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, photoPermissions(), 7, this::record);
        shadowOf(getMainLooper()).idle();
        // The system is asked only after confirm is tapped on the screen.
        confirm(activity);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        answer(activity, request, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        // Grant results follow the permission order (0 granted, -1 denied). One denial makes
        // isGrantsAllPermission false.
        assertEquals("[7 [android.permission.CAMERA, android.permission.WRITE_EXTERNAL_STORAGE] [0, -1] false]", seen.toString());
    }

    @Test
    public void managerReportsGrantedPermissionsAtOnceAndTheScreensCloseAsDenied() {
        Activity activity = (game = ExampleHost.startGame()).get();
        // With everything granted, the callback runs at once without idling, and no screen is
        // shown.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, photoPermissions(), 1, this::record);
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPPermissionDialog.TAG));

        // One missing permission brings the screen back.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, photoPermissions(), 2, this::record);
        shadowOf(getMainLooper()).idle();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(NXPPermissionDialog.TAG)).getDialog().onBackPressed();
        // Closing the screen asks the system nothing. The callback then reports CAMERA as -1 and
        // the still-granted storage permission as 0.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("[1 [android.permission.CAMERA, android.permission.WRITE_EXTERNAL_STORAGE] [0, 0] true, "
                + "2 [android.permission.CAMERA, android.permission.WRITE_EXTERNAL_STORAGE] [-1, 0] false]", seen.toString());
    }

    private void record(int requestCode, String[] permissions, int[] grantResults) {
        seen.add(requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults) + " "
                + NXRuntimePermissionManager.isGrantsAllPermission(grantResults));
    }

    private Dialog show(Activity activity, NXPRequestPermissionInfo info) {
        NXPPermissionDialog fragment = NXPPermissionDialog.newInstance(activity, info);
        fragment.setPermissionDialogListener(new NXPPermissionDialog.NXPPermissionDialogListener() {
            @Override
            public void onConfirm() {
                seen.add("confirm");
            }

            @Override
            public void onClose() {
                seen.add("close");
            }
        });
        fragment.showDialog(activity, NXPPermissionDialog.TAG);
        shadowOf(getMainLooper()).idle();
        return fragment.getDialog();
    }

    /** Taps confirm on the permission screen. */
    public static void confirm(Activity activity) {
        // Expects the permission screen to be showing; otherwise the lookup gives null.
        DialogFragment screen = (DialogFragment) activity.getFragmentManager().findFragmentByTag(NXPPermissionDialog.TAG);
        screen.getDialog().findViewById(R.id.permission_confirm).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The system's permission screen answers the request. */
    public static void answer(Activity activity, ShadowActivity.IntentForResult request, int... grantResults) {
        // Reuses the names the manager put in its request; grantResults must match their order.
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grantResults);
        // Delivers the answer through the activity's result path, as the system's screen would.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
