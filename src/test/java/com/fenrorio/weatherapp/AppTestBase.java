/*
 * Base class for the app's Robolectric tests. Before each test it resets three static fields by
 * reflection, starts a WeatherStub, points the JVM's HTTP proxy at it and sets the device clock to
 * the host clock. After each test it clears the proxy and stops the servers. The helpers seed the
 * database with the served documents, run the main looper until a condition holds, read stored
 * models back, and inspect views, notifications and preferences.
 */
package com.fenrorio.weatherapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravevia.City;
import com.dravevia.City10DaysForecast;
import com.dravevia.CityHourlyForecast;
import com.dravevia.DatabaseHelper;
import com.google.gson.Gson;
import com.models.CityDetail;
import com.models.Forecast10DaysModel;
import com.models.HourlyModel;
import com.teltavex.HttpConnectionClassHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import weatherstub.WeatherStub;

/**
 * Runs each test against a fresh weather stand-in, reached through the JVM's proxy setting, with
 * the app's process-wide singletons cleared as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Display names paired with the query paths that saveCity appends after each document name in
     * its request URLs.
     */
    protected static final String LONDON = "London, United Kingdom";
    protected static final String LONDON_TAG = "/q/zmw:00000.1.03772";
    protected static final String PARIS = "Paris, France";
    protected static final String PARIS_TAG = "/q/zmw:00000.1.07150";
    protected static final String NEW_YORK = "New York, New York";

    protected WeatherStub stub;
    protected Application app;
    /**
     * Only set once answerWithErrorPages has run; stopWeatherStandIn stops it if present.
     */
    private HttpServer errorPages;

    @Before
    public void startWeatherStandIn() throws Exception {
        // Static fields live as long as the JVM, not the test, so they are set back here to the
        // values each test expects at the start.
        setStatic(DatabaseHelper.class, "mDatabaseHelper", null);
        setStatic(NotificationBar.class, "mNotificationBar", null);
        setStatic(MainActivity.class, "updateNeeded", true);
        stub = WeatherStub.start(0);
        // Requests that honour the JVM's HTTP proxy setting go to this local port, whatever host
        // their URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        app = RuntimeEnvironment.getApplication();
        // Robolectric's device clock starts in 1970; the stand-in's documents follow the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void stopWeatherStandIn() {
        // Cleared so that a later test does not inherit a proxy pointing at a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        stub.stop();
        if (errorPages != null) {
            errorPages.stop(0);
        }
    }

    /** From now on every request gets an HTML error page, as from a failing gateway. */
    protected void answerWithErrorPages() throws Exception {
        // Port 0 asks the system for a free port, which is read back below.
        errorPages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPages.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes("UTF-8");
            // Status 502 with an HTML body, so the response is neither a success nor JSON.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPages.start();
        System.setProperty("http.proxyPort", String.valueOf(errorPages.getAddress().getPort()));
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField only finds fields declared on that class itself, and setAccessible lets
        // private ones be written. The null target works only because these fields are static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock going on as a device's would, while background work
     * finishes, until the condition holds.
     */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        // Waits at most 20 seconds of wall time. Each round advances the looper's clock by 20 ms
        // and then sleeps 20 ms of real time, so background threads get real time to finish.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Runs the held background work, and what its results start, until none is left. */
    protected static void runHeld(PausedExecutorService background) {
        // Idles the looper first, then runs the queued background tasks. The loop ends after a
        // round in which runAll ran nothing.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    protected DatabaseHelper db() {
        return DatabaseHelper.getInstance(app);
    }

    /** The device's last known location, from the network provider. */
    protected void setDeviceLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Only the network provider is enabled and given a location here.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** Stores the stand-in's three documents for a city, as the download chain leaves them. */
    protected void saveCity(String urlTag, String name, String isHome, long updatedAt) throws Exception {
        // Each request URL is this base, then a document name (conditions, forecast10day or
        // hourly), then urlTag and ".json".
        String api = "http://api.wunderground.com/api/YOUR_API_KEY/";
        Gson gson = new Gson();
        City city = new City();
        city.setCityName(name);
        city.setUrlParam(urlTag);
        city.setIsHome(isHome);
        // The update time is stored as a decimal string; nowSeconds gives the device clock in the
        // same seconds unit.
        city.setUpdatedAt(String.valueOf(updatedAt));
        // Each document is fetched, parsed by Gson into its model, Java-serialised and stored, so
        // every model class must be Serializable.
        city.setCityforecastData(bytes(gson.fromJson(fetch(api + "conditions" + urlTag + ".json"), CityDetail.class)));
        // The city row is created first; the two forecast rows carry the same name.
        db().createCity(city);
        City10DaysForecast tenDays = new City10DaysForecast();
        tenDays.setName(name);
        tenDays.setCityforecastData(bytes(gson.fromJson(fetch(api + "forecast10day" + urlTag + ".json"), Forecast10DaysModel.class)));
        db().createCity10DaysForcast(tenDays);
        CityHourlyForecast hourly = new CityHourlyForecast();
        hourly.setName(name);
        hourly.setCityforecastData(bytes(gson.fromJson(fetch(api + "hourly" + urlTag + ".json"), HourlyModel.class)));
        db().createCityHourlyForcast(hourly);
    }

    /** The device clock in seconds, as the app stores its update times. */
    protected static long nowSeconds() {
        Time time = new Time();
        time.setToNow();
        // toMillis(true) ignores daylight saving, and dividing by 1000 gives whole seconds, so
        // 1500 ms becomes 1.
        return time.toMillis(true) / 1000;
    }

    private static String fetch(String url) {
        return new HttpConnectionClassHelper(url).run();
    }

    private static byte[] bytes(Serializable model) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(model);
        // Closing flushes the object stream before the bytes are taken.
        out.close();
        return bos.toByteArray();
    }

    /** The texts of the shown text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children, even if those
        // children are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. A view's own text comes before its children's, giving
        // depth-first layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T read(byte[] bytes) throws Exception {
        // The cast is unchecked: a wrong target type only throws ClassCastException where the
        // caller uses the value.
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    protected CityDetail.CurrentObservation observation(String name) throws Exception {
        // Scans for an exact name match, and the first match wins.
        for (City city : db().getCities()) {
            if (city.getCityName().equals(name)) {
                return ((CityDetail) read(city.getCityforecastData())).getCurrentObservation();
            }
        }
        throw new AssertionError(name + " not saved");
    }

    protected List<HourlyModel.HourlyForecast> hours(String name) throws Exception {
        return ((HourlyModel) read(db().getCityHourlyForecast(name).getCityforecastData())).getHourlyForecasts();
    }

    /** The stored hour the app shows now: the one of this local day and hour, else the first. */
    protected HourlyModel.HourlyForecast currentHour(String name) throws Exception {
        Time now = new Time();
        now.setToNow();
        for (HourlyModel.HourlyForecast hour : hours(name)) {
            // Compares as strings, so day 5 at hour 9 matches only "5" and "9"; a zero-padded "09"
            // would not match.
            if (hour.getFcttime().getMday().equals("" + now.monthDay) && hour.getFcttime().getHour().equals("" + now.hour)) {
                return hour;
            }
        }
        // Falls back to the first entry. With an empty hourly list, get(0) throws
        // IndexOutOfBoundsException.
        return hours(name).get(0);
    }

    /** Stores an hourly document without entries for the city. */
    protected void emptyHourly(String name) throws Exception {
        CityHourlyForecast hourly = new CityHourlyForecast();
        hourly.setName(name);
        // Gson reads the empty array into an empty list, so the stored model has no entries.
        hourly.setCityforecastData(bytes(new Gson().fromJson("{\"hourly_forecast\":[]}", HourlyModel.class)));
        // Uses update, so it is meant for a city whose hourly row saveCity has already created.
        db().updateCityHourlyForecast(hourly);
    }

    /** Stores a 10-day document without days for the city. */
    protected void emptyTenDays(String name) throws Exception {
        City10DaysForecast tenDays = new City10DaysForecast();
        tenDays.setName(name);
        tenDays.setCityforecastData(bytes(new Gson().fromJson("{\"forecast\":{\"simpleforecast\":{\"forecastday\":[]}}}",
                Forecast10DaysModel.class)));
        db().updateCity10DaysForecast(tenDays);
    }

    protected List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The posted notification's own view. */
    protected View notificationView() {
        // Only the first notification is inflated; with none posted, get(0) throws.
        return notifications().get(0).contentView.apply(app, new FrameLayout(app));
    }

    protected void setPreference(String name, boolean value) {
        // The name is used as both the file and the key, as Forecast10DaysAdapter reads its unit
        // flag. commit writes synchronously, so the next read already sees the value.
        app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(name, value).commit();
    }
}
