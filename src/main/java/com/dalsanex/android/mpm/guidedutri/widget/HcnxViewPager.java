/*
 * A ViewPager that only passes its code and XML constructors through to the superclass, adding no
 * behaviour of its own.
 */
package com.dalsanex.android.mpm.guidedutri.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager du carrousel de l'accueil.
 */
public class HcnxViewPager extends ViewPager {

    public HcnxViewPager(Context context) {
        super(context);
    }

    public HcnxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
