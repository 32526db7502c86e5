package com.edu.ljl.kt.activity.download;

/**
 * 下载进度监听
 */

public interface DownListener {
    /** 下载开始 */
    void downStart();

    /**
     * 下载进度
     *
     * @param cent 比例
     * @param count 总数
     * */
    void downProgress(int cent, long count);

    /**
     * 下载成功
     *
     * @param fileUrl 文件路径
     * */
    void downSuccess(String fileUrl);

    /** 下载失败 */
    void downFailed(String failed);
}
