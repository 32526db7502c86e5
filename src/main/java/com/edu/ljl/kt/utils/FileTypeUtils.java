/*
 * Maps a file's extension to a MIME type so the file can be opened. The built-in table is searched
 * first, then the platform MimeTypeMap, and anything still unknown becomes the wildcard type.
 */
package com.edu.ljl.kt.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 按扩展名取文件的 MIME 类型, 供 Intent.setDataAndType 打开文件.
 */
public class FileTypeUtils {

    /**
     * Pairs of lowercase extension and MIME type, matched exactly and in order. An entry here wins
     * over whatever MimeTypeMap reports for the same extension.
     */
    private static final String[][] MIME_MAP = {
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"pdf", "application/pdf"},
            {"swf", "application/x-shockwave-flash"},
            {"txt", "text/plain"},
            {"htm", "text/html"},
            {"html", "text/html"},
            {"zip", "application/zip"},
            {"rar", "application/x-rar-compressed"},
            {"apk", "application/vnd.android.package-archive"},
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"png", "image/png"},
            {"gif", "image/gif"},
            {"bmp", "image/bmp"},
            {"mp3", "audio/mpeg"},
            {"wav", "audio/x-wav"},
            {"mp4", "video/mp4"},
            {"3gp", "video/3gpp"},
            {"avi", "video/x-msvideo"},
            {"flv", "video/x-flv"},
    };

    /** 未知类型返回通配类型 */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot, or one that ends in a dot, has no extension, so it gets the
        // wildcard.
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // Only the text after the last dot counts, so a name ending in .tar.gz is looked up as gz.
        // It is lowercased with a fixed locale, so an upper-case JPG matches the jpg entry on any
        // device language.
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        for (String[] pair : MIME_MAP) {
            if (pair[0].equals(ext)) {
                return pair[1];
            }
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }
}
