/*
 * Points NewsFragment at the informationId category, so this tab lists its articles.
 */
package com.obsaren.medical.biz.newsfargment;

import com.obsaren.medical.http.HttpApiUtils;

/**
 * 信息发布
 */
public class OneFragment extends NewsFragment {

	@Override
	public String categoryId() {
		return HttpApiUtils.informationId;
	}
}
