/*
 * Bottom sheet where the user picks favourite routes, with one tab page per route source.
 * Construction builds the views and the pager, then reload fetches the available routes.
 * updateView merges them with the stored favourites, groups them by source and builds one chooser
 * view per source into transportRoutesChooserViews. The pager adapter and the page listener both
 * read that map in sort-index order. Saving gathers the selected routes of every page, stores
 * them, notifies the listener and closes the dialog.
 */
package de.hr.hrradio.traffic.view.favorites;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.paging.ExtendedPagerAdapter;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.MyApplication;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.Reloadable;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.tracking.WandaLevel2;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.api.TransportApi;
import de.hr.hrradio.traffic.model.api.TransportUserPreferenceManager;
import de.hr.hrradio.traffic.util.TransportUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * BottomSheet-style Dialog, welches dem User eine Auswahl von verfügbaren Strecken anbietet.
 * <p>
 * Beim Speichern der Auswahl wird der {@link FavoriteTrafficChooserListener}
 * aufgerufen.
 */
public class FavoriteTransportRoutesDialog extends BottomSheetDialog implements Reloadable, InjectableView {

    /**
     * Field initialisers run after the BottomSheetDialog constructor but before the constructor
     * body, so getContext() already works here while this.context is still null.
     */
    private final TransportUserPreferenceManager userDefaultManager = new TransportUserPreferenceManager(getContext());
    private final Activity context;
    private WindowUtil windowUtil;
    private DpPixelUtil dpPixelUtil;
    private FavoriteTrafficChooserListener favoriteTrafficChooserListener;

    private FrameLayout contentContainer;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button saveButton;

    private FavoriteTransportRoutesPagerAdapter viewPagerAdapter;
    private DataLoadingManager dataLoadingManager;
    /**
     * Replaced as a whole by updateView on every successful load.
     */
    private Map<TransportSource, List<TransportRoute>> groupedTransportRoutes = new HashMap<>();
    /**
     * Read by the pager adapter, the page listener and persistUserFavoriteSettings. Each reload
     * replaces it, so selections made on the old views but not saved are lost.
     */
    private Map<TransportSource, TransportRoutesChooserView> transportRoutesChooserViews = new HashMap<>();

    public FavoriteTransportRoutesDialog(Activity context) {
        super(context, R.style.BottomSheetTheme);
        this.context = context;
        init();
    }

    private void init() {
        // The utilities must exist before initLayout, which uses dpPixelUtil. initLayout must run
        // before the other steps, which use the views it looks up.
        windowUtil = new WindowUtil(context);
        dpPixelUtil = new DpPixelUtil(context);

        initLayout();
        initDataLoadingManager();
        initViewPager();
        initTabLayout();
        initSaveButton();
        // First load at construction; show() loads again.
        reload();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.dialog_favorite_transport_routes_chooser, null);
        setContentView(view);

        // BottomSheet-Höhe konfigurieren
        View parent = (View) view.getParent();
        // After setContentView the inflated view's parent is the sheet carrying the
        // BottomSheetBehavior; from() throws if the view has no such behavior.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // A peek height of 800dp lets the collapsed sheet already show up to that much content.
        behavior.setPeekHeight(dpPixelUtil.dpToPx(800));

        contentContainer = findViewById(R.id.contentContainer);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        saveButton = findViewById(R.id.saveButton);

        TabletSupportUtil.setMaxWidthForDialg(this, context, view);
    }

    private void initDataLoadingManager() {
        int stationLinkColorResId = RadioStationManager.getInstance().getSelectedStationLinkColorResId();
        // The lambda lets the loading manager start another load.
        dataLoadingManager = new DataLoadingManager(getContext(), this, stationLinkColorResId, R.color.textPrimary, R.color.background, () -> {
            reload();
        });
    }

    private void initViewPager() {
        viewPagerAdapter = new FavoriteTransportRoutesPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages are ordered here by sort index exactly as in the adapter, so position maps
                // to the same source in both. For example, with sources of sort index 2 and 5,
                // position 1 is the source with 5. Only the visible page's RecyclerView keeps
                // nested scrolling on, so the sheet reacts to that list alone.
                List<TransportSource> sortedTransportSources = TransportUtil.sortTransportSources(transportRoutesChooserViews.keySet());
                for (TransportSource curSource : sortedTransportSources) {
                    // Nested Scrolling setzen / entfernen
                    TransportRoutesChooserView curView = transportRoutesChooserViews.get(curSource);
                    int curViewIndex = sortedTransportSources.indexOf(curSource);
                    if (curViewIndex == position) {
                        curView.getRecyclerView().setNestedScrollingEnabled(true);
                    } else {
                        curView.getRecyclerView().setNestedScrollingEnabled(false);
                    }
                }
                // Content Container nochmal layouten nachdem sich der Inhalt verändert hat
                contentContainer.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initTabLayout() {
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
    }

    private void trackPI() {
        ((MyApplication) context.getApplication()).getTracking()
                .trackPageImpression(WandaLevel2.TRANSPORT.getLevel2Value(), "UserSelection", null, "edit");
    }

    private void saveSettings() {
        // Stored first so the listener, called next, sees the new favourites; dismiss comes last.
        persistUserFavoriteSettings();

        if (favoriteTrafficChooserListener != null) {
            favoriteTrafficChooserListener.settingsChanged();
        }

        dismiss();
    }

    private void persistUserFavoriteSettings() {
        List<TransportRoute> selectedTransportRoutes = new ArrayList<>();
        try {
            // Iterates a HashMap, so the stored list is not ordered by source. Favourites of
            // source UNKNOWN get no page and so are not part of what is written back.
            for (TransportRoutesChooserView curView : transportRoutesChooserViews.values()) {
                selectedTransportRoutes.addAll(curView.getSelectedTransportRoutes());
            }
            // Replaces the whole stored list; an empty selection stores an empty list.
            userDefaultManager.persistFavoriteTransportRoutes(selectedTransportRoutes);
        } catch (JSONException e) {
            Log.e(getClass().getName(), "UserFavoriteSettings konnten nicht persistiert werden", e);
        }
    }

    @Override
    public void show() {
        super.show();
        updateTintColor();
        // Every showing reloads routes and stored favourites, so the pages always start from the
        // last saved state.
        reload();
        trackPI();
    }

    /**
     * Erzeugt pro TransportSource eine Kachel-View zur Auswahl der Strecken, die als Tab-Page im Pager dargestellt wird.
     */
    private Map<TransportSource, TransportRoutesChooserView> createRoutesChooserViews(Map<TransportSource, List<TransportRoute>> transportRoutesBySourceMap, List<TransportRoute> userFavoriteTransportRoutes) {
        int numberOfColumns = 3;
        // All tiles share one size computed from the dialog width; see calculateClusterItemSize.
        int itemsize = calculateClusterItemSize(numberOfColumns);

        Map<TransportSource, TransportRoutesChooserView> map = new HashMap<>();
        for (TransportSource curSource : transportRoutesBySourceMap.keySet()) {
            // UNKNOWN gets no page, and a null favourites list yields no pages at all.
            if (curSource != TransportSource.UNKNOWN && userFavoriteTransportRoutes != null) {
                List<TransportRoute> currentTransportRoutes = transportRoutesBySourceMap.get(curSource);
                // Each page receives only the favourites of its own source to preselect.
                List<TransportRoute> userFavoriteTransportRoutesBySource = TransportUtil.filterTransportRoutes(userFavoriteTransportRoutes, curSource);
                map.put(curSource, new TransportRoutesChooserView(context, currentTransportRoutes, userFavoriteTransportRoutesBySource, numberOfColumns, itemsize));
            }
        }
        return map;
    }

    private int calculateClusterItemSize(int numberOfColumns) {
        int itemPaddingPx = dpPixelUtil.dpToPx(20);
        // Example: width 1080 px, container padding 48 + 48 px and dpToPx(20) giving 60 px yields
        // (1080 − 96 − 180) / 3 = 268 px per square tile. The cast truncates any fraction.
        return (int) ((getViewWidth() - (contentContainer.getPaddingLeft() + contentContainer.getPaddingRight()) - (itemPaddingPx * numberOfColumns)) / numberOfColumns);
    }

    /**
     * Bestimmt die Breite des Inhaltsteils.
     */
    private float getViewWidth() {
        // The narrower of the window and the capped dialog width, so tablet tiles are sized to the
        // dialog and not the whole screen.
        return Math.min(windowUtil.getWindowWidthInPx(), dpPixelUtil.dpToPx(TabletSupportUtil.MAX_DIALOG_WIDTH_DP));
    }

    /**
     * Farbton der Views entsprechend des aktiven Senders anpassen
     */
    private void updateTintColor() {
        Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
        // The selected station's link color tints both the save button and the tabs.
        int linkColor = context.getResources().getColor(selectedStation.getLinkColor());
        updateSaveButtonTint(linkColor);
        updateTabLayoutTint(linkColor);
    }

    private void updateSaveButtonTint(int color) {
        saveButton.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    private void updateTabLayoutTint(int color) {
        // Unselected tab titles are gray; the selected one and its indicator use the station
        // color.
        tabLayout.setTabTextColors(context.getResources().getColor(R.color.gray), color);
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    public void setFavoriteTrafficChooserListener(FavoriteTrafficChooserListener favoriteTrafficChooserListener) {
        this.favoriteTrafficChooserListener = favoriteTrafficChooserListener;
    }

    @Override
    public void reload() {
        // Fetches the available routes through TransportApi, and onSuccess rebuilds the pages.
        // Called at construction, in show() and from the loading manager's retry callback.
        new BaseAsyncTask<Void, Void, List<TransportRoute>>() {

            @Override
            protected List<TransportRoute> doInBackgroundImpl(Void params) throws Exception {
                return TransportApi.getAvailableTransportRoutes(getContext());
            }

            @Override
            protected void onSuccess(List<TransportRoute> transportRoutes) {
                updateView(transportRoutes);
            }

            @Override
            protected DataLoadingManager getDataReloadableManager() {
                // Hands the task the manager built in initDataLoadingManager, which init runs
                // before its first reload.
                return dataLoadingManager;
            }
        }.execute();
    }

    private void updateView(List<TransportRoute> transportRoutes) {
        // Lade Favorisierte Streckeninformationen, welche lokal gespeichert wurden
        List<TransportRoute> userFavoriteTransportRoutes = userDefaultManager.loadFavoriteTransportRoutes(context);

        // Verwaiste Favoriten ergänzen und die Strecken nach TransportSource gruppieren
        transportRoutes = TransportUtil.addOrphanedFavRoutes(transportRoutes, userFavoriteTransportRoutes);
        // Orphaned favourites, meaning stored routes the server no longer offers, were appended
        // before grouping. They still get a tile and stay stored on save if left selected.
        groupedTransportRoutes = TransportUtil.groupRoutesBySource(transportRoutes);
        transportRoutesChooserViews = createRoutesChooserViews(groupedTransportRoutes, userFavoriteTransportRoutes);

        // The adapter reads the new map only after this notification.
        viewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public FrameLayout getContentView() {
        // The container handed to the loading manager as the content view.
        return contentContainer;
    }

    @Override
    public Integer getContentTopPaddingPx() {
        return 0;
    }

    /**
     * Called by saveSettings after the new favourites are stored and before the dialog closes.
     */
    public interface FavoriteTrafficChooserListener {
        /**
         * Wird aufgerufen, wenn der Nutzer seine Einstellungen gespeichert hat
         */
        void settingsChanged();
    }

    /**
     * Each position indexes into the sources sorted by sort index, recomputed on every call.
     * createView returns the chooser view already built by updateView instead of inflating a new
     * one, and the count follows the map size.
     */
    class FavoriteTransportRoutesPagerAdapter extends ExtendedPagerAdapter<View> {

        @Override
        protected View createView(int position, ViewGroup parent) {
            List<TransportSource> sortedTransportSources = TransportUtil.sortTransportSources(transportRoutesChooserViews.keySet());
            TransportSource curSource = sortedTransportSources.get(position);
            return transportRoutesChooserViews.get(curSource);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            List<TransportSource> sortedTransportSources = TransportUtil.sortTransportSources(transportRoutesChooserViews.keySet());
            TransportSource curSource = sortedTransportSources.get(position);
            return curSource.getTitle();
        }

        @Override
        public int getCount() {
            return transportRoutesChooserViews.size();
        }
    }
}
