/*
 * Backs a list with the search results it was given: one row per result, with the position as the
 * item id. One shared SearchItemView builds or reuses every row view from the recycled convertView
 * and that row's result.
 */
package com.fenrorio.weatherapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.models.SearchResult;

import java.util.ArrayList;

/**
 * The cities of a search, each row drawn by SearchItemView.
 */
public class SearchListAdapter extends BaseAdapter {

    private final SearchItemView mSearchItemView;
    /**
     * The list is held by reference, so changes to the caller's list show once the list view is
     * told to refresh.
     */
    private final ArrayList<SearchResult.SearchCity> mSearchList;

    public SearchListAdapter(Context context, ArrayList<SearchResult.SearchCity> searchList) {
        mSearchItemView = new SearchItemView(context);
        mSearchList = searchList;
    }

    @Override
    public int getCount() {
        return mSearchList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mSearchItemView.getSearchItemView(convertView, parent, mSearchList.get(position));
    }
}
