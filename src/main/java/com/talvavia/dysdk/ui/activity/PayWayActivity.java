/*
 * Shows a grid of payment methods and returns the chosen method's id to the caller in the
 * "payWayId" extra, always with RESULT_OK; -1 means the user closed the screen or pressed back.
 * onCreate builds the list from the "payType" extra, and the grid indexes straight into that same
 * list. Tapping the tips view opens a TipPopup above it and dims the activity window, and a global
 * layout listener keeps the popup's width matched to the adapter's item width. While the popup
 * shows, any touch or back press only dismisses it. Dismissal restores full opacity and clears
 * tipPopup so the next tap builds a new one.
 */
package com.talvavia.dysdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvavia.dysdk.common.annotation.LayoutRes;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.entity.PayWay;
import com.talvavia.dysdk.model.PayModelEnum;
import com.talvavia.dysdk.ui.adapter.PayWayAdapter;

import java.util.ArrayList;
import java.util.List;

@LayoutRes(name = "shunbdysdk_activity_payway")
public class PayWayActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(name = "shunbdy_sdk_payway_gridview", type = ResInjectType.VIEW)
    private GridView gridView;
    @ViewInject(name="shunbdy_sdk_payway_iview_close", type = ResInjectType.VIEW)
    private View closeView;
    @ViewInject(name="shunbdy_sdk_payway_tview_tips", type = ResInjectType.VIEW)
    private View tipsView;
    @ViewInject(name="shunbdy_sdk_payway_tview_line1", type = ResInjectType.VIEW)
    private View line1View;

    private PayWayAdapter adapter;
    private final String tag = PayWayActivity.class.getSimpleName();

    private List<PayWay> payWays = new ArrayList<>();

    private TipPopup tipPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window calls come before super.onCreate because requestWindowFeature must run
        // before any content is added; the injected views are only used after super.onCreate
        // returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);

        findViewById(getResId("shunbdy_sdk_payway_tview_tips")).setOnClickListener(this);

        // A missing extra defaults to 2, the fuller list; any other value, for example 1, yields
        // only PayPal, MyCard and MOL.
        int payType = getIntent().getIntExtra("payType", 2);
        if (payType == 2) {
            payWays.add(PayWay.PAYPAL);
            payWays.add(PayWay.MYCARD);
            payWays.add(PayWay.MOL);

            // Google and OneStore entries appear only when isHasClass reports their classes are
            // present.
            if (PayModelEnum.GOOGLE.isHasClass()) {
                payWays.add(PayWay.GOOGLE);
            }
            if (PayModelEnum.ONESTORE.isHasClass()) {
                payWays.add(PayWay.ONESTORE);
            }

        } else {
            payWays.add(PayWay.PAYPAL);
            payWays.add(PayWay.MYCARD);
            payWays.add(PayWay.MOL);
        }

        // The adapter is given the same payWays list, so a grid position is also a valid index
        // into payWays in the item click handler.
        adapter = new PayWayAdapter(this, payWays);
        gridView.setAdapter(adapter);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setNumColumns(2);


        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Only the id of the tapped PayWay travels back; the caller maps it to a method.
                intent.putExtra("payWayId", payWays.get(position).getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Global layout fires after every layout pass, including after rotation, so the popup is
        // resized and moved to follow the grid; nothing happens while no popup exists.
        tipsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tipPopup != null) {
                    tipPopup.setTipWidth(adapter.getItemWidth());
                    tipPopup.update();
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait gives line1View weight 3 and any other orientation weight 1; the value is read
        // from the current resources rather than newConfig.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line1View.getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.weight = 3;
        } else {
            params.weight = 1;
        }
        line1View.requestLayout();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getResId("shunbdy_sdk_payway_tview_tips")) {
            // The null check stops a second popup from stacking while one is already open.
            if (tipPopup == null) {
                tipPopup = new TipPopup(this, tipsView);

                tipPopup.setFocusable(true);
                tipPopup.setTipWidth(adapter.getItemWidth());
                tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Undoes the 0.5 alpha applied in showAbove and drops the reference, which
                        // is what lets the next tap create a fresh popup.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                        tipPopup = null;
                    }
                });
                tipPopup.showAbove();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup shows, the touch is consumed after dismissing it, so it never reaches
        // the grid or the close button.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            return true;

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
            return;
        }

        finishWithCancel();
    }

    /**
     * Cancelling still reports RESULT_OK, so callers must test for a payWayId of -1 rather than
     * the result code.
     */
    private void finishWithCancel() {
        Intent intent = new Intent();
        intent.putExtra("payWayId", -1);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Popup built from a vertical container holding a text bubble and an arrow image below it,
     * drawn above anchorView with the bubble centred on the screen.
     */
    private class TipPopup extends PopupWindow {

        private LinearLayout container;
        private TextView tipText;
        private View anchorView;


        public TipPopup(Context context, View referView) {
            super(context);

            if (referView == null) {
                throw new NullPointerException("referView is null");
            }

            anchorView = referView;

            // Outside touches dismiss the popup; the transparent background is set alongside
            // because older PopupWindow versions need a background drawable for that to work.
            setOutsideTouchable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Context ctx = context;

            container = new LinearLayout(ctx);
            container.setOrientation(LinearLayout.VERTICAL);

            setContentView(container);

            tipText = new TextView(ctx);
            tipText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tipText.setText(getStringByName("shunbdy_sdk_tips_payway_bottom_1"));
            tipText.setBackgroundResource(getResId("shunbdy_sdk_item_payway_bg"));
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tipText.setTextColor(Color.BLACK);
            // Padding and line spacing are in raw pixels, unlike the text size, which is in sp.
            tipText.setPadding(30, 30, 30, 30);
            tipText.setLineSpacing(0, 1.3f);
            container.addView(tipText);


            arrowImage = new ImageView(ctx);
            arrowImage.setImageResource(getResId("shunbdysdk_payway_bottom_tips_jiao"));

            arrowImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            container.addView(arrowImage);
        }

        private ImageView arrowImage;

        /**
         * Returns the container's on-screen rectangle; if no width was set yet, it stores the
         * measured width into tipWidth as a side effect.
         */
        public Rect getContentRect() {
            int content_loc[] = new int[2];
            container.getLocationOnScreen(content_loc);

            Rect rect = new Rect();
            rect.left = content_loc[0];
            rect.top = content_loc[1];

            container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (tipWidth <= 0) {
                tipWidth = container.getMeasuredWidth();
            }
            rect.right = rect.left + tipWidth;
            rect.bottom = rect.top + container.getMeasuredHeight();

            return rect;
        }

        private int tipWidth;

        public void setTipWidth(int width) {
            // Non-positive widths are ignored, for example the 0 the adapter may report before the
            // grid has been laid out.
            if (width <= 0) {
                return;
            }
            tipWidth = width;
            LinearLayout.LayoutParams tipText_params = (LinearLayout.LayoutParams) tipText.getLayoutParams();
            tipText_params.width = width;
            tipText.requestLayout();

            int anchor_loc[] = new int[2];
            anchorView.getLocationOnScreen(anchor_loc);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screen_w = dm.widthPixels;
            // The bubble is centred on the screen, so its left edge sits at half the screen width
            // minus half its own width.
            int tipText_margin_left = screen_w / 2 - width / 2;

            // centre the arrow under the anchor view
            arrowImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The arrow's left margin centres it under the anchor: screen 1080, width 400 gives a
            // bubble left of 340; an anchor at x 500 with width 200 and a 40 px arrow gives 500 -
            // 340 + 100 - 20 = 240, placing the arrow centre at 600, the anchor's centre.
            int margin = anchor_loc[0] - tipText_margin_left + anchorView.getWidth() / 2 - arrowImage.getMeasuredWidth() / 2;

            LinearLayout.LayoutParams arrow_yp_params = (LinearLayout.LayoutParams) arrowImage.getLayoutParams();
            arrow_yp_params.leftMargin = margin;
            arrowImage.setLayoutParams(arrow_yp_params);
            arrowImage.requestLayout();
        }

        public void showAbove() {

            tipText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screen_w = dm.widthPixels;
            // This relies on setTipWidth having stored a pixel width in the layout params;
            // otherwise the value read is the WRAP_CONTENT constant.
            int tipText_margin_left = screen_w / 2 - tipText.getLayoutParams().width / 2;


            int anchor_loc[] = new int[2];
            anchorView.getLocationOnScreen(anchor_loc);

            container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int content_height = container.getMeasuredHeight();

            // The y coordinate is the anchor's top minus the content height, so the arrow's bottom
            // touches the top of the anchor.
            super.showAtLocation(anchorView, Gravity.NO_GRAVITY, tipText_margin_left, anchor_loc[1] - content_height);

            // getWindow resolves to the activity's window, so the whole activity behind the popup
            // is dimmed to half opacity.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
        }

        @Override
        public void update() {
            // Repeats the placement maths of showAbove, then applies the new position and the
            // bubble's layout size to the already-shown popup.
            tipText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screen_w = dm.widthPixels;
            int tipText_margin_left = screen_w / 2 - tipText.getLayoutParams().width / 2;


            int anchor_loc[] = new int[2];
            anchorView.getLocationOnScreen(anchor_loc);

            container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int content_height = container.getMeasuredHeight();

            super.update(tipText_margin_left, anchor_loc[1] - content_height, tipText.getLayoutParams().width, tipText.getLayoutParams().height);
        }
    }

}
