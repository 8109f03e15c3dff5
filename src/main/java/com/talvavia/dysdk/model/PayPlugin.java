/*
 * Contract between the pay page and a pay plugin: the page forwards each of these lifecycle calls
 * to the plugin.
 */
package com.talvavia.dysdk.model;

import android.content.Intent;
import android.os.Bundle;

/**
 * 支付插件: 支付页面把自己的生命周期转给它, 插件结束时回报一次支付结果并关闭页面
 */
public interface PayPlugin {

    void onCreate(Bundle savedInstanceState);

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onDestroy();
}
