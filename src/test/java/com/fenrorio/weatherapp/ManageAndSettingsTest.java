/*
 * Drives the manage-locations and settings screens through Robolectric-built activities, seeding
 * cities with saveCity and checking the results through db(), toasts, SharedPreferences and posted
 * notifications. Each test clicks real views, such as list rows, the search box's suggestion
 * listener and radio buttons, and then asserts on what a user would see or what was stored. The
 * list helpers row and rowTexts come from SearchTest; they lay the ListView out before reading its
 * children, so a list is re-read after each click. The private helpers at the end type and pick a
 * suggestion, read the three stored choices, and click or check radio buttons by id.
 */
package com.fenrorio.weatherapp;

import static com.fenrorio.weatherapp.SearchTest.row;
import static com.fenrorio.weatherapp.SearchTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.models.SearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ManageAndSettingsTest extends AppTestBase {

    /**
     * The second result expected for a submitted "Lon" search; the results list shows LONDON first
     * and this second.
     */
    private static final String LONDON_CA = "London, Canada";

    /**
     * London is the home city ("YES") and Paris is not ("NO"). Removing Paris deletes both its
     * city row and its 10-day forecast, while removing London is refused with a toast.
     */
    @Test
    public void manageLocationsRemovesNonHomeCityAndKeepsHome() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        saveCity(PARIS_TAG, PARIS, "NO", nowSeconds());
        ManageLocationsActivity manage = Robolectric.buildActivity(ManageLocationsActivity.class).setup().get();
        ListView list = (ListView) manage.findViewById(R.id.listView);
        assertEquals(Arrays.asList(LONDON, PARIS), rowTexts(list, R.id.itemText));

        // Index 1 is Paris because the rows follow the saved order, as asserted just above.
        row(list, 1).findViewById(R.id.removeCity).performClick();
        assertEquals(Collections.singletonList(LONDON), rowTexts(list, R.id.itemText));
        assertEquals(1, db().getCities().size());
        assertNull(db().getCity10DaysForecast(PARIS));
        assertNotNull(db().getCity10DaysForecast(LONDON));

        // The home city's remove button only shows the toast; London stays home and stays the only
        // row.
        row(list, 0).findViewById(R.id.removeCity).performClick();
        assertEquals("This is your home city.", ShadowToast.getTextOfLatestToast());
        assertEquals(LONDON, db().getHomeCity().getCityName());
        assertEquals(Collections.singletonList(LONDON), rowTexts(list, R.id.itemText));
    }

    @Test
    public void manageLocationsAddsPickedSuggestionUnlessAlreadySaved() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        ManageLocationsActivity manage = Robolectric.buildActivity(ManageLocationsActivity.class).setup().get();
        SearchView searchView = (SearchView) manage.findViewById(R.id.searchview_actionbar);
        SearchView.SearchAutoComplete box = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        ListView list = (ListView) manage.findViewById(R.id.listView);

        // The picked suggestion is saved as a second, non-home city. The wait is needed because
        // the row only appears after the suggestion reply is handled.
        pickFirstSuggestion(box, "Par");
        idleUntil("Paris in the list", () -> rowTexts(list, R.id.itemText).equals(Arrays.asList(LONDON, PARIS)));
        assertEquals("NO", db().getCities().get(1).getIsHome());

        // Picking a city that is already saved adds nothing, so the count stays at 2.
        pickFirstSuggestion(box, "Lon");
        assertEquals("Already in your list.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db().getCities().size());

        // A row tapped while the reply for newer text is in, but not yet shown, is the row's city.
        box.setText("New York");
        idleUntil("New York suggested", () -> ((Cursor) box.getAdapter().getItem(0)).getString(1).equals(NEW_YORK));
        // From here on, AsyncTask background work is queued on this executor and runs only when
        // the test tells it to, which lets the test order the reply against the tap.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        box.setText("Lon");
        background.runAll();
        // The click at position 0 happens while the adapter still shows New York, so the saved
        // third city must be New York and not London.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        runHeld(background);
        assertEquals(NEW_YORK, db().getCities().get(2).getCityName());

        // Without a reply, the last text's suggestions are not shown for the new text.
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        // With port 1 the lookup for "Rom" fails, and the earlier suggestions are cleared rather
        // than kept, so the adapter is empty.
        box.setText("Rom");
        runHeld(background);
        assertEquals(0, box.getAdapter().getCount());
    }

    @Test
    public void manageLocationsSubmittedSearchAddsTappedCityAndReturnsToTheList() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        ManageLocationsActivity manage = Robolectric.buildActivity(ManageLocationsActivity.class).setup().get();
        ((SearchView) manage.findViewById(R.id.searchview_actionbar)).setQuery("Lon", true);
        // Submitting the query (second argument true) starts SearchFragmentActivity with the
        // manage-screen flag and the two "Lon" results in SEARCH_LIST.
        idleUntil("the results screen", () -> shadowOf(manage).peekNextStartedActivity() != null);
        Intent intent = shadowOf(manage).getNextStartedActivity();
        assertEquals(SearchFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("IS_MANAGE_LOCATION_SCREEN", false));
        assertEquals(2, ((SearchResult) intent.getSerializableExtra("SEARCH_LIST")).getSearchList().size());

        // The results screen is built from the captured intent, so it sees the same extras.
        SearchFragmentActivity search = Robolectric.buildActivity(SearchFragmentActivity.class, intent).setup().get();
        ListView results = (ListView) search.findViewById(R.id.listView);
        assertEquals(Arrays.asList(LONDON, LONDON_CA), rowTexts(results, R.id.searchText));
        // Tapping row 1 saves LONDON_CA as the second city and closes the screen without starting
        // another activity, unlike the main-screen search in SearchTest, which sends SET_CURRENT
        // back to MainActivity.
        row(results, 1).performClick();
        idleUntil("the results screen to close", search::isFinishing);
        assertEquals(LONDON_CA, db().getCities().get(1).getCityName());
        assertNull(shadowOf(search).getNextStartedActivity());

        // A reply that is not JSON gives the same toast as a missing connection.
        answerWithErrorPages();
        ((SearchView) manage.findViewById(R.id.searchview_actionbar)).setQuery("Rome", true);
        idleUntil("the toast for a page that isn't JSON", () -> "Check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsShowStoreAndApplyTheChoices() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With nothing stored yet, the defaults are centigrade, miles and notification on.
        assertChecked(settings, R.id.centigrateRadio, R.id.milesRadio, R.id.onRadio);

        // Afterwards stored() gives [false, true, false]: not centigrade, km, notification off.
        click(settings, R.id.farehniteRadio, R.id.kmRadio, R.id.offRadio);
        assertEquals(Arrays.asList(false, true, false), stored());
        // Turning the notification on posts id 100, and turning it off removes it again.
        click(settings, R.id.onRadio);
        assertTrue(stored().get(2));
        assertNotNull(notifications.getNotification(100));
        click(settings, R.id.offRadio);
        assertNull(notifications.getNotification(100));

        // A fresh SettingsActivity reads the stored choices back into the radio buttons.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertChecked(again, R.id.farehniteRadio, R.id.kmRadio, R.id.offRadio);
        click(again, R.id.centigrateRadio, R.id.milesRadio);
        assertEquals(Arrays.asList(true, false, false), stored());
    }

    /**
     * Waits until the first suggestion's column 1 starts with the typed text, so a stale row for
     * earlier text is not picked. It then calls the item-click listener directly for position 0
     * with a null parent and view.
     */
    private static void pickFirstSuggestion(SearchView.SearchAutoComplete box, String text) {
        box.setText(text);
        idleUntil("suggestions for " + text, () -> box.getAdapter() != null && box.getAdapter().getCount() > 0
                && ((Cursor) box.getAdapter().getItem(0)).getString(1).startsWith(text));
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** TEMPERATURE_IN_CENTIGRATE, VISIBILITY_IN_KM, NOTIFICATION_ON as stored (null when not). */
    private List<Boolean> stored() {
        List<Boolean> values = new ArrayList<>();
        // Each key is both the preferences file name and the key inside that file.
        for (String key : new String[] {"TEMPERATURE_IN_CENTIGRATE", "VISIBILITY_IN_KM", "NOTIFICATION_ON"}) {
            SharedPreferences preferences = app.getSharedPreferences(key, Context.MODE_PRIVATE);
            // contains is checked first so that a value never written reads as null rather than as
            // getBoolean's default of false.
            values.add(preferences.contains(key) ? preferences.getBoolean(key, false) : null);
        }
        return values;
    }

    /**
     * Clicks the views in the given order; each click may store its choice at once.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * The failure message is the resource entry name of the unchecked button.
     */
    private static void assertChecked(Activity activity, int... ids) {
        for (int id : ids) {
            assertTrue(activity.getResources().getResourceEntryName(id),
                    ((RadioButton) activity.findViewById(id)).isChecked());
        }
    }
}
