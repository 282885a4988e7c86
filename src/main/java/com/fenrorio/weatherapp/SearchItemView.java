/*
 * Inflates or reuses a row for one search city and stores the city in the row's tag, so each click
 * reads back the city of its own row.
 */
package com.fenrorio.weatherapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.models.SearchResult;

public class SearchItemView implements View.OnClickListener {
	Context mContext;
	LayoutInflater mLayoutInflater;
	SearchResult.SearchCity mSearchCity;
	
	public SearchItemView(Context _context) {
		mContext = _context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public View getSearchItemView(View mView, ViewGroup mViewGroup,
			SearchResult.SearchCity _SearchCity) {
		if (mView == null) {
			mView = mLayoutInflater.inflate(R.layout.searchtext, mViewGroup,
					false);
		}
		mView.setTag(_SearchCity);
		((TextView) mView.findViewById(R.id.searchText)).setText(_SearchCity
				.getName());
		mView.setOnClickListener(this);
		return mView;
	}
	
	@Override
	public void onClick(View v) {
		mSearchCity = (SearchResult.SearchCity) v.getTag();
		// The context must be a BaseAcitivity or the cast throws. With an empty database the city
		// goes in as "latitude,longitude" to retrieveHomeDetails; otherwise its lValues and name
		// go to retrieveDetails.
		if(((BaseAcitivity)mContext).getDatabaseSize()==0)
			((BaseAcitivity) mContext).retrieveHomeDetails(mSearchCity.getLatitude()+","+mSearchCity.getLongitude());
		else
			((BaseAcitivity) mContext).retrieveDetails(mSearchCity.getlValues(), mSearchCity.getName());
		
	}

	
}
