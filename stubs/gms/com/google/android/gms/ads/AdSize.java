/*
 * Stand-in for Google Play services' ad sizes, which no registry here serves.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
