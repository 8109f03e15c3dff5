package com.talvavia.dysdk;

/**
 * SDK 对外入口, 所有调用转给 ShunbDySdkImpl 单例
 */
public final class ShunbDySdk
{
    private ShunbDySdk()
    {
    }

    public static IShunbDySdk getInstance()
    {
        return ShunbDySdkImpl.getInstance();
    }
}
