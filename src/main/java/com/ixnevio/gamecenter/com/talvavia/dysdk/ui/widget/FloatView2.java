package com.ixnevio.gamecenter.com.talvavia.dysdk.ui.widget;

/**
 * Has no fields or methods, so it adds nothing beyond Object.
 */
public class FloatView2 {
}
