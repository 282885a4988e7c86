/*
 * Checks that the chosen units and the notification setting reach MainActivity's page and the
 * notification. Main is paused while SettingsActivity changes the choices, then resumed. The page
 * should then show the hourly temperature and feels-like in °F, visibility in km, wind in kph and
 * today's 10-day high and low in °F. With the notification off, nothing is posted; turning it back
 * on posts a °F ticker.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.models.CityDetail;
import com.models.Forecast10DaysModel;
import com.models.HourlyModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The settings as the pages and the notification use them (ManageAndSettingsTest checks how they are stored). */
public class SettingsTest extends AppTestBase {

    @Test
    public void chosenUnitsReachThePageAndNotificationAndOffKeepsStartUpFromPosting() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // text returns "" until the view exists, so the wait does not throw before the page is
        // built.
        idleUntil("the home page", () -> text(main.get(), R.id.locationText).length() > 0);
        HourlyModel.HourlyForecast hour = currentHour(LONDON);
        assertEquals(hour.getTemp().getMetric() + "\u00B0C", text(main.get(), R.id.currentTemp));
        assertEquals(1, notifications().size());

        // Pausing and resuming main around the settings change mirrors a user switching screens;
        // the wait that follows checks that the page is redrawn in °F after resume.
        main.pause();
        SettingsActivity settings = click(R.id.farehniteRadio, R.id.kmRadio, R.id.offRadio);
        settings.onBackPressed();
        main.resume();
        idleUntil("the page again", () -> text(main.get(), R.id.currentTemp).endsWith("F"));
        CityDetail.CurrentObservation now = observation(LONDON);
        assertEquals(hour.getTemp().getEnglish() + "\u00B0F", text(main.get(), R.id.currentTemp));
        List<String> page = texts(main.get().findViewById(R.id.pager));
        assertTrue(page.toString(), page.contains("Visibility: " + now.getVisibility_km() + " km"));
        assertTrue(page.toString(), page.contains("Wind: " + now.getWind_kph() + " kph"));
        assertTrue(page.toString(), page.contains("Feels: " + hour.getFeelsLike().getEnglish() + "\u00B0F"));
        // Today's 10-day entry is parsed from the stored forecast JSON with read, giving the
        // expected high and low.
        Forecast10DaysModel.Forecast.SimpleForeCast.ForeCastDay today = this.<Forecast10DaysModel>read(
                db().getCity10DaysForecast(LONDON).getCityforecastData()).getForecast().getSimpleForeCast().getForeCastDay().get(0);
        assertTrue(page.toString(), page.contains("High: " + today.getHighTemp().getFahrenheit() + "\u00B0F  Low: "
                + today.getLowTemp().getFahrenheit() + "\u00B0F"));
        // The off choice made while main was paused removed the notification posted at start-up.
        assertEquals(0, notifications().size());

        main.pause();
        click(R.id.onRadio);
        // Turning it on again posts at once, and the ticker already uses °F.
        assertEquals(hour.getTemp().getEnglish() + "\u00B0F", notifications().get(0).tickerText.toString());
    }

    /**
     * Builds a fresh SettingsActivity on each call, clicks the ids in order and returns the
     * activity.
     */
    private static SettingsActivity click(int... ids) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int id : ids) {
            settings.findViewById(id).performClick();
        }
        return settings;
    }

    private static String text(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
