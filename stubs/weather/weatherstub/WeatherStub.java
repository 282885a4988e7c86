// WeatherStub: a stand-in for the weather web service that the app's URLs name, used in
// development and tests, because the real service cannot be reached there. It answers the four
// requests the app makes (autocomplete, conditions, forecast10day, hourly) plus placeholder icons,
// computing every answer from the request, the clock and the small city table in cities.tsv.
// Clients reach it directly (GET /aq?query=lon) or as an HTTP proxy (GET http://api.wunderground.com/...).
// Run alone from the repository root:  java stubs/weather/weatherstub/WeatherStub.java 8099
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

/**
 * Unlike the real weather service, nothing here is observed: every value is generated from the
 * city's row, the local date and hour, and a fixed hash, so a city's readings change with the
 * clock but never with real weather. Only two location forms are understood, a zmw code or a
 * lat,lon pair. The key segment of an API path matches any text and is never checked, so no
 * request is ever refused for its key.
 */
public class WeatherStub {
    private static final String ICONS = "http://api.wunderground.com/icons/";
    private static final String[] DIRS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final Pattern API = Pattern.compile("/api/[^/]+/(conditions|forecast10day|hourly)/q/(.+)\\.json");
    private static final Pattern LATLON = Pattern.compile("(-?\\d+(?:\\.\\d+)?),\\s*(-?\\d+(?:\\.\\d+)?)");
    private static final double MI = 1.609344;
    private static final String JSON = "application/json; charset=UTF-8";

    /** Kinds of weather: label, icon name, cloudiness rung, fctcode, sky cover %, chance of precipitation %. */
    private enum Kind {
        CLEAR("Clear", "clear", 0, 1, 5, 0), PARTLY("Partly Cloudy", "partlycloudy", 1, 2, 35, 5),
        MOSTLY("Mostly Cloudy", "mostlycloudy", 2, 3, 70, 10), OVERCAST("Overcast", "cloudy", 3, 4, 95, 15),
        FOG("Fog", "fog", 3, 6, 100, 10), CHANCERAIN("Chance of Rain", "chancerain", 4, 12, 80, 40),
        RAIN("Rain", "rain", 5, 13, 100, 80), TSTORMS("Thunderstorm", "tstorms", 5, 15, 100, 70),
        SNOW("Snow", "snow", 5, 21, 100, 75);
        static final Kind[] LADDER = {CLEAR, PARTLY, MOSTLY, OVERCAST, CHANCERAIN, RAIN};
        final String label, icon; final int rung, fct, sky, pop;
        Kind(String label, String icon, int rung, int fct, int sky, int pop) {
            this.label = label; this.icon = icon; this.rung = rung; this.fct = fct; this.sky = sky; this.pop = pop;
        }
        boolean wet() { return rung >= 4; }
        static Kind parse(String s) {
            for (Kind k : values()) if (k.label.equalsIgnoreCase(s.trim()) || k.icon.equalsIgnoreCase(s.trim())) return k;
            throw new IllegalArgumentException("unknown condition '" + s + "'");
        }
    }

    private record City(String name, String city, String state, String country, String c, String zmw,
                        String latText, String lonText, double lat, double lon, ZoneId zone, String tzs,
                        double baseC, int hum, double windKph, int dirIndex, double visKm, int uv, Kind kind) {}
    private record Day(double mean, double swing, Kind kind) {}
    private record Obs(Kind kind, double tempC, double feelsC, double dewC, int hum, double kph, double gustKph,
                       int dir, double mb, double visKm, int uv, int solar, double qpfMm, double snowCm) {}
    /** Already-serialized JSON. */
    private record Raw(String json) {}

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<City> cities;
    private final Map<String, byte[]> iconCache = new ConcurrentHashMap<>();

    private WeatherStub(HttpServer server, ExecutorService pool, List<City> cities) {
        this.server = server; this.pool = pool; this.cities = cities;
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static WeatherStub start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        List<City> cities = load(Path.of(System.getProperty("weatherstub.data", "stubs/weather/weatherstub/cities.tsv")));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "weatherstub"); t.setDaemon(true); return t;
        });
        WeatherStub stub = new WeatherStub(server, pool, cities);
        server.createContext("/", stub::handle);
        server.setExecutor(pool);
        server.start();
        return stub;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        WeatherStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("weather stand-in listening on 127.0.0.1:" + stub.port());
        Thread.currentThread().join();
    }

    private static List<City> load(Path file) throws IOException {
        if (!Files.isRegularFile(file))
            throw new IOException("city table not found: " + file.toAbsolutePath() + " (run from the repository root or set -Dweatherstub.data)");
        List<City> out = new ArrayList<>();
        boolean header = true;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (header) { header = false; continue; }
            String[] f = line.split("\t", -1);
            try {
                int dir = List.of(DIRS).indexOf(f[13].trim());
                if (dir < 0) throw new IllegalArgumentException("unknown wind direction " + f[13]);
                out.add(new City(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(), f[4].trim(), f[5].trim(),
                        f[6].trim(), f[7].trim(), Double.parseDouble(f[6]), Double.parseDouble(f[7]), ZoneId.of(f[8].trim()),
                        f[9].trim(), Double.parseDouble(f[10]), Integer.parseInt(f[11].trim()), Double.parseDouble(f[12]),
                        dir, Double.parseDouble(f[14]), Integer.parseInt(f[15].trim()), Kind.parse(f[16])));
            } catch (RuntimeException e) {
                throw new IOException("bad line in " + file + ": " + line + " (" + e + ")", e);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(); // the same for "/aq?.." and "http://host/aq?.."
            if (path == null) path = "";
            Matcher m = API.matcher(path);
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=UTF-8", "method not allowed\n");
            } else if (path.equals("/aq")) {
                // Autocomplete searches only the loaded city table, by prefix of the full name or
                // the city name, and returns city entries only, never other result types. An empty
                // or missing query gives an empty RESULTS list instead of any worldwide place
                // search.
                send(ex, 200, JSON, autocomplete(param(ex.getRequestURI().getRawQuery(), "query")).json);
            } else if (path.matches("/icons/[a-z_]+\\.png")) {
                String name = path.substring(7, path.length() - 4);
                byte[] png = iconCache.size() < 64 ? iconCache.computeIfAbsent(name, WeatherStub::icon) : icon(name);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(png); }
            } else if (m.matches()) {
                City c = locate(m.group(2));
                Raw doc = c == null ? notFound() : switch (m.group(1)) {
                    case "conditions" -> conditions(c, ZonedDateTime.now(c.zone));
                    case "forecast10day" -> forecast(c, ZonedDateTime.now(c.zone));
                    default -> hourly(c, ZonedDateTime.now(c.zone));
                };
                send(ex, 200, JSON, doc.json);
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "no such thing here: " + path + "\n");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", "weather stand-in failed: " + e + "\n");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try { return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim(); }
                catch (IllegalArgumentException e) { return ""; }
            }
        }
        return "";
    }

    /** "zmw:00000.1.NNNNN" or "lat,lon" (nearest city); null when neither matches. */
    private City locate(String loc) {
        // State-and-city paths, postal codes, station codes and other query forms that the real
        // service accepts get null here. That leads handle to answer with the querynotfound
        // document.
        if (loc.startsWith("zmw:")) {
            for (City c : cities) if (c.zmw.equals(loc.substring(4))) return c;
            return null;
        }
        Matcher m = LATLON.matcher(loc);
        if (!m.matches()) return null;
        double lat = Double.parseDouble(m.group(1)), lon = Double.parseDouble(m.group(2));
        // Any in-range coordinate gets the nearest table city, however far away, so a valid
        // lat,lon pair never yields querynotfound.
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) return null;
        City best = null; double bestD = Double.MAX_VALUE;
        for (City c : cities) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(c.lat), dl = Math.toRadians(c.lon - lon);
            double d = Math.acos(Math.max(-1, Math.min(1, Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl))));
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    // ---------------------------------------------------------------- documents

    private Raw autocomplete(String text) {
        List<Raw> results = new ArrayList<>();
        String t = text.toLowerCase(Locale.ROOT);
        for (City c : cities) {
            if (t.isEmpty() || !(c.name.toLowerCase(Locale.ROOT).startsWith(t) || c.city.toLowerCase(Locale.ROOT).startsWith(t))) continue;
            results.add(obj("name", c.name, "type", "city", "c", c.c, "zmw", c.zmw, "tz", c.zone.getId(), "tzs", c.tzs,
                    "l", "/q/zmw:" + c.zmw, "ll", c.latText + " " + c.lonText, "lat", c.latText, "lon", c.lonText));
        }
        return obj("RESULTS", arr(results));
    }

    private static Raw notFound() {
        return obj("response", obj("version", "0.1",
                "error", obj("type", "querynotfound", "description", "No cities match your search query")));
    }

    private Raw conditions(City c, ZonedDateTime now) {
        Obs o = obs(c, now);
        double tc = r1(o.tempC), fc = r1(o.feelsC), dc = r1(o.dewC), kph = r1(o.kph), gkph = r1(o.gustKph);
        double mph = r1(kph / MI), gmph = r1(gkph / MI);
        String dir = DIRS[o.dir];
        String wind = kph < 1 ? "Calm" : "From the " + dir + " at " + f1(mph) + " MPH Gusting to " + f1(gmph) + " MPH";
        String tz = now.format(DateTimeFormatter.ofPattern("zzz", Locale.US));
        // observation_epoch and local_epoch are both taken from the request time, because there is
        // no separate measurement. In the real service, the observation time trails the local time
        // by the station's reporting delay.
        return obj("response", obj("version", "0.1"), "current_observation", obj(
                "display_location", obj("full", c.name, "city", c.city, "state", c.state, "state_name", c.country,
                        "country", c.c, "country_iso3166", c.c, "latitude", c.latText, "longitude", c.lonText),
                "station_id", "STUB" + c.zmw.substring(8),
                "observation_time", "Last Updated on " + now.format(DateTimeFormatter.ofPattern("MMMM d, h:mm a zzz", Locale.US)),
                "observation_epoch", Long.toString(now.toEpochSecond()), "local_epoch", Long.toString(now.toEpochSecond()),
                "local_tz_short", tz, "local_tz_long", c.zone.getId(),
                "weather", o.kind.label, "temperature_string", f1(r1(tc * 1.8 + 32)) + " F (" + f1(tc) + " C)",
                "temp_f", f1(r1(tc * 1.8 + 32)), "temp_c", f1(tc), "relative_humidity", o.hum + "%",
                "wind_string", wind, "wind_dir", dir, "wind_degrees", Integer.toString(o.dir * 45 / 2),
                "wind_mph", f1(mph), "wind_gust_mph", f1(gmph), "wind_kph", f1(kph), "wind_gust_kph", f1(gkph),
                "pressure_mb", Long.toString(Math.round(o.mb)), "pressure_in", String.format(Locale.ROOT, "%.2f", Math.round(o.mb) * 0.02953),
                "dewpoint_f", f1(r1(dc * 1.8 + 32)), "dewpoint_c", f1(dc),
                "feelslike_string", f1(r1(fc * 1.8 + 32)) + " F (" + f1(fc) + " C)",
                "feelslike_f", f1(r1(fc * 1.8 + 32)), "feelslike_c", f1(fc),
                "visibility_mi", f1(r1(o.visKm) / MI), "visibility_km", f1(o.visKm),
                "solarradiation", Integer.toString(o.solar), "UV", Integer.toString(o.uv),
                "precip_1hr_metric", f1(o.qpfMm), "icon", o.kind.icon, "icon_url", ICONS + o.kind.icon + ".png"));
    }

    private Raw forecast(City c, ZonedDateTime now) {
        List<Raw> days = new ArrayList<>();
        LocalDate today = now.toLocalDate();
        for (int i = 0; i < 10; i++) {
            LocalDate d = today.plusDays(i);
            Day day = day(c, d);
            long hi = Math.round(day.mean + day.swing), lo = Math.round(day.mean - day.swing);
            days.add(obj("date", obj("epoch", Long.toString(d.atTime(19, 0).atZone(c.zone).toEpochSecond()),
                            "day", Integer.toString(d.getDayOfMonth()), "month", Integer.toString(d.getMonthValue()),
                            "year", Integer.toString(d.getYear()), "yday", Integer.toString(d.getDayOfYear() - 1),
                            "monthname", d.getMonth().getDisplayName(TextStyle.FULL, Locale.US),
                            "weekday_short", d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US),
                            "weekday", d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US), "tz_long", c.zone.getId()),
                    "period", Integer.toString(i + 1),
                    "high", obj("fahrenheit", Long.toString(Math.round(hi * 1.8 + 32)), "celsius", Long.toString(hi)),
                    "low", obj("fahrenheit", Long.toString(Math.round(lo * 1.8 + 32)), "celsius", Long.toString(lo)),
                    "conditions", day.kind.label, "icon", day.kind.icon, "icon_url", ICONS + day.kind.icon + ".png",
                    "pop", Integer.toString(day.kind.pop)));
        }
        // Only the simpleforecast block is built. The real forecast10day answer also carries a
        // txt_forecast block of worded day and night periods, so a client that reads it finds
        // nothing here.
        return obj("forecast", obj("simpleforecast", obj("forecastday", arr(days))));
    }

    private Raw hourly(City c, ZonedDateTime now) {
        List<Raw> hours = new ArrayList<>();
        ZonedDateTime start = now.truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++) {
            ZonedDateTime t = start.plusHours(i);
            Obs o = obs(c, t);
            int h = t.getHour(), h12 = h % 12 == 0 ? 12 : h % 12;
            String ampm = h < 12 ? "AM" : "PM", civil = h12 + ":00 " + ampm;
            String month = t.getMonth().getDisplayName(TextStyle.FULL, Locale.US);
            String mon3 = t.getMonth().getDisplayName(TextStyle.SHORT, Locale.US);
            String wday = t.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
            String tz = t.format(DateTimeFormatter.ofPattern("zzz", Locale.US));
            Raw time = obj("hour", Integer.toString(h), "hour_padded", String.format(Locale.ROOT, "%02d", h),
                    "min", "00", "min_unpadded", "0", "sec", "0",
                    "mday", Integer.toString(t.getDayOfMonth()), "mday_padded", String.format(Locale.ROOT, "%02d", t.getDayOfMonth()),
                    "mon", Integer.toString(t.getMonthValue()), "mon_padded", String.format(Locale.ROOT, "%02d", t.getMonthValue()),
                    "mon_abbrev", mon3, "month_name", month, "month_name_abbrev", mon3,
                    "year", Integer.toString(t.getYear()), "yday", Integer.toString(t.getDayOfYear() - 1),
                    "isdst", c.zone.getRules().isDaylightSavings(t.toInstant()) ? "1" : "0",
                    "epoch", Long.toString(t.toEpochSecond()),
                    "pretty", civil + " " + tz + " on " + month + " " + t.getDayOfMonth() + ", " + t.getYear(),
                    "civil", civil, "ampm", ampm, "weekday_name", wday,
                    "weekday_name_abbrev", t.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US),
                    "weekday_name_night", wday + " Night", "weekday_name_unlang", wday,
                    "weekday_name_night_unlang", wday + " Night", "tz", "", "age", "", "UTCDATE", "");
            long kph = Math.round(o.kph);
            hours.add(obj("FCTTIME", time, "temp", temps(o.tempC), "dewpoint", temps(o.dewC),
                    "condition", o.kind.label, "icon", o.kind.icon, "icon_url", ICONS + o.kind.icon + ".png",
                    "fctcode", Integer.toString(o.kind.fct), "sky", Integer.toString(o.kind.sky),
                    "wspd", obj("english", Long.toString(Math.round(kph / MI)), "metric", Long.toString(kph)),
                    "wdir", obj("dir", DIRS[o.dir], "degrees", Integer.toString(o.dir * 45 / 2)),
                    "wx", o.kind.label,
                    "uvi", Integer.toString(o.uv), "humidity", Integer.toString(o.hum),
                    "windchill", temps(o.tempC <= 10 ? o.feelsC : o.tempC), "heatindex", temps(o.tempC >= 27 ? o.feelsC : o.tempC),
                    "feelslike", temps(o.feelsC),
                    "qpf", obj("english", String.format(Locale.ROOT, "%.2f", r1(o.qpfMm) / 25.4), "metric", f1(o.qpfMm)),
                    "snow", obj("english", String.format(Locale.ROOT, "%.1f", r1(o.snowCm) / 2.54), "metric", f1(o.snowCm)),
                    "pop", Integer.toString(o.kind.pop),
                    "mslp", obj("english", String.format(Locale.ROOT, "%.2f", Math.round(o.mb) * 0.02953), "metric", Long.toString(Math.round(o.mb)))));
        }
        return obj("hourly_forecast", arr(hours));
    }

    private static Raw temps(double c) {
        long tc = Math.round(c);
        return obj("english", Long.toString(Math.round(tc * 1.8 + 32)), "metric", Long.toString(tc));
    }

    // ---------------------------------------------------------------- weather model

    /** Deterministic pseudo-random number in [0,1) for a city, a day/slot and a purpose. */
    private static double rnd(City c, long slot, long purpose) {
        long x = c.zmw.hashCode() * 0x9E3779B97F4A7C15L + slot * 0xBF58476D1CE4E5B9L + purpose * 0x94D049BB133111EBL;
        x ^= x >>> 31; x *= 0xBF58476D1CE4E5B9L; x ^= x >>> 29; x *= 0x94D049BB133111EBL; x ^= x >>> 32;
        return (x >>> 11) * 0x1.0p-53;
    }

    private static int step(double r, double p) { return r < p ? -1 : r > 1 - p ? 1 : 0; }

    /** Moves a kind of weather up or down the cloudiness ladder; wet weather turns to snow when freezing. */
    private static Kind shift(Kind k, int by, double tempC) {
        Kind out = by == 0 ? k : Kind.LADDER[Math.max(0, Math.min(5, k.rung + by))];
        if (tempC <= 1 && out.wet()) return Kind.SNOW;
        return tempC > 2 && out == Kind.SNOW ? Kind.RAIN : out;
    }

    /** A day's mean temperature (typical, plus season, plus a daily wobble), half its range, and its weather. */
    private static Day day(City c, LocalDate d) {
        long e = d.toEpochDay();
        double amplitude = Math.max(0, Math.min(11, (Math.abs(c.lat) - 10) * 0.22));
        int warmest = c.lat >= 0 ? 200 : 17;
        double mean = c.baseC + amplitude * Math.cos(2 * Math.PI * (d.getDayOfYear() - warmest) / 365.25)
                + (rnd(c, e, 1) - 0.5) * 4;
        Kind k = shift(c.kind, step(rnd(c, e, 2), 0.25), mean);
        return new Day(mean, k.rung >= 3 ? 2.5 : 4.5, k);
    }

    /** The weather at a local time: the day's values with a diurnal swing (warmest at 15:00). */
    private static Obs obs(City c, ZonedDateTime t) {
        LocalDate date = t.toLocalDate();
        long e = date.toEpochDay();
        Day d = day(c, date);
        double h = t.getHour() + t.getMinute() / 60.0;
        double diurnal = Math.cos(2 * Math.PI * (h - 15) / 24);
        Kind k = shift(d.kind, step(rnd(c, e * 4 + t.getHour() / 6, 3), 0.12), d.mean);
        // blend with the neighbouring day so that temperatures run on smoothly across midnight
        Day other = day(c, h < 12 ? date.minusDays(1) : date.plusDays(1));
        double w = Math.abs(h - 12) / 24;
        double temp = (1 - w) * (d.mean + d.swing * diurnal) + w * (other.mean + other.swing * diurnal);
        int hum = (int) Math.max(8, Math.min(100, Math.round(c.hum - 12 * diurnal + (k.wet() ? 15 : 0) + (k == Kind.FOG ? 20 : 0))));
        double kph = c.windKph * (0.7 + 0.6 * rnd(c, e, 4)) * (1 + 0.25 * diurnal) * (k == Kind.TSTORMS ? 1.4 : 1);
        double gust = kph * (1.4 + 0.3 * rnd(c, e, 5));
        int dir = Math.floorMod(c.dirIndex + step(rnd(c, e, 6), 0.3), 16);
        double mb = 1013 + (rnd(c, e, 7) - 0.5) * 16 - (k.wet() ? 8 : 0) + 1.2 * Math.cos(2 * Math.PI * (h - 10) / 12);
        double vis = c.visKm * (k == Kind.FOG ? 0.08 : k.wet() ? 0.6 : 1);
        double sun = Math.max(0, Math.sin(Math.PI * (h - 6) / 14)), clouds = 1 - 0.75 * k.sky / 100.0;
        double qpf = switch (k) {
            case CHANCERAIN -> 0.5 * rnd(c, e * 24 + t.getHour(), 8);
            case RAIN, SNOW -> 0.8 + 2 * rnd(c, e * 24 + t.getHour(), 8);
            case TSTORMS -> 2 + 4 * rnd(c, e * 24 + t.getHour(), 8);
            default -> 0;
        };
        double feels = temp;
        if (temp <= 10 && kph > 4.8) {
            double v = Math.pow(kph, 0.16);
            feels = 13.12 + 0.6215 * temp - 11.37 * v + 0.3965 * temp * v;
        } else if (temp >= 27) {
            double f = temp * 1.8 + 32, r = hum;
            double hi = -42.379 + 2.04901523 * f + 10.14333127 * r - 0.22475541 * f * r - 0.00683783 * f * f
                    - 0.05481717 * r * r + 0.00122874 * f * f * r + 0.00085282 * f * r * r - 0.00000199 * f * f * r * r;
            feels = Math.max(temp, (hi - 32) / 1.8);
        }
        double g = Math.log(hum / 100.0) + 17.62 * temp / (243.12 + temp);
        double dew = 243.12 * g / (17.62 - g);
        return new Obs(k, temp, feels, dew, hum, kph, gust, dir, mb, r1(vis), (int) Math.round(c.uv * sun * clouds),
                (int) Math.round(950 * sun * clouds), r1(qpf), k == Kind.SNOW ? r1(qpf) : 0);
    }

    private static double r1(double v) { return Math.round(v * 10) / 10.0; }

    private static String f1(double v) {
        String s = String.format(Locale.ROOT, "%.1f", v);
        return s.equals("-0.0") ? "0.0" : s;
    }

    // ---------------------------------------------------------------- JSON, by hand

    private static Raw obj(Object... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (i > 0) sb.append(',');
            quote(sb, (String) keysAndValues[i]);
            sb.append(':');
            if (keysAndValues[i + 1] instanceof Raw r) sb.append(r.json); else quote(sb, String.valueOf(keysAndValues[i + 1]));
        }
        return new Raw(sb.append('}').toString());
    }

    private static Raw arr(List<Raw> items) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) sb.append(i > 0 ? "," : "").append(items.get(i).json);
        return new Raw(sb.append(']').toString());
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (ch < 0x20 || ch == 0x2028 || ch == 0x2029) sb.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
                    else sb.append(ch);
                }
            }
        }
        sb.append('"');
    }

    // ---------------------------------------------------------------- placeholder icons

    /** A 50x50 PNG: one dark shape per kind of weather on pure white. */
    private static byte[] icon(String name) {
        BufferedImage img = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 50, 50);
        Color sun = new Color(20, 40, 140), cloud = new Color(55, 55, 65), water = new Color(10, 25, 90);
        String n = name.startsWith("nt_") ? name.substring(3) : name;
        switch (n) {
            case "clear", "sunny" -> { g.setColor(sun); g.fillOval(9, 9, 32, 32); }
            case "fog", "hazy" -> { g.setColor(cloud); for (int y = 10; y < 42; y += 8) g.fillRect(6, y, 38, 4); }
            default -> {
                boolean precip = n.contains("rain") || n.contains("snow") || n.contains("tstorm") || n.contains("sleet");
                if (n.contains("partly") || n.contains("mostly")) {
                    g.setColor(sun);
                    int r = n.contains("partly") ? 24 : 16;
                    g.fillOval(46 - r, 4, r, r);
                }
                int top = precip ? 4 : 12;
                g.setColor(cloud);
                g.fillRoundRect(4, top + 12, 42, 16, 16, 16);
                g.fillOval(9, top + 5, 18, 18);
                g.fillOval(19, top, 22, 22);
                g.setColor(water);
                if (n.contains("snow")) {
                    for (int x = 9; x < 44; x += 9) g.fillRect(x, 38 + (x % 2) * 4, 5, 5);
                } else if (n.contains("tstorm")) {
                    g.fillPolygon(new int[]{26, 18, 24, 20, 32, 26}, new int[]{30, 40, 40, 49, 37, 37}, 6);
                } else if (n.contains("rain") || n.contains("sleet")) {
                    int every = n.contains("chance") ? 14 : 8;
                    for (int x = 9; x < 44; x += every) g.fillOval(x, 34 + (x % 3) * 3, 5, 9);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }
}
