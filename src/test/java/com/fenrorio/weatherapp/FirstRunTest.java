/*
 * Starts MainActivity for the first time, with no stored city and a device location set. The app
 * must fetch and store exactly one city, mark it as home and show it as the pager's only page. The
 * test also checks that the ad view sits in a container that stays hidden.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstRunTest extends AppTestBase {

    @Test
    public void firstRunWithLocationFetchesAndShowsTheHomeCity() {
        setDeviceLocation(51.50, -0.12);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any text in locationText means the home page has been drawn with the fetched city.
        idleUntil("the home page", () -> {
            TextView location = (TextView) activity.findViewById(R.id.locationText);
            return location != null && location.getText().length() > 0;
        });
        assertEquals(1, db().getCities().size());
        assertEquals("YES", db().getHomeCity().getIsHome());
        assertEquals(LONDON, db().getHomeCity().getCityName());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        // The banner: the ad view sits in its container, which stays hidden as no ad loads.
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.adContainer);
        assertTrue(ads.getChildAt(0) instanceof PublisherAdView);
        assertEquals(View.GONE, ads.getVisibility());
    }
}
