package com.telnovan.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Class keeps the one photo the camera writes for a job upload. The photo lives in a folder of
 * the app's external files directory, which the app's FileProvider paths cover.
 */
public class MediaFetcherUtility {

	private static final String FOLDER_NAME = "JobImages";
	private static final String IMAGE_NAME = "captured_image.jpg";

	private Activity mActivity;

	public MediaFetcherUtility(Activity activity) {
		mActivity = activity;
	}

	private File getFolder() {
		return new File(mActivity.getExternalFilesDir(null), FOLDER_NAME);
	}

	/**
	 * Always the same file, so a new photo replaces the last one. The folder is made when missing.
	 */
	public String getCapturedImagePath() {
		File mFolder = getFolder();
		if (!mFolder.exists()) {
			mFolder.mkdirs();
		}
		return new File(mFolder, IMAGE_NAME).getPath();
	}

	/**
	 * Returns null when the file cannot be decoded.
	 */
	public Bitmap getbitmapImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Removes the folder together with the photo in it.
	 */
	public void deleteDirectory() {
		File mFolder = getFolder();
		File[] mFiles = mFolder.listFiles();
		if (mFiles != null) {
			for (File mFile : mFiles) {
				mFile.delete();
			}
		}
		mFolder.delete();
	}
}
