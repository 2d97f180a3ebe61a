/*
 * A ViewPager with one package-visible field, activeItem, which code in this package shares.
 */
package com.norrilor.cute.wallpaper.kawaii.hdwallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo pager. activeItem is cleared whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {

    Object activeItem;

    public PhotoViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this AttributeSet constructor.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
