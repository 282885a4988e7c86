/*
 * Gson-mapped model of a current-conditions reply, read along one path: CityDetail holds
 * current_observation, which holds the readings and a display_location object naming the place.
 * All readings are kept as Strings exactly as the JSON gives them, and a key missing from the
 * reply leaves its field null. Gson matches fields by their @SerializedName key, not by where they
 * are declared, so the fields listed after DisplayLocation are filled the same way as those above
 * it.
 */
package com.models;

import com.google.gson.annotations.SerializedName;

public class CityDetail extends BusinessObject {

    private static final long serialVersionUID = 1L;

    @SerializedName("current_observation")
    private CurrentObservation currentObservation;

    public CurrentObservation getCurrentObservation() {
        return currentObservation;
    }

    /**
     * Each getter returns its own field with no conversion, so paired values such as temp_c and
     * temp_f, wind_kph and wind_mph, or pressure_in and pressure_mb come from separate keys and
     * can be present or null independently of each other.
     */
    public class CurrentObservation extends BusinessObject {
        /**
         * Package-private, so code in com.models can read it directly as well as through
         * getDisplayLocation.
         */
        @SerializedName("display_location")
        DisplayLocation displayLocation;
        /**
         * Key matching is case-sensitive, so this field is filled only by an upper-case UV key.
         */
        @SerializedName("UV")
        private String UV;
        @SerializedName("feelslike_c")
        private String feelslike_c;
        @SerializedName("feelslike_f")
        private String feelslike_f;
        @SerializedName("icon_url")
        private String icon_url;
        @SerializedName("pressure_in")
        private String pressure_in;
        @SerializedName("pressure_mb")
        private String pressure_mb;
        @SerializedName("relative_humidity")
        private String relative_humidity;
        @SerializedName("wind_string")
        private String wind_string;
        @SerializedName("solarradiation")
        private String solarradiation;
        @SerializedName("weather")
        private String weather;
        @SerializedName("temp_c")
        private String temp_c;

        public DisplayLocation getDisplayLocation() {
            return displayLocation;
        }

        /**
         * Returns a field declared further down with the other wind keys.
         */
        public String getWind_degrees() {
            return wind_degrees;
        }

        public String getWind_gust_kph() {
            return wind_gust_kph;
        }

        public String getWind_gust_mph() {
            return wind_gust_mph;
        }

        public String getWind_dir() {
            return wind_dir;
        }

        public String getSolarradiation() {
            return solarradiation;
        }

        public String getWeather() {
            return weather;
        }

        public String getTemp_c() {
            return temp_c;
        }

        public String getTemp_f() {
            return temp_f;
        }

        public String getRelative_humidity() {
            return relative_humidity;
        }

        public String getFeelslike_c() {
            return feelslike_c;
        }

        public String getFeelslike_f() {
            return feelslike_f;
        }

        /**
         * Visibility arrives as text; parse it before comparing distances.
         */
        public String getVisibility_km() {
            return visibility_km;
        }

        public String getVisibility_mi() {
            return visibility_mi;
        }

        public String getWind_kph() {
            return wind_kph;
        }

        public String getWind_mph() {
            return wind_mph;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public String getPressure_in() {
            return pressure_in;
        }

        public String getPressure_mb() {
            return pressure_mb;
        }

        public String getUV() {
            return UV;
        }

        public String getWind_string() {
            return wind_string;
        }


        /**
         * Place names for the observation; full is its own key and is not built here from city,
         * state and country.
         */
        public class DisplayLocation extends BusinessObject {
            @SerializedName("full")
            String full;
            @SerializedName("city")
            String city;
            @SerializedName("state")
            String state;
            @SerializedName("state_name")
            String state_name;
            @SerializedName("country")
            String country;


            public String getFull() {
                return full;
            }

            public String getCity() {
                return city;
            }

            public String getState() {
                return state;
            }

            public String getState_name() {
                return state_name;
            }

            public String getCountry() {
                return country;
            }
        }


        /**
         * Fields from here down back the getters defined above; their position does not change how
         * Gson fills them.
         */
        @SerializedName("temp_f")
        private String temp_f;

        @SerializedName("wind_degrees")
        private String wind_degrees;

        @SerializedName("wind_gust_kph")
        private String wind_gust_kph;

        @SerializedName("wind_gust_mph")
        private String wind_gust_mph;

        @SerializedName("wind_dir")
        private String wind_dir;

        @SerializedName("visibility_km")
        private String visibility_km;
        @SerializedName("visibility_mi")
        private String visibility_mi;
        @SerializedName("wind_kph")
        private String wind_kph;
        @SerializedName("wind_mph")
        private String wind_mph;

    }


}
