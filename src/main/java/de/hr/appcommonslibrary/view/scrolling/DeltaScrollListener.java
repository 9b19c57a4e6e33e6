/*
 * Callback that receives the vertical scroll change since the previous notification.
 */
package de.hr.appcommonslibrary.view.scrolling;

public interface DeltaScrollListener
{
	void onScroll(int dy);
}
