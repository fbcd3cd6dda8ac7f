/*
 * Runs file downloads on a fixed-size thread pool, with one FileDownloader per target path, and
 * passes their progress, completion, error and pause events on to a notification listener. enqueue
 * picks the temp path and URL, and startDownload submits a task unless an active task already
 * holds that path's key. Byte counts from all tasks are added into one running total under the
 * queue's lock. stop marks the queue canceled and cancels the active tasks. After that, completion
 * callbacks and errors from canceled tasks remove entries until the map empties.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  DownloadQueue
 *
 *  Executes and handles a notification about the state of the task by using the downloadTask list.
 *
 */
public class DownloadQueue implements DownloadEvents {
	enum DownloadState {
		PROGRESS(200),
		CANCELED(201);

		DownloadState(int value) {

		}
	}

	/**
	 * Keyed by hashKey of the temp file path. Entries are removed on complete, on stop and on a
	 * canceled error. Two paths with equal hashCode values share one key.
	 */
	private Map<String, FileDownloader> downloadTasks;
	private ExecutorService executor;
	private DownloadState state;
	/**
	 * Total bytes read by every task since this queue was built. Nothing here resets it, so a
	 * later enqueue keeps counting from the earlier total.
	 */
	private long downloadedBytes;
	private NXPatcherDownloadService.NotificationDownloadListener listener;

	DownloadQueue(NXPatcherDownloadService.NotificationDownloadListener listener, int threadCount) {
		executor = Executors.newFixedThreadPool(threadCount);
		downloadTasks = new LinkedHashMap<>();
		this.listener = listener;
		downloadedBytes = 0;
		state = DownloadState.PROGRESS;
	}

	private void startDownload(String filePath, String url) {
		PatchLog.info("File " + filePath + " will download by patcher.");
		String key = hashKey(filePath);
		synchronized (this) {
			// The check and the put happen under one lock, so two threads enqueueing the same path
			// cannot both submit it.
			if (canStart(key)) {
				FileDownloader fileDownloader = new FileDownloader(filePath, url, this);
				downloadTasks.put(key, fileDownloader);
				executor.submit(fileDownloader);
			}
		}
	}

	/**
	 * Returns true when the key is absent, when its entry is null, or when its task is not started
	 * or in progress. An init, completed, canceled or failed task is therefore replaced by a new
	 * one.
	 */
	private boolean canStart(String key) {
		if (downloadTasks.containsKey(key)) {
			FileDownloader task = downloadTasks.get(key);

			if (task != null) {
				return !task.isActive();
			}
		}

		return true;
	}

	private String hashKey(String filePath) {
		return filePath != null ? String.valueOf(filePath.hashCode()) : "";
	}

	void stop() {
		// The state check makes only the first stop act, so listener.release runs once per cancel.
		if (downloadTasks != null && state != DownloadState.CANCELED) {
			state = DownloadState.CANCELED;
			synchronized (this) {
				for (FileDownloader downloader : downloadTasks.values()) {
					if (downloader != null && downloader.isActive()) {
						downloader.cancel();
					}
				}
			}
			listener.release();
		}
	}

	@Override
	public void onBytesRead(long bytes) {
		long total;
		// Pool threads call this at the same time, so the add and the snapshot share the lock.
		// Each caller then reports a total that includes its own bytes.
		synchronized (this) {
			downloadedBytes += bytes;
			total = downloadedBytes;
		}
		if (state.equals(DownloadState.PROGRESS)) {
			listener.onProgress(total);
		}
	}

	void enqueue(Context context, NXPatcher.PatchFileEntry file) {
		String filePath;
		PatchFileBase diff = file;
		// Resetting to PROGRESS lets a queue that was stopped report progress again for new work.
		state = DownloadState.PROGRESS;
		// A bdiff entry downloads the diff file's URL into a temp path made from the entry's
		// directory and the diff's file name. Any other state downloads the full file under its
		// own name.
		if (file.getState() == NXPatcherFile.FileState.NeedBDiffDownload) {
			filePath = PatchFileManager.getTempFile(context, PatchFileManager.joinPath(file.getDirectory(), file.getDiffFile().getFileName())).getAbsolutePath();
			diff = file.getDiffFile();
		} else {
			filePath = PatchFileManager.getTempFile(context, PatchFileManager.joinPath(file.getDirectory(), file.getFileName())).getAbsolutePath();
		}

		startDownload(filePath, diff.getUrl());
	}

	@Override
	public void onComplete(String filePath) {
		synchronized (this) {
			if (downloadTasks != null) {
				downloadTasks.remove(hashKey(filePath));
			}
		}

		// After a cancel, the last task to finish drops the map and shuts the executor down. From
		// then on isRunning is false and getRunningCount is -1.
		if (state.equals(DownloadState.CANCELED)) {
			synchronized (this) {
				if (downloadTasks != null && downloadTasks.isEmpty()) {
					downloadTasks = null;
					executor.shutdown();
				}
			}
		} else {
			listener.onFileDownloaded(filePath);
		}
	}

	@Override
	public void onError(String filePath, int code, String message) {
		// While canceled, only a task marked canceled is removed. FileDownloader reports such a
		// task with code 0 and a null message after breaking out of its read loop.
		if (state.equals(DownloadState.CANCELED)) {
			FileDownloader downloader = downloadTasks.get(hashKey(filePath));

			if (downloader.isCanceled()) {
				synchronized (this) {
					downloadTasks.remove(hashKey(filePath));
					if (downloadTasks != null && downloadTasks.isEmpty()) {
						downloadTasks = null;
						executor.shutdown();
					}
				}
			}
		} else {
			// FileDownloader passes a null filePath for HTTP, size and unknown errors, so the
			// listener may get null here.
			listener.onDownloadError(filePath, code, message);
		}
	}

	@Override
	public void onStopped(String filePath, long fileSize) {
		// Removing the task lets the same path be enqueued again and resume from the bytes already
		// on disk.
		synchronized (this) {
			if (downloadTasks != null) {
				downloadTasks.remove(hashKey(filePath));
			}
		}

		// The listener always gets 0 as the size here, not the fileSize passed in.
		listener.onPaused(filePath, 0l);
	}

	boolean isStopped() {
		return state.equals(DownloadState.CANCELED);
	}

	boolean isRunning() {
		return ((downloadTasks != null) && state.equals(DownloadState.PROGRESS));
	}

	int getRunningCount() {
		return (downloadTasks != null) ? downloadTasks.size() : -1;
	}

}
