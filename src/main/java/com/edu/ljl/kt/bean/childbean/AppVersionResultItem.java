/*
 * Holds two Strings, android_download and android_version; nothing here parses or compares
 * versions.
 */
package com.edu.ljl.kt.bean.childbean;

public class AppVersionResultItem {

    public String android_download;
    public String android_version;
}
