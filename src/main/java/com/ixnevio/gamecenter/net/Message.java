/*
 * Defines public string constants that name outcomes and events: login, app info, goods lists,
 * payment, user data, account binding, platform lookups, data storage, sharing, server lists,
 * maintenance notices and dynamic-update progress. The class holds no state and has no methods.
 * Some values differ from their constant names, such as AUTH_CHANGE holding "auth_chage" and
 * SHARE_FAILED holding "share_fail", so code that matches raw strings must use these exact values.
 */
package com.ixnevio.gamecenter.net;

/**
 * No constructor is declared, so Java supplies a public no-argument one. Instances carry nothing,
 * and only the static constants matter.
 */
public class Message {
	// 用户登录
	public static final String LOGIN_SUCCESS = "login_success";
	/**
	 * Each value here is compared as exact text. Changing one breaks any match written against the
	 * old string.
	 */
	public static final String LOGIN_FAILED = "login_failed";
	/**
	 * The value is "login_cancle", matching the constant's spelling. AUTH_CANCLE follows the same
	 * form.
	 */
	public static final String LOGIN_CANCLE = "login_cancle";

	// 获取应用信息
	public static final String GET_APP_INFO = "get_app_info";

	// 商品道具列表
	public static final String PAY_GOODS_LIST = "pay_goods_list";
	/**
	 * This is a distinct key from PAY_GOODS_LIST. The two goods-list events can be told apart only
	 * by the "_pro" suffix.
	 */
	public static final String PAY_GOODS_LIST_PRO = "pay_goods_list_pro";

	// 支付成功
	public static final String PAY_SUCCESS = "pay_success";
	// 支付失败
	public static final String PAY_FAILED = "pay_failed";

	// 获取支付网关
	public static final String GET_CHANGE_ORDER = "get_change_order";

	// 获取玩家信息
	public static final String USER_INFO = "user_info";
	// 获取玩家有效session
	public static final String USER_SESSION_ID = "user_session";
	// 获取好友列表
	public static final String USER_FRIENDS = "user_friends";
	// 绑定状态
	public static final String AUTH_STATUS = "auth_status";
	// 绑定切换
	public static final String AUTH_CHANGE = "auth_chage";
	// 绑定成功
	public static final String AUTH_SUCCESS = "auth_success";
	// 绑定失败
	public static final String AUTH_FAILED = "auth_failed";
	// 绑定取消
	public static final String AUTH_CANCLE = "auth_cancle";
	// 登出
	public static final String AUTH_LOGOUT = "auth_logout";
	// 获取平台成功
	public static final String GET_PLATFORM_SUCCESS = "get_platform_success";
	/**
	 * Both platform constants begin with "get_platform_", so matching them by prefix cannot tell
	 * them apart. Compare whole strings instead.
	 */
	public static final String GET_PLATFORM_USERID_SUCCESS = "get_platform_userid_success";

	// 数据存储成功
	public static final String DATA_SUCCESS = "data_success";

	// 分享成功
	public static final String SHARE_SUCCESS = "share_success";

	// 分享失败
	public static final String SHARE_FAILED = "share_fail";

	// 获取服务器列表成功
	public static final String GET_SERVER_LIST_SUCCESS = "get_server_list_success";
	// 获取服务器列表失败
	public static final String GET_SERVER_LIST_FAILED = "get_server_list_failed";

	// 获取maintainnotice
	public static final String GET_MAINTAINNOTICE = "get_maintainnotice";

	// 更新文件下载失败
	public static final String GET_DYNAMIC_UPDATE_FAILED = "get_dynamic_update_failed";
	// 更新文件获取总大小
	public static final String GET_DYNAMIC_UPDATE_TOTAL_SIZE = "get_dynamic_update_total_size";
	// 更新文件下载进度
	public static final String GET_DYNAMIC_UPDATE_PER = "get_dynamic_update_per";
	// 更新文件下载更新成功
	public static final String GET_DYNAMIC_UPDATE_SUCCESS = "get_dynamic_update_success";
}
