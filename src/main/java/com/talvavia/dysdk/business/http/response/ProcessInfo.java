package com.talvavia.dysdk.business.http.response;

/**
 * 充值预下单过程的状态信息.
 */
public class ProcessInfo {
}
