package com.ixnevio.gamecenter.net;

/**
 * HttpConnect 的回调, 在主线程调用
 */
public interface CallBack {
	/**
	 * @param result 服务器返回的内容; 请求失败时为 null
	 */
	void callBack(String result);
}
