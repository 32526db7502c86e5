/*
 * Holds two playback address strings, one in gz_url and one in mp4_url.
 */
package com.edu.ljl.kt.bean.childbean;

public class WatchVideoResultItem {
    public String gz_url;
    public String mp4_url;
}
