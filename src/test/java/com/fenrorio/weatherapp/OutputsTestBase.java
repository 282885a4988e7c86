package com.fenrorio.weatherapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;

import com.dravevia.CityHourlyForecast;
import com.google.gson.Gson;
import com.models.CityDetail;
import com.models.HourlyModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/** What the settings, notification, widget and service tests share. */
public abstract class OutputsTestBase extends AppTestBase {

    @SuppressWarnings("unchecked")
    static <T> T read(byte[] bytes) throws Exception {
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    CityDetail.CurrentObservation observation(String name) throws Exception {
        for (com.dravevia.City city : db().getPersons()) {
            if (city.getCityName().equals(name)) {
                return ((CityDetail) read(city.getCityforecastData())).getCurrentObservation();
            }
        }
        throw new AssertionError(name + " not saved");
    }

    List<HourlyModel.HourlyForecast> hours(String name) throws Exception {
        return ((HourlyModel) read(db().getCityHourlyForecast(name).getCityforecastData())).getHourlyForecasts();
    }

    /** The stored hour the app shows now: the one of this local day and hour, else the first. */
    HourlyModel.HourlyForecast currentHour(String name) throws Exception {
        Time now = new Time();
        now.setToNow();
        for (HourlyModel.HourlyForecast hour : hours(name)) {
            if (hour.getFcttime().getMday().equals("" + now.monthDay) && hour.getFcttime().getHour().equals("" + now.hour)) {
                return hour;
            }
        }
        return hours(name).get(0);
    }

    /** Stores an hourly document without entries for the city. */
    void emptyHourly(String name) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(new Gson().fromJson("{\"hourly_forecast\":[]}", HourlyModel.class));
        }
        CityHourlyForecast hourly = new CityHourlyForecast();
        hourly.setName(name);
        hourly.setCityforecastData(bos.toByteArray());
        db().updateCityHourlyForecast(hourly);
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The posted notification's own view. */
    View notificationView() {
        return notifications().get(0).contentView.apply(app, new FrameLayout(app));
    }

    void setPreference(String name, boolean value) {
        app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
    }
}
