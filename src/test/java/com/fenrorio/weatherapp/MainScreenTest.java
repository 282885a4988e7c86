/*
 * Tests the main pager, one page per stored city: which page opens first, what a page shows from
 * stored data, the 5/10-day toggle, refreshing only stale data, adding a city from the search
 * suggestions, and the drawer items. The @Before step marks the location as just looked up, so
 * start-up only reads stored cities. launch waits until page finds a fragment view holding
 * locationText, and city reads that text, or gives null until it exists.
 */
package com.fenrorio.weatherapp;

import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.models.CityDetail;
import com.models.Forecast10DaysModel;
import com.models.HourlyModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    @Before
    public void locationJustLookedUp() {
        // The device location was looked up a moment ago, so start-up doesn't look again.
        app.getSharedPreferences("LOCATION_UPDATE_TIME", Context.MODE_PRIVATE).edit()
                .putLong("LOCATION_UPDATE_TIME", nowSeconds()).commit();
    }

    /**
     * setup creates, starts and resumes the activity. The wait then covers the pages that are
     * filled in afterwards.
     */
    private ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        idleUntil("a page", () -> page(controller.get()) != null);
        return controller;
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /** The view of the pager's current page, once its city is shown. */
    private static View page(MainActivity activity) {
        // Returns null while there is no adapter or no page. It also returns null while the
        // current fragment's view has no locationText, because that page isn't filled in yet.
        ViewPager pager = pager(activity);
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        // The adapter is asked for the item at the current position, and the view of that fragment
        // is read.
        View view = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        return view != null && view.findViewById(R.id.locationText) != null ? view : null;
    }

    private static String city(MainActivity activity) {
        View page = page(activity);
        return page == null ? null : ((TextView) page.findViewById(R.id.locationText)).getText().toString();
    }

    @Test
    public void pagerStartsOnHomeCitySwipesAndOpensOnLastWithSetCurrent() throws Exception {
        // The cities are stored as Paris, London, New York. Pages follow that order, but the pager
        // opens on the home city at index 1.
        saveCity(PARIS_TAG, PARIS, "NO", nowSeconds());
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        saveCity("/q/zmw:00000.1.72503", NEW_YORK, "NO", nowSeconds());

        MainActivity activity = launch(null).get();
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(LONDON, city(activity));
        pager(activity).setCurrentItem(0);
        idleUntil("the first page", () -> PARIS.equals(city(activity)));

        // SET_CURRENT opens the last page, index 2.
        MainActivity last = launch(new Intent(app, MainActivity.class).putExtra("SET_CURRENT", true)).get();
        assertEquals(2, pager(last).getCurrentItem());
        assertEquals(NEW_YORK, city(last));
    }

    @Test
    public void pageShowsTheStoredWeatherAnd5Or10Days() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        CityDetail.CurrentObservation now = observation(LONDON);
        Forecast10DaysModel.Forecast.SimpleForeCast.ForeCastDay today = this.<Forecast10DaysModel>read(
                db().getCity10DaysForecast(LONDON).getCityforecastData()).getForecast().getSimpleForeCast().getForeCastDay().get(0);
        List<HourlyModel.HourlyForecast> hours = hours(LONDON);

        View page = page(launch(null).get());
        // Temperature, feels-like, conditions and humidity come from the current hour. Wind,
        // visibility and UV come from the stored observation.
        HourlyModel.HourlyForecast hour = currentHour(LONDON);
        assertThat(texts(page), hasItems(LONDON, hour.getTemp().getMetric() + "°C",
                "Feels: " + hour.getFeelsLike().getMetric() + "°C", "Conditions: " + hour.getCondition(),
                "Humidity: " + hour.getHumidity() + "%", "Wind: " + now.getWind_mph() + " mph",
                "Visibility: " + now.getVisibility_mi() + " mi", "UV: " + now.getUV(),
                "High: " + today.getHighTemp().getCelsius() + "°C  Low: " + today.getLowTemp().getCelsius() + "°C"));
        // The scroll view's only child holds one view per stored hour, in order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.customHorizontalScrollView)).getChildAt(0);
        assertEquals(hours.size(), strip.getChildCount());
        assertThat(texts(strip.getChildAt(0)), hasItems(hours.get(0).getTemp().getMetric() + "°C"));
        ListView days = (ListView) page.findViewById(R.id.forecastListView);
        // The day list has a header, so the adapter is a HeaderViewListAdapter and its wrapped
        // adapter holds the days: 5, then 10 after day10 is tapped.
        assertEquals(5, ((HeaderViewListAdapter) days.getAdapter()).getWrappedAdapter().getCount());
        page.findViewById(R.id.day10).performClick();
        assertEquals(10, ((HeaderViewListAdapter) days.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void aPageWithoutDailyForecastStillShowsItsWeatherAndToggles() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        // With the ten-day data emptied, the page must still show the current conditions and both
        // toggle labels.
        emptyTenDays(LONDON);
        View page = page(launch(null).get());
        assertThat(texts(page), hasItems(LONDON, "Conditions: " + currentHour(LONDON).getCondition(), "5 Days", "10 Days"));
        page.findViewById(R.id.day10).performClick();
        ListView days = (ListView) page.findViewById(R.id.forecastListView);
        // The 10-day toggle then shows zero days instead of failing.
        assertEquals(0, ((HeaderViewListAdapter) days.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void refreshRefetchesOnlyDataOverThreeHoursOld() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        long old = nowSeconds() - 4 * 3600;
        saveCity(PARIS_TAG, PARIS, "NO", old);
        MainActivity activity = launch(null).get();

        // Refresh on the fresh London page only shows a toast, trailing space included.
        activity.findViewById(R.id.refreshActionBar).performClick();
        assertEquals("Already updated. ", ShadowToast.getTextOfLatestToast());

        pager(activity).setCurrentItem(1);
        idleUntil("the Paris page", () -> PARIS.equals(city(activity)));
        // Swiping to Paris alone doesn't refetch: its stored time is unchanged.
        assertEquals(String.valueOf(old), db().getCities().get(1).getUpdatedAt());
        activity.findViewById(R.id.refreshActionBar).performClick();
        // Refresh on the stale Paris page fetches again, and its time becomes now.
        idleUntil("Paris refetched", () -> nowSeconds() - Long.parseLong(db().getCities().get(1).getUpdatedAt()) < 60);
    }

    @Test
    public void pickingASuggestionAddsTheCityAndJumpsToIt() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        MainActivity activity = launch(null).get();
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.searchActionBar).expandActionView();
        SearchView.SearchAutoComplete box = (SearchView.SearchAutoComplete) activity.findViewById(R.id.search_src_text);

        box.setText("London");
        // "London" yields two suggestions. Picking the first, already stored, only shows a toast.
        idleUntil("two suggestions", () -> box.getAdapter() != null && box.getAdapter().getCount() == 2);
        // The listener gets null for the list and the row, so it may only depend on the position.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Already in your list.", ShadowToast.getTextOfLatestToast());

        // "Paris" yields one suggestion. Picking it adds the second city and moves the pager to
        // index 1.
        box.setText("Paris");
        idleUntil("one suggestion", () -> box.getAdapter().getCount() == 1);
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idleUntil("the Paris page", () -> PARIS.equals(city(activity)));
        assertEquals(2, db().getCities().size());
        assertEquals(1, pager(activity).getCurrentItem());
    }

    /** Robolectric draws no frames, and the drawer slides in computeScroll, which each frame's draw calls. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms give about 0.96 s of simulated time for the slide to finish.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensOnceTheDrawerCloses() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        MainActivity activity = launch(null).get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.list_slidermenu);
        Intent[] started = new Intent[4];
        // The drawer items are opened in order: settings, manage locations, invite, rate.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < toolbar.getChildCount(); j++) {
                if (toolbar.getChildAt(j) instanceof ImageButton) {
                    toolbar.getChildAt(j).performClick(); // the up button
                }
            }
            slide(drawer);
            // The item is tapped only once the drawer is fully open. The started intent is read
            // only after it has closed, since items act once the drawer closes.
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            items.getChildAt(i).performClick();
            slide(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            started[i] = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(SettingsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(ManageLocationsActivity.class.getName(), started[1].getComponent().getClassName());
        // The third item opens the invite dialog instead of starting a screen, so started[2] is
        // null.
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing() && invite.findViewById(R.id.inviteViaEmail) != null);
        assertNull(started[2]);
        assertEquals(Intent.ACTION_VIEW, started[3].getAction());
        // The fourth item opens the store page for the app's package.
        assertEquals("market://details?id=com.fenrorio.weatherapp", started[3].getDataString());
    }
}
