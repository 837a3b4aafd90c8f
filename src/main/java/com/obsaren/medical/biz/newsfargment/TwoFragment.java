/*
 * Points NewsFragment at the industryId category, so this tab lists its articles.
 */
package com.obsaren.medical.biz.newsfargment;

import com.obsaren.medical.http.HttpApiUtils;

/**
 * 行业资讯
 */
public class TwoFragment extends NewsFragment {

	@Override
	public String categoryId() {
		return HttpApiUtils.industryId;
	}
}
