/*
 * Stand-in for wlf FileDownloader's OnDownloadFileChangeListener (org.wlf.filedownloader; not
 * served by any public registry): told when a download file record is created or updated.
 */
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

public interface OnDownloadFileChangeListener {

    /** What changed in onDownloadFileUpdated. */
    enum Type {
        DOWNLOAD_STATUS,
        DOWNLOADED_SIZE
    }

    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);
}
