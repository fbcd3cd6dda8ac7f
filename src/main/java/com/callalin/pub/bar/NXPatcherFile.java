/*
 * Adds a download state and an attached Downloader to the patch file data that PatchFileBase
 * builds from a name and a JSON object.
 */
package com.callalin.pub.bar;

import android.support.annotation.Keep;

import org.json.JSONObject;

abstract class NXPatcherFile extends PatchFileBase {

    /**
     * Each state has a fixed integer code, from 0 to 4, returned by getValue.
     */
    @Keep
    public enum FileState {
        Completed(0),
        NeedResourceDownload(1),
        NeedBDiffDownload(2),
        DownloadFail(3),
        NeedDecodingPatch(4),
        ;

        private final int state;
        FileState(int state) {
            this.state = state;
        }

        public int getValue() {
            return state;
        }
    }

    private FileState state;

    private Downloader downloader = null;


    NXPatcherFile(String name, JSONObject jsonObject) {
        super(name, jsonObject);
        // Every new file starts out needing its resource download.
        setState(FileState.NeedResourceDownload);
    }

    void setState(FileState state) {
        this.state = state;
    }

    void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    Downloader getDownloader() {
        return downloader;
    }

    /**
     * Returns the same Downloader as getDownloader.
     */
    Downloader getDiffFile() {
        return downloader;
    }

    FileState getState() {
        return state;
    }
}
