/*
 * Pixel values that stay zero until MyApplication.onCreate fills in the width and height.
 */
package com.obsaren.medical.constant;

/**
 * 屏幕尺寸（由MyApplication启动时设置）
 */
public class LayoutValue {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	// 状态栏高度
	public static int SCREEN_RECT;
}
