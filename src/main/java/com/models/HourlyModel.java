/*
 * Gson-mapped model of an hourly forecast reply: a response object with version and terms text,
 * and the hourly_forecast array with one HourlyForecast per JSON entry, in array order. Each entry
 * groups its time fields under FCTTIME, english and metric value pairs under the shared Temp type,
 * and wind direction under WDIR, with the rest as plain strings. No value is parsed or converted;
 * every leaf is the JSON text, and a key missing from an entry leaves its field null.
 */
package com.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HourlyModel extends BusinessObject {
    /**
     * A fixed serialVersionUID means Java serialization does not reject saved copies after field
     * changes, so adding or removing fields must be kept compatible by hand.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("response")
    private Response response;
    /**
     * Stays null if the reply has no hourly_forecast key, so callers should check before
     * iterating.
     */
    @SerializedName("hourly_forecast")
    private ArrayList<HourlyForecast> hourlyForecasts;

    /**
     * Returns the list field itself, so changes a caller makes to it are seen by every other
     * holder of this model.
     */
    public ArrayList<HourlyForecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    /**
     * Metadata about the reply itself, separate from the forecast entries; both values stay
     * strings.
     */
    public class Response extends BusinessObject {
        @SerializedName("version")
        private String version;
        @SerializedName("termsofService")
        private String termsofService;


        public String getTermsofService() {
            return termsofService;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * A field typed as String must meet a JSON primitive, and a field typed as Temp or WDIR must
     * meet a JSON object; if the reply's shape differs for a key, Gson rejects the whole parse
     * instead of leaving that one field null.
     */
    public class HourlyForecast extends BusinessObject {

        private static final long serialVersionUID = 1L;
        /**
         * The key is upper case and matched case-sensitively, as is UTCDATE inside FCTTIME.
         */
        @SerializedName("FCTTIME")
        private FCTTIME fcttime;
        /**
         * Temp is used for every english/metric pair here, not only temperatures: dewpoint, wspd,
         * windchill, heatindex, feelslike, qpf, snow and mslp all share it.
         */
        @SerializedName("temp")
        private Temp temp;
        @SerializedName("dewpoint")
        private Temp dewpoint;
        /**
         * condition, uvi, humidity and pop are single strings with no english/metric split.
         */
        @SerializedName("condition")
        private String condition;
        @SerializedName("fctcode")
        private String fctcode;
        @SerializedName("icon")
        private String icon;
        @SerializedName("icon_url")
        private String icon_url;
        @SerializedName("sky")
        private String sky;
        /**
         * wspd reuses Temp, so wind speed is read through getEnglish or getMetric just like a
         * temperature.
         */
        @SerializedName("wspd")
        private Temp wspd;
        /**
         * Wind direction carries degrees and dir strings instead of an english/metric pair, so it
         * has its own type.
         */
        @SerializedName("wdir")
        private WDIR wdir;
        @SerializedName("wx")
        private String wx;
        @SerializedName("uvi")
        private String uvi;
        @SerializedName("humidity")
        private String humidity;
        @SerializedName("windchill")
        private Temp windChill;
        @SerializedName("heatindex")
        private Temp heatIndex;
        @SerializedName("feelslike")
        private Temp feelsLike;
        @SerializedName("qpf")
        private Temp qpf;
        @SerializedName("snow")
        private Temp snow;
        /**
         * pop is kept as text, so a caller must parse it before treating it as a number.
         */
        @SerializedName("pop")
        private String pop;
        @SerializedName("mslp")
        private Temp mslp;

        public FCTTIME getFcttime() {
            return fcttime;
        }

        public Temp getTemp() {
            return temp;
        }

        public Temp getDewpoint() {
            return dewpoint;
        }

        public String getCondition() {
            return condition;
        }

        public String getFctcode() {
            return fctcode;
        }

        public String getIcon() {
            return icon;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getSky() {
            return sky;
        }

        public Temp getWspd() {
            return wspd;
        }

        public WDIR getWdir() {
            return wdir;
        }

        public String getWx() {
            return wx;
        }

        public String getUvi() {
            return uvi;
        }


        public String getHumidity() {
            return humidity;
        }


        public Temp getWindChill() {
            return windChill;
        }

        public Temp getHeatIndex() {
            return heatIndex;
        }

        public Temp getFeelsLike() {
            return feelsLike;
        }

        public Temp getQpf() {
            return qpf;
        }

        public Temp getSnow() {
            return snow;
        }

        public String getPop() {
            return pop;
        }

        public Temp getMslp() {
            return mslp;
        }


        /**
         * Time fields of one forecast hour, each copied as text from its own key; padded and
         * unpadded forms such as hour and hour_padded, or min and min_unpadded, are separate keys,
         * and nothing here builds one from the other.
         */
        public class FCTTIME extends BusinessObject {
            @SerializedName("hour")
            private String hour;
            @SerializedName("hour_padded")
            private String hour_padded;
            @SerializedName("min")
            private String min;
            @SerializedName("min_unpadded")
            private String min_unpadded;
            @SerializedName("sec")
            private String sec;
            @SerializedName("age")
            private String age;
            /**
             * The epoch value is a string; parse it, for example with Long.parseLong, before
             * comparing or sorting hours.
             */
            @SerializedName("epoch")
            private String epoch;
            @SerializedName("pretty")
            private String pretty;
            @SerializedName("ampm")
            private String ampm;
            @SerializedName("weekday_name")
            private String weekday_name;
            @SerializedName("weekday_name_night")
            private String weekday_name_night;
            @SerializedName("weekday_name_abbrev")
            private String weekday_name_abbrev;
            @SerializedName("weekday_name_night_unlang")
            private String weekday_name_night_unlang;
            @SerializedName("weekday_name_unlang")
            private String weekday_name_unlang;
            @SerializedName("month_name")
            private String month_name;
            @SerializedName("month_name_abbrev")
            private String month_name_abbrev;
            @SerializedName("mon")
            private String mon;
            @SerializedName("mon_padded")
            private String mon_padded;
            @SerializedName("mon_abbrev")
            private String mon_abbrev;
            @SerializedName("mday")
            private String mday;
            @SerializedName("mday_padded")
            private String mday_padded;
            @SerializedName("yday")
            private String yday;
            @SerializedName("year")
            private String year;
            @SerializedName("isdst")
            private String isdst;
            @SerializedName("tz")
            private String tz;
            @SerializedName("UTCDATE")
            private String UTCDATE;
            @SerializedName("civil")
            private String civil;

            public String getAge() {
                return age;
            }

            public String getAmpm() {
                return ampm;
            }

            public String getCivil() {
                return civil;
            }

            public String getEpoch() {
                return epoch;
            }

            public String getHour() {
                return hour;
            }

            public String getHour_padded() {
                return hour_padded;
            }

            public String getIsdst() {
                return isdst;
            }

            public String getMday() {
                return mday;
            }

            public String getMday_padded() {
                return mday_padded;
            }

            public String getMin() {
                return min;
            }

            public String getMin_unpadded() {
                return min_unpadded;
            }

            public String getMon() {
                return mon;
            }

            public String getMon_abbrev() {
                return mon_abbrev;
            }

            public String getMon_padded() {
                return mon_padded;
            }

            public String getMonth_name() {
                return month_name;
            }

            public String getMonth_name_abbrev() {
                return month_name_abbrev;
            }

            public String getPretty() {
                return pretty;
            }

            public String getSec() {
                return sec;
            }

            public String getTz() {
                return tz;
            }

            public String getUTCDATE() {
                return UTCDATE;
            }

            public String getWeekday_name() {
                return weekday_name;
            }

            public String getWeekday_name_abbrev() {
                return weekday_name_abbrev;
            }

            public String getWeekday_name_night() {
                return weekday_name_night;
            }

            public String getWeekday_name_unlang() {
                return weekday_name_unlang;
            }

            public String getYday() {
                return yday;
            }

            public String getYear() {
                return year;
            }

            public String getWeekday_name_night_unlang() {
                return weekday_name_night_unlang;
            }

        }


        /**
         * A value given in english and metric forms; getEnglish and getMetric each return only
         * their own key's text.
         */
        public class Temp extends BusinessObject {
            @SerializedName("english")
            private String english;
            @SerializedName("metric")
            private String metric;

            public String getEnglish() {
                return english;
            }

            public String getMetric() {
                return metric;
            }
        }

        /**
         * Unlike the other nested types, its fields are public, so any code can read or overwrite
         * degrees and dir without the getters.
         */
        public class WDIR extends BusinessObject {
            @SerializedName("degrees")
            public String degrees;
            @SerializedName("dir")
            public String dir;

            public String getDegrees() {
                return degrees;
            }

            public String getDir() {
                return dir;
            }
        }
    }
}
