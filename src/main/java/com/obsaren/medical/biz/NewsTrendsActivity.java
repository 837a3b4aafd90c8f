/*
 * Hosts three news fragments in a ViewPager that is kept in step with a RadioGroup, opening on the
 * tab index passed in the intent. Leaving through the header button or the back key is blocked
 * until the static handler receives message 1. That message sets the shared isClose flag and hides
 * the layout, while message 2 shows a failure toast. finish broadcasts INTENT_ACTION_finish and
 * clears isClose, so the next instance starts locked again.
 */
package com.obsaren.medical.biz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obsaren.medical.R;
import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.newsfargment.OneFragment;
import com.obsaren.medical.biz.newsfargment.ThreeFragment;
import com.obsaren.medical.biz.newsfargment.TwoFragment;
import com.obsaren.medical.constant.Constant;

import java.util.ArrayList;

public class NewsTrendsActivity extends FragmentActivity {
	private ViewPager viewPager;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private RadioGroup radioGroup;
	private int currIndex = 0;
	/**
	 * Static, so it is shared across instances and set by the static handler. It stays true until
	 * finish resets it.
	 */
	private static boolean isClose = false;
	/**
	 * Static so the static handler can hide it; it holds the view from whichever instance ran
	 * initView most recently.
	 */
	private static LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_trends_activity);
		// The starting tab must be 0 to 2 so it matches both a page and a RadioGroup child, since
		// getChildAt returns null for other indexes.
		currIndex = getIntent().getIntExtra(Constant.ID_STRING, 0);
		initView();
	}

	private void initView() {
		layout = (LinearLayout) findViewById(R.id.fragment_order_layout);
		radioGroup = (RadioGroup) findViewById(R.id.fragment_radiogroup);
		viewPager = (ViewPager) findViewById(R.id.frame_main_viewpage);

		fragmentList.add(new OneFragment());
		fragmentList.add(new TwoFragment());
		fragmentList.add(new ThreeFragment());
		viewPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 5 is more than the three pages, so all fragments stay attached while swiping.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setCurrentItem(currIndex);
		RadioButton rb = (RadioButton) radioGroup.getChildAt(currIndex);
		// The button is checked before the listener below is set, so the initial selection does
		// not trigger a page change.
		rb.setChecked(true);

		findViewById(R.id.header_exit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isClose) {
							finish();
						}
					}
				});
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps button ids to page indexes. When onPageSelected checks a button,
						// this sets the already selected page again, which does not start a loop.
						switch (checkedId) {
						case R.id.fragment__radiobutton1:
							viewPager.setCurrentItem(0);
							break;
						case R.id.fragment__radiobutton2:
							viewPager.setCurrentItem(1);
							break;
						case R.id.fragment_radiobutton3:
							viewPager.setCurrentItem(2);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * fragment适配器
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
			super(fm);
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int pos) {
			return list.get(pos);
		}

	}

	/**
	 * 监听viewpager改变
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Relies on the RadioGroup's child order matching the page order.
			RadioButton rb = (RadioButton) radioGroup.getChildAt(position);
			rb.setChecked(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is always consumed, and it finishes only after isClose is set.
		// Repeated key events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (isClose) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 unlocks exit and hides the layout, and message 2 reports a data failure
			// with a toast. Senders must post only after initView has set layout.
			if (msg.what == 1) {
				isClose = true;
				layout.setVisibility(View.GONE);
				System.out.println("可退出了");
			} else if (msg.what == 2) {
				Toast.makeText(MyApplication.getContext(), "数据获取失败，请退出重试！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void finish() {
		// The broadcast goes out before isClose is cleared and before super.finish, whether the
		// back key or the header button triggered it.
		sendBroadcast(new Intent(Constant.INTENT_ACTION_finish));
		isClose = false;
		super.finish();
	}

}
