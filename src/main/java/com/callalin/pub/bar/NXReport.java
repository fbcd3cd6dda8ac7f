/*
 * Builds JSON reports about patching steps and posts them through one shared instance: init, build
 * check, resource check, download start, download progress and their results. Each report* method
 * starts from baseJson, adds a "function" object for the call or result, and updates device info.
 * It then waits for the asynchronous network-collection callback, which attaches device, network
 * and build sections and posts the report. init must run before the report methods, because it
 * creates the device, network and build collectors they use, and it first resends reports saved
 * after earlier failures. Per-file download timing lives in shared fields that
 * reportStartDownloadCall resets and send(Context) reports.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NXReport {
    /**
     * Callback passed to NetworkInfoCollector.collect. Every caller in this class builds and posts
     * its report inside onResult, so nothing is sent unless collect calls it.
     */
    @Keep
    public interface ICheckIPAddressHandler {
        void onResult();
    }

    private String marketGameId;
    private String sdkVersion;

    private DeviceInfo deviceInfo = null;
    private NetworkInfoCollector networkInfo = null;
    private AppInfo buildInfo = null;

    private WeakReference<Context> contextRef = null;

    /**
     * Per-file entries keyed by file name, each holding start_time and end_time and possibly
     * bdiff_info. Both this map and startTimes are null until reportStartDownloadCall creates
     * them, so markStart and markEnd do nothing before that call.
     */
    private JSONObject eventFiles = null;
    private Map<String, Long> startTimes = null;

    private long downloadStartTime = 0;
    /**
     * The latest running total passed to addBytes, not a sum of calls.
     */
    private long downloadedBytes = 0;
    /**
     * The time and byte count at the previous flush, so that each flush measures only the interval
     * since then.
     */
    private long lastSampleTime = 0;
    private long lastSampleBytes = 0;

    /**
     * One random id per instance. Because the class has a single instance, every report from one
     * process carries the same session_id.
     */
    private String sessionId = UUID.randomUUID().toString();
    private String reportUrl = "https://api-pub.example/" + ServiceType.PATCH.getPath() + "/v1.1/report";

    /**
     * The instance is created the first time getInstance touches this holder class. JVM class
     * initialization ensures it is built only once, even when the first calls happen at the same
     * time.
     */
    private static class InstanceHolder {
        static final NXReport instance = new NXReport();
    }

    private NXReport() { }

    static NXReport getInstance() {
        return InstanceHolder.instance;
    }

    private JSONObject errorJson(int code, String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("code", code);
            error.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    /**
     * current_patch_version is added only when a download group map exists. Both size sections are
     * nested through downloadSizeJson.
     */
    private JSONObject downloadInfoJson(NXPatcher.DownloadInformation downloadInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("total_download_size", downloadSizeJson(downloadInfo.getTotalDownloadSize()));
            jsonObject.put("current_download_size", downloadSizeJson(downloadInfo.getCurrentDownloadSize()));

            if (downloadInfo.getDownloadGroup() != null) {
                jsonObject.put("current_patch_version", mapToJson(downloadInfo.getDownloadGroup()));
            }

            jsonObject.put("target_patch_version", downloadInfo.getTargetPatchVersion());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject downloadSizeJson(NXPatcherDownloadSize downloadSize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("total_byte", downloadSize.getTotalByte());
            jsonObject.put("total_file_count", downloadSize.getTotalFileCount());
            jsonObject.put("downloaded_byte", downloadSize.getDownloadedByte());
            jsonObject.put("downloaded_file_count", downloadSize.getDownloadedFileCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * time_stamp records when this object was built. The start_download call and progress reports
     * replace it with downloadStartTime.
     */
    private JSONObject functionJson(String name, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("type", type);
            jsonObject.put("time_stamp", System.currentTimeMillis());
        } catch (JSONException e) {
              e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Copies each map entry as a key/number pair into a new object.
     */
    private JSONObject mapToJson(Map<String, Integer> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : map.keySet()) {
                jsonObject.put(key, map.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void send(JSONObject body) {
        sendWithRetry(body, true);
    }

    /**
     * A body whose post fails is saved with PatchFileManager when retry is true, and only logged
     * when retry is false. Passing false for resent reports stops a saved report from being saved
     * again each time it fails.
     */
    private void sendWithRetry(final JSONObject body, final boolean retry) {
        // Before any init or report call sets a context, the body is neither sent nor saved.
        if (contextRef != null) {
            HttpClient.ResponseCallback callback = new HttpClient.ResponseCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    if (response.getError() == null) {
                        PatchLog.info(response.getBody().toString());
                    } else {
                        if (retry) {
                            PatchLog.error("Fail to report : " + response.getError().getCode() + response.getError().getMessage());
                            // The saved body is resent by retransmitSaved the next time init runs.
                            PatchFileManager.appendPatchReport(contextRef.get(), body);
                        } else {
                            PatchLog.error("Fail to report without retransmission : " + response.getError().getCode() + response.getError().getMessage());
                        }
                    }
                }
            };
            HttpClient.request(contextRef.get(), HttpClient.HttpMethod.POST, reportUrl, body, callback);
        }
    }

    /**
     * marketGameId and sdkVersion are filled by init, so reports built before init lack real
     * values for them.
     */
    private JSONObject baseJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", sessionId);
            json.put("market_game_id", marketGameId);
            json.put("sdk_ver", sdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Like addDeviceInfo and addNetworkInfo, this uses a collector that init creates, so it must
     * run after init.
     */
    private void addBuildInfo(JSONObject baseJson) {
        try {
            baseJson.put("build", buildInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current NXPatcher config each time it is called, so the "sdk" section shows the
     * settings at the moment of the report.
     */
    private JSONObject configJson() {
        JSONObject config = new JSONObject();
        NXPatcher.Config patchConfig = NXPatcher.getConfig();
        try {
            config.put("auto_market", patchConfig.getAutoMoveToMarket());
            config.put("app_id", patchConfig.getAppId());
            config.put("allows_cell", patchConfig.getAllowCellular());
            config.put("max_download", patchConfig.getConcurrentNumber());
            config.put("max_download_bg", patchConfig.getConcurrentNumber());
            config.put("msg_complete", patchConfig.getDownloadCompletedMessage());
            config.put("msg_continue", patchConfig.getDownloadCompletedMessage());
            config.put("msg_progress", patchConfig.getDownloadProgressMessage());
            config.put("debug_mode", patchConfig.isDebugMode());
            config.put("language", patchConfig.getLanguage());
            config.put("texture_format", patchConfig.getTextureFormat());
            config.put("quality_level", patchConfig.getQualityLevel());
            config.put("streaming_assets_path", patchConfig.getStreamingAssetsPath());
            config.put("storage_rate", patchConfig.getStorageRate());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    private void addDeviceInfo(JSONObject baseJson) {
        try {
            baseJson.put("device", deviceInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addNetworkInfo(JSONObject baseJson) {
        try {
            baseJson.put("network", networkInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved reports are resent one by one on a new thread, with a one-second pause after each
     * post. Each is sent with retry false, so a report that fails again is dropped instead of
     * stored. A null or empty list starts no thread.
     */
    private void retransmitSaved(Context context) {
        final List<JSONObject> jsonArrays = PatchFileManager.takePatchReport(context);
        if (jsonArrays == null) {
            return;
        }
        if (jsonArrays.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (JSONObject json : jsonArrays) {
                        sendWithRetry(json, false);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Worked example: if the last sample was at 10,000 ms with 1,000,000 bytes, and now it is
     * 12,000 ms with 1,500,000 bytes, then timeDelta is 2,000, byteDelta is 500,000 and the speed
     * is 500,000 / 2.0 = 250,000.
     */
    void flush() {
        final JSONObject json = baseJson();
        float downloadSpeed = 0;

        long currentTime = System.currentTimeMillis();
        long timeDelta = currentTime - lastSampleTime;
        long byteDelta = downloadedBytes - lastSampleBytes;
        // The baseline moves forward even when no report is sent, so the next flush measures only
        // the time after this one.
        lastSampleTime = currentTime;
        lastSampleBytes = downloadedBytes;

        // bytes per second since the previous sample
        if (timeDelta / 1000.0f > 0) {
            downloadSpeed = byteDelta / (timeDelta / 1000.0f);
        }

        // When no new bytes arrived, or no time passed, the speed stays 0 and nothing is sent.
        if (downloadSpeed > 0) {
            try {
                json.put("time_stamp", System.currentTimeMillis());
                json.put("download_speed", downloadSpeed);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Unlike the report* methods, flush attaches only network and build sections, with no
            // device section.
            networkInfo.collect(contextRef.get(), new ICheckIPAddressHandler() {
                @Override
                public void onResult() {
                    addNetworkInfo(json);
                    addBuildInfo(json);
                    send(json);
                }
            });
        }
    }

    void addBytes(long bytes) {
        // Callers pass the total downloaded so far. flush derives the rate from the difference
        // between successive totals.
        this.downloadedBytes = bytes;
    }

    /**
     * Stores the application context weakly, then resends saved reports before creating the
     * collectors. Those collectors are what every report method and flush depend on.
     */
    void init(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        retransmitSaved(contextRef.get());

        marketGameId = NXPatcher.getConfig().getAppId();
        sdkVersion = NXPatcher.getSdkVersion();
        deviceInfo = new DeviceInfo(contextRef.get());
        networkInfo = new NetworkInfoCollector(contextRef.get());
        buildInfo = new AppInfo(contextRef.get());
    }

    /**
     * downloaded_byte is the last total given to addBytes. The extensions array goes at the top
     * level as "states", beside "function" rather than inside it.
     */
    void reportStartDownloadResult(Context context, int patchVersion, JSONArray extentions, NXPatcher.Error error) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        final JSONObject json = baseJson();
        final JSONObject function = functionJson("start_download", "result");

        try {
            function.put("downloaded_byte", this.downloadedBytes);
            function.put("patch_version", patchVersion);

            if (error != null) {
                function.put("error", errorJson(error.getCode(), error.getMessage()));
            }

            if (extentions != null) {
                json.put("states", extentions);
            }

            json.put("function", function);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Device info is updated right away. The device, network and build sections are attached
        // only later, inside the callback, after network collection finishes.
        this.deviceInfo.update(this.contextRef.get());

        this.networkInfo.collect(this.contextRef.get(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addDeviceInfo(json);
                addNetworkInfo(json);
                addBuildInfo(json);
                send(json);
            }
        });
    }

    /**
     * Build status and error are each optional; a null argument leaves its key out of the function
     * object.
     */
    void reportCheckBuild(Context context, NXPatcher.BuildStatus buildStatus, NXPatcher.Error error) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        final JSONObject json = baseJson();
        final JSONObject function = functionJson("check_build", "result");

        try {
            if (buildStatus != null) {
                function.put("build_status", buildStatus.getStatus().toString());
            }

            if (error != null) {
                function.put("error", errorJson(error.getCode(), error.getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("function", function);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.deviceInfo.update(this.contextRef.get());

        this.networkInfo.collect(this.contextRef.get(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addDeviceInfo(json);
                addNetworkInfo(json);
                addBuildInfo(json);
                send(json);
            }
        });
    }

    /**
     * Any of patch status, download information and error can be absent. Each one that is present
     * becomes its own key in the function object.
     */
    void reportCheckResource(Context context, NXPatcher.PatchStatus patchStatus, NXPatcher.DownloadInformation downloadInformation, NXPatcher.Error error) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        final JSONObject json = baseJson();
        final JSONObject function = functionJson("check_resource", "result");

        try {
            if (patchStatus != null) {
                function.put("patch_status", patchStatus.getStatus().toString());
            }

            if (downloadInformation != null) {
                function.put("download_info", downloadInfoJson(downloadInformation));
            }

            if (error != null) {
                function.put("error", errorJson(error.getCode(), error.getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("function", function);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.deviceInfo.update(this.contextRef.get());

        this.networkInfo.collect(this.contextRef.get(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addDeviceInfo(json);
                addNetworkInfo(json);
                addBuildInfo(json);
                send(json);
            }
        });
    }

    /**
     * The only report that includes the "sdk" config snapshot, placed next to the function object.
     */
    void reportInit(Context context, boolean isSuccess, final NXPatcher.Error error) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        final JSONObject json = baseJson();

        final JSONObject function = functionJson("init", "result");
        try {
            function.put("is_success", isSuccess);
            if (error != null) {
                function.put("error", errorJson(error.getCode(), error.getMessage()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject sdk = configJson();

        try {
            json.put("function", function);
            json.put("sdk", sdk);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.deviceInfo.update(this.contextRef.get());

        this.networkInfo.collect(this.contextRef.get(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addDeviceInfo(json);
                addNetworkInfo(json);
                addBuildInfo(json);
                send(json);
            }
        });
    }

    /**
     * With null groups the "group" key is left out; an empty array gives an empty JSON array.
     */
    void reportCheckResourceCall(Context context, boolean needVerify, @Nullable String[] groups) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        final JSONObject json = baseJson();
        final JSONObject function = functionJson("check_resource", "call");

        try {
            function.put("need_verify", needVerify);

            if (groups != null) {
                function.put("group", new JSONArray(Arrays.asList(groups)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("function", function);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.deviceInfo.update(this.contextRef.get());

        this.networkInfo.collect(this.contextRef.get(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addDeviceInfo(json);
                addNetworkInfo(json);
                addBuildInfo(json);
                send(json);
            }
        });
    }

    /**
     * Records the interval only for names that markStart has seen. Calling it again for the same
     * file replaces that file's entry, which drops any bdiff_info already attached.
     */
    void markEnd(String fileName) {
        if (startTimes != null) {
            if (startTimes.containsKey(fileName)) {
                Long startTime = startTimes.get(fileName);
                Long endTime = System.currentTimeMillis();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("start_time", startTime);
                    jsonObject.put("end_time", endTime);

                    eventFiles.put(fileName, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();;
                }
            }
        }
    }

    /**
     * Needs markEnd to have run for this file first. Otherwise getJSONObject throws, the
     * exception is caught, and the diff info is dropped.
     */
    void addDecodeResult(String fileName, long startTime, long endTime, String result) {

        JSONObject bdiffInfo = new JSONObject();

        try {
            bdiffInfo.put("result", result);
            bdiffInfo.put("start_time", startTime);
            bdiffInfo.put("end_time", endTime);

            // Fetches the entry that markEnd created and changes it in place. It needs eventFiles,
            // which only reportStartDownloadCall creates.
            JSONObject jsonObject = eventFiles.getJSONObject(fileName);

            jsonObject.put("bdiff_info", bdiffInfo);

            eventFiles.put(fileName, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries only the function name, type and time stamp, plus the shared sections added in the
     * callback.
     */
    void reportCheckBuildCall(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        final JSONObject json = baseJson();
        final JSONObject function = functionJson("check_build", "call");

        try {
            json.put("function", function);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.deviceInfo.update(this.contextRef.get());

        this.networkInfo.collect(this.contextRef.get(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addDeviceInfo(json);
                addNetworkInfo(json);
                addBuildInfo(json);
                send(json);
            }
        });
    }

    void markStart(String fileName) {
        // Calling it again for the same file moves that file's start time to now.
        if (startTimes != null) {
            startTimes.put(fileName, System.currentTimeMillis());
        }
    }

    /**
     * Starts a new download session. It resets the sampling baseline for flush and replaces the
     * per-file maps, so entries from an earlier download are not carried into this one.
     */
    void reportStartDownloadCall(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        downloadStartTime = System.currentTimeMillis();
        lastSampleTime = downloadStartTime;
        lastSampleBytes = 0;

        startTimes = new HashMap<>();
        eventFiles = new JSONObject();

        final JSONObject json = baseJson();
        final JSONObject function = functionJson("start_download", "call");

        try {
            // The creation time is swapped for downloadStartTime, so this call report and every
            // later progress report share the same time_stamp.
            function.remove("time_stamp");
            function.put("time_stamp", downloadStartTime);

            json.put("function", function);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.deviceInfo.update(this.contextRef.get());

        this.networkInfo.collect(this.contextRef.get(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addDeviceInfo(json);
                addNetworkInfo(json);
                addBuildInfo(json);
                send(json);
            }
        });
    }

    /**
     * A public overload that is separate from the private send(JSONObject). The send(json) inside
     * the callback resolves to the JSONObject overload that posts the body. The "files" key holds
     * the eventFiles object that markEnd and addDecodeResult build.
     */
    void send(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        final JSONObject json = baseJson();
        final JSONObject function = functionJson("start_download", "progress");

        try {
            function.remove("time_stamp");
            function.put("time_stamp", downloadStartTime);
            function.put("files", eventFiles);

            json.put("function", function);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.deviceInfo.update(this.contextRef.get());

        this.networkInfo.collect(this.contextRef.get(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addDeviceInfo(json);
                addNetworkInfo(json);
                addBuildInfo(json);
                send(json);
            }
        });
    }

    /**
     * Like reportCheckBuildCall, it sends just the function header with the shared device, network
     * and build sections.
     */
    void reportInitCall(Context context) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());

        final JSONObject json = baseJson();

        final JSONObject function = functionJson("init", "call");

        try {
            json.put("function", function);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.deviceInfo.update(this.contextRef.get());

        this.networkInfo.collect(this.contextRef.get(), new ICheckIPAddressHandler() {
            @Override
            public void onResult() {
                addDeviceInfo(json);
                addNetworkInfo(json);
                addBuildInfo(json);
                send(json);
            }
        });
    }
}
