/*
 * ScrollView that reports each vertical scroll change to an optional DeltaScrollListener as the
 * difference from the last non-negative offset, and scrolls by a relative amount with animation.
 */
package de.hr.appcommonslibrary.view.scrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollDetectableScrollView extends ScrollView implements ScrollDetectableView
{
	private DeltaScrollListener deltaScrollListener;
	private int lastScrollY = 0;

	public ScrollDetectableScrollView(Context context)
	{
		super(context);
	}

	public ScrollDetectableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollDetectableScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		final int scrollY = getScrollY();

		if(scrollY < 0){
			// Negative offsets return before lastScrollY is updated, so the next delta is measured
			// from the last offset at or above zero.
			return;
		}

		if(deltaScrollListener != null && scrollY >= 0){
			final int deltaY = scrollY - lastScrollY;
			deltaScrollListener.onScroll(deltaY);
		}

		lastScrollY = scrollY;
	}

	@Override
	public void setDeltaScrollListener(final DeltaScrollListener deltaScrollListener)
	{
		this.deltaScrollListener = deltaScrollListener;
	}

	@Override
    public void scrollY(final int dy)
	{
		// smoothScrollTo wants an absolute target, so dy is added to the current offset.
		smoothScrollTo(0, getScrollY() + dy);
	}

	@Override
    public void scrollToTop()
	{
		// do nothing
	}
}
