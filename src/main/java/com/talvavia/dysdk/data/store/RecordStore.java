/*
 * Persists the SDK's local data in one private SharedPreferences file plus a cache subfolder.
 * Purchase param maps and login accounts are each kept as one JSON array string under their own
 * key, and every change reads the whole array, rebuilds it and writes it back. The synchronized
 * methods stop two such read-modify-write cycles on the same instance from interleaving. Image
 * bytes go to one file per image id, and the float button's x and y are plain ints that fall back
 * to a default the caller supplies.
 */
package com.talvavia.dysdk.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvavia.dysdk.common.codec.NameEncoder;
import com.talvavia.dysdk.common.codec.StringDigest;
import com.talvavia.dysdk.data.database.Platform;
import com.talvavia.dysdk.data.model.LoginRecord;
import com.talvavia.dysdk.util.ParamSigner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地存储: purchase records, saved accounts and the float-button position as JSON in
 * SharedPreferences; cached images as files in the cache folder.
 */
public class RecordStore {
    /**
     * Name of the preferences file; renaming it makes every stored purchase, account and position
     * unreadable.
     */
    private static final String PREFS_NAME = "shunbdy_sdk_records";
    private static final String KEY_PURCHASES = "purchases";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_FLOAT_X = "float_view_x";
    private static final String KEY_FLOAT_Y = "float_view_y";

    private final SharedPreferences prefs;
    private final File imageDir;

    public RecordStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The folder sits under the app's cache dir, which the system may clear, so loadImage must
        // cope with a missing file.
        imageDir = new File(context.getCacheDir(), "shunbdy_sdk_images");
    }

    //REGION 购买记录

    /**
     * Keeps a purchase's params; params with the same signature replace the earlier entry.
     */
    public synchronized void save(Map<String, String> params) {
        if (params == null) {
            return;
        }
        // The signature of the params is the identity used to find duplicates: with stored [A, B]
        // and a new B2 that signs the same as B, the result is [A, B2], so the list stays ordered
        // by last save.
        String sign = ParamSigner.sign(params);
        List<Map<String, String>> records = getRecords();
        JSONArray array = new JSONArray();
        for (Map<String, String> record : records) {
            if (!sign.equals(ParamSigner.sign(record))) {
                array.put(toJson(record));
            }
        }
        array.put(toJson(params));
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // getRecords call right after already sees the new array.
        prefs.edit().putString(KEY_PURCHASES, array.toString()).apply();
    }

    /**
     * @return every saved purchase's params, oldest first
     */
    public synchronized List<Map<String, String>> getRecords() {
        List<Map<String, String>> records = new ArrayList<>();
        // readArray turns a missing or unparsable value into an empty array, so corrupt data reads
        // as no records and the next save overwrites it.
        JSONArray array = readArray(KEY_PURCHASES);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped rather than failing the whole read.
            if (json == null) {
                continue;
            }
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The isNull check keeps a value stored as JSON null as a Java null, mirroring
                // orNull in toJson, instead of reading it back as a string.
                map.put(key, json.isNull(key) ? null : json.optString(key));
            }
            records.add(map);
        }
        return records;
    }

    //REGION 账号

    /**
     * Inserts the account, or replaces the saved one of the same platform and user name (or
     * account id when it has no user name).
     */
    public synchronized void saveAccount(LoginRecord account) {
        if (account == null) {
            return;
        }
        // Every stored entry with the same key is dropped, and the new one is then appended, so
        // the updated account moves to the end of the saving order.
        List<LoginRecord> accounts = removeSame(readAccounts(), account);
        accounts.add(account);
        writeAccounts(accounts);
    }

    public synchronized void removeAccount(LoginRecord account) {
        if (account == null) {
            return;
        }
        writeAccounts(removeSame(readAccounts(), account));
    }

    /**
     * @return the account logged in last, on any platform, or null when none is saved
     */
    public synchronized LoginRecord getLoginRecord() {
        LoginRecord last = null;
        for (LoginRecord account : readAccounts()) {
            // Because of >=, a tie goes to the entry saved later: two accounts with loginTime 100
            // yield the second in the list. An empty list leaves last as null.
            if (last == null || account.getLoginTime() >= last.getLoginTime()) {
                last = account;
            }
        }
        return last;
    }

    /**
     * @return a new, changeable list of the platform's saved accounts, in saving order
     */
    public synchronized List<LoginRecord> getAccounts(Platform platform) {
        List<LoginRecord> result = new ArrayList<>();
        for (LoginRecord account : readAccounts()) {
            // A null platform matches nothing, so the result is then an empty list.
            if (platform != null && account.getPlatformId() == platform.getId()) {
                result.add(account);
            }
        }
        return result;
    }

    private static List<LoginRecord> removeSame(List<LoginRecord> accounts, LoginRecord account) {
        String key = keyOf(account);
        for (Iterator<LoginRecord> it = accounts.iterator(); it.hasNext(); ) {
            // The whole list is scanned, so duplicates left by earlier data are removed too, not
            // just the first match.
            if (keyOf(it.next()).equals(key)) {
                it.remove();
            }
        }
        return accounts;
    }

    private static String keyOf(LoginRecord account) {
        // Example: platform id 2 with user name "amy" gives "2:amy"; with an empty user name and
        // account id "77" it gives "2:77". When both are null the key is "2:null", so such
        // accounts replace one another.
        String name = account.getUsername() != null && !account.getUsername().isEmpty()
                ? account.getUsername() : account.getAccountId();
        return account.getPlatformId() + ":" + name;
    }

    private List<LoginRecord> readAccounts() {
        List<LoginRecord> accounts = new ArrayList<>();
        JSONArray array = readArray(KEY_ACCOUNTS);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            // Missing fields read as false for the booleans and 0 for the time and platform id,
            // and platformOf gives null when no Platform has the stored id.
            accounts.add(new LoginRecord()
                    .setAccountId(json.isNull("accountId") ? null : json.optString("accountId"))
                    .setUsername(json.isNull("username") ? null : json.optString("username"))
                    .setPassword(json.isNull("password") ? null : json.optString("password"))
                    .setRememberPassword(json.optBoolean("rememberPassword"))
                    .setAutoLogin(json.optBoolean("autoLogin"))
                    .setPlatform(platformOf(json.optInt("platformId")))
                    .setLoginTime(json.optLong("loginTime")));
        }
        return accounts;
    }

    private void writeAccounts(List<LoginRecord> accounts) {
        JSONArray array = new JSONArray();
        try {
            for (LoginRecord account : accounts) {
                JSONObject json = new JSONObject();
                json.put("accountId", orNull(account.getAccountId()));
                json.put("username", orNull(account.getUsername()));
                json.put("password", orNull(account.getPassword()));
                json.put("rememberPassword", account.isRememberPassword());
                json.put("autoLogin", account.isAutoLogin());
                json.put("platformId", account.getPlatformId());
                json.put("loginTime", account.getLoginTime());
                array.put(json);
            }
        } catch (JSONException e) {
            // JSONException is rethrown unchecked, so callers of saveAccount and removeAccount do
            // not have to handle it.
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_ACCOUNTS, array.toString()).apply();
    }

    /**
     * Linear search over the Platform values; an unknown id gives null rather than an exception.
     */
    private static Platform platformOf(int id) {
        for (Platform platform : Platform.values()) {
            if (platform.getId() == id) {
                return platform;
            }
        }
        return null;
    }

    //REGION 图片缓存

    public synchronized void saveImage(String imageId, byte[] data) {
        if (data == null) {
            return;
        }
        // The mkdirs result is not checked; if the folder cannot be made, opening the file throws
        // IOException, which is logged, and nothing is saved.
        imageDir.mkdirs();
        FileOutputStream out = null;
        try {
            // An existing file for the same id is overwritten.
            out = new FileOutputStream(imageFile(imageId));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * @return the cached bytes, or null when the image is not cached
     */
    public synchronized byte[] loadImage(String imageId) {
        File file = imageFile(imageId);
        // Anything other than an existing regular file, including a cache that was cleared, counts
        // as not cached.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the copy loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private File imageFile(String imageId) {
        // The file name is the image id passed through NameEncoder with a StringDigest, not the
        // raw id.
        return new File(imageDir, new NameEncoder(new StringDigest()).encode(imageId));
    }

    //REGION 悬浮按钮位置

    public void saveFloatViewX(int x) {
        // x and y are kept under separate keys; each getter returns the caller's default until
        // that coordinate has been saved.
        prefs.edit().putInt(KEY_FLOAT_X, x).apply();
    }

    public int getFloatViewX(int defaultValue) {
        return prefs.getInt(KEY_FLOAT_X, defaultValue);
    }

    public void saveFloatViewY(int y) {
        prefs.edit().putInt(KEY_FLOAT_Y, y).apply();
    }

    public int getFloatViewY(int defaultValue) {
        return prefs.getInt(KEY_FLOAT_Y, defaultValue);
    }

    //REGION 内部

    private JSONArray readArray(String key) {
        try {
            // A key that was never written defaults to "[]", so the first read of purchases or
            // accounts is an empty array.
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static JSONObject toJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // A null key, which a HashMap can hold, is skipped; null values are stored as
                // JSONObject.NULL so the key survives the round trip.
                if (entry.getKey() != null) {
                    json.put(entry.getKey(), orNull(entry.getValue()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Object orNull(Object value) {
        // org.json's put removes the key when given a plain null, so JSONObject.NULL is used to
        // keep it present.
        return value == null ? JSONObject.NULL : value;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Failures on close are ignored; the read or write has already succeeded or failed
                // by then.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
