/*
 * Covers two prompts raised from MainActivity. In the invite dialog, one button just closes it and
 * the other opens GetContactsActivity, where the checked contacts become the addresses of a send
 * intent wrapped in a chooser. The rating prompt is handled by AppRater, whose three buttons store
 * different answers in the "apprater" preferences. A stub contacts provider supplies two fixed
 * rows, and launchMain stores London as home and waits until its name is shown.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class InviteAndRateTest extends AppTestBase {

    /** The phone's contacts: two people with e-mail addresses. */
    public static class Contacts extends ContentProvider {
        /**
         * Every query gets the same two rows, whatever the uri, selection or sort.
         * MatrixCursor.addRow throws unless the projection has exactly two columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Ann Lee", "ann@example.com"});
            cursor.addRow(new Object[]{"Bob Ray", "bob@example.com"});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded. Writes are ignored.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity launchMain() throws Exception {
        saveCity(LONDON_TAG, LONDON, "YES", nowSeconds());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil("the home page", () -> texts(main.getWindow().getDecorView()).contains(LONDON));
        return main;
    }

    @Test
    public void inviteDialogOpensContactsOrClosesAndMailsTheCheckedContact() throws Exception {
        MainActivity main = launchMain();
        main.findViewById(R.id.inviteActionBar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.inviteLater).performClick();
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.inviteActionBar).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.inviteViaEmail).performClick();
        assertFalse(dialog.isShowing());
        Intent contacts = shadowOf(main).getNextStartedActivity();
        assertEquals(GetContactsActivity.class.getName(), contacts.getComponent().getClassName());

        // Registering under ContactsContract.AUTHORITY routes GetContactsActivity's queries to the
        // stub.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        GetContactsActivity activity = Robolectric.buildActivity(GetContactsActivity.class, contacts).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Each row's first text joins the name and the address with a newline.
        idleUntil("the contact rows", () -> list.getChildCount() == 2);
        assertEquals("Ann Lee\nann@example.com", texts(list.getChildAt(0)).get(0));
        assertEquals("Bob Ray\nbob@example.com", texts(list.getChildAt(1)).get(0));
        // Only the second contact is checked, so the mail must list just that address.
        list.getChildAt(1).findViewById(R.id.contactCheck).performClick();
        activity.findViewById(R.id.sendInvite).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"bob@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** Taps a button of the latest prompt; the dialog hands the tap on through the main looper. */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptAfterTwoDaysStoresTheChosenAnswer() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("apprater", 0);
        // One day is 86,400,000 ms.
        long day = 24 * 3600 * 1000L;
        // A first launch three days back is past the two-day wait, so launching shows the prompt.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * day).commit();
        MainActivity main = launchMain();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The neutral answer restarts the count: the first-launch date becomes now and the wait
        // becomes 2 days.
        answer(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(Math.abs(System.currentTimeMillis() - prefs.getLong("date_firstlaunch", 0)) < 60000);
        assertEquals(2, prefs.getInt("days_to_prompt", 0));

        ShadowAlertDialog.reset();
        // Asked again at once, with the date just reset, AppRater shows nothing. The reset
        // beforehand makes null mean no new dialog.
        AppRater.app_launched(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Three days back again re-arms the prompt. The positive answer sets a 30-day wait and
        // opens the store page for this package.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * day).commit();
        AppRater.app_launched(main);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(30, prefs.getInt("days_to_prompt", 0));
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // 31 days back passes the 30-day wait. The negative answer sets dontshowagain.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 31 * day).commit();
        AppRater.app_launched(main);
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }
}
