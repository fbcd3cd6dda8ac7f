/*
 * Drives the patch life cycle of an Android app. init fetches version data from the patch service,
 * or from a static version and group request pair when the server answers with a certain code. It
 * also extracts the newest eligible main OBB, downloads patch data and stores build and patch
 * status in static fields. checkBuild and checkResource compare that data with the installed build
 * and with per-group patch versions, while startDownload, stopDownload and resumeDownload hand
 * file transfer to NXPatcherDownloadService through a bound connection whose listener updates
 * progress and commits finished files. All init and check work runs on one background handler
 * thread, serialized by _checkVersionInProgress, so init must succeed before checks and a resource
 * check must run before a download.
 */
package com.callalin.pub.bar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Patcher SDK entry point.
 */
@SuppressWarnings("JavaDoc")
@Keep
public class NXPatcher {
    /**
     * Group that every public checkResource overload adds to the checked set, and that
     * verifyResource passes when no group is given.
     */
    static String DEFAULT_GROUP_NAME = "default";

    /**
     * Groups whose download is planned or running. It is reloaded from storage on start and
     * resume, extended by ResourceAnalyzeListener and cleared on stop and completion. PatchStatus
     * compares it as a whole with the requested set to detect an ongoing download.
     */
    static Set<String> _downloadingGroupList = new HashSet<>();
    /**
     * Set true once StartDownloadTask has started the service, and false after
     * ResourceAnalyzeListener finishes an analysis; ResumeDownloadTask reanalyzes the downloading
     * groups only while it is true.
     */
    static boolean _oldAnalyzing = false;
    /**
     * Mirrors the visibility that the download service reports; progress callbacks are suppressed
     * while it is false.
     */
    @SuppressWarnings("CanBeFinal") private static boolean _appForeground = true;
    /**
     * Progress snapshot shared by checkResource, the download listener and PatchInformation;
     * startDownload refuses to run while it is null.
     */
    @Nullable static DownloadInformation _downloadInformation;
    /**
     * Patch data of the current version, taken from _version; it stays null until init succeeds,
     * after removeAllPatch, and when the version data has no patch.
     */
    @Nullable static Patch _patch;
    /**
     * Result of the last resource check; startDownload needs it non-null and not Latest.
     */
    @Nullable static PatchStatus _patchStatus;
    /**
     * Result of the last build comparison, set by init and by checkBuild.
     */
    @Nullable private static BuildStatus _buildStatus;
    /**
     * Created lazily by wrappedCheckVersion; it holds no data of its own and reads the static
     * fields when queried.
     */
    @Nullable @Deprecated private static PatchInformation _patchInfo;
    /**
     * Created lazily by getConfig when setConfig was never called.
     */
    private static Config _config;

    /**
     * Receiver of download events; it is set only through setDownloadHandler and is dropped by the
     * listener once _downloadContextRef no longer yields an Activity.
     */
    private static DownloadHandlerBase _patcherDownloadHandler;
    /**
     * Weak reference to the Activity passed with the handler, used only to notice that the
     * caller's screen is gone.
     */
    private static WeakReference<Activity> _downloadContextRef;
    /**
     * Foreground and background transitions recorded during a download; startDownload resets it,
     * and download result reports include it.
     */
    private static JSONArray _appStates = null;

    /**
     * Version data from the last successful init; a non-null value is how checks tell that init
     * has run.
     */
    private static VersionInfo _version;
    /**
     * Raw byte and file counts last reported by the download service, kept without the clamping
     * applied to _downloadInformation.
     */
    private static long _downloadedSize = 0;
    private static int _downloadedCount = 0;

    /**
     * Lazily created Handler on a dedicated HandlerThread; see getCheckVersionHandlerThread.
     */
    private static Handler _checkVersionHandlerThread = null;
    // Weak reference to the application context. Could be null.
    private static WeakReference<Context> _contextRef = null;
    /**
     * Set when init, checkBuild or checkResource starts its work on the handler thread, and
     * cleared by finishInit, finishCheckBuild and finishCheckResource. While it is set, a newly
     * posted init or check returns without calling its handler.
     */
    @SuppressWarnings("CanBeFinal") static boolean _checkVersionInProgress = false;
    /**
     * One ServiceConnection is reused for every bind and for the unbind in DownloadCompleteTask,
     * because Android matches unbindService by the connection object.
     */
    private static ServiceConnection _downloaderConnection = null;
    /**
     * Binder of the bound download service; it is non-null between onServiceConnected and either
     * onServiceDisconnected or the cleanup in DownloadCompleteTask.
     */
    private static NXPatcherDownloadService.DownloadBinder _binder = null;

    private static void analyzeResource(Context context, Set<String> groupNames, boolean verify, PatchStatus status,
            DownloadInformation information, ICheckResourceHandler handler) {
        // Queued behind any work already posted to the handler thread; the owning check stays
        // marked in progress until finishCheckResource runs, which ResourceAnalyzeListener does
        // when an analysis completes.
        getCheckVersionHandlerThread().post(new AnalyzeResourceTask(context, groupNames, verify, handler, information, status));
    }

    /**
     * Compares the installed build with the version data from init and reports a BuildStatus; with
     * auto-move-to-market on and an update available, it also shows a market dialog on the
     * caller's Activity. A null handler makes the call a no-op, and without prior init the handler
     * gets Error status with CodeInitMethodNotCalled.
     */
    public static void checkBuild(Context context, final ICheckBuildHandler handler) {
        if (handler == null) {
            return;
        }

        // Only the application context is retained, and weakly, so an Activity passed here is not
        // held by the static field.
        final Context applicationContext = context.getApplicationContext();
        _contextRef = new WeakReference<>(applicationContext);

        // The call is reported before the work is queued, even when it is later dropped as
        // concurrent.
        NXReport.getInstance().reportCheckBuildCall(_contextRef.get());

        // The comparison and the handler call both run on the handler thread, not on the caller's
        // thread.
        getCheckVersionHandlerThread().post(new Runnable() {
            @Override
            public void run() {
                // Another init or check is running; this request is dropped and its handler is
                // never called.
                if (_checkVersionInProgress) {
                    return;
                }

                _checkVersionInProgress = true;

                if (_version != null) {
                    final BuildStatus status = new BuildStatus(_contextRef.get(), _version);

                    //Check Build
                    if (getConfig().getAutoMoveToMarket()) {
                        // Only the two update states prompt; Latest and Error go straight to the
                        // result.
                        if (status.getStatus() == Status.Build.UpdateNeeded || status.getStatus() == Status.Build.UpdateAvailable) {
                            // A dialog needs an Activity window; with any other context the prompt
                            // is skipped but the status is still reported.
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Built inside runOnUiThread because Android dialogs must
                                        // be created and shown on the main thread.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        // Not cancelable and not closed by outside touches, so for
                                        // UpdateNeeded the market button is the only control.
                                        builder.setCancelable(false);
                                        builder.setMessage(Localizer.getInstance().getString(context, R.string.msg_check_build_body, _config.getLanguage()));
                                        builder.setPositiveButton(Localizer.getInstance().getString(context, R.string.msg_check_build_ok, _config.getLanguage()), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                AppUtils.openMarket(_contextRef.get());
                                            }
                                        });

                                        // Only an optional update gets a cancel button; a required
                                        // update offers just the market button.
                                        if (status.getStatus() == Status.Build.UpdateAvailable) {
                                            builder.setNegativeButton(Localizer.getInstance().getString(context, R.string.msg_check_build_cancel, _config.getLanguage()), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                        }

                                        AlertDialog dialog = builder.create();
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                                // Back dismisses only an optional-update dialog.
                                                // Returning false leaves the key unconsumed, but the
                                                // dialog is non-cancelable, so back does not close
                                                // it for UpdateNeeded.
                                                if (i == KeyEvent.KEYCODE_BACK) {
                                                    if (status.getStatus() == Status.Build.UpdateAvailable) {
                                                        dialogInterface.dismiss();
                                                    }
                                                }

                                                return false;
                                            }
                                        });
                                        dialog.show();
                                    }
                                });
                            }
                        }
                    }

                    // The dialog is only queued on the UI thread, so the status is stored and
                    // reported without waiting for the user's choice.
                    _buildStatus = status;
                    Error error = null;

                    finishCheckBuild(_buildStatus, error, handler);
                } else {
                    // Missing version data is how a skipped or failed init is detected.
                    Error error = Error.build(_contextRef.get(), Error.CodeInitMethodNotCalled, Error.MessageInitMethodNotCalled);
                    BuildStatus status = new BuildStatus();
                    status.setStatus(Status.Build.Error);
                    _buildStatus = status;
                    finishCheckBuild(_buildStatus, error, handler);
                }
            }
        });
    }

    /**
     * Like the other three public overloads, this forwards with getDefault true, so the default
     * group is always part of the check; this one also uses no verification and no extra groups.
     */
    public static void checkResource(Context context, ICheckResourceHandler handler) {
        PatchLog.info("resource checking will start.");
        checkResource(context, null, false, true, handler);
    }

    public static void checkResource(Context context, boolean verify, ICheckResourceHandler handler) {
        PatchLog.info("resource checking will start with verification(" + verify + ").");
        checkResource(context, null, verify, true, handler);
    }

    public static void checkResource(Context context, @Nullable String[] groupNames, ICheckResourceHandler handler) {
        PatchLog.info("resource checking will start with groups");
        checkResource(context, groupNames, false, true, handler);
    }

    public static void checkResource(Context context, @Nullable String[] groupNames, boolean verify, ICheckResourceHandler handler) {
        PatchLog.info("resource checking will start with groups with verification(" + verify + ").");
        checkResource(context, groupNames, verify, true, handler);
    }

    /**
     * Decides whether the requested groups need patch files and reports a PatchStatus with
     * DownloadInformation. Quick outcomes (already downloading, latest, unregistered version, busy
     * downloader, unknown group) finish at once on the handler thread. Otherwise a full analysis
     * is queued and finishes later through ResourceAnalyzeListener. A null handler makes the call
     * a no-op.
     */
    private static void checkResource(final Context context, @Nullable final String[] groupNames, final boolean verify, final boolean getDefault, final ICheckResourceHandler handler) {
        if (handler == null) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        _contextRef = new WeakReference<>(appContext);

        // Reported before queuing, like checkBuild, so dropped concurrent calls still appear in
        // reports.
        NXReport.getInstance().reportCheckResourceCall(_contextRef.get(), verify, groupNames);
        getCheckVersionHandlerThread().post(new Runnable() {
            @Override
            public void run() {
                //Another check is in progress
                if (_checkVersionInProgress) {
                    return;
                }

                PatchStatus patchStatus = null;
                Error error = null;

                if (_version != null) {
                    // A patch already in memory is kept for now; it is reloaded from _version
                    // further down, before validation.
                    if (_patch == null) {
                        _patch = _version.getPatch();
                    }

                    // The flag is set only once version data exists. Every later branch either
                    // ends in finishCheckResource, which clears it, or hands off to
                    // analyzeResource.
                    _checkVersionInProgress = true;

                    // Example: groupNames {"ui"} with getDefault true gives {"default", "ui"};
                    // duplicates collapse because the result is a set.
                    Set<String> groupNameList = new HashSet<>();
                    if (getDefault) {
                        groupNameList.add(DEFAULT_GROUP_NAME);
                    }

                    if (groupNames != null) {
                        groupNameList.addAll(Arrays.asList(groupNames));
                    }

                    // These stay zero unless an earlier check left a DownloadInformation. They are
                    // copied into the new object only for the Downloading outcome, so the running
                    // download keeps its totals.
                    int prevDownloadedFileCount = 0;
                    long prevDownloadedByte = 0;
                    int totalFileCount = 0;
                    long totalFileSize = 0;

                    //Use original Information when Patch is downloading
                    if (_downloadInformation != null) {
                        prevDownloadedFileCount = _downloadInformation.getPrevDownloadedFileCount();
                        prevDownloadedByte = _downloadInformation.getPrevDownloadedByte();
                        totalFileCount = _downloadInformation.getTotalFileCount();
                        totalFileSize = _downloadInformation.getTotalByte();
                    }

                    // PatchStatus classifies the group set as Latest, Downloading, UpdateNeeded or
                    // Paused from the stored per-group versions and the service state.
                    patchStatus = new PatchStatus(appContext, _version, groupNameList);
                    DownloadInformation downloadInformation = new DownloadInformation();

                    // Only explicitly named groups are recorded with their installed patch
                    // version; the default group added through getDefault is not.
                    if (groupNames != null) {
                        for (String groupName : groupNames) {
                            downloadInformation.addDownloadGroupInfo(groupName, AppUtils.getGroupPatchVersion(_contextRef.get(), groupName));
                        }
                    }

                    // If the version data has no patch, _patch is still null here and the target
                    // version stays 0.
                    downloadInformation.setTargetPatchVersion(_patch != null ? _patch.getPatchVersion() : 0);

                    /* Already Downloading Request Before */
                    if (patchStatus.getStatus() == Status.Patch.Downloading) {
                        // Prev values go in before totals because setTotalByte and
                        // setTotalFileCount subtract the prev values when they run; in the reverse
                        // order the session totals would equal the full totals.
                        PatchLog.info("requested group is already downloading");
                        downloadInformation.setPrevDownloadedFileCount(prevDownloadedFileCount);
                        downloadInformation.setPrevDownloadedByte(prevDownloadedByte);
                        downloadInformation.setTotalFileCount(totalFileCount);
                        downloadInformation.setTotalByte(totalFileSize);
                        _patchStatus = patchStatus;
                        _downloadInformation = downloadInformation;
                        // The status is Downloading, yet the handler also receives
                        // CodeDownloaderBusy alongside the copied progress.
                        error = new Error(Error.CodeDownloaderBusy, Error.MessageDownloaderBusy);
                        finishCheckResource(_patchStatus, _downloadInformation, error, handler);
                        return;
                    }

                    /*   Latest    */
                    if (patchStatus.getStatus() == Status.Patch.Latest && !verify) {
                        // Skipped when verify is true, so verification reanalyzes groups that
                        // already match the patch version.
                        PatchLog.info("requested group state is latest.");
                        _patchStatus = patchStatus;
                        _downloadInformation = downloadInformation;
                        finishCheckResource(_patchStatus, _downloadInformation, error, handler);
                        return;
                    }

                    // Reloaded from the version data so that the checks below use the current
                    // patch.
                    _patch = _version.getPatch();

                    if (_patch != null) {
                        // A running download not caught as Downloading above, for example one for
                        // another group set, ends the check with null status and information.
                        if (NXPatcherDownloadService.isDownloading()) {
                            PatchLog.warn("Downloader busy.");
                            error = new Error(Error.CodeDownloaderBusy, Error.MessageDownloaderBusy);
                            finishCheckResource(null, null, error, handler);
                            return;
                        }
                    } else {
                        // Reached only with verify true, because a version with no patch is
                        // classed Latest above; it reports CodeUnregisteredVersion with Error
                        // status.
                        error = new Error(Error.CodeUnregisteredVersion, Error.MessageUnregisteredVersion);
                        patchStatus.setStatus(Status.Patch.Error);
                        _patchStatus = patchStatus;
                        finishCheckResource(_patchStatus, null, error, handler);
                        return;
                    }

                    // Stays true only when every requested group exists in the patch. Example:
                    // {"default", "ui"} against a patch listing only "default" turns it false and
                    // the check fails with CodeWrongGroupName.
                    boolean isHalt = true;
                    for (String g : groupNameList) {
                        if (!_patch.hasGroup(g)) {
                            isHalt = false;
                        }
                    }

                    //Requested wrong group name
                    if (!isHalt) {
                        PatchLog.warn("requested wrong group name.");
                        error = new Error(Error.CodeWrongGroupName, Error.MessageWrongGroupName);
                        patchStatus.setStatus(Status.Patch.Error);
                        _patchStatus = patchStatus;
                        finishCheckResource(_patchStatus, null, error, handler);
                        return;
                    }

                    // The full analysis runs as a separate task queued behind this one; the
                    // in-progress flag stays set until ResourceAnalyzeListener reports.
                    analyzeResource(context, groupNameList, verify, patchStatus, downloadInformation, handler);
                } else {
                    error = Error.build(_contextRef.get(), Error.CodeInitMethodNotCalled, Error.MessageInitMethodNotCalled);
                    patchStatus = new PatchStatus();
                    patchStatus.setStatus(Status.Patch.Error);
                    _patchStatus = patchStatus;
                    finishCheckResource(_patchStatus, null, error, handler);
                }
            }
        });
    }

    /**
     * @deprecated Change to {@link #checkResource(Context, ICheckResourceHandler)}.
     */
    @Deprecated
    public static void checkVersion(Context context, final ICheckVersionResultHandler handler) {
        // Deprecated entry without group or verification; it runs the full init-based check.
        checkVersion(context, false, handler);
    }

    /**
     * @deprecated Change to {@link #checkResource(Context, String[], boolean, ICheckResourceHandler)}.
     */
    @Deprecated
    public static void checkVersion(Context context, String verifyGroupName, ICheckVersionResultHandler handler) {
        checkVersion(context, verifyGroupName, false, handler);
    }

    /**
     * @deprecated Change to {@link #checkResource(Context, String[], boolean, ICheckResourceHandler)}.
     */
    @Deprecated
    public static void checkVersion(Context context, String verifyGroupName, boolean verify, ICheckVersionResultHandler handler) {
        // A null handler makes every deprecated checkVersion overload a no-op.
        if (handler == null) {
            return;
        }

        if (verifyGroupName == null) {
            checkVersion(context, verify, handler);
        } else {
            String[] groupNames = new String[]{verifyGroupName};
            // A named group skips init and checks only that group, without the default group, so
            // version data must already be loaded or the handler gets the rewritten init error
            // from wrappedCheckVersion.
            wrappedCheckVersion(context, groupNames, verify, false, handler);
        }
    }

    /**
     * @deprecated Change to {@link #checkResource(Context, boolean, ICheckResourceHandler)}.
     */
    @Deprecated
    public static void checkVersion(Context context, boolean verify, ICheckVersionResultHandler handler) {
        if (handler == null) {
            return;
        }

        // Runs the whole init sequence, including the version request, with a CheckVersionCallback
        // built from the handler and the verify flag.
        NXPatcher.init(context, new CheckVersionCallback(context, handler, verify));
    }

    /**
     * @deprecated Change to {@link #checkResource(Context, String[], boolean, ICheckResourceHandler)}.
     */
    @Deprecated
    public static void checkVersion(Context context, String[] groupNames, ICheckVersionResultHandler handler) {
        checkVersion(context, groupNames, false, handler);
    }

    /**
     * @deprecated Change to {@link #checkResource(Context, String[], boolean, ICheckResourceHandler)}.
     */
    @Deprecated
    public static void checkVersion(Context context, String[] groupNames, boolean verify, ICheckVersionResultHandler handler) {
        if (handler == null) {
            return;
        }

        if (groupNames == null) {
            checkVersion(context, verify, handler);
        } else {
            // Same split as the single-group overload: no groups means the init path, while given
            // groups go straight to checkResource without the default group.
            wrappedCheckVersion(context, groupNames, verify, false, handler);
        }
    }

    /**
     * Delete the files which are not listed in the patch.
     */
    private static void deleteFilesNotInPatch(Context context) {
        // Collects the file names of every group in the patch into one set. Requires a loaded
        // patch, which both callers ensure before calling.
        Map<String, Map<String, PatchFileEntry>> files = _patch.getFiles();
        Set<String> patchFiles = new HashSet<>();
        for (String g : files.keySet()) {
            patchFiles.addAll(files.get(g).keySet());
        }

        // Files on disk whose names are outside that set are deleted.
        PatchFileManager.deleteFilesNotIn(context, patchFiles);
    }

    /**
     * @param context The applicationContext
     * @param handler The initialize handler set by user
     */
    private static void downloadPatchData(final Context context, final IPatcherInitHandler handler) {
        // The patch's own data is fetched first; stale files are removed only after a successful
        // fetch, and init success is reported only after that cleanup.
        _patch.downloadPatchData(context, new PatchManifest.PatchDownloadCallback() {
            @Override
            public void onComplete(Error error) {
                if (error != null) {
                    finishInit(false, error, handler);
                } else {
                    deleteFilesNotInPatch(context);
                    finishInit(true, null, handler);
                }
            }
        });
    }

    private static void finishCheckBuild(BuildStatus status, Error error, ICheckBuildHandler handler) {
        // Cleared first so that the next queued init or check can run; any finished check that
        // skips this method, finishCheckResource or finishInit would block all later ones.
        _checkVersionInProgress = false;
        NXReport.getInstance().reportCheckBuild(_contextRef.get(), status, error);
        handler.onCheckBuildResult(status, error);
    }

    /**
     * Package-private so that ResourceAnalyzeListener can finish a check; it clears the flag,
     * reports, then calls the handler.
     */
    static void finishCheckResource(PatchStatus status, DownloadInformation information, Error error, ICheckResourceHandler handler) {
        _checkVersionInProgress = false;
        NXReport.getInstance().reportCheckResource(_contextRef.get(), status, information, error);
        handler.onCheckResourceResult(status, information, error);
    }

    /**
     * The deprecated handler receives only the results. The newer one also gets the patch version,
     * and its result is reported with the collected app states. A handler of neither type receives
     * nothing.
     */
    private static void finishDownload(Map<String, String> results, DownloadHandlerBase handler) {
        if (handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler) handler).onComplete(results);
        } else if (handler instanceof IDownloadHandler) {
            // Zero marks "no patch loaded" in both the report and the callback.
            int patchVersion = _patch != null ? _patch.getPatchVersion() : 0;
            // Reporting continues with a null context once the application context has been
            // collected.
            if (_contextRef == null || _contextRef.get() == null) {
                NXReport.getInstance().reportStartDownloadResult(null, patchVersion, _appStates, null);
            } else {
                NXReport.getInstance().reportStartDownloadResult(_contextRef.get(), patchVersion, _appStates, null);
            }
            ((IDownloadHandler) handler).onComplete(results, patchVersion, null);
        }
    }

    /**
     * Same dispatch as finishDownload, carrying the error and no results.
     */
    private static void finishDownloadWithError(Error error, DownloadHandlerBase handler) {
        if (handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler) handler).onError(error, null);
        } else if (handler instanceof IDownloadHandler) {
            int patchVersion = _patch != null ? _patch.getPatchVersion() : 0;
            if (_contextRef == null || _contextRef.get() == null) {
                NXReport.getInstance().reportStartDownloadResult(null, patchVersion, _appStates, error);
            } else {
                NXReport.getInstance().reportStartDownloadResult(_contextRef.get(), patchVersion, _appStates, error);
            }
            ((IDownloadHandler) handler).onComplete(null, patchVersion, error);
        }
    }

    /**
     * Called when the service ends with files in DownloadFail. Only the failed entries are passed
     * on: the deprecated handler gets them as FilesInfo, and the newer one as a map from file name
     * to the absolute path of its patch file. Null files produce no callback at all.
     */
    private static void finishDownloadWithFailedFiles(Map<String, PatchFileEntry> files) {
        if (files != null) {
            Map<String, PatchFileEntry> failedFiles = new HashMap<>();
            for (PatchFileEntry e : files.values()) {
                if (e.getState() == NXPatcherFile.FileState.DownloadFail) {
                    failedFiles.put(e.getName(), e);
                }
            }

            Error error = Error.build(_contextRef.get(), Error.CodeDownloadsFail, Error.MessageDownloadsFail);
            if (_patcherDownloadHandler instanceof IDownloadResultHandler) {
                List<PatchFileEntry> entryList = new ArrayList<>(failedFiles.values());
                ((IDownloadResultHandler) _patcherDownloadHandler).onError(error, new FilesInfo(entryList));
            } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                // Paths come from PatchFileManager.getPatchFile, so they point where each failed
                // file would be stored.
                Map<String, String> filePathList = new HashMap<>();
                for (PatchFileEntry f : failedFiles.values()) {
                    String fileName = f.getName();
                    File file = PatchFileManager.getPatchFile(_contextRef.get(), fileName);
                    filePathList.put(fileName, file.getAbsolutePath());
                }

                int patchVersion = _patch != null ? _patch.getPatchVersion() : 0;
                NXReport.getInstance().reportStartDownloadResult(_contextRef.get(), patchVersion, _appStates, error);
                ((IDownloadHandler) _patcherDownloadHandler).onComplete(filePathList, patchVersion, error);
            }
        }
    }

    private static void finishInit(boolean success, Error error, IPatcherInitHandler handler) {
        // Every init path that sets the flag on the handler thread ends here.
        _checkVersionInProgress = false;
        NXReport.getInstance().reportInit(_contextRef.get(), success, error);
        handler.onInitResult(success, error);
    }

    /**
     * Access the Handler thread of this Class.
     */
    static Handler getCheckVersionHandlerThread() {
        // Lazily starts one HandlerThread whose looper runs all init and check work in posting
        // order; this keeps _checkVersionInProgress and the static state changes of checks on that
        // single thread.
        if (_checkVersionHandlerThread == null) {
            HandlerThread thread = new HandlerThread("com.callalin.pub.bar.versioncheck");
            thread.start();
            _checkVersionHandlerThread = new Handler(thread.getLooper());
        }
        return _checkVersionHandlerThread;
    }

    /**
     * Returns the shared Config and creates a default one on first use; init reads debug mode,
     * language and messages from it, so a custom Config must be set before init.
     */
    public static Config getConfig() {
        if (_config == null) {
            _config = new Config();
        }
        return _config;
    }

    /**
     * @return The shared ServiceConnection {@code _downloaderConnection}.
     * onServiceConnected : stores the binder and sets the download event listener
     * onServiceDisconnected : set static variable _binder to null
     */
    private static ServiceConnection getDownloaderConnection() {
        // Lazily builds the single connection. On connect it keeps the binder and registers
        // _downloaderHandler as the service's event listener, which is how progress, completion,
        // errors and stops reach this class.
        if (_downloaderConnection == null) {
            _downloaderConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    _binder = (NXPatcherDownloadService.DownloadBinder) service;
                    _binder.setEventListener(_downloaderHandler);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    PatchLog.info("Downloader is unbound");
                    // Only the binder is dropped; the registered handler and download state stay
                    // as they are.
                    _binder = null;
                }
            };
        }
        return _downloaderConnection;
    }

    @Nullable
    public static String[] getFileList() {
        // Returns null before a patch is loaded or when the patch has no download target map.
        if (_patch != null && _patch.getDownloadTargetFiles() != null) {
            String[] files = new String[_patch.getDownloadTargetFiles().size()];

            int idx = 0;
            // Names follow the target map's iteration order, not the order set through
            // setFileList.
            for (String s : _patch.getDownloadTargetFiles().keySet()) {
                files[idx++] = s;
            }
            return files;
        }
        return null;
    }

    public static String getFilePath(Context context, String fileName) {
        return PatchFileManager.getFilePath(context, fileName);
    }

    /**
     * @return The SDK version.
     */
    public static String getSdkVersion() {
        return AppUtils.getSdkVersion();
    }

    /**
     * Starts the SDK. It loads the native library, keeps the application context and applies debug
     * display and localized texts from Config. It then either stops a running download first or
     * queues OBB extraction and the version request on the handler thread. A null handler makes it
     * a no-op, and the result arrives through finishInit.
     */
    public static void init(final Context context, final IPatcherInitHandler handler) {
        if (handler == null)
            return;

        // A missing native library is only logged; init continues without it.
        try {
            System.loadLibrary("patcher");
        } catch (UnsatisfiedLinkError e) {
            PatchLog.warn("Fail Load Library patcher");
            e.printStackTrace();
        }

        final Context applicationContext = context.getApplicationContext();
        _contextRef = new WeakReference<>(applicationContext);

        // Debug mode comes from Config or from the system property read in Config's constructor;
        // the toast needs an Activity and is skipped for other contexts.
        if (getConfig().isDebugMode()) {
            // Config's app id takes precedence; otherwise the store app id of the installed app is
            // used.
            final String appId = getConfig().getAppId() == null ? AppUtils.getStoreAppId(applicationContext) : getConfig().getAppId();
            final int versionCode = AppUtils.getVersionCode(applicationContext);
            final String versionName = AppUtils.getVersionName(applicationContext);
            final String sdkVersion = AppUtils.getSdkVersion();

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String content = String.format(Localizer.getInstance().getString(context, R.string.msg_debug_toast, null), sdkVersion, appId, versionCode, versionName);
                        Toast.makeText(context, "NXPatcher Debug Mode" + content, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        // Replaces the English default error texts with localized ones for the configured
        // language, so errors built afterwards carry them.
        Error.setLocalizedMessage(applicationContext, getConfig().language);

        // Caller-set notification texts are kept; only null or empty ones receive localized
        // defaults.
        if (TextUtils.isEmpty(getConfig().getDownloadCompletedMessage())) {
            getConfig().setDownloadCompletedMessage(Localizer.getInstance().getString(applicationContext, R.string.msg_download_complete, getConfig().getLanguage()));
        }

        if (TextUtils.isEmpty(getConfig().getDownloadProgressMessage())) {
            getConfig().setDownloadProgressMessage(Localizer.getInstance().getString(applicationContext, R.string.msg_download_progress, getConfig().getLanguage()));
        }

        if (TextUtils.isEmpty(getConfig().getDownloadPausedMessage())) {
            getConfig().setDownloadPausedMessage(Localizer.getInstance().getString(applicationContext, R.string.msg_download_paused, getConfig().getLanguage()));
        }

        NXReport.getInstance().init(applicationContext);

        // With a download active, the running download is stopped and IInitStopCallback receives
        // the init handler; the version request is not queued on this path.
        if (NXPatcherDownloadService.isDownloading()) {
            stopDownload(context, new IInitStopCallback(applicationContext, handler));
        } else {
            getCheckVersionHandlerThread().post(new Runnable() {
                @Override
                public void run() {
                    // Same in-progress guard as the checks; a second init while one runs is
                    // dropped without calling its handler.
                    if (_checkVersionInProgress) {
                        return;
                    }
                    _checkVersionInProgress = true;
                    // OBB extraction runs before the version request on the same background
                    // thread, so a large extraction delays the request.
                    unzipOBB(applicationContext);
                    requestCheckVersionAPI(applicationContext, handler);
                }
            });
        }
    }

    public static boolean moveToMarket(Context context) {
        // Uses the application context, so any Context works.
        return AppUtils.openMarket(context.getApplicationContext());
    }

    /**
     * Deletes every downloaded patch file and all stored patch state; while a download runs,
     * deletion waits for the stop callback.
     */
    public static void removeAllPatch(final Context context) {
        final Context applicationContext = context.getApplicationContext();
        final WeakReference<Context> contextRef = new WeakReference<>(applicationContext);
        if (NXPatcherDownloadService.isDownloading()) {
            stopDownload(context, new IDownloadHandler() {
                @Override
                public void onComplete(Map<String, String> results, int patchVersion, Error error) {
                    removeAllPatchData(contextRef.get());
                }

                @Override
                public void onDownloadProgress(DownloadInformation information) {

                }

                @Override
                public void onFileDownloaded(String fileName, String filePath) {

                }
            });
        } else {
            removeAllPatchData(contextRef.get());
        }
    }

    /**
     * Delete All Patch File & Patch Data
     */
    private static void removeAllPatchData(Context context) {
        // In-memory state goes first, so checks and downloads afterwards report
        // CodeInitMethodNotCalled until init runs again.
        _patch = null;
        _version = null;
        _patchInfo = null;
        _patchStatus = null;
        _buildStatus = null;
        _downloadInformation = null;

        // Files, stored patch info and patch preferences are removed through PatchFileManager.
        PatchFileManager.deletePatchFiles(context.getApplicationContext());
        PatchFileManager.deletePatchInfo(context.getApplicationContext());
        PatchFileManager.deletePatchPreferences(context.getApplicationContext());
    }

    /**
     * Requests the version data for {@link #init}.
     */
    static void requestCheckVersionAPI(final Context context, final IPatcherInitHandler handler) {
        // Called from init on the handler thread; it sends the version-check POST and resolves
        // init from the response.
        NXReport.getInstance().reportInitCall(context);

        ApiRequest request = new ApiRequest<>(context, ServiceType.PATCH, EndpointType.VERSION_CHECK, HttpClient.HttpMethod.POST, new ApiRequest.DeviceBody(), new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                // The version cache is cleared on every response, success or error, before
                // anything else runs.
                PatchFileManager.clearVersionCache(context);
                if (response.getError() != null) {
                    // Server error code 80004 switches to the static path, where
                    // staticCheckVersion and requestGroupVersionData rebuild the version data from
                    // two GET responses; any other error ends init with failure.
                    if (response.getError().getCode() == 80004) {
                        staticCheckVersion(context, handler);
                    } else {
                        finishInit(false, Error.build(context, response.getStatusCode(), response.getError()), handler);
                    }
                } else {
                    // _version must be set before BuildStatus is built, because BuildStatus reads
                    // the minimum build number from NXPatcher._version.
                    _version = new VersionInfo(context, response);
                    _patch = _version.getPatch();

                    // A response with no patch has no patch data to download, so init finishes
                    // right away.
                    if (_patch != null) {
                        // The build status is computed in both branches; only the patch-data
                        // download depends on a patch.
                        _buildStatus = new BuildStatus(context, _version);
                        downloadPatchData(context, handler);
                    } else {
                        _buildStatus = new BuildStatus(context, _version);
                        finishInit(true, null, handler);
                    }
                }
            }
        });

        request.send(context.getApplicationContext());
    }

    /**
     * Second step of the static path. It fetches group data, builds VersionInfo from that data
     * together with the static version JSON, then continues exactly like requestCheckVersionAPI.
     */
    private static void requestGroupVersionData(final Context context, final JSONObject versionJson, final IPatcherInitHandler handler) {
        ApiRequest request = new ApiRequest<>(context, ServiceType.PATCH, EndpointType.GROUP, HttpClient.HttpMethod.GET, null, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                final Context applicationContext = context.getApplicationContext();
                // When only the body is missing, Error.build gets a null ErrorInfo and returns
                // null, so init reports failure with a null error.
                if (response.getError() != null || response.getBody() == null) {
                    finishInit(false, Error.build(applicationContext, response.getStatusCode(), response.getError()), handler);
                } else {
                    JSONObject body = response.getBody();
                    PatchLog.info("Static CheckVersion Response\n" + versionJson.toString());
                    PatchLog.info("Group Response\n" + body.toString());

                    // Built from both JSON objects, with the same ordering rule as the main path:
                    // _version before BuildStatus.
                    _version = new VersionInfo(context, versionJson, body);
                    _patch = _version.getPatch();

                    if (_patch != null) {
                        _buildStatus = new BuildStatus(applicationContext, _version);
                        downloadPatchData(applicationContext, handler);
                    } else {
                        _buildStatus = new BuildStatus(applicationContext, _version);
                        finishInit(true, null, handler);
                    }
                }
            }
        });

        request.send(context);
    }

    /**
     * Resume the downloading patch files.
     *
     * @deprecated Use {@link #resumeDownload(Context, IDownloadHandler)} instead.
     */
    @Deprecated
    public static void resumeDownload(Context context, IDownloadResultHandler handler) {
        resumeDownloadInternal(context, handler);
    }

    /**
     * Resume the downloading patch files.
     */
    public static void resumeDownload(Context context, IDownloadHandler handler) {
        resumeDownloadInternal(context, handler);
    }

    /**
     * Records the handler and reloads the downloading groups saved by an earlier analysis.
     * ResumeDownloadTask then refreshes progress and restarts through startDownloadInternal, with
     * all its checks.
     */
    private static void resumeDownloadInternal(Context context, DownloadHandlerBase handler) {
        _contextRef = new WeakReference<>(context.getApplicationContext());
        setDownloadHandler(context, handler);

        _downloadingGroupList = PatchFileManager.loadDownloadingGroups(context);
        new ResumeDownloadTask().execute();
    }

    /**
     * @param handler The handler which receives the current progress.
     */
    private static void sendDownloadProgress(DownloadHandlerBase handler) {
        // The two checks are not exclusive, so a handler implementing both interfaces gets both
        // callbacks; the deprecated form receives _patchInfo, which stays null unless
        // wrappedCheckVersion created it.
        if (handler instanceof IDownloadResultHandler) {
            ((IDownloadResultHandler) handler).onProgress(_patchInfo);
        }
        if (handler instanceof IDownloadHandler) {
            ((IDownloadHandler) handler).onDownloadProgress(_downloadInformation);
        }
    }

    /**
     * Replaces the shared Config; values read during init apply only if this runs before init.
     */
    public static void setConfig(Config config) {
        _config = config;
    }

    /**
     * Rebuilds the download order: listed names that are download targets come first, in list
     * order, then every remaining target in map order. Example: targets {a, b, c, d} and list [c,
     * x, a] give c, a, then b and d; x is skipped because it is not a target.
     */
    static void setDownloadFiles(String[] fileList) {
        // The ordered list is cleared in place, and the patch keeps the same list object.
        _patch.getSortedDownloadFiles().clear();

        for (String s : fileList) {
            if (_patch.getDownloadTargetFiles().containsKey(s)) {
                _patch.getSortedDownloadFiles().add(s);
            }
        }

        List<String> sortedKeyList = Arrays.asList(fileList);
        @SuppressWarnings("unchecked")
        List<String> allKeyList = new ArrayList<>(_patch.getDownloadTargetFiles().keySet());
        // Removes every listed name, so targets already placed are not added twice.
        allKeyList.removeAll(sortedKeyList);
        if (!allKeyList.isEmpty()) {
            _patch.getSortedDownloadFiles().addAll(allKeyList);
        }
    }

    /**
     * Ignored unless the handler is non-null and the context is an Activity; a call from another
     * context keeps whatever handler was set before.
     */
    public static void setDownloadHandler(Context context, DownloadHandlerBase handler) {
        if (context == null || handler == null || !(context instanceof Activity)) {
            return;
        }

        // Only a weak reference to the Activity is kept; the listener clears the handler once it
        // is gone.
        _downloadContextRef = new WeakReference<>((Activity) context);
        _patcherDownloadHandler = handler;
    }

    /**
     * Change the file state if the corresponding file has downloaded completely.
     *
     * @param name The downloaded file name.
     */
    private static void setFileDownloadCompleted(String name) {
        // Names that are not download targets are ignored.
        if (_patch.getDownloadTargetFiles().containsKey(name)) {
            PatchLog.debug(name + " is Download Completed.");
            _patch.getDownloadTargetFiles().get(name).setState(NXPatcherFile.FileState.Completed);
        }
    }

    public static void setFileList(@SuppressWarnings("SameParameterValue") String[] fileList) {
        // Accepted only when the array length equals the number of download targets; the names
        // themselves are filtered in setDownloadFiles. A loaded patch is required.
        if (fileList == null || _patch.getDownloadTargetFiles().size() != fileList.length) {
            PatchLog.error("Failed to set download target file list with the array you sent. Please ensure that the String array to be passed is correct. ");
            return;
        }

        setDownloadFiles(fileList);
    }

    /**
     * @deprecated Use {@link #startDownload(Context, IDownloadHandler)} instead.
     */
    @Deprecated
    public static void startDownload(Context context, IDownloadResultHandler handler) {
        startDownloadInternal(context, handler);
    }

    /**
     * Start download patch files from first.
     */
    public static void startDownload(Context context, IDownloadHandler handler) {
        startDownloadInternal(context, handler);
    }

    /**
     * Starts or joins a download after checks that report errors through the handler. Init and a
     * resource check must have run, the groups must not be Latest, the build must not need an
     * update, and free storage must cover the remaining bytes times the storage rate. If the
     * service already runs, only the handler is replaced.
     */
    private static void startDownloadInternal(Context context, DownloadHandlerBase handler) {
        if (context != null) {
            // A null context keeps the previous context reference.
            _contextRef = new WeakReference<>(context.getApplicationContext());
        }

        NXReport.getInstance().reportStartDownloadCall(context);

        // All three are set only after init and a completed checkResource; missing any of them
        // counts as init not called.
        if (_patchStatus == null || _buildStatus == null || _downloadInformation == null) {
            finishDownloadWithError(Error.build(context, Error.CodeInitMethodNotCalled, Error.MessageInitMethodNotCalled), handler);
            return;
        }

        // Paused, UpdateNeeded and even Downloading pass this check; only Latest is refused.
        if (_patchStatus.getStatus() == Status.Patch.Latest) {
            finishDownloadWithError(Error.build(context, Error.CodeAlreadyLatest, Error.MessageAlreadyLatest), handler);
            return;
        }

        //Build Update Needed.
        if (_buildStatus.getStatus() == Status.Build.UpdateNeeded) {
            // UpdateAvailable does not block a download; only a required build update does.
            finishDownloadWithError(Error.build(context, Error.CodeInappropriateStatus, Error.MessageNeedUpdate), handler);
            return;
        }

        // Saved before the storage checks, so start time and sizes are recorded even when the
        // download is then refused.
        storeDownloadingInfo(context);
        // Starts a fresh visibility log for this download session.
        _appStates = null;
        long freeSpace = PatchFileManager.getUsableSpace(context);
        /* Storage Not Enough */
        if (freeSpace == 0) {
            // Zero free space gets its own error, tested before the ratio check.
            finishDownloadWithError(Error.build(context, Error.CodeUsableSpaceZero, Error.MessageUsableSpaceZero), handler);
            return;
        }

        // Example: total 1000 bytes with 400 downloaded and storage rate 1.5 needs 600 × 1.5 = 900
        // bytes free, so 800 free fails with CodeNotEnoughSpace.
        if (freeSpace < (_downloadInformation.getTotalByte() - _downloadInformation.getDownloadedByte()) * getConfig().getStorageRate()) {
            finishDownloadWithError(Error.build(context, Error.CodeNotEnoughSpace, Error.MessageNotEnoughSpace), handler);
            return;
        }

        /* Service Already Running */
        if (NXPatcherDownloadService.isDownloading()) {
            // The running service keeps its work; only the receiver of its events changes.
            setDownloadHandler(context, handler);
            return;
        }

        setDownloadHandler(context, handler);
        // The in-memory group set is replaced from storage, where ResourceAnalyzeListener saved
        // the analyzed groups.
        _downloadingGroupList = PatchFileManager.loadDownloadingGroups(context);
        // StartDownloadTask persists the download plan in the background, then starts and binds
        // the service on the main thread.
        new StartDownloadTask().execute();
    }

    /**
     * Used by {@link #requestCheckVersionAPI} when the server answers with code 80004.
     */
    private static void staticCheckVersion(final Context context, final IPatcherInitHandler handler) {
        // First request of the static path; a valid body is passed unchanged to
        // requestGroupVersionData.
        ApiRequest request = new ApiRequest<>(context, ServiceType.PATCH, EndpointType.STATIC_VERSION_CEHCK, HttpClient.HttpMethod.GET, null, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                if (response.getError() != null || response.getBody() == null) {
                    finishInit(false, Error.build(context, response.getStatusCode(), response.getError()), handler);
                } else {
                    JSONObject body = response.getBody();
                    requestGroupVersionData(context, body, handler);
                }
            }
        });

        request.send(context);
    }

    /**
     * Stop downloading patch files.
     *
     * @deprecated Use {@link #stopDownload(Context, IDownloadHandler)} instead.
     */
    @Deprecated
    public static void stopDownload(Context context, @Nullable IDownloadResultHandler handler) {
        stopDownloadInternal(context, handler);
    }

    /**
     * Stop downloading patch files.
     */
    public static void stopDownload(Context context, @Nullable IDownloadHandler handler) {
        stopDownloadInternal(context, handler);
    }

    /**
     * Clears the in-memory downloading groups at once, before the service has stopped; the stop
     * itself goes through StopDownloadTask.
     */
    private static void stopDownloadInternal(Context context, @Nullable DownloadHandlerBase handler) {
        _contextRef = new WeakReference<>(context.getApplicationContext());
        setDownloadHandler(context, handler);

        _downloadingGroupList.clear();

        new StopDownloadTask().execute();
    }

    private static void storeDownloadingInfo(Context context) {
        // Session data lives in the "nxpub" preferences.
        SharedPreferences pref = AppUtils.getPreferences(context, "nxpub");
        SharedPreferences.Editor editor = pref.edit();

        // Start time is always written; sizes only when a check has produced DownloadInformation.
        editor.putLong("start_time", System.currentTimeMillis());
        if (_downloadInformation != null) {
            editor.putLong("total_size", _downloadInformation.getTotalByte());
            editor.putInt("total_count", _downloadInformation.getTotalFileCount());
            editor.putLong("prev_downloaded_size", _downloadInformation.getDownloadedByte());
            editor.putInt("prev_downloaded_count", _downloadInformation.getDownloadedFileCount());
        }

        if (_downloadingGroupList != null) {
            editor.putStringSet("downloading_group", _downloadingGroupList);
            for (String s : _downloadingGroupList) {
                // Key per group, e.g. "default_prev_patch_version", holding the group's installed
                // patch version at session start.
                editor.putInt(String.format("%s_prev_patch_version", s), AppUtils.getGroupPatchVersion(context, s));
            }
        }
        // apply commits asynchronously, so the values may not be on disk yet when the download
        // starts.
        editor.apply();
    }

    /**
     * Look for the newest main OBB file and extract it.
     */
    private static void unzipOBB(Context context) {
        // Picks the highest main OBB version that is newer than the last one extracted and not
        // above the app's version code, then extracts it. Nothing happens when the OBB directory
        // or an eligible file is missing. Example: last extracted 12 and version code 15 with
        // main.14.x.obb and main.16.x.obb present: 16 exceeds the version code, so main.14 is
        // extracted and 14 saved.
        File obb = context.getObbDir();
        if (obb == null || !obb.exists()) {
            return;
        }

        File targetOBB = null;
        List<File> files = PatchFileManager.listAllFiles(obb);
        int maxOBBVersion = 0;
        // Version of the last extracted OBB; only higher versions qualify.
        int prevOBBVersion = PatchFileManager.getObbVersion(context);

        // Look for the highest available version obb.
        if (files != null && !files.isEmpty()) {
            for (File f : files) {
                // Only files ending in ".obb" and containing "/main." in their path are
                // considered.
                if (!f.getAbsolutePath().endsWith(".obb")) {
                    continue;
                }

                if (f.getAbsolutePath().contains("/main.")) {
                    // Everything from the last "/main." on is split at dots, and every all-digit
                    // piece counts as a version; "/main.14.x.obb" splits into "/main", "14", "x",
                    // "obb", giving 14.
                    String[] strs = f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf("/main.")).split("\\.");
                    for (String s : strs) {
                        if (s.matches("\\d+")) {
                            int obbVersion = Integer.parseInt(s);
                            // With ">=", a later file of the same version replaces the earlier
                            // pick.
                            if (obbVersion >= maxOBBVersion && obbVersion > prevOBBVersion) {
                                if (AppUtils.getVersionCode(context) >= obbVersion) {
                                    maxOBBVersion = obbVersion;
                                    targetOBB = f;
                                }
                            }
                        }
                    }
                }
            }
        }

        try {
            if (targetOBB == null || !targetOBB.exists()) {
                return;
            }

            // The version is saved before extraction starts, so later runs consider only higher
            // versions; IOExceptions are only printed.
            PatchFileManager.saveObbVersion(context, maxOBBVersion);
            PatchLog.info(String.format("v%d obb is unzipped.", maxOBBVersion));
            unzipOBBFile(targetOBB, PatchFileManager.getObbUnzipDirectory(context));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams each zip entry into the target directory through an 8 KiB buffer and creates
     * directories as needed. Any failure throws an IOException to the caller, and files written
     * before it remain.
     */
    private static void unzipOBBFile(File obb, File decompressedObbDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(obb)));
        try {
            ZipEntry entry;
            String name;
            File file, dir;
            byte[] buffer = new byte[8192];
            int read;
            String basePath = decompressedObbDir.getCanonicalPath();
            // A trailing separator is added so that a sibling such as "obb2" is not mistaken for a
            // child of "obb".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;

            while ((entry = zip.getNextEntry()) != null) {
                name = entry.getName();
                file = new File(decompressedObbDir, name);
                String filePath = file.getCanonicalPath();
                // Entries whose canonical path leaves the target directory, such as "../x", abort
                // extraction with an IOException.
                if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix))
                    throw new IOException("Entry is outside of the target directory: " + name);
                // A directory entry creates itself; a file entry creates its parent.
                dir = entry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());

                if (entry.isDirectory())
                    continue;

                // Existing files are overwritten; each stream is closed in its own finally.
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((read = zip.read(buffer)) != -1)
                        fout.write(buffer, 0, read);
                } finally {
                    fout.close();
                }
            }

        } finally {
            zip.close();
        }
    }

    /**
     * @param handler Verifies the default group through checkVersion.
     */
    public static void verifyResource(Context context, ICheckVersionResultHandler handler) {
        // Passes the default group by name, so it takes the named-group path of checkVersion and
        // needs version data already loaded.
        verifyResource(context, DEFAULT_GROUP_NAME, handler);
    }

    /**
     * @param handler Verifies the given group through checkVersion.
     */
    public static void verifyResource(Context context, String groupName, ICheckVersionResultHandler handler) {
        // Forces verify to true, so groups already at the latest version are still analyzed.
        checkVersion(context, groupName, true, handler);
    }

    /**
     * Adapts the deprecated result handler to checkResource. Progress is forwarded and errors go
     * to onError. Success yields the shared PatchInformation view instead of the status objects,
     * and that view reads the static fields set just before the result.
     */
    static void wrappedCheckVersion(Context context, String[] groupNames, boolean verify, boolean getDefault, ICheckVersionResultHandler handler) {
        checkResource(context, groupNames, verify, getDefault, new ICheckResourceHandler() {
            @Override
            public void onCheckResourceProgress(int totalFinished, int total) {
                handler.onProgress(totalFinished, total);
            }

            @Override
            public void onCheckResourceResult(PatchStatus status, DownloadInformation information, Error error) {
                if (error != null) {
                    // Only the message changes, pointing callers of the deprecated API at
                    // checkVersion; the code stays CodeInitMethodNotCalled.
                    if (error.getCode() == Error.CodeInitMethodNotCalled) {
                        error = new Error(Error.CodeInitMethodNotCalled, "NXPatcher checkVersion Method has not been called. Please Call checkVersion first.");
                        handler.onError(error);
                    } else {
                        handler.onError(error);
                    }
                } else {
                    // One shared instance is reused for every successful check.
                    if (_patchInfo == null) {
                        _patchInfo = new PatchInformation();
                    }
                    handler.onResult(_patchInfo);
                }
            }
        });
    }

    /**
     * Marker shared by both download handler interfaces so that one field and one set of internal
     * methods can hold either kind.
     */
    interface DownloadHandlerBase {
    }

    /**
     * Both enums expose integer codes through getCode, with Error as -1 and Latest as 0.
     */
    @Keep
    public static class Status {
        @Keep
        public enum Build {
            Error(-1),
            Latest(0),
            UpdateNeeded(1),
            UpdateAvailable(2);

            private final int code;

            Build(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }

        @Keep
        public enum Patch {
            Error(-1),
            Latest(0),
            UpdateNeeded(1),
            Downloading(2),
            Paused(3);

            private final int code;

            Patch(int code) {
                this.code = code;
            }

            public int getCode() {
                return code;
            }
        }
    }

    /**
     * Settings read during init, checks and downloads; the constructor is private, so instances
     * come from make or from getConfig.
     */
    @Keep
    public static class Config {
        private boolean allowCellular = true;
        private String appId = null;
        private boolean autoMoveToMarket = false;
        /**
         * Maximum number of parallel downloads; default 20.
         */
        private int conDownload = 20;
        private String downloadCompletedMessage = null;
        private String downloadPausedMessage = null;
        private String downloadProgressMessage = null;
        private boolean debugMode = false;
        /**
         * Set from a system property in the constructor and OR-ed with debugMode.
         */
        private boolean systemDebug = false;
        private File fileRoot = null;
        @SuppressWarnings({"RedundantFieldInitialization", "FieldCanBeLocal"}) private String language = null;
        /**
         * Left out of toJson while it is zero.
         */
        private int qualityLevel = 0;
        private String streamingAssetsPath = null;
        /**
         * Multiplier on the remaining bytes in startDownload's free-space check; 1.0 requires
         * exactly the remaining size.
         */
        private double storageRate = 1.0;
        @SuppressWarnings({"RedundantFieldInitialization", "FieldCanBeLocal"}) private String textureFormat = null;

        /**
         * Debug mode is also on when the system property "debug.com.callalin.pub.bar" is "true",
         * whatever setDebugMode says.
         */
        private Config() {
            try {
                // Compared case-insensitively with "true"; a failed read is printed and leaves the
                // flag false.
                systemDebug = "true".equalsIgnoreCase(AppUtils.getSystemProperty("debug.com.callalin.pub.bar"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Make Config instance to set like as {@code Config.setFileRoot(File file)}
         *
         * @param root The reference of Patch save directory.
         * @return Return the reference of created Config.
         */
        public static Config make(File root) {
            // Every factory starts from defaults, including the system property check, and sets
            // only the given values.
            Config config = new Config();
            config.setFileRoot(root);

            return config;
        }

        /**
         * Make Config instance to set like as {@code Config.setFileRoot(File file); Config.setAutoMoveToMarket(boolean flag))}
         *
         * @param root         The reference of Patch save directory.
         * @param autoMarket   The flag for moving to market check build network result is UPDATE_NEEDED or UPDATE_AVAILABLE.
         * @param validAppCode The app code of the game.
         * @return Return the reference of created Config.
         */
        public static Config make(File root, boolean autoMarket, String validAppCode) {
            Config config = new Config();
            config.setAutoMoveToMarket(autoMarket);
            config.setFileRoot(root);
            config.setAppId(validAppCode);

            return config;
        }

        /**
         * Make Config instance to set like as {@code Config.setAutoMoveToMarket(boolean flag)}
         *
         * @param autoMarket The flag for moving to market check build network result is UPDATE_NEEDED or UPDATE_AVAILABLE.
         * @return Return the reference of created Config.
         */
        public static Config make(boolean autoMarket) {
            Config config = new Config();
            config.setAutoMoveToMarket(autoMarket);

            return config;
        }

        /**
         * Make Config instance to set like as {@code Config.setAppId(String applicationId)}
         *
         * @param appId The app code.
         * @return Return the reference of created Config.
         */
        public static Config make(String appId) {
            Config config = new Config();
            config.setAppId(appId);

            return config;
        }

        public boolean getAllowCellular() {
            return allowCellular;
        }

        public void setAllowCellular(boolean allowCellular) {
            this.allowCellular = allowCellular;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        /**
         * Gets whether the application shows the market dialog when the build has to or can be updated.
         *
         * @return Return true if allowed, otherwise return false.
         */
        public boolean getAutoMoveToMarket() {
            return autoMoveToMarket;
        }

        /**
         * Sets whether the application shows the market dialog when the build has to or can be updated.
         *
         * @param moveToMarket The flag that allows moving to the market.
         */
        public void setAutoMoveToMarket(boolean moveToMarket) {
            autoMoveToMarket = moveToMarket;
        }

        @SuppressWarnings("WeakerAccess")
        public int getConcurrentNumber() {
            return conDownload;
        }

        /**
         * Set the max number of files where SDK downloads simultaneously. The default value is 20.
         *
         * @param parallelCount (Integer) Max number of files where SDK downloads simultaneously.
         */
        public void setConcurrentNumber(int parallelCount) {
            conDownload = parallelCount;
        }

        public String getDownloadCompletedMessage() {
            return downloadCompletedMessage;
        }

        public void setDownloadCompletedMessage(String msg) {
            downloadCompletedMessage = msg;
        }

        public String getDownloadPausedMessage() {
            return downloadPausedMessage;
        }

        public void setDownloadPausedMessage(String msg) {
            downloadPausedMessage = msg;
        }

        public String getDownloadProgressMessage() {
            return downloadProgressMessage;
        }

        public void setDownloadProgressMessage(String msg) {
            downloadProgressMessage = msg;
        }

        public File getFileRoot() {
            return fileRoot;
        }

        public void setFileRoot(File fileRoot) {
            this.fileRoot = fileRoot;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public int getQualityLevel() {
            return qualityLevel;
        }

        public void setQualityLevel(int qualityLevel) {
            this.qualityLevel = qualityLevel;
        }

        public String getStreamingAssetsPath() {
            return streamingAssetsPath;
        }

        public void setStreamingAssetsPath(String streamingAssetsPath) {
            this.streamingAssetsPath = streamingAssetsPath;
        }

        public double getStorageRate() {
            return storageRate;
        }

        public void setStorageRate(double rate) {
            storageRate = rate;
        }

        public String getTextureFormat() {
            return textureFormat;
        }

        public void setTextureFormat(ResourceConfig.TextureFormat format) {
            // Stores the enum's string value, the same as passing that string to the other
            // overload.
            textureFormat = format.getValue();
        }

        public void setTextureFormat(String format) {
            textureFormat = format;
        }

        /**
         * Gets whether the debug flag is on or not.
         *
         * @return Return true if any of the debug flag is on, otherwise return false.
         */
        public boolean isDebugMode() {
            // So setDebugMode(false) cannot turn off debug mode that the system property enabled.
            return debugMode || systemDebug;
        }

        /**
         * Sets whether the application is debug mode or not.
         *
         * @param isDebugMode The debug mode flag.
         */
        public void setDebugMode(boolean isDebugMode) {
            debugMode = isDebugMode;
        }

        /**
         * Includes only set values. max_download, auto_market and allow_cell are always present,
         * while the streaming assets path, paused message, storage rate and debug flags are never
         * written. A JSON error is printed and the partial object returned.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("max_download", conDownload);
                json.put("auto_market", autoMoveToMarket);

                if (fileRoot != null) {
                    json.put("file_root", fileRoot.getAbsolutePath());
                }

                if (appId != null) {
                    json.put("app_id", appId);
                }

                if (downloadCompletedMessage != null) {
                    json.put("msg_complete", downloadCompletedMessage);
                }

                if (downloadProgressMessage != null) {
                    json.put("msg_progress", downloadProgressMessage);
                }

                json.put("allow_cell", allowCellular);

                if (language != null) {
                    json.put("config_language", language);
                }

                if (textureFormat != null) {
                    json.put("config_texture_format", textureFormat);
                }

                if (qualityLevel != 0) {
                    json.put("config_quality_level", qualityLevel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Keeps two views of progress: totals for the whole patch, and session values that subtract
     * what was downloaded before this session. Prev values must be set before totals and
     * downloaded counts, since each setter subtracts when it runs. Example: prev 300 bytes, then
     * setTotalByte(1000) gives a session total of 700, and setDownloadedByte(500) a session count
     * of 200.
     */
    @Keep
    public static class DownloadInformation {
        private long _prevDownloadedByte;
        private int _prevDownloadedFileCount;

        private int targetPatchVersion = 0; //The version for the download target patch.
        private NXPatcherDownloadSize currentDownloadSize = new NXPatcherDownloadSize();
        private NXPatcherDownloadSize totalDownloadSize = new NXPatcherDownloadSize();
        /**
         * Maps explicitly requested group names to their installed patch version at check time.
         */
        private Map<String, Integer> downloadGroup = new HashMap<>();

        /**
         * A repeated group name replaces its earlier entry.
         */
        void addDownloadGroupInfo(String groupName, int prevVersion) {
            downloadGroup.put(groupName, prevVersion);
        }

        public NXPatcherDownloadSize getCurrentDownloadSize() {
            return currentDownloadSize;
        }

        public Map<String, Integer> getDownloadGroup() {
            return downloadGroup;
        }

        public long getDownloadedByte() {
            return totalDownloadSize.getDownloadedByte();
        }

        public int getDownloadedFileCount() {
            return totalDownloadSize.getDownloadedFileCount();
        }

        long getPrevDownloadedByte() {
            return _prevDownloadedByte;
        }

        int getPrevDownloadedFileCount() {
            return _prevDownloadedFileCount;
        }

        public int getTargetPatchVersion() {
            return targetPatchVersion;
        }

        public long getTotalByte() {
            return totalDownloadSize.getTotalByte();
        }

        public NXPatcherDownloadSize getTotalDownloadSize() {
            return totalDownloadSize;
        }

        public int getTotalFileCount() {
            return totalDownloadSize.getTotalFileCount();
        }

        void setDownloadedByte(long byteCount) {
            totalDownloadSize.setDownloadedByte(byteCount);
            currentDownloadSize.setDownloadedByte(byteCount - _prevDownloadedByte);
        }

        void setDownloadedFileCount(int downloadedFileCount) {
            totalDownloadSize.setDownloadedFileCount(downloadedFileCount);
            currentDownloadSize.setDownloadedFileCount(downloadedFileCount - _prevDownloadedFileCount);
        }

        void setPrevDownloadedByte(long byteCount) {
            _prevDownloadedByte = byteCount;
        }

        void setPrevDownloadedFileCount(int prevDownloadedFileCount) {
            _prevDownloadedFileCount = prevDownloadedFileCount;
        }

        void setTargetPatchVersion(int targetPatchVersion) {
            this.targetPatchVersion = targetPatchVersion;
        }

        void setTotalByte(long byteCount) {
            totalDownloadSize.setTotalByte(byteCount);
            currentDownloadSize.setTotalByte(byteCount - _prevDownloadedByte);
        }

        void setTotalFileCount(int totalFileCount) {
            totalDownloadSize.setTotalFileCount(totalFileCount);
            currentDownloadSize.setTotalFileCount(totalFileCount - _prevDownloadedFileCount);
        }
    }

    @SuppressWarnings("unused")
    @Keep
    public static class FilesInfo {
        private int _count;
        private long _size;
        private List<PatchFileEntry> _files;

        /**
         * Count and summed size are computed once here, so later changes to the list are not
         * reflected. Example: entries of 10 and 30 bytes give count 2 and size 40.
         */
        FilesInfo(List<PatchFileEntry> files) {
            _files = files;
            _count = _files.size();

            for (PatchFileEntry e : _files) {
                _size += e.getSize();
            }
        }

        public int getCount() {
            return _count;
        }

        public long getSize() {
            return _size;
        }
    }

    @Keep
    public interface ICheckBuildHandler {
        void onCheckBuildResult(BuildStatus status, Error error);
    }

    @Keep
    public interface ICheckResourceHandler {
        void onCheckResourceProgress(int totalFinished, int total);

        void onCheckResourceResult(PatchStatus status, DownloadInformation information, Error error);
    }

    /**
     * Handle events that occur while the application is downloading a patch.
     *
     * @deprecated Use {@link IDownloadHandler} instead.
     */
    @Deprecated
    @Keep
    public interface IDownloadResultHandler extends DownloadHandlerBase {
        /**
         * Called with the download progress.
         *
         * @param progress The information of the progress.
         */
        void onProgress(PatchInformation progress);

        /**
         * Called when a patch has been downloaded successfully.
         *
         * @param results Key is relative path of patch file(s). Value is absolute file path of patch file(s).
         */
        void onComplete(Map<String, String> results);

        /**
         * Called when an error occurs while downloading patch files.
         *
         * @param error A server error or an internal error.
         * @param files The list of failed files, or null.
         */
        void onError(Error error, FilesInfo files);

        /**
         * Called when a patched file is downloaded.
         *
         * @param fileName The patched file name.
         * @param filePath The absolute path of the patched file.
         */
        void onDownloaded(String fileName, String filePath);

        /**
         * Called when downloading is stopped.
         */
        void onStop();
    }

    @Deprecated
    @Keep
    public interface ICheckVersionResultHandler {
        void onProgress(int totalFinished, int total);

        void onError(Error error);

        void onResult(PatchInformation info);
    }

    /**
     * Handle events that occur while the application is downloading a patch.
     */
    @Keep
    public interface IDownloadHandler extends DownloadHandlerBase {
        /**
         * Called with the download progress.
         *
         * @param download The information of the progress that includes total and current download sizes and file counts.
         */
        void onDownloadProgress(DownloadInformation download);

        /**
         * Called when downloading has finished, failed or was stopped.
         *
         * @param results      Key is relative path of patch file(s). Value is absolute file path of patch file(s).
         * @param patchVersion The downloaded patch version.
         * @param error        Null if the download succeeded.
         */
        void onComplete(Map<String, String> results, int patchVersion, Error error);

        /**
         * Called when a patched file is downloaded.
         *
         * @param fileName The patched file name.
         * @param filePath The absolute path of the patched file.
         */
        void onFileDownloaded(String fileName, String filePath);
    }

    @Keep
    public interface IPatcherInitHandler {
        void onInitResult(boolean success, @SuppressWarnings("unused") Error error);
    }

    @Keep
    static class Patch extends PatchManifest {
        Patch(Context context, JSONObject jsonObject) {
            super(context, jsonObject);
        }

        @Override
        Map<String, PatchFileEntry> getDownloadTargetFiles() {
            return super.getDownloadTargetFiles();
        }

        @Override
        Map<String, Map<String, PatchFileEntry>> getFiles() {
            return super.getFiles();
        }
    }

    static class PatchFileEntry extends NXPatcherFile {
        PatchFileEntry(String path, JSONObject file) {
            super(path, file);
        }
    }

    private static class VersionInfo extends BuildVersionInfo {
        VersionInfo(Context context, ApiResponse response) {
            super(context, response);
        }

        VersionInfo(Context context, JSONObject versionJson, JSONObject groupJson) {
            super(context, versionJson, groupJson);
        }
    }

    /**
     * Holds no fields: every getter reads the current static state, so one instance reflects later
     * changes, and missing state yields Error, 0 or null.
     */
    @Keep
    public static class PatchInformation {
        private PatchInformation() {

        }

        public Status.Build getBuildStatus() {
            return _buildStatus == null ? Status.Build.Error : _buildStatus.getStatus();
        }

        public long getDownloadedByte() {
            return _downloadInformation == null ? 0 : _downloadInformation.getTotalDownloadSize().getDownloadedByte();
        }

        public NXPatcherDownloadSize getCurrentDownloadSize() {
            return _downloadInformation == null ? null : _downloadInformation.getCurrentDownloadSize();
        }

        public int getDownloadedFileCount() {
            return _downloadInformation == null ? 0 : _downloadInformation.getTotalDownloadSize().getDownloadedFileCount();
        }

        public Status.Patch getPatchStatus() {
            return _patchStatus == null ? Status.Patch.Error : _patchStatus.getStatus();
        }

        public long getTotalByte() {
            return _downloadInformation == null ? 0 : _downloadInformation.getTotalDownloadSize().getTotalByte();
        }

        public NXPatcherDownloadSize getTotalDownloadSize() {
            return _downloadInformation == null ? null : _downloadInformation.getTotalDownloadSize();
        }

        public int getTotalFileCount() {
            return _downloadInformation == null ? 0 : _downloadInformation.getTotalDownloadSize().getTotalFileCount();
        }
    }

    @Keep
    public static class PatchStatus {
        private Status.Patch _patchStatus;

        // Used for an empty object whose status is set to Error afterwards.
        private PatchStatus() {

        }

        /**
         * @param context    The information about the environment where the app is now placed.
         * @param version    The version data.
         * @param groupNames The group list.
         */
        PatchStatus(Context context, VersionInfo version, @NonNull Set<String> groupNames) {
            // Precedence: no patch, or every group at the patch version, gives Latest. Otherwise a
            // running service gives Downloading only for exactly the same group set, and
            // UpdateNeeded for any other. With no service running, checkPaused decides between
            // Paused and UpdateNeeded.
            if (version.getPatch() == null || checkLatest(context, groupNames, version)) {
                _patchStatus = Status.Patch.Latest;
            } else if (NXPatcherDownloadService.isDownloading()) {
                // Set equality: a request for {default, ui} while {default} downloads gives
                // UpdateNeeded, not Downloading.
                if (groupNames.equals(_downloadingGroupList)) {
                    _patchStatus = Status.Patch.Downloading;
                } else {
                    _patchStatus = Status.Patch.UpdateNeeded;
                }
            } else if (checkPaused(context, groupNames, version)) {
                _patchStatus = Status.Patch.Paused;
            } else {
                _patchStatus = Status.Patch.UpdateNeeded;
            }
        }

        /**
         * True only when every group's installed version equals the patch version. Example: patch
         * 7 with default at 7 and ui at 6 gives false. An empty set gives true.
         */
        private boolean checkLatest(Context context, Set<String> groupNames, VersionInfo version) {
            int latestPatchVersion = version.getPatch().getPatchVersion();

            for (String g : groupNames) {
                if (latestPatchVersion != (AppUtils.getGroupPatchVersion(context, g))) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Paused only if every group has a recorded downloading version that is not zero and, when
         * positive, equals the patch version. Example: patch 7 with groups recorded as downloading
         * 7 gives true, while a group recorded at 0 or at 6 gives false.
         */
        private boolean checkPaused(Context context, Set<String> groupNames, VersionInfo version) {
            if (version.getPatch() == null)
                return false;

            boolean paused = true;
            for (String g : groupNames) {
                int prevDownloadPatchVersion = AppUtils.getDownloadingPatchVersion(context, g);
                if (prevDownloadPatchVersion != 0) {
                    if (prevDownloadPatchVersion > 0) {
                        if (prevDownloadPatchVersion != version.getPatch().getPatchVersion()) {
                            // While classifying, the stale downloading record of this group is
                            // also cleared.
                            PatchFileManager.clearDownloadingGroup(context, g);
                            paused = false;
                        }
                    }
                } else {
                    paused = false;
                }
            }

            return paused;
        }

        public Status.Patch getStatus() {
            return _patchStatus;
        }

        void setStatus(Status.Patch status) {
            _patchStatus = status;
        }
    }

    @Keep
    public static class BuildStatus {
        private Status.Build _buildStatus;

        // Used for an empty object whose status is set to Error afterwards.
        private BuildStatus() {

        }

        /**
         * Compares the installed version code with the latest build number from versionInfo and
         * the minimum build number from NXPatcher._version, so _version must be set before
         * construction.
         */
        BuildStatus(Context context, VersionInfo versionInfo) {
            int deviceVersion = AppUtils.getVersionCode(context);
            int latestVersion = versionInfo.getLatestBuildNumber();

            // Example: version code 10 with latest 12 and minimum 9 gives UpdateAvailable; with
            // minimum 11 it gives UpdateNeeded; with latest 10 it gives Latest.
            if (latestVersion <= deviceVersion) {
                _buildStatus = Status.Build.Latest;
            } else if (NXPatcher._version.getMinBuildNumber() <= deviceVersion) {
                _buildStatus = Status.Build.UpdateAvailable;
            } else {
                _buildStatus = Status.Build.UpdateNeeded;
            }
        }

        private void setStatus(Status.Build status) {
            _buildStatus = status;
        }

        public Status.Build getStatus() {
            return _buildStatus;
        }
    }

    @Keep
    public static class ResourceConfig {
        /**
         * Each constant carries the string that Config.setTextureFormat stores and toJson sends as
         * config_texture_format.
         */
        @Keep
        public enum TextureFormat {
            ETC("etc"),
            ETC1("etc1"),
            ETC1A("etc1-alpha"),
            PVRTC("pvrtc"),
            ATC("atc"),
            ASTC("astc"),
            ETC2("etc2"),
            DXT("dxt");

            private final String format;

            TextureFormat(String format) {
                this.format = format;
            }

            public String getValue() {
                return format;
            }
        }
    }

    /**
     * Used to get the error details on the networking and RunTime.
     */
    @Keep
    public static class Error {
        public static final int CodeTimeout = 80001;
        public static final int CodeNoConnection = 80002;
        public static final int CodeAuthFail = 80003;
        public static final int CodeServerFailed = 80004;
        public static final int CodeHTTPURLConnectionError = 80005;
        /**
         * User canceled download during the file download.
         */
        public static final int CodeUserCanceled = 80006;
        public static final int CodeWrongFormat = 80101;
        public static final int CodeServiceDenied = 80102;
        /**
         * Not enough space to download patch.
         */
        public static final int CodeNotEnoughSpace = 80103;
        public static final int CodeUnsupportedMarket = 80104;
        public static final int CodeUnregisteredVersion = 80105;
        public static final int CodeAlreadyLatest = 80106;
        public static final int CodeCanNotAccessStorage = 80107;
        public static final int CodeDownloadsFail = 80108;
        public static final int CodeDownloaderBusy = 80109;
        public static final int CodeWrongGroupName = 80110;
        public static final int CodeWrongConfigSetting = 80111;
        public static final int CodeInappropriateStatus = 80112;
        public static final int CodeUnregisteredPatchResources = 80115;
        public static final int CodeDoNotExistsAvailablePatch = 80116;
        public static final int CodeUsableSpaceZero = 80117;
        public static final int CodeDirectoryIOError = 80098;
        public static final int CodeETC = 80099;
        /**
         * NXPatcher Init method is not called.
         */
        public static final int CodeInitMethodNotCalled = 80119;
        /**
         * The file size is too large to download.
         * The file size must not exceed Integer.MAX_VALUE.
         */
        public static final int CodeTooLargeToDownload = 80118;
        /**
         * Messages are mutable statics: setLocalizedMessage, run by init, replaces those it lists,
         * and the others keep these English defaults.
         */
        public static String MessageTimeout = "Timeout";
        public static String MessageNoConnection = "Connection Error";
        public static String MessageNotEnoughSpace = "Not enough free space";
        public static String MessageAlreadyLatest = "Already updated the latest version";
        public static String MessageCanNotAccessStorage = "Can't access storage";
        public static String MessageDownloaderBusy = "Downloader is currently in use.";
        public static String MessageWrongGroupName = "Using Group Name that is not set in console.";
        public static String MessageWrongConfigSetting = "There is not enough Config Setting for Using NXPatcher.";
        public static String MessageUnregisteredVersion = "Unregistered Version";
        public static String MessageNeedUpdate = "The Build must be updated first";
        public static String MessageDirectoryIOError = "Internal IO Error.";
        public static String MessageInitMethodNotCalled = "NXPatcher Init Method has not been called. Please Call Init first.";
        public static String MessageTooLargeToDownload = "The file size is too large to download. The file size can not exceed INT_MAX Byte.";
        public static String MessageUsableSpaceZero = "The free space of the device is 0. Patch Directory did not create for unknown issue.";
        public static String MessageUserCanceled = "User canceled download.";
        public static String MessageDownloadsFail = "Downloads Fail.";
        public static String MessageServerFailed = "Server Error - ";
        public static String MessageHTTPURLConnectionError = "The response from the HTTP URL connection is abnormal.";
        private String _msg;
        /**
         * Default 0; every constructor assigns it.
         */
        int _code = 0;

        private Error(int code, String msg) {
            _code = code;
            _msg = msg;
        }

        //Get From API / Server
        private Error(Context context, int statusCode, ApiResponse.ErrorInfo errorInfo) {
            // The message keeps the server's code and text as "code:message". The SDK code follows
            // the HTTP status: 400 maps through error400, 401 to CodeAuthFail, 403 to
            // CodeServiceDenied, and any other status to CodeServerFailed.
            _msg = errorInfo.getCode() + ":" + errorInfo.getMessage();


            if (statusCode == 400) {
                _code = error400(context, errorInfo.getCode());
            } else if (statusCode == 401) {
                _code = CodeAuthFail;
            } else if (statusCode == 403) {
                _code = CodeServiceDenied;
            } else {
                _code = CodeServerFailed;
            }
        }

        /**
         * Returns null without ErrorInfo. A positive status maps through the HTTP-status
         * constructor, so status 400 with service code 90104 becomes CodeUnregisteredVersion.
         */
        static Error build(Context context, int statusCode, ApiResponse.ErrorInfo error) {
            if (error != null) {
                if (statusCode > 0) {
                    return new Error(context, statusCode, error);
                } else {
                    // A status of zero or less keeps the server's own code and message unchanged.
                    return new Error(error.getCode(), error.getMessage());
                }
            }
            return null;
        }

        static Error build(Context context, int code, String message) {
            // A null or empty message yields null instead of an Error.
            if (message != null && message.length() > 0) {
                return new Error(code, message);
            }

            return null;
        }

        // Maps the service code of a 400 response to an SDK error code.
        private int error400(Context context, int serviceCode) {
            // Service codes not listed here fall through to CodeETC.
            if (serviceCode == 90001 || serviceCode == 90002 || serviceCode == 90101 || serviceCode == 90102) {
                return CodeWrongFormat;
            }

            if (serviceCode == 90103) {
                return CodeUnsupportedMarket;
            }

            if (serviceCode == 90104) {
                return CodeUnregisteredVersion;
            }

            if (serviceCode == 90106) {
                return CodeUnregisteredPatchResources;
            }

            if (serviceCode == 90107) {
                return CodeDoNotExistsAvailablePatch;
            }

            return CodeETC;
        }

        static void setLocalizedMessage(Context context, String language) {
            // Timeout and connection errors share one resource string.
            MessageTimeout = Localizer.getInstance().getString(context, R.string.msg_error_connection, language);
            MessageNoConnection = Localizer.getInstance().getString(context, R.string.msg_error_connection, language);
            MessageNotEnoughSpace = Localizer.getInstance().getString(context, R.string.msg_error_not_enough_space, language);
            MessageAlreadyLatest = Localizer.getInstance().getString(context, R.string.msg_error_already_updated, language);
            MessageCanNotAccessStorage = Localizer.getInstance().getString(context, R.string.msg_error_no_such_file_or_directory, language);
            MessageDownloaderBusy = Localizer.getInstance().getString(context, R.string.msg_error_downloader_busy, language);
            MessageWrongGroupName = Localizer.getInstance().getString(context, R.string.msg_error_wrong_group_name, language);
            MessageWrongConfigSetting = Localizer.getInstance().getString(context, R.string.msg_error_wrong_config_setting, language);
            MessageNeedUpdate = Localizer.getInstance().getString(context, R.string.msg_error_inappropriate_state, language);
            MessageInitMethodNotCalled = Localizer.getInstance().getString(context, R.string.msg_error_sdk_init_first, language);
            MessageUserCanceled = Localizer.getInstance().getString(context, R.string.msg_error_user_cancelled, language);
            MessageDownloadsFail = Localizer.getInstance().getString(context, R.string.msg_download_fail, language);
        }

        /**
         * Used for internal failures such as a lost context, under CodeWrongFormat.
         */
        static Error wrongFormat(String message) {
            return new Error(CodeWrongFormat, message);
        }

        public int getCode() {
            return _code;
        }

        public String getMessage() {
            return _msg;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();

            try {
                json.put("code", getCode());
                json.put("message", getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }

        @Override
        public String toString() {
            return "Error : " + _msg + " (" + _code + ")";
        }
    }

    /**
     * Persists the download plan off the main thread, then starts the download service on the main
     * thread and binds to it for events.
     */
    private static class StartDownloadTask extends AsyncTask<Void, Void, Error> {
        @Override
        protected Error doInBackground(Void... voids) {
            // When the application context has been collected, nothing is saved and onPostExecute
            // reports the error.
            if (_contextRef == null || _contextRef.get() == null) {
                return Error.wrongFormat("Invalid Context");
            }

            Error error = null;

            Context context = _contextRef.get();
            List<PatchFileEntry> files = new ArrayList<>();
            // Entries keep the order built by setDownloadFiles, and the list given to
            // saveDownloadFiles follows that order.
            for (String k : _patch.getSortedDownloadFiles()) {
                files.add(_patch.getDownloadTargetFiles().get(k));
            }

            // The saves short-circuit in order: group versions, then the patch, then the file
            // list. The first failure ends the task with CodeCanNotAccessStorage, and later saves
            // are skipped.
            if (!AppUtils.saveGroupPatchVersion(context, _patch.getPatchVersion(), _downloadingGroupList) || !PatchFileManager.savePatch(context.getApplicationContext(), _version.getPatch(), true)
                    || !PatchFileManager.saveDownloadFiles(context, files)) {
                PatchLog.error("Can't save download config file");
                error = Error.build(context, Error.CodeCanNotAccessStorage, Error.MessageCanNotAccessStorage);
                return error;
            }

            PatchLog.info("Download Files Saved (" + files.size() + ")");
            return null;
        }

        @Override
        protected void onPostExecute(Error error) {
            super.onPostExecute(error);

            // Runs on the main thread; any error or lost context goes to the registered download
            // handler.
            if (_contextRef == null || _contextRef.get() == null || error != null) {
                finishDownloadWithError(error != null ? error : Error.wrongFormat("Invalid Context"), _patcherDownloadHandler);
                return;
            }

            Context context = _contextRef.get();
            // Start sizes and the handler's class name are stored in preferences next to the saved
            // plan.
            Map<String, Object> props = new HashMap<>();
            props.put("com.callalin.pub.bar.patch.size_total", _downloadInformation.getTotalByte());
            props.put("com.callalin.pub.bar.patch.size.prev", _downloadInformation.getDownloadedByte());
            props.put("com.callalin.pub.bar.patch.count.prev", _patch.getDownloadedFileCount());
            props.put("com.callalin.pub.bar.patch.handler.class.name", _patcherDownloadHandler.getClass().getName());

            PatchFileManager.savePreferences(context, props);

            Intent serviceIntent = new Intent(context, NXPatcherDownloadService.class);
            serviceIntent.setAction("com.callalin.pub.bar.action.DOWNLOAD_START");

            // From API 26 on, a service started this way must be started as a foreground service.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            // Flags 0 bind without creating the service; the start call above creates it, and the
            // connection delivers the binder that receives _downloaderHandler.
            context.bindService(serviceIntent, getDownloaderConnection(), 0);

            // Marks the session so that a later resume reanalyzes before restarting.
            _oldAnalyzing = true;
        }
    }

    private static class StopDownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // With a bound service the binder's ensureQueueRunning is called. Without one, a bind
            // with the stop-action intent and flags 0 connects to an existing service without
            // creating it, and onServiceConnected then registers the listener.
            if (_binder != null) {
                _binder.ensureQueueRunning();
            } else if (_contextRef != null && _contextRef.get() != null) {
                Context context = _contextRef.get();
                Intent serviceIntent = new Intent(context, NXPatcherDownloadService.class);
                serviceIntent.setAction("com.callalin.pub.bar.action.DOWNLOAD_STOP");

                context.getApplicationContext().bindService(serviceIntent, getDownloaderConnection(), 0);
            }

            return null;
        }
    }

    private static class ResumeDownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Reanalysis happens only while _oldAnalyzing is set and groups are recorded;
            // otherwise the task goes straight to startDownloadInternal.
            if (_oldAnalyzing && !_downloadingGroupList.isEmpty() && _contextRef != null && _contextRef.get() != null) {
                Context context = _contextRef.get();
                // Analyzes with verify false; the listener rebuilds the download order and
                // refreshes progress.
                _patch.analyze(context, _downloadingGroupList, false, new PatchManifest.AnalyzeListener() {
                    @Override
                    public void onAnalyzed(long totalSize) {
                        setDownloadFiles(_patch.getDownloadTargetFiles().keySet().toArray(new String[0]));

                        // A new DownloadInformation gets prev values before downloaded counts, so
                        // its session view starts at zero; with 300 bytes before and 300
                        // downloaded, the session count is 0.
                        if (_downloadInformation == null) {
                            DownloadInformation downloadInformation = new DownloadInformation();
                            downloadInformation.setTargetPatchVersion(_patch.getPatchVersion());
                            if (totalSize > 0) {
                                downloadInformation.setPrevDownloadedByte(_patch.getDownloadedSize());
                                downloadInformation.setPrevDownloadedFileCount(_patch.getDownloadedFileCount());
                                downloadInformation.setDownloadedByte(_patch.getDownloadedSize());
                                downloadInformation.setDownloadedFileCount(_patch.getDownloadedFileCount());
                            }
                            _downloadInformation = downloadInformation;
                        }

                        // Applied in both cases, so an existing object also gets the current
                        // downloaded totals.
                        _downloadInformation.setDownloadedByte(_patch.getDownloadedSize());
                        _downloadInformation.setDownloadedFileCount(_patch.getDownloadedFileCount());
                    }

                    @Override
                    public void onProgress(int totalFinished, int total) {

                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (_contextRef != null && _contextRef.get() != null) {
                // The restart goes through every start check again, including the storage test.
                startDownloadInternal(_contextRef.get(), _patcherDownloadHandler);
            }
        }
    }

    /**
     * Receives patch download events from the download service.
     */
    private static NXPatcherDownloadService.ServiceListener _downloaderHandler = new NXPatcherDownloadService.ServiceListener() {
        @Override
        public void onProgress(long byteCount, int fileCount) {
            // Progress that arrives before any check has created DownloadInformation is ignored.
            if (_downloadInformation == null) {
                return;
            }

            // Clamped so the downloaded count never exceeds the planned total: total 1000 with
            // 1020 reported stores 1000, while _downloadedSize keeps 1020.
            long allByte = Math.min(_downloadInformation.getTotalByte(), byteCount);
            _downloadInformation.setDownloadedByte(allByte);
            _downloadInformation.setDownloadedFileCount(fileCount);

            _downloadedCount = fileCount;
            _downloadedSize = byteCount;

            // Once the Activity from setDownloadHandler is collected, the handler is dropped, and
            // later events reach nobody until a new handler is set.
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }

            // Progress is not forwarded while the app is in the background.
            if (_patcherDownloadHandler != null && _appForeground) {
                sendDownloadProgress(_patcherDownloadHandler);
            }
        }

        @Override
        public void onVisibilityChanged(boolean background) {
            // Also recorded for the report, for example {"app_state": "b", "timestamp": ...}.
            _appForeground = !background;

            if (_appStates == null) {
                _appStates = new JSONArray();
            }

            JSONObject state = new JSONObject();
            try {
                // The object is added before its fields are filled; JSONArray keeps the reference,
                // so the fields still appear.
                _appStates.put(state);
                state.put("app_state", background ? "b" : "f");
                state.put("timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete(Map<String, PatchFileEntry> files) {
            // One DownloadFail entry sends the whole result to finishDownloadWithFailedFiles;
            // otherwise DownloadCompleteTask commits the files.
            boolean success = true;
            for (PatchFileEntry entry : files.values()) {
                if (entry.getState() == NXPatcherFile.FileState.DownloadFail) {
                    success = false;
                }
            }

            if (success) {
                new DownloadCompleteTask().execute();
            } else {
                finishDownloadWithFailedFiles(files);
            }
        }

        @Override
        public void onDownloaded(String name, String filePath) {
            // Marks the target Completed before telling the handler; unlike the other events, this
            // one does not drop a stale handler.
            setFileDownloadCompleted(name);
            if (_patcherDownloadHandler instanceof IDownloadResultHandler) {
                ((IDownloadResultHandler) _patcherDownloadHandler).onDownloaded(name, filePath);
            } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                ((IDownloadHandler) _patcherDownloadHandler).onFileDownloaded(name, filePath);
            }
        }

        @Override
        public void onError(Error error) {
            // Drops the handler if its Activity is gone; otherwise the error goes through the
            // normal failure dispatch.
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }

            if (_patcherDownloadHandler != null) {
                finishDownloadWithError(error, _patcherDownloadHandler);
            }
        }

        @Override
        public void onStop() {
            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }

            if (_patcherDownloadHandler != null) {
                if (_patcherDownloadHandler instanceof IDownloadResultHandler) {
                    ((IDownloadResultHandler) _patcherDownloadHandler).onStop();
                } else if (_patcherDownloadHandler instanceof IDownloadHandler) {
                    // The newer handler sees a stop as completion with null results and
                    // CodeUserCanceled, and the stop is reported the same way.
                    int patchVersion = _patch != null ? _patch.getPatchVersion() : 0;
                    NXReport.getInstance().reportStartDownloadResult(_contextRef.get(), patchVersion, _appStates, new Error(Error.CodeUserCanceled, Error.MessageUserCanceled));
                    ((IDownloadHandler) _patcherDownloadHandler).onComplete(null, patchVersion, new Error(Error.CodeUserCanceled, Error.MessageUserCanceled));
                }
            }
        }
    };

    /**
     * Commits a finished download off the main thread, then notifies the handler and releases the
     * service binding.
     */
    private static class DownloadCompleteTask extends AsyncTask<Void, Void, Map<String, String>> {
        @Override
        protected Map<String, String> doInBackground(Void... voids) {
            // Without a context nothing is committed, and the handler receives null results.
            if (_contextRef == null || _contextRef.get() == null) {
                return null;
            }

            Context context = _contextRef.get();
            // The same set object is cleared in onPostExecute, which runs only after this method
            // returns.
            Set<String> groupList = _downloadingGroupList;

            PatchFileManager.prepareCompletedFiles(context);
            PatchFileManager.clearTempFiles(context);

            // The patch is loaded from storage when it is not in memory.
            if (_patch == null) {
                _patch = (Patch) PatchFileManager.loadPatch(context, true);
            }

            Map<String, Map<String, PatchFileEntry>> files = _patch.getFiles();
            PatchLog.info(String.format("Download Complete , Downloaded Group is %s", groupList));

            Map<String, PatchFileEntry> allFiles = new HashMap<>();
            // Files of all downloaded groups are merged, and a name present in several groups
            // appears once.
            for (String s : groupList) {
                if (files.get(s) != null) {
                    allFiles.putAll(files.get(s));
                }
            }

            // results maps each file name to the absolute path of its resource file, and each
            // entry is committed as it is listed.
            Map<String, String> patchFileHashList = new HashMap<>(allFiles.size());
            Map<String, String> results = new HashMap<>(allFiles.size());
            for (String file : allFiles.keySet()) {
                PatchFileEntry entry = allFiles.get(file);
                patchFileHashList.put(file, entry.getHash());
                File targetFile = PatchFileManager.getResourceFile(context, file);
                results.put(file, targetFile.getAbsolutePath());
                PatchFileManager.commitFile(context, entry);
            }

            PatchFileManager.saveFileHashes(context, patchFileHashList);
            // Runs after the commit and uses the patch's full file set across all groups, not only
            // the downloaded ones.
            deleteFilesNotInPatch(context);
            PatchFileManager.deleteDownloadList(context);
            PatchFileManager.removeDownloadingGroups(context, groupList);
            // The final bookkeeping comes after the file commits and the stale-file cleanup.
            PatchFileManager.completeDownload(context);

            return results;
        }

        @Override
        protected void onPostExecute(Map<String, String> results) {
            super.onPostExecute(results);
            // Clears the in-memory groups; the stored groups were removed in the background step.
            _downloadingGroupList.clear();

            if (_downloadContextRef == null || _downloadContextRef.get() == null) {
                _downloadContextRef = null;
                _patcherDownloadHandler = null;
            }

            if (_patcherDownloadHandler != null) {
                finishDownload(results, _patcherDownloadHandler);
            }

            // The listener is detached and the binding released, so later service events no longer
            // reach this class; the unbind uses the same connection object as the bind.
            if (_binder != null) {
                _binder.clearEventListener();
            }
            _binder = null;
            if (_contextRef != null && _contextRef.get() != null) {
                _contextRef.get().unbindService(NXPatcher.getDownloaderConnection());
            }
        }
    }
}
