package kr.co.callalin.mdev.android.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * One Android permission of a request: its grant result and the text that explains it. Option 1
 * marks it as necessary, any other value as optional.
 */
public class NXPPermission {

    private String permission;
    /**
     * Stays denied until a check or an answer sets it, so a permission that was never checked
     * reports as denied.
     */
    private int grantResult = PackageManager.PERMISSION_DENIED;
    private String description;
    private int option;

    public NXPPermission(String permission) {
        this.permission = permission;
    }

    public NXPPermission(String permission, int grantResult) {
        this(permission);
        this.grantResult = grantResult;
    }

    public NXPPermission(String permission, int grantResult, String description) {
        this(permission, grantResult);
        this.description = description;
    }

    public int getGrantResult() {
        return grantResult;
    }

    public void setGrantResult(int grantResult) {
        this.grantResult = grantResult;
    }

    public String getDescription() {
        return description;
    }

    public int getOption() {
        return option;
    }

    /**
     * The name of the permission's group in the SDK's locale, or the permission's own name where
     * the SDK has no text for its group.
     */
    public String getGroupName() {
        int resId;
        // A null permission throws a NullPointerException here, since a switch on a String cannot
        // take null.
        switch (permission) {
            case Manifest.permission.CAMERA:
                resId = R.string.npres_runtime_permission_group_camera;
                break;
            // Both storage permissions share one group text, so the explanation screen names
            // storage once.
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                resId = R.string.npres_runtime_permission_group_read_storage;
                break;
            default:
                // Returns the text after the last dot: "android.permission.RECORD_AUDIO" gives
                // "RECORD_AUDIO". A name without a dot comes back whole (-1 + 1 = 0).
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
        return NXToyLocaleManager.getInstance().getString(resId);
    }

    @Override
    public String toString() {
        return permission + "(" + grantResult + ")";
    }
}
