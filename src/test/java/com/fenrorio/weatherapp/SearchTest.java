/*
 * Tests three ways of finding a city. The first is the search button, which opens
 * SearchFragmentActivity and returns to MainActivity on the new last page. The second is the
 * action-bar SearchView, which either opens results or shows a toast for no results, no connection
 * or a reply that is not JSON. The third is the first-time screen, reached when both location
 * providers are off. Network failure is forced through http.proxyPort and answerWithErrorPages.
 * The static helpers row, rowTexts, find and oneTask are package-visible and are also used by
 * ManageAndSettingsTest.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevia.City;
import com.models.SearchResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTest extends AppTestBase {

    @Test
    public void searchButtonFindsCityAndTappedResultOpensAsLastPage() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        MainActivity main = launchMain();
        main.findViewById(R.id.searchActionBar).performClick();
        SearchFragmentActivity search = Robolectric.buildActivity(SearchFragmentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Search Location", ((TextView) search.findViewById(R.id.titleText)).getText().toString());

        // Sets up the reported task list before the result tap, so the tap runs with one task
        // reported.
        oneTask(app);
        ListView list = typeAndSearch(search, "Par");
        assertEquals(Collections.singletonList(PARIS), rowTexts(list, R.id.searchText));
        row(list, 0).performClick();
        idleUntil("the search screen to close", search::isFinishing);
        // The tapped result is saved as the second city and is not home.
        assertEquals("NO", db().getCities().get(1).getIsHome());
        assertEquals(PARIS, db().getCities().get(1).getCityName());

        // The search screen sends MainActivity an intent with SET_CURRENT. A MainActivity rebuilt
        // from it shows 2 pages with item 1, the last page, current.
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("SET_CURRENT", false));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ViewPager pager = (ViewPager) again.findViewById(R.id.pager);
        idleUntil("the new last page", () -> pager.getAdapter() != null
                && pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1);
    }

    @Test
    public void actionBarQueryOpensResultsOrSaysNoneFoundOrNoConnection() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        MainActivity main = launchMain();
        View decor = main.getWindow().getDecorView();
        // find returns the first ActionMenuItemView in depth-first order; clicking it opens the
        // SearchView that is then looked up.
        find(decor, ActionMenuItemView.class).performClick();
        SearchView searchView = find(decor, SearchView.class);

        searchView.setQuery("New York", true);
        idleUntil("the results screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchFragmentActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<SearchResult.SearchCity> found = ((SearchResult) intent.getSerializableExtra("SEARCH_LIST")).getSearchList();
        assertEquals(1, found.size());
        assertEquals("New York, New York", found.get(0).getName());

        // A query with no results shows the toast and starts no activity.
        searchView.setQuery("Atlantis", true);
        idleUntil("the no-result toast", () -> "No result found. Search another location.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Port 1 has nothing behind it, so the lookup fails with the no-connection toast.
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        searchView.setQuery("Paris", true);
        idleUntil("the no-connection toast", () -> "Check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so that the later wait cannot be satisfied by the identical toast from the
        // previous query.
        ShadowToast.reset();
        answerWithErrorPages();
        searchView.setQuery("Rome", true);
        idleUntil("the toast for a page that isn't JSON", () -> "Check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed lookup, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstTimeUserWithoutLocationPicksHomeCityByHand() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, MainActivity asks about location services, and the negative
        // button leads to FirstTimeUserActivity.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("the location dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location services", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil("the first-time screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstTimeUserActivity.class.getName(), intent.getComponent().getClassName());
        FirstTimeUserActivity first = Robolectric.buildActivity(FirstTimeUserActivity.class, intent).setup().get();
        // The first-time screen has no back arrow.
        assertEquals(View.GONE, first.findViewById(R.id.backarrow).getVisibility());
        answerWithErrorPages();
        EditText field = (EditText) first.findViewById(R.id.searchEditText);
        field.setText("Paris");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil("the toast for a page that isn't JSON", () -> "Check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // Points http.proxyPort back at the stub, so the next lookup gets real results again.
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        oneTask(app);
        row(typeAndSearch(first, "Paris"), 0).performClick();
        idleUntil("the first screen to close", first::isFinishing);

        // The hand-picked city becomes the only city, marked "YES", with its lat,long as the URL
        // parameter.
        City home = db().getHomeCity();
        assertEquals(PARIS, home.getCityName());
        assertEquals("YES", home.getIsHome());
        assertEquals("48.8566,2.3522", home.getUrlParam());
        assertEquals(1, db().getCities().size());
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Opened again with a city saved, it hands on to the main screen and leaves no empty screen behind.
        FirstTimeUserActivity later = Robolectric.buildActivity(FirstTimeUserActivity.class).create().get();
        assertTrue(later.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The main screen counts as ready once the search button has a click listener.
     */
    private MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("the main screen", () -> main.findViewById(R.id.searchActionBar).hasOnClickListeners());
        return main;
    }

    /**
     * The editor action IME_ACTION_SEARCH stands in for the keyboard's search key. The helper
     * returns once the result list has at least one row.
     */
    private static ListView typeAndSearch(Activity activity, String text) {
        EditText field = activity.findViewById(R.id.searchEditText);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = activity.findViewById(R.id.listView);
        idleUntil("results for " + text, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** A device reports the caller's own task; Robolectric reports none unless told. */
    static void oneTask(Context context) {
        // The list has a single task entry with numActivities set to 2.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 2;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The list's row views, laid out as on a screen. */
    static View row(ListView list, int index) {
        // An exact 480x1600 measure and layout makes the ListView create its row views. Only rows
        // that fit in 1600 pixels exist, and getChildAt returns null past the last of them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(index);
    }

    static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Stops at the first index where row returns null, so it reads every row only when all of
        // them fit in the laid-out height.
        for (int i = 0; row(list, i) != null; i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first, pre-order search that checks the view itself first and returns the first match,
     * or null if none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
