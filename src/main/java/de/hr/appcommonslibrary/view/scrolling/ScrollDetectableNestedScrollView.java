/*
 * NestedScrollView that reports each vertical scroll change to an optional DeltaScrollListener as
 * the difference from the last seen offset, and scrolls by a relative amount with animation.
 */
package de.hr.appcommonslibrary.view.scrolling;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class ScrollDetectableNestedScrollView extends NestedScrollView implements ScrollDetectableView
{
	private DeltaScrollListener deltaScrollListener;
	private int lastScrollY = 0;

	public ScrollDetectableNestedScrollView(Context context)
	{
		super(context);
	}

	public ScrollDetectableNestedScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollDetectableNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		final int scrollY = getScrollY();

		if(deltaScrollListener != null && scrollY >= 0){
			// Example: lastScrollY 100 and scrollY 130 report 30; scrolling back to 90 then
			// reports -40.
			final int deltaY = scrollY - lastScrollY;
			deltaScrollListener.onScroll(deltaY);
		}

		// Updated even with no listener, so the first delta after one is set starts from the real
		// position.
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
		// smoothScrollTo takes an absolute target, hence current offset plus dy; each animation
		// step comes back through onScrollChanged.
		smoothScrollTo(0, getScrollY() + dy);
	}

	@Override
    public void scrollToTop()
	{
		// do nothing
	}
}
