package com.widgets;

import android.widget.RemoteViews;

import com.fenrorio.weatherapp.R;
import com.fenrorio.weatherapp.WeatherWidget;

/**
 * The 4x2 home-screen widget: its own layout and background crop over WeatherWidget.
 */
public class Weather_app_4_2 extends WeatherWidget {

    @Override
    public RemoteViews getRemoteViews() {
        return new RemoteViews(mContext.getPackageName(), R.layout.weather_app_4_2);
    }

    @Override
    public int getID() {
        return 2;
    }
}
