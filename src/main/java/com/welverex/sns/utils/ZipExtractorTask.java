/*
 * Extracts a zip archive on a background thread and reports the outcome through EventBus. The
 * constructor gets the archive path and the target directory from FilePathUtil, using a save path
 * and a changelog MD5. It also prepares a BaseBean whose message is that MD5. After extraction,
 * postResult sets the bean's code to "0" for success or "1" for failure and posts it. Each entry
 * name is resolved beneath the target directory; an entry that resolves outside it stops
 * extraction with failure.
 */
package com.welverex.sns.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.RequiresApi;

import com.welverex.sns.bean.BaseBean;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RequiresApi(api = 3)
public class ZipExtractorTask extends AsyncTask<Void, Integer, Boolean> {

    private String zipPath;
    private String extractDir;
    private String message;
    /**
     * Posted when the task ends; its message, the MD5, tells subscribers which archive finished.
     */
    private BaseBean result;
    private final String tag = "ZipExtractorTask";

    public ZipExtractorTask(Context context, String savePath, String changelogMd5) {
        this.message = changelogMd5;
        this.zipPath = FilePathUtil.getZipPath(savePath, changelogMd5);
        this.extractDir = FilePathUtil.getUnzipDir(savePath, changelogMd5);
        result = new BaseBean();
        result.setMsg(message);
        result.setCode("0");
    }

    /**
     * Runs on the AsyncTask worker thread; the Boolean it returns reaches onPostExecute on the
     * main thread.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        return extractAll(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        postResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    protected Boolean extractAll(Void... params) {
        return extractZip();
    }

    protected void postResult(Boolean result) {
        super.onPostExecute(result);
        // Runs on the main thread: "0" means every entry was written and the archive closed, "1"
        // means any failure.
        this.result.setCode(result ? "0" : "1");
        EventBus.getDefault().post(this.result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void reportProgress(Integer[] values) {
        super.onProgressUpdate(values);
    }

    /**
     * 解压zip压缩文件到指定目录
     */
    private boolean extractZip() {
        // Stays false until every entry is written and the archive is closed; every early return
        // reports failure, and entries already written remain on disk.
        boolean isSuccess = false;
        // 压缩文件
        ZipFile zip;
        //解压目录
        File f_extractDir = new File(extractDir);

        try {
            zip = new ZipFile(zipPath);
        } catch (IOException e) {
            e.printStackTrace();
            return isSuccess;
        }

        FileOutputStream fileOut;
        File file;
        InputStream inputStream;
        OutputStream outputStream;
        Enumeration<? extends ZipEntry> entries = zip.entries();
        byte[] buffer = new byte[1024];
        int count;

        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // 如果是文件夹，就创建个文件夹
            if (entry.isDirectory()) {
                // A directory entry only makes sure the extraction root exists, one level deep
                // with mkdir. Nested directories are created later by resolveEntryFile as parents
                // of files.
                String dirstr = extractDir;
                LogUtils.log(tag, "dirstr=" + dirstr);
                dirstr.trim();
                f_extractDir = new File(dirstr);
                f_extractDir.mkdir();
                continue;
            }
            // Null means the entry resolves outside extractDir, and extraction stops at that
            // point.
            file = resolveEntryFile(extractDir, entry.getName());
            if (file == null) {
                LogUtils.error(tag, "entry outside extract dir: " + entry.getName());
                return isSuccess;
            }

            try {
                // Truncates any existing file at that path, so a re-extraction overwrites earlier
                // contents.
                fileOut = new FileOutputStream(file);
            }
            catch (FileNotFoundException e) {
                LogUtils.error(tag, e.getMessage());
                return isSuccess;
            }
            outputStream = new BufferedOutputStream(fileOut);

            try {
                inputStream = new BufferedInputStream(zip.getInputStream(entry));

                // Copies in 1024-byte chunks until read returns -1 at the end of the entry.
                while ((count = inputStream.read(buffer, 0, 1024)) != -1) {
                    outputStream.write(buffer, 0, count);
                }

                inputStream.close();
                outputStream.close();
            }
            catch (IOException e) {
                LogUtils.error(tag, e.getMessage());
                return isSuccess;
            }
        }

        // Success is reported only if closing the archive also succeeds.
        try {
            zip.close();
            isSuccess = true;
        }
        catch (IOException e) {
            LogUtils.error(tag, e.getMessage());
        }

        return isSuccess;
    }

    /**
     * 给定根目录，返回一个相对路径所对应的实际文件名.
     *
     * @param baseDir     指定根目录
     * @param absFileName 相对路径名，来自于ZipEntry中的name
     * @return java.io.File 实际的文件，不在根目录之内时返回null
     */
    private File resolveEntryFile(String baseDir, String absFileName) {
        LogUtils.log(tag, "baseDir=" + baseDir + "------absFileName=" + absFileName);
        // Backslashes become slashes so names written with either separator split the same way.
        // Example: "a\b\c.txt" gives extractDir/a/b/c.txt, and extractDir/a/b is created as its
        // parent.
        String title = absFileName.replace("\\", "/");
        LogUtils.log(tag, "absFileName=" + title);
        String[] dirs = title.split("/");
        LogUtils.log(tag, "dirs=" + dirs);
        File ret = new File(baseDir);
        String substr;

        if (dirs.length > 1) {

            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                ret = new File(ret, substr);
            }

            File parent = ret;
            substr = dirs[dirs.length - 1];
            ret = new File(ret, substr);

            // Checked before creating parent directories, so a rejected entry creates no
            // directories anywhere.
            if (!isInsideDir(baseDir, ret)) {
                return null;
            }

            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
        else {
            // A name with no separator is placed directly under the base directory.
            ret = new File(ret, title);
            if (!isInsideDir(baseDir, ret)) {
                return null;
            }
        }

        return ret;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the prefix ends with a separator. So
     * with base /data/out, "../x" becomes /data/x and is rejected, as is /data/outside/x. The base
     * itself also fails the test, and an I/O error counts as outside.
     */
    private boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
