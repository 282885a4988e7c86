/*
 * Gson-mapped model of a multi-day forecast, reached along the path forecast, then simpleforecast,
 * then the forecastday array, where each entry carries a date, low and high temperatures, a
 * condition text and an icon URL. Every leaf value stays a String, and any key absent from the
 * JSON leaves its field null, so each step of the path may need a null check.
 */
package com.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Forecast10DaysModel extends BusinessObject {
    private static final long serialVersionUID = 1L;

    @SerializedName("forecast")
    private Forecast forecast;

    public Forecast getForecast() {
        return forecast;
    }

    public class Forecast extends BusinessObject {
        @SerializedName("simpleforecast")
        SimpleForeCast simpleForeCast;

        public SimpleForeCast getSimpleForeCast() {
            return simpleForeCast;
        }

        public class SimpleForeCast extends BusinessObject {

            /**
             * Gson fills the list in the JSON array's order; the getter hands back this same list,
             * not a copy.
             */
            @SerializedName("forecastday")
            private ArrayList<ForeCastDay> mForeCastDay;

            public ArrayList<ForeCastDay> getForeCastDay() {
                return mForeCastDay;
            }

            public class ForeCastDay extends BusinessObject {
                @SerializedName("date")
                private Date date;
                @SerializedName("low")
                private HighLow lowTemp;
                @SerializedName("high")
                private HighLow highTemp;
                /**
                 * The JSON key is the plural conditions, while the getter is getCondition.
                 */
                @SerializedName("conditions")
                private String mCondition;
                @SerializedName("icon_url")
                private String icon_url;

                public String getCondition() {
                    return mCondition;
                }

                public String getIcon_url() {
                    return icon_url;
                }

                public Date getDate() {
                    return date;
                }

                public HighLow getHighTemp() {
                    return highTemp;
                }

                public HighLow getLowTemp() {
                    return lowTemp;
                }


                /**
                 * Inside ForeCastDay the name Date means this class, since java.util.Date is not
                 * imported; code that needs both must qualify one. Day, month and year stay as
                 * strings.
                 */
                public class Date extends BusinessObject {
                    @SerializedName("day")
                    private String day;
                    @SerializedName("month")
                    private String month;
                    @SerializedName("year")
                    private String year;

                    public String getDay() {
                        return day;
                    }

                    public String getMonth() {
                        return month;
                    }

                    public String getYear() {
                        return year;
                    }
                }

                /**
                 * One temperature in both scales, shared by the low and high keys.
                 */
                public class HighLow extends BusinessObject {
                    @SerializedName("fahrenheit")
                    private String fahrenheit;
                    @SerializedName("celsius")
                    private String celsius;

                    public String getFahrenheit() {
                        return fahrenheit;
                    }

                    public String getCelsius() {
                        return celsius;
                    }
                }
            }
        }
    }
}
