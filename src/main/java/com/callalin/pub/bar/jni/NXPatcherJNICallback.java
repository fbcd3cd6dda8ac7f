/*
 * Declares the static entry points into native code that receive patcher results: init, build
 * check, resource check progress and result, download progress, single-file downloads and final
 * completion. JavaPatcherHandler flattens each callback's objects into these primitive and string
 * arguments. In those arguments, error code 0 with a null message means no error.
 */
package com.callalin.pub.bar.jni;

/**
 * Each method is bound to native code, and calling one before the native library that defines it
 * is loaded throws UnsatisfiedLinkError.
 */
public class NXPatcherJNICallback {
    public native static void nativePatcherInitResult(boolean result, int errorCode, String errorMsg);
    public native static void nativeCheckBuildResult(int status, int errorCode, String errorMsg);
    public native static void nativeCheckResourceProgress(int currentPatchVersion, int targetPatchVersion);
    /**
     * downloadGroupKeys and downloadGroupValues are '|'-joined lists from one map and are null
     * when the group is empty. On error, patchStatus is -1 and the sizes and counts are 0.
     */
    public native static void nativeCheckResourceResult(int patchStatus, long totalDownloadSize, long receivedTotalDownloadSize,
                                                        int totalDownloadCount, int receivedTotalDownloadCount,
                                                        long currentDownloadSize, long receivedCurrentDownloadSize,
                                                        int currentDownloadCount, int receivedCurrentDownloadCount,
                                                        String downloadGroupKeys, String downloadGroupValues,
                                                        int targetPatchVersion, int errorCode, String errMsg);
    /**
     * files and noFoundDownloadFiles receive the '|'-joined keys and values of the completed file
     * map; both are null on error.
     */
    public native static void nativeOnComplete(String files, String noFoundDownloadFiles, int state, int errorCode, String errorMsg);
    public native static void nativeOnDownloadProgress(long totalDownloadSize, long receivedTotalDownloadSize, int totalDownloadCount, int receivedTotalDownloadCount,
                                                long currentDownloadSize, long receivedCurrentDownloadSize, int currentDownloadCount, int receivedCurrentDownloadCount,
                                                String downloadGroupKeys, String downloadGroupValues, int targetPatchVersion);
    public native static void nativeOnFileDownloaded(String fileName, String filePath);
}
