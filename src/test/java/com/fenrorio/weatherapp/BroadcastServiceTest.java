/*
 * Runs BroadcastService under Robolectric and moves the paused main looper's clock forward with
 * passMinutes, so the service's timed work runs as minutes pass. The first test checks when
 * widgets and the notification are redrawn, and in which temperature unit. The second empties the
 * home city's hourly forecast and then makes it 13 hours old, checking that a refetch follows each
 * time. The third calls retrieveDetails directly and checks what is stored for the home city.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;

import com.dravevia.City;
import com.widgets.Weather_app_4_1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

public class BroadcastServiceTest extends AppTestBase {

    @Test
    public void everyMinuteItRedrawsWidgetsAndNotificationOnceHalfAnHourHasPassed() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds() - 125 * 60);
        String celsius = currentHour(LONDON).getTemp().getMetric() + "\u00B0C";
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Registers one widget of this provider and keeps its view, so its texts can be read again
        // after each redraw.
        View widget = widgets.getViewFor(widgets.createWidget(Weather_app_4_1.class, R.layout.weather_app_4_1));
        Robolectric.buildService(BroadcastService.class).create().startCommand(0, 1);
        // The unit is switched only after the service has started. The widget therefore still
        // shows Celsius until the next redraw picks up the new preference.
        setPreference("TEMPERATURE_IN_CENTIGRATE", false);

        // After 31 minutes no redraw has happened yet: the widget keeps the Celsius text and no
        // notification has been posted.
        passMinutes(31);
        assertTrue(texts(widget).toString(), texts(widget).contains(celsius));
        assertEquals(0, notifications().size());
        // The 32nd minute brings the redraw, which draws Fahrenheit and posts a notification whose
        // ticker text is the same reading.
        passMinutes(1);
        String fahrenheit = currentHour(LONDON).getTemp().getEnglish() + "\u00B0F";
        assertTrue(texts(widget).toString(), texts(widget).contains(fahrenheit));
        assertEquals(fahrenheit, notifications().get(0).tickerText.toString());
    }

    @Test
    public void itRefetchesTheHomeHourlyForecastWhenEmptyOrOverTwelveHoursOld() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds() - 5 * 60);
        City home = db().getHomeCity();
        home.setUrlParam("51.5074,-0.1278");
        db().updateCity(LONDON, home); // a home city keeps the "lat,lon" it was fetched by
        // With the hourly rows emptied, the service's first tick has a reason to refetch them.
        emptyHourly(LONDON);
        Robolectric.buildService(BroadcastService.class).create().startCommand(0, 1);
        passMinutes(1);
        // hoursOrNone turns a failed read into -1, so idleUntil keeps polling instead of throwing.
        idleUntil("the hourly forecast", () -> hoursOrNone() == 24);

        // The update time goes 13 hours back (46,800 seconds), past the twelve-hour limit, so the
        // next tick must fetch again.
        long old = nowSeconds() - 13 * 3600;
        City stale = new City();
        stale.setUpdatedAt("" + old);
        // The City passed here carries only an update time, which is all this update reads.
        db().updateHomeTime(stale);
        passMinutes(1);
        idleUntil("a new update time", () -> Long.parseLong(db().getHomeCity().getUpdatedAt()) > old);
        assertEquals(24, hours(LONDON).size());
    }

    @Test
    public void retrieveDetailsStoresTheHomeConditions() throws Exception {
        long old = nowSeconds() - 5 * 3600;
        saveCity(LONDON_TAG, LONDON, "YES", old);
        BroadcastService service = Robolectric.buildService(BroadcastService.class).create().get();
        service.retrieveDetails("51.5074,-0.1278", LONDON);
        idleUntil("the new conditions", () -> Long.parseLong(db().getHomeCity().getUpdatedAt()) > old);
        assertEquals("51.5074,-0.1278", db().getHomeCity().getUrlParam());
    }

    /**
     * Returns the stored London hour count, or -1 while the forecast is missing or can't be read.
     */
    private int hoursOrNone() {
        try {
            return hours(LONDON).size();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Idling the paused main looper for a span moves its clock forward and runs each delayed task
     * that falls due in that span.
     */
    private static void passMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }
}
