package com.widgets;

import android.widget.RemoteViews;

import com.fenrorio.weatherapp.R;
import com.fenrorio.weatherapp.WeatherWidget;

/**
 * The 4x1 home-screen widget: its own layout and background crop over WeatherWidget.
 */
public class Weather_app_4_1 extends WeatherWidget {

    @Override
    public RemoteViews getRemoteViews() {
        return new RemoteViews(mContext.getPackageName(), R.layout.weather_app_4_1);
    }

    @Override
    public int getID() {
        return 1;
    }
}
