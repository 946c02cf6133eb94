/*
 * Downloads an APK with the system DownloadManager to a fixed path on external storage, then
 * starts installing it when the download finishes. The constructor checks free space, deletes any
 * earlier file at that path, registers a completion receiver and enqueues the request. The
 * download id is stored in ConfigManager under "apkDownloadId", so a later instance can cancel a
 * pending task and the receiver can match its broadcast. On success the receiver clears the stored
 * id, unregisters itself and passes the path to installApk. installApk either opens the installer
 * or, on API 26+ without install permission, posts an EventBus message instead.
 */
package com.welverex.sns.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.welverex.sns.bean.EventBusBean;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * apk下载
 */

public class ApkDownloader {
    /**
     * Set only when the space check passes; otherwise this and the other request fields stay null.
     */
    private Context context;
    private String downloadUrl;    //apk下载地址
    private String apkMimeType = "application/vnd.android.package-archive";
    /**
     * Registered in the constructor; only the receiver unregisters it, after a matching successful
     * download.
     */
    private DownloadCompleteReceiver downloadReceiver;
    private DownloadManager downloadManager;
    private String title;    //通知栏标题
    private String description;    //通知栏描述

    /**
     * Needs more than 40 MB free on external storage; otherwise it only shows a toast and starts
     * no download. Setup exceptions are printed and swallowed, so the caller gets no sign that
     * registering or enqueueing failed.
     */
    public ApkDownloader(Context context, String url, String title, String description) {
        // 检测存储空间是否足够
        if (getAvailableSpaceMb() > 40) {
            this.context = context;
            this.downloadUrl = url;
            this.title = title;
            this.description = description;

            //下载文件已存在，则删除重新下载
            File file = new File(getApkPath());
            // Removes an earlier APK at the fixed path, so the new download writes to an empty
            // target.
            if (file.exists()) {
                file.delete();
            }

            //初始化下载管理器
            try {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadReceiver = new DownloadCompleteReceiver();

                // Registered before enqueueing, so the completion broadcast cannot arrive before a
                // receiver exists.
                context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                startDownload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(context, "设备剩余存储内存不足，请删除部分无用文件后继续。");
        }
    }

    /**
     * Returns 0 when external storage is not mounted, which the constructor treats as too little
     * space.
     */
    private float getAvailableSpaceMb() {
        File dir = getExternalDir();
        if (dir == null) {
            return 0;
        }
        StatFs fs = new StatFs(dir.getAbsolutePath());
        return getAvailableMb(fs);
    }

    private float getAvailableMb(StatFs fs) {
        if (fs != null) {
            int dim = 1048576;
            // Float division keeps the fraction, where int division would give 0. Example: 10,000
            // free blocks of 4096 bytes give 10000 × 0.00390625 = 39.0625 MB, just under the 40 MB
            // threshold.
            return fs.getAvailableBlocks() * (fs.getBlockSize() / (float) dim);
        } else {
            return 0;
        }
    }

    private File getExternalDir() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File target = null;
        if (sdCardExist) {
            target = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return target;
    }

    /**
     * Returns an empty string when storage is not mounted. DownloadCompleteReceiver builds the
     * same path string, so the two must change together.
     */
    private String getApkPath() {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
            sb.append(File.separator);
            sb.append("welverex/APK");
            sb.append(File.separator);
            sb.append("welverex.apk");
            path = sb.toString();
        }
        return path;
    }

    /**
     * 开始下载
     */
    @SuppressLint("NewApi")
    private void startDownload() {
        //判断是否有下载任务存在，如果存在则先移除老的下载任务，再重新下载
        long apkDownloadId = ConfigManager.getInstance().getLong("apkDownloadId", -1L);
        // -1 means no id is stored. A task left over from earlier is removed, so only one APK
        // download is tracked at a time.
        if (apkDownloadId != -1L) {
            downloadManager.remove(apkDownloadId);
            ConfigManager.getInstance().remove(context, "apkDownloadId");
        }

        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downloadUrl));
        //设置通知栏标题
        down.setTitle(title);
        down.setDescription(description);
        /***** 兼容Android 3.0以上(11) *****/
        if (11 <= getSdkVersion()) {
            down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        //不在系统下载界面显示
        down.setVisibleInDownloadsUi(false);
        // Resolves to the external storage root plus "welverex/APK", the parent of getApkPath().
        // It is created first so the destination file has an existing directory.
        File apkDir = Environment.getExternalStoragePublicDirectory("welverex/APK");
        if (!apkDir.exists() || !apkDir.isDirectory()) {
            apkDir.mkdirs();
        }
        //设置下载路径
        down.setDestinationUri(Uri.fromFile(new File(getApkPath())));
        //设置 下载类型
        down.setMimeType(apkMimeType);
        // The id is stored so that the receiver, and any later startDownload call, can find this
        // task.
        long id = downloadManager.enqueue(down);
        ConfigManager.getInstance().putLong("apkDownloadId", id);
    }

    /**
     * BroadcastReceiver 用于监听下载的完成情况
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to 0 when the broadcast carries no download id extra.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long apkDownloadId = ConfigManager.getInstance().getLong("apkDownloadId", -1L);
            // Broadcasts for other downloads, and completions that did not succeed, are ignored;
            // the id stays stored and the receiver stays registered.
            if (downloadId == apkDownloadId && getDownloadStatus(downloadManager, apkDownloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                ConfigManager.getInstance().remove(context, "apkDownloadId");
                // Unregisters the outer field, which refers to this same receiver object.
                context.unregisterReceiver(downloadReceiver);
                StringBuilder sb = new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb.append(File.separator);
                sb.append("welverex/APK");
                sb.append(File.separator);
                sb.append("welverex.apk");
                // Same string that getApkPath() builds.
                String path = sb.toString();
                installApk(context, path);
            }
        }
    }

    /**
     * 获取手机sdk版本
     *
     * @return 解析失败时返回0
     */
    private int getSdkVersion() {
        // Build.VERSION.SDK is the API level as a string, so it is parsed; 0 stays the result if
        // parsing fails.
        int api = 0;
        try {
            api = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return api;
    }

    /**
     * 通过downLoadId查询下载任务的状态
     *
     * @return -1 未查询到下载任务
     */
    @SuppressWarnings("resource")
    private int getDownloadStatus(DownloadManager downloadManager, long downloadApkId) {
        // Returns -1 when no row matches the id, which never equals STATUS_SUCCESSFUL, so the
        // receiver treats it as not finished.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadApkId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Runs on the early return as well, so the cursor is closed on every path.
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * 安装apk
     */
    private void installApk(Context context, String filePath) {
        try {
            Intent intent = new Intent();
            //执行动作
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            if (!TextUtils.isEmpty(filePath) && filePath.startsWith("file://")) {
                filePath = filePath.replaceFirst("file://", "");
            }
            File apkFile = new File(filePath);
            //android 7.0安装apk问题
            if (Build.VERSION.SDK_INT >= 24) {
                if (Build.VERSION.SDK_INT >= 26) {
                    boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                    // Without install permission, the method posts an event and returns without
                    // starting the installer; whoever subscribes to that event must finish the
                    // install.
                    if (!canInstall) {
                        requestPackageInstall(filePath);
                        return;
                    }
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                // The MIME type comes from the provider here, not from apkMimeType.
                String type = context.getContentResolver().getType(contentUri);
                intent.setDataAndType(contentUri, type);
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), apkMimeType);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "安装失败，可点击通知栏下载任务安装");
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestPackageInstall(String apkPath) {
        // Subscribers recognise the request by this exact message text and read the APK path from
        // data.
        EventBusBean eventBusBean = new EventBusBean();
        eventBusBean.setMessage("requestPakageInstall");
        eventBusBean.setData(apkPath);
        EventBus.getDefault().post(eventBusBean);
    }
}
