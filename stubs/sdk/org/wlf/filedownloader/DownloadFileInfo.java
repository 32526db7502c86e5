/*
 * Stand-in for wlf FileDownloader's DownloadFileInfo (org.wlf.filedownloader; the library is not
 * served by any public registry): what one download is and how far it has got.
 */
package org.wlf.filedownloader;

import java.io.File;

public class DownloadFileInfo {

    private final String url;
    private volatile String fileDir;
    private volatile String fileName;
    private volatile long fileSize = -1;
    private volatile long downloadedSize = 0;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    /** Full path of the saved file (null until the file name is known). */
    public String getFilePath() {
        return fileName == null ? null : new File(fileDir, fileName).getAbsolutePath();
    }

    /** Total size in bytes, -1 when the server did not say. */
    public long getFileSizeLong() {
        return fileSize;
    }

    /** Bytes written so far. */
    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
