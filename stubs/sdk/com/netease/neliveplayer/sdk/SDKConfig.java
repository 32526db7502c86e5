/*
 * Stand-in for the NetEase NELivePlayer SDK's SDKConfig (no public registry serves the SDK):
 * the settings handed to NELivePlayer.init. Only the fields the app writes.
 */
package com.netease.neliveplayer.sdk;

public class SDKConfig {

    public DynamicLoadingConfig dynamicLoadingConfig;

    public NELivePlayer.OnDataUploadListener dataUploadListener;

    public SDKConfig() {
    }
}
