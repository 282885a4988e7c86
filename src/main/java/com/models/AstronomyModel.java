/*
 * Gson-mapped model of an astronomy reply: the moon_phase and sun_phase objects, with sunrise and
 * sunset nested as hour and minute pairs inside the sun phase. Each @SerializedName string ties a
 * field to its JSON key, so a field can be renamed freely but the key text must match the JSON
 * exactly. Every leaf is kept as the raw String, and a key missing from the reply leaves its field
 * null.
 */
package com.models;

import com.google.gson.annotations.SerializedName;

public class AstronomyModel extends BusinessObject {
    private static final long serialVersionUID = 1L;
    @SerializedName("moon_phase")
    private MoonPhase moonPhase;
    @SerializedName("sun_phase")
    private SunPhase sun_phase;

    public MoonPhase getMoonPhase() {
        return moonPhase;
    }

    public SunPhase getSun_phase() {
        return sun_phase;
    }

    /**
     * Moon values stay text, so a caller must parse percentIlluminated or ageOfMoon before doing
     * any arithmetic with them.
     */
    public class MoonPhase extends BusinessObject {
        private static final long serialVersionUID = 1L;
        @SerializedName("ageOfMoon")
        private String ageOfMoon;
        @SerializedName("hemisphere")
        private String hemisphere;
        @SerializedName("percentIlluminated")
        private String percentIlluminated;
        @SerializedName("phaseofMoon")
        private String phaseofMoon;

        public String getAgeOfMoon() {
            return ageOfMoon;
        }

        public String getHemisphere() {
            return hemisphere;
        }

        public String getPercentIlluminated() {
            return percentIlluminated;
        }

        public String getPhaseofMoon() {
            return phaseofMoon;
        }


    }

    public class SunPhase extends BusinessObject {

        private static final long serialVersionUID = 1L;
        @SerializedName("sunrise")
        private SunRiseSet sunrise;
        @SerializedName("sunset")
        private SunRiseSet sunset;

        public SunRiseSet getSunrise() {
            return sunrise;
        }

        public SunRiseSet getSunset() {
            return sunset;
        }

        /**
         * One clock time as separate hour and minute strings; the same type serves both sunrise
         * and sunset.
         */
        public class SunRiseSet extends BusinessObject {
            private static final long serialVersionUID = 1L;
            @SerializedName("hour")
            private String hour;
            @SerializedName("minute")
            private String minute;


            public String getHour() {
                return hour;
            }

            public String getMinute() {
                return minute;
            }


        }
    }
}
