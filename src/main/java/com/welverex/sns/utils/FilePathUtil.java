package com.welverex.sns.utils;

import java.io.File;

/**
 * 资源包的下载路径和解压目录, 以包的 md5 命名
 */
public class FilePathUtil {

    public static String getZipPath(String savePath, String md5) {
        return savePath + File.separator + md5 + ".zip";
    }

    public static String getUnzipDir(String savePath, String md5) {
        return savePath + File.separator + md5;
    }
}
