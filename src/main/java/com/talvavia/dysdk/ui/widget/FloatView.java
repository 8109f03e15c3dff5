/*
 * Shows a draggable floating icon as its own overlay window through WindowManager, opens
 * UserActivity when tapped, and remembers its position in a RecordStore. init inflates the layout,
 * injects the annotated views, restores the stored position into the window params and attaches
 * the listeners; show and hide add and remove the window. Dragging goes through setFloatViewX and
 * setFloatViewY, which clamp, move the window and persist each accepted value. Releasing animates
 * the icon to the nearer side edge, and three seconds later autoHideRunnable tucks half of it past
 * that edge with a side-specific image and reduced alpha. The setters call updateViewLayout, so
 * they expect show() to have attached the view first.
 */
package com.talvavia.dysdk.ui.widget;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvavia.dysdk.common.res.ResourceHelper;
import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.common.utils.ViewInjector;
import com.talvavia.dysdk.data.DataProvider;
import com.talvavia.dysdk.data.store.RecordStore;
import com.talvavia.dysdk.ui.activity.UserActivity;

/**
 * The layout resource is looked up by the name in this annotation at runtime in init, not through
 * a generated R id.
 */
@LayoutRes(value = "shunbdysdk_layout_float")
public class FloatView extends RelativeLayout {
    /**
     * Filled in by ViewInjector.inject from the resource name, so it stays null until init has
     * inflated the layout and injected.
     */
    @ViewInject(id = "shunbdy_sdk_floatview_view_icon", type = ResInjectType.VIEW)
    private ImageView iconView;
    @ViewInject(id = "shunbdy_sdk_floatview_view_content", type = ResInjectType.VIEW)
    private LinearLayout contentView;

    /**
     * Application context, used for resources, the window service and starting the activity, so
     * nothing here holds on to the Activity after init.
     */
    private Context appContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Handler handler;

    /**
     * Persistent store of the last accepted x and y; it is both the source of the starting
     * position and the target of every successful move.
     */
    private RecordStore positionStore;

    private int normalIconRes;
    private int leftIconRes;
    private int rightIconRes;

    /**
     * Window position when the current drag started; each move adds the finger's travel to these,
     * and they are refreshed when the snap animation ends.
     */
    private boolean isHidden = false;
    private int savedX = 0;
    private int savedY = 0;
    /**
     * Raw screen coordinates of the press, the reference for drag deltas and for the 20 px tap
     * tolerance on release.
     */
    private float touchDownRawX = 0f;
    private float touchDownRawY = 0f;
    //屏幕是否垂直摆放
    private boolean isPortrait = true;

    /**
     * Guards show and hide so the view is never added to or removed from the window manager twice.
     */
    private boolean isShowing = false;

    /**
     * Reused by the touch listener so each press and release can read the window's visible frame
     * without allocating a Rect.
     */
    private final Rect visibleFrame = new Rect();

    /**
     * Length in milliseconds of the snap-to-edge animation after a drag.
     */
    private final int animDuration = 200;

    public FloatView(Activity context) {
        super(context);
        init(context);
    }

    public FloatView(Activity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatView(Activity context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: views must be inflated before ViewInjector.inject can find them, and
     * positionStore must exist before initLayoutParams reads the stored position.
     */
    protected void init(Activity context) {
        appContext = context.getApplication();

        ResourceHelper resourceHelper = new ResourceHelper(appContext);
        normalIconRes = resourceHelper.getIdentifier("shunbdy_sdk_icon_floating_1");
        leftIconRes = resourceHelper.getIdentifier("shunbdy_sdk_icon_floating_left");
        rightIconRes = resourceHelper.getIdentifier("shunbdy_sdk_icon_floating_right");

        LayoutRes layoutRes = this.getClass().getAnnotation(LayoutRes.class);
        int layoutId = resourceHelper.getIdentifier(layoutRes.value());

        // The inflated content sits in a wrapper LinearLayout centred inside this RelativeLayout,
        // so the window wraps the content size.
        LinearLayout rootView = new LinearLayout(context);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        inflater.inflate(layoutId, rootView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.setLayoutParams(layoutParams);
        addView(rootView);
        ViewInjector.inject(this);
        positionStore = DataProvider.getRecordStore(appContext);
        handler = new Handler();

        // Orientation is inferred from the display size rather than the configuration, e.g. 1080 x
        // 1920 counts as portrait.
        isPortrait = appContext.getResources().getDisplayMetrics().widthPixels < appContext.getResources().getDisplayMetrics().heightPixels;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        initLayoutParams();

        iconView.setOnTouchListener(touchListener);
        // A tap restores the full icon, restarts the three-second auto-hide timer and opens
        // UserActivity; NEW_TASK is needed because the activity is started from the application
        // context.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iconView.setImageResource(normalIconRes);
                iconView.getDrawable().setAlpha(255);

                handler.removeCallbacks(autoHideRunnable);
                handler.postDelayed(autoHideRunnable, 3000);

                Intent intent = new Intent(appContext, UserActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                LogHelper.e("f","click");
            }
        });
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Never intercepts, so touches always reach the icon and its touch listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        LogHelper.e("onTouchEvent", "=============" + ret);
        return ret;
    }

    /**
     * After a rotation the stored position may lie outside the new screen, so it is reread and
     * snapped to a side edge for the new width.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
        isPortrait = screenWidth < screenHeight;

        savedX = getFloatViewX();
        savedY = getFloatViewY();

        // Landscape: y is first pulled up so the icon fits vertically, then x goes to the left or
        // right letterbox edge, with the matching edge icon at alpha 200.
        if (screenWidth > screenHeight) {
            Rect rect = new Rect();
            getRootView().getWindowVisibleDisplayFrame(rect);

            if (savedY > screenHeight - iconView.getHeight()) {
                savedY = screenHeight - iconView.getHeight();
                setFloatViewY(savedY);
            }

            // Half the gap between the visible frame and widthPixels, e.g. a frame right of 2340
            // and a width of 2200 give 70 px per side.
            int blackLen = (rect.right - screenWidth) / 2;
            if (savedX < screenHeight / 2) {
                iconView.setImageResource(leftIconRes);
                savedX = blackLen;
                setFloatViewX(savedX);
                iconView.getDrawable().setAlpha(200);
            } else {
                iconView.setImageResource(rightIconRes);
                savedX = rect.right - blackLen - iconView.getWidth();
                setFloatViewX(savedX);
                iconView.getDrawable().setAlpha(200);
            }
        } else {
            // Portrait: a left-half x snaps to 0 and the rest to the right edge; an x of exactly 0
            // is already at the left edge and is left untouched.
            if (savedX > 0 && savedX < screenWidth / 2) {
                iconView.setImageResource(leftIconRes);
                savedX = 0;
                setFloatViewX(savedX);
                iconView.getDrawable().setAlpha(200);
            } else if (savedX >= screenWidth / 2) {
                iconView.setImageResource(rightIconRes);
                savedX = screenWidth - iconView.getWidth();
                setFloatViewX(savedX);
                iconView.getDrawable().setAlpha(200);
            }
        }
    }

    /**
     * Returning false on down and move lets the clickable icon keep receiving the gesture, so its
     * click listener can still fire on a short tap.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // A press cancels any pending auto-hide and fully reveals the icon before the drag
                // begins.
                case MotionEvent.ACTION_DOWN:
                    iconView.getDrawable().setAlpha(255);
                    iconView.setImageResource(normalIconRes);

                    handler.removeCallbacks(autoHideRunnable);

                    //记录按下的位置
                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();

                    //记录悬浮窗的当前位置
                    savedX = getFloatViewX();
                    savedY = getFloatViewY();

                    // The frame captured here bounds the drag on the right for the rest of the
                    // gesture.
                    getRootView().getWindowVisibleDisplayFrame(visibleFrame);
                    break;
                case MotionEvent.ACTION_MOVE:
                    iconView.getDrawable().setAlpha(255);

                    // Window position follows the finger from where it started, e.g. a start at x
                    // 100 and a 50 px move right ask for x 150.
                    int deltaX = (int) (event.getRawX()-touchDownRawX);
                    int deltaY = (int) (event.getRawY()-touchDownRawY);
                    int x = savedX + deltaX;
                    int y = savedY + deltaY;
                    int width = appContext.getResources().getDisplayMetrics().widthPixels;
                    // Keeps the icon left of the right letterbox edge; in portrait the frame right
                    // usually equals the width, so this reduces to width minus icon width.
                    int max = visibleFrame.right - (visibleFrame.right - width) / 2 - iconView.getWidth();
                    if (x > max) {
                        x = max;
                    }

                    setFloatViewX(x);
                    setFloatViewY(y);

                    break;
                // A secondary finger lifting falls through and is handled like a release.
                case MotionEvent.ACTION_POINTER_UP:

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The target side is chosen by the view centre: in portrait a width of 1080,
                    // view width 150 and x 400 give a centre of 475, at most 540, so finalX is 0.
                    int finalX;
                    int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
                    if (screenWidth > appContext.getResources().getDisplayMetrics().heightPixels) {
                        getRootView().getWindowVisibleDisplayFrame(visibleFrame);
                        // Width of the letterbox strip on each side in landscape
                        int blackLen = (visibleFrame.right - screenWidth) / 2;
                        if (layoutParams.x + getWidth() / 2 > visibleFrame.right / 2) {
                            finalX = visibleFrame.right - blackLen - iconView.getWidth();
                        } else {
                            finalX = blackLen;
                        }
                    } else if (layoutParams.x + getWidth() / 2 <= screenWidth / 2) {
                        finalX = 0;
                    } else {
                        finalX = screenWidth - getWidth();
                    }

                    // The y keyframes start and end at the same value, so only x animates,
                    // linearly over animDuration.
                    ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
                            PropertyValuesHolder.ofKeyframe("x", Keyframe.ofInt(0f, layoutParams.x), Keyframe.ofInt(1f, finalX)),
                            PropertyValuesHolder.ofKeyframe("y", Keyframe.ofInt(0f, layoutParams.y), Keyframe.ofInt(1f, layoutParams.y))
                    );
                    // Copied into a final local so the anonymous listeners can use it.
                    final int endX = finalX;
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setFloatViewX((Integer) animation.getAnimatedValue("x"));
                            setFloatViewY((Integer) animation.getAnimatedValue("y"));
                        }
                    });
                    valueAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        // End and cancel both force the exact target x, refresh savedX and savedY
                        // from the store and restart the three-second auto-hide.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setFloatViewX(endX);
                            savedX = getFloatViewX();
                            savedY = getFloatViewY();

                            handler.postDelayed(autoHideRunnable, 3000);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            setFloatViewX(endX);
                            savedX = getFloatViewX();
                            savedY = getFloatViewY();

                            handler.postDelayed(autoHideRunnable, 3000);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    valueAnimator.setInterpolator(new LinearInterpolator());
                    valueAnimator.setDuration(animDuration);
                    valueAnimator.start();

                    LogHelper.e("up", "" + Math.abs(event.getRawX() - touchDownRawX));
                    LogHelper.e("up", "" + Math.abs(event.getRawY() - touchDownRawY));

                    // A release close to the press point is left to the click listener
                    if (Math.abs(event.getRawX() - touchDownRawX) < 20
                            && Math.abs(event.getRawY() - touchDownRawY) < 20) {
                        return false;
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Posted three seconds after a show, a tap or the end of a snap animation; every press, tap or
     * show removes any pending copy first.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            snapToEdge();
        }
    };

    /**
     * Collapses the content and pushes the icon half past the nearer edge, choosing the side by
     * comparing the view centre with half the screen width.
     */
    private void snapToEdge() {
        contentView.setVisibility(GONE);
        int screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        if (layoutParams.x + getWidth()/2 >= screenWidth/2){
            iconView.setImageResource(rightIconRes);

            if (appContext.getResources().getDisplayMetrics().widthPixels > appContext.getResources().getDisplayMetrics().heightPixels) {
                Rect rect = new Rect();
                getRootView().getWindowVisibleDisplayFrame(rect);
                // In landscape the right target is the frame's right edge minus one letterbox
                // strip and half the icon width.
                setFloatViewX(rect.right - (rect.right - appContext.getResources().getDisplayMetrics().widthPixels) / 2 - iconView.getWidth() / 2);
            } else {
                // In portrait, e.g. width 1080 and icon width 120 give x 1020, which setFloatViewX
                // still accepts because its limit is exactly width minus half the icon.
                setFloatViewX(screenWidth - iconView.getWidth() / 2);
            }
        } else{
            iconView.setImageResource(leftIconRes);
            if (appContext.getResources().getDisplayMetrics().widthPixels > appContext.getResources().getDisplayMetrics().heightPixels) {
                Rect rect = new Rect();
                getRootView().getWindowVisibleDisplayFrame(rect);
                setFloatViewX((rect.right - appContext.getResources().getDisplayMetrics().widthPixels) / 2);
            } else {
                setFloatViewX(0);
            }
        }
        iconView.getDrawable().setAlpha(200);
    }

    /**
     * Adds the window with the current params and starts the auto-hide countdown.
     */
    public void show() {
        if (!isShowing) {
            windowManager.addView(this, layoutParams);
            iconView.getDrawable().setAlpha(255);
            handler.removeCallbacks(autoHideRunnable);
            handler.postDelayed(autoHideRunnable, 3000);

            isShowing = true;
        }
    }

    /**
     * Removes the window and drops any pending auto-hide so it cannot run against a detached view.
     */
    public void hide() {
        if (isShowing) {
            windowManager.removeView(this);
            handler.removeCallbacks(autoHideRunnable);
            isShowing = false;
        }
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_PHONE places the view in its own window above application windows; NOT_FOCUSABLE
        // leaves key input to the window underneath and NOT_TOUCH_MODAL lets touches outside the
        // icon pass through.
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With START and TOP gravity, x and y are offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // The view has no height yet here, so a first run without a stored y starts at half the
        // screen height, e.g. 960 on a 1920 px screen.
        savedX = getFloatViewX();
        savedY = getFloatViewY();
        layoutParams.x = savedX;
        layoutParams.y = savedY;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSPARENT;

    }

    /**
     * Out-of-range values are silently ignored: nothing moves and nothing is saved, so callers can
     * pass unclamped positions.
     */
    public void setFloatViewX(int x) {
        if (x < 0) {
            return;
        }

        // In landscape x must lie between the left letterbox strip and the right edge minus the
        // strip and half the icon.
        if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
            Rect rect = new Rect();
            getRootView().getWindowVisibleDisplayFrame(rect);
            int blackLen = (rect.right - appContext.getResources().getDisplayMetrics().widthPixels) / 2;
            if (x < blackLen) {
                return;
            }
            if (x > rect.right -blackLen - iconView.getWidth()/2) {
                return;
            }
        } else {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // In portrait, while the content is visible the whole view must fit on screen;
            // otherwise up to half the icon may hang past the right edge.
            if (contentView.getVisibility() == VISIBLE) {
                if (x > screenWidth - getWidth()) {
                    return;
                }
            }
            if (x > screenWidth - iconView.getWidth()/2) {
                return;
            }
        }

        layoutParams.x = x;
        windowManager.updateViewLayout(this, layoutParams);
        positionStore.saveFloatViewX(x);
    }

    /**
     * Defaults to 0, the left edge, when nothing has been stored.
     */
    public int getFloatViewX() {
        return positionStore.getFloatViewX(0);
    }

    /**
     * Rejects a y that is negative or would push the view's bottom below the screen height;
     * accepted values move the window and are persisted.
     */
    public void setFloatViewY(int y) {
        int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
        if (y < 0 || y > screenHeight - getHeight()) {
            return;
        }

        layoutParams.y = y;
        windowManager.updateViewLayout(this, layoutParams);

        positionStore.saveFloatViewY(y);
    }

    /**
     * Without a stored value the view is centred vertically using its current height.
     */
    public int getFloatViewY() {
        int screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
        return positionStore.getFloatViewY(screenHeight/2 - getHeight() / 2);
    }

    /**
     * Reads the platform dimension status_bar_height; the result is 0 when the resource is not
     * found.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * From KitKat on, applies immersive sticky flags that hide the navigation and status bars
     * until the user swipes them back.
     */
    private void hideBottomUiMenu(Activity activity) {
        if(Build.VERSION.SDK_INT> Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
            LogHelper.e("hideBottomUIMenu", "ggggg");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
            LogHelper.e("hideBottomUIMenu", "hhhhh");

        }
    }

    /**
     * True only when the device reports neither a permanent menu key nor a back key.
     */
    private boolean hasNoNavigationKeys(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * Returns 0, so any caller using it gets no minimum width.
     */
    protected int getMinWidth() {
        return 0;
    }
}
