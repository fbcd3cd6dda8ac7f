/*
 * Runs an Android service that downloads a list of patch files through a DownloadQueue, rebuilds
 * some of them from xdelta3 binary diffs, and reports progress to a bound client and to a
 * notification. onStartCommand posts startDownload to the downloader thread; startDownload loads
 * saved totals and the file list, indexes the entries in fileMap, and fillDownloadQueue enqueues
 * up to the configured concurrency. NotificationDownloadListener receives the queue's events: it
 * checks or decodes each finished file on a separate diff thread, then posts back to the
 * downloader thread to count it, refill the queue or retry it. When the last file is counted it
 * sends the report, calls onComplete and stops the service. Files paused by network loss wait in
 * pendingFiles until the connectivity receiver's callback re-enqueues them, and a one-minute
 * timeout stops the service if the network stays down.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.callalin.pub.bar.NXPatcher.PatchFileEntry;
import com.callalin.pub.bar.NXPatcherFile.FileState;
import com.callalin.pub.bar.jni.NXPatcherXDelta3Patch;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Work is spread over three threads: lifecycle callbacks on the main thread, queue bookkeeping on
 * the downloader HandlerThread, and hash checks and decoding on the binaryDiff HandlerThread.
 */
public class NXPatcherDownloadService extends Service {
    /**
     * Created in onCreate with progressNotifier as its event sink and the configured concurrency;
     * its isRunning state gates every enqueue in fillDownloadQueue and the progress and download
     * callbacks.
     */
    private DownloadQueue downloadQueue;
    /**
     * Receives the queue's download events and also owns the single notification builder used for
     * progress, paused and completion notifications.
     */
    private NotificationDownloadListener progressNotifier;
    /**
     * Every "is the network usable" decision goes through here. When cellular is not allowed, a
     * mobile connection (type 0) is reported as -1, the same as no connection. For example, on
     * mobile data with cellular disallowed, getNetworkType returns 0, so this returns -1 and
     * paused files stay pending.
     */
    int getNetworkStatus() {
        if(NXPatcher.getConfig().getAllowCellular()) {
            return getNetworkType();
        } else {
            return getNetworkType() == 0 ? -1 : getNetworkType();
        }
    }

    // -1: no connection, 0: mobile, 1: wifi, 2: other
    private int getNetworkType() {
        // getActiveNetworkInfo returns null when no network is active, and that case is counted as
        // not connected.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!isConnected) {
            return -1;
        }

        // Only Wi-Fi and mobile are told apart; any other connected network type falls through to
        // 2.
        boolean isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        boolean isCell = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;

        if (isWifi) {
            return 1;
        } else if (isCell) {
            return 0;
        } else {
            return 2;
        }
    }
    /**
     * Assigned in onCreate; getNetworkType dereferences it, so network checks must not run before
     * onCreate.
     */
    ConnectivityManager connectivityManager;
    /**
     * Handed to ConnectivityReceiver; the instance built in onCreate calls resumePendingDownloads
     * when it fires.
     */
    interface ResumeCallback {
        void onResume();
    }

    /**
     * Client callbacks attached through DownloadBinder. onProgress receives bytes so far and files
     * so far (prevCount + completedCount), and finally totalSize and totalCount.
     */
    interface ServiceListener {
        void onProgress(long fileSize, int totalFileCount);

        void onVisibilityChanged(boolean isVisible);

        void onComplete(Map<String, PatchFileEntry> fileMap);

        void onStop();

        void onError(NXPatcher.Error errorInfo);

        void onDownloaded(String fileName, String filePath);
    }

    /**
     * Cleared after an error reported by onDownloadError, after completion, on timeout, on release
     * and in onDestroy, so no later callback reaches the client unless it sets a listener again.
     */
    private ServiceListener eventListener = null;

    NotificationManager notificationManager;

    /**
     * Caches the system NotificationManager on first use; later calls ignore the context argument.
     */
    private NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Used only on API 26 and higher, where notifications must name a channel; onCreate creates
     * the channel if it is missing.
     */
    private String channelId = "patch_notification_channel";

    /**
     * Position in downloadFiles of the next entry fillDownloadQueue will take. It only moves
     * forward, so each list entry is enqueued from here at most once; retries and resumed files
     * are enqueued directly instead.
     */
    private int nextIndex;

    /**
     * Counts files that reached Completed, DownloadFail or NeedDecodingPatch in this run; reaching
     * downloadFiles.size() triggers the finishing path.
     */
    private int completedCount;

    /**
     * Files of this run plus prevCount; sent in the final onProgress call.
     */
    private int totalCount;
    /**
     * Loaded from saved patch info; startDownload returns early when it is 0.
     */
    private long totalSize;
    /**
     * Starts at the saved previous size; retryDownload subtracts the partial bytes of each retried
     * file.
     */
    private long completedSize;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private List<PatchFileEntry> downloadFiles;

    private Map<String, PatchFileEntry> fileMap;

    /**
     * File count carried over from an earlier run and added to every file count reported to the
     * listener.
     */
    private int prevCount;
    /**
     * Taken from the start intent's extra; within this class it is only stored and logged.
     */
    private String handlerClassName;
    /**
     * Static, so it outlives the instance; each teardown path checks for null before unregistering
     * and then nulls it, so the receiver is unregistered at most once.
     */
    private static ConnectivityReceiver connectivityReceiver;
    /**
     * Built in onCreate and passed to the connectivity receiver.
     */
    private ResumeCallback resumeCallback;

    /**
     * Flushes NXReport every five minutes once startDownload posts it; removed and nulled on
     * completion, error and release.
     */
    private Runnable progressTask;

    /**
     * Created on first use by getDownloadHandler; onDestroy nulls it.
     */
    private Handler downloadHandler;

    /**
     * Created on the first pause with no usable network; after one minute it stops the whole
     * service if the network is still down.
     */
    private Runnable timeoutTask;

    /**
     * Lazily created by getDiffHandler; nulled at teardown so a later call starts a new thread.
     */
    private Handler diffHandler;

    /**
     * Static timestamp that limits progress posts to one per 100 ms across all concurrent
     * downloads.
     */
    private static long lastProgressTime;

    /**
     * Entries paused by network loss; they are re-enqueued in one batch and the list is cleared
     * once getNetworkStatus is not -1.
     */
    private List<PatchFileEntry> pendingFiles;

    /**
     * True while an app activity is resumed; starts true. The completion notification is shown
     * only when this is false.
     */
    private boolean activityVisible;

    private final IBinder binder; // Binder given to clients
    /**
     * Static so isDownloading can be read without an instance; set true by startDownload and false
     * on completion, timeout and release.
     */
    private static boolean downloading;

    /**
     * Only defaults are set here; everything that needs a Context is built in onCreate.
     */
    public NXPatcherDownloadService() {
        activityVisible = true;
        binder = new DownloadBinder();
        resumeCallback = null;
        progressTask = null;
        downloadHandler = null;
        timeoutTask = null;
        diffHandler = null;
        eventListener = null;
        downloadFiles = null;
        fileMap = null;
        handlerClassName = null;
    }

    /**
     * Lazily starts the binaryDiff HandlerThread so hash checks and xdelta3 decoding do not block
     * the downloader thread's bookkeeping.
     */
    private Handler getDiffHandler() {
        if (diffHandler == null) {
            HandlerThread handlerThread = new HandlerThread("com.callalin.pub.bar.binaryDiff");
            handlerThread.start();
            diffHandler = new Handler(handlerThread.getLooper());
        }
        return diffHandler;
    }

    static boolean isDownloading() {
        return downloading;
    }

    /**
     * Tops up the queue to the configured concurrency. For example, with concurrency 3, one
     * running task and nextIndex 5 of 10, it enqueues entries 5 and 6 and leaves nextIndex at 7.
     * It returns without work if no file list has been loaded yet, and stops early if the queue is
     * no longer running.
     */
    public void fillDownloadQueue(Context context) {

        if (context == null || downloadFiles == null) {
            return;
        }

        int concurrentNumber = NXPatcher.getConfig().getConcurrentNumber();
        int totalFiles = downloadFiles.size();

        // The running count is read once and then counted up locally, so the loop does not depend
        // on the queue updating its count at enqueue time.
        int runningTasks = downloadQueue.getRunningCount();
        while (runningTasks < concurrentNumber && nextIndex < totalFiles && downloadQueue.isRunning()) {
            PatchFileEntry fileData = downloadFiles.get(nextIndex++);
            downloadQueue.enqueue(context, fileData);
            // Pairs with markEnd in onFileDownloaded to time each file.
            NXReport.getInstance().markStart(fileData.getName());
            runningTasks++;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned to every client.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A failed native library load is only logged; the service starts anyway.
        try {
            System.loadLibrary("xdelta3patcher");
        } catch (UnsatisfiedLinkError e) {
            PatchLog.warn("Fail Load Library xdelta3patcher");
            e.printStackTrace();
        }

        // Lets the connectivity receiver resume downloads without holding the service type
        // directly.
        resumeCallback = new ResumeCallback() {

            public void onResume() {
                NXPatcherDownloadService.this.resumePendingDownloads();
            }
        };

        // Initialize connectivity receiver
        connectivityReceiver = new ConnectivityReceiver(resumeCallback);

        // CONNECTIVITY_ACTION broadcasts drive resumePendingDownloads through the receiver.
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);

        // A fresh service instance starts counting from the first list entry.
        nextIndex = 0;
        completedCount = 0;
        pendingFiles = new ArrayList<PatchFileEntry>();
        // The notifier gets the downloader handler, so everything it posts runs on the downloader
        // thread.
        progressNotifier = new NotificationDownloadListener(getApplicationContext(),
                                                                getDownloadHandler(),
                                                                getNotificationManager(getApplicationContext()));

        downloadQueue = new DownloadQueue(progressNotifier,
                                                  NXPatcher.getConfig().getConcurrentNumber());

        // Notification channels exist only from API 26; an existing channel with the same id is
        // reused, and the new one uses low importance with lights off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channel creation
            if (getNotificationManager(getApplicationContext()).getNotificationChannel(channelId) == null) {
                String channelName = AppUtils.getAppName(getApplicationContext());
                NotificationChannel channel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                getNotificationManager(getApplicationContext()).createNotificationChannel(channel);
            }
        }

        // Must be set before any getNetworkStatus call, which startDownload makes on the
        // downloader thread after this.
        connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(CONNECTIVITY_SERVICE);

        // Reposts itself every five minutes after its first run; startDownload schedules the first
        // run.
        progressTask = new Runnable() {
            @Override
            public void run() {
                NXReport.getInstance().flush();
                // Repeat every five minutes
                getDownloadHandler().postDelayed(this, 5 * 60 * 1000L);
            }
        };
    }

    @Override
    public void onDestroy() {
        // The progress notification is left alone once finished, so the completion notification's
        // state is not touched.
        if (!progressNotifier.finished) {
            progressNotifier.cancelProgressNotification();
        }
        // Stops a pending offline timeout from firing after the service is gone.
        if (timeoutTask != null) {
            downloadHandler.removeCallbacks(timeoutTask);
        }
        downloadHandler = null;
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        eventListener = null;
        // The lifecycle callbacks hold a reference to this service through the inner class, so
        // they must be removed before the service is destroyed.
        unregisterLifecycleCallbacks();
        super.onDestroy();
    }

    /**
     * Does nothing if the callbacks are already registered, so calling it on every onStartCommand
     * is harmless.
     */
    private void registerLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityStarted(Activity activity) {
                }

                // Only a change from not visible to visible is forwarded, so one activity resuming
                // after another sends no extra callback.
                public void onActivityResumed(Activity activity) {
                    if (!NXPatcherDownloadService.this.activityVisible) {
                        NXPatcherDownloadService.this.activityVisible = true;
                        if (NXPatcherDownloadService.this.eventListener != null) {
                            NXPatcherDownloadService.this.eventListener.onVisibilityChanged(false);
                        }
                    }
                }

                public void onActivityPaused(Activity activity) {
                    // Only a change from visible to not visible is forwarded.
                    if (NXPatcherDownloadService.this.activityVisible) {
                        NXPatcherDownloadService.this.activityVisible = false;
                        if (NXPatcherDownloadService.this.eventListener != null) {
                            NXPatcherDownloadService.this.eventListener.onVisibilityChanged(true);
                        }
                    }
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {

                }
            };
            getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Does nothing if no callbacks are registered; otherwise removes them and clears the field so
     * a later register call can add them again.
     */
    private void unregisterLifecycleCallbacks() {
        Application application = getApplication();
        Application.ActivityLifecycleCallbacks lifecycleCallback = lifecycleCallbacks;

        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallback);
            lifecycleCallbacks = null;
        }
    }

    /**
     * Lets bound clients attach or detach the listener and stop the queue; ensureQueueRunning
     * delegates to the service method of that name, which stops the queue if it is not already
     * stopped.
     */
    class DownloadBinder extends Binder {
        void ensureQueueRunning() {
            NXPatcherDownloadService.this.ensureQueueRunning();
        }

        void setEventListener(ServiceListener listener) {
            eventListener = listener;
        }

        void clearEventListener() {
            eventListener = null;
        }
    }

    /**
     * Notification Class for Download.
     */
    @SuppressWarnings("deprecation")
    public class NotificationDownloadListener implements DownloadEvents {
        /**
         * Set once the run completes; from then on updateProgress does nothing, and
         * showNotification uses the done icon, auto-cancel and the default sound.
         */
        private boolean finished;
        /**
         * Limits notification updates to one every 1200 ms.
         */
        private long lastUpdateTime;
        /**
         * Grows with each retry and is subtracted in onProgress.
         */
        private long retryBytes;
        /**
         * Latest overall byte count, read by updateProgress and by the posted listener callback.
         */
        private long progressBytes;

        /**
         * Weak reference to the application context, used for NXReport.send at completion.
         */
        private WeakReference<Context> contextRef = null;

        /**
         * Retry counts keyed by the path passed to onFileDownloaded; the map is created on the
         * first update.
         */
        private Map<String, Integer> failCounts = null;

        private Notification.Builder builder = null;
        private NotificationManager notificationManager;
        /**
         * Built once and cached by buildContentIntent.
         */
        private PendingIntent contentIntent = null;
        private Handler handler;

        Bitmap icon = null;

        /**
         * Builds one Notification.Builder that every later notification reuses, with the app name
         * as title and, when available, an intent that opens the launcher activity.
         */
        NotificationDownloadListener(Context context, Handler handler, NotificationManager manager) {
            Context appContext = context.getApplicationContext();
            contextRef = new WeakReference<>(appContext);
            this.handler = handler;
            notificationManager = manager;
            builder = new Notification.Builder(context);
            builder.setContentTitle(AppUtils.getAppName(context));
            PendingIntent content = buildContentIntent(context);
            if (content != null) {
                builder.setContentIntent(content);
            }

            if (icon == null) {
                // The app icon is used directly when it is a BitmapDrawable; any other drawable is
                // drawn onto a new ARGB_8888 bitmap at its intrinsic size.
                Drawable drawable = getResources().getDrawable(context.getApplicationInfo().icon);
                if (drawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    Bitmap treatedIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

                    if (treatedIcon != null) {
                        Canvas canvas = new Canvas(treatedIcon);
                        drawable.setBounds(0, 0,
                                canvas.getWidth(),
                                canvas.getHeight());
                        drawable.draw(canvas);
                        icon = treatedIcon;
                    }
                }
            }

            finished = false;
            lastUpdateTime = System.currentTimeMillis();
            retryBytes = 0L;
        }

        @Override
        public void onProgress(long processedBytes) {
            progressBytes = completedSize + processedBytes - retryBytes <= 0 ? 0L :
                                    (completedSize + processedBytes - retryBytes);

            long currentTime = System.currentTimeMillis();
            if(downloadQueue.isRunning()) {
                if (currentTime - lastProgressTime > 100) {
                    lastProgressTime = currentTime;
                    NXReport.getInstance().addBytes(processedBytes);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Update progress status
                            if (eventListener != null) {
                                eventListener.onProgress(progressBytes, prevCount + completedCount);
                            }
                            updateProgress();
                        }
                    });
                }
            }
        }

        @Override
        public void onFileDownloaded(String filePath) {
            final String fileName = filePath;
            final PatchFileEntry fileStatus = findFile(fileName);
            NXReport.getInstance().markEnd(fileStatus.getName());

            if(downloadQueue.isRunning()) {
                getDiffHandler().post(new Runnable() {
                    public void run() {
                        // This branch handles a downloaded diff. If the diff passes its check, the
                        // current resource file, the downloaded diff temp file and the target temp
                        // path are passed to xdelta3Decode.
                        if (fileStatus.getState() == FileState.NeedBDiffDownload) {
                            if (PatchFileManager.isFileValid(getApplicationContext(), fileStatus.getDiffFile())) {
                                PatchLog.debug("bdiff File Hash check Complete");
                                long startTime = System.currentTimeMillis();
                                String resourceFilePath = PatchFileManager.getResourceFile(getApplicationContext(),
                                        fileStatus.getName()).getAbsolutePath();
                                String baseFileName = PatchFileManager.joinPath(fileStatus.getPath(),
                                        fileStatus.getDiffFile().getName());
                                String baseFilePath = PatchFileManager.getTempFile(getApplicationContext(),
                                        baseFileName)
                                        .getAbsolutePath();
                                String decodeFileName = PatchFileManager.joinPath(fileStatus.getPath(),
                                        fileStatus.getName());
                                String decodeFilePath = PatchFileManager
                                        .getTempFile(getApplicationContext(), decodeFileName)
                                        .getAbsolutePath();
                                // Starting at -1 makes a resource that is not ready count as a
                                // failed decode.
                                int decodeResult = -1;
                                if (PatchFileManager.isResourceReady(getApplicationContext(),
                                        fileStatus, false)) {
                                    decodeResult = NXPatcherXDelta3Patch.xdelta3Decode(
                                            resourceFilePath,
                                            baseFilePath,
                                            decodeFilePath);
                                }
                                // Success needs both a 0 return and a valid decoded temp file;
                                // only then is the diff temp removed and the entry marked
                                // Completed.
                                if (decodeResult == 0 && PatchFileManager.isTempFileValid(
                                        getApplicationContext(), fileStatus, true)) {
                                    fileStatus.setDownloader(null);
                                    fileStatus.setState(FileState.Completed);
                                    PatchFileManager.removeInvalidTempFile(getApplicationContext(),
                                            baseFileName);
                                    NXReport.getInstance().addDecodeResult(fileStatus.getName(), startTime,
                                            System.currentTimeMillis(), "success");
                                } else {
                                    // A failed decode removes the partial output and marks the
                                    // entry NeedDecodingPatch. That state counts as finished, and
                                    // the decode is tried once more when the whole run ends.
                                    PatchFileManager.removeInvalidTempFile(getApplicationContext(),
                                            decodeFileName);
                                    fileStatus.setState(FileState.NeedDecodingPatch);
                                    NXReport.getInstance().addDecodeResult(fileStatus.getName(), startTime,
                                            System.currentTimeMillis(), "fail");
                                }
                            } else {
                                // getFailCount only grows in retryDownload. Checks that fail while
                                // the count is 0, 1 or 2 send the file back for another download,
                                // and the next failed check after three retries marks it
                                // DownloadFail after deleting its diff temp file and resource
                                // file.
                                if (getFailCount(filePath) < 3) {
                                    fileStatus.setState(FileState.NeedBDiffDownload);
                                } else {
                                    String baseFileName = PatchFileManager.joinPath(
                                            fileStatus.getPath(), fileStatus.getDiffFile().getName());
                                    PatchFileManager.removeInvalidTempFile(getApplicationContext(),
                                            baseFileName);
                                    PatchFileManager.deleteInvalidFile(getApplicationContext(),
                                            fileStatus.getName());
                                    fileStatus.setState(FileState.DownloadFail);
                                }
                            }
                        } else {
                            // For a full-file download, a passing check completes the entry;
                            // otherwise the same three-retry limit applies, and the temp file is
                            // removed on final failure.
                            if (PatchFileManager.isFileAvailable(getApplicationContext(), fileStatus, true)) {
                                fileStatus.setState(FileState.Completed);
                            } else {
                                if (getFailCount(filePath) < 3) {
                                    fileStatus.setState(FileState.NeedResourceDownload);
                                } else {
                                    String decodeFileName = PatchFileManager.joinPath(
                                            fileStatus.getPath(), fileStatus.getName());
                                    PatchFileManager.removeInvalidTempFile(getApplicationContext(),
                                            decodeFileName);
                                    fileStatus.setState(FileState.DownloadFail);
                                }
                            }
                        }

                        // The handler is null after teardown, and then the result is not counted.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                public void run() {
                                    // These are the terminal states counted toward completion; any
                                    // other state means the file goes to retryDownload.
                                    EnumSet<FileState> states = EnumSet.of(
                                            FileState.Completed,
                                            FileState.DownloadFail,
                                            FileState.NeedDecodingPatch);

                                    if (states.contains(fileStatus.getState())) {
                                        completedCount++;
                                        // Each completed file moves into Resource and is reported.
                                        if (fileStatus.getState() == FileState.Completed) {
                                            PatchFileManager.moveToResource(getApplicationContext(),
                                                    fileStatus.getPath(),
                                                    fileStatus.getName());
                                            if (eventListener != null)
                                                eventListener.onDownloaded(fileStatus.getName(),
                                                        PatchFileManager.getFilePath(getApplicationContext(), fileStatus.getName()));
                                        }
                                        // This is the last outstanding file of the run, so the
                                        // finishing path runs.
                                        if (completedCount == downloadFiles.size()) {

                                            // Every NeedDecodingPatch entry gets one final decode
                                            // attempt. The diff temp file is removed before the
                                            // result is checked, so a failure here is final: the
                                            // output and resource file are deleted and the entry
                                            // becomes DownloadFail.
                                            for (PatchFileEntry file : fileMap.values()) {
                                                if (file.getState() == FileState.NeedDecodingPatch) {
                                                    long startTime = System.currentTimeMillis();
                                                    String resourceFilePath = PatchFileManager.getResourceFile(getApplicationContext(), file.getName()).getAbsolutePath();
                                                    String baseFileName = PatchFileManager.joinPath(file.getPath(), file.getDiffFile().getName());
                                                    String baseFilePath = PatchFileManager.getTempFile(getApplicationContext(), baseFileName).getAbsolutePath();
                                                    String decodeFileName = PatchFileManager.joinPath(file.getPath(), file.getName());
                                                    String decodeFilePath = PatchFileManager.getTempFile(getApplicationContext(), decodeFileName).getAbsolutePath();
                                                    int decodeResult = -1;
                                                    PatchLog.debug("Retry decoding " + resourceFilePath);
                                                    if (PatchFileManager.isResourceReady(getApplicationContext(), file, false)) {
                                                        decodeResult = NXPatcherXDelta3Patch.xdelta3Decode(resourceFilePath, baseFilePath, decodeFilePath);
                                                    }
                                                    PatchFileManager.removeInvalidTempFile(getApplicationContext(), baseFileName);

                                                    if (decodeResult == 0 && PatchFileManager.isTempFileValid(getApplicationContext(), file, true)) {
                                                        file.setDownloader(null);
                                                        file.setState(FileState.Completed);
                                                        NXReport.getInstance().addDecodeResult(file.getName(), startTime, System.currentTimeMillis(), "success");
                                                        PatchFileManager.moveToResource(getApplicationContext(), file.getPath(), file.getName());
                                                        if (eventListener != null)
                                                            eventListener.onDownloaded(file.getName(), PatchFileManager.getFilePath(getApplicationContext(), file.getName()));
                                                    } else {
                                                        PatchFileManager.removeInvalidTempFile(getApplicationContext(), decodeFileName);
                                                        PatchFileManager.deleteInvalidFile(getApplicationContext(), file.getName());
                                                        file.setState(FileState.DownloadFail);
                                                        NXReport.getInstance().addDecodeResult(file.getName(), startTime, System.currentTimeMillis(), "fail");
                                                    }
                                                }
                                            }


                                            // The report is sent whether or not a listener is
                                            // attached; if the weak context is gone, null is
                                            // passed.
                                            NXReport.getInstance().send(contextRef.get());

                                            // A final onProgress with the full totals is sent
                                            // before onComplete. The periodic flush is cancelled
                                            // here only when a listener is attached.
                                            if (eventListener != null) {
                                                eventListener.onProgress(totalSize, totalCount);
                                                updateProgress();
                                                NXReport.getInstance().flush();
                                                if (progressTask != null) {
                                                    handler.removeCallbacks(progressTask);
                                                    progressTask = null;
                                                }
                                                eventListener.onComplete(fileMap);
                                            }
                                            // Set before the completion notification is built, so
                                            // showNotification uses the done icon, auto-cancel and
                                            // sound.
                                            finished = true;

                                            downloading = false;
                                            // Stop foreground and show completion notification
                                            stopForeground(true);
                                            String completionMsg = NXPatcher.getConfig().getDownloadCompletedMessage();
                                            // The foreground notification (18322) is removed by
                                            // stopForeground(true). The completion message then
                                            // goes out under 18321, and only when one is
                                            // configured and no activity is in front.
                                            if (completionMsg != null && !activityVisible) {
                                                showNotification(completionMsg, 0, 0, 18321);
                                            }

                                            // Clean up resources
                                            if (timeoutTask != null) {
                                                handler.removeCallbacks(timeoutTask);
                                                timeoutTask = null;
                                            }
                                            // Same teardown as release and the offline timeout:
                                            // clear handlers and receiver, drop the listener and
                                            // lifecycle callbacks, and stop the service.
                                            diffHandler = null;
                                            handler = null;

                                            if (connectivityReceiver != null) {
                                                unregisterReceiver(connectivityReceiver);
                                                connectivityReceiver = null;
                                            }

                                            eventListener = null;
                                            unregisterLifecycleCallbacks();
                                            stopSelf();
                                        } else {
                                            // Each finished file frees a slot, so the queue is
                                            // refilled from downloadFiles.
                                            if (downloadQueue.isRunning()) {
                                                fillDownloadQueue(getApplicationContext());
                                            }

                                            // Files paused earlier are also re-enqueued if the
                                            // network is usable again.
                                            if (!pendingFiles.isEmpty() && getNetworkStatus() != -1) {
                                                for (PatchFileEntry pendingFile : pendingFiles) {
                                                    downloadQueue.enqueue(getApplicationContext(), pendingFile);
                                                }
                                                pendingFiles.clear();
                                            }
                                        }
                                    } else {
                                        // A non-terminal state means the check asked for another
                                        // download; the original path is passed so the fail count
                                        // uses the same key.
                                        retryDownload(getApplicationContext(), fileName);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onDownloadError(String fileName, int errorCode, String errorMessage) {
            NXReport.getInstance().flush();
            if (progressTask != null) {
                handler.removeCallbacks(progressTask);
                progressTask = null;
            }

            if (eventListener != null) {
                NXPatcher.Error error = NXPatcher.Error.build(
                        getApplicationContext(),
                        errorCode,
                        errorMessage
                );
                eventListener.onError(error);
                eventListener = null;
                ensureQueueRunning();
            }
        }

        @Override
        public void onPaused(String filePath, long fileSize) {
            handler.post(new Runnable() {
                public void run() {
                    pendingFiles.add(findFile(filePath));
                    int networkState = getNetworkStatus();
                    PatchLog.info("Download Task Paused by network issue. Network State with Config = " + networkState);
                    if (networkState != -1) {
                        for (PatchFileEntry pendingFile : pendingFiles) {
                            downloadQueue.enqueue(getApplicationContext(), pendingFile);
                        }
                        pendingFiles.clear();
                    } else {
                        PatchLog.info("Download Stopped due to network Issue. Plz check network connection.");
                        showPausedNotification(18322);
                        if (timeoutTask == null) {
                            // Built once and reused. When it fires with the network still down, it
                            // drops foreground, shows the paused message under 18321, reports the
                            // no-connection error and tears the service down. If the network is
                            // back, it does nothing.
                            timeoutTask = new Runnable() {
                                public void run() {
                                    if (getNetworkStatus() == -1) {
                                        stopForeground(true);
                                        showPausedNotification(18321);
                                        NXPatcher.Error error = NXPatcher.Error.build(getApplicationContext(), 80002, NXPatcher.Error.MessageNoConnection);
                                        if (eventListener != null) {
                                            eventListener.onError(error);
                                        }
                                        downloading = false;
                                        if (timeoutTask != null) {
                                            handler.removeCallbacks(timeoutTask);
                                            timeoutTask = null;
                                        }
                                        diffHandler = null;
                                        handler = null;

                                        if (connectivityReceiver != null) {
                                            unregisterReceiver(connectivityReceiver);
                                            connectivityReceiver = null;
                                        }

                                        eventListener = null;
                                        unregisterLifecycleCallbacks();
                                        stopSelf();
                                    }

                                }
                            };
                        }

                        if (handler != null) {
                            handler.postDelayed(timeoutTask, 60 * 1000L);
                        }
                    }
                }
            });
        }

        /**
         * Returns the cached intent if one exists. If the launcher class cannot be loaded, it
         * returns null and the constructor skips setContentIntent.
         */
        private PendingIntent buildContentIntent(Context context) {
            if (contentIntent != null) {
                return contentIntent;
            } else {
                try {
                    contentIntent = PendingIntent.getActivity(context, 18322,
                            new Intent(context, Class.forName(AppUtils.getLauncherClassName(context))),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                return contentIntent;
            }
        }

        /**
         * Uses the configured paused message; if it is null or empty, a built-in Korean text is
         * chosen for the "ko" locale and English for every other locale.
         */
        private void showPausedNotification(int notificationId) {
            String message = NXPatcher.getConfig().getDownloadPausedMessage();
            if (TextUtils.isEmpty(message)) {
                if (Locale.getDefault().getLanguage().equals("ko")) {
                    message = "네트워크 문제로 다운로드가 중지되었습니다.";
                } else {
                    message = "Download has been stopped due to network issues.";
                }
            }
            showNotification(message, 0, 0, notificationId);
        }

        /**
         * Re-downloads whichever file the entry's state points at: the diff when
         * NeedBDiffDownload, otherwise the full file. Its partial temp file is deleted and its
         * downloaded size reset first. The fail count is incremented even when the limit is
         * reached.
         */
        private void retryDownload(Context context, String filePath) {
            if (context == null || fileMap == null || findFile(filePath) == null) {
                return;
            }
            final String downloadFilePath = filePath;
            PatchFileEntry fileEntry = findFile(downloadFilePath);
            long serverFileSize;
            long tempFileSize;
            String filePath1;
            String fileName;

            if (fileEntry.getState() == FileState.NeedBDiffDownload) {
                serverFileSize = PatchFileManager.getFileLength(context,
                        fileEntry.getDiffFile().getPath(),
                        fileEntry.getDiffFile().getName());
                tempFileSize = fileEntry.getDiffFile().getDownloadedSize();
                filePath1 = fileEntry.getDiffFile().getPath();
                fileName = fileEntry.getDiffFile().getName();
            } else {
                serverFileSize = PatchFileManager.getFileLength(context,
                        fileEntry.getPath(),
                        fileEntry.getName());
                tempFileSize = fileEntry.getDownloadedSize();
                filePath1 = fileEntry.getPath();
                fileName = fileEntry.getName();
            }

            String invalidTempPath = PatchFileManager.joinPath(filePath1, fileName);
            PatchFileManager.removeInvalidTempFile(context, invalidTempPath);
            final int count = getFailCount(downloadFilePath);

            if (count < 3) {
                // With server size 1000 and 400 bytes downloaded, retryBytes grows by 600 and
                // completedSize drops by 400, so later onProgress values fall by the full 1000 for
                // the same processedBytes.
                retryBytes += serverFileSize - tempFileSize;
                completedSize -= tempFileSize;
                if (fileEntry.getState() == FileState.NeedBDiffDownload) {
                    fileEntry.getDiffFile().setDownloadedSize(0L);
                } else {
                    fileEntry.setDownloadedSize(0L);
                }
                // The key does not change; the same entry is written back under its path.
                fileMap.put(downloadFilePath, fileEntry);
                downloadQueue.enqueue(getApplicationContext(), fileEntry);
                PatchLog.debug("retryDownload : " + fileEntry.getName());

            } else {
                // At three or more failures the entry is not enqueued again, and its state is left
                // as the check set it.
                PatchLog.error("Can't start download file : " + downloadFilePath);
            }

            updateFailCount(downloadFilePath, count);
        }

        /**
         * Stores one more than the count the caller read, so the read-then-update pair in
         * retryDownload moves the count by exactly one.
         */
        private void updateFailCount(String filePath, int currentCount) {
            if (failCounts == null) {
                failCounts = new HashMap<String, Integer>();
            }
            failCounts.put(filePath, currentCount + 1);
        }

        /**
         * Unknown paths and a map not yet created both count as zero failures.
         */
        private int getFailCount(String filePath) {
            Map<String, Integer> failCounts = this.failCounts;
            if (failCounts == null || failCounts.get(filePath) == null) {
                return 0;
            }
            return failCounts.get(filePath);
        }

        /**
         * A diff download is reported under the target's path plus ".xd3", so stripping the suffix
         * finds the same entry; for example "x/b.bin.xd3" looks up "x/b.bin". It returns null for
         * a path not in fileMap.
         */
        private PatchFileEntry findFile(String filePath) {
            String filePath1;
            if (filePath.endsWith(".xd3")) {
                filePath1 = filePath.substring(0, filePath.lastIndexOf(".xd3"));
            } else {
                filePath1 = filePath;
            }

            return fileMap.get(filePath1);
        }

        /**
         * Removes the progress and foreground notification id 18322.
         */
        private void cancelProgressNotification() {
            NotificationManager notificationManager = this.notificationManager;
            notificationManager.cancel(18322);
        }

        /**
         * Clears any earlier completion or paused notification under 18321, then promotes the
         * service to foreground with the shared builder under 18322. Before API 16,
         * getNotification is used instead of build.
         */
        private void showForegroundNotification() {
            notificationManager.cancel(18321);

            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId(channelId);
            }
            builder.setSmallIcon(android.R.drawable.stat_sys_download);

            if (Build.VERSION.SDK_INT >= 16) {
                NXPatcherDownloadService.this.startForeground(18322, builder.build());
            } else {
                NXPatcherDownloadService.this.startForeground(18322, builder.getNotification());
            }
        }

        /**
         * The bar covers only this run's bytes, measured from completedSize. When totalSize
         * exceeds Integer.MAX_VALUE, both values are divided by 10000 to fit in an int. For
         * example, total 5,000,000,000, completed 1,000,000,000 and progressBytes 3,000,000,000
         * give 200000 of 400000, shown as 50%.
         */
        private void updateProgress() {
            String content;
            int progress;
            int totalSize;
            if (!finished && eventListener != null) {
                if (NXPatcherDownloadService.this.totalSize > Integer.MAX_VALUE) {
                    progress = (int) ((progressBytes - NXPatcherDownloadService.this.completedSize) / 10000.0);
                } else {
                    progress = (int) (progressBytes - NXPatcherDownloadService.this.completedSize);
                }

                if (NXPatcherDownloadService.this.totalSize > Integer.MAX_VALUE) {
                    totalSize = (int) (
                            (NXPatcherDownloadService.this.totalSize - NXPatcherDownloadService.this.completedSize)
                                    / 10000.0);
                } else {
                    totalSize = (int) (NXPatcherDownloadService.this.totalSize - NXPatcherDownloadService.this.completedSize);
                }

                content = NXPatcher.getConfig().getDownloadProgressMessage();
                // A null progress message turns the progress notification off instead of showing
                // an empty one.
                if (content == null) {
                    cancelProgressNotification();
                } else {
                    if (content.contains("{p}")) {
                        // The percentage is capped at 100 and formatted for the default locale
                        // with at most two fraction digits.
                        double percentage = Math.min((double) progress / totalSize * 100.0, 100.0);
                        NumberFormat numberFormat = NumberFormat.getNumberInstance();
                        numberFormat.setMaximumFractionDigits(2);
                        content = content.replace("{p}",
                                numberFormat.format(percentage) + "%");
                    }

                    Long currentTime = System.currentTimeMillis();
                    if (currentTime - lastUpdateTime > 1200) {
                        showNotification(content, progress, totalSize, 18322);
                        lastUpdateTime = currentTime;
                    }
                }
            }
        }

        /**
         * Every notification shares the one builder, so text, progress and icon must be set on
         * each call. Progress 0 of 0 is how completion and paused messages drop the bar.
         */
        private void showNotification(String content, int currentProgress,
                                      int maxValue, int notificationId) {
            builder.setContentText(content);
            builder.setProgress(maxValue, currentProgress, false);
            builder.setLargeIcon(icon);

            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId(channelId);
            }

            if (finished) {
                builder.setAutoCancel(true);
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                if (Build.VERSION.SDK_INT < 16) {
                    notificationManager.notify(notificationId, builder.getNotification());
                } else {
                    notificationManager.notify(notificationId, builder.build());
                }
            } else {
                builder.setSmallIcon(android.R.drawable.stat_sys_download);

                if (Build.VERSION.SDK_INT < 16) {
                    notificationManager.notify(notificationId, builder.getNotification());
                } else {
                    notificationManager.notify(notificationId, builder.build());
                }
            }
        }

        /**
         * Full stop path: flush the report, cancel the periodic and timeout tasks, remove the
         * progress notification, release handlers, receiver and lifecycle callbacks, tell the
         * listener onStop, and stop the service.
         */
        void release() {
            PatchLog.info("Downloader will destroy.");
            NXPatcherDownloadService.downloading = false;

            NXReport.getInstance().flush();
            // Clean up progress task and timeout task
            if (progressTask != null) {
                handler.removeCallbacks(progressTask);
                progressTask = null;
            }

            cancelProgressNotification();

            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }

            diffHandler = null;
            handler = null;

            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            }

            if (eventListener != null) {
                eventListener.onStop();
                eventListener = null;
            }

            unregisterLifecycleCallbacks();

            stopSelf();
        }

    }

    /**
     * Runs on the downloader thread when connectivity changes. If the network is usable, it
     * cancels the offline timeout, then either refills the queue or, when files are pending,
     * re-enqueues all of them and clears the list.
     */
    private void resumePendingDownloads() {
        getDownloadHandler().post(new Runnable() {
            public void run() {
                NXPatcherDownloadService service = NXPatcherDownloadService.this;
                int networkState = service.getNetworkStatus();
                if (networkState != -1) {
                    getDownloadHandler().removeCallbacks(timeoutTask);
                    if (pendingFiles.isEmpty()) {
                        fillDownloadQueue(getApplicationContext());
                    } else {
                        for (PatchFileEntry pendingFile : pendingFiles) {
                            downloadQueue.enqueue(getApplicationContext(), pendingFile);
                        }
                        pendingFiles.clear();
                    }
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        getDownloadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    String action = intent.getAction();
                    if (action == null) {
                        return;
                    }

                    switch (action) {
                        case "com.callalin.pub.bar.action.DOWNLOAD_START":
                            break;
                        case "com.callalin.pub.bar.action.DOWNLOAD_STOP":
                            ensureQueueRunning();
                            return;
                        default:
                            return;
                    }
                }
                NXPatcherDownloadService.this.startDownload(getApplicationContext());
            }
        });

        // The extra is read only if present, so a later start without it keeps the earlier value.
        if (intent != null && intent.getStringExtra("com.callalin.pub.bar.patch.handler.class.name") != null) {
            handlerClassName = intent.getStringExtra("com.callalin.pub.bar.patch.handler.class.name");
            PatchLog.debug("Handler class name setting succeeded. - " + handlerClassName);
        }

        // Start foreground service notification
        progressNotifier.showForegroundNotification();
        registerLifecycleCallbacks();

        // START_STICKY makes the system restart the service with a null intent, which the posted
        // task treats as a start.
        return START_STICKY;
    }

    /**
     * Order matters. The saved totals are checked first, then the network; downloading is set only
     * after both checks pass. Then the list is loaded and indexed, the periodic flush is scheduled
     * and the queue is filled.
     */
    private void startDownload(Context context) {
        // Load saved patch info
        Map<String, Object> prevInfo = PatchFileManager.loadPreviousInfo(getApplicationContext());
        // The casts assume the saved map holds a Long and an Integer under these keys.
        totalSize = (Long) prevInfo.get("com.callalin.pub.bar.patch.size_total");

        if (totalSize == 0L) {
            PatchLog.error("Patch total size can't be 0 !!!");
            return;
        }

        int networkStatus = getNetworkStatus();
        // With no listener attached, an offline start is not aborted here and goes on to load and
        // enqueue files.
        if (networkStatus == -1 && eventListener != null) {
            NXPatcher.Error error = NXPatcher.Error.build(
                                getApplicationContext(), 80002,
                                NXPatcher.Error.MessageNoConnection);
            eventListener.onError(error);
            return;
        }

        completedSize = (Long) prevInfo.get("com.callalin.pub.bar.patch.size.prev");
        prevCount = (Integer) prevInfo.get("com.callalin.pub.bar.patch.count.prev");

        AppUtils.init(context);
        downloading = true;

        // Load download files from PatchFileManager
        downloadFiles = PatchFileManager.loadDownloadInfo(context.getApplicationContext());
        if (downloadFiles == null) {
            PatchLog.error("Can't start download, Download files can't load");
            return;
        }

        // Earlier files are included so the final count matches what the listener saw throughout.
        totalCount = downloadFiles.size() + prevCount;

        fileMap = new HashMap<>();
        for (PatchFileEntry fileData : downloadFiles) {
            // Each entry is keyed by the absolute temp path of path + "/" + name, which is the key
            // findFile uses for lookups.
            String relativePath = fileData.getPath() + "/" + fileData.getName();
            fileMap.put(PatchFileManager.getTempFile(context, relativePath).getAbsolutePath(), fileData);
        }

        // The first report flush runs five minutes after the start; progressTask then keeps
        // reposting itself.
        getDownloadHandler().postDelayed(progressTask, 5 * 60 * 1000L);

        PatchLog.info("Download Files Loaded (" + downloadFiles.size() + ")");

        fillDownloadQueue(context);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ensureQueueRunning();
    }

    /**
     * Stops the queue unless it is already stopped; nothing here restarts it.
     */
    private void ensureQueueRunning() {
        if (!downloadQueue.isStopped()) {
            downloadQueue.stop();
        }
    }

    /**
     * Lazily starts the downloader HandlerThread; after onDestroy clears the field, the next call
     * starts a new thread.
     */
    private Handler getDownloadHandler() {
        if (downloadHandler == null) {
            HandlerThread handlerThread = new HandlerThread("com.callalin.pub.bar.downloader");
            handlerThread.start();

            downloadHandler = new Handler(handlerThread.getLooper());
        }
        return downloadHandler;
    }
}
