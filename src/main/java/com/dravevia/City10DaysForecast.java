package com.dravevia;

/**
 * Plain holder for one row of the CITY_FORCAST_10_DAYS table: the city name and its serialised ten-day forecast.
 */
public class City10DaysForecast {

    String name;
    byte[] cityforecastData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getCityforecastData() {
        return cityforecastData;
    }

    public void setCityforecastData(byte[] cityforecastData) {
        this.cityforecastData = cityforecastData;
    }
}
