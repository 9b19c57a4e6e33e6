package de.hr.appcommonslibrary.paging;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * FragmentPagerAdapter that also looks up its live fragments by the tag FragmentPagerAdapter
 * assigns, using the pager's id and the position.
 */
public abstract class ExtendedFragmentPagerAdapter<T> extends FragmentPagerAdapter {

    private final ViewPager viewPager;
    private FragmentManager fragmentManager;

    public ExtendedFragmentPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws ClassCastException if createFragment returns anything that is not a Fragment.
        return (Fragment) createFragment(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The superclass only detaches the fragment; the explicit remove below drops it from the
        // FragmentManager as well, so a later getItem creates a fresh one.
        super.destroyItem(container, position, object);

        FragmentManager fragmentManager = ((Fragment) object).getFragmentManager();

        if (fragmentManager != null) {
            // Commit can throw, for example after state has been saved; the failure is logged and
            // the fragment stays attached to the manager.
            try {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove((Fragment) object);
                transaction.commit();
            } catch (Exception e) {
                Log.e(ExtendedFragmentPagerAdapter.class.getName(), "Fragment konnte nicht entfernt werden", e);
            }
        }
    }

    /**
     * Get the current fragment that corresponds to the item at the specified position.
     *
     * @param position The position of the fragment
     * @return the fragment for the respective position or null if fragment is currently not instantiated
     */
    public T getFragment(int position) {
        // Unchecked cast; returns null when no fragment with that tag exists.
        return (T) fragmentManager.findFragmentByTag(getFragmentTag(viewPager.getId(), position));
    }

    /**
     * Collect all previously instantiated fragments
     *
     * @return a collection holding all so far instantiated fragments
     */
    public Collection<T> getInstantiatedFragments() {
        List<T> result = new ArrayList<T>();

        // Positions whose fragment is not instantiated are skipped, so the result may be shorter
        // than getCount().
        for(int i = 0; i < getCount(); i++) {
            T fragment = getFragment(i);
            if (fragment != null) {
                result.add(fragment);
            }
        }

        return result;
    }

    private String getFragmentTag(int viewPagerId, int index) {
        // Must match the tag format FragmentPagerAdapter uses, e.g. pager id 5, index 2 gives
        // "android:switcher:5:2"; otherwise getFragment finds nothing.
        return "android:switcher:" + viewPagerId + ":" + index;
    }

    public abstract T createFragment(int position);
}
