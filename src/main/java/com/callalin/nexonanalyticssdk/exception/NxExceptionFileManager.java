/*
 * Keeps exception entries in one text file under the app's files directory and turns them back
 * into a list of maps. Each write appends one JSON object, preceded by a comma when the file
 * already has content, so the file holds a comma-separated sequence with no brackets; readFile
 * adds the brackets and parses it with Gson. deleteFile removes the file, so the next write starts
 * a fresh sequence.
 */
package com.callalin.nexonanalyticssdk.exception;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;

public class NxExceptionFileManager {
	private static final String PACKAGE_NAME = "/analytics_subdata";
	public static final String EXCEPTION_FILE_NAME = "nexonanalytics_exception.txt";
	private static final NxExceptionFileManager INSTANCE = new NxExceptionFileManager();

	private NxExceptionFileManager() {

	}

	public static NxExceptionFileManager getInstance() {
		return INSTANCE;
	}

	public void writeFile(Context mContext, String message) {
		File saveDir = new File(mContext.getFilesDir().getAbsolutePath() + PACKAGE_NAME);
		if (!saveDir.exists()) {
			NxLogcat.d("Save Dir is not exist!!");
			// mkdir creates just this one level under the files directory.
			saveDir.mkdir();
		}
		String filePath = saveDir + "/" + EXCEPTION_FILE_NAME;
		File exFile = new File(filePath);
		// A missing or empty file gets no leading comma; e.g. two writes leave '{...}' and then
		// ',{...}' on separate lines.
		boolean isContent = true;
		if (!exFile.exists() || exFile.length() <= 0) {
			isContent = false;
		}

		BufferedWriter writer = null;
		try {
			// Append mode keeps earlier entries; write errors are only logged.
			writer = new BufferedWriter(new FileWriter(exFile, true));
			if (isContent) {
				writer.append(",");
			}
			writer.append(message);
			writer.newLine();
		} catch (Exception e) {
			NxLogcat.e("Write File, " + e.toString());
		} finally {
			if (writer != null) {
				NxUtils.close(writer);
			}
		}
	}

	public List<Map<String, Object>> readFile(Context mContext) {
		File exFile = new File(
				mContext.getFilesDir().getAbsolutePath() + PACKAGE_NAME + "/" + EXCEPTION_FILE_NAME);
		if (!exFile.exists()) {
			NxLogcat.d("file not exists!");
			return null;
		}
		List<Map<String, Object>> messageList = null;
		// Sized by byte length, which is at least the character count, and the loop also stops at
		// end of file, so only the characters actually read are used.
		char[] buffer = new char[(int) exFile.length()];
		FileReader reader = null;
		try {
			reader = new FileReader(exFile);
			int total = 0;
			int count;
			while (total < buffer.length
					&& (count = reader.read(buffer, total, buffer.length - total)) > 0) {
				total += count;
			}
			String data = new String(buffer, 0, total);
			// Brackets turn the stored sequence into a JSON array; an empty file gives '[]' and an
			// empty list, and any read or parse error returns null. Gson returns numeric values as
			// Double.
			data = "[" + data;
			data = data + "]";
			Gson gson = new Gson();
			messageList = gson.fromJson(data, new TypeToken<List<Map<String, Object>>>() {
			}.getType());
		} catch (Exception e) {
			NxLogcat.e("Read File, " + e.toString());
			return null;
		} finally {
			if (reader != null) {
				NxUtils.close(reader);
			}
		}

		return messageList;
	}

	public boolean deleteFile(Context mContext) {
		File exFile = new File(
				mContext.getFilesDir().getAbsolutePath() + PACKAGE_NAME + "/" + EXCEPTION_FILE_NAME);
		// Returns false when there was no file to delete.
		return exFile.delete();
	}
}
