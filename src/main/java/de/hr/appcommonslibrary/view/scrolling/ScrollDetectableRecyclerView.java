/*
 * RecyclerView that keeps its own scroll offset by summing dx and dy from every onScrolled
 * callback and forwards each vertical step to an optional DeltaScrollListener. Every constructor
 * attaches this one scroll listener through init. scrollY animates a relative scroll and
 * scrollToTop jumps to the first item.
 */
package de.hr.appcommonslibrary.view.scrolling;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollDetectableRecyclerView extends RecyclerView implements ScrollDetectableView
{
	private DeltaScrollListener deltaScrollListener;
	private int currentScrollPositionX = 0;
    private int currentScrollPositionY = 0;

	public ScrollDetectableRecyclerView(Context context)
	{
		super(context);

        init();
	}

	public ScrollDetectableRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

        init();
    }

	public ScrollDetectableRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

        init();
	}

	private void init()
	{
		addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // These are running totals since creation rather than values read from the layout.
                currentScrollPositionX += dx;
                currentScrollPositionY += dy;

                if(deltaScrollListener != null){
                    // dy is already the step just scrolled, so no previous offset is kept here,
                    // unlike the ScrollView variants.
                    deltaScrollListener.onScroll(dy);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
            }
        });
	}

	@Override
	public void setDeltaScrollListener(final DeltaScrollListener deltaScrollListener)
	{
		this.deltaScrollListener = deltaScrollListener;
	}

	@Override
    public void scrollY(final int dy)
	{
		smoothScrollBy(0, dy);
	}

	@Override
    public void scrollToTop()
	{
		((LinearLayoutManager)getLayoutManager()).scrollToPositionWithOffset(0, 0);
        // Y is zeroed by hand to match the jump to item 0 at offset 0; the cast above requires a
        // LinearLayoutManager.
        currentScrollPositionY = 0;
	}

	public int getCurrentScrollPositionX()
	{
		return currentScrollPositionX;
	}

    public int getCurrentScrollPositionY()
	{
		return currentScrollPositionY;
	}
}
