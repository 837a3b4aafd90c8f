/*
 * Returns wall-clock time as milliseconds since the Unix epoch.
 */
package com.obsaren.medical.utils;

public class DataUtlis {

	/** 当前系统时间（毫秒） **/
	public static long getSystemTimeOfLong() {
		return System.currentTimeMillis();
	}
}
