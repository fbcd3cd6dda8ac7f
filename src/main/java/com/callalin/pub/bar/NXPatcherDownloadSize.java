package com.callalin.pub.bar;

import android.support.annotation.Keep;

/**
 * Bytes and files of a download: in all, and how many of them are downloaded.
 */
@Keep
public class NXPatcherDownloadSize {
    /**
     * A plain holder with no checks. Everything starts at 0, and nothing keeps the downloaded
     * counts at or below the totals.
     */
    private long totalByte;
    /**
     * Bytes are long, so sizes past 2 GiB fit. File counts are int.
     */
    private long downloadedByte;
    private int totalFileCount;
    private int downloadedFileCount;

    public long getTotalByte() {
        return totalByte;
    }

    public void setTotalByte(long totalByte) {
        this.totalByte = totalByte;
    }

    public long getDownloadedByte() {
        return downloadedByte;
    }

    public void setDownloadedByte(long downloadedByte) {
        this.downloadedByte = downloadedByte;
    }

    public int getTotalFileCount() {
        return totalFileCount;
    }

    public void setTotalFileCount(int totalFileCount) {
        this.totalFileCount = totalFileCount;
    }

    public int getDownloadedFileCount() {
        return downloadedFileCount;
    }

    public void setDownloadedFileCount(int downloadedFileCount) {
        this.downloadedFileCount = downloadedFileCount;
    }
}
