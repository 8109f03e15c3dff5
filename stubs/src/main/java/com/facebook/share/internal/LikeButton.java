package com.facebook.share.internal;

import android.content.Context;
import android.widget.Button;

/** Stand-in for the button inside Facebook's LikeView. */
public class LikeButton extends Button {
    public LikeButton(Context context) {
        super(context);
        setText("Like");
    }
}
