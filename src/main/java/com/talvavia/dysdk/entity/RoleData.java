/*
 * Collects one game role's details through fluent setters and turns nine of them into a key/value
 * map whose signature, from ParamSigner.sign, is stored in the sign field. getSign and toParamsMap
 * recompute that signature from the current fields on every call, while toString signs only when
 * no sign is held yet.
 */
package com.talvavia.dysdk.entity;

import com.talvavia.dysdk.util.ParamSigner;

import java.util.HashMap;
import java.util.Map;

public final class RoleData {
    private String cpId;
    private String appId;
    private String loginToken;
    private String roleId;
    private String roleName;
    private String level;
    private String serverId;
    private String serverName;
    private String vip;
    private String sign;

    public String getCpId() {
        return cpId;
    }

    public RoleData setCpId(String cpId) {
        this.cpId = cpId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public RoleData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public RoleData setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleData setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RoleData setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getLevel() {
        return level;
    }

    public RoleData setLevel(String level) {
        this.level = level;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * Takes a number and stores its decimal text; for example, 1001 becomes "1001". serverId is
     * therefore null only until this setter is first called.
     */
    public RoleData setServerId(long serverId) {
        this.serverId = serverId + "";
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleData setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getVip() {
        return vip;
    }

    public RoleData setVip(String  vip) {
        this.vip = vip;
        return this;
    }

    /**
     * This is not a plain getter: each call signs the current fields and overwrites the cached
     * value.
     */
    public String getSign(){
        sign = ParamSigner.sign(toParamsMapWithoutSign());
        return sign;
    }

    /**
     * appId goes out under "gameid" and loginToken under "token". sign is not included, and null
     * fields go into this HashMap as null values.
     */
    private Map<String, String> toParamsMapWithoutSign() {
        Map<String, String> map = new HashMap<>();
        map.put("cpid", getCpId());
        map.put("gameid", getAppId());
        map.put("token", getLoginToken());
        map.put("role_id", getRoleId());
        map.put("role_name", getRoleName());
        map.put("server_id", getServerId());
        map.put("level", getLevel());
        map.put("server_name", getServerName());
        map.put("vip", getVip());
        return map;
    }

    /**
     * The signer receives its own freshly built map, so adding "sign" to the returned map leaves
     * the signed content unchanged.
     */
    public Map<String, String> toParamsMap() {
        Map<String, String> map = toParamsMapWithoutSign();
        sign = ParamSigner.sign(toParamsMapWithoutSign());
        map.put("sign", sign);
        return map;
    }

    //REGION 调试

    @Override
    public String toString() {
        // Reuses a cached sign whenever it is non-blank, so a field changed after getSign or
        // toParamsMap shows an outdated sign here.
        sign = sign == null || sign.trim().isEmpty()? ParamSigner.sign(toParamsMapWithoutSign()) : sign;

        return "RoleData{" +
                "cpId='" + cpId + '\'' +
                ", appId='" + appId + '\'' +
                ", loginToken='" + loginToken + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", level='" + level + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", vip='" + vip + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
