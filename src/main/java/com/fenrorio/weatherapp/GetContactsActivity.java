/*
 * Builds three parallel lists from the contacts e-mail query, one entry per e-mail row, so a
 * contact with two addresses is listed twice. Check changes that reach onContactChecked are stored
 * in mCheckedList. The adapter is given that same list object. The send button walks the lists and
 * collects the checked addresses into one e-mail intent.
 */
package com.fenrorio.weatherapp;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the phone's contacts that have an e-mail address, each with a check box, and sends the
 * invitation by e-mail to those checked.
 */
public class GetContactsActivity extends ActionBarActivity implements ContactItem.CheckedCallback {

    /**
     * Index i of these three lists always refers to the same e-mail row, so they must grow and
     * change together.
     */
    private final ArrayList<String> mContacts = new ArrayList<>();
    private final ArrayList<String> mEmails = new ArrayList<>();
    private final ArrayList<Boolean> mCheckedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_contacts_layout);
        getSupportActionBar().setTitle("Invite Contacts");
        // Rows are sorted by display name. A null cursor leaves all three lists empty, and the
        // screen then shows no rows.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mContacts.add(cursor.getString(0) + "\n" + cursor.getString(1));
                mEmails.add(cursor.getString(1));
                mCheckedList.add(false);
            }
            cursor.close();
        }
        ContactAdapter adapter = new ContactAdapter(this, mContacts);
        // The adapter gets this same list object, so it sees the check states stored here.
        adapter.setCheckedList(mCheckedList);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        findViewById(R.id.sendInvite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvitation();
            }
        });
    }

    @Override
    public void onContactChecked(int position, boolean isChecked) {
        // Position indexes all three parallel lists, so it must be below their size.
        mCheckedList.set(position, isChecked);
    }

    private void sendInvitation() {
        ArrayList<String> addresses = new ArrayList<>();
        for (int i = 0; i < mEmails.size(); i++) {
            if (mCheckedList.get(i)) {
                addresses.add(mEmails.get(i));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks the chooser for apps that handle e-mail.
        intent.setType("message/rfc822");
        // With nothing checked, the intent carries an empty recipient array.
        intent.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[addresses.size()]));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Try " + getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "I use " + getString(R.string.app_name)
                + " for the weather: market://details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Send invitation"));
    }
}
