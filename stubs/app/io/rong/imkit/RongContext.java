// 替代品：融云 IM SDK 的 RongContext 简单替身，只保存用户信息缓存。
package io.rong.imkit;

import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongContext {

	private static final RongContext instance = new RongContext();
	private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<String, UserInfo>();

	public static RongContext getInstance() {
		return instance;
	}

	public Map<String, UserInfo> getUserInfoCache() {
		return userInfoCache;
	}
}
