/*
 * A ScrollView that takes a gesture away from its children only once the finger travels mainly
 * vertically, so horizontal drags stay with them. The down position is saved in fields and
 * compared on each move. The down event also goes to the scroll view's own touch handling. The
 * remaining overrides just defer to ScrollView.
 */
package com.braberia;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollViewX extends ScrollView {
	/**
	 * Set on ACTION_DOWN and read on each later ACTION_MOVE of the same gesture.
	 */
	private float gTouchStartX, gTouchStartY;//起始点
	private boolean isCash;//是否提现

	public MyScrollViewX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);    
    }    
    public MyScrollViewX(Context context, AttributeSet attrs) {    
        super(context, attrs);    
    }    
    public MyScrollViewX(Context context) {    
        super(context);    
    }    
    
    
    /**
	 * 对手指事件进行拦截操作
	 * @param event
	 * @return true:拦截该事件,自己处理这个事件
	 * 		   false:不自己处理交给子view去处理
	 */
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;		
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			gTouchStartX = event.getX();
			gTouchStartY = event.getY();
			//如果返回的是false,那么onTouchEvent就不会获取到那下一次事件
			super.onTouchEvent(event);			
			break;
		case MotionEvent.ACTION_MOVE:
		//获取手指到达的最新的X坐标值
			final float x = event.getX();
			//得到滑动距离长度
			final float xDistance = Math.abs(x - gTouchStartX);
			final float yDistance  = Math.abs(event.getY() - gTouchStartY);
			
			// Vertical travel must exceed half the horizontal travel and 4 pixels. For example, x
			// 10 and y 6 gives 12 > 10, so the event is intercepted, while y 4 is never enough.
			if(2*yDistance>xDistance && yDistance > 4) {
				result = true;
			} else {
				result = false;
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {	
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
}
