/*
 * Describes one patch version. The constructor reads the version, the resource manifest URL and
 * per-version binary diff manifest URLs. downloadPatchData then fetches the resource manifest,
 * keeps the files that match the configured language, texture format and quality in per-group
 * maps, and fetches diff manifests for the versions already installed per group. analyze later
 * compares the selected groups against local hashes and files, marking each file complete or
 * queueing it for a full or diff download, and it tallies total and already-downloaded sizes.
 * _files, _downloadTargetFiles and the counters are shared state that analyze and setPatchData
 * reset on each call.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class PatchManifest implements Serializable {

	private Map<String, Map<String, NXPatcherFile>>	_files = new HashMap<String, Map<String, NXPatcherFile>>();	//해당 버전의 파일 그룹별 리스트
	private Map<String, NXPatcherFile> _downloadTargetFiles = new HashMap<String, NXPatcherFile>();
	private List<String> _sortedDownloadFiles = new ArrayList<String>(); // 정렬된 다운로드 대상 파일 리스트
	private List<String> _groupList = new ArrayList<String>();
	private long _totalSize = 0;
	private int _fileCount = 0;
	private int _downloadedFileCount = 0;
	private long _downloadedSize = 0;

	private String _patchFileBaseUrl;
	private int _patchVersion;
	private String _patchDataUrl;
	/**
	 * Both maps are keyed by an installed patch version. The first holds the diff manifest URL and
	 * the second holds the directory part of that URL, which is used as the base for that
	 * version's diff files.
	 */
	private Map<Integer, String> _bdiffDataUrl = new HashMap<Integer, String>();
	private Map<Integer, String> _bdiffFileBaseUrl = new HashMap<Integer, String>();

	private static final String XD3EXETENSION = ".xd3";

	private static final String CATEGORY_GROUP = "group";
	private static final String CATEGORY_LANG = "lang";
	private static final String CATEGORY_ENCODING_TYPE = "texture_encode_type";
	private static final String CATEGORY_QUALITY_LEVEL = "texture_quality_level";

	private static final String NXPatchPatchKeyCount = "count";
	private static final String NXPatchPatchKeySize = "size";
	private static final String NXPatchPatchKeyResources = "resources";
	private static final String NXPatchPatchKeyPatchVersion = "patch_version";
	private static final String NXPatchPatchKeyPatchDataUrl = "resource_path";
	private static final String NXPatchPatchKeyBinaryDiffDataUrl = "bdiff_path";


	/**
	 * 패치버전 체크를 통해 구해진 파일 리스트를 기반으로 분석을 수행
	 * @param context
	 * @param selectedGroup
	 * @param downloadAll
	 */

	void analyze(Context context, Set<String> selectedGroup, boolean downloadAll, AnalyzeListener listener) {
		// Each call rebuilds the download targets and all four tallies from scratch.
		_downloadTargetFiles.clear();

		_downloadedFileCount = 0;
		_downloadedSize = 0;

		Map<String, String> localFiles = PatchFileManager.loadFileHashesFromContext(context);
		_fileCount = 0;
		_totalSize = 0;

		// progressMax counts the entries in those selected groups that exist in _files; unknown
		// group names add nothing and are also skipped below.
		int progressMax = 0;
		for (String groupName : selectedGroup) {
			if (_files.containsKey(groupName)) {
				progressMax += _files.get(groupName).size();
			}
		}

		for (String groupName : selectedGroup) {
			PatchLog.info("Analyze group: " + groupName);
			Map<String, NXPatcherFile> fileList = _files.get(groupName);
			if (fileList != null && !fileList.isEmpty()) {
				for (String key : fileList.keySet()) {
					NXPatcherFile file = fileList.get(key);
					String localFileHash = localFiles.get(key);
					if (file != null) {
						_fileCount++;
						_totalSize += file.getSize();

						// A file counts as done when isFileReady(true) holds. Otherwise, unless
						// downloadAll is set, it also counts as done when its hash matches the
						// stored local hash and isFileReady(false) holds.
						if ((!downloadAll && file.getHash().equals(localFileHash) && PatchFileManager.isFileReady(context, file, false)) || (PatchFileManager.isFileReady(context, file, true))) {
							_downloadedSize += file.getSize();
							_downloadedFileCount++;
							file.setState(NXPatcherFile.FileState.Completed);
						} else {
							// A file marked for a diff download by setBDiffDataToFiles keeps its
							// downloader when isFileReady(false) holds. Otherwise it falls back to
							// a full download and its downloader is dropped.
							if (file.getState() == NXPatcherFile.FileState.NeedBDiffDownload && (PatchFileManager.isFileReady(context, file, false))) {
								// Swaps the full size already added for the diff size; for
								// example, a 100-byte file with a 30-byte diff adds 100 and then
								// -70, a net 30.
								_totalSize += (file.getDownloader().getSize() - file.getSize());		//받아야할 파일에서 원본 파일 사이즈 제한다
								file.getDownloader().setDownloadedSize(PatchFileManager.getFileLength(context, file.getGroupName(), file.getDownloader().getName())); //원본 파일의 사이즈 셋팅해준다

								_downloadedSize += file.getDownloader().getDownloadedSize();

							} else {
								// Bytes of this file already on disk count toward _downloadedSize.
								long fileSize = PatchFileManager.getFileLength(context, file.getGroupName(), file.getName());
								file.setDownloadedSize(fileSize);
								_downloadedSize += file.getDownloadedSize();
								file.setState(NXPatcherFile.FileState.NeedResourceDownload);
								file.setDownloader(null);
							}

							_downloadTargetFiles.put(key, file);
						}
					}

					// Progress is reported for every key, including null entries, with the running
					// count of non-null files.
					if (listener != null) {
						listener.onProgress(_fileCount, progressMax);
					}
				}
			}
		}

		if (listener != null) {
			listener.onAnalyzed(_downloadedSize);
		}
	}

	/**
	 * patch version을 이용해 patch data 다운로드
	 * @param context
	 * @param callback
	 */
	void downloadPatchData(final Context context, final PatchDownloadCallback callback) {
		// Fetches the resource manifest. The diff manifests are requested only after the manifest
		// parses and matches _patchVersion, and callback then receives their outcome. Otherwise
		// callback receives the request error or a format error.
		HttpClient.request(context, HttpClient.HttpMethod.GET, _patchDataUrl, null, new HttpClient.ResponseCallback() {
			@Override public void onResponse(ApiResponse response) {
				NXPatcher.Error error = NXPatcher.Error.build(context, response.getStatusCode(), response.getError());
				if (error == null) {
					JSONObject response_json = response.getBody();
					// A version mismatch or parse failure ends here with an error.
					if (!setPatchData(context, response_json)) {
						callback.onComplete(NXPatcher.Error.wrongFormat("Invalid patch data"));
						return;
					}

					setBDiffData(context, new BDiffCallback() {
						@Override
						public void onComplete(NXPatcher.Error e) {
							PatchLog.debug("Set BDiff Data Complete.");
							callback.onComplete(e);
						}

					});

				} else {
					callback.onComplete(error);
				}
			}
		});
	}

	private List<String> fromJsonArrayToStringArray(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}

		List<String> stringList = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			stringList.add(jsonArray.optString(i));
		}
		return stringList;
	}

	/**
	 * True when any of the given versions has a diff manifest URL; an empty set gives false.
	 */
	private boolean hasBDiffURL(Set<Integer> patchVersions) {
		boolean hasURL = false;
		for (Integer i : patchVersions) {
			if (_bdiffDataUrl.containsKey(i)) {
				hasURL = true;
			}
		}
		return hasURL;
	}

	Map getDownloadTargetFiles() {
		return _downloadTargetFiles;
	}

	int getDownloadedFileCount() {
		return _downloadedFileCount;
	}

	long getDownloadedSize() {
		return _downloadedSize;
	}

	Map getFiles() {
		return _files;
	}

	String getPatchFileBaseUrl() {
		return _patchFileBaseUrl;
	}

	int getPatchVersion() {
		return _patchVersion;
	}

	List<String> getSortedDownloadFiles() {
		return _sortedDownloadFiles;
	}

	int getTotalCount() {
		return _fileCount;
	}

	long getTotalSize() {
		return _totalSize;
	}

	/**
	 * The list holds the default group once setPatchData has run; before that, every name returns
	 * false.
	 */
	boolean hasGroup(String groupName) {
		if (!_groupList.isEmpty()) {
			for (String groupInList : _groupList) {
				if (groupName.equals(groupInList)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 파일을 분류하여 저장
	 * @param file
	 */
	private void putFileIntoGroup(NXPatcherFile file, String groupName) {
		// A second file with the same name in a group replaces the first.
		Map<String, NXPatcherFile> files = _files.get(groupName);
		if (files == null) {
			files = new HashMap<String, NXPatcherFile>();
		}

		files.put(file.getName(), file);
		_files.put(groupName, files);
	}

	private void setBDiffData(final Context context, final BDiffCallback callback) {

		// Maps each installed group patch version to whether its diff manifest reply has arrived;
		// groups that share a version share one entry.
		final Map<Integer, Boolean> pendingBDiffData = new HashMap<Integer, Boolean>();

		// 중복 version값을 제거
		for (String groupName : _files.keySet()) {
			int appVersionFromFile = AppUtils.getGroupPatchVersion(context, groupName);
			// A stored version of 0 or less is left out, so a group with no stored version gets no
			// diff.
			if (appVersionFromFile > 0) {
				pendingBDiffData.put(appVersionFromFile, false);
			}
		}

		// With no matching URL the callback runs at once; retainAll then empties the map, so no
		// request follows.
		if (!hasBDiffURL(pendingBDiffData.keySet())) {
			callback.onComplete(null);
		}

		// Only versions with a diff URL are awaited.
		pendingBDiffData.keySet().retainAll(_bdiffDataUrl.keySet());

		for (final Integer key : pendingBDiffData.keySet()) {

			// Versions without a URL were removed from the map above, so no request is awaited
			// for them.
			if (_bdiffDataUrl.containsKey(key)) {
				HttpClient.request(context, HttpClient.HttpMethod.GET, _bdiffDataUrl.get(key), null, new HttpClient.ResponseCallback() {
					@Override public void onResponse(ApiResponse response) {
						NXPatcher.Error error = NXPatcher.Error.build(context, response.getStatusCode(), response.getError());
						JSONObject response_json = response.getBody();

						if (error == null) {
							setBDiffDataToFiles(context, key, response_json);
						}
						// Once every awaited version is marked true, callback receives the error
						// of the reply that completed the set.
						synchronized (this) {
							pendingBDiffData.put(key, true);
							if (pendingBDiffData.values().contains(false)) {
								return; // not all pending items are completed
							}

							// 요청한 응답이 모두 받아졌다면 콜백 호출
							callback.onComplete(error);
						}
					}
				});
			}
		}

	}

	/**
	 * Attaches diff downloads for one installed version. In every group whose stored version
	 * equals it, each resource entry whose resource_path, minus .xd3, names a known file gets a
	 * Downloader on that version's base URL and the NeedBDiffDownload state; for example,
	 * a.png.xd3 matches a.png. A JSONException stops at the failing entry and keeps the earlier
	 * matches.
	 */
	private void setBDiffDataToFiles(Context context, Integer bdiff_version, JSONObject json) {
		try {
			JSONArray resourcesArray = json.getJSONArray(NXPatchPatchKeyResources);
			String baseUrl = _bdiffFileBaseUrl.get(bdiff_version);

			for (String groupName : _files.keySet()) {

				int appVersionFromFile = AppUtils.getGroupPatchVersion(context, groupName);

				if (bdiff_version == appVersionFromFile) {
					Map<String, NXPatcherFile> files = _files.get(groupName);

					if (null != resourcesArray) {
						for (int i = 0; i < resourcesArray.length(); i++) {

							JSONObject fileJson = resourcesArray.getJSONObject(i);
							String name = fileJson.getString(NXPatchPatchKeyPatchDataUrl).replace(XD3EXETENSION, "");
							if (files.get(name) != null) {
								Downloader downloader = new Downloader(baseUrl, fileJson);

								NXPatcherFile file = files.get(name);
								file.setDownloader(downloader);
								file.setState(NXPatcherFile.FileState.NeedBDiffDownload);
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The default group is added only to an empty list. Names under category.group are appended
	 * after it, and other category keys are ignored.
	 */
	private void setGroupCategoryList(JSONObject json) {
		if (_groupList.isEmpty()) {
			_groupList.add(NXPatcher.DEFAULT_GROUP_NAME);
		}

		JSONObject category = json.optJSONObject("category");
		if (category != null) {
			Iterator<String> iKey = category.keys();
			while (iKey.hasNext()) {
				String key = iKey.next();
				if (key.equals(CATEGORY_GROUP)) {
					JSONArray categoryGroup = category.optJSONArray(key);
					if (categoryGroup != null && categoryGroup.length() > 0) {
						List<String> list = fromJsonArrayToStringArray(categoryGroup);
						_groupList.addAll(list);
					}
				}
			}
		}
	}

	/**
	 * 패치버전 매니패스트로부터 파일 리스트를 발취
	 * 해당 패치버전으로부터 분석 필요한 파일 리스트를 파악
	 * @param context
	 * @param payload
	 */
	private boolean setPatchData(Context context, JSONObject payload) {

		try {

			// The version is read as a string and then parsed, so both a numeric string and a
			// number are accepted.
			int patchVersionFromResponse = Integer.parseInt(payload.getString(NXPatchPatchKeyPatchVersion));

			if (patchVersionFromResponse != _patchVersion) {
				//Config에서 받아온 버전과 다른 패치버전의 파일을 요청하고 있습니다.
				PatchFileManager.clearPatchData(context);
				return false;
			}

			// Only default-group files count toward these tallies here; analyze recomputes them
			// for the selected groups.
			_fileCount = 0;
			_totalSize = 0;

			JSONArray fileList = payload.getJSONArray(NXPatchPatchKeyResources);

			setGroupCategoryList(payload);
			// _files is rebuilt from this manifest, while _groupList keeps its earlier entries.
			this._files.clear();

			NXPatcher.Config config = NXPatcher.getConfig();
			String lang = config.getLanguage();
			String textureEncodeType = config.getTextureFormat();
			int textureQualityLevel = config.getQualityLevel();

			for (int i = 0; i < fileList.length(); i++) {
				JSONObject fileInfo = fileList.getJSONObject(i);

				// Each filter passes files that omit the key, or that have quality 0, so such
				// files apply to every configuration. For example, a file tagged lang "ko" is
				// skipped when the configured language is "en".
				String fileLanguage = fileInfo.optString(CATEGORY_LANG, null);
				if (fileLanguage != null && !fileLanguage.equals(lang)) {
					continue;
				}

				String fileTextureEncodeType = fileInfo.optString(CATEGORY_ENCODING_TYPE, null);
				if (fileTextureEncodeType != null && !fileTextureEncodeType.equals(textureEncodeType)) {
					continue;
				}

				int fileTextureQulas = fileInfo.optInt(CATEGORY_QUALITY_LEVEL, 0);
				if (fileTextureQulas != 0 && fileTextureQulas != textureQualityLevel) {
					continue;
				}

				NXPatcher.PatchFileEntry file = new NXPatcher.PatchFileEntry(_patchFileBaseUrl, fileInfo);
				String groupName = file.getGroupName();

				if (groupName.equals(NXPatcher.DEFAULT_GROUP_NAME)) {
					_fileCount++;
					_totalSize += file.getSize();
				}

				putFileIntoGroup(file, groupName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return _patchVersion + " : " + _patchDataUrl;
	}

	/**
	 * Any JSONException, such as a missing bdiff_path array, stops parsing at that point. Fields
	 * read before it are kept, and the remaining ones stay unset.
	 */
	PatchManifest(Context context, JSONObject payload) {

		try {
			_patchVersion = payload.getInt(NXPatchPatchKeyPatchVersion);						//패치버전

			_patchDataUrl = payload.getString(NXPatchPatchKeyPatchDataUrl);			//패치버전 파일

			if (null != _patchDataUrl && _patchDataUrl.length() > 0) {
				_patchFileBaseUrl = _patchDataUrl.substring(0, _patchDataUrl.lastIndexOf("/"));
			}

			//run time patcher bdiff 파일
			JSONArray bdiffPathArray = payload.getJSONArray(NXPatchPatchKeyBinaryDiffDataUrl);

			if (null != bdiffPathArray) {

				for (int i = 0; i < bdiffPathArray.length(); i++) {
					JSONObject bdiffPathObject = bdiffPathArray.getJSONObject(i);

					Iterator<?> keys = bdiffPathObject.keys();

					while (keys != null && keys.hasNext()) {
						// Each key is a patch version written as text. For example, {"3":
						// ".../v3/diff.json"} stores that URL under 3, with .../v3 as its base.
						String key = keys.next().toString();
						String bdiffPath = bdiffPathObject.getString(key);
						String baseUrl = bdiffPath.substring(0, bdiffPath.lastIndexOf("/"));
						_bdiffDataUrl.put(Integer.parseInt(key), bdiffPath);
						_bdiffFileBaseUrl.put(Integer.parseInt(key), baseUrl);
					}

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	interface AnalyzeListener {
		void onProgress(int progress, int max);
		void onAnalyzed(long downloadedSize);
	}

	interface PatchDownloadCallback {
		void onComplete(NXPatcher.Error e);
	}

	interface BDiffCallback {
		void onComplete(NXPatcher.Error e);
	}
}
