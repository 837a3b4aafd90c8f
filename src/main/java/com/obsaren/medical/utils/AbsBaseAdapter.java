/*
 * Recycles list rows for subclasses. The three-argument getView inflates the subclass's row layout
 * only when no recycled view is given and tags it with a ViewHolder. It then passes the holder to
 * the four-argument getView, which looks up child views through it.
 */
package com.obsaren.medical.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类：子类给出条目布局，用ViewHolder取控件
 */
public abstract class AbsBaseAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public AbsBaseAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** 条目布局 **/
	public abstract int itemLayoutRes();

	public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutRes(), parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder it was tagged with when it was inflated
			// here.
			holder = (ViewHolder) convertView.getTag();
		}
		return getView(position, convertView, parent, holder);
	}

	/** 缓存条目中的控件 **/
	public static class ViewHolder {
		private SparseArray<View> views = new SparseArray<View>();

		@SuppressWarnings("unchecked")
		public <T extends View> T obtainView(View convertView, int id) {
			View view = views.get(id);
			if (view == null) {
				// findViewById runs once per id per row; later binds of the same row reuse the
				// cached view.
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			return (T) view;
		}
	}
}
