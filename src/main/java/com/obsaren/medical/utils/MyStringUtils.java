/*
 * Checks strings for blank content and phone-number format.
 */
package com.obsaren.medical.utils;

import java.util.regex.Pattern;

public class MyStringUtils {

	// 大陆手机号：1开头，第二位3-9，共11位
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 是否为空 **/
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 手机号格式不正确时返回 true **/
	public static boolean resultsPhone(String phone) {
		// Blank or whitespace-only input counts as invalid before the pattern is tried;
		// "13812345678" matches, so it returns false.
		return isEmpty(phone) || !PHONE.matcher(phone).matches();
	}
}
