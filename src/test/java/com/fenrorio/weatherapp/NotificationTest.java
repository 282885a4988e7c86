/*
 * Checks the persistent notification for the home city. It is posted when MainActivity starts,
 * using the current hourly entry, and falls back to the current observation when the hourly list
 * is empty. Without a home city, nothing is posted. Expected values are read from the stored data
 * through currentHour and observation, so no weather values are hard-coded.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.models.CityDetail;
import com.models.HourlyModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class NotificationTest extends AppTestBase {

    @Test
    public void startUpPostsTheHomeCityForTheCurrentHourAndItOpensMainActivity() throws Exception {
        // Paris is saved first and is not home, so the notification has to choose by the home flag
        // and not by save order.
        saveCity(PARIS_TAG, PARIS, "NO", nowSeconds());
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("the notification", () -> notifications().size() > 0);

        HourlyModel.HourlyForecast hour = currentHour(LONDON);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        View view = notificationView();
        assertEquals(Arrays.asList(LONDON, hour.getCondition(), hour.getTemp().getMetric() + "\u00B0C"), texts(view));
        assertNotNull(((ImageView) view.findViewById(R.id.containerImage)).getDrawable());
        assertEquals(hour.getTemp().getMetric() + "\u00B0C", notification.tickerText.toString());
        // FLAG_NO_CLEAR keeps the notification from being cleared by the user.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void withoutHourlyEntriesItShowsTheCurrentObservationAndWithoutHomeCityNothing() throws Exception {
        // No city is saved yet, so showNotification posts nothing.
        NotificationBar.getInstance(app).showNotification();
        assertEquals(0, notifications().size());

        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        emptyHourly(LONDON);
        // With centigrade off, the fallback shows the observation's temp_f with °F.
        setPreference("TEMPERATURE_IN_CENTIGRATE", false);
        NotificationBar.getInstance(app).showNotification();
        CityDetail.CurrentObservation now = observation(LONDON);
        assertEquals(Arrays.asList(LONDON, now.getWeather(), now.getTemp_f() + "\u00B0F"), texts(notificationView()));
    }
}
