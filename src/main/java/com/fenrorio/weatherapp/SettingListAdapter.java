/*
 * Backs the list of saved cities with a list that can be replaced. Each row is drawn or reused by
 * one shared SettingListItem, and the position serves as the item id.
 */
package com.fenrorio.weatherapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravevia.City;

import java.util.ArrayList;

/**
 * The saved cities of Manage Locations, each row drawn by SettingListItem.
 */
public class SettingListAdapter extends BaseAdapter {

    private final SettingListItem mSettingListItem;
    private ArrayList<City> mArrayList;

    public SettingListAdapter(Context context, ArrayList<City> arrayList) {
        mSettingListItem = new SettingListItem(context);
        mArrayList = arrayList;
    }

    /**
     * Only the reference is swapped: counts and items come from the new list at once, but rows
     * redraw only after the caller notifies the list.
     */
    public void setArrayList(ArrayList<City> arrayList) {
        mArrayList = arrayList;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mSettingListItem.getView(convertView, parent, mArrayList.get(position));
    }
}
