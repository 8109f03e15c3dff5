/*
 * Supplies the pay-way grid with one centred text cell per PayWay, labelled by name(). It also
 * keeps the last cell it built, so that callers can read a cell's width after layout.
 */
package com.talvavia.dysdk.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvavia.dysdk.entity.PayWay;

import java.util.List;

/**
 * 支付方式表格: one cell per pay way, labelled with the way's name.
 */
public class PayWayAdapter extends BaseAdapter {

    private final Context context;
    private final List<PayWay> payWays;
    /**
     * The cell most recently created; it is read only for its width.
     */
    private View lastItem;

    public PayWayAdapter(Context context, List<PayWay> payWays) {
        this.context = context;
        this.payWays = payWays;
    }

    @Override
    public int getCount() {
        return payWays.size();
    }

    @Override
    public PayWay getItem(int position) {
        return payWays.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from PayWay.getId, not from the position, so they stay stable if the list order
        // changes.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView item = new TextView(context);
        item.setText(getItem(position).name());
        item.setGravity(Gravity.CENTER);
        item.setPadding(20, 40, 20, 40);
        // Overwritten on every getView call, so getItemWidth reports the width of whichever cell
        // was created last.
        lastItem = item;
        return item;
    }

    /**
     * 单元格的宽度; 还没有布局时为 0
     */
    public int getItemWidth() {
        return lastItem == null ? 0 : lastItem.getWidth();
    }
}
