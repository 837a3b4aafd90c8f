/*
 * Builds base directory paths under external storage, computed once when the class loads.
 */
package com.obsaren.medical.utils.img;

import android.os.Environment;

public class SDCard {
	public static String SDCARD = Environment.getExternalStorageDirectory() +"/Android/data/obsaren/";

	/**
	 * The trailing slash lets callers append file names directly.
	 */
	public static String SDCARD_FILE = Environment.getExternalStorageDirectory() +"/Android/data/obsaren/"+"file/";
}
