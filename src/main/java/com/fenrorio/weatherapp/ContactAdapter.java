/*
 * Supplies list rows from a list of strings, each row built by a new ContactItem. The activity
 * serves as both the context and the checked-state callback. The checked flags are set separately
 * through setCheckedList and stay null until then. getItem returns the position itself, and every
 * row id is 0.
 */
package com.fenrorio.weatherapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter for setting contact info from Phone
 */
public class ContactAdapter extends BaseAdapter {
    private ArrayList<String> mArrayList;
    private ArrayList<Boolean> mCheckedList;
    private GetContactsActivity mContext;

    public ContactAdapter(GetContactsActivity context, ArrayList<String> arrayList) {
        mContext = context;
        mArrayList = arrayList;
    }

    public void setmArrayList(ArrayList<String> mArrayList) {
        // Replacing the list changes getCount, so later rows come from the new list.
        this.mArrayList = mArrayList;
    }

    public void setCheckedList(ArrayList<Boolean> checkedList){
        this.mCheckedList = checkedList;

    }
    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A new ContactItem is made on every call. convertView is only passed on to
        // getPopulatedView along with the position and both lists.
        ContactItem mContactItem  = new ContactItem(mContext);
        mContactItem.setCheckedCallback(mContext);
        return mContactItem.getPopulatedView(position, convertView, viewGroup, mArrayList, mCheckedList);
    }
}
