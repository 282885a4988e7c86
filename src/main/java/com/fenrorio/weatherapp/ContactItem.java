package com.fenrorio.weatherapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row of the contact list: the contact's text and a check box whose changes go to the
 * CheckedCallback.
 */
public class ContactItem {

    public interface CheckedCallback {
        void onContactChecked(int position, boolean isChecked);
    }

    private final LayoutInflater mLayoutInflater;
    private CheckedCallback mCheckedCallback;

    public ContactItem(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setCheckedCallback(CheckedCallback checkedCallback) {
        mCheckedCallback = checkedCallback;
    }

    public View getPopulatedView(final int position, View convertView, ViewGroup parent,
                                 ArrayList<String> arrayList, ArrayList<Boolean> checkedList) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.contact_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.contactText)).setText(arrayList.get(position));
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.contactCheck);
        // A recycled row keeps its old listener until it is replaced, so it is cleared before the
        // stored state is shown.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checkedList.get(position));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckedCallback.onContactChecked(position, isChecked);
            }
        });
        return convertView;
    }
}
