/*
 * Feeds the saved-account dropdown from the list it was given, read in place without a copy. A
 * click on a row's × reports that row's position to the delete listener. A caller that removes the
 * record must call notifyDataSetChanged so that the rows and positions match the list again.
 */
package com.talvavia.dysdk.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvavia.dysdk.data.model.LoginRecord;

import java.util.List;

/**
 * 已保存账号下拉列表: one row per record of the shared list, the username and a delete mark.
 */
public class AccountAdapter extends BaseAdapter {

    private final Context context;
    private final List<LoginRecord> accounts;
    /**
     * Optional; clicks on the delete mark do nothing while it is null.
     */
    private AccountDeleteListener deleteListener;

    public AccountAdapter(Context context, List<LoginRecord> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    public void setOnDeleteListener(AccountDeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public LoginRecord getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when a record before it is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is built on every call; convertView is never reused.
        LinearLayout row = new LinearLayout(context);
        row.setPadding(20, 20, 20, 20);
        TextView nameView = new TextView(context);
        nameView.setText(getItem(position).getUsername());
        // Zero width with weight 1 lets the name take all the space left beside the delete mark.
        row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView deleteView = new TextView(context);
        deleteView.setText("×");
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    // position is the value captured when the row was built; the listener looks
                    // the record up in the list itself.
                    deleteListener.onDelete(v, position);
                }
            }
        });
        row.addView(deleteView);
        return row;
    }

    public interface AccountDeleteListener {
        void onDelete(View view, int position);
    }
}
