/*
 * Keeps the patcher's on-disk state under one root directory (a configured file root or the app's
 * external files directory, with "PUB" appended). The root is split into Patch for committed
 * metadata, Resource for installed files and Temp for downloads in progress. Metadata such as the
 * manifest, version map, file hashes, downloading groups and reports is stored as Java-serialized
 * objects and read back with unchecked casts, so each file must be read as the type it was saved
 * with. A download writes into Temp; completing it moves the manifest, hashes and version map into
 * Patch and each downloading group's files into Resource. The validation methods look for a file
 * in Resource, Temp or the app assets and can compare its MD5 hex with the expected value.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class PatchFileManager {

    /**
     * Cached root, set on the first getDefaultDirectory call and never reset here, so a later
     * change to the configured file root is not seen; every directory getter builds on it.
     */
    private static File defaultDir;

    //region Directories management : Patch

    private static File getPatchDir(Context context) {
        // Created on demand; returns null if mkdirs fails, and new File(null, name) in a caller
        // then resolves the name on its own.
        File dir = new File(getDefaultDirectory(context), "Patch");
        if (!dir.exists())
            if (!dir.mkdirs())
                return null;
        return dir;
    }

    /**
     * Only joins the name: the file is neither created nor checked, and a null name yields null
     * rather than the directory.
     */
    static File getPatchFile(Context context, String fileName) {
        if (fileName == null)
            return null;
        File file = new File(getPatchDir(context), fileName);
        return file;
    }

    /**
     * Deletes everything inside Patch but keeps the directory itself; a null context is ignored.
     */
    static void clearPatchDir(Context context) {

        if (context == null)
            return;

        _clearDirectory(getPatchDir(context));
    }
    //endregion

    //region Directories management : Resource

    private static File getResourceDir(Context context) {
        File dir = new File(getDefaultDirectory(context), "Resource");
        if (!dir.exists())
            if (!dir.mkdirs())
                return null;
        return dir;
    }

    static File getResourceFile(Context context, String fileName) {
        if (fileName == null)
            return null;
        File file = new File(getResourceDir(context), fileName);
        return file;
    }

    /**
     * Paths are relative to Resource with '/' separators, e.g. Resource/a/b.dat is listed as
     * "a/b.dat"; null if Resource cannot be created.
     */
    static List<String> listResourceFiles(Context context) {
        return _listFileNames(getResourceDir(context));
    }

    /**
     * Unpacked archive contents go straight into Resource, so this is the same directory as
     * getResourceDir.
     */
    static File getObbUnzipDirectory(Context context) {
        return getResourceDir(context);
    }

    static void clearResource(Context context) {

        if (context == null)
            return;

        _clearDirectory(getResourceDir(context));
    }
    //endregion

    //region Directories management : Temp

    private static File getTempDir(Context context) {
        File dir = new File(getDefaultDirectory(context), "Temp");
        if (!dir.exists())
            if (!dir.mkdirs())
                return null;
        return dir;
    }

    /**
     * Unlike the Patch and Resource getters, a null name returns the Temp directory itself, and
     * the named file's parent directories are created so it can be opened for writing.
     */
    static File getTempFile(Context context, String fileName) {
        if (fileName == null)
            return getTempDir(context);
        File file = new File(getTempDir(context), fileName);
        _ensureParentDir(file);
        return file;
    }

    /**
     * Looks up Temp/relPath/name, e.g. relPath "grp" and name "a.bin" give Temp/grp/a.bin; a
     * missing file counts as 0. If either part is empty, joinPath returns null and the Temp
     * directory's own length is reported.
     */
    static long getFileLength(Context context, String relPath, String name) {
        File file = getTempFile(context, joinPath(relPath, name));
        if (file.exists())
            return file.length();
        return 0L;
    }

    /**
     * A null name resolves to the Temp directory itself, which is then deleted with all its
     * contents.
     */
    static void deleteTempFile(Context context, String fileName) {
        _deleteRecursively(getTempFile(context, fileName));
    }

    static void clearTempFiles(Context context) {

        if (context == null)
            return;

        _clearDirectory(getTempDir(context));
    }
    //endregion

    private static File getDefaultDirectory(Context context) {

        if (defaultDir == null) {
            // _defaultDirectory 값이 null일 경우, config의 getFileRoot() 결과로 초기화하고, 값이 없다면 ExternalFilesDir로 대체
            defaultDir = NXPatcher.getConfig().getFileRoot();
            if (defaultDir == null)
                defaultDir = context.getExternalFilesDir(null);
            defaultDir = new File(defaultDir, "PUB");
            PatchLog.info("Default Directory : " + defaultDir);
        }

        // 다시 한번 존재 여부 확인 후 _defaultDirectory 생성
        if (!defaultDir.exists()) {
            // Checked on every call, so a root removed at runtime is recreated; the mkdirs result
            // is not checked.
            defaultDir.mkdirs();
            PatchLog.info("_defaultDirectory path does not actually exist. so create _defaultDirectory." + "\n" + "Usable Space of Default Directory : " + defaultDir.getUsableSpace());
        }
        return defaultDir;
    }

    /**
     * Free bytes on the volume that holds the root directory.
     */
    static long getUsableSpace(Context context) {
        return getDefaultDirectory(context).getUsableSpace();
    }

    //region PatchData
    static boolean savePatch(Context context, PatchManifest patchData, boolean isTemp) {
        // Temp holds the manifest of a download in progress and Patch the committed one; both
        // share one file name so commitPatchData can move one over the other.
        File file = new File(isTemp ? getTempDir(context) : getPatchDir(context), "patchData");
        return _saveObject(patchData, file);
    }

    static PatchManifest loadPatch(Context context, boolean isTemp) {
        File file = new File(isTemp ? getTempDir(context) : getPatchDir(context), "patchData");
        // Null when the file is absent or cannot be deserialized.
        return _readObject2(file);
    }

    static void clearPatchData(Context context) {
        if (context == null)
            return;

        // Removes only the committed manifest in Patch; a Temp copy stays.
        File patchData = getPatchFile(context, "patchData");
        _deleteRecursively(patchData);
    }

    static void commitPatchData(Context context) {
        File patchData = new File(getTempDir(context), "patchData");
        // Without a pending manifest, the committed one is left as it is.
        if (!patchData.exists())
            return;
        // An existing Patch copy is deleted before the rename, so the Temp manifest replaces it.
        _moveRecursively(patchData, new File(getPatchDir(context), "patchData"));
    }
    //endregion

    //region DownloadInfo
    private static File getDownloadInfoFile(Context context) {
        return new File(getTempDir(context), "download_files_info");
    }

    /**
     * The list is serialized whole, so a non-Serializable entry makes ObjectOutputStream throw and
     * the method return false.
     */
    static boolean saveDownloadFiles(Context context, List<NXPatcher.PatchFileEntry> downloadFiles) {
        File file = getDownloadInfoFile(context);
        return _saveObject(downloadFiles, file);
    }

    /**
     * Null when no list was saved or it cannot be read.
     */
    static List<NXPatcher.PatchFileEntry> loadDownloadInfo(Context context) {
        File file = getDownloadInfoFile(context);
        List<NXPatcher.PatchFileEntry> downloadFiles = _readObject2(file);
        return downloadFiles;
    }

    static void deleteDownloadList(Context context) {
        _deleteRecursively(getDownloadInfoFile(context));
    }
    //endregion

    //region Version
    static int getPatchVersion(Context context, String basePath) {
        int version = -1;
        // Patch is checked first; -1 from readPatchVersion means no readable map there, while 0
        // means a map exists but lacks basePath.
        version = readPatchVersion(basePath, getPatchDir(context));
        if (version < 0) {
            version = readPatchVersion(basePath, getResourceDir(context));
            if (version < 0) {
                version = 0; // no version map. return zero(0).
            } else {
                // A map found only in Resource is moved to Patch so later calls take the first
                // branch; e.g. no Patch map and a Resource map {"g":3} return 3 for "g" and
                // migrate the file.
                migrateResourceFile(context, "patch.version.map");
            }
        }
        return version;
    }

    static int getTempVersion(Context context, String path) {
        // Reads the uncommitted Temp map; unlike getPatchVersion there is no -1 case and no
        // fallback directory.
        Map<String, Integer> versionMap = _readObject2(new File(getTempDir(context), "patch.version.map"));
        if (versionMap != null && versionMap.containsKey(path))
            return versionMap.get(path);
        return 0; // no version map. return zero(0).
    }

    /**
     * Three outcomes: the stored version, 0 for a map without the key, -1 for no readable map
     * file.
     */
    static int readPatchVersion(String pathUrl, File basePath) {
        File file = new File(basePath, "patch.version.map");
        Map<String, Integer> map = _readObject2(file);
        if (map != null) {
            if (map.containsKey(pathUrl))
                return map.get(pathUrl);
            return 0; // no version map. return zero(0).
        } else {
            return -1; // no version file.
        }
    }

    static void restoreVersionMap(Context context) {
        // Copies each committed version into the Temp map key by key, so Temp entries for other
        // keys survive and matching keys take the committed value.
        Map<String, Integer> versionInfo = _readObject2(new File(getPatchDir(context), "patch.version.map"));
        if (versionInfo != null) {
            Set<String> keys = versionInfo.keySet();
            for (String key : keys) {
                // Each saveVersion call reads and rewrites the whole Temp map file, so n keys cost
                // n read-write cycles.
                saveVersion(context, versionInfo.get(key), key);
            }
        }
    }

    /**
     * Read-modify-write of the Temp map; a missing or unreadable map starts empty, e.g. saving 5
     * for "grp" onto {"a":2} writes {"a":2,"grp":5}.
     */
    static boolean saveVersion(Context context, int version, String path) {
        boolean result = true;
        File file = new File(getTempDir(context), "patch.version.map");
        Map<String, Integer> versionInfo = _readObject2(file);
        if (versionInfo == null) {
            versionInfo = new HashMap<>();
        }
        versionInfo.put(path, version);
        result = _saveObject(versionInfo, new File(getTempDir(context), "patch.version.map"));
        return result;
    }

    /**
     * Moves the Temp map over the committed one in Patch; nothing happens when Temp has none.
     */
    static void clearVersionMap(Context context) {
        _moveTempToPatch(context, "patch.version.map");
    }

    static boolean saveObbVersion(Context context, int version) {
        File file = new File(getPatchDir(context), "patch.obb.version");
        // Saved as a serialized Integer through autoboxing, which getObbVersion reads back.
        return _saveObject(version, file);
    }

    static int getObbVersion(Context context) {
        File file = new File(getPatchDir(context), "patch.obb.version");
        Integer version = _readObject2(file);
        // A missing or unreadable file counts as version 0.
        if (version == null)
            version = 0; // no version file. return zero(0).
        return version;
    }

    static void removeVersionMap(Context context) {
        // Deletes only the Temp map; the committed map in Patch is untouched.
        removeInvalidTempFile(context, "patch.version.map");
    }

    /**
     * Drops the versions of unfinished downloads (the Temp map) before a new version check.
     */
    static void clearVersionCache(Context context) {
        removeVersionMap(context);
    }

    /**
     * Commits what a finished download leaves in Temp: the manifest, the file hashes and the group
     * versions.
     */
    static void completeDownload(Context context) {
        commitPatchData(context);
        // Each step replaces the Patch copy only if a Temp copy exists, so a download that saved
        // no hashes keeps the previously committed ones.
        clearFileHashes(context);
        clearVersionMap(context);
    }

    //endregion

    //region FileHash
    static boolean saveFileHashes(Context context, Map<String, String> fileHashes) {
        // Starts from the committed hashes (Patch, else Resource, else empty) and overlays the new
        // ones, e.g. committed {"a":"x"} plus {"b":"y"} saves {"a":"x","b":"y"}; a key in both
        // takes the new hash. Entries a previous call wrote to Temp are not read back.
        Map<String, String> fileHash = loadFileHashesFromContext(context);
        fileHash.putAll(fileHashes);
        File file = new File(getTempDir(context), "patch.file.hash");
        return _saveObject(fileHash, file);
    }

    /**
     * Null when the directory has no readable hash file.
     */
    static Map<String, String> loadFileHashes(File directory) {
        File file = new File(directory, "patch.file.hash");
        return _readObject2(file);
    }

    static void clearFileHashes(Context context) {
        // Moves the Temp hash file over the one in Patch; nothing changes if Temp has none.
        _moveTempToPatch(context, "patch.file.hash");
    }

    static Map<String, String> loadFileHashesFromContext(Context context) {
        Map<String, String> fileHash;
        // Patch is preferred; Resource holds the hashes only until the migration in the next
        // branch.
        fileHash = loadFileHashes(getPatchDir(context));

        if (fileHash != null)
            return fileHash;

        fileHash = loadFileHashes(getResourceDir(context));

        if (fileHash != null) {
            migrateResourceFile(context, "patch.file.hash");
            return fileHash;
        }
        // A fresh mutable map, so saveFileHashes can add to it.
        return new HashMap<>();
    }

    //endregion File Hash

    //region DownloadingGroup
    static boolean saveDownloadingGroups(Context context, Set<String> groupList) {
        File file = new File(getTempDir(context), "patch.downloading.groupname");
        // Overwrites the whole set; merging goes through addDownloadingGroups.
        return _saveObject(groupList, file);
    }

    static Set<String> loadDownloadingGroups(Context context) {
        File file = new File(getTempDir(context), "patch.downloading.groupname");
        // A missing or unreadable file gives an empty mutable set, which
        // add/removeDownloadingGroups change and save back.
        Set<String> fileHash = _readObject2(file);
        if (fileHash != null)
            return fileHash;
        return new HashSet<>();
    }

    static void clearDownloadingGroups(Context context) {
        File file = new File(getTempDir(context), "patch.downloading.groupname");
        _deleteRecursively(file);
    }

    static void addDownloadingGroups(Context context, Set<String> groupNames) {
        // e.g. saved {"a"} plus {"b","a"} saves {"a","b"}; duplicates collapse in the set.
        Set<String> groups = loadDownloadingGroups(context);
        groups.addAll(groupNames);
        saveDownloadingGroups(context, groups);
    }

    static void removeDownloadingGroups(Context context, Set<String> groupNames) {
        Set<String> groups = loadDownloadingGroups(context);
        groups.removeAll(groupNames);
        // An emptied set deletes the file instead of saving an empty set; loadDownloadingGroups
        // treats both the same.
        if (groups.isEmpty())
            clearDownloadingGroups(context);
        else
            saveDownloadingGroups(context, groups);
    }

    /**
     * Forgets a group's unfinished download of another patch version: the group and its version in
     * the Temp map.
     */
    static void clearDownloadingGroup(Context context, String groupName) {
        // Drops the group from the downloading set first, then its entry from the Temp version
        // map.
        removeDownloadingGroups(context, Collections.singleton(groupName));
        File file = new File(getTempDir(context), "patch.version.map");
        Map<String, Integer> versionMap = _readObject2(file);
        // The map is rewritten only when the group actually had an entry.
        if (versionMap != null && versionMap.remove(groupName) != null)
            _saveObject(versionMap, file);
    }
    //endregion

    //region PreviousInfo
    static boolean savePreferences(Context context, Map<String, Object> previousInfo) {
        File file = new File(getTempDir(context), "patch.prev.information");
        // Overwrites the file; a value that is not Serializable makes the save return false.
        return _saveObject(previousInfo, file);
    }

    static Map<String, Object> loadPreviousInfo(Context context) {
        File file = new File(getTempDir(context), "patch.prev.information");
        Map<String, Object> data = _readObject2(file);
        // An empty mutable map stands in when nothing was saved.
        if (data != null) {
            return data;
        }
        return new HashMap<>();
    }
    //endregion

    static void appendPatchReport(Context context, JSONObject report) {
        // Reports accumulate in Patch as a serialized list of JSON text strings until
        // takePatchReport reads and deletes them.
        File file = new File(getPatchDir(context), "patch.report");
        List<String> reportList = _readObject2(file);
        if (reportList == null)
            reportList = new ArrayList<>();
        // String.valueOf turns a null report into the text "null".
        reportList.add(String.valueOf(report));

        _saveObject(reportList, file);
    }

    /**
     * Read-and-clear: all stored reports are returned and the file deleted, so each report is
     * handed out once; entries that fail to parse are skipped.
     */
    static List<JSONObject> takePatchReport(Context context) {
        File file = new File(getPatchDir(context), "patch.report");
        List<String> saved = _readObject2(file);
        List<JSONObject> result = new ArrayList<>();
        if (saved != null) {
            for (String entry : saved) {
                try {
                    result.add(new JSONObject(entry));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Deleted even if some entries failed to parse, so those are dropped for good.
        _deleteRecursively(file);
        return result;
    }

    //
    // File system operations
    //

    private static String getStreamingAssetPath(Context context, String streamingName) {
        // An empty name returns null before the asset manager is touched.
        if (streamingName.isEmpty()) return null;
        try {
            // Opening the asset only probes that it exists; any failure is taken as not packaged
            // and yields null.
            context.getAssets().open(streamingName);
            // The returned path comes from the configured streaming-assets path, not from the
            // asset manager.
            return PatchFileManager.joinPath(NXPatcher.getConfig().getStreamingAssetsPath(), streamingName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps two text files in step: "resources" in the external files directory records the
     * absolute path of Resource/res_ver, and res_ver holds a random UUID created once.
     */
    static void ensureResourceVersion(Context context) {
        File landingPoint = context.getExternalFilesDir(null);
        // Without an external files directory nothing is written.
        if (landingPoint == null) return;

        File patchPath = new File(landingPoint, "resources");
        File verPath = getResourceFile(context, "res_ver");

        String savedPath = _readFileText(patchPath);
        // The pointer is rewritten only when missing or different, compared case-insensitively.
        if (savedPath == null || !savedPath.equalsIgnoreCase(verPath.getAbsolutePath())) {
            _writeStringToFile(verPath.getAbsolutePath(), patchPath);
        }

        String verFile = _readFileText(verPath);
        // An existing id is kept, and an empty file reads as "" and is kept too; a new UUID is
        // written only when res_ver is missing or unreadable.
        if (verFile == null) {
            _writeStringToFile(UUID.randomUUID().toString(), verPath);
        }
    }

    /**
     * Moves a metadata file left in Resource into Patch, replacing any Patch copy.
     */
    private static void migrateResourceFile(Context context, String relPath) {
        File resourceFile = getResourceFile(context, relPath);
        File patchFile = getPatchFile(context, relPath);
        _moveRecursively(resourceFile, patchFile);
    }

    /**
     * Returns true only after writing and closing; false for a null argument or any IOException,
     * such as NotSerializableException for a non-Serializable object.
     */
    private static boolean _saveObject(Object object, File file) {
        if (object != null && file != null) {
            try {
                FileOutputStream fout = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fout);
                oos.writeObject(object);
                oos.flush();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Unchecked cast: T is whatever the caller assigns to, so a type mismatch surfaces as
     * ClassCastException at the caller. Null for a null or missing file and for read or class
     * errors, which are only printed.
     */
    private static <T> T _readObject2(File file) {
        T result = null;
        if (file != null && file.exists()) {
            try {
                FileInputStream fin = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fin);
                result = (T) ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Moves Temp/relPath to Patch/relPath; nothing happens if the Temp file is absent.
     */
    private static void _moveTempToPatch(Context context, String relPath) {
        File tempFile = getTempFile(context, relPath);
        File patchFile = getPatchFile(context, relPath);
        _moveRecursively(tempFile, patchFile);
    }

    /**
     * Directories are merged child by child into dst, while files replace an existing dst. Source
     * directories are not removed, which is why moveToResource and moveTempFiles delete the source
     * afterwards.
     */
    private static void _moveRecursively(File current, File dst) {
        if (current == null || dst == null || !current.exists())
            return;
        if (current.isDirectory()) {
            // If dst cannot be created, that whole subtree is left where it is.
            if (!dst.exists() && !dst.mkdirs())
                return;
            File[] children = current.listFiles();

            for (File child : children)
                _moveRecursively(child, new File(dst, child.getName()));
        } else {
            // A new destination needs its parent directories; an existing one is deleted before
            // the rename.
            if (!dst.exists())
                _ensureParentDir(dst);
            else
                dst.delete();
            current.renameTo(dst);
        }
    }

    /**
     * Deletes the children but keeps dir itself; null, missing or non-directory arguments are
     * ignored.
     */
    private static void _clearDirectory(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory() || dir.listFiles() == null)
            return;

        File[] subs = dir.listFiles();
        for (File child : subs)
            _deleteRecursively(child);
    }

    /**
     * Depth-first: children go before their parent so the directory is empty when delete is
     * called; a failed delete is logged, not thrown.
     */
    private static void _deleteRecursively(File target) {
        if (target == null || !target.exists())
            return;

        if (target.isDirectory()) {
            File[] children = target.listFiles();
            for (File child : children)
                _deleteRecursively(child);
        }
        if (!target.delete())
            PatchLog.error("Can't delete " + target.getPath());
    }

    private static List<String> _listFileNames(File dir) {
        return _listFilesRecursive(dir, null);
    }

    /**
     * relPath is current's path relative to the listing root and null at the top, so a nested file
     * gets a prefix per level, e.g. "a/b.dat".
     */
    private static List<String> _listFilesRecursive(File current, String relPath) {
        if (current == null || !current.exists() || !current.isDirectory())
            return null;
        try {
            List<String> files = new ArrayList<String>();
            for (File child : current.listFiles()) {
                String filePath = (relPath != null && relPath.length() > 0) ? joinPath(relPath, child.getName()) : child.getName();
                if (child.isDirectory())
                    files.addAll(_listFilesRecursive(child, filePath));
                else
                    files.add(filePath);
            }
            return files;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Overwrites the file with value and no trailing newline; errors are printed and close is
     * attempted in every case.
     */
    private static void _writeStringToFile(String value, File file) {

        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Null if the file cannot be read; lines are joined without separators, so a file holding "a"
     * and "b" on two lines reads as "ab".
     */
    private static String _readFileText(File file) {
        String result = null;

        if (file.canRead()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    result = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static boolean _ensureParentDir(File file) {
        File dir = file.getParentFile();
        // Returns whether the parent directory exists afterwards.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Reads the stream to its end and closes it, returning the lowercase hex MD5 or null on error.
     */
    private static String _computeMd5(InputStream stream, String path) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            final byte[] buffer = new byte[16384];
            InputStream digestStream = stream;
            try {
                digestStream = new DigestInputStream(stream, md);
                // The loop body is empty because DigestInputStream updates the digest on every
                // read.
                while (digestStream.read(buffer) > -1) {
                }
            } finally {
                digestStream.close();
            }
            // MD5 yields 16 bytes, so the result is a 32-character hex string.
            String result = toHex(md.digest());

            PatchLog.debug(path + " Hash : " + result);
            return result;
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * file 이 temp 디렉토리에 있는지를 확인한다.
     *
     * @param context       - 작업 요청을 위해 사용하는 컨텍스트
     * @param file          - 점검할 파일
     * @param fileHashCheck - true 이면 md5 해시값도 검사한다.
     * @return 요청한 파일이 존재하면서 (검사하는 경우) md5 해시값이 정확한 경우만 true, 이외는 false.
     */
    static boolean isTempFileValid(Context context, NXPatcherFile file, boolean fileHashCheck) {
        if (file == null)
            return false;

        // 파일 이름을 지정할 경우, 해당 파일이 최근에 다운로드 되어 temp 디렉토리로 이동된 상태인지를 확인한다.
        String path = joinPath(file.getPatchPath(), file.getFileName());
        // joinPath gives null when the patch path or name is empty, so such entries are never
        // found in Temp.
        if (path != null && file != null) {
            // 일단 해당 명을 temp 디렉토리 내에서 찾음
            File tempFile = getTempFile(context, path);
            // Hashes are compared case-insensitively, so upper- and lower-case hex both match; a
            // failed hash gives null, which never matches.
            if (tempFile != null && tempFile.exists() && (!fileHashCheck || file.getMd5().equalsIgnoreCase(_computeFileHash(tempFile)))) {
                // 파일이 존재하고 md5 해시값이 정확한 경우라면 true
                return true;
            }
        }
        return false;
    }

    /**
     * The asset is looked up by bare file name; the patch path plays no part.
     */
    static boolean isAssetValid(Context context, NXPatcherFile file, boolean fileHashCheck) {
        if (file == null)
            return false;

        if (getStreamingAssetPath(context, file.getFileName()) == null)
            return false;

        if (fileHashCheck) {

            boolean isValid;
            try {
                InputStream is = context.getAssets().open(file.getFileName());
                // Any exception, including a missing asset, makes the file invalid.
                isValid = file.getMd5().equalsIgnoreCase(_computeMd5(is, file.getFileName()));
            } catch (Exception e) {
                return false;
            }
            if (!isValid)
                return false;
        }

        return true;
    }

    /**
     * Same check as isTempFileValid, but the hash is always compared, using the Downloader's own
     * patch path, name and MD5.
     */
    static boolean isFileValid(Context context, Downloader file) {
        if (file == null)
            return false;
        String path = joinPath(file.getPatchPath(), file.getFileName());
        if (path != null) {
            File tempFile = getTempFile(context, path);
            if (tempFile != null && tempFile.exists() && file.getMd5().equalsIgnoreCase(_computeFileHash(tempFile))) {
                return true;
            }
        }
        return false;
    }

    static boolean isFileReady(Context context, NXPatcherFile file, boolean fileHashCheck) {
        if (file == null)
            return false;

        // Downloaded copies (Resource, then Temp) are tried first; the packaged asset is checked
        // only if neither matches.
        return isFileAvailable(context, file, fileHashCheck) || isAssetValid(context, file, fileHashCheck);
    }

    /**
     * @param context           - 작업 요청을 위해 사용하는 컨텍스트
     * @param file              - 확인할 파일
     * @param fileHashCheck     - true 이면 해당 해시를 사용해 파일 유효성 검사를 한다.
     * @return 요청된 파일이 resource 또는 temp 디렉토리 내에 존재하면서 정확한 해시값을 가진다면 true, 아니라면 false.
     */
    static boolean isFileAvailable(Context context, NXPatcherFile file, boolean fileHashCheck) {
        if (file == null)
            return false;

        // 파일 이름을 지정할 경우, 해당 파일이 이미 resource 디렉토리에 있는지를 먼저 확인한다.
        File resourceFile = new File(getResourceDir(context), file.getFileName());
        // Resource is keyed by bare file name while Temp uses patchPath/name, so one file is
        // looked up under two paths; a Resource copy with a wrong hash falls through to the Temp
        // check.
        if (resourceFile != null && resourceFile.exists()) {
            // resource 디렉토리에서 파일을 찾았으며, md5 해시값이 정확하다면 true 반환.
            if (!fileHashCheck || file.getMd5().equalsIgnoreCase(_computeFileHash(resourceFile)))
                return true;
        }

        // 파일 이름을 지정할 경우, 해당 파일이 최근에 다운로드 되어 temp 디렉토리로 이동된 상태인지를 확인한다.
        String path = joinPath(file.getPatchPath(), file.getFileName());
        if (path != null && file != null) {
            // 일단 해당 명을 temp 디렉토리 내에서 찾음
            File tempFile = getTempFile(context, path);
            if (tempFile != null && tempFile.exists() && (!fileHashCheck || file.getMd5().equalsIgnoreCase(_computeFileHash(tempFile))) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the file cannot be opened or hashed, which callers treat as a mismatch.
     */
    private static String _computeFileHash(File file) {
        String md5 = null;
        try {
            md5 = _computeMd5(new FileInputStream(file), file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Checks only Resource, with no fallback to Temp or assets.
     */
    static boolean isResourceReady(Context context, NXPatcherFile file, boolean fileHashCheck) {
        if (file == null)
            return false;

        // resource 디렉토리에 등록된 파일이, 존재하면서 md5 해시값이 정확한 경우만 true
        File resourceFile = new File(getResourceDir(context), file.getFileName());
        if (resourceFile != null && resourceFile.exists()) {
            return !fileHashCheck || file.getMd5().equalsIgnoreCase(_computeFileHash(resourceFile));
        }
        return false;
    }

    /**
     * Collects plain files at any depth, not directories; a null listing from an unreadable
     * directory is caught and whatever was gathered is returned.
     */
    static List<File> listAllFiles(File directory) {
        List<File> files = new ArrayList<>();

        File[] fList = directory.listFiles();
        try {
            for (File file : fList) {
                if (file.isDirectory()) {
                    files.addAll(listAllFiles(file));
                } else {
                    files.add(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Prunes Resource: every listed relative path not in fileNames is deleted, except res_ver,
     * which ensureResourceVersion maintains. Names must match as relative paths such as "a/b.dat".
     */
    static void deleteFilesNotIn(Context context, Set<String> fileNames) {
        try {
            List<String> listed = PatchFileManager
                    .listResourceFiles(context);
            for (String listedName : listed) {
                if (!fileNames.contains(listedName) && !listedName.equalsIgnoreCase("res_ver")) {
                    PatchLog.debug("Delete " + listedName + " in resource directory");
                    _deleteRecursively(new File(getResourceDir(context), listedName));
                }
            }
        } catch (Exception e) {
            // Any failure, including the null listing of a missing Resource directory, is reported
            // as a directory I/O error instead of being thrown.
            NXReport.getInstance().reportInit(context, true, NXPatcher.Error.build(context, 80098, NXPatcher.Error.MessageDirectoryIOError));
        }
    }

    /**
     * When the packaged asset already matches its expected hash, the downloaded copies in Temp and
     * Resource are deleted, so getFilePath falls through to the asset; otherwise nothing changes.
     */
    static void commitFile(Context context, NXPatcherFile file) {
        if (file == null)
            return;

        if (isAssetValid(context, file, true)) {
            String tempPath = joinPath(file.getPatchPath(), file.getFileName());
            File tempFile = tempPath == null ? null : getTempFile(context, tempPath);
            _deleteRecursively(tempFile);
            _deleteRecursively(getResourceFile(context, file.getFileName()));
        }
    }

    /**
     * Deletes Temp/fileName recursively; names ending in "xd3" are deleted without a warning.
     */
    static void removeInvalidTempFile(Context context, String fileName) {
        if(fileName == null)
            return;

        File invalidFile = new File(PatchFileManager.getTempDir(context), fileName);
        if (invalidFile.exists()) {
            if (!fileName.endsWith("xd3"))
                PatchLog.warn(invalidFile.getName() + " was deleted because it was invalid.");
            _deleteRecursively(invalidFile);
        }
    }

    /**
     * Like removeInvalidTempFile, but in Resource and with a warning for every name.
     */
    static void deleteInvalidFile(Context context, String fileName) {
        if(fileName == null)
            return;

        File invalidFile = new File(PatchFileManager.getResourceDir(context), fileName);
        try {
            if (invalidFile.exists()) {
                PatchLog.warn(invalidFile.getName() + " was deleted because it was invalid.");
                _deleteRecursively(invalidFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Temp keeps relPath/name but Resource keeps only name, e.g. Temp/grp/a.bin becomes
     * Resource/a.bin.
     */
    static void moveToResource(Context context, String relPath, String name) {
        String tempPath = PatchFileManager.joinPath(relPath, name);
        File tempFile = tempPath == null ? null : getTempFile(context, tempPath);
        File resourceFile = getResourceFile(context, name);
        _moveRecursively(tempFile, resourceFile);
        // Removes what the move leaves behind, such as emptied source directories.
        _deleteRecursively(tempFile);
    }

    /**
     * Resource wins over the packaged asset; a leading '/' is stripped, e.g. "/a.bin" looks up
     * Resource/a.bin, and null comes back when neither exists.
     */
    static String getFilePath(Context context, String fileName) {
        if(fileName.isEmpty())
            return null;
        if (fileName.indexOf("/") == 0)
            fileName = fileName.substring(1);
        File resourceFile = new File(getResourceDir(context), fileName);
        if(resourceFile.exists())
            return resourceFile.getPath();
        return PatchFileManager.getStreamingAssetPath(context, fileName);
    }

    /**
     * Hashes and versions are committed before any files move. Each name is a Temp subdirectory
     * whose contents merge into Resource, e.g. Temp/grp/a.bin goes to Resource/a.bin.
     */
    static void moveTempFiles(Context context, Set<String> fileNames) {
        clearFileHashes(context);
        clearVersionMap(context);
        File resourceDir = getResourceDir(context);
        for (String fileName : fileNames) {

            File tempFile = getTempFile(context, fileName);

            // The destination is Resource itself, so a directory's children land at the top of
            // Resource.
            _moveRecursively(tempFile, resourceDir);

            _deleteRecursively(tempFile);
        }
    }


    /**
     * Moves the downloaded files of the downloading groups (Temp/&lt;group&gt;/&lt;name&gt;) into
     * Resource/&lt;name&gt;, committing hashes and versions first.
     */
    static void prepareCompletedFiles(Context context) {
        moveTempFiles(context, loadDownloadingGroups(context));
    }

    /**
     * Removes installed and in-progress files but keeps the Patch metadata.
     */
    static void deletePatchFiles(Context context) {
        clearResource(context);
        clearTempFiles(context);
    }

    static void deletePatchInfo(Context context) {
        clearPatchDir(context);
    }

    static void deletePatchPreferences(Context context) {
        AppUtils.clearPreferences(context);
        // apply() writes asynchronously, so the cleared preferences may reach disk after this
        // returns.
        AppUtils.getPreferences(context, "nxpub").edit().clear().apply();
    }

    /**
     * Joins with one '/' between the parts, e.g. "a/" and "/b" give "a/b", as do "a" and "b". An
     * empty part gives null, and neither part may be null.
     */
    static String joinPath(String relPath1, String relPath2) {

        if (relPath1.isEmpty() || relPath2.isEmpty())
            return null;

        String newPath = "";
        // Only a single trailing '/' is normalised: "a//" becomes "a/" + "/", so it stays "a//".
        if (0 <= relPath1.lastIndexOf("/") && relPath1.lastIndexOf("/") == (relPath1.length() - 1))
            newPath = relPath1.substring(0, relPath1.length() - 1) + "/";
        else
            newPath = relPath1 + "/";

        if (relPath2.indexOf("/") == 0)
            newPath += relPath2.substring(1);
        else
            newPath += relPath2;

        return newPath;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
