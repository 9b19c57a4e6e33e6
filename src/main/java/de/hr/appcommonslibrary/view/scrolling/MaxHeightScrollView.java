/*
 * ScrollView whose height is capped at a pixel limit (200 px unless XML sets maxHeight) and which
 * can report whether its child overflows it; the limit is applied on every measure pass.
 */
package de.hr.appcommonslibrary.view.scrolling;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import de.hr.appcommonslibrary.R;

public class MaxHeightScrollView extends ScrollView
{
	private int maxHeight = 200;

	public MaxHeightScrollView(final Context context)
	{
		super(context);
	}

	public MaxHeightScrollView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public MaxHeightScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	/**
	 * With the single-argument constructor maxHeight keeps its 200 px default.
	 */
	private void init(final Context context, final AttributeSet attrs)
	{
		if(attrs != null){
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
			// getDimensionPixelSize turns a dp or sp value from XML into whole pixels; a missing
			// attribute keeps 200, and recycle returns the array to its pool.
			maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 200);
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The parent's height spec is replaced by AT_MOST maxHeight, so with 200 a 120 px child
		// plus padding sizes the view to fit, while a 500 px child gives 200 and scrolls.
		heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean canScroll()
	{
		final View child = getChildAt(0);
		if(child != null){
			int childHeight = child.getHeight();
			// Heights come from the last layout, so the answer means something only after layout;
			// view 200, child 250, no padding gives true.
			return getHeight() < (childHeight + getPaddingTop() + getPaddingBottom());
		}
		return false;
	}
}
