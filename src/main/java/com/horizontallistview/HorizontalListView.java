/*
 * Puts a single LinearLayout inside the scroll view, and subclasses add their item views to it.
 * Each item gets the current orientation and selector through applyItemStyle. Both setters restyle
 * the items already present, so style and items can be set in either order.
 */
package com.horizontallistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A strip of item views side by side that scrolls horizontally. Orientation is the way each item
 * stacks its own content, and the selector is drawn behind every item.
 */
public class HorizontalListView extends HorizontalScrollView {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    protected final LinearLayout mItems;
    private Orientation mOrientation = Orientation.HORIZONTAL;
    private Drawable mSelector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        // Items always sit side by side; Orientation only changes how each item arranges its own
        // children.
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItems);
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
        for (int i = 0; i < mItems.getChildCount(); i++) {
            applyItemStyle(mItems.getChildAt(i));
        }
    }

    public void setSelector(Drawable selector) {
        mSelector = selector;
        for (int i = 0; i < mItems.getChildCount(); i++) {
            applyItemStyle(mItems.getChildAt(i));
        }
    }

    protected void applyItemStyle(View item) {
        // Items that are not LinearLayouts keep their own layout and only get the background.
        if (item instanceof LinearLayout) {
            ((LinearLayout) item).setOrientation(mOrientation == Orientation.VERTICAL
                    ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }
        if (mSelector != null) {
            // Each item gets its own drawable from the constant state, so one item's state does
            // not show on the others. A drawable without a constant state is shared as is.
            Drawable.ConstantState state = mSelector.getConstantState();
            item.setBackgroundDrawable(state != null ? state.newDrawable() : mSelector);
        }
    }
}
