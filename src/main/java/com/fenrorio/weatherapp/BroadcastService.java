/*
 * Keeps the home city's weather data and its two widgets fresh from a background service. A
 * Runnable posted on a Handler runs about once a minute. It broadcasts widget update intents and
 * refreshes the notification when more than 30 minutes have passed since the stored
 * LAST_UPDATE_TIME. It starts an hourly-forecast download when the home city's stored update time
 * is over 12 hours old or its stored forecast list is empty. Downloads run through
 * HttpConnectionTask, are parsed with Gson, stored in DatabaseHelper as Java-serialized bytes, and
 * followed by the same broadcasts. The two widget intents are built once in onCreate and reused.
 */
package com.fenrorio.weatherapp;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Time;

import com.dravevia.City;
import com.dravevia.CityHourlyForecast;
import com.dravevia.DatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.teltavex.HttpConnectionClassHelper;
import com.teltavex.HttpConnectionTask;
import com.models.CityDetail;
import com.models.HourlyModel;
import com.widgets.Weather_app_4_1;
import com.widgets.Weather_app_4_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class BroadcastService extends Service {

    /**
     * Created with the service, so the Runnable runs on the thread that created it; each run posts
     * itself again to keep the loop going.
     */
    private final Handler handler = new Handler();
    private String response = "";
    private City homeCity;
    private DatabaseHelper mDatabaseHelper;
    /**
     * Overwritten by each retrieve call just before its task starts; the task receives the URL as
     * an execute argument, so a later overwrite does not change a request already started.
     */
    private String urlDetails;

    /**
     * onStartCommand runs for every start request; this flag keeps repeated starts from scheduling
     * a second loop.
     */
    private boolean isServiceStarted = false;
    private Intent intent1;
    private Intent intent2;
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent arg0)
    {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        BroadcastService getService() {
            // Return this instance so clients can call public methods
            return BroadcastService.this;
        }
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        mDatabaseHelper = DatabaseHelper.getInstance(BroadcastService.this);
        // The widget ids are read once here, so a widget added after the service was created is
        // not in these intents until the service is created again.
        intent1 = new Intent(this,Weather_app_4_1.class);
        intent1.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        int[] ids1 = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(),Weather_app_4_1.class));
        intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids1);
        intent2 = new Intent(this,Weather_app_4_2.class);
        intent2.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        int[] ids2 = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), Weather_app_4_2.class));
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(!isServiceStarted) {
            handler.removeCallbacks(sendUpdatesToUI);
            // The first check happens one minute after the first start, not immediately.
            handler.postDelayed(sendUpdatesToUI, 60000); // 1 minute
            isServiceStarted = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        // Without this removal the Runnable would keep posting itself after the service is
        // destroyed.
        handler.removeCallbacks(sendUpdatesToUI);
        isServiceStarted = false;
        super.onDestroy();
    }

    private Runnable sendUpdatesToUI = new Runnable()
    {
        public void run()
        {
            // Read again on every tick, so a change of home city in the database takes effect on
            // the next minute.
            homeCity = mDatabaseHelper.getHomeCity(); //get home city

            //Time Difference from when last updated.
            Long timeDiffer = null;
            //Getting current time
            Time time = new Time();
            time.setToNow();


             //get the last time stamp
            SharedPreferences settings = getSharedPreferences("LAST_UPDATE_TIME", MODE_PRIVATE);
            long lastupdatedTime = settings.getLong("LAST_UPDATE_TIME", 0);
            // A stored 0 means no timestamp yet; the first tick only records the current time and
            // does not broadcast.
            if(lastupdatedTime == 0)
            {
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("LAST_UPDATE_TIME", time.toMillis(true));
                editor.commit();

            }
            else {
                // Whole seconds since the last broadcast. Example: last at 10:00:00, now 10:31:00
                // gives 1860 s, and 1860 / 60 = 31 > 30, so it broadcasts and stores 10:31. At
                // exactly 30 minutes the test fails, so in practice broadcasts come about every 31
                // minutes.
                timeDiffer = time.toMillis(true)/1000 - lastupdatedTime/1000;
                if (timeDiffer / 60 > 30)
                    {

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("LAST_UPDATE_TIME", time.toMillis(true));
                    editor.commit();
                    sendBroadcast(intent1);
                    sendBroadcast(intent2);
                    NotificationBar.getInstance(BroadcastService.this).showNotification();

                }

            }
            // seconds since the home city was last updated
            timeDiffer = time.toMillis(true)/1000 - Long.valueOf(homeCity.getUpdatedAt());
            // updatedAt is stored as seconds in a string (see the setUpdatedAt calls below), so
            // timeDiffer is seconds; 720 minutes is 12 hours. Example: updated 43,260 s ago gives
            // 721 minutes, so a download starts.
            if(timeDiffer/60 > 720)
            {
                // The download runs asynchronously, so the forecast read just below is still the
                // previously stored one.
                retrieveHourlyForecastHome(homeCity.getUrlParam(), homeCity.getCityName());
            }
            //get forecast of hourly forecast
            CityHourlyForecast cityHourlyForecast = mDatabaseHelper.getCityHourlyForecast(homeCity.getCityName());

            //converting forecast bytes array to forecast object
            ByteArrayInputStream bishourly = new ByteArrayInputStream(cityHourlyForecast.getCityforecastData());
            ObjectInput inhourly = null;
            try
            {
                inhourly = new ObjectInputStream(bishourly);
                HourlyModel hourlyModel = (HourlyModel) inhourly.readObject();
                ArrayList<HourlyModel.HourlyForecast> hourlyForecasts = hourlyModel.getHourlyForecasts();
                if (hourlyForecasts.size() == 0) {
                    retrieveHourlyForecastHome(homeCity.getUrlParam(), homeCity.getCityName());
                } else if (((timeDiffer / 60) % 60) == 0) {
                    sendBroadcast(intent1);
                    sendBroadcast(intent2);
                    NotificationBar.getInstance(BroadcastService.this).showNotification();

                }
            } catch (StreamCorruptedException e) {
                // These catches only log; the Runnable is still posted again at the end.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // Each next run is scheduled 60 s after this one finishes, so the interval drifts by
            // the run time.
            handler.postDelayed(this, 60000);
        }
    };



    /**
     * Fetches current conditions for the given coordinates. It broadcasts the widget updates once
     * before the request and again after the result is stored. The result replaces the home city
     * when any city exists, or becomes the first city, marked home.
     */
    protected void retrieveDetails(final String locationCordinates , final String cityName)
    {
        urlDetails = "http://api.wunderground.com/api/YOUR_API_KEY/conditions/q/" + locationCordinates+".json";
        sendBroadcast(intent1);
        sendBroadcast(intent2);
        NotificationBar.getInstance(BroadcastService.this).showNotification();

        final HttpConnectionTask httpConnectionTask = new HttpConnectionTask(
                new HttpConnectionTask.BackgroudnTaskListener() {
                    String response;

                    @Override
                    public void toDoInBackground(String data[]) {

                        // data[0] is the URL passed to execute below.
                        HttpConnectionClassHelper httpConnectionClassHelper = new HttpConnectionClassHelper(data[0]);
                        // The reply is kept by this task alone, so another request can't overwrite it.
                        response = httpConnectionClassHelper.run();
                    }

                    @Override
                    public void completedInBackground() {
                        Gson gson = new Gson();
                        CityDetail cityDetail = null;
                        try {
                            cityDetail = gson.fromJson(response, CityDetail.class);
                        } catch (JsonSyntaxException e) {
                            // A reply that isn't JSON, such as an error page, stores nothing.
                        }
                        // Gson returns null for an empty or null reply, so no city is stored then.
                        if (cityDetail != null) {
                            if (cityDetail.getCurrentObservation() != null) {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                ObjectOutputStream out = null;
                                try
                                {
                                    out = new ObjectOutputStream(bos);
                                    out.writeObject(cityDetail);
                                    byte[] forecastDetails = bos.toByteArray();

                                    Time time = new Time();
                                    time.setToNow();
                                    City city = new City();
                                    city.setCityforecastData(forecastDetails);
                                    city.setCityName(cityDetail.getCurrentObservation().getDisplayLocation().getFull());
                                    // Seconds, stored as a string, which the minute loop reads
                                    // back with Long.valueOf.
                                    city.setUpdatedAt("" + time.toMillis(true) / 1000);
                                    city.setUrlParam(locationCordinates);
                                    if(mDatabaseHelper.getCities().size() != 0) {
                                        mDatabaseHelper.updateHome(cityDetail.getCurrentObservation().getDisplayLocation().getFull(), city);
                                    } else{
                                        // With no cities stored yet, this city is created and
                                        // marked as home.
                                        city.setIsHome("YES");
                                        mDatabaseHelper.createCity(city);
                                    }
                                }
                                catch(IOException e)
                                {

                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {

                                } finally {

                                    try {
                                        if (out != null) {
                                            // Closing the object stream also closes bos, so the
                                            // later bos.close() has no further effect.
                                            out.close();
                                        }
                                    } catch (IOException ex) {

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {

                                    }
                                    try {
                                        bos.close();
                                    } catch (IOException e) {

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {

                                    }
                                }


                                // The catches above do not rethrow, so these broadcasts run even
                                // when storing failed.
                                sendBroadcast(intent1);
                                sendBroadcast(intent2);
                                NotificationBar.getInstance(BroadcastService.this).showNotification();
                            }


                        }
                    }
                });
        httpConnectionTask.execute(urlDetails);
    }

    //Retrieve hourly forecast for home city
    protected void retrieveHourlyForecastHome(String locationCordinates , final String cityName)
    {
        urlDetails = "http://api.wunderground.com/api/YOUR_API_KEY/hourly/q/" + locationCordinates+".json";

        final HttpConnectionTask httpConnectionTask = new HttpConnectionTask(
                new HttpConnectionTask.BackgroudnTaskListener() {
                    String response;

                    @Override
                    public void toDoInBackground(String data[]) {

                        HttpConnectionClassHelper httpConnectionClassHelper = new HttpConnectionClassHelper(data[0]);
                        response = httpConnectionClassHelper.run();

                    }

                    @Override
                    public void completedInBackground() {

                        Gson gson = new Gson();
                        HourlyModel forecasthourlyModel = null;
                        try {
                            forecasthourlyModel = gson.fromJson(response, HourlyModel.class);
                        } catch (JsonSyntaxException e) {
                            // A reply that isn't JSON, such as an error page, stores nothing.
                        }
                        if (forecasthourlyModel != null) {

                            try
                            {
                                // A reply without a forecast list stores nothing and sends no
                                // broadcasts.
                                if (forecasthourlyModel.getHourlyForecasts() != null) {

                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    ObjectOutputStream out = null;
                                    try
                                    {
                                        out = new ObjectOutputStream(bos);
                                        out.writeObject(forecasthourlyModel);
                                        byte[] forecastDetails = bos.toByteArray();
                                        CityHourlyForecast cityhourlyForecast = new CityHourlyForecast();
                                        cityhourlyForecast.setCityforecastData(forecastDetails);
                                        cityhourlyForecast.setName(cityName);

                                        // Checked by name so the same city does not get a second
                                        // forecast row.
                                        if(mDatabaseHelper.ifAlreadyExistHourlyForecast(cityName))
                                        {
                                            mDatabaseHelper.updateCityHourlyForecast(cityhourlyForecast);
                                        }else{
                                            mDatabaseHelper.createCityHourlyForcast(cityhourlyForecast);
                                        }

                                        Time time = new Time();
                                        time.setToNow();
                                        City city = new City();
                                        // Only updatedAt is set on this City, since updateHomeTime
                                        // is given nothing else.
                                        city.setUpdatedAt(""+time.toMillis(true)/1000);
                                        // Skipped when no cities exist.
                                        if(mDatabaseHelper.getCities().size() != 0)
                                        mDatabaseHelper.updateHomeTime(city);

                                    }
                                    catch(IOException e)
                                    {

                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {

                                    } finally {

                                        try {
                                            if (out != null) {
                                                out.close();
                                            }
                                        } catch (IOException ex) {

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {

                                        }
                                        try {
                                            bos.close();
                                        } catch (IOException e) {

                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {

                                        }
                                    }

                                    // Reached even if storing threw, because the catches above
                                    // swallow the error.
                                    sendBroadcast(intent1);
                                    sendBroadcast(intent2);
                                    NotificationBar.getInstance(BroadcastService.this).showNotification();

                                }

                            } catch (Exception e) {

                            }
                        }

                    }
                });
        httpConnectionTask.execute(urlDetails);
    }
}
