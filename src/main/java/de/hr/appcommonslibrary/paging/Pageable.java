package de.hr.appcommonslibrary.paging;

import androidx.viewpager.widget.ViewPager;

/**
 * Implemented by components that expose their active ViewPager.
 */
public interface Pageable {

    /**
     *
     * @return the ViewPager representing the pageable which is actually displaying something
     */
    ViewPager getViewPager();
}
