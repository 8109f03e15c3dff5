/*
 * Carries one payment request. Fluent setters fill the fields, and writeToParcel and the private
 * Parcel constructor move fifteen of them across process boundaries in one fixed order.
 * buildParamsMap turns fourteen of them into the key/value form handed to ParamSigner.sign.
 * toParamsMap and toString both store that result in the sign field: toParamsMap re-signs on every
 * call, while toString signs only when no sign is held yet. The currency is kept as its code
 * string and is turned back into a Currency value only on demand.
 */
package com.talvavia.dysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvavia.dysdk.util.ParamSigner;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 支付参数
 */
public final class PayParams implements Parcelable {
    /**
     * sdk 登录凭证
     */
    private String token;
    /**
     * Has no doc of its own; it is parcelled second and goes into the parameter map under the key
     * "model".
     */
    private String model;
    /**
     * 游戏渠道号
     */
    private String cpId;
    /**
     * 游戏id
     */
    private String gameId;
    /**
     * 游戏订单号
     */
    private String cpOrder;
    /**
     * 游戏道具名称
     */
    private String goodsName;
    /**
     * 货币类型
     */
    private String currency = Currency.CNY.getValue();
    /**
     * 金额
     */
    private String fee = "0.00";
    /**
     * 用户角色id
     */
    private String roleId;
    /**
     * 角色名称
     */
    private String roleName;
    /**
     * 区服id
     */
    private String serverId;
    /**
     * 区服名称
     */
    private String serverName;
    /**
     * 渠道服务器id
     */
    private String sdkServerId;
    /**
     * 时间戳
     */
    private String timestamp;
    /**
     * 扩展数据
     */
    private String ext;
    /**
     * 签名
     */
    private String sign;

    /**
     * Leaves currency at "CNY" and fee at "0.00"; every other field stays null until its setter is
     * called.
     */
    public PayParams() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and reordering either side
     * shifts every later value into the wrong field. sign is not in the parcel, so a copy built
     * here starts with a null sign and gets one again from toString or toParamsMap.
     */
    private PayParams(Parcel source) {
        token = source.readString();
        model = source.readString();
        cpId = source.readString();
        gameId = source.readString();
        cpOrder = source.readString();
        goodsName = source.readString();
        currency = source.readString();
        fee = source.readString();
        timestamp = source.readString();
        ext = source.readString();
        roleId = source.readString();
        roleName = source.readString();
        serverId = source.readString();
        serverName = source.readString();
        sdkServerId = source.readString();
    }

    public String getToken() {
        return token;
    }

    public PayParams setToken(String token) {
        this.token = token;
        return this;
    }

    public String getModel() {
        return model;
    }

    public PayParams setModel(String model) {
        this.model = model;
        return this;
    }

    public String getCpId() {
        return cpId;
    }

    public PayParams setCpId(String cpId) {
        this.cpId = cpId;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public PayParams setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public PayParams setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
        return this;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public PayParams setGoodsName(String goodsName) {
        this.goodsName = goodsName;
        return this;
    }

    /**
     * Returns the raw stored code, which may be null after unparcelling; unlike getCurrency it
     * never changes the field.
     */
    public String getCurrencyValue() {
        return currency;
    }

    /**
     * Scans every constant for one whose code equals the stored string. When none matches,
     * including when the string is null, it resets the field to "CNY" as a side effect, so a later
     * getCurrencyValue also returns "CNY".
     */
    public Currency getCurrency() {
        for (Currency c : Currency.values()){
            if(c.getValue().equals(currency)){
                return c;
            }
        }

        this.currency = Currency.CNY.getValue();
        return Currency.CNY;
    }

    /**
     * A null argument is ignored and the previous code is kept, so this setter never makes the
     * field null.
     */
    public PayParams setCurrency(Currency currency) {
        if(currency == null) return this;

        this.currency = currency.getValue();
        return this;
    }

    public String getFee() {
        return fee;
    }

    /**
     * The amount is stored as a two-decimal string with a dot in any locale, and that string is
     * what gets signed and parcelled. For example, 6f gives "6.00", 0.5f gives "0.50", and any
     * negative amount gives "0.00".
     */
    public PayParams setFee(float fee) {
        this.fee = fee < 0? "0.00" : String.format(Locale.US, "%.2f", fee);
        return this;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public PayParams setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getExt() {
        return ext;
    }

    public PayParams setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public PayParams setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public PayParams setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public PayParams setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public PayParams setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getSdkServerId() {
        return sdkServerId;
    }

    public PayParams setSdkServerId(String sdkServerId) {
        this.sdkServerId = sdkServerId;
        return this;
    }

    /**
     * The parcel holds only strings and no file descriptors, hence zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fifteen strings in the order the Parcel constructor reads them and leaves out the
     * sign. Getters are used here, so the currency goes out as its stored code without the CNY
     * fallback that getCurrency applies.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getToken());
        dest.writeString(getModel());
        dest.writeString(getCpId());
        dest.writeString(getGameId());
        dest.writeString(getCpOrder());
        dest.writeString(getGoodsName());
        dest.writeString(getCurrencyValue());
        dest.writeString(getFee());
        dest.writeString(getTimestamp());
        dest.writeString(getExt());
        dest.writeString(getRoleId());
        dest.writeString(getRoleName());
        dest.writeString(getServerId());
        dest.writeString(getServerName());
        dest.writeString(getSdkServerId());
    }

    /**
     * Parcelable requires this so the framework can rebuild instances through the private Parcel
     * constructor.
     */
    public static final Creator<PayParams> CREATOR = new Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel source) {
            return new PayParams(source);
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };

    //REGION 调试

    @Override
    public String toString() {
        // Signs only when sign is null or blank and keeps the result. If a setter changes a field
        // afterwards, the printed sign is outdated until toParamsMap signs again.
        sign = sign == null || sign.trim().isEmpty()? ParamSigner.sign(buildParamsMap()) : sign;

        return "PayParams{" +
                "token='" + token + '\'' +
                ", model='" + model + '\'' +
                ", cpId='" + cpId + '\'' +
                ", gameId='" + gameId + '\'' +
                ", cpOrder='" + cpOrder + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", currencyStr='" + currency + '\'' +
                ", fee='" + fee + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext='" + ext + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", sdkServerId='" + sdkServerId + '\'' +
                ", sign='" + sign  + '\'' +
                '}';
    }

    //REGION 内部

    private Map<String, String> buildParamsMap() {
        // This is a HashMap, so key order is not fixed, and null fields go in as null values. Key
        // names differ from field names; for example, cpId becomes "cpid" and roleId becomes
        // "role_id". ext and sign are left out, so neither is covered by the signature.
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("model", getModel());
        map.put("cpid", getCpId());
        map.put("gameid", getGameId());
        map.put("cporder", getCpOrder());
        map.put("goodsname", getGoodsName());
        map.put("currency", getCurrencyValue());
        map.put("fee", getFee());
        map.put("timestamp", getTimestamp());
        map.put("role_id", getRoleId());
        map.put("role_name", getRoleName());
        map.put("server_id", getServerId());
        map.put("server_name", getServerName());
        map.put("sdk_server_id", getSdkServerId());

        return map;
    }

    /**
     * Always recomputes the signature from the current fields and overwrites the cached sign. The
     * signer gets a second, separately built map rather than the one returned, so the "sign" and
     * "ext" entries added afterwards are never part of what is signed.
     */
    public Map<String, String> toParamsMap(){
        Map<String, String> map = buildParamsMap();

        sign = ParamSigner.sign(buildParamsMap());

        map.put("sign", sign);
        map.put("ext", getExt());

        return map;
    }

    /**
     * Each constant's code is exactly its own name; for example, USD holds "USD". getCurrency
     * matches stored strings against these codes.
     */
    public enum Currency {
        //东亚、东南亚、南亚
        THB("THB"), HKD("HKD"), MOP("MOP"), TWD("TWD"), CNY("CNY"),
        KRW("KRW"), KPW("KPW"), VND("VND"), JPY("JPY"), LAK("LAK"),
        KHR("KHR"), PHP("PHP"), MYR("MYR"), SGD("SGD"), THP("THP"),
        BUK("BUK"), LKR("LKR"), MVR("MVR"), IDR("IDR"), PRK("PRK"),

        //南亚、西亚
        INR("INR"), NPR("NPR"), AFA("AFA"), IRR("IRR"), IQD("IQD"),
        SYP("SYP"), LBP("LBP"), JOD("JOD"), SAR("SAR"), KWD("KWD"),
        BHD("BHD"), QAR("QAR"), OMR("OMR"), YER("YER"), YDD("YDD"),
        TRL("TRL"), CYP("CYP"),

        //欧洲
        EUR("EUR"), ISK("ISK"), DKK("DKK"), NOK("NOK"), SEK("SEK"),
        FIM("FIM"), SUR("SUR"), PLZ("PLZ"), CSK("CSK"), HUF("HUF"),
        DEM("DEM"), ATS("ATS"), CHF("CHF"), NLG("NLG"), BEF("BEF"),
        LUF("LUF"), GBP("GBP"), IEP("IEP"), FRF("FRF"), ESP("ESP"),
        PTE("PTE"), ITL("ITL"), MTP("MTP"), YUD("YUD"), ROL("ROL"),
        BGL("BGL"), ALL("ALL"), GRD("GRD"),

        //美洲
        CAD("CAD"), USD("USD"), MXP("MXP"), GTQ("GTQ"), SVC("SVC"),
        HNL("HNL"), NIC("NIC"), CRC("CRC"), PAB("PAB"), CUP("CUP"),
        BSD("BSD"), JMD("JMD"), HTG("HTG"), DOP("DOP"), TTD("TTD"),
        BBD("BBD"), COP("COP"), VEB("VEB"), GYD("GYD"), SRG("SRG"),
        PES("PES"), ECS("ECS"), BRC("BRC"), BOP("BOP"), CLP("CLP"),
        ARP("ARP"), PYG("PYG"), UYP("UYP"),

        //非洲
        EGP("EGP"), LYD("LYD"), SDP("SDP"), TND("TND"), DZD("DZD"),
        MAD("MAD"), MRO("MRO"), XOF("XOF"), GMD("GMD"), GWP("GWP"),
        GNS("GNS"), SLL("SLL"), LRD("LRD"), GHC("GHC"), NGN("NGN"),
        XAF("XAF"), GQE("GQE"), ZAR("ZAR"), DJF("DJF"), SOS("SOS"),
        KES("KES"), UGS("UGS"), TZS("TZS"), RWF("RWF"), BIF("BIF"),
        ZRZ("ZRZ"), ZMK("ZMK"), MCF("MCF"), SCR("SCR"), MUR("MUR"),
        ZWD("ZWD"),

        //大洋洲
        AUD("AUD"), NZD("NZD"), FJD("FJD"), SBD("SBD");

        /**
         * Both getValue and toString return this, so either one gives the code that PayParams
         * stores in its currency field.
         */
        private final String text;

        Currency(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        public String getValue(){
            return this.text;
        }
    }
}
