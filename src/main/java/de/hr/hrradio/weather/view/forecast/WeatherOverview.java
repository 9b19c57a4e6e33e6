/*
 * Loads weather data in the background when the view is built and on every reload, then shows one
 * city's forecast as temperature lines, icon rows, a region text and an update byline. init sets
 * up the views, the loading manager, the toolbar scroll handling and the city spinner, and then
 * calls reload. LoadWeatherTask stores the result in the shared weather field and reselects the
 * saved city. City changes from the spinner's listener go through selectCity, which binds icons
 * and texts from weather and saves the choice. The context must be a RootActivity, because init
 * casts it to Activity and initToolbarScrollHandler casts it to RootActivity.
 */
package de.hr.hrradio.weather.view.forecast;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import de.hr.appcommonslibrary.networking.view.BaseAsyncTask;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.appcommonslibrary.networking.view.InjectableView;
import de.hr.appcommonslibrary.util.DateUtil;
import de.hr.appcommonslibrary.view.LayoutRessourceView;
import de.hr.appcommonslibrary.view.scrolling.ScrollDetectableNestedScrollView;
import de.hr.appcommonslibrary.view.util.DpPixelUtil;
import de.hr.appcommonslibrary.view.util.WindowUtil;
import de.hr.hrradio.R;
import de.hr.hrradio.base.view.RootActivity;
import de.hr.hrradio.base.view.Scrollable;
import de.hr.hrradio.commons.constants.ViewConstants;
import de.hr.hrradio.commons.modules.mastervalues.BottomSheetItem;
import de.hr.hrradio.commons.modules.mastervalues.MasterValue;
import de.hr.hrradio.commons.modules.mastervalues.view.HsSpinner;
import de.hr.hrradio.commons.modules.mastervalues.view.OnItemSelectedListener;
import de.hr.hrradio.commons.radiostations.RadioStationManager;
import de.hr.hrradio.commons.uicommons.ToolbarScrollHandler;
import de.hr.hrradio.commons.uicommons.util.TabletSupportUtil;
import de.hr.hrradio.weather.model.City;
import de.hr.hrradio.weather.model.Day;
import de.hr.hrradio.weather.model.Forecast;
import de.hr.hrradio.weather.model.Icon;
import de.hr.hrradio.weather.model.Report;
import de.hr.hrradio.weather.model.Temperature;
import de.hr.hrradio.weather.model.Weather;
import de.hr.hrradio.weather.model.api.WeatherApi;
import de.hr.hrradio.weather.util.WeatherUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Overview View of all weather elements
 */
public class WeatherOverview extends LayoutRessourceView implements InjectableView, Scrollable {

    // View
    private TextView subtitle;
    private TextView byline;
    private TextView regionText;
    private HsSpinner citySpinner;
    private LinearLayout iconContainer;
    private FrameLayout contentContainer;
    /**
     * Kept INVISIBLE until a load returns a non-null result, and hidden again when a load returns
     * null.
     */
    private ScrollDetectableNestedScrollView scrollView;
    private LinearLayout scrollContentContainer;

    //Objects
    private City selectedCity;
    private DpPixelUtil dpPixelUtil;

    /**
     * Handed to each LoadWeatherTask through getDataReloadableManager, and its retry callback
     * calls reload.
     */
    private DataLoadingManager dataLoadingManager;
    private WindowUtil windowUtil;
    private ToolbarScrollHandler toolbarScrollHandler;

    /**
     * The last result of LoadWeatherTask; it stays null until that task succeeds. getForecast
     * dereferences it, so binding a city needs it set first.
     */
    private Weather weather;



    /*
    Constructor
     */

    public WeatherOverview(Context context) {
        // Every constructor ends in init, so a network load starts as soon as the view is created.
        super(context);
        init();
    }

    public WeatherOverview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherOverview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    /*
    Initialization
    */

    private void init() {
        dpPixelUtil = new DpPixelUtil(getContext());
        // This cast throws ClassCastException if the view is inflated with a context that is not
        // an Activity.
        windowUtil = new WindowUtil((Activity) getContext());

        // This has to run first, because the later init steps and reload read scrollView,
        // scrollContentContainer and citySpinner.
        initLayout();

        initDataLoadingManager();
        initToolbarScrollHandler();
        initScrollView();
        initCitySpinner();

        // reload runs after this and relies on scrollView and toolbarScrollHandler, which the
        // steps above have already assigned.
        TabletSupportUtil.addSpaceForLargeScreenAfterLayouting(getContext(), scrollView);

        // Initialize data
        reload();
    }

    private void initDataLoadingManager() {
        // Get Station link color
        RadioStationManager radioStationManager = RadioStationManager.getInstance();
        // The selected station's link color resource is passed to the loading manager together
        // with the text and background colors.
        int stationColorResId = radioStationManager.getSelectedStationLinkColorResId();

        // The lambda is the manager's reload action, so a retry starts a new LoadWeatherTask
        // through reload.
        dataLoadingManager = new DataLoadingManager(getContext(), this, stationColorResId,
                R.color.textPrimary, R.color.background, () -> WeatherOverview.this.reload());
    }

    private void initLayout() {
        // Initialize views
        contentContainer = findViewById(R.id.contentContainer);
        scrollContentContainer = findViewById(R.id.scrollContentContainer);
        iconContainer = findViewById(R.id.iconLayout);
        subtitle = findViewById(R.id.weatherOverviewSubtitle);
        byline = findViewById(R.id.weatherOverviewByline);
        regionText = findViewById(R.id.weatherOverviewRegionText);

        scrollView = findViewById(R.id.scrollView);
        // This stays hidden until LoadWeatherTask.onSuccess gets a non-null result, so no empty
        // layout shows while loading.
        scrollView.setVisibility(INVISIBLE);

        citySpinner = findViewById(R.id.weatherCitySpinner);

    }


    private void initToolbarScrollHandler() {
        toolbarScrollHandler = new ToolbarScrollHandler(getContext(),
                ((RootActivity) getContext()).getToolbarContainer(),
                scrollView);
    }

    private void initScrollView() {
        // The top padding equals the navigation toolbar's height, and the bottom padding is the
        // controls constant converted from dp.
        int paddingTopPx = windowUtil.getNavigationToolbarHeightInPx();
        int paddingBottomPx = dpPixelUtil.dpToPx(ViewConstants.BOTTOM_PADDING_FOR_CONTROLS_DP);
        scrollContentContainer.setPadding(0, paddingTopPx, 0, paddingBottomPx);
    }


    /*
    City Spinner Initialization
     */

    private void initCitySpinner() {
        List<BottomSheetItem> masterItems = new ArrayList<>();

        // values() returns a fresh array, so sorting the list view of it in place leaves the enum
        // order untouched.
        List<City> cities = Arrays.asList(City.values());
        Collections.sort(cities, new Comparator<City>() {
            @Override
            public int compare(City o1, City o2) {
                // Cities are ordered by their display name with String.compareTo, which is
                // case-sensitive and so places uppercase letters before lowercase ones.
                return o1.getName().compareTo(o2.getName());
            }
        });
        for(City item : cities) {
            BottomSheetItem city = new BottomSheetItem(
                    item,
                    item.getName()
            );

            masterItems.add(city);
        }

        citySpinner.setMasterValues(masterItems);
        citySpinner.setBottomSheetTitle("Stadt auswählen..");
        citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void itemsSelected(List<MasterValue> items) {
                // Only the first selected item is used; its identifier is the City constant that
                // was passed into BottomSheetItem above.
                selectCity((City)items.get(0).getIdentifier());
            }
        });
    }


    // city can be null
    private void selectPreferenceCity() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        // Frankfurt is the default when no key has been saved; a saved key replaces it with the
        // result of WeatherUtil.getCityByKey.
        City currentCity = City.FRANKFURT;
        String currentCityKey = sharedPref.getString("weather.selectedCity.key", null);
        if(currentCityKey != null) {
            currentCity = WeatherUtil.getCityByKey(currentCityKey);
        }

        // This hands the city to the spinner, whose item-selected listener is the path into
        // selectCity.
        citySpinner.selectItem(currentCity);
    }


    private void savePreferenceCity(City city) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        // This saves the key that selectPreferenceCity reads back under the same preference name;
        // apply writes it asynchronously.
        editor.putString("weather.selectedCity.key", city.getKey());
        editor.apply();
    }


    /*
    Layout Style Managment and Interaction
     */

    private void bindForecastText(City city) {
        // Each early return below leaves the subtitle, region text and byline as they were for the
        // previously shown city.
        if(city != null) {
            Forecast forecast = getForecast(city.getKey());
            if (forecast == null) {
                return;
            }

            // The report is matched by the forecast's region and not by the city itself.
            Report report = WeatherUtil.findReport(weather, forecast.getRegion());
            if (report == null) {
                return;
            }

            if(city.getRegion() != null && city.getRegion().getName() != null) {
                // The subtitle comes from the city's own region name, and is left unchanged when
                // that name is null.
                subtitle.setText("Wettervorhersage " + city.getRegion().getName());
            }

            if (report.getText() != null) {
                regionText.setText(report.getText() + "\n\nUnsere Redaktion bereitet die Wetterdaten " +
                        "für Sie speziell nach Regionen und Tageszeit auf.");
            }

            if(weather.getDate() != null) {
                // The stored date has the pattern year-month-day hour:minute, and it is formatted
                // twice: once as day.month.two-digit-year and once as hour:minute.
                String date = DateUtil.formatString(weather.getDate(), "yyyy-MM-dd HH:mm", "dd.MM.yy");
                String time = DateUtil.formatString(weather.getDate(), "yyyy-MM-dd HH:mm", "HH:mm");
                byline.setText("Aktualisiert am " + date + " um " + time);
            }
        }
    }

    private void bindWeatherIcons(City city) {
        // The four-days snippet is cleared and inflated again on every bind, so switching cities
        // never stacks old rows.
        iconContainer.removeAllViews();

        View fourDaysView = LayoutInflater.from(getContext()).inflate(R.layout.snippet_city_weather_four_days, null);
        iconContainer.addView(fourDaysView);

        Forecast forecast;
        Day day;

        // This local variable shadows the contentContainer field that getContentView returns.
        LinearLayout contentContainer = findViewById(R.id.contentContainerTodayAndTomorrow);
        contentContainer.removeAllViews();

        // This needs weather to be non-null; selectCity only reaches here through a selection, and
        // the load path selects a city only after a non-null result.
        forecast = getForecast(city.getKey());
        // A city without forecast, or a forecast without one of the days today, tomorrow, trend
        // and extendedTrend, leaves that part empty. Trend days are assumed to have an icon.
        if (forecast == null) {
            return;
        }

        // Today is added before tomorrow, and each adds a temperature line followed by a row of
        // three icons.
        day = getDay(forecast, "today");
        addDayToView(day, contentContainer);

        day = getDay(forecast, "tomorrow");
        addDayToView(day, contentContainer);

        day = getDay(forecast, "trend");
        LinearLayout trendTemperatureLineContainer = findViewById(R.id.trendTemperatureLineContainer);
        trendTemperatureLineContainer.removeAllViews();
        if (day != null) {
            trendTemperatureLineContainer.addView(createTemperatureLine(day, true));
            WeatherIcon ivTrend = findViewById(R.id.ivTrendIcon);
            // Only the first icon of a trend day is shown, whatever its time of day.
            ivTrend.bindData(day.getIcon().get(0));
        }

        day = getDay(forecast, "extendedTrend");
        LinearLayout extendedTrendTemperatureLineContainer = findViewById(R.id.extendedTrendTemperatureLineContainer);
        extendedTrendTemperatureLineContainer.removeAllViews();
        if (day != null) {
            extendedTrendTemperatureLineContainer.addView(createTemperatureLine(day, true));
            WeatherIcon ivExtendedTrend = findViewById(R.id.ivExtendedTrendIcon);
            ivExtendedTrend.bindData(day.getIcon().get(0));
        }
    }

    private void addDayToView(Day day, LinearLayout contentContainer) {
        if (day == null) {
            return;
        }
        contentContainer.addView(createTemperatureLine(day, false));
        // The row is inflated with the parent but not attached, so it gets the parent's layout
        // params and is added below.
        View dayTemperatureContainer = LayoutInflater.from(getContext()).inflate(R.layout.snippet_city_weather_three_icons_line, contentContainer, false);
        // Each getIcon call returns null when the day has no icon for that time, and that null is
        // passed on to bindData.
        Icon morning = getIcon(day, "morning");
        Icon midday = getIcon(day, "midday");
        Icon evening = getIcon(day, "evening");
        WeatherIcon morningIcon = dayTemperatureContainer.findViewById(R.id.ivMorningIcon);
        WeatherIcon middayIcon = dayTemperatureContainer.findViewById(R.id.ivMiddayIcon);
        WeatherIcon eveningIcon = dayTemperatureContainer.findViewById(R.id.ivEveningIcon);
        morningIcon.bindData(morning);
        middayIcon.bindData(midday);
        eveningIcon.bindData(evening);
        contentContainer.addView(dayTemperatureContainer);
    }

    private View createTemperatureLine(Day day, boolean separator) {
        View dayTemperatureContainer = LayoutInflater.from(getContext()).inflate(R.layout.snippet_city_weather_temperature_line, null);
        if(separator) {
            // When a separator is wanted, this second inflation replaces the plain line that was
            // inflated just above.
            dayTemperatureContainer = LayoutInflater.from(getContext()).inflate(R.layout.snippet_city_weather_temperature_line_with_line_break, null);
        }

        String displayDay = day.getDisplayString().toUpperCase();
        // The types today and tomorrow get fixed labels; every other day shows its display string
        // in upper case.
        if(day.getType().equals("today")) {
            displayDay = "HEUTE";
        } else if(day.getType().equals("tomorrow")) {
            displayDay = "MORGEN";
        }
        ((TextView)dayTemperatureContainer.findViewById(R.id.tvDayString)).setText(displayDay);

        Temperature temperature = day.getTemperature();

        TextView temperatureHigh = dayTemperatureContainer.findViewById(R.id.tvTemperatureHigh);
        // For example, a high of 21 is shown as "21°"; the value is concatenated as it is, without
        // any rounding.
        temperatureHigh.setText(temperature.getHigh() + "°");
        TextView temperatureLow = dayTemperatureContainer.findViewById(R.id.tvTemperatureLow);
        temperatureLow.setText(temperature.getLow() + "°");

        return dayTemperatureContainer;
    }

    private Forecast getForecast(String id) {
        // This is a linear search that returns the first forecast whose id equals the city key, or
        // null when none matches.
        List<Forecast> forecasts = weather.getForecasts().getForecast();
        Forecast forecast = null;
        for(Forecast item : forecasts) {
            if(item.getId().equals(id)) {
                forecast = item;
                break;
            }
        }
        return forecast;
    }

    private Day getDay(Forecast forecast, String type) {
        Day result = null;
        List<Day> daysList = forecast.getDay();
        for(Day day : daysList) {
            // Like getForecast and getIcon, this returns the first match or null, and it calls
            // equals on the day's type, so that type must not be null.
            if(day.getType().equals(type)) {
                result = day;
                break;
            }
        }
        return result;
    }

    private Icon getIcon(Day day, String time) {
        Icon result = null;
        List<Icon> iconsList = day.getIcon();
        for(Icon icon : iconsList) {
            if(icon.getTime().equals(time)) {
                result = icon;
                break;
            }
        }

        return result;
    }

   /*
    Getter and Setter
    */

    public City getSelectedCity() {
        return selectedCity;
    }

    /*
    Event Handling
    */

    private void selectCity(City city) {
        // The field is set even when the city is null, so getSelectedCity can report null.
        this.selectedCity = city;

        if(city == null) {
            // For a null city only the icon container is cleared; the texts from the previous city
            // stay on screen.
            iconContainer.removeAllViews();
            // TODO Display an empty weather layout or error
            return;
        }

        bindWeatherIcons(city);
        bindForecastText(city);
        // The choice is persisted only after binding, so a null city never overwrites the saved
        // key.
        savePreferenceCity(city);
    }


    public void reload() {
        // The task runs asynchronously, so the scroll reset and the toolbar reveal below happen at
        // once and not after the data arrives.
        new LoadWeatherTask().execute();

        // Forward loading process start to scroll handler to reset his view
        scrollView.scrollToTop();
        toolbarScrollHandler.showToolbar();
    }



    /*
    Task Classes
    */

    private class LoadWeatherTask extends BaseAsyncTask<Void, Void, Weather> {
        @Override
        protected Weather doInBackgroundImpl(Void unused) throws Exception {
            // This runs off the main thread and may throw; the exception handling belongs to
            // BaseAsyncTask.
            return WeatherApi.getWeather(getContext());
        }

        @Override
        protected void onSuccess(Weather result) {
            // The city is reselected on every successful load so the new data is bound; a null
            // result has nothing to bind and only hides the content.
            weather = result;
            if (result != null) {
                selectPreferenceCity();
            }
            // Visibility follows the result, so a null response hides all content while the
            // loading manager handles its own display.
            scrollView.setVisibility(result != null ? VISIBLE : INVISIBLE);
        }

        @Override
        protected DataLoadingManager getDataReloadableManager() {
            // The same manager instance created in initDataLoadingManager is shared by every task.
            return dataLoadingManager;
        }
    }




    /*
    Getter und Setter
     */

    public DataLoadingManager getDataLoadingManager() {
        return dataLoadingManager;
    }

    /*
    Scrollable Implementaion
     */

    @Override
    public FrameLayout getContentView() {
        return contentContainer;
    }


    @Override
    public Integer getContentTopPaddingPx() {
        // Converting 0 dp always gives 0 pixels, so the scroll content adds no top padding through
        // this interface.
        return dpPixelUtil.dpToPx(0);
    }

    @Override
    public void jumpToTop() {
        // This is the same reset that reload performs before it shows the toolbar.
        scrollView.scrollToTop();
    }



    /*
    Abstract Methods
    */

    @Override
    protected int getLayoutRessource() {
        // LayoutRessourceView inflates this layout, and initLayout's findViewById calls depend on
        // its ids.
        return R.layout.view_weather_overview;
    }
}
