package com.talvavia.dysdk;

/**
 * SDK 开关: naverLoginEnabled 为 true 时 Naver 按钮打开 Naver 登录, 否则作为账号登录入口
 */
public final class SdkConfig
{
    public static boolean naverLoginEnabled = false;
}
