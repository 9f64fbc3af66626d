/*
 * A contract for an indicator that listens to ViewPager page changes. It can be attached with an
 * optional start page, moved to an item, and told that the pages changed.
 */
package com.welnonex.ui.components;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
