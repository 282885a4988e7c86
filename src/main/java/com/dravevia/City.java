/*
 * Holds one saved city row as DatabaseHelper reads and writes it: the name, the update time, the
 * URL parameter, the home flag text and the raw forecast bytes.
 */
package com.dravevia;

public class City {

    /**
     * The forecast payload is kept as opaque bytes and stored in the BLOB column cityforecast
     * without being parsed.
     */
    byte[] cityforecastData;

    public byte[] getCityforecastData() {
        return cityforecastData;
    }

    public void setCityforecastData(byte[] cityforecastData) {
        this.cityforecastData = cityforecastData;
    }

    String cityName;
    int id;
    String updatedAt;
    String urlParam;
    /**
     * Kept as text, and DatabaseHelper compares it with "YES" or "NO" rather than a boolean.
     */
    String isHome;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public void setIsHome(String isHome) {
        this.isHome = isHome;
    }

    public String getCityName() {
        return cityName;
    }

    public int getId() {
        return id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUrlParam() {
        return urlParam;
    }

    public String getIsHome() {
        return isHome;
    }


}
