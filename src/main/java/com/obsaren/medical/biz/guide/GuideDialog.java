/*
 * Shows a full-width dialog that cannot be cancelled, holding a ViewPager of images loaded from
 * the given URLs. Tapping a page moves to the next one, and tapping the last page dismisses the
 * dialog, so that tap is the only way this class closes it.
 */
package com.obsaren.medical.biz.guide;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obsaren.medical.R;
import com.obsaren.medical.constant.LayoutValue;

import java.util.List;

/**
 * 第一次进入app时的引导图，滑动查看，点最后一张关闭
 */
public class GuideDialog {
	private Activity act;
	private List<String> urls;
	private int top;// 状态栏高度
	private Dialog dialog;

	public GuideDialog(Activity act, List<String> urls, int top) {
		this.act = act;
		this.urls = urls;
		this.top = top;
	}

	public void showDialog() {
		// Final because the click listener created for each page calls setCurrentItem on it.
		final ViewPager viewPager = new ViewPager(act);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(act);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(urls.get(position), imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position == urls.size() - 1) {
							// dialog is assigned after the adapter is set but before show, so it
							// is non-null by the time a page can be tapped.
							dialog.dismiss();
						} else {
							viewPager.setCurrentItem(position + 1);
						}
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		dialog = new Dialog(act, R.style.Theme_Dialog_main);
		dialog.setCancelable(false);
		dialog.setContentView(viewPager);
		dialog.show();
		// The height leaves room for the status bar: with a 1920-pixel screen and top of 60, the
		// dialog is 1920 - 60 = 1860 pixels tall.
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH, LayoutValue.SCREEN_HEIGHT - top);
	}
}
