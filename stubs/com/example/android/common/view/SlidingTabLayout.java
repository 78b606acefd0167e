/*
 * Stand-in for the SlidingTabLayout sample class, which no registry serves: a row of tabs showing
 * the pager's page titles. A tap on a tab selects its page, and the tabs follow the pager, with
 * the selected one underlined in the colorizer's colour.
 */
package com.example.android.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		int getIndicatorColor(int position);
	}

	private final LinearLayout strip;
	private final Paint indicator = new Paint();
	private boolean distributeEvenly;
	private TabColorizer colorizer;
	private ViewPager pager;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		strip = new LinearLayout(context) {
			@Override
			protected void onDraw(android.graphics.Canvas canvas) {
				super.onDraw(canvas);
				View tab = pager == null ? null : getChildAt(pager.getCurrentItem());
				if (tab != null) {
					indicator.setColor(colorizer == null ? Color.WHITE : colorizer.getIndicatorColor(pager.getCurrentItem()));
					canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), indicator);
				}
			}
		};
		strip.setWillNotDraw(false);
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		this.colorizer = colorizer;
	}

	/**
	 * A null pager throws here, whereas the sample class accepts null and leaves the strip empty.
	 */
	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		strip.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.WHITE);
			tab.setPadding(dp(16), dp(12), dp(16), dp(12));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams lp = distributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			strip.addView(tab, lp);
		}
		// Only a finished page change moves the scroll and the underline in this stub; the sample
		// class also tracks the pager while it is dragged between pages.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				View tab = strip.getChildAt(position);
				if (tab != null)
					smoothScrollTo(tab.getLeft(), 0);
				strip.invalidate();
			}
		});
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
