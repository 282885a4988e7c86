/*
 * Gson-mapped model of a location search reply: the RESULTS array becomes a list of SearchCity
 * entries, each holding a place name, type, country code, time zone values, the zmw, l and ll
 * strings, and latitude and longitude, all as raw text.
 */
package com.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult extends BusinessObject implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Package-private and null when the reply lacks a RESULTS key; the getter returns this list
     * itself.
     */
    @SerializedName("RESULTS")
    ArrayList<SearchCity> searchList;


    public ArrayList<SearchCity> getSearchList() {
        return searchList;
    }


    /**
     * Extends SearchResult, so each entry also inherits a searchList field that Gson fills only if
     * an entry object has its own RESULTS key.
     */
    public static class SearchCity extends SearchResult {

        private static final long serialVersionUID = 1L;

        @SerializedName("name")
        private String cityName;
        @SerializedName("type")
        private String searchType;
        @SerializedName("c")
        private String countryCode;
        @SerializedName("zmw")
        private String zmw;
        @SerializedName("tz")
        private String timeZone;
        @SerializedName("tzs")
        private String timeZoneSupport;
        @SerializedName("l")
        private String l;
        @SerializedName("ll")
        private String ll;
        /**
         * Coordinates stay strings; parse them before using them as numbers.
         */
        @SerializedName("lat")
        private String latitude;
        @SerializedName("lon")
        private String longitude;

        public String getName() {
            return cityName;
        }

        public String getType() {
            return searchType;
        }


        public String getCountryCode() {
            return countryCode;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public String getTimeZoneSupprt() {
            return timeZoneSupport;
        }

        public String getZMW() {
            return zmw;
        }

        public String getlValues() {
            return l;
        }

        public String getllValue() {
            return ll;
        }


        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
