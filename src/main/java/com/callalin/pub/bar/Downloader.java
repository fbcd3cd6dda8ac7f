package com.callalin.pub.bar;

import org.json.JSONObject;

/**
 * The binary diff (".xd3") of a file, from a bdiff manifest: it is downloaded instead of the whole
 * file and applied to the installed copy.
 */
class Downloader extends PatchFileBase {
    /**
     * Adds nothing to PatchFileBase: a diff entry is read with the same keys as a whole-file
     * entry.
     */
    Downloader(String baseUrl, JSONObject entry) {
        super(baseUrl, entry);
    }
}
