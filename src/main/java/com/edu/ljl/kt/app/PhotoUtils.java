/*
 * Photo helpers: launching the camera to write into a given Uri, decoding an image Uri into a
 * bitmap whose longer side is at most MAX_SIDE, and turning file, FileProvider or media content
 * Uris into file paths. getPath dispatches by scheme and authority to getFPUriToPath or
 * queryDataColumn. getFPUriToPath itself falls back to queryDataColumn when a path prefix is not
 * one it maps.
 */
package com.edu.ljl.kt.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照、读取照片、把 Uri 转成文件路径.
 */
public class PhotoUtils {

    /** 头像等照片的最大边长 (像素), 超过时按 2 的幂缩小 */
    private static final int MAX_SIDE = 800;

    /** 打开相机拍照, 照片写入 imageUri */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app read and write the content Uri passed in
        // EXTRA_OUTPUT.
        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intentCamera, requestCode);
    }

    /** 按 Uri 读取并缩小图片 */
    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the dimensions. It consumes the stream, which is why the
        // second decode opens the Uri again.
        bounds.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sample = 1;
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        // The sample doubles until the longer side fits. For a 3000x2000 image: 3000 exceeds 800
        // at sample 1, 1500 still exceeds it at 2, and 750 fits at 4, so it decodes to 750x500. If
        // the bounds could not be read, outWidth and outHeight are -1 and the sample stays 1.
        while (side / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            // decodeStream returns null for data it cannot decode, and that is turned into an
            // IOException so callers handle one failure type.
            if (bitmap == null) {
                throw new IOException("cannot decode " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * FileProvider 的 content Uri 转文件路径. 名称对应 res/xml/file_paths.xml:
     * external = 外部存储根目录, files = getFilesDir, cache = getCacheDir.
     */
    public static String getFPUriToPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        // For example, "/external/DCIM/a.jpg" loses its leading slash and splits into name
        // "external" and rest "DCIM/a.jpg". It then maps to that file under the external storage
        // root.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        int slash = path.indexOf('/');
        if (slash > 0) {
            String name = path.substring(0, slash);
            String rest = path.substring(slash + 1);
            File root = null;
            if ("external".equals(name)) {
                root = Environment.getExternalStorageDirectory();
            } else if ("files".equals(name)) {
                root = context.getFilesDir();
            } else if ("cache".equals(name)) {
                root = context.getCacheDir();
            }
            if (root != null) {
                // Uri.decode turns percent escapes such as %20 back into characters before the
                // File is built.
                return new File(root, Uri.decode(rest)).getAbsolutePath();
            }
        }
        // Unknown prefixes, and paths with no slash after the prefix, fall back to the media
        // query.
        return queryDataColumn(context, uri);
    }

    /** 任意 Uri 转文件路径: file 直接取路径, 本应用 FileProvider 按目录映射, 其他查询媒体库 */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            // Only this app's own authority, its package name followed by ".fileprovider", is
            // mapped by directory. Other content Uris go to the media store query.
            if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
                return getFPUriToPath(context, uri);
            }
            return queryDataColumn(context, uri);
        }
        return uri.getPath();
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no DATA column. A query with no
                // row yields null, and the finally closes the cursor on every path.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
