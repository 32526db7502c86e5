/*
 * Holds the WeChat app id, API key and merchant number as static strings; the app id is used when
 * creating and registering the WeChat API.
 */
package com.edu.ljl.kt.activity.wxinpay;

public class Constants {

    // APP_ID 替换为你的应用从官方网站申请到的合法appId
    public static final String APP_ID = "YOUR_WX_APP_ID";

    public static final String API_KEY = "YOUR_WX_API_KEY";
    // 商户号
    public static final String MCH_ID = "YOUR_MCH_ID";
}
