/*
 * Base for a news category tab. Subclasses give only the category id, and this fragment posts it
 * to the article endpoint and shows the JSON reply in a ListView. Each reply is reported to
 * NewsTrendsActivity through its static handler, with message 1 on success and 2 on failure.
 */
package com.obsaren.medical.biz.newsfargment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obsaren.medical.R;
import com.obsaren.medical.biz.NewsTrendsActivity;
import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.http.HttpManager;
import com.obsaren.medical.utils.AbsBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻动态的一个栏目：按栏目ID获取文章列表
 */
public abstract class NewsFragment extends Fragment {
	/**
	 * Shared by the callback, which rewrites it, and the adapter, which reads it each time a row
	 * is drawn.
	 */
	private List<JSONObject> articles = new ArrayList<JSONObject>();
	private ArticleAdapter adapter;

	/** 栏目ID **/
	public abstract String categoryId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.news_fragment, container, false);
		adapter = new ArticleAdapter();
		listView.setAdapter(adapter);
		// Runs on every onCreateView, so each recreated view fetches the list again.
		getArticle();
		return listView;
	}

	// 获取文章列表
	private void getArticle() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("categoryId", categoryId()));
		// The callback is named as a string, so renaming getArticleCallBackMethod means changing
		// this argument too.
		HttpManager.requestFragmentPostParam(HttpApiUtils.GET_ARTICLE, params, this, false, "getArticleCallBackMethod");
	}

	// 回调函数：成功通知NewsTrendsActivity可退出，失败提示
	public void getArticleCallBackMethod(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.getBoolean("result")) {
				NewsTrendsActivity.handler.sendEmptyMessage(2);
				return;
			}
			JSONArray array = json.getJSONArray("data");
			// Cleared first so a new reply replaces the list rather than adding duplicates.
			articles.clear();
			for (int i = 0; i < array.length(); i++) {
				articles.add(array.getJSONObject(i));
			}
			adapter.notifyDataSetChanged();
			NewsTrendsActivity.handler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error partway through the array leaves the list partly filled and the
			// adapter not notified, then reports failure.
			NewsTrendsActivity.handler.sendEmptyMessage(2);
		}
	}

	class ArticleAdapter extends AbsBaseAdapter {

		public ArticleAdapter() {
			super(getActivity());
		}

		@Override
		public int getCount() {
			return articles.size();
		}

		@Override
		public Object getItem(int position) {
			return articles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int itemLayoutRes() {
			return R.layout.news_list_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
			TextView tv_title = holder.obtainView(convertView, R.id.news_title_TV);
			TextView tv_time = holder.obtainView(convertView, R.id.news_time_TV);
			// optString yields an empty string for a missing key, so an article without a title or
			// time shows a blank field.
			tv_title.setText(articles.get(position).optString("title"));
			tv_time.setText(articles.get(position).optString("time"));
			return convertView;
		}
	}
}
