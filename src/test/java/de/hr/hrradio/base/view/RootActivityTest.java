package de.hr.hrradio.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.hr.hrradio.AppHost;
import de.hr.hrradio.R;
import de.hr.hrradio.more.view.MoreFragment;
import de.hr.hrradio.news.view.NewsFragment;
import de.hr.hrradio.radio.RadioFragment;
import de.hr.hrradio.traffic.view.TrafficFragment;
import de.hr.hrradio.weather.view.WeatherFragment;

/** The start: RootActivity on the stand-in config, and each navigation item's tab. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    private AppHost host;

    @After
    public void tearDown() {
        // Destroys the activities, the audio service and the backend, and clears the data
        // property, so the next test starts from nothing.
        host.shutdown();
    }

    @Test
    public void startShowsRadioTabDialAndNavigation() throws Exception {
        // Both must come before launch: the config URL property and the service binding have to
        // exist when the activity starts.
        host = new AppHost().startBackend().prepareDevice();
        RootActivity activity = host.launch(RootActivity.class);
        // The main looper runs while the background threads fetch the config.
        host.waitSeconds(2);

        assertNotNull(host.find("toolbar"));
        assertTrue(activity.getCurrentFragment() instanceof RadioFragment);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(" Programm ", tabs.getTabAt(1).getText().toString());
        assertNotNull("mini player", host.find("playPauseIcon"));
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(5, navigation.getMenu().size());

        // Each tap waits 0.2 seconds afterwards, so the fragment switch has run before the
        // assertion.
        host.tap("navigation_news");
        assertTrue(activity.getCurrentFragment() instanceof NewsFragment);
        host.tap("navigation_traffic");
        assertTrue(activity.getCurrentFragment() instanceof TrafficFragment);
        host.tap("navigation_weather");
        assertTrue(activity.getCurrentFragment() instanceof WeatherFragment);
        host.tap("navigation_more");
        assertTrue(activity.getCurrentFragment() instanceof MoreFragment);
        host.tap("navigation_home");
        assertTrue(activity.getCurrentFragment() instanceof RadioFragment);
    }
}
