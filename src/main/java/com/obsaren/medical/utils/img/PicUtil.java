/*
 * Writes a bitmap as a full-quality JPEG, creating the target directory first if it is absent.
 */
package com.obsaren.medical.utils.img;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicUtil {

	/** 把图片保存到SD卡（SDCard.SDCARD目录） **/
	public static void savaBitmapToSd(Bitmap bitmap, String name) {
		File dir = new File(SDCard.SDCARD);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// An existing file with the same name is overwritten.
			out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			// Write errors are only printed, so the caller gets no signal that the save failed.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
