package com.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The hourly strip: its items come from a ViewRecycleListner, which gets back the view it made for
 * the same position last time, so a refill reuses the views.
 */
public class CustomHScrollView extends HorizontalListView {

    public interface ViewRecycleListner {
        View getCompatibleView(int position, View convertView, ViewGroup parent);
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewRecycleListner(int count, ViewRecycleListner listener) {
        View[] old = new View[mItems.getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = mItems.getChildAt(i);
        }
        mItems.removeAllViews();
        for (int i = 0; i < count; i++) {
            View item = listener.getCompatibleView(i, i < old.length ? old[i] : null, mItems);
            applyItemStyle(item);
            mItems.addView(item);
        }
    }
}
