/*
 * Shows a loaded bitmap as a circle by cropping its centred square and rounding that square with a
 * radius of half its side.
 */
package com.obsaren.medical.utils.img;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 圆形头像显示
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// For a 200x100 bitmap, size is 100, the crop starts at (50, 0) and the radius passed on
		// is 50.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// 取中间的正方形再切圆
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		imageAware.setImageBitmap(FileUtil.getRoundedCornerBitmap(square, size / 2f));
	}
}
