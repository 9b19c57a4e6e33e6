/*
 * Common contract for containers that report vertical scroll deltas and scroll on request.
 */
package de.hr.appcommonslibrary.view.scrolling;

public interface ScrollDetectableView
{
	void setDeltaScrollListener(DeltaScrollListener listener);
	int getScrollY();
	void scrollY(final int dy);
	void scrollToTop();
}
