package de.hr.appcommonslibrary.paging;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * PagerAdapter over plain views that keeps a position-to-view map of the currently attached views.
 */
public abstract class ExtendedPagerAdapter<T extends View> extends PagerAdapter {

    /**
     * Holds only views between instantiateItem and destroyItem; a second view for one position
     * replaces the first.
     */
    private Map<Integer, T> instantiatedViews = new HashMap<Integer, T>();
    private PagerAdapterListener pagerAdapterListener;
    private boolean instantiated = false;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T item = createView(position, container);
        container.addView(item);
        instantiatedViews.put(position, item);
        return item;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        instantiatedViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Returns 0, so subclasses must override it or the pager shows no pages.
        return 0;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);

        // The listener fires only once, after the first update pass, and never again, not even
        // after reinit.
        if (!instantiated) {
            instantiated = true;

            if (pagerAdapterListener != null) {
                pagerAdapterListener.onAdapterInitialized();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages; reinit
        // relies on this.
        return POSITION_NONE;
    }

    protected abstract T createView(int position, ViewGroup viewGroup);

    /**
     * Get the view for the item at the specific position or null if view is not instantiated yet.
     *
     * @param position position of the item the view displays
     * @return view for item at position. Null if View not instantiated yet.
     */
    public T getView(int position) {
        return instantiatedViews.get(position);
    }

    /**
     * Collect all previously instantiated views
     *
     * @return a collection holding all so far instantiated views
     */
    public Collection<T> getInstantiatedViews() {
        // Live view of the map, not a copy; it changes as pages are created and destroyed.
        return instantiatedViews.values();
    }


    public void setPagerAdapterListener(PagerAdapterListener pagerAdapterListener) {
        this.pagerAdapterListener = pagerAdapterListener;
    }

    /**
     * This function forces a complete refresh of all Views (by calling notifyDataSetChanged).
     */
    public void reinit() {
        notifyDataSetChanged();
    }

    public interface PagerAdapterListener {
        void onAdapterInitialized();
    }
}
