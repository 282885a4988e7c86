package com.dravevia;

/**
 * Plain holder for one row of the TABLE_NAME_FORECAST_HOURLY table: the city name and its serialised hourly forecast.
 */
public class CityHourlyForecast {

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
