package com.facebook.share.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.share.internal.LikeButton;

/** Stand-in for Facebook's LikeView: a frame holding a row whose first child is the like button. */
public class LikeView extends FrameLayout {
    public enum Style {
        BUTTON
    }

    public enum ObjectType {
        PAGE
    }

    public LikeView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.addView(new LikeButton(context));
        addView(row);
    }

    public void setLikeViewStyle(Style style) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }
}
