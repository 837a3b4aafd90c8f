/*
 * Points NewsFragment at the newsId category, so this tab lists its articles.
 */
package com.obsaren.medical.biz.newsfargment;

import com.obsaren.medical.http.HttpApiUtils;

/**
 * 健康资讯
 */
public class ThreeFragment extends NewsFragment {

	@Override
	public String categoryId() {
		return HttpApiUtils.newsId;
	}
}
