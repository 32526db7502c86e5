/*
 * Stand-in for the NetEase NELivePlayer SDK's DynamicLoadingConfig (no public registry serves the
 * SDK): which native library flavour to load and who to tell when it is loaded.
 */
package com.netease.neliveplayer.sdk;

public class DynamicLoadingConfig {

    /** Native library flavour. */
    public enum ArchitectureType {
        ARMEABI,
        ARMEABI_V7A
    }

    public boolean isArmeabi;

    public NELivePlayer.OnDynamicLoadingListener onDynamicLoadingListener;

    public DynamicLoadingConfig() {
    }
}
