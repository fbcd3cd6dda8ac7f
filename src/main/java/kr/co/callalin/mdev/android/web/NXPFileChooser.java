/*
 * Lets a web page attach an image. It first asks for camera and storage permissions, then opens a
 * system chooser that offers picking an image and, where an app can handle it, taking a photo into
 * a new file under external storage. The permission callback builds the intents, registers a
 * result handler keyed by REQUEST_FILECHOOSER_EX, and only then starts the chooser. The handler
 * turns the activity result into a path string for the listener, or null on denial or cancel.
 */
package kr.co.callalin.mdev.android.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.io.File;
import java.util.Date;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Handles calling and responding after file chooser.
 * 파일 첨부 처리에 대한 Handler
 *
 */
public class NXPFileChooser {

	/**
	 * Both directories hang off the external storage root, read once at class load; photos go to
	 * Upload/Photo beneath it.
	 */
	private static final String UPLOAD_FILE_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "Upload";
	private static final String PHOTH_FILE_DIRECTORY = UPLOAD_FILE_DIRECTORY + File.separator + "Photo";

	/**
	 * Request code shared by startActivityForResult and the registered result callback; the two
	 * must match for the handler to receive the chooser's result.
	 */
	private static final int REQUEST_FILECHOOSER_EX = 10011;
	
	/**
	 * Show list of file chooser.
	 *
	 * <p>
	 * When finish choosing file, the result will be sent through listener.
	 *
     * @param targetActivity The Activity that call {@link Activity#startActivityForResult(Intent, int)}.
     * @param permissionTitle Permission title
     * @param fileChooserListener the listener when received the result.
	 */
	public static void show(@NonNull final Activity targetActivity, @Nullable final String permissionTitle, final NXPFileChooserListener fileChooserListener){
        NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance(targetActivity.getApplicationContext());
        NXPRequestPermissionInfo permissionInfo = new NXPRequestPermissionInfo.Builder()
                .setTitle(permissionTitle)
                .addPermission(Manifest.permission.CAMERA, 0, toyLocaleManager.getString(R.string.npres_runtime_permission_group_camera_description_2))
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, toyLocaleManager.getString(R.string.npres_runtime_permission_group_read_storage_description_2))
                .build();

        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(targetActivity, permissionInfo, 10004, new NXRuntimePermissionListener() {
            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                if(targetActivity.isFinishing()) {
					// The activity is finishing; report no result.
					if(fileChooserListener != null) {
                    	fileChooserListener.onReceiveResult(null);
					}
                    return;
                }

				// A null or empty grant array gets the same null result as a denial, and it is
				// checked first so isGrantsAllPermission only sees a non-empty array.
				if(grantResults == null || grantResults.length <= 0) {
					if(fileChooserListener != null) {
						fileChooserListener.onReceiveResult(null);
					}
					return;
				}

				if (!NXRuntimePermissionManager.isGrantsAllPermission(grantResults)) {
					// fail
					if(fileChooserListener != null) {
						fileChooserListener.onReceiveResult(null);
					}
					return;
				}

				Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String filePath = null;

                // An output file is attached only when some app resolves image capture; when none
                // resolves, camIntent carries no EXTRA_OUTPUT and filePath stays null.
                if(camIntent.resolveActivity(targetActivity.getPackageManager()) != null) {
                    File outputFile = createPhotoFile();
                    if(outputFile != null) {
                        Uri uri = Uri.fromFile(outputFile);
                        filePath = uri.toString();
                        camIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        // No photo file could be created, so the camera option is left out.
                        camIntent = null;
                    }
                }

				Intent galIntent = new Intent(Intent.ACTION_PICK);
				galIntent.setType("image/*");

                // EXTRA_INITIAL_INTENTS takes an array, so a dropped camera intent becomes an
                // empty array rather than null.
                Intent[] extraIntents;
                if(camIntent != null) {
					extraIntents = new Intent[]{
							camIntent
					};
                } else {
                	extraIntents = new Intent[0];
                }

				Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, galIntent);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

                // Registered before startActivityForResult so a handler is in place when the
                // result for REQUEST_FILECHOOSER_EX comes back.
                registerActivityResultCallback(filePath, fileChooserListener);

				targetActivity.startActivityForResult(chooserIntent, REQUEST_FILECHOOSER_EX);
			}
		});
	}

	/**
	 * Builds a File named photo_<current millis>.jpg in the photo folder, creating the folder if
	 * needed; the file itself is not created here. Returns null if the folder can't be made or an
	 * exception is thrown.
	 */
	private static File createPhotoFile() {
		try {
			// Create an image file name
			File storageDir = new File(PHOTH_FILE_DIRECTORY);

			if(storageDir.exists() || storageDir.mkdirs()) {
				File image = new File(storageDir, "photo_" + new Date().getTime() + ".jpg");
				return image;
			} else {
				return null;
			}
		} catch (Exception e) {
			ToyLog.d("Exception while creating photo file : " + e.getMessage());
			e.printStackTrace();
		}

		return null;
	}

    private static void registerActivityResultCallback(final String cameraPhotoPath, final NXPFileChooserListener fileChooserListener) {
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_FILECHOOSER_EX, new NPActivityResultManager.ActivityResultCallback() {
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if(fileChooserListener == null) {
                    return;
                }

                // -1 is Activity.RESULT_OK; a cancel or any other code reports null.
                if(resultCode != -1) {
                    fileChooserListener.onReceiveResult(null);
                    return;
                }

                String resultPath;
                // With no data URI in the result, the path prepared for the camera is returned
                // (null if none was prepared); otherwise the picked item's URI string is.
                if(data == null || data.getData() == null) {
                    resultPath = cameraPhotoPath;
                } else {
                    resultPath = data.getDataString();
                }

                fileChooserListener.onReceiveResult(resultPath);
            }
        });
    }
}
