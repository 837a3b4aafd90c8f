// 替代品：BadgeView（com.readystatesoftware.viewbadger）的小型实现，在目标控件右上角显示角标。
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	private View target;
	private int marginH, marginV;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		// The library's BadgeView gives a badge bold white text and, when shown, a default red
		// rounded background; this stub sets neither.
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginH = horizontal;
		marginV = vertical;
	}

	/** 第一次显示时把目标控件包进FrameLayout，角标放在右上角 **/
	public void show() {
		if (getParent() == null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			container.addView(target);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
			lp.setMargins(0, marginV, marginH, 0);
			container.addView(this, lp);
			parent.addView(container, index, params);
		}
		setVisibility(View.VISIBLE);
	}
}
