/*
 * Renders one saved city as a settings row and handles taps on its remove icon. getView binds the
 * City to the row's views as tags, and onClick reads that tag back to delete the city and its
 * ten-day forecast through the shared DatabaseHelper. It then asks the hosting
 * ManageLocationsActivity to refresh its list.
 */
package com.fenrorio.weatherapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevia.City;
import com.dravevia.DatabaseHelper;

public class SettingListItem implements View.OnClickListener {
	private Context mContext;
	private DatabaseHelper databaseHelper;
	private LayoutInflater mLayoutInflater;

	public SettingListItem(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		databaseHelper = DatabaseHelper.getInstance(mContext);

	}

	public View getView(View convertView, ViewGroup viewGroup, City city) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.setting_list_item,
					viewGroup, false);
		}

		((TextView) convertView.findViewById(R.id.itemText)).setText(city
				.getCityName());

		// The listener is attached before the home check because attaching it makes the icon
		// clickable again, so a recycled row that last showed the home city becomes tappable when
		// rebound to a non-home city.
		convertView.findViewById(R.id.removeCity).setOnClickListener(this);
		convertView.findViewById(R.id.removeCity).setTag(city);
		if (city.getIsHome().equals("NO")) {
			((ImageView) convertView.findViewById(R.id.removeCity))
					.setImageResource(R.drawable.ic_action_remove);
		} else {
			((ImageView) convertView.findViewById(R.id.removeCity))
					.setImageResource(R.drawable.ic_action_location_found);
			((ImageView) convertView.findViewById(R.id.removeCity))
					.setClickable(false);
		}

		convertView.findViewById(R.id.itemText).setOnClickListener(this);
		convertView.findViewById(R.id.itemText).setTag(city);
		convertView.findViewById(R.id.itemText).setClickable(false);

		return convertView;
	}

	@Override
	public void onClick(View view) {

		// The tag is the City that getView stored on this same view.
		City city = (City) view.getTag();
		switch (view.getId()) {

		case R.id.removeCity:

			if (city.getIsHome().equalsIgnoreCase("NO")) {
				// The Context given to the constructor must be a ManageLocationsActivity, or the
				// refresh cast after both deletes throws.
				databaseHelper.deleteCity(city, city.getCityName());
				// Delete the 10-day forecast of this city
				databaseHelper
						.delete10DayCityForecast(databaseHelper
								.getCity10DaysForecast(city.getCityName()));
				((ManageLocationsActivity) mContext).refreshManageCity(city);
			} else {
				Toast.makeText(mContext, "This is your home city.",
						Toast.LENGTH_SHORT).show();
			}
			break;

		}

	}

}
