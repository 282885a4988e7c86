package com.fenrorio.weatherapp;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer of the city pager: the page leaving the screen fades out while the next one
 * fades in.
 */
public class PagerAnimation implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
