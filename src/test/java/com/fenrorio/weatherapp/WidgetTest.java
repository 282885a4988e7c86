/*
 * Builds both home-screen widget providers through ShadowAppWidgetManager and asserts on the texts
 * of their inflated views. The first test uses a home city saved four hours earlier alongside a
 * non-home city. It expects the current hourly values in metric, the observation's wind and
 * visibility in miles, an "Update Weather" label and a clock time, plus a BroadcastService start
 * and a tap that opens MainActivity. The second test uses fresh data with no hourly entries and °F
 * and km chosen, and expects the observation's own values without the "Update Weather" label.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ImageView;

import com.models.CityDetail;
import com.models.HourlyModel;
import com.widgets.Weather_app_4_1;
import com.widgets.Weather_app_4_2;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

public class WidgetTest extends AppTestBase {

    @Test
    public void bothWidgetsShowTheHomeCityAndOpenMainActivity() throws Exception {
        saveCity(PARIS_TAG, PARIS, "NO", nowSeconds());
        // London is home and its data is 4 hours old (nowSeconds() - 4 * 3600). Paris is saved but
        // is not home, so the widgets must show London.
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds() - 4 * 3600);
        HourlyModel.HourlyForecast hour = currentHour(LONDON);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        for (View widget : new View[] {
                widgets.getViewFor(widgets.createWidget(Weather_app_4_1.class, R.layout.weather_app_4_1)),
                widgets.getViewFor(widgets.createWidget(Weather_app_4_2.class, R.layout.weather_app_4_2))}) {
            List<String> texts = texts(widget);
            assertEquals(LONDON, texts.get(0));
            assertTrue(texts.toString(), texts.contains(hour.getTemp().getMetric() + "\u00B0C"));
            assertTrue(texts.toString(), texts.contains("Feels: " + hour.getFeelsLike().getMetric() + "\u00B0C"));
            assertTrue(texts.toString(), texts.contains("Humidity: " + hour.getHumidity() + "%"));
            assertTrue(texts.toString(), texts.contains("Conditions: " + hour.getCondition()));
            assertTrue(texts.toString(), texts.contains("Wind: " + observation(LONDON).getWind_string()));
            assertTrue(texts.toString(), texts.contains("Visibility: " + observation(LONDON).getVisibility_mi() + " mi"));
            assertTrue(texts.toString(), texts.contains("Update Weather"));
            // Matches a 12-hour clock time such as "9:05 AM".
            assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d{1,2}:\\d\\d [AP]M")));
            assertNotNull(((ImageView) widget.findViewById(R.id.layerLL2)).getDrawable());
            // getNextStartedService consumes one recorded start, so each widget's loop pass checks
            // its own service start.
            assertEquals(BroadcastService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

            // The updateLayout area opens MainActivity when tapped.
            widget.findViewById(R.id.updateLayout).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void freshDataWithoutHourlyEntriesShowsTheObservationInTheChosenUnits() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        emptyHourly(LONDON);
        setPreference("TEMPERATURE_IN_CENTIGRATE", false);
        setPreference("VISIBILITY_IN_KM", true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        List<String> texts = texts(widgets.getViewFor(widgets.createWidget(Weather_app_4_1.class, R.layout.weather_app_4_1)));
        CityDetail.CurrentObservation now = observation(LONDON);
        // The observation's humidity is expected exactly as stored, without the "%" that the
        // hourly path adds.
        assertTrue(texts.toString(), texts.containsAll(List.of(LONDON, now.getTemp_f() + "\u00B0F",
                "Feels: " + now.getFeelslike_f() + "\u00B0F", "Conditions: " + now.getWeather(),
                "Humidity: " + now.getRelative_humidity(), "Visibility: " + now.getVisibility_km() + " km")));
        // With fresh data, the "Update Weather" label is absent.
        assertTrue(texts.toString(), !texts.contains("Update Weather"));
    }
}
