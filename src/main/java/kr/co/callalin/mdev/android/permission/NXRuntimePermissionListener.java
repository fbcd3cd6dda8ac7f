package kr.co.callalin.mdev.android.permission;

/**
 * Receives the caller's request code and every requested permission with its result, granted or
 * not.
 */
public interface NXRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
