package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.toy.android.ui.permission.NXPPermissionDialog;

/**
 * Asks for Android runtime permissions. Permissions that are granted already are reported at
 * once; otherwise the permission explanation screen comes first, and on its confirm the system
 * asks the user, through a fragment without a view, so the game's Activity need not forward the
 * result. Closing the screen reports the permissions as they stand.
 */
public class NXRuntimePermissionManager {

    private static final String REQUEST_FRAGMENT_TAG = "NXPRuntimePermissionRequest";

    private static NXRuntimePermissionManager instance;

    /**
     * Dropping the instance also drops its pending requests. An answer arriving afterwards reaches
     * a new, empty manager and is only logged.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private static class PendingRequest {
        final NXPRequestPermissionInfo permissionInfo;
        final NXRuntimePermissionListener listener;

        PendingRequest(NXPRequestPermissionInfo permissionInfo, NXRuntimePermissionListener listener) {
            this.permissionInfo = permissionInfo;
            this.listener = listener;
        }
    }

    /**
     * Keyed by request code. A second request with the same code replaces the first before it is
     * answered, and the first listener is never called.
     */
    private final Map<Integer, PendingRequest> pendingRequests = new HashMap<>();

    public static synchronized NXRuntimePermissionManager getInstance() {
        if (instance == null) {
            instance = new NXRuntimePermissionManager();
        }
        return instance;
    }

    /**
     * An empty array counts as all granted.
     */
    public static boolean isGrantsAllPermission(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissionsInternal(final Activity activity, final NXPRequestPermissionInfo permissionInfo, final int requestCode, final NXRuntimePermissionListener listener) {
        final ArrayList<String> deniedPermissions = new ArrayList<>();
        // Every requested permission gets its current result, the granted ones too, so the report
        // always carries fresh state.
        for (Map.Entry<String, NXPPermission> entry : permissionInfo.getRequestPermissionsHashMap().entrySet()) {
            int grantResult = ContextCompat.checkSelfPermission(activity, entry.getKey());
            entry.getValue().setGrantResult(grantResult);
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(entry.getKey());
            }
        }

        final PendingRequest request = new PendingRequest(permissionInfo, listener);
        // Nothing to ask, so the listener hears at once and no screen is shown.
        if (deniedPermissions.isEmpty()) {
            report(requestCode, request);
            return;
        }

        NXPPermissionDialog dialog = NXPPermissionDialog.newInstance(activity, permissionInfo);
        dialog.setPermissionDialogListener(new NXPPermissionDialog.NXPPermissionDialogListener() {
            @Override
            public void onConfirm() {
                synchronized (NXRuntimePermissionManager.this) {
                    // The request is registered before the fragment is added, so the system's
                    // answer always finds it.
                    pendingRequests.put(requestCode, request);
                }
                RequestFragment fragment = new RequestFragment();
                Bundle arguments = new Bundle();
                // Only the denied permissions go to the system. The granted ones keep the result
                // checked above.
                arguments.putStringArrayList(RequestFragment.KEY_PERMISSIONS, deniedPermissions);
                arguments.putInt(RequestFragment.KEY_REQUEST_CODE, requestCode);
                fragment.setArguments(arguments);
                // Allowing state loss lets the request go out even after the activity saved its
                // state.
                activity.getFragmentManager().beginTransaction().add(fragment, REQUEST_FRAGMENT_TAG).commitAllowingStateLoss();
            }

            @Override
            public void onClose() {
                // The results are reported as checked, without asking the system.
                report(requestCode, request);
            }
        });
        dialog.showDialog(activity, NXPPermissionDialog.TAG);
    }

    private void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request;
        synchronized (this) {
            request = pendingRequests.remove(requestCode);
        }
        // Reached when the answer has no registered request, for example after the finalizer reset
        // the manager or once the request was already answered.
        if (request == null) {
            ToyLog.d("no permission request for requestCode : " + requestCode);
            return;
        }
        Map<String, NXPPermission> requested = request.permissionInfo.getRequestPermissionsHashMap();
        // The loop stops at the shorter array, so an empty answer (an interrupted request) leaves
        // the checked results as they are.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            NXPPermission permission = requested.get(permissions[i]);
            // Permissions in the answer that were not part of this request are ignored.
            if (permission != null) {
                permission.setGrantResult(grantResults[i]);
            }
        }
        report(requestCode, request);
    }

    private static void report(int requestCode, PendingRequest request) {
        ToyLog.d("permission result : " + request.permissionInfo.getRequestPermissionsHashMap().values());
        if (request.listener != null) {
            request.listener.onResult(requestCode, request.permissionInfo.toArrayRequestPermissions(), request.permissionInfo.toArrayRequestPermissionResults());
        }
    }

    /**
     * Asks the system for the permissions once it is added, takes the answer and leaves.
     */
    public static class RequestFragment extends Fragment {
        static final String KEY_PERMISSIONS = "permissions";
        static final String KEY_REQUEST_CODE = "requestCode";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Asks only on first creation. A fragment rebuilt from saved state does not ask a
            // second time.
            if (savedInstanceState == null) {
                List<String> permissions = getArguments().getStringArrayList(KEY_PERMISSIONS);
                requestPermissions(permissions.toArray(new String[0]), getArguments().getInt(KEY_REQUEST_CODE));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself before reporting, so one fragment serves one request.
            // The answer goes to whichever manager instance is current.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
