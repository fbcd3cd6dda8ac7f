package com.callalin.pub.bar;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

/**
 *  FileDownloader
 *
 *  File download using HttpUrlConnection.
 *  Manage execution of file download and DownloadStatus(initialization, start, progress, complete, cancel)
 *  of one State.
 *
 */
public class FileDownloader implements Runnable {

	enum DownloadStatus {
		STATUS_INIT(100),
		STATUS_STARTED(101),
		STATUS_PROGRESS(102),
		STATUS_COMPLETED(103),
		STATUS_CANCELED(104),
		STATUS_FAILED(105);

		DownloadStatus(int value) {
		}
	}

	private URL url;
	private String filePath;
	private long downloadedBytes;
	private DownloadStatus status;
	private DownloadEvents listener;

	/**
	 * Every path segment after index 0 is URL-encoded, with spaces as %20. Segment 0 is the
	 * scheme, so its colon stays. If the URL is malformed, url stays null and run reports 80099.
	 */
	FileDownloader(String filePath, String url, DownloadEvents listener) {
		this.filePath = filePath;
		try {
			String[] urlSplit = url.split("/");

			for (int i=1; i<urlSplit.length; i++) {
				urlSplit[i] = URLEncoder.encode(urlSplit[i], "UTF-8").replace("+", "%20");
			}

			url = TextUtils.join("/", urlSplit);
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.listener = listener;
		status = DownloadStatus.STATUS_INIT;
	}

	void cancel() {
		status = DownloadStatus.STATUS_CANCELED;
	}

	boolean isCanceled() {
		return status == DownloadStatus.STATUS_CANCELED;
	}

	boolean isActive() {
		return (status == DownloadStatus.STATUS_PROGRESS || status == DownloadStatus.STATUS_STARTED);
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		try {
			status = DownloadStatus.STATUS_STARTED;

			File file = new File(filePath);
			// Opening with "rw" creates a missing file. The exists check below is therefore always
			// true, and a new file asks for "bytes=0-".
			raf = new RandomAccessFile(filePath, "rw");
			// Writes are appended after the bytes already on disk, so a download resumes.
			raf.seek(raf.length());

			conn = (HttpURLConnection) url.openConnection();

			if (file.exists()) {
				long fileLength = raf.length();
				conn.setRequestProperty("Accept-Ranges", "bytes");
				conn.setRequestProperty("Range", "bytes=" + fileLength + "-");
			}

			conn.setReadTimeout(30000);
			conn.connect();

			// 416: requested range not satisfiable, the file is already complete
			if (conn.getResponseCode() == 416) {
				listener.onComplete(filePath);
				return;
			}

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK &&
					conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				// HTTP errors are reported with a null path.
				status = DownloadStatus.STATUS_FAILED;
				listener.onError(null, 80005, NXPatcher.Error.MessageHTTPURLConnectionError);
				return;
			}

			// A 200 reply carries the whole file, so the bytes already on disk are dropped.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				raf.setLength(0);
			}

			status = DownloadStatus.STATUS_PROGRESS;
			is = conn.getInputStream();
			byte[] buf = new byte[1024 * 16]; // read 16K bytes once.
			int numscanned;
			downloadedBytes = raf.length();
			// getContentLength is -1 when the length is unknown or above the int range. With an
			// empty file and a known length above the range this gives 0 + (-1) = -1, which reports
			// 80118; a reply with no length (chunked) is read to its end.
			if (downloadedBytes + conn.getContentLength() > 0 || conn.getContentLengthLong() == -1) {
				try {
					while ((numscanned = is.read(buf)) != -1) {
						// Cancel is seen only after a read returns, so the chunk just read (up to
						// 16 KB) is dropped.
						if (status != DownloadStatus.STATUS_PROGRESS) {
							break;
						}

						downloadedBytes += numscanned;
						listener.onBytesRead(numscanned);
						raf.write(buf, 0, numscanned);
					}
				} catch (SocketTimeoutException e) {
					PatchLog.warn(filePath + " is timed out");
					listener.onStopped(filePath, downloadedBytes);
					return;
				} catch (ProtocolException e) {
					PatchLog.warn(filePath + " is unexpected end of stream");
					listener.onStopped(filePath, downloadedBytes);
					return;
				}

				// A cancel is reported as an error with the path, code 0 and no message.
				// DownloadQueue uses this to drop the task.
				if (status == DownloadStatus.STATUS_CANCELED) {
					listener.onError(filePath, 0, null);
				} else {
					status = DownloadStatus.STATUS_COMPLETED;
					listener.onComplete(filePath);
				}
			} else {
				listener.onError(null, 80118, NXPatcher.Error.MessageTooLargeToDownload);
			}

		} catch (IOException e) {
			String msg = e.getMessage();
			msg = msg == null ? "" : msg.toLowerCase();
			// Connection and hostname failures count as resumable stops. Other I/O errors become
			// 80099.
			if (msg.contains("connect") || msg.contains("hostname")) {
				listener.onStopped(filePath, downloadedBytes);
			} else {
				e.printStackTrace();
				listener.onError(null, 80099, "Unknown Error.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(null, 80099, "Unknown Error.");
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}

			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
