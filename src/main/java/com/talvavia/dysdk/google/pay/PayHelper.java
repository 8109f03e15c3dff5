/*
 * Wraps the Android in-app billing AIDL service (IInAppBillingService) for one Activity. It binds
 * to the service, records whether in-app items and subscriptions are supported, and runs
 * purchases, purchase queries and consumption. toPay and uploadPurchases bind first when not
 * connected, through connectService, whose callback onServiceConnected later fires. A purchase
 * runs startPurchase, then a SKU details check, then a query of owned copies, then consumption of
 * those copies, then launchPurchaseFlow; the host must forward onActivityResult so the
 * request-10000 result reaches the PurchaseListener. Remote calls run on a thread pool and post
 * their results to the main looper through mainHandler.
 */
package com.talvavia.dysdk.google.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.talvavia.dysdk.common.GoogleItemType;
import com.talvavia.dysdk.common.callback.PurchaseListener;
import com.talvavia.dysdk.common.callback.PurchaseQueryCallback;
import com.talvavia.dysdk.common.entity.ApiResult;
import com.talvavia.dysdk.common.res.ResourceHelper;
import com.talvavia.dysdk.common.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance holds mutable state for a single pending purchase and one service binding, shared
 * by all its methods.
 */
public final class PayHelper {

    /**
     * Maps billing response codes 0 to 8 to string resource names. getResponseMessage resolves
     * these names through ResourceHelper, so every name here must exist as a string resource. The
     * keys match the RESPONSE_* constants below.
     */
    private static final HashMap<Integer, String> responseMessages = new HashMap<>();

    static {
        responseMessages.put(0, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_OK");
        responseMessages.put(1, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_USER_CANCELED");
        responseMessages.put(2, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE");
        responseMessages.put(3, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
        responseMessages.put(4, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
        responseMessages.put(5, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
        responseMessages.put(6, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_ERROR");
        responseMessages.put(7, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
        responseMessages.put(8, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
    }

    /* response code */
    public static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_SERVICE_UNAVAILABLE = 2;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final int RESPONSE_ITEM_UNAVAILABLE = 4;
    private static final int RESPONSE_DEVELOPER_ERROR = 5;
    private static final int RESPONSE_ERROR = 6;
    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /**
     * Taken from the activity in the constructor and sent with every billing call.
     */
    private final String packageName;
    /**
     * Null until onServiceConnected and set back to null on disconnect. querySkuDetails,
     * queryPurchases and consumePurchases report serverNullMessage while it is null.
     */
    private IInAppBillingService billingService;

    /* billing support for in-app items and subscriptions */
    private boolean inappSupported = false;
    /**
     * Both flags are false until onServiceConnected runs the isBillingSupported checks.
     * startPurchase refuses an item type whose flag is false.
     */
    private boolean subsSupported = false;

    /* status for BillingService connection */
    public enum Status {
        /**
         * not start connect
         */
        SERVICE_CONNECT_STATUS_NOT,
        /**
         * success connect
         */
        SERVICE_CONNECT_STATUS_SECCUSS,
        /**
         * fail
         */
        SERVICE_CONNECT_STATUS_FAIL,
        /**
         * connecting
         */
        SERVICE_CONNECT_STATUS_CONNECTING,
        /**
         * disconnect
         */
        SERVICE_CONNECT_STATUS_DISCONNECTED,
        /**
         * no support service
         */
        SERVICE_CONNECT_STATUS_SUPPORT_NOT;
    }

    /**
     * Moves from NOT to CONNECTING in connectService, then to SECCUSS or FAIL in
     * onServiceConnected, and to DISCONNECTED in onServiceDisconnected. It becomes SUPPORT_NOT
     * when no billing service resolves.
     */
    private Status serviceStatus = Status.SERVICE_CONNECT_STATUS_NOT;

    /**
     * Unbinds only while the status is SECCUSS or CONNECTING; in every other state the call does
     * nothing. It throws if the activity is null, like the other entry points.
     */
    public void disPayServiceConnection() {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        if (getServiceStatus() == Status.SERVICE_CONNECT_STATUS_SECCUSS
                || getServiceStatus() == Status.SERVICE_CONNECT_STATUS_CONNECTING) {
            if (serviceStatus == Status.SERVICE_CONNECT_STATUS_DISCONNECTED) {
                LogHelper.e("disConnection", "\u5df2\u65ad\u5f00\u8c37\u6b4c\u652f\u4ed8\u670d\u52a1");
            } else {
                activity.unbindService(serviceConnection);
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logDebug("Billing service disconnected.");
            // Clearing the binder makes later queries fail with serverNullMessage rather than
            // calling a dead remote object.
            billingService = null;
            serviceStatus = Status.SERVICE_CONNECT_STATUS_DISCONNECTED;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logDebug("Billing service connected.");
            // Converts the raw binder into the AIDL proxy used by every later remote call.
            billingService = IInAppBillingService.Stub.asInterface(service);
            try {
                // is supported in aap
                if (billingService.isBillingSupported(apiVersion, packageName, GoogleItemType.ITEM_TYPE_INAPP.getValue()) == RESPONSE_OK) {
                    inappSupported = true;
                } else {
                    inappSupported = false;
                    logDebug("\u4f60\u7684google play \u670d\u52a1\u4e0d\u652f\u6301\u7248\u672c\u4e3a " + apiVersion
                            + " \u7684\u5185\u652f\u4ed8\u670d\u52a1");
                }

                // is supported in subs
                if (billingService.isBillingSupported(apiVersion, packageName, GoogleItemType.ITEM_TYPE_SUBS.getValue()) == RESPONSE_OK) {
                    subsSupported = true;
                } else {
                    subsSupported = false;
                    logDebug("\u4f60\u7684google play \u670d\u52a1\u4e0d\u652f\u6301\u7248\u672c\u4e3a " + apiVersion
                            + " \u7684\u8ba2\u9605\u652f\u4ed8\u670d\u52a1");
                }
                // Reached once both checks return, even if either type is unsupported. A
                // successful connection therefore does not imply that any purchase type is usable.
                serviceStatus = Status.SERVICE_CONNECT_STATUS_SECCUSS;
            } catch (RemoteException e) {
                // A RemoteException marks the connection as failed. Any flag already set before
                // the throw keeps its value.
                serviceStatus = Status.SERVICE_CONNECT_STATUS_FAIL;
                e.printStackTrace();
            }

            // statusCallback holds the callback from the most recent connectService call, so only
            // that caller learns the final status.
            if (statusCallback != null)
                statusCallback.onResult(serviceStatus);
        }
    };

    private Activity activity;
    /**
     * The default is replaced by the constructor argument before any call uses it.
     */
    private int apiVersion = 5;
    private PurchaseListener purchaseListener;
    private String productId;
    private String developerPayload;
    /**
     * A blank key turns off signature checks in queryPurchases. A non-blank key makes purchases
     * whose signature fails verification get dropped.
     */
    private String publicKey = "";

    /**
     * Delegates with an empty public key, so queried purchases are not signature-checked.
     */
    public PayHelper(Activity activity, int apiVersion) {
        this(activity, apiVersion, "");
    }

    /**
     * Resolves the package name, resources and cached messages eagerly. Because of that, the
     * activity must be valid when the object is constructed.
     */
    public PayHelper(Activity activity, int apiVersion, String publicKey) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        this.activity = activity;
        this.apiVersion = apiVersion;
        packageName = activity.getPackageName();
        resourceHelper = new ResourceHelper(activity);

        // The five threads run the blocking binder calls off the main thread. mainHandler brings
        // each result back to the main looper.
        executor = Executors.newFixedThreadPool(5);
        mainHandler = new Handler(Looper.getMainLooper());
        // A null key becomes empty and any other key is trimmed. For example, " abc " is stored as
        // "abc".
        this.publicKey = publicKey != null ? publicKey.trim() : "";

        // These messages are resolved once here and reused by the pre-checks in the query and
        // purchase methods.
        itemTypeErrorMessage = getStringResource("shunbdy_sdk_msg_pay3_item_type_error");
        serverNullMessage = getStringResource("shunbdy_sdk_msg_pay3_server_null");
        emptyProductIdMessage = getStringResource("shunbdy_sdk_msg_pay3_empty_product_id");
    }


    /**
     * Starts one purchase, reporting its outcome only through purchaseListener. A second call
     * before the first finishes overwrites productId, developerPayload and the listener.
     */
    public void toPay(final String productId, final GoogleItemType itemType, String developerPayload,
                      final PurchaseListener purchaseListener) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        // The fields are stored before any check so that notifyPayFailure can reach this call's
        // listener on an early failure.
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseListener = purchaseListener;

        // Service availability is checked before the item type here, the opposite order to
        // uploadPurchases.
        if (!isBillingServiceAvailable()) {
            notifyPayFailure(getStringResource("shunbdy_sdk_msg_google_pay_support_not"));
            return;
        }

        if (itemType == null) {
            notifyPayFailure(getStringResource("shunbdy_sdk_msg_pay3_item_type_error"));
            return;
        }

        // When already connected, the purchase starts at once without rebinding.
        if (serviceStatus == Status.SERVICE_CONNECT_STATUS_SECCUSS) {
            startPurchase(itemType);
            return;
        }

        // Any status other than SECCUSS, including CONNECTING reported by a call that overlaps an
        // ongoing bind, fails the purchase.
        connectService(new Callback2<PayHelper.Status>() {

            @Override
            public void onResult(Status status) {
                logDebug("_payServiceConnected " + status.name());
                if (status != Status.SERVICE_CONNECT_STATUS_SECCUSS) {
                    notifyPayFailure(getStringResource("shunbdy_sdk_msg_pay3_fail_connect_pay_service"));
                    return;
                }

                startPurchase(itemType);
            }
        });
    }

    /**
     * Finds every owned purchase of the given type, consumes them, and reports their raw JSON and
     * signatures to callback. Each failure path also passes an empty list, and every check
     * tolerates a null callback.
     */
    public void uploadPurchases(final GoogleItemType itemType, final PurchaseQueryCallback callback) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        if (itemType == null) {
            if (callback != null)
                callback.onResult(getStringResource("shunbdy_sdk_msg_pay3_item_type_error"),
                        new ArrayList<Map<String, String>>());
            return;
        }
        if (!isBillingServiceAvailable()) {
            if (callback != null)
                callback.onResult(getStringResource("shunbdy_sdk_msg_google_pay_support_not"),
                        new ArrayList<Map<String, String>>());
            return;
        }

        if (serviceStatus == Status.SERVICE_CONNECT_STATUS_SECCUSS) {
            queryAndUploadPurchases(itemType, callback);
            return;
        }

        connectService(new Callback2<PayHelper.Status>() {

            @Override
            public void onResult(Status status) {
                logDebug("_payServiceConnected " + status.name());
                if (status != Status.SERVICE_CONNECT_STATUS_SECCUSS) {
                    if (callback != null)
                        callback.onResult(getStringResource("shunbdy_sdk_msg_pay3_fail_connect_pay_service"),
                                new ArrayList<Map<String, String>>());
                    return;
                }

                queryAndUploadPurchases(itemType, callback);
            }
        });
    }

    /**
     * Passes an empty SKU list, which queryPurchases treats as "no filter", so every owned item of
     * the type is included.
     */
    private void queryAndUploadPurchases(final GoogleItemType itemType, final PurchaseQueryCallback callback) {
        queryPurchases(new ArrayList<String>(), itemType, new Callback2<ApiResult<PurchaseList>>() {

            @Override
            public void onResult(ApiResult<PurchaseList> result) {
                if (!result.isSuccess()) {
                    if (callback != null)
                        callback.onResult(result.getMessage(), new ArrayList<Map<String, String>>());
                    return;
                }

                // 上传
                final ArrayList<Purchase> list = result.getData().getPurchases();
                // An empty result is reported with the message "no data" rather than as a failure
                // string resource.
                if (list.isEmpty()) {
                    if (callback != null)
                        callback.onResult("no data", new ArrayList<Map<String, String>>());
                    return;
                }
                // The maps are built from the queried list, not from the consumed subset. The
                // consume outcome is only logged, so items that failed to consume are still
                // reported.
                consumePurchases(list, new Callback2<ApiResult<ArrayList<Purchase>>>() {

                    @Override
                    public void onResult(ApiResult<ArrayList<Purchase>> result) {
                        if (callback != null) {
                            List<Map<String, String>> purchaseMaps = new ArrayList<Map<String, String>>();

                            for (Purchase purchase : list) {
                                Map<String, String> map = new HashMap<String, String>();
                                // These key names differ from the "purchaseData"/"dataSignature"
                                // keys that notifyPaySuccess uses.
                                map.put("inapp_purchase_data", purchase.getOriginalJson());
                                map.put("inapp_data_signature", purchase.getSignature());
                                purchaseMaps.add(map);
                            }
                            // An empty message marks success for the callback.
                            callback.onResult("", purchaseMaps);
                        }
                        logDebug(result.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Only request code 10000, the code launchPurchaseFlow uses, is handled. RESULT_CANCELED maps
     * to cancel and any other non-OK result to a generic failure. When the result is OK, a missing
     * RESPONSE_CODE extra counts as 0. For example, RESULT_OK with RESPONSE_CODE 7 reports the
     * ITEM_ALREADY_OWNED message as a failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_CANCELED) {
                notifyPayCancel();
            } else if (resultCode != Activity.RESULT_OK) {
                notifyPayFailure(getStringResource("shunbdy_sdk_msg_fail_pay"));
            } else {
                int responseCode = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
                if (responseCode != RESPONSE_OK) {
                    notifyPayFailure(getResponseMessage(responseCode));
                } else {
                    notifyPaySuccess(data);
                }
            }
        }
    }

    /**
     * Codes outside the map fall back to a literal string. For example, the -1 default in
     * querySkuDetails yields "unknown error".
     */
    private String getResponseMessage(int responseCode) {
        if (responseMessages.containsKey(responseCode)) {
            return getStringResource(responseMessages.get(responseCode));
        } else {
            return "unknown error";
        }
    }

    private boolean isInappSupported() {
        return inappSupported;
    }

    private boolean isSubsSupported() {
        return subsSupported;
    }

    private final Status getServiceStatus() {
        return serviceStatus;
    }

    /**
     * Checks through PackageManager whether the com.android.vending package exposes a service for
     * the bind action, without binding. It returns true only when at least one service matches.
     */
    private boolean isBillingServiceAvailable() {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> list = activity.getPackageManager().queryIntentServices(intent, 0);
        return list == null || list.size() == 0 ? false : true;
    }

    /**
     * Set on each connectService call and read by onServiceConnected.
     */
    private Callback2<PayHelper.Status> statusCallback;

    /**
     * When the service resolves and the status is SECCUSS, CONNECTING or SUPPORT_NOT, the callback
     * runs at once with that status. NOT, FAIL and DISCONNECTED start a new bind, and the result
     * then arrives later through onServiceConnected. Once set, SUPPORT_NOT is reported again here
     * without a new bind attempt.
     */
    private void connectService(Callback2<PayHelper.Status> callback) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        statusCallback = callback;
        logDebug("currStatus " + serviceStatus.name());
        if (isBillingServiceAvailable()) {
            if (serviceStatus == Status.SERVICE_CONNECT_STATUS_SECCUSS) {
                if (callback != null)
                    callback.onResult(serviceStatus);
            } else {
                if (serviceStatus == Status.SERVICE_CONNECT_STATUS_CONNECTING) {
                    if (callback != null)
                        callback.onResult(serviceStatus);
                } else if (serviceStatus == Status.SERVICE_CONNECT_STATUS_SUPPORT_NOT) {
                    callback.onResult(serviceStatus);
                } else {
                    // The status is set before bindService so that a call arriving during the bind
                    // takes the CONNECTING branch instead of binding again.
                    serviceStatus = Status.SERVICE_CONNECT_STATUS_CONNECTING;
                    final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                    intent.setPackage("com.android.vending");
                    activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        } else {
            // With no resolvable service, the status is set to SUPPORT_NOT and reported at once.
            serviceStatus = Status.SERVICE_CONNECT_STATUS_SUPPORT_NOT;
            callback.onResult(serviceStatus);
        }
    }

    /**
     * Single-method callback used for connection status and for the asynchronous query results.
     */
    public interface Callback2<T> {
        void onResult(T result);
    }

    /**
     * Wraps one id in a list. A null or blank id is filtered out later and ends as the
     * empty-product-id failure.
     */
    private void querySkuDetailsById(final String skuId, final GoogleItemType itemType,
                                     final Callback2<ApiResult<ArrayList<ProductDetails>>> callback) {
        querySkuDetails(Arrays.asList(skuId), itemType, callback);
    }


    /**
     * These defaults apply only until the constructor replaces them with string resources.
     */
    private String itemTypeErrorMessage = "itemType Error";
    private String serverNullMessage = "";
    private String emptyProductIdMessage = "";

    /**
     * Pre-check failures call back synchronously on the caller's thread, while the remote lookup
     * calls back later on the main thread. The data is a list of ProductDetails, one per SKU
     * returned.
     */
    private void querySkuDetails(final List<String> skuIds, final GoogleItemType itemType,
                                 final Callback2<ApiResult<ArrayList<ProductDetails>>> callback) {
        final ApiResult<ArrayList<ProductDetails>> apiResult = new ApiResult<>();

        if (billingService == null) {
            if (callback != null) {
                apiResult.fail().setMessage(serverNullMessage);
                callback.onResult(apiResult);
            }
            return;
        }

        // Only the in-app and subscription types are accepted; any other value, including null,
        // fails.
        if (!GoogleItemType.ITEM_TYPE_INAPP.equals(itemType) && !GoogleItemType.ITEM_TYPE_SUBS.equals(itemType)) {
            if (callback != null) {
                apiResult.fail().setMessage(itemTypeErrorMessage);
                callback.onResult(apiResult);
            }
            return;
        }


        // Drops null and blank ids but keeps the rest untrimmed. For example, ["a", " ", null]
        // becomes ["a"].
        final ArrayList<String> validSkuIds = new ArrayList<>();
        if (skuIds != null && skuIds.size() > 0) {
            for (String skuId : skuIds) {
                if (skuId != null && !skuId.trim().isEmpty()) {
                    validSkuIds.add(skuId);
                }
            }
        }

        // An empty id list is a failure here, unlike queryPurchases, where it means no filter.
        if (validSkuIds.size() == 0) {
            if (callback != null) {
                apiResult.fail().setMessage(emptyProductIdMessage);
                callback.onResult(apiResult);
            }
            return;
        }


        executor.execute(new Runnable() {

            @Override
            public void run() {
                // A fresh result object is built for the background task and is the one posted
                // back to the caller.
                final ApiResult<ArrayList<ProductDetails>> apiResult = new ApiResult<>();
                final ArrayList<ProductDetails> productDetailList = new ArrayList<>();
                apiResult.setData(productDetailList);

                try {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", validSkuIds);
                    Bundle skuDetails = billingService.getSkuDetails(apiVersion, packageName, itemType.getValue(), query);

                    // A missing RESPONSE_CODE defaults to -1, which getResponseMessage turns into
                    // "unknown error".
                    int response = skuDetails.getInt("RESPONSE_CODE", -1);

                    if (response != RESPONSE_OK) {
                        // ERROR
                        String rawMessage = getResponseMessage(response);
                        apiResult.fail().setMessage(rawMessage);
                    } else {
                        // Each entry of DETAILS_LIST is a JSON string parsed into one
                        // ProductDetails.
                        ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                        if (responseList != null) {
                            for (String thisResponse : responseList) {
                                ProductDetails d = new ProductDetails(itemType, thisResponse);
                                productDetailList.add(d);
                            }
                        }

                        // An OK response with no details still fails, so a SKU unknown to the
                        // store stops the purchase before the buy intent.
                        if (productDetailList.size() == 0) {
                            apiResult.fail().setMessage(getStringResource("shunbdy_sdk_msg_pay3_buy_support_not_product"));
                        } else {
                            apiResult.success();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, from the remote call or from parsing, marks the result failed
                    // and carries the exception rather than a message.
                    apiResult.fail().setException(e);
                } finally {
                    // Posting from finally guarantees exactly one callback on the main thread,
                    // whichever path the task took.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(apiResult);
                        }
                    });
                }

            }
        });
    }

    /**
     * Filters owned purchases to a single SKU for startPurchase.
     */
    private void queryPurchasesById(final String skuId, final GoogleItemType itemType,
                                    final Callback2<ApiResult<PurchaseList>> callback) {
        queryPurchases(Arrays.asList(skuId), itemType, callback);
    }

    // 查询当前已购买数据
    private void queryPurchases(final List<String> skuIds, final GoogleItemType itemType,
                                final Callback2<ApiResult<PurchaseList>> callback) {
        // Collects owned purchases of one type, optionally filtered by SKU and verified against
        // publicKey. The result is successful even when nothing is owned. Synchronous pre-check
        // failures call back on the caller's thread.
        final ApiResult<PurchaseList> apiResult = new ApiResult<>();

        if (billingService == null) {
            if (callback != null) {
                apiResult.fail().setMessage(serverNullMessage);
                callback.onResult(apiResult);
            }
            return;
        }

        if (!GoogleItemType.ITEM_TYPE_INAPP.equals(itemType) && !GoogleItemType.ITEM_TYPE_SUBS.equals(itemType)) {
            if (callback != null) {
                apiResult.fail().setMessage(itemTypeErrorMessage);
                callback.onResult(apiResult);
            }
            return;
        }


        // When this list is empty, every purchase passes the SKU filter below.
        final ArrayList<String> validSkuIds = new ArrayList<>();
        if (skuIds != null && skuIds.size() > 0) {
            for (String skuId : skuIds) {
                if (skuId != null && !skuId.trim().isEmpty()) {
                    validSkuIds.add(skuId);
                }
            }
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {
                final ApiResult<PurchaseList> apiResult = new ApiResult<>();
                final PurchaseList purchaseList = new PurchaseList();
                apiResult.setData(purchaseList);
                // The result starts out successful, so early returns from the loop still deliver
                // success unless they call fail first.
                apiResult.success();

                try {
                    // Results are paged: each call returns a continuation token, and the loop
                    // repeats until the token is null or empty.
                    String continuationToken = null;

                    do {
                        Bundle ownedItems =
                                billingService.getPurchases(apiVersion, packageName, itemType.getValue(), continuationToken);

                        // Bundle.getInt returns 0, which equals RESPONSE_OK, when the key is
                        // missing, so an absent code is treated as OK.
                        int response = ownedItems.getInt("RESPONSE_CODE");
                        if (response != RESPONSE_OK) {
                            // ERROR
                            apiResult.setMessage(getResponseMessage(response)).fail();
                            return;
                        }

                        continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                        if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                                && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                            // The data and signature lists are read at the same index, so entry i
                            // of each must describe the same purchase.
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                String purchaseData = purchaseDataList.get(i);
                                String signature = signatureList.get(i);

                                Purchase purchase = new Purchase(itemType.getValue(), purchaseData, signature);

                                // Items whose SKU is not among the requested ids are skipped. For
                                // example, a filter ["a"] drops an owned "b".
                                if (validSkuIds.size() > 0 && !validSkuIds.contains(purchase.getSku())) {
                                    continue;
                                }
                                // Verification runs only with a non-blank key, and an item that
                                // fails it is left out of the list.
                                if (publicKey != null && publicKey.trim().length() > 0) {
                                    if (SignatureVerifier.verifyPurchase(publicKey, purchaseData, signature)) {
                                        logDebug("Purchase signature verification true");
                                    } else {
                                        logDebug("Purchase signature verification **FAILED**. Not adding item.");
                                        continue;
                                    }
                                }
                                purchaseList.addPurchase(purchase);
                            }
                        } else {
                            // incomplete response: stop querying and deliver what was collected
                            return;
                        }
                    } while (!TextUtils.isEmpty(continuationToken));

                    // Both outcomes count as success, so callers tell "nothing owned" apart by
                    // checking whether the list is empty.
                    if (!purchaseList.getPurchases().isEmpty()) {
                        apiResult.success();
                    } else {
                        apiResult.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    apiResult.fail().setException(e);
                } finally {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(apiResult);
                        }
                    });
                }

            }
        });
    }

    /**
     * Consumes each purchase in order by its token and returns only those the service accepted.
     * The result counts as success unless an exception stops the loop. Callers compare sizes to
     * detect partial failure.
     */
    private void consumePurchases(final List<Purchase> purchases, final Callback2<ApiResult<ArrayList<Purchase>>> callback) {
        final ApiResult<ArrayList<Purchase>> apiResult = new ApiResult<>();

        if (billingService == null) {
            if (callback != null) {
                apiResult.fail().setMessage(serverNullMessage);
                callback.onResult(apiResult);
            }
            return;
        }

        if (purchases == null || purchases.size() == 0) {
            if (callback != null) {
                apiResult.fail().setMessage(getStringResource("shunbdy_sdk_msg_pay3_empty_product_list"));
                callback.onResult(apiResult);
            }
            return;
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {
                final ApiResult<ArrayList<Purchase>> apiResult = new ApiResult<>();
                final ArrayList<Purchase> consumePurchase = new ArrayList<>();
                apiResult.setData(consumePurchase);

                try {
                    for (Purchase purchase : purchases) {
                        int result = billingService.consumePurchase(apiVersion, packageName, purchase.getToken());
                        // A non-OK code leaves the purchase out of the returned list without
                        // failing the whole batch.
                        if (result == RESPONSE_OK) {
                            consumePurchase.add(purchase);
                        } else {
                            System.out.println("=========消耗失败 " + purchase.getSku());
                        }
                    }

                    // Reached after all purchases are attempted, so a partially failed batch is
                    // still reported as success.
                    apiResult.success();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception stops the loop, but purchases already consumed stay in the data
                    // list.
                    apiResult.fail().setException(e);
                } finally {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(apiResult);
                        }
                    });
                }

            }
        });
    }

    /**
     * Bound to the main looper, so every asynchronous result is delivered on the main thread.
     */
    private Handler mainHandler;
    /**
     * Created in the constructor with five threads and shared by all three query methods.
     */
    private ExecutorService executor;

    /**
     * Asks the service for a buy intent for productId with developerPayload and starts it with
     * request code 10000. The outcome then arrives through onActivityResult. A non-OK code or any
     * exception reports failure instead.
     */
    private void launchPurchaseFlow(GoogleItemType itemType) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        if (itemType == null) {
            notifyPayFailure(itemTypeErrorMessage);
            return;
        }
        if (productId == null || productId.trim().isEmpty()) {
            notifyPayFailure(emptyProductIdMessage);
            return;
        }

        try {
            Bundle buyIntentBundle =
                    billingService.getBuyIntent(apiVersion, packageName, productId, itemType.getValue(), developerPayload);
            // onPayStart fires only once the buy intent is obtained, and just before the purchase
            // screen is launched.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == RESPONSE_OK) {
                if (purchaseListener != null) {
                    purchaseListener.onPayStart();
                }
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The three zeros are the flagsMask, flagsValues and extraFlags arguments of
                // startIntentSenderForResult.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10000,
                        new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } else {
                // The code is read a second time to turn it into a message; for example, 7 gives
                // the ITEM_ALREADY_OWNED string.
                notifyPayFailure(getResponseMessage(buyIntentBundle.getInt("RESPONSE_CODE")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailure(e.toString());
        }
    }

    /**
     * Must run after a successful connection, because the support flags and billingService come
     * from onServiceConnected. It checks type support and the product id. It then confirms the SKU
     * exists, consumes any owned copies, and only then launches the buy flow.
     */
    private void startPurchase(final GoogleItemType itemType) {
        if (activity == null) {
            throw new NullPointerException("activity is null");
        }
        if (itemType == null) {
            notifyPayFailure(itemTypeErrorMessage);
            return;
        }
        // Both unsupported cases report the same BILLING_UNAVAILABLE message.
        if (GoogleItemType.ITEM_TYPE_INAPP.equals(itemType) && !isInappSupported()) {
            notifyPayFailure(getStringResource("shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE"));
            return;
        }

        if (GoogleItemType.ITEM_TYPE_SUBS.equals(itemType) && !isSubsSupported()) {
            notifyPayFailure(getStringResource("shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE"));
            return;
        }

        if (productId == null || productId.trim().isEmpty()) {
            notifyPayFailure(emptyProductIdMessage);
            return;
        }

        // A SKU that is unknown or fails the query stops the purchase here, before any
        // consumption.
        querySkuDetailsById(productId, itemType, new Callback2<ApiResult<ArrayList<ProductDetails>>>() {

            @Override
            public void onResult(ApiResult<ArrayList<ProductDetails>> result) {
                // 判断是否可以购买
                if (!result.isSuccess()) {
                    notifyPayFailure(result.getMessage());
                    return;
                }

                // 查询之前已购买的IAPP产品
                queryPurchasesById(productId, itemType, new Callback2<ApiResult<PurchaseList>>() {

                    @Override
                    public void onResult(ApiResult<PurchaseList> result) {
                        if (!result.isSuccess()) {
                            notifyPayFailure(result.getMessage());
                            return;
                        }

                        ArrayList<Purchase> list = result.getData().getPurchases();
                        // 可以购买
                        if (list.isEmpty()) {
                            // When no copy of the product is owned, the buy flow starts directly.
                            launchPurchaseFlow(itemType);
                            return;
                        }

                        // 消耗已购买产品
                        consumePurchases(list, new Callback2<ApiResult<ArrayList<Purchase>>>() {

                            @Override
                            public void onResult(ApiResult<ArrayList<Purchase>> result) {
                                if (!result.isSuccess()) {
                                    notifyPayFailure(result.getMessage());
                                    return;
                                }

                                // 全部消耗完
                                if (result.getData().size() == list.size()) {
                                    launchPurchaseFlow(itemType);
                                } else {
                                    // 无法全部消耗
                                    notifyPayFailure(getStringResource("shunbdy_sdk_msg_pay3_fail_consume_product"));
                                }
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Always reports code -1 with the given text. Clearing the listener means each purchase is
     * reported at most once, and later results are dropped.
     */
    private void notifyPayFailure(String info) {
        if (purchaseListener != null) {
            purchaseListener.onPayFailure(-1, info);
        }
        purchaseListener = null;
    }

    /**
     * Cancellation comes only from onActivityResult with RESULT_CANCELED. Like the other notify
     * methods, it clears the listener afterwards.
     */
    private void notifyPayCancel() {
        if (purchaseListener != null) {
            purchaseListener.onPayCancel();
        }
        purchaseListener = null;
    }

    /**
     * Passes the purchase JSON and signature extras from the result intent under the keys
     * purchaseData and dataSignature.
     */
    private void notifyPaySuccess(Intent data) {
        if (purchaseListener != null) {
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("purchaseData", data.getStringExtra("INAPP_PURCHASE_DATA"));
            dataMap.put("dataSignature", data.getStringExtra("INAPP_DATA_SIGNATURE"));
            purchaseListener.onPaySuccess(dataMap);
        }
        purchaseListener = null;
    }

    /**
     * Resolves a resource name to its id through ResourceHelper and then reads the string from the
     * activity's resources.
     */
    private String getStringResource(String key) {
        return activity.getResources().getString(resourceHelper.getStringId(key));
    }

    /**
     * Writes through LogHelper.e at error level, tagged with the class name and prefixed with
     * "======>>".
     */
    private void logDebug(String text) {
        LogHelper.e(this.getClass().getSimpleName(), "======>>" + text);
    }

    /**
     * Created in the constructor and used by getStringResource for every message lookup.
     */
    private ResourceHelper resourceHelper;
}
