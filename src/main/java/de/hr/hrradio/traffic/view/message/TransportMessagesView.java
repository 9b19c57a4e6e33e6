/*
 * Loads public-transport disruption messages in the background and shows them either in a
 * RecyclerView or, when there are none, in an info message layer. The constructor wires up the
 * layout, list, toolbar scroll handler, hint image height and footer, but the overview section is
 * only built after the first global layout, which then starts the first reload. Each reload runs
 * LoadTransportMessagesTask, whose onSuccess sorts the messages, groups them by source, hands them
 * to the overview section and chooses between list and info message. Tapping a route in the
 * overview scrolls the list to the first matching message. A null favoriteTransportRoutes means
 * all messages, and a non-null list limits the request to those routes.
 */
package de.hr.hrradio.traffic.view.message;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableRecyclerView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.base.view.Scrollable;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.uicommons.ToolbarScrollHandler;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.traffic.model.TransportMessage;
import de.hr.hrradio.traffic.model.TransportRoute;
import de.hr.hrradio.traffic.model.TransportSource;
import de.hr.hrradio.traffic.model.api.TransportApi;
import de.hr.hrradio.traffic.util.TransportUtil;
import de.hr.hrradio.traffic.view.message.footer.TransportFooterSection;
import de.hr.hrradio.traffic.view.message.overview.TransportOverviewSection;
import de.hr.hrradio.traffic.view.message.overview.routes.TransportRouteViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportMessagesView extends LayoutRessourceView implements InjectableView, Scrollable {

	/**
	 * Created in init with reload as its retry callback, and handed to the load task through
	 * getDataReloadableManager.
	 */
	private DataLoadingManager dataLoadingManager;

	private TransportMessageAdapter transportMessageAdapter;

	private final DpPixelUtil dpPixelUtil;
	private final WindowUtil windowUtil;

	private ScrollDetectableRecyclerView recyclerView;
	private FrameLayout infoMessageLayer;
	private TextView infoMessageTextView;
	private ImageView ottoEditFavoritesHint;

	private FrameLayout contentContainer;

	private ToolbarScrollHandler toolbarScrollHandler;

	/**
	 * Null until the first successful load; updateView and jumpToTransportRoute iterate it, so
	 * they rely on a load having finished.
	 */
	private List<TransportMessage> messages;
	/**
	 * Replaced on each load; its grouping and sort order decide the adapter rows and the scroll
	 * positions computed in jumpToTransportRoute.
	 */
	private Map<TransportSource, List<TransportMessage>> groupedMessages = new HashMap<>();
	private List<TransportSource> sources;

	private TransportOverviewSection overviewSection;
	private TransportFooterSection footerSection;
	/**
	 * Null selects all messages, a non-empty list selects only those routes, and an empty list
	 * leads to the no-favorites hint.
	 */
	private List<TransportRoute> favoriteTransportRoutes;


	/**
	 * The context is cast to Activity here and to RootActivity in initToolbarScrollHandler, so it
	 * must be both.
	 */
	public TransportMessagesView(Context context, List<TransportRoute> favoriteTransportRoutes) {
		super(context);

		dpPixelUtil = new DpPixelUtil(context);
		windowUtil = new WindowUtil((Activity) context);

		this.favoriteTransportRoutes = favoriteTransportRoutes;

		init();
	}

	public TransportMessagesView(Context context) {
		// Passing null favorites puts the view in all-messages mode.
		this(context, null);
	}


	private void init() {
		int stationColorResId = RadioStationManager.getInstance().getSelectedStationLinkColorResId();
		// The loading manager gets the station's link color plus text and background colors, and
		// calls reload when a retry is requested.
		dataLoadingManager = new DataLoadingManager(getContext(), this, stationColorResId, R.color.textPrimary, R.color.background, () -> reload());

		// initLayout must run first because the later init steps use the views it looks up.
		initLayout();
		initRecyclerView();
		initToolbarScrollHandler();
		initOtto();
		initFooterSection();

		// The view has no width yet while init runs from the constructor,
		// so the overview section is created after the first layout pass.
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes this body run once; otherwise every later
				// layout pass would rebuild the overview section and reload.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);

				TabletSupportUtil.addSpaceForLargeScreen(getContext(), recyclerView);
				// Runs after addSpaceForLargeScreen so the overview section reads the recycler
				// width once that call has been applied.
				initOverviewSection();
				reload();
			}
		});
	}


	private void initLayout() {
		contentContainer = findViewById(R.id.contentContainer);
		recyclerView = findViewById(R.id.recyclerView);

		infoMessageLayer = findViewById(R.id.infoMessageLayer);
		infoMessageTextView = findViewById(R.id.infoMessageTextView);

		ottoEditFavoritesHint = findViewById(R.id.ottoEditFavoritesHint);
	}


	private void initRecyclerView() {
		// The top padding is twice the navigation toolbar height, and the bottom padding is a dp
		// constant converted to pixels.
		recyclerView.setPadding(0, windowUtil.getNavigationToolbarHeightInPx() * 2, 0, dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP));
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		transportMessageAdapter = new TransportMessageAdapter();
		recyclerView.setAdapter(transportMessageAdapter);
	}


	private void initOverviewSection() {
		int parentViewWidthPx = recyclerView.getWidth();
		// The width handed on is the smaller of the recycler width and the tablet maximum width in
		// pixels, and the section derives its grid column count from it.
		overviewSection = new TransportOverviewSection(new TransportRouteViewHolder.OnClickListener() {
			@Override
			public void onClick(TransportRoute route) {
				jumpToTransportRoute(route);
			}
		}, Math.min(dpPixelUtil.dpToPx(TabletSupportUtil.MAX_WIDTH_DP), parentViewWidthPx));
	}


	private void initFooterSection() {
		footerSection = new TransportFooterSection("Die ÖPNV-Störungsmeldungen werden von Verkehrsverbünden in Hessen zur Verfügung gestellt. Alle Angaben ohne Gewähr.");
	}


	private void initToolbarScrollHandler() {
		toolbarScrollHandler = new ToolbarScrollHandler(
				getContext(),
				((RootActivity)getContext()).getToolbarContainer(),
				recyclerView
		);
	}


	private void initOtto() {
		// The hint image height is 28 percent of the window height, so a 2000 px window gives 560
		// px.
		int height = (int)(0.28 * windowUtil.getWindowHeightInPx());
		ottoEditFavoritesHint.getLayoutParams().height = height;
	}


	private void updateView() {
		// A non-empty result shows the list; an empty one shows the info message instead.
		if (!messages.isEmpty()) {
			updateRecyclerView();
		}
		else {
			updateInfoMessage();
		}
	}


	private void updateRecyclerView() {
		hideInfoMessage();

		transportMessageAdapter.updateMessages(groupedMessages, overviewSection, footerSection);
	}


	private void updateInfoMessage() {
		// An empty favorites list takes precedence, and null favorites fall through to the
		// no-messages text.
		if (favoriteTransportRoutes != null && favoriteTransportRoutes.isEmpty()) {
			showNoFavoritesInfoMessage();
		}
		else if (messages.isEmpty()) {
			showNoTransportMessagesAvailable();
		}
	}


	private void jumpToTransportRoute(TransportRoute route) {
		for (TransportMessage message : messages) {
			// Messages may have no route, so the tapped route is the one compared.
			if (route.equals(message.getRoute())) {
				TransportSource requiredTransportSource = message.getRoute().getSource();
				Integer groupIndex = getGroupIndex(requiredTransportSource);

				// groupIndex + 1 for message, + 1 for TransportOverviewSection; the message is
				// counted among the grouped ones, as routeless messages have no row.
				int requiredPosition = groupIndex + 2 + TransportUtil.sortTransportMessages(groupedMessages).indexOf(message);
				recyclerView.scrollToPosition(requiredPosition);

				break;
			}
		}
	}


	private Integer getGroupIndex(TransportSource requiredSource) {
		// The sources are re-sorted the same way the adapter orders them, and matched by identity;
		// null comes back when the source is not among the groups.
		List<TransportSource> sources = TransportUtil.sortTransportSources(groupedMessages.keySet());

		for (TransportSource source : sources) {
			if (requiredSource == source) {
				return sources.indexOf(source);
			}
		}

		return null;
	}


	private void showNoFavoritesInfoMessage() {
		showInfoMessage("Es sind noch keine Favoriten ausgewählt. Zum Konfigurieren der Favoriten oben rechts auf „Bearbeiten“ tippen.");
		ottoEditFavoritesHint.setVisibility(View.VISIBLE);
	}


	private void showNoTransportMessagesAvailable() {
		// The text depends on the favorites mode, and the edit-favorites hint is hidden in both
		// cases.
		if (favoriteTransportRoutes != null) {
			showInfoMessage("Zu den Favoriten liegen keine Verkehrsmeldungen vor.");
		}
		else {
			showInfoMessage("Es liegen keine Verkehrsmeldungen vor.");
		}

		ottoEditFavoritesHint.setVisibility(View.GONE);
	}


	private void showInfoMessage(String text) {
		// The info layer and the list are shown alternately; hideInfoMessage reverses these two
		// visibilities.
		infoMessageLayer.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		infoMessageTextView.setText(text);
	}


	private void hideInfoMessage() {
		infoMessageLayer.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
	}


	public void reload() {
		// The task runs asynchronously, so the scroll to top and the toolbar reveal happen at
		// once, before the new data arrives.
		new LoadTransportMessagesTask().execute();

		recyclerView.scrollToTop();
		toolbarScrollHandler.showToolbar();
	}


	public DataLoadingManager getDataLoadingManager() {
		return dataLoadingManager;
	}


	private void setTransportMessages(List<TransportMessage> messages) {
		// Sorting comes before grouping so each group keeps the sorted order, and the overview
		// section needs to exist by now because it receives the same sorted list.
		this.messages = TransportUtil.sortTransportMessages(messages);
		this.groupedMessages = TransportUtil.groupMessagesBySource(this.messages);
		this.sources = TransportUtil.sortTransportSources(groupedMessages.keySet());
		overviewSection.setData(this.messages);

		updateView();
	}


	public void setFavoriteTransportRoutes(List<TransportRoute> favoriteTransportRoutes) {
		// The new value decides which API call the next load makes, and the reload starts that
		// load right away.
		this.favoriteTransportRoutes = favoriteTransportRoutes;

		reload();
	}


	@Override
	public FrameLayout getContentView() {
		return contentContainer;
	}


	@Override
	protected int getLayoutRessource() {
		return R.layout.view_traffic;
	}


	@Override
	public Integer getContentTopPaddingPx() {
		// dpToPx(0) is 0, so the content gets no extra top padding.
		return dpPixelUtil.dpToPx(0);
	}


	@Override
	public void jumpToTop() {
		recyclerView.scrollToTop();
	}


	/**
	 * Reads favoriteTransportRoutes when it runs to choose between the route-limited and the
	 * all-messages request, and passes the result to setTransportMessages.
	 */
	class LoadTransportMessagesTask extends BaseAsyncTask<Void, Void, List<TransportMessage>> {

		@Override
		protected List<TransportMessage> doInBackgroundImpl(Void params) throws Exception {
			if (favoriteTransportRoutes != null) {
				return TransportApi.getTransportMessagesForListOfRoutes(getContext(), favoriteTransportRoutes);
			}
			else {
				return TransportApi.getAllTransportMessages(getContext());
			}
		}

		@Override
		protected void onSuccess(List<TransportMessage> messages) {
			setTransportMessages(messages);
		}

		@Override
		protected DataLoadingManager getDataReloadableManager() {
			return dataLoadingManager;
		}
	}

}
