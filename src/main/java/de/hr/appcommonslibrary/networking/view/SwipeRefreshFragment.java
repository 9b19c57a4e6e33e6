/*
 * Base fragment that wraps a subclass layout in a ProgressBarView inside an
 * ExtendedSwipeRefreshLayout, so that a pull gesture calls actualize. A fresh swipe layout is
 * built in each onCreateView and kept in a field for subclasses. A hook runs through a posted
 * callback after creation, and the spinner is dismissed when the fragment is destroyed.
 */
package de.hr.appcommonslibrary.networking.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.hr.appcommonslibrary.view.ProgressBarView;

public abstract class SwipeRefreshFragment extends Fragment {

    /**
     * Set in onCreateView; null before the view is first created.
     */
    protected ExtendedSwipeRefreshLayout swipeRefreshLayout;
    protected ProgressBarView progressBarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the fragment add items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // swipeRefreshLayout is null when the view was never created.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.dismissActivityIndicator();
        }
    }

    private View buildView(LayoutInflater inflater, ViewGroup container) {
        this.swipeRefreshLayout = createSwipeRefreshLayout();
        // Inflated without attaching to container, because the layout goes into the
        // ProgressBarView instead.
        this.progressBarView = createProgressBarView(inflater.inflate(getLayoutRessource(), container, false));
        this.swipeRefreshLayout.addView(progressBarView);
        return this.swipeRefreshLayout;
    }

    private ProgressBarView createProgressBarView(View childLayout) {
        ProgressBarView progressBarView = new ProgressBarView(getActivity());
        progressBarView.addView(childLayout);
        return progressBarView;
    }

    private ExtendedSwipeRefreshLayout createSwipeRefreshLayout() {
        ExtendedSwipeRefreshLayout swipeRefreshLayout = new ExtendedSwipeRefreshLayout(getActivity());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                actualize();
            }
        });
        // Runs later from the view's message queue, not during onCreateView itself.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                onSwipeRefreshInitialized();
            }
        });
        return swipeRefreshLayout;
    }

    /**
     * Empty by default; subclasses can override it to act once the swipe layout's posted callback
     * runs, for example to start a load.
     */
    protected void onSwipeRefreshInitialized() {

    }

    protected boolean canScrollUp() {
        return false;
    }

    /**
     * Layout resource inflated as the fragment's content.
     */
    protected abstract Integer getLayoutRessource();

    protected abstract void actualize();

}
