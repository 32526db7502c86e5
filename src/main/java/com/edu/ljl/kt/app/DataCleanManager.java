/*
 * Sums the bytes under the app's internal cache directory and formats the total for display. When
 * external storage is mounted, the external cache directory is added too. getFolderSize walks each
 * tree recursively, and getFormatSize picks the largest unit that keeps the value under 1024.
 */
package com.edu.ljl.kt.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小统计 (内部缓存 + 外部缓存), 与设置页 clearAllCache 清理的目录一致.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    private static long getFolderSize(File file) {
        // A null file covers getExternalCacheDir returning nothing, and a missing path counts as
        // zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error. That case is skipped, so such a folder adds
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** 格式化: B / KB / MB / GB, 保留两位小数 */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024d;
        int i = 0;
        // For 5,242,880 bytes the value is first 5120 KB, and one division gives 5 MB, so the
        // result is "5.00MB". 1536 bytes gives "1.50KB". Values past GB stay in TB because the
        // loop stops at the last unit.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
    }
}
