/*
 * Lets a layout reach the Activity that hosts it, through a single getter.
 */
package com.talvavia.dysdk.ui.widget;

import android.app.Activity;

/**
 * 页面回调: 给布局提供宿主 Activity
 */
public interface LayoutListener {
    Activity getActivity();
}
