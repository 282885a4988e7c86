/*
 * Decides on each launch whether to ask the user for a rating, and keeps its state in the
 * "apprater" preferences: a start time, a day count and a stop flag. On the first run,
 * app_launched records the start time and a default two-day wait. It shows the dialog once that
 * wait has passed, then commits. Each dialog button then either resets the start time with a
 * 30-day or 2-day wait, or sets the stop flag.
 */
package com.fenrorio.weatherapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

public class AppRater
{
    private static final int DAYS_UNTIL_PROMPT_RATE = 30;
    private static final int DAYS_UNTIL_PROMPT_REMIND = 2;
    /**
     * Static state shared between app_launched and the dialog's button listeners. Each call of
     * app_launched overwrites it.
     */
    static SharedPreferences prefs;
    static Context mContext;
    static Long date_firstLaunch;
    static int days_to_prompt;
    static SharedPreferences.Editor editor;

    // Prompts the user to rate the app once the stored number of days has passed
    public static void app_launched(Context mContext) {

        prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once "No, thanks!" has committed the stop flag, every later launch returns here without
        // reading or writing anything else.
        if (prefs.getBoolean("dontshowagain", false)) {
            return ;
        }
        // The application's context, so that no screen is kept once it closes.
        AppRater.mContext = mContext.getApplicationContext();

        editor = prefs.edit();
        //get date of first launch
        date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        //check if app is run first time if yes then save current time
        if (date_firstLaunch == 0) {
            // A stored 0 means no start time has been recorded yet, so the current time becomes
            // the start of the first wait.
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        //get days to prompt if days to prompt is not present in shared preference set it to DAYS_UNTIL_PROMPT_REMIND
        days_to_prompt = prefs.getInt("days_to_prompt", 0);
        // 0 also means "not yet stored", so the first wait is DAYS_UNTIL_PROMPT_REMIND (2 days),
        // not the 30 days used after rating.
        if (days_to_prompt == 0) {
            days_to_prompt = DAYS_UNTIL_PROMPT_REMIND;
            editor.putInt("days_to_prompt", days_to_prompt);
        }

        // Wait at least n days before opening
        if (System.currentTimeMillis() >= date_firstLaunch + (days_to_prompt * 24 * 60 * 60 * 1000L)) {
            // Example: a first launch at T with the default 2 days gives 2 * 86,400,000 =
            // 172,800,000 ms, so the dialog appears on the first launch at or after T +
            // 172,800,000. The 1000L keeps the product in long arithmetic. The mContext passed
            // here is the method parameter, which shadows the static field, so the dialog gets the
            // caller's context rather than the application context.
            showRateDialog(mContext, editor);
        }

        // Commits the first-run values at once, because show() does not wait for a button. The
        // listeners later commit their own changes through this same editor.
        editor.commit();
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through one of its three buttons. Each
     * listener writes its choice through the given editor and commits it; a null editor skips the
     * write.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
    {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setMessage("If you like this app, please take a moment to rate it with 5 star(*****). Thank you very much!")
                .setCancelable(false)
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (editor != null) {
                                // Rating restarts the wait from now with DAYS_UNTIL_PROMPT_RATE,
                                // so the prompt can return after 30 days instead of stopping for
                                // good.
                                date_firstLaunch = System.currentTimeMillis();
                                editor.putLong("date_firstlaunch", date_firstLaunch);
                                editor.putInt("days_to_prompt", DAYS_UNTIL_PROMPT_RATE);
                                editor.commit();
                            }
                            // Opens the store details URI for this package. If no activity handles
                            // it, the catch shows a short toast instead; the new 30-day wait has
                            // already been committed by then.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));

                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "Android Market is not available on device to rate the application.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNeutralButton("Remind later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            // Same reset as "Rate now", but with the 2-day wait, so the dialog can
                            // reappear two days later.
                            date_firstLaunch = System.currentTimeMillis();
                            editor.putLong("date_firstlaunch", date_firstLaunch);
                            editor.putInt("days_to_prompt", DAYS_UNTIL_PROMPT_REMIND);
                            editor.commit();
                        }
                    }
                })
                .setNegativeButton("No, thanks!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            // Only this choice sets the stop flag that app_launched checks before
                            // anything else.
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                    }
                }).create();
        dialog.show();
    }
}
