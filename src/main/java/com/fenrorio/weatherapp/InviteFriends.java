/*
 * Shows a full-screen translucent dialog built from the invite layout, with two buttons. One
 * button dismisses the dialog and opens the contact picker; the other only dismisses it. Both
 * listeners use the same dialog and context.
 */
package com.fenrorio.weatherapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

/**
 * The invitation prompt of the drawer and the invite button: by e-mail opens GetContactsActivity,
 * later closes the prompt.
 */
public class InviteFriends {

    public static void showInviteDialog(final Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.invite_friends);
        dialog.findViewById(R.id.inviteViaEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity starts, so the prompt is gone when
                // the user comes back.
                dialog.dismiss();
                context.startActivity(new Intent(context, GetContactsActivity.class));
            }
        });
        dialog.findViewById(R.id.inviteLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
