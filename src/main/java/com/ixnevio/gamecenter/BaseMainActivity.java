/*
 * Connects a Unity game to the ShunbDySdk platform SDK for login, logout, exit, payment and role
 * reporting, and sends each outcome to Unity through sendMessageToUnityPlayer. onCreate registers
 * the SDK listeners and then initialises the SDK. A successful SDK login passes its token to
 * loginThree, which exchanges it at a game-server URL for the platform user id and server list
 * URL. accountLoginServer and the two purchase methods then build URLs and order numbers from that
 * user id and the chosen server id, so they depend on loginThree having succeeded first. Role data
 * set by the yk* methods is stored in fields shared with the superclass and uploaded to the SDK.
 */
package com.ixnevio.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.ShunbDySdkListener;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.InitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.entity.LogoutResult;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.entity.RoleData;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.sdk.utils.BaseHelper;
import com.ixnevio.sdk.utils.DialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONObject;

public class BaseMainActivity extends Basic {

    private static final String TAG = "BaseMainActivity";
    /**
     * Upper bound for the random share image: nextInt(2)+1 yields 1 or 2, so mShare picks
     * momo1.jpg or momo2.jpg.
     */
    private int imageCount=2;
    public static BaseMainActivity baseMainActivity;
    /**
     * cpId and appId are sent only in the RoleData built by ykGameRoleInfo.
     */
    private String cpId="148" ;
    private String appId="154" ;
    /**
     * Stays empty until the first successful login and is not cleared by logout, so role uploads
     * after a logout still carry the previous token.
     */
    private String loginToken="";//登录成功回调得到的token
    /**
     * 登录返回的结果
     */
    private LoginResult mLoginResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("19-7-17-11:05");
        // Set before init() so that loginThree and the payment calls, which reach the activity
        // through this static field, see the current instance.
        baseMainActivity = this;
        init();
        initIxnevio();
    }
    /**
     * 初始化Sdk
     */
    private void init() {
        BaseHelper.log("BaseMainActivity", getResources().getString(ResourceUtils.getStringId(ctx, "app_name")));
        LogHelper.debug = true;
        // The returned hash is not stored; the call's only effect here is the log line written
        // inside getSignKeyHash.
        getSignKeyHash(this);
        // The floating view stays hidden until a login succeeds.
        if(floatView!=null){
            floatView.setVisibility(View.GONE);
        }
        /**
         * 登录回调 true：登陆成功  false：登陆失败
         */
        ShunbDySdk.getInstance().setLoginListener(new ShunbDySdkListener.LoginListener() {
            @Override
            public void onLoginCallBack(LoginResult loginResult) {
                // Cleared first so that a failed login leaves null rather than an earlier result.
                mLoginResult = null;
                if (loginResult.isSeccuss()) {
                    showMsg("登录成功");
                    mLoginResult = loginResult;
                    if(floatView!=null){
                        floatView.setVisibility(View.VISIBLE);
                    }
                    // The token is kept for the RoleData upload and also exchanged with the game
                    // server through loginThree.
                    loginToken=loginResult.getToken();

                    loginThree(loginResult.getToken());
                } else {
                    showMsg(loginResult.getErrorMsg());
                    sendMessageToUnityPlayer("login_failed", "");
                }

            }
        });

        /**
         * 注销回调 true：注销成功  false：注销失败
         */
        ShunbDySdk.getInstance().setLogoutListener(new ShunbDySdkListener.LogoutListener() {
            @Override
            public void onLogoutCallBack(LogoutResult logoutResult) {

                // mLoginResult is cleared only on success, but Unity receives auth_logout either
                // way.
                if(logoutResult.isSeccuss()){
                    mLoginResult = null;
                }
                sendMessageToUnityPlayer("auth_logout", "");
                showMsg(logoutResult.getErrorMsg());

            }
        }, false);

        /**
         * 退出回调 true：退出成功  false：退出失败
         */
        ShunbDySdk.getInstance().setExitListener(new ShunbDySdkListener.ExitListener() {
            @Override
            public void onExitCallBack(ExitResult exitResult) {

                // A failed exit leaves the activity running; only success finishes it.
                if (exitResult.isSeccuss()) {
                    mLoginResult = null;
                    finish();
                }

            }
        });
        /**
         * 初始化回调 true：初始化成功  false：初始化失败
         */
        ShunbDySdk.getInstance().initSdk(this,new ShunbDySdkListener.InitListener() {

            @Override
            public void onInitCallBack(InitResult initResult) {
                // The init result is only logged; Unity receives no message for it.
                showMsg("initSdk" + initResult.toString());
                if (initResult.isSeccuss()) {
                    System.out.println("init  true");
                } else {
                    System.out.println("init  false");
                }
            }
        });
        // 得到初始化状态
        ShunbDySdk.getInstance().getInitResult();

        stepInfo("-1");
    }

    /**
     * Writes to standard output only; nothing is shown to the user.
     */
    private void showMsg(String msg) {
        System.out.println("shunwang log :" + msg);
    }




    /**
     * Hashes each signing certificate with SHA-1 ("SHA") and Base64-encodes it with flag 0
     * (DEFAULT, which appends a newline). Each pass overwrites cipher_text, so the hash of the
     * last signature is returned. It returns an empty string for a null context, missing package
     * info, no signatures or NameNotFoundException. If SHA-1 is unavailable, the previous value is
     * kept.
     */
    private String getSignKeyHash(Context context) {
        if (context == null) {
            return "";
        }
        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if ((null == packageInfo))
                return "";
            Signature[] signatures = packageInfo.signatures;
            if ((null == signatures) || (0 == signatures.length)) {
                return "";
            }

            int len = signatures.length;
            String cipher_text = "";
            for (int count = 0; count < len; ++count) {
                MessageDigest messagedigest;
                Signature signature = signatures[count];
                try {
                    messagedigest = MessageDigest.getInstance("SHA");
                    messagedigest.update(signature.toByteArray());
                    cipher_text = Base64.encodeToString(messagedigest.digest(), 0);
                    LogHelper.e("sign_key_hash:", cipher_text);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            // 返回最后一个签名的哈希
            return cipher_text;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }
    @Override
    public void onRestart() {
        super.onRestart();
        // The net effect is that the floating view is visible exactly when the SDK reports a
        // logged-in user.
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView.setVisibility(ShunbDySdk.getInstance().isLogin() == true ? View.VISIBLE : View.GONE);
        }
        //2次登陆框
        if (ShunbDySdk.getInstance().getInitResult().getStatus() == InitResult.Status.SECCUSS) {

            if (!ShunbDySdk.getInstance().isLogin()) {
                if ( ShunbDySdk.getInstance().getLoginResult().getStatus() != LoginResult.Status.ING) {
                    System.out.println("2次登陆框 onRestart");
                    ShunbDySdk.getInstance().showLoginDialog(BaseMainActivity.this,false);
                }

            }

        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Hidden while stopped; onRestart shows it again according to the login state.
        if (floatView != null)
            floatView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public  void onResume(){
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void checkLoginStatus() {
        // Always reports false, whatever the SDK's login state.
        sendMessageToUnityPlayer("auth_status", String.valueOf(false));
    }

    /**
     * Reads the base URL from the LOGIN_THREE manifest meta-data and appends the token URL-encoded
     * as a query parameter. For example, token "a b+c" becomes "?token=a+b%2Bc". The reply must be
     * JSON holding userid, serverlisturl and userinfourl.
     */
    protected void loginThree(String token){

        String loginThreeUrl = null;
        try {
            loginThreeUrl = baseMainActivity.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("LOGIN_THREE");
            loginThreeUrl+="?token="+ URLEncoder.encode(token, "UTF-8");
            System.out.println(loginThreeUrl);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The progress dialog opens before the request and is dismissed first in the callback,
        // whatever the reply.
        DialogManager.showProgress(baseMainActivity,"","加載用戶信息...",true,false);
        new HttpConnect().post(loginThreeUrl, new CallBack() {
            @Override
            public void callBack(String result) {
                DialogManager.dismiss();
                try {
                    // A reply that is not JSON, or one missing any of the three keys, throws and
                    // ends in login_failed.
                    JSONObject json = new JSONObject(result);
                    System.out.println(result);
                    mPlatformUserId = json.getString("userid");
                    mServerListUrl = json.getString("serverlisturl");
                    mUserinfoUrl = json.getString("userinfourl");
                    // An empty userid or serverlisturl, after trimming, also fails; an empty
                    // userinfourl is accepted.
                    if("".equals(mPlatformUserId.trim()) || "".equals(mServerListUrl.trim())){
                        sendMessageToUnityPlayer("login_failed", "");
                        return;
                    }

                    sendMessageToUnityPlayer("login_success", "");
                }catch (Exception e){
                    System.out.println("loginThreeUrl failed!!!");
                    System.out.println(e.toString());
                    sendMessageToUnityPlayer("login_failed", "");
                }
            }
        });
    }

    @Override
    protected void accountLogin(String username) {
        System.out.println("2次登陆框 accountLogin");
        if (ShunbDySdk.getInstance().getInitResult().getStatus() == InitResult.Status.SECCUSS) {
            if (!ShunbDySdk.getInstance().isLogin()) {
                if ( ShunbDySdk.getInstance().getLoginResult().getStatus() != LoginResult.Status.ING) {
                    ShunbDySdk.getInstance().showLoginDialog(BaseMainActivity.this,false);
                }

            }

        }
        // The returned login result is discarded.
        ShunbDySdk.getInstance().getLoginResult();
    }

    /**
     * Requires mPlatformUserId from loginThree. A failed lookup in mServerList is only printed and
     * does not stop the login.
     */
    protected void accountLoginServer(String ServerId){
        mCurrentServerId = ServerId;
        try {
            JSONObject serverinfo = getJSONObjectByJSONArray("sid", mCurrentServerId, mServerList);
            mCurrentServerUrl = serverinfo.getString("centerurl");
        }catch (Exception e){
            e.printStackTrace();
        }

        // The login URL uses this path. For example, platform 3, game 7 and server 12 give
        // "/index.php/p3/login/pid/3/gid/7/sid/12/o_system/android", to which domail_url is
        // prefixed and ?platformuserid= is appended.
        mCurrentServerUrl = "/index.php/p"+mCurrPlatfrom+"/login/pid/"+mCurrPlatfrom+"/gid/"+gameId+"/sid/"+mCurrentServerId+"/o_system/android";
        String loginUrl = domail_url + mCurrentServerUrl +"?platformuserid="+mPlatformUserId;
        System.out.println(loginUrl);
        LoginServer(loginUrl);
        //发送游卡设备ID
        sendIxnevioDeviceId(ixnevio_deviceid,deviceId,"805","0",mCurrentServerId);

    }

    @Override
    protected void quickLogin(String username) {
        System.out.println("2次登陆框 quickLogin");
        // Quick login takes the same path as accountLogin.
        accountLogin(username);
    }



    @Override
    protected void loginChange() {
        System.out.println("loginChange");
    }

    @Override
    protected void buyCommodityById(String id) {



        // Product data must be fetched before buying; without it a dialog is shown and no order is
        // created.
        if(mProductList == null) {
            DialogManager.showDialog(this,"系统提示","没有商品列表信息,请先获取商品列表",0);
            return;
        }

        try {
            JSONObject product = getJSONObjectByJSONArray("id", id, mProductList);
            String product_name = product.getString("name");
            String price = product.getString("amount");
            String rate = product.getString("rate");
            // The order number joins server, product and user ids with a millisecond timestamp.
            // For example, server 12, product 5 and user u9 at time 1000 give "12|5|u9|1000".
            String out_trade_no = mCurrentServerId + "|" + id + "|" + mPlatformUserId + "|" +System.currentTimeMillis();
            // Unity receives the order number before the SDK checks below. An order can therefore
            // be reported even when payment is then abandoned for init or login reasons.
            sendMessageToUnityPlayer("get_change_order", out_trade_no);

            System.out.println("mPaycallbackUrl:"+mPaycallbackUrl);
            // A non-numeric amount throws NumberFormatException here. The outer catch only prints
            // it, after Unity has already been sent the order.
            float pay_price=Float.valueOf(price);
            System.out.println("price: " + pay_price);
            // Init and login failures are only logged, and the method returns without paying.
            if (!ShunbDySdk.getInstance().getInitResult().isSeccuss()) {
                showMsg(ShunbDySdk.getInstance().getInitResult().getErrorMsg());
                return;
            }

            if (!ShunbDySdk.getInstance().isLogin()) {
                showMsg(ShunbDySdk.getInstance().getLoginResult().getErrorMsg());
                return;
            }


            PayParams params = new PayParams();
            params.setModel("1");
            //CP订单号
            params.setCpOrder(out_trade_no);
            //商品名称
            params.setGoodsName(product_name);
            //商品的金额
            params.setFee(pay_price);
            //设置货币类型 USD
            params.setCurrency(PayParams.Currency.USD);
            //附加参数，传入订单号
            JSONObject jsonObject = new JSONObject();
            try {
                // The order number also travels in the ext JSON as {"name1": order}.
                jsonObject.put("name1", out_trade_no);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.setExt(jsonObject.toString());
            ShunbDySdk.getInstance().pay(baseMainActivity, params, new ShunbDySdkListener.PayListener() {
                @Override
                public void onPayCallBack(PayResult payResult) {
                    // The payment result is only logged; nothing is sent to Unity from this
                    // callback.
                    showMsg(payResult.toString());
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like buyCommodityById but uses mProductList_pro and inserts the role name before the
     * timestamp. For example, server 12, product 5, user u9, role Hero at time 1000 give
     * "12|5|u9|Hero|1000".
     */
    protected void buyCommodityById_pro(String id,String rolename){



        if(mProductList_pro == null) {
            DialogManager.showDialog(this,"系统提示","没有商品列表信息,请先获取商品列表",0);
            return;
        }

        try {
            JSONObject product = getJSONObjectByJSONArray("id", id, mProductList_pro);
            String product_name = product.getString("name");
            String price = product.getString("amount");
            String rate = product.getString("rate");
            // The order format carries one more field than the one built in buyCommodityById.
            String out_trade_no = mCurrentServerId + "|" + id + "|" + mPlatformUserId + "|" +rolename +"|"+System.currentTimeMillis();
            sendMessageToUnityPlayer("get_change_order", out_trade_no);

            System.out.println("mPaycallbackUrl:"+mPaycallbackUrl);

            // A non-numeric amount throws here, after Unity has already received the order number.
            float pay_price=Float.valueOf(price);
            System.out.println("price: " + pay_price);
            // As in buyCommodityById, an SDK that is not ready only logs and returns.
            if (!ShunbDySdk.getInstance().getInitResult().isSeccuss()) {
                showMsg(ShunbDySdk.getInstance().getInitResult().getErrorMsg());
                return;
            }

            if (!ShunbDySdk.getInstance().isLogin()) {
                showMsg(ShunbDySdk.getInstance().getLoginResult().getErrorMsg());
                return;
            }


            PayParams params = new PayParams();
            params.setModel("1");
            //CP订单号
            params.setCpOrder(out_trade_no);
            //商品名称
            params.setGoodsName(product_name);
            //商品的金额
            params.setFee(pay_price);
            //设置货币类型 USD
            params.setCurrency(PayParams.Currency.USD);
            //附加参数，传入订单号
            JSONObject jsonObject = new JSONObject();
            try {
                // The order number is passed to the SDK as name1 in the ext JSON.
                jsonObject.put("name1", out_trade_no);
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.setExt(jsonObject.toString());
            ShunbDySdk.getInstance().pay(baseMainActivity, params, new ShunbDySdkListener.PayListener() {
                @Override
                public void onPayCallBack(PayResult payResult) {
                    // Only logged; payment outcome is not forwarded to Unity.
                    showMsg(payResult.toString());
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    protected void exitPlatform(){
        // Finishes immediately without the SDK exit dialog, whereas showExitGame goes through the
        // dialog and finishes only in the exit listener on success.
        finish();
    }


    public void showExitGame() {
        System.out.println("showExitGame");
        ShunbDySdk.getInstance().showExitDialog(this);
    }
    @Override
    protected void showSocial() {

    }
    /**
     * Picks one of the two asset images and copies it once into the app's files directory, then
     * reports share_success. Only txt is printed. share_success is sent even when the copy throws,
     * because the exception is caught and printed.
     */
    public void mShare(String title,String txt,int imgid) {

        System.out.println("message:" + txt);
        Random random = new Random();
        int r=random.nextInt(imageCount)+1;
        String imgName="momo"+r+".jpg";
        String imgPath = getFilesDir().getAbsolutePath()+"/"+imgName;
        File imgFile = new File(imgPath);
        try{
            // The copy runs only when the file is absent, so later calls reuse the earlier file.
            if(!imgFile.exists()){
                imgFile.createNewFile();
                InputStream inputStream = getAssets().open(imgName);
                FileOutputStream fileOutputStream = new FileOutputStream(imgFile);
                byte[] buffer = new byte[1024];
                int nByteCount = 0;
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while ((nByteCount = inputStream.read(buffer)) != -1){
                    fileOutputStream.write(buffer, 0, nByteCount);
                }
                inputStream.close();
                fileOutputStream.close();

            }
        }catch(Exception e){
            System.out.println(e);
        }
        File image=new File(imgPath);
        System.out.println(image.getAbsolutePath());
        sendMessageToUnityPlayer("share_success", "");

    }
    protected void ykEnterGame() {

    }
    /**
     * Stores the role fields, sends them to the game server through sendRoleinfo, then uploads
     * them to the SDK. extra must be non-null because toString is called on it. serverId must be a
     * decimal integer, since Long.valueOf throws NumberFormatException before uploadRoleInfo
     * otherwise.
     */
    public void ykGameRoleInfo(String roleId,String roleName,String roleLevel,String serverId,String serverName,String extra){
        gameGoleLevel=roleLevel;
        gameRoleId=roleId;
        gameRoleName=roleName;
        gameZoneId=serverId;
        gameZoneName=serverName;
        gameExtra=extra;
        // Uses the server id chosen in accountLoginServer, not the serverId argument.
        sendRoleinfo(mPlatformUserId, mCurrentServerId, gameRoleName, gameGoleLevel, gameExtra);
        System.out.println("gameGoleLevel:" +gameGoleLevel +
                " gameRoleId:" + gameRoleId + " gameRoleName:" + gameRoleName +
                " gameZoneId:" + gameZoneId + " gameZoneName:" + gameZoneName + " gameExtra:" + gameExtra.toString());
        String mAreaId;//游戏区服
        String mAreaName;//游戏区服名称
        String mRoleId;//游戏角色ID
        String mRoleName;//游戏角色名
        String mRoleLevel;//游戏角色等级
        mAreaId=gameZoneId;
        mAreaName=gameZoneName;
        mRoleId= gameRoleId;
        mRoleName=gameRoleName;
        mRoleLevel=gameGoleLevel;
        System.out.println("setUserConfig:"+"mAreaId:"+mAreaId
                +" mRoleId："+ mRoleId+" mRoleName:"+ mRoleName
                +" mRoleLevel:"+ mRoleLevel);
        //上报游戏角色信息
        RoleData roleData = new RoleData();
        roleData.setCpId(cpId)
                .setAppId(appId)
                .setLevel(mRoleLevel)
                .setLoginToken(loginToken)
                .setRoleId(mRoleId)
                .setRoleName(mRoleName)
                .setServerId(Long.valueOf(mAreaId))
                .setServerName(mAreaName)
                .setVip(gameVip);
        ShunbDySdk.getInstance().uploadRoleInfo(roleData);
    }
    /**
     * Only stores values. Of these, this class reads only gameVip, in the next ykGameRoleInfo
     * upload.
     */
    public void ykPayGameRoleInfo(String money,String vip,String extraPay){
        gameMoney=money;
        gameVip=vip;
        gameExtraPay=extraPay;
        System.out.println("gameMoney:" +gameMoney +
                " gameVip:" + gameVip + " gameExtraPay:" + gameExtraPay);
    }
}
