/*
 * Tests how MainActivity uses the device location at start-up. If there is no location fix, or the
 * location services are off, a dialog appears whose negative button opens FirstTimeUserActivity
 * for a manual search. If a home city is stored, the location is looked up again only once the
 * time in LOCATION_UPDATE_TIME is over three hours old. The new location then replaces the home
 * city without adding a row.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LocationTest extends AppTestBase {

    /**
     * Turns the network and GPS providers on or off on the shadowed LocationManager.
     */
    private void setProviders(boolean network, boolean gps) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    /** Launches MainActivity, waits for its dialog, checks the message and answers with its negative button. */
    private void negativeButtonOpensManualSearch(String message) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("the location dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // The button's click reaches the activity through the main looper, so it is idled before
        // the started intent is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirstTimeUserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noLastLocationAfterTheTriesOffersManualSearch() {
        // The network provider is on but no last location is set, so the tries fail and the dialog
        // offers a manual search.
        setProviders(true, false);
        negativeButtonOpensManualSearch("Unable to retrieve your current location. Search manually ?");
        assertEquals(0, db().getCities().size());
    }

    @Test
    public void locationServicesOffOffersManualSearch() {
        setProviders(false, false);
        negativeButtonOpensManualSearch("Location services not enabled. Enable now ?");
    }

    @Test
    public void startUpRefreshesHomeFromDeviceLocationOnlyEveryThreeHours() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        setDeviceLocation(48.8566, 2.3522); // in Paris now
        SharedPreferences prefs = app.getSharedPreferences("LOCATION_UPDATE_TIME", Context.MODE_PRIVATE);
        // A lookup one hour ago is inside the three-hour window. Start-up keeps London and leaves
        // the stored time as it was.
        long fresh = nowSeconds() - 3600;
        prefs.edit().putLong("LOCATION_UPDATE_TIME", fresh).commit();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil("the home page", () -> {
            TextView location = (TextView) controller.get().findViewById(R.id.locationText);
            return location != null && location.getText().length() > 0;
        });
        assertEquals(fresh, prefs.getLong("LOCATION_UPDATE_TIME", 0));
        assertEquals(LONDON, db().getHomeCity().getCityName());

        // Over three hours later the user comes back to the screen.
        prefs.edit().putLong("LOCATION_UPDATE_TIME", nowSeconds() - 4 * 3600).commit();
        // Pausing and resuming runs the check again. The stored time is now four hours old, so the
        // Paris location replaces the home city, the count stays at one city and the time is reset
        // to now.
        controller.pause().resume();
        idleUntil("the home city from the device location",
                () -> PARIS.equals(db().getHomeCity().getCityName()));
        assertEquals(1, db().getCities().size());
        assertTrue(nowSeconds() - prefs.getLong("LOCATION_UPDATE_TIME", 0) < 60);
    }
}
