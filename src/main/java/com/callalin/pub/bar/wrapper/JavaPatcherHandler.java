/*
 * Bridges the patcher's Java callbacks to native code. Each static handler implements one
 * NXPatcher callback interface and forwards its result through NXPatcherJNICallback. Objects are
 * flattened into numbers and '|'-joined strings. Error code 0 with a null message stands for
 * success, and defaults such as status -1 are sent when an error is present. The getters return
 * shared static instances, and download progress is throttled through the shared prevDate
 * timestamp.
 */
package com.callalin.pub.bar.wrapper;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.callalin.pub.bar.NXPatcher;
import com.callalin.pub.bar.NXPatcherDownloadSize;
import com.callalin.pub.bar.jni.NXPatcherJNICallback;

import java.util.Map;

@Keep
public class JavaPatcherHandler {
    private static NXPatcher.IPatcherInitHandler patcherInitHandler = new NXPatcher.IPatcherInitHandler() {
        @Override
        public void onInitResult(boolean isSuccess, NXPatcher.Error error) {
            // Without an error, 0 and a null message are sent in place of the error fields.
            if(error != null) {
                NXPatcherJNICallback.nativePatcherInitResult(isSuccess, error.getCode(), error.getMessage());
            }
            else {
                NXPatcherJNICallback.nativePatcherInitResult(isSuccess, 0,null);
            }
        }
    };

    /**
     * Returns the same shared instance on every call.
     */
    public static NXPatcher.IPatcherInitHandler GetInitHandler(){
        return patcherInitHandler;
    }

    private static NXPatcher.ICheckBuildHandler checkBuildHandler = new NXPatcher.ICheckBuildHandler() {
        @Override
        public void onCheckBuildResult(NXPatcher.BuildStatus buildStatus, NXPatcher.Error error) {
            if(error != null) {
                // buildStatus is read in both branches, so it must be non-null even when an error
                // is reported.
                NXPatcherJNICallback.nativeCheckBuildResult(buildStatus.getStatus().getCode(), error.getCode(), error.getMessage());
            }
            else {
                NXPatcherJNICallback.nativeCheckBuildResult(buildStatus.getStatus().getCode(), 0, null);
            }
        }
    };

    public static NXPatcher.ICheckBuildHandler GetCheckBuildHandler(){
        return checkBuildHandler;
    }

    private static NXPatcher.ICheckResourceHandler checkResourceHandler = new NXPatcher.ICheckResourceHandler() {
        @Override
        public void onCheckResourceProgress(int currentPatchVersion, int targetPatchVersion) {
            // Progress values are forwarded one to one without throttling, unlike download
            // progress.
            NXPatcherJNICallback.nativeCheckResourceProgress(currentPatchVersion, targetPatchVersion);
        }

        @Override
        public void onCheckResourceResult(NXPatcher.PatchStatus patchStatus, NXPatcher.DownloadInformation downloadInformation, NXPatcher.Error error) {
            // These defaults are what native code receives on error: status -1, all sizes and
            // counts 0, and null group strings unless the group had entries.
            String groupKeys = null;
            String groupValues = null;
            int status = -1;
            int errCode = 0;
            String errMsg = null;
            long totalDownloadSize = 0L;
            long receivedTotalDownloadSize = 0L;
            int totalDownloadCount = 0;
            int receivedTotalDownloadCount = 0;
            long currentDownloadSize = 0L;
            long receivedCurrentDownloadSize = 0L;
            int currentDownloadCount = 0;
            int receivedCurrentDownloadCount = 0;
            int targetPatchVersion = 0;
            // Only a non-empty download group is joined. For example, keys a and b with values 1
            // and 2 send "a|b" and "1|2", in the map's iteration order.
            if (downloadInformation != null && downloadInformation.getDownloadGroup() != null &&  downloadInformation.getDownloadGroup().size() > 0 ) {
                groupKeys = TextUtils.join("|",downloadInformation.getDownloadGroup().keySet());
                groupValues = TextUtils.join("|",downloadInformation.getDownloadGroup().values());
            }

            if(error != null) {
                errCode = error.getCode();
                errMsg = error.getMessage();
            }
            else{
                // The success path needs non-null downloadInformation and patchStatus, and both
                // size objects.
                NXPatcherDownloadSize currentDownloadSizeObj = downloadInformation.getCurrentDownloadSize();
                NXPatcherDownloadSize totalDownloadSizeObj = downloadInformation.getTotalDownloadSize();
                status = patchStatus.getStatus().getCode();
                totalDownloadSize = totalDownloadSizeObj.getTotalByte();
                receivedTotalDownloadSize = totalDownloadSizeObj.getDownloadedByte();
                totalDownloadCount = totalDownloadSizeObj.getTotalFileCount();
                receivedTotalDownloadCount = totalDownloadSizeObj.getDownloadedFileCount();
                currentDownloadSize = currentDownloadSizeObj.getTotalByte();
                receivedCurrentDownloadSize = currentDownloadSizeObj.getDownloadedByte();
                currentDownloadCount = currentDownloadSizeObj.getTotalFileCount();
                receivedCurrentDownloadCount = currentDownloadSizeObj.getDownloadedFileCount();
                targetPatchVersion = downloadInformation.getTargetPatchVersion();
            }
            NXPatcherJNICallback.nativeCheckResourceResult(status, totalDownloadSize, receivedTotalDownloadSize,
                    totalDownloadCount, receivedTotalDownloadCount,
                    currentDownloadSize, receivedCurrentDownloadSize,
                    currentDownloadCount, receivedCurrentDownloadCount,
                    groupKeys, groupValues,
                    targetPatchVersion, errCode,errMsg);
        }
    };

    public static NXPatcher.ICheckResourceHandler GetCheckResourceHandler(){
        return checkResourceHandler;
    }

    /**
     * Time of the last forwarded progress event, shared by all progress calls. Starting at 0 lets
     * the first event through.
     */
    private static long prevDate = 0;
    private static NXPatcher.IDownloadHandler downloadHandler = new NXPatcher.IDownloadHandler() {
        @Override
        public void onComplete(Map<String, String> files, int state, NXPatcher.Error error) {
            if(error != null) {
                // On error, no file lists are sent, only the state and the error.
                NXPatcherJNICallback.nativeOnComplete(null, null, state, error.getCode(), error.getMessage());
            }
            else {
                // files must be non-null on success. Its keys and values go out as two '|'-joined
                // strings: a single entry x mapped to /p/x gives "x" and "/p/x".
                NXPatcherJNICallback.nativeOnComplete(TextUtils.join("|",files.keySet()),TextUtils.join("|",files.values()), state, 0,null);
            }
        }

        @Override
        public void onDownloadProgress(NXPatcher.DownloadInformation downloadInformation) {
            long currentTime = System.currentTimeMillis();
            // report progress to native code at most every 100 ms
            if (currentTime - prevDate > 100L) {
                // The test is strictly greater: after a report at 1000 ms, an event at 1100 is
                // dropped and one at 1101 is sent. Dropped events are discarded, not queued.
                prevDate = currentTime;
                long totalDownloadSize = 0;
                long receivedTotalDownloadSize = 0;
                int totalDownloadCount = 0;
                int receivedTotalDownloadCount = 0;
                long currentDownloadSize = 0;
                long receivedCurrentDownloadSize = 0;
                int currentDownloadCount = 0;
                int receivedCurrentDownloadCount = 0;
                int targetPatchVersion = 0;
                String groupKeys = null;
                String groupValues = null;
                if (downloadInformation != null && downloadInformation.getDownloadGroup() != null &&  downloadInformation.getDownloadGroup().size() > 0 ) {
                    groupKeys = TextUtils.join("|",downloadInformation.getDownloadGroup().keySet());
                    groupValues = TextUtils.join("|",downloadInformation.getDownloadGroup().values());
                }
                // Unlike the group check above, these reads require downloadInformation and both
                // size objects to be non-null.
                NXPatcherDownloadSize currentDownloadSizeObj = downloadInformation.getCurrentDownloadSize();
                NXPatcherDownloadSize totalDownloadSizeObj = downloadInformation.getTotalDownloadSize();
                totalDownloadSize = totalDownloadSizeObj.getTotalByte();
                receivedTotalDownloadSize = totalDownloadSizeObj.getDownloadedByte();
                totalDownloadCount = totalDownloadSizeObj.getTotalFileCount();
                receivedTotalDownloadCount = totalDownloadSizeObj.getDownloadedFileCount();

                currentDownloadSize = currentDownloadSizeObj.getTotalByte();
                receivedCurrentDownloadSize = currentDownloadSizeObj.getDownloadedByte();
                currentDownloadCount = currentDownloadSizeObj.getTotalFileCount();
                receivedCurrentDownloadCount = currentDownloadSizeObj.getDownloadedFileCount();
                targetPatchVersion = downloadInformation.getTargetPatchVersion();

                // Group strings are null when the group was empty or missing, matching the
                // check-resource result.
                NXPatcherJNICallback.nativeOnDownloadProgress(
                        totalDownloadSize, receivedTotalDownloadSize, totalDownloadCount, receivedTotalDownloadCount,
                        currentDownloadSize, receivedCurrentDownloadSize,currentDownloadCount,receivedCurrentDownloadCount,
                        groupKeys, groupValues,
                        targetPatchVersion);
            }
        }

        @Override
        public void onFileDownloaded(String fileName, String filePath) {
            // Passed through unchanged.
            NXPatcherJNICallback.nativeOnFileDownloaded(fileName, filePath);
        }
    };

    /**
     * Returns the shared handler; every caller also shares the prevDate throttle.
     */
    public static NXPatcher.IDownloadHandler GetDownloadHandler() {
        return downloadHandler;
    }
}
