package com.syvevex.yuediao.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.syvevex.yuediao.DemoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files the app writes itself.
 */
public class FileUtils {

	/**
	 * Writes the bitmap as NAME.jpg into the app's upload folder (SysConstants.PATH_UPIMAGE under
	 * the app's external files folder, or its internal one when there is no external storage) and
	 * returns the file's path; null when it cannot be written.
	 */
	public static String saveBitmapStr(Bitmap bm, String name) {
		File dir = new File(baseDir(), SysConstants.PATH_UPIMAGE);
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e("FileUtils", "cannot make " + dir);
			return null;
		}
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e("FileUtils", "cannot write " + file, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// already written or already failed
				}
			}
		}
	}

	private static File baseDir() {
		DemoApplication app = DemoApplication.getInstance();
		if (app != null) {
			File ext = app.getExternalFilesDir(null);
			return ext != null ? ext : app.getFilesDir();
		}
		return Environment.getExternalStorageDirectory();
	}
}
