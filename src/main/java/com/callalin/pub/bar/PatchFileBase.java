package com.callalin.pub.bar;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One entry of a patch manifest or of a binary-diff manifest: where the file is fetched from, its
 * size and MD5, its group, and how many bytes of it are already on disk.
 * <p>
 * The name (getName, getFileName) is the file's path relative to the Resource folder, the
 * manifest's "resource_path". The path (getPath, getPatchPath, getDirectory) is the folder under
 * Temp that its downloads go to: its group. Stored with Java serialization together with the
 * manifest, so it keeps no JSONObject.
 */
abstract class PatchFileBase implements Serializable {
    private final String name;
    private final String groupName;
    private final long size;
    private final String md5;
    private final String url;
    /**
     * The only mutable field. It is saved with the object, so the bytes already on disk survive a
     * restart.
     */
    private long downloadedSize;

    PatchFileBase(String baseUrl, JSONObject entry) {
        name = entry.optString("resource_path");
        // An entry without "group" falls into the default group.
        groupName = entry.optString("group", NXPatcher.DEFAULT_GROUP_NAME);
        // A missing "size" gives 0 and a missing "md5" gives "". Neither is checked here.
        size = entry.optLong("size");
        md5 = entry.optString("md5");
        // The name is appended without encoding. For example, base "B" and resource_path
        // "data/a.bin" give "B/data/a.bin". A base ending in "/" gives a double slash.
        url = baseUrl + "/" + name;
    }

    String getName() {
        return name;
    }

    String getFileName() {
        return name;
    }

    String getGroupName() {
        return groupName;
    }

    /**
     * getPath, getPatchPath and getDirectory all return the group name, so all three name the same
     * Temp folder.
     */
    String getPath() {
        return groupName;
    }

    String getPatchPath() {
        return groupName;
    }

    String getDirectory() {
        return groupName;
    }

    long getSize() {
        return size;
    }

    String getMd5() {
        return md5;
    }

    /**
     * The hash that the installed files' hash list records: the file's MD5.
     */
    String getHash() {
        return md5;
    }

    String getUrl() {
        return url;
    }

    long getDownloadedSize() {
        return downloadedSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
