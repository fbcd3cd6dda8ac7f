package com.callalin.pub.bar;

/**
 * Download events, passed on in two steps: a FileDownloader tells its DownloadQueue about one
 * file (bytes read, complete, error, stopped), and the queue tells the service's notification
 * listener about the whole download (progress, file downloaded, error, paused). Each side
 * overrides the methods it receives.
 */
interface DownloadEvents {
    /**
     * The empty defaults let each side override only the events it receives. An event nobody
     * overrides is dropped without notice.
     */
    default void onBytesRead(long bytes) {
    }

    default void onComplete(String filePath) {
    }

    default void onError(String filePath, int code, String message) {
    }

    default void onStopped(String filePath, long fileSize) {
    }

    /**
     * From here on, the queue's events to the notification listener.
     */
    default void onProgress(long processedBytes) {
    }

    default void onFileDownloaded(String filePath) {
    }

    default void onDownloadError(String filePath, int code, String message) {
    }

    default void onPaused(String filePath, long fileSize) {
    }
}
