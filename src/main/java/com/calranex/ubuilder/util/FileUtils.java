/*
 * Caches bitmaps as PNG files in a pic folder under the app cache dir, which the constructor
 * creates. Each file is named by the caller. A file can be checked for, decoded into a bitmap, or
 * written from one.
 */
package com.calranex.ubuilder.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的文件缓存，按名字存取
 */
public class FileUtils {
	private File cacheDir;

	public FileUtils(Context context) {
		cacheDir = new File(context.getCacheDir(), "pic");
		cacheDir.mkdirs();
	}

	public boolean isFileExists(String fileName) {
		File file = new File(cacheDir, fileName);
		// A file of zero length counts as missing.
		return file.exists() && file.length() > 0;
	}

	public Bitmap getBitmap(String fileName) {
		return BitmapFactory.decodeFile(new File(cacheDir, fileName).getPath());
	}

	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = new FileOutputStream(new File(cacheDir, fileName));
		try {
			// PNG is lossless, so the quality value of 100 has no effect. The stream is closed
			// even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
