/*
 * Static helpers around java.io.File. They write or append UTF-8 text after making sure the file
 * and its folders exist, read a whole file back as text, and create, test and recursively delete
 * files and directories. write relies on createFile, and deleteDir relies on deleteAll. Nothing is
 * kept between calls.
 */
package com.android.smart.terminal.ims.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写帮助类, 文本按UTF-8读写
 */
public class FileUtil {

    /**
     * 创建文件, 缺少的上级目录一并创建; 文件已存在时直接返回
     */
    public static File createFile(String filePath) throws IOException {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // mkdirs creates every missing ancestor. Its result is not checked, so a folder that
        // cannot be made surfaces as the IOException from createNewFile.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // isFile skips both missing paths and directories, so a directory is never removed here.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 覆盖写入
     */
    public static void saveString(String filePath, String content) throws IOException {
        write(filePath, content, false);
    }

    /**
     * 追加写入
     */
    public static void addString(String filePath, String content) throws IOException {
        write(filePath, content, true);
    }

    private static void write(String filePath, String content, boolean append) throws IOException {
        // Called first so that missing parent folders exist; FileOutputStream creates the file
        // itself but not its folders.
        createFile(filePath);
        OutputStream out = new FileOutputStream(filePath, append);
        try {
            // The whole string is encoded in one go. In append mode the bytes go after the
            // existing content.
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 读取整个文件, 文件不存在时返回null
     */
    public static String getString(String filePath) throws IOException {
        File file = new File(filePath);
        // null means there is no regular file at the path, while an existing empty file gives an
        // empty string.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding only after all bytes are collected keeps multi-byte UTF-8 characters intact
            // even when they straddle two 4096-byte reads.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void createDir(String dirPath) {
        new File(dirPath).mkdirs();
    }

    /**
     * 删除目录及其中的全部内容
     */
    public static void deleteDir(String dirPath) {
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            deleteAll(dir);
        }
    }

    public static boolean isExistFile(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * 删除文件, 或目录及其中的全部内容
     */
    public static void deleteAll(File file) {
        // Children go first because File.delete fails on a non-empty directory. listFiles returns
        // null for a plain file or an unreadable directory, which skips straight to the delete.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAll(f);
            }
        }
        file.delete();
    }
}
