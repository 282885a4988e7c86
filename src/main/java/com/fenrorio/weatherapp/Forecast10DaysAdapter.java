/*
 * Turns a list of forecast days into list rows. The row count is capped by a limit that callers
 * can change, and each day's temperatures are shown in one unit. The unit flag is read once from
 * shared preferences in the constructor, so a change made later in Settings only shows in an
 * adapter built after it. Row views are reused through convertView.
 */
package com.fenrorio.weatherapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.models.Forecast10DaysModel.Forecast.SimpleForeCast.ForeCastDay;

import java.util.ArrayList;

/**
 * Rows of a page's daily forecast: the first 5 days until setSize asks for another count, each
 * with its date, conditions and high/low in the unit chosen in Settings.
 */
public class Forecast10DaysAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;
    private final ArrayList<ForeCastDay> mForeCastDays;
    private final boolean tempInCentigrate;
    /**
     * Row limit: with 10 days stored and the default 5, getCount gives 5; with only 3 days it
     * gives 3.
     */
    private int size = 5;

    public Forecast10DaysAdapter(Context context, ArrayList<ForeCastDay> foreCastDays) {
        mLayoutInflater = LayoutInflater.from(context);
        mForeCastDays = foreCastDays;
        // A missing preference counts as true, so Celsius is the default unit.
        tempInCentigrate = context.getSharedPreferences("TEMPERATURE_IN_CENTIGRATE", Context.MODE_PRIVATE)
                .getBoolean("TEMPERATURE_IN_CENTIGRATE", true);
    }

    /**
     * Only the field changes here; the list redraws with the new count only once the caller
     * notifies it.
     */
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int getCount() {
        return Math.min(size, mForeCastDays.size());
    }

    @Override
    public Object getItem(int position) {
        return mForeCastDays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.forecast_day_item, parent, false);
        }
        // Position is below getCount, so it is below both the limit and the list size.
        ForeCastDay day = mForeCastDays.get(position);
        ((TextView) convertView.findViewById(R.id.forecastDay)).setText(
                day.getDate().getDay() + "/" + day.getDate().getMonth());
        ((TextView) convertView.findViewById(R.id.forecastCondition)).setText(day.getCondition());
        String highLow;
        if (tempInCentigrate) {
            // For example, a high of 21 and a low of 12 give "21°C / 12°C".
            highLow = day.getHighTemp().getCelsius() + "\u00B0C / " + day.getLowTemp().getCelsius() + "\u00B0C";
        } else {
            highLow = day.getHighTemp().getFahrenheit() + "\u00B0F / " + day.getLowTemp().getFahrenheit() + "\u00B0F";
        }
        ((TextView) convertView.findViewById(R.id.forecastHighLow)).setText(highLow);
        return convertView;
    }
}
