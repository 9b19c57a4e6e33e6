/*
 * Base card for one station's rounded player bubble. The constructor inflates a shared layout and
 * looks up the logo, the logo area and the program-selector icon. It then calls the subclass hook
 * so the subclass can bind its own views, and afterwards colors the logo area and sets the
 * station's logo and selector icon. The show methods switch between three display states.
 * setLayoutParams derives the logo width, container height and corner radius from the height it is
 * given, so the card keeps rounded ends at any size.
 */
package de.hr.hrradio.programdial.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.radiostations.Station;
import de.hr.hrradio.commons.uicommons.RoundedCornerView;
import de.hr.hrradio.commons.uicommons.util.AnimationUtil;

public abstract class MiniPlayerView extends CardView {

    String LOG_TAG = "MiniPlayerView";

    protected ConstraintLayout container;
    protected RoundedCornerView stationLogoArea;
    protected ImageView stationLogo;
    protected ImageView programSelectorIcon;
    protected Station station;
    /**
     * Stays null until one of the show methods runs; getState returns it as is.
     */
    protected State state;

    /**
     * init runs inside this constructor, so a subclass's initSpecialFeatures override executes
     * before the subclass's own constructor body and field initializers.
     */
    public MiniPlayerView(Context context, Station station) {
        super(context);
        this.station = station;
        init();
    }

    private void init() {
        initBaseLayout();

        // Must come after initBaseLayout, because subclasses look up their views inside the
        // inflated layout.
        initSpecialFeatures();

        initStationLogo();

        initProgramSelectorIcon();

        // Zero elevation gives the card no shadow.
        setCardElevation(0f);
    }

    private void initBaseLayout() {
        // attachToRoot is false, so the inflated view is returned and then added explicitly; the
        // ids below are found within it.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.view_miniplayer, this, false);
        addView(layout);

        container = findViewById(R.id.container);
        stationLogoArea = findViewById(R.id.stationLogoArea);
        stationLogo = findViewById(R.id.stationLogo);
        programSelectorIcon = findViewById(R.id.programSelectorIcon);
    }

    private void initStationLogo() {
        stationLogoArea.setBackgroundColor(getContext().getResources().getColor(station.getPrimaryLogoColor()));
        stationLogo.setImageDrawable(getResources().getDrawable(station.getLogoResId()));
    }

    private void initProgramSelectorIcon() {
        programSelectorIcon.setImageDrawable(getResources().getDrawable(station.getProgramSelectorIconResId()));
    }

    public abstract void releaseRessources();

    protected abstract void initSpecialFeatures();



    /**
     * The mini state is the only one exposed to accessibility services.
     */
    public void showAsMiniPlayer() {
        state = State.MINI;
        stationLogo.setVisibility(View.VISIBLE);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    public void showAsSelectedSibling() {
        state = State.SELECTED_SIBLING;
        stationLogo.setVisibility(View.VISIBLE);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void showAsSibling() {
        state = State.SIBLING;
        // Plain siblings hide the logo entirely, while selected siblings keep it.
        stationLogo.setVisibility(View.GONE);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void showProgramSelectorIcon() {
        // Fades the selector icon in with the values 600 and 100 passed to AnimationUtil, then
        // animates the logo area from the primary logo color to the link color over 600.
        AnimationUtil.fadeIn(programSelectorIcon, 600, 100);

        int stationLogoAreaColor = getContext().getResources().getColor(station.getLinkColor());
        int stationPlayButtonColor = getContext().getResources().getColor(station.getPrimaryLogoColor());

        AnimationUtil.animateBackground(stationLogoArea, stationPlayButtonColor, stationLogoAreaColor, 600);
    }

    /**
     * Reverses showProgramSelectorIcon at once, without animation, and restores the color set in
     * initStationLogo.
     */
    public void hideProgramSelectorIcon() {
        programSelectorIcon.setVisibility(View.GONE);
        stationLogoArea.setBackgroundColor(getContext().getResources().getColor(station.getPrimaryLogoColor()));
    }

    public Station getStation() {
        return station;
    }

    public State getState() {
        return state;
    }

    public ImageView getStationLogo() {
        return stationLogo;
    }

    /**
     * The height drives everything. A height of 120 gives a logo 120 wide, a container 120 tall
     * and a corner radius of 60, so the ends are half circles; with integer division, 121 also
     * gives 60. The child params are changed in place and picked up by the layout pass that
     * super.setLayoutParams requests.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if(params != null) {
            int viewWidthHeight = params.height;
            stationLogo.getLayoutParams().width = viewWidthHeight;
            container.getLayoutParams().height = viewWidthHeight;
            setRadius(viewWidthHeight / 2);
        }
    }
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    /**
     * Colors the inner container rather than the card, so any caller tinting this view changes the
     * area behind the content.
     */
    @Override
    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }


    /**
     * Display roles used by the show methods and exposed through getState.
     */
    enum State
    {
        MINI,
        SELECTED_SIBLING,
        SIBLING
    }


}
