package com.talvavia.dysdk.data;

import android.content.Context;

import com.talvavia.dysdk.data.store.RecordStore;

/**
 * Hands out the one RecordStore of the application.
 */
public final class DataProvider {
    private static RecordStore recordStore;
    private static Context storeContext;

    private DataProvider() {
    }

    public static synchronized RecordStore getRecordStore(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // a new application (a restarted process, a new test) gets a store of its own
        if (recordStore == null || storeContext != app) {
            recordStore = new RecordStore(app);
            storeContext = app;
        }
        return recordStore;
    }
}
