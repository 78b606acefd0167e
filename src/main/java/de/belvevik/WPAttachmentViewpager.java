package de.belvevik;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the attachment viewer. A zooming PhotoView hands it pointer events that ViewPager
 * can't follow; those are not intercepted instead of ending the activity.
 */
public class WPAttachmentViewpager extends ViewPager {

	public WPAttachmentViewpager(Context context) {
		super(context);
	}

	public WPAttachmentViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
