/*
 * Downloads one file with FileDownloader after asking the user, with progress and completion
 * dialogs. downSatrt shows a confirm dialog; its download button calls download, which splits the
 * target path, registers a status listener filtered by this url, and starts the download. The
 * listener calls downStart, downProgress, downSuccess or downFailed, the DownListener methods this
 * class implements. downStart creates the shared progressDialog; the other three check it for null
 * before use. On completion or failure the listener unregisters itself and the user can open the
 * finished file with another app.
 */
package com.edu.ljl.kt.activity.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

import java.io.File;
import java.util.Locale;

/**
 * 下载管理: 先询问是否下载, 确认后用 FileDownloader 下载到指定路径,
 * 用进度框显示进度, 完成后可打开文件
 */
public class DownManager implements DownListener {

    private final Context context;
    private ProgressDialog progressDialog;
    /**
     * Holds the listener registered by the latest download call.
     */
    private OnFileDownloadStatusListener statusListener;

    /** 进度文字: 已下载/总大小 (单位 KB) */
    private final ProgressFormatter progressFormatter = new ProgressFormatter() {
        @Override
        public String getFormattedText(int progress, int max) {
            // With no known size only the downloaded amount shows; downStart passes 0, 0 and gets
            // 0.00M.
            if (max <= 0) {
                return String.format(Locale.US, "%.2fM", progress / 1024f);
            }
            // Both figures are divided by 1024: 500 and 1000 format as 0.49M/0.98M.
            return String.format(Locale.US, "%.2fM/%.2fM", progress / 1024f, max / 1024f);
        }
    };

    public DownManager(Context context) {
        this.context = context;
    }

    /**
     * 询问后开始下载
     *
     * @param url           下载地址
     * @param filePath      保存路径 (以 "/" 结尾时是文件夹, 文件名取服务器给的名字)
     * @param promptMessage 询问的文字
     */
    public void downSatrt(final String url, final String filePath, String promptMessage) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(promptMessage)
                .setNegativeButton("取消", null)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url, filePath);
                    }
                })
                .show();
    }

    private void download(final String url, String filePath) {
        String saveDir;
        String fileName;
        // A trailing slash makes the path a directory and passes a null file name on; otherwise
        // /sdcard/kt/a.pdf splits into the directory /sdcard/kt and the name a.pdf.
        if (filePath.endsWith("/")) {
            saveDir = filePath;
            fileName = null;
        } else {
            File file = new File(filePath);
            saveDir = file.getParent();
            fileName = file.getName();
        }
        statusListener = new OnSimpleFileDownloadStatusListener() {
            @Override
            public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
                // Listeners here receive status for other downloads too, so each callback acts
                // only when the url matches this one.
                if (url.equals(downloadFileInfo.getUrl())) {
                    downStart();
                }
            }

            @Override
            public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
                if (url.equals(downloadFileInfo.getUrl())) {
                    long total = downloadFileInfo.getFileSizeLong();
                    long done = downloadFileInfo.getDownloadedSizeLong();
                    // The multiply is done in long and a zero or unknown size gives 0, avoiding
                    // division by zero: 512000 of 1024000 bytes gives 50.
                    int cent = total > 0 ? (int) (done * 100 / total) : 0;
                    downProgress(cent, total);
                }
            }

            @Override
            public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
                if (url.equals(downloadFileInfo.getUrl())) {
                    // Unregistering on completion or failure stops this listener from receiving
                    // later events.
                    FileDownloader.unregisterDownloadStatusListener(this);
                    downSuccess(downloadFileInfo.getFilePath());
                }
            }

            @Override
            public void onFileDownloadStatusFailed(String failUrl, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
                if (url.equals(failUrl)) {
                    FileDownloader.unregisterDownloadStatusListener(this);
                    downFailed(failReason.getMessage());
                }
            }
        };
        // The listener is registered before the download starts so the prepared event is not
        // missed.
        FileDownloader.registerDownloadStatusListener(statusListener);
        FileDownloader.createAndStart(url, saveDir, fileName);
    }

    @Override
    public void downStart() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage(progressFormatter.getFormattedText(0, 0));
        progressDialog.setMax(100);
        // Not cancelable, so the dialog stays until downSuccess or downFailed dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void downProgress(int cent, long count) {
        // Progress that arrives before downStart has built the dialog is dropped.
        if (progressDialog == null) {
            return;
        }
        progressDialog.setProgress(cent);
        int totalKb = (int) (count / 1024);
        // count is the total in bytes: 1024000 bytes at 50 percent gives 1000 KB total and 500
        // done, shown as 0.49M/0.98M.
        progressDialog.setMessage(progressFormatter.getFormattedText(totalKb * cent / 100, totalKb));
    }

    @Override
    public void downSuccess(String fileUrl) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The path the library reports is shown in the dialog and kept for the open button.
        final File file = new File(fileUrl);
        new AlertDialog.Builder(context)
                .setTitle("下载完成")
                .setMessage(fileUrl)
                .setNegativeButton("确认", null)
                .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openFile(file);
                    }
                })
                .show();
    }

    @Override
    public void downFailed(String failed) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A null reason shows just 下载失败; otherwise the reason follows after a colon.
        Toast.makeText(context, "下载失败" + (failed == null ? "" : ": " + failed), Toast.LENGTH_SHORT).show();
    }

    /** 用其他应用打开下载的文件 */
    private void openFile(File file) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.edu.ljl.kt.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            String name = file.getName();
            // Takes the text after the last dot in lower case, so Notes.PDF gives pdf; a name
            // without a dot gives an empty extension.
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets this start from a context that is not an Activity; the read grant lets
            // the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, type == null ? "*/*" : type);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
