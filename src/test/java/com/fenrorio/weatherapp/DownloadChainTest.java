/*
 * Drives the chain from a search to stored data. search parses an autocomplete answer with the
 * app's Gson setup. tapFirst opens SearchFragmentActivity with those results and clicks row 0.
 * Each test then waits for the activity to finish, or for a toast, before it reads DatabaseHelper.
 * The tests cover adding cities, refetching one in place, locations that yield no data, two
 * overlapping requests, cursors left open by lookups, and RESULTS given as one object or as an
 * array.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.dravevia.City;
import com.dravevia.DatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.models.CityDetail;
import com.models.Forecast10DaysModel;
import com.models.HourlyModel;
import com.models.SearchResult;
import com.teltavex.ArrayAdapterFactory;
import com.teltavex.HttpConnectionClassHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Modifier;
import java.util.List;

public class DownloadChainTest extends AppTestBase {

    /** The app's own parsing of a search answer (SearchFragmentActivity, MainActivity). */
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
            .registerTypeAdapterFactory(new ArrayAdapterFactory()).create();

    /**
     * The query text is appended to the URL as is, with no encoding, and the answer body is parsed
     * straight into a SearchResult.
     */
    private static SearchResult search(String text) {
        return GSON.fromJson(new HttpConnectionClassHelper("http://autocomplete.wunderground.com/aq?query=" + text).run(),
                SearchResult.class);
    }

    /** Opens the results screen as Manage Locations does and taps the first row. */
    private static SearchFragmentActivity tapFirst(SearchResult results) {
        // The extras mark the screen as opened from Manage Locations and hand it the whole result
        // list.
        Intent intent = new Intent().putExtra("search", "Search Location").putExtra("SEARCH_LIST", results)
                .putExtra("IS_MANAGE_LOCATION_SCREEN", true);
        SearchFragmentActivity activity = Robolectric.buildActivity(SearchFragmentActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Row 0 is built straight from the adapter and clicked. The tap reaches whatever click
        // handling getView attaches, without waiting for the ListView to lay out.
        list.getAdapter().getView(0, null, list).performClick();
        return activity;
    }

    /**
     * Scans every stored city for an exact name match and returns the first one, or null if there
     * is none.
     */
    private City stored(String name) {
        for (City city : db().getCities()) {
            if (city.getCityName().equals(name)) {
                return city;
            }
        }
        return null;
    }

    @Test
    public void searchedCitiesAreFetchedStoredAndShownOnTheirPage() throws Exception {
        // The second search waits until the first activity finishes. By then London is stored, so
        // it becomes the home city ("YES") and Paris is added as "NO".
        SearchFragmentActivity first = tapFirst(search("London"));
        idleUntil("the first city", first::isFinishing);
        SearchFragmentActivity second = tapFirst(search("Paris"));
        idleUntil("the second city", second::isFinishing);

        List<City> cities = db().getCities();
        assertEquals(2, cities.size());
        assertEquals(LONDON, cities.get(0).getCityName());
        assertEquals("YES", cities.get(0).getIsHome());
        assertEquals(PARIS, cities.get(1).getCityName());
        assertEquals("NO", cities.get(1).getIsHome());
        assertEquals(PARIS_TAG, cities.get(1).getUrlParam());
        // updatedAt holds epoch seconds, so a fresh fetch lands within a minute of now.
        assertTrue(Math.abs(nowSeconds() - Long.parseLong(cities.get(1).getUpdatedAt())) < 60);
        // The city's stored blob reads back as a CityDetail whose full display location is the
        // city's own name.
        assertEquals(PARIS, ((CityDetail) read(cities.get(1).getCityforecastData()))
                .getCurrentObservation().getDisplayLocation().getFull());
        // Paris gets all three datasets: the current conditions, a ten-day forecast with 10 days,
        // and an hourly forecast with 24 hours.
        Forecast10DaysModel tenDays = (Forecast10DaysModel) read(db().getCity10DaysForecast(PARIS).getCityforecastData());
        Forecast10DaysModel.Forecast.SimpleForeCast.ForeCastDay today = tenDays.getForecast().getSimpleForeCast().getForeCastDay().get(0);
        assertEquals(10, tenDays.getForecast().getSimpleForeCast().getForeCastDay().size());
        assertEquals(24, ((HourlyModel) read(db().getCityHourlyForecast(PARIS).getCityforecastData())).getHourlyForecasts().size());
        assertTrue(((HourlyModel) read(db().getCityHourlyForecast(LONDON).getCityforecastData())).getHourlyForecasts().size() > 0);

        // SET_CURRENT opens the last page, which is Paris. The wait looks for the high/low line
        // built exactly as the page formats it, two spaces included.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("SET_CURRENT", true)).setup().get();
        String highLow = "High: " + today.getHighTemp().getCelsius() + "\u00B0C  Low: " + today.getLowTemp().getCelsius() + "\u00B0C";
        idleUntil("the Paris page", () -> texts(main.getWindow().getDecorView()).contains(highLow));
        assertTrue(texts(main.getWindow().getDecorView()).contains(PARIS));
    }

    @Test
    public void refetchUpdatesInPlaceAndAnUnknownLocationStopsTheChain() throws Exception {
        // Both cities are five hours old, so the tap on Paris refetches it.
        long old = nowSeconds() - 5 * 3600;
        saveCity(LONDON_TAG, LONDON, "YES", old);
        saveCity(PARIS_TAG, PARIS, "NO", old);

        SearchFragmentActivity again = tapFirst(search("Paris"));
        idleUntil("the refetch", again::isFinishing);
        // The refetch still leaves two cities and only Paris's update time changes. One row per
        // forecast table proves the rows were updated, not inserted again.
        assertEquals(2, db().getCities().size());
        assertEquals("NO", stored(PARIS).getIsHome());
        assertNotEquals(String.valueOf(old), stored(PARIS).getUpdatedAt());
        assertEquals(String.valueOf(old), stored(LONDON).getUpdatedAt());
        assertEquals(1, rows("CITY_FORCAST_10_DAYS", PARIS));
        assertEquals(1, rows("TABLE_NAME_FORECAST_HOURLY", PARIS));

        // The location path in this result yields no weather data. The chain stops with a toast
        // and stores nothing in any of the three places.
        SearchResult nowhere = GSON.fromJson("{\"RESULTS\":[{\"name\":\"Nowhere\",\"l\":\"/q/zmw:99999.9.99999\","
                + "\"lat\":\"0\",\"lon\":\"0\"}]}", SearchResult.class);
        tapFirst(nowhere);
        idleUntil("the failure toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to get data for this location.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db().getCities().size());
        assertNull(stored("Nowhere"));
        assertNull(db().getCity10DaysForecast("Nowhere"));
        assertNull(db().getCityHourlyForecast("Nowhere"));

        // The toast is cleared so the next wait needs a new toast and isn't met by the previous
        // one.
        ShadowToast.reset();
        // Here the "l" path returns a page that isn't JSON, and the chain has to fail the same
        // way.
        tapFirst(GSON.fromJson("{\"RESULTS\":[{\"name\":\"Nowhere\",\"l\":\"/nowhere\"}]}", SearchResult.class));
        idleUntil("the failure toast for a page that isn't JSON", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to get data for this location.", ShadowToast.getTextOfLatestToast());
        assertNull(stored("Nowhere"));
    }

    @Test
    public void overlappingChainsEachStoreTheirOwnCity() throws Exception {
        long old = nowSeconds() - 5 * 3600;
        saveCity(LONDON_TAG, LONDON, "YES", old);
        saveCity(PARIS_TAG, PARIS, "NO", old);
        ManageLocationsActivity activity = Robolectric.buildActivity(ManageLocationsActivity.class).setup().get();
        // AsyncTask work is held in a paused executor until runHeld. Both requests are therefore
        // queued before either one runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A city refresh, then the home one before the first request has gone out.
        activity.retrieveDetails(PARIS_TAG, PARIS);
        activity.retrieveHomeDetails("51.5074,-0.1278");
        runHeld(background);
        // Each stored observation names its own city, so neither chain wrote its result under the
        // other's name.
        assertEquals(PARIS, observation(PARIS).getDisplayLocation().getFull());
        assertEquals(LONDON, observation(LONDON).getDisplayLocation().getFull());
        assertNotEquals(String.valueOf(old), stored(PARIS).getUpdatedAt());
        assertNotEquals(String.valueOf(old), stored(LONDON).getUpdatedAt());
    }

    @Test
    public void lookupsCloseTheirCursorsWhetherTheyFindTheCityOrNot() throws Exception {
        // Only London is stored. Looping over London and Paris runs every lookup through both its
        // found and its not-found path.
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        DatabaseHelper helper = db();
        for (String name : new String[] {LONDON, PARIS}) {
            helper.getHomeCity();
            helper.getCities();
            helper.ifAlreadyExist(null, name);
            helper.ifAlreadyExistHOME(null, name);
            helper.getCity10DaysForecast(name);
            helper.ifAlreadyExist10DaysForecast(name);
            helper.getCityHourlyForecast(name);
            helper.ifAlreadyExistHourlyForecast(name);
        }
        // ShadowCloseGuard collects close-guard reports. Any report that mentions a Cursor fails
        // the test.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
        }
    }

    /**
     * Counts the rows of the given table whose cityname column equals name.
     */
    private int rows(String table, String name) {
        return (int) android.database.DatabaseUtils.queryNumEntries(db().getReadableDatabase(), table,
                "cityname = ?", new String[]{name});
    }

    @Test
    public void searchResultsAcceptALoneObjectOrAnArray() {
        // With RESULTS given as a single object rather than an array, the same GSON instance still
        // yields a list of one.
        List<SearchResult.SearchCity> one = GSON.fromJson("{\"RESULTS\":{\"name\":\"Paris, France\",\"l\":\"/q/zmw:00000.1.07150\"}}",
                SearchResult.class).getSearchList();
        assertEquals(1, one.size());
        assertEquals(PARIS_TAG, one.get(0).getlValues());
        // Two London matches come back in answer order. A search with no match gives an empty
        // list, not null.
        List<SearchResult.SearchCity> all = search("London").getSearchList();
        assertEquals(2, all.size());
        assertEquals(LONDON, all.get(0).getName());
        assertEquals(0, search("Atlantis").getSearchList().size());
    }
}
