/*
 * Stand-in for wlf FileDownloader (org.wlf.filedownloader), which no public registry serves.
 * A small working replacement with only the members the app calls: it downloads over HTTP
 * (HttpURLConnection) on a background thread into the given folder, takes the file name from
 * Content-Disposition when the server sends one, and reports to the registered listeners on the
 * main looper. No init call is needed.
 */
package org.wlf.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileDownloader {

    private static final int TIMEOUT = 15000;
    private static final long PROGRESS_INTERVAL_MS = 300;

    private static final List<OnFileDownloadStatusListener> statusListeners =
            new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
    private static final List<OnDownloadFileChangeListener> changeListeners =
            new CopyOnWriteArrayList<OnDownloadFileChangeListener>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FileDownloader() {
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Downloads url into saveDir on a background thread.
     *
     * @param fileName the name to save as; when empty, the name comes from the response's
     *                 Content-Disposition, else from the last segment of the url
     */
    public static void createAndStart(final String url, final String saveDir, final String fileName) {
        final DownloadFileInfo info = new DownloadFileInfo(url, saveDir,
                TextUtils.isEmpty(fileName) ? null : fileName);
        notifyStatus(info, Status.WAITING, null);
        // Each call gets a thread of its own, so any number of downloads run at the same time. The
        // library instead queues tasks in a pool whose size comes from its configuration.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info, saveDir);
            }
        }, "FileDownloader").start();
    }

    private enum Status {WAITING, PREPARING, PREPARED, DOWNLOADING, COMPLETED, FAILED}

    private static void download(DownloadFileInfo info, String saveDir) {
        String url = info.getUrl();
        HttpURLConnection conn = null;
        try {
            notifyStatus(info, Status.PREPARING, null);
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveDir)) {
                throw new FileDownloadStatusFailReason(url, "url or save dir is empty",
                        FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, null);
            }
            URL u;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                throw new FileDownloadStatusFailReason(url, e.getMessage(),
                        FileDownloadStatusFailReason.TYPE_URL_ILLEGAL, e);
            }
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new FileDownloadStatusFailReason(url, "HTTP response code " + code,
                        FileDownloadStatusFailReason.TYPE_UNKNOWN, null);
            }
            if (info.getFilePath() == null) {
                info.setFileName(fileNameOf(conn, u));
            }
            info.setFileSize(conn.getContentLength());
            notifyStatus(info, Status.PREPARED, null);
            notifyCreated(info);

            File dir = new File(saveDir);
            if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
                throw new FileDownloadStatusFailReason(url, "can not create " + saveDir,
                        FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, null);
            }
            File file = new File(info.getFilePath());
            InputStream in = conn.getInputStream();
            OutputStream out = null;
            try {
                try {
                    // Opening the file this way truncates whatever is already there, so every call
                    // starts again from byte zero. The library instead resumes an unfinished
                    // download from its saved point with a ranged request, which this stub never
                    // sends.
                    out = new FileOutputStream(file);
                } catch (IOException e) {
                    throw new FileDownloadStatusFailReason(url, e.getMessage(),
                            FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, e);
                }
                byte[] buf = new byte[8192];
                long done = 0;
                long startTime = SystemClock.elapsedRealtime();
                long lastReport = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    try {
                        out.write(buf, 0, n);
                    } catch (IOException e) {
                        throw new FileDownloadStatusFailReason(url, e.getMessage(),
                                FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL, e);
                    }
                    done += n;
                    info.setDownloadedSize(done);
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(info, done, now - startTime);
                    }
                }
                out.flush();
                reportProgress(info, done, SystemClock.elapsedRealtime() - startTime);
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            if (info.getFileSizeLong() < 0) {
                info.setFileSize(info.getDownloadedSizeLong());
            }
            notifyStatus(info, Status.COMPLETED, null);
        } catch (FileDownloadStatusFailReason reason) {
            notifyStatus(info, Status.FAILED, reason);
        } catch (SocketTimeoutException e) {
            notifyStatus(info, Status.FAILED, new FileDownloadStatusFailReason(url, e.getMessage(),
                    FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT, e));
        } catch (IOException e) {
            notifyStatus(info, Status.FAILED, new FileDownloadStatusFailReason(url, e.getMessage(),
                    FileDownloadStatusFailReason.TYPE_NETWORK_DENIED, e));
        } catch (RuntimeException e) {
            notifyStatus(info, Status.FAILED, new FileDownloadStatusFailReason(url, e.getMessage(),
                    FileDownloadStatusFailReason.TYPE_UNKNOWN, e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void reportProgress(DownloadFileInfo info, long done, long elapsedMs) {
        // KB/s and remaining seconds
        float speed = elapsedMs > 0 ? (done / 1024f) / (elapsedMs / 1000f) : 0f;
        long total = info.getFileSizeLong();
        long remaining = (total > 0 && speed > 0) ? (long) (((total - done) / 1024f) / speed) : -1;
        final float fSpeed = speed;
        final long fRemaining = remaining;
        final DownloadFileInfo fInfo = info;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : statusListeners) {
                    l.onFileDownloadStatusDownloading(fInfo, fSpeed, fRemaining);
                }
                for (OnDownloadFileChangeListener l : changeListeners) {
                    l.onDownloadFileUpdated(fInfo, OnDownloadFileChangeListener.Type.DOWNLOADED_SIZE);
                }
            }
        });
    }

    private static void notifyCreated(final DownloadFileInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnDownloadFileChangeListener l : changeListeners) {
                    l.onDownloadFileCreated(info);
                }
            }
        });
    }

    private static void notifyStatus(final DownloadFileInfo info, final Status status,
                                     final FileDownloadStatusFailReason reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : statusListeners) {
                    switch (status) {
                        case WAITING:
                            l.onFileDownloadStatusWaiting(info);
                            break;
                        case PREPARING:
                            l.onFileDownloadStatusPreparing(info);
                            break;
                        case PREPARED:
                            l.onFileDownloadStatusPrepared(info);
                            break;
                        case COMPLETED:
                            l.onFileDownloadStatusCompleted(info);
                            break;
                        case FAILED:
                            l.onFileDownloadStatusFailed(info.getUrl(), info, reason);
                            break;
                        default:
                            break;
                    }
                }
                for (OnDownloadFileChangeListener l : changeListeners) {
                    l.onDownloadFileUpdated(info, OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS);
                }
            }
        });
    }

    private static final Pattern FILENAME_EXT = Pattern.compile("filename\\*\\s*=\\s*([^']*)'[^']*'([^;]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*(\"([^\"]*)\"|[^;]+)", Pattern.CASE_INSENSITIVE);

    /** File name from Content-Disposition (filename*= or filename=), else from the url path. */
    private static String fileNameOf(HttpURLConnection conn, URL url) {
        String name = null;
        String cd = conn.getHeaderField("Content-Disposition");
        if (cd != null) {
            Matcher m = FILENAME_EXT.matcher(cd);
            if (m.find()) {
                String charset = TextUtils.isEmpty(m.group(1)) ? "UTF-8" : m.group(1).trim();
                name = decode(m.group(2).trim(), charset);
            } else {
                m = FILENAME.matcher(cd);
                if (m.find()) {
                    name = m.group(2) != null ? m.group(2) : m.group(1).trim();
                    name = latin1ToUtf8(name);
                    if (name.contains("%")) {
                        name = decode(name, "UTF-8");
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            String path = url.getPath();
            name = path.substring(path.lastIndexOf('/') + 1);
            name = decode(name, "UTF-8");
        }
        // no directories in the name
        name = name.replace('/', '_').replace('\\', '_');
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "download";
        }
        return name;
    }

    private static String decode(String s, String charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Header values arrive as ISO-8859-1 chars; raw UTF-8 bytes are read back as UTF-8. */
    private static String latin1ToUtf8(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0xFF) {
                return s;
            }
        }
        byte[] bytes = s.getBytes(Charset.forName("ISO-8859-1"));
        String utf8 = new String(bytes, Charset.forName("UTF-8"));
        return utf8.contains("\uFFFD") ? s : utf8;
    }
}
