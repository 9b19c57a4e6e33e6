/*
 * Serves one forecast response from a MockWebServer and reads it through WeatherApi.getWeather. In
 * the response, the "today" day has an icon array, while "trend" and "extendedTrend" each have a
 * single icon object, and the test checks that each case comes back as an icon list. The static
 * ServiceUrlLoader.URL_CONFIG is replaced for the test and restored in finally, because it is
 * shared by every caller.
 */
package de.hr.hrradio.weather.model.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.hr.hrradio.base.service.ServiceUrlConfig;
import de.hr.hrradio.base.service.ServiceUrlLoader;
import de.hr.hrradio.weather.model.Day;
import de.hr.hrradio.weather.model.Weather;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The forecast as the weather server may send it: a day's only icon as one object. */
@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {

    @Test
    public void singleIconObjectsAreReadAsOneIconLists() throws Exception {
        // Saved so the shared static config can be restored even if an assertion fails.
        ServiceUrlConfig previous = ServiceUrlLoader.URL_CONFIG;
        // Try-with-resources shuts the server down when the test ends.
        try (MockWebServer server = new MockWebServer()) {
            // Only one response is queued, and MockWebServer serves queued responses in order,
            // whatever path is requested.
            server.enqueue(new MockResponse().setBody("{\"data\":{\"dt\":\"2024-05-01 06:00\","
                    + "\"forecasts\":{\"forecast\":[{\"id\":\"f\",\"region\":\"rheinmain\",\"day\":["
                    + "{\"type\":\"today\",\"icon\":[{\"time\":\"morning\",\"type\":\"1\"},{\"time\":\"evening\",\"type\":\"3\"}]},"
                    + "{\"type\":\"trend\",\"icon\":{\"time\":\"midday\",\"type\":\"16\"}},"
                    + "{\"type\":\"extendedTrend\",\"icon\":{\"time\":\"midday\",\"type\":\"16\"}}]}]},"
                    + "\"reports\":{\"report\":[{\"id\":\"rheinmain\",\"text\":\"Sonnig\"}]}}}"));
            // A fresh config whose only value set is the forecast address on the local server.
            ServiceUrlLoader.URL_CONFIG = new ServiceUrlConfig();
            ServiceUrlLoader.URL_CONFIG.setWeatherForecast(server.url("/weather.json").toString());

            Weather weather = WeatherApi.getWeather(RuntimeEnvironment.getApplication());

            List<Day> days = weather.getForecasts().getForecast().get(0).getDay();
            // The array form keeps both of the day's icons, and the second one has type "3".
            assertEquals(2, days.get(0).getIcon().size());
            assertEquals("3", days.get(0).getIcon().get(1).getType());
            // The subList takes positions 1 and 2, the two days whose icon came as a single
            // object, and each must give a one-element list.
            for (Day trend : days.subList(1, 3)) {
                assertEquals(1, trend.getIcon().size());
                assertEquals("16", trend.getIcon().get(0).getType());
            }
            // The reports part of the same response is parsed as well.
            assertEquals("Sonnig", weather.getReports().getReport().get(0).getText());
        } finally {
            ServiceUrlLoader.URL_CONFIG = previous;
        }
    }
}
