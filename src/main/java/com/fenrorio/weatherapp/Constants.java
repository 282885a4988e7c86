/*
 * String constants: several names whose value equals the constant's own name, and a font file
 * name.
 */
package com.fenrorio.weatherapp;

//Constants class for GENERAL purpose.

public class Constants {

    public static final String VISIBILITY_IN_KM = "VISIBILITY_IN_KM";
    public static final String TEMPERATURE_IN_CENTIGRATE = "TEMPERATURE_IN_CENTIGRATE";

    public static final String FONT_NAME = "times.ttf";
    public static final String NOTIFICATION_ON = "NOTIFICATION_ON";
    public static final String CURRENT_IMAGE_ID = "CURRENT_IMAGE_ID";
    public static final String REFRESH_CALLED = "REFRESH_CALLED";
}
