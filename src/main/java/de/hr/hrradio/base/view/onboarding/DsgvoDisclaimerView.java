/*
 * First onboarding page, showing a welcome headline, a data-protection notice with a tappable link
 * and the station logo. All of it comes from the station currently selected in
 * RadioStationManager. Content is filled once in the constructor, so a later station change does
 * not update it.
 */
package de.hr.hrradio.base.view.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.html.HtmlUtil;
import de.hr.appcommonslibrary.view.html.TextViewLinkHandler;
import de.hr.appcommonslibrary.view.util.BrowserUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.radiostations.Station;

public class DsgvoDisclaimerView extends LayoutRessourceView {

	private TextView headlineTextView;
	private TextView dsgvoDeclarationTextView;
	private ImageView stationLogo;
	private View stationLogoBackground;

	public DsgvoDisclaimerView(Context context) {
		super(context);
		init();
	}

	/**
	 * initLayout must run first, because each following step writes into the views it looks up.
	 */
	private void init() {
		initLayout();
		initHeadline();
		initDsgvoDeclaration();
		initStationLogo();
	}

	private void initLayout() {
		// Looked up right after super(context), so the layout from getLayoutRessource must already
		// be in place when the base constructor returns.
		headlineTextView = findViewById(R.id.headlineTextView);
		dsgvoDeclarationTextView = findViewById(R.id.dsgvoDeclarationText);
		stationLogo = findViewById(R.id.stationLogo);
		stationLogoBackground = findViewById(R.id.stationLogoBackground);
	}

	private void initHeadline() {
		Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
		headlineTextView.setText("Willkommen bei " + selectedStation.getTitle());
	}

	private void initDsgvoDeclaration() {
		Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
		dsgvoDeclarationTextView.setLinkTextColor(getContext().getResources().getColor(selectedStation.getLinkColor()));
		// Link taps in the declaration go to the device browser through BrowserUtil rather than
		// being handled inside the app.
		dsgvoDeclarationTextView.setMovementMethod(new TextViewLinkHandler() {
			@Override
			public void onLinkClick(String url) {
				BrowserUtil.openInBrowser(getContext(), url);
			}
		});
		// Reads ServiceUrlLoader.URL_CONFIG directly, so a config must have been loaded from cache
		// or network before this view is built. The string is HTML: br tags make the paragraph
		// breaks and the single anchor becomes the only link.
		String html = "Nachfolgend finden Sie Informationen, welche Daten durch den hr erhoben, verarbeitet oder gespeichert werden. <br><br> " +
				"<a href='" + ServiceUrlLoader.URL_CONFIG.getInfoDocuments().getImprintWeb() + "'>Datenschutzbestimmungen</a>.<br><br>" +
				"Im Rahmen der Nutzung unserer App werden anonyme Messwerte erhoben. Die Daten werden zur Optimierung der App statistisch ausgewertet. " +
				"Sie können keinen bestimmten Personen zugeordnet werden und dienen ausschließlich internen Zwecken.<br>" +
				"Die Erhebung der Nutzerdaten kann in den Einstellungen deaktiviert werden.";
		dsgvoDeclarationTextView.setText(HtmlUtil.fromHtml(html));
	}

	private void initStationLogo() {
		Station selectedStation = RadioStationManager.getInstance().getSelectedStation();
		int logoResId = selectedStation.getLogoResId();
		stationLogo.setImageDrawable(getContext().getDrawable(logoResId));
		int color = getContext().getResources().getColor(selectedStation.getPrimaryLogoColor());
		stationLogoBackground.setBackgroundColor(color);
	}

	@Override
	protected int getLayoutRessource() {
		return R.layout.view_dsgvo_disclaimer;
	}

}
