package com.fenrorio.weatherapp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Where a first-time user without a location searches a city by hand. It is the search screen
 * started with no extras: with no saved city it stays, and the city tapped becomes home.
 */
public class FirstTimeUserActivity extends SearchFragmentActivity {

    /**
     * Shows the Dialog handed to setDialog.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private Dialog mDialog;

        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }
    }
}
